/*
 * Captures an immutable snapshot of app, Android and device details plus the SQLite database
 * version, taken when the Builder is constructed. The builder's constructor reads everything at
 * once from AppInfo and the given database, including the current time as the snapshot time. Only
 * the hash is supplied afterwards, through setHash, and it stays null if never set. build copies
 * the builder's fields into final fields, and toString renders all ten.
 */
package com.belretec.activity.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.os.AppInfo;

public class ActivityDatabaseMetadata {

    private final String appId;
    private final int appVersionCode;
    private final int androidSdkInt;
    private final int dbVersionCode;
    private final String deviceManufacturer;

    private final CanonicalTime snapshotTime;
    private final String appVersionName;
    private final String deviceModel;
    private final String hash;
    private final String androidRelease;

    public CanonicalTime getSnapshotTime() {
        return snapshotTime;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppId() {
        return appId;
    }

    public int getDbVersionCode() {
        return dbVersionCode;
    }

    public String getHash() {
        return hash;
    }

    public String getAndroidRelease() {
        return androidRelease;
    }

    public int getAndroidSdkInt() {
        return androidSdkInt;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    /**
     * Copies the builder field by field, so later changes to the builder do not affect an object
     * already built.
     */
    private ActivityDatabaseMetadata(Builder builder) {
        this.snapshotTime = builder._snapshotTime;
        this.appVersionCode = builder._appVersionCode;
        this.appVersionName = builder._appVersionName;
        this.appId = builder._appId;
        this.dbVersionCode = builder._dbVersionCode;
        this.hash = builder._hash;
        this.androidRelease = builder._androidRelease;
        this.androidSdkInt = builder._androidSdkInt;
        this.deviceModel = builder._deviceModel;
        this.deviceManufacturer = builder._deviceManufacturer;
    }

    public static class Builder {
        private CanonicalTime _snapshotTime;
        private int _appVersionCode;
        private String _appVersionName;
        private String _appId;
        private int _dbVersionCode;
        private String _hash;
        private String _androidRelease;
        private int _androidSdkInt;
        private String _deviceModel;
        private String _deviceManufacturer;

        /**
         * All values are read here, so the snapshot time is when the builder was created, not when
         * build is called; the database is queried only for its version.
         */
        public Builder(Context context, SQLiteDatabase dataBase) {
            _snapshotTime = CanonicalTime.createFromNow();

            AppInfo appInfo = new AppInfo(context);
            _appVersionCode = appInfo.getVersionCode();
            _appVersionName = appInfo.getVersionName();
            _appId = appInfo.getPackageName();
            // getVersion returns the SQLite user_version value of the open database.
            _dbVersionCode = dataBase.getVersion();
            _androidRelease = appInfo.getAndroidVersionRelease();
            _androidSdkInt = appInfo.getAndroidVersionSdkInt();
            _deviceModel = appInfo.getDeviceModel();
            _deviceManufacturer = appInfo.getDeviceManufacturer();
        }

        /**
         * The only setter; the hash is null unless this is called before build.
         */
        public Builder setHash(String hash) {
            _hash = hash;
            return this;
        }

        /**
         * Can be called more than once, and each call yields a new object with the same captured
         * values.
         */
        public ActivityDatabaseMetadata build() {
            return new ActivityDatabaseMetadata(this);
        }
    }

    /**
     * String fields are single-quoted and print as 'null' when unset; snapshotTime relies on
     * CanonicalTime's own toString.
     */
    @Override
    public String toString() {
        return "ActivityDatabaseMetadata{" +
                "snapshotTime=" + snapshotTime +
                ", appVersionCode=" + appVersionCode +
                ", appVersionName='" + appVersionName + '\'' +
                ", appId='" + appId + '\'' +
                ", dbVersionCode=" + dbVersionCode +
                ", hash='" + hash + '\'' +
                ", androidRelease='" + androidRelease + '\'' +
                ", androidSdkInt=" + androidSdkInt +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceManufacturer='" + deviceManufacturer + '\'' +
                '}';
    }
}
