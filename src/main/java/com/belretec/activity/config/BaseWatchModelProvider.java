/*
 * Supplies default watch-model behavior for model-specific subclasses to override. Most hooks
 * return null, false, an empty list or the value passed in, while a few carry real logic.
 * Sync-mode resolution clamps the stored mode against the model's own maximum and the
 * FeatureManager limit. Status evaluation checks model number, bootloader state, firmware version,
 * file open errors and battery voltage in a fixed order, collecting flags in an EnumSet. Cache
 * updates query the ActivityDatabase and hand the generated settings, sync-option and appointment
 * objects to the caller's callback, while admin features are forwarded to an optional fallback
 * provider given at construction.
 */
package com.belretec.activity.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.belretec.activity.R;
import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.FileStatus;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.SyncProcessingOptions;
import com.belretec.activity.comm.WatchSettingsFile;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.packets.CommParameters;
import com.belretec.activity.comm.packets.SyncProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.objects.WatchSettingsSource;
import com.belretec.activity.errors.DefaultErrorMapper;
import com.belretec.activity.errors.ErrorMapper;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.firmware.FirmwareUpdateSpec;
import com.belretec.activity.functions.onboarding.ConcreteOnBoardingScreenSpec;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.functions.onboarding.OnBoardingFunction;
import com.belretec.activity.navigation.NavigationProvider;
import com.belretec.activity.operations.BaseSynchronizerFragment;
import com.belretec.activity.operations.WatchSearchScanner;
import com.belretec.activity.settings.AdoPreferenceProvider;
import com.belretec.utility.lang.ArrayUtilities;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import timber.log.Timber;

/*
 * Provides a base implementation of a {@link WatchModelProvider} that concrete classes
 * may subclass.
 *
 */
public class BaseWatchModelProvider implements WatchModelProvider
{
    private static final String LOG_TAG = BaseWatchModelProvider.class.getSimpleName();

    private final CharSequence _modelName;
    private final String _modelNumber;
    private final Context _context;
    /**
     * Optional fallback consulted only for admin capabilities and admin fragments; when it is
     * null, those methods report nothing available.
     */
    private final WatchModelProvider _defaultProvider;
    /**
     * Resolved sync mode; getSyncMode clamps it only while it is non-null and otherwise returns
     * null unchanged.
     */
    private SyncMode _syncMode;
    private int _syncSetting;

    /**
     * Instantiates a new instance for the specified model (specified with a modelNumber).
     * @param context The context for loading resources, etc.
     *
     * @param modelNumber The watch model identifier
     * @param modelName The value to return from {@link #getModelName}
     * @param defaultProvider The {@link WatchModelProvider} to query to provide default behavior.
     */
    protected BaseWatchModelProvider(Context context,
                                     String modelNumber,
                                     CharSequence modelName,
                                     WatchModelProvider defaultProvider) {
        // Keeps the application context rather than the one passed in, so a long-lived provider
        // does not hold on to the caller's shorter-lived context.
        _context = context.getApplicationContext();
        _modelName = modelName;
        _modelNumber = modelNumber;
        _defaultProvider = defaultProvider;
    }

    @Override
    public String getModelNumber() { return _modelNumber; }

    @Override
    public CharSequence getModelName() {
        return _modelName;
    }

    @Override
    public BaseSynchronizerFragment getSynchronizerFragment(Context context, WatchID watchID, CommModality commModality,
                                                            int syncOptions)
    {
        // The base model offers no synchronizer, so every modality and option combination yields
        // null.
        return null;
    }

    @Override
    public String getHelpUrl() {
        return null;
    }

    @Override
    public ModelCapabilities getModelCapabilities() {
        return null;
    }

    /**
     * By default, a provider's max supported sync mode is SyncMode.FOREGROUND_ONLY.
     * @see com.belretec.activity.config.WatchModelProvider#getMaxSupportedSyncMode()
     */
    @Override
    public SyncMode getMaxSupportedSyncMode()
    {
        return SyncMode.FOREGROUND_ONLY;
    }

