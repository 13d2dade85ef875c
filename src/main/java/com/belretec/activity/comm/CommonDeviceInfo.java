/*
 * Holds the identity and status of one device (MAC address, model, firmware revision, serial
 * number, name, voltage, temperature, bootloader state, watch criticism flags and extra firmware
 * file names) in final fields. It is passed between components as a Parcel and stored as JSON.
 * Instances are made through Builder.build() or, when unparcelled, through the Parcel constructor
 * behind CREATOR, and newBuilder(toCopy) starts a builder from an existing instance so that a
 * changed copy can be made. toJson and fromJson use the same key constants, so an object written
 * by one can be read by the other, and fromJsonString wraps fromJson and turns any JSON error into
 * null.
 */
package com.belretec.activity.comm;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.config.WatchCriticism;
import com.belretec.activity.utilities.ParcelUtilities;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Defines the data like MAC address, model number and firmware revision, that identifies the device.
 *
 */
public class CommonDeviceInfo implements Parcelable
{
    /**
     * Key names shared by toJson and fromJson; renaming one means JSON stored earlier no longer
     * reads that field back.
     */
    private static final String JSON_MAC_ADDRESS = "mac";
    private static final String JSON_TEMPERATURE = "temp";
    private static final String JSON_VOLTAGE = "volts";
    private static final String JSON_WATCH_CRITICISM = "watchCriticism";
    private static final String JSON_BOOTLOADER_MODE = "bootloaderMode";
    private static final String JSON_FIRMWARE_REV = "firmwareRev";
    private static final String JSON_NAME = "name";
    private static final String JSON_MODEL = "model";
    private static final String JSON_SERIAL_NUMBER = "serialNumber";
    private static final String JSON_FIRMWARE_FILES = "firmwareFiles";

    /**
     * The boxed Double, Boolean and Integer fields stay null when no value was set; toJson then
     * leaves out their keys, and fromJson maps a missing or JSON null key back to null.
     */
    private final MacAddress _macAddress;
    private final String _firmwareRevision;
    private final String _modelNumber;
    private final String _serialNumber;
    private final String _name;
    private final Double _voltage;
    private final Double _temperature;
    private final Boolean _inBootloaderMode;
    private final Integer _watchCriticismFlags;
    /**
     * Never null in an instance: the builder constructor substitutes an empty list, and the Parcel
     * constructor always creates one.
     */
    private final List<String> _extraFirmwareFileNames;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    /**
     * Copies every field by reference except the firmware file list, which goes into a new
     * ArrayList so that editing the builder's list cannot change toCopy.
     */
    public static Builder newBuilder(CommonDeviceInfo toCopy)
    {
        Builder builder = new Builder();
        builder._macAddress = toCopy._macAddress;
        builder._modelNumber = toCopy._modelNumber;
        builder._firmwareRevision = toCopy._firmwareRevision;
        builder._serialNumber = toCopy._serialNumber;
        builder._name = toCopy._name;
        builder._voltage = toCopy._voltage;
        builder._temperature = toCopy._temperature;
        builder._inBootloaderMode = toCopy._inBootloaderMode;
        builder._watchCriticismFlags = toCopy._watchCriticismFlags;
        builder._extraFirmwareFileNames = toCopy._extraFirmwareFileNames != null ?
                new ArrayList<>(toCopy._extraFirmwareFileNames) :
                null;
        return builder;
    }

    public MacAddress getMacAddress()
    {
        return _macAddress;
    }

    /**
     * Delegates to MacAddress.formatBle, so it needs a non-null MAC address; with a null one this
     * throws NullPointerException.
     */
    public String getAddress()
    {
        return _macAddress.formatBle();
    }

    public String getModelNumber()
    {
        return _modelNumber;
    }

    public String getFirmwareRevision()
    {
        return _firmwareRevision;
    }

    public String getSerialNumber()
    {
        return _serialNumber;
    }

    public String getName()
    {
        return _name;
    }

    @Nullable
    public Double getVoltage()
    {
        return _voltage;
    }

    @Nullable
    public Double getTemperature()
    {
        return _temperature;
    }

    @Nullable
    public Boolean isInBootloaderMode()
    {
        return _inBootloaderMode;
    }

    public List<String> getExtraFirmwareFiles()
    {
        return _extraFirmwareFileNames;
    }

    public Integer getWatchCriticismFlags()
    {
        return _watchCriticismFlags;
    }

    /**
     * Decodes the stored integer through WatchCriticism.fromInteger on every call;
     * getWatchCriticismFlags returns the raw integer instead.
     */
    public EnumSet<WatchCriticism> getWatchCriticism()
    {
        return WatchCriticism.fromInteger(_watchCriticismFlags);
    }

