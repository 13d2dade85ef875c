/*
 * Plugs the M053 watch model into the app's generic watch framework: it reports the model's
 * capabilities, images, texts, battery thresholds and admin rights, and builds the objects that
 * scan for, sync with and configure the watch. Scanning and ID creation run through the inner
 * SyncProvider, which accepts only devices whose names match BLE_NAME_FILTER_PATTERNS and hands
 * out M053-specific sequencer, file set and processor objects. Outgoing data is built by
 * createSettingsFile, which merges goals, profile, watch parameters, current time and units into a
 * settings file, and by createAppointmentsFile, which packs upcoming alarmed appointments. Many
 * methods write the watch ID they receive or create into the shared lastWatchID field, so
 * getWatchID returns whichever ID was handled most recently, and getActivityDatabase returns the
 * database last given to createDatabaseUpdater.
 */
package com.belretec.activity.comm.m053.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;

import com.belretec.activity.comm.BaseSyncFileSet;
import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.PendingSyncSpec;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.WatchSettingsFile;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.ble.BleScanFilter;
import com.belretec.activity.comm.ble.BleServiceDeviceState;
import com.belretec.activity.comm.ble.BleSyncProvider;
import com.belretec.activity.comm.ble.BleWatchSearchScanner;
import com.belretec.activity.comm.ble.protocol.BleServiceTask;
import com.belretec.activity.comm.m053.M053Constants;
import com.belretec.activity.comm.m053.R;
import com.belretec.activity.comm.m053.data.M053WatchParameters;
import com.belretec.activity.comm.m053.files.M053AppointmentsFile;
import com.belretec.activity.comm.m053.files.M053SettingsFile;
import com.belretec.activity.comm.m053.files.M053SyncFileSet;
import com.belretec.activity.comm.m053.navigation.M053MainNavigationProvider;
import com.belretec.activity.comm.m053.onboarding.M053EnterSyncInstructionsFragment;
import com.belretec.activity.comm.m053.ops.M053SyncProcessor;
import com.belretec.activity.comm.m053.ops.M053SyncSequencer;
import com.belretec.activity.comm.m053.ops.M053SynchronizerFragment;
import com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider;
import com.belretec.activity.config.BaseWatchModelProvider;
import com.belretec.activity.config.ModelCapabilities;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.SyncTechnology;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.objects.WatchSettingsSource;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.functions.onboarding.ConcreteOnBoardingScreenSpec;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.functions.onboarding.OnBoardingFunction;
import com.belretec.activity.logging.PairedDeviceLogItem;
import com.belretec.activity.logging.PairedDevicesLog;
import com.belretec.activity.navigation.NavigationProvider;
import com.belretec.activity.operations.ActivityDatabaseUpdater;
import com.belretec.activity.operations.BaseDatabaseUpdater;
import com.belretec.activity.operations.BaseSynchronizerFragment;
import com.belretec.activity.operations.SyncDataProcessor;
import com.belretec.activity.operations.WatchSearchScanner;
import com.belretec.activity.settings.AdoPreferenceProvider;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.WatchDateTime;
import com.belretec.connected.onboarding.fragments.OnBoardingCompleteFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingWelcomeFragment;
import com.belretec.utility.resources.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

@Keep
public class M053ModelProvider extends BaseWatchModelProvider {

    /**
     * Most recent watch ID seen by this provider; overwritten by both createWatchID variants and
     * by the synchronizer, admin, onboarding preference, settings, appointments and
     * onboarding-completion methods, and read back through getWatchID.
     */
    WatchID lastWatchID;
    /**
     * Null until createDatabaseUpdater runs; it then holds that call's database for
     * getActivityDatabase.
     */
    ActivityDatabase activityDatabase;

    /**
     * Fallback for getHelpUrl when the resource lookup gives null.
     */
    private static final String M053_HELP_URL =
            "http://assets.example/faq/watch_faq_en.html";

    /**
     * One static set of capabilities shared by every instance and returned as-is by
     * getModelCapabilities.
     */
    private static final ModelCapabilities CAPABILITIES = new ModelCapabilities.Builder()
            .addMeasuredDimension(ActivityDimension.ACTIVE_DIMENSIONS)
            .addMeasuredDimension(ActivityDimension.WORKOUT_TIME)
            .addMeasuredPeriod(SummaryPeriod.DAY,
                    SummaryPeriod.EVENT).addSyncTechnology(SyncTechnology.BLE, SyncTechnology.NFC).build();

