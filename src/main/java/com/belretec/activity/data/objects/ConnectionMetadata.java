/*
 * Immutable description of one device connection attempt: target address, sequencer name, state
 * reached, timings, retry count, signal strengths and error text. A Builder collects the fields;
 * its creation time defaults to when the Builder was made, and that time's global identity string
 * becomes the object's global id. Instances travel between components as Parcels. writeToParcel
 * and the Parcel constructor must keep the same field order. The end of the attempt is derived
 * from the initiation time plus whichever elapsed phases are positive.
 */
package com.belretec.activity.data.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.logging.LogItem;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.utilities.ParcelUtilities;
import com.belretec.utility.lang.EnumUtilities;
import com.belretec.utility.stats.IntDistribution;

/**
 * A data object defining the detailed status of an individual connection attempt. The main data
 * elements of interest are the connecting state, whether it was successful, and when it was issued.
 */
public class ConnectionMetadata extends ActivityDataObject implements LogItem, Parcelable {
    /**
     * Connection states.
     */
    public enum ConnectionState {
        /**
         * Stages of an attempt. ConnectionStats counts records per state by ordinal, so reordering
         * these constants changes the meaning of those counts.
         */
        NOT_INITIATED,
        ESTABLISHING,
        CONNECTED,
        COMPLETED,
        ERROR,
    }

    // Members.
    private final MacAddress _macAddress;
    private final String _sequencerName;
    private final CanonicalTime _initiationTime;
    private final long _establishingElapsedTime;
    private final long _connectedElapsedTime;
    private final ConnectionState _currentState;
    private final int _connectionRetires;
    private final int _scanRssi;
    private final IntDistribution _rssiDistribution; // RSSI estimates during connect.
    private final String _error;
    private final CanonicalTime _time; // Creation on device time.
    private final String _typeName;

    public MacAddress getMacAddress() { return _macAddress; }
    public CanonicalTime getInitiationTime() { return _initiationTime; }
    @Nullable @Override
    public CanonicalTime getEarliestTime() { return _initiationTime; }
    @Nullable @Override
    public CanonicalTime getLatestTime() {
        // The end time is the initiation time plus elapsed phases, and connected time counts only
        // if establishing time is positive. For example, initiation T, establishing 1200 and
        // connected 5000 give T+6200. Establishing 0 gives T even if connected time is positive. A
        // null initiation time gives null.
        return _initiationTime == null ? null :
                _establishingElapsedTime > 0 ?
                        _connectedElapsedTime > 0 ?
                                _initiationTime.addOffset(_establishingElapsedTime + _connectedElapsedTime) :
                                _initiationTime.addOffset(_establishingElapsedTime) :
                        _initiationTime;
    }

    public long getEstablishingElapsedTime() { return _establishingElapsedTime; }
    public long getConnectedElapsedTime() { return _connectedElapsedTime; }
    public ConnectionState getCurrentState() { return _currentState; }
    public String getSequencerName() { return _sequencerName; }
    public int getConnectionRetires() { return _connectionRetires; }
    public int getScanRssi() { return _scanRssi; }
    public IntDistribution getRssiDistribution() { return _rssiDistribution; }
    public String getError() { return _error; }
    @Override
    public CanonicalTime getTime() { return _time; }
    @Override
    public String getTypeName() { return _typeName; }


    public static class Builder {
        private MacAddress _macAddress;
        private String _sequencerName;
        private CanonicalTime _initiationTime;
        private long _establishingElapsedTime;
        private long _connectedElapsedTime;
        private ConnectionState _currentState;
        private int _connectionRetires;
        private int _scanRssi;
        private IntDistribution _rssiDistribution; // RSSI estimates during connect.
        private String _error;
        /**
         * Defaults to the moment the Builder was created, not when build() runs. This time becomes
         * the global id.
         */
        private CanonicalTime _time = CanonicalTime.createFromNow(); // Creation on device time.

        public Builder setMacAddress(MacAddress macAddress) { this._macAddress = macAddress; return this; }
        public Builder setInitiationTime(CanonicalTime initiationTime) { this._initiationTime = initiationTime; return this; }
        public Builder setEstablishingElapsedTime(long estabishingElapsedTime) { this._establishingElapsedTime = estabishingElapsedTime; return this; }
        public Builder setConnectedElapsedTime(long connectedElapsedTime) { this._connectedElapsedTime = connectedElapsedTime; return this; }
        public Builder setCurrentState(ConnectionState currentState) { this._currentState = currentState; return this; }
        public Builder setSequencerName(String sequencerName) { this._sequencerName = sequencerName; return this; }
        public Builder setConnectionRetires(int connectionRetires) { this._connectionRetires = connectionRetires; return this; }
        public Builder setScanRssi(int scanRssi) { this._scanRssi = scanRssi; return this; }

