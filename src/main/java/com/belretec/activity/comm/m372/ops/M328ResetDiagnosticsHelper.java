/*
 * Static helpers that turn reset counters read from an M328 system block file into
 * WatchResetRecords and track resets across syncs. createResetRecord builds a raw record from the
 * file and the sync metadata. finishWatchResetCreation then compares it with the previous record
 * for the device to derive new and total resets, an error count and an assist-page alert.
 * readResetRecords loads the latest watch info, reset record and calibration record for one device
 * in a single asynchronous read.
 */
package com.belretec.activity.comm.m372.ops;

import android.content.Context;

import com.belretec.activity.comm.m372.admin.ResetAssistFragment;
import com.belretec.activity.comm.m372.files.M328SysBlockFile;
import com.belretec.activity.control.ResetType;
import com.belretec.activity.data.ActivityDataObjectReader;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.AdoListHelper;
import com.belretec.activity.data.filters.DeviceIdFilter;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.CalibrationRecord;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchResetRecord;
import com.belretec.utility.lang.DoubleUtilities;

import java.util.List;

import timber.log.Timber;

public class M328ResetDiagnosticsHelper {

	private M328ResetDiagnosticsHelper() {}

	/**
	 * Returns the fixed value 2 whatever context is passed.
	 */
	public static int getNumCalibrationsSinceResetToTroubleshoot(Context context) {
		return 2;
	}
	
	/**
	 * Without a previous record, every total is set to 0 and nothing else is derived. With one,
	 * the manual-reset total is carried over, each reset type's new count is this counter minus
	 * the previous one, and any increase raises the error count and sets an alert.
	 */
	static WatchResetRecord finishWatchResetCreation(WatchResetRecord rec, WatchResetRecord prevRec) {
		// Subsequent manual resets always start at 0 in the finished record.
		final WatchResetRecord.Builder builder = new WatchResetRecord.Builder(rec).setSubsequentManualResets(0);
		if (prevRec != null) {
			builder.setTotalManualResets(prevRec.getTotalManualResets());
			
			// A counter lower than before means the watch counters were reset
			boolean hasFactoryReset = false;
			for (ResetType resetType : ResetType.values()) {
				if (rec.getLastResets(resetType) < prevRec.getLastResets(resetType)) {
					hasFactoryReset = true;
					break;
				}
			}
			
			// Detection only logs; the totals below are still computed from the raw differences.
			if (hasFactoryReset) {
				Timber.e("---------->> Factory reset detected when processing WatchResetRecords");
			}
			
			boolean anyIncrease = false;
			for (ResetType resetType : ResetType.values()) {
				int incremental = rec.getLastResets(resetType) - prevRec.getLastResets(resetType);
				if (ResetType.SYSTEM.equals(resetType)) {
					// Manual resets show up as system resets; don't count them
					incremental = incremental - prevRec.getSubsequentManualResets();
				}
				
				// A zero or negative difference, as after a counter drop, adds nothing and keeps
				// the previous total.
				if (incremental > 0) {
					anyIncrease = true;
					builder.setTotalResets(resetType, prevRec.getTotalResets(resetType) + incremental);
					builder.setNewResets(resetType, incremental);
				} else {
					builder.setTotalResets(resetType, prevRec.getTotalResets(resetType));
					builder.setNewResets(resetType, 0);
				}
			}
			
			ResetAssistFragment.Page page = null;
			if (anyIncrease) {
				// Each sync with a new reset adds one strike: a previous error count of 0 gives
				// ERROR_LEVEL_1, 1 gives ERROR_LEVEL_2, and 2 or more gives ERROR_LEVEL_3. The
				// page name becomes the alert.
				int strikeLevel = prevRec.getErrorCount() + 1;
				switch(strikeLevel) {
					case 0: break;
					case 1: page = ResetAssistFragment.Page.ERROR_LEVEL_1; break;
					case 2: page = ResetAssistFragment.Page.ERROR_LEVEL_2; break;
					default: page = ResetAssistFragment.Page.ERROR_LEVEL_3; break;
				}
				
				builder.setErrorCount(strikeLevel);
				if (page != null) {
					builder.setAlert(page.name());
				}
			} else {
				// With no increase the error count is carried over unchanged and no alert is set.
				builder.setErrorCount(prevRec.getErrorCount());
			}
		} else {
			for( ResetType resetType : ResetType.values()) {
				builder.setTotalResets(resetType, 0);
			}
		}
		
		return builder.build();
	}
	