    /**
     * Each entry is tested with Pattern.matches, which must match the whole name; the trailing .*
     * lets any suffix follow, so "TDLS-0a1B2c" and "TDLS-0a1B2c-x" pass while "TDLS-0a1B" (only
     * four hex digits) fails. The same array feeds the scan filter in getSearchScanner and the
     * check in isValidDeviceName.
     */
    public static final String BLE_NAME_FILTER_PATTERNS[] = new String[] {
            "^TDLS-[0-9a-fA-F]{6}.*"
    };

    /**
     * 1.5 * 1000 is computed as the double 1500.0 and cast to the long 1500, which is passed to
     * BleWatchSearchScanner as its report delay.
     */
    public final long M053_SCAN_REPORT_DELAY = (long) (1.5 * 1000);

    /**
     * Inner class, so it reads the outer provider's context and model data and writes the outer
     * lastWatchID and activityDatabase fields.
     */
    protected class SyncProvider extends BleSyncProvider {

        /**
         * Every foreground sync runs through an M053SyncSequencer task bound to the given address
         * and response code.
         */
        @Override
        public BleServiceTask<SyncFileSet, SyncFileSet> createForegroundSyncTask(MacAddress macAddress, int responseCode) {
            return new M053SyncSequencer.Task(macAddress, responseCode);
        }

        /**
         * Returns null for every address and response code, so no background sync task is created
         * for this model.
         */
        @Override
        public BleServiceTask<PendingSyncSpec, MeasuredDailyActivity> createBackgroundSyncTask(MacAddress macAddress, int responseCode) {
            return null;
        }

        /**
         * The initialSync flag passes straight through to the M053 file set.
         */
        @Override
        public BaseSyncFileSet createEmptyFileSet(WatchID watchID, boolean initialSync) {
            return new M053SyncFileSet(watchID, initialSync);
        }

        @Nullable
        @Override
        public WatchID createWatchID(BleServiceDeviceState serviceDeviceState) {
            // A null device state or a name failing the filter yields null. On success the new ID
            // is also stored in lastWatchID.
            if(serviceDeviceState != null && isValidDeviceName(serviceDeviceState.getDeviceName())) {
                lastWatchID = new WatchID.Builder()
                        .setWatchName(serviceDeviceState.getDeviceName())
                        .setMacAddress(serviceDeviceState.getMacAddress().toString())
                        .setModelName(M053ModelProvider.this.getModelName())
                        .setModelNumber(M053ModelProvider.this.getModelNumber())
                        .build();
            } else {
                return null;
            }

            return lastWatchID;
        }

        @Nullable
        public WatchID createWatchID(WatchInfo watchInfo) {
            // Same rules as the BLE variant: a null info or a rejected name gives null, and a
            // valid ID replaces lastWatchID.
            if(watchInfo != null && isValidDeviceName(watchInfo.getWatchName())) {
                lastWatchID = new WatchID.Builder()
                        .setWatchName(watchInfo.getWatchName())
                        .setMacAddress(watchInfo.getMacAddress().toString())
                        .setModelName(M053ModelProvider.this.getModelName())
                        .setModelNumber(M053ModelProvider.this.getModelNumber())
                        .build();
            } else {
                return null;
            }

            return lastWatchID;
        }

        /**
         * Builds a scanner with a single name filter made from BLE_NAME_FILTER_PATTERNS; each
         * device the scanner reports is turned into an ID by SyncProvider's own createWatchID, so
         * scan results also replace lastWatchID.
         */
        @Override
        public WatchSearchScanner getSearchScanner(Context context, WatchSearchScanner.ScanCallback scanCallback) {
            ArrayList<BleScanFilter> filters = new ArrayList<>();

            filters.add(new BleScanFilter.Builder()
                    .setNameRegex(BLE_NAME_FILTER_PATTERNS)
                    .build());

            return new BleWatchSearchScanner(context,
                    filters,
                    scanCallback,
                    M053_SCAN_REPORT_DELAY) {

                @Nullable
                @Override
                protected WatchID createWatchID(BleServiceDeviceState serviceDeviceState) {
                    // Delegating keeps the scanner on the same name rule and the same shared
                    // lastWatchID as the sync code.
                    return SyncProvider.this.createWatchID(serviceDeviceState);
                }

                // Reports 0 for every device state.
                @Override
                protected int getProviderError(BleServiceDeviceState serviceDeviceState) {
                    return 0;
                }

            };

        }

