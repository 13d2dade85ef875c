package com.belretec.activity.comm.ble;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.preference.PreferenceManager;
import android.util.SparseArray;

import com.belretec.activity.background.BackgroundProcessingService;
import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PendingSyncSpec;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.ble.pccomm.TDLSProfile;
import com.belretec.activity.comm.ble.protocol.BleCtsServer;
import com.belretec.activity.comm.ble.protocol.BleParameters;
import com.belretec.activity.comm.ble.protocol.BleParametersManager;
import com.belretec.activity.comm.ble.protocol.BleServiceTask;
import com.belretec.activity.comm.ble.protocol.SequencerCallback;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.packets.SyncProvider;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.SyncTime;
import com.belretec.activity.data.objects.ConnectionMetadata;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.logging.BleScanStartLogItem;
import com.belretec.activity.logging.CommLog;
import com.belretec.activity.logging.ScanErrorLogItem;
import com.belretec.activity.logging.SyncProgressLog;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.TimeUtilities;
import com.belretec.activity.time.WatchTime;
import com.belretec.utility.lang.EnumUtilities;
import com.belretec.utility.lang.StringUtilities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import timber.log.Timber;

/**
 * A service that manages Bluetooth LE device scanning.
 */
public class BleScanService extends Service {

	private static final String HANDLER_THREAD_NAME = BleScanService.class.getName() + ".HANDLER_THREAD";
	private static final List<Integer> NON_RESTARTABLE_ERRORS = new ArrayList<>();
    private final List<BleServiceTask> _deferredTasks = new ArrayList<>();
	/**
	 * Concurrent because isExecuting reads its size from binder calls on other threads.
	 */
	private final Queue<BleServiceTask> _taskExecutionQueue = new ConcurrentLinkedQueue<>();
	private final ArrayMap<MacAddress, BogeyInfo> _macAddressMap = new ArrayMap<>();
    private final ServiceBinderActual _serviceBinder;
	/**
	 * Guards _macAddressMap and _deferredTasks together. Task methods and scan processing take it
	 * before touching either.
	 */
	private final Object _mapMonitor = new Object();
	private boolean _bound;
	private ServiceHandler _serviceHandler;
    private BleDeviceScanner _bleDeviceScanner;
	private List<BleScanFilter> _scanFilters;
	private BleServiceTask _currentTask;
	private boolean _uiActive;
	private boolean _backgroundSyncActive = false;
	private NotificationCompat.Builder _taskNotificationBuilder;
	private BleCtsServer _timeServer;
	private boolean _connectionReady;
	private BleServiceDeviceState _lastDeviceStateReported;
	private int _lastStatusReported;
	private TDLSProtocolEngine _retainedEngine;
	private CommLog _commLog;
	private int _lastRssi;
	private String _modelNumber;
	private TDLSProtocolEngine _runningTDLSProtocalEngine;
	private long _backgroundSyncRestartTime;
	private List<PendingSyncSpec> _pendingSyncSpecs;
	private PendingIntent _refreshIntent;
	private PendingSyncSpec _foregroundSyncSpec;
	private long _scanReportDelay;
	private HandlerThread _handlerThread;

	//Completion callback for a retained engine that is holding its connection between tasks
	private SequencerCallback _holdingConnectionCallback = new SequencerCallback() {
		@Override
		public void onComplete(final Object result) {
		}

		@Override
		public void onRequestScan(final long timeout, final Object requestTag) {
		}

		@Override
		public void onProgress(final int percentComplete, final String message) {
		}

		@Override
		public void onNotification(final Bundle notice) {
		}

		@Override
		public void onError(@StringRes final int errorSID, final String messageExtra) {
			Timber.e("error on suspended ending, msg=" + safelyLoadErrorString(errorSID));
			_retainedEngine = null;
		}
	};

	/**
	 * Bit flags that getStatusFlags combines into the word sent as EXTRA_SERVICE_STATUS. Each
	 * constant must stay a distinct single bit.
	 */
	public static int STATUS_SCANNING = 0x01;
	public static int STATUS_TASK_EXECUTING = 0x02;
	public static int STATUS_CONNECTED = 0x04;
	public static int STATUS_CONNECTION_NOT_READY = 0x08;
	public static int STATUS_BACKGROUND_SYNC_ENABLED = 0x10;
	public static int STATUS_BACKGROUND_ACTIVE = 0x20;
	public static int STATUS_CTS_ACTIVE = 0x40;
	public static int STATUS_ADAPTER_BUSY = 0x80;
	public static int STATUS_BLUETOOTH_DISABLED = 0x100;
	public static int STATUS_BACKGROUND_SYNC_START_DELAYED = 0x200;
	public static int STATUS_LOCATION_DISABLED = 0x400;

	/**
	 * These bits make isStatusReady false; together they form 0x78E. Scanning, background sync
	 * enabled, background active and CTS active are not included. So a status of 0x11 (scanning,
	 * background sync enabled) still reads as ready, while 0x13 does not.
	 */
	public static int STATUS_BUSY_MASK = 	STATUS_TASK_EXECUTING |
											STATUS_CONNECTED |
											STATUS_CONNECTION_NOT_READY |
											STATUS_ADAPTER_BUSY |
											STATUS_BLUETOOTH_DISABLED |
											STATUS_BACKGROUND_SYNC_START_DELAYED |
											STATUS_LOCATION_DISABLED;


    public static final String ACTION_INIT = "com.belretec.activity.comm.ble.BleScanService.ACTION_INIT";
	public static final String ACTION_START = "com.belretec.activity.comm.ble.BleScanService.ACTION_START";
	public static final String ACTION_STOP = "com.belretec.activity.comm.ble.BleScanService.ACTION_STOP";
	public static final String ACTION_CLOSE = "com.belretec.activity.comm.ble.BleScanService.ACTION_CLOSE";
	public static final String ACTION_RESTART =	"com.belretec.activity.comm.ble.BleScanService.ACTION_RESTART";
	public static final String ACTION_SCAN_RESULTS = "com.belretec.activity.comm.ble.BleScanService.ACTION_SCAN_RESULTS";
	public static final String ACTION_PROGRESS = "com.belretec.activity.comm.ble.BleScanService.ACTION_PROGRESS";
	public static final String ACTION_TASK_COMPLETE = "com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_COMPLETE";
	public static final String ACTION_TASK_STARTED = "com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_STARTED";
	public static final String ACTION_DEVICE_UPDATE = "com.belretec.activity.comm.ble.BleScanService.ACTION_DEVICE_UPDATE";
	public static final String ACTION_STATE_CHANGE = "com.belretec.activity.comm.ble.BleScanService.ACTION_STATE_CHANGE";
	public static final String ACTION_EXIT = "com.belretec.activity.comm.ble.BleScanService.ACTION_EXIT";
	public static final String ACTION_EXITING = "com.belretec.activity.comm.ble.BleScanService.ACTION_EXITING";
	public static final String ACTION_BACKGROUND_SYNC =	"com.belretec.activity.comm.ble.BleScanService.ACTION_BACKGROUND_SYNC";
	public static final String ACTION_UI_ACTIVE = "com.belretec.activity.comm.ble.BleScanService.ACTION_UI_ACTIVE";
	public static final String ACTION_REPORT_SCAN_RESULTS =	"com.belretec.activity.comm.ble.BleScanService.ACTION_REPORT_SCAN_RESULTS";
	public static final String ACTION_RSSI = "com.belretec.activity.comm.ble.BleScanService.ACTION_REPORT_SCAN_RSSI";
	public static final String ACTION_QUERY_STATUS = "com.belretec.activity.comm.ble.BleScanService.ACTION_QUERY_STATUS";
	public static final String ACTION_STATUS_REPORT = "com.belretec.activity.comm.ble.BleScanService.ACTION_STATUS_REPORT";
	public static final String ACTION_TASK_NOTICE = "com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_NOTICE";
	public static final String ACTION_REFRESH_SYNC = "com.belretec.activity.comm.ble.BleScanService.ACTION_REFRESH_SYNC";
	public static final String ACTION_STOP_SYNC = "com.belretec.activity.comm.ble.BleScanService.ACTION_STOP_SYNC";
	public static final String ACTION_GPS_STATE_CHANGE = "com.belretec.activity.comm.ble.BleScanService.ACTION_GPS_STATE_CHANGE";

	public static final String EXTRA_SCAN_FILTERS = "com.belretec.activity.comm.ble.BleScanService.EXTRA_SCAN_FILTERS";
	public static final String EXTRA_TIMEOUT = "com.belretec.activity.comm.ble.BleScanService.EXTRA_TIMEOUT";
	public static final String EXTRA_MAC_ADDRESS = "com.belretec.activity.comm.ble.BleScanService.EXTRA_MAC_ADDRESS";
	public static final String EXTRA_DEVICE_STATE = "com.belretec.activity.comm.ble.BleScanService.EXTRA_DEVICE_STATE";
	public static final String EXTRA_DEVICE_STATE_LIST = "com.belretec.activity.comm.ble.BleScanService.EXTRA_DEVICE_STATE_LIST";
	public static final String EXTRA_UPDATE_TYPE = "com.belretec.activity.comm.ble.BleScanService.EXTRA_UPDATE_TYPE";
	public static final String EXTRA_SCAN_STATE = "com.belretec.activity.comm.ble.BleScanService.EXTRA_SCAN_STATE";
	public static final String EXTRA_ERROR_MSG_SID =	"com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_SID";
	public static final String EXTRA_ERROR_MSG_ARG =	"com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_ARG";
	public static final String EXTRA_INHIBIT_BACKGROUND =	"com.belretec.activity.comm.ble.BleScanService.EXTRA_INHIBIT_BACKGROUND";
	public static final String EXTRA_ENABLE_BACKGROUND_SYNC =	"com.belretec.activity.comm.ble.BleScanService.EXTRA_ENABLE_BACKGROUND_SYNC";
	public static final String EXTRA_BACKGROUND_SYNC_SPECS =	"com.belretec.activity.comm.ble.BleScanService.EXTRA_BACKGROUND_SYNC_SPECS";
	public static final String EXTRA_RESPONSE_CODE = "com.belretec.activity.comm.ble.BleScanService.EXTRA_RESPONSE_CODE";
	public static final String EXTRA_TASK_FUNCTION = "com.belretec.activity.comm.ble.BleScanService.EXTRA_TASK_FUNCTION";
	public static final String EXTRA_PROGRESS_PERCENT =	"com.belretec.activity.comm.ble.BleScanService.EXTRA_PROGRESS_PERCENT";
	public static final String EXTRA_PROGRESS_MESSAGE = "com.belretec.activity.comm.ble.BleScanService.EXTRA_PROGRESS_MESSAGE";
	public static final String EXTRA_TASK_NAME = "com.belretec.activity.comm.ble.BleScanService.EXTRA_TASK_NAME";
	public static final String EXTRA_TASK_MESSAGE = "com.belretec.activity.comm.ble.BleScanService.EXTRA_TASK_MESSAGE";
	public static final String EXTRA_BACKGROUND_TASK = "com.belretec.activity.comm.ble.BleScanService.EXTRA_BACKGROUND_TASK";
	public static final String EXTRA_RSSI = "com.belretec.activity.comm.ble.BleScanService.EXTRA_RSSI";
	public static final String EXTRA_CONNECTION_METADATA = "com.belretec.activity.comm.ble.BleScanService.EXTRA_CONNECTION_METADATA";
	public static final String EXTRA_SERVICE_STATUS = "com.belretec.activity.comm.ble.BleScanService.EXTRA_SERVICE_STATUS";
	public static final String EXTRA_READY_TO_SYNC = "com.belretec.activity.comm.ble.BleScanService.EXTRA_READY_TO_SYNC";
	public static final String EXTRA_TASK_NOTICE = "com.belretec.activity.comm.ble.BleScanService.EXTRA_TASK_NOTICE";
	public static final String EXTRA_PENDING_SYNC = "com.belretec.activity.comm.ble.BleScanService.EXTRA_PENDING_SYNC";
	public static final String EXTRA_CLEAR = "com.belretec.activity.comm.ble.BleScanService.EXTRA_CLEAR";
	public static final String EXTRA_SCAN_REPORT_DELAY = "com.belretec.activity.comm.ble.BleScanService.SCAN_REPORT_DELAY";
	public static final String EXTRA_UI_STATE = "com.belretec.activity.comm.ble.BleScanService.EXTRA_INHIBIT_BACKGROUND";

	private static final String ARG_INTENT = "intent";
	private static final String ARG_FLAGS = "flags";
	private static final String ARG_START_ID = "id";

	private static final int WHAT_START_INTENT = 1;
	private static final int WHAT_TASK_ENQUEUED = 2;

