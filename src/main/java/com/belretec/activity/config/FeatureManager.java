package com.belretec.activity.config;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.ArrayRes;
import android.support.annotation.BoolRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.preference.PreferenceManager;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.utility.os.AppInfo;
import com.belretec.utility.resources.ResourceUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Class to allow package-wide configuration options. The installation is expected to call
 * {@link Builder#build(Context)} as part of application initialization. The static {@link #getInstance()}
 * method can be called by any other code which needs to query the configuration state.
 */
public class FeatureManager {

    /**
     * Filled lazily by getUpgradeHelper and then kept for the life of this instance.
     */
    private UpgradeHelper _activeUpgradeHelper;

    /**
     * All ids start at 0, meaning unset. The dimension, period, model provider and external files
     * directory resources are read without a zero check, so they must be set before build. The
     * remaining bool, integer and string settings fall back to the defaults given in the
     * FeatureManager constructor.
     */
    public static class Builder {
        @ArrayRes
        private int _modelProviderArray;
        @ArrayRes
        private int _upgradeHelperArray;
        @ArrayRes
        private int _availableDimensionsArray;
        @ArrayRes
        private int _availablePeriodsArray;
        @StringRes
        private int _externalFilesDirectoryRes;
        @IntegerRes
        private int _maxArchivedSyncSetsRes;
        @IntegerRes
        private int _maxArchivedDiagnosticFilesRes;
        @BoolRes
        private int _allowSleepEventEditRes;
        @BoolRes
        private int _allowBackgroundSyncRes;
        @BoolRes
        private int _displayHourlyDeltasRes;
        @BoolRes
        private int _forceFirmwareUpdateRes;
        @BoolRes
        private int _showRssiIndicatorRes;
        @BoolRes
        private int _debugBuildRes;
        @IntegerRes
        private int _maxSyncModeRes;
        @BoolRes
        private int _watchTimeZoneFollowsPhoneRes;
        @IntegerRes
        private int _numAutoSyncTimesRes;
        /**
         * Passed as given, possibly null, to the constructor of every provider named in the model
         * provider array.
         */
        private WatchModelProvider _defaultModelProvider;
        @StringRes
        private int _serviceEmailAddressRes;
        @BoolRes
        private int _preserveDataOnResetRes;

        /**
         * Sets the resource identifier for the array of WatchModelProviders used by this installation.
         * This is a required value. The specified array must contain the fully-qualified class names of the
         * WatchModelProvider subclasses supported by this installation. Each class must provide a public
         * constructor taking a Context and the default WatchModelProvider.
         *
         * @param modelProviderArray the array resource identifier for the specification of WatchModelProvider types.
         * @return the reference to the current Builder.
         */
        public Builder setModelProviderArray(@ArrayRes int modelProviderArray) {
            _modelProviderArray = modelProviderArray;
            return this;
        }

        /**
         * Sets the resource identifier for the array of UpgradeHelpers used by this installation. This is a
         * non-required value. The array contains the fully-qualified class names of UpgradeHelper subclasses,
         * each of which must provide a public constructor taking a Context. If not defined, no upgrade helpers
         * are used.
         *
         * @param upgradeHelperArray the array resource identifier for the specification of UpgradeHelper types.
         * @return the reference to the current Builder.
         */
        public Builder setUpgradeHelperArray(@ArrayRes int upgradeHelperArray) {
            _upgradeHelperArray = upgradeHelperArray;
            return this;
        }

        /**
         * The array resource must be an integer array with the same size as the {@link ActivityDimension}
         * enumeration values, indexed by ordinal. A value with bit 1 set marks the dimension as available.
         *
         * @param availableDimensionsArray An integer array resource with one flag value per ActivityDimension.
         * @return The reference to the current Builder.
         */
        public Builder setAvailableDimensionsArray(@ArrayRes int availableDimensionsArray) {
            _availableDimensionsArray = availableDimensionsArray;
            return this;
        }

        /**
         * The array resource must be an integer array with the same size as the {@link SummaryPeriod}
         * enumeration values, indexed by ordinal. Bit 1 marks the period as supported, bit 2 marks it
         * as shown on the home screen.
         *
         * @param availablePeriodsArray the array resource identifier for the specification of available periods.
         * @return the reference to the current Builder.
         */
        public Builder setAvailablePeriodsArray(@ArrayRes int availablePeriodsArray) {
            _availablePeriodsArray = availablePeriodsArray;
            return this;
        }

        /**
         * Sets the resource identifier for a string resource defining the path, relative to
         * {@link Environment#getExternalStorageDirectory()}, used for storing files. If the string is blank,
         * the application's files directory is used instead.
         *
         * @param externalFilesDirectoryRes the string resource identifier indicating the path of files within external
         *                                  storage.
         * @return the reference to the current Builder.
         */
        public Builder setExternalFilesDirectoryRes(@StringRes int externalFilesDirectoryRes) {
            _externalFilesDirectoryRes = externalFilesDirectoryRes;
            return this;
        }

        /**
         * @see FeatureManager#getMaxArchivedSyncSets()
         */
        public Builder setMaxArchivedSyncSetsRes(@IntegerRes int maxArchivedSyncSetsRes) {
            _maxArchivedSyncSetsRes = maxArchivedSyncSetsRes;
            return this;
        }

        /**
         * @see FeatureManager#getMaxArchivedDiagnosticFiles()
         */
        public Builder setMaxArchivedDiagnosticFilesRes(@IntegerRes int maxArchivedDiagnosticFilesRes) {
            _maxArchivedDiagnosticFilesRes = maxArchivedDiagnosticFilesRes;
            return this;
        }

        /**
         * @see FeatureManager#isAllowSleepEventEdit()
         */
        public Builder setAllowSleepEventEditRes(@BoolRes int allowSleepEventEditRes) {
            _allowSleepEventEditRes = allowSleepEventEditRes;
            return this;
        }

        /**
         * @see FeatureManager#isBackgroundSyncAvailable(Context)
         */
        public Builder setAllowBackgroundSyncRes(@BoolRes int allowBackgroundSyncRes) {
            _allowBackgroundSyncRes = allowBackgroundSyncRes;
            return this;
        }

        /**
         * @see FeatureManager#isDisplayHourlyDeltas()
         */
        public Builder setDisplayHourlyDeltasRes(@BoolRes int displayHourlyDeltasRes) {
            _displayHourlyDeltasRes = displayHourlyDeltasRes;
            return this;
        }

        /**
         * @see FeatureManager#isForceFirmwareUpdate()
         */
        public Builder setForceFirmewareUpdateRes(@BoolRes int forceFirmewareUpdateRes) {
            _forceFirmwareUpdateRes = forceFirmewareUpdateRes;
            return this;
        }

        /**
         * @see FeatureManager#isShowRssiIndicator()
         */
        public Builder setShowRssiIndicatorRes(@BoolRes int showRssiIndicatorRes) {
            _showRssiIndicatorRes = showRssiIndicatorRes;
            return this;
        }

        /**
         * Sets the default model provider, which is passed to the constructor of every configured
         * WatchModelProvider.
         *
         * @param provider the default WatchModelProvider.
         * @return the reference to the current Builder.
         */
        public Builder setDefaultModelProvider(WatchModelProvider provider) {
            _defaultModelProvider = provider;
            return this;
        }

        /**
         * @see FeatureManager#isDebugBuild()
         */
        public Builder setDebugBuild(@BoolRes int debugBuildRes) {
            _debugBuildRes = debugBuildRes;
            return this;
        }

        /**
         * @see FeatureManager#getMaxAllowedSyncMode()
         */
        public Builder setMaxSyncMode(@IntegerRes int maxSyncModeRes) {
            _maxSyncModeRes = maxSyncModeRes;
            return this;
        }

        /**
         * @see FeatureManager#isWatchTimeZoneFollowsPhone()
         */
        public Builder setWatchTimeZoneFollowsPhone(@BoolRes int watchTimeZoneFollowsPhoneRes) {
            _watchTimeZoneFollowsPhoneRes = watchTimeZoneFollowsPhoneRes;
            return this;
        }

        /**
         * @see FeatureManager#getNumAutoSyncTimes()
         */
        public Builder setNumAutoSyncTimes(@IntegerRes int numAutoSyncTimesRes) {
            _numAutoSyncTimesRes = numAutoSyncTimesRes;
            return this;
        }

        /**
         * @see FeatureManager#getServiceEmailAddress()
         */
        public Builder setServiceEmailAddressRes(@StringRes int serviceEmailAddressRes) {
            _serviceEmailAddressRes = serviceEmailAddressRes;
            return this;
        }

        /**
         * @see FeatureManager#isPreserveDataOnReset()
         */
        public Builder setPreserveDataOnResetRes(@BoolRes int preserveDataOnResetRes) {
            _preserveDataOnResetRes = preserveDataOnResetRes;
            return this;
        }

        /**
         * Initialize the runtime environment and set the shared FeatureManager instance. Invalid resource
         * arrays or model providers / upgrade helpers which cannot be instantiated result in an AssertionError.
         *
         * @param context Pass any valid Context object for this application.
         */
        public void build(Context context) {
            // Each call builds a new instance and replaces the shared one. References obtained
            // earlier keep pointing at the old instance. A rebuild re-reads preferences and
            // re-instantiates every provider and helper.
            s_featureManager = new FeatureManager(context, this);
        }
    }

    /**
     * Bit masks tested with (value & flag) == flag, so one array entry can carry several flags.
     */
    private static final int FLAG_ACTIVITY_DIMENSION_AVAILABLE = 1;
    private static final int FLAG_SUMMARY_PERIOD_SUPPORTED = 1;
    private static final int FLAG_SUMMARY_PERIOD_ON_HOME_SCREEN = 2;

    // Minimum dimensions and periods applied when the capabilities are reset.
    private static final ActivityDimension[] DEFAULT_MINIMUM_DIMENSIONS = {
            ActivityDimension.STEPS, ActivityDimension.DISTANCE, ActivityDimension.ENERGY
    };
    private static final SummaryPeriod[] DEFAULT_MINIMUM_PERIODS = {
            SummaryPeriod.HOUR, SummaryPeriod.DAY, SummaryPeriod.WEEK, SummaryPeriod.MONTH, SummaryPeriod.YEAR
    };

    /**
     * Indexed by enum ordinal. The constructor requires the resource array lengths to equal the
     * enum sizes, so adding or reordering ActivityDimension or SummaryPeriod constants requires
     * matching changes to the resources.
     */
    private final int[] _permittedDimensions;
    private final int[] _permittedPeriods;
    private final List<SummaryPeriod> _supportedPeriods;
    private final List<SummaryPeriod> _homeScreenPeriods;
    private final boolean _allowSleepEventEdit;
    private final boolean _allowBackgroundSync;
    private final boolean _displayHourlyDeltas;
    private final boolean _debugBuild;
    private final boolean _forceFirmwareUpdate;
    private final SyncMode _maxSyncMode;
    private final boolean _watchTimeZoneFollowsPhone;
    private final int _numAutoSyncTimes;
    private final boolean _showRssiIndicator;
    private final String _serviceEmailAddress;
    private final boolean _preserveDataOnReset;
    private final File _filesDirectory;
    private final boolean _filesAreExternal;
    private final int _maxArchivedSyncSets;
    private final int _maxArchivedDiagnosticFiles;
    private final WatchModelProvider[] _modelProviders;
    private final ArrayMap<String, WatchModelProvider> _modelProviderMap;
    private final UpgradeHelper[] _upgradeHelpers;
    private static FeatureManager s_featureManager;

    /**
     * Replaced as a whole by resetCapabilities and addModel, never modified in place. After
     * construction it is set either from preferences or by a reset.
     */
    private ModelCapabilities _activeCapabilities;

    /**
     * Static singleton accessor for the FeatureManager instance. If the FeatureManager has not been initialized,
     * throws an IllegalStateException.
     *
     * @return the single shared FeatureManager instance.
     */
    public static FeatureManager getInstance() {
        // Any query made before Builder.build has run fails here.
        if (s_featureManager == null) {
            throw new IllegalStateException("FeatureManager has not been initialized");
        }

        return s_featureManager;
    }

    /**
     * Gets the active capabilities of the current pairing configuration.
     *
     * @return a non-null result
     */
    @SuppressWarnings("unused")
    public ModelCapabilities getActiveCapabilities() {
        return _activeCapabilities;
    }

    /**
     * Resets the capabilities to the minimum set allowed by the configuration and persists them.
     *
     * @param context an Android context required to persist shared preference state.
     */
    public void resetCapabilities(Context context) {
        Timber.i("Reset capabilities.");
        ModelCapabilities.Builder builder = new ModelCapabilities.Builder();

        // Only defaults whose configured flag has bit 1 set are kept. For example, if the DISTANCE
        // entry is 0, the result holds STEPS and ENERGY. This replaces the previous active set
        // rather than merging with it, so capabilities from earlier addModel calls are dropped.
        for (ActivityDimension dim : DEFAULT_MINIMUM_DIMENSIONS) {
            if ((_permittedDimensions[dim.ordinal()] & FLAG_ACTIVITY_DIMENSION_AVAILABLE) ==
                    FLAG_ACTIVITY_DIMENSION_AVAILABLE) {
                builder.addMeasuredDimension(dim);
            }
        }

        // Periods are filtered the same way using the supported bit. A period flagged only for the
        // home screen (value 2) is not added.
        for (SummaryPeriod period : DEFAULT_MINIMUM_PERIODS) {
            if ((_permittedPeriods[period.ordinal()] & FLAG_SUMMARY_PERIOD_SUPPORTED) ==
                    FLAG_SUMMARY_PERIOD_SUPPORTED) {
                builder.addMeasuredPeriod(period);
            }
        }

        _activeCapabilities = builder.build();
        // The in-memory field is updated before the write, so readers see the new set even while
        // the asynchronous preference write is pending.
        saveActiveCapabilities(context, _activeCapabilities);
    }

    /**
     * Add a newly-paired wireless model's capabilities to the active capabilities. The model's dimensions and
     * periods are filtered through the configuration of the FeatureManager singleton, and the result is merged
     * with the current active capabilities and persisted in shared preferences.
     *
     * @param context           an Android context used to persist shared preference data.
     * @param modelCapabilities the capabilities of the model to add.
     */
    public void addModel(Context context, @NonNull ModelCapabilities modelCapabilities) {
        Timber.i("adding capabilities: " + modelCapabilities);
        ModelCapabilities.Builder builder = new ModelCapabilities.Builder();

        // Only the new model's contribution is filtered against the configuration. The existing
        // active set is merged afterwards as it stands. Capabilities therefore only grow through
        // this method; shrinking them requires resetCapabilities.
        for (ActivityDimension dim : modelCapabilities.getMeasuredDimensions()) {
            if (modelCapabilities.getMeasuredDimensions().contains(dim)) {
                if ((_permittedDimensions[dim.ordinal()] & FLAG_ACTIVITY_DIMENSION_AVAILABLE) ==
                        FLAG_ACTIVITY_DIMENSION_AVAILABLE) {
                    builder.addMeasuredDimension(dim);
                }
            }
        }

        for (SummaryPeriod period : modelCapabilities.getMeasuredPeriods()) {
            if (modelCapabilities.getMeasuredPeriods().contains(period)) {
                if ((_permittedPeriods[period.ordinal()] & FLAG_SUMMARY_PERIOD_SUPPORTED) ==
                        FLAG_SUMMARY_PERIOD_SUPPORTED) {
                    builder.addMeasuredPeriod(period);
                }
            }
        }

        // Sync technologies are not filtered by the installation configuration.
        builder.addSyncTechnology(modelCapabilities.getSupportedSyncTechnologies());

        // Finally, the active capabilities of the installation are added to account for the additional
        // connected model
        builder.accumulate(_activeCapabilities);

        // And, the result capabilities are persisted
        _activeCapabilities = builder.build();
        Timber.i("Merged capabilities=" + _activeCapabilities);
        saveActiveCapabilities(context, _activeCapabilities);
    }

    /**
     * Save the active capability set as a record in shared preferences.
     *
     * @param context      an Android context object
     * @param capabilities the capabilities set to save to shared preferences.
     */
    private void saveActiveCapabilities(Context context, ModelCapabilities capabilities) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = capabilities.toJson().toString();
        Timber.i("saving capabilities: " + json);
        // apply() writes asynchronously. The JSON string is the only persisted form, and
        // loadActiveCapabilities reads it back under the same key.
        prefs.edit().putString(context.getString(R.string.pref_key_active_capabilities), json).apply();
    }

    /**
     * Load the previously persisted active capabilities. If no capabilities set has been saved yet, or it
     * cannot be parsed, returns null.
     *
     * @param context an Android context object
     * @return the capabilities loaded from shared preferences.
     */
    private ModelCapabilities loadActiveCapabilities(Context context) {
        ModelCapabilities capabilities = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String key = context.getString(R.string.pref_key_active_capabilities);
        // Without a stored entry the method returns null, which the constructor treats as first
        // start.
        if (prefs.contains(key)) {
            try {
                JSONObject capJson = new JSONObject(prefs.getString(key, null));
                capabilities = ModelCapabilities.fromJson(capJson);
            } catch (JSONException ex) {
                // A malformed record is logged and treated like a missing one, so the caller falls
                // back to the defaults.
                Timber.e("JSON Exception deserializing model capabilities, msg=" + ex.getMessage());
            }
        }

        return capabilities;
    }


    /**
     * Indicates whether the specified activity dimension is part of the active capabilities.
     *
     * @param dimension the activity dimension to test
     * @return true if this dimension reading can be measured
     */
    public boolean isDimensionAvailable(ActivityDimension dimension) {
        // A null dimension returns false rather than throwing.
        return dimension != null && _activeCapabilities.getMeasuredDimensions().contains(dimension);
    }

    /**
     * Indicates whether the specified summary period is part of the active capabilities.
     *
     * @param period the summary period to test
     * @return true if this period summary can be measured
     */
    public boolean isSummaryPeriodSupported(SummaryPeriod period) {
        // A null period returns false rather than throwing.
        return period != null && _activeCapabilities.getMeasuredPeriods().contains(period);
    }

    /**
     * Gets the list of summary periods flagged as supported in the available periods array.
     *
     * @return a non-null, unmodifiable list of summary periods which are available in the current build.
     */
    public List<SummaryPeriod> getSupportedSummaryPeriods() {
        return _supportedPeriods;
    }

    /**
     * Gets the list of summary periods flagged to be displayed on the home screen.
     *
     * @return a non-null, unmodifiable list of summary periods which display on the home screen.
     */
    public List<SummaryPeriod> getHomeScreenPeriods() {
        return _homeScreenPeriods;
    }

    /**
     * Indicates whether the user can modify the sleep events that are in the database.
     *
     * @return true if the user can modify existing sleep events in the database.
     */
    public boolean isAllowSleepEventEdit() {
        return _allowSleepEventEdit;
    }

    /**
     * Indicates whether Background Sync is available for this installation. Requires the setting to be enabled,
     * API 19 or above, and BLE to be available.
     *
     * @return true if background sync is supported for this installation.
     */
    public boolean isBackgroundSyncAvailable(Context context) {
        // Checks run in order and stop at the first false. The configuration flag comes first,
        // then API 19 (KITKAT), then the hardware and permission checks that query the package
        // manager.
        return _allowBackgroundSync && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isBleAvailable(context);
    }

    /**
     * Indicates whether this is considered a debug build.
     *
     * @return true if this is a debug build.
     */
    public boolean isDebugBuild() {
        return _debugBuild;
    }

    /**
     * Indicates whether a firmware update is forced. Defaults to false.
     *
     * @return true if the firmware update is forced.
     */
    @SuppressWarnings("unused")
    public boolean isForceFirmwareUpdate() {
        return _forceFirmwareUpdate;
    }

    /**
     * Indicates whether the UI displays hourly deltas.
     *
     * @return true if the hourly delta display is enabled for this installation.
     */
    @SuppressWarnings("unused")
    public boolean isDisplayHourlyDeltas() {
        return _displayHourlyDeltas;
    }

    /**
     * Gets the directory to be used for the app's files. This is either a directory path beneath the
     * external storage directory, or the Android files directory for the app.
     *
     * @return the fully-specified directory where files for this app are stored.
     */
    public File getFilesDirectory() {
        return _filesDirectory;
    }

    /**
     * Indicates whether the application files are stored in external storage. This is true when a
     * non-blank external files directory is configured.
     *
     * @return true if app files are stored externally to the App Files path.
     */
    public boolean isFilesDirExternal() {
        return _filesAreExternal;
    }

    /**
     * Returns the number of sync data files which are retained by the application.
     *
     * @return the number of sync data sets to archive; zero if not configured.
     */
    public int getMaxArchivedSyncSets() {
        return _maxArchivedSyncSets;
    }

    /**
     * Returns the number of diagnostic data files which are retained by the application.
     *
     * @return the maximum number of diagnostic log files saved by the application; zero if not configured.
     */
    public int getMaxArchivedDiagnosticFiles() {
        return _maxArchivedDiagnosticFiles;
    }

    /**
     * Returns the maximum sync mode which can be set as a user preference. The configured value is the
     * ordinal of the {@link SyncMode}; an out-of-range value falls back to FOREGROUND_ONLY.
     *
     * @return the maximum sync mode which is allowed for this installation.
     * @see SyncMode
     */
    public SyncMode getMaxAllowedSyncMode() {
        return _maxSyncMode;
    }

    /**
     * Indicates whether the watch time zone and DST state should follow the phone. Defaults to true.
     *
     * @return true if the watch time zone and DST follow the phone.
     */
    public boolean isWatchTimeZoneFollowsPhone() {
        return _watchTimeZoneFollowsPhone;
    }

    /**
     * Get the number of automatic sync times.
     *
     * @return the number of auto sync times; zero if not configured.
     */
    @SuppressWarnings("unused")
    public int getNumAutoSyncTimes() {
        return _numAutoSyncTimes;
    }

    /**
     * Indicate whether the RSSI indicator should be displayed.
     *
     * @return true if the RSSI indicator should be displayed
     */
    @SuppressWarnings("unused")
    public boolean isShowRssiIndicator() {
        return _showRssiIndicator;
    }

    /**
     * Indicates whether user data is preserved when resetting to defaults. Defaults to false.
     *
     * @return true if the reset to defaults function does not destroy all user data.
     */
    @SuppressWarnings("unused")
    public boolean isPreserveDataOnReset() {
        return _preserveDataOnReset;
    }

    /**
     * Gets the service email address to which reported problems should be mailed.
     *
     * @return the service email address, or null if none is configured.
     */
    public String getServiceEmailAddress() {
        return _serviceEmailAddress;
    }

    /**
     * Returns the WatchModelProvider which supports the specified model number. This method never
     * returns null, and throws an IllegalArgumentException if the model number is null or not known
     * to this installation.
     *
     * @param modelNumber a non-null model number
     * @return the WatchModelProvider for the specified model.
     */
    @NonNull
    public WatchModelProvider getModelProvider(@NonNull String modelNumber) {
        // @NonNull is not enforced at runtime, so null is rejected explicitly with the same
        // exception type as an unknown model.
        if (modelNumber == null) {
            throw new IllegalArgumentException("Model number is null");
        }

        // An unknown model number throws instead of returning null, which keeps the @NonNull
        // contract of this method.
        if (!_modelProviderMap.containsKey(modelNumber)) {
            Timber.e("Unrecognized model number: " + modelNumber);
            throw new IllegalArgumentException("Unrecognized model number: " + modelNumber);
        }

        return _modelProviderMap.get(modelNumber);
    }

    /**
     * Gets a list of model providers which support the requested flags. A value of 3 returns all providers.
     *
     * @param supportFlags flags for the capabilities which are necessary for the provider
     * @return a non-null list which may be empty of WatchModelProviders from the installation which support the
     * requested capability flags.
     */
    @SuppressWarnings("unused")
    public List<WatchModelProvider> getModelProviders(int supportFlags) {
        List<WatchModelProvider> providers = new ArrayList<>();
        for (WatchModelProvider provider : _modelProviders) {
            // 3 is handled as "all providers" without consulting isSupported. Any other value,
            // including 0, is decided by each provider. Results keep the order of the provider
            // array resource.
            if (supportFlags == WatchModelProvider.SUPPORTS_ALL_COMM || provider.isSupported(supportFlags)) {
                providers.add(provider);
            }
        }

        return providers;
    }


    /**
     * Indicate whether BLE can be used: the hardware supports it and the fine location permission is granted.
     *
     * @return true if BLE is available.
     */
    public boolean isBleAvailable(Context context) {
        return checkBleSupport(context) && checkBlePermission(context);
    }

    /**
     * Indicates whether BLE is supported by the hardware
     *
     * @param context a non-null Context object
     * @return true if the hardware supports the BLE feature
     */
    private static boolean checkBleSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Checks whether this application has been granted the ACCESS_FINE_LOCATION permission.
     *
     * @param context a non-null context object
     * @return true if the permission is granted
     */
    private static boolean checkBlePermission(Context context) {
        // With this permission denied, BLE counts as unavailable even on capable hardware, and
        // isBackgroundSyncAvailable returns false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Indicates whether an upgrade is required. Returns false if the stored installed version code matches
     * the current version code; otherwise returns true if an upgrade helper is active.
     *
     * @param context an Android context object
     * @return true if the app should perform an upgrade operation.
     */
    public boolean isUpgradeNeeded(Context context) {
        boolean upgradeNeeded = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 is the default when no version code has been stored. Any value of 0 or below is
        // treated as unknown and goes straight to the helper check.
        int installedVersionCode = prefs.getInt(context.getString(R.string.pref_key_installed_app_version_code), -1);

        if (installedVersionCode > 0) {
            AppInfo appInfo = new AppInfo(context);
            // A matching version code short-circuits to false without consulting the helpers. For
            // example, stored 42 and current 42 gives false; stored 41 and current 42 asks the
            // helpers.
            if (appInfo.getVersionCode() == installedVersionCode) {
                return upgradeNeeded;
            }
        }

        // On a first run or after a version change, an upgrade is needed only if some helper is
        // active. With no helpers configured this is false.
        upgradeNeeded = getUpgradeHelper(context) != null;

        return upgradeNeeded;
    }

    /**
     * Gets the active upgrade helper. The first configured helper which reports a previous installation
     * and is not yet upgraded becomes the active helper. May return null if no such helper exists.
     *
     * @param context an Android context object
     * @return the active UpgradeHelper, or null if none is active.
     */
    public UpgradeHelper getUpgradeHelper(Context context) {
        // The search runs once per instance. The first helper in array order that reports a
        // previous installation and is not upgraded is kept and returned on later calls without
        // querying it again. If none matches, every call searches again.
        if (_activeUpgradeHelper == null && _upgradeHelpers != null) {
            for (UpgradeHelper helper : _upgradeHelpers) {
                if (helper != null && helper.isPreviousInstallationPresent() && !helper.isUpgraded()) {
                    // this is the active upgrade helper
                    _activeUpgradeHelper = helper;
                    break;
                }
            }
        }

        return _activeUpgradeHelper;
    }

    /**
     * Indicate that the installation is completed by storing the current app version code in the
     * shared preferences.
     *
     * @param context a non-null Android context object.
     */
    public void setInstallationComplete(Context context) {
        AppInfo info = new AppInfo(context);

        // Storing the current version code makes isUpgradeNeeded return false until the version
        // code changes.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.pref_key_installed_app_version_code), info.getVersionCode())
                .apply();
    }

    /**
     * Construction order matters. Both flag arrays are loaded and length-checked first, because
     * resetCapabilities at the end indexes them by enum ordinal. Providers and helpers are
     * instantiated before the capabilities are loaded or reset. s_featureManager is only assigned
     * after this constructor returns, so a provider or helper constructor that calls getInstance()
     * during the first build gets IllegalStateException, which is rethrown below as
     * AssertionError.
     */
    private FeatureManager(Context context, Builder builder) {
        _permittedDimensions = context.getResources().getIntArray(builder._availableDimensionsArray);
        if (_permittedDimensions.length != ActivityDimension.values().length) {
            throw new AssertionError("available_dimensions resource array length doesn't match ActivityDimensions");
        }

        _permittedPeriods = context.getResources().getIntArray(builder._availablePeriodsArray);
        if (_permittedPeriods.length != SummaryPeriod.values().length) {
            throw new AssertionError("available_periods resource array length doesn't match SummaryPeriods");
        }

        _allowSleepEventEdit = ResourceUtil.loadBoolean(context, builder._allowSleepEventEditRes, false);
        _allowBackgroundSync = ResourceUtil.loadBoolean(context, builder._allowBackgroundSyncRes, false);
        _displayHourlyDeltas = ResourceUtil.loadBoolean(context, builder._displayHourlyDeltasRes, false);
        _debugBuild = ResourceUtil.loadBoolean(context, builder._debugBuildRes, false);
        _forceFirmwareUpdate = ResourceUtil.loadBoolean(context, builder._forceFirmwareUpdateRes, false);
        int maxSyncMode = ResourceUtil.loadInt(context, builder._maxSyncModeRes, 0);
        // The configured integer is a SyncMode ordinal. The default 0 selects the first constant.
        // Any value equal to or above the number of constants selects FOREGROUND_ONLY instead. For
        // example, with three constants, 2 picks the third and 3 falls back.
        _maxSyncMode = maxSyncMode < SyncMode.values().length ? SyncMode.values()[maxSyncMode] : SyncMode.FOREGROUND_ONLY;
        _watchTimeZoneFollowsPhone = ResourceUtil.loadBoolean(context, builder._watchTimeZoneFollowsPhoneRes, true);
        _numAutoSyncTimes = ResourceUtil.loadInt(context, builder._numAutoSyncTimesRes, 0);
        _showRssiIndicator = ResourceUtil.loadBoolean(context, builder._showRssiIndicatorRes, false);
        _serviceEmailAddress = ResourceUtil.loadString(context, builder._serviceEmailAddressRes, null);
        _preserveDataOnReset = ResourceUtil.loadBoolean(context, builder._preserveDataOnResetRes, false);

        String dir = context.getResources().getString(builder._externalFilesDirectoryRes);
        // A whitespace-only string counts as blank and selects the internal files directory. A
        // non-blank value is used untrimmed as a path under external storage. Unlike the optional
        // integers below, this resource is read without a zero check, so the builder must set it.
        if (dir.trim().length() > 0) {
            _filesDirectory = new File(Environment.getExternalStorageDirectory(), dir);
            _filesAreExternal = true;
        }
        else {
            _filesDirectory = context.getFilesDir();
            _filesAreExternal = false;
        }

        // These values are optional; if not set, they default to zero.
        _maxArchivedSyncSets = builder._maxArchivedSyncSetsRes != 0 ? context.getResources().getInteger(builder._maxArchivedSyncSetsRes) : 0;
        _maxArchivedDiagnosticFiles = builder._maxArchivedDiagnosticFilesRes != 0 ? context.getResources().getInteger(builder._maxArchivedDiagnosticFilesRes) : 0;

        // Each period value is tested as a bit mask against the flag. For example, 3 puts a period
        // in both lists, 1 only in the supported list and 2 only in the home-screen list. Lists
        // keep SummaryPeriod declaration order and are wrapped so callers cannot modify them.
        _supportedPeriods = Collections.unmodifiableList(createAvailablePeriodList(_permittedPeriods, FLAG_SUMMARY_PERIOD_SUPPORTED));
        _homeScreenPeriods = Collections.unmodifiableList(createAvailablePeriodList(_permittedPeriods, FLAG_SUMMARY_PERIOD_ON_HOME_SCREEN));

        WatchModelProvider defaultModelProvider = builder._defaultModelProvider;
        String[] providerTypes = context.getResources().getStringArray(builder._modelProviderArray);
        WatchModelProvider[] providers = new WatchModelProvider[providerTypes.length];
        for (int i = 0; i < providerTypes.length; i++) {
            try {
                // Class.forName does not check the type. A named class that is not a
                // WatchModelProvider fails with ClassCastException when the new instance is stored
                // in the array, and the generic catch below reports it.
                Class<? extends WatchModelProvider> providerType = (Class<? extends WatchModelProvider>) Class.forName(providerTypes[i]);
                // Only a public constructor with exactly (Context, WatchModelProvider) parameters
                // is found. A missing one raises NoSuchMethodException.
                Constructor<? extends WatchModelProvider> ctr = providerType.getConstructor(Context.class, WatchModelProvider.class);
                providers[i] = ctr.newInstance(context, defaultModelProvider);
            }
            catch (ClassNotFoundException e) {
                Timber.e("ClassNotFound for Model Provider, name=" + providerTypes[i]);
                throw new AssertionError("ClassNotFound for Model Provider, name=" + providerTypes[i], e);
            }
            catch (Exception ex) {
                Timber.e("Error when trying to instantiate Model Provider, name=" + providerTypes[i]);
                throw new AssertionError("Error when trying to instantiate Model Provider, name=" + providerTypes[i], ex);
            }
        }

        _modelProviders = providers;
        _modelProviderMap = new ArrayMap<>(_modelProviders.length);
        for (WatchModelProvider provider : _modelProviders) {
            // If two providers report the same model number, the later one in the array wins the
            // map entry. Both stay in _modelProviders, so getModelProviders can still return both.
            _modelProviderMap.put(provider.getModelNumber(), provider);
        }

        // Before the active capabilities are set, the Upgrade Helpers are initialized.
        if (builder._upgradeHelperArray != 0) {
            String[] helperTypes = context.getResources().getStringArray(builder._upgradeHelperArray);
            UpgradeHelper[] upgradeHelpers = new UpgradeHelper[helperTypes.length];

            for (int i = 0; i < helperTypes.length; i++) {
                try {
                    Class<? extends UpgradeHelper> helperType = (Class<? extends UpgradeHelper>) Class.forName(helperTypes[i]);
                    Constructor<? extends UpgradeHelper> ctr = helperType.getConstructor(Context.class);
                    upgradeHelpers[i] = ctr.newInstance(context);
                }
                catch (ClassNotFoundException e) {
                    Timber.e("ClassNotFound for upgrade helper, name=" + helperTypes[i]);
                    throw new AssertionError("ClassNotFound for upgrade helper, name=" + helperTypes[i], e);
                }
                catch (Exception ex) {
                    Timber.e("Error when trying to instantiate upgrade helper, name=" + helperTypes[i]);
                    throw new AssertionError("Error when trying to instantiate Upgrade Helper, name=" + helperTypes[i], ex);
                }
            }

            _upgradeHelpers = upgradeHelpers;
        }
        else {
            _upgradeHelpers = null;
        }

        // Null means nothing was stored yet or the stored JSON failed to parse. In both cases the
        // minimum capability set is built and written back to preferences.
        _activeCapabilities = loadActiveCapabilities(context);
        if (_activeCapabilities == null) {
            // This is the default startup condition when no previous capabilities have been loaded.
            resetCapabilities(context);
        }
    }

    private static List<SummaryPeriod> createAvailablePeriodList(int[] flags, int test) {
        List<SummaryPeriod> periods = new ArrayList<>();
        for (SummaryPeriod period : SummaryPeriod.values()) {
            if ((flags[period.ordinal()] & test) == test) {
                periods.add(period);
            }
        }

        return periods;
    }
}
