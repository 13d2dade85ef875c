/*
 * Shows app, watch and sync details through a data-binding layout, and keeps four UI flags across
 * recreation in the saved-instance bundle. The host activity supplies the current watch overview
 * when the fragment attaches and when its view is created. The database-connected callback reads
 * reset records, which decide whether the more-info section and the error indicator apply. A
 * hidden maintenance entry counts taps within a timeout posted on the root view, and the third tap
 * enables a long-click that opens the admin maintenance screen. The menu's email action first logs
 * connection stats when a database is known, then launches an email intent whose return disables
 * that action.
 */
package com.belretec.connected.functions.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belretec.activity.comm.m372.admin.ResetAssistFragment;
import com.belretec.activity.comm.m372.ops.M328ResetDiagnosticsHelper;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.ActivityDatabaseProvider;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.ConnectionStats;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.logging.CommLog;
import com.belretec.activity.logging.CommLogHelper;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.registration.RegistrationDialog;
import com.belretec.connected.BuildConfig;
import com.belretec.connected.R;
import com.belretec.connected.activities.BaseDrawerActivity;
import com.belretec.connected.databinding.FragmentAboutBinding;
import com.belretec.utility.network.NetworkHelpers;
import com.belretec.utility.os.AppInfo;

import timber.log.Timber;

public class AboutFragment extends Fragment implements ActivityDatabaseConsumer {
    /**
     * Bundle keys under which onSaveInstanceState stores the flags and onCreate restores them;
     * each must stay distinct.
     */
    private static final String STATE_MORE_INFO = "com.belretec.connected.functions.about.AboutFragment.STATE_SHOW_SERVICE";
    private static final String STATE_ERROR_PRESENT = "com.belretec.connected.functions.about.AboutFragment.STATE_ERROR_PRESENT";
    private static final String STATE_RESET_INFO_AVAILABLE = "com.belretec.connected.functions.about.AboutFragment" +
            ".STATE_RESET_INFO_AVAILABLE";
    private static final String STATE_COMM_LOGS_SENT = "com.belretec.connected.functions.about.AboutFragment" +
            ".STATE_COMM_LOGS_SENT";
    /**
     * Null until onCreateView; getDatabaseInfo and the reset-record callback check for null, while
     * the click handlers assume it exists.
     */
    private FragmentAboutBinding _binding;
    private boolean _showMoreInfo;
    private boolean _errorPresent;
    /**
     * Taps counted so far toward maintenance entry, ranging from 0 to NUM_MAINTENANCE_CLICKS.
     */
    private int _maintenanceClicks;
    /**
     * True only when the reset-record read found a watch reset record; onMoreInfoClick expands
     * nothing without it.
     */
    private boolean _resetInfoAvailable;
    /**
     * Set once the email activity returns; it is saved with the state, so the menu item stays
     * disabled across recreation.
     */
    private boolean _commLogsSent;
    /**
     * Set only in onActivityDatabaseConnected; while null, emailCommLogs skips computing stats.
     */
    private ActivityDatabase _activityDatabase;
    /**
     * 3000 ms window measured from the first tap; later taps do not restart it.
     */
    private static final long MAINTENANCE_CLICK_TIMEOUT = (3 * 1000);
    private static final int NUM_MAINTENANCE_CLICKS = 3;
    private static final int REQUEST_EMAIL_COMM_LOGS = 34;

