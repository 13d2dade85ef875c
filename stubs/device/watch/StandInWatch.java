// Stand-in for the watches (devices, not rebuilt): one speaks the file-transfer protocol over GATT.
package device.watch;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stands in for an activity-tracking watch on Bluetooth LE: the GATT server of the TDLS
 * file-transfer service. The phone writes a PCCOMM command in 18-byte chunks to the four data-in
 * characteristics (the chunk on data-in 1 last); the watch answers with one PCCOMM response sent
 * as notifications of up to 20 bytes on the data-out characteristics, data-out 1 last. It holds
 * its files by name and answers who's-there, charge info, firmware revisions, file sessions and
 * categories, and open, size, seek, read, write and close of those files. Files the phone writes
 * are kept and can be read back; a firmware module file written (MNNNLVVV.BIN) names the revision
 * of its module once the watch is reset or restarted.
 */
public class StandInWatch {

    static final UUID SERVICE = UUID.fromString("876B199D-3504-46B2-A3EA-FD8A805B6A40");
    static final UUID[] DATA_IN = {
            UUID.fromString("DCB8A259-5E38-4B91-B9C7-D3F2E49EE061"),
            UUID.fromString("93771850-AFFF-4E93-A763-9F0CF8C576C9"),
            UUID.fromString("072D8B9E-B43D-45E7-90CD-8F75A190000F"),
            UUID.fromString("78383E18-5064-43D2-91DE-26B369FA435C")};
    static final UUID[] DATA_OUT = {
            UUID.fromString("4B67CC1C-3CE6-40B2-AD0A-B22F9FB523BB"),
            UUID.fromString("CF14CE1A-1BE5-4C32-9BFF-679BCFAB9DCB"),
            UUID.fromString("39EC97D0-FE59-487F-B520-8529BEF1FD7D"),
            UUID.fromString("A809E205-8D93-4602-B0F6-FE40095484E3")};
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int NOTIFICATION_SIZE = 20;
    private static final int SOURCE_WATCH = 1;
    private static final int INF_RESPONSE_LAST = 0x80;
    private static final int INF_NACK = 0x08;

    private static final int ERROR_FILE_DOES_NOT_EXIST = 0x01;
    private static final int ERROR_INVALID_HANDLE = 0x02;
    private static final int ERROR_UNKNOWN_COMMAND = 0xFF;
    private static final Pattern FIRMWARE_FILE = Pattern.compile("^M[0-9]{3}[FACR][A-Z0-9]{3}\\.BIN$");

    private final String _model;
    private final String _address;
    private final String _name;
    private final long _serialNumber;
    private final List<String> _firmwareFiles;
    private final Map<String, byte[]> _files = new LinkedHashMap<>();
    private final List<String> _writtenFiles = new ArrayList<>();
    private final Map<Integer, OpenFile> _openFiles = new HashMap<>();
    private final byte[][] _chunks = new byte[DATA_IN.length][];
    private BluetoothGattService _service;
    private int _nextHandle = 1;
    /** Reset, calibration, timer and bootloader commands, and those the watch received. */
    public final WatchControlCommands controls = new WatchControlCommands(this);

    /**
     * @param model         the model number the watch reports, e.g. "M372"
     * @param address       its Bluetooth address
     * @param name          the name it advertises
     * @param serialNumber  the serial number it reports
     * @param firmwareFiles its firmware module file names without ".BIN", e.g. "M372F112"
     */
    public StandInWatch(String model, String address, String name, long serialNumber, String... firmwareFiles) {
        _model = model;
        _address = address;
        _name = name;
        _serialNumber = serialNumber;
        _firmwareFiles = new ArrayList<>(Arrays.asList(firmwareFiles));
    }

    public String getModel() {
        return _model;
    }

    public String getAddress() {
        return _address;
    }

    public String getName() {
        return _name;
    }

    /** Stores a file on the watch, replacing one of the same name. */
    public void putFile(String name, byte[] data) {
        _files.put(name, data);
    }

    /** The file of that name, or null. */
    public byte[] getFile(String name) {
        return _files.get(name);
    }

    /** Names of the files the phone wrote, in order of writing. */
    public List<String> getWrittenFiles() {
        return _writtenFiles;
    }

