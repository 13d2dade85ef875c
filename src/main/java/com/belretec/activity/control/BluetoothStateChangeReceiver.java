/*
 * Listener that is told of a Bluetooth state change, given as an int together with a MacAddress.
 */
package com.belretec.activity.control;

import com.belretec.activity.comm.MacAddress;

public interface BluetoothStateChangeReceiver {
	public void stateChanged(int state, MacAddress deviceAddress);
}
