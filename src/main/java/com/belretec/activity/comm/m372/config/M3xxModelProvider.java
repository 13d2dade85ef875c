/*
 * Supplies the shared configuration for a family of analog BLE watch models. It covers which watch
 * files to read, how to build a firmware upload plan, and default watch parameters. It also builds
 * a settings file from the user's profile, goals and parameters, derives sleep processing options,
 * and chooses onboarding screens. Concrete subclasses pass in the model number, name and BLE name
 * regexes, and supply the battery voltage and processing times used for firmware updates. The
 * inner SyncProvider, created lazily for BLE only, uses the same regexes both to accept device
 * names and to filter scans. It also hands out the sequencer tasks, processor, database updater
 * and file set that a sync run uses.
 */
package com.belretec.activity.comm.m372.config;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.belretec.activity.comm.BaseSyncFileSet;
import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.FileUploadInfo;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.PendingSyncSpec;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.SyncProcessingOptions;
import com.belretec.activity.comm.WatchSettingsFile;
import com.belretec.activity.comm.ble.BleScanFilter;
import com.belretec.activity.comm.ble.BleServiceDeviceState;
import com.belretec.activity.comm.ble.BleSyncProvider;
import com.belretec.activity.comm.ble.BleWatchSearchScanner;
import com.belretec.activity.comm.ble.protocol.BleServiceTask;
import com.belretec.activity.comm.m372.M3xxCapabilities;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M3xxWatchParameters;
import com.belretec.activity.comm.m372.files.M3xxFiles;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.comm.m372.files.M3xxSyncFileSet;
import com.belretec.activity.comm.m372.ops.M3xxSyncProcessingOptions;
import com.belretec.activity.comm.m372.ops.M3xxSyncProcessor;
import com.belretec.activity.comm.m372.ops.M3xxSyncSequencer;
import com.belretec.activity.comm.m372.ops.M3xxTimeUpdateSequencer;
import com.belretec.activity.config.BaseWatchModelProvider;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.SyncMode;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.objects.WatchSettingsSource;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.firmware.FirmwareUpdateSpec;
import com.belretec.activity.firmware.ModuleVersionMap;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.functions.onboarding.ConcreteOnBoardingScreenSpec;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.functions.onboarding.OnBoardingFunction;
import com.belretec.activity.logging.PairedDeviceLogItem;
import com.belretec.activity.logging.PairedDevicesLog;
import com.belretec.activity.operations.ActivityDatabaseUpdater;
import com.belretec.activity.operations.BaseDatabaseUpdater;
import com.belretec.activity.operations.BaseSynchronizerFragment;
import com.belretec.activity.operations.SyncDataProcessor;
import com.belretec.activity.operations.WatchSearchScanner;
import com.belretec.connected.onboarding.fragments.OnBoardingCompleteFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingEnterSyncFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingWelcomeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Package-private and abstract: a subclass must provide the three firmware update values declared
 * near the end, and everything else is shared.
 */
abstract class M3xxModelProvider extends BaseWatchModelProvider
{
   /**
    * Passed unchanged as the report delay to every scanner built by getSearchScanner.
    */
   private static final long                        M3xx_SCAN_REPORT_DELAY = 0;
   private static final String                      LOG_TAG = M3xxModelProvider.class.getSimpleName ();

   /**
    * Regular expressions that a device name must match in full, via Pattern.matches, for at least
    * one entry. The array reference is stored as given, so later changes to it by the caller are
    * visible here.
    */
   private final String[]                           _bleSearchPatterns;

   /**
    * Created on the first BLE request in getSyncProvider and returned again on every later BLE
    * request.
    */
   private SyncProvider                             _syncProvider;


