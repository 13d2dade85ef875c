/*
 * Removes a watch through a state machine, with every event funneled into runStateMachine, which
 * acts only on inputs the current state handles. Once the database is connected and the fragment
 * is resumed, it asks whether to keep activity data (only when a last-import date exists) and then
 * asks for confirmation. Next it tells the BLE scan service to exit and waits for its exit
 * broadcast or a 500 ms timer. It then deletes data to the chosen extent and restarts the app
 * after resetting the NFC sync preferences. Cancel or back during the dialogs shows a not-deleted
 * toast and restarts.
 */
package com.belretec.connected.functions.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.m053.m053nfc.NfcUtilities;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.dialogs.ConfirmationDialogFragment;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.connected.R;
import com.belretec.connected.databinding.FragmentRemoveWatchBinding;
import com.belretec.connected.functions.settings.Preferences;

import timber.log.Timber;

public class RemoveWatchAdminFragment extends DialogFragment implements ActivityDatabaseConsumer, ConfirmationDialogFragment.ConfirmationClickListener, BackHandler {
    private static final String LOG_TAG = RemoveWatchAdminFragment.class.getSimpleName();
    /**
     * Key under which createInstance stores the WatchID in the fragment arguments.
     */
    private static final String ARG_WATCH_ID = "com.belretec.connected.functions.admin.RemoveWatchAdminFragment.ARG_WATCH_ID";
    /**
     * Upper bound on waiting for the service's exit broadcast; when it elapses, deletion proceeds
     * anyway.
     */
    private static final long SERVICE_STOP_TIMEOUT = 500L; // msec
    /**
     * Response codes tell onConfirmationClicked which of the two ConfirmationDialogFragments
     * answered.
     */
    private static final int RESPONSE_CODE_DELETE_PREFERENCE = 1;
    private static final int RESPONSE_CODE_CONFIRMATION = 2;

    /**
     * Current step of the flow, held in _state; RESTARTING has no case in runStateMachine, so
     * every input after a restart begins is ignored.
     */
    private static enum State {
        INIT,
        WAITING_FOR_DB,
        WAITING_FOR_RESUME,
        STOPPING_SERVICE,
        QUERYING_USER_PREFERENCE,
        CONFIRM_USER_ACTION,
        DELETING_DATA,
        RESTARTING,
    }

    /**
     * Inputs come from onActivityDatabaseConnected, onResume, the exit broadcast, the delayed
     * runnable, the two dialog callbacks, onBackPressed and the delete callback.
     */
    private static enum MachineInput {
        DB_CONNECTED,
        RESUMED,
        SERVICE_EXITED,
        SERVICE_TIMEOUT,
        USER_PREFERENCE_RESPONSE,
        USER_CONFIRMED,
        USER_CANCELED,
        BACK_PRESSED,
        DATA_DELETED,
        DELETE_FAILED,
    }

