/*
 * Supplies everything the app needs to handle one BLE watch model: its capability set, help link,
 * identification and sync images and texts, battery voltage thresholds, synchronizer and database
 * updater, admin dialogs, onboarding screen sequences, dashboard, preference providers and
 * navigation. It extends M3xxModelProvider and passes a model key, display name and BLE name
 * filter to its constructor. Most methods then answer one query by picking a resource or a
 * fragment factory. The admin and onboarding switches fall back to the superclass for any case
 * they do not handle. Resources come from the context held by the superclass through getContext(),
 * except in the image and text methods, which use the context passed in.
 */
package com.belretec.activity.comm.m372.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.m372.M3xxConstants;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.FactoryResetDialogFragment;
import com.belretec.activity.comm.m372.admin.FirmwareUpdaterDialogFragment;
import com.belretec.activity.comm.m372.admin.M328CalibrateDialogFragment;
import com.belretec.activity.comm.m372.admin.ResetAssistFragment;
import com.belretec.activity.comm.m372.admin.SettingsUpdateDialogFragment;
import com.belretec.activity.comm.m372.data.M329WatchParameters;
import com.belretec.activity.comm.m372.navigation.M328MainNavigationProvider;
import com.belretec.activity.comm.m372.onboarding.m328.OnBoardingM328Calibration;
import com.belretec.activity.comm.m372.onboarding.m329.OnBoardingM329ActivitySelectFragment;
import com.belretec.activity.comm.m372.onboarding.m329.OnBoardingM329InstructionsFragment;
import com.belretec.activity.comm.m372.onboarding.m329.OnBoardingM329SecondHandSelectFragment;
import com.belretec.activity.comm.m372.onboarding.m329.OnBoardingM329SelectTimezoneFragment;
import com.belretec.activity.comm.m372.ops.M328DatabaseUpdater;
import com.belretec.activity.comm.m372.ops.M3xxSynchronizerFragment;
import com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider;
import com.belretec.activity.comm.m372.settings.M3xxAutoSyncPreferenceProvider;
import com.belretec.activity.comm.m372.ui.M329DashboardFragment;
import com.belretec.activity.config.ModelCapabilities;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.SyncTechnology;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.functions.onboarding.ConcreteOnBoardingScreenSpec;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.functions.onboarding.OnBoardingFunction;
import com.belretec.activity.navigation.NavigationProvider;
import com.belretec.activity.operations.ActivityDatabaseUpdater;
import com.belretec.activity.operations.BaseSynchronizerFragment;
import com.belretec.activity.settings.AdoPreferenceProvider;
import com.belretec.connected.onboarding.fragments.OnBoardingWelcomeFragment;
import com.belretec.utility.resources.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

@Keep
public class M329ModelProvider extends M3xxModelProvider {

    /**
     * Used by getHelpUrl only when the string resource lookup yields null.
     */
    private static final String M329_HELP_URL = "http://assets.vendor.example/firmware/M329/manual/M329_users_guide.htm";
    /**
     * Handed to the superclass as the BLE name filter: one regular expression for names that begin
     * with a fixed prefix followed by exactly six uppercase hexadecimal digits, anchored only at
     * the start.
     */
    private static final String[] BLE_NAME_FILTER_PATTERN_OLD = new String[] { "^iQTR[0-9A-F]{6}" };

    /**
     * Built once when the class loads and shared by every instance; it declares active and sleep
     * dimensions, hourly, daily and event summaries, and BLE as the one sync technology added
     * here.
     */
    private static final ModelCapabilities CAPABILITIES = new ModelCapabilities.Builder()
            .addMeasuredDimension(ActivityDimension.ACTIVE_DIMENSIONS)
            .addMeasuredDimension(ActivityDimension.SLEEP_DIMENSIONS)
            .addMeasuredPeriod(SummaryPeriod.HOUR, SummaryPeriod.DAY, SummaryPeriod.EVENT)
            .addSyncTechnology(SyncTechnology.BLE)
            .build();

    public M329ModelProvider(Context context, WatchModelProvider defaultProvider) {
        // Registers the model under the key "M329" with its localized display name; getText can
        // run before super because it is only an argument expression.
        super(context, "M329", context.getText(R.string.m329_model_name), defaultProvider, BLE_NAME_FILTER_PATTERN_OLD);
    }

