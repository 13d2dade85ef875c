/*
 * Converts ConnectionStats objects into key/value maps in one of two shapes, chosen by the
 * serializationIsForDisplay flag. The display shape spreads state counts, per-sequence
 * distributions and error counts into readable entries. The storage shape keeps state counts as
 * one JSON string and writes distributions in their encoded form. Conversion runs one way only,
 * because buildFromMap always throws.
 */
package com.belretec.activity.data.store.transformers;

import android.util.Pair;
import android.util.SparseIntArray;

import com.belretec.activity.data.objects.ConnectionMetadata.ConnectionState;
import com.belretec.activity.data.objects.ConnectionStats;
import com.belretec.activity.data.store.DbStructure.Field;
import com.belretec.activity.utilities.JsonHelper;
import com.belretec.utility.stats.IntDistribution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ConnectionStatsTransformer extends BaseObjectTransformer<ConnectionStats> {
    /**
     * Only start time, end time and record count are passed to the base constructor; the
     * state-count, distribution and error-count keys that createMap writes are not in this array.
     */
    private static final Field[] FIELDS = new Field[] {
        Field.START_TIME, Field.END_TIME, Field.NUMBER_RECORDS
    };

    private final JsonHelper _jsonHelper = new JsonHelper();

    ConnectionStatsTransformer() {
        super(ConnectionStats.class, FIELDS);
    }

    @Override
    public String getKey(ConnectionStats statsObject) {
        return statsObject.getGlobalId();
    }

    @Override
    public Map<String, Object> createMap(ConnectionStats statsObject, boolean serializationIsForDisplay) {
        Map<String, Object> statsMap = super.createBaseMap(statsObject, serializationIsForDisplay);

        // The display flag is passed through so that both time values are written in the same mode
        // as the rest of the map.
        statsMap.put(Field.START_TIME.dbName(), putAsAbsoluteTime(statsObject.getEarliestTime(), serializationIsForDisplay));
        statsMap.put(Field.END_TIME.dbName(), putAsAbsoluteTime(statsObject.getLatestTime(), serializationIsForDisplay));
        statsMap.put(Field.NUMBER_RECORDS.dbName(), statsObject.getNumRecords());

        if (serializationIsForDisplay) {
            int[] states = statsObject.getStateCounts();
            // Each enum value reads the count at its own ordinal, so the array from getStateCounts
            // needs at least one slot per ConnectionState or this loop throws
            // ArrayIndexOutOfBoundsException; a state with ordinal 2 becomes the key "State " +
            // its name, holding states[2].
            for (ConnectionState state : ConnectionState.values()) {
                statsMap.put("State " + state.name(), states[state.ordinal()]);
            }
        }
        else {
            // The storage shape keeps the whole count array as a single JSON string under
            // STATE_COUNTS rather than as one entry per state.
            statsMap.put(Field.STATE_COUNTS.dbName(), _jsonHelper.toJson(statsObject.getStateCounts()));
        }

        IntDistribution establish = statsObject.getConnectedEstablishTimeDistribution();
        // In the display shape a missing distribution shows as the literal text "null"; in the
        // storage shape the possibly-null distribution is handed directly to
        // IntDistribution.toEncodedString.
        statsMap.put(Field.ESTABLISH_TIME_DISTRIBUTION.dbName(), serializationIsForDisplay ?
                (establish != null ? establish.toEngineeringString() : "null") :
                IntDistribution.toEncodedString(establish));

        // Per-sequence distributions and error counts are written only in the display shape, so a
        // storage map has no entries for either.
        if (serializationIsForDisplay) {
            Map<String, IntDistribution> connected = statsObject.getConnectedTimeDistributions();
            // Each sequence gets its own "Seq: " + sequence key; a null distribution under a
            // sequence is shown as "null".
            for (String sequence : connected.keySet()) {
                IntDistribution d = connected.get(sequence);
                statsMap.put("Seq: " + sequence, d != null ? d.toEngineeringString() : "null");
            }

            SparseIntArray errors = statsObject.getErrorCounts();
            statsMap.put(Field.ERROR_COUNTS.dbName(), formatErrorCountsForDisplay(errors));
        }

        IntDistribution connectedRssi = statsObject.getConnectedScanRssiDistribution();
        statsMap.put(Field.CONNECTED_RSSI_DISTRIBUTION.dbName(), serializationIsForDisplay ?
                (connectedRssi != null ? connectedRssi.toEngineeringString() : "null") :
                IntDistribution.toEncodedString(connectedRssi));

        IntDistribution errorRssi = statsObject.getErrorScanRssiDistribution();
        statsMap.put(Field.ERROR_RSSI_DISTRIBUTION.dbName(), serializationIsForDisplay ?
                (errorRssi != null ? errorRssi.toEngineeringString() : "null") :
                IntDistribution.toEncodedString(errorRssi));

        return statsMap;
    }

    @Override
    public ConnectionStats buildFromMap(Map<String, Object> statsMap) {
        // Any attempt to rebuild ConnectionStats from a map fails here with IllegalStateException.
        throw new IllegalStateException("NOT IMPLEMENTED");
    }

    /**
     * Copies each (error code, count) pair out of the SparseIntArray, sorts by count from highest
     * to lowest, and joins the pairs as "[code]:count" with a trailing space after each. For {5→2,
     * 9→7} the result is "[9]:7 [5]:2 ", and an empty array gives "". Collections.sort is stable
     * and keyAt walks keys in ascending order, so equal counts stay in ascending code order.
     */
    private String formatErrorCountsForDisplay(SparseIntArray errorCounts) {
        final List<Pair<Integer, Integer>> sortedErrorCounts = new ArrayList<>(errorCounts.size());
        for (int i = 0; i < errorCounts.size(); i += 1) {
            sortedErrorCounts.add(new Pair<>(errorCounts.keyAt(i), errorCounts.valueAt(i)));
        }

        // Highest counts first
        Collections.sort(sortedErrorCounts, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> t1, Pair<Integer, Integer> t2) {
                // Comparing t2 to t1, rather than t1 to t2, is what reverses the natural order
                // into descending counts.
                return t2.second.compareTo(t1.second);
            }
        });

        StringBuilder sb = new StringBuilder();
        for (Pair<Integer, Integer> error : sortedErrorCounts) {
            sb.append(String.format("[%1$d]:%2$d", error.first, error.second));
            sb.append(" ");
        }

        return sb.toString();
    }
}