    @Override
    public SyncMode getSyncMode()
    {
        // determine watch's sync mode from desired mode and max supported mode
        if ( _syncMode != null )
        {
            SyncMode maxSyncMode = getMaxSupportedSyncMode();
            // If the model reports no maximum, null is returned and _syncMode is left as it was.
            if ( maxSyncMode == null ) { return null; }

            FeatureManager fm = FeatureManager.getInstance();
            SyncMode maxAllowed = fm.getMaxAllowedSyncMode();
            // Likewise, a missing feature-wide limit returns null without touching _syncMode.
            if ( maxAllowed == null ) { return null; }

            // Enum ordinals decide which limit is tighter: when the feature-wide maximum has the
            // lower ordinal it wins, otherwise the model maximum is used, which includes a tie
            // where both are the same constant. The result overwrites _syncMode, so later calls
            // start from the clamped value.
            if ( maxAllowed.ordinal() < maxSyncMode.ordinal() )
            {
                _syncMode = maxAllowed;
            }
            else
            {
                _syncMode = maxSyncMode;  // guaranteed non-null from above
            }

        }

        return _syncMode;
    }

    @Override
    public Drawable getIdImage(Context context) {
        return null;
    }

    @Override
    public Drawable getSyncInstructionsImage(Context context) {
        return null;
    }

    @Override
    public Drawable getSyncConnectedImage(Context context) {
        // Defaults to the instruction image, so a subclass that overrides only
        // getSyncInstructionsImage also gets that picture on the connected screen.
        return getSyncInstructionsImage(context);
    }

    @Override
    public CharSequence getSyncInstructionsText(Context context)
    {
        return context.getText(R.string.default_enter_sync_instructions);
    }

    @Override
    public CharSequence getSyncConnectedText(Context context)
    {
        // Same delegation as the image: overriding getSyncInstructionsText changes both texts.
        return getSyncInstructionsText(context);
    }

    @Override
    public CharSequence getSyncTimeoutInstructionsText(Context context)
    {
        return context.getText(R.string._default_sync_timeout_instructions);
    }

    @Override
    public WatchSearchScanner getSearchScanner(Context context, WatchSearchScanner.ScanCallback callback)
    {
        // Scanning is delegated to the BLE sync provider; because the base getSyncProvider returns
        // null, the base class yields no scanner until a subclass supplies a provider.
        SyncProvider sp = getSyncProvider(CommModality.BLE);
        return (sp == null)
                ? null
                : sp.getSearchScanner(context, callback);
    }

    /**
     * Returns true if the BLE sync provider accepts the device name.
     * @param deviceName  The name of the BLE device as reported in a BLE scan
     * @return A value of true if a BLE sync provider exists and accepts the name
     */
    @Override
    public boolean isValidDeviceName(@Nullable String deviceName) {
        SyncProvider sp = getSyncProvider(CommModality.BLE);
        return (sp != null) && sp.isValidDeviceName(deviceName);
    }

    @Override
    public boolean isSupported(Integer flags) {
        // The base model treats every flag value as unsupported.
        return false;
    }

    @Override
    public FirmwareUpdateSpec getFirmwareUpdateSpec(@NonNull WatchID watchId, @Nullable String currentVersion,
                                                    boolean inBootLoaderMode) {
        // default model does not support FW updates
        return null;
    }

    @Override
    public double getLowBatteryWarningVoltage(BatteryVoltageCondition conditions)
    {
        // default model uses the same threshold for every condition
        return 2.6;
    }

    @Override
    public List<PCCFileSpec> getWatchFileSpecs(Context context, FileSpecApplication fileSpecApplication, String firmwareRevision) {
        return null;
    }

