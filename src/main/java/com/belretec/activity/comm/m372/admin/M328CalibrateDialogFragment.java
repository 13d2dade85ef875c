/*
 * Runs a watch-hand calibration flow as a dialog fragment on top of a BLE service. Once both the
 * service and the activity database report connected, it reads the watch's settings and schedules
 * a calibration task for the watch's address, starting it at once if already connected or scanning
 * for the watch otherwise. Service callbacks, dialog buttons and the plus/minus hold buttons all
 * become ProcessMachineInput values fed to runStateMachine. That machine walks ProcessState from
 * reading settings, through waiting for the watch and the hour, minute, second and sub-dial steps,
 * to setting the time and storing statistics. A smaller machine, runHandStateMachine, drives
 * held-down moves. Moves update per-hand step counters, which end up in calibration and
 * maintenance records written together with reset history read from the database.
 */
package com.belretec.activity.comm.m372.admin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.ble.BaseBleServiceDialogFragment;
import com.belretec.activity.comm.ble.BleScanFilter;
import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.ble.protocol.BleServiceTask;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.databinding.FragmentWatchCalibrateBinding;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.comm.m372.ops.M328CalibrateHostSequencer;
import com.belretec.activity.comm.m372.ops.M328ResetDiagnosticsHelper;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.control.BluetoothStateChangeReceiver;
import com.belretec.activity.control.MoveDirection;
import com.belretec.activity.control.MoveType;
import com.belretec.activity.control.TitleHost;
import com.belretec.activity.control.WatchControls;
import com.belretec.activity.control.WatchHand;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseHelper;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.CalibrationRecord;
import com.belretec.activity.data.objects.MaintenanceRecord;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchSettingsSource;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.functions.help.GetHelpActivity;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.widgets.HoldDownImageButton;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Implements BackHandler so the host can route back presses into runStateMachine through
 * onBackPressed.
 */
public class M328CalibrateDialogFragment extends BaseBleServiceDialogFragment implements BackHandler
{
    public static final String ARG_CONTEXT = "com.belretec.activity.comm.m372.admin.WatchCalibrateDialogFragment.ARG_CONTEXT";
    /**
     * Keys under which onSaveInstanceState stores the process state name and the binder's own
     * bundle; onCreateView reads both back.
     */
    private static final String STATE_PROCESS_STATE = "com.belretec.activity.comm.m372.admin.WatchCalibrateDialogFragment.STATE_UPDATE_STATE";
    private static final String STATE_BINDER_STATE = "com.belretec.activity.comm.m372.admin.WatchCalibrateDialogFragment.STATE_BINDER_STATE";
    /**
     * Tags the calibration task; the task-started, notice and completion callbacks compare against
     * it, so events for any other task are ignored.
     */
    private static final int CALIBRATE_TASK_RESPONSE_CODE = 87;
    /**
     * Request code used when starting the help activity from the binder.
     */
    private static final int REQUEST_GET_HELP = 438;
    /**
     * Rate used to estimate the steps a native continuous move made from how long it lasted: a
     * 2000 ms hold gives round(2000 × 48 / 1000) = 96 steps.
     */
    private static final double CONTINUOUS_MOVE_STEPS_PER_SECOND = 48.0;
    /**
     * A native continuous move is stopped after this many milliseconds even without a button-up;
     * by the rate above, a hold ended this way counts as 5000 × 48 / 1000 = 240 steps.
     */
    private static final long CONTINUOUS_MOVE_TIMEOUT = 5000;
    /**
     * Interval between the single clockwise steps sent while the second hand is held down, roughly
     * 6.7 steps per second.
     */
    private static final long SIMULATED_MOVE_PERIOD = 150;

    private FragmentWatchCalibrateBinding _binding;

    private WatchID _watchID;
    /**
     * Serves both as the holder of display state and as the layout's event target; the inner
     * DisplayBinder forwards clicks into runStateMachine.
     */
    private DisplayBinder _displayBinder;
    /**
     * Current state of the process machine; runStateMachine dispatches on it and reads its
     * progress after every input.
     */
    private ProcessState _processState;

    /**
     * The two connection flags: INIT is only sent once both are true, so whichever of
     * onServiceConnected and onActivityDatabaseConnected arrives second starts the flow.
     */
    private boolean _serviceConnected = false;
    private boolean _dbConnected = false;
    /**
     * Which move buttons the current hand step allows; the second-hand step turns minus off.
     */
    private boolean _plusEnabled = false;
    private boolean _minusEnabled = false;
    /**
     * Set when the watch reports ready to move; isPlusEnabled and isMinusEnable require it along
     * with the per-button flags.
     */
    private boolean _sequencerReady = false;
    private WatchModelProvider _modelProvider;
    /**
     * Kept so setDisplayMode can start its animation on the START screen and stop it on any other.
     */
    private Drawable _syncInstructionsDrawable;
    /**
     * Built from the database settings source by the model provider, then handed to the
     * calibration task as its argument.
     */
    private M3xxSettingsFile _settingsFile;
    /**
     * Last input acted on; the cancel branch of QUERYING_USER checks whether it was SYNC_TIMEOUT
     * to decide between restarting and setting the time.
     */
    private ProcessMachineInput previousProcessMachineInput;
    /**
     * Reset by every startCalibrateTask call and used for the maintenance record's elapsed time,
     * so that time runs from the latest start.
     */
    private long _calibrationStartTime;

    /**
     * Steps moved per hand during the current calibration run, indexed by WatchHand ordinal.
     */
    private final int[] _totalStepsMoved = new int[WatchHand.values().length];
    /**
     * Signed counterpart of the totals: clockwise steps add and counter-clockwise subtract, so
     * three plus clicks and one minus click leave 2 here and 4 in the total.
     */
    private final int[] _netStepsMoved = new int[WatchHand.values().length];

    /**
     * Present only when the caller passed an in-line progress; its presence makes isRunningInLine
     * true and fixes the progress bar at that value.
     */
    private Integer _contextProgress;
    /**
     * Set from the statistics result; decides whether the reset-assist page is opened after the
     * records are stored.
     */
    private boolean _callErrorAssist;
    /**
     * Completion time stamped on the calibration, maintenance and watch info records and passed to
     * the reset-assist page.
     */
    CanonicalTime _calibrationCompleteTime;

