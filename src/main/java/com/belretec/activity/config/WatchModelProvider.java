package com.belretec.activity.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.belretec.activity.FileSerializable;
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
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.objects.WatchSettingsSource;
import com.belretec.activity.errors.ErrorMapper;
import com.belretec.activity.firmware.FirmwareUpdateSpec;
import com.belretec.activity.functions.onboarding.ConcreteOnBoardingScreenSpec;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.functions.onboarding.OnBoardingFunction;
import com.belretec.activity.navigation.NavigationProvider;
import com.belretec.activity.operations.BaseSynchronizerFragment;
import com.belretec.activity.operations.WatchSearchScanner;
import com.belretec.activity.settings.AdoPreferenceProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.EnumSet;
import java.util.List;

/**
 * Interface for model specific features.
 *
 */
public interface WatchModelProvider {
    /**
     * Describes different use cases for obtaining file system specifications.
     */
    enum FileSpecApplication {
        /** For verifying the file system. */
        VERIFY_FILE_SYSTEM,

        /** For standard syncs. */
        STANDARD_SYNC
    }

    /** Keep the app's settings when syncing. */
    static int KEEP_APP_SETTINGS = 0;

    /** Keep the watch's settings when syncing. */
    static int KEEP_WATCH_SETTINGS = 1;

    /** Support bitmap flag for NFC. */
    static int SUPPORTS_NFC = 2;

    /** Support bitmap flag for BLE. */
    static int SUPPORTS_BLE = 1;

    /** Support bitmap flag for NFC and BLE. */
    static int SUPPORTS_ALL_COMM = 3;

    /** Support bitmap flag for background sync. */
    static int SUPPORTS_BACKGROUND_TIME_SYNC = 4;

    /** Allowed values for supports integer. */
    @Retention(RetentionPolicy.SOURCE)
    @interface SupportFlags {
    }

    /** Supported battery voltage types. */
    enum BatteryVoltageCondition {
        /** The threshold for determining low voltage for firmware update success. */
        FIRMWARE_UPDATE,

        /** The threshold for determining low voltage as a warning for the user. */
        WARNING,

        /** The threshold for determining low voltage when syncing. */
        SYNC
    }

    /** Administrative functions. */
    public enum AdminFunction {
        /** Factory reset the watch. */
        FACTORY_RESET,
        /** Reset the watch. */
        WATCH_RESET,
        /** Firmware update. */
        FIRMWARE_UPDATE,
        /** Configure countdown timer. */
        TIMER,
        /** Calibration. */
        CALIBRATE,
        /** Update settings. */
        UPDATE_SETTINGS,
        /** Remove paired watch from the app. */
        REMOVE_WATCH,
        /** Maintenance options. */
        MAINTENANCE,
        /** Alert to show after syncing is completed. */
        POST_SYNC_ALERT,
        /** Error dialog. */
        ERROR_DIALOG(true),
        /** Error dialog when a pairing fails. */
        PAIRING_ERROR(true) ,
        /** Add a site. */
        ADD_SITE,
        /** Handle user activity. */
        ACTIVITY;

        /**
         * Only ERROR_DIALOG and PAIRING_ERROR set this to true. Every other constant gets false.
         */
        private final boolean _defaultSizeDialog;

        /**
         * Constants declared without an argument come through here. A new constant is therefore
         * not default-sized unless it passes true explicitly.
         */
        AdminFunction() {
            this(false);
        }

        AdminFunction(boolean defaultSizeDialog) {
            _defaultSizeDialog = defaultSizeDialog;
        }

        /**
         * Indicates if this dialog should be sized to default sizes.
         * @return {@code true} if this dialog should be sized to default sizes, {@code false} otherwise.
         */
        public boolean isDefaultSizeDialog() {
            return _defaultSizeDialog;
        }
    }

    /**
     * Determines if the model supports a specified capability.
     *
     * <p>These flags can indicate support for multiple values via an integer containing
     * multiples ORed together.</p>
     *
     * @param capability A single support flag or a value ORed from multiple support flags.
     * @return {@code true} if supported, {@code false} otherwise.
     */
    boolean isSupported(@SupportFlags Integer capability);

    /**
     * Gets the display name of the model.
     *
     * @return Name.
     */
    CharSequence getModelName();

    /**
     * Gets the help URL for the model.
     *
     * @return Help URL string.
     */
    String getHelpUrl();

    /**
     * Gets the corresponding model number.
     * 
     * @return A string containing the model number.
     */
    String getModelNumber();

    /**
     * Indicates if this is an analog or a digital watch.
     * 
     * @return {@code true} if analog, {@code false} if digital.
     */
    boolean isAnalog();

    /**
     * Gets the watch image that would show on the watch info page.
     *
     * @param context An application {@link Context} object providing access to resources.
     * @return Image.
     */
    Drawable getIdImage(Context context);

    /**
     * Gets the right instruction text for connecting the watch.
     *
     * @param context {@link Context} with resources.
     * @return Text.
     */
    CharSequence getSyncInstructionsText(Context context);

