package com.belretec.activity.data.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.utilities.ParcelUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This object represents the persisted watch identification information.
 *
 */
public class WatchID extends ActivityDataObject implements Parcelable, DeviceIdKey {

    /**
     * Keys used by toJson and fromJson. Renaming one means JSON written under the old key no
     * longer reads back.
     */
    private static final String JSON_MODEL_NUMBER = "modelNumber";
    private static final String JSON_MODEL_NAME = "modelName";
    private static final String JSON_WATCH_NAME = "watchName";
    private static final String JSON_MAC_ADDRESS = "macAddress";
    private final String _modelNumber;
    private final CharSequence _modelName;
    private final MacAddress _macAddress;


    /**
     * Hidden constructor, use the Builder to construct a WatchID
     *
     * @param builder A {@link WatchID.Builder} to build an instance from
     */
    protected WatchID(Builder builder) {
        // The watch name is handed to the base class as the id that getDeviceId() returns. It is
        // checked only after every field is assigned, so build() with no watch name set throws
        // IllegalArgumentException.
        super(builder._watchName);
        _modelNumber = builder._modelNumber;
        _modelName = builder._modelName;
        _macAddress = builder._macAddress;
        if (getDeviceId() == null) {
            throw new IllegalArgumentException("WatchName (id) is null");
        }
    }


    /**
     * Gets the global id (currently the watchName) for this watch.
     *
     * @return the String id of this watch
     * @see #getWatchName()
     */
    @Override
    public String getDeviceId() {
        return getGlobalId();
    }


    /**
     * Get the model number for this watch. Might be null.
     *
     * @return the String descriptive model number
     */
    public String getModelNumber() {
        return _modelNumber;
    }


    /**
     * Gets the human readable model name for this watch.
     *
     * @return the String descriptive model name
     */
    public CharSequence getModelName() {
        return _modelName;
    }


    /**
     * This method provides access to the watches broadcast name, which
     * is also used as the device id.
     *
     * @return the String watchName
     */
    public String getWatchName() {
        return getDeviceId();
    }


    /**
     * Gets the MAC address for this watch.
     *
     * @return the MAC address
     */
    public MacAddress getMacAddress() {
        return _macAddress;
    }


    /**
     * Utility method to write into the Parcel without the leading type flag
     *
     * @param out   the Parcel to write into
     * @param flags \see Parcelable#writeToParcel
     */
    void writeToParcelAsWatchID(@NonNull final Parcel out, final int flags) {
        // Field order here must match the Parcel constructor's read order exactly. WatchInfo
        // appends its own fields after these, so inserting or reordering a field here also shifts
        // every WatchInfo field.
        out.writeString(getDeviceId());
        out.writeString(_modelNumber);
        TextUtils.writeToParcel(_modelName, out, flags);
        ParcelUtilities.writeParcelable(out, flags, _macAddress);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The class-name tag lets WatchID.CREATOR tell a WatchID from a WatchInfo. WatchInfo
        // writes its own tag and then calls writeToParcelAsWatchID, so the body is preceded by
        // exactly one tag.
        dest.writeString(WatchID.class.getName());
        writeToParcelAsWatchID(dest, flags);
    }


    /**
     * The way parcel works the project must have a creator that knows how to create a WatchID from
     * a parcel.
     */
    public static final Parcelable.Creator<WatchID> CREATOR = new Parcelable.Creator<WatchID>() {

        @Override
        public WatchID createFromParcel(Parcel in) {
            // Dispatches on the tag, so a WatchInfo read through this creator comes back as a
            // WatchInfo. A null tag yields null, and any other class name throws
            // IllegalArgumentException.
            WatchID ret = null;
            String typ = in.readString();
            if (typ == null) {
                return null;
            } else if (WatchID.class.getName().equals(typ)) {
                ret = new WatchID(in);
            } else if (WatchInfo.class.getName().equals(typ)) {
                ret = new WatchInfo(in);
            } else {
                throw new IllegalArgumentException("Unrecognized type, found=" + typ);
            }
            return ret;
        }

        @Override
        public WatchID[] newArray(int size) {
            return new WatchID[size];
        }
    };


    /**
     * Constructor for use in CREATOR routines.
     *
     * @param in the Parcel from which to read
     */
    protected WatchID(Parcel in) {
        // A CREATOR has already consumed the type tag. Reads start at the watch name and follow
        // the order of writeToParcelAsWatchID.
        super(in.readString());
        _modelNumber = in.readString();
        _modelName = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        _macAddress = ParcelUtilities.readParcelable(in, MacAddress.CREATOR);
    }


    @Override
    public String toString() {
        return "WatchID{" +
               "_deviceId='" + getGlobalId() + '\'' +
               ", _modelNumber='" + _modelNumber + '\'' +
               ", _modelName='" + _modelName + '\'' +
               ", _macAddress='" + _macAddress + '\'' +
               '}';
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match: a WatchID never equals a WatchInfo with the same identity fields. Use
        // isSameDevice to compare across the two types.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final WatchID that = (WatchID) o;
        return equals_impl(that);
    }


    /**
     * Impl method for use by this and sub-classes.
     *
     * @param that the other WatchID with which to compare
     * @return true if the objects are logically equal, otherwise false
     */
    boolean equals_impl(WatchID that) {
        // Compares model number, MAC address and device id only, and leaves out the model name.
        // hashCode uses the same three fields, so equal objects hash alike.
        return ((_modelNumber != null) ? _modelNumber.equals(that._modelNumber) : that._modelNumber == null) &&
               ((_macAddress != null) ? _macAddress.equals(that._macAddress) : that._macAddress == null) &&
               ((getDeviceId() != null) ? getDeviceId().equals(that.getDeviceId()) : that.getDeviceId() == null);
    }