	private static final int WHAT_START_SCAN = 3;
	private static final int WHAT_STOP_SCAN = 4;
	private static final int WHAT_STOP_AND_CLEAR = 5;
	private static final int WHAT_SEND_TASK_MESSAGE = 6;
	private static final int WHAT_SCHEDULE_TASK = 7;
	private static final int WHAT_CANCEL_TASK = 8;
	private static final int WHAT_START_BACKGROUND_SYNC = 9;
	private static final int WHAT_CLOSE_CONNECTION = 10;
	private static final int WHAT_ABORT_TASK = 11;
	private static final int WHAT_POST_CLOSE_TIMEOUT = 12;

	private static final int PENDING_INTENT_REFRESH = 1;

	private static final int BASE_BACKGROUND_RESPONSE_CODE = 1001;
	private static final int NOTIFICATION_ID_BACKGROUND_SYNC_ACTIVITY = 293;
	private static final long MIN_SYNC_RESTART_DELAY = 1000L;
	private static final int UPDATE_CHANGED = 0;
	private static final int UPDATE_ADDED = 1;

	private BleParameters _bleParameters;

	private enum BackgroundSyncStartCondition {
			NORMAL,
			AFTER_ERROR,
			AFTER_COMPLETION
	}

	private enum TaskType {
			UPDATE_SYNC,
			FULL_SYNC
	}

	public BleScanService() {
		_serviceBinder = new ServiceBinderActual(this);
	}

	/**
	 * Enables the background sync for the given spec, or cancels it if the spec is null
	 */
	public static void enableBackgroundSync(@NonNull final Context context, final PendingSyncSpec syncSpec) {

		// A null spec disables background sync; otherwise the spec is sent as a one-element list.
		if(syncSpec == null) {
			cancelBackgroundSync(context);
		}
		else {
			final Intent svcIntent = new Intent(context, BleScanService.class);
			svcIntent.setAction(ACTION_BACKGROUND_SYNC);
			svcIntent.putExtra(EXTRA_ENABLE_BACKGROUND_SYNC, true );

			final ArrayList<PendingSyncSpec> specList = new ArrayList<>();
			specList.add(syncSpec);
			svcIntent.putParcelableArrayListExtra(EXTRA_BACKGROUND_SYNC_SPECS, specList);
			context.startService(svcIntent);
		}
	}

	public static void cancelBackgroundSync(@NonNull final Context context) {
		final Intent svcIntent = new Intent(context, BleScanService.class);
		svcIntent.setAction(ACTION_BACKGROUND_SYNC);
		svcIntent.putExtra(EXTRA_ENABLE_BACKGROUND_SYNC, false );
		context.startService(svcIntent);
	}

	public static boolean isBackgroundSyncEnabled(final Context context) {
		final List<PendingSyncSpec> specs = readBackgroundSyncSpecs(context);
		// Read straight from preferences, so this works without a running service and sees at most
		// one spec.
		return ((specs!= null) && (specs.size() > 0));
	}

	public static PendingSyncSpec getBackgroundSyncSpec(final Context context) {
		final List<PendingSyncSpec> specs = readBackgroundSyncSpecs(context);
		return ((specs!= null) && (specs.size() > 0)) ? specs.get(0) : null;
	}

	public static void init(@NonNull final Context context) {
		final Intent svcIntent = new Intent(context, BleScanService.class);
		svcIntent.setAction(ACTION_INIT);
		context.startService(svcIntent);
	}

	/**
	 * This sends an EXIT command to the service, which closes the Bluetooth
	 * connection and clears all retained sync information.
	 * @param context The current application context.
	 */
	public static void exit(@NonNull final Context context) {
		final Intent svcIntent = new Intent(context, BleScanService.class);
		svcIntent.setAction(ACTION_EXIT);
		context.startService(svcIntent);
	}

	/**
	 * This sends a close connection command to the service, which will close
	 * the retained Bluetooth connection if one exists and is not running.
	 * @param context The current application context.
	 */
	public static void closeConnection(@NonNull final Context context) {
		final Intent svcIntent = new Intent(context, BleScanService.class);
		svcIntent.setAction(ACTION_CLOSE);
		context.startService(svcIntent);
	}

    /**
	 * Called on service initialization
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		Timber.i("--- onCreate");

		// Starts ready; only connection and adapter callbacks change it.
		_connectionReady = true;
		_commLog = CommLog.getInstance(this);
		_bleParameters = BleParametersManager.getDeviceParameters(this);
		final Looper serviceLooper;
        // A dedicated handler thread is used only when shouldRunOnBackgroundThread returns true.
        // Otherwise all commands run on the main looper.
        if(shouldRunOnBackgroundThread()) {
            _handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            _handlerThread.start();
            serviceLooper = _handlerThread.getLooper();
        }
        else {
            serviceLooper = Looper.getMainLooper();
        }
		_serviceHandler = new ServiceHandler(serviceLooper, this);

		final Intent intent = new Intent(this, BleScanService.class);
		intent.setAction(ACTION_REFRESH_SYNC);
		// A fixed request code with FLAG_UPDATE_CURRENT gives a matching PendingIntent each time.
		// This lets the cancel in startBackgroundSync remove the alarm set by scheduleNextAlarm.
		_refreshIntent = PendingIntent.getService(this, PENDING_INTENT_REFRESH, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		_bleDeviceScanner = BleDeviceScanner.createInstance(this, new BleDeviceScanner.AdapterStateChangeCallback() {
			@Override
			public void onAdapterStateChange(final int state) {
				doOnAdapterStateChange(state);
			}

			@Override
			public void onLocationAdapterStateChange(final int stateFlags) {
				reportLocationStatus();
			}
		});
	}

	/**
	 * Should we run the BLE service on the background thread?
	 * @return	True to run the service on a background thread
	 */
	private boolean shouldRunOnBackgroundThread() {
		return false;
	}

	/**
	 * Called on first bind
	 * @param intent The activity intent
	 * @return A pointer to the service binder.
	 */
	@Nullable
	@Override
	public IBinder onBind(final Intent intent) {
		Timber.i("- onBind");
		_bound = true;
		// Binding stops a background sync without force: an executing task keeps running, and any
		// pending start is removed.
		stopBackgroundSync(false);
		return _serviceBinder;
	}

	/**
	 * Called when the last activity is unbound
	 * @param intent the activity intent
	 * @return true so that onRebind is called on later binds
	 */
	@Override
	public boolean onUnbind(final Intent intent) {
		Timber.i("- onUnbind");
		_bound = false;
		scheduleBackgroundSyncStart(BackgroundSyncStartCondition.NORMAL);
		// Returning true makes the system call onRebind on later binds. Unbinding schedules a
		// background start.
		return true;
	}

	/**
	 * Called on a bind after at least one activity has been previously bound
	 * @param intent the activity intent
	 */
	@Override
	public void onRebind(final Intent intent) {
		Timber.i("- onRebind, thread="+Thread.currentThread().getName());
		_bound = true;
		stopBackgroundSync(false);
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		Timber.i("---Destroy");

		if(_bleDeviceScanner != null) {
			_bleDeviceScanner.close();
		}
		_bleDeviceScanner = null;

        // Pending messages are removed before the thread quits, so none runs against the destroyed
        // service.
        _serviceHandler.removeCallbacksAndMessages(null);
        if(_handlerThread != null) {
			_handlerThread.quitSafely();
        }

		final NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		super.onDestroy();
	}

	@Override
	/**
	 * Callback when a service command comes in
	 * @param intent The intent that initiated the callback
	 * @param flags Some flags, see the doc
	 * @param startId sequencing id
	 * @return 1 (sticky, always restarted)
	 */
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		//Incoming intents are passed to the handler so that all requests are funneled through
		//a single dispatcher and processed in order.
		if(intent != null) {
			Timber.i("--- onStartCommand, intent action"+intent.getAction());
			// flags and startId travel with the intent but are used only for logging in
			// handleStartCommand.
			final Message msg = _serviceHandler.obtainMessage(WHAT_START_INTENT);
			final Bundle bundle = new Bundle();
			bundle.putParcelable(ARG_INTENT, intent);
			bundle.putInt(ARG_FLAGS, flags);
			bundle.putInt(ARG_START_ID, startId);
			msg.setData(bundle);
			_serviceHandler.sendMessage(msg);
		}
		//This handles the case where the service is restarted by the OS after a prior kill
		else {
			// A START_STICKY restart after a kill arrives with a null intent. Ongoing
			// notifications from before are cancelled, and a background start is scheduled only if
			// background sync or the UI is active.
			Timber.i(" -- onStartCommand, intent==null");
			final NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			if(isBackgroundSyncEnabled() || isUiActive()) {
				scheduleBackgroundSyncStart(BackgroundSyncStartCondition.NORMAL);
			}
		}

