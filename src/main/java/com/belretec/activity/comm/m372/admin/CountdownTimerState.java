/*
 * Holds an immutable snapshot of a countdown timer: the selected hours, minutes and seconds, a
 * watch device id and an optional fire time. Instances are made only through Builder, or by
 * unpacking a Parcel or JSON. Two encodings exist: a Parcel, for passing between Android
 * components, and JSON, for storing in the default SharedPreferences. readFromPrefs reads the JSON
 * back and, when nothing usable is stored, builds a default duration from a resource value, so it
 * always returns an object.
 */
package com.belretec.activity.comm.m372.admin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.time.CanonicalTime;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object to persist the state of the countdown timer.
 */
public class CountdownTimerState implements Parcelable {

    private static final String LOG_TAG = CountdownTimerState.class.getSimpleName();

    // JSON keys
    private static final String JSON_SEC = "sec";
    private static final String JSON_MIN = "min";
    private static final String JSON_HRS = "hrs";
    private static final String JSON_WATCH = "watch";
    private static final String JSON_FIRE = "fire";

    private final int _selectedSeconds;
    private final int _selectedMinutes;
    private final int _selectedHours;

    private final String _watchDeviceId;

    /**
     * Null means no fire time is set; toJson then omits the key and fromJson restores null.
     */
    private final CanonicalTime _fireTime;

    public int getSelectedSeconds() {
        return _selectedSeconds;
    }

    public int getSelectedMinutes() {
        return _selectedMinutes;
    }

    public int getSelectedHours() {
        return _selectedHours;
    }

    public CanonicalTime getFireTime() {
        return _fireTime;
    }

    public String getWatchDeviceId() {
        return _watchDeviceId;
    }

