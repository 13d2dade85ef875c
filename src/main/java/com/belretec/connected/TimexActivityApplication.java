/*
 * Sets up process-wide state when the application starts. It stores itself in static fields,
 * plants a logging tree, runs the init calls of DisplayTimeZone, RestApi and
 * ActivitySystemParameters, and builds the feature, database and brand configuration objects from
 * resource ids. sInstance is assigned before the GoogleApiHelper is built with it, and
 * getGoogleApiHelper reads the helper through sInstance. MultiDex is installed in
 * attachBaseContext, which runs before onCreate.
 */
package com.belretec.connected;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.preference.PreferenceManager;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.config.BrandProvider;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.time.DisplayTimeZone;
import com.belretec.connected.config.DefaultWatchModelProvider;
import com.belretec.connected.functions.googlefit.GoogleApiHelper;

import com.milaro.oauth2.servicecalls.RestApi;

import timber.log.Timber;

public class TimexActivityApplication extends MultiDexApplication {
    /**
     * Set to this application as the first step after super.onCreate; null before that.
     */
    public static Context context;
    private static TimexActivityApplication sInstance;
    private GoogleApiHelper mGoogleApiHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // The planted tree has an empty log body, so Timber calls produce no output through it.
        Timber.plant(new ProductionTree(this));
        DisplayTimeZone.initStandards(this);
        RestApi.init(this);

        ActivitySystemParameters.getInstance(this);
        sInstance = this;
        // Built with sInstance, which is why sInstance is assigned on the line above.
        mGoogleApiHelper = new GoogleApiHelper(sInstance);

        // Each setter receives an R resource id, apart from the DefaultWatchModelProvider
        // instance; build is given this application.
        new FeatureManager.Builder()
                .setAvailableDimensionsArray(R.array.available_dimensions)
                .setAvailablePeriodsArray(R.array.available_periods)
                .setModelProviderArray(R.array.model_providers)
                .setUpgradeHelperArray(R.array.upgrade_helpers)
                .setAllowSleepEventEditRes(R.bool.allow_sleep_event_edit)
                .setAllowBackgroundSyncRes(R.bool.allow_background_time_sync)
                .setDisplayHourlyDeltasRes(R.bool.display_hourly_deltas)
                .setWatchTimeZoneFollowsPhone(R.bool.watch_time_zone_follows_phone)
                .setForceFirmewareUpdateRes(R.bool.require_forced_firmware_update)
                .setShowRssiIndicatorRes(R.bool.show_rssi_indicator)
                .setPreserveDataOnResetRes(R.bool.preserve_data_on_reset)
                .setNumAutoSyncTimes(R.integer.num_auto_sync_times)
                .setDebugBuild(R.bool.debug_build)
                .setExternalFilesDirectoryRes(R.string.file_cache_directory)
                .setMaxArchivedSyncSetsRes(R.integer.max_saved_sync_file_sets)
                .setMaxArchivedDiagnosticFilesRes(R.integer.max_saved_diagnostic_files)
                .setDefaultModelProvider(new DefaultWatchModelProvider(this))
                .setServiceEmailAddressRes(R.string.service_email_address)
                .build(this);

        // Passes only resource ids; build is given this application.
        new ActivityDatabaseManager.Builder()
                .setAutoCreateIdRes(R.bool.auto_create_db_id)
                .setDatabaseClassNameRes(R.string.activity_database_provider)
                .setDatabaseAutoIdFormatRes(R.string.auto_database_id_format)
                .setDatabaseAutoPassword(R.string.auto_database_id_password)
                .build(this);
        // Passes only resource ids; build is given this application.
        new BrandProvider.Builder()
                .setBrandNameRes(R.string.brand_name)
                .setAppBarLogoRes(R.drawable.action_bar_brand_logo)
                .setBrandUriRes(R.string.brand_uri)
                .build(this);
        // enable nfc sync on every application start
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(getString(R.string.pref_key_nfc_first_sync), true);
        // commit writes synchronously, unlike apply, so the flag is stored before onCreate
        // returns; its boolean result is ignored.
        editor.commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext so the base context exists when the extra dex files
        // are installed.
        MultiDex.install(this);
    }

    /**
     * Static access to the helper; throws NullPointerException if called before onCreate has
     * assigned sInstance.
     */
    public static GoogleApiHelper getGoogleApiHelper() {
        return sInstance.mGoogleApiHelper;
    }

    public class ProductionTree extends Timber.Tree {

        /**
         * The Application argument is not stored or used.
         */
        public ProductionTree(Application app) {
        }

        /**
         * Empty body: every priority, tag, message and throwable is discarded.
         */
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
        }

    }

    /** Crashlytics Tree **/
    public class CrashlyticsTree extends Timber.Tree {

        private static final String CRASHLYTICS_KEY_PRIORITY = "priority";
        private static final String CRASHLYTICS_KEY_TAG = "tag";
        private static final String CRASHLYTICS_KEY_MESSAGE = "message";

        /**
         * Empty body, so any message passed to this tree is discarded.
         */
        @Override
        protected void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        }
    }
}
