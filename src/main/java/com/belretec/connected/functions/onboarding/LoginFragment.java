/*
 * Onboarding step that makes the user log in to the activity database, then checks whether that
 * account was already set up and, if so, restarts the app into it instead of continuing
 * onboarding. Once the database is available, checkAccountStatus runs three lookups in a chain
 * (WatchInfo, then ActivityGoals, then SynchronizationMetadata), each only when the previous one
 * returned data. Only when all three exist does _forceRestart become true. That flag and the
 * connection state together decide the next button's label and what a click does. Every lookup
 * outcome ends by enabling the button and refreshing the binding.
 */
package com.belretec.connected.functions.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.DatabaseConnectionFragment;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.connected.R;
import com.belretec.connected.activities.BaseDrawerActivity;
import com.belretec.connected.activities.EntryActivity;
import com.belretec.connected.databinding.FragmentOnBoardLoginBinding;

public class LoginFragment extends OnBoardingBaseFragment {
    private final static String LOG_TAG = LoginFragment.class.getSimpleName();

    private FragmentOnBoardLoginBinding _binding;

    /**
     * Bundle key under which _forceRestart is saved as 1 or 0, so a recreated fragment keeps its
     * restart decision.
     */
    private final static String STATE_FORCE_RESTART = "com.belretec.connected.functions.onboarding.LoginFragment.FORCE_RESTART";

