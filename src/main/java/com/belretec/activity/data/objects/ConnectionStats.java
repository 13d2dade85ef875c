/*
 * Summarises stored connection attempts into one immutable statistics snapshot.
 * computeConnectionStats fetches up to 1000 ConnectionMetadata records from the database
 * asynchronously. It feeds each one to Builder.accumulateMetadata, builds the result and hands it
 * to the caller's callback, or forwards the database failure. The Builder keeps mutable counters,
 * distributions and time bounds. build() stamps the generation time, and the constructor copies
 * everything so later accumulation cannot alter a finished snapshot.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.logging.LogItem;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.stats.IntDistribution;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Basic statistics of one or more recent {@link ConnectionMetadata} instances, computed from the
 * stored {@link ConnectionMetadata} records.
 */
public class ConnectionStats extends ActivityDataObject implements LogItem {
    private final CanonicalTime _timeGenerated;
    private final CanonicalTime _earliestTime;
    private final CanonicalTime _latestTime;
    private final int _numRecords;
    private final int[] _stateCounts;
    private final IntDistribution _connectedEstablishTimeDistribution;
    private final Map<String, IntDistribution> _mapConnectedTimeDistributions;
    private final SparseIntArray _errorCounts;
    private final IntDistribution _connectedScanRssiDistribution;
    private final IntDistribution _errorScanRssiDistribution;
    private final String _typeName = getClass().getSimpleName();

    /**
     * Matches text that starts with a bracketed code of one to four digits. For example, "[133]
     * timeout" yields 133, while "[12345] x" and "error [5]" do not match and are not counted.
     */
    private static final Pattern ERROR_CODE_EXTRACT = Pattern.compile("^\\[([0-9]{1,4})\\].*");

    public static void computeConnectionStats(
            @NonNull ActivityDatabase database,
            @NonNull final ComputeConnectionStatsCallback callback
    ) {
        // Cap total returns at a reasonable value.
        database.getTypedDataObjectsList(
                ConnectionMetadata.class,
                1000, // Max fetch.
                new ActivityDatabase.TypedDataObjectListCallback<ConnectionMetadata>() {
                    @Override
                    public void onCompleted(List<ConnectionMetadata> metadatas) {
                        // A fresh builder per result. An empty list yields zero counts, empty
                        // distributions and null earliest and latest times.
                        Builder builder = new Builder();
                        for (ConnectionMetadata cm : metadatas) {
                            builder.accumulateMetadata(cm);
                        }
                        ConnectionStats stats = builder.build();
                        Timber.i("Stats: %s", stats);
                        // The finished stats are logged and then delivered. Failures go to the
                        // caller through onFailure with the reason and code unchanged.
                        callback.onSuccess(stats);
                    }

                    @Override
                    public void onFailure(String reason, int code) {
                        callback.onFailure(reason, code);
                    }
                }
        );
    }

    @Override
    public CanonicalTime getTime() { return _timeGenerated; }
    @Nullable @Override
    public CanonicalDate getPrincipleDate() { return _timeGenerated != null ? _timeGenerated.getDate() : null; }
    @Nullable @Override
    public CanonicalTime getEarliestTime() { return _earliestTime; }
    @Nullable @Override
    public CanonicalTime getLatestTime() { return _latestTime; }
    @Override
    public String getTypeName() { return _typeName; }

    public int getNumRecords() { return _numRecords; }
    public CanonicalTime getTimeGenerated() { return _timeGenerated; }
    public int[] getStateCounts() { return _stateCounts; }
    public IntDistribution getConnectedEstablishTimeDistribution() { return _connectedEstablishTimeDistribution; }
    public Map<String, IntDistribution> getConnectedTimeDistributions() { return _mapConnectedTimeDistributions; }
    public SparseIntArray getErrorCounts() { return _errorCounts; }
    public IntDistribution getConnectedScanRssiDistribution() { return _connectedScanRssiDistribution; }
    public IntDistribution getErrorScanRssiDistribution() { return _errorScanRssiDistribution; }

    /**
     * Accumulate multiple entries.
     */
    public static class Builder {
        private CanonicalTime _earliestTime;
        private CanonicalTime _latestTime;
        private int _numMetadatas;
        private final int[] _stateCounts = new int[ConnectionMetadata.ConnectionState.values().length];
        private final IntDistribution _connectedEstablishTimeDistribution = new IntDistribution();
        private final Map<String, IntDistribution> _mapConnectedTimeDistributions = new HashMap<>();
        private final SparseIntArray _errorCounts = new SparseIntArray();
        private final IntDistribution _connectedScanRssiDistribution = new IntDistribution();
        private final IntDistribution _errorScanRssiDistribution = new IntDistribution();
        private CanonicalTime _timeGenerated;

