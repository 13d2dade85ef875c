/*
 * Holds one sleep record and the Builder that produces it in three ways: from raw per-epoch bytes,
 * from a stored segment string, or from a copied event. From raw bytes, SleepEventHelper turns the
 * epochs into segments using the system intensity thresholds. Per-intensity hours, total duration,
 * efficiency, end time and assigned date are then derived from those segments, which are stored as
 * a compact string of encoded intensity plus epoch count. Reading segments back calls decode on
 * that string with the stored epoch interval. Each build hands the Builder's fields to the
 * constructor and then clears the computed ones, so a reused Builder needs its inputs set again.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.SleepIntensity;
import com.belretec.activity.data.SleepMath;
import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.data.filters.SynchronizationIdKey;
import com.belretec.activity.operations.SleepEventHelper;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.utilities.Helpers;
import com.belretec.utility.lang.UnmodifableArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SleepEvent extends ActivityDataObject implements DeviceIdKey, SynchronizationIdKey
{
    public enum Source { SENSOR, EDITOR, MERGE }

    /**
     * Upper bound on an event's span, one millisecond under a full day: 82,800,000 + 3,540,000 +
     * 59,000 + 999 = 86,399,999 ms. setEpochData truncates epoch arrays that would exceed it.
     */
    public static final long MAX_DURATION_MSEC = 23 * DateUtils.HOUR_IN_MILLIS + 59 * DateUtils.MINUTE_IN_MILLIS + 59 * DateUtils.SECOND_IN_MILLIS + 999;

    /**
     * Each match is one segment: one letter from N, D, L or A followed by a decimal epoch count.
     * find skips characters outside such pairs, such as the angle brackets that encode writes.
     */
    private static final Pattern DECODE_PATTERN = Pattern.compile("([NDLA])([0-9]+)");
    /**
     * Epoch bytes used only by createTestInstance, with a two-minute interval.
     */
    private static final byte[] TEST_EPOCH_DATA = new byte[]
        {
            0, 2, -1, 0, 0, 0, 0, 5, 16, 16, 5, 0, 0, 0, 5, 22, 0, 0, 0, 22, 5,
            0, 0, 0, 10, 66, 105, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 9, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 8, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 5, 0, 7, 0, 0, 0, 0, 0, 0, 0, 7,
            5, 0, 15, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 4, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 25, 107, 92
        };

    /**
     * Start time used for the database key and global id. Builds default it to _startTime when it
     * is unset, and the copy constructor carries it over, so it stays fixed when a copy changes
     * the start time.
     */
    private final CanonicalTime _originalStartTime;
    private final CanonicalTime _startTime;
    private final CanonicalTime _endTime;
    private final CanonicalDate _assignedDate;
    /**
     * Hours. The raw and archive builds set it to the sum of the DEEP, LIGHT, AWAKE and NULL
     * intensity hours, while buildFromCopy keeps the copied or set value.
     */
    private final double _duration;
    /**
     * Hours per SleepIntensity, indexed by ordinal.
     */
    private final double[] _intensityDurations;
    private final double _sleepEfficiency;
    /**
     * Milliseconds per epoch; decode multiplies each segment's epoch count by it.
     */
    private final long _epochInterval;
    /**
     * Segments in the form written by encode and read by decode, such as "<D3L10>".
     */
    private final String _encodedSegments;
    private final String _synchronizationId;
    private final String _deviceId;
    private final boolean _isDeleted;
    private final Source _source;
    private final String _originalEventId;

    public CanonicalTime getOriginalStartTime() { return _originalStartTime; }

    public CanonicalTime getStartTime() { return _startTime; }

    public CanonicalTime getEndTime() { return _endTime; }

    public CanonicalDate getAssignedDate() { return _assignedDate; }

    public double getDuration() { return _duration; }

    /**
     * Prefers the exact millisecond gap between start and end and falls back to the hour-based
     * duration. For example, 7.5 h gives 27,000,000 ms, and the long cast drops any fraction.
     */
    public long getDurationMilliseconds()
    {
        if ( _startTime != null && _endTime != null )
        { return _endTime.getTime() - _startTime.getTime(); }
        else
        { return (long)( _duration * DateUtils.HOUR_IN_MILLIS ); }
    }

    public long getEpochInterval() { return _epochInterval; }

    /**
     * Epoch interval converted to hours; a 120,000 ms interval gives about 0.0333.
     */
    public double getEpochDuration() { return _epochInterval / (double)DateUtils.HOUR_IN_MILLIS; }

    /**
     * Looks up by ordinal, so the array's order must follow SleepIntensity's declaration order.
     */
    public double getIntensityDuration( SleepIntensity intensity )
    { return _intensityDurations[intensity.ordinal()]; }

    public double getSleepEfficiency() { return _sleepEfficiency; }

    public String getEncodedSegments() { return _encodedSegments; }

    public String getSynchronizationId() { return _synchronizationId; }

    public String getDeviceId() { return _deviceId; }

    public boolean isDeleted() { return _isDeleted; }

    public Source getSource() { return _source; }

    public String getOriginalEventId() { return _originalEventId; }

    /**
     * Decodes the stored string on every call and wraps the result in a new UnmodifableArrayList;
     * nothing is cached.
     */
    public List<SleepEventHelper.Segment> getSegments()
    {
        return new UnmodifableArrayList<SleepEventHelper.Segment>(
            decode(
                _encodedSegments,
                _epochInterval
            )
        );
    }

    /**
     * The assigned date, not the start date, decides which day the event belongs to.
     */
    @Override
    public CanonicalDate getPrincipleDate()
    { return getAssignedDate(); }

    @Nullable
    @Override
    public CanonicalTime getEarliestTime()
    { return getStartTime(); }

    @Nullable
    @Override
    public CanonicalTime getLatestTime()
    { return getEndTime(); }

    /**
     * Scans left to right and turns each letter/count match into a segment whose duration is count
     * times epochInterval. For example, "<D3L10>" with 120,000 ms gives D with 3 epochs and
     * 360,000 ms, then L with 10 epochs and 1,200,000 ms. A string with no matches gives an empty
     * array, and a count too large for int makes parseInt throw NumberFormatException.
     */
    protected static SleepEventHelper.Segment[] decode( String encoded, long epochInterval )
    {
        Matcher matcher = DECODE_PATTERN.matcher( encoded );
        List<SleepEventHelper.Segment> result = new ArrayList<SleepEventHelper.Segment>();

        while ( matcher.find() )
        {
            char si = matcher.group( 1 ).charAt( 0 );
            int len = Integer.parseInt( matcher.group( 2 ) );

            result.add( new SleepEventHelper.Segment( si, (short)len, len * epochInterval ) );
        }

        return result.toArray( new SleepEventHelper.Segment[result.size()] );
    }

    @Override
    public String toString()
    {
        return "SleepEvent{" +
            "_globalId=" + getGlobalId() +
            ", _isDeleted=" + _isDeleted +
            ", _source=" + ( _source != null ? _source.name() : "null" ) +
            ", _originalEventId=" + _originalEventId +
            ", _startTime=" + _startTime +
            ", _endTime=" + _endTime +
            ", _assignedDate=" + _assignedDate +
            ", _synchronizationId=" + _synchronizationId +
            ", _deviceId=" + _deviceId +
            ", _duration=" + _duration +
            ", _intensityDurations=" + ( _intensityDurations != null ? Arrays.toString( _intensityDurations ) : "[null]" ) +
            ", _epochInterval=" + _epochInterval +
            ", _sleepEfficiency=" + _sleepEfficiency +
            ", _encodedSegments=" + _encodedSegments +
            '}';
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        { return true; }
        if ( o == null || getClass() != o.getClass() )
        { return false; }

        SleepEvent that = (SleepEvent)o;

        // Double.compare is used instead of == so that two NaN values count as equal and 0.0
        // differs from -0.0, which agrees with the doubleToLongBits hashing below.
        if ( Double.compare( that._duration, _duration ) != 0 )
        { return false; }
        if ( _epochInterval != that._epochInterval )
        { return false; }
        if ( Double.compare( that._sleepEfficiency, _sleepEfficiency ) != 0 )
        { return false; }
        if ( _isDeleted != that._isDeleted )
        { return false; }
        if ( _source != null ? !_source.equals( that._source ) : that._source != null )
        { return false; }
        if ( _originalEventId != null ? !_originalEventId.equals( that._originalEventId ) : that._originalEventId != null )
        { return false; }
        if ( _originalStartTime != null ? !_originalStartTime.equals( that._originalStartTime ) : that._originalStartTime != null )
        { return false; }
        if ( _startTime != null ? !_startTime.equals( that._startTime ) : that._startTime != null )
        { return false; }
        if ( _endTime != null ? !_endTime.equals( that._endTime ) : that._endTime != null )
        { return false; }
        if ( _assignedDate != null ? !_assignedDate.equals( that._assignedDate ) : that._assignedDate != null )
        { return false; }
        if ( !Arrays.equals( _intensityDurations, that._intensityDurations ) )
        { return false; }
        if ( _encodedSegments != null ? !_encodedSegments.equals( that._encodedSegments ) : that._encodedSegments != null )
        { return false; }
        if ( _deviceId != null ? !_deviceId.equals( that._deviceId ) : that._deviceId != null )
        { return false; }
        return _synchronizationId != null ? _synchronizationId.equals( that._synchronizationId ) : that._synchronizationId == null;

    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        result = _originalStartTime != null ? _originalStartTime.hashCode() : 0;
        result = 31 * result + ( _startTime != null ? _startTime.hashCode() : 0 );
        result = 31 * result + ( _endTime != null ? _endTime.hashCode() : 0 );
        result = 31 * result + ( _assignedDate != null ? _assignedDate.hashCode() : 0 );
        // Folds the 64-bit double bit pattern into 32 bits by XOR of its two halves, as
        // Double.hashCode does.
        temp = Double.doubleToLongBits( _duration );
        result = 31 * result + (int)( temp ^ ( temp >>> 32 ) );
        result = 31 * result + Arrays.hashCode( _intensityDurations );
        result = 31 * result + (int)( _epochInterval ^ ( _epochInterval >>> 32 ) );
        result = 31 * result + ( _encodedSegments != null ? _encodedSegments.hashCode() : 0 );
        temp = Double.doubleToLongBits( _sleepEfficiency );
        result = 31 * result + (int)( temp ^ ( temp >>> 32 ) );
        result = 31 * result + ( _synchronizationId != null ? _synchronizationId.hashCode() : 0 );
        result = 31 * result + ( _isDeleted ? 1 : 0 );
        return result;
    }

    /**
     * The superclass id is the database key of the original start time, then "#", then the result
     * of Helpers.ifNotNull on the source. A null original start time makes the key null, which
     * concatenation renders as "null". The arrays and other values are taken from the Builder by
     * reference.
     */
    protected SleepEvent( Builder builder )
    {
        super( getDbKey( builder._originalStartTime ) + "#" + Helpers.ifNotNull( builder._source, "" ) );
        _originalStartTime = builder._originalStartTime;
        _startTime = builder._startTime;
        _endTime = builder._endTime;
        _assignedDate = builder._assignedDate;
        _duration = builder._duration;
        _intensityDurations = builder._intensityDurations;
        _sleepEfficiency = builder._sleepEfficiency;
        _epochInterval = builder._epochInterval;
        _encodedSegments = builder._encodedSegments;
        _synchronizationId = builder._synchronizationId;
        _deviceId = builder._deviceId;
        _isDeleted = builder._isDeleted;
        _source = builder._source;
        _originalEventId = builder._originalEventId;
    }

    /**
     * Returns null for a null time; otherwise the key is the time's getApparentIdentityString.
     */
    public static String getDbKey( CanonicalTime originalStartTime )
    { return originalStartTime != null ? originalStartTime.getApparentIdentityString() : null; }

    /**
     * Builds from the fixed byte table with a two-minute epoch interval, starting now, using the
     * test system parameters.
     */
    public static SleepEvent createTestInstance()
    {
        return new Builder()
            .setEpochData( TEST_EPOCH_DATA, 2 * DateUtils.MINUTE_IN_MILLIS )
            .setStartTime( CanonicalTime.createFromNow() )
            .buildFromRaw( ActivitySystemParameters.getTestInstance() );
    }

    /**
     * The three build methods share these fields but need different inputs. buildFromRaw needs
     * epoch data and a start time, and buildFromArchive needs encoded segments and a start time.
     * buildFromCopy needs encoded segments and intensity durations, and only the copy constructor
     * leaves durations set, since every build clears them.
     */
    public static class Builder
    {
        private static final String LOG_TAG = Builder.class.getSimpleName();

        private CanonicalTime _originalStartTime;
        private CanonicalTime _startTime;
        private CanonicalTime _endTime;
        private CanonicalDate _assignedDate;
        /**
         * Boxed so that clear can reset it to null. The constructor unboxes it, so it must hold a
         * value by the time SleepEvent is built.
         */
        private Double _duration;
        private double[] _intensityDurations;
        private double _sleepEfficiency;
        private byte[] _epochData;
        private long _epochInterval;
        private SleepEventHelper.Segment[] _segments;
        private String _encodedSegments;
        private String _synchronizationId;
        private String _deviceId;
        private boolean _isDeleted;
        private Source _source;
        private String _originalEventId;

        public Builder()
        { this( null ); }

        /**
         * Copies each stored field of the event; a null event gives an empty Builder. The
         * intensity array is copied with Arrays.copyOf at SleepIntensity's length, so edits here
         * never reach the original event.
         */
        public Builder( SleepEvent copyEvent )
        {
            if ( copyEvent != null )
            {
                _originalStartTime = copyEvent._originalStartTime;
                _startTime = copyEvent._startTime;
                _endTime = copyEvent._endTime;
                _assignedDate = copyEvent._assignedDate;
                _duration = copyEvent._duration;
                _intensityDurations = Arrays.copyOf( copyEvent._intensityDurations, SleepIntensity.values().length );
                _sleepEfficiency = copyEvent._sleepEfficiency;
                _epochInterval = copyEvent._epochInterval;
                _encodedSegments = copyEvent._encodedSegments;
                _synchronizationId = copyEvent._synchronizationId;
                _deviceId = copyEvent._deviceId;
                _isDeleted = copyEvent._isDeleted;
                _source = copyEvent._source;
                _originalEventId = copyEvent._originalEventId;
            }
        }

        public Builder setOriginalStartTime( CanonicalTime originalStartTime )
        { _originalStartTime = originalStartTime; return this; }

        public Builder setStartTime( CanonicalTime startTime )
        { _startTime = startTime; return this; }

        /**
         * Stores the interval even when the data is null; null clears the epoch data so that
         * buildFromRaw throws. Longer arrays are cut to the most epochs that fit in
         * MAX_DURATION_MSEC. For example, 720 epochs of 120,000 ms make 86,400,000 ms, which is
         * over the limit, so len becomes 86,399,999 / 120,000 = 719. A zero interval never reaches
         * the division, because len * 0 never exceeds the limit.
         */
        public Builder setEpochData( byte[] epochData, long epochInterval )
        {
            _epochInterval = epochInterval;

            if ( epochData != null )
            {
                Log.i( LOG_TAG, "setEpochData, numEpochs=" + epochData.length + " dur=" + ( epochData.length * epochInterval / (double)DateUtils.HOUR_IN_MILLIS ) );

                int len = epochData.length;
                if ( len * epochInterval > MAX_DURATION_MSEC )
                {
                    len = (int)( MAX_DURATION_MSEC / epochInterval );
                }
                _epochData = new byte[len];
                // Copying means later changes to the caller's array do not reach this Builder.
                System.arraycopy( epochData, 0, _epochData, 0, len );
            }
            else
            {
                _epochData = null;
            }

            return this;
        }

        public Builder setSynchronizationId( String id )
        { _synchronizationId = id; return this; }

        public Builder setDeviceId( String deviceId )
        { _deviceId = deviceId; return this; }

        public Builder setAssignedDate( CanonicalDate date )
        { _assignedDate = date; return this; }

        public Builder setEncodedSegments( String encodedSegments )
        { _encodedSegments = encodedSegments; return this; }

        public Builder setEpochInterval( long epochInterval )
        { _epochInterval = epochInterval; return this; }

        public Builder setIsDeleted( boolean isDeleted )
        { _isDeleted = isDeleted; return this; }

        /**
         * Rounds through SleepMath before storing; buildFromRaw and buildFromArchive overwrite it
         * with the computed sum.
         */
        public Builder setDuration( double duration )
        { _duration = SleepMath.roundSleepTime( duration ); return this; }

        public Builder setSleepEfficiency( double efficiency )
        { _sleepEfficiency = efficiency; return this; }

        public Builder setSource( Source source )
        { _source = source; return this; }

        public Builder setOriginalEventId( String originalEventId )
        { _originalEventId = originalEventId; return this; }

        /**
         * Uses the stored segments, durations and times as they stand with no recomputation, so
         * values changed through setters are not checked against the segments. Throws
         * IllegalStateException unless both the encoded segments and the intensity durations are
         * present.
         */
        public SleepEvent buildFromCopy()
        {
            if ( ( _encodedSegments != null ) && ( _intensityDurations != null ) )
            {
                SleepEvent result = new SleepEvent( this );
                clear();
                return result;
            }
            else
            { throw new IllegalStateException( "Not building from a copy" ); }
        }

        /**
         * The order of steps matters. initTimes requires a start time, the epochs become segments
         * through the configured thresholds, and computeStats sets durations and _endTime.
         * computeAssignedDate then reads _endTime, and encoding comes last.
         */
        public SleepEvent buildFromRaw( ActivitySystemParameters systemParameters )
        {

            if ( _epochData != null )
            {
                initTimes();

                int[] intensityThrlds = systemParameters.getSleepIntensityThresholds();

                List<SleepEventHelper.Segment> segmentList = SleepEventHelper.convertEpochsToSegments(
                    _epochData,
                    intensityThrlds,
                    _epochInterval
                );
                _segments = segmentList.toArray( new SleepEventHelper.Segment[segmentList.size()] );

                computeStats();
                // Replaces any date set earlier with one derived from the new end time.
                computeAssignedDate( systemParameters );

                if ( _originalStartTime == null )
                { _originalStartTime = _startTime; }

                // Always replaces any encoded string that was set before.
                _encodedSegments = encode( _segments );

                SleepEvent result = new SleepEvent( this );
                clear();
                return result;
            }
            else
            { throw new IllegalArgumentException( "Missing epoch data" ); }

        }

        /**
         * Like buildFromRaw, but the segments come from decoding the stored string with the
         * current epoch interval. The assigned date is not computed here, so it stays as set, or
         * null if it was never set.
         */
        public SleepEvent buildFromArchive()
        {

            if ( _encodedSegments != null )
            {
                initTimes();

                _segments = SleepEvent.decode(
                    _encodedSegments,
                    _epochInterval
                );

                if ( _originalStartTime == null )
                { _originalStartTime = _startTime; }

                computeStats();

                SleepEvent result = new SleepEvent( this );
                clear();
                return result;
            }
            else
            { throw new IllegalArgumentException( "Missing encoded segments" ); }
        }

        /**
         * Only checks that a start time was set; throws IllegalArgumentException otherwise.
         */
        private void initTimes()
        {
            if ( _startTime != null )
            { }
            else
            { throw new IllegalArgumentException( "missing Starting Time" ); }
        }

        /**
         * Shifts the end time back by the configured day-offset hours before taking its date. With
         * a 6-hour offset, for example, an event ending at 03:00 moves to 21:00 and is assigned to
         * the previous day.
         */
        private void computeAssignedDate( ActivitySystemParameters systemParameters )
        {
            long dayOffsetMS = -systemParameters.getSleepDayOffsetHrs() * DateUtils.HOUR_IN_MILLIS;
            _assignedDate = _endTime.addOffset( dayOffsetMS ).getDate();
        }

        /**
         * Adds up each segment's hours by intensity and counts its epochs. Duration sums the DEEP,
         * LIGHT, AWAKE and NULL totals, and efficiency passes the same sum without AWAKE to
         * SleepMath. Efficiency is skipped at zero duration, keeping any earlier value. The end
         * time is the start plus epochs times interval; for example, 200 epochs of 120,000 ms end
         * 24,000,000 ms (about 6.67 h) after the start.
         */
        private void computeStats()
        {
            _intensityDurations = new double[SleepIntensity.values().length];
            int totalEpochs = 0;
            for ( SleepEventHelper.Segment segment : _segments )
            {
                _intensityDurations[segment.getIntensity().ordinal()] += segment.getDurationHours();
                totalEpochs += segment.getEpochCount();
            }

            _duration = (
                _intensityDurations[SleepIntensity.DEEP.ordinal()]
                    + _intensityDurations[SleepIntensity.LIGHT.ordinal()]
                    + _intensityDurations[SleepIntensity.AWAKE.ordinal()]
                    + _intensityDurations[SleepIntensity.NULL.ordinal()]
            );

            if ( _duration != 0 )
            {
                _sleepEfficiency = SleepMath.computeEfficiency(
                    _intensityDurations[SleepIntensity.DEEP.ordinal()]
                        + _intensityDurations[SleepIntensity.LIGHT.ordinal()]
                        + _intensityDurations[SleepIntensity.NULL.ordinal()],
                    _duration
                );
            }

            if ( totalEpochs == 0 )
            { _endTime = _startTime; }
            else
            {
                _endTime = _startTime.addOffset(
                    totalEpochs * _epochInterval
                );
            }
        }

        /**
         * Resets only the computed and raw-input fields. Ids, assigned date, source, interval,
         * encoded segments and original start time stay, so the next build reuses them unless they
         * are changed.
         */
        protected void clear()
        {
            _startTime = _endTime = null;
            _duration = null;
            _segments = null;
            _intensityDurations = null;
            _epochData = null;
        }

        /**
         * Writes "<", then each segment's encoded intensity followed by its epoch count, then ">".
         * For example, D with 3 epochs then L with 10 gives "<D3L10>". A null array gives "<>",
         * which decode reads as no segments.
         */
        protected static String encode( SleepEventHelper.Segment[] segments )
        {
            if ( segments == null )
            { return "<>"; }
            else
            {
                StringBuilder b = new StringBuilder();
                b.append( '<' );
                for ( SleepEventHelper.Segment segment : segments )
                {
                    b.append( segment.getEncodedIntensity() );
                    b.append( segment.getEpochCount() );
                }
                b.append( '>' );
                return b.toString();
            }
        }

        @Override
        public String toString()
        {
            return "Builder{" +
                "_startTime=" + _startTime +
                ", _endTime=" + _endTime +
                ", _duration=" + _duration +
                ", _isDeleted=" + _isDeleted +
                ", _epochInterval=" + _epochInterval +
                ", _segments=" + Arrays.toString( _segments ) +
                '}';
        }
    }
}