		// START_STICKY makes the system recreate the service after a kill and call this with a
		// null intent.
		return START_STICKY;
	}

	/**
	 * Process a start command message. Start commands are processed on the handler. This
	 * allows us to force the intents through a single synchronization point, which we require for ease of
	 * programming.
	 * @param message The message to process
	 */
	private void handleMessage(final Message message) {
		// Runs on the handler's looper, so every start command and binder request is handled here
		// one at a time.
		Timber.i("handleMessage, what="+message.what);
		Bundle bundle;
		switch(message.what) {
			case WHAT_START_INTENT:
				bundle = message.getData();
				final Intent intent = bundle.getParcelable(ARG_INTENT);
				final int flags = bundle.getInt(ARG_FLAGS);
				final int startId = bundle.getInt(ARG_START_ID);
				if(intent != null) {
					handleStartCommand(intent, flags, startId);
				}
				break;

			case WHAT_START_SCAN:
				final Bundle data = message.getData();
				final List<BleScanFilter> filters = data.getParcelableArrayList(EXTRA_SCAN_FILTERS);
				startScan(filters,
						data.getBoolean(EXTRA_CLEAR),
						data.getLong(EXTRA_TIMEOUT),
						true,
						data.getLong(EXTRA_SCAN_REPORT_DELAY));
				break;

			case WHAT_STOP_SCAN:
				stopScan();
				break;

			case WHAT_STOP_AND_CLEAR:
				stopAndClear();
				break;

			case WHAT_TASK_ENQUEUED:
				handleTaskQueueTop(null);
				break;

			case WHAT_SEND_TASK_MESSAGE: {
				final Bundle data2 = message.getData();
				final MacAddress address = data2.getParcelable(EXTRA_MAC_ADDRESS);
				sendTaskMessage(address, data2.getInt(EXTRA_RESPONSE_CODE), data2.getBundle(EXTRA_TASK_MESSAGE));
				break;
			}
			case WHAT_SCHEDULE_TASK:
				scheduleTask((BleServiceTask) message.obj, message.arg1);
				break;

			case WHAT_CANCEL_TASK:
				cancelTask((MacAddress)message.obj, message.arg1);
				break;

			case WHAT_START_BACKGROUND_SYNC:
				// Conditions are checked again when the delayed message fires, since a client may
				// have bound or a connection opened during the delay.
				if(!_bound && !isConnectionOpen() && (isBackgroundSyncEnabled() || isUiActive())) {
					startBackgroundSync();
				}
				break;

			case WHAT_CLOSE_CONNECTION:
				closeConnection();
				break;

			case WHAT_ABORT_TASK:
				// arg2 carries forceConnectionClosed as 1 or 0.
				abortTask((MacAddress)message.obj, message.arg1, message.arg2 > 0 ? true : false);
				break;

			case WHAT_POST_CLOSE_TIMEOUT:
				//The post-close inhibit period has passed, we are ready to go
				reportConnectionReady(true);
				break;
		}
	}

	/**
	 * Process a start command. Start commands are processed on the handler. This
	 * allows us to force the intents through a single synchronization point, which we require for ease of
	 * programming.
	 * @param intent The intent that initiated the callback
	 * @param flags Some flags, see the doc
	 * @param startId sequencing id
	 */
	@WorkerThread
	private void handleStartCommand(final Intent intent, final int flags, final int startId) {

		Timber.i("handleStartCommand, action=%s  flags=%d  startId=%d", intent.getAction(), flags, startId);

		// Actions not listed here are ignored.
		switch(intent.getAction()) {
			case ACTION_START:
				final List<BleScanFilter> filters = intent.getParcelableArrayListExtra(EXTRA_SCAN_FILTERS);
				startScan(filters,
						intent.getBooleanExtra(EXTRA_CLEAR, false),
						intent.getLongExtra(EXTRA_TIMEOUT, 0L),
						true,
						intent.getLongExtra(EXTRA_SCAN_REPORT_DELAY, 0));
				break;

			case ACTION_STOP:
				stopScan();
				// Only the scan stops; scheduled tasks and any pending background start are kept.
				_backgroundSyncActive = false;
				break;

			case ACTION_INIT:
				// Schedules a start only when nothing is bound and background sync or the UI is
				// active.
				if(!_bound && (isBackgroundSyncEnabled() || isUiActive())) {
					scheduleBackgroundSyncStart(BackgroundSyncStartCondition.NORMAL);
				}
				break;

			case ACTION_EXIT:
				stopScan();
				stopTimeService();
				closeConnection();
				// EXTRA_CLEAR defaults to true here, so a plain exit also erases the stored
				// background sync specs.
				if(intent.getBooleanExtra(EXTRA_CLEAR, true)) {
					setBackgroundSync(false, null);
				}
				reportExiting();
				// Dropping all queued messages after the exit broadcast discards any later
				// commands and any delayed background start before stopSelf.
				_serviceHandler.removeCallbacksAndMessages(null);
				stopSelf();
				break;

			case ACTION_CLOSE:
				closeConnection();
				break;

			case ACTION_RESTART:
				stopAndClear();
				if(_bleDeviceScanner != null)
				{
					_bleDeviceScanner.restartAdapter();
				}
				break;

			case ACTION_BACKGROUND_SYNC: {
				final boolean enableSync = intent.getBooleanExtra(EXTRA_ENABLE_BACKGROUND_SYNC, false);
				if(enableSync) {
					final List<PendingSyncSpec> syncSpecs = intent.getParcelableArrayListExtra(EXTRA_BACKGROUND_SYNC_SPECS);
					setBackgroundSync(true, syncSpecs);
					// Scheduled here only when nothing is bound and the UI is inactive. Otherwise
					// the start waits for onUnbind or an ACTION_UI_ACTIVE command.
					if(!_bound && !isUiActive()) {
						scheduleBackgroundSyncStart(BackgroundSyncStartCondition.NORMAL);
					}
				}
				else {
					setBackgroundSync(false, null);
					if(!isUiActive()) {
						// force=true stops the background sync even while a task is executing.
						stopBackgroundSync(true);
					}
				}
				break;
			}

			case ACTION_REFRESH_SYNC:
				startBackgroundSync();
				break;

			case ACTION_QUERY_STATUS: {
				final int responseCode = intent.getIntExtra(EXTRA_RESPONSE_CODE, 0);
				reportStatus(responseCode);
				// EXTRA_INHIBIT_BACKGROUND pushes back a pending background start. The pending
				// start is removed and, if background sync is enabled, scheduled again.
				if(intent.getBooleanExtra(EXTRA_INHIBIT_BACKGROUND,false)) {
					stopBackgroundSync(false);
					if(isBackgroundSyncEnabled()) {
						scheduleBackgroundSyncStart(BackgroundSyncStartCondition.NORMAL);
					}
				}
				break;
			}

			case ACTION_UI_ACTIVE:
				// The UI-active flag travels in EXTRA_INHIBIT_BACKGROUND.
				_uiActive = intent.getBooleanExtra(EXTRA_INHIBIT_BACKGROUND, false);
				if(_uiActive) {
					// While the UI is active, startBackgroundSync syncs only this spec instead of
					// the stored ones, using this report delay.
					_foregroundSyncSpec = intent.getParcelableExtra(EXTRA_PENDING_SYNC);
					_scanReportDelay = intent.getLongExtra(EXTRA_SCAN_REPORT_DELAY, 0L);
					scheduleBackgroundSyncStart(BackgroundSyncStartCondition.NORMAL);
				}
				else {
					_foregroundSyncSpec = null;
					if(isBackgroundSyncEnabled()) {
						scheduleBackgroundSyncStart(BackgroundSyncStartCondition.NORMAL);
					}
					else {
						stopBackgroundSync(false);
					}
				}
				break;

			case ACTION_REPORT_SCAN_RESULTS:
				reportFullScanResults();
				break;

			case ACTION_STOP_SYNC:
				abortSyncService();
				break;
		}
	}

	/**
	 * Start a scan for devices using the given BLE scan filters.
	 * @param filters The filters that the scan will use to detect qualifying devices.
	 * @param clearFirst True to clear all queued and running tasks.
	 * @param timeout The scan timeout period in milliseconds. 0 means do not time out.
	 * @param foreground Specifies if this scan is running in the foreground.
	 * @param reportDelay If 0, scan results are reported as they arrive. Otherwise, scan results
	 *	                  are reported by way of a batch action.
	 */
	private void startScan(final List<BleScanFilter> filters, final boolean clearFirst, final long timeout, final boolean foreground, final long reportDelay) {

		final boolean isScanning = isScanning();
		Timber.w("----> Start scan called, already scanning=%b, timeout=%d, clearFirst=%b", isScanning, timeout, clearFirst);

		//If we are already scanning, just reset the timeout
		if(isScanning) {
			_bleDeviceScanner.resetTimeout(timeout);
		}
		else {
            _commLog.log(new BleScanStartLogItem(timeout, foreground, clearFirst));
			if(clearFirst) {
				Timber.i("Searching for existing tasks, address map entries=%d", _macAddressMap.size());
				clearTasks(true);
			}
			_scanFilters = filters;
			_scanReportDelay = reportDelay;
			startScanRaw(filters, timeout, foreground, reportDelay);
			// Progress of 1 percent with no task marks the search phase for ACTION_PROGRESS
			// listeners.
			reportProgress(null, 1, getString(R.string.ble_progress_searching));
		}
	}

	/**
	 * Restart a scan suspended by a protocol scan request. This simply restarts the inline scan
	 * using the filters used to start the prior scan.
	 * @param timeout The timeout in milliseconds. 0 indicates no timeout.
	 */
	private void restartScan(final long timeout, final BogeyInfo requestingBogey, final boolean foreground) {
		// Reuses the filters and report delay saved by the last startScan.
		_bleDeviceScanner.stopScan();
		startScanRaw(_scanFilters, timeout, foreground, _scanReportDelay);
	}

	/**
	 * Start scanning for devices, used internally
	 * @param filters The list of filters to apply
	 * @param timeout The scan timeout, 0 for no timeout
	 * @param foreground If true, the scan uses the foreground scan mode (2); otherwise, the background mode (1)
	 * @param reportDelay The delay before reporting scan results
	 */
	private void startScanRaw(final List<BleScanFilter> filters, final long timeout, final boolean foreground, final long reportDelay) {
		try {
			_bleDeviceScanner.startScan(new BleDeviceScanner.BleScanCallback() {
				@Override
				public void onScanResult(final BleScanResult result, final int filterMask) {
					processScanResult(result, filterMask);
				}

				@Override
				public void onError(final int errorCode) {
					_commLog.log(new ScanErrorLogItem(errorCode, timeout, filters != null ? filters.toString() : "-null-"));

					//Scan error codes: 1 = scan timeout, 4 = adapter disabled, 5 = location disabled
					if(errorCode == ERROR_TIMEOUT) {
						if(_currentTask == null) {
							// A timeout becomes a state-change error only when no task is current.
							// The full result table is broadcast either way.
							reportStateChange(false, R.string.ble_error_scan_timeout);
						}
						reportFullScanResults();
					}
					else if(errorCode == ERROR_ADAPTER_TURNED_OFF) {
						reportStateChange(false, R.string.ble_error_adapter_disabled);
					}
					else if(errorCode == ERROR_LOCATION_TURNED_OFF) {
						reportStateChange(false, R.string.ble_error_location_disabled);
					}
					else {
						//TODO - need to detect error condition and restart adapter
						reportStateChange(false, R.string.ble_error_scan_error);
					}
				}
			}, filters, timeout, (foreground ? BleDeviceScanner.SCAN_MODE_FOREGROUND : BleDeviceScanner.SCAN_MODE_BACKGROUND), reportDelay);
			reportStateChange(true, 0);
		}
		catch(final Exception e) {

			//If the scan could not be started, recreate the scanner and try again
			Timber.e("Scanning invoked on a null virtual method");
			// The scanner is recreated and the start retried once; the retry is not caught, so a
			// second failure propagates to the caller.
			if(_bleDeviceScanner != null) {
				_bleDeviceScanner.close();
			}
			_bleDeviceScanner = BleDeviceScanner.createInstance(this, new BleDeviceScanner.AdapterStateChangeCallback() {
				@Override
				public void onAdapterStateChange(final int state) {
					doOnAdapterStateChange(state);
				}

				@Override
				public void onLocationAdapterStateChange(final int stateFlags) {
					reportLocationStatus();
				}
			});
			_bleDeviceScanner.startScan(new BleDeviceScanner.BleScanCallback() {
				@Override
				public void onScanResult(final BleScanResult result, final int filterMask) {
					processScanResult(result, filterMask);
				}

				@Override
				public void onError(final int errorCode) {
					_commLog.log(new ScanErrorLogItem(errorCode, timeout, filters != null ? filters.toString() : "-null-"));

					if(errorCode == ERROR_TIMEOUT) {
						if(_currentTask == null) {
							reportStateChange(false, R.string.ble_error_scan_timeout);
						}
						reportFullScanResults();
					}
					else if(errorCode == ERROR_ADAPTER_TURNED_OFF) {
						reportStateChange(false, R.string.ble_error_adapter_disabled);
					}
					else if(errorCode == ERROR_LOCATION_TURNED_OFF) {
						reportStateChange(false, R.string.ble_error_location_disabled);
					}
					else {
						//TODO - need to detect error condition and restart adapter
						reportStateChange(false, R.string.ble_error_scan_error);
					}
				}
			}, filters, timeout, (foreground ? BleDeviceScanner.SCAN_MODE_FOREGROUND : BleDeviceScanner.SCAN_MODE_BACKGROUND), reportDelay);
			reportStateChange(true, 0);
		}
	}

	/**
	 * Stop an ongoing Bluetooth scan.
	 */
	private void stopScan() {
		Timber.i("stopScan, isScanningEnabled=" + isScanning());
		if(isScanning()) {
			_bleDeviceScanner.stopScan();
			reportStateChange(false, 0);
		}
	}

	/**
	 * Stop a scan and clear all tasks
	 */
	private void stopAndClear() {
		stopScan();
		clearTasks(false);
		stopForeground(true);
	}

	/**
	 * Clear all tasks and pending tasks.
	 * @param deferUnexecuted If true, tasks that have not run yet are moved to the deferred queue.
	 */
	private void clearTasks(boolean deferUnexecuted) {

		// Either way, tasks that have not run are moved into the deferred list, one per response
		// code. false only drops what was deferred before. Running tasks are cancelled, and
		// finished ones are discarded with the map.
		synchronized(_mapMonitor) {

			if(!deferUnexecuted) {
				_deferredTasks.clear();
			}
			if(_currentTask != null) {
				// abort(true) forces the current task's connection closed, and its notification is
				// cleared here.
				_currentTask.abort(true);
				clearTaskNotification(_currentTask);
				_currentTask = null;
			}

			for(final BogeyInfo bi : _macAddressMap.values()) {

				for(int i = 0; i < bi.tasks().size(); i++) {
					final BleServiceTask task = bi.tasks().valueAt(i);
					if(task != null) {
						if(!task.isRunning() && !task.isComplete()) {
							addTaskToDeferredQueue(task);
						}
						else if(task.isRunning()) {
							Timber.e("   Found task running, canceling: %s", task);
							task.cancel();
						}
					}
				}

				bi.tasks().clear();
			}

			_taskExecutionQueue.clear();
			_macAddressMap.clear();
		}
	}

	/**
	 * Is a BLE scan currently running?
	 * @return True if a scan is currently running.
	 */
	private boolean isScanning() {
		return (_bleDeviceScanner != null) && _bleDeviceScanner.isScanningEnabled();
	}

	private boolean isScanningActive() { return (_bleDeviceScanner != null) && _bleDeviceScanner.isScanningActive(); }

	/**
	 * Is a task currently running?
	 * @return True if a task is currently running.
	 */
	private boolean isExecuting() {
		return ((_currentTask != null) && _currentTask.isRunning()) || (_taskExecutionQueue.size() > 0);
	}

	/**
	 * Fetches the list of scan results. This synchronizes on the map
	 * holding the results.
	 * @return The device states of all devices seen.
	 */
	private List<BleServiceDeviceState> getAllResults() {
		// Held while copying, so scan processing cannot change the map during the copy.
		synchronized(_mapMonitor) {
			Timber.i("GetAllResults: num in map="+_macAddressMap.size());
			final List<BleServiceDeviceState> stateList = new ArrayList<>();
			for(final BogeyInfo bogey : _macAddressMap.values()) {
				stateList.add(new BleServiceDeviceState.Builder()
						.setBleLastScanResult(bogey.getLastScanResult())
						.setWorking(bogey.isTaskRunning())
						.build());
			}
			return stateList;
		}
	}

	/**
	 * Client initiates this call to send a task-specific message bundle to the service
	 * @param address The MAC address of the target
	 * @param responseCode The response code
	 * @param message A bundle containing task-specific message elements
	 */
	private void sendTaskMessage(final MacAddress address, final int responseCode, final Bundle message) {

		final BogeyInfo bogey = _macAddressMap.get(address);
		// Delivered only to the task running on that device, and only if its response code
		// matches. Otherwise the message is dropped.
		if(bogey != null) {

			final BleServiceTask task = bogey.getRunningTask();
			if((task != null) && (task.getResponseCode() == responseCode)) {
				task.sendMessage(message);
			}
		}
	}

	/**
	 * Updates the per-device scan result structure, potentially informs the UI of the change.
	 * @param scanResult The scan result received
	 * @param mask The scan filter mask of the result
	 */
	private void processScanResult(final BleScanResult scanResult, final int mask) {

		Timber.i("-- scanResult=%s, mask=%x", scanResult, mask);
		if(scanResult.getBluetoothDevice() != null) {
			Timber.i("  Bond stat="+scanResult.getBluetoothDevice().getBondState());
		}

		synchronized(_mapMonitor) {
			if(_macAddressMap.containsKey(scanResult.getMacAddress())) {

				final BogeyInfo bogey = _macAddressMap.get(scanResult.getMacAddress());
				bogey.setLastScanResult(scanResult, mask);
				if(bogey.isTaskRunning()) {
					final BleServiceTask task = bogey.getRunningTask();
					// A task that requested a scan gets the new result and its request tag. The
					// flag is cleared first, so a later result does not restart it again.
					if(bogey.isTaskRequestingScan()) {
						bogey.setTaskRequestedScan(false, null);
						task.restart(scanResult, bogey.getScanRequestObject());
					}
					else {
						//A task is running on this device and did not request a scan
						stopScan();
					}
				}
				else {
					for(int i = 0; i < bogey.tasks().size(); i++) {
						final BleServiceTask task = bogey.tasks().valueAt(i);
						// Tasks scheduled without FLAG_TASK_START_IMMEDIATE wait here until a
						// result for their device arrives and they report ready. enqueueTask
						// ignores tasks already queued.
						if((task != null) && task.isReadyToRun()) {
							enqueueTask(task);
						}
					}
				}

				reportScanResult(bogey, UPDATE_CHANGED);
			}
			else {
				Timber.i("New device seen, address=" + scanResult.getBluetoothDevice().getAddress() +
						", name=" + scanResult.getDeviceName() + ": " + StringUtilities.toHex(scanResult.getDeviceName()));
				final BogeyInfo bogey = new BogeyInfo(scanResult, mask);
				_macAddressMap.put(bogey.getMacAddress(), bogey);

				reportScanResult(bogey, UPDATE_ADDED);

				//If we have a new device seen, check to see that we don't have any deferred tasks
				//that might apply to it now that the device is seen.
				Timber.i("checking deferred tasks, queue size=" + _deferredTasks.size());
				// Only deferred tasks that both match this result and are ready are moved; the
				// rest stay deferred. The target address is set from the result because a deferred
				// task may have none.
				for(final Iterator<BleServiceTask> iterator = _deferredTasks.iterator(); iterator.hasNext(); ) {
					BleServiceTask task = iterator.next();
					if(task.matches(scanResult)) {
						if(task.isReadyToRun()) {
							task.setTargetAddress(scanResult.getMacAddress());
							bogey.tasks().put(task.getResponseCode(), task);
							enqueueTask(task);
							iterator.remove();
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches the ArrayList of scan results. This synchronizes on the map
	 * holding the results.
	 * @return The device states of all devices seen.
	 */
	private ArrayList<BleServiceDeviceState> getScanResults() {
		synchronized(_mapMonitor) {
			final ArrayList<BleServiceDeviceState> list = new ArrayList<>();
			for(final BogeyInfo bi : _macAddressMap.values()) {
				list.add(bi.getDeviceState());
			}
			return list;
		}
	}

	/**
	 * Sends a broadcast to interested objects telling them that we have transitioned in or out of a scan.
	 * @param state A boolean that contains the new scan state.
	 * @param errorSid If 0, there is no error, otherwise, this is the resource id of the error message
	 */
	private void reportStateChange(final boolean state, @StringRes final int errorSid) {
		Timber.i("Broadcasting state change, state=" + state + " errorCode=" + safelyLoadErrorString(errorSid));
		final Intent intent = new Intent(ACTION_STATE_CHANGE);
		intent.putExtra(EXTRA_SCAN_STATE, state);
		if(errorSid != 0) {
			intent.putExtra(EXTRA_ERROR_MSG_SID, errorSid);
			intent.putExtra(EXTRA_ERROR_MSG_ARG,"");
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Sends a broadcast that contains a single scan result
	 * @param bogey The target device
	 * @param change One of the above constants, indicating if the device was added to the scan result list or updated.
	 */
	private void reportScanResult(final BogeyInfo bogey, final int change) {
		final BleServiceDeviceState deviceState = bogey.getDeviceState();

		final Intent intent = new Intent(ACTION_DEVICE_UPDATE);
		intent.putExtra(EXTRA_DEVICE_STATE, deviceState);
		// _lastDeviceStateReported keeps this state for getLastScanReport.
		intent.putExtra(EXTRA_MAC_ADDRESS, deviceState.getLastScanResult().getMacAddress());
		intent.putExtra(EXTRA_UPDATE_TYPE, change);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		_lastDeviceStateReported = deviceState;
	}

	/**
	 * Sends a broadcast that contains the complete table of scan results
	 */
	private void reportFullScanResults() {
		final ArrayList<BleServiceDeviceState> deviceStates = getScanResults();

		Timber.i("broadcasting full scan results: %s", deviceStates);

		final Intent intent = new Intent(ACTION_SCAN_RESULTS);
		intent.putParcelableArrayListExtra(EXTRA_DEVICE_STATE_LIST, deviceStates);
		intent.putExtra(EXTRA_SCAN_STATE, isScanning());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * @param address The target address that this message pertains to
	 * @param task The task that is starting
	 */
	private void reportTaskStarted(final MacAddress address, final BleServiceTask task) {
		final Intent intent = new Intent(ACTION_TASK_STARTED);
		intent.putExtra(EXTRA_MAC_ADDRESS, address);
		intent.putExtra(EXTRA_RESPONSE_CODE, task.getResponseCode());
		intent.putExtra(EXTRA_TASK_NAME, task.getClass().getName());
		intent.putExtra(EXTRA_TASK_FUNCTION, EnumUtilities.toName(task.getTaskFunction()));
		intent.putExtra(EXTRA_BACKGROUND_TASK, task.isBackgroundTask());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Send a broadcast that specifies that a task is complete, either successfully or with an error.
	 * @param address The target address that this message pertains to
	 * @param task The task that completed
	 * @param errorSid The error message resource ID string
	 * @param errorMsgArg An argument used to fill in the message response argument
	 * @param connectionMetadata Connection metadata, which may possibly be null.
	 */
	private void reportTaskCompletion(final MacAddress address, final BleServiceTask task, @StringRes final int errorSid, final String errorMsgArg, final ConnectionMetadata connectionMetadata) {

		// The result is forwarded first, then the background completion schedules any restart, and
		// the broadcast goes out last.
		if(task.isForwardResultToProcessingService()) {
			forwardResultToBackgroundProcessor(task);
		}

		final int responseCode = task.getResponseCode();
		reportBackgroundSyncComplete(address, responseCode, errorSid, errorMsgArg);

		final Intent intent = new Intent(ACTION_TASK_COMPLETE);
		intent.putExtra(EXTRA_MAC_ADDRESS, address);
		intent.putExtra(EXTRA_RESPONSE_CODE, responseCode);
		intent.putExtra(EXTRA_TASK_NAME, task.getClass().getName());
		intent.putExtra(EXTRA_TASK_FUNCTION, EnumUtilities.toName(task.getTaskFunction()));
		intent.putExtra(EXTRA_ERROR_MSG_SID, errorSid);
		intent.putExtra(EXTRA_ERROR_MSG_ARG, errorMsgArg);
		intent.putExtra(EXTRA_BACKGROUND_TASK, task.isBackgroundTask());
		intent.putExtra(EXTRA_CONNECTION_METADATA, connectionMetadata);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * @param task The task associated with the callback - can be null in the case of a scan task
	 * @param percent The percent complete of the task
	 * @param message A description of the execution state, which can be moved into an error
	 * message on the client if required.
	 */
	protected void reportProgress(final BleServiceTask task, final int percent, final String message) {
		reportBackgroundProgress(task, percent, message);

		final Intent intent = new Intent(ACTION_PROGRESS);
		if(task != null) {
			if(task.getTargetAddress() != null) {
				intent.putExtra(EXTRA_MAC_ADDRESS, task.getTargetAddress());
			}
			intent.putExtra(EXTRA_RESPONSE_CODE, task.getResponseCode());
			if(task.getNotificationID() != 0) {
				// The bar's maximum is 100, so percent is expected in 0 to 100. Only the
				// notification held in _taskNotificationBuilder is updated.
				if(task.getNotificationShowProgress() && (_taskNotificationBuilder != null)) {
					_taskNotificationBuilder.setProgress(100, percent, false);
					final NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(task.getNotificationID(), _taskNotificationBuilder.build());
				}
			}

			//Note that this is protected against a condition where users back out
			//in the middle of a sync
			try {
				_commLog.log(new SyncProgressLog(message, percent, _macAddressMap.get(task.getTargetAddress()).getDeviceName()));
			}
			catch(final Exception e) {
				_commLog.log(new SyncProgressLog(message, percent, "User has backed out"));
			}

		}
		intent.putExtra(EXTRA_PROGRESS_PERCENT, percent);
		intent.putExtra(EXTRA_PROGRESS_MESSAGE, message);
		intent.putExtra(EXTRA_RSSI, _lastRssi);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Callback for reading signal strength
	 * @param rssi The RSSI value read on the connection
	 */
	protected void reportRssi(final int rssi) {
		final Intent intent = new Intent(ACTION_RSSI);
		intent.putExtra(EXTRA_RSSI, rssi);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Report a notice from the currently running task
	 * @param address The address that is the target of the task
	 * @param responseCode The response code of the task
	 * @param notice The task-specific bundle containing details on the notice
	 */
	protected void reportNotice(final MacAddress address, final int responseCode, final Bundle notice) {
		final Intent intent = new Intent(ACTION_TASK_NOTICE);
		if(address != null) {
			intent.putExtra(EXTRA_MAC_ADDRESS, address);
		}
		intent.putExtra(EXTRA_RESPONSE_CODE, responseCode);
		intent.putExtra(EXTRA_TASK_NOTICE, notice);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Reports service shutdown
	 */
	private void reportExiting() {
		final Intent intent = new Intent(ACTION_EXITING);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void reportLocationStatus() {
		final Intent responseIntent = new Intent(ACTION_GPS_STATE_CHANGE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
		reportStatus(0);
	}

	/**
	 * Can be used by the foreground activity to query the current state of BLE services
	 * @param responseCode Sent by the client to link the client request to the response.
	 */
	private void reportStatus(final int responseCode) {
		final int status = getStatusFlags();
		// Broadcasts only when the status differs from the last report, unless a client passed a
		// nonzero response code, which always gets an answer. _lastStatusReported starts at 0, so
		// the first nonzero status is always sent.
		if((status != _lastStatusReported) || (responseCode != 0)) {
			Timber.i("----- query status, status=" + status);
			final Intent responseIntent = new Intent(ACTION_STATUS_REPORT)
					.putExtra(EXTRA_SERVICE_STATUS, status)
					.putExtra(EXTRA_READY_TO_SYNC, isStatusReady())
					.putExtra(EXTRA_RESPONSE_CODE, responseCode);
			LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
			_lastStatusReported = status;
		}
	}

	/**
	 *
	 * @return A status word that contain various status flag bits. This bit can be used to determine the state of the
	 * background sync system.
	 */
	private int getStatusFlags() {
		Timber.i("getStatusFlags, scanner=" + _bleDeviceScanner);
		int status;
		// Uses isScanningActive, whereas isScanning checks isScanningEnabled.
		status = isScanningActive() ? STATUS_SCANNING : 0;
		status |= isExecuting() ? STATUS_TASK_EXECUTING : 0;
		status |= isConnectionOpen() ? STATUS_CONNECTED : 0;
		status |= isBackgroundSyncEnabled() ? STATUS_BACKGROUND_SYNC_ENABLED : 0;
		status |= _backgroundSyncActive ? STATUS_BACKGROUND_ACTIVE : 0;
		status |= ((_timeServer != null) && _timeServer.isRunning()) ? STATUS_CTS_ACTIVE : 0;
		status |= !isConnectionReady() ? STATUS_CONNECTION_NOT_READY : 0;
		// With no scanner, both STATUS_BLUETOOTH_DISABLED and STATUS_LOCATION_DISABLED are set and
		// STATUS_ADAPTER_BUSY is not.
		status |= ((_bleDeviceScanner != null) && (!_bleDeviceScanner.isAdapterActive())) ? STATUS_ADAPTER_BUSY : 0;
		status |= ((_bleDeviceScanner != null) && (_bleDeviceScanner.isAdapterLogicallyEnabled())) ? 0 : STATUS_BLUETOOTH_DISABLED;
		status |= isBackgroundSyncStartDelayed() ? STATUS_BACKGROUND_SYNC_START_DELAYED : 0;
		status |= ((_bleDeviceScanner != null) && (_bleDeviceScanner.isLocationServiceEnabled())) ? 0 : STATUS_LOCATION_DISABLED;
		return status;
	}

	/**
	 *
	 * @return True if there is no activity currently executing, and we are ready to start a new comm session
	 */
	private boolean isStatusReady() {
		// Ready means none of the STATUS_BUSY_MASK bits are set.
		return ((getStatusFlags() & STATUS_BUSY_MASK) == 0);
	}

	/**
	 * This method provides a way for the foreground to get a scan report prior
	 * to a UI-based sync, so we don't need to run another scan after the sync.
	 * @return The most recently reported device state, or null if none was reported.
	 */
	private BleServiceDeviceState getLastScanReport() {
		return _lastDeviceStateReported;
	}

	/**
	 * This attempts to load a safe string from the resources, taking care to behave sensibly if
	 * a safe string can't be loaded.
	 * @param id The string resource ID
	 * @return The string, or the ID as text if it can't be loaded
	 */
	private String safelyLoadErrorString(@StringRes final int id) {
		String message;
		// Ids of 0 or less are not looked up. Callers pass 0 for no error, which logs as "0".
		if(id <= 0) {
			message = Integer.toString(id);
		}
		else {
			try {
				message = getString(id);
			}
			catch(final Exception e) {
				message = Integer.toString(id);
			}
		}

		return message;
	}

	/**
	 * Schedules a protocol task using the specified target MAC address.
	 * @param task the task to schedule
	 * @param flags Flags control the behavior of the task scheduling. FLAG_TASK_REPLACE_EXISTING
	 *              indicates that an existing task on this address can be replaced, removing the prior
	 *              task. In addition, FLAG_TASK_START_IMMEDIATE indicates that the task should be
	 *              queued for execution right away. The flag can be 0.
	 * @return True if the task was queued, false if there was an existing task scheduled
	 */
	private boolean scheduleTask(final BleServiceTask task, final int flags) {

		boolean queued = true;
		Timber.i("-- Schedule task, flags=" + flags +
				" task=" + task.getClass().getName() + " mac=" + task.getTargetAddress());

		final boolean replace = ((flags & ServiceBinder.FLAG_TASK_REPLACE_EXISTING) == ServiceBinder.FLAG_TASK_REPLACE_EXISTING);
		final boolean immediate = ((flags & ServiceBinder.FLAG_TASK_START_IMMEDIATE) == ServiceBinder.FLAG_TASK_START_IMMEDIATE);
		synchronized(_mapMonitor) {
			BleServiceTask currentTask = null;
			//See if we can find the target MAC address
			final MacAddress targetAddress = task.getTargetAddress();
			// A task with no target address, or for a device not seen since the last clear, is
			// deferred and the call still returns true.
			if((targetAddress == null) || !_macAddressMap.containsKey(targetAddress)) {

				//If the target device is not yet in the map, we defer the task
				addTaskToDeferredQueue(task);

				//Later, when a scan result is seen with the matching characteristics of the task queued above,
				//it will be moved
			}
			else {
				final BogeyInfo bogey = _macAddressMap.get(task.getTargetAddress());

				currentTask = bogey.tasks().get(task.getResponseCode());
				// Without FLAG_TASK_REPLACE_EXISTING, an existing task with the same response code
				// wins and false is returned. With it, the old task is cancelled and removed from
				// the device and the execution queue. Clearing _currentTask lets the queue start
				// its next task.
				if((currentTask == null) || replace) {
					//TODO - do we need to only cancel and remove the task, or do we also need to remove
					//anything from the running task queue that could have may have been started?
					if(currentTask != null) {
						currentTask.cancel();
						bogey.tasks().remove(currentTask.getResponseCode());
						_taskExecutionQueue.remove(currentTask);

						//If the replaced task is the currently executing task, clear it out
						if(_currentTask == currentTask) {
							currentTask.cancel();
							_currentTask = null;
						}
					}
					Timber.i("adding task to bogey: %s", task);
					bogey.tasks().put(task.getResponseCode(), task);
					// Without FLAG_TASK_START_IMMEDIATE, the task waits on its device until
					// processScanResult finds it ready.
					if(immediate) {
						enqueueTask(task);
					}
				}
				else {
					queued = false;
				}
			}
		}
		return queued;
	}

	/**
	 * Adds a task to the deferred queue, replacing and clearing out any prior existing task
	 * with the same response code.
	 * @param task	The task to be added to the deferred queue.
	 */
	private void addTaskToDeferredQueue(final BleServiceTask task) {
		// At most one deferred task per response code: an older one with the same code is dropped,
		// and the new one goes to the end.
		final Iterator<BleServiceTask> iterator = _deferredTasks.listIterator();

		while(iterator.hasNext()) {
			final BleServiceTask existingTask = iterator.next();
			if(existingTask.getResponseCode() == task.getResponseCode()) {
				iterator.remove();
			}
		}

		Timber.i("adding task to deferred queue, task=" + task);
		_deferredTasks.add(task);
	}

	/**
	 * Find a task that matches the specified response code.
	 * @param address The MAC address of the target BLE device.
	 * @param responseCode The response code for the target task.
	 * @return The matching task, if any.
	 */
	private BleServiceTask getScheduledTask(final MacAddress address, final int responseCode) {
		synchronized(_mapMonitor) {

			// When the device is in the map, only its table is searched; a deferred task for that
			// address and code is not found.
			if(!_macAddressMap.containsKey(address)) {
				for(final Iterator<BleServiceTask> iterator = _deferredTasks.iterator(); iterator.hasNext(); ) {
					final BleServiceTask task = iterator.next();
					if((task.getTargetAddress() != null) && task.getTargetAddress().equals(address) && (task.getResponseCode() == responseCode)) {
						return task;
					}
				}
				return null;
			}
			else {
				return _macAddressMap.get(address).tasks().get(responseCode);
			}
		}
	}

	/**
	 * Cancel the task that matches the specified response code and clear it out of the task queue.
	 * @param address The target address to search for the matching task.
	 * @param responseCode The response code to search for within the task queue.
	 * @return True if a task was canceled, false otherwise.
	 */
	private boolean cancelTask(final MacAddress address, final int responseCode) {

		boolean taskCancelled;

		synchronized(_mapMonitor) {
			// A known device with no task of this code also falls through to the deferred list.
			if(!_macAddressMap.containsKey(address) || (_macAddressMap.get(address).tasks().get(responseCode) == null) )
			{
				taskCancelled = false;
				for(final Iterator<BleServiceTask> iterator = _deferredTasks.iterator(); iterator.hasNext(); ) {
					final BleServiceTask task = iterator.next();
					if((task.getTargetAddress() != null) && task.getTargetAddress().equals(address) && (task.getResponseCode() == responseCode)) {
						iterator.remove();
						taskCancelled = true;
						break;
					}
				}
			}
			else {
				taskCancelled = true;
				final BleServiceTask task = _macAddressMap.get(address).tasks().get(responseCode);
				task.cancel();
				_macAddressMap.get(address).tasks().remove(responseCode);
				_taskExecutionQueue.remove(task);
			}

			return taskCancelled;
		}
	}

	/**
	 * Abort a running task, which forces the task to exit immediately, potentially leaving the
	 * connection in an inconsistent state.
	 * @param address The address to abort.
	 * @param responseCode The response code of the task to abort.
	 * @param forceConnectionClosed If true, the Bluetooth connection should be forced closed.
	 * @return True if the task was aborted; false otherwise.
	 */
	private boolean abortTask(final MacAddress address, final int responseCode, final boolean forceConnectionClosed) {

		boolean taskAborted;
		synchronized(_mapMonitor) {
			// The aborted task stays in the device's table; only its notification is cleared here.
			if(_macAddressMap.containsKey(address) && _macAddressMap.get(address).tasks().get(responseCode) != null) {
				taskAborted = true;
				final BleServiceTask task = _macAddressMap.get(address).tasks().get(responseCode);
				task.abort(forceConnectionClosed);
				clearTaskNotification(task);
			}
			else {
				taskAborted = false;
				for(final Iterator<BleServiceTask> iterator = _deferredTasks.iterator(); iterator.hasNext(); ) {
					final BleServiceTask task = iterator.next();
					if((task.getTargetAddress() != null) && task.getTargetAddress().equals(address) && (task.getResponseCode() == responseCode)) {
						iterator.remove();
						taskAborted = true;
						break;
					}
				}
			}
		}
		return taskAborted;
	}

	/**
	 * Enqueues a background task to execute. If the task being enqueued
	 * is already on the queue, it is ignored. Otherwise, it will
	 * automatically start if no other task is running.
	 * @param task The task to run.
	 */
	private void enqueueTask(final BleServiceTask task) {
		Timber.i("enqueueTask, task=" + task + " previously on queue=" + _taskExecutionQueue.contains(task));
		if(!_taskExecutionQueue.contains(task)) {
			// Only a transition from an empty queue posts WHAT_TASK_ENQUEUED. Tasks added behind
			// it are started by handleTaskQueueTop when the task ahead completes or fails. A task
			// already on the queue is not added twice.
			final boolean needsToRun = (_taskExecutionQueue.size() == 0);
			_taskExecutionQueue.add(task);
			Timber.i("needs to run=" + needsToRun);
			if(needsToRun) {
				_serviceHandler.sendMessage(_serviceHandler.obtainMessage(WHAT_TASK_ENQUEUED));
			}
		}
	}

	/**
	 * Called when a task completed (all or some of the megillah); sees if there is something
	 * left that needs to run.
	 * @param completedTask TODO -- if task is non-null, we should only start the new task if this is the same as the
	 *                        head queue task. If it is not, we have an error state (we had better assert).
	 */
	private void handleTaskQueueTop(final BleServiceTask completedTask) {

		synchronized(_mapMonitor) {
			Timber.i("handleQueueTop, size=" + _taskExecutionQueue.size() + " current=" + _currentTask);

			if(completedTask != null) {
				if(_currentTask != completedTask) {
					Timber.e("Completed task doesn't match current task");
				}
				else {
					_currentTask = null;
				}
			}

			//We'll only schedule a new task if we have one TODO - should we use Peek here and only remove after it hasn't executed
			if((_taskExecutionQueue.size() > 0) && (_currentTask == null)) {

                // The scan timeout is reset with 0, the value that means no timeout when a scan is
                // started.
                if(_bleDeviceScanner != null) {
                    _bleDeviceScanner.resetTimeout(0);
                }

				//Pull one off the task execution queue and execute it
				final BleServiceTask task = _taskExecutionQueue.remove();
				Timber.i("----- removed task from execution queue %s", task);
				Timber.i("left on queue=%d", _taskExecutionQueue.size());

				// The device must be in the map. Tasks reach the execution queue only from
				// processScanResult and scheduleTask, and both need the device's entry.
				final BogeyInfo bogey = _macAddressMap.get(task.getTargetAddress());
				bogey.setRunningTask(task);

				Timber.i("starting task: " + task.getClass().getName());
				_currentTask = task;

				// Only background tasks get a notification.
				if(true == task.isBackgroundTask()) {
					displayTaskNotification(task, bogey.getDeviceName());
				}

				reportTaskStarted(bogey.getMacAddress(), task);

				//A retained engine is only reused if it still holds a connection to the address of the
				//current task. Otherwise it is dropped, and closed if it is connected to another address.
				//TODO - what if we are running a sync and we have a deferred thing come in which goes to another address?
				if(_retainedEngine != null) {
					if(!_retainedEngine.isHoldingConnection()) {
						_retainedEngine = null;
					}
					else if(!bogey.getMacAddress().equals(_retainedEngine.getMacAddress())) {
						Timber.e("retained engine is for wrong address, engine address=" + _retainedEngine.getMacAddress().toString()
								+ "  need=" + bogey.getMacAddress().toString());
						_retainedEngine.closeConnection();
						_retainedEngine = null;
					}
				}

				final TDLSProtocolEngine engine = (_retainedEngine != null
						? _retainedEngine
						: new TDLSProtocolEngine(this, new TDLSProtocolEngine.ConnectionCallback() {
					@Override
					public void onConnectionStateChange(final boolean connected) {
						doOnConnectionStateChange(connected);
					}

					@Override
					public void onReadRssi(final int rssi) {
						_lastRssi = rssi;
						reportRssi(rssi);
					}
				}));

				_runningTDLSProtocalEngine = engine;

				//Yes, this is a circular reference where the service references the engine and the engine
				//the service.
				_retainedEngine = null;
				engine.setCompletionCallback(new SequencerCallback() {
					@Override
					public void onComplete(final Object result) {
						// Cleared before the completion broadcast, so clients reacting to it see
						// the device as idle.
						bogey.setRunningTask(null);
						task.reportCompleted(result);

						clearTaskNotification(task);

						reportTaskCompletion(task.getTargetAddress(), task, 0, null, engine.getCurrentMetadata());
                        // Connection metadata goes to the processing service on both success and
                        // error.
                        BackgroundProcessingService.enqueueItemToProcess(BleScanService.this, "CONNECTION_METADATA", engine.getCurrentMetadata(), null);

						// A connection the engine keeps open is parked in _retainedEngine with the
						// holding callback, so the next task for the same address can reuse it.
						// isConnectionOpen reports it as open until it is closed.
						if(engine.isHoldingConnection()) {
							_retainedEngine = engine;
							_retainedEngine.setCompletionCallback(_holdingConnectionCallback);
						}
						// Passing the finished task clears _currentTask only if it is still
						// current, then starts the next queued task.
						handleTaskQueueTop(task);
					}

					@Override
					public void onRequestScan(final long timeout, final Object requestTag) {
						Timber.w("--- on requestScan");
						bogey.setTaskRequestedScan(true, requestTag);
						// The running task asked for a scan. The flag and tag are stored on its
						// device, so processScanResult restarts the task with the next result seen
						// for that address.
						restartScan(timeout, bogey, true);
					}

					@Override
					public void onProgress(final int percentComplete, final String message) {
						reportProgress(task, percentComplete, message);
					}

					@Override
					public void onNotification(final Bundle notice) {
						reportNotice(task.getTargetAddress(), task.getResponseCode(), notice);
					}

					@Override
					public void onError(@StringRes final int errorSID, final String messageExtra) {

						Timber.e("Protocol engine returned error, task=%s", task);
						//TODO - so what disposition do we want for an error here? We need to abort the sync
						//and schedule another try in the background (retries need to be counted as well
						//to avoid retrying forever)
						stopScan();
						bogey.setRunningTask(null);
						task.reportError(errorSID, messageExtra);

						clearTaskNotification(task);
						bogey.tasks().remove(task.getResponseCode());
						task.cancel();

						reportTaskCompletion(task.getTargetAddress(), task, errorSID, messageExtra, null);
						handleTaskQueueTop(task);
						reportStatus(0);
                        BackgroundProcessingService.enqueueItemToProcess(BleScanService.this, "CONNECTION_METADATA", engine.getCurrentMetadata(), null);
						// Error ids not in NON_RESTARTABLE_ERRORS restart the adapter. The pending
						// post-close timeout is removed, so readiness returns through the adapter
						// state change instead.
						if(isRestartableError(errorSID) && (_bleDeviceScanner != null)) {
							Timber.i("Starting Bluetooth adapter");
							_bleDeviceScanner.restartAdapter();
							_serviceHandler.removeMessages(WHAT_POST_CLOSE_TIMEOUT);
						}
					}
				});

				task.start(engine, bogey.getLastScanResult());
                if(_bleDeviceScanner != null) {
                    _bleDeviceScanner.flushPendingResults();
                }
				reportStatus(0);
			}
		}
	}

	/**
	 * Per-device record in _macAddressMap: the latest scan result and filter mask, a count of
	 * results seen, tasks keyed by response code, the running task and its pending scan request.
	 */
	private static final class BogeyInfo {

		private final MacAddress _macAddress;
		private BleScanResult _lastScanResult;
		private int _scanFilterMask;
		private int _numScansReceived;
		private final SparseArray<BleServiceTask> _tasks;

		private boolean _taskRequestedScan;
		private Object _scanRequestObject;
		private BleServiceTask _runningTask;

		/**
		 * ctor
		 * @param scanResult The initial scan result
		 */
		BogeyInfo(@NonNull final BleScanResult scanResult, final int scanFilterMask) {
			_macAddress = scanResult.getMacAddress();
			_lastScanResult = scanResult;
			_lastScanResult.refreshScanResultTime();
			_scanFilterMask = scanFilterMask;
			// Starts at 1 because the constructing result is the first one seen.
			_numScansReceived = 1;
			_tasks = new SparseArray<>();

			_taskRequestedScan = false;
			_scanRequestObject = null;
			_runningTask = null;
		}

		/**
		 * Accessor for MAC address
		 * @return The MAC address of the BLE device
		 */
		MacAddress getMacAddress() {
			return(_macAddress);
		}

		/**
		 * Extracts a device name, if one is found in the scan results
		 * @return The device name as a string.
		 */
		String getDeviceName() {
			return _lastScanResult.getDeviceName();
		}

		/**
		 * Accessor for retrieving the last scan result seen by the scanner
		 * @return A scan result object representing the contents of the most recent scan result
		 */
		BleScanResult getLastScanResult() {
			return(_lastScanResult);
		}

		/**
		 * Accessor for the scan filter mask
		 * @return The scan filter mask of the last scan result
		 */
		int getScanFilterMask() {
			return _scanFilterMask;
		}

		/**
		 * Accessor for retrieving the number of times we have seen a scan result
		 * @return The number of scan results received for this device
		 */
		int getNumScansReceived() {
			return _numScansReceived;
		}

		/**
		 * Updates the last scan result
		 * @param scanResult  The scan result to store
		 */
		void setLastScanResult(final BleScanResult scanResult, final int scanFilterMask) {
			_lastScanResult = scanResult;
			_lastScanResult.refreshScanResultTime();
			_scanFilterMask = scanFilterMask;
			// Each later result increments the count, so after three results getNumScansReceived
			// returns 3.
			_numScansReceived++;
		}

		/**
		 * Available tasks
		 * @return A sparse array of available tasks
		 *
		 */
		SparseArray<BleServiceTask> tasks() {
			return	_tasks;
		}

		/**
		 * Is there currently a task running for this device?
		 * @return True if a task is currently running.
		 */
		boolean isTaskRunning() {
			return (_runningTask != null);
		}

		/**
		 * The currently running task.
		 * @return The running task.
		 */
		BleServiceTask getRunningTask() {
			return _runningTask;
		}

		/**
		 * Saves off the running task.
		 * @param task	The task to be run. Set to null to clear out the
		 *                  running task.
		 */
		void setRunningTask(final BleServiceTask task) {
			_runningTask = task;
		}

		/**
		 * Save off a flag indicating that a task has requested a scan
		 * @param request	True if the task is requesting a scan; otherwise, false.
		 */
		void setTaskRequestedScan(final boolean request, final Object requestObject) {
			_taskRequestedScan = request;
			// The request object is kept only while the request flag is set.
			_scanRequestObject = request ? requestObject : null;
		}

		/**
		 * Has the running task requested a scan?
		 * @return True if a scan was requested; false otherwise.
		 */
		boolean isTaskRequestingScan() {
			return _taskRequestedScan;
		}

		/**
		 * Get the scan request object that was passed when the task called to execute a scan
		 * @return The object passed by the task via the execute scan request, or null if there is none.
		 */
		Object getScanRequestObject() {
			return _scanRequestObject;
		}

		/**
		 * Creates a new device state object from the current metadata state
		 * @return A device state object with the current metadata loaded
		 */
		BleServiceDeviceState getDeviceState() {
			return new BleServiceDeviceState.Builder()
					.setBleLastScanResult(getLastScanResult())
					.setScanFilterMask(getScanFilterMask())
					.setNumScansReceived(getNumScansReceived())
					.setWorking(isTaskRunning())
					.build();
		}
	}

	private void doOnConnectionStateChange(final boolean connected) {
		// A new connection removes any pending post-close timeout, so it cannot mark the service
		// ready while connected.
		if(connected) {

			//When a connection completes, we immediately stop the scan
			_serviceHandler.removeMessages(WHAT_POST_CLOSE_TIMEOUT);
			stopScan();

			reportConnectionReady(false);
		}
		else {
			// After a disconnect with the adapter active, the service reports not ready until
			// WHAT_POST_CLOSE_TIMEOUT fires after the post-close inhibit period. With no active
			// adapter it is ready at once.
			if((_bleDeviceScanner != null) && _bleDeviceScanner.isAdapterActive()) {
				_serviceHandler.sendMessageDelayed(_serviceHandler.obtainMessage(WHAT_POST_CLOSE_TIMEOUT),
						getPostCloseInhibitPeriod());
				reportConnectionReady(false);
			}
			else {
				reportConnectionReady(true);
			}
		}
	}

	private void reportConnectionReady(final boolean ready) {
		_connectionReady = ready;
		reportStatus(0);
	}

	/**
	 * Handles a transition of the Bluetooth adapter to the specified state.
	 * @param adapterState	The new state of the Bluetooth adapter.
	 */
	private void doOnAdapterStateChange(final int adapterState) {
		Timber.i("Adapter state change, ready=%d", adapterState);
		//Bit 2 marks the adapter as ready
		if((adapterState & BleDeviceScanner.AdapterStateChangeCallback.ADAPTER_ACTIVE) != 0) {
			// Only ever sets readiness; a state without that bit leaves _connectionReady
			// unchanged.
			_connectionReady = true;
		}
		reportStatus(0);
	}

	private static final class ServiceHandler extends Handler {

		/**
		 * Held weakly so queued messages do not keep a destroyed service reachable.
		 */
		private final WeakReference<BleScanService> _serviceReference;

		ServiceHandler(final Looper looper, final BleScanService service) {
			super(looper);
			_serviceReference = new WeakReference<>(service);
		}

		/**
		 * Pass messages to the handler against the service
		 * @param msg The message to handle
		 */
		@Override
		public void handleMessage(final Message msg) {
			final BleScanService service = _serviceReference.get();
			if(service == null) {
				//Quit the looper if the service is gone
				getLooper().quit();
			}
			else {
				service.handleMessage(msg);
			}
		}
	}

	/**
	 * The binder that the activities use to control the scan service
	 */
	private static final class ServiceBinderActual extends Binder implements ServiceBinder {

		/**
		 * Every call reads the weak reference afresh. Once the service is gone, queries return
		 * false, 0 or null and commands do nothing.
		 */
		private final WeakReference<BleScanService> _serviceRef;

		private ServiceBinderActual(final BleScanService service) {
			_serviceRef = new WeakReference<>(service);
		}

		@Override
		public boolean isScanning() {
			return _serviceRef.get() != null ? _serviceRef.get().isScanning() : false;
		}

		@Override
		public void startScanning(final List<BleScanFilter> filters, final boolean clearFirst, final long timeout) {
			if(_serviceRef.get() != null) {
				final BleScanService service = _serviceRef.get();
				final Bundle data = new Bundle();
				data.putParcelableArrayList(EXTRA_SCAN_FILTERS, filters != null ? new ArrayList<BleScanFilter>(filters) : null);
				data.putBoolean(EXTRA_CLEAR, clearFirst);
				data.putLong(EXTRA_TIMEOUT, timeout);
				final Message msg = service._serviceHandler.obtainMessage(WHAT_START_SCAN);
				msg.setData(data);
				service._serviceHandler.sendMessage(msg);
			}
		}

		@Override
		public void stopScanning() {
			if(_serviceRef.get() != null) {
				final BleScanService service = _serviceRef.get();
				final Message msg = service._serviceHandler.obtainMessage(WHAT_STOP_SCAN);
				service._serviceHandler.sendMessage(msg);
			}
		}

		@Override
		public void stopAndClear() {
			if(_serviceRef.get() != null) {
				final BleScanService service = _serviceRef.get();
				final Message msg = service._serviceHandler.obtainMessage(WHAT_STOP_AND_CLEAR);
				service._serviceHandler.sendMessage(msg);
			}
		}

		@Override
		public boolean isExecuting() {
			return _serviceRef.get() != null ? _serviceRef.get().isExecuting() : false;
		}

		@Override
		public boolean isConnectionOpen() {
			return _serviceRef.get() != null ? _serviceRef.get().isConnectionOpen() : false;
		}

		@Override
		public boolean isConnectionReady() {
			return _serviceRef.get() != null ? _serviceRef.get().isConnectionReady() : false;
		}

		@Override
		public void closeConnection() {
			if(_serviceRef.get() != null) {
				final BleScanService service = _serviceRef.get();
				final Message msg = service._serviceHandler.obtainMessage(WHAT_CLOSE_CONNECTION);
				service._serviceHandler.sendMessage(msg);
			}
		}

		/**
		 * Runs on the caller's thread; getAllResults takes _mapMonitor itself.
		 */
		@Override
		public List<BleServiceDeviceState> getAllResults() {
			return _serviceRef.get() != null ? _serviceRef.get().getAllResults() : null;
		}

		@Override
		public boolean scheduleTask(final BleServiceTask task, final int flags) {
			// true only means the request was posted; whether scheduleTask queued or rejected the
			// task is not reported back.
			boolean queued = false;
			if(_serviceRef.get() != null) {
				queued = true;
				final BleScanService service = _serviceRef.get();
				final Message msg = service._serviceHandler.obtainMessage(WHAT_SCHEDULE_TASK);
				msg.obj = task;
				msg.arg1 = flags;
				service._serviceHandler.sendMessage(msg);
			}
			return queued;
		}

		@Override
		public BleServiceTask getScheduledTask(final MacAddress address, final int responseCode) {
			return _serviceRef.get() != null ? _serviceRef.get().getScheduledTask(address, responseCode) : null;
		}

		@Override
		public boolean cancelTask(final MacAddress address, final int responseCode) {
			// true once posted, whether or not a matching task exists.
			boolean queued = false;
			if(_serviceRef.get() != null) {
				final BleScanService service = _serviceRef.get();
				final Message msg = service._serviceHandler.obtainMessage(WHAT_CANCEL_TASK);
				msg.obj = address;
				msg.arg1 = responseCode;
				service._serviceHandler.sendMessage(msg);
				queued = true;
			}
			return queued;

		}

		@Override
		public void abortTask(final MacAddress address, final int responseCode, final boolean forceConnectionClosed) {
			if(_serviceRef.get() != null) {
				final BleScanService service = _serviceRef.get();
				final Message msg = service._serviceHandler.obtainMessage(WHAT_ABORT_TASK);
				msg.obj = address;
				msg.arg1 = responseCode;
				msg.arg2 = forceConnectionClosed ? 1 : 0;
				service._serviceHandler.sendMessage(msg);
			}
		}

		@Override
		public void sendTaskMessage(final MacAddress address, final int responseCode, final Bundle message) {
			if(_serviceRef.get() != null) {
				final BleScanService service = _serviceRef.get();
				final Bundle bundle = new Bundle();
				bundle.putParcelable(EXTRA_MAC_ADDRESS, address);
				bundle.putInt(EXTRA_RESPONSE_CODE, responseCode);
				bundle.putBundle(EXTRA_TASK_MESSAGE, message);
				final Message msg = service._serviceHandler.obtainMessage(WHAT_SEND_TASK_MESSAGE);
				msg.setData(bundle);
				service._serviceHandler.sendMessage(msg);
			}
		}

		@Override
		public int getStatusFlags() {
			return _serviceRef.get() != null ? _serviceRef.get().getStatusFlags() : 0;
		}

		@Override
		public boolean isStatusReady() {
			return(_serviceRef.get() != null) && _serviceRef.get().isStatusReady();
		}

		@Override
		@Nullable public BleServiceDeviceState getLastScanReport() {
			return( _serviceRef.get() != null ? _serviceRef.get().getLastScanReport() : null);
		}
	}

	/**
	 * The interface that the activities use to control the scan service
	 */
	public interface ServiceBinder extends IBinder {

		int FLAG_TASK_REPLACE_EXISTING = 1;
		int FLAG_TASK_START_IMMEDIATE = 2;

		void abortTask(MacAddress address, int responseCode, boolean forceConnectionClosed);

		boolean cancelTask(MacAddress address, int responseCode);

		void closeConnection();

		List<BleServiceDeviceState> getAllResults();

		@Nullable
		BleServiceDeviceState getLastScanReport();

		BleServiceTask getScheduledTask(MacAddress address, int responseCode);

		int getStatusFlags();

		boolean isConnectionOpen();

		boolean isConnectionReady();

		boolean isExecuting();

		boolean isScanning();

		boolean isStatusReady();

		boolean scheduleTask(BleServiceTask task, int flags);

		void sendTaskMessage(MacAddress address, int responseCode, Bundle message);

		void startScanning(List<BleScanFilter> filters, boolean clearFirst, long timeout);

		void stopAndClear();

		void stopScanning();

		@Retention(RetentionPolicy.SOURCE)
		@IntDef(flag = true, value = {FLAG_TASK_REPLACE_EXISTING, FLAG_TASK_START_IMMEDIATE})
		@interface SequencerFlag{}
	}

	private void startBackgroundSync() {

		Timber.i(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> startBackground sync");
		// stopAndClear empties the device map, so every task scheduled below is deferred. It is
		// attached to a device only when a matching scan result arrives.
		stopAndClear();

		final AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Any pending refresh alarm is dropped; scheduleNextAlarm sets a new one per spec below.
		alarmManager.cancel(_refreshIntent);

		final List<BleScanFilter> filters = new ArrayList<>();

		// Each spec that yields a task takes the next response code from 1001 upward.
		// reportBackgroundSyncComplete recognizes only 1001 to 1005 as background codes.
		int scanResponseCode = BASE_BACKGROUND_RESPONSE_CODE;
		final List<PendingSyncSpec> specs = (_foregroundSyncSpec != null ? Collections.singletonList(_foregroundSyncSpec) : getBackgroundSyncSpecs());

		for(final PendingSyncSpec spec : specs) {

			final CanonicalTime nextUpdateTime = getNextAutoFullSyncTime(spec);
			TaskType taskType = getBackgroundSyncTaskType(nextUpdateTime);

			if(scheduleBackgroundScanTask(spec, scanResponseCode, taskType)) {
				filters.add(new BleScanFilter.Builder().setMacAddress(spec.getMacAddress()).build());

				//We add a second entry to allow discovery of the watch if the target wasn't found
				filters.add(new BleScanFilter.Builder().setServiceUuid(TDLSProfile.UUID_SERVICE).build());
				scanResponseCode++;
			}
			else {
				taskType = null;
			}

			// Runs for every spec, including one whose task could not be scheduled.
			scheduleNextAlarm(nextUpdateTime, taskType);
		}

		_backgroundSyncActive = true;

		// clearFirst runs clearTasks(true) on a map that is already empty, so the deferred tasks
		// scheduled above survive. A timeout of 0 means the scan never times out. The foreground
		// scan mode is used only while the UI is active.
		startScan(filters, true, 0, isUiActive(), _scanReportDelay);
		reportStatus(0);
    }

	/**
	 * Is there a background update requiring a scheduled sync that is required?
	 * @return The task type to use for the next periodic background sync.
	 */
	private TaskType getBackgroundSyncTaskType(final CanonicalTime nextUpdateTime) {
        return TaskType.FULL_SYNC;
	}

	private void scheduleNextAlarm(@Nullable final CanonicalTime updateTime, @Nullable final TaskType taskType) {
		// Both resource values are seconds and are converted to milliseconds. Example: a 900 s
		// window and an update at 08:00 give an alarm at 07:45, set only if 07:45 is still ahead.
		final long window = (long)getResources().getInteger(R.integer.background_full_sync_time_window_sec) * TimeUtilities.SECOND_MILLIS;
		if(updateTime != null) {
			//TODO - pass the type into the alarm, the alarm can cause the intent to return a full sync request
			final CanonicalTime fireTime = updateTime.addOffset(-window);
			if(CanonicalTime.createFromNow().compareTo(fireTime) < 0) {
				TimeUtilities.scheduleReliableAlarm(this, fireTime, _refreshIntent);
			}
		}
	}

	/**
	 * Gets the next canonical time for which there is an auto-update time. The time will
	 * be for either today or tomorrow.
	 * @param spec The sync spec to use for finding the updates time.
	 * @return The canonical time for the next update.
	 */
	private CanonicalTime getNextAutoFullSyncTime(final PendingSyncSpec spec) {

		final List<WatchTime> times = spec.getAutoUpdateTimes();
		// No auto-update times means no next sync time and no alarm.
		if(times.size() == 0) {
			return null;
		}

		final SyncTime lastSync = ActivityDatabaseManager.getInstance().getActivityDatabase().getLastSyncTime();
		final long freshnessLimit = (long)getResources().getInteger(R.integer.background_full_sync_freshness_sec) * TimeUtilities.SECOND_MILLIS;
		final CanonicalTime now = CanonicalTime.createFromNow();
		final CanonicalDate today = now.getDate();
		// Only today and tomorrow are searched, in the order of the spec's times; null entries are
		// skipped.
		for(final CanonicalDate targetDate : new CanonicalDate[] {today, today.getNext()}) {

			for(final WatchTime autoUpdateTime : times) {
				if(autoUpdateTime == null) {
					continue;
				}

				final CanonicalTime timeOnDate = autoUpdateTime.getTimeOnDate(targetDate);
				if(timeOnDate.compareTo(now) >= 0) {
					// A time is skipped while the last sync plus the freshness limit lies past it.
					// Example: a 3600 s limit and a sync at 07:30 skip 08:00 (07:30 plus 1 h is
					// 08:30) but not 09:00.
					if((lastSync != null) && (lastSync.getTime() != null) && (lastSync.getTime().addOffset(freshnessLimit).compareTo(timeOnDate) > 0)) {
						Timber.i("--- previous sync still fresh, was at="+lastSync.getTime());
					}
					else {
						return timeOnDate;
					}
				}
			}
		}

		return null;
	}

	private void stopBackgroundSync(final boolean force) {

		// A pending delayed start is always removed, even when no background sync is active.
		_serviceHandler.removeMessages(WHAT_START_BACKGROUND_SYNC);

		//If a background sync is running, stop it
		//TODO - do we just need to kill the current task, not the entire scan thread if something other than the service is running?
		if(_backgroundSyncActive) {
			Timber.i(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> stopping background sync");
			// Without force, an executing task is left alone, but the active flag is still
			// cleared.
			if(!isExecuting() || force) {
				stopAndClear();
			}
			_backgroundSyncActive = false;
		}
	}

	private boolean scheduleBackgroundScanTask(@NonNull final PendingSyncSpec syncSpec, final int responseCode, final TaskType type) {

		boolean scheduled = true;
		final WatchModelProvider modelProvider = FeatureManager.getInstance().getModelProvider(syncSpec.getModelNumber());
		// Stored for the AFTER_ERROR check in scheduleBackgroundSyncStart.
		_modelNumber = syncSpec.getModelNumber();
		if(modelProvider == null) {
			scheduled = false;
		}
		else {
			final SyncProvider syncProvider = modelProvider.getSyncProvider(CommModality.BLE);
			if((syncProvider != null) && (syncProvider instanceof BleSyncProvider)) {
				final BleServiceTask task;
				switch(type) {
					case FULL_SYNC:
						// The full sync uses the foreground sync task but shows a plain
						// notification instead of calling startForeground, and forwards its result
						// to the processing service.
						task = ((BleSyncProvider)syncProvider).createForegroundSyncTask(syncSpec.getMacAddress(), responseCode);
						task.setArgument(syncProvider.createEmptyFileSet(syncSpec.getWatchID(), false));
						task.setRunInForeground(false);
						task.setNotificationTitle(R.string.notification_syncing_watch);
						task.setNotificationContentText(syncSpec.getWatchName());
						task.setNotificationShowProgress(true);
						task.setForwardResultToProcessingService(true);
						task.setBackgroundTask(true);
						// REPLACE_EXISTING without START_IMMEDIATE: the map was just cleared, so
						// the task is deferred until its device is seen.
						scheduleTask(task, ServiceBinder.FLAG_TASK_REPLACE_EXISTING);
						break;

					case UPDATE_SYNC:
						task = ((BleSyncProvider)syncProvider).createBackgroundSyncTask(syncSpec.getMacAddress(), responseCode);
						task.setRunInForeground(false);
						task.setNotificationTitle(R.string.notification_updating_watch_time);
						task.setNotificationShowProgress(false);
						task.setNotificationContentText(syncSpec.getWatchName());
						task.setArgument(syncSpec);
						task.setForwardResultToProcessingService(true);
						task.setBackgroundTask(true);
						scheduleTask(task, ServiceBinder.FLAG_TASK_REPLACE_EXISTING);
						break;
				}
			}
			else {
				scheduled = false;
				Timber.e("no BLE sync provider available");
			}
		}

		return scheduled;
	}

	/**
	 * Schedules a restart of the background sync if background sync is enabled or the UI is active,
	 * and no scan, task or connection is in progress
	 */
	private void scheduleBackgroundSyncStart(final BackgroundSyncStartCondition condition) {

		Timber.w("scheduleBackgroundSyncStart, condition=%s, isScanningEnabled=%b, isExecuting=%b, isConnectionOpen=%b",
				condition, isScanning(), isExecuting(), isConnectionOpen());


		// Nothing is scheduled while a scan, task or connection is active.
		if((isBackgroundSyncEnabled() || isUiActive()) && !isScanning() && !isExecuting() && !isConnectionOpen()) {

			long delay = MIN_SYNC_RESTART_DELAY;
			switch(condition) {
				case AFTER_ERROR:
					//For the M053, no restart is scheduled after an error
					if(_modelNumber.equals("M053")) {
						return;
					}

					//TODO -- this needs to use the number of restarts
                    delay = getPostSyncErrorInhibitPeriod();
					break;

				case AFTER_COMPLETION:
					//After a normal close, wait out the post-close inhibit period
					delay = getPostCloseInhibitPeriod();
					break;

				default:
					break;
			}


			//What we really want is for the delay to be no more than the specified delay. Each call may
			//request a specific delay, but we don't want to exceed the total requested delay on consecutive calls to here.
			//The restart time is simply a guideline around how to handle overlapping calls to here.
			final long now = System.currentTimeMillis();
			// Overlapping requests never pull an already scheduled start earlier. Example: at
			// now=10000 with a start already set for 15000, a request for the 1000 ms minimum
			// gives 11000. That is earlier, so the delay becomes max(1000, 15000-10000)=5000 and
			// the start stays at 15000. A request whose delay reaches past 15000 moves the start
			// later.
			final long restartTime = now + delay;
			if(restartTime < _backgroundSyncRestartTime) {
				final long excessTime = _backgroundSyncRestartTime - now;
				delay = Math.max(MIN_SYNC_RESTART_DELAY, excessTime);
			}

			Timber.i("Restart delay=%d", delay);

			_backgroundSyncRestartTime = now + delay;
			// Only one delayed start exists at a time; an earlier one is replaced.
			_serviceHandler.removeMessages(WHAT_START_BACKGROUND_SYNC);
			_serviceHandler.sendMessageDelayed(_serviceHandler.obtainMessage(WHAT_START_BACKGROUND_SYNC), delay);
		}
	}

	/**
	 * Decodes a response code and checks if it belongs to the background sync
	 * @param address The target address of the task
	 * @param responseCode The response code of the task
	 * @param errorSid The error message resource ID, 0 if none
	 * @param errorMsgArg The error message argument
	 * @return True if the response code belongs to a background sync task that was handled
	 */
	private boolean reportBackgroundSyncComplete(final MacAddress address, final int responseCode, @StringRes final int errorSid, final String errorMsgArg) {

		Timber.w("reportBackgroundSyncComplete, responseCode%d, error=%d", responseCode, errorSid);
		boolean handled = true;
		// Background tasks get codes counted up from BASE_BACKGROUND_RESPONSE_CODE, so 1001
		// through 1005 count as background syncs. Any other code returns false and leaves the
		// restart schedule alone.
		if((responseCode >= BASE_BACKGROUND_RESPONSE_CODE) && (responseCode < (BASE_BACKGROUND_RESPONSE_CODE+5))) {

			//TODO - we really need to deal with retries here. There are some errors that we just
			//retry endlessly (example, where we connected but there was nothing to sync). Need
			//a retry count.
			if(errorSid > 0) {
				Timber.e("Background sync error, error=" + safelyLoadErrorString(errorSid));
				scheduleBackgroundSyncStart(BackgroundSyncStartCondition.AFTER_ERROR);
			}
			else {
				// On success the task is looked up again. The completion callback leaves it in the
				// device's task table, so it is still found. The error callback removes it first,
				// which is why errors are handled above without a lookup.
				final BleServiceTask task = getScheduledTask(address, responseCode);
				if(task == null) {
					handled = false;
				}
				else {

					_backgroundSyncActive = false;
					scheduleBackgroundSyncStart(BackgroundSyncStartCondition.AFTER_COMPLETION);
				}
			}
		}
		else {
			handled = false;
		}

		return handled;
	}

	private void forwardResultToBackgroundProcessor(final BleServiceTask task) {
		// Results other than MeasuredDailyActivity and SyncFileSet are not forwarded.
		if(task.getResult() != null) {
			if(task.getResult() instanceof MeasuredDailyActivity) {
				final MeasuredDailyActivity dailyActivity = (MeasuredDailyActivity) task.getResult();
                BackgroundProcessingService.enqueueItemToProcess(BleScanService.this, "DAILY_ACTIVITY", dailyActivity, null);
			}
			else if(task.getResult() instanceof SyncFileSet) {
				final SyncFileSet fileSet = (SyncFileSet) task.getResult();
				final SynchronizationMetadata metadata = fileSet.getResultMetadata();
				if(metadata != null) {
					// File sets are marked as AUTO syncs before handoff; a set without metadata is
					// not forwarded.
					fileSet.setResultMetadata(new SynchronizationMetadata.Builder(fileSet.getResultMetadata())
							.setSyncType(SynchronizationMetadata.SyncType.AUTO)
							.build());
					//This tells the activity to display a notification if the UI isn't active when the sync is done
					final Bundle args = new Bundle();
					args.putBoolean("com.belretec.activity.background.BackgroundProcessingService.ARG_DISPLAY_NOTIFICATION",
							!isUiActive());
					BackgroundProcessingService.enqueueItemToProcess(BleScanService.this, "SYNC_FILE_SET", fileSet, args);
				}
				else {
					Timber.e("Metadata missing from file set in on-complete");
				}
			}
		}
	}

	/**
	 * Reports progress of a background sync.
	 * @param task The task reporting progress
	 * @param percent The percent complete
	 * @param message The progress message
	 * @return True if a background sync is active
	 */
	private boolean reportBackgroundProgress(final BleServiceTask task, final int percent, final String message) {
		return _backgroundSyncActive;
	}

	private int displayTaskNotification(final BleServiceTask task, final String bogeyName) {
		int notificationID = 0;
		// No title means no notification and an id of 0, which clearTaskNotification and
		// reportProgress treat as none.
		if(task.getNotificationTitle() != 0) {
			final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.setComponent(new ComponentName(getPackageName(), "com.belretec.connected.activities.MainActivity"));
			intent.setAction(Intent.ACTION_VIEW);
			final PendingIntent mainAppPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			final NotificationCompat.Builder builder =
					new NotificationCompat.Builder(this)
							.setContentTitle(getString(task.getNotificationTitle()))
							.setContentText(task.getNotificationContentText() != null ? task.getNotificationContentText() : bogeyName)
							.setOngoing(true)
							.setTicker("")
							.setSmallIcon(android.R.drawable.ic_popup_sync)
							.setContentIntent(mainAppPendingIntent);

			// The task's response code doubles as the notification id, so background syncs use
			// 1001 and up.
			notificationID = task.getResponseCode();
			final Notification notification = builder.build();
			if(task.isRunInForeground()) {
				startForeground(notificationID, notification);
			}
			else {
				final NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(notificationID, notification);
			}
			task.setNotificationID(notificationID);
			// Only the latest builder is kept, so reportProgress updates the most recently
			// displayed notification.
			_taskNotificationBuilder = builder;
		}
		return notificationID;
	}

	private void clearTaskNotification(final BleServiceTask task) {
		final int notificationID = task.getNotificationID();
		if(notificationID != 0) {
			// Foreground tasks leave the foreground state and drop their notification; others
			// cancel it by id.
			if(task.isRunInForeground()) {
				stopForeground(true);
			}
			else {
				final NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(notificationID);
			}

			_taskNotificationBuilder = null;
		}
	}

	public void abortSyncService() {
		// Does nothing until some task has started an engine. Otherwise it sends the sync-cancel
		// error to the last engine started.
		if(_runningTDLSProtocalEngine != null) {
			int errorSID = R.string.sync_cancel;
			String messageExtra = getString(R.string.sync_cancel);
			_runningTDLSProtocalEngine.onError(errorSID,messageExtra);
		}
	}

	public static class BootReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Only posts ACTION_INIT; the service decides whether to schedule a sync.
			BleScanService.init(context);
		}
	}

	private boolean isConnectionOpen() {
		// Open while a parked engine still holds its connection or the current task is running.
		return ((_retainedEngine != null) && _retainedEngine.isHoldingConnection()) ||
				((_currentTask != null) && (_currentTask).isRunning());
	}

	private boolean isConnectionReady() {
		return _connectionReady;
	}

	private boolean isBackgroundSyncStartDelayed() {
		return _serviceHandler.hasMessages(WHAT_START_BACKGROUND_SYNC);
	}

	/**
	 * Closes the retained connection if there is one and it is not running
	 */
	private void closeConnection() {
		// A parked engine that is running is left open.
		if((_retainedEngine != null) && !_retainedEngine.isRunning()) {
			Timber.i("-- Closing retained connection");
			_retainedEngine.closeConnection();
			_retainedEngine = null;
		}
	}

	private boolean isUiActive() {
		return _uiActive;
	}

	/**
	 * Determines if one or more active watches have registered for background updates
	 * @return True if one or more watches registered for an update.
	 */
	private boolean isBackgroundSyncEnabled() {
		final List<PendingSyncSpec> specList = getBackgroundSyncSpecs();
		return((specList != null) && (specList.size() > 0));
	}

	/**
	 * This method sets up the list of watches to be used for background sync.
	 * @param enable	Controls whether background sync is enabled or not.
	 * @param specList	List of pending sync specs to set. The operation depends on the specified enable
	 *                  flag:
	 *                  <ul>
	 *                  <li>True: the contents of the list are written into the background sync preferences.
	 *                  <li>False: the background sync preferences are cleared.
	 *                  </ul>
	 */
	private void setBackgroundSync(final boolean enable, @Nullable final List<PendingSyncSpec> specList) {

		Timber.i(">>>>> setBackgroundSync, enable="+enable+" num specs="+(specList != null ? specList.size() : 0));
		if((specList != null) && (specList.size() > 0)) {
			Timber.i(" spec="+specList.get(0));
		}

		// Enabling with a null list clears the stored specs, the same as disabling.
		if(enable && (specList != null)) {
			saveBackgroundSyncSpecs(specList);
		}
		else {
			clearBackgroundSyncSpecs();
		}
	}

	/**
	 * Store the given specs in the pending sync list and write the first one into the background sync prefs.
	 */
	private void saveBackgroundSyncSpecs(@NonNull final List<PendingSyncSpec> syncSpecList) {

		Timber.i("--- saveBackgroundSyncSpecs");

		if(_pendingSyncSpecs == null) {
			_pendingSyncSpecs = new ArrayList<>();
		}

		_pendingSyncSpecs.clear();
		_pendingSyncSpecs.addAll(syncSpecList);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();
		final String key = getString(R.string.pref_key_background_sync_specs);

		// Only the first spec is persisted, so after a process restart at most one spec is read
		// back. The in-memory list keeps all of them until then.
		if(_pendingSyncSpecs.size() > 0) {

			final String jsonSpecs = _pendingSyncSpecs.get(0).toJson().toString();
			Timber.i("specs json len="+jsonSpecs.length());
			editor.putString(key, jsonSpecs);
			editor.apply();
		}
		else {
			editor.remove(key);
		}

		editor.apply();
	}

	private void clearBackgroundSyncSpecs() {
		if(_pendingSyncSpecs != null) {
			_pendingSyncSpecs.clear();
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();
		final String key = getString(R.string.pref_key_background_sync_specs);
		editor.remove(key);
		editor.apply();
	}

	private List<PendingSyncSpec> getBackgroundSyncSpecs() {

		// Loaded from preferences once per process. Later changes go through
		// saveBackgroundSyncSpecs and clearBackgroundSyncSpecs.
		if(_pendingSyncSpecs == null) {
			_pendingSyncSpecs = new ArrayList<>();
			final List<PendingSyncSpec> specs = readBackgroundSyncSpecs(this);
			if(specs != null) {
				_pendingSyncSpecs.addAll(specs);
			}
		}

		return _pendingSyncSpecs;
	}

	/**
	 *
	 * @param context	The application context.
	 * @return	The list of pending sync specifications; null if there are none.
	 */
	private static List<PendingSyncSpec> readBackgroundSyncSpecs(final Context context) {

		// Static so the static helpers work without a running service. Returns null, never an
		// empty list, when nothing is stored or fromJson yields null.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String jsonSpec = prefs.getString(context.getString(R.string.pref_key_background_sync_specs), null);
		final PendingSyncSpec spec = (jsonSpec != null ? PendingSyncSpec.fromJson(jsonSpec) : null);
		Timber.i("Spec from prefs: "+spec);

		return (spec != null ? Collections.singletonList(spec) : null);
	}

	private void startTimeService()
	{
			// An existing server is stopped before a new one replaces it.
			if( _timeServer != null )
			{
				stopTimeService();
			}

			_timeServer = new BleCtsServer(this);
			_timeServer.startServer();
	}

	private void stopTimeService()
	{
			if( _timeServer != null )
			{
				_timeServer.stopServer();
				_timeServer = null;
			}
	}

    /**
     * This returns the post BLE connection close inhibit period
     *
     * @return A time in milliseconds that should be observed after a close of a sync connection.
     */
	private long getPostCloseInhibitPeriod() {
		return (_bleParameters.getPostBleConnectionCloseInhibitTime());
	}

    /**
     * This returns the post BLE sync error inhibit period
     *
     * @return A time in milliseconds that should be observed between restarts of the BLE subsystem
     * after a sync error occurs.
     */
    private long getPostSyncErrorInhibitPeriod() {
        return (_bleParameters.getPostSyncErrorInhibitTime());
    }

    /**
     * Figure out if the error code signifies a restartable case.
     * @param errorCodes	The error code to check.
     * @return True if the service indicates that the subsystem
     * should be restarted to recover from an error; otherwise, false.
     */
    private boolean isRestartableError(final int errorCodes) {
        // 0, meaning no error, is never restartable, and the listed connection and timeout errors
        // do not restart the adapter.
        return((errorCodes != 0) && (!NON_RESTARTABLE_ERRORS.contains(errorCodes)));
    }


	static {
		NON_RESTARTABLE_ERRORS.add(R.string.ble_error_connect_timeout);
		NON_RESTARTABLE_ERRORS.add(R.string.error_gatt_unexpected_disconnect);
		NON_RESTARTABLE_ERRORS.add(R.string.error_gatt_service_discovery);
		NON_RESTARTABLE_ERRORS.add(R.string.ble_error_timeout);
		NON_RESTARTABLE_ERRORS.add(R.string.ble_error_keep_alive_timeout);
		NON_RESTARTABLE_ERRORS.add(R.string.ble_error_watch_returned_error);
	}

}
