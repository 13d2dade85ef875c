package com.belretec.activity.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.data.filters.DataObjectFilter;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivitySummary;
import com.belretec.activity.data.objects.DailyActigraphyData;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.objects.WatchSettingsSource;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.io.File;
import java.util.List;

/**
 * Data store for activity, watch and user records. Results arrive through the callbacks below, not
 * as return values.
 */
public interface ActivityDatabase {

	/**
	 * Action of the change notification. The extras below carry the updated types and the update
	 * time.
	 */
	public static final String	ACTION_CHANGED					= "com.belretec.activity.data.ACTION_CHANGED";
	public static final String	EXTRA_UPDATE_TYPES			= "com.belretec.activity.data.UPDATE_TYPES";
	public static final String	EXTRA_UPDATED_TIME			= "com.belretec.activity.data.UPDATED_TIME";

	/**
	 * Negative error codes reported through onFailure.
	 */
	public static final int		ERROR_INVALID_PASSWORD		= -2;
	public static final int		ERROR_USER_DOES_NOT_EXIST	= -1;


	/**
	 * How much deleteData removes. The same value is passed back to onDataDeleted.
	 */
	public static enum DeleteExtent {
		NONE, WATCHES_ONLY, ACTIVITY, ALL;
	}


	public static interface CreateUserCallback extends ErrorCallback {
		public void onUserCreated();
		public void onUserAlreadyExists();
	}


	public static interface ConnectionCallback extends ErrorCallback {
		public void onConnected();
	}


	/**
	 * Most callbacks extend this. DataObjectCallback, ActivityDataCallback and DeleteDataCallback
	 * report failures with different parameters instead.
	 */
	public static interface ErrorCallback {
		public void onFailure(String details, int errorCode);
	}


	public static interface DeleteObjectCallback extends ErrorCallback {
		public void onDeleted(int count);
	}


	public static interface ImportCallback extends ErrorCallback {
		public void onSuccess(ActivityDatabase db);
	}


	public static interface ExportCallback extends ErrorCallback {
		public void onSuccess(File file);
	}


	public interface MeasuredDailyActivityCallback {
		public void onSuccess(List<MeasuredDailyActivity> daList);
		public void onFailure(String details, int errorCode);
	}


	public static interface ActivityDataCallback {
		public void onSuccess(List<ActivitySummary> activitySummaries);
		public void onFailure(int errorCode);
	}


	public static interface DailyActigraphyDataCallback extends ErrorCallback {
		public void onSuccess(List<DailyActigraphyData> adList);
	}


	public static interface SleepEventCallback extends ErrorCallback {
		public void onSuccess(List<SleepEvent> eventList);
	}


	public static interface WatchInfosCallback extends ErrorCallback {
		public void onSuccess(List<WatchInfo> watchInfos);
	}


	public static interface WatchInfoCallback extends ErrorCallback {
		public void onSuccess(WatchInfo watchInfo);
	}


	public static interface WatchParametersCallback extends ErrorCallback {
		public void onSuccess(WatchParameters watchParameters);
	}


	public static interface TypedDataObjectCallback<T extends ActivityDataObject> extends ErrorCallback {
		public void onCompleted(T dataObject);
	}


	public static interface TypedDataObjectListCallback<T extends ActivityDataObject> extends ErrorCallback {
		public void onCompleted(List<T> dataObjectList);
	}


	public static interface DataObjectCallback {
		public void onCompleted(ActivityDataObject ado);
		public void onFailure(String details);
	}


	public static interface DeleteDataCallback {
		public void onDataDeleted(DeleteExtent extent);
		public void onDeleteFailed(String details, int errorCode);
	}


	/**
	 * Holds change reports while a batch is written. Callers in this package pair every increment
	 * with one decrement, on both the success and failure paths.
	 */
	void incrementChangeReportHoldCount();

	boolean decrementChangeReportHoldCount();

	/**
	 * Creates a user with the given login id, if possible.
	 *
	 * @param loginId
	 * 		login id for the user to be created.
	 * @param callback
	 * 		callback object to be notified of success, failed and other
	 * 		error conditions.
	 */
	public void createUser(@NonNull String loginId, @NonNull CreateUserCallback callback);


	/**
	 * Connects to the database with the user identified by the given
	 * login information.  The callback will be notified of success,
	 * failure one of the defined error codes.
	 *
	 * @param loginId
	 * 		  login id for the user to be connected.
	 * @param callback
	 * 		  success/failure callback object.
	 */
	public void connect(@NonNull String loginId, @NonNull ConnectionCallback callback);


	/**
	 * Returns the user login id.
	 *
	 * @return the login id.
	 */
	public String getUserLoginId();


