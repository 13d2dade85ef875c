// Stands in for the M053 watch behind its NFC tag: the firmware that keeps its database in the
// tag's memory and answers the phone's datalink packets when the tag's GPO interrupt fires.
package device.watch;

import com.belretec.activity.comm.m053.M053Constants;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The M053 watch on its NFC link. The tag's NDEF file is its shared memory, laid out as the
 * descriptor header at 0 (watch ID, memory size, database and comm area addresses, big-endian),
 * the comm areas (phone-to-watch packet, watch-to-phone packet, status byte), and the database
 * areas: settings at 0x80, appointments at 0x100, chrono workouts at 0x280, daily activity at
 * 0x500 and interval workouts at 0x580, each ending in a 4-byte checksum that makes the byte sum
 * zero. Field values inside the areas are little-endian.
 * <p>
 * The phone writes a datalink packet to the packet area, sets the status byte to 1 and sends the
 * interrupt; the watch then handles the packet, writes its answer to the answer area and sets the
 * status to 2. On a read request it writes its current database to the areas; on write-done it
 * checks the checksum sum the packet carries against the settings and appointments areas and,
 * when they match, takes them as its own.
 */
public class M053NfcTagWatch {

    static final int HEADER_SIZE = 52;
    static final int COMM_RX_ADDR = 0x38;
    static final int COMM_RX_SIZE = 0x20;
    static final int COMM_TX_ADDR = 0x58;
    static final int COMM_TX_SIZE = 0x20;
    static final int COMM_STAT_ADDR = 0x78;
    static final int COMM_STAT_SIZE = 1;

    static final int SETTINGS_ADDR = 0x080;
    static final int SETTINGS_SIZE = 57;
    static final int APPOINTMENTS_ADDR = 0x100;
    static final int APPOINTMENTS_SIZE = 305;
    static final int CHRONO_ADDR = 0x280;
    static final int CHRONO_SIZE = 632;
    static final int ACTIVITY_ADDR = 0x500;
    static final int ACTIVITY_SIZE = 101;
    static final int INTERVAL_ADDR = 0x580;
    static final int INTERVAL_SIZE = 96;

    private static final int STATUS_REQUEST = 1;
    private static final int STATUS_ANSWERED = 2;

    private static final int PACKET_HEADER_SIZE = 8;
    private static final int CMD_DATALINK = 0x89;
    private static final int SOURCE_PHONE = 0x02;
    private static final int SOURCE_WATCH = 0x01;
    private static final int READ_ACCESS_REQ = 0x01;
    private static final int READ_ACCESS_DONE = 0x02;
    private static final int WRITE_ACCESS_REQ = 0x03;
    private static final int WRITE_ACCESS_DONE = 0x04;
    private static final int READ_ACCESS_FULL = 0x05;
    private static final int WRITE_ACCESS_FULL = 0x06;

    /** Answer codes, carried after the echoed command. */
    private static final int ANSWER_OK = 0x00;
    private static final int ANSWER_BAD_PACKET = 0x01;
    private static final int ANSWER_BAD_SOURCE = 0x02;
    private static final int ANSWER_UNSUPPORTED = 0x03;
    private static final int ANSWER_BAD_CHECKSUM = 0x04;

    private static final int MAX_DAILY_RECORDS = 8;
    private static final int DAILY_RECORD_SIZE = 12;
    private static final int CHRONO_RECORDS_SIZE = 624;
    private static final int WORKOUT_HEADER_SIZE = 24;
    private static final int INTERVAL_RECORD_SIZE = 18;

    /** One day of the activity log. */
    private static final class DailyRecord {
        int year, month, day, steps, distance, calories;
    }

    /** One chrono workout, without splits. */
    private static final class ChronoWorkout {
        Calendar start;
        long durationMs;
        int steps, distance, calories;
    }

    private byte[] _memory;
    private final byte[] _settings = new byte[SETTINGS_SIZE - 4];
    private final byte[] _appointments = new byte[APPOINTMENTS_SIZE - 4];
    private final List<DailyRecord> _daily = new ArrayList<>();
    private final List<ChronoWorkout> _workouts = new ArrayList<>();
    private final List<byte[]> _packetsReceived = new ArrayList<>();
    private int _settingsWrites;

