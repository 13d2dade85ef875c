package com.belretec.activity.comm.m053.m053nfc;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * A nfc watch info object that includes the device ID (watch name) and other pertinent info.
 * Use builder for instantiation.
 *
 */
public class NfcWatchID extends ActivityDataObject implements Parcelable, DeviceIdKey {
    private final String _modelNumber;
    private final CharSequence _modelName;
    private final String _nfcWatchID;


    protected NfcWatchID(NfcWatchIDBuilder builder) {
        super(builder._watchName);
        _modelNumber = builder._modelNumber;
        _modelName = builder._modelName;
        _nfcWatchID = builder._nfcWatchID;

        // The watch name is required; a builder without one fails here with
        // IllegalArgumentException.
        if (getDeviceId() == null) {
            throw new IllegalArgumentException("WatchName (id) is null");
        }
    }

    @Override
    public String getDeviceId() {
        return getGlobalId();
    }

    /**
     * Get the model number of the device.
     * @return the model number of the device.
     */
    public String getModelNumber() {
        return _modelNumber;
    }

    public CharSequence getModelName() {
        return _modelName;
    }

    public String getWatchName() {
        return getDeviceId();
    }

    public String getNfcWatchID()
    {
        return _nfcWatchID;
    }


    /**
     * Field order must match NfcWatchID(Parcel): device ID, model number, model name, nfc watch
     * ID.
     */
    void writeToParcelAsWatchID(@NonNull Parcel dest, int flags) {
        dest.writeString(getDeviceId());
        dest.writeString(_modelNumber);
        TextUtils.writeToParcel(_modelName, dest, flags);
        dest.writeString(_nfcWatchID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // A type name string precedes the fields. createFromParcel reads it first and builds an
        // object only when it equals the NfcWatchID class name.
        dest.writeString(NfcWatchID.class.getName());
        writeToParcelAsWatchID(dest, flags);

    }


    public static final Parcelable.Creator<NfcWatchID> CREATOR =
            new Parcelable.Creator<NfcWatchID>() {
                @Override
                public NfcWatchID createFromParcel(Parcel in) {
                    String type = in.readString();
                    NfcWatchID id = null;
                    // A null type name yields null instead of an exception; any other unrecognized
                    // name throws.
                    if (type == null) {
                        id = null;
                    } else if (NfcWatchID.class.getName().equals(type)) {
                        id = new NfcWatchID(in);
                    } else {
                        throw new IllegalArgumentException("Unrecognized type, found=" + type);
                    }
                    return id;
                }

                @Override
                public NfcWatchID[] newArray(int size) {
                    return new NfcWatchID[size];
                }
            };

    /**
     * Unlike the builder path, a null device ID is not rejected here.
     */
    protected NfcWatchID(Parcel in) {
        super(in.readString()); //TODO prevent null pointer exception when null
        _modelNumber = in.readString();
        // Read with CHAR_SEQUENCE_CREATOR to pair with TextUtils.writeToParcel, which keeps any
        // spans of the model name.
        _modelName = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        _nfcWatchID = in.readString();
    }

    @Override
    public String toString() {
        return "WatchID{" +
                "_deviceId='" + getGlobalId() + '\'' +
                ", _modelNumber='" + _modelNumber + '\'' +
                ", _modelName='" + _modelName + '\'' +
                ", _macAddress='" + _nfcWatchID + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return equals_impl((NfcWatchID) o);
    }

    /**
     * Model name is left out, as in hashCode, so objects that differ only in model name are equal
     * and hash alike.
     */
    boolean equals_impl(NfcWatchID that) {
        return (_modelNumber != null ? _modelNumber.equals(that._modelNumber) : that._modelNumber == null) &&
                (_nfcWatchID != null ? _nfcWatchID.equals(that._nfcWatchID) : that._nfcWatchID == null) &&
                (getDeviceId() != null ? getDeviceId().equals(that.getDeviceId()) : that.getDeviceId() == null);
    }

    /**
     * Compare this device id and nfc watch id against the provided values to determine
     * if they refer to the same watch.
     *
     * @param watchInfo
     * @return true if the device ids match, or, when a device id is missing, the nfc watch ids match.
     */
    public boolean isSameDevice(NfcWatchID watchInfo) {
        // A null argument gives false. Device IDs are compared when both exist. Otherwise the nfc
        // watch IDs decide, and two null nfc watch IDs count as the same device.
        boolean isSameDevice = false;
        if (watchInfo != null) {
            //compare watch names if we have them and they match
            //or compare nfc watch ids if we have them and they match
            if (getDeviceId() != null && watchInfo.getDeviceId() != null) {
                isSameDevice = getDeviceId().equals(watchInfo.getDeviceId());
            } else if (_nfcWatchID != null) {
                isSameDevice = _nfcWatchID.equals(watchInfo._nfcWatchID);
            } else if (watchInfo._nfcWatchID == null) {
                isSameDevice = true;
            }
        }
        return isSameDevice;
    }

    @Override
    public int hashCode() {
        int result = getGlobalId().hashCode();
        result = 31 * result + (_modelNumber != null ? _modelNumber.hashCode() : 0);
        result = 31 * result + (_nfcWatchID != null ? _nfcWatchID.hashCode() : 0);
        return result;
    }

    private static final String JSON_NFC_WATCH_ID = "nfcWatchID";
    private static final String JSON_MODEL_NUMBER = "modelNumber";
    private static final String JSON_MODEL_NAME = "modelName";
    private static final String JSON_WATCH_NAME = "watchName";


    public JSONObject toJson() throws JSONException{
        JSONObject jObj = new JSONObject();

        jObj.put(JSON_WATCH_NAME, getDeviceId());
        jObj.put(JSON_NFC_WATCH_ID, getNfcWatchID());
        jObj.put(JSON_MODEL_NUMBER, getModelNumber());
        jObj.put(JSON_MODEL_NAME, getModelName());

        return jObj;
    }

    /**
     * optString returns "" for absent keys, so a missing watch name becomes "" and build does not
     * throw; only the model name falls back to null. JSONObject.put drops null values, so a null
     * nfc watch ID or model number written by toJson comes back as "".
     */
    public static NfcWatchID fromJson(JSONObject jObj) throws JSONException {
        NfcWatchIDBuilder builder = new NfcWatchIDBuilder();
        builder.setWatchName(jObj.optString(JSON_WATCH_NAME));
        builder.setNfcWatchID(jObj.optString(JSON_NFC_WATCH_ID));
        builder.setModelNumber(jObj.optString(JSON_MODEL_NUMBER));
        builder.setModelName(jObj.optString(JSON_MODEL_NAME, null));

        return builder.build();
    }






    public static NfcWatchID createTestInstance() {
        NfcWatchIDBuilder b = new NfcWatchIDBuilder();
        b.setNfcWatchID("TIMEX053");
        b.setWatchName("TimexM053Classic");
        b.setModelNumber("M053");
        b.setModelName("Classic Move 50+");
        return b.build();
    }


    /**
 * A builder class for creating a {@link NfcWatchID}  object.
 *
 * Only the watch name setter is required, all others may be left unset.
 *
 */

    public static class NfcWatchIDBuilder {
        private String _modelNumber;
        private CharSequence _modelName;
        private String _nfcWatchID;
        private String _watchName;


    public NfcWatchIDBuilder() {
    }


    /**
     * Copies all four fields, so a setter can change one while the rest are kept.
     */
    public NfcWatchIDBuilder(NfcWatchID id) {
        _modelNumber = id.getModelNumber();
        _modelName = id.getModelName();
        _nfcWatchID = id.getNfcWatchID();
        _watchName = id.getWatchName();
    }


    /**
     * Sets the model number of the device.
     *
     * @param modelNumber the model number to set
     * @return a reference to this builder so that the method can be chained.
     */
    public NfcWatchIDBuilder setModelNumber(String modelNumber) {
        this._modelNumber = modelNumber;
        return this;
    }

    /**
     * Sets the model name of the device.
     *
     * @param modelName the model name to set
     * @return a reference to this builder so that the method can be chained.
     */
    public NfcWatchIDBuilder setModelName(CharSequence modelName) {
        this._modelName = modelName;
        return this;
    }




    /**
     * Sets the watch name
     *
     * @param name the watch name to set
     * @return a reference to this builder so that the method can be chained.
     */
    public NfcWatchIDBuilder setWatchName(String name) {
        this._watchName = name;
        return this;
    }

    public NfcWatchIDBuilder setNfcWatchID(String nfcWatchID) {
        this._nfcWatchID = nfcWatchID;
        return this;
    }

    public String getDeviceId() {
        return this._watchName;
    }




    /**
     * Creates a new {@link NfcWatchID} object with the properties of this builder.
     *
     * @return the newly created {@link NfcWatchID} object
     */
    public NfcWatchID build() {
        return new NfcWatchID(this);
    }

}


}
