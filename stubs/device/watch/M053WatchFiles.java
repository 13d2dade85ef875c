// Stand-in for a watch (a device, not rebuilt): the files it holds, for device.watch.StandInWatch.
package device.watch;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The file an M053 watch offers over Bluetooth LE after wearing it for the last three days:
 * FullFile.bin, its whole database in one image. It holds, in this order, the settings (57 bytes),
 * the appointments (305), the chrono workouts (632), the daily activity (101) and the interval
 * workouts (96), each section ending with a 4-byte checksum, the big-endian two's complement of the
 * sum of the section's bytes before it. Multi-byte values are little endian, years count from
 * 2000. The watch is set up for a 30-year-old man, 70.0 kg, 1.75 m, metric, with daily goals of
 * 10000 steps, 8.00 km and 2000.0 kcal; yesterday it recorded one chrono workout with two splits
 * and one interval workout.
 */
public final class M053WatchFiles {

    public static final String FULL_FILE = "FullFile.bin";
    public static final String SETTINGS_FILE = "Settings.bin";
    public static final String APPOINTMENTS_FILE = "Apptment.bin";

    /** Steps, distance (km) and calories of the three days, oldest first. */
    public static final int[] DAILY_STEPS = {7345, 11020, 3210};
    public static final double[] DAILY_DISTANCE = {5.51, 8.27, 2.41};
    public static final double[] DAILY_CALORIES = {1987.4, 2311.9, 1050.2};

    /** Yesterday's chrono workout: 10:15, 0:32:10.50, and its two splits' cumulative times. */
    public static final int CHRONO_HOUR = 10;
    public static final int CHRONO_MINUTE = 15;
    public static final long CHRONO_TIME_MS = 32 * 60000L + 10 * 1000L + 500L;
    public static final int CHRONO_STEPS = 4210;
    public static final long[] SPLIT_TIMES_MS = {15 * 60000L + 2 * 1000L, 32 * 60000L + 10 * 1000L + 500L};

    /** Yesterday's interval workout: 18:40, 0:20:00, 8 repetitions. */
    public static final int INTERVAL_HOUR = 18;
    public static final int INTERVAL_MINUTE = 40;
    public static final long INTERVAL_TIME_MS = 20 * 60000L;
    public static final int INTERVAL_REPETITIONS = 8;
    public static final int INTERVAL_STEPS = 2150;

    static final int SETTINGS_SIZE = 57;
    static final int APPOINTMENTS_SIZE = 305;
    static final int CHRONO_SIZE = 632;
    static final int ACTIVITY_SIZE = 101;
    static final int INTERVAL_SIZE = 96;

    private static final int DAYS = 3;

    private M053WatchFiles() {
    }

    /** Puts FullFile.bin on the watch, dated back from now in the given time zone. */
    public static void fill(StandInWatch watch, TimeZone timeZone) {
        Calendar now = new GregorianCalendar(timeZone);
        Calendar[] days = new Calendar[DAYS];
        for (int i = 0; i < DAYS; i++) {
            days[i] = new GregorianCalendar(timeZone);
            days[i].clear();
            days[i].set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            days[i].add(Calendar.DAY_OF_MONTH, i - (DAYS - 1));
        }
        Calendar yesterday = days[DAYS - 2];

        Writer w = new Writer(SETTINGS_SIZE + APPOINTMENTS_SIZE + CHRONO_SIZE + ACTIVITY_SIZE + INTERVAL_SIZE);
        settings(w, now);
        w.skip(APPOINTMENTS_SIZE - 4).checksum();
        chrono(w, yesterday);
        dailyActivity(w, days);
        interval(w, yesterday);
        watch.putFile(FULL_FILE, w.data());
    }

    /** Status, formats, the clock of both time zones, timers, alarms, profile, goals, setup. */
    private static void settings(Writer w, Calendar now) {
        w.put(0, 1).put(0, 1).put(now.get(Calendar.SECOND), 1);
        for (int zone = 0; zone < 2; zone++) {
            w.dateTime(now);
        }
        w.skip(1 + 1 + 3 + 1 + 6 + 1);                  // activity status, chrono, timers
        w.skip(3 * 4);                                  // three alarms, off
        w.put(30, 1).put(700, 2).put(175, 1);           // age, weight 70.0 kg, height 1.75 m
        w.put(10000, 3).put(800, 2).put(20000, 3);      // goals: steps, 8.00 km, 2000.0 kcal
        w.put(0x04, 1).put(0x02 | 0x04, 1).put(0, 1);   // sensor on; NFC on, metric; bond
        w.checksum();
    }