    /**
     * A watch set up for a 30-year-old male, 70 kg, 1.75 m, metric, with NFC sync on, daily goals
     * of 10000 steps, 8 km and 2000 kcal, and no appointments.
     */
    public M053NfcTagWatch() {
        _settings[38] = 30;                                   // age
        putLittle(_settings, 39, 2, 700);                     // weight, 0.1 kg
        _settings[41] = (byte) 175;                           // height, 0.01 m
        putLittle(_settings, 42, 3, 10000);                   // step goal
        putLittle(_settings, 45, 2, 800);                     // distance goal, 0.01 km
        putLittle(_settings, 47, 3, 20000);                   // calorie goal, 0.1 kcal
        _settings[51] = 0x02 | 0x04;                          // NFC enabled, metric
    }

    /** Adds a day to the activity log; the log keeps the latest 8 days. */
    public void addDailyActivity(int year, int month, int day, int steps, double distanceKm, double calories) {
        DailyRecord r = new DailyRecord();
        r.year = year;
        r.month = month;
        r.day = day;
        r.steps = steps;
        r.distance = (int) Math.round(distanceKm * 100);
        r.calories = (int) Math.round(calories * 10);
        _daily.add(r);
        while (_daily.size() > MAX_DAILY_RECORDS) {
            _daily.remove(0);
        }
        refreshDatabase();
    }

    /** Adds a chrono workout that started at start and ran durationMs. */
    public void addChronoWorkout(Calendar start, long durationMs, int steps, double distanceKm, double calories) {
        ChronoWorkout w = new ChronoWorkout();
        w.start = (Calendar) start.clone();
        w.durationMs = durationMs;
        w.steps = steps;
        w.distance = (int) Math.round(distanceKm * 100);
        w.calories = (int) Math.round(calories * 10);
        _workouts.add(w);
        refreshDatabase();
    }

    /** The datalink packets the phone has sent, in order, as received. */
    public List<byte[]> getPacketsReceived() {
        return _packetsReceived;
    }

    /** How many times the watch has taken settings written by the phone. */
    public int getSettingsWrites() {
        return _settingsWrites;
    }

    /** The watch's settings (without checksum) as it holds them now. */
    public byte[] getSettings() {
        return _settings.clone();
    }

    /** Called by the tag when it is built: the header and database go into its memory. */
    void attach(byte[] memory) {
        _memory = memory;
        byte[] id = M053Constants.M053_NFC_TAG.getBytes(Charset.forName("UTF-8"));
        System.arraycopy(id, 0, _memory, 0, Math.min(8, id.length));
        putBig(8, M053NfcTag.NDEF_FILE_SIZE);
        putBig(12, SETTINGS_ADDR);
        putBig(16, INTERVAL_ADDR + INTERVAL_SIZE - SETTINGS_ADDR);
        putBig(28, COMM_RX_ADDR);
        putBig(32, COMM_RX_SIZE);
        putBig(36, COMM_TX_ADDR);
        putBig(40, COMM_TX_SIZE);
        putBig(44, COMM_STAT_ADDR);
        putBig(48, COMM_STAT_SIZE);
        refreshDatabase();
    }

    /** The tag's GPO pin pulsed: handle the packet waiting in the comm area. */
    void onInterrupt() {
        if ((_memory[COMM_STAT_ADDR] & 0xFF) != STATUS_REQUEST) {
            return;
        }
        int length = _memory[COMM_RX_ADDR + 2] & 0xFF;
        int size = PACKET_HEADER_SIZE + length + 2;
        if (size > COMM_RX_SIZE) {
            answer(new byte[PACKET_HEADER_SIZE + 1], 0, ANSWER_BAD_PACKET);
            return;
        }
        byte[] packet = new byte[size];
        System.arraycopy(_memory, COMM_RX_ADDR, packet, 0, size);
        _packetsReceived.add(packet);
        byte[] check = packetChecksum(packet);
        if (packet[size - 2] != check[0] || packet[size - 1] != check[1] || length < 1
                || (packet[5] & 0xFF) != CMD_DATALINK) {
            answer(packet, 0, ANSWER_BAD_PACKET);
            return;
        }
        if ((packet[4] & 0xFF) != SOURCE_PHONE) {
            answer(packet, packet[8] & 0xFF, ANSWER_BAD_SOURCE);
            return;
        }
        int command = packet[8] & 0xFF;
        switch (command) {
            case READ_ACCESS_REQ:
            case READ_ACCESS_FULL:
                refreshDatabase();
                answer(packet, command, ANSWER_OK);
                break;
            case READ_ACCESS_DONE:
            case WRITE_ACCESS_REQ:
            case WRITE_ACCESS_FULL:
                answer(packet, command, ANSWER_OK);
                break;
            case WRITE_ACCESS_DONE:
                answer(packet, command, takeWrittenAreas(packet) ? ANSWER_OK : ANSWER_BAD_CHECKSUM);
                break;
            default:
                answer(packet, command, ANSWER_UNSUPPORTED);
                break;
        }
    }

