/*
 * Holds one BLE scan result: the BluetoothDevice, its MAC address and name, the signal figures, a
 * nanosecond timestamp, the time the result was received, the advertised service UUIDs and the raw
 * bytes. Instances are created through the nested Builder, which takes the MAC address from the
 * device when none is given, and can be passed between components as a Parcelable. Every field is
 * fixed at construction except the received time, which refreshScanResultTime can reset.
 */
package com.belretec.activity.comm.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.utilities.ParcelUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Packages up the results of a BLE scan result
 */
public class BleScanResult implements Parcelable {
    public BluetoothDevice getBluetoothDevice() {
        return _bluetoothDevice;
    }
    public MacAddress getMacAddress() {
        return _macAddress;
    }
    /**
     * The nanosecond value as passed to the builder; it uses a different scale from
     * getScanReceivedTime, which refreshScanResultTime sets in wall-clock milliseconds.
     */
    public long getScanTimeStampNanos() {
        return _scanTimeStampNanos;
    }
    public long getScanReceivedTime() {
        return _scanReceivedTime;
    }
    public int getTransmittedPowerLevel() {
        return _transmittedPowerLevel;
    }
    public int getReceivedSignalStrength() {
        return _receivedSignalStrength;
    }
    /**
     * May be null for a result built without setServiceUuids, but is never null after unparceling,
     * where a new list is created. BleScanFilter.matches passes a null list but fails an empty one
     * when it filters on a UUID.
     */
    public List<ParcelUuid> getServiceUuids() {
        return _serviceUuids;
    }
    /**
     * Returns the stored array itself, so any change the caller makes to it shows up in this
     * result.
     */
    public byte[] getRawBytes() {
        return _rawBytes;
    }
    public String getDeviceName() {
        return _deviceName;
    }

    private final BluetoothDevice _bluetoothDevice;
    private final MacAddress _macAddress;
    private final String _deviceName;
    private final int _receivedSignalStrength;
    private final int _transmittedPowerLevel;
    private final long _scanTimeStampNanos;
    /**
     * Not final because refreshScanResultTime overwrites it.
     */
    private long _scanReceivedTime;
    private final List<ParcelUuid> _serviceUuids;
    private final byte[] _rawBytes;

    private BleScanResult(final Builder builder) {
        _bluetoothDevice = builder._bluetoothDevice;
        // An explicit builder MAC wins. Only when none was set and a device is present is the
        // address parsed from the device; with neither, the MAC stays null.
        if (builder._macAddress == null && _bluetoothDevice != null) {
            _macAddress = MacAddress.fromStringSilently(_bluetoothDevice.getAddress());
        } else {
            _macAddress = builder._macAddress;
        }
        _deviceName = builder._deviceName;
        _receivedSignalStrength = builder._receivedSignalStrength;
        _transmittedPowerLevel = builder._transmittedPowerLevel;
        _scanTimeStampNanos = builder._scanTimeStampNanos;
        _scanReceivedTime = builder._scanReceivedTime;
        _serviceUuids = builder._serviceUuids;
        _rawBytes = builder._rawBytes;
    }

