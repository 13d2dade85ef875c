/*
 * Drives a watch firmware update on a SyncDisplayDialogFragment screen. runStateMachine steps
 * through ProcessState values as StateMachineInput events arrive from user clicks, back presses
 * and BLE service callbacks. Startup checks run on the first INIT. The update task is then
 * scheduled with the BLE service: it starts at once on a live connection, or is queued behind a
 * scan that looks for the watch. On completion the update report is written to the activity
 * database, and a timer waits for the watch to finish before COMPLETE. Exiting sets an activity
 * result carrying error or version extras, or chains to the next admin function.
 */
package com.belretec.activity.comm.m372.admin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.belretec.TimexConnected.v3.Utilities;
import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.FirmwareUpdateReport;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.ble.BleScanFilter;
import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.ble.BleServiceDeviceState;
import com.belretec.activity.comm.ble.protocol.BleServiceTask;
import com.belretec.activity.comm.ble.protocol.SequencerResponseCodes;
import com.belretec.activity.comm.ble.protocol.sequencers.FirmwareUpdateSequencer;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.control.BluetoothStateChangeReceiver;
import com.belretec.activity.control.TitleHost;
import com.belretec.activity.data.ActivityDatabaseHelper;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.MaintenanceRecord;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.errors.ErrorInfo;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.firmware.FirmwareUpdateSpec;
import com.belretec.activity.firmware.FirmwareVersionHelper;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.lang.ArrayUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class FirmwareUpdaterDialogFragment extends SyncDisplayDialogFragment implements BackHandler {

  /**
   * Events fed to runStateMachine. INIT is sent on every service connection, so each state treats
   * it as a re-sync after resume rather than a one-time start.
   */
  private enum StateMachineInput {
    INIT,
    USER_CLICKED_PROCEED,
    BACK_PRESSED,
    ADVERTISEMENT_RECEIVED,
    KEEP_ALIVE_TASK_COMPLETE,
    UPDATE_TASK_COMPLETE,
    WATCH_COMPLETION_TIMEOUT,
    USER_CLICKED_EXIT,
    USER_CLICKED_RETRY,
    SCAN_TIMEOUT,
    BLUETOOTH_DISABLED,
    LOCATION_DISABLED
  }

  /**
   * Current step of the update. It is saved by name in onSaveInstanceState and restored with
   * valueOf, so renaming a constant breaks restoring saved state. EXITING absorbs all later input.
   */
  private enum ProcessState {
    INITIALIZING,
    WAITING_FOR_USER_ACK,
    CANCELING_KEEP_ALIVE,
    TASK_SCHEDULED,
    PROCESSING,
    WAITING_FOR_WATCH_COMPLETE,
    COMPLETE,
    PROCESS_ERROR,
    STARTUP_ERROR,
    EXITING
  }

  /**
   * String resource IDs that double as error codes. An update task error whose ID is in this list
   * is shown as fatal, which makes a later exit report RESULT_FAILED_FATAL instead of
   * RESULT_FAILED.
   */
  private static final int[] FATAL_ERROR_CODES = {
          R.string.ble_error_fatal_unable_to_read_watch_info,
          R.string.ble_error_fatal_voltage_too_low_for_update
  };

  /**
   * Posted on the view to end the post-update wait. Holding the fragment through a WeakReference
   * keeps a pending post from keeping the fragment alive; if the fragment is gone when it fires,
   * nothing happens.
   */
  private static class PostUpdateDelayRunnable implements Runnable {
    private final WeakReference<FirmwareUpdaterDialogFragment> _fragmentRef;

    private PostUpdateDelayRunnable(FirmwareUpdaterDialogFragment fragment) {
      this._fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
      if (_fragmentRef.get() != null) {
        // Delivers WATCH_COMPLETION_TIMEOUT, which only WAITING_FOR_WATCH_COMPLETE acts on.
        _fragmentRef.get().runStateMachine(StateMachineInput.WATCH_COMPLETION_TIMEOUT);
      }
    }
  }

  /**
   * Result extra key. It holds the final firmware version on RESULT_SUCCEEDED when a report
   * exists, and the current version on RESULT_UPDATE_NOT_NEEDED.
   */
  public static final String EXTRA_FIRMWARE_VERSION =
      "com.belretec.activity.comm.m372.admin.FirmwareUpdaterDialogFragment";

  /**
   * Result codes passed to setResult in exitDialog. 0 and RESULT_SUCCEEDED match
   * Activity.RESULT_CANCELED and Activity.RESULT_OK, while 1 to 3 are values this screen's callers
   * must interpret themselves.
   */
  private static final int RESULT_CANCELED = 0;
  private static final int RESULT_FAILED = 1;
  private static final int RESULT_FAILED_FATAL = 2;
  private static final int RESULT_UPDATE_NOT_NEEDED = 3;
  private static final int RESULT_SUCCEEDED = Activity.RESULT_OK;


  private static final int REQUEST_GET_HELP = 438;

  /**
   * Keys for the instance-state bundle; onCreate reads them back only when a saved bundle exists.
   */
  private static final String STATE_PROCESS_STATE =
      "com.belretec.activity.comm.m372.admin.FactoryResetDialogFragment.STATE_UPDATE_STATE";
  private static final String STATE_TASK_ERROR =
      "com.belretec.activity.comm.m372.admin.FactoryResetDialogFragment.STATE_TASK_ERROR";
  private static final String STATE_TASK_ERROR_MSG_ARG =
      "com.belretec.activity.comm.m372.admin.FactoryResetDialogFragment.STATE_TASK_ERROR_MSG_ARG";
  private static final String STATE_POST_UPDATE_DELAY_START =
      "com.belretec.activity.comm.m372.admin.FactoryResetDialogFragment.STATE_POST_UPDATE_DELAY_START";

  private static final String TAG = FirmwareUpdaterDialogFragment.class.getSimpleName();

  /**
   * Argument keys for optional string resource IDs used as finalizing text. A missing key reads as
   * 0, which selects the built-in text in getFinalizingDetails.
   */
  private static final String ARG_COMPLETION_DETAILS_NORMAL_SID =
          "com.belretec.activity.comm.m372.admin.FirmwareUpdaterDialogFragment.ARG_COMPLETION_DETAILS_NORMAL_SID";
  private static final String ARG_COMPLETION_DETAILS_BOOT_SID =
          "com.belretec.activity.com.m372.admin.FirmwareUpdateDialogFragment.ARG_COMPLETION_DETAILS_BOOT_SID";

  /** Creates a configured instance for the given watch. */
  public static FirmwareUpdaterDialogFragment createInstance(
          WatchID watchID, int normalModeCompletionInfo, int inBootModeCompletionInfo) {
    // Only the watch ID and the two text IDs are set here. An instance built only by this method
    // has no device info, force or error info arguments, so it falls back to watch info and the
    // superclass address.
    final Bundle args = new Bundle();
    args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", watchID);
    args.putInt(ARG_COMPLETION_DETAILS_NORMAL_SID, normalModeCompletionInfo);
    args.putInt(ARG_COMPLETION_DETAILS_BOOT_SID, inBootModeCompletionInfo);
    final FirmwareUpdaterDialogFragment fragment = new FirmwareUpdaterDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private ProcessState _processState;
  /**
   * Cache for getInitialFirmwareVersion. It stays null when no source has a version, so the lookup
   * repeats on each call.
   */
  private String _initialFirmwareVersion;
  private String _currentVersion;
  private String _finalVersion;
  /**
   * _initialVersion and _finalVersion are recorded by doStartupInitCheck only when the update is
   * not required. They fill a completed report whose final version is null.
   */
  private String _initialVersion;
  private String _taskErrorMsgArg;
  /**
   * _taskErrorCode and _taskErrorMsgArg hold the last task completion error for this watch. They
   * are used when the scheduler no longer holds the task.
   */
  private int _taskErrorCode;
  /**
   * _failed and _failedFatal are set by setErrorDisplay and pick the exit code when leaving an
   * error state.
   */
  private boolean _failed;
  private boolean _failedFatal;
  /**
   * Wall-clock start of the wait after the update completes, with 0 meaning no wait has started.
   * It is saved in instance state so a restored INIT shortens the wait by the time already spent.
   */
  private long _postSyncDelayStartTime;
  private final Runnable _postUpdateTimer = new PostUpdateDelayRunnable(this);
  /**
   * Processing time from the firmware update spec, in milliseconds. It stays 0 until a spec is
   * loaded, and getWatchUpdateProcessingTime turns 0 into 75000.
   */
  private long _updateProcessingTime;
  private FirmwareUpdateReport _updateReport;
  private WatchID _watchID;
  private CommonDeviceInfo _commonDeviceInfo;
  /**
   * _displayedErrorCode and _errorMessage are the title ID and explanation text from the last
   * error display. They are sent as extras on failed exits.
   */
  private int _displayedErrorCode;
  private CharSequence _errorMessage;
  /**
   * Set once exitDialog runs. It stops the checking dialog's dismiss listener and onBackPressed
   * from acting again.
   */
  private boolean _exiting;
  /**
   * The checking-for-update dialog shown in onViewCreated and hidden by doStartupInitCheck.
   */
  private AlertDialog checkFWAlertDialog;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Update info for this watch's model is requested up front, before the startup check compares
    // versions through the same FirmwareManager.
    FirmwareManager.getInstance(getContext()).requestUpdates(
            Collections.singletonList(getModelProvider().getModelNumber()));

    // After recreation, the saved state and error details are restored so the next INIT resumes
    // where the process left off instead of rerunning the startup checks.
    if(savedInstanceState != null) {
      _processState = ProcessState.valueOf(savedInstanceState.getString(STATE_PROCESS_STATE));
      _taskErrorCode = savedInstanceState.getInt(STATE_TASK_ERROR);
      _taskErrorMsgArg = savedInstanceState.getString(STATE_TASK_ERROR_MSG_ARG);
      _postSyncDelayStartTime = savedInstanceState.getLong(STATE_POST_UPDATE_DELAY_START);
    } else {
      _processState = ProcessState.INITIALIZING;
    }
    final Bundle args = getArguments();
    if (args != null) {
      Timber.i("==== Args=" + args);
      if (args.containsKey("com.belretec.activity.FragmentArgs.DEVICE_INFO")) {
        _commonDeviceInfo = args.getParcelable("com.belretec.activity.FragmentArgs.DEVICE_INFO");
      }
      if (args.containsKey("com.belretec.activity.FragmentArgs.WATCH_ID")) {
        _watchID = getArguments().getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
      }
      // A progress value of 60 is written into the arguments when the caller gave none.
      if (!args.containsKey("com.belretec.activity.FragmentArgs.CONTEXT_PROGRESS")) {
        args.putInt("com.belretec.activity.FragmentArgs.CONTEXT_PROGRESS", 60);
      }
    }
    Timber.i("----- OnCreate: deviceInfo=" + _commonDeviceInfo);
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // _processState is never null here, because onCreate sets it on both paths.
    outState.putString(STATE_PROCESS_STATE, _processState.name());
    outState.putInt(STATE_TASK_ERROR, _taskErrorCode);
    outState.putString(STATE_TASK_ERROR_MSG_ARG, _taskErrorMsgArg);
    outState.putLong(STATE_POST_UPDATE_DELAY_START, _postSyncDelayStartTime);

  }

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // update activity title when not shown as a dialog
    if (!getShowsDialog()) {
      // when hosted in a title host show the logo as title
      if (getActivity() instanceof TitleHost) {
        ((TitleHost) getActivity()).setTitleToLogo();
      } else {
        getActivity().setTitle(R.string.title_update_firmware);
      }
    }
    // A separate checking dialog covers the screen while the startup checks run;
    // doStartupInitCheck hides it on every path.
    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(getString(R.string.title_checking_for_update));
    builder.setMessage(getString(R.string.description_checking_for_update));
    builder.setIcon(R.drawable.ic_memory_black_24dp);

    // The positive button is labelled cancel and leaves with RESULT_CANCELED.
    builder.setPositiveButton(
            R.string.gf_dialog_button_cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                exitDialog();
              }
            }
    );

    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        // Dismissal by tapping outside or pressing back counts as cancel, but not once exitDialog
        // has already run.
        if (!_exiting) {
          exitDialog();
        }
      }
    });

    checkFWAlertDialog = builder.create();

    checkFWAlertDialog.show();

    final FeatureManager fm = FeatureManager.getInstance();

    // The display binder gets the intro, processing and completion texts before any state is
    // shown; initProgress runs last.
    getDisplayBinder().setFirmwareUpdate(true);
    getDisplayBinder().setContinueButtonText(R.string.button_label_update_now);
    getDisplayBinder().setIntroIcon(R.drawable.ic_memory_black_24dp);
    getDisplayBinder().setIntroTitle(R.string.title_update_firmware);
    getDisplayBinder().setIntroExplanation(R.string.firmware_update_explanation);
    getDisplayBinder().setIntroDetails(R.string.firmware_update_initial_instructions);
    getDisplayBinder().setCancelButtonText(R.string.button_label_update_later);
    getDisplayBinder().setProcessingTitle(R.string.title_updating_firmware);
    getDisplayBinder().setCompleteTitle(R.string.title_update_not_needed);
    getDisplayBinder().setCompleteSubTitle(R.string.please_do_not_close_app);
    getDisplayBinder().setCompleteInstructionDetails(R.string.instruction_align_hands);
    getDisplayBinder().initProgress();
    // Cancel is offered only when neither the feature manager nor this watch's arguments or
    // bootloader state require the update.
    getDisplayBinder().setCancelAllowed(!fm.isForceFirmwareUpdate() && !isUpdateRequired());
  }

  @Override
  public void onDestroyView() {
    // The dismiss listener is removed first so that dismissing during teardown does not call
    // exitDialog.
    if (checkFWAlertDialog != null) {
      checkFWAlertDialog.setOnDismissListener(null);
      checkFWAlertDialog.dismiss();
    }
    super.onDestroyView();
  }

  @Override
  public void onServicesConnected() {
    // start the state machine after a short delay
    new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      public void run() {
        try {
          runStateMachine(StateMachineInput.INIT);
        } catch (Exception ee) {
        }
      }
    }, 1000);
  }

  @Override
  protected void exitDialog() {
    // Plain exits, such as the checking dialog's cancel, report RESULT_CANCELED.
    exitDialog(RESULT_CANCELED);
  }

  /**
   * Builds the result intent for the given code. On success when not running inline it chains to
   * the next admin function; otherwise it sets the activity result. It then hands off to the
   * superclass exit. Example: leaving an error state with _failed true and _failedFatal false
   * calls this with RESULT_FAILED, so the intent carries _displayedErrorCode and _errorMessage.
   */
  protected void exitDialog(int result) {
    Intent intent = new Intent();
    boolean bChain = false;

    switch (result) {
      case RESULT_FAILED:
      case RESULT_FAILED_FATAL: {
        intent.putExtra("com.belretec.activity.FragmentArgs.EXTRA_ERROR_CODE", _displayedErrorCode);
        intent.putExtra("com.belretec.activity.FragmentArgs.EXTRA_ERROR_MESSAGE", _errorMessage);
        break;
      }
      case RESULT_UPDATE_NOT_NEEDED: {
        intent.putExtra(FirmwareUpdaterDialogFragment.EXTRA_FIRMWARE_VERSION, _currentVersion);
        break;
      }
      case RESULT_SUCCEEDED: {
        if (_updateReport != null) {
          intent.putExtra(FirmwareUpdaterDialogFragment.EXTRA_FIRMWARE_VERSION,
                  _updateReport.getFinalFirmwareVersion());
        }

        // chain to the next admin function unless running inline
        if (!isRunningInline()) {
          bChain = true;
        }
        break;
      }
      case RESULT_CANCELED: {
        // With no intent, setResult is called below without data.
        intent = null;
        break;
      }
      default: {
        // nop
        break;
      }
    }

    Timber.w("Calling activity=%s", getActivity().getCallingActivity());
    // Chaining picks the first admin function the model supports, in the order CALIBRATE,
    // ACTIVITY, UPDATE_SETTINGS. If none is supported, this method sets neither a chain nor a
    // result.
    if (bChain) {
      if (getModelProvider().hasAdminCapability(WatchModelProvider.AdminFunction.CALIBRATE)) {
        Log.e(TAG, "caliberate");
        final Bundle args = new Bundle();
        // The calibrate screen gets the reset-assist fragment class name as its context argument.
        args.putString("com.belretec.activity.FragmentArgs.ARG_CONTEXT", ResetAssistFragment.class.getName());
        Intent chainIntent =  AdminActivity.createStartIntent(
                getContext(), getWatchID(), WatchModelProvider.AdminFunction.CALIBRATE, args);
        startActivity(chainIntent);
        exitDialog();
      } else if (getModelProvider().hasAdminCapability(WatchModelProvider.AdminFunction.ACTIVITY)) {
        final Bundle args = new Bundle();
        // The activity function is started with ARG_FORCE set, the same key isUpdateForced reads
        // for this dialog.
        args.putBoolean("com.belretec.activity.FragmentArgs.ARG_FORCE", true);

        Intent chainIntent = AdminActivity.createStartIntent(
                getContext(), getWatchID(), WatchModelProvider.AdminFunction.ACTIVITY, args);
        getActivity().startActivity(chainIntent);
      } else if (getModelProvider().hasAdminCapability(WatchModelProvider.AdminFunction.UPDATE_SETTINGS)){
        Log.e(TAG, "update settings");
        Intent chainIntent = AdminActivity.createStartIntent(
                getContext(), getWatchID(), WatchModelProvider.AdminFunction.UPDATE_SETTINGS, null);
        getActivity().startActivity(chainIntent);
      }
    } else {
      Timber.i("setting activity result="+result);
      if(intent != null) {
        getActivity().setResult(result, intent);
      } else {
        getActivity().setResult(result);
      }
    }
    // Marked after the result is set and before the superclass exit, so later back presses and
    // dismissals are ignored.
    _exiting = true;

    super.exitDialog();
  }

  @Override
  public boolean onBackPressed() {
    // Once exiting, returning false lets the host handle back normally. Otherwise the press is
    // consumed and routed to the state machine.
    if (_exiting) {
      return false;
    }

    runStateMachine(StateMachineInput.BACK_PRESSED);

    return true;
  }

  @Override
  public void onCancelClicked(final View view) {
    // post the cancel action to the state machine
    runStateMachine(StateMachineInput.USER_CLICKED_EXIT);
  }

  @Override
  public void onContinueClicked(final View view) {
    runStateMachine(StateMachineInput.USER_CLICKED_PROCEED);
  }

  @Override
  public void onFinishedClicked(final View view) {
    // Finish and cancel both send USER_CLICKED_EXIT; the current state decides which exit code
    // results.
    runStateMachine(StateMachineInput.USER_CLICKED_EXIT);
  }

  @Override
  public void onRetryClicked(final View view) {
    // Retry is acted on only in PROCESS_ERROR and STARTUP_ERROR, where it reschedules the update.
    runStateMachine(StateMachineInput.USER_CLICKED_RETRY);
  }

  @Override
  protected void onServiceDeviceUpdate(
          MacAddress address, BleServiceDeviceState deviceState, int updateType) {

    // Only updates for this fragment's watch count. ADVERTISEMENT_RECEIVED only moves
    // TASK_SCHEDULED to PROCESSING.
    if (checkWatchAddress(address)) {
      runStateMachine(StateMachineInput.ADVERTISEMENT_RECEIVED);
    }
  }

  @Override
  protected void onServiceTaskCompletion(
          final MacAddress address, final int responseCode, int errorSid, String errorMsgArg) {

    if (checkWatchAddress(address)) {
      // The error is stored before dispatch so setStateFromCurrentTask can fall back to it when
      // the scheduler no longer holds the task.
      _taskErrorCode = errorSid;
      _taskErrorMsgArg = errorMsgArg;

      // Only the update and keep-alive task codes used when scheduling are handled. Other ids are
      // ignored.
      switch (responseCode) {
        case SequencerResponseCodes.FIRMWARE_UPDATE:
          runStateMachine(StateMachineInput.UPDATE_TASK_COMPLETE);
          break;

        case SequencerResponseCodes.KEEP_ALIVE:
          runStateMachine(StateMachineInput.KEEP_ALIVE_TASK_COMPLETE);
          break;

        default:
          break;
      }
    }
  }

  @Override
  protected void onServiceStateChange(final boolean state, final int errorSid) {
    // A zero error ID is ignored. Any nonzero ID other than adapter disabled or location disabled
    // is handled as a scan timeout, which TASK_SCHEDULED and PROCESSING turn into a process error.
    if (errorSid != 0) {
      if (errorSid == com.belretec.activity.comm.ble.R.string.ble_error_adapter_disabled) {
        runStateMachine(StateMachineInput.BLUETOOTH_DISABLED);
      } else if (errorSid == com.belretec.activity.comm.ble.R.string.ble_error_location_disabled) {
        runStateMachine(StateMachineInput.LOCATION_DISABLED);
      } else {
        runStateMachine(StateMachineInput.SCAN_TIMEOUT);
      }
    }
  }

  @Override
  protected void onServiceProgress(
          final MacAddress address, final int percent, final String message) {

    Timber.i("------ Progress= " + percent);
    // Progress is drawn only while PROCESSING, so updates arriving while queued or finalizing do
    // not change the display.
    if (ProcessState.PROCESSING.equals(_processState)) {
      getDisplayBinder().setProgress(percent);
      // A null or empty message clears the line.
      getDisplayBinder().setProgressMessage(TextUtils.isEmpty(message) ? "" : message);
    }
  }

  private void bluetoothDisabled() {
    // Bluetooth and location loss are reported to a host that implements
    // BluetoothStateChangeReceiver. The process state is not changed, so the task stays scheduled.
    if (getActivity() instanceof BluetoothStateChangeReceiver && _watchID != null) {
      ((BluetoothStateChangeReceiver) getActivity()).stateChanged(
              com.belretec.activity.comm.ble.R.string.ble_error_adapter_disabled,
              _watchID.getMacAddress());
    }
  }

  private void locationDisabled() {
    if (getActivity() instanceof BluetoothStateChangeReceiver && _watchID != null) {
      ((BluetoothStateChangeReceiver) getActivity()).stateChanged(
              com.belretec.activity.comm.ble.R.string.ble_error_location_disabled,
              _watchID.getMacAddress());
    }
  }

  /**
   * Single entry point for every event: it switches on the current state, then on the input, and
   * ignores any pair not listed. A typical run goes INITIALIZING to WAITING_FOR_USER_ACK,
   * optionally CANCELING_KEEP_ALIVE, then TASK_SCHEDULED or PROCESSING, then
   * WAITING_FOR_WATCH_COMPLETE, COMPLETE and EXITING. PROCESS_ERROR or STARTUP_ERROR can be
   * reached from startup, scheduling and task results.
   */
  private void runStateMachine(StateMachineInput inputSymbol) {
    Timber.i("RunStateMachine: state=" + _processState + "  input=" + inputSymbol);
    switch (_processState) {
      case INITIALIZING: {
        switch (inputSymbol) {
          case INIT: {
            getDisplayBinder().setProgress(0);
            // On failure, doStartupInitCheck has already shown an error or a separate dialog. In
            // STARTUP_ERROR the user's exit then picks the result from _failed.
            if (doStartupInitCheck()) {
              getDisplayBinder().setReady(true);
              setDisplayMode(SyncDisplayBinder.DisplayMode.INTRO);
              _processState = ProcessState.WAITING_FOR_USER_ACK;
            } else {
              // an error occurred ...
              // error message has been displayed
              // when user exits we will handle exit and send FAILED result
              _processState = ProcessState.STARTUP_ERROR;
            }
            break;
          }
          case BACK_PRESSED: {
            exitDialog(RESULT_CANCELED);
            _processState = ProcessState.EXITING;
            break;
          }
          default: {
            // nop
            break;
          }
        }
        break;
      }

      case WAITING_FOR_USER_ACK: {
        switch (inputSymbol) {
          // A repeated INIT, such as after the services reconnect, just redraws the intro.
          case INIT: {
            // user can press back and/or back affordance to abort ...
            getDisplayBinder().setReady(true);
            setDisplayMode(SyncDisplayBinder.DisplayMode.INTRO);
            break;
          }
          case USER_CLICKED_PROCEED: {
            setBackAffordanceVisibility(false);// don't want them to press back again
            // cancel any existing keep alive, then schedule the firmware update
            beginProceedWithUpdate();
            break;
          }
          // Only this input records the warning time; BACK_PRESSED exits the same way without
          // writing it.
          case USER_CLICKED_EXIT:
            // remember when the warning was dismissed, then exit
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putLong(getString(R.string.pref_key_firmware_update_warning_shown_time), System.currentTimeMillis())
                    .apply();
          case BACK_PRESSED: {
            // dialog will exit in this case
            exitDialog(RESULT_CANCELED);
            _processState = ProcessState.EXITING;
            break;
          }
          default: {
            // nop
            break;
          }
        }
        break;
      }

      case CANCELING_KEEP_ALIVE: {
        switch (inputSymbol) {
          // Completion of the keep-alive task that beginProceedWithUpdate messaged is the signal
          // to schedule the update.
          case KEEP_ALIVE_TASK_COMPLETE: {
            startUpdateTask();
            break;
          }
          case BACK_PRESSED: {
            // Back exits here through the no-argument exitDialog, which reports RESULT_CANCELED.
            exitDialog();
            _processState = ProcessState.EXITING;
            break;
          }
          default: {
            // nop
            break;
          }
        }
        break;
      }

      case TASK_SCHEDULED: {
        switch (inputSymbol) {
          case INIT: {
            // state could have changed in the time between pause and resume
            // reload state from the scheduler
            setStateFromCurrentTask();
            break;
          }
          // The watch has been seen while scanning, so the queued task is treated as started:
          // progress resets to 0 and the processing view is shown.
          case ADVERTISEMENT_RECEIVED: {
            getDisplayBinder().setProgress(0);
            setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);
            _processState = ProcessState.PROCESSING;
            // then user CANNOT exit via affordance
            setBackAffordanceVisibility(false);
            break;
          }
          case BACK_PRESSED: {
            // Back is ignored while the update task is already running. Otherwise the queued task
            // and the scan are stopped before exiting canceled.
            BleServiceTask task = getScheduledTask(getWatchAddress(), SequencerResponseCodes.FIRMWARE_UPDATE);
            if (task != null && task.isRunning()) {
              // do nothing
            } else {
              cancelTask(getWatchAddress(), SequencerResponseCodes.FIRMWARE_UPDATE);
              stopScanning();
              getActivity().setResult(RESULT_CANCELED);
              exitDialog();
              _processState = ProcessState.EXITING;
            }
            break;
          }
          case BLUETOOTH_DISABLED: {
            bluetoothDisabled();
            break;
          }
          case LOCATION_DISABLED: {
            locationDisabled();
            break;
          }
          // A scan that ends without reaching the watch becomes a timeout error, from which retry
          // reschedules.
          case SCAN_TIMEOUT: {
            _processState = ProcessState.PROCESS_ERROR;
            setSyncTimeoutErrorDisplay();
            break;
          }
          default: {
            // nop
            break;
          }
        }
        break;
      }

      case PROCESSING: {
        switch (inputSymbol) {
          case INIT: {
            // state could have changed in the time between pause and resume
            // reload state from the scheduler
            setStateFromCurrentTask();
            break;
          }
          // The next state comes from the scheduler's copy of the task, not from the completion
          // code: error, still running, complete or queued.
          case UPDATE_TASK_COMPLETE: {
            setStateFromCurrentTask();
            break;
          }
          case SCAN_TIMEOUT: {
            _processState = ProcessState.PROCESS_ERROR;
            setSyncTimeoutErrorDisplay();
            break;
          }
          default: {
            // nop
            break;
          }
        }
        break;
      }

      case WAITING_FOR_WATCH_COMPLETE: {
        switch (inputSymbol) {
          case INIT: {
            // When resuming during the wait, the remaining time is the processing time minus what
            // has passed since the delay started. Example: with the 75000 ms default and a start
            // 30000 ms ago, 45000 ms remain and the timer is posted. At 74500 ms elapsed only 500
            // remain, which is not over 1000, so the state goes straight to COMPLETE.
            long watchProcessingTime = getWatchUpdateProcessingTime();

            if (_postSyncDelayStartTime > 0) {
              // starting over, we need to take elapsed time out of the wait period
              watchProcessingTime -=
                      System.currentTimeMillis() - _postSyncDelayStartTime;
            }
            if (watchProcessingTime > 1000) {
              // Without a view the timer is not posted, and the state stays here until a later
              // INIT posts it again.
              if (getView() != null) {
                getView().postDelayed(_postUpdateTimer, watchProcessingTime);
              }
              _processState = ProcessState.WAITING_FOR_WATCH_COMPLETE;
              setDisplayMode(SyncDisplayBinder.DisplayMode.FINALIZING);
            } else {
              _processState = ProcessState.COMPLETE;
              setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
            }
            break;
          }
          case WATCH_COMPLETION_TIMEOUT: {
            _processState = ProcessState.COMPLETE;
            setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
            break;
          }
          default: {
            // nop
            break;
          }

        }
        break;
      }

      case COMPLETE: {
        switch (inputSymbol) {
          case INIT: {
            setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
            break;
          }
          case USER_CLICKED_EXIT: {
            // Test mode in FirmwareManager is turned off before reporting success.
            FirmwareManager.getInstance(getContext()).setTestMode(false, null);
            exitDialog(RESULT_SUCCEEDED);
            _processState = ProcessState.EXITING;
            break;
          }
          default: {
            // nop
            break;
          }
        }
        break;
      }

      case PROCESS_ERROR:
      case STARTUP_ERROR: {
        switch (inputSymbol) {
          // Retry reschedules directly, skipping the startup checks and the keep-alive cancel.
          case USER_CLICKED_RETRY: {
            startUpdateTask();
            break;
          }
          case INIT: {
            setDisplayMode(SyncDisplayBinder.DisplayMode.ABORT);
            break;
          }
          case BACK_PRESSED:
          case USER_CLICKED_EXIT: {
            // The exit code follows the flags from the last error display. Not failed gives
            // RESULT_UPDATE_NOT_NEEDED, failed gives RESULT_FAILED, and failed and fatal gives
            // RESULT_FAILED_FATAL.
            int resultCode = RESULT_UPDATE_NOT_NEEDED;
            if (_failed) {
              resultCode = RESULT_FAILED;
              if (_failedFatal) {
                resultCode = RESULT_FAILED_FATAL;
              }
            }
            exitDialog(resultCode);
            _processState = ProcessState.EXITING;
            break;
          }
          default:
            break;
        }
        break;
      }

      case EXITING: {
        // nop -- safety catch, input should not be received in this state
        Timber.i("Input received while dialog exiting: %s", inputSymbol);
        break;
      }

      default: {
        // unknown state -- go to something safe
        switch (inputSymbol) {
          case BACK_PRESSED: {
            exitDialog(RESULT_CANCELED);
            _processState = ProcessState.EXITING;
            break;
          }
          default: {
            // nop
            break;
          }
        }
        break;
      }

    }
  }

  /**
   * Either messages a running keep-alive task and waits in CANCELING_KEEP_ALIVE, or schedules the
   * update at once when no keep-alive is running.
   */
  private void beginProceedWithUpdate() {
    // check for keep alive running. if so, cancel it
    if (isKeepAliveRunning()) {
      // cancel first
      Bundle messageData = new Bundle();
      // The keep-alive task is sent an empty message. Its completion arrives as
      // KEEP_ALIVE_TASK_COMPLETE, which starts the update from CANCELING_KEEP_ALIVE.
      sendTaskMessage(getWatchAddress(), SequencerResponseCodes.KEEP_ALIVE, messageData);
      // Only KEEP_ALIVE_TASK_COMPLETE or BACK_PRESSED move the process on from here.
      _processState = ProcessState.CANCELING_KEEP_ALIVE;
    } else { // kick off update
      startUpdateTask();
    }
  }

  /**
   * Maps scheduleUpdateTask's result to a state. -1 (no usable spec, error already displayed) goes
   * to STARTUP_ERROR, 0 (queued behind a scan) to TASK_SCHEDULED, and 1 (started on the live
   * connection) to PROCESSING.
   */
  private void startUpdateTask() {
    int scheduleResult = scheduleUpdateTask();
    if (scheduleResult < 0) {
      // an error has occurred
      _processState = ProcessState.STARTUP_ERROR;
      // set display mode ...
      setDisplayMode(SyncDisplayBinder.DisplayMode.ABORT);
    } else if (scheduleResult == 0) {
      // queued
      _processState = ProcessState.TASK_SCHEDULED;
      setDisplayMode(SyncDisplayBinder.DisplayMode.START);
    } else {
      // task submitted .. proceed
      setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);
      _processState = ProcessState.PROCESSING;
    }
  }

  /**
   * The keep-alive counts as running only when connected and the scheduler holds one for this
   * watch that reports isRunning.
   */
  private boolean isKeepAliveRunning() {
    boolean running = false;
    if (isConnected()) {
      final BleServiceTask keepAliveTask =
              getScheduledTask(getWatchAddress(), SequencerResponseCodes.KEEP_ALIVE);
      if (keepAliveTask != null && keepAliveTask.isRunning()) {
        running = true;
      }
    }
    return running;
  }

  /**
   * Rebuilds the state from the scheduler's firmware update task for this watch, so it serves both
   * task completion and resume. Example: if the task is gone and the stored error is 0, the
   * generic title is used as both title and explanation, the interrupted-update text goes in the
   * details, and the display is marked failed but not fatal.
   */
  private void setStateFromCurrentTask() {
    final BleServiceTask task = getScheduledTask(getWatchAddress(), SequencerResponseCodes.FIRMWARE_UPDATE);

    Timber.i("setStateFromCurrentTask: " + task);
    if (task == null || task.isError()) {
      // no task -- promote from parameters
      int taskError;
      if (task != null) {
        taskError = task.getErrorSid();
      } else {
        taskError = _taskErrorCode;
      }
      Timber.i("task error=" + taskError);
      int errorExplanationResource = 0;

      if (taskError == 0) {
        taskError = R.string.title_something_happened;
        errorExplanationResource = R.string.factory_update_interrupted_error;
      } else if (taskError == com.belretec.activity.comm.ble.R.string.error_gatt_unexpected_disconnect) {
        taskError = R.string.factory_update_interrupted_error;
      }
      // The fatal flag comes from FATAL_ERROR_CODES. An unreadable-watch-info or low-voltage error
      // therefore exits as RESULT_FAILED_FATAL; any other error exits as RESULT_FAILED.
      setErrorDisplay(
              true,
              isFatalError(taskError),
              false,
              R.string.title_something_happened,
              taskError,
              errorExplanationResource);
      _processState = ProcessState.PROCESS_ERROR;
    } else if (task.isRunning()) {
      _processState = ProcessState.PROCESSING;
      setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);
    } else if (task.isComplete()) {
      // The update task is a FirmwareUpdateSequencer task, so its result is a FirmwareUpdateReport.
      final FirmwareUpdateReport report = (FirmwareUpdateReport) task.getResult();
      // override initial/final version as needed.
      if (report.getFinalFirmwareVersion() == null) {
        // A report without a final version takes the versions recorded during the startup checks,
        // which are null when the update was required.
        report.overrideFirmwareVersion(_initialVersion, _finalVersion);
      }

      getDisplayBinder().setCompleteDetails(
              getCompleteDetails(report.isWatchRebooted(), report)
      );
      getDisplayBinder().setFinalizingInfo(getFinalizingDetails(report.isWatchRebooted()));
      // store the update report object for later
      storeUpdateReport(report);
      // wait for the watch to finish processing the update
      _postSyncDelayStartTime = System.currentTimeMillis();
      if (getView() != null) {
        getView().postDelayed(_postUpdateTimer, getWatchUpdateProcessingTime());
      }
      _processState = ProcessState.WAITING_FOR_WATCH_COMPLETE;
      setDisplayMode(SyncDisplayBinder.DisplayMode.FINALIZING);
    } else if (isScanning()) {
      // queued
      _processState = ProcessState.TASK_SCHEDULED;
      setDisplayMode(SyncDisplayBinder.DisplayMode.START);
    } else {
      // With no scan in progress and no task result, the state falls to a timeout error.
      _processState = ProcessState.PROCESS_ERROR;
      setSyncTimeoutErrorDisplay();
    }
  }

  /**
   * Runs the startup checks in order: network, watch or device info, whether the watch is already
   * current (skipped when the update is required), then phone battery and call state. The first
   * failure shows its error, hides the checking dialog and returns false. Success also hides it
   * and returns true.
   */
  private boolean doStartupInitCheck() {
    boolean ok = true;

    if (!Utilities.isNetworkAvailable(getContext())) {
      // display adaptation ... network required ...
      final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setTitle(getString(R.string.title_update_startup_failure));
      builder.setMessage(getString(R.string.firmware_update_error_firmware_not_available_details));

      // Dismissing the network-error dialog exits with RESULT_CANCELED.
      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          exitDialog();
        }
      });

      AlertDialog alertDialog = builder.create();
      alertDialog.show();
      checkFWAlertDialog.hide();
      ok = false;
    } else if (getWatchInfo() == null && getDeviceInfo() == null) {
      // could not find watch info -- should not happen -- but just in case ...
      Timber.e("watch info==null and deviceInfo==null at startup");
      setErrorDisplay(
              true,
              true,
              R.string.title_update_startup_failure,
              R.string.firmware_update_error_no_watch,
              R.string.firmware_update_error_no_watch_details);
      checkFWAlertDialog.hide();
      ok = false;

    } else if (!(isUpdateRequired())) {
      // if not forced update ...
      // check for current version ...
      final String watchVersion = getInitialFirmwareVersion();
      final FirmwareManager firmwareManager = FirmwareManager.getInstance(getContext());
      final String watchModel = getWatchModel();

      _initialVersion = watchVersion;
      // The target version is recorded even when the update goes ahead, so it can fill a report
      // that lacks a final version.
      _finalVersion = FirmwareVersionHelper.encodeVersion(firmwareManager.getCurrentVersions(watchModel));
      // The update counts as not needed only if the watch version is known, version info has
      // loaded and FirmwareManager reports the version current. A missing version or unloaded info
      // lets the update go ahead.
      if (watchVersion != null && firmwareManager.isVersionInfoAvailable() &&
              firmwareManager.isVersionCurrent(watchVersion)) {

        _currentVersion =
                (watchModel != null)
                        ? FirmwareVersionHelper.encodeVersion(firmwareManager.getCurrentVersions(watchModel)) : "";

        // Both lines show the encoded current version for the model, or an empty string when the
        // model is unknown.
        getDisplayBinder().setErrorExtraInfo(
                "Firmware:\n" + getString(R.string.update_on_watch) + " " + _currentVersion +
                        "\n" + getString(R.string.update_available) + " " + _currentVersion);

        setErrorDisplay(
                false,
                false,
                R.string.title_update_not_needed,
                R.string.revj_121,
                ""
        );
        checkFWAlertDialog.hide();
        ok = false;
      }
    }

    // The power and call checks run only after the earlier checks passed.
    if (ok) {
      // check for mobile power
      if (!verifyMobilePower()) {
        setErrorDisplay(
                true,
                true,
                R.string.title_update_startup_failure,
                R.string.firmware_update_error_mobile_battery_low,
                R.string.firmware_upate_error_mobile_battery_low_details);
        checkFWAlertDialog.hide();
        ok = false;
      } else if (!checkPhoneState()) {
        setErrorDisplay(
                true,
                true,
                R.string.title_update_startup_failure,
                R.string.firmware_update_error_phone_in_use,
                R.string.firmware_update_error_phone_in_use_details);
        checkFWAlertDialog.hide();
        ok = false;
      } else {
        checkFWAlertDialog.hide();
      }
    }

    return ok;
  }

  /**
   * True when the update cannot be skipped: it is forced by argument, the watch starts in
   * bootloader mode, or an ErrorInfo argument is present. A true result blocks cancelling and
   * bypasses the version check.
   */
  private boolean isUpdateRequired() {
    return isUpdateForced() || isInitiallyInBootloaderMode() ||
            getErrorInfo() != null;
  }

  private boolean isUpdateForced() {
    final boolean isForce;
    Bundle args = getArguments();
    // A missing arguments bundle or key counts as not forced.
    isForce = (args != null) &&
            args.containsKey("com.belretec.activity.FragmentArgs.ARG_FORCE") &&
            args.getBoolean("com.belretec.activity.FragmentArgs.ARG_FORCE");
    return isForce;
  }

  /**
   * Returns the ErrorInfo passed in the arguments, or null. Only its presence matters in this
   * class.
   */
  private ErrorInfo getErrorInfo() {
    ErrorInfo errorInfo = null;
    final Bundle args = getArguments();
    if (args != null && args.containsKey("com.belretec.activity.FragmentArgs.ARG_ERROR_INFO")) {
      errorInfo = args.getParcelable("com.belretec.activity.FragmentArgs.ARG_ERROR_INFO");
    }
    Timber.i("ErrorInfo=" + errorInfo);

    return errorInfo;
  }

  /**
   * Returns -1 when no spec is available, 1 when the task is scheduled to start at once on the
   * existing connection, and 0 when it is queued and a scan is started to find the watch. Both
   * paths replace any existing task with the same code.
   */
  private int scheduleUpdateTask() {
    int result = 1;
    FirmwareUpdateSpec spec = loadFirmwareUpdateSpec();
    if (spec == null) {
      result = -1;
    } else {
      Timber.i("Firmware Update Spec: " + spec);
      BleServiceTask<FirmwareUpdateSpec, FirmwareUpdateReport> updateTask =
              new FirmwareUpdateSequencer.Task(getWatchAddress(), SequencerResponseCodes.FIRMWARE_UPDATE)
                      .setArgument(spec);
      updateTask.setNotificationTitle(R.string.notification_title_updating_firmware);
      // The task runs in the foreground with the updating-firmware notification title.
      updateTask.setRunInForeground(true);

      if (isConnected()) {
        updateTask.setKeepConnected(true);
        // The flags are combined with bitwise OR: replace any existing task and start immediately.
        scheduleTask(updateTask, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING | BleScanService.ServiceBinder.FLAG_TASK_START_IMMEDIATE
        );
      } else {
        // When not connected, stopAndClear runs first. The task then waits for a scan that uses
        // one empty filter and the search timeout from resources.
        stopAndClear();
        scheduleTask(updateTask, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING);
        List<BleScanFilter> scanFilters = Collections.singletonList(
                new BleScanFilter.Builder().build()
        );
        startScanning(scanFilters, false,
                getContext()
                        .getResources()
                        .getInteger(R.integer.firmware_update_search_timeout));
        result = 0; // queued
      }
    }
    return result;
  }

  /**
   * Asks the model provider for a spec matching the watch, its starting version and its bootloader
   * state. The spec is rejected if the last synced watch battery voltage is under the spec's
   * minimum. Either failure shows an error and returns null.
   */
  private FirmwareUpdateSpec loadFirmwareUpdateSpec() {
    FirmwareUpdateSpec spec = getModelProvider().getFirmwareUpdateSpec(
            getWatchID(), getInitialFirmwareVersion(), isInitiallyInBootloaderMode());

    if (spec == null) {
      setErrorDisplay(
              true,
              true,
              R.string.title_update_startup_failure,
              R.string.firmware_update_error_firmware_not_available,
              R.string.firmware_update_error_firmware_not_available_details);
    } else {
      // Recorded before the battery check, so it is kept even when the spec is rejected.
      _updateProcessingTime = spec.getUpdateProcessingTime();
      // check battery voltage from last sync ...
      if (getActivityDataOverview().getLastSync() != null &&
              getActivityDataOverview().getLastSync().getBatteryVoltage() != null) {

        final double currentVoltage = getActivityDataOverview().getLastSync().getBatteryVoltage();
        // The check applies only when both values are positive. Example: a last-sync voltage of
        // 2.6 against a minimum of 2.8 rejects the spec, while a minimum of 0 disables the check.
        if (currentVoltage > 0 && spec.getMinBatteryVoltage() > 0 &&
                currentVoltage < spec.getMinBatteryVoltage()) {

          setErrorDisplay(
                  true,
                  true,
                  R.string.title_update_startup_failure,
                  R.string.firmware_update_error_watch_battery_low,
                  R.string.firmware_update_error_watch_battery_low_details);

          spec = null;
        }
      }
    }
    return spec;
  }

  /**
   * Keeps the report for the success result. When a database is available, it writes a
   * firmware_update maintenance record. If watch info exists and the version changed, it also
   * writes updated watch info and sync metadata. All records go to the database in one list.
   */
  private void storeUpdateReport(FirmwareUpdateReport report) {
    Timber.i("storeUpdateReport: %s", report);
    List<ActivityDataObject> adoList = new ArrayList<>();
    _updateReport = report;
    if (getActivityDatabase() != null) {
      final CanonicalTime updateTime = CanonicalTime.createFromNow();
      // isSameVersion decides whether the watch info and sync metadata need the new version; the
      // reset and updated times both use the same update time.
      if (getWatchInfo() != null &&
              !FirmwareVersionHelper.isSameVersion(getInitialFirmwareVersion(), report.getFinalFirmwareVersion())) {
        // update watch info with new firmware version
        final WatchInfo updatedWatchInfo =
                new WatchInfo.Builder(getWatchInfo())
                        .setFirmwareVersion(report.getFinalFirmwareVersion())
                        .setTimeReset(updateTime)
                        .setTimeUpdated(updateTime)
                        .build();

        adoList.add(updatedWatchInfo);
        // update sync metadata with new fw version
        adoList.add(
                new SynchronizationMetadata.Builder(getActivityDataOverview().getLastSync())
                        .setFirmwareVersion(report.getFinalFirmwareVersion())
                        .build());
      }
      // The maintenance record is written whether or not the version changed. It holds the
      // duration, starting voltage, both versions and the status from the report.
      final MaintenanceRecord maintenanceRecord = new MaintenanceRecord.Builder()
              .setEventTime(updateTime)
              .setWatchId(getWatchID().getDeviceId())
              .setEventType("firmware_update")
              .setElapsedTime(report.getDuration())
              .setBatteryVoltage(report.getStartingBatteryVoltage())
              .setInitialFirmwareVersion(report.getStartingFirmwareVersion())
              .setFinalFirmwareVersion(report.getFinalFirmwareVersion())
              .setStatus(report.getStatus())
              .build();
      adoList.add(maintenanceRecord);
      writeRecords(adoList);
    }
  }

  @SuppressLint("DefaultLocale")
  private boolean verifyMobilePower() {
    final Intent batteryStatus = getContext().registerReceiver(
            null,
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    boolean result = true;
    if (batteryStatus != null) {
      final int chargingStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
      boolean isCharging;
      // Charging or full both count as plugged in, which skips the level check.
      isCharging = (chargingStatus >= 0 &&
              (chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                      chargingStatus == BatteryManager.BATTERY_STATUS_FULL));

      final int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      final float chargeFraction;
      if (scale > 0) {
        // Example: level 12 on scale 100 gives 0.12, which is then compared with the threshold.
        chargeFraction = ((float) level) / (float) scale;
      } else {
        chargeFraction = 0.0f;
      }
      Timber.i("Charging=" + isCharging + "  Mobile battery=" + chargeFraction);

      if (!isCharging && level >= 0 && scale > 0) {
        try {
          final TypedValue outValue = new TypedValue();
          getResources()
                  .getValue(R.dimen.min_mobile_battery_charge_for_firmware_update, outValue, true);

          // The threshold is read as a float from a dimen resource, with references resolved.
          final float thld = outValue.getFloat();
          if (chargeFraction < thld) {
            result = false;
          }
        } catch (Resources.NotFoundException ex) {
          Timber.e("failed to read mobile update charge threshold: " + ex.getMessage());
        }
      }
    }
    return result;
  }

  /**
   * Passes when there is no telephony service, or when no call is active or ringing.
   */
  private boolean checkPhoneState() {
    final TelephonyManager telephonyManager =
            (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    return (telephonyManager == null || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE);
  }

  /**
   * With watch info and a report, shows the report's final version on both the on-watch line and
   * the available line. Otherwise it shows the generic completion message.
   */
  private CharSequence getCompleteDetails(final boolean rebooted, final FirmwareUpdateReport report) {
    final CharSequence result;
    final int addendumState = 0;
    CharSequence addendum = null;

    if (getWatchInfo() != null && report!=null) {
      result = "Firmware:\n" + getString(R.string.update_on_watch) + " " + report.getFinalFirmwareVersion() + "\n" + getString(R.string.update_available) + " " + report.getFinalFirmwareVersion();
    } else {
      final CharSequence baseDetails = getText(R.string.message_update_complete);
      result = (addendumState == 0) ? baseDetails : addendum + "\n\n" + baseDetails;
    }

    return result;
  }

  private void setBackAffordanceVisibility(boolean show) {
    if (getActivity() instanceof TitleHost) {
      ((TitleHost) getActivity()).showBackAffordance(show);
    }
  }

  /**
   * Picks the caller's text ID for the rebooted or normal case. An ID of 0, which is also what a
   * missing argument reads as, selects the built-in text for that case.
   */
  private CharSequence getFinalizingDetails(final boolean rebooted) {
    final int detailsSID;
    final Bundle args = getArguments();
    if (rebooted) {
      detailsSID = args.getInt(ARG_COMPLETION_DETAILS_BOOT_SID);
      if (detailsSID == 0) {
        return getText(R.string.firmware_update_m372_rebooted);
      }
    } else {
      detailsSID = args.getInt(ARG_COMPLETION_DETAILS_NORMAL_SID);
      if (detailsSID == 0) {
        return getText(R.string.firmware_complete_ready_to_use);
      }
    }
    return getText(detailsSID);
  }

  /**
   * Prefers the MAC address from device info, falling back to the superclass address when device
   * info or its address is missing.
   */
  @Override
  protected MacAddress getWatchAddress() {
    MacAddress address;
    final CommonDeviceInfo deviceInfo = getDeviceInfo();
    if (deviceInfo != null && deviceInfo.getMacAddress() != null) {
      address = deviceInfo.getMacAddress();
    } else {
      address = super.getWatchAddress();
    }
    return address;
  }

  /**
   * Takes the model number from device info, else from watch info, else null; a null model makes
   * doStartupInitCheck show an empty current version.
   */
  protected String getWatchModel() {
    String modelNumber;
    final CommonDeviceInfo deviceInfo = getDeviceInfo();
    if (deviceInfo != null && deviceInfo.getModelNumber() != null) {
      modelNumber = deviceInfo.getModelNumber();
    } else {
      modelNumber =
              (getWatchInfo() != null) ? getWatchInfo().getModelNumber() : null;
    }
    return modelNumber;
  }

  @Nullable
  protected CommonDeviceInfo getDeviceInfo() {
    return _commonDeviceInfo;
  }

  /**
   * Memoized lookup; getInitialFirmwareVersionImpl sets the order of sources.
   */
  @Nullable private String getInitialFirmwareVersion() {
    if (_initialFirmwareVersion == null) {
      _initialFirmwareVersion = getInitialFirmwareVersionImpl();
    }

    return _initialFirmwareVersion;
  }

  /**
   * Source order: device info in bootloader mode returns null at once, then the device info
   * revision, then the last sync metadata, then watch info. If a last sync exists, its version is
   * returned even when null, without trying watch info.
   */
  private String getInitialFirmwareVersionImpl() {
    if (getDeviceInfo() != null) {
      // check for device info in boot mode
      if (Boolean.TRUE.equals(getDeviceInfo().isInBootloaderMode())) {
        // in boot mode -- don't have version
        return null;
      } else if (getDeviceInfo().getFirmwareRevision() != null) {
        // have version -- use it
        return getDeviceInfo().getFirmwareRevision();
      }
    }
    // no version from device info -- get last result from metadata
    if (getActivityDataOverview().getLastSync() != null) {
      return getActivityDataOverview().getLastSync().getFirmwareVersion();
    }
    // fall back to watch info
    return (getWatchInfo() != null) ? getWatchInfo().getFirmwareVersion() : null;
  }

  /**
   * Boolean.TRUE.equals treats a null bootloader flag as false.
   */
  private boolean isInitiallyInBootloaderMode() {
    return (getDeviceInfo() != null && Boolean.TRUE.equals(getDeviceInfo().isInBootloaderMode()));
  }

  /**
   * Records the failed and fatal flags, the title as the displayed error code and the explanation
   * text before drawing, so a later exit from the error state reports them.
   */
  @Override
  protected void setErrorDisplay(
          boolean failed,
          boolean fatal,
          @StringRes int errorTitle,
          @StringRes int errorExplanation,
          @StringRes int errorDetails) {
    _failedFatal = fatal;
    _failed = failed;
    _displayedErrorCode = errorTitle;
    _errorMessage = getText(errorExplanation);
    super.setErrorDisplay(failed, fatal, errorTitle, errorExplanation, errorDetails);
  }

  /**
   * Records the same values as the five-argument form, for the variant with an isError flag.
   */
  @Override
  protected void setErrorDisplay(
          boolean failed,
          boolean fatal,
          boolean isError,
          @StringRes int errorTitle,
          @StringRes int errorExplanation,
          @StringRes int errorDetails) {
    _failedFatal = fatal;
    _failed = failed;
    _displayedErrorCode = errorTitle;
    _errorMessage = getText(errorExplanation);
    super.setErrorDisplay(failed, fatal, isError, errorTitle, errorExplanation, errorDetails);
  }

  private boolean isFatalError(int errorCode) {
    // Membership test by string resource ID.
    return ArrayUtilities.contains(FATAL_ERROR_CODES, errorCode);
  }

  private long getWatchUpdateProcessingTime() {
    // A spec processing time of 0, or no spec loaded yet, falls back to 75000 ms.
    return _updateProcessingTime == 0 ? 75000L : _updateProcessingTime;
  }

  private void writeRecords(final List<ActivityDataObject> adoList) {
    // Both callbacks only log; a failed write does not change the process state or the exit
    // result.
    ActivityDatabaseHelper.writeRecords(
            getActivityDatabase(), adoList, new ActivityDatabaseHelper.RecordWriteCallback() {
              @Override
              public void onComplete() {
                Timber.i("Watch info write complete");
              }

              @Override
              public void onFailure(final String message, final int errorSID) {
                Timber.e("Error writing watchInfo, msg=" + message);
              }
            });
  }
}
