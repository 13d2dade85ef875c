package com.belretec.activity.comm.ble.protocol;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

/**
 * Opens GATT connections the same way on every API level the app runs on.
 */
public class BleConnectionCompat {

  private final Context _context;

  public BleConnectionCompat(Context context) {
    // The application context outlives any GATT object made from it.
    _context = context.getApplicationContext();
  }

  /**
   * From API 23 on, the LE transport is asked for explicitly, so a dual-mode watch is never
   * reached over BR/EDR. Earlier versions have only the three-argument call, which picks LE for
   * LE-only devices. Returns null when the stack refuses the connection.
   */
  public BluetoothGatt connectGatt(BluetoothDevice device, boolean autoConnect,
                                   BluetoothGattCallback callback) {
    if (device == null) {
      return null;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return device.connectGatt(_context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
    }
    return device.connectGatt(_context, autoConnect, callback);
  }
}