    public void refreshScanResultTime() {
        // Replaces whatever received time the builder or parcel supplied with the current
        // wall-clock time in milliseconds.
        _scanReceivedTime = System.currentTimeMillis();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any field added to one method
     * must be added at the same position in the other.
     */
    protected BleScanResult(final Parcel in) {
        _bluetoothDevice = ParcelUtilities.readParcelable(in, BluetoothDevice.CREATOR);
        _macAddress = ParcelUtilities.readParcelable(in, MacAddress.CREATOR);
        _deviceName = in.readString();
        _receivedSignalStrength = in.readInt();
        _transmittedPowerLevel = in.readInt();
        _scanTimeStampNanos = in.readLong();
        _scanReceivedTime = in.readLong();
        _serviceUuids = new ArrayList<>();
        in.readTypedList(_serviceUuids, ParcelUuid.CREATOR);
        final Boolean hasBytes = ParcelUtilities.readBoolean(in);
        // Boolean.TRUE.equals treats a null flag the same as false, which leaves _rawBytes null.
        if (Boolean.TRUE.equals(hasBytes)) {
            // The length written ahead of the array lets the target array be sized before
            // readByteArray fills it.
            final int rawLen = in.readInt();
            _rawBytes = new byte[rawLen];
            in.readByteArray(_rawBytes);
        } else {
            _rawBytes = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, int flags) {
        ParcelUtilities.writeParcelable(dest, flags, _bluetoothDevice);
        ParcelUtilities.writeParcelable(dest, flags, _macAddress);
        dest.writeString(_deviceName);
        dest.writeInt(_receivedSignalStrength);
        dest.writeInt(_transmittedPowerLevel);
        dest.writeLong(_scanTimeStampNanos);
        dest.writeLong(_scanReceivedTime);
        dest.writeTypedList(_serviceUuids);
        // A presence flag comes before the bytes, so a null array and an empty array stay distinct
        // after a round trip: null comes back as null, and an empty array comes back as a
        // zero-length array.
        if (_rawBytes != null) {
            ParcelUtilities.writeBoolean(dest, true);
            dest.writeInt(_rawBytes.length);
            dest.writeByteArray(_rawBytes);
        } else {
            ParcelUtilities.writeBoolean(dest, false);
        }
    }

    public static final Creator<BleScanResult> CREATOR = new Creator<BleScanResult>() {
        @Override
        public BleScanResult createFromParcel(final Parcel in) {
            return new BleScanResult(in);
        }

        @Override
        public BleScanResult[] newArray(final int size) {
            return new BleScanResult[size];
        }
    };

    @Override
    public String toString() {
        return "BleScanResult{" +
                "_bluetoothDevice=" + _bluetoothDevice +
                ", _macAddress=" + _macAddress +
                ", _scanTimeStampNanos=" + _scanTimeStampNanos +
                ", _scanReceivedTime=" + _scanReceivedTime +
                ", _transmittedPowerLevel=" + _transmittedPowerLevel +
                ", _receivedSignalStrength=" + _receivedSignalStrength +
                ", _deviceName='" + _deviceName + '\'' +
                ", _serviceUuids=" + _serviceUuids +
                ", _rawBytes=" + Arrays.toString(_rawBytes) +
                '}';
    }

    /**
     * Unset numeric fields default to 0 and unset object fields to null; build does no validation,
     * so a result may lack a device, a MAC or a UUID list.
     */
    public static class Builder {
        private BluetoothDevice _bluetoothDevice;
        private MacAddress _macAddress;
        private long _scanTimeStampNanos;
        private long _scanReceivedTime;
        private int _transmittedPowerLevel;
        private int _receivedSignalStrength;
        private String _deviceName;
        private List<ParcelUuid> _serviceUuids;
        private byte[] _rawBytes;

        public Builder setBluetoothDevice(final BluetoothDevice bluetoothDevice) {
            _bluetoothDevice = bluetoothDevice;
            return this;
        }
        public Builder setMacAddress(final MacAddress macAddress) {
            _macAddress = macAddress;
            return this;
        }
        public Builder setScanTimeStampNanos(final long scanTimeStampNanos) {
            _scanTimeStampNanos = scanTimeStampNanos;
            return this;
        }
        public Builder setScanReceivedTime(final long scanReceivedTime) {
            _scanReceivedTime = scanReceivedTime;
            return this;
        }
        public Builder setTransmittedPowerLevel(final int transmittedPowerLevel) {
            _transmittedPowerLevel = transmittedPowerLevel;
            return this;
        }
        public Builder setReceivedSignalStrength(final int receivedSignalStrength) {
            _receivedSignalStrength = receivedSignalStrength;
            return this;
        }
        public Builder setRawBytes(final byte[] rawBytes) {
            _rawBytes = rawBytes;
            return this;
        }
        public Builder setDeviceName(final String deviceName) {
            _deviceName = deviceName;
            return this;
        }
        public Builder setServiceUuids(final List<ParcelUuid> serviceUuids) {
            _serviceUuids = serviceUuids;
            return this;
        }
        public BleScanResult build() {
            return new BleScanResult(this);
        }
    }
}
