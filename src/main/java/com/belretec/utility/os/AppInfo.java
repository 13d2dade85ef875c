/*
 * Snapshots app and device details from a Context once, at construction: app label and package,
 * version name and code, install and update times, Android SDK level and release, manufacturer,
 * model and the ANDROID_ID setting. Values are held in final fields behind plain getters, so later
 * changes are not reflected. If the package manager cannot find the package, the version fields
 * fall back to "?", -1 and 0 instead of failing.
 */
package com.belretec.utility.os;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class AppInfo {
    private static final String LOG_TAG = AppInfo.class.getSimpleName();

    private final String _appName;
    private final String _packageName;
    private final String _versionName;
    private final int _versionCode;

    private final long _firstInstallTime;
    private final long _lastUpdateTime;
    private final String _deviceAndroidId;

    private final int _androidVersionSdkInt;
    private final String _androidVersionRelease;
    private final String _deviceManufacturer;
    private final String _deviceModel;

    /**
     * The HardwareIds suppression covers the ANDROID_ID lookup at the end of this constructor.
     */
    @SuppressLint("HardwareIds")
    public AppInfo(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Requires the application label to be a string resource, since labelRes is passed
        // straight to getString.
        _appName = context.getString(applicationInfo.labelRes);
        _packageName = applicationInfo.packageName;

        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for no extra package data; the version and install-time fields read
            // below need none.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Package name not found");
        }
        _versionName = packageInfo != null ? packageInfo.versionName : "?";
        _versionCode = packageInfo != null ? packageInfo.versionCode : -1;
        // Install and update times are epoch milliseconds, so 0 here marks them as unknown.
        _firstInstallTime = packageInfo != null ? packageInfo.firstInstallTime : 0;
        _lastUpdateTime = packageInfo != null ? packageInfo.lastUpdateTime : 0;

        _androidVersionSdkInt = Build.VERSION.SDK_INT;
        _androidVersionRelease = Build.VERSION.RELEASE;
        _deviceManufacturer = Build.MANUFACTURER;
        _deviceModel = Build.MODEL;
        // Settings.Secure.getString can return null, so getDeviceAndroidId may return null.
        _deviceAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAppName() {
        return _appName;
    }

    public String getPackageName() {
        return _packageName;
    }

    public String getVersionName() {
        return _versionName;
    }

    public int getVersionCode() {
        return _versionCode;
    }

    public long getFirstInstallTime() {
        return _firstInstallTime;
    }

    public long getLastUpdateTime() {
        return _lastUpdateTime;
    }

    public String getDeviceAndroidId() {
        return _deviceAndroidId;
    }

    public int getAndroidVersionSdkInt() {
        return _androidVersionSdkInt;
    }

    public String getAndroidVersionRelease() {
        return _androidVersionRelease;
    }

    public String getDeviceManufacturer() {
        return _deviceManufacturer;
    }

    public String getDeviceModel() {
        return _deviceModel;
    }

    @Override
    public String toString() {
        // Lists every field except _androidVersionRelease; String values are wrapped in single
        // quotes and numbers are printed bare.
        return "AppInfo{" +
                "_appName='" + _appName + '\'' +
                ", _packageName='" + _packageName + '\'' +
                ", _versionName='" + _versionName + '\'' +
                ", _versionCode=" + _versionCode +
                ", _firstInstallTime=" + _firstInstallTime +
                ", _lastUpdateTime=" + _lastUpdateTime +
                ", _deviceAndroidId='" + _deviceAndroidId + '\'' +
                ", _androidVersionSdkInt=" + _androidVersionSdkInt +
                ", _deviceManufacturer='" + _deviceManufacturer + '\'' +
                ", _deviceModel='" + _deviceModel + '\'' +
                '}';
    }
}
