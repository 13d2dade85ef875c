/*
 * Follows the Bluetooth adapter through a state machine and runs BLE scans on top of it, with one
 * nested subclass for each platform scanning API. Broadcast receivers for adapter-state and
 * location-provider changes, plus delayed messages on a handler bound to the constructing thread's
 * looper, feed inputs into runAdapterStateMachine. The logical state that results decides whether
 * startScanInternal may call the subclass's startScanImpl. A caller starts a scan with startScan
 * and ends it with stopScan or the search timeout; an adapter restart disables, waits, re-enables
 * and then resumes scanning after a post delay. Each subclass turns platform results into
 * BleScanResult objects, naming unnamed devices from their MAC address, and passes them to
 * reportScanResult, which matches them against the filters.
 */
package com.belretec.activity.comm.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.belretec.activity.comm.ble.protocol.BleParameters;
import com.belretec.activity.comm.ble.protocol.BleParametersManager;
import com.belretec.activity.comm.ble.support.BleScanner;
import com.belretec.activity.comm.ble.support.ScanRecordCompat;
import com.belretec.activity.logging.BleScanErrorLogEvent;
import com.belretec.activity.logging.CommLog;
import com.belretec.activity.logging.LogItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Instances come from createInstance, which picks a subclass by SDK level. Scan state, adapter
 * state and the handler are all used from the thread whose looper the constructor captured.
 */
public abstract class BleDeviceScanner implements BleScanner {

    /**
     * Handler message codes. Every post goes through sendMessageDelayed or resetTimeout, and both
     * remove any pending message with the same code first, so at most one message of each code is
     * ever queued.
     */
    private static final int WHAT_SEARCH_TIMEOUT = 1;
    private static final int WHAT_ADAPTER_ENABLE_DELAY =2;
    private static final int WHAT_SCAN_RESTART_DELAY =3;
    private static final int WHAT_ADAPTER_RESTART_TIMEOUT =4;
    private static final int WHAT_PRE_RESET_DELAY=5;
    private static final int WHAT_RESTART_DWELL_DELAY=6;

    /**
     * cleanseName uses find(), so only the first run of these characters survives. For example,
     * "Hr-7 x" becomes "Hr-7", and a name made only of spaces gives null.
     */
    private static final Pattern CLEANSE_REGEX= Pattern.compile("[-+:?!@$0-9a-zA-Z]+");

    /**
     * Has source retention and no members, so it only marks int parameters that are meant to take
     * one of the two constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScanMode {}

    public static final int SCAN_MODE_BACKGROUND =1;
    public static final int SCAN_MODE_FOREGROUND=2;

    /**
     * The first four inputs come from adapter broadcast states through convertAdapterState. The
     * delay and timeout inputs come from handler messages, INITIATE_RESET comes from
     * restartAdapter, and RESTART_SCAN comes from restartScan.
     */
    private enum AdapterStateMachineInputs {
        ADAPTER_TURNING_ON,
        ADAPTER_ON,
        ADAPTER_TURNING_OFF,
        ADAPTER_OFF,
        INITIATE_RESET,
        PRE_RESET_DELAY,
        RESET_DWELL_DELAY,
        RESET_TIMEOUT,
        SCAN_RESTART_DELAY,
        RESTART_SCAN
    }

    /**
     * Each state carries three flags. reportAdapterState turns them into callback bits, and
     * runAdapterStateMachine reports whenever any of them changes. Only ENABLED has the active
     * flag, so startScanInternal starts a platform scan only in that state.
     */
    private enum AdapterLogicalState {
        UNINITIALIZED(false,false,false),         // initial adapter discovery state -- waiting for an adapter state event
        DISABLED(false,false,false),              // Adapter completely disabled
        ENABLED(true,true,false),                 // In steady state -- adapter is enabled and operating
        ENABLING(true,false,false),               // Just transitioned to the enabled state -- ignore events
        PRE_RESET_DELAY(true,false,true),         // initial delay before reset
        RESET_INITIATED(true,false,true),         // reset process initiated, not disabled
        DISABLING_FOR_RESET(true,false,true),     // adapter state is turning to disabling -- the first milestone toward a reset
        RESET_DWELL(true,false,true),             // waiting for adapter to quiesce after a disable in preparation for a reset
        RE_ENABLE_INITIATED(true,false,true),     // re-enabling adapter after a disable
        ENABLING_AFTER_RESET(true,false,true),    // the adapter is cycling through enabling state after a disable/re-enable sequence
        RESTART_DELAY(true,false,false);           // scanning reset disabling phase -- ignore adapter on but start scan delayed

        private final boolean _logicallyEnabled;
        private final boolean _restarting;
        private final boolean _active;

        /**
         * The argument order is logicallyEnabled, active, restarting, which differs from the field
         * declaration order. So ENABLED(true,true,false) is active but not restarting.
         */
        AdapterLogicalState(boolean logicallyEnabled, boolean active, boolean restarting) {
            _logicallyEnabled = logicallyEnabled;
            _restarting = restarting;
            _active=active;
        }

        public boolean isLogicallyEnabled() {
            return _logicallyEnabled;
        }

        public boolean isRestarting() {
          return _restarting;
        }

        public boolean isActive() {
            return _active;
        }
    }

