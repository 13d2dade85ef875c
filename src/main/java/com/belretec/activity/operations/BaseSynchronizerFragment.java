/*
 * Hosts the UI and reporting side of a watch synchronization. onCreate reads the target WatchID
 * from the arguments and resolves its model provider, onCreateView binds both to the layout, and
 * subclasses drive the sync through the protected report methods. Each report method forwards to a
 * SynchronizationCompleteListener found by FragmentResponder, and progress, completion and errors
 * also update the binding's working flag. Display-state changes delay the searching indicator so
 * that brief searches never show it. The binding exists only after onCreateView, so state and
 * report calls must come after it.
 */
package com.belretec.activity.operations;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.packets.SyncProvider;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.databinding.FragmentBaseSynchronizerBinding;
import com.belretec.utility.fragments.FragmentResponder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import timber.log.Timber;

/**
 * Base class for watch synchronization fragments
 */
public abstract class BaseSynchronizerFragment extends Fragment {
    /**
     * Marks int parameters that take the OPTION_ flags below, and with SOURCE retention it exists
     * only in source. The flags are single bits and can be OR-ed, e.g. OPTION_CHECK_DEVICE_INFO |
     * OPTION_KEEP_CONNECTION is 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SyncOptions {}
    /** Connect and verify device info */
    public static final int OPTION_CHECK_DEVICE_INFO = (1 << 0);
    /** Do not disconnect */
    public static final int OPTION_KEEP_CONNECTION = (1 << 1);
    /** Perform initial sync */
    public static final int OPTION_INITIAL_SYNC = (1 << 3);

    /**
     * Bundle key for the int of OPTION_ flags; this class does not read it.
     */
    public static final String ARG_OPTIONS = "com.belretec.activity.operations.BaseSynchronizerFragment.ARG_OPTIONS";
    /**
     * Bundle key for the Parcelable WatchID, which onCreate requires.
     */
    public static final String ARG_WATCH_ID = "com.belretec.activity.operations.BaseSynchronizerFragment.ARG_WATCH_ID";

    // Delay before displaying "searching" state
    private static final long SEARCH_STATUS_DELAY_MS = 1_500L;

    private WatchID _watchID;
    private WatchModelProvider _modelProvider;
    private FragmentBaseSynchronizerBinding _binding;
    private ActivityDatabase _activityDatabase;
    /**
     * Holds the listener's answer set inside reportDeviceInfo's anonymous responder, which cannot
     * assign a local variable.
     */
    private SynchronizationCompleteListener.EvaluationResults _actionResponse;
    /**
     * Searching flag that the delayed runnable applies when it fires; later state changes
     * overwrite it before then.
     */
    private boolean _displaySearching;
    public int _syncSetting;
    /**
     * Highest progress reported so far; reportProgress never lets it drop, and restart resets it
     * to 0.
     */
    private int _lastProgress = 0;

    /**
     * getArguments() must be non-null and carry ARG_WATCH_ID. A missing WatchID, or a model number
     * with no provider, throws IllegalArgumentException before any view is built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _watchID = getArguments().getParcelable(ARG_WATCH_ID);
        if (_watchID == null) {
            throw new IllegalArgumentException("WatchID is missing from fragment arguments");
        }
        _modelProvider = FeatureManager.getInstance().getModelProvider(_watchID.getModelNumber());
        if (_modelProvider == null) {
            throw new IllegalArgumentException("Watch Provider not available for model " + _watchID.getModelNumber());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Searching and working both start false. The binding is kept because every state and
        // report method writes through it.
        _binding = FragmentBaseSynchronizerBinding.inflate(inflater, container, false);
        _binding.setWatchID(getWatchID());
        _binding.setProvider(_modelProvider);
        _binding.setSearching(false);
        _binding.setWorking(false);
        _binding.setContext(getContext());
        Timber.i("watch=%s", getWatchID());
        return _binding.getRoot();
    }

    /**
     * Stores the database for getActivityDatabase, which returns null until this is called.
     */
    public void onActivityDatabaseAvailable(ActivityDatabase activityDatabase) {
        _activityDatabase = activityDatabase;
    }

    /**
     * Does nothing in this class, and neither does closeAll.
     */
    public void onCancel() {
    }

    public void closeAll() {
    }

    /**
     * Restart the operation from the provided starting point
     *
     * @param options Option flags
     * @return true if Restart has been initiated, false if not available
     */
    public boolean restart(@SyncOptions int options) {
        // This class's restart only resets the progress high-water mark and reports that no
        // restart was started.
        _lastProgress = 0;
        return false;
    }

    public WatchID getWatchID() {
        return _watchID;
    }

    public WatchModelProvider getModelProvider() {
        return _modelProvider;
    }

    protected ActivityDatabase getActivityDatabase() {
        return _activityDatabase;
    }