    @Override
    public ModelCapabilities getModelCapabilities() {
        return CAPABILITIES;
    }

    @Override
    public String getHelpUrl() {
        // The string resource comes first; the constant replaces it only on a null result.
        String help_url = getContext().getString(R.string.m329_help_url);
        if (help_url == null) {
            help_url = M329_HELP_URL;
        }
        return help_url;
    }

    @Override
    @Nullable
    public Drawable getIdImage(@NonNull Context context) {
        return ContextCompat.getDrawable(context, R.drawable.m329_id_image);
    }

    @Override
    @Nullable
    public Drawable getSyncInstructionsImage(@NonNull Context context) {

        return ContextCompat.getDrawable(context, R.drawable.m329_enter_sync_instrunctions_anim);
    }

    @Override
    @Nullable
    public Drawable getSyncConnectedImage(@NonNull Context context) {

        return ContextCompat.getDrawable(context, R.drawable.m329_enter_sync_animation_17);
    }

    @Override
    @Nullable
    public CharSequence getSyncInstructionsText(@NonNull Context context) {

        final CharSequence instructions;

        // Chooses text by the simple class name of the context. An activity whose class is named
        // exactly OnBoardingActivity gets the sync-mode instructions. Any other context gets the
        // factory-reset wording, including a wrapper around that activity or a subclass with
        // another name.
        if (context.getClass().getSimpleName().equals("OnBoardingActivity")) {
            instructions = context.getText(R.string.m329_enter_sync_mode_instructions);
        }
        else {
            instructions = context.getText(R.string.m329_enter_sync_mode_factory_reset);
        }

        return instructions;
    }

    @Override
    public CharSequence getSyncConnectedText(@NonNull Context context) {

        return context.getText(R.string.m328_sync_connected_instructions);
    }

    @Override
    public CharSequence getSyncTimeoutInstructionsText(@NonNull Context context) {

        return context.getText(R.string.m328_sync_timeout_instructions);
    }

    @Override
    public boolean isSupported(Integer flags) {
        // Null flags mean unsupported; otherwise either bit is enough, so flags carrying only
        // SUPPORTS_BACKGROUND_TIME_SYNC still return true, while flags with neither bit return
        // false.
        return (flags != null) && ((flags & (WatchModelProvider.SUPPORTS_BLE | WatchModelProvider.SUPPORTS_BACKGROUND_TIME_SYNC)) != 0);
    }

    /**
     * Only BLE gets a synchronizer, built with syncFlags passed through unchanged; any other
     * modality, including null, yields null.
     */
    @Nullable
    @Override
    public BaseSynchronizerFragment getSynchronizerFragment(Context context, WatchID watchID, CommModality modality, int syncFlags) {

        return CommModality.BLE.equals(modality) ? M3xxSynchronizerFragment.createInstance(watchID, syncFlags) : null;
    }

    @Override
    public SyncProvider getSyncProvider(CommModality modality) {

        // A fresh inner provider is created on each BLE call; other modalities return null.
        return CommModality.BLE.equals(modality) ? new M328SyncProvider() : null;
    }

    /**
     * Non-static inner class, so each instance keeps a reference to the enclosing provider; its
     * single job is to create the database updater used during a sync.
     */
    private class M328SyncProvider extends SyncProvider{
        @Override
        public ActivityDatabaseUpdater createDatabaseUpdater(Context context, ActivityDatabase db) {

            return new M328DatabaseUpdater(context, db);
        }
    }

    @Override
    public WatchParameters wrapWatchParameters(WatchParameters bareParmeters) {

        return M329WatchParameters.wrapInstance(bareParmeters);
    }

    @Override
    public double getLowBatteryWarningVoltage(BatteryVoltageCondition condition) {

        final int resource;

        // Maps each battery condition to a dimension resource id. A condition outside the three
        // cases leaves the id at 0.
        switch (condition) {

            case FIRMWARE_UPDATE:
                resource = R.dimen.m328_min_firmware_update_battery_voltage;
                break;

            case SYNC:
                resource = R.dimen.m328_min_sync_battery_voltage;
                break;

            case WARNING:
                resource = R.dimen.m328_battery_warning_voltage;
                break;

            default:
                resource = 0;
        }
        // The chosen id is read as a double, with DEFAULT_MIN_OPERTING_VOLTAGE as the default
        // argument.
        return ResourceUtil.loadDouble(getContext(), resource, M3xxConstants.DEFAULT_MIN_OPERTING_VOLTAGE);
    }

