package com.belretec.activity.data.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.utilities.ParcelUtilities;

/**
 * This class represents immutable watch info.  It is a superset of the
 * WatchID class.
 *
 */
public class WatchInfo extends WatchID implements Parcelable {

    /**
     * Every field is final and set once, from a Builder or from a Parcel. A new field needs a
     * Builder field, a copy-constructor line, a parcel write and a read at the same position, and
     * a decision about equals and hashCode.
     */
    private final String _nickName;
    private final String _serialNumber;
    private final String _firmwareVersion;
    private final boolean _active;
    private final boolean _pairingComplete;
    private final CanonicalTime _timeFirstPaired;
    private final CanonicalTime _timeLastRemoved;
    private final CanonicalTime _timeUpdated;
    private final CanonicalTime _timeRegistered;
    private final CanonicalTime _timeReset;
    private final CanonicalTime _timeCalibrated;
    private final CanonicalDate _earliestSyncDate;


    /**
     * Constructor, converts a builder object into a watch object.
     *
     * @param builder to generate the object from
     */
    protected WatchInfo(Builder builder) {
        // Runs the WatchID constructor first, so a builder with no watch name throws before any
        // WatchInfo field is assigned.
        super(builder);
        _nickName = builder._nickName;
        _serialNumber = builder._serialNumber;
        _firmwareVersion = builder._firmwareVersion;
        _timeFirstPaired = builder._timeFirstPaired;
        _timeLastRemoved = builder._timeLastRemoved;
        _timeUpdated = builder._timeUpdated;
        _earliestSyncDate = builder._earliestSyncDate;
        _active = builder._active;
        _timeRegistered = builder._timeRegistered;
        _timeReset = builder._timeReset;
        _timeCalibrated= builder._timeCalibrated;
        _pairingComplete = builder._pairingComplete;
    }


    /**
     * This method gets the globally unique id for the watch object
     * from the base class implementation.
     * @see com.belretec.activity.data.objects.WatchID
     *
     * @return the String deviceId from the base class
     */
    @Override
    public String getDeviceId() {
        // Same result as the base version. The WatchID constructor also calls this for its null
        // check, while WatchInfo fields are still unset, so it must not depend on them.
        return getGlobalId();
    }


    /**
     * Returns the user named nickname for this watch as it is differentiated
     * from other watches the user might have (e.g. "My Day Watch" or "My
     * Back-up Watch") VS the watches model name.
     *
     * @return the String nickname
     */
    @Nullable
    public String getNickName() {
        return _nickName;
    }


    /**
     * Get a name to display to the user for this Watch.  this will default to
     * the nick name if it is set then the model name and failing both of those,
     * the model number.
     *
     * @return a name to display to the user for this watch
     */
    @Nullable
    public CharSequence getDisplayName() {
        // Falls back from nick name to model name to model number, and is null only when all three
        // are null. Example: no nick name, model name "Metropolitan+" and model number "M372" give
        // "Metropolitan+". An empty nick name is not null, so it still wins.
        return (_nickName != null ? _nickName : (getModelName() != null ? getModelName() : getModelNumber()));
    }

    /**
     * Returns the serial number of this watch.
     *
     * @return the String serial number.
     */
    @Nullable
    public String getSerialNumber() {
        return _serialNumber;
    }


    /**
     * Returns the firmware revision of the watch.
     *
     * @return the String firmware string
     */
    @Nullable
    public String getFirmwareVersion() {
        return _firmwareVersion;
    }


    /**
     * This method reads the time the watch was first paired with this device.
     *
     * @return a CanonicalTime object
     */
    @Nullable
    public CanonicalTime getTimeFirstPaired() {
        return _timeFirstPaired;
    }


    /**
     * This method reads the time the watch object was last flagged as removed.
     *
     * @return a CanonicalTime object
     */
    @Nullable
    public CanonicalTime getTimeLastRemoved() {
        return _timeLastRemoved;
    }


    /**
     * This method reads the last time the watch object information was updated.
     *
     * @return a canonical time object
     */
    @Nullable
    public CanonicalTime getTimeUpdated() {
        return _timeUpdated;
    }


