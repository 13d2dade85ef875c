// Stand-in for a watch (a device, not rebuilt): its control commands, for device.watch.StandInWatch.
package device.watch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The watch's control commands beyond files, for a {@link StandInWatch}: watch reset (0x34,
 * acknowledged), factory reset (0x36, unanswered: the watch restarts at once), hand calibration
 * (enter 0x41, exit 0x42, move 0x43, stop 0x44), the countdown timer (start 0x50, cancel 0x51,
 * set 0x52, status 0x53), the firmware file category (start 0x24, end 0x25) and the bootloader:
 * enter bootloader (0x35) and reboot (0x80) go unanswered and restart the watch, into the
 * bootloader or into the mode the force bootloader command (0x85, acknowledged) asked for. Each
 * command received is kept, command byte first, then its payload. The watch reset and each restart
 * run the firmware module files written to the watch.
 */
public class WatchControlCommands {

    private static final int SOURCE_WATCH = 1;
    private static final int INF_RESPONSE_LAST = 0x80;

    private final StandInWatch _watch;
    private final List<byte[]> _received = new ArrayList<>();
    private final List<String> _bootloaderWrites = new ArrayList<>();
    private boolean _bootloader;
    private boolean _bootloaderRequested;
    private int _writtenBeforeBootloader;

    WatchControlCommands(StandInWatch watch) {
        _watch = watch;
    }

    /** The payloads of the commands received with that command byte, in order. */
    public List<byte[]> received(int command) {
        List<byte[]> payloads = new ArrayList<>();
        for (byte[] r : _received) {
            if ((r[0] & 0xff) == command) {
                payloads.add(Arrays.copyOfRange(r, 1, r.length));
            }
        }
        return payloads;
    }

    /** Whether the watch runs its bootloader. */
    public boolean isInBootloader() {
        return _bootloader;
    }

    /** Names of the files written while the watch ran its bootloader, kept when it restarts. */
    public List<String> getBootloaderWrites() {
        return _bootloaderWrites;
    }

    /** The mode status who's-there reports: 1 in the bootloader, 0 in normal mode. */
    byte modeStatus() {
        return (byte) (_bootloader ? 1 : 0);
    }

    /**
     * The response packet to the command, an empty array for a command the watch leaves
     * unanswered, or null for a command it does not know.
     */
    byte[] answer(int command, byte[] payload) {
        switch (command) {
            case 0x36:
                record(command, payload);
                return new byte[0];
            case 0x35: case 0x80:
                record(command, payload);
                restart(command == 0x35 || _bootloaderRequested);
                return new byte[0];
            case 0x85:
                record(command, payload);
                _bootloaderRequested = payload.length > 0 && payload[0] == 1;
                return packet(command, new byte[]{0, 0});
            case 0x34:
                record(command, payload);
                _watch.runWrittenFirmware();
                return packet(command, new byte[]{0, 0});
            case 0x24: case 0x25:
            case 0x41: case 0x42: case 0x43: case 0x44:
            case 0x50: case 0x51: case 0x52: case 0x53:
                record(command, payload);
                return packet(command, new byte[]{0, 0});
            default:
                return null;
        }
    }

    private void restart(boolean bootloader) {
        List<String> written = _watch.getWrittenFiles();
        if (_bootloader) {
            _bootloaderWrites.addAll(written.subList(_writtenBeforeBootloader, written.size()));
        }
        _writtenBeforeBootloader = written.size();
        _bootloader = bootloader;
        _watch.runWrittenFirmware();
    }

    private void record(int command, byte[] payload) {
        byte[] r = new byte[1 + payload.length];
        r[0] = (byte) command;
        System.arraycopy(payload, 0, r, 1, payload.length);
        _received.add(r);
    }

    /** An acknowledging PCCOMM response packet, as {@link StandInWatch} builds them. */
    private static byte[] packet(int command, byte[] payload) {
        byte[] p = new byte[10 + payload.length];
        p[0] = (byte) 0xA5;
        p[1] = (byte) 0xA5;
        p[2] = (byte) payload.length;
        p[4] = SOURCE_WATCH;
        p[5] = (byte) command;
        p[6] = (byte) INF_RESPONSE_LAST;
        p[7] = 1;
        System.arraycopy(payload, 0, p, 8, payload.length);
        int end = 8 + payload.length;
        p[end] = xor(p, 1, end);
        p[end + 1] = xor(p, 0, end);
        return p;
    }

    private static byte xor(byte[] data, int start, int end) {
        int x = 0;
        for (int i = start; i < end; i += 2) {
            x ^= data[i];
        }
        return (byte) x;
    }
}