    @Override
    public EnumSet<WatchCriticism> evaluateWatchStatus(Context context, CommonDeviceInfo commonDeviceInfo, @Nullable List<FileStatus> watchFileStatuses)
    {
        // Null means no device info was given and nothing was evaluated, while an empty set means
        // the watch passed every check.
        EnumSet<WatchCriticism> results = null;

        if ( commonDeviceInfo != null )
        {
            Timber.i("evaluateWatchStatus:  Info: %s", commonDeviceInfo);
            Timber.i("   FileStats=%s", watchFileStatuses);

            results = EnumSet.noneOf(WatchCriticism.class);

            // assure the model is correct.  If the model number doesn't match, skip the other checks
            if ( !getModelNumber().equals(commonDeviceInfo.getModelNumber()) )
            {
                results.add(WatchCriticism.WRONG_MODEL);
            }
            else
            {
                // a watch in bootloader mode always needs a firmware update
                if ( Boolean.TRUE.equals(commonDeviceInfo.isInBootloaderMode()) )
                {
                    // In this branch the firmware-version and file-status checks are not run; only
                    // the battery check below still applies.
                    results.add(WatchCriticism.FIRMWARE_UPDATE_REQUIRED);
                }
                else
                {
                    // check the firmware against our best version
                    FirmwareManager fwm = FirmwareManager.getInstance(getContext());
                    Timber.i("watch firmware=%s", commonDeviceInfo.getFirmwareRevision());
                    // When this returns true, the same flag as in the bootloader case is set, so
                    // later steps cannot tell the two causes apart.
                    if ( fwm.isUpdatedNeededAndAvailable(commonDeviceInfo.getFirmwareRevision()) )
                    {
                        results.add(WatchCriticism.FIRMWARE_UPDATE_REQUIRED);
                    }

                    // scan the file list for open errors
                    if ( watchFileStatuses != null )
                    {
                        for ( FileStatus fs : watchFileStatuses )
                        {
                            // Any non-zero open error marks the watch for reset; since results is
                            // an EnumSet, several failing files still add RESET_REQUIRED once,
                            // though each one is logged.
                            if ( fs.getOpenError() != 0 )
                            {
                                Timber.e("Found file error, file=%s error=%d", fs.getFileName(), fs.getOpenError());
                                results.add(WatchCriticism.RESET_REQUIRED);
                            }
                        }
                    }
                }

                // check the battery voltage for replacement or weakness
                if ( commonDeviceInfo.getVoltage() != null )
                {
                    // Thresholds are checked from most to least severe: SYNC first, then
                    // FIRMWARE_UPDATE only when a firmware update was flagged above, then WARNING.
                    // With the base 2.6 threshold for every condition, a reading of 2.5 gives
                    // BATTERY_REPLACEMENT_REQUIRED at the first test, while 2.7 passes all three
                    // and adds nothing, so BATTERY_WEAK can appear only when a subclass returns a
                    // higher WARNING threshold.
                    double batteryVoltage = commonDeviceInfo.getVoltage();
                    if ( batteryVoltage <= getLowBatteryWarningVoltage(BatteryVoltageCondition.SYNC) ) {
                        results.add(WatchCriticism.BATTERY_REPLACEMENT_REQUIRED);
                    } else if (results.contains(WatchCriticism.FIRMWARE_UPDATE_REQUIRED)
                            && (batteryVoltage <= getLowBatteryWarningVoltage(BatteryVoltageCondition.FIRMWARE_UPDATE))) {
                        // This branch reads flags set by the firmware checks, which is why the
                        // battery test runs after them.
                        results.add(WatchCriticism.BATTERY_REPLACEMENT_REQUIRED);
                    } else if (batteryVoltage <= getLowBatteryWarningVoltage(BatteryVoltageCondition.WARNING)) {
                        results.add(WatchCriticism.BATTERY_WEAK);
                    }
                }
            }
        }

        return results;
    }

    @Override
    public boolean hasAdminCapability(AdminFunction function)
    {
        // Without a fallback provider every admin function is reported as unsupported.
        return (_defaultProvider != null) && _defaultProvider.hasAdminCapability(function);
    }

    @Override
    public DialogFragment getAdminFragment(Context context, WatchID watchID,
                                           AdminFunction function, Bundle args)
    {
        return (_defaultProvider != null) ?
                _defaultProvider.getAdminFragment(context, watchID, function, args)
                : null;
    }

    @Override
    public List<AdoPreferenceProvider> getWatchParameterPreferenceProviders(Context context, WatchID watchID,
                                                                            boolean includeInitializationParameters) {
        // Returns an immutable empty list rather than null, so callers can iterate without a null
        // check but cannot add to it.
        return Collections.emptyList();
    }

    @Override
    public WatchParameters getDefaultWatchParameters(@NonNull Context context, @Nullable String watchName) {
        return null;
    }