    /**
     * This method returns the time the watch was registered.
     *
     * @return the canonical time the watch was registered
     */
    @Nullable
    public CanonicalTime getTimeRegistered() {
        return _timeRegistered;
    }


    /**
     * This method reads the earliest sync date tracked by the device.
     *
     * @return a canonical date object
     */
    @Nullable
    public CanonicalDate getEarliestSyncDate() {
        return _earliestSyncDate;
    }

    /**
     *
     * @return the time the watch was last reset
     */
    @Nullable
    public CanonicalTime getTimeReset(){
        return _timeReset;
    }

    /**
     *
     * @return the time the watch activity data was last calibrated
     */
    @Nullable
    public CanonicalTime getTimeCalibrated() {
        return _timeCalibrated;
    }


    /**
     * This method returns true if the watch object instance has not
     * been flagged as removed.
     *
     * @return true if the watch object is flagged as active
     */
    public boolean isActive() {
        return _active;
    }


    /**
     * This method returns true if the pairing process used for the
     * watch object completed with success.
     *
     * @return true if the watch has been successfully paired
     */
    public boolean isPairingComplete() {
        return _pairingComplete;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes its own tag instead of WatchID's, so WatchID.CREATOR recognizes this as a
        // WatchInfo. The WatchID body follows, then these fields, and the order must match the
        // Parcel constructor read for read.
        dest.writeString(WatchInfo.class.getName());
        super.writeToParcelAsWatchID(dest, flags);
        dest.writeString(_nickName);
        dest.writeString(_serialNumber);
        dest.writeString(_firmwareVersion);
        // Each nullable time and date goes through ParcelUtilities in the same order it is read
        // back. The earliest sync date sits between updated and registered, not at the end.
        ParcelUtilities.writeParcelable(dest, flags, _timeFirstPaired);
        ParcelUtilities.writeParcelable(dest, flags, _timeLastRemoved);
        ParcelUtilities.writeParcelable(dest, flags, _timeUpdated);
        ParcelUtilities.writeParcelable(dest, flags, _earliestSyncDate);
        ParcelUtilities.writeParcelable(dest, flags, _timeRegistered);
        ParcelUtilities.writeParcelable(dest, flags, _timeReset);
        ParcelUtilities.writeParcelable(dest, flags, _timeCalibrated);
        // Booleans are written as ints, 1 for true and 0 for false.
        dest.writeInt((_active) ? 1 : 0);
        dest.writeInt((_pairingComplete) ? 1 : 0);
    }


    public static final Parcelable.Creator<WatchInfo> CREATOR = new Parcelable.Creator<WatchInfo>() {

        @Override
        public WatchInfo createFromParcel(Parcel in) {
            // Accepts only a WatchInfo tag, so a parcel tagged as a plain WatchID throws here,
            // while WatchID.CREATOR accepts both. A null tag yields null.
            final String typ = in.readString();
            if (typ == null) {
                return null;
            }
            if (!WatchInfo.class.getName().equals(typ)) {
                throw new IllegalArgumentException("Parcel is not a WatchInfo, found=" + typ);
            }
            return new WatchInfo(in);
        }

        @Override
        public WatchInfo[] newArray(int size) {
            return new WatchInfo[size];
        }
    };

    protected WatchInfo(Parcel in) {
        // Reads the WatchID body first; a CREATOR has already consumed the type tag.
        super(in);
        _nickName = in.readString();
        _serialNumber = in.readString();
        _firmwareVersion = in.readString();
        _timeFirstPaired = ParcelUtilities.readParcelable(in, CanonicalTime.CREATOR);
        _timeLastRemoved = ParcelUtilities.readParcelable(in, CanonicalTime.CREATOR);
        _timeUpdated = ParcelUtilities.readParcelable(in, CanonicalTime.CREATOR);
        _earliestSyncDate = ParcelUtilities.readParcelable(in, CanonicalDate.CREATOR);
        _timeRegistered = ParcelUtilities.readParcelable(in, CanonicalTime.CREATOR);
        _timeReset = ParcelUtilities.readParcelable(in,CanonicalTime.CREATOR);
        _timeCalibrated = ParcelUtilities.readParcelable(in,CanonicalTime.CREATOR);
        // Any int other than 1 reads back as false.
        _active = in.readInt() == 1;
        _pairingComplete = in.readInt() == 1;
    }