   /**
    * The patterns array is kept as the same reference and is read by both isValidDeviceName and
    * the scan filter; it must not be null once a non-null device name is checked.
    */
   M3xxModelProvider (final Context context,
                      final String modelNumber,
                      final CharSequence modelName,
                      final WatchModelProvider defaultProvider,
                      final String [] bleSearchPatterns)
   {
      super (context, modelNumber, modelName, defaultProvider);
      _bleSearchPatterns = bleSearchPatterns;
   }

   /**
    * No synchronizer fragment is supplied for any watch or modality, so callers always receive
    * null from this provider.
    */
   @Override
   @Nullable
   public BaseSynchronizerFragment getSynchronizerFragment (final Context context,
                                                            final WatchID watchID,
                                                            final CommModality commModality,
                                                            final int syncOptions)
   {
      return null;
   }

   /**
    * @return the maximum supported sync mode
    */
   @Override
   public SyncMode getMaxSupportedSyncMode ()
   {
      return SyncMode.BACKGROUND_ANY_TIME;   // Background syncs are allowed
   }

   @Override
   public boolean isAnalog ()
   {
      return true;
   }

   /**
    * VERIFY_FILE_SYSTEM yields the settings specs followed by the daily activity specs.
    * STANDARD_SYNC yields the specs allowed by the capabilities for this model and firmware
    * version. Any other application value leaves the result null, so callers must handle a null
    * list.
    */
   @Override
   public List<PCCFileSpec> getWatchFileSpecs (final Context context, final FileSpecApplication application, final String firmwareVersion)
   {
      List<PCCFileSpec> specs = null;
      switch (application)
      {
         case VERIFY_FILE_SYSTEM:
            specs = new ArrayList<> ();
            specs.addAll (M3xxFiles.getFileSpecs (getModelNumber (), M3xxFiles.Type.SETTINGS));
            specs.addAll (M3xxFiles.getFileSpecs (getModelNumber (), M3xxFiles.Type.DAILY_ACTIVITY));
            break;
         case STANDARD_SYNC:
            specs = M3xxFiles.getFileSpecs (getModelNumber (),
                                            M3xxCapabilities.getCapabilities (getModelNumber (), firmwareVersion));
            break;
      }
      return specs;
   }

   /**
    * A watch whose model number differs from this provider's is only logged; the plan is still
    * built for this provider's model. The result is null when version info is unavailable, when no
    * current versions exist for the model, or when no module yields uploadable bytes.
    */
   @Override
   public FirmwareUpdateSpec getFirmwareUpdateSpec (@NonNull final WatchID watchID,
                                                    @Nullable final String deviceFirmwareVersion,
                                                    final boolean wasInBootloader)
   {
      if (!getModelNumber ().equals (watchID.getModelNumber ()))
      {
         Log.e (LOG_TAG, "Unrecognized watch model: " + watchID.getModelNumber ());
      }

      FirmwareUpdateSpec spec;
      FirmwareUpdateSpec.Builder builder = new FirmwareUpdateSpec.Builder ()
         .setModel (getModelNumber ())
         .setContinueIfInBootloader (true)
         .setForceUploads (false);

      builder.setMinBatteryVoltage (getMinUpdateWatchBatteryVoltage ());

      // A watch that was found in the bootloader gets the bootloader-mode processing time;
      // otherwise the normal-mode time is used.
      final long duration = wasInBootloader ? getBootloadModeUpdateProcessingTime () : getNormalModeUpdateProcessingTime ();
      builder.setUpdateProcessingTime (duration);

      final FirmwareManager firmwareManager = FirmwareManager.getInstance (getContext ());
      if (!firmwareManager.isVersionInfoAvailable ())
      {
         Log.e (LOG_TAG, "Version info is not available.");
         spec = null;
      }
      else
      {
         // Map from modules to file names to file byte data
         ModuleVersionMap updateableFiles = firmwareManager.getCurrentVersions (getModelNumber ());
         if (updateableFiles == null)
         {
            spec = null;
         }
         else
         {
            // Each module's current version selects its firmware bytes. A module with null or
            // empty bytes, or an empty file name, is skipped with a warning so that the remaining
            // modules can still be uploaded.
            List<FileUploadInfo> filesToUpload = new ArrayList<> ();
            for (String updateableFirmwareItem : updateableFiles.getModuleNames ())
            {
               String fileVersion = updateableFiles.getModuleVersion (updateableFirmwareItem);
               final byte[] bytes = firmwareManager.getFirmware (getModelNumber (),
                                                                 updateableFirmwareItem,
                                                                 fileVersion);
               final String fileName = updateableFiles.getModuleFileName (updateableFirmwareItem);
               if (bytes == null || bytes.length == 0 || TextUtils.isEmpty (fileName))
               {
                  Timber.w ("No data available for firmware file: %s", fileName);
                  continue;
               }

               // Bootloader-only mode and category are derived from the file name. The per-module
               // force flag comes from the module info, while setForceUploads(false) above only
               // sets the plan-wide value.
               FileUploadInfo uploadInfo = new FileUploadInfo.Builder ()
                  .setFileName (fileName)
                  .setBytes (bytes)
                  .setBootloaderMode (M3xxFiles.isBootloaderModeOnlyFile (getModelNumber (), fileName))
                  .setFileCategory (M3xxFiles.getCategoryFromFileName (fileName))
                  .setForceUpload (updateableFiles.getModuleInfo (updateableFirmwareItem).isForceUpdate ())
                  .build ();
               filesToUpload.add (uploadInfo);
            }
            // An empty upload list gives null instead of a plan with nothing to send.
            spec = filesToUpload.size () == 0 ? null : builder.setFilesToUpload (filesToUpload).build ();
         }
      }
      return spec;
   }

