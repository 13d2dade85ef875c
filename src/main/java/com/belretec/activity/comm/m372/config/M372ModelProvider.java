/*
 * Supplies the app's per-model behaviour for another BLE watch model: capabilities, help link,
 * sync images and texts, battery thresholds, synchronizer, admin dialogs, calibration onboarding
 * screens, parameter wrapping and preferences, and firmware update timings. It passes a model key,
 * display name and BLE name filter to M3xxModelProvider. Each query is answered by choosing a
 * resource or a fragment factory, deferring to the superclass for admin functions and onboarding
 * phases it does not handle. getDevicePairError scans bonded Bluetooth devices and returns the
 * name of the first one matching this model's name pattern.
 */
package com.belretec.activity.comm.m372.config;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.BleUtilities;
import com.belretec.activity.comm.m372.M3xxConstants;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.FactoryResetDialogFragment;
import com.belretec.activity.comm.m372.admin.FirmwareUpdaterDialogFragment;
import com.belretec.activity.comm.m372.admin.M372ActivityFragment;
import com.belretec.activity.comm.m372.admin.M372CalibrateDialogFragment;
import com.belretec.activity.comm.m372.admin.SettingsUpdateDialogFragment;
import com.belretec.activity.comm.m372.data.M372WatchParameters;
import com.belretec.activity.comm.m372.onboarding.m372.OnBoardingM372Calibration;
import com.belretec.activity.comm.m372.ops.M3xxSynchronizerFragment;
import com.belretec.activity.comm.m372.settings.M372ParametersPreferenceProvider;
import com.belretec.activity.config.ModelCapabilities;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.SyncTechnology;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.functions.onboarding.ConcreteOnBoardingScreenSpec;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.functions.onboarding.OnBoardingFunction;
import com.belretec.activity.operations.BaseSynchronizerFragment;
import com.belretec.activity.settings.AdoPreferenceProvider;
import com.belretec.utility.resources.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

@Keep
public class M372ModelProvider extends M3xxModelProvider {

    /**
     * Used by getHelpUrl only when the string resource lookup yields null.
     */
    private static final String M372_HELP_URL = "http://assets.vendor.example/connected/faq/MetroPlus/MetroUserGuidev2.html";
    /**
     * Compiled form of the same expression as BLE_NAME_FILTER_PATTERN, used by getDevicePairError;
     * keep the two in step.
     */
    private static final Pattern M372MODEL_REGEX = Pattern.compile("^Metro[0-9A-F]{6}");

    private static final ModelCapabilities CAPABILITIES = new ModelCapabilities.Builder()
            .addMeasuredDimension(ActivityDimension.ACTIVE_DIMENSIONS)
            .addMeasuredDimension(ActivityDimension.SLEEP_DIMENSIONS)
            .addMeasuredPeriod(SummaryPeriod.HOUR, SummaryPeriod.DAY, SummaryPeriod.EVENT)
            .addSyncTechnology(SyncTechnology.BLE)
            .build();

    /**
     * String form handed to the superclass constructor as the scan name filter.
     */
    public static final String[] BLE_NAME_FILTER_PATTERN = new String[] {"^Metro[0-9A-F]{6}"};

    @Keep
    public M372ModelProvider(Context context, WatchModelProvider defaultProvider) {
        // Registers the model under the key "M372" with its localized display name.
        super(context, "M372", context.getText(R.string.m372_model_name), defaultProvider, BLE_NAME_FILTER_PATTERN);
    }

    @Override
    public String getHelpUrl() {
        String help_url = getContext().getString(R.string.m372_help_url);
        if (help_url == null) {
            help_url = M372_HELP_URL;
        }
        return help_url;
    }

    @Override
    public ModelCapabilities getModelCapabilities() {
        return CAPABILITIES;
    }

    @Override
    @Nullable
    public Drawable getIdImage(@NonNull Context context) {
        return ContextCompat.getDrawable(context, R.drawable.m372_id_image);
    }