    @Override
    public boolean hasAdminCapability(AdminFunction function) {

        final boolean capable;

        // Six admin functions are handled here, and every other function defers to the superclass.
        // Keep this switch in step with getAdminFragment, which has a case for each of the same
        // six functions.
        switch (function) {
            case UPDATE_SETTINGS: case FACTORY_RESET: case WATCH_RESET:
            case FIRMWARE_UPDATE: case CALIBRATE: case POST_SYNC_ALERT:
                capable = true;
                break;

            default:
                capable = super.hasAdminCapability(function);
        }
        return capable;
    }

    @Override
    public DialogFragment getAdminFragment(Context context, WatchID watchID, AdminFunction function, Bundle args) {

        final DialogFragment fragment;

        switch (function) {
            case UPDATE_SETTINGS:
                fragment = SettingsUpdateDialogFragment.createInstance(watchID);
                break;

            case FACTORY_RESET:
                // Factory and watch reset share one dialog class and differ only in the ResetMode
                // passed in.
                fragment = FactoryResetDialogFragment.createInstance(watchID, FactoryResetDialogFragment.ResetMode.FACTORY);
                break;

            case WATCH_RESET:
                fragment = FactoryResetDialogFragment.createInstance(watchID, FactoryResetDialogFragment.ResetMode.WATCH);
                break;

            case FIRMWARE_UPDATE:
                fragment = FirmwareUpdaterDialogFragment.createInstance(watchID, R.string.firmware_complete_m328_ready, R.string.firmware_complete_m328_ready);
                break;

            case CALIBRATE:
                fragment = M328CalibrateDialogFragment.createInstance(watchID);
                break;

            case POST_SYNC_ALERT:
                fragment = ResetAssistFragment.createInstance(watchID);
                break;

            default:
                // Functions this model does not list get whatever the superclass builds.
                fragment = super.getAdminFragment(context, watchID, function, args);
        }
        return fragment;
    }

