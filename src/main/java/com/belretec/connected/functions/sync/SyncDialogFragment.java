/*
 * Shows a full-screen dialog, pinned to the bottom, that runs a watch sync through a
 * model-specific child synchronizer fragment and shows its progress. The child reports back
 * through the SynchronizationCompleteListener methods here, which update the view and forward
 * completion, progress and failure to the host activity when it implements the same listener. The
 * activity database can arrive before or after the child exists, so it is cached and handed over
 * on both paths. A completion without metadata starts a forced firmware update, and the update's
 * result restarts the child sync with the connection kept. The progress message and percent are
 * saved and restored across recreation.
 */
package com.belretec.connected.functions.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.errors.DefaultErrorMapper;
import com.belretec.activity.errors.ErrorInfo;
import com.belretec.activity.errors.ErrorMapper;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.firmware.FirmwareUpdaterConst;
import com.belretec.activity.operations.BaseSynchronizerFragment;
import com.belretec.activity.operations.SynchronizationCompleteListener;
import com.belretec.connected.R;
import com.belretec.connected.databinding.FragmentSyncDialogBinding;
import com.belretec.utility.stats.ProgressSmoother;

import timber.log.Timber;

/**
 * Sync dialog.
 */
public class SyncDialogFragment extends DialogFragment
        implements SynchronizationCompleteListener, ActivityDatabaseConsumer {

    /**
     * Key under which createInstance stores the WatchInfo; getWatchInfo reads it back.
     */
    private static final String ARG_WATCH_INFO = "com.belretec.connected.functions.sync.SyncDialogFragment.ARG_WATCH_INFO";
    /**
     * Tag for the child synchronizer, used to find it again after recreation instead of creating a
     * duplicate.
     */
    private static final String SYNC_FRAGMENT_TAG = "SYNC_FRAGMENT";
    private static final String STATE_PROGRESS_MESSAGE = "com.belretec.connected.functions.sync.SyncDialogFragment.STATE_PROGRESS_MSG";
    private static final String STATE_PROGRESS_PERCENT = "com.belretec.connected.functions.sync.SyncDialogFragment.STATE_PROGRESS_PERCENT";

    /**
     * Request code for the firmware update launch, matched in onActivityResult.
     */
    private static final int FIRMWARE_UPDATE_REQUEST_CODE = 27;

    private FragmentSyncDialogBinding _binding;

    private BaseSynchronizerFragment _syncFragment;

    private ActivityDatabase _activityDatabase;

    private WatchInfo _watchInfo;
    private String _progressMessage;
    /**
     * Last reported percent in the range 0..100, saved in onSaveInstanceState.
     */
    private int _percentComplete;

    /**
     * Device info from onEvaluateDeviceInfo, passed to the firmware update screen; it stays null
     * if the child never reported any.
     */
    private CommonDeviceInfo _commonDeviceInfo;

    /**
     * Smooths progress jumps before they reach the bar; it is started and stopped with the
     * fragment in onStart and onStop.
     */
    private ProgressSmoother _smoother;

    private int _mSyncSetting;


    /**
     * Keeping the watch info in the arguments bundle lets it survive recreation, unlike a field
     * set after construction.
     */
    public static SyncDialogFragment createInstance(@NonNull WatchInfo info) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_WATCH_INFO, info);
        SyncDialogFragment frag = new SyncDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("onCreate id=%d, savedState==%s", System.identityHashCode(this), savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A transparent window background leaves only the layout's own content visible, and bottom
        // gravity anchors the dialog to the bottom of the screen.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent)));
        }
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        return dialog;
    }

    @Override
    public int getTheme() {
        return super.getTheme();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Timber.i("=---- onCreateView %d", System.identityHashCode(this));
        // The layout receives this fragment so its bindings can call methods on it.
        _binding = FragmentSyncDialogBinding.inflate(inflater, container, false);
        _binding.setFragment(this);

        // Spins the sync button around its own centre, one full turn every 2000 ms, forever; the
        // linear interpolator keeps the speed constant.
        RotateAnimation rotate = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        _binding.syncFab.setAnimation(rotate);

        // A max of 1000 gives the bar tenths-of-a-percent resolution; both the smoother callback
        // and the restored percent scale into this range.
        _binding.syncPercentProgressBar.setMax(1000);


        _smoother = new ProgressSmoother(_binding.getRoot(), new ProgressSmoother.ProgressChangeListener() {
            @Override
            public void onProgressChange(double in_progressIn01) {
                // The smoother reports a fraction from 0 to 1; for example, 0.425 becomes 425 of
                // 1000.
                _binding.syncPercentProgressBar.setProgress((int)(1000 * in_progressIn01));
            }
        });

        return _binding.getRoot();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a first creation builds the child synchronizer; after recreation the child
        // FragmentManager has already restored it, so it is only looked up by tag.
        if (savedInstanceState == null) {

            // create a sync fragment
            if (getWatchInfo() != null) {
                createModelSyncFragment(getWatchInfo());
            } else {
                Timber.e("WatchID not set!");
            }
        } else {
            // exists
            _syncFragment = (BaseSynchronizerFragment) getChildFragmentManager()
                    .findFragmentByTag(SYNC_FRAGMENT_TAG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that onViewStateRestored can put the message and bar back after recreation.
        outState.putString(STATE_PROGRESS_MESSAGE, _progressMessage);
        outState.putInt(STATE_PROGRESS_PERCENT, _percentComplete);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            _progressMessage = savedInstanceState.getString(STATE_PROGRESS_MESSAGE);
            _percentComplete = savedInstanceState.getInt(STATE_PROGRESS_PERCENT);
            if (_progressMessage != null) {
                _binding.progressMessageView.setText(_progressMessage);
            }
            // The percent 0..100 is scaled by 10 to match the bar max of 1000, so 42 becomes 420;
            // a zero percent leaves the bar untouched.
            if (_percentComplete != 0) {
                _binding.syncPercentProgressBar.setProgress(_percentComplete * 10);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (_smoother != null) {
            _smoother.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (_smoother != null) {
            _smoother.stop();
        }
    }

    @Override
    public void onResume() {
        Timber.i("--- onResume: %d", System.identityHashCode(this));
        // When shown as a dialog, the window is stretched to fill the screen on each resume, once
        // the dialog window exists.
        if (getShowsDialog()) {
            if (getDialog() != null && getDialog().getWindow() != null) {
                WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                getDialog().getWindow().setAttributes(params);
            }
        }
        super.onResume();
        LogAppState.Log(getContext(), this.getClass().getSimpleName());
    }

    /**
     * Looks up the model provider by model number and asks it for a BLE synchronizer. An unknown
     * model, or a model without sync support, goes to onSyncFailure, which shows the error dialog
     * and dismisses this one. Otherwise the child is added under SYNC_FRAGMENT_TAG. Returns true
     * only when the child was added; onActivityCreated ignores the result.
     */
    private boolean createModelSyncFragment(WatchInfo watchInfo) {

        boolean success = false;
        WatchModelProvider provider = FeatureManager.getInstance().getModelProvider(watchInfo.getModelNumber());
        if (provider == null) {
            onSyncFailure(false, R.string.error_watch_model_not_recognized, watchInfo.getModelNumber());
        } else {
            _syncFragment = provider.getSynchronizerFragment(getContext(), watchInfo, CommModality.BLE, BaseSynchronizerFragment.OPTION_CHECK_DEVICE_INFO);
            if (_syncFragment == null) {
                onSyncFailure(false, R.string.error_watch_model_sync_not_supported, watchInfo.getModelNumber());
            } else {
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.model_sync_fragment, _syncFragment, SYNC_FRAGMENT_TAG);
                ft.commit();

                // because the activity database may be sent to the child before it's instantiated, 
                // send it here.  Whether or not this has an effect is determined by the sync fragment.
                if (_activityDatabase != null) {
                    _syncFragment.onActivityDatabaseAvailable(_activityDatabase);
                }
                success = true;
            }
        }
        return success;
    }

    @Override
    public EvaluationResults onEvaluateDeviceInfo(CommonDeviceInfo info) {
        Timber.i("onDeviceInfoAvailable: %s", info);
        _commonDeviceInfo = info;
        EvaluationAction action = (info != null &&  Boolean.TRUE.equals(info.isInBootloaderMode()))
                ? EvaluationAction.STOP_KEEP_CONNECTION : EvaluationAction.CONTINUE;
        return new EvaluationResults(action, 0, null);
    }

    @Override
    public void onSyncCompleted(SynchronizationMetadata metadata) {
        if (metadata != null) {
            Activity activity = this.getActivity();
            if (activity != null && activity instanceof SynchronizationCompleteListener) {
                ((SynchronizationCompleteListener) activity).onSyncCompleted(metadata);
            }
            Timber.i("=== sync completed, calling dismiss");
            dismiss();
        } else {
            // no metadata: the watch needs a firmware update before syncing
            Bundle args = new Bundle();
            // The device info and watch ID are the ones captured earlier in onEvaluateDeviceInfo
            // and from the fragment arguments.
            args.putParcelable("com.belretec.activity.FragmentArgs.DEVICE_INFO", _commonDeviceInfo);
            args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", getWatchInfo());
            args.putInt("com.belretec.activity.FragmentArgs.CONTEXT_PROGRESS", 100);
            args.putBoolean("com.belretec.activity.FragmentArgs.ARG_FORCE", true);
            Intent intent = AdminActivity.createStartIntent(
                    getContext(), getWatchInfo(), WatchModelProvider.AdminFunction.FIRMWARE_UPDATE, args);
            // Started from the fragment so the result comes back to this fragment's
            // onActivityResult under FIRMWARE_UPDATE_REQUEST_CODE.
            startActivityForResult(intent, FIRMWARE_UPDATE_REQUEST_CODE);
        }
    }

    @Override
    public void onSyncProgress(String message, int percent_complete) {
        // Expects the view to exist, because _binding and _smoother are created only in
        // onCreateView. The percent goes to the smoother as a value out of 100, and it is also
        // recorded for saved state.
        _binding.progressMessageView.setText(message);
        _smoother.setProgressIn(percent_complete, 100);
        _progressMessage = message;
        _percentComplete = percent_complete;
        Activity activity = this.getActivity();
        if (activity != null && activity instanceof SynchronizationCompleteListener) {
            ((SynchronizationCompleteListener) activity).onSyncProgress(message, percent_complete);
        }
    }

    @Override
    public void onSyncStateChange(SyncState state) {
        // Not used by this dialog
    }

    @Override
    public void onSyncFailure(boolean user_cancelled, @StringRes int in_errorSid, String in_errorMsgArg) {
        if (getContext() != null) {
            if (!user_cancelled) {
                // Maps the raw error string and argument, together with the watch, into an
                // ErrorInfo that drives the error dialog's message and buttons.
                ErrorInfo errorInfo = getErrorMapper().mapError(in_errorSid, in_errorMsgArg, getWatchInfo());
                SyncErrorDialogFragment errorDialogFragment = SyncErrorDialogFragment.createInstance(getWatchInfo(), errorInfo);
                // The error dialog is shown on the activity's fragment manager rather than the
                // child manager, so it stays up after this dialog dismisses.
                errorDialogFragment.show(getActivity().getSupportFragmentManager(), "SYNC_ERROR");
            }

            // forward result to real listener
            Activity activity = this.getActivity();
            if (activity != null && activity instanceof SynchronizationCompleteListener) {
                ((SynchronizationCompleteListener) activity).onSyncFailure(user_cancelled, in_errorSid, in_errorMsgArg);
            }
            dismiss();
        }
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase in_database, ActivityDataOverview in_overview) {
        Timber.i("onActivityDatabaseConnected");
        _activityDatabase = in_database;
        if (_syncFragment != null) {
            _syncFragment.onActivityDatabaseAvailable(in_database);
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String message, int code) {
    }

    @Override
    public void onActivityDatabaseChanged(
            ActivityDatabase in_activityDatabase, ActivityDataOverview overview, Class<?>[] dataTypeChanges) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Timber.i("---- on dismiss  %d", System.identityHashCode(this));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Timber.i("---- onCancel %d", System.identityHashCode(this));
        if (_syncFragment != null) {
            _syncFragment.onCancel();
        }
    }

    protected ErrorMapper getErrorMapper() {
        // Protected, so a subclass can supply a different mapping of sync errors to displayed
        // information.
        return DefaultErrorMapper.getInstance(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.i("onActivityResult, resultCode=%d", requestCode);
        
        switch (requestCode) {
            case FIRMWARE_UPDATE_REQUEST_CODE:
                switch (resultCode) {
                    case FirmwareUpdaterConst.RESULT_SUCCEEDED:
                    case FirmwareUpdaterConst.RESULT_UPDATE_NOT_NEEDED:
                        // restart sync
                        restartAfterFirmwareUpdate();
                        break;
                    case FirmwareUpdaterConst.RESULT_CANCELED:
                        Timber.i("--- user cancelled firmware update");
                        // restart sync
                        restartAfterFirmwareUpdate();
                        break;
                    case FirmwareUpdaterConst.RESULT_FAILED:
                        restartAfterFirmwareUpdate();
                        break;
                    case FirmwareUpdaterConst.RESULT_FAILED_FATAL:
                        dismiss();
                        break;
                    default:
                        Timber.e("-- Unrecognized response code");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
    
        }
    }

    private void restartAfterFirmwareUpdate() {
        Timber.i("---- restarting");
        // Needs a child synchronizer to exist; OPTION_KEEP_CONNECTION reuses the BLE connection
        // rather than reconnecting to the watch.
        _syncFragment.restart(BaseSynchronizerFragment.OPTION_KEEP_CONNECTION);
    }

    private WatchInfo getWatchInfo() {
        // Read lazily from the arguments and cached; this works only for instances made through
        // createInstance.
        if (_watchInfo == null) {
            _watchInfo = getArguments().getParcelable(SyncDialogFragment.ARG_WATCH_INFO);
        }
        return _watchInfo;
    }


}