    /**
     * true maps to SEARCHING and false to SYNCING; WAITING can only be set through
     * setDisplayState.
     */
    protected void setDisplaySearching(boolean searching) {
        setDisplayState(searching ?
                SynchronizationCompleteListener.SyncState.SEARCHING
                : SynchronizationCompleteListener.SyncState.SYNCING);
    }

    /**
     * Every state first cancels any pending searching runnable, so only the latest request counts.
     * SEARCHING re-posts it with a 1.5 s delay, while SYNCING and WAITING clear the indicator at
     * once. For example, SEARCHING followed by SYNCING 800 ms later never shows searching.
     * Listeners are told of each state whatever the delay.
     */
    protected void setDisplayState(SynchronizationCompleteListener.SyncState displayState) {
        switch (displayState) {

            case SEARCHING:
                _displaySearching = true;
                _binding.getRoot().removeCallbacks(_setSearchingRunnable);
                _binding.getRoot().postDelayed(_setSearchingRunnable, SEARCH_STATUS_DELAY_MS);
                break;

            case SYNCING:
                _displaySearching = false;
                _binding.getRoot().removeCallbacks(_setSearchingRunnable);
                _binding.setSearching(false);
                break;

            case WAITING:
                _displaySearching = false;
                _binding.getRoot().removeCallbacks(_setSearchingRunnable);
                _binding.setSearching(false);
                break;
        }
        reportSyncStateChange(displayState);
    }

    /**
     * Reads _displaySearching when it runs, not when it was posted, so a flag set false in the
     * meantime keeps the indicator off.
     */
    private Runnable _setSearchingRunnable = new Runnable() {
        @Override
        public void run() {
            _binding.setSearching(_displaySearching);
        }
    };

    /**
     * Clears the working flag before notifying, so the view stops showing activity even if no
     * listener responds.
     */
    protected void reportCompletion(SynchronizationMetadata metadata) {
        _binding.setWorking(false);
        FragmentResponder.attempt(SynchronizationCompleteListener.class, this, new FragmentResponder.Responder<SynchronizationCompleteListener>() {
            @Override
            public boolean respond(SynchronizationCompleteListener target) {
                target.onSyncCompleted(metadata);
                return true;
            }
        });
    }

    protected void reportProgress(String message, int percentComplete) {
        // Keeps progress monotonic: reports of 40 then 30 both send 40. Working stays true until
        // progress reaches 100.
        _lastProgress = (percentComplete < _lastProgress) ? _lastProgress : percentComplete;
        _binding.setWorking(_lastProgress < 100);
        // Snapshot of the clamped value that the anonymous responder sends.
        int displayProgress = _lastProgress;
        FragmentResponder.attempt(SynchronizationCompleteListener.class, this, new FragmentResponder.Responder<SynchronizationCompleteListener>() {
            @Override
            public boolean respond(SynchronizationCompleteListener target) {
                target.onSyncProgress(message, displayProgress);
                return true;
            }
        });
    }

    protected void reportSyncStateChange(SynchronizationCompleteListener.SyncState state) {
        FragmentResponder.attempt(SynchronizationCompleteListener.class, this, new FragmentResponder.Responder<SynchronizationCompleteListener>() {
            @Override
            public boolean respond(SynchronizationCompleteListener target) {
                target.onSyncStateChange(state);
                return true;
            }
        });
    }

    /**
     * isCancelled tells the listener whether the failure came from a cancel; errorSid is a string
     * resource id and errMsgArg goes along with it.
     */
    protected void reportError(boolean isCancelled, @StringRes int errorSid, String errMsgArg) {
        _binding.setWorking(false);
        FragmentResponder.attempt(SynchronizationCompleteListener.class, this, new FragmentResponder.Responder<SynchronizationCompleteListener>() {
            @Override
            public boolean respond(SynchronizationCompleteListener target) {
                target.onSyncFailure(isCancelled, errorSid, errMsgArg);
                return true;
            }
        });
    }

    /**
     * Returns the listener's evaluation only when attempt reports that it was handled, otherwise
     * null, so a value left in _actionResponse by an earlier call is never returned.
     */
    protected SynchronizationCompleteListener.EvaluationResults reportDeviceInfo(CommonDeviceInfo info) {
        boolean handled = FragmentResponder.attempt(SynchronizationCompleteListener.class, this, new FragmentResponder.Responder<SynchronizationCompleteListener>() {
            @Override
            public boolean respond(SynchronizationCompleteListener target) {
                _actionResponse = target.onEvaluateDeviceInfo(info);
                return true;
            }
        });
        return handled ? _actionResponse : null;
    }

    /**
     * Get Sync protocol provider
     *
     * @return Protocol implementation, null if not used
     */
    protected abstract SyncProvider getSyncProvider();
}
