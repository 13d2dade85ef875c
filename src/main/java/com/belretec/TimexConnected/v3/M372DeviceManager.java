/*
 * Loads a one-time snapshot of the paired watch's stored state from the DEVICE_MANAGER preferences
 * file when it is constructed, and serves it through read-only getters. There are no setters, so
 * writes made to that file later are seen only by a new instance.
 */
package com.belretec.TimexConnected.v3;

import android.content.Context;
import android.content.SharedPreferences;

public class M372DeviceManager {

	public static final String KEY_SHARED_PREFERENCES_FILE = "DEVICE_MANAGER";
	public static final String KEY_WATCH_TYPE = "WATCH_TYPE";
	public static final String KEY_MAC_ADDRESS = "MAC_ADDRESS";
	public static final String KEY_BATTERY_LEVEL = "BATTERY_LEVEL";
	public static final String KEY_DID_ACCEPT_EULA = "DID_ACCEPT_EULA";
	public static final String KEY_LAST_SYNC = "LAST_SYNC";
	public static final String KEY_LAST_TIME_USER_OPENED_APP = "LAST_TIME_USER_OPENED_APP";

	private WatchType watchType;
	private String macAddress;
	private float batteryLevel;
	private boolean didAcceptEula;
	private long lastSync;
	private long lastTimeUserOpenedApp;

	public enum WatchType {
		NONE, M053, M054, M372;

		/**
		 * An unknown name, a name in the wrong case such as "m053", or null all make valueOf
		 * throw. The exception is caught, so any unrecognised value falls back to NONE instead of
		 * failing the load.
		 */
		public static WatchType toWatchType(String str) {
			try {
				return valueOf(str);
			} catch (Exception ex) {
				return NONE;
			}
		}
	}

	public M372DeviceManager(Context context) {
		load(context);
	}

	public WatchType getWatchType() {
		return watchType;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public float getBatteryLevel() {
		return batteryLevel;
	}

	public boolean getDidAcceptEula() {
		return didAcceptEula;
	}

	public long getLastSync() {
		return lastSync;
	}

	private void load(Context context) {
		SharedPreferences settings = context.getSharedPreferences(KEY_SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		// The default is the text "NONE", so an absent key also produces NONE through the same
		// conversion.
		watchType = WatchType.toWatchType(settings.getString(KEY_WATCH_TYPE, WatchType.NONE.toString()));
		macAddress = settings.getString(KEY_MAC_ADDRESS, "");
		// With no stored level, the battery reads as 100.
		batteryLevel = settings.getFloat(KEY_BATTERY_LEVEL, 100);
		didAcceptEula = settings.getBoolean(KEY_DID_ACCEPT_EULA, false);
		// A last-sync time of 0 means no sync has been stored.
		lastSync = settings.getLong(KEY_LAST_SYNC, 0);
		lastTimeUserOpenedApp = settings.getLong(KEY_LAST_TIME_USER_OPENED_APP, 0);
	}
}