    /** Multiple-workout type, count, bytes used, one 24-byte workout header with two splits. */
    private static void chrono(Writer w, Calendar day) {
        int used = 24 + 2 * 12;
        w.put(0, 1).put(1, 1).put(used, 2);
        Calendar start = at(day, CHRONO_HOUR, CHRONO_MINUTE);
        w.dateTime(start).put(SPLIT_TIMES_MS.length, 1).put(1, 1);
        w.duration(CHRONO_TIME_MS).skip(1);
        w.put(CHRONO_STEPS, 3).put(315, 2).put(2205, 3).skip(4);
        for (int i = 0; i < SPLIT_TIMES_MS.length; i++) {
            w.duration(SPLIT_TIMES_MS[i]);
            w.put(CHRONO_STEPS / 2, 3).put(157, 2).skip(3);
        }
        w.skip(624 - used).checksum();
    }

    /** Record count and eight 12-byte day records. */
    private static void dailyActivity(Writer w, Calendar[] days) {
        w.put(DAYS, 1);
        for (int i = 0; i < 8; i++) {
            if (i < DAYS) {
                w.put(days[i].get(Calendar.DAY_OF_MONTH), 1).put(days[i].get(Calendar.MONTH) + 1, 1)
                        .put(days[i].get(Calendar.YEAR) - 2000, 1).put(1, 1)
                        .put(DAILY_STEPS[i], 3).put((int) Math.round(DAILY_DISTANCE[i] * 100), 2)
                        .put((int) Math.round(DAILY_CALORIES[i] * 10), 3);
            } else {
                w.skip(12);
            }
        }
        w.checksum();
    }

    /** Workout count, record size and five 18-byte interval records, the first one used. */
    private static void interval(Writer w, Calendar day) {
        w.put(1, 1).put(18, 1);
        w.dateTime(at(day, INTERVAL_HOUR, INTERVAL_MINUTE)).put(INTERVAL_REPETITIONS, 1).put(0, 1);
        w.put(INTERVAL_STEPS, 3).put(160, 2).put(1320, 3);
        w.put((int) (INTERVAL_TIME_MS / 3600000), 1).put((int) (INTERVAL_TIME_MS / 60000 % 60), 1)
                .put((int) (INTERVAL_TIME_MS / 1000 % 60), 1);
        w.skip(4 * 18).checksum();
    }

    private static Calendar at(Calendar day, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    /** Fills the image front to back, zero where skipped; each section ends with its checksum. */
    private static final class Writer {
        private final byte[] _data;
        private int _pos;
        private int _sectionStart;

        Writer(int length) {
            _data = new byte[length];
        }

        Writer put(int value, int length) {
            for (int i = 0; i < length; i++) {
                _data[_pos++] = (byte) (value >> (8 * i));
            }
            return this;
        }

        Writer skip(int length) {
            _pos += length;
            return this;
        }

        /** Minute, hour, day, month, year since 2000. */
        Writer dateTime(Calendar time) {
            return put(time.get(Calendar.MINUTE), 1).put(time.get(Calendar.HOUR_OF_DAY), 1)
                    .put(time.get(Calendar.DAY_OF_MONTH), 1).put(time.get(Calendar.MONTH) + 1, 1)
                    .put(time.get(Calendar.YEAR) - 2000, 1);
        }

        /** Hours, minutes, seconds and hundredths of a duration. */
        Writer duration(long ms) {
            return put((int) (ms / 3600000), 1).put((int) (ms / 60000 % 60), 1).put((int) (ms / 1000 % 60), 1).put((int) (ms / 10 % 100), 1);
        }

        /** Ends the section with the checksum of its bytes. */
        Writer checksum() {
            int sum = 0;
            for (int i = _sectionStart; i < _pos; i++) {
                sum += _data[i] & 0xff;
            }
            sum = -sum;
            for (int i = 3; i >= 0; i--) {
                _data[_pos + i] = (byte) sum;
                sum >>>= 8;
            }
            _pos += 4;
            _sectionStart = _pos;
            return this;
        }

        byte[] data() {
            return _data;
        }
    }
}