   @Override
   public WatchParameters getDefaultWatchParameters (@NonNull final Context context,
                                                     @Nullable final String watchName)
   {
      return M3xxWatchParameters.createDefaultInstance (getModelNumber (), watchName);
   }

   /**
    * Only BLE gets a provider; any other modality, including null, returns null. BLE callers share
    * one instance.
    */
   @Override
   public SyncProvider getSyncProvider (final CommModality commModality)
   {
      SyncProvider provider = null;
      if (CommModality.BLE.equals (commModality))
      {
         if (_syncProvider == null)
         {
            _syncProvider = new SyncProvider ();
         }
         provider = _syncProvider;
      }
      return provider;
   }

   /**
    * A missing WatchID is rejected with an exception. Missing parameters, profile or goals fall
    * back to default instances, and default parameters are built from the WatchID's model number
    * and watch name.
    */
   @Override
   public WatchSettingsFile createSettingsFile (final Context context, final WatchSettingsSource settingsSource)
   {
      final WatchID watchID = settingsSource.getWatchID ();
      if (watchID == null)
      {
         throw new IllegalArgumentException ("WatchID is null in settings source, not supported");
      }
      Log.i (LOG_TAG, "----------------------------------  parameters from settings source: " + settingsSource.getWatchParameters ());
      final WatchParameters params = settingsSource.getWatchParameters () != null ?
                               settingsSource.getWatchParameters () :
                               M3xxWatchParameters.createDefaultInstance (
                                                               watchID.getModelNumber(),
                                                               watchID.getWatchName());
      final UserActivityProfile userProfile = settingsSource.getProfile () != null ? settingsSource.getProfile ()
                                                                                   : UserActivityProfile.createDefaultInstance();
      final ActivityGoals activityGoals = settingsSource.getGoals () != null ? settingsSource.getGoals ()
                                                                             : ActivityGoals.createDefaultInstance();

      // The settings file is created for the WatchID's model number, which may differ from this
      // provider's own model number.
      final M3xxSettingsFile settingsFile = M3xxSettingsFile.newInstance (watchID.getModelNumber ());
      if (activityGoals != null)
      {
         settingsFile.setDistanceGoal (activityGoals.getDistance ());
         settingsFile.setStepsGoal (activityGoals.getSteps ());
         settingsFile.setCaloriesGoal (activityGoals.getEnergy ());
      }
      if (userProfile != null)
      {
         // Only FEMALE maps to the female code; any other gender value, including null, is written
         // as male.
         settingsFile.setGender (UserActivityProfile.Gender.FEMALE == userProfile.getGender () ? M3xxSettingsFile.GENDER_FEMALE : M3xxSettingsFile.GENDER_MALE);
         settingsFile.setAge (userProfile.getAge ());
         settingsFile.setWeight (userProfile.getWeight ());
         settingsFile.setHeight (userProfile.getHeight ());
      }
      if (params != null)
      {
         // The generic parameters are wrapped as the M3xx type, which writes its values into the
         // settings file using the context.
         final M3xxWatchParameters xxWatchParameters = M3xxWatchParameters.wrapInstance (params);
         xxWatchParameters.writeParametersToSettingsFile (settingsFile, context);
      }
      UnitsSystem system = FormatManager.getInstance ().getFormatter (context, false).getUnitsSystem ();
      // Only the METRIC units system gives metric units; every other system from the formatter is
      // written as imperial.
      settingsFile.setUnits (UnitsSystem.METRIC.equals (system) ? M3xxSettingsFile.UNITS_METRIC : M3xxSettingsFile.UNITS_IMPERIAL);
      // The watch clock is set from the current system time, with the device's default time zone
      // and locale applied.
      settingsFile.setWatchTime (System.currentTimeMillis (), TimeZone.getDefault (), Locale.getDefault ());
      // Runs after every field above has been set, so it is computed over the finished settings
      // content.
      settingsFile.updateChecksums ();
      return settingsFile;
   }