    @Override
    public String toString() {
        return "WatchInfo{" +
               "_nickName='" + _nickName + '\'' +
               ", _serialNumber='" + _serialNumber + '\'' +
               ", _firmwareVersion='" + _firmwareVersion + '\'' +
               ", _timeFirstPaired=" + _timeFirstPaired +
               ", _timeLastRemoved=" + _timeLastRemoved +
               "' _timeUpdated=" + _timeUpdated +
               "' _earliestSyncDate=" + _earliestSyncDate +
               "' _timeRegistered=" + _timeRegistered +
               "' _timeReset=" + _timeReset +
               "' _timeCalibrated=" + _timeCalibrated +
               ", _active=" + _active +
               ", _pairingComplete=" + _pairingComplete +
               super.toString() +
               '}';
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so a WatchInfo never equals a plain WatchID with the same identity.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WatchInfo watchInfo = (WatchInfo) o;

        // Compares nick name, serial number, firmware, first-paired, updated, earliest-sync,
        // registered and last-removed values, then the WatchID identity fields. The active and
        // pairing flags, the reset and calibration times and the model name do not affect
        // equality.
        return ((_nickName != null) ? _nickName.equals(watchInfo._nickName) : watchInfo._nickName == null) &&
               ((_serialNumber != null) ? _serialNumber.equals(watchInfo._serialNumber) : watchInfo._serialNumber == null) &&
               ((_firmwareVersion != null) ? _firmwareVersion.equals(watchInfo._firmwareVersion) : watchInfo._firmwareVersion == null) &&
               ((_timeFirstPaired != null) ? _timeFirstPaired.equals(watchInfo._timeFirstPaired) : watchInfo._timeFirstPaired == null) &&
               ((_timeUpdated != null) ? _timeUpdated.equals(watchInfo._timeUpdated) : watchInfo._timeUpdated == null) &&
               ((_earliestSyncDate != null) ? _earliestSyncDate.equals(watchInfo._earliestSyncDate) : watchInfo._earliestSyncDate == null) &&
               ((_timeRegistered != null) ? _timeRegistered.equals(watchInfo._timeRegistered) : watchInfo._timeRegistered == null) &&
               ((_timeLastRemoved != null) ? _timeLastRemoved.equals(watchInfo._timeLastRemoved) : watchInfo._timeLastRemoved == null) &&
               equals_impl(((WatchID) o));
    }


    @Override
    public int hashCode() {
        // Starts from the WatchID hash and adds only fields that equals also compares, so equal
        // objects always hash alike. Several compared fields are left out of the hash, which only
        // widens collisions.
        int result = super.hashCode();
        result = 31 * result + ((_serialNumber != null) ? _serialNumber.hashCode() : 0);
        result = 31 * result + ((_firmwareVersion != null) ? _firmwareVersion.hashCode() : 0);
        result = 31 * result + ((_timeFirstPaired != null) ? _timeFirstPaired.hashCode() : 0);
        result = 31 * result + ((_timeLastRemoved != null) ? _timeLastRemoved.hashCode() : 0);
        result = 32 * result + ((_timeUpdated != null) ? _timeUpdated.hashCode() : 0);
        return result;
    }


