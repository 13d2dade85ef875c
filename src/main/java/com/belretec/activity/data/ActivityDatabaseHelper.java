/*
 * Two asynchronous helpers over ActivityDatabase. readSettingsSet chains these reads, each started
 * from the previous callback: the latest ActivityGoals, the latest UserActivityProfile, the
 * parameters for the watch's name and, only when the given WatchID is not already a WatchInfo, the
 * list of non-hidden watch infos. The first failure ends the chain and is forwarded to the
 * callback. writeRecords drops null records, writes the rest in order through
 * ActivityDataObjectWriter, and holds change reports for the whole write.
 */
package com.belretec.activity.data;

import android.support.annotation.NonNull;

import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ActivityDatabaseHelper {

	public static void readSettingsSet(@NonNull final ActivityDatabase database, @NonNull final WatchID watchID, final SettingsSetCallback callback) {
		database.getDataObject(ActivityGoals.class, new ActivityDatabase.TypedDataObjectCallback<ActivityGoals>() {

			@Override
			public void onCompleted(final ActivityGoals goal) {

				database.getDataObject(UserActivityProfile.class, new ActivityDatabase.TypedDataObjectCallback<UserActivityProfile>() {

					@Override
					public void onCompleted(UserActivityProfile prof) {
						// Unlike the goal, a null profile is swapped for the default instance
						// before it is passed on.
						final UserActivityProfile profile = (prof != null) ? prof : UserActivityProfile.createDefaultInstance();

						database.getWatchParameters(watchID.getWatchName(), new ActivityDatabase.WatchParametersCallback() {

							@Override
							public void onSuccess(final WatchParameters parameters) {

								// A WatchInfo needs no lookup and is returned as it is. Any other
								// WatchID is matched by device id against the non-hidden watches.
								if (watchID instanceof WatchInfo) {
									if (callback != null) {
										callback.onSuccess((WatchInfo) watchID, goal, profile, parameters);
									}
								}
								else {

									database.getWatchInfos(false, new ActivityDatabase.WatchInfosCallback() {

										@Override
										public void onSuccess(List<WatchInfo> watchInfos) {

											// The first match wins. equals is called on each
											// listed watch's device id, so those ids must be
											// non-null.
											for (WatchInfo wi : watchInfos) {
												if (wi.getDeviceId().equals(watchID.getDeviceId())) {
													if (callback != null) {
														callback.onSuccess(wi, goal, profile, parameters);
													}
													return;
												}
											}

											// Finding no match still counts as success and
											// delivers a null WatchInfo.
											if (callback != null) {
												callback.onSuccess(null, goal, profile, parameters);
											}
										}

										@Override
										public void onFailure(String details, int errorCode) {
											if (callback != null) {
												callback.onFailure(details, errorCode);
											}
										}
									});
								}
							}

							@Override
							public void onFailure(String details, int errorCode) {
								if (callback != null) {
									callback.onFailure(details, errorCode);
								}
							}
						});
					}

					@Override
					public void onFailure(String details, int errorCode) {
						if (callback != null) {
							callback.onFailure(details, errorCode);
						}
					}
				});
			}

			@Override
			public void onFailure(String details, int errorCode) {
				if (callback != null) {
					callback.onFailure(details, errorCode);
				}
			}
		});
	}

	public interface SettingsSetCallback {

		void onSuccess(WatchInfo watchInfo,	ActivityGoals goal, UserActivityProfile userActivityProfile, WatchParameters watchParams);

		void onFailure(String details, int errorCode);
	}


	public interface RecordWriteCallback {
        void onComplete();
        void onFailure(String details, int index);
	}



	/**
	 * Null records are skipped; for example, (a, null, b) writes two records. If every record is
	 * null, the list is empty and the write completes without putting anything.
	 */
	public static void writeRecords(ActivityDatabase database, RecordWriteCallback callback, ActivityDataObject... records) {

		List<ActivityDataObject> recordList = new ArrayList<ActivityDataObject>();
		for (ActivityDataObject record: records)
		if (record != null) {
			recordList.add(record);
		}
		writeRecords(database, recordList, callback);
	}


	public static void writeRecords(final ActivityDatabase database, List<ActivityDataObject> adoList, final RecordWriteCallback callback) {

		ActivityDataObjectWriter adow = new ActivityDataObjectWriter(database, null);
		// This hold nests around the writer's own. The writer releases its hold before calling
		// back, so change reports stay held until the decrement in this callback.
		database.incrementChangeReportHoldCount();
		adow.start(adoList, new ActivityDataObjectWriter.Callback() {
			@Override
			public void onCompleted(int numObjectsWritten) {
				Timber.i("Calibration record written, num=" + numObjectsWritten);
				database.decrementChangeReportHoldCount();
				if (callback != null) {
					callback.onComplete();
				}
			}

			@Override
			public void onFailure(String details, int objectListIndex) {
				Timber.i("Error writing calibration stats to db; " + details);
				database.decrementChangeReportHoldCount();
				if (callback != null) {
					callback.onFailure(details, objectListIndex);
				}
			}
		});
	}
}