   /**
    * Starts from the default M3xx options. When the wrapped parameters are null, those defaults
    * are returned unchanged. Otherwise a builder seeded with the defaults sets the sleep limit and
    * nominal interval.
    */
   @Override
   public SyncProcessingOptions createSyncProcessingOptions (final Context context,
                                                             final WatchSettingsSource settingsSource)
   {
      final M3xxWatchParameters xxWatchParameters = M3xxWatchParameters.wrapInstance (settingsSource.getWatchParameters ());
      M3xxSyncProcessingOptions options = M3xxSyncProcessingOptions.getDefaultInstance ();
      if (xxWatchParameters != null)
      {
         // Sleep is limited to the nominal interval only when the tracking period is
         // NOMINAL_SLEEP_TIME. The nominal interval is null when the settings source has no
         // profile.
         final M3xxSyncProcessingOptions.Builder builder = new M3xxSyncProcessingOptions.Builder (options)
            .setLimitSleepToNominalInterval (M3xxWatchParameters.SleepTrackingPeriod.NOMINAL_SLEEP_TIME.equals (xxWatchParameters.getSleepTrackingPeriod ()))
            .setNominalSleepInterval (settingsSource.getProfile () != null ? settingsSource.getProfile ().getNominalSleepInterval ()
                                                                           : null);

         // Modify auto-sleep configuration for Debug builds
         if (FeatureManager.getInstance().isDebugBuild())
         {
            // Debug builds merge auto-sleep using gap time or actigraphy, only during nominal
            // sleep, with an average level of at most 3.0. The max gap is 2 × 60 × 60 × 1000 =
            // 7,200,000 ms.
            builder
               .setAutoMergeMaxGap (2L * 60 * 60 * 1000)  // 120 minutes = 2 hours
               .setMaxAverageActigraphyLevelToMerge (3.0)
               .setAutoSleepMergePeriod (M3xxSyncProcessingOptions.AutoSleepMergePeriod.DURING_NOMINAL_SLEEP)
               .setAutoSleepMergeMode (M3xxSyncProcessingOptions.AutoSleepMergeMode.GAP_TIME_OR_ACTIGRAPHY)
               .setAutoMergeMaxGap (2L * 60 * 60 * 1000); // 120 minutes = 2 hours
         }
         options = builder.build ();
      }
      return options;
   }