    /**
     * Creates a test instance of this object.
     *
     * @return a new instance of this object that is suitable for use in testing equality, marshalling, and unmarshalling
     */
    public static WatchInfo createTestInstance() {
        // Leaves earliest sync date, registered, reset and calibration times null and pairing
        // incomplete, so marshalling tests also cover those null and false values.
        return new WatchInfo.Builder().setActive(true)
                                      .setFirmwareVersion("A1-B2-C3-D4")
                                      .setMacAddress("11:22:33:44:55:66")
                                      .setWatchName("Metro000001")
                                      .setModelNumber("M372")
                                      .setModelName("Metropolitan+")
                                      .setNickName("My Dress Watch")
                                      .setSerialNumber("87654321")
                                      .setTimeFirstPaired(CanonicalTime.createFromNow())
                                      .setTimeLastRemoved(CanonicalTime.createFromNow())
                                      .setTimeUpdated(CanonicalTime.createFromNow())
                                      .build();
    }


    /**
     * The {@link WatchInfo.Builder} is the only way to construct {@link WatchInfo} objects.
     * A {@link Builder} is used to create an object.  Calling {@link #build()}
     * returns an immutable WatchInfo instance.  Modifying a Builder does not affect already
     * built objects.
     */
    public static class Builder extends WatchID.Builder {

        private String _nickName;
        private String _serialNumber;
        private String _firmwareVersion;
        private CanonicalTime _timeFirstPaired;
        private CanonicalTime _timeLastRemoved;
        private CanonicalTime _timeUpdated;
        private CanonicalDate _earliestSyncDate;
        private CanonicalTime _timeRegistered;
        /**
         * Booleans default to false, so a builder that never sets them yields an inactive watch
         * with pairing incomplete.
         */
        private boolean _active;
        private boolean _pairingComplete;
        private CanonicalTime _timeReset;
        private CanonicalTime _timeCalibrated;

        public Builder() {

        }


        /**
         * Copies every field, including the flags and the reset and calibration times read
         * straight from the fields, for building a modified copy.
         */
        public Builder(WatchInfo s) {
            super(s);
            _nickName = s.getNickName();
            _serialNumber = s.getSerialNumber();
            _firmwareVersion = s.getFirmwareVersion();
            _timeFirstPaired = s.getTimeFirstPaired();
            _timeLastRemoved = s.getTimeLastRemoved();
            _timeUpdated = s.getTimeUpdated();
            _earliestSyncDate = s.getEarliestSyncDate();
            _timeRegistered = s.getTimeRegistered();
            _active = s._active;
            _pairingComplete = s._pairingComplete;
            _timeReset = s._timeReset;
            _timeCalibrated = s._timeCalibrated;
        }


        /**
         * Copies only the WatchID fields. Every WatchInfo field starts at null or false, so the
         * result is inactive and not paired unless those are set.
         */
        public Builder(WatchID s) {
            super(s);
        }


        /**
         * This method sets the nick name of the new target watch.  The nickname
         * is a user set string that allows the user to disambiguate watches
         * that they might have that have the same model name (e.g. "My Day
         * Watch" or "Go Swim Watch") or to define a name of their choice for
         * the device.
         *
         * @param nickName the String name for the new target device
         * @return this Builder instance to provide chainability
         */
        public Builder setNickName(String nickName) {
            this._nickName = nickName;
            return this;
        }


        /**
         * This method sets the serialNumber of the new target watch.
         *
         * @param serialNumber the String serial number of the new target
         *                     device.
         * @return this Builder instance to provide chainability
         */
        public Builder setSerialNumber(String serialNumber) {
            this._serialNumber = serialNumber;
            return this;
        }


        /**
         * This method sets the firmware revision string of the watch.
         *
         * @param firmwareRevision the String firmware revision
         * @return this Builder instance to provide chainability
         */
        public Builder setFirmwareVersion(String firmwareRevision) {
            this._firmwareVersion = firmwareRevision;
            return this;
        }


        /**
         * This method sets the time the watch was first paired on the current
         * device.
         *
         * @param timeFirstPaired the canonical time the watch was first paired.
         * @return this Builder instance to provide chainability
         */
        public Builder setTimeFirstPaired(CanonicalTime timeFirstPaired) {
            this._timeFirstPaired = timeFirstPaired;
            return this;
        }


        /**
         * This method sets the time this watch was removed (unpaired).
         *
         * @param timeLastRemoved the time the watch object was last marked
         *                        as removed (or null).
         * @return this Builder instance for chaining
         */
        public Builder setTimeLastRemoved(CanonicalTime timeLastRemoved) {
            this._timeLastRemoved = timeLastRemoved;
            return this;
        }


