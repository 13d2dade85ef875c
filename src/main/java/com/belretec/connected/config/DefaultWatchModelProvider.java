/*
 * Supplies a base watch-model provider in which nearly every query returns null, false, nothing,
 * or its own argument, so a model-specific subclass overrides only what that model supports. The
 * few working defaults are an enter-sync onboarding screen, model capabilities read from the
 * shared FeatureManager singleton, a fixed low-battery voltage threshold, and admin dialogs for
 * watch removal, maintenance, sync errors and pairing errors. The only state is an application
 * context, which subclasses read through getContext. Because no other state is kept, the methods
 * have no required call order.
 */
package com.belretec.connected.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.FileStatus;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.SyncProcessingOptions;
import com.belretec.activity.comm.WatchSettingsFile;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.packets.CommParameters;
import com.belretec.activity.comm.packets.SyncProvider;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.ModelCapabilities;
import com.belretec.activity.config.SyncMode;
import com.belretec.activity.config.WatchCriticism;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.objects.WatchSettingsSource;
import com.belretec.activity.dialogs.PairingErrorDialogFragment;
import com.belretec.activity.errors.ErrorInfo;
import com.belretec.activity.errors.ErrorMapper;
import com.belretec.activity.firmware.FirmwareUpdateSpec;
import com.belretec.activity.functions.admin.MaintenanceFragment;
import com.belretec.activity.functions.onboarding.ConcreteOnBoardingScreenSpec;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.functions.onboarding.OnBoardingFunction;
import com.belretec.activity.navigation.NavigationProvider;
import com.belretec.activity.operations.BaseSynchronizerFragment;
import com.belretec.activity.operations.WatchSearchScanner;
import com.belretec.activity.settings.AdoPreferenceProvider;
import com.belretec.connected.functions.admin.RemoveWatchAdminFragment;
import com.belretec.connected.functions.sync.SyncErrorDialogFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingEnterSyncFragment;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import timber.log.Timber;

/**
 * {@link WatchModelProvider} that provides empty overrides for all except few
 * default/common methods. Watch-specific controllers may subclass this to inherit the
 * default behaviors, with more capabilities to be overridden as desired.
 */
public class DefaultWatchModelProvider implements WatchModelProvider {

    /**
     * Application-scope context set once in the constructor; it is the only field and is exposed
     * to subclasses by getContext.
     */
    private final Context _context;

    public DefaultWatchModelProvider(Context context) {
        // Keeping the application context rather than the caller's means the provider holds no
        // activity or service reference; a null context throws NullPointerException here.
        _context = context.getApplicationContext();
    }

    @Override
    public String getModelNumber() {
        // Callers receive null rather than an identifier until a subclass supplies a model number.
        return null;
    }

    @Override
    public CharSequence getModelName() {
        // Placeholder label returned whenever no subclass provides a real model name.
        return "not configured";
    }

    @Override
    public boolean isAnalog() {
        return false;
    }

    @Override
    public BaseSynchronizerFragment getSynchronizerFragment(Context context, WatchID watchId, CommModality commModality, int flags) {
        // No synchronizer is available by default, so callers must handle a null fragment.
        return null;
    }

    @Override
    public List<ConcreteOnBoardingScreenSpec> getOnBoardingScreenSpecs(OnBoardingFunction onBoardingFunction, OnBoardingContext onBoardingContext) {
        // The list stays null for every function except ENTER_SYNC_MODE, so callers get null, not
        // an empty list, when no screens apply.
        List<ConcreteOnBoardingScreenSpec> screenSpecList = null;

        switch (onBoardingFunction) {
            case ENTER_SYNC_MODE: {
                ConcreteOnBoardingScreenSpec screenSpec = new ConcreteOnBoardingScreenSpec(OnBoardingEnterSyncFragment.class, "DEFAULT_ENTER_SYNC", null);
                // Collections.singletonList is immutable, so a caller that wants to add more
                // screens must copy it first.
                screenSpecList = Collections.singletonList(screenSpec);
                break;
            }
            default:
                break;
        }
        return screenSpecList;
    }

    @Override
    public String getHelpUrl() {
        return null;
    }

    @Override
    public ModelCapabilities getModelCapabilities() {
        // Every model that inherits this method reports the same active capability set held by the
        // FeatureManager singleton.
        return FeatureManager.getInstance().getActiveCapabilities();
    }

    @Override
    public SyncMode getMaxSupportedSyncMode() {
        // A null result means this provider declares no maximum sync mode; getSyncMode below
        // likewise declares none.
        return null;
    }

    @Override
    public SyncMode getSyncMode() {
        return null;
    }

    @Override
    public Drawable getIdImage(Context context) {
        // All images and instruction texts default to null and are left for subclasses to supply.
        return null;
    }

    @Override
    public Drawable getSyncInstructionsImage(Context context) {
        return null;
    }

    @Override
    public Drawable getSyncConnectedImage(Context context) {
        return null;
    }

    @Override
    public CharSequence getSyncInstructionsText(Context context) {
        return null;
    }

    @Override
    public CharSequence getSyncConnectedText(Context context) {
        return null;
    }

    @Override
    public CharSequence getSyncTimeoutInstructionsText(Context context) {
        return null;
    }

    @Override
    public WatchSearchScanner getSearchScanner(Context context, WatchSearchScanner.ScanCallback callback) {
        return null;
    }

