package com.belretec.activity.comm.ble.support;

import java.nio.charset.Charset;

/**
 * The parts of a BLE advertisement that the pre-Lollipop scan path needs, parsed from the raw
 * scan record the legacy callback delivers.
 */
public class ScanRecordCompat {

    // Advertising data types from the Bluetooth assigned numbers.
    private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final int DATA_TYPE_TX_POWER_LEVEL = 0x0A;

    private final byte[] _bytes;
    private final int _txPowerLevel;
    private final String _deviceName;

    private ScanRecordCompat(byte[] bytes, int txPowerLevel, String deviceName) {
        _bytes = bytes;
        _txPowerLevel = txPowerLevel;
        _deviceName = deviceName;
    }

    /**
     * The record is a run of AD structures, each a length byte, a type byte and length - 1 data
     * bytes. A length of 0 ends the significant part; the rest is zero padding. A structure that
     * runs past the end leaves no name and no power level, but the raw bytes are kept. A complete
     * name wins over a shortened one. Returns null for a null record.
     */
    public static ScanRecordCompat parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }

        int txPowerLevel = Integer.MIN_VALUE;
        String shortName = null;
        String completeName = null;
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0) {
                break;
            }
            if (index + length >= scanRecord.length) {
                // malformed: the structure does not fit in the record
                return new ScanRecordCompat(scanRecord, Integer.MIN_VALUE, null);
            }
            int type = scanRecord[index + 1] & 0xFF;
            int dataStart = index + 2;
            int dataLength = length - 1;
            switch (type) {
                case DATA_TYPE_LOCAL_NAME_SHORT:
                    shortName = new String(scanRecord, dataStart, dataLength, Charset.forName("UTF-8"));
                    break;
                case DATA_TYPE_LOCAL_NAME_COMPLETE:
                    completeName = new String(scanRecord, dataStart, dataLength, Charset.forName("UTF-8"));
                    break;
                case DATA_TYPE_TX_POWER_LEVEL:
                    if (dataLength > 0) {
                        // signed dBm value
                        txPowerLevel = scanRecord[dataStart];
                    }
                    break;
                default:
                    break;
            }
            index += length + 1;
        }
        return new ScanRecordCompat(scanRecord, txPowerLevel,
                completeName != null ? completeName : shortName);
    }

    /**
     * Advertised transmit power in dBm, or Integer.MIN_VALUE when the record has none.
     */
    public int getTxPowerLevel() {
        return _txPowerLevel;
    }

    /**
     * The raw record as received, padding included.
     */
    public byte[] getBytes() {
        return _bytes;
    }

    /**
     * Advertised local name, or null when the record has none.
     */
    public String getDeviceName() {
        return _deviceName;
    }
}
