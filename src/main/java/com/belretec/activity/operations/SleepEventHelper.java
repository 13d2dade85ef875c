/*
 * Turns a series of per-epoch sleep depth bytes into runs of equal sleep intensity. Each byte is
 * mapped to a one-letter intensity code through a threshold table. Short gaps of N between other
 * letters are then filled in place. A regex splits the letter string into runs, and each run
 * becomes an immutable Segment holding its code, its epoch count and its length (count times
 * epochLength).
 */
package com.belretec.activity.operations;

import com.belretec.activity.data.SleepIntensity;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Some sleep specific event helpers.
 */
public class SleepEventHelper {
    private static final String LOG_TAG = SleepEventHelper.class.getSimpleName();

    /**
     * Milliseconds in one hour (60 × 60 × 1000); getDurationHours divides a segment's length by
     * it.
     */
    public static final long HOUR_MILLISECONDS = 3600000l;

    // capture group indexes within MATCH_PATTERN
    private static final int DEEP_INDEX = 1;
    private static final int LIGHT_INDEX = 5;
    private static final int NULL_INDEX = 7;

    /**
     * Finds one or two N epochs with a D, L or A on each side; the loop below overwrites the inner
     * N's with the left letter, so LNNL becomes LLLL and DNL becomes DDL.
     */
    private static final Pattern FILTER_PATTERN = Pattern.compile("[DLA]N{1,2}[DLA]");
    /**
     * Alternatives are tried left to right at each position. D+ gives DEEP (group 1), L+ gives
     * LIGHT (group 5), N+ gives NULL (group 7), and every other group gives AWAKE. Light epochs at
     * the edges of an awake run between deep runs join that run, so DLAALD gives DEEP 1, AWAKE 4,
     * DEEP 1.
     */
    private static final Pattern MATCH_PATTERN = Pattern.compile("(D+)|(?<=D)(LA+L)(?=D)|(?<=D)(LA+)(?=D)|(?<=D)(A+L)(?=D)|(L+)|(A+)|(N+)");

	/**
	 * Takes a series of sleep epochs and segments them into stage segments.
	 *
	 * @param epochs The array of sleep depth epochs
	 * @return The list of segments, each carrying its epoch count and length
	 */
    public static List<Segment> convertEpochsToSegments(byte[] epochs, int[] thresholds, long epochLength) {
        char[] chars = new char[epochs.length];
        for (int j = 0; j < chars.length; j++) {
            chars[j] = thresholdAsChar(epochs[j], thresholds);
        }

        // CharBuffer.wrap shares the array, so edits made to chars in the filter loop are seen by
        // both matchers reading cs.
        CharSequence cs = CharBuffer.wrap(chars);
        Matcher m = FILTER_PATTERN.matcher(cs);
        while(m.find()) {
            MatchResult mr = m.toMatchResult();
            if (mr.end() <= chars.length) {
                for (int j = mr.start() + 1; j < mr.end() - 1; ++j) {
                    chars[j] = chars[mr.start()];
                }
            }
        }

        List<Segment> segments = new ArrayList<>();
        m = MATCH_PATTERN.matcher(cs);
        while(m.find()) {
            MatchResult result = m.toMatchResult();
            int len = result.end() - result.start();
            SleepIntensity intensity;
            if (result.group(DEEP_INDEX) != null) {
                intensity = SleepIntensity.DEEP;
            } else if (result.group(LIGHT_INDEX) != null) {
                intensity = SleepIntensity.LIGHT;
            } else if (result.group(NULL_INDEX) != null) {
                intensity = SleepIntensity.NULL;
            } else {
                intensity = SleepIntensity.AWAKE;
            }
            // The epoch count is cast to short, so a run longer than 32767 epochs wraps.
            Segment s = new Segment(intensity.getEncoding(), (short)len, len * epochLength);
            segments.add(s);
        }

        return segments;
    }

    private static char thresholdAsChar(byte value, int[] thresholds) {
        char c = 0;
        for (int i = 0; i < thresholds.length; i++) {
            // Index i of the first threshold the unsigned value (0 to 255) does not exceed selects
            // SleepIntensity.values()[i]; with thresholds {10, 50, 200, 255}, a value of 30
            // selects values()[1]. A value above every threshold leaves c at 0 and throws.
            if ((value & 0xff) <= thresholds[i]) {
                c = SleepIntensity.values()[i].getEncoding();
                break;
            }
        }
        if (c == 0) {
            // this should not be possible
            throw new IllegalArgumentException("Epoch value not encoded, thresholds wrong?" + value);
        }
        return c;
    }

    public static class Segment {
        private final char _encodedIntensity;
        private final short _epochCount;
        private final long _segmentInterval;

        public Segment(char intensity, short count, long interval) {
            _encodedIntensity = intensity;
            _epochCount = count;
            _segmentInterval = interval;
        }

        public SleepIntensity getIntensity() {
            return SleepIntensity.fromEncoding(_encodedIntensity);
        }

        public char getEncodedIntensity() { return _encodedIntensity; }

        public int getEpochCount() { return _epochCount; }

        public long getSegmentInterval() {
            return _segmentInterval;
        }

        public double getDurationHours() {
            return _segmentInterval / (double)HOUR_MILLISECONDS;
        }
		
		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("Segment{Int=");
			b.append(_encodedIntensity);
			b.append(", Count=");
			b.append(_epochCount);
			b.append(", Length=");
			b.append(_segmentInterval);
			b.append("}");
			return b.toString();
		}
    }
}
