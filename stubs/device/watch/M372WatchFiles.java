// Stand-in for a watch (a device, not rebuilt): the files it holds, for device.watch.StandInWatch.
package device.watch;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The files an M372 watch holds after wearing it for the last three days: settings, the daily
 * activity file, the sleep key file, one actigraphy data and one hourly step file per day, and the
 * sleep summary with one night, 00:30 to 06:30 yesterday. Multi-byte values are little endian; each
 * file ends with a 4-byte checksum, the big-endian two's complement of the sum of the bytes before
 * it. Years count from 1900 in the sleep files and from 2000 in the activity and step files.
 */
public final class M372WatchFiles {

    /** Steps, distance (km) and calories of the three days, oldest first. */
    public static final int[] DAILY_STEPS = {8123, 10456, 4321};
    public static final double[] DAILY_DISTANCE = {6.12, 7.89, 3.21};
    public static final double[] DAILY_CALORIES = {2210.5, 2456.0, 1204.3};

    private static final int DAYS = 3;
    private static final int EPOCHS_PER_DAY = 720;
    private static final int SLEEP_START_EPOCH = 15;
    private static final int SLEEP_EPOCHS = 180;

    private M372WatchFiles() {
    }

    /** Puts the files on the watch, dated back from now in the given time zone. */
    public static void fill(StandInWatch watch, TimeZone timeZone) {
        fill(watch, timeZone, 0);
    }

    /** The same, with stepsAdded more steps on each day, as after a later sync. */
    public static void fill(StandInWatch watch, TimeZone timeZone, int stepsAdded) {
        Calendar now = new GregorianCalendar(timeZone);
        Calendar[] days = new Calendar[DAYS];
        for (int i = 0; i < DAYS; i++) {
            days[i] = new GregorianCalendar(timeZone);
            days[i].clear();
            days[i].set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            days[i].add(Calendar.DAY_OF_MONTH, i - (DAYS - 1));
        }
        int epochsToday = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 2;
        int hoursToday = now.get(Calendar.HOUR_OF_DAY);

        watch.putFile("M372S001.SET", settings(now));
        watch.putFile("M372A001.ACT", dailyActivity(days, stepsAdded));
        watch.putFile("M372K001.SLP", sleepKey(days));
        String[] slot = {"0", "1", "2"};
        for (int i = 0; i < DAYS; i++) {
            boolean today = i == DAYS - 1;
            watch.putFile("M372A" + slot[i] + "01.SLP", actigraphy(days[i], today ? epochsToday : EPOCHS_PER_DAY, i == DAYS - 2));
            watch.putFile("M372R" + slot[i] + "01.SLP", steps(days[i], today ? hoursToday : 24, DAILY_STEPS[i] + stepsAdded));
        }
        watch.putFile("M372S002.SLP", sleepSummary(days[DAYS - 2]));
    }

    /**
     * Copies the activity and sleep files that fill put on from to the watch to, under to's model
     * (the M329 keeps them in the M372's formats).
     */
    public static void copyAs(StandInWatch from, StandInWatch to) {
        for (String name : new String[]{"A001.ACT", "K001.SLP", "A001.SLP", "A101.SLP", "A201.SLP", "R001.SLP", "R101.SLP", "R201.SLP", "S002.SLP"}) {
            to.putFile(to.getModel() + name, from.getFile("M372" + name));
        }
    }

    /** Version 1, profile, goals and the watch clock; 40 bytes. */
    private static byte[] settings(Calendar now) {
        Writer w = new Writer(40);
        w.put(1, 1).skip(3);
        w.put(0, 1).put(1, 1).put(40, 1).skip(1);       // gender, sensitivity, age
        w.put(750, 2).put(178, 2);                      // weight 75.0 kg, height 1.78 m
        w.put(6500, 4).put(500, 4).put(25000, 4);       // goals: steps, 5.00 km, 2500.0 kcal
        w.put(0, 2).put(0, 2).put(0, 1);                // distance adjustments, units
        w.put(now.get(Calendar.SECOND), 1).put(now.get(Calendar.MINUTE), 1).put(now.get(Calendar.HOUR_OF_DAY), 1);
        w.put(now.get(Calendar.DAY_OF_MONTH), 1).put(now.get(Calendar.MONTH) + 1, 1).put(now.get(Calendar.YEAR), 2);
        return w.checksum();
    }