        /**
         * The context argument is not used; the processor gets the outer provider's context
         * instead.
         */
        @Override
        public SyncDataProcessor createSyncDataProcessor(Context context) {
            return new M053SyncProcessor(M053ModelProvider.this.getContext());
        }

        /**
         * Stores the database in the outer field before building the updater, so
         * getActivityDatabase returns it afterwards; like createSyncDataProcessor it uses the
         * provider's context rather than the argument.
         */
        @Override
        public ActivityDatabaseUpdater createDatabaseUpdater(Context context, ActivityDatabase database) {
            activityDatabase = database;
            return new BaseDatabaseUpdater(M053ModelProvider.this.getContext(), activityDatabase);
        }

        /**
         * Null yields false without touching the patterns; otherwise the name is accepted as soon
         * as any pattern matches it in full. Both createWatchID variants rely on this check to
         * reject foreign devices.
         */
        @Override
        public boolean isValidDeviceName(@Nullable String name) {
            if (name != null) {
                for (String pattern : BLE_NAME_FILTER_PATTERNS) {
                    if (Pattern.matches(pattern, name)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Created on the first getSyncProvider call and reused afterwards.
     */
    private SyncProvider _syncProvider;
    /**
     * Starts at 0 and is only written by setSyncSetting and read by getSyncSetting.
     */
    private int _syncSetting = 0;

    /**
     * Passes the fixed model number "M053" and the localized model name from resources to the base
     * class.
     */
    @Keep
    public M053ModelProvider(Context context, WatchModelProvider defaultProvider) {

        super(context,
                "M053",
                context.getString(R.string.m053_model_name),
                defaultProvider);
    }

    /**
     * The modality is ignored: every call returns the same lazily built SyncProvider instance.
     */
    @Override
    public SyncProvider getSyncProvider(CommModality modality) {
        if(_syncProvider == null)
            _syncProvider = new SyncProvider();
        return _syncProvider;
    }

    @Override
    public List<PCCFileSpec> getWatchFileSpecs(Context context,
                                               FileSpecApplication application,
                                               String firmwareRevision) {
        // Every application value falls to the default branch, so this method returns null for all
        // inputs.
        switch(application) {
            default:
                return null;
        }
    }

    @Override
    public WatchParameters wrapWatchParameters(WatchParameters bareParmeters) {
        // Delegates to the same wrapInstance that createSettingsFile uses on its parameters.
        return M053WatchParameters.wrapInstance(bareParmeters);
    }

    @Override
    public BaseSynchronizerFragment getSynchronizerFragment(Context context,
                                                            WatchID watchID,
                                                            CommModality commModality,
                                                            int options) {
        // The ID is kept in lastWatchID before the fragment is built, so getWatchID reflects the
        // watch being synced.
        lastWatchID = watchID;
        return M053SynchronizerFragment.createInstance(lastWatchID, options);
    }

    @Override
    public String getHelpUrl() {
        String help_url = getContext().getString(R.string.m053_help_url);
        // Uses the resource string when the lookup gives a non-null value, otherwise
        // M053_HELP_URL.
        return help_url == null ? M053_HELP_URL : help_url;
    }

    @Override
    public ModelCapabilities getModelCapabilities() {
        return CAPABILITIES;
    }

    @Override
    public Drawable getIdImage(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.m053_id_image);
    }

    @Override
    public Drawable getSyncInstructionsImage(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.m053_sync_instructions_1);
    }

    @Override
    public Drawable getSyncConnectedImage(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.m053_sync_instructions_2);
    }

    @Override
    public CharSequence getSyncInstructionsText(Context context) {
        // Reads the string from the main app's R class rather than this module's R.
        return context.getText(com.belretec.activity.R.string.on_boarding_m053_sync_instructions_3);
    }

    @Override
    public CharSequence getSyncConnectedText(Context context) {
        // Returns the same resource as getSyncInstructionsText, so both screens show one text.
        return context.getText(com.belretec.activity.R.string.on_boarding_m053_sync_instructions_3);
    }

    @Override
    public boolean isSupported(Integer supportedMask) {
        // Null gives false; otherwise every bit of SUPPORTS_BLE must be set in the mask, and any
        // other bits are ignored.
        return supportedMask != null && (supportedMask & WatchModelProvider.SUPPORTS_BLE) == WatchModelProvider.SUPPORTS_BLE;
    }

    @Override
    public double getLowBatteryWarningVoltage(BatteryVoltageCondition condition) {
        // Each listed condition picks its own dimension resource; a condition not listed leaves id
        // at 0 when it reaches loadDouble.
        int id = 0;
        switch(condition) {
            case WARNING:
                id = R.dimen.m053_low_battery_voltage_warning_level;
                break;

            case FIRMWARE_UPDATE:
                id = R.dimen.m053_min_firmware_update_battery_voltage;
                break;

            case SYNC:
                id = R.dimen.m053_min_sync_battery_voltage;
                break;

        }

        // M053Constants.DEFAULT_MIN_OPERTING_VOLTAGE is handed to loadDouble as the default value
        // alongside the chosen resource id.
        return ResourceUtil.loadDouble(getContext(), id, M053Constants.DEFAULT_MIN_OPERTING_VOLTAGE);
    }

    @Override
    public boolean hasAdminCapability(AdminFunction function) {
        // ADD_SITE is granted, factory reset, firmware update and calibration are refused, and
        // every other function is left to the base class.
        switch(function) {
            case ADD_SITE:
                return true;

            case FACTORY_RESET:
            case FIRMWARE_UPDATE:
            case CALIBRATE:
                return false;

            default:
                return super.hasAdminCapability(function);
        }
    }

    @Override
    public DialogFragment getAdminFragment(Context context, WatchID watchID, AdminFunction function, Bundle args) {
        // Records the ID, then leaves fragment creation to the base class.
        lastWatchID = watchID;
        return super.getAdminFragment(context, lastWatchID, function, args);
    }

    @Override
    public List<AdoPreferenceProvider> getWatchParameterPreferenceProviders(Context context, WatchID watchID, boolean onBoarding) {
        // Only onboarding gets a parameter preference screen; outside onboarding the result is the
        // immutable empty list and lastWatchID is left unchanged.
        if(onBoarding) {
            lastWatchID = watchID;
            return Collections.singletonList((AdoPreferenceProvider) new M053ParametersPreferenceProvider(context, lastWatchID));
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public WatchParameters getDefaultWatchParameters(@NonNull Context context, @Nullable String watchName) {
        // Same default parameters that createSettingsFile falls back to when the source has none.
        return M053WatchParameters.createDefaultInstance(watchName, context);
    }

    @Override
    public WatchSettingsFile createSettingsFile(Context context, WatchSettingsSource settingsSource) {

        // The ID is stored first, so even a null ID replaces lastWatchID before the exception is
        // thrown.
        lastWatchID = settingsSource.getWatchID();

        if(lastWatchID == null) {

            throw new IllegalArgumentException("Watch ID is null");
        }

        // Missing goals, profile or parameters are each replaced by a default instance, so a
        // source holding only a watch ID still yields a complete file; default parameters take the
        // watch name from that ID.
        ActivityGoals goals = settingsSource.getGoals();
        if(goals == null) {
            goals = ActivityGoals.createDefaultInstance();
        }

        UserActivityProfile userProfile = settingsSource.getProfile();
        if(userProfile == null) {
            userProfile = UserActivityProfile.createDefaultInstance();
        }

        WatchParameters parameters = settingsSource.getWatchParameters();
        if(parameters == null) {
            parameters = M053WatchParameters.createDefaultInstance(lastWatchID.getWatchName(), context);
        }

        // The file is created for the model number stored in the watch ID.
        M053SettingsFile settingsFile = M053SettingsFile.newInstance(lastWatchID.getModelNumber());

        if(goals != null) {
            settingsFile.setDistanceGoal(goals.getDistance());
            settingsFile.setStepsGoal(goals.getSteps());
            settingsFile.setCaloriesGoal(goals.getEnergy());
        }

        if(userProfile != null) {
            // Only FEMALE maps to the female code; any other value, null included, is written as
            // male.
            settingsFile.setGender(userProfile.getGender() == UserActivityProfile.Gender.FEMALE ? M053SettingsFile.GENDER_FEMALE : M053SettingsFile.GENDER_MALE);
            settingsFile.setAge(userProfile.getAge());
            settingsFile.setWeight(userProfile.getWeight());
            settingsFile.setHeight(userProfile.getHeight());
        }

        if(parameters != null) {
            // Wrapping gives M053-specific accessors over any WatchParameters, including the
            // default instance created above.
            M053WatchParameters m053WatchParameters = M053WatchParameters.wrapInstance(parameters);
            m053WatchParameters.writeParametersToSettingsFile(settingsFile);
            // Set the time
            long time = System.currentTimeMillis();
            // The time is read once so both zones are set from the same instant; TZ_1 always uses
            // the device's default zone and locale.
            settingsFile.setWatchTime(M053SettingsFile.TZ_1,
                    time,
                    TimeZone.getDefault(),
                    Locale.getDefault());

            // TZ_2 uses the zone ID stored in the parameters only in TIME_ZONE mode; any other
            // mode copies the device zone, so both zones then show the same time.
            // TimeZone.getTimeZone returns GMT for an ID it cannot understand.
            if(m053WatchParameters.getTZ2SyncMode() == M053WatchParameters.TimeSyncMode.TIME_ZONE) {
                settingsFile.setWatchTime(M053SettingsFile.TZ_2,
                        time,
                        TimeZone.getTimeZone(m053WatchParameters.getTZ2TimeZone()),
                        Locale.getDefault());
            } else {
                settingsFile.setWatchTime(M053SettingsFile.TZ_2,
                        time,
                        TimeZone.getDefault(),
                        Locale.getDefault());
            }
        }

        // Set the units
        UnitsSystem unitsSystem = FormatManager.getInstance().getFormatter(getContext(), false).getUnitsSystem();
        // Only METRIC selects metric units; any other system, null included, is written as
        // imperial. The formatter is fetched with the provider's context, not the method argument.
        settingsFile.setUnits(UnitsSystem.METRIC.equals(unitsSystem) ? M053SettingsFile.UNITS_METRIC : M053SettingsFile.UNITS_IMPERIAL);

        // Runs once every field, including the units, has been set.
        settingsFile.updateChecksums();

        return settingsFile;
    }

    @Override
    public WatchSynchronizationFile createAppointmentsFile(Context context,
                                                           WatchID watchID,
                                                           List<Appointment> appointments) {

        // Records the ID, then sorts the caller's list in place by event time, so the caller sees
        // the new order; sorting first lets the cap below keep the earliest appointments.
        lastWatchID = watchID;

        // Sort by event time
        Collections.sort(appointments, new Comparator<Appointment>() {
            @Override
            public int compare(Appointment o1, Appointment o2) {
                return o1.getEventTime().compareTo(o2.getEventTime());
            }
        });

        List<M053AppointmentsFile.AppointmentRecord> records = new ArrayList<>();

        // Taken once so every appointment is compared with the same instant.
        CanonicalTime now = CanonicalTime.createFromNow();
        for(Appointment appt : appointments) {

            // Only appointments with an alarm and an event strictly after now become records; the
            // rest are skipped but still walked.
            if(appt.hasAlarm() && appt.getEventTime().compareTo(now) > 0) {
                M053AppointmentsFile.AppointmentRecord rec = new M053AppointmentsFile.AppointmentRecord();
                rec.setAlertMinutes(appt.getAlarmMinutes());
                // The event time is given the device's default time zone when converted for the
                // watch.
                rec.setDateTime(WatchDateTime.createInstance(appt.getEventTime(), TimeZone.getDefault()));
                records.add(rec);
            }

            // Checked after each appointment, so the loop stops as soon as the cap is reached:
            // with a cap of 3 and five future alarmed appointments, the three earliest are kept.
            if(records.size() >= M053AppointmentsFile.MAX_APPOINTMENT_RECORDS) {
                break;
            }
        }

        // The file is built even when no appointment qualifies, with an empty record list.
        M053AppointmentsFile apptFile = new M053AppointmentsFile();
        apptFile.setAppointmentRecords(records);
        apptFile.updateChecksums();

        return apptFile;
    }

    @Override
    public List<ConcreteOnBoardingScreenSpec> getOnBoardingScreenSpecs(OnBoardingFunction function, OnBoardingContext onBoardingContext) {
        switch(function) {
            case WELCOME:
                // A new ArrayList wraps the single spec so the returned list can be changed; the
                // top text formats the app name into the welcome string.
                return new ArrayList<>(Collections.singletonList(
                        new ConcreteOnBoardingScreenSpec(OnBoardingWelcomeFragment.class,
                                "M3xx_ON_BOARD_WELCOME",
                                OnBoardingWelcomeFragment.createArgs(
                                        getContext().getString(R.string.on_boarding_welcome_m053_top_text,
                                                getContext().getString(R.string.app_name)),
                                        ActivityDimension.WORKOUT_TIME))));

        case ENTER_SYNC_MODE:
            List<ConcreteOnBoardingScreenSpec> screens = new ArrayList<>();
            // Stays false when there is no context or the device lacks the NFC system feature.
            boolean nfcEnabled = false;

            if(getContext() != null && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getContext().getApplicationContext());
                nfcEnabled = nfcAdapter.isEnabled();
            }

            // Pages are added in enum order; PICK_MODE is left out unless NFC is enabled, and each
            // tag is "M053_ENTER_SYNC_" plus the page name, such as "M053_ENTER_SYNC_PICK_MODE".
            for(M053EnterSyncInstructionsFragment.Page page : M053EnterSyncInstructionsFragment.Page.values()) {
                if(nfcEnabled || !page.equals(M053EnterSyncInstructionsFragment.Page.PICK_MODE)) {
                    screens.add(new ConcreteOnBoardingScreenSpec(M053EnterSyncInstructionsFragment.class,
                            "M053_ENTER_SYNC_" + page.name(),
                            M053EnterSyncInstructionsFragment.createArgs(page)));
                }
            }
            return screens;

        case COMPLETION:
            // Reads the new watch's model number, device ID and name for the paired-devices log
            // entry.
            String modelNum = onBoardingContext.getWatchID().getModelNumber();
            String watchId = onBoardingContext.getWatchID().getDeviceId();
            String watchName = onBoardingContext.getWatchID().getWatchName();
            lastWatchID = onBoardingContext.getWatchID();
            // A log item is handed to PairedDevicesLog each time this case runs, so repeated
            // completion calls write repeated entries.
            PairedDevicesLog.getInstance(getContext()).logImmediate(
                    new PairedDeviceLogItem(watchId, modelNum, watchName));

            return new ArrayList<>(Collections.singletonList(
                    new ConcreteOnBoardingScreenSpec(OnBoardingCompleteFragment.class,
                            "M053_ON_BOARD_COMPLETE",
                            OnBoardingCompleteFragment.createArgs(
                                    getContext().getText(R.string.on_boarding_completion_m053_subtitle),
                                    ActivityDimension.WORKOUT_TIME))));

            // Other onboarding functions get the base class's screens.
            default:
                return super.getOnBoardingScreenSpecs(function, onBoardingContext);
        }
    }

    @Override
    public NavigationProvider getMainNavigationProvider(NavigationProvider defaultProvider) {
        // A new navigation provider is built on every call, wrapping the given default.
        return new M053MainNavigationProvider(getContext(), defaultProvider);
    }

    public void setSyncSetting(int setting) {
        _syncSetting = setting;
    }

    public int getSyncSetting() {
        return _syncSetting;
    }

    /**
     * Returns the last ID stored in lastWatchID, which any of the methods above may have replaced.
     */
    public WatchID getWatchID() {
        return lastWatchID;
    }

    public ActivityDatabase getActivityDatabase() {
        return activityDatabase;
    }
}