    @Override
    @Nullable
    public Drawable getSyncInstructionsImage(@NonNull Context context) {

        // The same sketch drawable serves as both the sync instructions image and the connected
        // image.
        return ContextCompat.getDrawable(context, R.drawable.m372_sketch_sync_mode);
    }

    @Override
    @Nullable
    public CharSequence getSyncInstructionsText(@NonNull Context context) {

        return context.getText(R.string.on_board_m372_enter_sync_detail);
    }

    @Override
    @Nullable
    public CharSequence getSyncTimeoutInstructionsText(@NonNull Context context) {

        return context.getText(R.string.m372_sync_timeout_instructions);
    }

    @Override
    public CharSequence getSyncConnectedText(@NonNull Context context) {

        return context.getText(R.string.m372_sync_connected_instructions);
    }

    @Override
    @Nullable
    public Drawable getSyncConnectedImage(@NonNull Context context) {

        return ContextCompat.getDrawable(context, R.drawable.m372_sketch_sync_mode);
    }

    @Override
    public boolean isSupported(Integer flags) {
        // Only the SUPPORTS_BLE bit counts. Null flags are unsupported, and flags carrying only
        // SUPPORTS_BACKGROUND_TIME_SYNC return false.
        return (flags != null) && ((flags & WatchModelProvider.SUPPORTS_BLE) != 0);
    }

    /**
     * Non-BLE modalities, including null, get null. For example, syncFlags equal to
     * OPTION_KEEP_CONNECTION | X reach the fragment as X alone.
     */
    @Nullable
    @Override
    public BaseSynchronizerFragment getSynchronizerFragment(Context context, WatchID watchID, CommModality modality, int syncFlags) {

        // Clears the keep-connection option before starting the synchronizer
        return CommModality.BLE.equals(modality) ? M3xxSynchronizerFragment.createInstance(watchID, syncFlags & ~BaseSynchronizerFragment.OPTION_KEEP_CONNECTION) : null;
    }

    @Override
    public double getLowBatteryWarningVoltage(BatteryVoltageCondition condition) {

        final int resource;

        // Maps each battery condition to this model's dimension resource. Any other condition
        // leaves the id at 0, and the id is read with DEFAULT_MIN_OPERTING_VOLTAGE as the default
        // argument.
        switch (condition) {

            case FIRMWARE_UPDATE:
                resource = R.dimen.m372_min_firmware_update_battery_voltage;
                break;

            case SYNC:
                resource = R.dimen.m372_min_sync_battery_voltage;
                break;

            case WARNING:
                resource = R.dimen.m372_battery_warning_voltage;
                break;

            default:
                resource = 0;
        }
        return ResourceUtil.loadDouble(getContext(), resource, M3xxConstants.DEFAULT_MIN_OPERTING_VOLTAGE);
    }

    @Override
    public boolean hasAdminCapability(AdminFunction function) {

        final boolean capable;

        // Six admin functions are handled here, including ACTIVITY. Keep this switch in step with
        // getAdminFragment, which has a case for each of them.
        switch (function) {
            case FACTORY_RESET: case WATCH_RESET:
            case FIRMWARE_UPDATE: case UPDATE_SETTINGS:
            case CALIBRATE: case ACTIVITY:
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
            case FACTORY_RESET:
                fragment = FactoryResetDialogFragment.createInstance(watchID, FactoryResetDialogFragment.ResetMode.FACTORY);
                break;

            case WATCH_RESET:
                fragment = FactoryResetDialogFragment.createInstance(watchID, FactoryResetDialogFragment.ResetMode.WATCH);
                break;

            case FIRMWARE_UPDATE:
                fragment = FirmwareUpdaterDialogFragment.createInstance(watchID, R.string.firmware_complete_ready_to_use, R.string.firmware_update_m372_rebooted_r2);
                break;

            case UPDATE_SETTINGS:
                fragment = SettingsUpdateDialogFragment.createInstance(watchID);
                break;

            case CALIBRATE:
                // The calibration dialog is given the PULL_CROWN page from the onboarding
                // calibration pages.
                fragment = M372CalibrateDialogFragment.createInstance(watchID, OnBoardingM372Calibration.Page.PULL_CROWN);
                break;

            case ACTIVITY:
                fragment = M372ActivityFragment.createInstance(watchID, M372ActivityFragment.Page.ACTIVITY_TRACKING);
                break;

            default:
                fragment = super.getAdminFragment(context, watchID, function, args);
        }
        return fragment;
    }