    /**
     * Posted on the root view by the first tap; if it runs before the sequence completes, the
     * counter resets and the long-click is disabled again.
     */
    private Runnable _maintenanceEntryTimeout = new Runnable() {
        @Override
        public void run() {
            Timber.e("maintenance click timeout");
            clearMaintenanceCounter();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);
        // On first creation all flags keep their default false.
        if (savedInstanceState != null) {
            _showMoreInfo = savedInstanceState.getBoolean(STATE_MORE_INFO);
            _errorPresent = savedInstanceState.getBoolean(STATE_ERROR_PRESENT);
            _resetInfoAvailable = savedInstanceState.getBoolean(STATE_RESET_INFO_AVAILABLE);
            _commLogsSent = savedInstanceState.getBoolean(STATE_COMM_LOGS_SENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_MORE_INFO, _showMoreInfo);
        outState.putBoolean(STATE_ERROR_PRESENT, _errorPresent);
        outState.putBoolean(STATE_RESET_INFO_AVAILABLE, _resetInfoAvailable);
        outState.putBoolean(STATE_COMM_LOGS_SENT, _commLogsSent);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppInfo appInfo = new AppInfo(getContext());
        Timber.i("AppInfo: %s", appInfo);
        _binding = FragmentAboutBinding.inflate(inflater);
        _binding.setFragment(this);
        _binding.setAppInfo(appInfo);
        _binding.setDatabase(ActivityDatabaseManager.getInstance().getActivityDatabase());
        _binding.setFormatter(FormatManager.getInstance().getFormatter(getContext(), false));

        // Restored flags reach the binding before any data arrives, so a recreated view shows its
        // previous state; the maintenance long-click always starts disabled.
        _binding.setResetInfoAvailable(_resetInfoAvailable);
        _binding.setMoreInfo(_showMoreInfo);
        _binding.setErrorPresent(_errorPresent);
        _binding.setEnableMaintenanceLongClick(false);

        // On first attach onAttach runs before this method, when _binding is still null, so this
        // call is what fills the watch info and sync metadata.
        getDatabaseInfo();
        return _binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.about_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.email_comm_logs);
        if (item != null) {
            // The item is greyed out once the logs have been sent.
            item.setEnabled(!_commLogsSent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the email item, so other ids are left to the activity.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.email_comm_logs:
                emailCommLogs();
                result = true;
                break;

            default:
                break;
        }
        return result;
    }

    private void getDatabaseInfo() {
        // Requires the host to implement ActivityDatabaseProvider; otherwise, or when the overview
        // is null, the binding keeps its previous watch info and sync metadata.
        if (_binding != null && getActivity() != null && (getActivity() instanceof ActivityDatabaseProvider)) {
            ActivityDatabaseProvider dbProvider = (ActivityDatabaseProvider)getActivity();
            ActivityDataOverview overview = dbProvider.getActivityDataOverview();
            if (overview != null) {
                _binding.setWatchInfo(overview.getCurrentWatchInfo());
                _binding.setSyncMetadata(overview.getLastSync());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.pref_title_about);
        }
        getDatabaseInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment restarts the maintenance tap sequence from zero.
        clearMaintenanceCounter();
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    @Keep
    public void onEulaDetailsClicked(View view) {
        Intent i;
        Uri uri;
        // The application id selects which EULA string resource supplies the link.
        if (BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.guess.Connected")) {
            uri = Uri.parse(getString(R.string.eula_guess_details_url));
        }
        else {
            uri = Uri.parse(getString(R.string.eula_details_url));
        }
        i = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(i);
        // Tapping the EULA link also breaks a maintenance tap sequence in progress.
        clearMaintenanceCounter();
    }

    @Keep
    public void onRegisterWatchClicked(View view) {
        // Does nothing until watch info is known.
        if (_binding.getWatchInfo() != null) {
            if (getActivity() instanceof BaseDrawerActivity) {
                // When the host's stale flag is set, the user is told to set up the watch first
                // and no registration starts.
                boolean needsSync = ((BaseDrawerActivity)getActivity())._fabShowStale;
                if (needsSync) {
                    Toast.makeText(getActivity(), "Please set up your watch before registering", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
            }
            // A watch with a registration time does nothing; an unregistered one needs a network
            // connection before the dialog opens.
            if (_binding.getWatchInfo().getTimeRegistered() == null) {
                if (!NetworkHelpers.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), "Please wait until you have an Internet connection.", Toast
                        .LENGTH_SHORT).show();
                }
                else {
                    RegistrationDialog dlg = RegistrationDialog.createInstance(_binding.getWatchInfo());
                    dlg.show(getFragmentManager(), "REGISTER");
                }
            }
        }
    }

    @Keep
    public void onMoreInfoClick(View view) {
        // Expansion is allowed only when reset records exist; the flag is saved so the expanded
        // state survives recreation.
        if (_resetInfoAvailable) {
            _showMoreInfo = true;
            _binding.setMoreInfo(true);
        }
    }

    @Keep
    public void onContactNowClick(View view) {
        WatchInfo watchInfo = _binding.getWatchInfo();
        if (watchInfo != null) {
            // Opens the admin activity on the reset-assist contact-support page, using the
            // post-sync-alert function.
            Bundle args = ResetAssistFragment.createArgs(_binding.getWatchInfo(),
                    ResetAssistFragment.Page.CONTACT_SUPPORT, null);
            startActivity(AdminActivity.createStartIntent(getContext(), _binding.getWatchInfo(),
                    WatchModelProvider.AdminFunction.POST_SYNC_ALERT, args));
        }

    }

    @Keep
    public void onLessInfoClick(View view) {
        _showMoreInfo = false;
        _binding.setMoreInfo(false);
    }

    /**
     * Executing pending bindings applies the disabled long-click to the view immediately rather
     * than on a later frame; removing the callback cancels any pending timeout. Needs _binding to
     * be non-null.
     */
    private void clearMaintenanceCounter() {
        _maintenanceClicks = 0;
        _binding.setEnableMaintenanceLongClick(false);
        _binding.executePendingBindings();
        _binding.getRoot().removeCallbacks(_maintenanceEntryTimeout);
    }

    @Keep
    public void onShowMaintenanceClicked(View view) {

        // Trace with NUM_MAINTENANCE_CLICKS = 3: count 0 posts the timeout and becomes 1; count 1
        // falls to default and becomes 2; count 2 matches NUM-1, becomes 3 and enables the
        // long-click; count 3 resets on the fourth tap. All taps must land within 3000 ms of the
        // first.
        switch (_maintenanceClicks) {
            case 0:
                // Removing before posting leaves at most one timeout pending.
                _binding.getRoot().removeCallbacks(_maintenanceEntryTimeout);
                _binding.getRoot().postDelayed(_maintenanceEntryTimeout, MAINTENANCE_CLICK_TIMEOUT);
                _maintenanceClicks = 1;
                break;

            case NUM_MAINTENANCE_CLICKS-1:
                _maintenanceClicks++;
                _binding.setEnableMaintenanceLongClick(true);
                _binding.executePendingBindings();
                Timber.i("--- ready!");
                break;

            case NUM_MAINTENANCE_CLICKS:
                clearMaintenanceCounter();
                break;

            default:
                // The guard keeps the default branch from stepping past NUM-1, which only the
                // dedicated case may do.
                if (_maintenanceClicks < NUM_MAINTENANCE_CLICKS-1) {
                    _maintenanceClicks++;
                }
                break;
        }
   }

    @Keep
    public boolean onShowMaintenanceLongClicked(View view) {
        Timber.i("onShowMaintenance clicked");
        // Clearing first means the tap sequence must be repeated before the long-click works
        // again.
        clearMaintenanceCounter();
        onShowMaintenanceImmediateClicked(view);
        return true;
    }

    @Keep
    public void onShowMaintenanceImmediateClicked(View view) {
        Intent i = AdminActivity.createStartIntent(getContext(), _binding.getWatchInfo(),
                WatchModelProvider.AdminFunction.MAINTENANCE, null);
        startActivity(i);
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase db, ActivityDataOverview currentOverview) {
        // Kept for emailCommLogs. The reset records arrive through a callback that may run after
        // the view is gone, hence the binding check inside it.
        _activityDatabase = db;
        M328ResetDiagnosticsHelper.readResetRecords(db, currentOverview.getCurrentWatchInfo(),
                new M328ResetDiagnosticsHelper.ReadResetRecordsCallback() {
                    @Override
                    public void onCompleted(M328ResetDiagnosticsHelper.ResetRecords records) {
                        // Error is flagged only when a reset record exists with a positive count:
                        // an error count of 2 gives true, and 0 gives false.
                        _resetInfoAvailable = records.getWatchResetRecord() != null;
                        _errorPresent = _resetInfoAvailable && records.getWatchResetRecord().getErrorCount() > 0;
                        // The fields are updated even without a view, so a later onCreateView
                        // picks them up.
                        if (_binding != null) {
                            _binding.setResetRecord(records.getWatchResetRecord());
                            _binding.setCalibrationRecord(records.getCalibrationRecord());
                            _binding.setErrorPresent(_errorPresent);
                            _binding.setResetInfoAvailable(_resetInfoAvailable);
                            _binding.executePendingBindings();
                        }

                    }

                    @Override
                    public void onFailure(String errMsg, int errCode) {

                    }
                });

    }

    @Override
    public void onActivityDatabaseConnectionFailed(String errMsg, int errCode) {
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase db, ActivityDataOverview newOverview, Class<?>[] changed) {
        // Only the watch info is refreshed here; the sync metadata keeps the value set by
        // getDatabaseInfo.
        _binding.setWatchInfo(newOverview.getCurrentWatchInfo());
    }

    private void emailCommLogs() {
        // Success and failure both lead to the email; the stats only add a log entry before it.
        if (_activityDatabase != null) {
            ConnectionStats.computeConnectionStats(_activityDatabase, new ConnectionStats.ComputeConnectionStatsCallback() {
                @Override
                public void onSuccess(ConnectionStats connStats) {
                    CommLog.getInstance(getContext()).logImmediate(connStats);
                    startEmailActivity();
                }

                @Override
                public void onFailure(String errMsg, int errCode) {
                    Timber.e("Error computing comm logs, msg=%s, code=%d", errMsg, errCode);
                    startEmailActivity();
                }
            });
        }
        else {
            startEmailActivity();
        }
    }

    private void startEmailActivity() {
        WatchInfo watchInfo = _binding.getWatchInfo();
        // Without watch info nothing launches and _commLogsSent stays false, so the menu item
        // stays enabled.
        if (watchInfo == null) {
            return;
        }
        Intent i = CommLogHelper.getEmailCommLogsIntent(getContext(),
                watchInfo.getModelName().toString());
        // A null intent means no activity is started.
        if (i != null) {
            startActivityForResult(i, REQUEST_EMAIL_COMM_LOGS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancel, marks the logs as sent.
        if (requestCode == REQUEST_EMAIL_COMM_LOGS) {
            Timber.i("email send returned, result=%d", resultCode);
            _commLogsSent = true;
            if (getActivity() != null) {
                // Forces onPrepareOptionsMenu to run again so the email item becomes disabled.
                getActivity().invalidateOptionsMenu();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