    @Override
    public void createCacheUpdates(final Context context, ActivityDatabase database, final WatchID watchID, final Class<?>[] changedClassObjects,
                                   final CreateCacheUpdatesCallback callback)
    {
        // Without a callback there is nowhere to deliver results, so no database query is started.
        if ( callback == null ) { return; }

        // A null class array means every cached object may have changed; otherwise settings are
        // rebuilt only when watch parameters, the activity profile or goals are among the changed
        // classes. For example, a change list holding only Appointment skips this query and runs
        // just the one below.
        if ((changedClassObjects == null)
                || ArrayUtilities.contains(changedClassObjects,
                                           WatchParameters.class,
                                           UserActivityProfile.class,
                                           ActivityGoals.class))
        {
            // Both this and the appointment query can run for one call, so the callback may
            // receive several onUpdateCreated calls (two from here, one from appointments) and
            // more than one onFailure call; results arrive only through the callback, never
            // through a return value.
            database.getWatchSettingsSource(watchID, new ActivityDatabase.TypedDataObjectCallback<WatchSettingsSource>()
            {
                @Override
                public void onCompleted(WatchSettingsSource watchSettingsSource)
                {
                    // A missing settings source produces neither an update nor a failure call.
                    if ( watchSettingsSource != null )
                    {
                        // Both generated objects are passed on even when null; the base
                        // createSettingsFile and createSyncProcessingOptions return null, so real
                        // updates appear only when a subclass overrides them.
                        callback.onUpdateCreated(createSettingsFile(context, watchSettingsSource));
                        callback.onUpdateCreated(createSyncProcessingOptions(context, watchSettingsSource));
                    }
                }

                @Override
                public void onFailure(String detail, int errorCode)
                {
                    Timber.w("Error reading Watch Settings Source, msg=%s code=%d", detail, errorCode);
                    // Failures are forwarded after logging with the original detail and code, so
                    // the caller sees exactly what the database reported.
                    callback.onFailure(detail, errorCode);
                }
            });
        }

        if ( (changedClassObjects == null)
                || ArrayUtilities.contains(changedClassObjects, Appointment.class) )
        {
            // The appointment list is requested without the watchID, which is used only when
            // building the file.
            database.getTypedDataObjectsList(Appointment.class,
                    0, new ActivityDatabase.TypedDataObjectListCallback<Appointment>()
            {
                @Override
                public void onCompleted(List<Appointment> list) {
                    // A null or empty appointment list creates no appointments file and reports no
                    // failure.
                    if ((list != null) && (list.size() > 0)) {
                        callback.onUpdateCreated(createAppointmentsFile(context, watchID, list));
                    }
                }

                @Override
                public void onFailure(String detail, int errorCode) {
                    Timber.w("Error reading Appointments, msg=%s code=%d", detail, errorCode);
                    callback.onFailure(detail, errorCode);
                }
            });

        }
    }


    /**
     * Generates a WatchSettingsFile from the data contained in the settingsSource.
     * @param settingsSource The data used to construct the watch settings file.
     * @return A valid WatchSettingsFile or null on errors
     */
    @Override
    public WatchSettingsFile createSettingsFile(Context context, WatchSettingsSource settingsSource)
    {
        return null;
    }

    /**
     * Returns the object required by  {@link #createSettingsFile(Context, com.belretec.activity.data.objects.WatchSettingsSource)}
     * to convert various user parameters into watch data.
     * @param bareParmeters The user parameters
     * @return an augmented object containing method implementations.
     */
    @Override
    public WatchParameters wrapWatchParameters(WatchParameters bareParmeters)
    {
        // Base parameters need no conversion, so the same object is returned unchanged.
        return bareParmeters;
    }

    @Override
    public WatchSynchronizationFile createAppointmentsFile(Context context, WatchID watchID, List<Appointment> appointments) {
        return null;
    }

    @Override
    public SyncProcessingOptions createSyncProcessingOptions(Context context, WatchSettingsSource settingsSource) {
        return null;
    }

    @Override
    public List<ConcreteOnBoardingScreenSpec> getOnBoardingScreenSpecs(OnBoardingFunction function, OnBoardingContext context) {
        List<ConcreteOnBoardingScreenSpec> output = null;
        // The switch has only a default branch, so every function yields null here.
        switch ( function ) {
            default:
                break;
        }

        return output;
    }

    @Override
    public NavigationProvider getMainNavigationProvider(NavigationProvider defaultProvider) {
        // The navigation provider passed in is kept unchanged unless a subclass replaces it.
        return defaultProvider;
    }

    @Override
    public Fragment getDashboardFragment(Context context, WatchID forWatchID) {
        return null;
    }

    @Override
    public SyncProvider getSyncProvider(CommModality commModality) {
        return null;
    }

    protected Context getContext() { return _context; }

    @Override
    public boolean isAnalog() { return false; }

    @Override
    public ErrorMapper getErrorMapper(Context context, WatchID watchID) {
        // The watchID is not used; every watch gets the shared default mapper for the given
        // context.
        return DefaultErrorMapper.getInstance(context);
    }

    @Override
    public CommParameters getCommunicationParameters(Context context, CommModality commModality,
                                                     CommParameters defaultParameters)
    {
        // in the base provider, no specific communications parameters exist
        return defaultParameters;
    }

    @Override
    public String getDevicePairError(Context context)
    {
        return null;
    }
}
