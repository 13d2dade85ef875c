/*
 * Runs a firmware update on a watch as a chain of child sequencers. First it reads the device info
 * and checks the watch model and battery voltage. It then splits the spec's files into a
 * normal-mode list and a bootloader-mode list. It uploads the normal files, reboots into the
 * bootloader, uploads the bootloader files, and finally reboots back to normal mode or resets the
 * watch. createNextChildSequencer is called with each finished state and that child's result, and
 * it returns the next state and child; the stopping paths call setResult and leave the
 * configuration null, and getFinalResult builds the report from the shared _reportBuilder.
 * Progress reported by each child is rescaled into one overall percentage, using per-phase
 * fractions weighted by upload byte counts.
 */
package com.belretec.activity.comm.ble.protocol.sequencers;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.FileUploadInfo;
import com.belretec.activity.comm.FirmwareUpdateReport;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.ParentHostingSequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.firmware.FirmwareUpdateSpec;
import com.belretec.activity.firmware.FirmwareVersionHelper;
import com.belretec.activity.firmware.ModuleVersionMap;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class FirmwareUpdateSequencer extends ParentHostingSequencer<FirmwareUpdateSpec, FirmwareUpdateReport>
{
   private static final int FINALIZATION_PROGRESS = 2;
   private static final int INITIALIZATION_PROGRESS = 2;
   /**
    * When weighting progress, a reboot into the bootloader counts as if it were 10000 bytes of
    * upload.
    */
   private static final int REBOOT_TIME_FILE_SIZE_EQUIV = 10000;
   private static final int COMPUTED_PROGRESS = 96;  // amount left after initialization and finalization
   /**
    * 96 + 2 + 2 = 100, so the phase fractions together describe one whole run.
    */
   private static final int TOTAL_PROGRESS = COMPUTED_PROGRESS + INITIALIZATION_PROGRESS + FINALIZATION_PROGRESS;


   private CommonDeviceInfo _deviceInfo;
   private FirmwareUpdateSpec _updateSpec;
   private FirmwareUpdateReport.Builder _reportBuilder;
   private List<FileImage> _normalModeFiles;
   private List<FileImage> _bootloaderModeFiles;
   private int _normalModeUploadSize;
   private int _bootModeUploadSize;
   /**
    * Selects which entry of _progressFractions scales the progress that the current child reports.
    */
   private ProgressState _progressState;
   /**
    * Sum of the fractions of the phases already finished; this is the base that current child
    * progress is added to.
    */
   private int _stateBeginProgress;
   /**
    * Indexed by ProgressState ordinal and filled by computeProgressFractions once the upload sizes
    * are known.
    */
   private final int[] _progressFractions = new int[ProgressState.values().length];


   public FirmwareUpdateSequencer()
   {
   }

   @Override
   public String getName()
   {
      return "Bootloader Firmware Updater";
   }

   @Override
   protected TDLSProtocolEngine.ProtocolState getInitialSequenceState()
   {
      return SequenceState.INITIALIZING;
   }


   @SuppressLint("DefaultLocale")
   @Override
   protected StateConfiguration createNextChildSequencer(int previousStage, TDLSProtocolEngine.ProtocolState sequenceState, Object previousResult)
   {
      StateConfiguration config = null;
      SequenceState requestedState = (SequenceState)sequenceState;
      switch (requestedState)
      {

         case INITIALIZING:
         {
            _progressState = ProgressState.INITIALIZING;
            _stateBeginProgress = 0;
            // In this first state previousResult carries the start argument, and every later state
            // reads this spec.
            _updateSpec = (FirmwareUpdateSpec)previousResult;
            _reportBuilder = new FirmwareUpdateReport.Builder()
               .setStartTime(System.currentTimeMillis());
            // The returned state names the step about to run; its child's result comes back in the
            // next call under that state.
            config = new StateConfiguration(SequenceState.READING_DEVICE_INFO, new CommonDeviceInfoReader());
            break;
         }

         case READING_DEVICE_INFO:
         {
            _deviceInfo = (CommonDeviceInfo)previousResult;
            // Without device info nothing can be checked, so the run stops with an error and the
            // configuration stays null.
            if(_deviceInfo == null)
            {
               reportError(R.string.ble_error_fatal_unable_to_read_watch_info, "No watch info");
               setResult("watch info not available");
               break;
            }

            // A null bootloader flag is treated as normal mode.
            boolean startingInBootloader = Boolean.TRUE.equals(_deviceInfo.isInBootloaderMode());
            if(_deviceInfo.getVoltage() != null)
               _reportBuilder.setStartingBatteryVoltage(_deviceInfo.getVoltage());
            _reportBuilder.setStartingFirmwareVersion(_deviceInfo.getFirmwareRevision());

            // The model check applies only when the watch reports a non-empty model number; a
            // watch that reports none passes.
            if(!TextUtils.isEmpty(_deviceInfo.getModelNumber()) &&
               !_deviceInfo.getModelNumber().equals(_updateSpec.getModelNumber()))
            {
               reportError(R.string.ble_error_firmware_update_wrong_watch_model, "wrong model");
               setResult("wrong watch model");
            }
            else if((_deviceInfo.getVoltage() != null) && (_updateSpec.getMinBatteryVoltage() > 0) &&
                    _deviceInfo.getVoltage() < _updateSpec.getMinBatteryVoltage())
            {
               reportError(R.string.ble_error_voltage_too_low_for_update, String.format("%.02f v", _deviceInfo.getVoltage()));
               setResult("battery voltage low");
            }
            else
            {
               if(startingInBootloader)
               {
                  // Stops with only a status and no error report when the spec does not allow
                  // finishing a watch found in the bootloader.
                  if(!_updateSpec.isContinueIfInBootloader())
                  {
                     setResult("Found in bootloader");
                     break;
                  }
                  // else do boot  files only to finish the job
                  _normalModeFiles = Collections.emptyList();
                  // Already in the bootloader, every file in the spec goes to the bootloader list
                  // and is forced, whatever the watch reports it holds.
                  _bootloaderModeFiles = buildUpdateFileList(_updateSpec, FileSelectMode.BOTH, true);
               }
               else
               {
                  _normalModeFiles = buildUpdateFileList(_updateSpec, FileSelectMode.NORMAL_ONLY, _updateSpec.isForceUploads());
                  _bootloaderModeFiles = buildUpdateFileList(_updateSpec, FileSelectMode.BOOTLOADER_ONLY, _updateSpec.isForceUploads());
               }
               _normalModeUploadSize = computeTotalUploadSize(_normalModeFiles);
               _bootModeUploadSize = computeTotalUploadSize(_bootloaderModeFiles);
               // Must follow the two size computations, because the fractions are derived from
               // them.
               computeProgressFractions(startingInBootloader);

               // With nonzero sizes this reports 0 + 100 * 2 / 100 = 2%; the base then advances by
               // that same 2.
               onChildProgress(100, null);  // initialization complete
               _stateBeginProgress += _progressFractions[ProgressState.INITIALIZING.ordinal()];

               Timber.i(" ------ Update spec=%s", _updateSpec);
               Timber.i("------- Num files to update: Normal mode=" + _normalModeFiles.size() + "  boot mode=" + _bootloaderModeFiles.size());

               if(startingInBootloader)
               {
                  // skip enter bootloader mode stage
                  if(_bootloaderModeFiles.size() == 0)
                     config = createRebootStateConfig();
                  else
                  {
                     config = new StateConfiguration(SequenceState.STARTING_BOOTLOADER_FILE_SESSION,
                               new FileSessionBoundary(FileSessionBoundary.Side.START));
                  }
               }
               else if(_normalModeFiles.size() == 0)
               {
                  if(_bootloaderModeFiles.size() == 0)
                  {
                     // Nothing to upload, so the run ends without a reboot and the final version
                     // equals the starting one.
                     _reportBuilder.setWatchRebooted(false);
                     _reportBuilder.setFinalFirmwareVersion(_deviceInfo.getFirmwareRevision());
                     _reportBuilder.setNeededUpdatesCompleted(true);
                     setResult("Watch files already up to date");
                     Timber.i("----------- nothing needs updating");
                  }
                  else
                  {
                     // no normal mode files to upload, but there are boot mode files
                     _progressState = ProgressState.REBOOTING;
                     // The progress state switches to REBOOTING so that this child's progress
                     // fills the reboot fraction.
                     config = new StateConfiguration(SequenceState.ENTERING_BOOTLOADER, new RebootAndReconnectSequencer()
                        .setStartArgument(true));
                  }
               }
               else
                  config = new StateConfiguration(SequenceState.STARTING_NORMAL_FILE_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.START));
            }
            break;
         }

         case STARTING_NORMAL_FILE_SESSION:
         {
            // Differs from the bootloader writer only in its second constructor flag.
            FileWritingSequencer fileWriter = new FileWritingSequencer(false, false, true);
            fileWriter.setStartArgument(_normalModeFiles);
            // Records the file names and the expected final version before the upload starts.
            addFilesToResultsList(_normalModeFiles);
            _progressState = ProgressState.WRITING_NORMAL_MODE_FILES;
            config = new StateConfiguration(SequenceState.WRITING_NORMAL_FILES, fileWriter);
            break;
         }

         case WRITING_NORMAL_FILES:
         {
            // Normal-file writing is finished, so its whole fraction joins the base.
            _stateBeginProgress += _progressFractions[ProgressState.WRITING_NORMAL_MODE_FILES.ordinal()];
            if(_bootloaderModeFiles.size() == 0)
            {
               // no boot mode files to upload, all done
               _reportBuilder.setWatchRebooted(false);
               _reportBuilder.setNeededUpdatesCompleted(true);
               _progressState = ProgressState.FINALIZING;
               // Without bootloader files the watch is reset rather than rebooted, and the report
               // says it was not rebooted.
               config = new StateConfiguration(SequenceState.RESETTING_WATCH, new WatchResetSequencer());
            }
            else
            {
               _progressState = ProgressState.REBOOTING;
               config = new StateConfiguration(SequenceState.ENTERING_BOOTLOADER, new RebootAndReconnectSequencer()
                  .setStartArgument(true));
            }
            break;
         }

         case ENTERING_BOOTLOADER:
         {
            // The reboot phase is counted as done before the bootloader file session starts.
            _stateBeginProgress += _progressFractions[ProgressState.REBOOTING.ordinal()];
            _progressState = ProgressState.WRITING_BOOT_MODE_FILES;
            config = new StateConfiguration(SequenceState.STARTING_BOOTLOADER_FILE_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.START));

            break;
         }

         case STARTING_BOOTLOADER_FILE_SESSION:
         {
            // Reached either after ENTERING_BOOTLOADER or directly when the watch started in the
            // bootloader.
            _progressState = ProgressState.WRITING_BOOT_MODE_FILES;
            config = createBootloaderWriteStateConfig();
            break;
         }

         case WRITING_BOOTLOADER_FILES:
         {
            _reportBuilder.setWatchRebooted(true);
            _reportBuilder.setNeededUpdatesCompleted(true);
            _stateBeginProgress += _progressFractions[ProgressState.WRITING_BOOT_MODE_FILES.ordinal()];
            _progressState = ProgressState.FINALIZING;
            // Leaves the bootloader through ForceBootloader with false, under the REBOOTING state.
            config = createRebootStateConfig(); // now reboot normally
            break;
         }

         case RESETTING_WATCH:
         case REBOOTING:
            // Both final states end here with the same status, after their child has completed.
            setResult("updates complete, rebooting...");
            break;

         default:
            break;
      }

      return config;
   }

   @Override
   protected FirmwareUpdateReport getFinalResult(Object childResult)
   {
      // The child's result is ignored; the report reflects whatever the earlier states recorded,
      // including on early stops.
      return _reportBuilder.build();
   }

   private StateConfiguration createBootloaderWriteStateConfig()
   {
      StateConfiguration config;
      // An empty bootloader list skips writing and reboots to normal mode at once.
      if(_bootloaderModeFiles.size() == 0)
         config = createRebootStateConfig();
      else
      {
         FileWritingSequencer fileWriter = new FileWritingSequencer(false, true, true);
         fileWriter.setStartArgument(_bootloaderModeFiles);
         addFilesToResultsList(_bootloaderModeFiles);
         config = new StateConfiguration(SequenceState.WRITING_BOOTLOADER_FILES, fileWriter);
      }
      return config;
   }

   private StateConfiguration createRebootStateConfig()
   {
      // As the ForceBootloader code shows, false sends the watch from mode status 1 to 0 and
      // reboots it, or finishes without a reboot if it is already in normal mode.
      return new StateConfiguration(SequenceState.REBOOTING, new ForceBootloader()
         .setStartArgument(false));
   }

   /**
    * A file is kept when the mode selects it and any one of these holds: forceAll is set, the
    * watch listed no extra files, the spec forces that file, or no matching name is on the watch.
    * Each kept file becomes a FIRMWARE image carrying the spec's bytes.
    */
   private List<FileImage> buildUpdateFileList(FirmwareUpdateSpec updateSpec, FileSelectMode fileSelectMode, boolean forceAll)
   {
      List<FileImage> files = new ArrayList<>();
      for (FileUploadInfo fileSpec : updateSpec.getFilesToUpload())
      {
         if (fileSelectMode.select(fileSpec.isBootloaderMode()) &&
               (forceAll || _deviceInfo.getExtraFirmwareFiles() == null || fileSpec.isForceUpload() ||
               // same file is not already on watch
               !isFirmwareFileContained(_deviceInfo.getExtraFirmwareFiles(), fileSpec.getFileName())))
         {
            files.add(new FileImage.Builder()
               .setFileName(fileSpec.getFileName())
               .setFileCategory(PCCFileCategory.FIRMWARE)
               .setData(fileSpec.getBytes())
               .build());
         }
      }
      return files;
   }

   /**
    * Two names match when they are equal, or when both are at least 8 characters long and
    * characters 4 to 7 are the same; for example, "ABCD1234.bin" matches "WXYZ1234.img". Null
    * entries in the list are skipped.
    */
   private static boolean isFirmwareFileContained(@NonNull List<String> fileNames, @NonNull String subjectFile)
   {
      boolean found = false;
      for (String fn : fileNames)
      {
         if (fn != null)
         {
            if (subjectFile.equals(fn) ||
                  ((fn.length() >= 8) && (subjectFile.length() >= 8) && subjectFile.substring(4, 8).equals(fn.substring(4, 8))))
            {
               found = true;
               break;
            }
         }
      }
      return found;
   }

   /**
    * The file names are always added. The final version is computed only when the watch reported a
    * revision: that revision is decoded, each uploaded file's module info from its name is laid
    * over it, and the result is encoded again. A parse failure is only logged and leaves the final
    * version as it was.
    */
   private void addFilesToResultsList(List<FileImage> fileList)
   {
      for(FileImage fs : fileList)
         _reportBuilder.addFileUploaded(fs.getFileName());

      // compute final firmware version
      try
      {
         if(_deviceInfo.getFirmwareRevision() != null)
         {
            ModuleVersionMap versionMap = FirmwareVersionHelper.decodeVersion(_deviceInfo.getFirmwareRevision());
            for(FileImage fs : fileList)
            {
               versionMap.putModuleInfo(FirmwareVersionHelper.parseFileName(fs.getFileName()));
            }

            _reportBuilder.setFinalFirmwareVersion(FirmwareVersionHelper.encodeVersion(versionMap));
         }
      }
      catch (ParseException e)
      {
         Timber.e("Parse exception decoding file names or version");
      }
   }

   @Override
   protected void onChildProgress(int childPercentComplete, String message)
   {
      // The child's message is dropped and replaced by the current sequence state's message; a
      // negative result is not reported.
      int percentComplete = computeProgress(childPercentComplete);
      if(percentComplete >= 0)
      {
         // report our calculated progress percent instead of child progress
         SequenceState seqState = (SequenceState)getSequenceState();
         reportProgress(percentComplete, getContext().getString(seqState.getProgressMessageId()));
      }
   }

   /**
    * Returns base + min(child, 100) × phase fraction / 100, using integer division; for example, a
    * base of 2, a fraction of 48 and a child at 50% give 2 + 24 = 26. When both upload sizes are
    * zero, the child percent passes through unchanged.
    */
   private int computeProgress(int childPercentComplete)
   {
      if(_bootModeUploadSize + _normalModeUploadSize != 0)
      {
         int stageProgress = Math.min(childPercentComplete, 100) * _progressFractions[_progressState.ordinal()] / 100;
         childPercentComplete = _stateBeginProgress + stageProgress;
      }
      return childPercentComplete;
   }

   private void computeProgressFractions(boolean startingUpdateInBootloader)
   {
      // give equiv. of 10k image for a reboot - if not starting from bootloader
      _progressFractions[ProgressState.INITIALIZING.ordinal()] = INITIALIZATION_PROGRESS;
      _progressFractions[ProgressState.FINALIZING.ordinal()] = FINALIZATION_PROGRESS;
      // The reboot weight applies only when the update starts in normal mode and bootloader files
      // exist, since only then does the reboot into the bootloader happen.
      int timingEquivImageBytes = (startingUpdateInBootloader == false && (_bootModeUploadSize > 0))
            ? REBOOT_TIME_FILE_SIZE_EQUIV
            : 0;
      int totalFileSize = _bootModeUploadSize + _normalModeUploadSize + timingEquivImageBytes;
      if(totalFileSize > 0)
      {
         // Example: 30000 boot bytes, 50000 normal bytes and a reboot weight of 10000 give a total
         // of 90000, so boot = 32, reboot = 10 and normal = 53. Truncation means the full run can
         // end just short of 100.
         _progressFractions[ProgressState.WRITING_BOOT_MODE_FILES.ordinal()] = COMPUTED_PROGRESS * _bootModeUploadSize / totalFileSize;
         _progressFractions[ProgressState.REBOOTING.ordinal()] = COMPUTED_PROGRESS * timingEquivImageBytes / totalFileSize;
         _progressFractions[ProgressState.WRITING_NORMAL_MODE_FILES.ordinal()] = COMPUTED_PROGRESS * _normalModeUploadSize / totalFileSize;
      }
      else
      {
         _progressFractions[ProgressState.WRITING_BOOT_MODE_FILES.ordinal()] = 0;
         _progressFractions[ProgressState.REBOOTING.ordinal()] = 0;
         _progressFractions[ProgressState.WRITING_NORMAL_MODE_FILES.ordinal()] = 0;
      }
      Timber.i("Progress fractions=" + Arrays.toString(_progressFractions));
   }

   private void setResult(String status)
   {
      // Paired with an end time, so the report's duration covers the run up to the point where it
      // stopped.
      _reportBuilder.setStatus(status);
      _reportBuilder.setEndTime(System.currentTimeMillis());
   }

   private int computeTotalUploadSize(List<FileImage> fileList)
   {
      int totalSize = 0;
      if(fileList != null)
      {
         // Files with null data count as zero bytes, and a null list gives 0.
         for(FileImage fi : fileList)
            totalSize += (fi.getData() != null) ? fi.getData().length : 0;
      }
      return totalSize;
   }

   //----------------------------------------------------------------------------------------------
   private enum ProgressState
   {
      /**
       * Phases of the overall progress bar, in the order a normal-mode start passes through them;
       * the ordinals index _progressFractions.
       */
      INITIALIZING,
      WRITING_NORMAL_MODE_FILES,
      REBOOTING,
      WRITING_BOOT_MODE_FILES,
      FINALIZING,
   }

   //----------------------------------------------------------------------------------------------
   private enum SequenceState implements TDLSProtocolEngine.ProtocolState
   {
      /**
       * Each state carries a fixed percent and a progress message; onChildProgress uses only the
       * message, since the percent here comes from computeProgress.
       */
      INITIALIZING(0, R.string.ble_progress_reading_watch_state),
      READING_DEVICE_INFO(0, R.string.ble_progress_reading_watch_state),
      STARTING_NORMAL_FILE_SESSION(3, R.string.ble_progress_starting_file_session),
      WRITING_NORMAL_FILES(5, R.string.ble_progress_writing_firmware_files),
      ENTERING_BOOTLOADER(25, R.string.ble_progress_entering_bootloader_mode),
      STARTING_BOOTLOADER_FILE_SESSION(30, R.string.ble_progress_starting_file_session),
      WRITING_BOOTLOADER_FILES(35, R.string.ble_progress_writing_firmware_files),
      REBOOTING(95, R.string.ble_progress_rebooting),
      RESETTING_WATCH(95, R.string.ble_progress_resetting_watch);

      private final int _percentComplete;
      private final int _progressMessageId;

      SequenceState(int percentComplete,  @StringRes int progressStringId)
      {
         _percentComplete = percentComplete;
         _progressMessageId = progressStringId;
      }

      public int getPercentComplete()
      {
         return _percentComplete;
      }

      public int getProgressMessageId()
      {
         return _progressMessageId;
      }
   }

   //----------------------------------------------------------------------------------------------
   private enum FileSelectMode
   {
      /**
       * The choice is made only from the spec's bootloader-mode flag for each file.
       */
      BOOTLOADER_ONLY
      {
         @Override
         public boolean select(boolean isForBootloader)
         {
            return isForBootloader;
         }
      },
      NORMAL_ONLY
      {
         @Override
         public boolean select(boolean isForBootloader)
         {
            return !isForBootloader;
         }
      },
      BOTH
      {
         @Override
         public boolean select(boolean isForBootloader)
         {
            return true;
         }
      };

      public abstract boolean select(boolean isForBootloader);
   }

   //----------------------------------------------------------------------------------------------
   public static class Task extends BaseBleServiceTask<FirmwareUpdateSpec, FirmwareUpdateReport>
   {
      public Task(MacAddress address, int responseCode)
      {
         // Wraps a new sequencer so that the service can run it against the given address, along
         // with the response code.
         super(new FirmwareUpdateSequencer(), address, responseCode);
      }
   }
}
