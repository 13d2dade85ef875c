/*
 * Reads the stored name and version number of four watch components (activity, codeplug, firmware
 * and radio) from the M372_FIRMWARE_SETTINGS preferences file once, when constructed. The values
 * are then exposed through getters, a multi-line description, a compact identifier string and a
 * debug log line. Any absent key becomes "" for a name or 0 for a version, so an empty file still
 * produces a complete object.
 */
package com.belretec.TimexConnected.v3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class M372FirmwareVersionInfo {

	private static final String LOG_TAG = M372FirmwareVersionInfo.class.getSimpleName();
	public static final String KEY_SHARED_PREFERENCES_FILE = "M372_FIRMWARE_SETTINGS";

	private static final String KEY_FIRMWARE_VERSION = "FIRMWARE_VERSION";
	private static final String KEY_RADIO_VERSION = "RADIO_VERSION";
	private static final String KEY_CODEPLUG_VERSION = "CODEPLUG_VERSION";
	private static final String KEY_ACTIVITY_VERSION = "ACTIVITY_VERSION";
	private static final String KEY_FIRMWARE_NAME = "FIRMWARE_NAME";
	private static final String KEY_RADIO_NAME = "RADIO_NAME";
	private static final String KEY_CODEPLUG_NAME = "CODEPLUG_NAME";
	private static final String KEY_ACTIVITY_NAME = "ACTIVITY_NAME";

	private String activityName;
	private String codeplugName;
	private String firmwareName;
	private String radioName;
	private int activityVersion;
	private int codeplugVersion;
	private int firmwareVersion;
	private int radioVersion;

	public M372FirmwareVersionInfo(Context context) {
		load(context);
	}

	public String getActivityName() {
		return activityName;
	}

	public String getCodeplugName() {
		return codeplugName;
	}

	public String getFirmwareName() {
		return firmwareName;
	}

	public String getRadioName() {
		return radioName;
	}

	public int getActivityVersion() {
		return activityVersion;
	}

	public int getCodeplugVersion() {
		return codeplugVersion;
	}

	public int getFirmwareVersion() {
		return firmwareVersion;
	}

	public int getRadioVersion() {
		return radioVersion;
	}

	private void load(Context context) {
		SharedPreferences settings = context.getSharedPreferences(KEY_SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		// Each name and version pair is read separately, so a file holding only some of the keys
		// gives a mix of stored values and defaults.
		radioName = settings.getString(KEY_RADIO_NAME, "");
		radioVersion = settings.getInt(KEY_RADIO_VERSION, 0);
		activityName = settings.getString(KEY_ACTIVITY_NAME, "");
		activityVersion = settings.getInt(KEY_ACTIVITY_VERSION, 0);
		codeplugName = settings.getString(KEY_CODEPLUG_NAME, "");
		codeplugVersion = settings.getInt(KEY_CODEPLUG_VERSION, 0);
		firmwareName = settings.getString(KEY_FIRMWARE_NAME, "");
		firmwareVersion = settings.getInt(KEY_FIRMWARE_VERSION, 0);
	}

	@Override
	public String toString() {
		return "M372 firmware Info: \n" +
				"Activity name: " + activityName + ", version: " + activityVersion + "\n" +
				"Codeplug name: " + codeplugName + ", version: " + codeplugVersion + "\n" +
				"Firmware name: " + firmwareName + ", version: " + firmwareVersion + "\n" +
				"Radio name: " + radioName + ", version: " + radioVersion;
	}

	/**
	 * String.format is called without an explicit Locale, so the digits follow the device's
	 * default locale, and the lint warning about this is suppressed.
	 */
	@SuppressLint("DefaultLocale")
	public String getFormatedId() {
		// The argument order is activity, firmware, codeplug, radio, which differs from the field
		// order. For example, versions activity 5, firmware 12, codeplug 3 and radio 7 give
		// "M372-A5-F12-C3-R7", and an empty file gives "M372-A0-F0-C0-R0".
		return String.format("M372-A%1$d-F%2$d-C%3$d-R%4$d", activityVersion, firmwareVersion, codeplugVersion, radioVersion);
	}

	public void log() {
		// This writes the toString text at debug level under the class's simple name as the tag.
		Log.d(LOG_TAG, toString());
	}
}