        /**
         * This method sets the last time the watch information was updated.
         *
         * @param timeUpdated the canonical time of watch information update
         * @return this Builder instance for chaining
         */
        public Builder setTimeUpdated(CanonicalTime timeUpdated) {
            this._timeUpdated = timeUpdated;
            return this;
        }


        /**
         * This method sets the earliest sync date allowed
         * on the device for the watch being synced.
         *
         * @param earliestSyncDate the earliest sync date allowed
         * @return this Builder instance for chaining
         */
        public Builder setEarliestSyncDate(CanonicalDate earliestSyncDate) {
            this._earliestSyncDate = earliestSyncDate;
            return this;
        }


        /**
         * This method sets the time this watch was registered.
         * @param timeRegistered canonical time watch is verified as registered
         * @return this Builder
         */
        public Builder setTimeRegistered(CanonicalTime timeRegistered) {
            this._timeRegistered = timeRegistered;
            return this;
        }


        /**
         * This method sets the time the watch was last reset
         *
         * @param timeReset the canonical time of the last reset
         * @return this Builder instance for chaining
         */
        public Builder setTimeReset(CanonicalTime timeReset){
            this._timeReset = timeReset;
            return this;
        }


        /**
         * This method sets the time the watch activity data was last calibrated
         *
         * @param timeCalibrated the canonical time of the last calibration
         * @return this Builder instance for chaining
         */
        public Builder setTimeCalibrated(CanonicalTime timeCalibrated){
            this._timeCalibrated = timeCalibrated;
            return this;
        }


        /**
         * This method sets the active state of the new watch object.
         *
         * @param active the value flagging the watch as removed or not
         * @return this Builder to chain additional property settings
         */
        public Builder setActive(boolean active) {
            this._active = active;
            return this;
        }


        /**
         * This method sets the pairing state of the core watch object.
         *
         * @param complete the flag state indicating pairing success
         * @return this Builder instance to chain additional property settings
         */
        public Builder setPairingComplete(boolean complete) {
            this._pairingComplete = complete;
            return this;
        }


        /**
         * Adds firmware revision and serial number on top of the base fields. Nick name, times and
         * flags keep their previous values.
         */
        @Override
        public Builder setFromDeviceInfo(CommonDeviceInfo deviceInfo) {
            super.setFromDeviceInfo(deviceInfo);
            _firmwareVersion = deviceInfo.getFirmwareRevision();
            _serialNumber = deviceInfo.getSerialNumber();
            return this;
        }


        /**
         * This method sets the model number of the new target watch.
         *
         * @param modelNumber the String descriptive model number for the new
         *                    target device.
         * @return this Builder instance to provide chainability
         */
        @Override
        public Builder setModelNumber(String modelNumber) {
            // These overrides return WatchInfo.Builder so a chain can continue into WatchInfo
            // setters. setMacAddress(MacAddress) is not overridden and returns WatchID.Builder,
            // which ends access to those setters in a chain.
            super.setModelNumber(modelNumber);
            return this;
        }


        /**
         * This method sets the model name of the new target watch.
         *
         * @param modelName the CharSequence descriptive model name for the new
         *                  target device.
         * @return this Builder instance to provide chainability or for use by
         * sub-class
         */
        @Override
        public Builder setModelName(CharSequence modelName) {
            super.setModelName(modelName);
            return this;
        }


        @Override
        public Builder setWatchName(String name) {
            super.setWatchName(name);
            return this;
        }


        @Override
        public Builder setMacAddress(String macAddress) {
            super.setMacAddress(macAddress);
            return this;
        }


        /**
         * This method constructs a WatchInfo instance and returns it.
         *
         * @return the newly constructed WatchInfo object
         */
        @Override
        public WatchInfo build() {
            // Returns a WatchInfo. The WatchID constructor it runs rejects a missing watch name.
            return new WatchInfo(this);
        }
    }
}