    private CountdownTimerState(Builder builder) {
        this._selectedSeconds = builder._selectedSeconds;
        this._selectedMinutes = builder._selectedMinutes;
        this._selectedHours = builder._selectedHours;
        this._watchDeviceId = builder._watchDeviceId;
        this._fireTime = builder._fireTime;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or values land in the
     * wrong fields.
     */
    private CountdownTimerState(Parcel in) {
        _selectedSeconds = in.readInt();
        _selectedMinutes = in.readInt();
        _selectedHours = in.readInt();
        _watchDeviceId = in.readString();
        _fireTime = (CanonicalTime)in.readParcelable(CanonicalTime.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_selectedSeconds);
        dest.writeInt(_selectedMinutes);
        dest.writeInt(_selectedHours);
        dest.writeString(_watchDeviceId);
        dest.writeParcelable(_fireTime, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * JSONException is rethrown as unchecked IllegalArgumentException, so callers need not handle
     * it. The fire time is stored as its encoded string form.
     */
    public JSONObject toJson() {
        try {
            final JSONObject jo = new JSONObject();
            jo.put(JSON_SEC, _selectedSeconds);
            jo.put(JSON_MIN, _selectedMinutes);
            jo.put(JSON_HRS, _selectedHours);
            jo.put(JSON_WATCH, _watchDeviceId);
            if ( _fireTime!=null ) {
                jo.put(JSON_FIRE, _fireTime.toEncodedString());
            }
            return jo;
        }
        catch ( JSONException jex ) {
            throw new IllegalArgumentException("JSON Exception encoding state", jex);
        }
    }

    /**
     * Null input gives null. Missing numeric keys become 0. For a missing watch key, org.json's
     * optString returns an empty string rather than null. Malformed text throws JSONException.
     */
    public static CountdownTimerState fromJson(String s) throws JSONException {
        CountdownTimerState retval = null;
        if ( s!=null ) {
            Log.i(LOG_TAG, "------ from JSON: " + s);
            final JSONObject jo = new JSONObject(s);
            final Builder builder = new Builder();
            builder.setSelectedSeconds(jo.optInt(JSON_SEC, 0));
            builder.setSelectedMinutes(jo.optInt(JSON_MIN, 0));
            builder.setSelectedHours(jo.optInt(JSON_HRS, 0));
            builder.setWatchDeviceId(jo.optString(JSON_WATCH));
            // has() is checked first because getString throws when the key is absent.
            builder.setFireTime(jo.has(JSON_FIRE) ? CanonicalTime.fromEncodedString(jo.getString(JSON_FIRE)) : null);
            retval = builder.build();
        }
        return retval;
    }

    @Override
    public String toString() {
        return "CountdownTimerState{" +
                "_selectedHours=" + _selectedHours +
                ", _selectedMinutes=" + _selectedMinutes +
                ", _selectedSeconds=" + _selectedSeconds +
                ", _fireTime=" + _fireTime +
                ", _watchDeviceId='" + _watchDeviceId + '\'' +
                '}';
    }

    public static final Creator<CountdownTimerState> CREATOR = new Creator<CountdownTimerState>() {
        @Override
        public CountdownTimerState createFromParcel(Parcel in) {
            return new CountdownTimerState(in);
        }

        @Override
        public CountdownTimerState[] newArray(int size) {
            return new CountdownTimerState[size];
        }
    };


    /**
     * Never returns null: a missing or unparsable stored state falls back to the resource default.
     * For example, a resource value of 90 gives 1 hour 30 minutes. A value of zero or less is
     * replaced by 30, giving 0 hours 30 minutes.
     */
    public static CountdownTimerState readFromPrefs(Context context) {
        CountdownTimerState retval = null;
        try {
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            retval = CountdownTimerState.fromJson(sharedPref.getString(
                        context.getString(R.string.pref_key_countdown_timer_state), null));
        }
        catch ( JSONException jex ) {
            // A parse error is only logged; the default state below replaces it.
            Log.e(LOG_TAG, "JSONException when reading timer state: " + jex.getMessage());
        }
        if ( retval==null ) {
            int defaultMinutes = context.getResources().getInteger(R.integer.m328_default_countdown_timer_minutes);
            if ( defaultMinutes<=0 ) {
                defaultMinutes = 30;
            }
            retval = new Builder()
                    .setFireTime(null)
                    .setSelectedSeconds(0)
                    .setSelectedHours(defaultMinutes / 60)
                    .setSelectedMinutes(defaultMinutes % 60)
                    .setWatchDeviceId(null)
                    .build();
        }
        return retval;
    }

    /**
     * Unset fields stay at Java defaults: 0 for the counts and null for the device id and fire
     * time.
     */
    public static class Builder {

        private int _selectedSeconds;
        private int _selectedHours;
        private int _selectedMinutes;
        private String _watchDeviceId;
        private CanonicalTime _fireTime;

        public Builder() {
            // Passing null skips the copy, so every field keeps its default.
            this(null);
        }

        /**
         * Copies every field from source. The fire time reference is shared with source rather
         * than duplicated.
         */
        public Builder(CountdownTimerState source) {
            if ( source!=null ) {
                this._selectedSeconds = source._selectedSeconds;
                this._selectedHours = source._selectedHours;
                this._selectedMinutes = source._selectedMinutes;
                this._watchDeviceId = source._watchDeviceId;
                this._fireTime = source._fireTime;
            }
        }

        public Builder setSelectedSeconds(int selectedSeconds) {
            this._selectedSeconds = selectedSeconds;
            return this;
        }

        public Builder setSelectedMinutes(int selectedMinutes) {
            this._selectedMinutes = selectedMinutes;
            return this;
        }

        public Builder setSelectedHours(int selectedHours) {
            this._selectedHours = selectedHours;
            return this;
        }

        public Builder setFireTime(CanonicalTime fireTime) {
            this._fireTime = fireTime;
            return this;
        }

        public Builder setWatchDeviceId(String watchDeviceId) {
            this._watchDeviceId = watchDeviceId;
            return this;
        }

        /**
         * No range checks are made; for example, minutes of 75 are stored as given.
         */
        public CountdownTimerState build() {
            return new CountdownTimerState(this);
        }
    }
}