    /**
     * The advertising data: flags, the complete local name and the TDLS service UUID.
     */
    public byte[] getAdvertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] name = _name.getBytes(Charset.forName("UTF-8"));
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        out.write(17);
        out.write(0x07);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        out.write(uuid.array(), 0, 16);
        return out.toByteArray();
    }

    /**
     * The TDLS service: four writable data-in characteristics and four notifying data-out
     * characteristics, each with its client configuration descriptor.
     */
    public BluetoothGattService getService() {
        if (_service == null) {
            _service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID in : DATA_IN) {
                _service.addCharacteristic(new BluetoothGattCharacteristic(in,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE));
            }
            for (UUID out : DATA_OUT) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(out,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                _service.addCharacteristic(c);
            }
        }
        return _service;
    }

    /**
     * Takes the value the phone wrote to a data-in characteristic. When the chunk on data-in 1
     * completes a command, the response is returned as the data-out characteristics to notify, in
     * order, each holding its value; otherwise the list is empty.
     */
    public List<BluetoothGattCharacteristic> onCharacteristicWrite(UUID characteristic, byte[] value) {
        List<BluetoothGattCharacteristic> notifications = new ArrayList<>();
        int slot = Arrays.asList(DATA_IN).indexOf(characteristic);
        if (slot < 0) {
            return notifications;
        }
        _chunks[slot] = value;
        if (slot == 0) {
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            for (int i = 0; i < _chunks.length && _chunks[i] != null; i++) {
                command.write(_chunks[i], 0, _chunks[i].length);
            }
            Arrays.fill(_chunks, null);
            byte[] response = answer(command.toByteArray());
            int fragments = (response.length + NOTIFICATION_SIZE - 1) / NOTIFICATION_SIZE;
            for (int i = fragments - 1; i >= 0; i--) {
                BluetoothGattCharacteristic c = getService().getCharacteristic(DATA_OUT[i]);
                c.setValue(Arrays.copyOfRange(response, i * NOTIFICATION_SIZE,
                        Math.min(response.length, (i + 1) * NOTIFICATION_SIZE)));
                notifications.add(c);
            }
        }
        return notifications;
    }

    private byte[] answer(byte[] command) {
        int cmd = command[5] & 0xff;
        byte[] payload = Arrays.copyOfRange(command, 8, 8 + (command[2] & 0xff));
        switch (cmd) {
            case 0xFE:
                return packet(cmd, 0, whosThere());
            case 0x31:
                return packet(cmd, 0, chargeInfo());
            case 0x40:
                return packet(cmd, 0, firmwareRevisions());
            case 0x19: case 0x1A:
            case 0x22: case 0x23: case 0x26: case 0x27:
            case 0x32: case 0x33: case 0x37: case 0x38:
                return packet(cmd, 0, new byte[]{0});
            case 0x12:
                return packet(cmd, 0, open(payload));
            case 0x13:
                return packet(cmd, 0, close(payload[0]));
            case 0x14:
                return packet(cmd, 0, write(payload));
            case 0x15:
                return packet(cmd, 0, read(payload[0], payload[1] & 0xff));
            case 0x16:
                return packet(cmd, 0, seek(payload[0], ByteBuffer.wrap(payload, 1, 4).getInt()));
            case 0x17:
                return packet(cmd, 0, size(payload[0]));
            default:
                byte[] control = controls.answer(cmd, payload);
                return control != null ? control : packet(cmd, INF_NACK, new byte[]{1, 0, (byte) ERROR_UNKNOWN_COMMAND});
        }
    }

    private byte[] whosThere() {
        byte[] p = new byte[48];
        p[0] = controls.modeStatus(); // 0 normal mode, 1 the bootloader
        byte[] model = _model.getBytes(Charset.forName("UTF-8"));
        System.arraycopy(model, 0, p, 16, Math.min(4, model.length));
        ByteBuffer.wrap(p).putLong(40, _serialNumber);
        return p;
    }

    private byte[] chargeInfo() {
        return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0)
                .putFloat(0f).putFloat(90f).putFloat(25f).putFloat(2.95f).array();
    }

    /**
     * Runs the firmware module files the phone wrote, as the watch does when it is reset or
     * restarts: each replaces the revision of its module (the letter after the model), in order.
     */
    void runWrittenFirmware() {
        for (String file : _writtenFiles) {
            if (FIRMWARE_FILE.matcher(file).matches()) {
                _firmwareFiles.removeIf(f -> f.charAt(4) == file.charAt(4));
                _firmwareFiles.add(file.substring(0, 8));
            }
        }
    }

    private byte[] firmwareRevisions() {
        byte[] p = new byte[2 + 8 * _firmwareFiles.size()];
        p[1] = (byte) _firmwareFiles.size();
        for (int i = 0; i < _firmwareFiles.size(); i++) {
            byte[] name = _firmwareFiles.get(i).getBytes(Charset.forName("UTF-8"));
            System.arraycopy(name, 0, p, 2 + 8 * i, Math.min(8, name.length));
        }
        return p;
    }

    private byte[] open(byte[] payload) {
        int mode = payload[0];
        int end = 1;
        while (end < payload.length && payload[end] != 0) {
            end++;
        }
        String name = new String(payload, 1, end - 1, Charset.forName("UTF-8"));
        byte[] data = _files.get(name);
        if (mode == 1 && data == null) {
            return new byte[]{1, 0, (byte) ERROR_FILE_DOES_NOT_EXIST};
        }
        OpenFile file = new OpenFile(name, mode == 1 ? data : new byte[0], mode != 1);
        int handle = _nextHandle++;
        _openFiles.put(handle, file);
        return new byte[]{0, (byte) handle};
    }

    private byte[] close(byte handle) {
        OpenFile file = _openFiles.remove(handle & 0xff);
        if (file == null) {
            return new byte[]{1, handle, (byte) ERROR_INVALID_HANDLE};
        }
        if (file.writing) {
            _files.put(file.name, file.data);
            _writtenFiles.add(file.name);
        }
        return new byte[]{0, handle};
    }

    private byte[] size(byte handle) {
        OpenFile file = _openFiles.get(handle & 0xff);
        if (file == null) {
            return new byte[]{1, handle, (byte) ERROR_INVALID_HANDLE};
        }
        return ByteBuffer.allocate(6).put((byte) 0).put(handle).putInt(file.data.length).array();
    }

    private byte[] seek(byte handle, int position) {
        OpenFile file = _openFiles.get(handle & 0xff);
        if (file == null) {
            return new byte[]{1, handle, (byte) ERROR_INVALID_HANDLE};
        }
        file.position = position;
        return new byte[]{0, handle};
    }

    private byte[] read(byte handle, int count) {
        OpenFile file = _openFiles.get(handle & 0xff);
        if (file == null) {
            return new byte[]{1, handle, (byte) ERROR_INVALID_HANDLE};
        }
        int n = Math.max(0, Math.min(count, file.data.length - file.position));
        byte[] p = new byte[2 + n];
        p[1] = handle;
        System.arraycopy(file.data, file.position, p, 2, n);
        file.position += n;
        return p;
    }

    private byte[] write(byte[] payload) {
        OpenFile file = _openFiles.get(payload[0] & 0xff);
        if (file == null) {
            return new byte[]{1, payload[0], (byte) ERROR_INVALID_HANDLE};
        }
        int n = payload.length - 1;
        if (file.position + n > file.data.length) {
            file.data = Arrays.copyOf(file.data, file.position + n);
        }
        System.arraycopy(payload, 1, file.data, file.position, n);
        file.position += n;
        return new byte[]{0, payload[0]};
    }

    /** A PCCOMM response packet from the watch, with its two xor checksums. */
    private static byte[] packet(int command, int nack, byte[] payload) {
        byte[] p = new byte[10 + payload.length];
        p[0] = (byte) 0xA5;
        p[1] = (byte) 0xA5;
        p[2] = (byte) payload.length;
        p[4] = SOURCE_WATCH;
        p[5] = (byte) command;
        p[6] = (byte) (INF_RESPONSE_LAST | nack);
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

    private static final class OpenFile {
        final String name;
        final boolean writing;
        byte[] data;
        int position;

        OpenFile(String name, byte[] data, boolean writing) {
            this.name = name;
            this.data = data;
            this.writing = writing;
        }
    }
}