   /**
    * Gives the inner SyncProvider and its scanner access to the patterns passed to the
    * constructor.
    */
   private String [] getBleSearchPattern()
   {
      return _bleSearchPatterns;
   }

   /**
    * WELCOME and COMPLETION return a modifiable ArrayList holding one screen. ENTER_SYNC_MODE
    * returns a singleton list, which cannot be modified. Every other function defers to the base
    * provider.
    */
   @Override
   public List<ConcreteOnBoardingScreenSpec> getOnBoardingScreenSpecs (final OnBoardingFunction screenFunction,
                                                                       final OnBoardingContext context)
   {
      List<ConcreteOnBoardingScreenSpec> result;
      switch (screenFunction)
      {
         case WELCOME:
            // The welcome text is formatted with the app name, and sleep time is the dimension
            // passed to the welcome fragment.
            result = new ArrayList<> (Collections.singletonList (new ConcreteOnBoardingScreenSpec (
               OnBoardingWelcomeFragment.class,
               "M3xx_ON_BOARD_WELCOME",
               OnBoardingWelcomeFragment.createArgs (getContext ().
                                                                   getString (R.string.on_board_welcome_top_text,
                                                                              getContext ().getString (R.string.app_name)),
                                                     ActivityDimension.SLEEP_TIME))));
            break;

         case COMPLETION:
            // Reads the model number, device id and watch name from the onboarding context's
            // WatchID, which must not be null here.
            final String modelNumber = context.getWatchID ().getModelNumber ();
            final String deviceAddress = context.getWatchID ().getDeviceId ();
            final String deviceName = context.getWatchID ().getWatchName ();

            // Log device as paired
            PairedDevicesLog.getInstance(getContext ())
                            .logImmediate (new PairedDeviceLogItem(deviceAddress, modelNumber, deviceName));

            result = new ArrayList<> (Collections.singletonList (new ConcreteOnBoardingScreenSpec (
               OnBoardingCompleteFragment.class,
               "M3xx_ON_BOARD_COMPLETE",
               OnBoardingCompleteFragment.createArgs (getContext ().
                                                         getString (R.string.on_boarding_completion_m3xx_subtitle,
                                                                    getModelName ()),
                                                      ActivityDimension.SLEEP_TIME))));
            break;

         case ENTER_SYNC_MODE:
            result = Collections.singletonList (new ConcreteOnBoardingScreenSpec (OnBoardingEnterSyncFragment.class,
                                                                                  "DEFAULT_ENTER_SYNC",
                                                                                  null));

            break;

          default:
            result = super.getOnBoardingScreenSpecs (screenFunction, context);
            break;
      }
      return result;
   }

   /**
    * Uses matches(), so the whole device name must fit the regex. For example, pattern "AB\\d+"
    * accepts "AB12" but rejects "xAB12" and "AB12x".
    */
   protected boolean applyScanFilter (@NonNull final String deviceName,
                                      final Pattern modelNameRegex)
   {
      final Matcher matcher = modelNameRegex.matcher (deviceName);

      return matcher.matches ();
   }

   /**
    * The three values below feed getFirmwareUpdateSpec: the minimum battery voltage for an update,
    * then the processing times for normal and bootloader mode.
    */
   protected abstract double getMinUpdateWatchBatteryVoltage ();
   protected abstract long getNormalModeUpdateProcessingTime ();
   protected abstract long getBootloadModeUpdateProcessingTime ();

   /**
    * An inner, non-static class, so it reads the outer provider's model name, model number and
    * search patterns.
    */
   protected class SyncProvider extends BleSyncProvider
   {
      @Override
      public BleServiceTask<SyncFileSet, SyncFileSet> createForegroundSyncTask (final MacAddress macAddress,
                                                                                final int callbackMessageId)
      {
         // Foreground syncs run the M3xx sync sequencer, which turns the device into a
         // SyncFileSet.
         return new M3xxSyncSequencer.Task (macAddress, callbackMessageId);
      }

