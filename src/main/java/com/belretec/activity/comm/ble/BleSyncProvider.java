package com.belretec.activity.comm.ble;

import android.support.annotation.Nullable;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PendingSyncSpec;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.ble.protocol.BleServiceTask;
import com.belretec.activity.comm.packets.SyncProvider;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.WatchID;

/**
 * Base for providers that sync over BLE. Subclasses supply device matching, WatchID creation and
 * the sync tasks.
 */
public abstract class BleSyncProvider implements SyncProvider
{
	/**
	 * Get the specific connection modality used
	 */
	@Override
	public CommModality getModality()
	{
		// Fixed for every subclass, so all BLE providers report the same modality.
		return CommModality.BLE;
	}

	/**
	 * Check whether the device name identifies devices associated with this sync provider
	 */
	@Override
	public abstract boolean isValidDeviceName(@Nullable String deviceName);

	/**
	 * This instantiates a WatchID proper for the device this provider supports
	 */
	@Nullable
	public abstract WatchID createWatchID(BleServiceDeviceState deviceState);

	/**
	 * Create an empty SyncFileSet proper for this type of device. An actual WatchID is provided.
	 */
	@Override
	public abstract SyncFileSet createEmptyFileSet(WatchID watchID, boolean initialSync);

	/**
	 * Create an instance of a foreground (awake device) sync task
	 * @return the resulting ServiceTask to perform the work
	 */
	public abstract BleServiceTask<SyncFileSet, SyncFileSet> createForegroundSyncTask(MacAddress macAddress, int responseCode);

	/**
	 * Create an instance of a background sync task.
	 * @return the resulting ServiceTask to perform the work
	 */
	public abstract BleServiceTask<PendingSyncSpec, MeasuredDailyActivity> createBackgroundSyncTask(MacAddress macAddress, int responseCode);
}
