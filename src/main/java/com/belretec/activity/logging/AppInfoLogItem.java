/*
 * Captures device and app build details at construction, including the SDK level, release,
 * manufacturer, model, build id and package name. It also reads the version and install and update
 * times from PackageManager. All fields are final, and the time stamp and type name come from
 * BaseLogItem's no-argument constructor.
 */
package com.belretec.activity.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belretec.activity.time.CanonicalTime;

import java.util.TimeZone;

import timber.log.Timber;

public class AppInfoLogItem extends BaseLogItem {
    private final int _androidSdkInt;
    private final String _androidRelease;
    private final String _manufacturer;
    private final String _model;
    private final String _buildId;
    private final String _appId;
    private final String _versionName;
    private final int _versionCode;
    private final CanonicalTime _firstInstallTime;
    private final CanonicalTime _lastUpdateTime;

    public AppInfoLogItem(Context context) {
        _appId = context.getPackageName();
        _androidSdkInt = Build.VERSION.SDK_INT;
        _androidRelease = Build.VERSION.RELEASE;
        _model = Build.MODEL;
        _manufacturer = Build.MANUFACTURER;
        _buildId = Build.ID;
        // Stays null if the lookup fails, and the fallbacks below then apply.
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 request only the basic package fields, which are all that is read here.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is logged and not rethrown, so construction always completes.
            Timber.e("Package name not found");
        }
        // Fallback markers when the lookup failed: "?" for the name, -1 for the code and null for
        // both times.
        _versionName = (packageInfo != null) ? (packageInfo.versionName) : "?";
        _versionCode = (packageInfo != null) ? (packageInfo.versionCode) : -1;
        // PackageInfo times are epoch milliseconds; they are tagged with the device's default time
        // zone as of construction.
        _firstInstallTime = (packageInfo != null) ?
                CanonicalTime.createInstance(packageInfo.firstInstallTime, TimeZone.getDefault()) :
                null;
        _lastUpdateTime = (packageInfo != null) ?
                CanonicalTime.createInstance(packageInfo.lastUpdateTime, TimeZone.getDefault()) :
                null;
    }

    public int getAndroidSdkInt() {
        return _androidSdkInt;
    }

    public String getManufacturer() {
        return _manufacturer;
    }

    public String getModel() {
        return _model;
    }

    public String getBuildId() {
        return _buildId;
    }

    public String getAppId() {
        return _appId;
    }

    public String getAndroidRelease() {
        return _androidRelease;
    }

    public CanonicalTime getFirstInstallTime() {
        return _firstInstallTime;
    }

    public CanonicalTime getLastUpdateTime() {
        return _lastUpdateTime;
    }

    public String getVersionName() {
        return _versionName;
    }

    public int getVersionCode() {
        return _versionCode;
    }

    @Override
    public String toString() {
        return "AppInfoLogItem{" +
                "_androidSdkInt=" + _androidSdkInt +
                ", _androidRelease='" + _androidRelease + '\'' +
                ", _manufacturer='" + _manufacturer + '\'' +
                ", _model='" + _model + '\'' +
                ", _buildId='" + _buildId + '\'' +
                ", _appId='" + _appId + '\'' +
                ", _versionName='" + _versionName + '\'' +
                ", _versionCode=" + _versionCode +
                ", _firstInstallTime=" + _firstInstallTime +
                ", _lastUpdateTime=" + _lastUpdateTime +
                '}';
    }
}