    /** Record count and eight 12-byte day records; 101 bytes. */
    private static byte[] dailyActivity(Calendar[] days, int stepsAdded) {
        Writer w = new Writer(101);
        w.put(DAYS, 1);
        for (int i = 0; i < 8; i++) {
            if (i < DAYS) {
                w.put(days[i].get(Calendar.DAY_OF_MONTH), 1).put(days[i].get(Calendar.MONTH) + 1, 1)
                        .put(days[i].get(Calendar.YEAR) - 2000, 1).put(1, 1)
                        .put(DAILY_STEPS[i] + stepsAdded, 3).put((int) Math.round(DAILY_DISTANCE[i] * 100), 2)
                        .put((int) Math.round(DAILY_CALORIES[i] * 10), 3);
            } else {
                w.skip(12);
            }
        }
        return w.checksum();
    }

    /** File count, current slot and eight 4-byte day records; 41 bytes. */
    private static byte[] sleepKey(Calendar[] days) {
        Writer w = new Writer(41);
        w.put(DAYS, 1).put(DAYS - 1, 1).skip(3);
        for (int i = 0; i < 8; i++) {
            if (i < DAYS) {
                w.put(days[i].get(Calendar.DAY_OF_MONTH), 1).put(days[i].get(Calendar.MONTH) + 1, 1)
                        .put(days[i].get(Calendar.YEAR) - 1900, 1).put(0, 1);
            } else {
                w.skip(4);
            }
        }
        return w.checksum();
    }

    /** Date, status and 720 two-minute activity epochs (255 where not yet recorded); 731 bytes. */
    private static byte[] actigraphy(Calendar day, int epochs, boolean nightAtStart) {
        Writer w = new Writer(731);
        w.put(day.get(Calendar.DAY_OF_MONTH), 1).put(day.get(Calendar.MONTH) + 1, 1)
                .put(day.get(Calendar.YEAR) - 1900, 1).put(0, 1).skip(3);
        for (int i = 0; i < EPOCHS_PER_DAY; i++) {
            int level;
            if (i >= epochs) {
                level = 255;
            } else if (nightAtStart && i >= SLEEP_START_EPOCH && i < SLEEP_START_EPOCH + SLEEP_EPOCHS) {
                level = (i % 7 == 0) ? 3 : 0;
            } else {
                level = 20 + (i % 40);
            }
            w.put(level, 1);
        }
        return w.checksum();
    }

    /**
     * Steps, distance and calories of one day, spread evenly over its hours, as running totals at
     * the end of each hour; 207 bytes.
     */
    private static byte[] steps(Calendar day, int hours, int dailySteps) {
        Writer w = new Writer(207);
        w.put(hours, 2).put(3600, 2);
        w.put(day.get(Calendar.DAY_OF_MONTH), 1).put(day.get(Calendar.MONTH) + 1, 1)
                .put(day.get(Calendar.YEAR) - 2000, 1).put(1, 1).skip(3);
        for (int i = 0; i < 24; i++) {
            if (i < hours) {
                int s = dailySteps / 24 * (i + 1);
                w.put(s, 3).put(s * 75 / 1000, 2).put(s / 4 * 10, 3);
            } else {
                w.skip(8);
            }
        }
        return w.checksum();
    }

    /** Record count, next index and forty 14-byte records, the first one the night; 569 bytes. */
    private static byte[] sleepSummary(Calendar day) {
        Writer w = new Writer(569);
        w.put(1, 1).put(1, 1).skip(3);
        int date = day.get(Calendar.DAY_OF_MONTH);
        int month = day.get(Calendar.MONTH) + 1;
        int year = day.get(Calendar.YEAR) - 1900;
        w.put(date, 1).put(month, 1).put(year, 1).put(30, 1).put(0, 1);   // start: day, month, year, minute, hour
        w.put(6, 1).put(30, 1).put(date, 1).put(month, 1).put(year, 1);   // end: hour, minute, day, month, year
        w.put(0, 1).put(SLEEP_EPOCHS * 2, 2).put(1, 1);                    // offset, minutes, valid
        return w.checksum();
    }

    /** Fills a file front to back, zero where skipped. */
    private static final class Writer {
        private final byte[] _data;
        private int _pos;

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

        /** Writes the checksum into the last four bytes. */
        byte[] checksum() {
            int end = _data.length - 4;
            int sum = 0;
            for (int i = 0; i < end; i++) {
                sum += _data[i] & 0xff;
            }
            sum = -sum;
            for (int i = 3; i >= 0; i--) {
                _data[end + i] = (byte) sum;
                sum >>>= 8;
            }
            return _data;
        }
    }
}
