/*
 * Pre-processes a batch of records read from an M328 watch before the base updater stores them. A
 * maintenance record with an external-firmware-change event shows a toast. A WatchResetRecord in
 * the batch is completed against the stored reset record for the same device, and any alert it
 * raises is copied into the batch's SynchronizationMetadata. The base update then runs from inside
 * the database callback, so storing happens only after that lookup, and the caller's list is
 * changed in place.
 */
package com.belretec.activity.comm.m372.ops;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.filters.DeviceIdFilter;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.MaintenanceRecord;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchResetRecord;
import com.belretec.activity.operations.ActivityDatabaseUpdater;
import com.belretec.activity.operations.BaseDatabaseUpdater;

import java.util.List;
import java.util.Objects;

public class M328DatabaseUpdater extends BaseDatabaseUpdater {
	
	private static final String LOG_TAG = M328DatabaseUpdater.class.getSimpleName();

	public M328DatabaseUpdater(Context context, ActivityDatabase database) {
		super(context, database);
	}
	
	@Override
	public void startUpdating(final List<ActivityDataObject> records, final ActivityDatabaseUpdater.UpdatingCompleteCallback callback) {
		Log.i(LOG_TAG, "------------- StartUpdating");
		
		MaintenanceRecord mr = findObject(records, MaintenanceRecord.class);
		if (mr != null && "external_firmware_change".equals(mr.getEventType())) {
			Toast.makeText(getContext(), R.string.toast_firmware_unexpectedly_modified, Toast.LENGTH_SHORT).show();
		}
		
		final WatchResetRecord rec = findObject(records, WatchResetRecord.class);
		if (rec == null) {
			super.startUpdating(records, callback);
		} else {
			getDatabase().getTypedDataObjectsList(WatchResetRecord.class, 1, new DeviceIdFilter(rec.getDeviceId()), new ActivityDatabase.TypedDataObjectListCallback<WatchResetRecord>() {
				@Override
				public void onCompleted(List<WatchResetRecord> oldRecords) {
					// The raw record is taken out here and its completed replacement is added
					// below, so the batch ends up with one reset record.
					records.remove(rec);
					// The stored record is used only if it belongs to the same device; otherwise
					// the new record is completed as the first one for that device.
					WatchResetRecord oldRec = oldRecords.size() > 0 && Objects.equals(oldRecords.get(0).getDeviceId(), rec.getDeviceId()) ? oldRecords.get(0) : null;
					WatchResetRecord updatedRec = M328ResetDiagnosticsHelper.finishWatchResetCreation(rec, oldRec);
					if (updatedRec.getAlert() != null) {
						SynchronizationMetadata sync = findObject(records, SynchronizationMetadata.class);
						if (sync != null) {
							records.remove(sync);
							// Metadata objects are built through a builder, so the alert is added
							// by replacing the object with a copy that carries it.
							records.add(new SynchronizationMetadata.Builder(sync).setAlert(updatedRec.getAlert()).build());
						}
					}
					records.add(updatedRec);
					M328DatabaseUpdater.super.startUpdating(records, callback);
				}

				@Override
				public void onFailure(String errorMessage, int errorCode) {
					callback.onUpdatingFailed(errorMessage);
				}
			});
		}
	}
	
	/**
	 * Returns the first non-null record whose runtime class passes isAssignableFrom against the
	 * requested type, cast to that type, or null when none matches.
	 */
	private <T extends ActivityDataObject> T findObject(List<ActivityDataObject> records, Class<T> type) {
		T result = null;
		for (ActivityDataObject ado : records) {
			if (ado != null && ado.getClass().isAssignableFrom(type)) {
				result = type.cast(ado);
				break;
			}
		}
		return result;
	}
}