    /**
     * The sum of the settings and appointments area checksums must equal the big-endian value in
     * packet bytes 9 to 12, and each area must sum to zero with its own checksum.
     */
    private boolean takeWrittenAreas(byte[] packet) {
        if (packet.length < 15) {
            return false;
        }
        int expected = ((packet[9] & 0xFF) << 24) | ((packet[10] & 0xFF) << 16) | ((packet[11] & 0xFF) << 8) | (packet[12] & 0xFF);
        int settingsSum = areaChecksum(SETTINGS_ADDR, SETTINGS_SIZE);
        int appointmentsSum = areaChecksum(APPOINTMENTS_ADDR, APPOINTMENTS_SIZE);
        if (settingsSum + appointmentsSum != expected
                || storedChecksum(SETTINGS_ADDR, SETTINGS_SIZE) != settingsSum
                || storedChecksum(APPOINTMENTS_ADDR, APPOINTMENTS_SIZE) != appointmentsSum) {
            return false;
        }
        System.arraycopy(_memory, SETTINGS_ADDR, _settings, 0, _settings.length);
        System.arraycopy(_memory, APPOINTMENTS_ADDR, _appointments, 0, _appointments.length);
        _settingsWrites++;
        return true;
    }

    /** Writes the answer packet (header, echoed command, answer code, checksum) and status 2. */
    private void answer(byte[] request, int command, int code) {
        byte[] packet = new byte[PACKET_HEADER_SIZE + 2 + 2];
        packet[0] = 0x00;
        packet[1] = 0x01;
        packet[2] = 2;
        packet[3] = request[3];
        packet[4] = SOURCE_WATCH;
        packet[5] = (byte) CMD_DATALINK;
        packet[6] = request[6];
        packet[8] = (byte) command;
        packet[9] = (byte) code;
        byte[] check = packetChecksum(packet);
        packet[10] = check[0];
        packet[11] = check[1];
        Arrays.fill(_memory, COMM_TX_ADDR, COMM_TX_ADDR + COMM_TX_SIZE, (byte) 0);
        System.arraycopy(packet, 0, _memory, COMM_TX_ADDR, packet.length);
        _memory[COMM_STAT_ADDR] = STATUS_ANSWERED;
    }