        public Builder accumulateMetadata(ConnectionMetadata metadata) {
            if (metadata != null) {
                // Counted even when the record has no state, so the record count can exceed the
                // sum of the state counts.
                _numMetadatas++;

                // The first record's earliest time is adopted even if it is null. A later non-null
                // value replaces it when the stored value is null or later. For example, times
                // 10:05, 09:50 and 10:20 leave 09:50.
                if (_earliestTime == null || (
                        metadata.getEarliestTime() != null &&
                                _earliestTime.compareTo(metadata.getEarliestTime()) > 0)) {
                    _earliestTime = metadata.getEarliestTime();
                }
                if (_latestTime == null || (
                        metadata.getLatestTime() != null &&
                                _latestTime.compareTo(metadata.getLatestTime()) < 0)) {
                    _latestTime = metadata.getLatestTime();
                }

                // Update counters of the various states.
                ConnectionMetadata.ConnectionState state = metadata.getCurrentState();
                if (state != null) {
                    // Indexed by ordinal into an array sized to the number of ConnectionState
                    // constants. One slot exists per constant.
                    _stateCounts[metadata.getCurrentState().ordinal()]++;

                    // Connection establish time statistics.
                    if (ConnectionMetadata.ConnectionState.COMPLETED.equals(state) ||
                            ConnectionMetadata.ConnectionState.CONNECTED.equals(state)) {
                        // CONNECTED and COMPLETED attempts both contribute establishing time. The
                        // long is cast to int, so values beyond Integer.MAX_VALUE wrap.
                        _connectedEstablishTimeDistribution.add((int) metadata.getEstablishingElapsedTime());
                    }

                    // Connected time statistics
                    if (ConnectionMetadata.ConnectionState.COMPLETED.equals(state)) {
                        // Separate by sequencer name.
                        String sequenerName = metadata.getSequencerName();
                        // Records without a sequencer name are left out of the per-sequencer map,
                        // but their scan RSSI is still added below.
                        if (sequenerName != null) {
                            if (! _mapConnectedTimeDistributions.containsKey(sequenerName)) {
                                _mapConnectedTimeDistributions.put(sequenerName, new IntDistribution());
                            }
                            _mapConnectedTimeDistributions.get(sequenerName).add((int) metadata.getConnectedElapsedTime());
                        }
                        // Scan RSSI is gathered only for COMPLETED attempts, not CONNECTED ones.
                        _connectedScanRssiDistribution.add(metadata.getScanRssi());
                    }

                    // Error statistics.
                    else if (ConnectionMetadata.ConnectionState.ERROR.equals(state)) {
                        _errorScanRssiDistribution.add(metadata.getScanRssi());

                        // Extract the leading bracketed error code, e.g. "[1234] ...", and count it.
                        if (metadata.getError() != null) {
                            Matcher matcher = ERROR_CODE_EXTRACT.matcher(metadata.getError());
                            // Group 1 holds at most four digits, so parseInt cannot overflow here.
                            if (matcher.find() && matcher.group(1) != null) {
                                int error = Integer.parseInt(matcher.group(1));
                                // Increments the count for that code, starting from 0. For
                                // example, two errors "[8] ..." leave key 8 with value 2.
                                _errorCounts.put(error, _errorCounts.get(error, 0) + 1);
                            }
                        }
                    }
                }
            }
            return this;
        }

        public ConnectionStats build() {
            // Each build() call stamps a new generation time, which also becomes the snapshot's
            // global id.
            _timeGenerated = CanonicalTime.createFromNow();
            return new ConnectionStats(this);
        }
    }

    private ConnectionStats(Builder builder) {
        super(builder._timeGenerated.toEncodedString());
        this._earliestTime = builder._earliestTime;
        this._latestTime = builder._latestTime;
        this._timeGenerated = builder._timeGenerated;
        this._numRecords = builder._numMetadatas;
        // The arrays and distributions are copied, so the builder can keep accumulating without
        // changing this snapshot.
        this._stateCounts = Arrays.copyOf(builder._stateCounts, builder._stateCounts.length);
        this._connectedEstablishTimeDistribution = IntDistribution.createImmutableCopy(builder._connectedEstablishTimeDistribution);

        // Copy the maps.
        this._mapConnectedTimeDistributions = new HashMap<>();
        for (Map.Entry<String, IntDistribution> entry : builder._mapConnectedTimeDistributions.entrySet()) {
            // Each per-sequencer distribution becomes an immutable copy under the same key.
            this._mapConnectedTimeDistributions.put(entry.getKey(), IntDistribution.createImmutableCopy(entry.getValue()));
        }
        // SparseIntArray is copied entry by entry in key order, at the builder's current size.
        this._errorCounts = new SparseIntArray(builder._errorCounts.size());
        for (int i = 0; i < builder._errorCounts.size(); i++) {
            this._errorCounts.put(builder._errorCounts.keyAt(i), builder._errorCounts.valueAt(i));
        }

        this._connectedScanRssiDistribution = IntDistribution.createImmutableCopy(builder._connectedScanRssiDistribution);
        this._errorScanRssiDistribution = IntDistribution.createImmutableCopy(builder._errorScanRssiDistribution);
    }

    @Override
    public String toString() {
        return "ConnectionStats{" +
                "_earliestTime=" + _earliestTime +
                ", _latestTime=" + _latestTime +
                ", _timeGenerated=" + _timeGenerated +
                ", _numRecords=" + _numRecords +
                ", _stateCounts=" + Arrays.toString(_stateCounts) +
                ", _connectedEstablishTimeDistribution=" + _connectedEstablishTimeDistribution +
                ", _mapConnectedTimeDistributions=" + _mapConnectedTimeDistributions +
                ", _errorCounts=" + _errorCounts +
                ", _connectedScanRssiDistribution=" + _connectedScanRssiDistribution +
                ", _errorScanRssiDistribution=" + _errorScanRssiDistribution +
                '}';
    }

    /**
     * Callback for {@link #computeConnectionStats}.
     */
    public interface ComputeConnectionStatsCallback extends ActivityDatabase.ErrorCallback {
        /**
         * Called with the computed stats.
         * @param stats
         */
        void onSuccess(ConnectionStats stats);
    }
}
