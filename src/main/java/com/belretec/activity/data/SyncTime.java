/*
 * Stores an immutable record of a synchronization point: a global sync id, a device id and a
 * CanonicalTime, built from SynchronizationMetadata. It round-trips through JSON and through
 * Parcel. toJson and fromJSON do the JSON work, and toEncodedString and fromEncodedString wrap it
 * as strings. Both forms store the time as CanonicalTime's encoded string.
 */
package com.belretec.activity.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.time.CanonicalTime;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncTime implements Parcelable {

    /**
     * JSON keys; toJson and fromJSON must use the same names for a round trip to work.
     */
    private static final String JSON_GLOBAL_ID = "globalID";
    private static final String JSON_DEVICE_ID = "deviceID";
    private static final String JSON_SYNC_TIME = "syncTime";

    private static final String LOG_TAG = SyncTime.class.getSimpleName();

    private final String _syncGlobalId;
    private final String _deviceId;

    private final CanonicalTime _time;

    /**
     * Create a SyncTime object from the metadata object.
     * @param metadata       The metadata to create this object from.
     * @return A SyncTime object initialized from the metadata.
     */
    public static SyncTime createInstance(@NonNull SynchronizationMetadata metadata) {
        return new SyncTime(metadata.getGlobalId(), metadata.getDeviceId(), metadata.getSyncTime());
    }


    private SyncTime(String syncId, String deviceId, CanonicalTime time) {
        _syncGlobalId = syncId;
        _deviceId = deviceId;
        _time = time;
    }

    public String getSyncGlobalId() {
        return _syncGlobalId;
    }

    public String getDeviceId() {
        return _deviceId;
    }

    public CanonicalTime getTime() {
        return _time;
    }

    /**
     * Returns null instead of throwing when building the JSON fails, so callers must handle null.
     */
    public String toEncodedString() {
        String encodedString;
        try {
            JSONObject jobj = toJson();
            encodedString = jobj.toString();
        } catch (JSONException ex) {
            encodedString = null;
            Log.e(LOG_TAG, "JSON excpetion when encoding to string: " + ex.getMessage());
        }

        return encodedString;
    }


    /**
     * Returns null, after logging the input, for text that is not a valid JSON object.
     */
    public static SyncTime fromEncodedString(String encodedString) {
        SyncTime syncTime;

        try {
            syncTime = fromJSON(new JSONObject(encodedString));
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "JSON error decoding sync time string: " + encodedString);
            syncTime = null;
        }

        return syncTime;
    }


    @Override
    public String toString() {
        return "SyncTime{" +
                "_syncGlobalId='" + _syncGlobalId + '\'' +
                ", _deviceId='" + _deviceId + '\'' +
                ", _time=" + _time +
                '}';
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put(JSON_GLOBAL_ID, _syncGlobalId);
        jobj.put(JSON_DEVICE_ID, _deviceId);
        // Passing null to JSONObject.put removes the key, so a missing time leaves no syncTime
        // entry.
        jobj.put(JSON_SYNC_TIME, _time != null ? _time.toEncodedString() : null);

        return jobj;
    }

    /**
     * optString does not throw for absent keys, so missing fields yield optString's default rather
     * than an exception. The time string is decoded by CanonicalTime.fromEncodedString.
     */
    public static SyncTime fromJSON(JSONObject jobj) throws JSONException {
        return new SyncTime(jobj.optString(JSON_GLOBAL_ID),
                jobj.optString(JSON_DEVICE_ID),
                CanonicalTime.fromEncodedString(jobj.optString(JSON_SYNC_TIME))
        );
    }


    /**
     * Reads the fields in the order writeToParcel writes them: global id, device id, then the
     * encoded time. Changing one order without the other mixes up the fields.
     */
    protected SyncTime(Parcel in) {
        _syncGlobalId = in.readString();
        _deviceId = in.readString();
        _time = CanonicalTime.fromEncodedString(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(_syncGlobalId);
        dest.writeString(_deviceId);
        dest.writeString(_time != null ? _time.toEncodedString() : null);
    }

    /**
     * Required by Parcelable so the framework can rebuild instances from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<SyncTime> CREATOR = new Parcelable.Creator<SyncTime>() {
        @Override
        public SyncTime createFromParcel(Parcel in) {
            return new SyncTime(in);
        }

        @Override
        public SyncTime[] newArray(int size) {
            return new SyncTime[size];
        }
    };
}