    /**
     * Sets only the watch ID argument; the force flag, context progress and context keys read
     * elsewhere stay unset, so an instance made here asks the user before calibrating and runs
     * standalone.
     */
    public static M328CalibrateDialogFragment createInstance(@NonNull WatchID watchID)
    {
        Bundle args = new Bundle();
        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", watchID);
        M328CalibrateDialogFragment fragment = new M328CalibrateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the watch ID and in-line progress from the arguments; with no watch ID,
     * onActivityDatabaseConnected later falls back to the database's current watch.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            if (args.containsKey("com.belretec.activity.FragmentArgs.WATCH_ID"))
            {
                this._watchID = args.getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
                // The model provider depends on the watch's model number and supplies the
                // instruction image, the model check for M329 drawables, and the settings file.
                this._modelProvider = FeatureManager.getInstance().getModelProvider(_watchID.getModelNumber());
            }
            if (args.containsKey("com.belretec.activity.FragmentArgs.CONTEXT_PROGRESS"))
            {
                // Stored as an Integer so that a missing argument stays null and isRunningInLine
                // reports false.
                this._contextProgress = args.getInt("com.belretec.activity.FragmentArgs.CONTEXT_PROGRESS");
            }
        }
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The binder keeps its own state in a nested bundle; the process state is stored by enum
        // name and turned back into a ProcessState with valueOf in onCreateView.
        super.onSaveInstanceState(outState);
        Bundle binderState = new Bundle();
        this._displayBinder.saveInstanceState(binderState);
        outState.putBundle(STATE_BINDER_STATE, binderState);
        outState.putString(STATE_PROCESS_STATE, this._processState.name());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState)
    {
        // The binder is created from the inflated root and also set on the binding, which both
        // renders from it and sends clicks to it.
        this._binding = FragmentWatchCalibrateBinding.inflate(inflater, container, false);
        this._displayBinder = new DisplayBinder(this._binding.getRoot());
        // Skipping is offered only when calibration is not forced by the arguments.
        _displayBinder.setAllowSkip(!isCalibrateForced());
        this._binding.setBinder(this._displayBinder);
        this._binding.setWatchImage(ContextCompat.getDrawable(getContext(), R.drawable.m328_calibrate_hour));
        // Starts at 0, though an in-line context progress, when present, is shown instead.
        setProgress(0);

        if (savedInstanceState != null)
        {
            // A missing binder bundle just leaves the binder's defaults; the ready flag is cleared
            // either way.
            Bundle binderState = savedInstanceState.getBundle(STATE_BINDER_STATE);
            if (binderState != null)
            {
                _displayBinder.restoreInstanceState(binderState);
            }
            // A recreated view starts not ready; only WATCH_READY sets ready to true again.
            _displayBinder.setReady(false);
            this._processState =
                ProcessState
                    .valueOf(savedInstanceState.getString(STATE_PROCESS_STATE));
        }
        else
        {
            // Fresh start: no panel shown and the machine in INITIALIZING until both connections
            // report in.
            _displayBinder.setDisplayMode(SyncDisplayBinder.DisplayMode.NONE);
            _displayBinder.setReady(false);
            this._processState = ProcessState.INITIALIZING;
        }
        // The provider can still be null here when the watch ID will only come from the database;
        // onActivityDatabaseConnected sets it on the binding then.
        this._binding.setProvider(this._modelProvider);
        if (this._modelProvider != null)
        {
            this._syncInstructionsDrawable = this._modelProvider.getSyncInstructionsImage(getContext());
            ImageView imageView = (ImageView) this._binding.getRoot().findViewById(R.id.syncInstructionsImage);
            imageView.setImageDrawable(_syncInstructionsDrawable);

            // M329 watches get an extra instruction image in a second view; other models leave
            // that view as the layout defines it.
            if (this._modelProvider.getModelNumber().equals("M329")){
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.m329_calibrate_none, null);
                ImageView imageViewNone = (ImageView) this._binding.getRoot().findViewById(R.id.syncInstructionsImageNone);
                imageViewNone.setImageDrawable(drawable);
            }

        }

        return this._binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A title is set only when embedded rather than shown as a dialog: TitleHost activities
        // show their logo, any other activity gets the calibrate title.
        if (!getShowsDialog())
        {
            if (getActivity() instanceof TitleHost) ((TitleHost) getActivity()).setTitleToLogo();
            else getActivity().setTitle(R.string.title_calibrate_watch);
        }
        // Fills the text of the sync, intro, processing and complete screens that the binder
        // switches between as the machine advances.
        getDisplayBinder().setSyncTitle(R.string.watch_calibrate_sync_title);

        getDisplayBinder().setIntroIcon(R.drawable.ic_settings_backup_restore_black_24dp);
        getDisplayBinder().setIntroTitle(R.string.title_calibrate_watch);
        getDisplayBinder().setIntroExplanation(0);
        getDisplayBinder().setIntroDetails(0);

        getDisplayBinder().setProcessingTitle(R.string.watch_calibrate_processing_title);

        getDisplayBinder().setCompleteTitle(R.string.watch_calibration_complete_title);
        getDisplayBinder().setCompleteDetails(R.string.watch_calibration_complete_details);

        // Begins with no panel and the machine in INITIALIZING, the only state that acts on INIT;
        // this assignment replaces any state read back in onCreateView.
        this.setDisplayMode(SyncDisplayBinder.DisplayMode.NONE);
        _processState = ProcessState.INITIALIZING;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The binder's start and stop follow the fragment's own start and stop.
        _displayBinder.start();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        _displayBinder.stop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cancel the continuous move operation so that we don't continue to move.
        runHandStateMachine(HandMachineInput.CANCEL, null, null);
    }

    protected void setDisplayMode(SyncDisplayBinder.DisplayMode mode)
    {
        this._displayBinder.setDisplayMode(mode);
        // Setting the binder again makes the data binding refresh for the newly selected mode.
        this._binding.setBinder(this._displayBinder);
        // Only an AnimationDrawable image is started or stopped; a plain image or no image is left
        // alone.
        if (this._syncInstructionsDrawable != null)
        {
            if (this._syncInstructionsDrawable instanceof AnimationDrawable)
            {
                // Only animate the sync instructions while waiting for the watch
                if (SyncDisplayBinder.DisplayMode.START.equals(mode)) ((AnimationDrawable) this._syncInstructionsDrawable).start();
                else ((AnimationDrawable) this._syncInstructionsDrawable).stop();
            }
        }
    }

    @Override
    protected void exitDialog()
    {
        exitDialog(false);
    }

    /**
     * Marks the fragment as exiting first so later back presses go to the host instead of the
     * state machine, then sets a result only when the activity was started for one: RESULT_OK on
     * success, RESULT_CANCELED otherwise.
     */
    protected void exitDialog(boolean success)
    {
        this._exiting = true;
        if (getActivity().getCallingActivity() != null) getActivity().setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.exitDialog();
    }

    @Override
    public boolean onBackPressed()
    {
        // Consumes the press and feeds BACK_CLICKED while not exiting; once exitDialog has run,
        // returns false so the host handles it.
        boolean consumed = false;
        if (!this._exiting)
        {
            runStateMachine(ProcessMachineInput.BACK_CLICKED);
            consumed = true;
        }
        return consumed;
    }

    //
    // BaseBleServiceDialogFragment interface
    //

    private boolean _exiting = false;

    /**
     * Runs INIT only if the watch ID is known and the database is already connected; otherwise
     * onActivityDatabaseConnected starts the flow.
     */
    @Override
    protected void onServiceConnected()
    {
        this._serviceConnected = true;
        if ((this._watchID != null) && this._dbConnected)
        {
            runStateMachine(ProcessMachineInput.INIT);
        }
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview overview)
    {
        super.onActivityDatabaseConnected(database, overview);
        // Without a watch ID argument, the current watch from the database overview is used, and
        // the model provider is looked up and set on the binding here.
        if (this._watchID == null)
        {
            this._watchID = overview.getCurrentWatchInfo();
            if (this._watchID != null)
            {
                this._modelProvider = FeatureManager.getInstance().getModelProvider(_watchID.getModelNumber());
                this._binding.setProvider(this._modelProvider);
            }
        }
        // INIT is sent whenever the service is connected, even with no watch ID;
        // doStartUpInitCheck then leads to STARTUP_ERROR showing that no watch is registered.
        this._dbConnected = true;
        if (this._serviceConnected)
        {
            runStateMachine(ProcessMachineInput.INIT);
        }
    }

    @Override
    protected void onServiceTaskStarted(MacAddress address, int responseCode)
    {
        // Only the calibration task's start moves the machine, which acts on TASK_CONNECTED only
        // while WAITING_FOR_ADVERTISEMENT.
        if (responseCode == CALIBRATE_TASK_RESPONSE_CODE)
        {
            runStateMachine(ProcessMachineInput.TASK_CONNECTED);
        }
    }

    @Override
    protected void onServiceTaskNotice(MacAddress address, int responseCode, Bundle notice)
    {
        // Acts only on the calibration task's notices that carry a channel state under the
        // WatchControls key.
        if ((responseCode == CALIBRATE_TASK_RESPONSE_CODE) && (notice != null) && notice.containsKey
            ("com.belretec.activity.control.WatchControls.ARG_STATE"))
        {
            int eventXtra = notice.getInt("com.belretec.activity.control.WatchControls.ARG_STATE");
            switch (eventXtra)
            {
                // Only the ready-to-move state is acted on; other values are ignored.
                case WatchControls.CHANNEL_STATE_READY_TO_MOVE:
                    runStateMachine(ProcessMachineInput.WATCH_READY);
                    break;
            }
        }
    }

    @Override
    protected void onServiceStateChange(boolean scanning, int errorSid)
    {
        Timber.i("----->>> Service state change, state=" + scanning + " error=" + errorSid);
        // Zero means no error, so plain scanning on/off changes pass through without effect.
        if (errorSid != 0)
        {
            // Adapter and location errors are not treated as a search timeout
            if (errorSid != com.belretec.activity.comm.ble.R.string.ble_error_adapter_disabled &&
                errorSid != com.belretec.activity.comm.ble.R.string.ble_error_location_disabled)
            {
                // Only WAITING_FOR_ADVERTISEMENT and CALIBRATING_SUBDIAL act on SYNC_TIMEOUT;
                // recording it as the previous input in every state lets a later cancel in
                // QUERYING_USER restart from INIT.
                runStateMachine(ProcessMachineInput.SYNC_TIMEOUT);
                this.previousProcessMachineInput = ProcessMachineInput.SYNC_TIMEOUT;
            }
            else if ((getActivity() instanceof BluetoothStateChangeReceiver) && (this._watchID != null))
            {
            }
        }
    }

    @Override
    protected void onServiceTaskCompletion(MacAddress address, int responseCode, int errorSid, String errorMsgArg)
    {
        if (responseCode == CALIBRATE_TASK_RESPONSE_CODE)
        {
            // TASK_COMPLETE is acted on only in UPDATING_WATCH_TIME, after the complete-move
            // message has been sent.
            if (errorSid == 0)
            {
                runStateMachine(ProcessMachineInput.TASK_COMPLETE);
            }
            else
            {
                // Both branches send TASK_ERROR; a "Timeout" message, matched ignoring case, also
                // records TASK_ERROR as the previous input.
                if ("Timeout".equalsIgnoreCase(errorMsgArg))
                {
                    runStateMachine(ProcessMachineInput.TASK_ERROR);
                    this.previousProcessMachineInput = ProcessMachineInput.TASK_ERROR;
                }
                else
                {
                    runStateMachine(ProcessMachineInput.TASK_ERROR);
                }
            }
        }
    }

    //
    // State Machine(s)
    //

    private boolean isPlusEnabled()
    {
        // The plus button needs both the hand step's permission and a watch that has reported
        // ready to move.
        return this._plusEnabled && _sequencerReady;
    }

    private boolean isMinusEnable()
    {
        return this._minusEnabled && _sequencerReady;
    }

    /**
     * Used by onViewCreated to fill the screen texts.
     */
    private DisplayBinder getDisplayBinder()
    {
        return _displayBinder;
    }

    private void onMoveButtonAction(View view, int action)
    {
        // The view's tag tells the buttons apart: "plus" and "minus" are mapped to inputs, and
        // views with any other tag or none are ignored.
        if ((view == null) || (view.getTag() == null)) return;
        boolean isPlusButton = false;
        if ("plus".equals(view.getTag()))
        {
            isPlusButton = true;
        }
        else if ("minus".equals(view.getTag()))
        {
            isPlusButton = false;
        }
        else
        {
            return;
        }
        // A click becomes a one-step move, a press-and-hold starts a continuous move, and the
        // release stops it; other action values are dropped.
        switch (action)
        {
            case HoldDownImageButton.ACTION_CLICK:
                runStateMachine(isPlusButton ? ProcessMachineInput.PLUS_CLICKED : ProcessMachineInput
                    .MINUS_CLICKED);
                break;
            case HoldDownImageButton.ACTION_DOWN:
                runStateMachine(isPlusButton ? ProcessMachineInput.PLUS_HOLD_DOWN : ProcessMachineInput
                    .MINUS_HOLD_DOWN);
                break;
            case HoldDownImageButton.ACTION_UP:
                runStateMachine(isPlusButton ? ProcessMachineInput.PLUS_UP : ProcessMachineInput
                    .MINUS_UP);
                break;
        }
    }

    /**
     * Single dispatcher for every process input: the outer switch picks the current state and the
     * inner one the inputs it accepts. Inputs not listed for a state are ignored, and the progress
     * bar is refreshed after every call, ignored ones included.
     */
    private void runStateMachine(ProcessMachineInput input)
    {
        Timber.i("runStateMachine, state=%s, input=%s", this._processState, input);
        switch (this._processState)
        {
            case INITIALIZING:
                switch (input)
                {
                    case INIT:
                        // A null watch ID puts up the "no watch registered" error and leaves the
                        // machine in STARTUP_ERROR.
                        if (doStartUpInitCheck())
                        {
                            // The read reports back through SETTINGS_DATA_READ or DB_READ_ERROR,
                            // both handled only in READING_SETTINGS_DATA, so the state is set
                            // here.
                            startSettingsDataRead();
                            this._processState = ProcessState.READING_SETTINGS_DATA;
                            this._displayBinder.setReady(false);
                            this.setDisplayMode(SyncDisplayBinder.DisplayMode.NONE);
                        }
                        else
                        {
                            this._processState = ProcessState.STARTUP_ERROR;
                        }
                        this.previousProcessMachineInput = ProcessMachineInput.INIT;
                }
                break;
            case READING_SETTINGS_DATA:
                // The back affordance is shown again for any input reaching this state.
                setBackAffordanceVisibility(true);
                switch (input)
                {
                    case SETTINGS_DATA_READ:
                        // beginCalibrateProcess chooses the next state: error, waiting for the
                        // advertisement, or waiting for the watch to be ready.
                        beginCalibrateProcess();
                        this.previousProcessMachineInput = ProcessMachineInput.SETTINGS_DATA_READ;
                        break;
                    case DB_READ_ERROR:
                        this._processState = ProcessState.PROCESS_ERROR;
                        setErrorDisplay(true, R.string.title_db_read_error, R.string.firmware_update_error_could_not_access_database,
                            R.string.calibrate_error_detail_could_not_access_database);
                        this.previousProcessMachineInput = ProcessMachineInput.DB_READ_ERROR;
                        break;
                }
                break;
            case WAITING_FOR_ADVERTISEMENT:
                switch (input)
                {
                    case BACK_CLICKED:
                        BleServiceTask task = getScheduledTask(getWatchAddress(), CALIBRATE_TASK_RESPONSE_CODE);
                        // Back while searching cancels a task that is not running, stops the scan,
                        // and exits with a cancelled result.
                        killCalibrateTask();
                        exitDialog();
                        this.previousProcessMachineInput = ProcessMachineInput.BACK_CLICKED;
                        break;
                    // Once connected, back is hidden and the intro screen says the watch is being
                    // put into calibration mode until it reports ready.
                    case TASK_CONNECTED:
                        //Disable back button.
                        setBackAffordanceVisibility(false);
                        this._processState = ProcessState.WAITING_FOR_WATCH_READY;
                        _displayBinder.setProcessingTitle(R.string.calibrate_putting_watch_in_calibration_mode);
                        this._displayBinder.setReady(false);
                        this.setDisplayMode(SyncDisplayBinder.DisplayMode.INTRO);
                        previousProcessMachineInput = ProcessMachineInput.TASK_CONNECTED;
                        break;
                    case SYNC_TIMEOUT:
                        this._processState = ProcessState.PROCESS_ERROR;
                        // The screen is no longer kept on during the error page; RETRY_CLICKED
                        // turns it back on.
                        this._binding.getRoot().setKeepScreenOn(false);
                        setErrorDisplay(true, R.string.title_search_timeout, R.string.firmware_update_error_didnt_find_watch,
                            R.string.calibrate_error_detail_didnt_find_watch);
                        this.previousProcessMachineInput = ProcessMachineInput.SYNC_TIMEOUT;
                        break;
                }
                break;
            case WAITING_FOR_WATCH_READY:
                // Back stays hidden while the watch gets ready, for every input that reaches this
                // state.
                setBackAffordanceVisibility(false);
                switch (input)
                {
                    case BACK_CLICKED:
                        // Back while waiting for the watch cancels the task if it is not running,
                        // stops scanning and exits with a cancelled result.
                        killCalibrateTask();
                        exitDialog();
                        previousProcessMachineInput = ProcessMachineInput.BACK_CLICKED;
                        break;
                    case WATCH_READY:
                        // Handle transition to querying user status
                        if (isCalibrateForced())
                        {
                            this._sequencerReady = true;
                            beginAdjustHourHand();
                        }
                        else
                        {
                            this._displayBinder.setReady(true);
                            this._sequencerReady = true;
                            this._processState = ProcessState.QUERYING_USER;
                            this.setDisplayMode(SyncDisplayBinder.DisplayMode.INTRO);
                        }
                        previousProcessMachineInput = ProcessMachineInput.WATCH_READY;
                        break;
                    case TASK_ERROR:
                        // Recovery clears the service, schedules a new task and waits for the
                        // watch again; startCalibrateTask zeroes the step counters, so steps from
                        // before the error are not recorded.
                        stopAndClear();
                        startCalibrateTask();
                        this._processState = ProcessState.WAITING_FOR_ADVERTISEMENT;
                        this.setDisplayMode(SyncDisplayBinder.DisplayMode.START);
                        setBackAffordanceVisibility(true);
                        Toast.makeText(getContext(), R.string.toast_watch_timed_out_restarting, Toast.LENGTH_SHORT).show();
                        previousProcessMachineInput = ProcessMachineInput.TASK_ERROR;
                        break;
                }
                break;
            case QUERYING_USER:
                switch (input)
                {
                    case BACK_CLICKED:
                        // Leaving from the question screen ends the flow without calibrating, with
                        // a cancelled result.
                        killCalibrateTask();
                        exitDialog();
                        previousProcessMachineInput = ProcessMachineInput.BACK_CLICKED;
                        break;
                    case TASK_ERROR:
                        stopAndClear();
                        startCalibrateTask();
                        this._processState = ProcessState.WAITING_FOR_ADVERTISEMENT;
                        this.setDisplayMode(SyncDisplayBinder.DisplayMode.START);
                        setBackAffordanceVisibility(true);
                        Toast.makeText(getContext(), R.string.toast_watch_timed_out_restarting, Toast.LENGTH_SHORT).show();
                        previousProcessMachineInput = ProcessMachineInput.TASK_ERROR;
                        break;
                    case CONTINUE_CLICKED:
                        //Disable back button.
                        setBackAffordanceVisibility(false);
                        // Continuing starts the first hand step, the hour hand, with back hidden.
                        beginAdjustHourHand();
                        previousProcessMachineInput = ProcessMachineInput.CONTINUE_CLICKED;
                        break;
                    case CANCEL_CLICKED:
                        // After a scan error was recorded, cancel restarts from INIT, which
                        // rereads the settings and schedules the task again.
                        if (this.previousProcessMachineInput == ProcessMachineInput.SYNC_TIMEOUT)
                        {
                            this.previousProcessMachineInput = ProcessMachineInput.INIT;
                            this._processState = ProcessState.INITIALIZING;
                            runStateMachine(ProcessMachineInput.INIT);
                        }
                        else
                        {
                            // Otherwise cancel skips all hand steps and goes straight to setting
                            // the watch time.
                            startUpdateSettings(); // UPDATING_WATCH_TIME
                            this.previousProcessMachineInput = ProcessMachineInput.CANCEL_CLICKED;
                        }
                        break;
                }
                break;
            case CALIBRATING_HOUR:
                switch (input)
                {
                    case TASK_ERROR:
                        // Same recovery as in the earlier states: restart the task, show the
                        // search screen, and tell the user with a toast.
                        stopAndClear();
                        startCalibrateTask();
                        this._processState = ProcessState.WAITING_FOR_ADVERTISEMENT;
                        this.setDisplayMode(SyncDisplayBinder.DisplayMode.START);
                        setBackAffordanceVisibility(true);
                        Toast.makeText(getContext(), R.string.toast_watch_timed_out_restarting, Toast.LENGTH_SHORT).show();
                        previousProcessMachineInput = ProcessMachineInput.TASK_ERROR;
                        break;
                    case CONTINUE_CLICKED:
                        //Enable back button
                        setBackAffordanceVisibility(true);
                        // Stop any hand movement and move on to the minute hand
                        runHandStateMachine(HandMachineInput.CANCEL, null, null);
                        beginAdjustMinuteHand();
                        previousProcessMachineInput = ProcessMachineInput.CONTINUE_CLICKED;
                        break;
                    case PLUS_CLICKED:
                        // One click sends one incremental step; hold-down and release go through
                        // runHandStateMachine for a continuous move of the hour hand.
                        sendIncrementalMoveMessage(WatchHand.HOUR, MoveDirection.CW, 1);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_CLICKED;
                        break;
                    case MINUS_CLICKED:
                        sendIncrementalMoveMessage(WatchHand.HOUR, MoveDirection.CCW, 1);
                        previousProcessMachineInput = ProcessMachineInput.MINUS_CLICKED;
                        break;
                    // Hold-down starts a native continuous hour-hand move, which lasts until
                    // release, cancel or the 5-second timeout.
                    case PLUS_HOLD_DOWN:
                        runHandStateMachine(HandMachineInput.BUTTON_DOWN, WatchHand.HOUR, MoveDirection.CW);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_HOLD_DOWN;
                        break;
                    case PLUS_UP:
                        runHandStateMachine(HandMachineInput.BUTTON_UP, WatchHand.HOUR, MoveDirection.CW);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_UP;
                        break;
                    case MINUS_HOLD_DOWN:
                        runHandStateMachine(HandMachineInput.BUTTON_DOWN, WatchHand.HOUR, MoveDirection.CCW);
                        previousProcessMachineInput = ProcessMachineInput.MINUS_HOLD_DOWN;
                        break;
                    case MINUS_UP:
                        runHandStateMachine(HandMachineInput.BUTTON_UP, WatchHand.HOUR, MoveDirection.CCW);
                        previousProcessMachineInput = ProcessMachineInput.MINUS_UP;
                        break;
                }
                break;
            case CALIBRATING_MINUTE:
                switch (input)
                {
                    case BACK_CLICKED:
                        //Disable back button
                        setBackAffordanceVisibility(false);
                        // Return to the hour hand
                        beginAdjustHourHand();
                        previousProcessMachineInput = ProcessMachineInput.BACK_CLICKED;
                        break;
                    case TASK_ERROR:
                        // A task error during the minute step restarts from the search, like the
                        // other states.
                        stopAndClear();
                        startCalibrateTask();
                        this._processState = ProcessState.WAITING_FOR_ADVERTISEMENT;
                        this.setDisplayMode(SyncDisplayBinder.DisplayMode.START);
                        setBackAffordanceVisibility(true);
                        Toast.makeText(getContext(), R.string.toast_watch_timed_out_restarting, Toast.LENGTH_SHORT).show();
                        previousProcessMachineInput = ProcessMachineInput.TASK_ERROR;
                        break;
                    case CONTINUE_CLICKED:
                        // Stop any hand movement
                        runHandStateMachine(HandMachineInput.CANCEL, null, null);
                        // Move on to the second hand
                        beginAdjustSecondHand();
                        previousProcessMachineInput = ProcessMachineInput.CONTINUE_CLICKED;
                        break;
                    case PLUS_CLICKED:
                        // The minute hand takes single steps or continuous holds in both
                        // directions, as the hour hand does.
                        sendIncrementalMoveMessage(WatchHand.MINUTE, MoveDirection.CW, 1);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_CLICKED;
                        break;
                    case MINUS_CLICKED:
                        sendIncrementalMoveMessage(WatchHand.MINUTE, MoveDirection.CCW, 1);
                        previousProcessMachineInput = ProcessMachineInput.MINUS_CLICKED;
                        break;
                    case PLUS_HOLD_DOWN:
                        runHandStateMachine(HandMachineInput.BUTTON_DOWN, WatchHand.MINUTE, MoveDirection.CW);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_HOLD_DOWN;
                        break;
                    case PLUS_UP:
                        runHandStateMachine(HandMachineInput.BUTTON_UP, WatchHand.MINUTE, MoveDirection.CW);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_UP;
                        break;
                    case MINUS_HOLD_DOWN:
                        runHandStateMachine(HandMachineInput.BUTTON_DOWN, WatchHand.MINUTE, MoveDirection.CCW);
                        previousProcessMachineInput = ProcessMachineInput.MINUS_HOLD_DOWN;
                        break;
                    case MINUS_UP:
                        runHandStateMachine(HandMachineInput.BUTTON_UP, WatchHand.MINUTE, MoveDirection.CCW);
                        previousProcessMachineInput = ProcessMachineInput.MINUS_UP;
                        break;
                }
                break;
            case CALIBRATING_SECOND:
                switch (input)
                {
                    // Back steps to the minute hand; the second hand has no continuous move to
                    // cancel beyond what release already stopped.
                    case BACK_CLICKED:
                        // Return to the minute hand
                        beginAdjustMinuteHand();
                        previousProcessMachineInput = ProcessMachineInput.BACK_CLICKED;
                        break;
                    case TASK_ERROR:
                        stopAndClear();
                        startCalibrateTask();
                        this._processState = ProcessState.WAITING_FOR_ADVERTISEMENT;
                        this.setDisplayMode(SyncDisplayBinder.DisplayMode.START);
                        setBackAffordanceVisibility(true);
                        Toast.makeText(getContext(), R.string.toast_watch_timed_out_restarting, Toast.LENGTH_SHORT).show();
                        previousProcessMachineInput = ProcessMachineInput.TASK_ERROR;
                        break;
                    case CONTINUE_CLICKED:
                        // Move on to the sub-dial hand
                        beginAdjustSubDialHand();
                        previousProcessMachineInput = ProcessMachineInput.CONTINUE_CLICKED;
                        break;
                    case PLUS_CLICKED:
                        // Only clockwise moves are accepted for the second hand.
                        sendIncrementalMoveMessage(WatchHand.SECOND, MoveDirection.CW, 1);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_CLICKED;
                        break;
                    case MINUS_CLICKED:
                        // not allowed
                        previousProcessMachineInput = ProcessMachineInput.MINUS_CLICKED;
                        break;
                    case PLUS_HOLD_DOWN:
                        // Hold-down on the second hand becomes repeated single steps rather than a
                        // native continuous move.
                        runHandStateMachine(HandMachineInput.BUTTON_DOWN, WatchHand.SECOND, MoveDirection.CW);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_HOLD_DOWN;
                        break;
                    case PLUS_UP:
                        runHandStateMachine(HandMachineInput.BUTTON_UP, WatchHand.SECOND, MoveDirection.CW);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_UP;
                        break;
                }
                break;
            case CALIBRATING_SUBDIAL:
                switch (input)
                {
                    case BACK_CLICKED:
                        // Return to the second hand
                        beginAdjustSecondHand();
                        previousProcessMachineInput = ProcessMachineInput.BACK_CLICKED;
                        break;
                    case SYNC_TIMEOUT:
                        // A scan error during this step ends in the error page, from which retry
                        // restarts the calibration task.
                        this._processState = ProcessState.PROCESS_ERROR;
                        setErrorDisplay(true, R.string.title_search_timeout, R.string.firmware_update_error_didnt_find_watch,
                                        R.string.calibrate_error_detail_didnt_find_watch);
                        break;
                    case TASK_ERROR:
                        stopAndClear();
                        startCalibrateTask();
                        this._processState = ProcessState.WAITING_FOR_ADVERTISEMENT;
                        this.setDisplayMode(SyncDisplayBinder.DisplayMode.START);
                        setBackAffordanceVisibility(true);
                        Toast.makeText(getContext(), R.string.toast_watch_timed_out_restarting, Toast.LENGTH_SHORT).show();
                        previousProcessMachineInput = ProcessMachineInput.TASK_ERROR;
                        break;
                    case CONTINUE_CLICKED:
                        // Finish calibration and set the watch time
                        startUpdateSettings(); // UPDATING_WATCH_TIME
                        previousProcessMachineInput = ProcessMachineInput.CONTINUE_CLICKED;
                        break;
                    case PLUS_CLICKED:
                        // The sub-dial moves both ways, with single steps or holds.
                        sendIncrementalMoveMessage(WatchHand.SUBDIAL, MoveDirection.CW, 1);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_CLICKED;
                        break;
                    case MINUS_CLICKED:
                        sendIncrementalMoveMessage(WatchHand.SUBDIAL, MoveDirection.CCW, 1);
                        previousProcessMachineInput = ProcessMachineInput.MINUS_CLICKED;
                        break;
                    case PLUS_HOLD_DOWN:
                        runHandStateMachine(HandMachineInput.BUTTON_DOWN, WatchHand.SUBDIAL, MoveDirection.CW);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_HOLD_DOWN;
                        break;
                    case PLUS_UP:
                        runHandStateMachine(HandMachineInput.BUTTON_UP, WatchHand.SUBDIAL, MoveDirection.CW);
                        previousProcessMachineInput = ProcessMachineInput.PLUS_UP;
                        break;
                    case MINUS_HOLD_DOWN:
                        runHandStateMachine(HandMachineInput.BUTTON_DOWN, WatchHand.SUBDIAL, MoveDirection.CCW);
                        previousProcessMachineInput = ProcessMachineInput.MINUS_HOLD_DOWN;
                        break;
                    case MINUS_UP:
                        runHandStateMachine(HandMachineInput.BUTTON_UP, WatchHand.SUBDIAL, MoveDirection.CCW);
                        previousProcessMachineInput = ProcessMachineInput.MINUS_UP;
                        break;
                }
                break;
            case UPDATING_WATCH_TIME:
                switch (input)
                {
                    // Back here shows the complete screen at once, without waiting for
                    // TASK_COMPLETE and without storing statistics.
                    case BACK_CLICKED:
                        this._processState = ProcessState.CALIBRATION_COMPLETE;
                        setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
                        previousProcessMachineInput = ProcessMachineInput.BACK_CLICKED;
                        break;
                    case TASK_ERROR:
                        stopAndClear();
                        startCalibrateTask();
                        this._processState = ProcessState.WAITING_FOR_ADVERTISEMENT;
                        this.setDisplayMode(SyncDisplayBinder.DisplayMode.START);
                        setBackAffordanceVisibility(true);
                        Toast.makeText(getContext(), R.string.toast_watch_timed_out_restarting, Toast.LENGTH_SHORT).show();
                        previousProcessMachineInput = ProcessMachineInput.TASK_ERROR;
                        break;
                    case TASK_COMPLETE:
                        // Statistics are stored only after the task reports completion without
                        // error.
                        startStoreStatistics();
                        previousProcessMachineInput = ProcessMachineInput.TASK_COMPLETE;
                        break;
                }
                break;
            case STORING_STATISTICS:
                switch (input)
                {
                    case BACK_CLICKED:
                        // Back while storing shows the complete screen without waiting for the
                        // store result.
                        this._processState = ProcessState.CALIBRATION_COMPLETE;
                        setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
                        previousProcessMachineInput = ProcessMachineInput.BACK_CLICKED;
                        break;
                    case STATISTICS_STORE_COMPLETE:
                        // In-line runs exit with success at once; a standalone run with the
                        // troubleshooting flag set opens the reset-assist page and exits;
                        // otherwise the complete screen stays up.
                        if (isRunningInLine())
                        {
                            // Return success, so that we can continue on the next step, if any.
                            exitDialog(true); // CALIBRATION_COMPLETE
                        }
                        else if (_callErrorAssist)
                        {
                            // The reset-assist page gets the watch, the calibration-error page and
                            // the completion time.
                            Bundle args = ResetAssistFragment.createArgs(_watchID,
                                ResetAssistFragment.Page.ERROR_CALIBRATION, _calibrationCompleteTime);
                            startActivity(AdminActivity.createStartIntent(getContext(), _watchID, WatchModelProvider
                                .AdminFunction.POST_SYNC_ALERT, args));
                            // Return success, so that we can continue on the next step, if any.
                            exitDialog(true); // CALIBRATION_COMPLETE
                        }
                        else
                        {
                            this._processState = ProcessState.CALIBRATION_COMPLETE;
                            setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
                        }
                        previousProcessMachineInput = ProcessMachineInput.STATISTICS_STORE_COMPLETE;
                        break;
                }
                break;
            case CALIBRATION_COMPLETE:
                switch (input)
                {
                    case BACK_CLICKED:
                    // Both back and finished close the dialog with a success result; the previous
                    // input is recorded as BACK_CLICKED in either case.
                    case FINISHED_CLICKED:
                        exitDialog(true);
                        previousProcessMachineInput = ProcessMachineInput.BACK_CLICKED;
                        break;
                }
                break;
            case PROCESS_ERROR:
            case STARTUP_ERROR:
                switch (input)
                {
                    case BACK_CLICKED:
                    case FINISHED_CLICKED:
                        // Leaving an error page closes the dialog with a cancelled result.
                        exitDialog(false);
                        previousProcessMachineInput = ProcessMachineInput.BACK_CLICKED;
                        break;
                    case RETRY_CLICKED:
                        // Retry keeps the screen on again and reruns beginCalibrateProcess with
                        // the settings file read earlier, without rereading it.
                        this._binding.getRoot().setKeepScreenOn(true);
                        beginCalibrateProcess();
                        previousProcessMachineInput = ProcessMachineInput.RETRY_CLICKED;
                        break;
                }
                break;
        }
        // Progress follows whatever state the input left the machine in; error states show 0
        // unless an in-line progress overrides.
        setProgress(this._processState.getProgress());
    }

    private void beginCalibrateProcess()
    {
        // startCalibrateTask returns 1 when already connected and started, 0 when scanning; the
        // negative branch shows the database error page.
        int result = startCalibrateTask();
        if (result < 0)
        {
            this._processState = ProcessState.PROCESS_ERROR;
            setErrorDisplay(true, R.string.title_db_read_error, R.string.firmware_update_error_could_not_access_database,
                            R.string.calibrate_error_detail_could_not_access_database);
        }
        else if (result == 0)
        {
            // Scanning: the animated sync instructions are shown until the task connects or the
            // search times out.
            this.setDisplayMode(SyncDisplayBinder.DisplayMode.START);
            this._processState = ProcessState.WAITING_FOR_ADVERTISEMENT;
        }
        else
        {
            // Already connected: skip the search screen and wait for the watch to report ready to
            // move.
            _displayBinder.setProcessingTitle(R.string.calibrate_putting_watch_in_calibration_mode);
            this._displayBinder.setReady(false);
            this.setDisplayMode(SyncDisplayBinder.DisplayMode.INTRO);
            this._processState = ProcessState.WAITING_FOR_WATCH_READY;
        }
    }

    private boolean isCalibrateForced()
    {
        boolean forced = false;
        Bundle args = getArguments();
        if (args != null)
        {
            // Forced only when the flag key is present and true; with no arguments or no key the
            // user is asked first.
            forced = args.containsKey("com.belretec.activity.FragmentArgs.ARG_FORCE")
                && args.getBoolean("com.belretec.activity.FragmentArgs.ARG_FORCE");
        }
        return forced;
    }

    private void startUpdateSettings()
    {
        // Any hand still moving is stopped before the complete message goes to the task.
        runHandStateMachine(HandMachineInput.CANCEL, null, null);
        _displayBinder.setProcessingTitle(R.string.calibrate_processing_setting_watch_time);
        this._processState = ProcessState.UPDATING_WATCH_TIME;
        // The complete-move message tells the calibration task the hand steps are done; its
        // completion then arrives as TASK_COMPLETE.
        Bundle message = WatchControls.createMoveBundle(WatchControls.MOVE_TYPE_COMPLETE);
        sendTaskMessage(getWatchAddress(), CALIBRATE_TASK_RESPONSE_CODE, message);
        this.setDisplayMode(SyncDisplayBinder.DisplayMode.FINALIZING);
        //Disable back button.
        setBackAffordanceVisibility(false);
        // INIT is fed in after 30 seconds on the calling thread's looper; it acts only if the
        // machine is in INITIALIZING by then, otherwise it just refreshes the progress bar.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                runStateMachine(ProcessMachineInput.INIT);
            }
        }, 30000);
    }

    private void killCalibrateTask()
    {
        // A scheduled task that is running is left in place; one that is missing or not running is
        // cancelled, and scanning is stopped either way.
        BleServiceTask task = getScheduledTask(getWatchAddress(), CALIBRATE_TASK_RESPONSE_CODE);
        if ((task == null) || !task.isRunning())
        {
            cancelTask(getWatchAddress(), CALIBRATE_TASK_RESPONSE_CODE);
        }
        stopScanning();
    }

    /**
     * The bar shows the in-line context progress from the arguments when present, otherwise the
     * given progress.
     */
    private void setProgress(int progress)
    {
        // With an in-line progress of 40 the bar shows 40 in every state; without one,
        // CALIBRATING_MINUTE shows 50 and PROCESS_ERROR shows 0.
        if (this._contextProgress != null)
        {
            this._binding.setProgress(_contextProgress);
            this._binding.setContextProgress(_contextProgress);
        }
        else
        {
            this._binding.setContextProgress(0);
            this._binding.setProgress(progress);
        }
    }

    private int getWatchImage()
    {
        // Needs a non-null model provider; M329 watches get their own drawables for each hand
        // step.
        boolean isM329 = this._modelProvider.getModelNumber().equals("M329");
        int image;
        switch (this._processState)
        {
            case CALIBRATING_HOUR:
                image = isM329 ? R.drawable.m329_calibrate_hour : R.drawable.m328_calibrate_hour;
                break;
            case CALIBRATING_MINUTE:
                image = isM329 ? R.drawable.m329_calibrate_minute : R.drawable.m328_calibrate_minute;
                break;
            case CALIBRATING_SECOND:
                image = isM329 ? R.drawable.m329_calibrate_second : R.drawable.m328_calibrate_second;
                break;
            case CALIBRATING_SUBDIAL:
                image = isM329 ? R.drawable.m329_calibrate_subdial : R.drawable.m328_calibrate_subdial;
                break;
            // States that are not hand steps fall back to the M328 hour picture, which is also the
            // initial image from onCreateView.
            default:
                image = R.drawable.m328_calibrate_hour;
                break;
        }
        return image;
    }

    private void beginAdjustSubDialHand()
    {
        // The state is set before the image is chosen because getWatchImage picks the picture from
        // _processState.
        this._processState = ProcessState.CALIBRATING_SUBDIAL;
        this._displayBinder.setProcessingTitle(R.string.calibrate_processing_title_move_sub_dial_hand);
        this._binding.setWatchImage(ContextCompat.getDrawable(getContext(), getWatchImage()));
        this._plusEnabled = true;
        this._minusEnabled = true;
        // The minus button is made visible again in case the second-hand step hid it.
        this._binding.getRoot().findViewById(R.id.minusButton).setVisibility(View.VISIBLE);
        this.setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);
    }

    private void beginAdjustMinuteHand()
    {
        // State first, then title and picture, so getWatchImage shows the minute-hand image.
        this._processState = ProcessState.CALIBRATING_MINUTE;
        this._displayBinder.setProcessingTitle(R.string.calibrate_processing_title_move_minute_hand);
        this._binding.setWatchImage(ContextCompat.getDrawable(getContext(), getWatchImage()));
        this._plusEnabled = true;
        this._minusEnabled = true;
        this._binding.getRoot().findViewById(R.id.minusButton).setVisibility(View.VISIBLE);
        this.setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);

    }

    private void beginAdjustHourHand()
    {
        // Reached from the question screen, forced start, or back from the minute step; each time
        // both directions are enabled again.
        this._processState = ProcessState.CALIBRATING_HOUR;
        this._displayBinder.setProcessingTitle(R.string.calibrate_processing_title_move_hour_hand);
        this._binding.setWatchImage(ContextCompat.getDrawable(getContext(), getWatchImage()));
        this._plusEnabled = true;
        this._minusEnabled = true;
        this._binding.getRoot().findViewById(R.id.minusButton).setVisibility(View.VISIBLE);
        this.setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);
    }

    private void beginAdjustSecondHand()
    {
        // The second hand is moved only clockwise: minus is disabled and hidden, matching
        // MINUS_CLICKED sending nothing in this state.
        this._processState = ProcessState.CALIBRATING_SECOND;
        this._displayBinder.setProcessingTitle(R.string.calibrate_processing_title_move_second_hand);
        this._binding.setWatchImage(ContextCompat.getDrawable(getContext(), getWatchImage()));
        this._plusEnabled = true;
        this._minusEnabled = false;
        this._binding.getRoot().findViewById(R.id.minusButton).setVisibility(View.GONE);
        this.setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);
    }

    //
    // Hand State Machine
    //

    private enum HandMoveState
    {
        /**
         * No move in progress; only BUTTON_DOWN is acted on, so a release or cancel with nothing
         * moving does nothing.
         */
        STOPPED,
        /**
         * One CONTINUOUS message has been sent; ends with a STOP message on release, cancel or the
         * 5-second timeout.
         */
        NATIVE_CONTINUOUS,
        /**
         * Second hand only: single clockwise steps posted every 150 ms, ended by removing the
         * pending post; no stop message is needed.
         */
        SIMULATED_CONTINUOUS
    }

    /**
     * CANCEL is sent from onPause, from the hour and minute continue transitions and from
     * startUpdateSettings, always with a null hand and direction.
     */
    private enum HandMachineInput
    {
        BUTTON_DOWN,
        BUTTON_UP,
        REPEAT_TIMER,
        MOVE_TIMEOUT,
        CANCEL // called internally when clicking next or a timeout occurs.
    }

    /**
     * A BUTTON_DOWN while a move is in progress is ignored, so only one hand moves at a time.
     */
    private HandMoveState _handMoveState = HandMoveState.STOPPED;
    /**
     * Hand whose move is in progress; the stop message is addressed to it and it is cleared back
     * to null when stopped.
     */
    private WatchHand _movingHand = null;

    /*
     * Stops a continuous move if no button-up arrives within the timeout.
     */
    private Runnable _continuousMoveTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs on the root view's message queue after CONTINUOUS_MOVE_TIMEOUT if the move is
            // still going.
            runHandStateMachine(HandMachineInput.MOVE_TIMEOUT, null, null);
        }
    };
    /**
     * Start time, hand and direction of the last continuous move, read by sendStopMoveMessage to
     * estimate the steps made.
     */
    private long _continuousMoveStartTime;
    private WatchHand _continuousMoveHand;
    private MoveDirection _continuousMoveDirection;

    private Runnable _simulatedMoveTimerRunable = new Runnable()
    {
        @Override
        public void run()
        {
            // The state check ends the chain: once a release or cancel sets STOPPED, a post
            // already queued sends nothing and does not repost.
            if (_handMoveState == HandMoveState.SIMULATED_CONTINUOUS)
            {

                sendIncrementalMoveMessage(WatchHand.SECOND, MoveDirection.CW, 1);
                // Each run sends one step and reposts itself, so steps keep coming every
                // SIMULATED_MOVE_PERIOD until the callbacks are removed.
                _binding.getRoot().postDelayed(M328CalibrateDialogFragment.this._simulatedMoveTimerRunable, SIMULATED_MOVE_PERIOD);
            }
        }
    };

    /**
     * Drives held-down moves alongside the process machine; hand and direction matter only for
     * BUTTON_DOWN, other inputs act on the move in progress.
     */
    private void runHandStateMachine(HandMachineInput input, @Nullable WatchHand hand, @Nullable MoveDirection direction)
    {
        switch (this._handMoveState)
        {
            case STOPPED:
                switch (input)
                {
                    case BUTTON_DOWN:
                        if (WatchHand.SECOND.equals(hand))
                        {
                            // Long press on the second hand is simulated with repeated incremental moves
                            this._handMoveState = HandMoveState.SIMULATED_CONTINUOUS;
                            // The state must be set before this call, since the runnable only
                            // sends a step and reposts while SIMULATED_CONTINUOUS; the first step
                            // goes out immediately.
                            _simulatedMoveTimerRunable.run();
                            _movingHand = WatchHand.SECOND;
                        }
                        else
                        {
                            // Handle normal moves
                            sendContinuousMoveMessage(hand, direction);
                            // The state and moving hand are recorded so the later release, cancel
                            // or timeout can stop this hand.
                            this._handMoveState = HandMoveState.NATIVE_CONTINUOUS;
                            this._movingHand = hand;
                            // set up timeout to shut off motor
                            _binding.getRoot().postDelayed(_continuousMoveTimeoutRunnable, CONTINUOUS_MOVE_TIMEOUT);
                        }
                        break;
                }
                break;
            case NATIVE_CONTINUOUS:
                // Handle transition(s) from hand move state
                switch (input)
                {
                    case BUTTON_UP:
                    case CANCEL:
                        // Removing the pending timeout matters: left in place, it could fire
                        // during a later hold and stop that move early.
                        _binding.getRoot().removeCallbacks(_continuousMoveTimeoutRunnable);
                        // fall through to stop the move
                    case MOVE_TIMEOUT:
                        // MOVE_TIMEOUT joins here without removing callbacks, since it is the
                        // timeout that has just run.
                        sendStopMoveMessage(_movingHand);
                        this._handMoveState = HandMoveState.STOPPED;
                        this._movingHand = null;
                        break;
                }
                break;
            case SIMULATED_CONTINUOUS:
                // Handle transition(s) from hand move state
                switch (input)
                {
                    case BUTTON_UP:
                    case CANCEL:
                        // Removing the pending step ends the simulated move; each step was already
                        // a complete incremental move, so no stop message is sent.
                        _binding.getRoot().removeCallbacks(_simulatedMoveTimerRunable);
                        this._handMoveState = HandMoveState.STOPPED;
                        this._movingHand = null;
                        break;
                }
                break;
        }
    }

    //
    // Called to start process
    //

    private boolean doStartUpInitCheck()
    {
        // The only startup check is that a watch is known; without one the error page explains
        // that no watch is registered.
        boolean initOkay = true;
        if (this._watchID == null)
        {
            setErrorDisplay(true, R.string.calibrate_title_unable_to_start, R.string.calibrate_error_no_watch_registered,
                            R.string.calibrate_no_watch_registered_details);
            initOkay = false;
        }
        return initOkay;
    }

    private void startSettingsDataRead()
    {
        // The settings source is read for the current watch and turned into the task's settings
        // file by the model provider.
        getActivityDatabase()
            .getWatchSettingsSource(this._watchID, new ActivityDatabase.TypedDataObjectCallback<WatchSettingsSource>()
            {
                @Override
                public void onCompleted(WatchSettingsSource source)
                {
                    source.getWatchID();
                    // The provider must be non-null and produce an M3xxSettingsFile, or this cast
                    // fails.
                    _settingsFile = (M3xxSettingsFile) _modelProvider.createSettingsFile(getContext(), source);
                    runStateMachine(ProcessMachineInput.SETTINGS_DATA_READ);
                }

                @Override
                public void onFailure(String message, int errorSid)
                {
                    // A failed read shows the database error page through the machine.
                    runStateMachine(ProcessMachineInput.DB_READ_ERROR);
                }
            });
    }

    //
    // startCalibrateTask
    //

    private int startCalibrateTask()
    {
        int result; // 0 = scheduled and scanning, 1 = connected
        // Restarting after a task error resets this, so the maintenance record's elapsed time
        // counts only from the latest start.
        this._calibrationStartTime = System.currentTimeMillis();
        // Counters are cleared on every start, including restarts after TASK_ERROR, so only the
        // last run's steps reach the records.
        for (int i = 0; i < _totalStepsMoved.length; i++)
        {
            this._totalStepsMoved[i] = 0;
            this._netStepsMoved[i] = 0;
        }

        BleServiceTask task = new M328CalibrateHostSequencer
            .Task(getWatchAddress(), CALIBRATE_TASK_RESPONSE_CODE);
        // The task receives the settings file read earlier; on retry it is the same file.
        task.setArgument(this._settingsFile);
        task.setNotificationTitle(R.string.notification_title_calibrating);
        task.setNotificationShowProgress(false);
        task.setRunInForeground(true);
        // Already connected: replace any existing task and start at once. Otherwise clear the
        // service, schedule the task and scan for the watch.
        if (isConnected())
        {
            scheduleTask(task, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING | BleScanService.ServiceBinder.FLAG_TASK_START_IMMEDIATE);
            result = 1;
        }
        else
        {
            // Clears the service before scheduling so the new task and scan start fresh.
            stopAndClear();
            scheduleTask(task, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING);
            // A single filter from a builder with no settings applied is passed to the scan.
            List<BleScanFilter> filters = Collections.singletonList(new BleScanFilter.Builder()
                                                                        .build());
            // The search timeout comes from an integer resource; a scan error other than adapter
            // or location ends up as SYNC_TIMEOUT.
            int searchTimeout = getContext().getResources().getInteger(R.integer.firmware_update_search_timeout);
            startScanning(filters, false, searchTimeout);
            result = 0;
        }
        return result;
    }

    //
    // Helpers
    //

    private void setErrorDisplay(boolean fromError, @StringRes int title, @StringRes int explanation, @StringRes int
        details)
    {
        // Fills the error texts, switches straight to ABORT and sets the binder again so the
        // binding refreshes; every caller passes true for fromError.
        this._displayBinder.setErrorTitle(title);
        this._displayBinder.setErrorExplanation(explanation);
        this._displayBinder.setErrorDetails(details);
        this._displayBinder.setDisplayMode(SyncDisplayBinder.DisplayMode.ABORT);
        this._displayBinder.setFailed(fromError);
        this._binding.setBinder(_displayBinder);
    }

    private MacAddress getWatchAddress()
    {
        // Null when no watch is known; the messages and task calls then get a null address.
        return (_watchID == null) ? null : _watchID.getMacAddress();
    }

    private void sendIncrementalMoveMessage(WatchHand hand, MoveDirection direction, int steps)
    {
        //Count steps.
        if (hand != null)
        {
            // Counts before sending: the total always grows by steps, and the net sum moves by
            // +steps for CW and −steps for CCW, or stays if the direction is null.
            this._totalStepsMoved[hand.ordinal()] += steps;
            if (direction != null)
            {
                this._netStepsMoved[hand.ordinal()] += (MoveDirection.CW.equals(direction)) ? steps : -steps;
            }
        }

        // Incremental move message routed to the calibration task by its response code.
        Bundle message = WatchControls.createMoveBundle(hand, direction, steps, MoveType.INCREMENTAL);
        sendTaskMessage(getWatchAddress(), CALIBRATE_TASK_RESPONSE_CODE, message);
    }

    private void sendContinuousMoveMessage(WatchHand hand, MoveDirection direction)
    {
        //Count steps.
        this._continuousMoveStartTime = System.currentTimeMillis();
        // Start time, hand and direction are kept so the steps can be estimated when the move
        // stops; the continuous message itself carries 0 steps.
        this._continuousMoveHand = hand;
        this._continuousMoveDirection = direction;
        Bundle message = WatchControls.createMoveBundle(hand, direction, 0, MoveType.CONTINUOUS);
        sendTaskMessage(getWatchAddress(), CALIBRATE_TASK_RESPONSE_CODE, message);
    }

    private void sendStopMoveMessage(WatchHand hand)
    {
        //Count steps.
        if ((hand != null) && hand.equals(this._continuousMoveHand))
        {
            // A zero start time means no continuous move has been started yet, so nothing is
            // counted.
            if (this._continuousMoveStartTime != 0)
            {
                // Steps are estimated from elapsed time: a 1500 ms hold gives round(1500 × 48 /
                // 1000) = 72 steps, added to the total and signed by direction to the net sum.
                int steps = (int) Math.round((System.currentTimeMillis() - this._continuousMoveStartTime) *
                                             CONTINUOUS_MOVE_STEPS_PER_SECOND / 1000);
                if (steps > 0)
                {
                    this._totalStepsMoved[hand.ordinal()] += steps;
                    if (this._continuousMoveDirection != null)
                    {
                        this._netStepsMoved[hand.ordinal()] += (MoveDirection.CW.equals
                                                                (this._continuousMoveDirection)) ? steps : -steps;
                    }
                }
            }
        }
        // The stop message is sent even when no steps were counted, for example when the hand
        // differs from the last continuous one.
        Bundle message = WatchControls.createMoveBundle(hand, null, 0, MoveType.STOP);
        sendTaskMessage(getWatchAddress(), CALIBRATE_TASK_RESPONSE_CODE, message);
    }

    private void setBackAffordanceVisibility(boolean visible)
    {
        // Only TitleHost activities show a back affordance; other hosts are left as they are.
        if (getActivity() instanceof TitleHost) ((TitleHost) getActivity()).showBackAffordance(visible);
    }

    private boolean isRunningInLine()
    {
        // An in-line run is one started with a context progress; it exits on success and does not
        // update watch info or the since-reset count.
        return this._contextProgress != null;
    }

    //
    // Post calibrate: record statistics, exit.
    //

    private void startStoreStatistics()
    {
        // The troubleshooting flag is cleared before the asynchronous store sets it again through
        // statisticsStoreComplete.
        this._callErrorAssist = false;
        this._calibrationCompleteTime = CanonicalTime.createFromNow();
        final CalibrationRecord.Builder crBuilder =
            new CalibrationRecord.Builder()
                .setCalibrationTime(this._calibrationCompleteTime)
                .setDeviceID(this._watchID.getDeviceId());

        // Steps and net steps are stored for every hand, including hands that were never moved.
        for (WatchHand hand : WatchHand.values())
        {
            // Java's remainder keeps the sign: a net of 250 on the hour hand stores 10, −250
            // stores −10, and 65 on the second hand stores 5.
            crBuilder.setStepsMoved(hand, this._totalStepsMoved[hand.ordinal()]);
            // Net steps are kept within one revolution: 60 steps for the second hand, 240 for the others.
            crBuilder.setNetStepsMoved(hand, this._netStepsMoved[hand.ordinal()] %
                                             ((WatchHand.SECOND.equals(hand) ? 60 : 240)));
        }

        // The maintenance record uses the same time as the calibration record, and an elapsed time
        // from the latest task start to now.
        final MaintenanceRecord.Builder mrBuilder =
            new MaintenanceRecord.Builder()
                .setEventTime(crBuilder.getCalibrationTime())
                .setEventType("CALIBRATION")
                .setWatchId(this._watchID.getDeviceId())
                .setStatus("OK")
                .setElapsedTime(System.currentTimeMillis() - _calibrationStartTime);

        Timber.e(" isFromResetAssist=" + isFromResetAssist() + "  isInLine=" + isRunningInLine());

        // Reset records supply watch info, the previous calibration and the last reset, which set
        // serial number, move counts and the since-reset count.
        M328ResetDiagnosticsHelper.readResetRecords(getActivityDatabase(), _watchID, new M328ResetDiagnosticsHelper
            .ReadResetRecordsCallback()
        {
            @Override
            public void onCompleted(M328ResetDiagnosticsHelper.ResetRecords records)
            {
                // Watch info is updated only when the database had one; both its update and
                // calibration times become the completion time.
                WatchInfo watchInfo = null;
                if (records.getWatchInfo() != null)
                {
                    crBuilder.setSerialNumber(records.getWatchInfo().getSerialNumber());
                    watchInfo =
                        new WatchInfo
                            .Builder(records.getWatchInfo())
                            .setTimeUpdated(_calibrationCompleteTime)
                            .setTimeCalibrated(_calibrationCompleteTime)
                            .build();
                }

                // Runs from reset assist or in-line add nothing to the since-reset count.
                boolean updateCalibrationsSinceReset = (!isFromResetAssist() && !isRunningInLine());

                if (records.getCalibrationRecord() != null)
                {
                    // increments move count if there are steps.
                    for (WatchHand hand : WatchHand.values())
                    {
                        // Each hand's count of times moved grows by one only if it moved this run,
                        // e.g. a previous 4 with 12 steps now gives 5, with 0 steps stays 4.
                        crBuilder.setTotalTimesMoved(hand, records.getCalibrationRecord().getTotalTimesMoved(hand) +
                                                           (crBuilder.getStepsMoved(hand) > 0 ? 1 : 0));
                    }

                    // A reset file read after the last calibration means a reset has happened
                    // since, so the count restarts at 1 (or 0 when not counted).
                    if ((records.getWatchResetRecord() != null) &&
                        (records.getWatchResetRecord().getFileReadTime().compareTo(records.getCalibrationRecord().getCalibrationTime()) > 0))
                    {
                        // A reset happened after the last calibration, so restart the count.
                        crBuilder.setCalibrationsSinceLastReset(updateCalibrationsSinceReset ? 1 : 0);
                    }
                    else
                    {
                        // Otherwise add to the previous count.
                        crBuilder.setCalibrationsSinceLastReset((updateCalibrationsSinceReset ? 1 : 0) + records.getCalibrationRecord().getCalibrationsSinceLastReset());
                    }
                }
                else
                {
                    // first time ever to be calibrated
                    for (WatchHand hand : WatchHand.values())
                    {
                        // With no previous record, a hand counts as moved once if it took any
                        // steps.
                        crBuilder.setTotalTimesMoved(hand,
                                                     crBuilder.getStepsMoved(hand) > 0 ? 1 : 0);
                    }
                    crBuilder.setCalibrationsSinceLastReset(updateCalibrationsSinceReset ? 1 : 0);
                }

                final CalibrationRecord newCalibrationRecord = crBuilder.build();
                // Troubleshooting is offered only when a reset record exists and the since-reset
                // count reaches the threshold the helper reads for the context.
                final boolean showTroubleshooting =
                    (records.getWatchResetRecord() != null) &&
                    (newCalibrationRecord.getCalibrationsSinceLastReset() >= M328ResetDiagnosticsHelper
                        .getNumCalibrationsSinceResetToTroubleshoot(getContext()));

                // Calibration, maintenance and watch info records are written together; watch info
                // is passed as null for in-line runs.
                ActivityDatabaseHelper.writeRecords(getActivityDatabase(), new ActivityDatabaseHelper.RecordWriteCallback()
                {
                    @Override
                    public void onComplete()
                    {
                        statisticsStoreComplete(showTroubleshooting);
                    }

                    @Override
                    public void onFailure(String message, int errorSid)
                    {
                        // A failed write still finishes the flow, only without offering
                        // troubleshooting.
                        statisticsStoreComplete(false);
                    }
                }, newCalibrationRecord, mrBuilder.build(), isRunningInLine() ? null : watchInfo);
            }

            @Override
            public void onFailure(String message, int errorSid)
            {
                // A failed reset-records read skips writing entirely and finishes without
                // troubleshooting.
                statisticsStoreComplete(false);
            }
        });
        // The state is set after the read starts; STATISTICS_STORE_COMPLETE is acted on only in
        // STORING_STATISTICS.
        this._processState = ProcessState.STORING_STATISTICS;
    }

    private void statisticsStoreComplete(boolean shouldCallTroubleShooting)
    {
        Timber.i("statisticsStoreComplete, callErrorAssist=%b", shouldCallTroubleShooting);
        // Stored before the input is fed, since the STORING_STATISTICS branch reads it to decide
        // whether to open reset assist.
        this._callErrorAssist = shouldCallTroubleShooting;
        runStateMachine(ProcessMachineInput.STATISTICS_STORE_COMPLETE);
    }

    private boolean isFromResetAssist()
    {
        Bundle args = getArguments();
        // True only when the context argument names ResetAssistFragment's class; with no arguments
        // or no context key it is false.
        return (args == null) ? false : ResetAssistFragment.class.getName().equals(args.getString("com.belretec.activity.FragmentArgs.ARG_CONTEXT"));
    }

    //
    // Helper classes
    //

    private enum ProcessState
    {
        /**
         * Each state carries its progress-bar percentage, rising from 5 while initializing to 100
         * when complete; runStateMachine applies it after every input.
         */
        INITIALIZING(5),
        READING_SETTINGS_DATA(10),
        WAITING_FOR_ADVERTISEMENT(15),
        WAITING_FOR_WATCH_READY(20),
        QUERYING_USER(30),
        CALIBRATING_HOUR(40),
        CALIBRATING_MINUTE(50),
        CALIBRATING_SECOND(60),
        CALIBRATING_SUBDIAL(70),
        UPDATING_WATCH_TIME(85),
        STORING_STATISTICS(95),
        CALIBRATION_COMPLETE(100),
        /**
         * Error states show an empty bar unless an in-line context progress overrides it.
         */
        PROCESS_ERROR(0),
        STARTUP_ERROR(0);

        private final int _progress;

        ProcessState(int progress)
        {
            this._progress = progress;
        }

        public int getProgress()
        {
            return this._progress;
        }
    }

    /**
     * Inputs come from service callbacks, the database read, binder clicks, the move buttons and
     * the delayed INIT in startUpdateSettings.
     */
    private enum ProcessMachineInput
    {
        INIT,
        SETTINGS_DATA_READ,
        WATCH_READY,
        TASK_CONNECTED,
        TASK_COMPLETE,
        TASK_ERROR,
        CONTINUE_CLICKED,
        CANCEL_CLICKED,
        FINISHED_CLICKED,
        RETRY_CLICKED,
        BACK_CLICKED,
        PLUS_CLICKED,
        MINUS_CLICKED,
        PLUS_HOLD_DOWN,
        MINUS_HOLD_DOWN,
        PLUS_UP,
        MINUS_UP,
        SYNC_TIMEOUT,
        DB_READ_ERROR,
        STATISTICS_STORE_COMPLETE
    }

    // Used by binding directive.
    public class DisplayBinder extends SyncDisplayBinder
    {
        /**
         * Read by the layout through isAllowSkip; false when calibration is forced.
         */
        private boolean _allowSkip;

        public DisplayBinder(View view)
        {
            super(view);
        }

        @Override
        @Keep
        public void onCancelClicked(View view)
        {
            // Cancel on the question screen skips calibration or restarts, depending on the
            // previous input.
            runStateMachine(ProcessMachineInput.CANCEL_CLICKED);
        }

        @Override
        @Keep
        public void onContinueClicked(View view)
        {
            // Continue advances the hand steps, or leaves the question screen for the hour hand.
            runStateMachine(ProcessMachineInput.CONTINUE_CLICKED);
        }

        @Override
        @Keep
        public void onFinishedClicked(View view)
        {
            // Finished closes the dialog from the complete and error screens.
            runStateMachine(ProcessMachineInput.FINISHED_CLICKED);
        }

        @Override
        @Keep
        public void onRetryClicked(View view)
        {
            // Retry is acted on only in the error states.
            runStateMachine(ProcessMachineInput.RETRY_CLICKED);
        }

        @Override
        @Keep
        public void onGetHelpClicked(View view)
        {
            // Opens the help activity for a result with REQUEST_GET_HELP.
            M328CalibrateDialogFragment.this.startActivityForResult(GetHelpActivity.getStartIntent(getContext()), REQUEST_GET_HELP);
        }

        @Override
        @Keep
        protected Context getContext()
        {
            // The binder's context is the fragment's context.
            return M328CalibrateDialogFragment.this.getContext();
        }

        public void onButtonAction(View view, int action)
        {
            // Buttons on the layout call this with the view and action, which onMoveButtonAction
            // maps to process inputs.
            M328CalibrateDialogFragment.this.onMoveButtonAction(view, action);
        }

        public boolean isPlusEnabled()
        {
            // Lets the layout enable the move buttons by the current hand step and the watch's
            // readiness.
            return M328CalibrateDialogFragment.this.isPlusEnabled();
        }

        public boolean isMinusEnabled()
        {
            return M328CalibrateDialogFragment.this.isMinusEnable();
        }

        @Keep
        public boolean isAllowSkip()
        {
            return _allowSkip;
        }

        public void setAllowSkip(boolean value)
        {
            this._allowSkip = value;
        }
    }
}
