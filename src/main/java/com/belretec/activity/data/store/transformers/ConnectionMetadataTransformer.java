/*
 * Converts ConnectionMetadata to and from a flat map for storage or display. createMap overrides
 * the two-argument form, so formatForDisplay changes both time fields and the RSSI distribution
 * text. Numeric fields are read back through the base coercion helpers, so missing or malformed
 * numbers become 0 and missing strings stay null.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.data.objects.ConnectionMetadata;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.utility.lang.EnumUtilities;
import com.belretec.utility.stats.IntDistribution;

import java.util.Map;
import java.util.Objects;

class ConnectionMetadataTransformer extends BaseObjectTransformer<ConnectionMetadata>
{
	/**
	 * Passed to the base constructor; together with the global id, these are the names getFields
	 * and findField can answer for.
	 */
	private static final DbStructure.Field[] FIELDS =
	{
			DbStructure.Field.TIME,
			DbStructure.Field.TIME_INITIATED,
			DbStructure.Field.MAC_ADDRESS,
			DbStructure.Field.ELAPSED_TIME_CONNECTING,
			DbStructure.Field.ELAPSED_TIME_COMMUNICATING,
			DbStructure.Field.CONNECTION_STATE,
			DbStructure.Field.OPERATION,
			DbStructure.Field.CONNECTION_RETRIES,
			DbStructure.Field.RSSI_SCAN,
			DbStructure.Field.ERROR,
			DbStructure.Field.RSSI_DISTRIBUTION
	};

	ConnectionMetadataTransformer()
	{
		super(ConnectionMetadata.class, FIELDS);
	}

	@Override
	public String getKey(final ConnectionMetadata metadata)
	{
		// Entries are keyed by global id alone.
		return metadata.getGlobalId();
	}

	@Override
	public Map<String, Object> createMap(final ConnectionMetadata metadata, final boolean formatForDisplay)
	{
		Map<String, Object> map = super.createBaseMap(metadata, formatForDisplay);
		map.put(DbStructure.Field.TIME.dbName(), putAsAbsoluteTime(metadata.getTime(), formatForDisplay));
		map.put(DbStructure.Field.TIME_INITIATED.dbName(), putAsAbsoluteTime(metadata.getInitiationTime(), formatForDisplay));
		// Objects.toString writes the text "null" for a missing address, so this entry is never a
		// real null.
		map.put(DbStructure.Field.MAC_ADDRESS.dbName(), Objects.toString(metadata.getMacAddress()));
		map.put(DbStructure.Field.ELAPSED_TIME_CONNECTING.dbName(), metadata.getEstablishingElapsedTime());
		map.put(DbStructure.Field.ELAPSED_TIME_COMMUNICATING.dbName(), metadata.getConnectedElapsedTime());
		// The state is stored by enum name and read back with EnumUtilities.fromName for the
		// ConnectionState class.
		map.put(DbStructure.Field.CONNECTION_STATE.dbName(), EnumUtilities.toName(metadata.getCurrentState()));
		map.put(DbStructure.Field.OPERATION.dbName(), metadata.getSequencerName());
		map.put(DbStructure.Field.CONNECTION_RETRIES.dbName(), metadata.getConnectionRetires());
		map.put(DbStructure.Field.RSSI_SCAN.dbName(), metadata.getScanRssi());
		map.put(DbStructure.Field.ERROR.dbName(), metadata.getError());
		IntDistribution rssiDist = metadata.getRssiDistribution();
		// Display mode writes the engineering text, or the literal "null" when there is no
		// distribution. Storage mode passes the distribution, null or not, to
		// IntDistribution.toEncodedString.
		map.put(DbStructure.Field.RSSI_DISTRIBUTION.dbName(), formatForDisplay
				? rssiDist != null ? rssiDist.toEngineeringString() : "null"
				: IntDistribution.toEncodedString(metadata.getRssiDistribution()));
		return map;
	}

	@Override
	public ConnectionMetadata buildFromMap(final Map<String, Object> map)
	{
		// Elapsed times are read as long and retries and scan RSSI as int, each defaulting to 0
		// when absent; the error text stays null when absent.
		return new ConnectionMetadata.Builder()
				.setTime(getValueFromAbsoluteTime(map.get(DbStructure.Field.TIME.dbName())))
				.setInitiationTime(getValueFromAbsoluteTime(map.get(DbStructure.Field.TIME_INITIATED.dbName())))
				.setMacAddress(MacAddress.fromStringSilently(getValueAsString(map.get(DbStructure.Field.MAC_ADDRESS.dbName()))))
				.setEstablishingElapsedTime(getValueAsLong(map.get(DbStructure.Field.ELAPSED_TIME_CONNECTING.dbName())))
				.setConnectedElapsedTime(getValueAsLong(map.get(DbStructure.Field.ELAPSED_TIME_COMMUNICATING.dbName())))
				.setCurrentState(EnumUtilities.fromName(map.get(DbStructure.Field.CONNECTION_STATE.dbName()), ConnectionMetadata.ConnectionState.class))
				.setSequencerName(getValueAsString(map.get(DbStructure.Field.OPERATION.dbName())))
				.setConnectionRetires(getValueAsInt(map.get(DbStructure.Field.CONNECTION_RETRIES.dbName())))
				.setScanRssi(getValueAsInt(map.get(DbStructure.Field.RSSI_SCAN.dbName())))
				.setError(getValueAsString(map.get(DbStructure.Field.ERROR.dbName())))
				.setRssiDistribution(IntDistribution.fromEncodedString(getValueAsString(map.get(DbStructure.Field.RSSI_DISTRIBUTION.dbName()))))
				.build();
	}
}