    @Override
    public boolean isSupported(Integer flags) {
        // The default rejects all support flags, null included.
        return false;
    }

    @Override
    public FirmwareUpdateSpec getFirmwareUpdateSpec(@NonNull WatchID watchId, @Nullable String currentVersion, boolean bootloaderMode) {
        return null;
    }

    @Override
    public double getLowBatteryWarningVoltage(BatteryVoltageCondition batteryVoltageCondition) {
        // The same threshold is returned for every BatteryVoltageCondition, because the argument
        // is never read.
        return 2.6;
    }

    @Override
    public boolean hasAdminCapability(AdminFunction adminFunction) {
        // Only REMOVE_WATCH and MAINTENANCE return true; any other value, null included, returns
        // false, since equals is called on the constant.
        return AdminFunction.REMOVE_WATCH.equals(adminFunction) || AdminFunction.MAINTENANCE.equals(adminFunction);
    }

    @Override
    public DialogFragment getAdminFragment(Context context, WatchID watchId, AdminFunction adminFunction, Bundle args) {

        // Remains null for any function without a case and whenever the error dialog cannot be
        // built.
        DialogFragment fragment = null;

        // A switch on a null enum throws NullPointerException, so adminFunction must be non-null
        // here, unlike in hasAdminCapability.
        switch (adminFunction) {
            case REMOVE_WATCH:
                fragment = RemoveWatchAdminFragment.createInstance(watchId);
                break;
            case MAINTENANCE:
                fragment = MaintenanceFragment.createInstance(watchId);
                break;
            case ERROR_DIALOG:
                // Without args, or without an ErrorInfo parcelable stored under this key, no
                // dialog is created and null is returned.
                if (args != null) {
                    Timber.i(">>>>> Creating default error dialog");
                    ErrorInfo errorInfo = args.getParcelable("com.belretec.activity.FragmentArgs.ARG_ERROR_INFO");
                    if (errorInfo != null) {
                        fragment = SyncErrorDialogFragment.createInstance(watchId, errorInfo);
                    }
                }
                break;
            case PAIRING_ERROR:
                // Control then continues into default, which only breaks, so the pairing error
                // dialog is what gets returned.
                fragment = PairingErrorDialogFragment.createInstance(watchId);
            default:
                break;
        }
        return fragment;
    }

    @Override
    public List<AdoPreferenceProvider> getWatchParameterPreferenceProviders(Context context, WatchID watchId, boolean onBoarding) {
        // Null means this default offers no watch parameter preference screens, whether onboarding
        // or not.
        return null;
    }

    @Override
    public List<PCCFileSpec> getWatchFileSpecs(Context context, FileSpecApplication fileSpecApplication, String firmwareRevision) {
        // No file specs or watch status evaluation by default; both results are null rather than
        // empty collections.
        return null;
    }

    @Override
    public EnumSet<WatchCriticism> evaluateWatchStatus(Context context, CommonDeviceInfo commonDeviceInfo, List<FileStatus> listOfFileStatuses) {
        return null;
    }

    @Override
    public WatchParameters getDefaultWatchParameters(@NonNull Context context, @Nullable String btAddress) {
        return null;
    }

    @Override
    public Fragment getDashboardFragment(Context context, WatchID watchID) {
        return null;
    }

    /**
     * The body is empty, so the callback is never invoked and no caches are updated.
     */
    @Override
    public void createCacheUpdates(Context context, ActivityDatabase database, WatchID watchId, Class<?>[] cachesToUpdate, CreateCacheUpdatesCallback callback) {

    }

    @Override
    public WatchSettingsFile createSettingsFile(Context context, WatchSettingsSource watchSettingsSource) {
        // Settings and appointment files are not built by default; callers receive null.
        return null;
    }

    @Override
    public WatchSynchronizationFile createAppointmentsFile(Context context, WatchID watchId, List<Appointment> appointmentList) {
        return null;
    }

    @Override
    public WatchParameters wrapWatchParameters(WatchParameters bareParmeters) {
        // Identity pass-through: the bare parameters come back as the same object, unwrapped.
        return bareParmeters;
    }

    @Override
    public SyncProcessingOptions createSyncProcessingOptions(Context context, WatchSettingsSource dataCacheWatchSettings) {
        return null;
    }

    @Override
    public NavigationProvider getMainNavigationProvider(NavigationProvider defaultProvider) {
        // Keeps the supplied navigation provider, so the app's default navigation applies unless a
        // subclass replaces it.
        return defaultProvider;
    }

    @Override
    public SyncProvider getSyncProvider(CommModality commModality) {
        // No sync provider exists for any modality by default.
        return null;
    }

    @Override
    public boolean isValidDeviceName(@Nullable String deviceName) {
        // Every device name, null or not, is reported invalid.
        return false;
    }

    @Override
    public ErrorMapper getErrorMapper(Context context, WatchID watchId) {
        return null;
    }

    @Override
    public CommParameters getCommunicationParameters(Context context, CommModality commModality, CommParameters commParameters) {
        // Null is returned instead of the commParameters passed in, so callers do not get their
        // input echoed back.
        return null;
    }

    @Override
    public String getDevicePairError(Context context) {
        return null;
    }

    /**
     * Gives subclasses the application context saved by the constructor, not the context that was
     * originally passed in.
     */
    protected Context getContext() {
        return _context;
    }
}
