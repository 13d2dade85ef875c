/*
 * Runs a Bluetooth LE watch search by handing the actual scanning to BleScanService through
 * intents and listening for its local broadcasts. Found devices are kept in a map keyed by MAC
 * address. startScan first checks that the Bluetooth adapter and location are on and asks the
 * callback to enable whichever is off. onActivityResult records the user's answers and starts the
 * scan once both are accepted. Service broadcasts flow through the receiver into
 * handleScannerBroadcast and processScanResult, where subclasses decide through createWatchID and
 * getProviderError whether a device is a wanted model. Scan flags, timeout and results survive
 * configuration changes through saveState and restoreState.
 */
package com.belretec.activity.comm.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.belretec.activity.BaseSupportActivity;
import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.packets.SyncProvider;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.operations.WatchSearchScanner;
import com.belretec.activity.utilities.LocationUtilities;
import com.belretec.activity.utilities.ParcelUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class BleWatchSearchScanner implements WatchSearchScanner
{
	/**
	 * Bundle keys shared by saveState and restoreState; a bundle saved under different keys
	 * restores as defaults and an empty result list.
	 */
	private static final String    STATE_SCAN_STARTED      = "started";
	private static final String    STATE_SCAN_FINISHED     = "finished";
	private static final String    STATE_TIMEOUT           = "timeout";
	private static final String    STATE_RESULTS           = "results";

	/**
	 * PENDING means no answer has arrived yet, or the feature was found off; onActivityResult
	 * reports an error only once neither status is PENDING and at least one is REJECTED.
	 */
	private enum PermissionStatus
	{
		ACCEPTED,
		REJECTED,
		PENDING
	}

	private final Context                   _context;
	private final List<BleScanFilter>       _scanFilters;
	private final WatchSearchScanner.ScanCallback _scanCallback;

	/**
	 * Sent to the service as EXTRA_TIMEOUT and kept so a delayed start from checkAndStartScan and
	 * a restored instance use the same value.
	 */
	private       long                      _timeout;
	private       boolean                   _scanStarted;
	/**
	 * Set true only by a scan-timeout state change or by restoreState, and reset by startScanImpl;
	 * isScanRunning needs _scanStarted true and this false.
	 */
	private       boolean                   _scanFinished;
	/**
	 * Cleared by close and stopScanImpl, so the next registerServiceReceiver call registers again.
	 */
	private       boolean                   _receiverRegistered;
    //Tracks the permission for locationPermission and bluetoothPermission if permission is accepted, rejected or pending
    private PermissionStatus bluetoothPermission = PermissionStatus.PENDING;
    private PermissionStatus locationPermission = PermissionStatus.PENDING;
	/**
	 * Passed unchanged to the service as the SCAN_REPORT_DELAY extra on each start.
	 */
	private       long                      _scanReportDelay;
	private final BroadcastReceiver         _receiver;
	/**
	 * One entry per MAC address, and the first result for an address is kept; cleared at every
	 * scan start and before a restore.
	 */
	private final Map<MacAddress, Result>   _resultMap              = new HashMap<>();

	protected BleWatchSearchScanner(Context context, List<BleScanFilter> filters, ScanCallback callback, long scanReportDelay)
	{
		_context         = context;
		_scanFilters     = filters;
		_scanReportDelay = scanReportDelay;

		// Handles each broadcast admitted by the filter in registerServiceReceiver. A GPS state
		// change only updates locationPermission and asks again for location when it is off; any
		// other action refreshes bluetoothPermission from the adapter and is then handed to
		// handleScannerBroadcast.
		_receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if (action.equals("com.belretec.activity.comm.ble.BleScanService.ACTION_GPS_STATE_CHANGE")){
                    if(!BleUtilities.isLocationEnabled(getContext())){
                        locationPermission = PermissionStatus.PENDING;
                        // requestLocationEnable calls into the callback, so it is only asked for
                        // when one exists.
                        if (_scanCallback != null)
                            requestLocationEnable();
                    }
                else
                    locationPermission = PermissionStatus.ACCEPTED;
                }

                else{
                    if(!BleUtilities.isBleEnabled(getContext()))
                        bluetoothPermission = PermissionStatus.PENDING;
                    else
                        bluetoothPermission = PermissionStatus.ACCEPTED;

                    handleScannerBroadcast(intent);
                }

			}
		};

		// The receiver reads _scanCallback only when a broadcast arrives, so assigning it after
		// the receiver is built is enough.
		_scanCallback = callback;
	}

	@Override
	public Bundle saveState()
	{
		Bundle state = new Bundle();
		state.putBoolean(STATE_SCAN_STARTED, _scanStarted);
		state.putBoolean(STATE_SCAN_FINISHED, _scanFinished);
		state.putLong(STATE_TIMEOUT, _timeout);
		// Result values are stored as a Parcelable array; restoreState re-keys them by each
		// watch's MAC address.
		Result[] results= new Result[_resultMap.values().size()];
		results = _resultMap.values().toArray(results);
		state.putParcelableArray(STATE_RESULTS, results);
		return state;
	}

	@Override
	public void restoreState(@Nullable Bundle bundle)
	{
		// A null bundle leaves every field as it is.
		if (bundle != null)
		{
			Timber.i("restoring state");
			_scanStarted = bundle.getBoolean(STATE_SCAN_STARTED);
			_scanFinished = bundle.getBoolean(STATE_SCAN_FINISHED);
			_timeout = bundle.getLong(STATE_TIMEOUT);
			// Cleared first so entries already held by this instance do not mix with the restored
			// ones.
			_resultMap.clear();
			Parcelable[] resultParcels = bundle.getParcelableArray(STATE_RESULTS);
			if (resultParcels != null)
			{
				for (Parcelable parcel : resultParcels)
				{
					Result r = (Result) parcel;
					_resultMap.put(r.getWatchID().getMacAddress(), r);
				}
			}

			// if scan is in progress when configuration change occurs, we need to re-register
			if (_scanStarted && !_scanFinished)
			{
				Timber.i("resuming scan");
				// The receiver is registered before the service is asked to report results, so the
				// reply broadcast can reach it.
				registerServiceReceiver();
				Intent intent = new Intent(getContext(), BleScanService.class)
						.setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_REPORT_SCAN_RESULTS");
				getContext().startService(intent);
			}
		}
	}

	@Override
	public void close()
	{
		// Only detaches the receiver; it neither stops the service nor changes the scan flags.
		if (_receiverRegistered)
		{
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_receiver);
			_receiverRegistered = false;
		}
	}

	@Override
	public void startScan(long timeout)
	{
		Timber.i("---> startScan, timeout=%d",timeout);
		// Stored even when the scan cannot start yet, because checkAndStartScan later starts with
		// this value.
		_timeout = timeout;
        // Ensure that the permission is updated
        if(BleUtilities.isBleEnabled(getContext()))
            bluetoothPermission = PermissionStatus.ACCEPTED;
        if (BleUtilities.isLocationEnabled(getContext()))
            locationPermission = PermissionStatus.ACCEPTED;

		// No scan starts while either feature is off, and each missing one is requested
		// separately. Example: adapter on and location off sets bluetoothPermission to ACCEPTED
		// and asks only for location; the scan then waits for onActivityResult.
		if (!BleUtilities.isBleEnabled(getContext()) || !BleUtilities.isLocationEnabled(getContext()))
		{
			if (!BleUtilities.isBleEnabled(getContext()) && _scanCallback != null)
            {
                requestAdapterEnable();
            }

			if (!BleUtilities.isLocationEnabled(getContext()) && _scanCallback != null )
            {
                requestLocationEnable();
            }
		}
        else
        {
            startScanImpl();
        }
	}

	/**
	 * Gives the system enable-Bluetooth intent to the callback to launch; onActivityResult takes
	 * BaseSupportActivity.REQUEST_CODE_SCANNER as its answer.
	 */
	private void requestAdapterEnable() {
        Timber.w("--- requesting ble adapter enable");
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        _scanCallback.onCallStartActivityForResult(enableBtIntent);
    }

    /**
     * Enabling location is left entirely to the callback; onActivityResult takes
     * LocationUtilities.REQUEST_CHECK_SETTINGS as its answer.
     */
    private void requestLocationEnable() {
        Timber.w("--- requesting ble adapter enable");
        _scanCallback.enableLocation();
    }


	/**
	 * Registers the receiver before starting the service so early broadcasts are not lost, then
	 * marks the scan running and empties the map. EXTRA_CLEAR is always sent as true.
	 */
	private void startScanImpl()
	{
		registerServiceReceiver();

		Intent intent = new Intent(getContext(), BleScanService.class)
				.setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_START")
				.putParcelableArrayListExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_SCAN_FILTERS", new ArrayList<>(_scanFilters))
				.putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_TIMEOUT", _timeout)
				.putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_CLEAR", true)
				.putExtra("com.belretec.activity.comm.ble.BleScanService.SCAN_REPORT_DELAY", _scanReportDelay);

		// The service takes timeout and filters as parameters and does all the work of actually scanning.  We
		// listen for scan results via the BroadcastReceiver.
		getContext().startService(intent);

		_scanStarted = true;
		_scanFinished = false;

		// Old results are dropped so reportResults and getForeignWatches cover only this scan.
		_resultMap.clear();
	}

	private void registerServiceReceiver()
	{
		Timber.i("registerServiceReceiver");
		if (!_receiverRegistered)
		{
			// Register ourselves to listen for broadcast messages from the BLE scan service.  When this processor is
			// re-instantiated from a saved instance (rotation), the broadcast receiver has to be re-registered.
			// If we allow multiple registrations for the same receiver, the results get processed more than once.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_STATE_CHANGE");
			intentFilter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_DEVICE_UPDATE");
			intentFilter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_SCAN_RESULTS");
            intentFilter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_GPS_STATE_CHANGE");
			// Local broadcasts stay inside the app process.
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(_receiver, intentFilter);
			_receiverRegistered = true;
		}
	}

	@Override
	public void stopScan()
	{
		// stopScan also sends ACTION_STOP to the service, while releaseScan only detaches this
		// scanner and leaves the service running.
		stopScanImpl(true);
	}

	@Override
	public void releaseScan()
	{
		stopScanImpl(false);
	}

	@Override
	public void restartAdapter()
	{
		Timber.w("restartAdapter");
		// Fire-and-forget: the restart outcome only reaches this scanner as a later service
		// broadcast, if the receiver is registered.
		Intent intent = new Intent(getContext(), BleScanService.class)
				.setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_RESTART");
		getContext().startService(intent);
	}

	/**
	 * Reports all the watches found thus far. If the scan has finished, this method also reports back scan finished.
	 */
	@Override
	public void reportResults()
	{
		// Without a callback nothing is reported. Foreign models stay in the map but are exposed
		// only through getForeignWatches.
		if (_scanCallback != null)
		{
			Timber.i("reporting scan results");
			for (Result result : _resultMap.values())
				if (!result.isForeignModel()) // do not include foreign models here
					_scanCallback.onWatchFound(result.getWatchID(), result.getErrorCode());

			if (_scanFinished)
				_scanCallback.onScanFinished();
		}
	}

	/**
	 * Checks whether bluetooth and location is enable/disable and will start the scan accordingly
	 */
	private void checkAndStartScan()
	{
		// Location is checked through the GPS provider here rather than BleUtilities. If either
		// feature is off when this runs, nothing starts and no error is reported.
		LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

		boolean isAdapterReady = BleUtilities.isBleEnabled(getContext());
		boolean isLocationReady = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );

		if ( isAdapterReady && isLocationReady ) {
			// both adapter and location are ready then start the scan
			startScanImpl();
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Any other request code changes neither status but still reaches the checks below.
		switch (requestCode)
		{
			//Gathers whether the bluetoothPermission is enabled or disabled
			case BaseSupportActivity.REQUEST_CODE_SCANNER:
				bluetoothPermission = resultCode == Activity.RESULT_OK ? PermissionStatus.ACCEPTED : PermissionStatus.REJECTED;
				break;
			//Gathers whether the locationPermission is enabled or disabled
			case LocationUtilities.REQUEST_CHECK_SETTINGS:
				locationPermission = resultCode == Activity.RESULT_OK ? PermissionStatus.ACCEPTED : PermissionStatus.REJECTED;
			break;
		}

		//If both are enabled they we are OK to start the scan
		if(bluetoothPermission == PermissionStatus.ACCEPTED && locationPermission == PermissionStatus.ACCEPTED)
		{
			//Re-check that bluetooth and gps are ready after 1.5 seconds, then start the scan
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkAndStartScan();
				}
			}, 1500);
		}
		//If ONE is rejected and both have responded (that is both are not pending anymore), then reject and report error
		else if ((bluetoothPermission == PermissionStatus.REJECTED || locationPermission == PermissionStatus.REJECTED)
				&& (bluetoothPermission != PermissionStatus.PENDING &&  locationPermission != PermissionStatus.PENDING))
		{
			_scanCallback.onError(getContext().getString(R.string.error_user_denied_bluetooth_enable), R.string.error_user_denied_bluetooth_enable);
		}

	}

	@Override
	public boolean isScanFinished()
	{
		return _scanFinished;
	}

	@Override
	public boolean isScanRunning()
	{
		// After stopScanImpl clears _scanStarted this is false, even if no timeout was reported.
		return _scanStarted && !_scanFinished;
	}

	@NonNull
	@Override
	public List<WatchID> getForeignWatches()
	{
		// Builds a new list on each call from results saved as foreign; empty when there are none.
		List<WatchID> watchIDs = new ArrayList<>();
		for (Result result : _resultMap.values())
		{
			if (result.isForeignModel())
				watchIDs.add(result.getWatchID());
		}

		return watchIDs;
	}

	private Context getContext()
	{
		return _context;
	}

	/**
	 * Does nothing unless a scan was started. It keeps _scanFinished and the results, so
	 * reportResults can still replay them after a stop.
	 */
	private void stopScanImpl(boolean stopService)
	{
		if (_scanStarted)
		{
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_receiver);
			_receiverRegistered = false;

			if (stopService)
			{
				Intent intent = new Intent(getContext(), BleScanService.class)
						.setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_STOP");
				getContext().startService(intent);
			}

			_scanStarted  = false;
		}
	}


	private void handleScannerBroadcast(Intent intent)
	{
		int     errorMsgSid;

        String callBackAction = intent.getAction();

		switch (callBackAction)
		{
			case "com.belretec.activity.comm.ble.BleScanService.ACTION_DEVICE_UPDATE":
				BleServiceDeviceState bleServiceDeviceState = intent.getParcelableExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_DEVICE_STATE");
				processScanResult(bleServiceDeviceState);
				break;

			case "com.belretec.activity.comm.ble.BleScanService.ACTION_STATE_CHANGE":
				errorMsgSid = intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_SID", 0);
				Timber.i("Service reports state change: error=%d", errorMsgSid);
				// Zero means no error. Any nonzero id stops the service first. A timeout id counts
				// as normal completion and only sets _scanFinished without calling onScanFinished.
				// A disabled-adapter id becomes a new enable request, and other ids go to onError.
				if (errorMsgSid != 0)
				{
					stopScanImpl(true);

					if (errorMsgSid == R.string.ble_error_scan_timeout)
						_scanFinished = true;
                    else
                        if (_scanCallback != null)
                            if (errorMsgSid == R.string.ble_error_adapter_disabled)
                            {
                                requestAdapterEnable();
                            }
                            else
                            {
                                _scanCallback.onError(getContext().getString(errorMsgSid), errorMsgSid);
                            }
				}
				break;

			case "com.belretec.activity.comm.ble.BleScanService.ACTION_SCAN_RESULTS":
				// Each listed device goes through the same duplicate check as single updates, so
				// known addresses are skipped. A false EXTRA_SCAN_STATE, which is also the
				// default, sends onScanFinished without setting _scanFinished.
				ArrayList<BleServiceDeviceState> stateList = intent.getParcelableArrayListExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_DEVICE_STATE_LIST");
				Timber.i("full scan results received: %s", stateList);
				for (BleServiceDeviceState state : stateList)
				{
					processScanResult(state);
				}
				boolean scanState = intent.getBooleanExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_SCAN_STATE", false);
				if (!scanState && _scanCallback != null)
					_scanCallback.onScanFinished();
				break;

			default:
				break;
		}
	}

	private void processScanResult(BleServiceDeviceState bleServiceDeviceState)
	{
		// Only the first sighting of a MAC address is handled; later updates for it are dropped
		// even if their data changed.
		if (!_resultMap.containsKey(bleServiceDeviceState.getMacAddress()))
		{
			WatchID watchID = createWatchID(bleServiceDeviceState);
			if (watchID != null) // is this one of the models we search for?
			{
				// Supplied by the subclass, then saved with the result and passed unchanged to
				// onWatchFound.
				int userError = getProviderError(bleServiceDeviceState);

				saveResult(watchID, userError, false);

				Timber.i("Reporting watch found: %s", watchID);
				if (_scanCallback != null)
					_scanCallback.onWatchFound(watchID, userError); //if it is, then report it to the boss
			}
			else // no match, this may be a foreign model that we can import
			{
				// Foreign models are saved with error code 0 and are not sent to the callback; in
				// debug builds a toast shows the model number.
				watchID = searchForMatchingModel(bleServiceDeviceState);
				if (watchID != null)
				{
					saveResult(watchID, 0, true);
					if (FeatureManager.getInstance().isDebugBuild())
						Toast.makeText(getContext(), "Wrong model selected?  Just saw "+watchID.getModelNumber(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Returns null when the device is not a model this subclass searches for, which sends it to
	 * the foreign-model search.
	 */
	@Nullable
	protected abstract WatchID createWatchID(BleServiceDeviceState bleServiceDeviceState);

	/**
	 * Called only for devices that createWatchID accepted.
	 */
	protected abstract int getProviderError(BleServiceDeviceState bleServiceDeviceState);

	/**
	 * Create this check here so we have a callback that can report "here is a watch that I did not ask for.
	 */
	@Nullable
	private WatchID searchForMatchingModel(BleServiceDeviceState serviceDeviceState)
	{
		// iterate the model providers
		List<WatchModelProvider> providers = FeatureManager.getInstance().getModelProviders(WatchModelProvider.SUPPORTS_BLE);

		// The first provider whose name check passes and whose BLE sync provider is a
		// BleSyncProvider decides the outcome. Its createWatchID result is returned even when
		// null, so later providers are not tried.
		for (WatchModelProvider modelProvider : providers)
		{
			// make sure the name format matches
			if (modelProvider.isValidDeviceName(serviceDeviceState.getDeviceName()))
			{
				// validate scanning packet for this model
				SyncProvider syncProvider = modelProvider.getSyncProvider(CommModality.BLE);
				if (syncProvider != null && syncProvider instanceof BleSyncProvider)
				{
					return ((BleSyncProvider)syncProvider).createWatchID(serviceDeviceState);
				}
			}
		}

		return null;
	}

	/**
	 * Save result to the map
	 *
	 * @param watchID watch id to save
	 * @param errorCode error code to save
	 * @return whether the result was saved or not
	 */
	private boolean saveResult( WatchID watchID, int errorCode, boolean foreignModel)
	{
		boolean errorCodeRecorded = false;
		// Returns false and keeps the existing entry when the address is already mapped.
		if (!_resultMap.containsKey(watchID.getMacAddress()))
		{
			_resultMap.put(watchID.getMacAddress(), new Result(watchID, errorCode, foreignModel));
			errorCodeRecorded = true;
		}
		return errorCodeRecorded;
	}

	@Override
	public String toString()
	{
		return "BleWatchSearchScanner{" +
				"_timeout=" + _timeout +
				", _scanStarted=" + _scanStarted +
				", _scanFinished=" + _scanFinished +
				", _receiverRegistered=" + _receiverRegistered +
				", _resultMap=" + _resultMap +
				'}';
	}


	/**
	 * Immutable entry of the result map, parcelable so saveState can put results in a Bundle.
	 */
	private static class Result implements Parcelable
	{
		final WatchID   _watchID;
		final int       _errorCode;
		/** indicates whether this result is for a foreign model of watch */
		final boolean   _foreignModel;

		Result (WatchID watchID, int errorCode, boolean foreignModel)
		{
			_watchID = watchID;
			_errorCode = errorCode;
			_foreignModel = foreignModel;
		}

		WatchID getWatchID()
		{
			return _watchID;
		}

		int getErrorCode()
		{
			return _errorCode;
		}

		boolean isForeignModel()
		{
			return _foreignModel;
		}

		/**
		 * Reads in the same order writeToParcel writes: watch ID, error code, then the foreign
		 * flag; both sides must change together.
		 */
		Result( Parcel in )
		{
			_watchID = ParcelUtilities.readParcelable(in, WatchID.CREATOR);
			_errorCode = in.readInt();
			_foreignModel = ParcelUtilities.readBooleanNotNull(in);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(@NonNull Parcel dest, int flags)
		{
			ParcelUtilities.writeParcelable(dest, flags, _watchID);
			dest.writeInt(_errorCode);
			ParcelUtilities.writeBoolean(dest, _foreignModel);
		}

		/**
		 * Needed so Bundle.getParcelableArray can rebuild Result objects in restoreState.
		 */
		public static final Parcelable.Creator<Result>  CREATOR  = new Parcelable.Creator<Result>()
		{
			@Override
			public Result createFromParcel( Parcel in)
			{
				return new Result(in);
			}

			@Override
			public Result[] newArray(int size)
			{
				return new Result[size];
			}
		};
	}
}