	static WatchResetRecord createResetRecord(M328SysBlockFile sysFile, SynchronizationMetadata sync) {
		WatchResetRecord rec = null;
		// A record is built only when the file read returned code 0 with non-empty data; otherwise
		// null is returned. In that case sync must also be non-null, because its fields are read.
		if (sysFile != null && sysFile.getReadErrorCode() == 0 && sysFile.getData() != null && sysFile.getData().length != 0) {
			rec = new WatchResetRecord.Builder()
				.setBatteryVoltage(DoubleUtilities.valueOf(sync.getBatteryVoltage()))
				.setDeviceID(sync.getDeviceId())
				.setFileReadTime(sync.getSyncTime())
				.setSerialNumber(sysFile.getBoardSerialNumber())
				.setLastResets(ResetType.WATCHDOG, sysFile.getWatchdogResets())
				.setLastResets(ResetType.POWER_ON, sysFile.getPowerOnResets())
				.setLastResets(ResetType.LOW_POWER, sysFile.getLowPowerResets())
				.setLastResets(ResetType.SYSTEM, sysFile.getSystemResets())
				.build();
		}
		return rec;
	}
	
	/**
	 * Holds the three records returned by readResetRecords for one device; each field holds the
	 * first object of its type in the read result.
	 */
	public static class ResetRecords {
		private final WatchInfo _watchInfo;
		private final WatchResetRecord _watchResetRecord;
		private final CalibrationRecord _calibrationRecord;
		
		ResetRecords(WatchInfo watchInfo, WatchResetRecord watchResetRecord, CalibrationRecord calibrationRecord) {
			_watchInfo = watchInfo;
			_watchResetRecord = watchResetRecord;
			_calibrationRecord = calibrationRecord;
		}
		
		public WatchInfo getWatchInfo() {
			return _watchInfo;
		}

		public WatchResetRecord getWatchResetRecord() {
			return _watchResetRecord;
		}

		public CalibrationRecord getCalibrationRecord() {
			return _calibrationRecord;
		}
	}
	
	public static interface ReadResetRecordsCallback {
		void onCompleted(ResetRecords records);
		void onFailure(String errorMessage, int errorCode);
	}
	
	/**
	 * Queues one read of each record type, all limited to the device id in the watch ID, and
	 * starts them together. The callback is optional; when it is null the results are dropped.
	 */
	public static void readResetRecords(ActivityDatabase database, WatchID watchID, final ReadResetRecordsCallback callback) {
		ActivityDataObjectReader reader = new ActivityDataObjectReader(database, new ActivityDataObjectReader.CompletionCallback() {
			@Override
			public void onComplete(List<ActivityDataObject> list) {
				if (callback != null) {
					ResetRecords records = new ResetRecords(
						AdoListHelper.getFirstObjectByType(WatchInfo.class, list),
						AdoListHelper.getFirstObjectByType(WatchResetRecord.class, list),
						AdoListHelper.getFirstObjectByType(CalibrationRecord.class, list));
					callback.onCompleted(records);
				}
			}

			@Override
			public void onFailure(String errorMessage, int errorCode) {
				if (callback != null) {
					callback.onFailure(errorMessage, errorCode);
				}
			}
		});
		DeviceIdFilter filter = new DeviceIdFilter(watchID.getDeviceId());
		reader.addReadSpec(WatchInfo.class, 1, filter)
			.addReadSpec(WatchResetRecord.class, 1, filter)
			.addReadSpec(CalibrationRecord.class, 1, filter)
			.startRead();
	}
}
