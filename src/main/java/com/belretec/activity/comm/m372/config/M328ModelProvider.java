/*
 * Supplies the M328 specifics behind the generic watch model provider: capabilities,
 * resource-based images and texts, a BLE name filter, battery thresholds, admin functions and
 * their fragments, onboarding screens, preference providers and main navigation. Each switch
 * handles the M328 cases itself and hands every other case to the M3xxModelProvider superclass.
 * Sync happens only over BLE: the synchronizer fragment and the sync provider both return null for
 * any other modality. The BLE sync provider's only job is to create the M328 database updater.
 */
package com.belretec.activity.comm.m372.config;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.BleUtilities;
import com.belretec.activity.comm.m372.M3xxConstants;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment;
import com.belretec.activity.comm.m372.admin.FactoryResetDialogFragment;
import com.belretec.activity.comm.m372.admin.FirmwareUpdaterDialogFragment;
import com.belretec.activity.comm.m372.admin.M328CalibrateDialogFragment;
import com.belretec.activity.comm.m372.admin.ResetAssistFragment;
import com.belretec.activity.comm.m372.admin.SettingsUpdateDialogFragment;
import com.belretec.activity.comm.m372.data.M328WatchParameters;
import com.belretec.activity.comm.m372.navigation.M328MainNavigationProvider;
import com.belretec.activity.comm.m372.onboarding.m328.OnBoardingM328Calibration;
import com.belretec.activity.comm.m372.onboarding.m328.OnBoardingM328DialSelectFragment;
import com.belretec.activity.comm.m372.ops.M328DatabaseUpdater;
import com.belretec.activity.comm.m372.ops.M3xxSynchronizerFragment;
import com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider;
import com.belretec.activity.comm.m372.settings.M3xxAutoSyncPreferenceProvider;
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
import com.belretec.utility.resources.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Model and feature support for the M328
 */
@Keep @SuppressWarnings({"deprecation", "unused"})
public class M328ModelProvider extends M3xxModelProvider {
    // Handed to the superclass as the scan name filter. It is the same expression as
    // M328MODEL_REGEX, which is compiled here for checking bonded devices.
    public static final String[] BLE_NAME_FILTER_PATTERN = new String[] { "^iQMV[0-9A-F]{6}" };
    // The pattern is anchored at the start: a fixed four-character prefix followed by exactly six
    // hex digits, which must be uppercase or 0-9.
    private static final Pattern M328MODEL_REGEX = Pattern.compile("^iQMV[0-9A-F]{6}");

    // Built once and shared by every instance. It covers active and sleep dimensions, hourly,
    // daily and per-event summaries, and BLE as the only sync technology.
    private static final ModelCapabilities CAPABILITIES = new ModelCapabilities.Builder()
            .addMeasuredDimension(ActivityDimension.ACTIVE_DIMENSIONS)
            .addMeasuredDimension(ActivityDimension.SLEEP_DIMENSIONS)
            .addMeasuredPeriod(SummaryPeriod.HOUR, SummaryPeriod.DAY, SummaryPeriod.EVENT)
            .addSyncTechnology(SyncTechnology.BLE).build();
    private static final String M328_HELP_URL = "http://assets.example/connected/faq/IQPlusMove/IQPlusMOVE-USERGUIDE.htm";

    public M328ModelProvider(Context context, WatchModelProvider defaultProvider) {
        // Registers the model key "M328" with its localized display name, and passes the BLE name
        // filter up to the superclass.
        super(context, "M328", context.getText(R.string.m328_model_name), defaultProvider, BLE_NAME_FILTER_PATTERN);
    }

    @Override
    public ModelCapabilities getModelCapabilities() {
        return CAPABILITIES;
    }

    @Override
    public String getHelpUrl() {
        String help_url = getContext().getString(R.string.m328_help_url);
        if(help_url == null) help_url = M328_HELP_URL;
        return help_url;
    }