    protected CommonDeviceInfo(Builder builder)
    {
        _macAddress = builder._macAddress;
        _firmwareRevision = builder._firmwareRevision;
        _modelNumber = builder._modelNumber;
        _serialNumber = builder._serialNumber;
        _name = builder._name;
        _voltage = builder._voltage;
        _temperature = builder._temperature;
        _inBootloaderMode = builder._inBootloaderMode;
        _watchCriticismFlags = builder._watchCriticismFlags;

        // unmodifiableList wraps the builder's list without copying it, so later changes to the
        // list passed to setExtraFirmwareFileNames show through this instance, while callers of
        // getExtraFirmwareFiles cannot modify it.
        if (builder._extraFirmwareFileNames != null)
        {
            _extraFirmwareFileNames = Collections.unmodifiableList(builder._extraFirmwareFileNames);
        }
        else
        {
            _extraFirmwareFileNames = Collections.emptyList();
        }
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel data carries no field
     * names, so adding or reordering a field needs the same change in both methods.
     */
    protected CommonDeviceInfo(Parcel in)
    {
        _macAddress = ParcelUtilities.readParcelable(in, MacAddress.CREATOR);
        _modelNumber = in.readString();
        _firmwareRevision = in.readString();
        _serialNumber = in.readString();
        _name = in.readString();
        _voltage = ParcelUtilities.readDouble(in);
        _temperature = ParcelUtilities.readDouble(in);
        _inBootloaderMode = ParcelUtilities.readBoolean(in);
        _watchCriticismFlags = ParcelUtilities.readInteger(in);

        // The list is created first because readStringList fills a list it is given instead of
        // returning a new one.
        _extraFirmwareFileNames = new ArrayList<>();
        in.readStringList(_extraFirmwareFileNames);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        ParcelUtilities.writeParcelable(dest, flags, _macAddress);
        dest.writeString(_modelNumber);
        dest.writeString(_firmwareRevision);
        dest.writeString(_serialNumber);
        dest.writeString(_name);
        ParcelUtilities.writeDouble(dest, _voltage);
        ParcelUtilities.writeDouble(dest, _temperature);
        ParcelUtilities.writeBoolean(dest, _inBootloaderMode);
        ParcelUtilities.writeInteger(dest, _watchCriticismFlags);
        // Written last, matching the final read in the Parcel constructor.
        dest.writeStringList(_extraFirmwareFileNames);
    }

    @Override
    @NonNull
    public String toString()
    {
        // getMacAddress().toString() means a null MAC address makes this throw
        // NullPointerException.
        return "DeviceIdentityInfo{" +
                " _macAddress='" + getMacAddress().toString() + '\'' +
                ", _modelNumber='" + _modelNumber + '\'' +
                ", _firmwareRevision='" + _firmwareRevision + '\'' +
                ", _serialNumber='" + _serialNumber + '\'' +
                ", _name='" + _name + '\'' +
                ", _voltage='" + _voltage + '\'' +
                ", _temp='" + _temperature + '\'' +
                ", _bootloaderMode=" + _inBootloaderMode +
                ", _extraFirmware='" + _extraFirmwareFileNames.toString() + '\'' +
                ", _watchCriticismFlags=" + getWatchCriticism() + '}';
    }


    /**
     * Uses the same keys that fromJson reads. org.json drops a key whose value is put as null, so
     * unset optional fields leave no key at all. Any JSONException, such as one from a non-finite
     * voltage or temperature, is logged, and the method then returns null instead of throwing.
     */
    public JSONObject toJson()
    {
        JSONObject jsonObject;

        try
        {
            jsonObject = new JSONObject();
            jsonObject.put(JSON_NAME, _name);
            // The MAC address is stored in its toString form, which fromJson parses back with
            // MacAddress.fromString.
            jsonObject.put(JSON_MAC_ADDRESS, getMacAddress().toString());
            jsonObject.put(JSON_MODEL, _modelNumber);
            jsonObject.put(JSON_FIRMWARE_REV, _firmwareRevision);
            jsonObject.put(JSON_SERIAL_NUMBER, _serialNumber);
            jsonObject.put(JSON_VOLTAGE, _voltage);
            jsonObject.put(JSON_TEMPERATURE, _temperature);
            jsonObject.put(JSON_BOOTLOADER_MODE, _inBootloaderMode);
            jsonObject.put(JSON_WATCH_CRITICISM, _watchCriticismFlags);
            jsonObject.put(JSON_FIRMWARE_FILES, new JSONArray(_extraFirmwareFileNames));
        }
        catch (JSONException e)
        {
            Timber.e("Exception when converting CommonDeviceInfo to json.");
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Builds an instance from an object in toJson's layout. String fields use optString with a
     * null fallback, so missing keys become null. Number and boolean fields are null when isNull
     * reports the key missing or JSON null, and they throw JSONException when the key is present
     * with a wrong type. A ParseException from MacAddress.fromString is rethrown as JSONException
     * so that callers handle one exception type.
     */
    public static CommonDeviceInfo fromJson(JSONObject jsonObject) throws JSONException
    {
        try
        {
            Builder builder = new Builder();

            builder.setMacAddress(MacAddress.fromString(jsonObject.optString(JSON_MAC_ADDRESS, null)));
            builder.setName(jsonObject.optString(JSON_NAME, null));
            builder.setFirmwareRevision(jsonObject.optString(JSON_FIRMWARE_REV, null));
            builder.setModelNumber(jsonObject.optString(JSON_MODEL, null));
            builder.setSerialNumber(jsonObject.optString(JSON_SERIAL_NUMBER, null));
            builder.setTemperature(jsonObject.isNull(JSON_TEMPERATURE) ? null : jsonObject.getDouble(JSON_TEMPERATURE));
            builder.setVoltage(jsonObject.isNull(JSON_VOLTAGE) ? null : jsonObject.getDouble(JSON_VOLTAGE));
            builder.setBootloaderMode(jsonObject.isNull(JSON_BOOTLOADER_MODE) ? null : jsonObject.getBoolean(JSON_BOOTLOADER_MODE));
            builder.setWatchCriticismFlags(jsonObject.isNull(JSON_WATCH_CRITICISM) ? null : jsonObject.getInt(JSON_WATCH_CRITICISM));

            // The firmware file list is optional
            JSONArray extraFirmwareFiles = jsonObject.optJSONArray(JSON_FIRMWARE_FILES);
            // Without this key the builder keeps a null list, which the constructor turns into an
            // empty one.
            if (extraFirmwareFiles != null)
            {
                List<String> firmwareFilesList = new ArrayList<>();

                for (int ii = 0; ii < extraFirmwareFiles.length(); ii++)
                {
                    firmwareFilesList.add(extraFirmwareFiles.getString(ii));
                }

                builder.setExtraFirmwareFileNames(firmwareFilesList);
            }

            return builder.build();
        }
        catch (ParseException pe)
        {
            throw new JSONException(pe.getMessage());
        }
    }


    /**
     * Parses the text and delegates to fromJson. Malformed text, a wrong-typed field or an
     * unparseable MAC address is logged and gives null rather than an exception.
     */
    @Nullable
    public static CommonDeviceInfo fromJsonString(String jsonString)
    {
        CommonDeviceInfo toReturn = null;

        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            toReturn = fromJson(jsonObject);
        }
        catch (JSONException ex)
        {
            Timber.e("JSON error when rehydrating: " + ex.getMessage());
        }

        return toReturn;
    }


    /**
     * Factory the platform uses to rebuild instances through the Parcel constructor.
     */
    public static final Creator<CommonDeviceInfo> CREATOR = new Creator<CommonDeviceInfo>()
    {
        @Override
        public CommonDeviceInfo createFromParcel(Parcel in)
        {
            return new CommonDeviceInfo(in);
        }

        @Override
        public CommonDeviceInfo[] newArray(int size)
        {
            return new CommonDeviceInfo[size];
        }
    };


    /**
     * Mutable accumulator with chainable setters, in which unset fields stay null; its constructor
     * is private, so code outside this class obtains one through newBuilder.
     */
    public static class Builder
    {
        private MacAddress _macAddress;
        private String _modelNumber;
        private String _firmwareRevision;
        private String _serialNumber;
        private String _name;
        private Double _voltage;
        private Double _temperature;
        private List<String> _extraFirmwareFileNames;
        private Boolean _inBootloaderMode;
        private Integer _watchCriticismFlags;

        private Builder()
        {
        }

        public Builder setMacAddress(MacAddress macAddress)
        {
            _macAddress = macAddress;
            return this;
        }

        public Builder setModelNumber(String modelNumber)
        {
            _modelNumber = modelNumber;
            return this;
        }

        public Builder setFirmwareRevision(String firmwareRevision)
        {
            _firmwareRevision = firmwareRevision;
            return this;
        }

        public Builder setSerialNumber(String serialNumber)
        {
            _serialNumber = serialNumber;
            return this;
        }

        public Builder setVoltage(Double voltage)
        {
            _voltage = voltage;
            return this;
        }

        public Builder setTemperature(Double temperature)
        {
            _temperature = temperature;
            return this;
        }

        public Builder setBootloaderMode(Boolean inBootloaderMode)
        {
            _inBootloaderMode = inBootloaderMode;
            return this;
        }

        /**
         * The list is kept by reference and later shared with every instance built from this
         * builder.
         */
        public Builder setExtraFirmwareFileNames(List<String> extraFirmwareFileNames)
        {
            _extraFirmwareFileNames = extraFirmwareFileNames;
            return this;
        }

        public Builder setName(String name)
        {
            _name = name;
            return this;
        }

        /**
         * This setter and setWatchCriticism write the same field, so whichever is called last
         * wins.
         */
        public Builder setWatchCriticismFlags(Integer watchCriticismFlags)
        {
            _watchCriticismFlags = watchCriticismFlags;
            return this;
        }

        /**
         * Stores the set in integer form through WatchCriticism.toInteger, the counterpart of the
         * fromInteger call in getWatchCriticism.
         */
        public Builder setWatchCriticism(EnumSet<WatchCriticism> watchCriticism)
        {
            _watchCriticismFlags = WatchCriticism.toInteger(watchCriticism);
            return this;
        }

        /**
         * Each call creates a new instance; all of them share this builder's firmware file list.
         */
        public CommonDeviceInfo build()
        {
            return new CommonDeviceInfo(this);
        }
    }
}