    /**
     * Gets the text that indicates that a watch is connected.
     *
     * @param context An {@link Context} with resources.
     * @return Text that indicates that the watch is connected.
     */
    CharSequence getSyncConnectedText(Context context);

    /**
     * Gets an image showing how to connect the watch to the app.
     *
     * @param context An application {@link Context} providing access to resources.
     * @return Image.
     */
    Drawable getSyncInstructionsImage(Context context);

    /**
     * Gets an image to show when a watch is connected.
     *
     * @param context Application {@link Context} with resources.
     * @return Image.
     */
    Drawable getSyncConnectedImage(Context context);

    /**
     * Gets the text guide when timeout occurs trying to connect the watch.
     *
     * @param context App context with resources.
     * @return Text.
     */
    CharSequence getSyncTimeoutInstructionsText(Context context);

    /**
     * Creates a settings file for the watch.
     *
     * @param context App {@link Context} with resources.
     * @param watchSettings Source of the watch settings.
     * @return Settings file.
     */
    WatchSettingsFile createSettingsFile(
            Context context, WatchSettingsSource watchSettings);

    /**
     * Gets a synchronization options for processing a watch synchronization or file verification.
     *
     * @param context Application {@link Context} with resources.
     * @param watchSettings Watch settings source used or finding default values.
     * @return object.
     */
    SyncProcessingOptions createSyncProcessingOptions(Context context, WatchSettingsSource watchSettings);

    /**
     * Creates a file that updates appointment information.
     *
     * @param context App {@link Context} with resources.
     * @param id id of the watch that will receive the file.
     * @param appointments List of appointments.
     * @return Synchronization file.
     */
    WatchSynchronizationFile createAppointmentsFile(
            Context context, WatchID id, List<Appointment> appointments);

    /**
     * Evaluates the device information and file system to determine if the watch status is acceptable.
     *
     * @param context App {@link Context} with resources.
     * @param deviceInfo Device information from the connected watch.
     * @param statuses Results of File System status. May be {@code null}.
     * @return Set of criticisms regarding the state of the watch.
     */
    EnumSet<WatchCriticism> evaluateWatchStatus(
            Context context,
            CommonDeviceInfo deviceInfo,
            @Nullable List<FileStatus> statuses);

    /**
     * Gets a dialog fragment for an administrative function.
     *
     * @param context App {@link Context} with resources.
     * @param id Watch ID.
     * @param function admin function.
     * @param arguments See {@link DialogFragment#setArguments(Bundle)}.
     * @return Dialog fragment.
     */
    public DialogFragment getAdminFragment(
            Context context,
            WatchID id,
            AdminFunction function,
            Bundle arguments);

    /**
     * Gets a {@link Fragment} that can be used to display information about the watch on the dashboard.
     *
     * @param context App {@link Context} with resources.
     * @param watchID ID of the watch.
     * @return Fragment.
     */
    Fragment getDashboardFragment(Context context, WatchID watchID);

    /**
     * Gets a scanner object for searching devices.
     *
     * @param context App {@link Context} with resources.
     * @param callback Callback for the scan.
     *
     * @return Scanner.
     */
    WatchSearchScanner getSearchScanner(Context context, WatchSearchScanner.ScanCallback callback);

    /**
     * Wraps the provided watch settings and returns an object from which varying levels of information can be obtained.
     *
     * @param watchSettings The watch settings to be wrapped.
     *
     * @return A watch settings object of the appropriate type.
     */
    public WatchParameters wrapWatchParameters(WatchParameters watchSettings);

    /**
     * Gets the default watch parameters for a model.
     *
     * @param context App {@link Context} with resources.
     * @param model The model or {@code null} if not selected yet.
     * @return Default settings.
     */
    WatchParameters getDefaultWatchParameters(@NonNull Context context, @Nullable String model);

    /**
     * Gets the {@link NavigationProvider} used for the main navigation.
     *
     * @param wrapped The navigation provider to wrap.
     * @return A {@link NavigationProvider} interface.
     */
    NavigationProvider getMainNavigationProvider(NavigationProvider wrapped);

    /**
     * Gets modality specific communication parameters.
     *
     * @param context App {@link Context} with resources.
     * @param commModality The communication modality.
     * @param wantedCommParameters Wanted communication parameters.
     *
     * @return Communication parameters for the modality.
     */
    public CommParameters getCommunicationParameters(Context context, CommModality commModality, CommParameters wantedCommParameters);

    /**
     * Gets a file spec list that identifies files to verify/sync against a watch.
     *
     * @param context Android app context with resources.
     * @param spec The usage context that determines the purpose of the file spec(s)
     *             included in the resulting object.
     * @param fwVersion Firmware version.
     *
     * @return List of {@link PCCFileSpec}.
     */
    public List<PCCFileSpec> getWatchFileSpecs(Context context, FileSpecApplication spec, String fwVersion);