    /**
     * Holds the scanner only weakly, so queued delayed messages do not keep it reachable. If it
     * has already been collected, the next message quits the looper instead of dispatching.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<BleDeviceScanner> _scannerRef;

        MessageHandler(Looper looper, BleDeviceScanner scanner) {
            super(looper);
            _scannerRef=new WeakReference<>(scanner);
        }

        /**
         * Runs on the looper passed to the constructor, which is the thread that created the
         * scanner, so every timer input reaches the state machine on that one thread.
         */
        @Override
        public void handleMessage(Message msg){
            BleDeviceScanner scanner = _scannerRef.get();
            if (scanner == null) {
                getLooper().quit();
            }
            else {
                scanner.handleMessage(msg);
            }
        }
    }



    private static final class BluetoothStateReceiver extends BroadcastReceiver {

        private final WeakReference<BleDeviceScanner> _scannerRef;

        BluetoothStateReceiver(BleDeviceScanner scanner) {
            _scannerRef=new WeakReference<>(scanner);
        }

        /**
         * A broadcast without EXTRA_STATE yields -1, and convertAdapterState rejects that value
         * with an IllegalStateException.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            Timber.i("Adapter state change: %d", state);
            BleDeviceScanner scanner=_scannerRef.get();
            if (null != scanner) {
                scanner.runAdapterStateMachine(scanner.convertAdapterState(state));
            }
        }
    }

    /**
     * Ignores the intent contents and only asks the scanner to re-check whether a waiting scan can
     * now start.
     */
    private static final class LocationStateReceiver extends BroadcastReceiver {

        private final WeakReference<BleDeviceScanner> _scannerRef;

        LocationStateReceiver(BleDeviceScanner scanner) {
            _scannerRef=new WeakReference<>(scanner);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            BleDeviceScanner scanner=_scannerRef.get();
              if (null!=scanner){
                scanner.runLocationAdapterStateChange();
                }
        }

    }
  /**
   * MAC address prefixes that mapResult compares with startsWith against
   * BluetoothDevice.getAddress(), which gives upper-case, colon-separated text. A match picks the
   * fixed name prefix used for a device that advertises no name.
   */
  String _m053Pattern ="20:C3:8F";
  String _m049Pattern ="D0:39:72:DF";
  String _m372Pattern ="58:FC:DB:61";
  String _m328Pattern ="58:FC:DB:62";
  String _m329Pattern ="58:FC:DB:63";

    /**
     * Single bits 1, 2, 4 and 8, OR-ed together by reportAdapterState into one bitmap.
     */
    public interface AdapterStateChangeCallback {
        int ADAPTER_LOGICALLY_ENABLED = 1;
        int ADAPTER_ACTIVE=ADAPTER_LOGICALLY_ENABLED<<1;
        int ADAPTER_RESTARTING=ADAPTER_ACTIVE<<1;
        int SCANNING_ACTIVE =ADAPTER_RESTARTING<<1;

        void onAdapterStateChange(int stateBitmap);

        void onLocationAdapterStateChange(int stateBitmap);
    }

    /**
     * The error codes reach onError either from the state machine, from the search timeout, or
     * from platform scan failures in the subclasses.
     */
    public interface BleScanCallback {
        int ERROR_TIMEOUT = 1;
        int ERROR_UNABLE_TO_RESTART_ADAPTER =2;
        int ERROR_SYSTEM_ERROR =3;
        int ERROR_ADAPTER_TURNED_OFF =4;
        int ERROR_LOCATION_TURNED_OFF =5;


        /**
         * Bit i of matchingFilters is set when filter i of the list given to startScan matched. It
         * is 0 when startScan received a null filter list.
         */
        void onScanResult(BleScanResult result, int matchingFilters);



        void onError(int errorCode);




    }

    /**
     * Uses the running device's SDK level.
     */
    public static BleDeviceScanner createInstance(Context context, AdapterStateChangeCallback adapterStateChangeCallback) {
        return createInstance(context,Build.VERSION.SDK_INT,adapterStateChangeCallback);
    }



    /**
     * An SDK level of 18 to 20 gives the LeScanCallback-based subclass, and 21 or above gives the
     * BluetoothLeScanner one. For example, 19 gives Pre21 and 23 gives Post21, while 17 throws
     * IllegalArgumentException.
     */
    public static BleDeviceScanner createInstance(Context context, @IntRange(from=18) int sdkLevel, AdapterStateChangeCallback adapterStateChangeCallback) {
        Timber.i("SDK level = " +sdkLevel);
        if (sdkLevel >=Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
            return (sdkLevel<Build.VERSION_CODES.LOLLIPOP)?(new BleDeviceScannerPre21(context,sdkLevel,adapterStateChangeCallback)):
                                 (new BleDeviceScannerPost21(context,sdkLevel,adapterStateChangeCallback));
        }
        else
            throw new IllegalArgumentException("SDK version must be >= 18 (Jelly Bean MR2");
    }

    private final Context _context;
    private final BluetoothAdapter _adapter;
    private final int _sdkInt;
    private final CommLog _commLog;
    private final AdapterStateChangeCallback _adapterStateChangeCallback;

    /**
     * Kept after stopScan, so errors raised later by the state machine, such as a failed adapter
     * restart, still reach the last callback.
     */
    private BleScanCallback _bleScanCallback;
    /**
     * Changed only inside runAdapterStateMachine. It stays UNINITIALIZED until the first adapter
     * state is fed in.
     */
    private AdapterLogicalState _adapterLogicalState;
    private boolean _receiverRegistered;
    /**
     * Null means every result is reported with a match mask of 0; a non-null list means only
     * results matching at least one filter are reported.
     */
    private List<BleScanFilter> _scanFilters;
    private int _scanMode;
    private long _scanReportDelay;
    private final MessageHandler _messageHandler;

    private final BroadcastReceiver _adapterStateReceiver;
    private final BroadcastReceiver _adapterLocationStateReceiver;
    private final BleParameters _bleParameters;
    /**
     * _isScanningEnabled means the caller wants a scan, from startScan until stopScan or a
     * timeout. _isScanningActive means a platform scan has been started and not stopped. The first
     * can be true while the second is false, for example while the adapter is off.
     */
    private boolean _isScanningEnabled=false;
    private boolean _isScanningActive=false;


    /**
     * Must run on a thread with a Looper, because the handler binds to Looper.myLooper() and all
     * delayed inputs run there. The receivers are registered before the current adapter state is
     * fed in, so a broadcast arriving after that point is not missed.
     */
    protected BleDeviceScanner(Context context, int sdkInt, AdapterStateChangeCallback adapterStateChangeCallback) {
        _bleParameters = BleParametersManager.getDeviceParameters(context);
        _sdkInt =sdkInt;
        _context = context.getApplicationContext();
        _adapter = BleUtilities.getAdapter(context);
        _adapterLogicalState = AdapterLogicalState.UNINITIALIZED;
        _messageHandler= new MessageHandler(Looper.myLooper(),this);
        _adapterStateReceiver = new BluetoothStateReceiver(this);
        _adapterLocationStateReceiver = new LocationStateReceiver(this);
        _commLog = CommLog.getInstance(context);
        _adapterStateChangeCallback = adapterStateChangeCallback;

        registerReceiver(getContext());
        registerLocationReceiver(getContext());

        // Without an adapter the state stays UNINITIALIZED, which is neither logically enabled nor
        // active, so startScanInternal only ever reports ERROR_ADAPTER_TURNED_OFF.
        if ((_adapter != null)) {
            runAdapterStateMachine(convertAdapterState(_adapter.getState()));
        }
    }

    /**
     * After close, no broadcasts reach this scanner, and the handler queue is emptied, including
     * any pending search timeout, reset timer or scan restart.
     */
    public void close() {
        unregisterReceiver(getContext());
        unregisterLocationReceiver(getContext());
        if (_isScanningActive) {
            stopScanInternal();
        }
        _messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isAdapterLogicallyEnabled() {
        return (_adapterLogicalState !=null && _adapterLogicalState.isLogicallyEnabled());
    }

    public boolean isAdapterActive() {
        return (_adapterLogicalState!=null && _adapterLogicalState.isActive());
    }

    public boolean isLocationServiceEnabled() { return BleUtilities.isLocationEnabled (getContext()); }

    @Override
    public boolean isScanningEnabled() {
        return _isScanningEnabled;
    }

    @Override
    public boolean isScanningActive() { return _isScanningActive; }

    /**
     * The filters are not given to the platform scan; startScanImpl scans for everything, and
     * reportScanResult applies the filters to each result. A second call without stopScan in
     * between throws, even while the platform scan is not yet active.
     */
    public void startScan(BleScanCallback callback, List<BleScanFilter> filters, long timeoutInMillis, @ScanMode int mode, long scanReportDelayInMs) {
        Timber.i("---------->>> startScan, timeout=%d", timeoutInMillis);

        if (_isScanningEnabled) {
            throw new IllegalStateException("Already scanning");
        }
        _bleScanCallback = callback;
        // A timeout of zero or less means no search timeout. For example, 10000 posts
        // WHAT_SEARCH_TIMEOUT, and 10 s later handleMessage stops the scan and reports
        // ERROR_TIMEOUT.
        if (timeoutInMillis > 0) {
            sendMessageDelayed(WHAT_SEARCH_TIMEOUT, timeoutInMillis);
        }
        // each filter maps to one bit of the match mask reported with a result
        _scanFilters = filters;
        _scanMode = mode;
        _isScanningEnabled=true;
        _scanReportDelay = scanReportDelayInMs;
        startScanInternal();
    }

    /**
     * Returns false and changes nothing when no scan is enabled. Otherwise it drops the pending
     * timeout and, for a positive value, arms a new one counted from now; a value of 0 leaves the
     * scan with no timeout and still returns true.
     */
    public boolean resetTimeout(long timeoutInMillis) {
        Timber.i("resetTimeout, timeout=%d, scanningEnabled=%b", timeoutInMillis, _isScanningEnabled );
        boolean rtn=false;
        if (_isScanningEnabled) {
            _messageHandler.removeMessages(WHAT_SEARCH_TIMEOUT);
            if (timeoutInMillis > 0) {
                _messageHandler.sendMessageDelayed(
                    _messageHandler.obtainMessage(WHAT_SEARCH_TIMEOUT), timeoutInMillis);
            }
            rtn = true;
        }

        return rtn;
    }

    /**
     * Has effect only while a platform scan is running; the Pre21 implementation does nothing.
     */
    public void flushPendingResults() {
        if (_isScanningEnabled && _isScanningActive) {
            flushPendingResultsImpl();
        }
    }

    private void startScanInternal() {
        // If the adapter or location is off, the error is reported but _isScanningEnabled stays
        // true. The scan then starts by itself once the adapter comes back on and the restart
        // delay passes, or once location is turned on.
        if (_isScanningEnabled) {
            if (!isAdapterActive()) {
                if (_bleScanCallback != null) {
                    _bleScanCallback.onError(BleScanCallback.ERROR_ADAPTER_TURNED_OFF);
                }
            } else  if (!isLocationServiceEnabled()) {
                if (_bleScanCallback != null) {
                    _bleScanCallback.onError(BleScanCallback.ERROR_LOCATION_TURNED_OFF);
                }
            } else {
                Timber.i("Starting scan");
                // The flag is set before startScanImpl, so a platform failure reported back
                // through the callback finds the scan marked active.
                _isScanningActive = true;
                startScanImpl(_scanMode,_scanReportDelay);
            }
        }
    }

    /**
     * Removing the timeout first makes this method safe to call from the timeout handler itself.
     * Clearing _isScanningEnabled makes a pending SCAN_RESTART_DELAY find scanning disabled, so
     * startScanInternal then does nothing.
     */
    public void stopScan() {
        Timber.i("stopScan");
        _messageHandler.removeMessages(WHAT_SEARCH_TIMEOUT);
        if (_isScanningEnabled) {
            stopScanInternal();
            _isScanningEnabled=false;
            Timber.i("stopScan", "_isScanningEnabled" + " " + _isScanningEnabled);
        }
    }

    /**
     * Returns false only when the state is DISABLED or ENABLING. It returns true in every reset
     * state, where the input is ignored, and in ENABLED, where the reset sequence starts. Calling
     * it before the first adapter state is known throws from the UNINITIALIZED branch.
     */
    public boolean restartAdapter() {
        return runAdapterStateMachine(AdapterStateMachineInputs.INITIATE_RESET);

    }

    /**
     * True from PRE_RESET_DELAY through ENABLING_AFTER_RESET; RESTART_DELAY and the steady states
     * are not restarting.
     */
    public boolean isRestartingAdapter() {
        return _adapterLogicalState.isRestarting();
    }

    protected Context getContext() {
        return _context;
    }

    protected BluetoothAdapter getAdapter() {
        return _adapter;
    }

    public int getSdkInt() {
        return _sdkInt;
    }

    protected void logCommItem(LogItem logItem) {
        if(_commLog!=null){
            _commLog.log(logItem);
        }
    }

    protected int getScanMode() {
        return _scanMode;
    }

    /**
     * In ENABLED this stops the platform scan and, if a scan is still wanted, restarts it after
     * the post delay. DISABLED and ENABLING accept the input silently.
     */
    protected void restartScan() {
        runAdapterStateMachine(AdapterStateMachineInputs.RESTART_SCAN);
    }

    /**
     * Called only from startScanInternal, after the adapter was found active, location was found
     * enabled, and _isScanningActive was set.
     */
    protected abstract void startScanImpl(@ScanMode int mode,long reportDelayInMs);

    protected abstract void startFilteredScanImpl(List<BleScanFilter> filters, @ScanMode int mode,long reportDelayInMs);

    protected abstract void stopScanImpl();

    protected abstract void flushPendingResultsImpl();


    /**
     * Skips the platform stop when the adapter is already off, but always clears the active flag,
     * so the state machine and reportAdapterState see the scan as stopped.
     */
    private void stopScanInternal() {
        if (_adapter.isEnabled()) {
            stopScanImpl();
        }
        _isScanningActive=false;
    }


    /**
     * Re-posting restarts the delay rather than adding a second message. For example, two
     * ADAPTER_ON events each scheduling SCAN_RESTART_DELAY leave only the later one queued.
     */
    protected void sendMessageDelayed(int what,  long delayInMillis) {
        _messageHandler.removeMessages(what);
        _messageHandler.sendMessageDelayed(_messageHandler.obtainMessage(what),delayInMillis);
    }

    /**
     * Builds a bitmask over the filter list in order. For example, with three filters where the
     * first and third match, the mask goes 1, 2, 4 and the result gets matches = 1|4 = 5. With an
     * empty but non-null list, matches stays 0 and nothing is reported.
     */
    protected void reportScanResult(BleScanResult result) {
        if (_scanFilters != null) {
            int matches = 0;
            int mask = 1;
            for (BleScanFilter f : _scanFilters) {
                if (f.matches(result)) {
                    matches |= mask;
                }
                mask <<=1;
            }
            if (matches != 0) {
                Timber.i("-- Reporting name=%s, addr=%s, rssi=%d, matches=%x", result.getDeviceName(), result.getMacAddress(), result.getReceivedSignalStrength(), matches);
                if (_bleScanCallback != null) {
                    _bleScanCallback.onScanResult(result, matches);
                } else {
                    Timber.e("can't report scan, callback == null");
                }
            }
        } else {
            // With no filters, every result is passed on with a mask of 0.
            if (_bleScanCallback != null) {
                _bleScanCallback.onScanResult(result,0);
            }
        }
    }

    protected void reportError(int error) {
        if (_bleScanCallback != null) {
            _bleScanCallback.onError(error);
        }
    }

    // Returns the first run of allowed characters in the name, or null if there is none
    protected String cleanseName(@NonNull String arg) {
        Matcher m= CLEANSE_REGEX.matcher(arg);
        return m.find() ? m.group() : null;
    }

    protected BleParameters getBleParameters() {
        return _bleParameters;
    }

    /**
     * Runs on the handler's looper. The search timeout is handled here directly; every other code
     * is forwarded as the matching state-machine input.
     */
    private void handleMessage(Message msg) {
           switch (msg.what) {
               case WHAT_SEARCH_TIMEOUT:
                   Timber.w("---> Search Timeout!");
                   // Stopping first means the callback sees scanning already disabled when it
                   // receives ERROR_TIMEOUT, so it may call startScan again from inside onError.
                   stopScan();
                   if (_bleScanCallback != null) {
                       _bleScanCallback.onError(BleScanCallback.ERROR_TIMEOUT);
                   } else {
                       Timber.e("timeout, callback is null, can't report");
                   }
                   break;
               case WHAT_ADAPTER_RESTART_TIMEOUT:
                   runAdapterStateMachine(AdapterStateMachineInputs.RESET_TIMEOUT);
                   break;

               case WHAT_PRE_RESET_DELAY:
                   runAdapterStateMachine(AdapterStateMachineInputs.PRE_RESET_DELAY);
                   break;
               case WHAT_RESTART_DWELL_DELAY:
                   runAdapterStateMachine(AdapterStateMachineInputs.RESET_DWELL_DELAY);
                   break;

                   case WHAT_SCAN_RESTART_DELAY:
                       runAdapterStateMachine(AdapterStateMachineInputs.SCAN_RESTART_DELAY);
                       break;

                   default:
           }
       }

    private void reportAdapterState() {
        if (_adapterStateChangeCallback!= null) {
            // For example, ENABLED with a scan running gives 1|2|8 = 11, RESTART_DELAY gives 1, a
            // reset state gives 1|4 = 5, and DISABLED gives 0.
            int state=(_adapterLogicalState.isLogicallyEnabled()? AdapterStateChangeCallback.ADAPTER_LOGICALLY_ENABLED: 0) |
                (_adapterLogicalState.isActive()? AdapterStateChangeCallback.ADAPTER_ACTIVE:0) |
                    (_adapterLogicalState.isRestarting()? AdapterStateChangeCallback.ADAPTER_RESTARTING:0)|
                        (_isScanningActive? AdapterStateChangeCallback.SCANNING_ACTIVE: 0);
            _adapterStateChangeCallback.onAdapterStateChange(state);
        }
    }
    private void reportLocationAdapterState() {
        if (_adapterStateChangeCallback!= null) {
            int state=0;
            _adapterStateChangeCallback.onLocationAdapterStateChange(state);
        }
    }

    private void registerLocationReceiver(Context context) {
        context.registerReceiver(_adapterLocationStateReceiver,new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        _receiverRegistered= true;
    }

    private void registerReceiver(Context context) {
        context.registerReceiver(_adapterStateReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        _receiverRegistered=true;
    }

    private void unregisterReceiver(Context context) {
        if (_receiverRegistered) {
            context.unregisterReceiver(_adapterStateReceiver);
        }
        _receiverRegistered=false;
    }

    private void unregisterLocationReceiver(Context context) {
        context.unregisterReceiver(_adapterLocationStateReceiver);
    }

    /**
     * Maps the four BluetoothAdapter STATE_ constants to inputs. Any other value, including -1
     * from a broadcast without the extra, throws.
     */
    private AdapterStateMachineInputs convertAdapterState(int adapterState) {
        AdapterStateMachineInputs retVal;

        switch(adapterState) {
            case BluetoothAdapter.STATE_OFF:
                retVal= AdapterStateMachineInputs.ADAPTER_OFF;
                break;
            case BluetoothAdapter.STATE_ON:
                retVal= AdapterStateMachineInputs.ADAPTER_ON;
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                retVal= AdapterStateMachineInputs.ADAPTER_TURNING_ON;
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                retVal= AdapterStateMachineInputs.ADAPTER_TURNING_OFF;
                break;
            default:
                throw new IllegalStateException("Unrecognized Bluetooth adapter state: " +adapterState);
        }

        return retVal;
    }

    /**
     * Starts a scan that was requested while location was off, once location and the adapter are
     * both available. A location change alone never stops a running scan.
     */
    void runLocationAdapterStateChange() {
        if (_isScanningEnabled && !_isScanningActive && isAdapterActive() && isLocationServiceEnabled()) {
            startScanInternal();
        }
        reportLocationAdapterState();
    }

    /**
     * Dispatches first on the current state and then on the input. Afterwards, the off inputs
     * clear the scanning flag in every state, and the callback fires if any state flag or the
     * scanning flag changed. It returns false only for a refused INITIATE_RESET, and it throws for
     * non-adapter inputs while UNINITIALIZED.
     */
    boolean runAdapterStateMachine(AdapterStateMachineInputs inputSymbol) {
        Timber.i("runAdapterStateMachine, current state=%s  input=%s",_adapterLogicalState, inputSymbol);
        boolean bRtn = true;
        // These snapshots are taken before any branch runs, so the change check at the end
        // compares the states from before and after this one input.
        AdapterLogicalState oldState = _adapterLogicalState;
        boolean wasScaningActive = _isScanningActive;

        switch(_adapterLogicalState) {
            case UNINITIALIZED:
                switch(inputSymbol) {
                    case ADAPTER_ON:
                        _adapterLogicalState= AdapterLogicalState.ENABLED;
                        break;
                    case ADAPTER_OFF:
                        _adapterLogicalState= AdapterLogicalState.DISABLED;
                        break;
                    case ADAPTER_TURNING_ON:
                        _adapterLogicalState= AdapterLogicalState.ENABLING;
                        break;
                    // A adapter that is turning off at construction time is treated as already
                    // disabled.
                    case ADAPTER_TURNING_OFF:
                        _adapterLogicalState = AdapterLogicalState.DISABLED;
                        break;
                    case RESET_DWELL_DELAY:
                    case PRE_RESET_DELAY:
                    case RESTART_SCAN:
                    case RESET_TIMEOUT:
                    case SCAN_RESTART_DELAY:
                    case INITIATE_RESET:
                    default:
                        throw new IllegalStateException("Invalid input for uninitialized state: " + inputSymbol);
                }
                break;
            case DISABLED:
                switch(inputSymbol) {
                    case RESTART_SCAN:
                        break;
                    case ADAPTER_OFF:
                        break;
                    case ADAPTER_ON:
                        // Coming back on from DISABLED waits for the post delay in RESTART_DELAY
                        // before becoming ENABLED, and only then may a wanted scan start again.
                        sendMessageDelayed(WHAT_SCAN_RESTART_DELAY,
                            _bleParameters.getAdapterResetPostDelay());
                        _adapterLogicalState = AdapterLogicalState.RESTART_DELAY;
                        break;
                    case RESET_DWELL_DELAY:
                       break;
                    case PRE_RESET_DELAY:
                        break;
                    case RESET_TIMEOUT:
                    case SCAN_RESTART_DELAY:
                        break;
                    // When a DISABLED adapter starts turning on, the state moves to ENABLING, and
                    // the ADAPTER_ON that follows then schedules the delayed scan restart.
                    case ADAPTER_TURNING_ON:
                        _adapterLogicalState = AdapterLogicalState.ENABLING;
                        break;
                    case ADAPTER_TURNING_OFF:
                        break;
                    // A reset needs an adapter that is already on, so the request is refused and
                    // the caller gets false.
                    case INITIATE_RESET:
                       //this is not allowed!
                        bRtn = false;
                        break;
                    default:
                }
                break;

            case ENABLING:
                switch(inputSymbol) {
                    case ADAPTER_ON:
                        sendMessageDelayed(WHAT_SCAN_RESTART_DELAY,
                            _bleParameters.getAdapterResetPostDelay());
                        _adapterLogicalState = AdapterLogicalState.RESTART_DELAY;
                        break;
                    case ADAPTER_TURNING_ON:
                        break;
                    case ADAPTER_OFF:
                    case ADAPTER_TURNING_OFF:
                        _adapterLogicalState = AdapterLogicalState.DISABLED;
                        break;
                    case RESTART_SCAN:
                    case PRE_RESET_DELAY:
                    case SCAN_RESTART_DELAY:
                    case RESET_TIMEOUT:
                    case RESET_DWELL_DELAY:
                        break;
                    case INITIATE_RESET:
                       //not allow the adapter to be reset in this state!
                        bRtn = false;
                        break;
                    default:
                }
                break;

            case ENABLED:
                switch(inputSymbol) {
                    // Stops the platform scan in every case. The delayed restart is only scheduled
                    // while a scan is still wanted; otherwise the state stays ENABLED with nothing
                    // running.
                    case RESTART_SCAN:
                        stopScanInternal();
                        if (isScanningEnabled()) {
                            Timber.w("Restarting scan");
                            sendMessageDelayed(WHAT_SCAN_RESTART_DELAY,
                                _bleParameters.getAdapterResetPostDelay());
                           _adapterLogicalState = AdapterLogicalState.RESTART_DELAY;

                        }
                        break;
                    case PRE_RESET_DELAY:
                    case ADAPTER_ON:
                    case SCAN_RESTART_DELAY:
                    case RESET_TIMEOUT:
                    case RESET_DWELL_DELAY:
                        break;
                    case ADAPTER_TURNING_ON:
                        break;
                    // The state leaves ENABLED, which is the only active state, but
                    // _isScanningEnabled is kept. So when the adapter is back on, the
                    // RESTART_DELAY path calls startScanInternal and the scan resumes on its own.
                    case ADAPTER_OFF:
                    case ADAPTER_TURNING_OFF:
                        _adapterLogicalState = AdapterLogicalState.DISABLED;
                        // ERROR_ADAPTER_TURNED_OFF is reported only if a platform scan was
                        // running, and the flag is cleared first so a callback that reads
                        // isScanningActive sees false.
                        if (_isScanningActive) {
                            _isScanningActive = false;
                            reportError(BleScanCallback.ERROR_ADAPTER_TURNED_OFF);
                        }
                        break;
                    case INITIATE_RESET:
                        _adapterLogicalState = AdapterLogicalState.PRE_RESET_DELAY;
                        // The fixed 1000 ms pause comes before disable(). The timer's
                        // PRE_RESET_DELAY message becomes the input of the same name in the next
                        // state.
                        sendMessageDelayed(WHAT_PRE_RESET_DELAY, 1000);
                        break;
                    default:
                }
                break;

            case PRE_RESET_DELAY:
                switch (inputSymbol) {
                    // disable() is only a request, so WHAT_ADAPTER_RESTART_TIMEOUT guards the wait
                    // for the TURNING_OFF broadcast.
                    case PRE_RESET_DELAY:
                        _adapter.disable();
                        _adapterLogicalState = AdapterLogicalState.RESET_INITIATED;
                        sendMessageDelayed(WHAT_ADAPTER_RESTART_TIMEOUT, _bleParameters.getAdapterStateChangeTimeout());
                        break;
                    // If the adapter turns off by other means during the pause, the reset is
                    // dropped: the pending disable timer is removed and the state is the ordinary
                    // DISABLED.
                    case ADAPTER_TURNING_OFF:
                        _adapterLogicalState = AdapterLogicalState.DISABLED;
                        _messageHandler.removeMessages(WHAT_PRE_RESET_DELAY);
                        break;
                    default:
                        break;
                }
                break;

            case RESET_INITIATED:
                switch (inputSymbol) {
                    // Only TURNING_OFF advances the reset here; the later ADAPTER_OFF is handled
                    // in DISABLING_FOR_RESET.
                    case ADAPTER_TURNING_OFF:
                        _adapterLogicalState = AdapterLogicalState.DISABLING_FOR_RESET;
                        break;
                    // If the adapter never starts turning off, the state returns to ENABLED and
                    // doAdapterResetTimeout ends the scan with ERROR_UNABLE_TO_RESTART_ADAPTER.
                    case RESET_TIMEOUT:
                        _adapterLogicalState = AdapterLogicalState.ENABLED;
                        doAdapterResetTimeout();
                        break;
                    default:
                        break;
                }
                break;
            case DISABLING_FOR_RESET:
                switch (inputSymbol) {
                    // Once the adapter is fully off, the timeout is cancelled and the dwell delay
                    // runs before the adapter is re-enabled.
                    case ADAPTER_OFF:
                        _messageHandler.removeMessages(WHAT_ADAPTER_RESTART_TIMEOUT);
                        sendMessageDelayed(WHAT_RESTART_DWELL_DELAY, _bleParameters.getAdapterResetIntermediateDelay());
                        _adapterLogicalState = AdapterLogicalState.RESET_DWELL;
                        break;
                    // The adapter started turning off but never reached off in time, so it is
                    // treated as DISABLED and the scan is ended with an error.
                    case RESET_TIMEOUT:
                        _adapterLogicalState = AdapterLogicalState.DISABLED;
                        doAdapterResetTimeout();
                        break;
                    default:
                        break;
                }
                break;

            case RESET_DWELL:
                switch (inputSymbol) {
                    // enable() is a request as well, so the same timeout is armed again for the on
                    // broadcasts.
                    case RESET_DWELL_DELAY:
                        _adapter.enable();
                        _adapterLogicalState = AdapterLogicalState.RE_ENABLE_INITIATED;
                        sendMessageDelayed(WHAT_ADAPTER_RESTART_TIMEOUT, _bleParameters.getAdapterStateChangeTimeout());
                        break;
                    default:
                        break;
                }
                break;

            case RE_ENABLE_INITIATED:
                switch (inputSymbol) {
                    case ADAPTER_TURNING_ON:
                        _adapterLogicalState= AdapterLogicalState.ENABLING_AFTER_RESET;
                        break;
                    // Reaching on straight from here, without a TURNING_ON broadcast, is handled
                    // the same way as in ENABLING_AFTER_RESET.
                    case ADAPTER_ON:
                        _messageHandler.removeMessages(WHAT_ADAPTER_RESTART_TIMEOUT);
                        sendMessageDelayed(WHAT_SCAN_RESTART_DELAY, _bleParameters.getAdapterResetPostDelay());
                        _adapterLogicalState = AdapterLogicalState.RESTART_DELAY;
                        break;
                    // The adapter never turned back on, so the state becomes DISABLED and a later
                    // ADAPTER_ON takes the normal DISABLED path.
                    case RESET_TIMEOUT:
                        _adapterLogicalState = AdapterLogicalState.DISABLED;
                        doAdapterResetTimeout();
                        break;
                    default:
                        break;
                }
                break;
            case ENABLING_AFTER_RESET:
                switch (inputSymbol) {
                    case ADAPTER_ON:
                        _messageHandler.removeMessages(WHAT_ADAPTER_RESTART_TIMEOUT);
                        sendMessageDelayed(WHAT_SCAN_RESTART_DELAY, _bleParameters.getAdapterResetPostDelay());
                        _adapterLogicalState = AdapterLogicalState.RESTART_DELAY;
                        break;
                    // The adapter started turning on but never finished, so the state is set back
                    // to ENABLED while the scan is ended with an error.
                    case RESET_TIMEOUT:
                        _adapterLogicalState = AdapterLogicalState.ENABLED;
                        doAdapterResetTimeout();
                        break;
                    default:
                        break;
                }
                break;

            // Waits for the post delay after the adapter came on. Inputs other than the ones
            // handled below keep this state and only drop any pending restart timeout.
            case RESTART_DELAY:
                switch (inputSymbol) {
                    case ADAPTER_TURNING_OFF:
                    case ADAPTER_OFF:
                        _messageHandler.removeMessages(WHAT_ADAPTER_RESTART_TIMEOUT);
                        _adapterLogicalState = AdapterLogicalState.DISABLED;
                        break;
                    // startScanInternal starts the platform scan only if startScan is still in
                    // effect and location is on; otherwise the state is just ENABLED with nothing
                    // running.
                    case SCAN_RESTART_DELAY:
                        _adapterLogicalState = AdapterLogicalState.ENABLED;
                        startScanInternal();
                        break;
                    default:
                        _messageHandler.removeMessages(WHAT_ADAPTER_RESTART_TIMEOUT);
                        break;
                }
                break;

            default:
                throw new IllegalStateException("Unrecognized adapter logical state: " + _adapterLogicalState);
    }

        // global state changes
        switch(inputSymbol) {
            case ADAPTER_TURNING_ON:
                break;
            // This clearing holds in every state, so no path leaves _isScanningActive set while
            // the adapter is turning off or off.
            case ADAPTER_OFF:
            case ADAPTER_TURNING_OFF:
                _isScanningActive = false;
                break;
            case ADAPTER_ON:
                break;
        }
        // For example, going from ENABLED with a scan running to DISABLED changes three of the
        // flags at once but produces a single callback, with bitmap 0.
        if (_adapterLogicalState.isLogicallyEnabled() != oldState.isLogicallyEnabled() ||
                _adapterLogicalState.isActive() != oldState.isActive() ||
                _adapterLogicalState.isRestarting() != oldState.isRestarting() ||
                wasScaningActive != _isScanningActive) {
            reportAdapterState();
        }

        return bRtn;
    }

    /**
     * stopScan clears _isScanningEnabled, so unlike a plain adapter-off event, no scan resumes by
     * itself after a failed reset.
     */
    private void doAdapterResetTimeout() {
        stopScan();
        if (_bleScanCallback!= null) {
            _bleScanCallback.onError(BleScanCallback.ERROR_UNABLE_TO_RESTART_ADAPTER);
        }
    }



    /**
     * Uses BluetoothAdapter.startLeScan, so the mode and the report delay have no effect, and
     * results arrive one at a time.
     */
    protected static class BleDeviceScannerPre21 extends BleDeviceScanner {

        /**
         * The same callback instance is passed to startLeScan and stopLeScan, and stopLeScan
         * identifies the scan to stop by that instance.
         */
        private BluetoothAdapter.LeScanCallback _scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                BleScanResult result = mapResult(device, rssi, scanRecord);
                reportScanResult(result);
            }
        };

        protected BleDeviceScannerPre21(Context context, int sdkInt, AdapterStateChangeCallback adapterStateChangeCallback) {
            super(context, sdkInt,adapterStateChangeCallback);
        }

        @Override
        protected void startScanImpl(@ScanMode int mode,long reportDelayInMs) {
            // No scan mode for API < android 5.0
            getAdapter().startLeScan(_scanCallback);
        }

        @Override
        protected void startFilteredScanImpl(List<BleScanFilter> filters,@ScanMode int mode,long reportDelayInMs) {
            // If startLeScan refuses to start, an adapter reset is requested, and
            // ERROR_UNABLE_TO_RESTART_ADAPTER is reported only when the state machine refuses that
            // reset.
            if (!getAdapter().startLeScan(_scanCallback)) {
                if (!restartAdapter()) {
                    reportError(BleScanCallback.ERROR_UNABLE_TO_RESTART_ADAPTER);
                }
            }
        }

        @Override
        protected void stopScanImpl() {
            getAdapter().stopLeScan(_scanCallback);
        }

        @Override
        protected void flushPendingResultsImpl() {
            // do nothing - this operation not supported
        }

        /**
         * The timestamp is System.nanoTime() at the moment of the callback, since this API gives
         * no scan time of its own.
         */
        private BleScanResult mapResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
            final ScanRecordCompat scanRecordCompat = ScanRecordCompat.parseFromBytes(scanRecord);
            BleScanResult.Builder builder = new BleScanResult.Builder();

            builder.setScanTimeStampNanos(System.nanoTime());
            builder.setReceivedSignalStrength(rssi);
            builder.setBluetoothDevice(device);
            builder.setRawBytes(scanRecord);
            builder.setTransmittedPowerLevel(scanRecordCompat.getTxPowerLevel());

            builder.setRawBytes(scanRecordCompat.getBytes());

            // No advertised name: derive one from the MAC address prefix
            if (scanRecordCompat.getDeviceName() == null) {
                String _macAddress = null;
                String _tempDeviceName = null;
                String _tempDeviceCode = null;
                _macAddress = device.getAddress();
                // Takes the last three octets with their colons and strips the colons. For
                // example, "12:34:56:78:9A:BC" gives "78:9A:BC", which becomes "789ABC".
                _tempDeviceCode = _macAddress.substring(9, 17);
                _tempDeviceCode = safeChar(_tempDeviceCode);

                // The prefixes are tried in order, and the first one matching picks the name
                // prefix. An address matching none of them leaves the device name null.
                if((_macAddress.startsWith(_m049Pattern))||(_macAddress.startsWith(_m053Pattern))) {
                   _tempDeviceName ="TDLS-" + _tempDeviceCode;}
                   else if ((_macAddress.startsWith(_m372Pattern))) {
                      _tempDeviceName ="Metro" + _tempDeviceCode;}
                      else  if ((_macAddress.startsWith(_m328Pattern))) {
                      _tempDeviceName ="iQMV" + _tempDeviceCode;}
                      else if ((_macAddress.startsWith(_m329Pattern))) {
                      _tempDeviceName ="iQTR" + _tempDeviceCode;
                   }
                    // A derived name is not passed through cleanseName, but it already holds only
                    // prefix text and safeChar output.
                    builder.setDeviceName(_tempDeviceName);
                    } else {
                    builder.setDeviceName(cleanseName(scanRecordCompat.getDeviceName()));
                    }
                    return builder.build();
                    }

            /**
             * Keeps each input character that appears in the allowed set, in its original order,
             * and drops the rest. For example, "78:9A:BC" gives "789ABC" and an empty string gives
             * "". A null input throws.
             */
            public static String safeChar(String input) {
                char[] allowed = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_".toCharArray();
                char[] buffer = input.toString().toCharArray();
                StringBuilder strb = new StringBuilder();
                for (char bchar : buffer) {
                      for (char achar : allowed) {
                      if (bchar == achar)
                             strb.append(achar);
                      }
                }
                return strb.toString();
            }
   }

    /**
     * Scans through BluetoothLeScanner and retries on platform registration or internal failures
     * with adapter resets, up to a limit taken from BleParameters.
     */
    @TargetApi(21)
    protected static class BleDeviceScannerPost21 extends BleDeviceScanner {

        /**
         * Counts registration and internal failures for the current scan; startScan resets it only
         * when no scan is already enabled.
         */
        private int _errorRetries;
        /**
         * Fetched from the adapter on the first start and reused afterwards, so stopScanImpl has
         * nothing to stop before that first start.
         */
        private BluetoothLeScanner _scanner;

        /**
         * The same instance is passed to startScan, stopScan and flushPendingScanResults, which
         * identify the scan by that instance.
         */
        private final ScanCallback _scanCallback = new ScanCallback() {
            // This is called when a single advertising packet is scanned
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                reportScanResult(mapResult(result));
            }

            // Callback when batch results are delivered
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Batches arrive when a report delay was applied in buildSettings; each batched
                // result is filtered and reported on its own.
                Timber.i("Batched scan results returned");
                for (ScanResult sr:results) {
                    reportScanResult(mapResult(sr));
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Timber.e("Scan failure, code="+errorCode);
                logCommItem(new BleScanErrorLogEvent(errorCode,getScanMode()));

                switch(errorCode) {
                    // A scan is already registered with the platform, so the scan is stopped and
                    // then started again after the post delay through the state machine.
                    case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                        restartScan();
                        break;
                    case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                        // The counter is compared before it is incremented. With a maximum of 3,
                        // failures at counts 0, 1 and 2 request a reset, and a fourth failure only
                        // logs.
                        if (_errorRetries++ < getBleParameters().getMaxScanStartRetries()) {
                           if (!restartAdapter()) {
                               reportError(BleScanCallback.ERROR_UNABLE_TO_RESTART_ADAPTER);
                           }
                        }
                        break;

                    // The platform cannot scan this way, so ERROR_SYSTEM_ERROR goes to the caller;
                    // other failure codes are only logged.
                    case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                       reportError(BleScanCallback.ERROR_SYSTEM_ERROR);
                        break;
                    default:
                        break;
                }

            }
        };

        protected BleDeviceScannerPost21(Context context, int sdkInt, AdapterStateChangeCallback adapterStateChangeCallback) {
            super(context,sdkInt,adapterStateChangeCallback);
        }

        /**
         * The scan timestamp is the platform's elapsed-realtime nanos, while the received time is
         * wall-clock milliseconds at mapping. A null scan record leaves the power level, raw bytes
         * and name unset.
         */
        private BleScanResult mapResult(ScanResult result) {
            BleScanResult.Builder builder = new BleScanResult.Builder();
            builder.setScanTimeStampNanos(result.getTimestampNanos());
            builder.setScanReceivedTime(System.currentTimeMillis());
            builder.setReceivedSignalStrength(result.getRssi());
            builder.setBluetoothDevice(result.getDevice());

            ScanRecord sr = result.getScanRecord();

            if (sr != null) {
                builder.setTransmittedPowerLevel(result.getScanRecord().getTxPowerLevel());

                builder.setRawBytes(sr.getBytes());

                builder.setDeviceName(sr.getDeviceName() != null ? cleanseName(sr.getDeviceName()) : null);
                if (sr.getDeviceName() != null) {
                    builder.setDeviceName(cleanseName(sr.getDeviceName()));
                } else {
                    // No advertised name: derive one from the MAC address prefix
                    String _macAddress = null;
                    String _tempDeviceName = null;
                    String _tempDeviceCode = null;
                    _macAddress = result.getDevice().getAddress();
                    // Same derivation as the Pre21 subclass: "12:34:56:78:9A:BC" gives the code
                    // "789ABC".
                    _tempDeviceCode = _macAddress.substring(9, 17);
                    _tempDeviceCode = safeChar(_tempDeviceCode);
                    if ((_macAddress.startsWith(_m049Pattern)) || (_macAddress.startsWith(_m053Pattern))) {
                        _tempDeviceName = "TDLS-" + _tempDeviceCode;
                    }
                    else if ((_macAddress.startsWith(_m372Pattern))) {
                        _tempDeviceName ="Metro" + _tempDeviceCode;
                    }
                    else if ((_macAddress.startsWith(_m328Pattern))) {
                        _tempDeviceName ="iQMV" + _tempDeviceCode;
                    }
                    else if ((_macAddress.startsWith(_m329Pattern))) {
                        _tempDeviceName ="iQTR" + _tempDeviceCode;
                    }

                    // A derived name goes through cleanseName too; when no prefix matched, the
                    // name is set to null.
                    if(_tempDeviceName != null){
                        builder.setDeviceName(cleanseName(_tempDeviceName));}
                    else {
                        builder.setDeviceName(null);
                    }
            }
            }
    return builder.build();
  }

        /**
         * Same filter as the Pre21 subclass's safeChar: "78:9A:BC" gives "789ABC".
         */
        public static String safeChar(String input) {
            char[] allowed = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_".toCharArray();
            char[] buffer = input.toString().toCharArray();
            StringBuilder strb = new StringBuilder();
            for (char bchar : buffer) {
                for (char achar : allowed) {
                    if (bchar == achar)
                        strb.append(achar);
                }
            }
            return strb.toString();
        }

    private String getDeviceName(byte[] rawData) {
        byte currentDataLength = rawData[0];
        int currentRawDataIndex = 0;
        String _deviceName = null;

        int rawDataLength = rawData.length;
        while(currentRawDataIndex < rawDataLength) {
            currentRawDataIndex++;
            //Check if this is end of packet or if data length values exceed data we have.

            if(currentRawDataIndex >= rawDataLength-1)
                break;

            //Check if its local device name
            if (9 == rawData[currentRawDataIndex]) {
                byte[] rawDeviceName = new byte[currentDataLength-1];

                //Next byte will be start of device name
                System.arraycopy(rawData, currentRawDataIndex+1, rawDeviceName, 0, currentDataLength-1);

                _deviceName = new String(rawDeviceName);
                break;
            }

            currentRawDataIndex = currentRawDataIndex + currentDataLength;
            if(currentRawDataIndex < rawDataLength)
                currentDataLength = rawData[currentRawDataIndex];

        }

        return _deviceName;
        }

        @Override
        public void startScan(BleScanCallback callback, List<BleScanFilter> filters, long timeoutInMillis, @ScanMode int mode, long scanReportDelayInMs) {
            // Keeps the retry count when a scan is already enabled; in that case the base method
            // throws anyway.
            if (!isScanningEnabled()) {
                _errorRetries = 0;
            }
            super.startScan(callback, filters, timeoutInMillis, mode, scanReportDelayInMs);
        }

        @TargetApi(23)
        @Override
        protected void startScanImpl(@ScanMode int mode,long reportDelayInMs) {

            // Get the default device's ble scanner
            if (_scanner == null) {
                // A null here would make the calls below throw.
                _scanner = getAdapter().getBluetoothLeScanner();
            }

            Timber.i("-- flushing");
            // Pending batched results still held by the platform are delivered before the new scan
            // starts.
            _scanner.flushPendingScanResults(_scanCallback);     //Flushing

            Timber.i("-- starting BLE scan");
            // 'null' filters means the scanner scans for all BLE devices
            _scanner.startScan(null, buildSettings(mode,reportDelayInMs),
                _scanCallback);
        }

        /**
         * Checks only that a scanner was obtained, because stopScan is never needed before the
         * first start.
         */
        @Override
        protected void stopScanImpl() {
            if (_scanCallback != null && _scanner != null) {
                _scanner.stopScan(_scanCallback);
            }
        }

        /**
         * Turns each BleScanFilter into a platform ScanFilter with its service UUID and/or MAC
         * address, so matching happens in the platform. A null list stays null, which scans for
         * all devices.
         */
        @Override
        protected void startFilteredScanImpl(List<BleScanFilter> filters, @ScanMode int mode,long reportDelayInMs) {
            Timber.i("startFilteredScanImpl() called with: filters = [" + filters + "], mode = [" + mode + "]");
            if (_scanner == null) {
                _scanner = getAdapter().getBluetoothLeScanner();
            }
            List<ScanFilter> scanFilters=null;
            if (filters !=null) {
                scanFilters = new ArrayList<ScanFilter>();
                for (BleScanFilter f:filters) {
                    ScanFilter.Builder builder= new ScanFilter.Builder();
                    if (f.getServiceUuid() !=null) {
                       builder.setServiceUuid(f.getServiceUuid());
                    }

                    if (f.getMacAddress() != null ) {
                        String address = f.getMacAddress().toString();
                        builder.setDeviceAddress(address);
                    }

                    scanFilters.add(builder.build());
                }
            }

            _scanner.flushPendingScanResults(_scanCallback);
            _scanner.startScan(scanFilters, buildSettings(mode,reportDelayInMs), _scanCallback);

        }

        @Override
        protected void flushPendingResultsImpl() {
            if (_scanner != null) {
                Timber.w("Flushing pending scan results");
                _scanner.flushPendingScanResults(_scanCallback);
            }
        }

        // The report delay is only applied on selected API 23 manufacturers or on API 26+,
        // and only when the adapter supports offloaded scan batching.
        @TargetApi(23)
        private ScanSettings buildSettings(@ScanMode int mode, long reportDelayInMs) {
            ScanSettings.Builder builder = new ScanSettings.Builder();
            BluetoothAdapter _bleAdpater = getAdapter();
            if (("samsung".equals(Build.MANUFACTURER.toLowerCase()) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M)||
                ("htc".equals(Build.MANUFACTURER.toLowerCase()) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) ||
                ("huawei".equals(Build.MANUFACTURER.toLowerCase()) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                if(true == _bleAdpater.isOffloadedScanBatchingSupported())
                {
                    builder.setReportDelay(reportDelayInMs);
                }
            }

            // Low latency is set for every scan mode.
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);


            // Checks the SDK level given to createInstance, not Build.VERSION. On M and above,
            // every advertisement is reported, with aggressive matching and the maximum number of
            // matches.
            if (getSdkInt() >= Build.VERSION_CODES.M) {
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
            }

            return builder.build();
        }


    }
}