        /**
         * Results in an *immutable* copy.
         * @param distribution
         * @return
         */
        public Builder setRssiDistribution(IntDistribution distribution) {
            // Stores an immutable copy, so later changes to the caller's distribution do not leak
            // in. Passing null stores an empty immutable distribution. Never calling this setter
            // leaves the field null.
            if (distribution != null) {
                this._rssiDistribution = distribution.immutableCopy();
            } else {
                this._rssiDistribution = new IntDistribution().immutableCopy();
            }
            return this;
        }

        public Builder setError(String error) { this._error = error; return this; }
        public Builder setTime(CanonicalTime time) { this._time = time; return this; }
        public ConnectionMetadata build() { return new ConnectionMetadata(this); }
    }

    private ConnectionMetadata(Builder builder) {
        // The global id comes from the creation time, so setTime(null) makes construction throw
        // NullPointerException.
        super(builder._time.getGlobalIdentityString());
        this._connectedElapsedTime = builder._connectedElapsedTime;
        this._establishingElapsedTime = builder._establishingElapsedTime;
        this._connectionRetires = builder._connectionRetires;
        this._currentState = builder._currentState;
        this._initiationTime = builder._initiationTime;
        this._macAddress = builder._macAddress;
        this._sequencerName = builder._sequencerName;
        this._scanRssi = builder._scanRssi;
        this._rssiDistribution = builder._rssiDistribution;
        this._error = builder._error;
        this._time = builder._time;
        // Type name is taken from the runtime class. It is not parceled but recomputed on each
        // side.
        this._typeName = getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return "ConnectionMetadata{" +
                "_macAddress=" + _macAddress +
                ", _initiationTime=" + _initiationTime +
                ", _establishingElapsedTime=" + _establishingElapsedTime +
                ", _connectedElapsedTime=" + _connectedElapsedTime +
                ", _currentState=" + _currentState +
                ", _sequencerName='" + _sequencerName + '\'' +
                ", _connectionRetires=" + _connectionRetires +
                ", _scanRssi=" + _scanRssi +
                ", _rssiDistribution=" + _rssiDistribution +
                ", _error='" + _error +
                ", _time=" + _time +
                ", _type=" + _typeName +
                '}';
    }

    /////////////////////////////////////////////////
    // Parcelable interface
    //
    private ConnectionMetadata(Parcel in) {
        // Reads the global id first, then every field in exactly the order writeToParcel wrote
        // them. Any change to one method must be mirrored in the other, or later reads pick up the
        // wrong values.
        super(in.readString());
        this._macAddress = ParcelUtilities.readParcelable(in, MacAddress.CREATOR);
        this._initiationTime = ParcelUtilities.readParcelable(in, CanonicalTime.CREATOR);
        this._establishingElapsedTime = in.readLong();
        this._connectedElapsedTime = in.readLong();
        // The state travels as its name string and is mapped back through EnumUtilities.fromName.
        this._currentState = EnumUtilities.fromName(in.readString(), ConnectionState.class);
        this._sequencerName = in.readString();
        this._connectionRetires = in.readInt();
        this._scanRssi = in.readInt();
        this._rssiDistribution = ParcelUtilities.readParcelable(in, IntDistribution.CREATOR);
        this._error = in.readString();
        this._time = ParcelUtilities.readParcelable(in, CanonicalTime.CREATOR);
        this._typeName = getClass().getSimpleName();
    }

    @Override
    public int describeContents() {
        // No special content such as file descriptors is flagged.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Global id goes first because the Parcel constructor must pass it to the superclass
        // before reading anything else.
        dest.writeString(getGlobalId());
        ParcelUtilities.writeParcelable(dest, flags, _macAddress);
        ParcelUtilities.writeParcelable(dest, flags, _initiationTime);
        dest.writeLong(_establishingElapsedTime);
        dest.writeLong(_connectedElapsedTime);
        dest.writeString(EnumUtilities.toName(_currentState));
        dest.writeString(_sequencerName);
        dest.writeInt(_connectionRetires);
        dest.writeInt(_scanRssi);
        ParcelUtilities.writeParcelable(dest, flags, _rssiDistribution);
        dest.writeString(_error);
        ParcelUtilities.writeParcelable(dest, flags, _time);
    }

    /**
     * Required by Parcelable. It rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<ConnectionMetadata> CREATOR = new Parcelable.Creator<ConnectionMetadata>() {
        @Override
        public ConnectionMetadata createFromParcel(Parcel in) {
            return new ConnectionMetadata(in);
        }

        @Override
        public ConnectionMetadata[] newArray(int size) {
            return new ConnectionMetadata[size];
        }
    };

}