    /**
     * This is a relaxed equality test, that tests two WatchID's to see if they are the same device (as opposed to being exactly equal)
     * If both devices have Device Names, then they will be considered the same if the names are the same
     * Otherwise, the MAC addresses must be equal or both null for them to be the same device
     *
     * @param watchInfo the WatchID to compare with
     * @return true if the two objects represent the same physical device
     */
    public boolean isSameDevice(WatchID watchInfo) {
        // Device ids decide when both are present. Otherwise the MAC addresses decide, and two
        // null MACs count as the same device. Example: ids "A" and "B" with equal MACs give false,
        // while a null id on either side with equal MACs gives true. A null argument gives false.
        boolean same = false;
        if (watchInfo != null) {
            if ((getDeviceId() != null) && (watchInfo.getDeviceId() != null)) {
                same = getDeviceId().equals(watchInfo.getDeviceId());
            } else if (_macAddress != null) {
                same = _macAddress.equals(watchInfo._macAddress);
            } else if (watchInfo._macAddress == null) {
                same = true;
            }
        }
        return same;
    }


    @Override
    public int hashCode() {
        // getGlobalId() is non-null here because the constructor rejects a null device id.
        int result = getGlobalId().hashCode();
        result = 31 * result + ((_modelNumber != null) ? _modelNumber.hashCode() : 0);
        result = 31 * result + ((_macAddress != null) ? _macAddress.hashCode() : 0);
        return result;
    }


    public JSONObject toJson() throws JSONException {
        final JSONObject jObj = new JSONObject();
        jObj.put(JSON_WATCH_NAME, getDeviceId());
        // Requires a MAC address; a null one throws NullPointerException here. A null model number
        // or model name leaves that key out of the object.
        jObj.put(JSON_MAC_ADDRESS, _macAddress.asLong());
        jObj.put(JSON_MODEL_NUMBER, _modelNumber);
        jObj.put(JSON_MODEL_NAME, _modelName);
        return jObj;
    }


    public static WatchID fromJson(final JSONObject jObj) throws JSONException {
        final Builder builder = new Builder();
        // optString returns an empty string for a missing name, so a record without one still
        // builds instead of throwing.
        builder.setWatchName(jObj.optString(JSON_WATCH_NAME));
        // A missing MAC address throws JSONException from getLong.
        builder.setMacAddress(MacAddress.fromLong(jObj.getLong(JSON_MAC_ADDRESS)));
        // A missing model number comes back as an empty string, not null. A missing model name
        // (next line) comes back as null.
        builder.setModelNumber(jObj.optString(JSON_MODEL_NUMBER));
        builder.setModelName(jObj.optString(JSON_MODEL_NAME, null));
        return builder.build();
    }


    /**
     * Creates a test instance of this object.
     *
     * @return a new instance of this object that is suitable for use in testing equality, marshalling, and unmarshalling
     */
    public static WatchID createTestInstance() {
        return new Builder().setMacAddress("11.22.33.44.55.66")
                            .setWatchName("Metro000001")
                            .setModelNumber("M372")
                            .setModelName("Metropolitan+")
                            .build();
    }


    /**
     * The {@link WatchID.Builder} is the only way to construct {@link WatchID} objects.
     * A {@link Builder} is used to create an object.  Calling {@link #build()}
     * returns an immutable WatchID instance.  Modifying a Builder does not affect already
     * built objects.
     */
    public static class Builder {

        private String _modelNumber;
        private CharSequence _modelName;
        private MacAddress _macAddress;
        private String _watchName;


        public Builder() {
        }


        /**
         * Copies the four fields from an existing WatchID, for building a modified copy.
         */
        public Builder(WatchID s) {
            _modelNumber = s.getModelNumber();
            _modelName = s.getModelName();
            _macAddress = s.getMacAddress();
            _watchName = s.getWatchName();
        }


        /**
         * This method sets the model number of the new target watch.
         *
         * @param modelNumber the String model number
         * @return this Builder instance for chaining
         */
        public Builder setModelNumber(String modelNumber) {
            this._modelNumber = modelNumber;
            return this;
        }


        /**
         * This method sets the model name of the new target watch.
         *
         * @param modelName the CharSequence model name
         * @return this Builder instance for chaining
         */
        public Builder setModelName(CharSequence modelName) {
            this._modelName = modelName;
            return this;
        }


        /**
         * This method sets the name of the new target watch.
         *
         * @param name the watchName for the new target device
         * @return this Builder instance to provide chainability
         */
        public Builder setWatchName(String name) {
            this._watchName = name;
            return this;
        }


        /**
         * Sets the MAC address of the target watch.
         *
         * @param macAddress the target watches mac address
         * @return this Builder instance for chaining
         */
        public Builder setMacAddress(MacAddress macAddress) {
            this._macAddress = macAddress;
            return this;
        }


        /**
         * Sets the MAC address of the target watch from its String form.
         *
         * @param macString the target device mac address in String format
         * @return this Builder instance for chaining
         */
        public Builder setMacAddress(String macString) {
            this._macAddress = MacAddress.fromStringSilently(macString);
            return this;
        }


        /**
         * Overwrites watch name, model number and MAC address. The model name keeps whatever was
         * set before.
         */
        public Builder setFromDeviceInfo(CommonDeviceInfo deviceInfo) {
            _watchName = deviceInfo.getName();
            _modelNumber = deviceInfo.getModelNumber();
            _macAddress = deviceInfo.getMacAddress();
            return this;
        }


        public String getDeviceId() {
            return _watchName;
        }


        /**
         * This method constructs a WatchID instance and returns it.
         *
         * @return the newly constructed WatchID object
         */
        public WatchID build() {
            // Throws IllegalArgumentException from the constructor when no watch name has been
            // set.
            return new WatchID(this);
        }
    }
}