    @Override
    public List<ConcreteOnBoardingScreenSpec> getOnBoardingScreenSpecs(OnBoardingFunction function, OnBoardingContext onBoardingContext) {

        final List<ConcreteOnBoardingScreenSpec> specs;

        switch (function) {

            case POST_SYNC_ADJUST:
                specs = new ArrayList<>();
                // One screen per value of Page, in enum declaration order. Each tag is
                // "M372_CALIBRATE_" plus the page name, so adding a page adds a screen and
                // renaming one changes its tag.
                for (OnBoardingM372Calibration.Page page : OnBoardingM372Calibration.Page.values()) {
                    specs.add(new ConcreteOnBoardingScreenSpec(
                            OnBoardingM372Calibration.class,
                            "M372_CALIBRATE_" + page.name(),
                            OnBoardingM372Calibration.createArgs(page)
                    ));
                }
                break;

            default:
                specs = super.getOnBoardingScreenSpecs(function, onBoardingContext);
        }
        return specs;
    }

    @Override
    public List<AdoPreferenceProvider> getWatchParameterPreferenceProviders(@NonNull Context context, @NonNull WatchID watchID, boolean onBoarding) {
        // Returns an unmodifiable one-element list whatever onBoarding is, so callers cannot add
        // to it; the cast fixes the element type that singletonList infers.
        return Collections.singletonList((AdoPreferenceProvider) new M372ParametersPreferenceProvider(context, watchID));
    }

    // Value can get loaded as a float type through a TypedValue
    @Override
    protected double getMinUpdateWatchBatteryVoltage() {
        // References are resolved and the float is returned with no default; this is the same
        // resource as the FIRMWARE_UPDATE threshold.
        TypedValue value = new TypedValue();
        getContext().getResources().getValue(R.dimen.m372_min_firmware_update_battery_voltage, value, true);
        return value.getFloat();
    }

    @Override
    public WatchParameters wrapWatchParameters(WatchParameters bareParmeters) {
        return M372WatchParameters.wrapInstance(bareParmeters);
    }

    @Override
    protected long getNormalModeUpdateProcessingTime() {
        // Integer resource with 75000 as the default argument, widened to long on return.
        return ResourceUtil.loadInt(getContext(), R.integer.m372_normal_mode_update_processing_time, 75000);
    }

    @Override
    protected long getBootloadModeUpdateProcessingTime() {
        // Integer resource with 15000 as the default argument, widened to long on return.
        return ResourceUtil.loadInt(getContext(), R.integer.m372_bootloader_mode_update_processing_time, 15000);
    }

    // Returns the name of the first bonded M372 device, otherwise falls back to the default error
    @Override
    public String getDevicePairError(final Context context) {
        // The empty list is passed in, and the returned list replaces the local reference, so the
        // returned list is the one that gets scanned.
        List<BleScanResult> bondedDevices = new ArrayList<>();
        bondedDevices = BleUtilities.getBondedDevices(bondedDevices, context);
        for (int i=0; i < bondedDevices.size(); i++) {

            BluetoothDevice curDevice = (bondedDevices.get(i)).getBluetoothDevice();
            // A device counts only when its name passes applyScanFilter with the compiled model
            // pattern and its bond state is BOND_BONDED; the name check runs first because &&
            // short-circuits.
            boolean isM372Model = applyScanFilter(curDevice.getName(), M372MODEL_REGEX) && curDevice.getBondState() == BluetoothDevice.BOND_BONDED;

            // The first match in list order is returned, and later bonded devices are not
            // examined.
            if (isM372Model) {
                return curDevice.getName();
            }
        }
        // With no matching bonded device, the superclass result is returned.
        return super.getDevicePairError(context);
    }
}
