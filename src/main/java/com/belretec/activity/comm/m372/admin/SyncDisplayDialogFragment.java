/*
 * Drives the on-screen steps of a watch admin flow (sync instructions, progress, errors) through a
 * data-binding layout whose state lives in a DisplayBinder. onCreate reads the watch ID from the
 * arguments, onCreateView builds the binder and restores any saved state, and onStart and onStop
 * start and stop it. Two asynchronous signals must both arrive before work begins: the BLE service
 * connection and the activity database connection with its watch info lookup. Each sets its own
 * flag, and whichever comes last calls the subclass's onServicesConnected. Subclasses then change
 * screens through setDisplayMode and setErrorDisplay and handle the button clicks that the binder
 * forwards to them.
 */
package com.belretec.activity.comm.m372.admin;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.ble.BaseBleServiceDialogFragment;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.databinding.FragmentSyncDisplayBinding;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.functions.help.GetHelpActivity;
import com.belretec.activity.logging.LogAppState;

import java.util.List;

import timber.log.Timber;

/**
 * This is a base class used for fragments which walk the user through admin
 * functions of the watch
 */
@SuppressWarnings({"deprecation", "unused"})
public abstract class SyncDisplayDialogFragment extends BaseBleServiceDialogFragment {
    // Key under which the binder's own state is nested as a separate Bundle inside the fragment's
    // saved state.
    private static final String STATE_BINDER_STATE = "com.belretec.activity.comm.m372.admin.SyncDisplayDialogFragment.STATE_BINDER_STATE";
    // Request code used when the help screen is opened from the binder's get-help button.
    private static final int REQUEST_GET_HELP = 438;
    // Taken from the fragment arguments. The object passed in may already be a full WatchInfo,
    // which onActivityDatabaseConnected checks for first.
    private WatchID _watchID;
    // Resolved in onActivityDatabaseConnected and null until then. It stays null if no stored
    // watch matches the device ID or the database read fails.
    private WatchInfo _watchInfo;
    private WatchModelProvider _modelProvider;
    private FragmentSyncDisplayBinding _binding;
    private DisplayBinder _displayBinder;
    // Together with _serviceConnected, gates onServicesConnected, which runs only when both are
    // true.
    private boolean _dbConnected;
    private boolean _serviceConnected;
    // Held so that setDisplayMode can start and stop the image if it is an AnimationDrawable.
    private Drawable _syncInstructionsDrawable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // When the arguments or this key are missing, _watchID stays null, and
        // onActivityDatabaseConnected then only logs an error and never sets _dbConnected.
        if(args != null && args.containsKey("com.belretec.activity.FragmentArgs.WATCH_ID")) {
            _watchID = args.getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
            if(_watchID != null) {
                // Resolved here, before onCreateView, so that the sync instructions image can be
                // loaded. It is looked up again once the database connects.
                _modelProvider = FeatureManager.getInstance().getModelProvider(_watchID.getModelNumber());
            }
            Timber.i("onCreate, watchID=" + _watchID);
        }

        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle binderState = new Bundle();
        // Depends on onCreateView having already created _displayBinder.
        _displayBinder.saveInstanceState(binderState);
        outState.putBundle(STATE_BINDER_STATE, binderState);
    }

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentSyncDisplayBinding.inflate(inflater, container, false);
        _displayBinder = new DisplayBinder(_binding.getRoot());
        _binding.setBinder(_displayBinder);
        // The context progress falls back to 0 when there are no arguments or the key is absent.
        _binding.setContextProgress(getArguments() != null ? getArguments().getInt("com.belretec.activity.FragmentArgs.CONTEXT_PROGRESS", 0) : 0);
        if(savedInstanceState != null) {
            Bundle binderState = savedInstanceState.getBundle(STATE_BINDER_STATE);
            if(binderState != null) {
                // Restores the earlier display mode and texts. The ready flag is still cleared
                // afterwards in both branches.
                _displayBinder.restoreInstanceState(binderState);
            }
            _displayBinder.setReady(false);
        }
        else {
            // A fresh start begins with no step shown until a subclass picks a mode.
            _displayBinder.setDisplayMode(SyncDisplayBinder.DisplayMode.NONE);
            _displayBinder.setReady(false);
        }

        if(_modelProvider != null) {
            // The image comes from the model provider, and setDisplayMode controls its animation
            // later. If the provider is null, the layout's default image is left as it is.
            _syncInstructionsDrawable = _modelProvider.getSyncInstructionsImage(getContext());
            ImageView imageView = (ImageView) _binding.getRoot().findViewById(R.id.syncInstructionsImage);
            imageView.setImageDrawable(_syncInstructionsDrawable);
        }

        return _binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The binder's start and stop follow the visible lifecycle. onDetach calls stop a second
        // time.
        _displayBinder.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        _displayBinder.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _displayBinder.stop();
    }

    @Override
    protected void onServiceConnected() {
        Timber.i("---- service connected");
        // Records this signal first, then proceeds only if the database side has already reported
        // ready.
        _serviceConnected = true;
        if(_dbConnected) onServicesConnected();
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase db, ActivityDataOverview data) {
        super.onActivityDatabaseConnected(db, data);
        Timber.i("----- db Connected");

        if(_watchID != null) {
            // The provider is handed to the binding so that the layout can pull model-specific
            // texts and images.
            _modelProvider = FeatureManager.getInstance().getModelProvider(_watchID.getModelNumber());
            _binding.setProvider(_modelProvider);

            // Watch info is resolved in one of three ways: the ID itself is a WatchInfo; the
            // overview's current watch has the same device ID; or the stored watch infos are
            // searched asynchronously.
            if (_watchID instanceof WatchInfo) {
                _watchInfo = (WatchInfo) _watchID;
            }
            else if (data.getCurrentWatchInfo() != null && data.getCurrentWatchInfo().getDeviceId().equals(_watchID.getDeviceId())) {
                _watchInfo = data.getCurrentWatchInfo();
            }
            else {
                _watchInfo = null;
                // Reads all stored watch infos and keeps the first one whose device ID matches. On
                // both success and failure _dbConnected is set, so a list with no match, or a read
                // error, still reaches onServicesConnected with _watchInfo null.
                db.getWatchInfos(false, new ActivityDatabase.WatchInfosCallback() {
                    @Override
                    public void onSuccess(List<WatchInfo> watchInfos) {
                        for (WatchInfo wi : watchInfos) {
                            if (wi.getDeviceId().equals(_watchID.getDeviceId())) {
                                _watchInfo = wi;
                                break;
                            }
                        }
                        _dbConnected = true;
                        if (_serviceConnected)
                            onServicesConnected();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        Timber.e("error reading watch infos from DB, msg=" + message);
                        _dbConnected = true;
                        if (_serviceConnected)
                            onServicesConnected();
                    }
                });
            }
            // For the two synchronous branches, readiness is signalled at once. In the
            // asynchronous branch _watchInfo was just set to null, so the callback reports
            // readiness instead.
            if (_watchInfo != null) {
                _dbConnected = true;
                if (_serviceConnected) onServicesConnected();
            }
        }
        else {
            Timber.e("onActivityDatabaseConnected: watchId==null");
        }
    }

    // Called by whichever of onServiceConnected or the database path sets the second of the two
    // flags.
    abstract public void onServicesConnected();

    abstract public void onContinueClicked(View view);

    abstract public void onCancelClicked(View view);

    abstract public void onRetryClicked(View view);

    abstract public void onFinishedClicked(View view);

    protected void setDisplayMode(SyncDisplayBinder.DisplayMode mode) {
        _displayBinder.setDisplayMode(mode);
        // Entering PROCESSING resets the progress before the binder is rebound, so the view starts
        // from a fresh progress state.
        if(SyncDisplayBinder.DisplayMode.PROCESSING.equals(mode)) _displayBinder.initProgress();
        _binding.setBinder(_displayBinder);
        // The animation plays only in START mode and is stopped in every other mode. The
        // instanceof check also excludes a null drawable.
        if(_syncInstructionsDrawable != null && _syncInstructionsDrawable instanceof AnimationDrawable) {
            if(SyncDisplayBinder.DisplayMode.START.equals(mode)) {
                ((AnimationDrawable) _syncInstructionsDrawable).start();
            }
            else ((AnimationDrawable) _syncInstructionsDrawable).stop();
        }
    }

    protected void setSyncTimeoutErrorDisplay() {
        // The timeout screen is a failure that is not fatal and is marked as an error. Its details
        // come from the model provider, so a provider must have been resolved.
        setErrorDisplay(true, false, true, R.string.title_search_timeout,
                R.string.firmware_update_error_didnt_find_watch,
                getModelProvider().getSyncTimeoutInstructionsText(getContext()));
    }

    protected void setErrorDisplay(boolean isFailure, boolean isFatal, @StringRes int errorTitleResId, @StringRes int errorExplanationResId, @StringRes int errorDetailsResId) {
        // In this short form, isError simply mirrors isFailure. A details resource of 0 shows
        // empty text instead of loading resource 0.
        setErrorDisplay(isFailure, isFatal, isFailure, errorTitleResId, errorExplanationResId, errorDetailsResId == 0 ? "" : getText(errorDetailsResId));
    }

    protected void setErrorDisplay(boolean isFailure, boolean isFatal, boolean isError, @StringRes int errorTitleResId, @StringRes int errorExplanationResId, @StringRes int errorDetailsResId) {
        setErrorDisplay(isFailure, isFatal, isError, errorTitleResId, errorExplanationResId, errorDetailsResId == 0 ? "" : getText(errorDetailsResId));
    }

    // Unlike the six-argument form below, this overload never touches the binder's error flag, so
    // that flag keeps its previous value.
    protected void setErrorDisplay(boolean isFailure, boolean isFatal, @StringRes int errorTitleResId, @StringRes int errorExplanationResId, CharSequence errorDetails) {
        _displayBinder.setErrorTitle(errorTitleResId);
        _displayBinder.setErrorExplanation(errorExplanationResId);
        _displayBinder.setErrorDetails(errorDetails);
        _displayBinder.setDisplayMode(SyncDisplayBinder.DisplayMode.ABORT);
        _displayBinder.setFailed(isFailure);
        _displayBinder.setFatal(isFatal);
        _binding.setBinder(_displayBinder);
    }

    protected void setErrorDisplay(boolean isFailure, boolean isFatal, boolean isError, @StringRes int errorTitleResId, @StringRes int errorExplanationResId, CharSequence errorDetails) {
        _displayBinder.setErrorTitle(errorTitleResId);
        _displayBinder.setErrorExplanation(errorExplanationResId);
        _displayBinder.setErrorDetails(errorDetails);
        // Every error screen switches to ABORT mode. Rebinding afterwards pushes all the updated
        // fields to the layout at once.
        _displayBinder.setDisplayMode(SyncDisplayBinder.DisplayMode.ABORT);
        _displayBinder.setIsError(isError);
        _displayBinder.setFailed(isFailure);
        _displayBinder.setFatal(isFatal);
        _binding.setBinder(_displayBinder);
    }

    protected DisplayBinder getDisplayBinder() {
        return _displayBinder;
    }

    protected WatchInfo getWatchInfo() {
        return _watchInfo;
    }

    protected WatchID getWatchID() {
        return _watchID;
    }

    protected WatchModelProvider getModelProvider() {
        return _modelProvider;
    }

    protected boolean isRunningInline() {
        // Inline means this activity was started for a result. Callers should only use it while
        // the fragment is attached to an activity.
        return getActivity().getCallingActivity() != null;
    }

    @Nullable
    protected MacAddress getWatchAddress() {
        // Null until the watch info has been resolved, and also when no stored watch matched.
        return _watchInfo == null ? null : _watchInfo.getMacAddress();
    }

    /**
     * @return true if the expected address is available and equal to the parameter
     */
    protected boolean checkWatchAddress(@Nullable MacAddress deviceAddress) {
        // Before the watch info is resolved, every address compares false, so scan results cannot
        // match early.
        return (deviceAddress != null && deviceAddress.equals(getWatchAddress()));
    }

    /**
     * Handle state updates for the binder
     */
    protected class DisplayBinder extends SyncDisplayBinder {
        public DisplayBinder(View targetView) {
            super(targetView);
        }

        @Override @Keep
        protected Context getContext() {
            // Layout code that asks the binder for a Context gets the fragment's Context, which is
            // null while the fragment is detached.
            return SyncDisplayDialogFragment.this.getContext();
        }

        @Override @Keep
        public void onContinueClicked(View view) {
            // Each click handler forwards to the fragment's abstract method, so the layout binds
            // to the binder while the behaviour lives in the subclass. @Keep stops code shrinking
            // from removing or renaming these methods.
            SyncDisplayDialogFragment.this.onContinueClicked(view);
        }
        @Override @Keep
        public void onCancelClicked(View view) {
            SyncDisplayDialogFragment.this.onCancelClicked(view);
        }
        @Override @Keep
        public void onRetryClicked(View view) {
            SyncDisplayDialogFragment.this.onRetryClicked(view);
        }
        @Override @Keep
        public void onFinishedClicked(View view) {
            SyncDisplayDialogFragment.this.onFinishedClicked(view);
        }
        @Override @Keep
        public void onGetHelpClicked(View view) {
            // Get help is handled the same way for every subclass: it opens the help activity with
            // REQUEST_GET_HELP.
            SyncDisplayDialogFragment.this.startActivityForResult(GetHelpActivity.getStartIntent(getContext()), REQUEST_GET_HELP);
        }
    }
}