    /**
     * Gets the firmware update specification.
     *
     * @param watchId The watch ID of the watch requesting a firmware update. May not be {@code null}.
     * @param currentFirmwareVersion Watch firmware version. May be {@code null} to indicate it is not known.
     * @param inBootloaderMode {@code true} if the watch is in bootloader mode, {@code false} if not.
     *
     * @return The firmware update specs needed to run an update for the caller.
     */
    public FirmwareUpdateSpec getFirmwareUpdateSpec(
            @NonNull final WatchID watchId,
            @Nullable String currentFirmwareVersion,
            boolean inBootloaderMode);

    /**
     * Gets a value specifying the maximum supported synchronization mode.
     *
     * @see SyncMode
     *
     * @return {@link SyncMode#FOREGROUND_ONLY},
     * {@link SyncMode#BACKGROUND_IN_APP}, or
     * {@link SyncMode#BACKGROUND_ANY_TIME}.
     */
    public SyncMode getMaxSupportedSyncMode();

    /**
     * Gets the current synchronization mode.
     *
     * @return Sync mode.
     */
    SyncMode getSyncMode();

    /**
     * Gets the synchronization provider for a communication modality.
     *
     * @param commModality The communication modality.
     * @return Sync provider.
     */
    SyncProvider getSyncProvider(CommModality commModality);

    /**
     * Gets the capabilities of a model.
     *
     * @return May be {@code null} if this information is not supplied.
     */
    public ModelCapabilities getModelCapabilities();

    /**
     * Indicates if the model supports admin function specified for the purpose.
     *
     * @param function The administrative function.
     * @return {@code true} if this model supports the specified function, {@code false}
     * if the function should be ignored.
     */
    public boolean hasAdminCapability(AdminFunction function);

    /**
     * Tests if the watch name is valid.
     *
     * @param watchName name to be checked. May be {@code null}.
     *
     * @return {@code true} if watch name is valid, {@code false} otherwise.
     */
    public boolean isValidDeviceName(@Nullable String watchName);

    /**
     * Gets the voltage threshold associated with low battery voltage.
     *
     * @param condition The conditions that determines what type of low voltage threshold this should be.
     *
     * @return Low voltage threshold in volts.
     */
    public double getLowBatteryWarningVoltage(BatteryVoltageCondition condition);

    /**
     * Fragment to display during data synchronization.
     *
     * @param context Context.
     * @param id wid of the connected watch.
     * @param modality the communication modality.
     * @param syncOptions Synchronization options.

     * @return Synchronizer fragment.
     */
    public BaseSynchronizerFragment getSynchronizerFragment(
            Context context,
            WatchID id,
            CommModality modality,
            int syncOptions);

    /**
     * List of onboarding screens.
     *
     * @param function The use case for which the screens are provided.
     * @param ctx The onboarding context.
     *
     * @return List of {@link ConcreteOnBoardingScreenSpec}.
     */
    List<ConcreteOnBoardingScreenSpec> getOnBoardingScreenSpecs(
            OnBoardingFunction function,
            OnBoardingContext ctx);

    /**
     * The text that appears when pairing the device is not possible.
     *
     * @param context Context with resources.
     *
     * @return Error text.
     */
    public String getDevicePairError (Context context);

    /**
     * Creates an error mapper compatible with the watch provider.
     *
     * @param context Context with resources.
     * @param id ID.
     *
     * @return An error mapper.
     */
    public ErrorMapper getErrorMapper(Context context, WatchID id);

    /**
     * Preference providers for the given context and watch id.
     *
     * @param context Application {@link Context} with resource access.
     * @param watchId ID of the watch.
     * @param addHiddenProviders If {@code true}, even providers that shouldn't normally be used
     *                           are completely revealed.
     *
     * @return List of {@link AdoPreferenceProvider}.
     */
    List<AdoPreferenceProvider> getWatchParameterPreferenceProviders (
            Context context,
            WatchID watchId,
            boolean addHiddenProviders);

    /**
     * Creates cache updates for a watch.
     *
     * @param context An application {@link Context} object providing access to resources.
     * @param db Activity database provider.
     * @param watchId ID of the watch.
     * @param cacheUpdateClasses Classes of cache updates to create.
     * @param callback A callback that reports created updates and failures.
     */
    public void createCacheUpdates(
            final Context context,
            final ActivityDatabase db,
            final WatchID watchId,
            final Class<?>[] cacheUpdateClasses,
            CreateCacheUpdatesCallback callback);

    /**
     * Callback options
     */
    interface CreateCacheUpdatesCallback {
        /**
         * Called when a cache update has been created.
         *
         * @param update Created cache update.
         *
         */
        void onUpdateCreated(FileSerializable update);

        /**
         * Called only if a failure has occurred in the underlying algorithm.
         *
         *
         * @param failureReason A {@link String} describing the failure reason.
         *
         * @param errorCode An error code identifying the failure.
         */
        void onFailure(String failureReason, int errorCode);
    }
}