    /**
     * Set only when all three account lookups find data, and cleared when the user switches
     * accounts; it turns the next button into a restart.
     */
    private boolean _forceRestart;

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        ActivityDatabaseManager dbMgr = ActivityDatabaseManager.getInstance();
        // Any one missing condition is enough to run the step: no database, a database that is not
        // connected, or the auto-create user id not set.
        return dbMgr.getActivityDatabase() == null || ! dbMgr.getActivityDatabase().isConnected() || ! dbMgr.isAutoCreateUserIdSet();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // A missing key makes getInt return 0, so the flag comes back false.
            _forceRestart = savedInstanceState.getInt(STATE_FORCE_RESTART) == 1;
        }

        _binding = FragmentOnBoardLoginBinding.inflate(inflater, container, false);

        _binding.setFragment(this);

        setViewDataBinding(_binding);
        // Enabled from the start so the user can press the button to open the login before any
        // database is connected.
        setNextButtonEnabled(true);

        LogAppState.Log(getContext(), this.getClass().getSimpleName());

        return _binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_FORCE_RESTART, _forceRestart ? 1 : 0);
    }

    @Override
    protected void onDatabaseAvailable(ActivityDatabase activityDatabase) {
        Log.i(LOG_TAG, "db available, logged in=" + isLoggedIn());

        checkAccountStatus();
    }

    @Override
    public CharSequence getNextButtonLabel() {
        // Checked in order: not logged in gives the log-in label; logged in with _forceRestart
        // gives restart; otherwise the base label. For example, a connected user whose three
        // lookups all found data sees the restart label.
        return !isLoggedIn() ? getResources().getText(R.string.label_log_in) : _forceRestart ? getString(R.string.label_restart) : super.getNextButtonLabel();
    }

    @Override
    public void onNextButtonClicked(View view) {
        if (!isLoggedIn()) {
            showLoginDialog();
        } else if (_forceRestart) {
            restart();
        } else {
            super.onNextButtonClicked(view);
        }
    }

    public boolean isLoggedIn() {
        // Both the label and the click handler use this test, so the two always agree on the
        // current state.
        return getActivityDatabase() != null && getActivityDatabase().isConnected();
    }

    private void showLoginDialog() {
        final DatabaseConnectionFragment connectionFragment = ((BaseDrawerActivity)getActivity()).getDatabaseConnectionFragment();

        // The connection fragment's database is checked here, not this fragment's own
        // getActivityDatabase.
        if (connectionFragment.getActivityDatabase() != null && connectionFragment.getActivityDatabase().isConnected()) {
            // this means already logged in so just set the next button enabled to true
            setNextButtonEnabled(true);
        } else {
            // here we show the login dialog
            connectionFragment.forceLogin();
            // The button stays disabled while login is pending; the callbacks in
            // checkAccountStatus enable it again.
            setNextButtonEnabled(false);
        }
    }

    @Keep
    public void onChangeUserClicked(View view) {
        // show a dialog to log in with a different user
        DatabaseConnectionFragment connectionFragment = ((BaseDrawerActivity)getActivity()).getDatabaseConnectionFragment();
        connectionFragment.forceLogin();
        // A previous account's restart decision must not apply to the new user, whose account is
        // checked again after the new login.
        _forceRestart = false;
        setNextButtonEnabled(false);
    }

    @Keep
    public String getUserId() {
        // Returns null while there is no database, so the bound view can show no user.
        return getActivityDatabase() == null ? null : getActivityDatabase().getUserLoginId();
    }

    private void checkAccountStatus() {
        // check if the logged in user's account has been set up before
        getActivityDatabase().getDataObject(WatchInfo.class, new ActivityDatabase.TypedDataObjectCallback<WatchInfo>() {
            @Override
            public void onCompleted(WatchInfo data) {
                if (data == null) {
                    // no watch info for the user so we can stop checking
                    LoginFragment.this.setNextButtonEnabled(true);
                    // invalidateAll makes the binding re-read bound values such as the button
                    // label, which depends on isLoggedIn and _forceRestart.
                    _binding.invalidateAll();
                } else {
                    // watch info is there so check for activity goals
                    getActivityDatabase().getDataObject(ActivityGoals.class, new ActivityDatabase.TypedDataObjectCallback<ActivityGoals>() {
                        @Override
                        public void onCompleted(ActivityGoals data) {
                            if (data == null) {
                                // no activity goals so we can finish checking and let the user continue onboarding
                                LoginFragment.this.setNextButtonEnabled(true);
                                _binding.invalidateAll();
                            } else {
                                // activity goals are there so check for synchronization metadata
                                getActivityDatabase().getDataObject(SynchronizationMetadata.class, new ActivityDatabase.TypedDataObjectCallback<SynchronizationMetadata>() {
                                    @Override
                                    public void onCompleted(SynchronizationMetadata data) {
                                        if (data == null) {
                                            // no synchronization metadata, the user is allowed to continue
                                            LoginFragment.this.setNextButtonEnabled(true);
                                            _binding.invalidateAll();
                                        } else {
                                            // existing account so we show a message and restart into that account
                                            Toast.makeText(getContext(), "Account is already set up, will restart into that account", Toast.LENGTH_LONG).show();
                                            // The only place the flag becomes true. It must be set
                                            // before invalidateAll so that the refreshed label
                                            // shows restart.
                                            _forceRestart = true;
                                            LoginFragment.this.setNextButtonEnabled(true);
                                            _binding.invalidateAll();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String error, int responseCode) {
                                        // A failed read is treated like missing data: the user
                                        // continues onboarding and the app does not restart.
                                        Log.w(LOG_TAG, "reading synchronization metadata failed: " + error + " (" + responseCode + ")");
                                        LoginFragment.this.setNextButtonEnabled(true);
                                        _binding.invalidateAll();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(String error, int responseCode) {
                            // Same handling as a failed metadata read: log the error, then
                            // continue onboarding without forcing a restart.
                            Log.w(LOG_TAG, "reading activity goals failed: " + error + " (" + responseCode + ")");
                            LoginFragment.this.setNextButtonEnabled(true);
                            _binding.invalidateAll();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String error, int responseCode) {
                // assume user is brand new and allow to continue
                LoginFragment.this.setNextButtonEnabled(true);
                // Refresh the binding even on failure so the label matches the now-connected
                // state.
                _binding.invalidateAll();
            }
        });
    }


    // restarts the app into the logged in account
    private void restart() {
        Intent restartIntent = new Intent(getContext(), EntryActivity.class) ;
        // CLEAR_TASK with NEW_TASK removes the existing task's activities, so EntryActivity starts
        // fresh under the logged-in account.
        restartIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        getContext().startActivity(restartIntent);
        // Finishing the current activity closes the onboarding host once the new start has been
        // requested.
        getActivity().finish();
    }
}