    @Override
    public List<ConcreteOnBoardingScreenSpec> getOnBoardingScreenSpecs(OnBoardingFunction function, OnBoardingContext onBoardingContext) {

        final List<ConcreteOnBoardingScreenSpec> specs;

        switch (function) {

            // A single welcome screen. Its title is the welcome string formatted with the app name
            // as its argument; SLEEP_TIME and true are passed to createArgs as given.
            case WELCOME:
                specs = new ArrayList<>();
                specs.add(new ConcreteOnBoardingScreenSpec(OnBoardingWelcomeFragment.class, "M329_ON_BOARD_WELCOME", OnBoardingWelcomeFragment.createArgs(getContext().getString(R.string.m329_welcome_fragment_title, getContext().getString(R.string.app_name)), ActivityDimension.SLEEP_TIME, true)));
                break;

            case SET_WATCH_OPTIONS:
                // Eight screens, returned in the order they are added: SELECT_TIMEZONE
                // instructions, the SELECT_TZ2 page, VIEW_TIMEZONE instructions, second-hand
                // selection, the SELECT_TZ3 page, activity selection, then step and distance
                // instructions. Each spec carries a distinct string as its second argument, and
                // reordering these lines reorders the returned list.
                specs = new ArrayList<>();
                specs.add(new ConcreteOnBoardingScreenSpec(OnBoardingM329InstructionsFragment.class, "M329_INSTRUCTIONS_SELECT_TIMEZONE", OnBoardingM329InstructionsFragment.createArgs(OnBoardingM329InstructionsFragment.Page.SELECT_TIMEZONE)));
                specs.add(new ConcreteOnBoardingScreenSpec(OnBoardingM329SelectTimezoneFragment.class, "M329_INSTRUCTIONS_SELECT_TZ2", OnBoardingM329SelectTimezoneFragment.createArgs(OnBoardingM329SelectTimezoneFragment.Page.SELECT_TZ2)));
                specs.add(new ConcreteOnBoardingScreenSpec(OnBoardingM329InstructionsFragment.class, "M329_INSTRUCTIONS_VIEW_TIMEZONE", OnBoardingM329InstructionsFragment.createArgs(OnBoardingM329InstructionsFragment.Page.VIEW_TIMEZONE)));
                specs.add(new ConcreteOnBoardingScreenSpec(OnBoardingM329SecondHandSelectFragment.class, "M329_SECOND_HAND_SELECT", OnBoardingM329SecondHandSelectFragment.createArgs()));
                specs.add(new ConcreteOnBoardingScreenSpec(OnBoardingM329SelectTimezoneFragment.class, "M329_INSTRUCTIONS_SELECT_TZ3", OnBoardingM329SelectTimezoneFragment.createArgs(OnBoardingM329SelectTimezoneFragment.Page.SELECT_TZ3)));
                specs.add(new ConcreteOnBoardingScreenSpec(OnBoardingM329ActivitySelectFragment.class, "M329_ACTIVITY_SELECT", OnBoardingM329ActivitySelectFragment.createArgs()));
                specs.add(new ConcreteOnBoardingScreenSpec(OnBoardingM329InstructionsFragment.class, "M329_INSTRUCTIONS_VIEW_STEPS", OnBoardingM329InstructionsFragment.createArgs(OnBoardingM329InstructionsFragment.Page.VIEW_ACTIVITY_STEPS)));
                specs.add(new ConcreteOnBoardingScreenSpec(OnBoardingM329InstructionsFragment.class, "M329_INSTRUCTIONS_VIEW_DISTANCE", OnBoardingM329InstructionsFragment.createArgs(OnBoardingM329InstructionsFragment.Page.VIEW_ACTIVITY_DISTANCE)));
                break;

            case POST_SYNC_ADJUST:
                specs = new ArrayList<>();
                // One calibration screen with an empty argument bundle.
                specs.add(new ConcreteOnBoardingScreenSpec(OnBoardingM328Calibration.class, "M329_CALIBRATE_", new Bundle()));
                break;

            default:
                // Other onboarding functions get the superclass specs.
                specs = super.getOnBoardingScreenSpecs(function, onBoardingContext);
        }
        return specs;
    }

    @Override
    public Fragment getDashboardFragment(Context context, WatchID watchID) {
        return M329DashboardFragment.createInstance(watchID);
    }

    @Override
    public List<AdoPreferenceProvider> getWatchParameterPreferenceProviders(Context context, WatchID watchID, boolean onBoarding) {

        // The parameters provider is always first. The auto-sync provider is appended only while
        // onboarding, so the list has two entries during onboarding and one otherwise. The
        // returned ArrayList can be modified by callers.
        ArrayList<AdoPreferenceProvider> providers = new ArrayList<>();

        providers.add(new M329ParametersPreferenceProvider(context, watchID));
        if (onBoarding) {
            providers.add(new M3xxAutoSyncPreferenceProvider(context, watchID));
        }
        return providers;
    }

    @Override
    public NavigationProvider getMainNavigationProvider(NavigationProvider defaultProvider) {
        // A new navigation provider is built on each call, around the default provider passed in.
        return new M328MainNavigationProvider(getContext(), defaultProvider);
    }

    @Override
    protected double getMinUpdateWatchBatteryVoltage() {
        // Reads the dimension resource through a TypedValue with references resolved and returns
        // its float. Unlike getLowBatteryWarningVoltage, no default argument is given. It reads
        // the same resource as the FIRMWARE_UPDATE case there.
        TypedValue value = new TypedValue();
        getContext().getResources().getValue(R.dimen.m328_min_firmware_update_battery_voltage, value, true);
        return value.getFloat();
    }

    @Override
    protected long getNormalModeUpdateProcessingTime() {
        // Integer resource with 75000 as the default argument, widened to long on return.
        return ResourceUtil.loadInt(getContext(), R.integer.m329_normal_mode_update_processing_time, 75000);
    }

    @Override
    protected long getBootloadModeUpdateProcessingTime() {
        // Integer resource with 15000 as the default argument, widened to long on return.
        return ResourceUtil.loadInt(getContext(), R.integer.m329_bootloader_mode_update_processing_time, 15000);
    }
}