    /*
     Fields
     */
    private FragmentRemoveWatchBinding _binding;
    private ActivityDatabase _database;
    private ActivityDataOverview _dataOverview;
    /**
     * Set from the keep-or-delete answer or defaulted to ACTIVITY; read by the confirmation
     * message, deleteData, the capability reset and the final toast.
     */
    private ActivityDatabase.DeleteExtent _deleteExtent;
    private Formatter _formatter;
    private State _state = State.INIT;
    /**
     * The filter also delivers ACTION_STATE_CHANGE, but only ACTION_EXITING produces an input.
     */
    private BroadcastReceiver _serviceListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belretec.activity.comm.ble.BleScanService.ACTION_EXITING".equals(intent.getAction())) {
                runStateMachine(MachineInput.SERVICE_EXITED);
            }
        }
    };

    public static RemoveWatchAdminFragment createInstance(WatchID watchID) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_WATCH_ID, watchID);

        RemoveWatchAdminFragment fragment = new RemoveWatchAdminFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /*
    Fragment overrides
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentRemoveWatchBinding.inflate(inflater, container, false);
        // Needed later to format the last-import date in the keep-or-delete message.
        _formatter = FormatManager.getInstance().getFormatter(getContext(), false);

        return _binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter localBroadcastFilter = new IntentFilter();
        localBroadcastFilter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_STATE_CHANGE");
        localBroadcastFilter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_EXITING");
        // The receiver is live only between onStart and onStop; an exit broadcast outside that
        // window is missed, and only the timer can then move STOPPING_SERVICE on.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(_serviceListener, localBroadcastFilter);
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_serviceListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // INIT needs both a database and the resumed state, so whichever of RESUMED or
        // DB_CONNECTED arrives second starts the flow; later resumes are ignored outside INIT.
        runStateMachine(MachineInput.RESUMED);
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    /*
     {@link com.belretec.activity.dialogs.BackHandler} methods
     */
    @Override
    public boolean onBackPressed() {
        runStateMachine(MachineInput.BACK_PRESSED);
        // Always consumes the key so the host does not handle it; the state machine alone decides
        // whether back aborts, restarts or does nothing.
        return true;
    }

    /*
     {@link com.belretec.activity.data.ActivityDatabaseConsumer} methods
     */
    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview dataOverview) {
        // Stored before the input runs so the INIT check sees a non-null database.
        _database = database;
        _dataOverview = dataOverview;

        runStateMachine(MachineInput.DB_CONNECTED);
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String message, int code) {
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview dataOverview, Class<?>[] affectedTables) {
    }

    private void runStateMachine(MachineInput input) {
        Log.i(LOG_TAG, "======= RunStateMachine: S=" + _state + " I=" + input);
        switch (_state) {
            case INIT: {
                switch (input) {
                    case DB_CONNECTED:
                    case RESUMED: {
                        // Example: if the database connects before onResume, DB_CONNECTED fails
                        // isResumed() and nothing happens until RESUMED arrives.
                        if (_database != null && isResumed()) {
                            // When the keep-or-delete dialog is shown, the machine waits for its
                            // answer via onConfirmationClicked; a false return means no dialog
                            // appeared.
                            if (queryUserDeletePreference()) {
                                _state = State.QUERYING_USER_PREFERENCE;
                            } else {
                                // couldn't ask user preference, default to delete ALL
                                _deleteExtent = ActivityDatabase.DeleteExtent.ACTIVITY;
                                getUserConfirmation();
                                _state = State.CONFIRM_USER_ACTION;
                            }
                        }
                        break;
                    }

                    case BACK_PRESSED: {
                        abort();
                        break;
                    }
                }
                break;
            }

            case QUERYING_USER_PREFERENCE: {
                switch (input) {
                    case USER_PREFERENCE_RESPONSE: {
                        getUserConfirmation();
                        _state = State.CONFIRM_USER_ACTION;
                        break;
                    }
                    case USER_CANCELED:
                    case BACK_PRESSED: {
                        abort();
                        break;
                    }
                }
                break;
            }

            case CONFIRM_USER_ACTION: {
                switch (input) {
                    case USER_CONFIRMED: {
                        stopService();
                        _state = State.STOPPING_SERVICE;
                        break;
                    }
                    case USER_CANCELED:
                    case BACK_PRESSED: {
                        abort();
                        break;
                    }
                }
                break;
            }

            case STOPPING_SERVICE: {
                switch (input) {
                    // stopService starts the timer, so both inputs can arrive; the first moves to
                    // DELETING_DATA and the second is ignored because the state has changed.
                    case SERVICE_EXITED:
                    case SERVICE_TIMEOUT: {
                        deleteData();
                        _state = State.DELETING_DATA;
                        break;
                    }
                    case BACK_PRESSED: {
                        // Back while the service is stopping skips deletion and restarts without
                        // the not-deleted toast.
                        restartApplication();
                        _state = State.RESTARTING;
                        break;
                    }
                }
                break;
            }

            case DELETING_DATA: {
                switch (input) {
                    case DATA_DELETED: {
                        // WATCHES_ONLY gives the watch-removed text; any other extent, such as
                        // ACTIVITY, gives the all-data-deleted text.
                        Toast.makeText(getContext(), ActivityDatabase.DeleteExtent.WATCHES_ONLY.equals(_deleteExtent)
                                ? R.string.toast_removal_watch_removed
                                : R.string.toast_removal_all_activity_data_deleted, Toast.LENGTH_LONG).show();
                        restartApplication();
                        _state = State.RESTARTING;
                        break;
                    }
                    case DELETE_FAILED: {
                        Toast.makeText(getContext(), R.string.toast_removal_delete_failed, Toast.LENGTH_LONG).show();
                        restartApplication();
                        _state = State.RESTARTING;
                        break;
                    }
                }

                break;
            }
        }
    }

    private void stopService() {
        Intent serviceIntent;
        serviceIntent = new Intent(getContext(), BleScanService.class);
        serviceIntent.setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_EXIT");
        serviceIntent.putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_CLEAR", true);

        // stop the service
        getContext().startService(serviceIntent);
        // The timer is posted on the fragment's view, so a view must exist; it fires even after
        // the exit broadcast, which is harmless once the state has left STOPPING_SERVICE.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                runStateMachine(MachineInput.SERVICE_TIMEOUT);
            }
        }, SERVICE_STOP_TIMEOUT);
        // Cleared as soon as the exit request is sent, so the flag is false even if the user then
        // backs out before deletion.
        Preferences.getIns().storeBoolean("is_synced", false);
    }

    private boolean queryUserDeletePreference() {
        boolean isSuccess = true;

        // The keep-or-delete message names the last-import date, so any null along this chain
        // makes the method return false and no dialog is shown.
        if (_dataOverview != null &&
                _dataOverview.getLastSync() != null &&
                _dataOverview.getLastSync().getLastDateImported() != null) {
            // A leftover dialog under the same tag, for example from an earlier pass, is dismissed
            // first so two are not stacked.
            ConfirmationDialogFragment prevConfirmationDialog = (ConfirmationDialogFragment) getChildFragmentManager().findFragmentByTag("DELETE_EXTENT_QUERY");
            if (prevConfirmationDialog != null) {
                if (prevConfirmationDialog.getDialog() != null && prevConfirmationDialog.getDialog().isShowing()) {
                    prevConfirmationDialog.dismiss();
                }
            }

            CanonicalDate lastDate = _dataOverview.getLastSync().getLastDateImported();
            String message = getString(R.string.message_removal_extent, _formatter.dateShort(lastDate));
            // A positive answer (save) maps to WATCHES_ONLY and a negative one (delete) maps to
            // ACTIVITY in onConfirmationClicked.
            ConfirmationDialogFragment confirmationDialog = ConfirmationDialogFragment.createFragment(
                    RESPONSE_CODE_DELETE_PREFERENCE,
                    getText(R.string.title_remove_save_data),
                    message,
                    getText(R.string.button_label_save),
                    getText(R.string.button_label_delete),
                    ConfirmationDialogFragment.FLAG_BLOCK_TOUCH_OUTSIDE);

            confirmationDialog.show(getChildFragmentManager(), "DELETE_EXTENT_QUERY");
        } else {
            Log.e(LOG_TAG, "no last date imported found, defaulting to delete all");
            isSuccess = false;
        }

        return isSuccess;
    }

    private void getUserConfirmation() {
        ConfirmationDialogFragment prevConfirmationDialog = (ConfirmationDialogFragment) getChildFragmentManager().findFragmentByTag("CONFIRMATION_DIALOG");
        if (prevConfirmationDialog != null && prevConfirmationDialog.getDialog() != null && prevConfirmationDialog.getDialog().isShowing()) {
            prevConfirmationDialog.dismiss();
        }

        // Only ACTIVITY selects the delete-activity text; WATCHES_ONLY or a null extent gets the
        // watch-only text.
        int messageId = ActivityDatabase.DeleteExtent.ACTIVITY.equals(_deleteExtent) ?
                R.string.removal_message_confirm_delete_activity :
                R.string.removal_message_confirm_delete_watch_only;

        ConfirmationDialogFragment confirmationDialog = ConfirmationDialogFragment.createFragment(
                RESPONSE_CODE_CONFIRMATION,
                getText(R.string.title_remove_delete_confirmation),
                getText(messageId),
                getText(R.string.button_label_continue),
                getText(R.string.button_label_cancel),
                ConfirmationDialogFragment.FLAG_BLOCK_TOUCH_OUTSIDE);

        confirmationDialog.show(getChildFragmentManager(), "CONFIRMATION_DIALOG");
    }

    /*
     {@link ConfirmationDialogFragment.ConfirmationClickListener} methods
     */
    @Override
    public void onConfirmationClicked(int responseCode, boolean positive) {
        // Response codes other than the two known ones are ignored.
        switch (responseCode) {
            case RESPONSE_CODE_DELETE_PREFERENCE: {
                // positive true keeps activity data (WATCHES_ONLY); false deletes it
                // (ACTIVITY).
                _deleteExtent = positive
                        ? ActivityDatabase.DeleteExtent.WATCHES_ONLY
                        : ActivityDatabase.DeleteExtent.ACTIVITY;

                runStateMachine(MachineInput.USER_PREFERENCE_RESPONSE);
                break;
            }

            case RESPONSE_CODE_CONFIRMATION: {
                // A negative answer on the confirmation dialog is treated exactly like a cancel,
                // so it aborts.
                runStateMachine(positive
                        ? MachineInput.USER_CONFIRMED
                        : MachineInput.USER_CANCELED);
                break;
            }
        }
    }

    @Override
    public void onConfirmationCancelled(int responseCode) {
        // Either dialog's cancel maps to USER_CANCELED; QUERYING_USER_PREFERENCE and
        // CONFIRM_USER_ACTION abort on it, and other states ignore it.
        runStateMachine(MachineInput.USER_CANCELED);
    }

    private void deleteData() {
        _database.deleteData(_deleteExtent, new ActivityDatabase.DeleteDataCallback() {
            @Override
            public void onDataDeleted(ActivityDatabase.DeleteExtent deleteExtent) {
                // Tests the field rather than the callback parameter; capabilities are reset only
                // when activity data was wiped.
                if (ActivityDatabase.DeleteExtent.ACTIVITY.equals(_deleteExtent)) {
                    FeatureManager.getInstance().resetCapabilities(getContext());
                }

                runStateMachine(MachineInput.DATA_DELETED);
            }

            @Override
            public void onDeleteFailed(String message, int code) {
                Log.e(LOG_TAG, "data delete failed, message=" + message);
                runStateMachine(MachineInput.DELETE_FAILED);
            }
        });
    }

    private void abort() {
        // Leaves _state unchanged; the restart finishes the hosting activity instead.
        Toast.makeText(getContext(), R.string.toast_removal_watch_not_deleted, Toast.LENGTH_LONG).show();
        restartApplication();
    }

    private void restartApplication() {
        try {
            // Any existing NFC sync keys are removed and then rewritten with fixed values: NFC
            // sync mode off, first-sync true, and the sync setting PROMPT.
            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
            SharedPreferences.Editor editor = sharedPreference.edit();
            if (sharedPreference.contains(getString(R.string.pref_key_sync_mode_nfc))) {
                editor.remove(getString(R.string.pref_key_sync_mode_nfc));
            }
            if (sharedPreference.contains(getString(R.string.pref_key_nfc_first_sync))) {
                editor.remove(getString(R.string.pref_key_nfc_first_sync));
            }
            if (sharedPreference.contains(getString(R.string.pref_key_nfc_sync))) {
                editor.remove(getString(R.string.pref_key_nfc_sync));
            }
            editor.putBoolean(getString(R.string.pref_key_sync_mode_nfc), false);
            editor.putBoolean(getString(R.string.pref_key_nfc_first_sync), true);
            editor.putInt(getString(R.string.pref_key_nfc_sync), NfcUtilities.NFCSyncSetting.PROMPT.getIntValue());
            // commit writes synchronously, so the values are stored before the relaunch starts.
            editor.commit();
            // The package's launch intent restarts the app at its launcher entry, and the hosting
            // activity is then finished.
            Intent i = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
            getContext().startActivity(i);
            getActivity().finish();
        } catch (Exception e) {
            Timber.e("Error while restarting watch.");
        }
    }

}
