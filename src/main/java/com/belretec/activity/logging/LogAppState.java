/*
 * Writes app-state snapshots to the comm log. Log records heap size in MiB, Bluetooth, location
 * and network status and the state label, keeps that record as the last one, and queues it
 * asynchronously. LogCrash writes synchronously and reuses the last record's state label when one
 * exists. _lastLog is static, so it is shared across all callers.
 */
package com.belretec.activity.logging;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class LogAppState {
    /**
     * Most recent record; set by Log and by LogCrash only once a record already exists.
     */
    private static AppActivityLog _lastLog;

    public static void Log(Context context, String state) {
        // totalMemory divided by 1 MiB and truncated, so 50,331,648 bytes gives 48.
        int currentHeap = (int) (Runtime.getRuntime().totalMemory() / 1048576L);
        int maxHeap = (int) (Runtime.getRuntime().maxMemory() / 1048576L);
        _lastLog = new AppActivityLog(state, isBleEnabled(context), isLocationEnabled(context), isNetworkAvailable(context), currentHeap, maxHeap, false);
        CommLog.getInstance(context).log(_lastLog);
    }

    public static void LogCrash(Context context, String state) {
        int currentHeap = (int) (Runtime.getRuntime().totalMemory() / 1048576L);
        int maxHeap = (int) (Runtime.getRuntime().maxMemory() / 1048576L);
        // A last record already flagged as a crash is written again unchanged, with its original
        // time and status.
        if (_lastLog != null) {
            if (!_lastLog.IsCrash) {
                // The rebuilt crash record keeps the previous state label and ignores the state
                // argument, which is used only when no record exists.
                _lastLog = new AppActivityLog(_lastLog._state, isBleEnabled(context), isLocationEnabled(context), isNetworkAvailable(context), currentHeap, maxHeap, true);
            }
            // Written synchronously, so the entry reaches the file before this method returns.
            CommLog.getInstance(context).logImmediate(_lastLog);
        } else {
            CommLog.getInstance(context).logImmediate(new AppActivityLog(state, isBleEnabled(context), isLocationEnabled(context), isNetworkAvailable(context), currentHeap, maxHeap, true));

        }
    }

    private static boolean isBleSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isLocationEnabled(Context context) {
        boolean enabled = true;
        // Before Android M this reports true without checking; from M on, either the GPS or the
        // network provider must be enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return enabled;
    }

    private static boolean isBleEnabled(Context context) {
        boolean enabled = false;
        if (isBleSupported(context)) {
            BluetoothAdapter adapter = getAdapter(context);
            if (adapter != null) {
                enabled = adapter.isEnabled();
            }
        }
        return enabled;
    }

    private static BluetoothAdapter getAdapter(Context context) {
        BluetoothAdapter adapter = null;
        if (isBleSupported(context)) {
            // Up to JELLY_BEAN_MR1 the static default adapter is used; later versions go through
            // BluetoothManager.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                adapter = BluetoothAdapter.getDefaultAdapter();
            } else {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    adapter = bluetoothManager.getAdapter();
                }
            }
        }
        return adapter;
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