	/**
	 * Returns true if a password was used to login, otherwise
	 * false.
	 *
	 * @return true if a password was used to login, otherwise
	 * false.
	 */
	public boolean requiresAuthentication();


	/**
	 * Returns true if already connected and for the indicated user.
	 *
	 * @return true if already connected.
	 */
	public boolean isConnected(String userLoginId);


	/**
	 * Returns true if already connected.
	 *
	 * @return true if already connected.
	 */
	public boolean isConnected();


	/**
	 * Disconnects the database.
	 */
	public void disconnect();


	public String getProviderInfo();


	public void deleteData(@NonNull DeleteExtent extent, DeleteDataCallback callback);


	public void deleteObject(ActivityDataObject ado, DeleteObjectCallback callback);


	/**
	 * replaceIfExists chooses whether an existing object is overwritten. The object given to
	 * onCompleted is the one ActivityDataObjectWriter keeps in its list.
	 */
	public void putDataObject(ActivityDataObject ado, boolean replaceIfExists, DataObjectCallback callback);


	public void getWorkout(String uid, DataObjectCallback callback);


	public void getActivitySummaries(DataRange dateRange, String watchName, ActivityDataCallback callback);


	public void getActigraphyData(@Nullable CanonicalDate start, @Nullable CanonicalDate end, DailyActigraphyDataCallback callback);


	/**
	 * The device id and both dates may be null; the callback must not be.
	 */
	public void getMeasuredDailyActivity(@Nullable String deviceId, @Nullable CanonicalDate start, @Nullable CanonicalDate end, @NonNull MeasuredDailyActivityCallback callback);


	public void getSleepEvents(@Nullable CanonicalTime start, @Nullable CanonicalTime end, boolean readAll,
							   @NonNull SleepEventCallback callback);


	/**
	 * Returns the most recent datum from the collection for the
	 * given class.
	 *
     * @param objectClass
     * 		the class of objects to be read.
     * @param callback
     * 		success / failure callback object. If
     * 		successful, {@link TypedDataObjectCallback#onCompleted(com.belretec.activity.data.objects.ActivityDataObject)}
     * 		will be called with the retrieved object, or null if none
     * 		is found.
     */
	public <T extends ActivityDataObject> void getDataObject(Class<T> objectClass, @NonNull TypedDataObjectCallback<T> callback);


	/**
	 * Returns data objects from the indicated class in a list. The
	 * maximum number of elements returned will be limited by the value
	 * of the max parameter.
	 *
	 * @param objectClass
	 * 		the class of objects to be read.
	 * @param max
	 * 		the maximum number of items returned.
	 * @param callback
	 * 		success / failure callback object. If successful, the
	 * 		retrieved objects will be returned in a list.
	 */
	public <T extends ActivityDataObject> void getTypedDataObjectsList(Class<T> objectClass, int max, @NonNull TypedDataObjectListCallback<T> callback);

	/**
	 * The filter may be null. max limits the list as in the overload above.
	 */
	public <T extends ActivityDataObject> void getTypedDataObjectsList(Class<T> objectClass, int max, @Nullable DataObjectFilter<T> filter, @NonNull TypedDataObjectListCallback<T> callback);


	public void getWatchSettingsSource(@NonNull WatchID watchID, @NonNull TypedDataObjectCallback<WatchSettingsSource> callback);


	/**
	 * Returns the WatchParameters object, or null if not found.
	 *
	 * @param watchName
	 * 		name of the watch whose parameters are to be returned.
	 * @param callback
	 * 		success / failure callback object. If successful, the
	 * 		watch parameters object for the specified watch will be
	 * 		returned, or null if not found.
	 */
	public void getWatchParameters(@NonNull String watchName, WatchParametersCallback callback);


	/**
	 * Returns the watchInfo object for the indicated address.
	 *
	 * @param address
	 * 		Device address to match to a watch to be returned.
	 * @param callback
	 * 		success / failure callback object.
	 */
	public void findWatchInfo(MacAddress address, WatchInfoCallback callback);


	/**
	 * Returns a list of WatchInfo objects for watches paired with the app.
	 *
	 * @param includeHidden
	 * 		If true, the list will include watches marked as hidden, else
	 * 		the list will include only non-hidden watches.
	 * @param callback
	 * 		success / failure callback object. If successful, the list
	 * 		of watch info objects is returned.
	 */
	public void getWatchInfos(boolean includeHidden, WatchInfosCallback callback);


	public void exportDatabase(@NonNull File exportFile, ExportCallback callback);

	public void importDatabase(@NonNull File importFile, ImportCallback callback);

	/**
	 * Null when no sync time is available.
	 */
	@Nullable
	SyncTime getLastSyncTime();
}