    /** Puts the watch's current database into the tag memory. */
    private void refreshDatabase() {
        if (_memory == null) {
            return;
        }
        Calendar now = Calendar.getInstance();
        byte[] settings = new byte[SETTINGS_SIZE];
        System.arraycopy(_settings, 0, settings, 0, _settings.length);
        settings[2] = (byte) now.get(Calendar.SECOND);
        for (int zone = 0; zone < 2; zone++) {
            putDateTime(settings, 3 + zone * 5, now);
        }
        writeArea(SETTINGS_ADDR, settings);

        byte[] appointments = new byte[APPOINTMENTS_SIZE];
        System.arraycopy(_appointments, 0, appointments, 0, _appointments.length);
        writeArea(APPOINTMENTS_ADDR, appointments);

        byte[] chrono = new byte[CHRONO_SIZE];
        int count = 0;
        int used = 0;
        for (ChronoWorkout w : _workouts) {
            if (used + WORKOUT_HEADER_SIZE > CHRONO_RECORDS_SIZE) {
                break;
            }
            int at = 4 + used;
            putDateTime(chrono, at, w.start);
            chrono[at + 5] = 0;                               // splits
            chrono[at + 6] = 1;                               // activity data saved
            long ms = w.durationMs;
            chrono[at + 7] = (byte) (ms / 3600000);
            chrono[at + 8] = (byte) (ms / 60000 % 60);
            chrono[at + 9] = (byte) (ms / 1000 % 60);
            chrono[at + 10] = (byte) (ms / 10 % 100);
            putLittle(chrono, at + 12, 3, w.steps);
            putLittle(chrono, at + 15, 2, w.distance);
            putLittle(chrono, at + 17, 3, w.calories);
            used += WORKOUT_HEADER_SIZE;
            count++;
        }
        chrono[0] = 0;                                        // multiple workouts
        chrono[1] = (byte) count;
        putLittle(chrono, 2, 2, used);
        writeArea(CHRONO_ADDR, chrono);

        byte[] activity = new byte[ACTIVITY_SIZE];
        activity[0] = (byte) _daily.size();
        for (int i = 0; i < _daily.size(); i++) {
            DailyRecord r = _daily.get(i);
            int at = 1 + i * DAILY_RECORD_SIZE;
            activity[at] = (byte) r.day;
            activity[at + 1] = (byte) r.month;
            activity[at + 2] = (byte) (r.year - 2000);
            activity[at + 3] = 1;                             // record valid
            putLittle(activity, at + 4, 3, r.steps);
            putLittle(activity, at + 7, 2, r.distance);
            putLittle(activity, at + 9, 3, r.calories);
        }
        writeArea(ACTIVITY_ADDR, activity);

        byte[] interval = new byte[INTERVAL_SIZE];
        interval[0] = 0;
        interval[1] = INTERVAL_RECORD_SIZE;
        writeArea(INTERVAL_ADDR, interval);
    }

    /** Minute, hour, day, month, year since 2000. */
    private static void putDateTime(byte[] buffer, int at, Calendar time) {
        buffer[at] = (byte) time.get(Calendar.MINUTE);
        buffer[at + 1] = (byte) time.get(Calendar.HOUR_OF_DAY);
        buffer[at + 2] = (byte) time.get(Calendar.DAY_OF_MONTH);
        buffer[at + 3] = (byte) (time.get(Calendar.MONTH) + 1);
        buffer[at + 4] = (byte) (time.get(Calendar.YEAR) - 2000);
    }

    /** Sets the area's last 4 bytes to the negated byte sum of the rest and copies it to memory. */
    private void writeArea(int address, byte[] area) {
        int sum = 0;
        for (int i = 0; i < area.length - 4; i++) {
            sum += area[i] & 0xFF;
        }
        int checksum = -sum;
        for (int i = 0; i < 4; i++) {
            area[area.length - 4 + i] = (byte) (checksum >>> (24 - 8 * i));
        }
        System.arraycopy(area, 0, _memory, address, area.length);
    }

    /** The checksum the area's bytes call for: the negated sum of all but its last 4. */
    private int areaChecksum(int address, int size) {
        int sum = 0;
        for (int i = 0; i < size - 4; i++) {
            sum += _memory[address + i] & 0xFF;
        }
        return -sum;
    }

    private int storedChecksum(int address, int size) {
        int at = address + size - 4;
        return ((_memory[at] & 0xFF) << 24) | ((_memory[at + 1] & 0xFF) << 16) | ((_memory[at + 2] & 0xFF) << 8) | (_memory[at + 3] & 0xFF);
    }

    /** Datalink packet check: XOR of the odd-indexed bytes, then XOR of the even-indexed ones. */
    private static byte[] packetChecksum(byte[] packet) {
        byte even = 0;
        byte odd = 0;
        for (int i = 0; i < packet.length - 2; i++) {
            if (i % 2 == 0) {
                even ^= packet[i];
            } else {
                odd ^= packet[i];
            }
        }
        return new byte[] {odd, even};
    }

    private void putBig(int at, int value) {
        for (int i = 0; i < 4; i++) {
            _memory[at + i] = (byte) (value >>> (24 - 8 * i));
        }
    }

    private static void putLittle(byte[] buffer, int at, int length, int value) {
        for (int i = 0; i < length; i++) {
            buffer[at + i] = (byte) (value >>> (8 * i));
        }
    }
}