    @Override
    public Drawable getIdImage(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.m328_id_image);
    }

    @Override
    public Drawable getSyncInstructionsImage(Context context) {
        // If this drawable is an AnimationDrawable, SyncDisplayDialogFragment plays it only while
        // in START mode.
        return ContextCompat.getDrawable(context, R.drawable.m328_enter_sync_instrunctions_anim);
    }

    @Override
    public Drawable getSyncConnectedImage(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.m328_enter_sync_animation_17);
    }

    @Override
    public CharSequence getSyncInstructionsText(Context context) {
        // The text is chosen by the runtime class name of the context. A context whose class is
        // named OnBoardingActivity gets the m329 string, and every other context gets the m328
        // string.
        if(context.getClass().getSimpleName().equals("OnBoardingActivity")) {
            return context.getText(R.string.m329_enter_sync_mode_instructions);
        }
        else return context.getText(R.string.m328_enter_sync_mode_instructions);
    }

    @Override
    public CharSequence getSyncConnectedText(Context context) {
        return context.getText(R.string.m328_sync_connected_instructions);
    }

    @Override
    public CharSequence getSyncTimeoutInstructionsText(Context context) {
        return context.getText(R.string.m328_sync_timeout_instructions);
    }

    @Override
    public boolean isSupported(Integer flags) {
        // True when either the BLE bit or the background time sync bit is set. For example, flags
        // with only SUPPORTS_BLE give a nonzero AND result and so return true. A null flags value
        // returns false.
        return (flags != null && (flags & (WatchModelProvider.SUPPORTS_BLE | WatchModelProvider.SUPPORTS_BACKGROUND_TIME_SYNC)) != 0);
    }

    @Override
    public BaseSynchronizerFragment getSynchronizerFragment(Context context, WatchID watchID, CommModality commModality, int flags) {
        // Only BLE gets a synchronizer fragment; any other modality, including null, yields null.
        return CommModality.BLE.equals(commModality)
                ? M3xxSynchronizerFragment.createInstance(watchID, flags)
                : null;
    }

    @Override
    public SyncProvider getSyncProvider(CommModality commModality) {
        return CommModality.BLE.equals(commModality) ? new M328SyncProvider() : null;
    }

    @Override
    public WatchParameters wrapWatchParameters(WatchParameters bareParmeters) {
        return M328WatchParameters.wrapInstance(bareParmeters);
    }

    @Override
    public double getLowBatteryWarningVoltage(BatteryVoltageCondition condition) {
        int resId = 0;
        // Each condition maps to its own dimension resource. resId starts at 0 for any condition
        // not listed, and DEFAULT_MIN_OPERTING_VOLTAGE is passed to loadDouble as the fallback
        // value.
        switch(condition) {
            case FIRMWARE_UPDATE:
                resId = R.dimen.m328_min_firmware_update_battery_voltage;
                break;
            case SYNC:
                resId = R.dimen.m328_min_sync_battery_voltage;
                break;
            case WARNING:
                resId = R.dimen.m328_battery_warning_voltage;
                break;
        }
        return ResourceUtil.loadDouble(getContext(), resId, M3xxConstants.DEFAULT_MIN_OPERTING_VOLTAGE);
    }

    @Override
    public boolean hasAdminCapability(AdminFunction fn) {
        boolean support;
        // These six functions are supported directly. Every other function takes its answer from
        // the superclass.
        switch (fn) {
            case FACTORY_RESET:
            case WATCH_RESET:
            case FIRMWARE_UPDATE:
            case CALIBRATE:
            case POST_SYNC_ALERT:
            case UPDATE_SETTINGS:
                support = true;
                break;
            default:
                support = super.hasAdminCapability(fn);
                break;
        }
        return support;
    }

    @Override
    public DialogFragment getAdminFragment(Context context, WatchID watchID, AdminFunction fn, Bundle args) {
        DialogFragment instance;
        switch (fn) {
            case FACTORY_RESET:
                // Factory reset and watch reset share one fragment class and differ only by
                // ResetMode.
                instance = FactoryResetDialogFragment.createInstance(watchID, FactoryResetDialogFragment.ResetMode.FACTORY);
                break;
            case WATCH_RESET:
                instance = FactoryResetDialogFragment.createInstance(watchID, FactoryResetDialogFragment.ResetMode.WATCH);
                break;
            case UPDATE_SETTINGS:
                instance = SettingsUpdateDialogFragment.createInstance(watchID);
                break;
            case FIRMWARE_UPDATE:
                // The same completion string resource is passed for both message parameters.
                instance = FirmwareUpdaterDialogFragment.createInstance(watchID, R.string.firmware_complete_m328_ready, R.string.firmware_complete_m328_ready);
                break;
            case CALIBRATE:
                instance = M328CalibrateDialogFragment.createInstance(watchID);
                break;
            case POST_SYNC_ALERT:
                instance = ResetAssistFragment.createInstance(watchID);
                break;
            case TIMER:
                // TIMER gets a countdown fragment here. Any function not listed falls through to
                // the superclass.
                instance = CountdownTimerSetDialogFragment.createInstance(watchID);
                break;
            default:
                instance = super.getAdminFragment(context, watchID, fn, args);
                break;
        }
        return instance;
    }

    @Override
    public List<ConcreteOnBoardingScreenSpec> getOnBoardingScreenSpecs(OnBoardingFunction fn, OnBoardingContext cxt) {
        List<ConcreteOnBoardingScreenSpec> specs;
        switch(fn) {
            // POST_SYNC_ADJUST yields a single calibration screen. SET_WATCH_OPTIONS yields two
            // dial-select screens in a fixed order, sub dial first and then second hand, each with
            // its own tag and arguments.
            case POST_SYNC_ADJUST:
                specs = new ArrayList<>();
                specs.add(new ConcreteOnBoardingScreenSpec(OnBoardingM328Calibration.class, "M328_CALIBRATE_", new Bundle()));
                break;
            case SET_WATCH_OPTIONS:
                specs = new ArrayList<>();
                specs.add(new ConcreteOnBoardingScreenSpec(
                        OnBoardingM328DialSelectFragment.class, "M328_SUB_DIAL_SET",
                        OnBoardingM328DialSelectFragment.createArgs(OnBoardingM328DialSelectFragment.Dial.SUB_DIAL)));
                specs.add(new ConcreteOnBoardingScreenSpec(
                        OnBoardingM328DialSelectFragment.class, "M328_SECOND_HAND_SET",
                        OnBoardingM328DialSelectFragment.createArgs(OnBoardingM328DialSelectFragment.Dial.SECOND_HAND)));
                break;
            default:
                specs = super.getOnBoardingScreenSpecs(fn, cxt);
                break;
        }
        return specs;
    }

    @Override
    public List<AdoPreferenceProvider> getWatchParameterPreferenceProviders(Context context, WatchID watchId, boolean forIntroduction) {
        ArrayList<AdoPreferenceProvider> specs = new ArrayList<>();
        // The parameter preferences are always included. The auto-sync preferences are added only
        // when the list is built for the introduction flow.
        specs.add(new M328ParametersPreferenceProvider(context, watchId));
        if(forIntroduction) specs.add(new M3xxAutoSyncPreferenceProvider(context, watchId));
        return specs;
    }

    @Override
    public NavigationProvider getMainNavigationProvider(NavigationProvider base) {
        return new M328MainNavigationProvider(getContext(), base);
    }

    @Override
    protected double getMinUpdateWatchBatteryVoltage() {
        TypedValue val = new TypedValue();
        // Reads the dimension as a raw float through TypedValue, following resource references.
        // Unlike getLowBatteryWarningVoltage, it applies no default value.
        getContext().getResources().getValue(R.dimen.m328_min_firmware_update_battery_voltage, val, true);
        return val.getFloat();
    }

    @Override
    protected long getNormalModeUpdateProcessingTime() {
        // Processing times come from integer resources, with 75000 and 15000 passed as fallbacks
        // to loadInt.
        return ResourceUtil.loadInt(getContext(), R.integer.m328_normal_mode_update_processing_time, 75000);
    }

    @Override
    protected long getBootloadModeUpdateProcessingTime() {
        return ResourceUtil.loadInt(getContext(), R.integer.m328_bootloader_mode_update_processing_time, 15000);
    }

    @Override
    public String getDevicePairError(Context context) {
        List<BleScanResult> bondedDevices = new ArrayList<>();
        // Fills the list with the bonded devices that BleUtilities reports for this context.
        bondedDevices = BleUtilities.getBondedDevices(bondedDevices,context);
        for (int i=0; i<bondedDevices.size(); i++) {
            BluetoothDevice bluetoothDevice = bondedDevices.get(i).getBluetoothDevice();
            // A device counts only if its name passes M328MODEL_REGEX and its state is
            // BOND_BONDED. The first such device's name is returned, and if none qualifies, the
            // superclass decides the result.
            boolean bMatchNameFilter = applyScanFilter(bluetoothDevice.getName(),M328MODEL_REGEX);
            if (bMatchNameFilter && bluetoothDevice.getBondState()==BluetoothDevice.BOND_BONDED) {
                return bluetoothDevice.getName();
            }
        }
        return super.getDevicePairError(context);
    }

    // Used only for BLE; its sole override makes synchronized data go through an
    // M328DatabaseUpdater.
    private class M328SyncProvider extends M3xxModelProvider.SyncProvider {
        @Override
        public ActivityDatabaseUpdater createDatabaseUpdater(Context context, ActivityDatabase database) {
            return new M328DatabaseUpdater(context, database);
        }
    }
}