      @Override
      public BleServiceTask<PendingSyncSpec, MeasuredDailyActivity> createBackgroundSyncTask (final MacAddress macAddress,
                                                                                              final int callbackMessageId)
      {
         // Background syncs run the time update sequencer, which takes a PendingSyncSpec and
         // yields a MeasuredDailyActivity.
         return new M3xxTimeUpdateSequencer.Task (macAddress, callbackMessageId);
      }

      @Override
      public boolean isValidDeviceName (@Nullable final String deviceName)
      {
         // A null name is never valid. Otherwise the patterns are tried in array order, and the
         // first full match stops the loop with true.
         boolean matched = false;
         if (deviceName != null)
         {
            for (String searchPattern : getBleSearchPattern ())
            {
               if (Pattern.matches (searchPattern, deviceName))
               {
                  matched = true;
                  break;
               }
            }
         }
         return matched;
      }

      @Nullable
      @Override
      public WatchID createWatchID (final BleServiceDeviceState deviceState)
      {
         // Returns null for a null state or a name that no pattern accepts. A valid device gets a
         // WatchID carrying its advertised name, the MAC address as a string, and this provider's
         // model name and number.
         WatchID watchID = null;
         if (deviceState != null && isValidDeviceName (deviceState.getDeviceName ()))
         {
             watchID = new WatchID.Builder()
                .setWatchName (deviceState.getDeviceName ())
                .setMacAddress (deviceState.getMacAddress ().toString ())
                .setModelName (getModelName ())
                .setModelNumber (getModelNumber ())
                .build ();
         }
         return watchID;
      }

      @Override
      public WatchSearchScanner getSearchScanner (final Context context,
                                                  final WatchSearchScanner.ScanCallback callback)
      {
         // A single filter carries the whole pattern array as its name regexes.
         final ArrayList<BleScanFilter> scanFilters = new ArrayList<> ();
         scanFilters.add (new BleScanFilter.Builder ()
                              .setNameRegex (getBleSearchPattern())
                              .build ());

         return new BleWatchSearchScanner (context, scanFilters, callback, M3xx_SCAN_REPORT_DELAY)
         {
            @Nullable
            @Override
            protected WatchID createWatchID (final BleServiceDeviceState deviceState)
            {
               // Watch IDs for scan results use the same pattern check as direct calls to the
               // provider.
               return SyncProvider.this.createWatchID (deviceState);
            }

            /** Reports an error for devices that are already bonded, since pairing is not supported. */
            @Override
            protected int getProviderError (final BleServiceDeviceState deviceState)
            {
               // Zero means no error. A device whose last scan result has no BluetoothDevice is
               // treated the same as one that is not bonded.
               int errorId = 0;
               final BluetoothDevice device = deviceState.getLastScanResult ().getBluetoothDevice ();
               if (device != null && device.getBondState () == BluetoothDevice.BOND_BONDED)
               {
                  errorId = R.string.user_error_pairing_not_supported;
               }
               return errorId;
            }
         };
      }

      @Override
      public SyncDataProcessor createSyncDataProcessor (final Context context)
      {
         // Each call builds a new M3xx processor for the given context.
         return new M3xxSyncProcessor (context);
      }

      @Override
      public ActivityDatabaseUpdater createDatabaseUpdater (final Context context, final ActivityDatabase db)
      {
         // M3xx models use the base database updater without a model-specific subclass.
         return new BaseDatabaseUpdater (context, db);
      }

      @Override
      public BaseSyncFileSet createEmptyFileSet (final WatchID watchID, final boolean initialSync)
      {
         // The initialSync flag is handed to the M3xx file set, which is created empty for the
         // given watch.
         return new M3xxSyncFileSet (watchID, initialSync);
      }
   }
}
