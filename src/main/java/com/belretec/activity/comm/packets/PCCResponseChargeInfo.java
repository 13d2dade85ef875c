/*
 * Decodes a 20-byte charge-information response into an ack byte, a handle, a USB status byte and
 * four little-endian floats for current, charge, temperature and voltage. Callers either pass the
 * bytes to the constructor or create an empty instance and call setBytes, then read the getters;
 * isCharging is derived from the USB status byte.
 */
package com.belretec.activity.comm.packets;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PCCResponseChargeInfo {
    public static final String LOG_TAG = PCCResponseChargeInfo.class.getSimpleName();
    public static final int PAYLOAD_SIZE = 20;

    public static final byte ACK = 0;
    public static final byte NACK = 1;

    public static final int USB_NOT_PLUGGED_IN = 0;
    public static final int USB_PLUGGED_IN_NOT_ENUMERATED = 1;
    public static final int USB_PLUGGED_IN_ENUMERATED = 2;

    private byte _ack;
    private byte _handle;
    private byte _reserved_null;
    private byte _usbStat;
    private float _current;
    private float _charge;
    private float _temperature;
    private float _voltage;

    public PCCResponseChargeInfo() {
        // empty; call setBytes() to fill in the values
    }

    public PCCResponseChargeInfo(byte[] data) {
        setBytes(data);
    }

    /**
     * Layout: byte 0 is the ack, 1 the handle, 2 reserved, 3 the USB status, then floats at
     * offsets 4, 8, 12 and 16. A null or short array only sets the ack to NACK and leaves the
     * other fields unchanged, which is zero for a fresh instance.
     */
    public void setBytes(byte[] data) {
        if ((data != null) && (data.length >= PAYLOAD_SIZE)) {
            final byte[] temp = new byte[4];
            _ack = data[0];
            _handle = data[1];
            _reserved_null = data[2];
            _usbStat = data[3];
            System.arraycopy(data, 4, temp, 0, 4);
            _current = byteArrayToFloat(temp);
            System.arraycopy(data, 8, temp, 0, 4);
            _charge = byteArrayToFloat(temp);
            Log.d(LOG_TAG, "_charge = " + _charge);
            System.arraycopy(data, 12, temp, 0, 4);
            _temperature = byteArrayToFloat(temp);
            System.arraycopy(data, 16, temp, 0, 4);
            _voltage = byteArrayToFloat(temp);
        } else {
            _ack = NACK;
        }
    }

    public byte getAck() {
        return _ack;
    }

    public byte getHandle() {
        return _handle;
    }

    public byte getReserved_null() { return _reserved_null; }

    public byte getUsbStat() { return _usbStat; }

    public float getCurrent() {
        return _current;
    }

    public float getCharge() {
        return _charge;
    }

    public float getTemperature() {
        return _temperature;
    }

    public float getVoltage() {
        return _voltage;
    }

    /**
     * Both plugged-in states, enumerated or not, count as charging, because any status byte other
     * than zero does.
     */
    public boolean isCharging() {
        return _usbStat != USB_NOT_PLUGGED_IN;
    }

    /**
     * Little-endian, unlike PacketUtilities.byteArrayToFloat, which keeps ByteBuffer's default
     * big-endian order; for example, bytes 00 00 80 3F decode to 1.0.
     */
    private float byteArrayToFloat(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    public void log() {
        Log.d(LOG_TAG, "Is charging? " + isCharging());
        Log.d(LOG_TAG, "Charge: " + _charge);
        Log.d(LOG_TAG, "Voltage: " + _voltage);
    }
}
