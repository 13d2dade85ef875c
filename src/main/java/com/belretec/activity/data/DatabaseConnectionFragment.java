/*
 * Keeps a retained, UI-less fragment that connects the host activity to the activity database and
 * reports each outcome through ActivityDatabaseConsumer. onAttach picks up the shared
 * ActivityDatabaseManager and the consumer. onStart either reloads the overview of an already open
 * database, or fetches credentials and then opens the database, shows the login dialog or reports
 * ERROR_NO_CREDENTIALS. Once connected, a local broadcast receiver turns change broadcasts into
 * fresh overview loads that are reported as changes. _activityDatabase and _dataOverview are set
 * only after an overview load succeeds, and logout clears them along with the stored credentials.
 */
package com.belretec.activity.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.dialogs.DatabaseLoginDialogFragment;
import com.belretec.activity.time.CanonicalTime;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class DatabaseConnectionFragment extends Fragment implements DatabaseLoginDialogFragment.OnLoginCompletedCallback  {

    /**
     * Read in onStart: when true and no credentials exist, the login dialog is shown instead of
     * reporting ERROR_NO_CREDENTIALS. Missing arguments count as false.
     */
    public static final String ARG_AUTO_LOGIN = "com.belretec.activity.data.DatabaseConnectionFragment.AUTO_LOGIN_IN";

    private static final String LOG_TAG = DatabaseConnectionFragment.class.getSimpleName();

    private static final String TAG_LOGIN_DIALOG = "LOGIN_DIALOG";

    private ActivityDatabaseManager _activityDatabaseManager;

    private ActivityDatabaseConsumer _databaseConsumer;

    /**
     * Weak, so this field does not keep the receiver alive; LocalBroadcastManager holds the
     * registered receiver.
     */
    private WeakReference<BroadcastReceiver> _databaseUpdateReceiverRef;

    private ActivityDatabase _activityDatabase;

    private ActivityDataOverview _dataOverview;

    /**
     * True only after a connect path has loaded the overview. onStart uses it together with
     * database.isConnected to skip reconnecting.
     */
    private boolean _dbConnected = false;
    /**
     * Set when logout is requested before onAttach has fetched the manager. onAttach then performs
     * the logout without the login dialog, whatever doLogin was.
     */
    private boolean _logoutQueued;

    /**
     * Stores the flag in the arguments bundle so it survives fragment recreation by the framework.
     */
    public static DatabaseConnectionFragment createInstance(boolean autoLogin) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_AUTO_LOGIN, autoLogin);
        DatabaseConnectionFragment fragment = new DatabaseConnectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public DatabaseConnectionFragment() {
    }

    public ActivityDataOverview getDataOverview() {
        return _dataOverview;
    }

    public ActivityDatabase getActivityDatabase() {
        return _activityDatabase;
    }

    /**
     * Logs out and then shows the login dialog. Before attachment it only queues a logout, so no
     * dialog appears.
     */
    public void forceLogin() {
        logout(true);
    }

    /**
     * Before onAttach the manager is null, so the request is recorded in _logoutQueued instead.
     */
    public void logout(boolean doLogin) {
        if (_activityDatabaseManager != null) {
            doLogout(doLogin);
        }
        else {
            _logoutQueued = true;
        }
    }

    /**
     * Stops change broadcasts and marks the fragment as not connected. It leaves the database
     * connection, credentials and cached overview untouched, so the next onStart goes through the
     * credentials path again.
     */
    public void disconnect() {
        if (_databaseUpdateReceiverRef != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            broadcastManager.unregisterReceiver(_databaseUpdateReceiverRef.get());
            _databaseUpdateReceiverRef = null;
        }
        _dbConnected = false;
    }

    private void doLogout(boolean doLogin) {
        Log.i(LOG_TAG, "---  Logout");
        ActivityDatabase database = _activityDatabaseManager.getActivityDatabase();

        // Unregisters first so no change broadcast starts an overview load against the database
        // being disconnected.
        if (_databaseUpdateReceiverRef != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            broadcastManager.unregisterReceiver(_databaseUpdateReceiverRef.get());
        }

        database.disconnect();
        // Clearing the credentials makes the next onStart find none, so it shows the login dialog
        // or reports ERROR_NO_CREDENTIALS.
        _activityDatabaseManager.setCredentials(null);
        _activityDatabase = null;
        _dataOverview = null;
        _dbConnected = false;

        if (doLogin) {
            startLoginDialog();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.i(LOG_TAG, "-- onAttach, this=" + System.identityHashCode(this) + "  activity=" + getActivity().getClass().getSimpleName());

        // Fetched here, before the queued-logout check below, because doLogout needs the manager.
        _activityDatabaseManager = ActivityDatabaseManager.getInstance();

        // A host that does not implement ActivityDatabaseConsumer still gets a working connection,
        // but every report is dropped.
        if (context instanceof ActivityDatabaseConsumer) {
            _databaseConsumer = (ActivityDatabaseConsumer) context;
        }

        if (_logoutQueued) {
            doLogout(false);
            _logoutQueued = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.i(LOG_TAG, "--onDetach, this=" + System.identityHashCode(this));
        _databaseConsumer = null;

        // Unregisters the change receiver and resets _dbConnected, so after reattachment onStart
        // reopens the database from credentials.
        disconnect();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across activity recreation. onDetach and onAttach
        // still run around it, which is why the consumer is re-read on attach.
        setRetainInstance(true);
    }

    private void onReceiveBroadcast(Intent intent) {
        if ("com.belretec.activity.data.ACTION_CHANGED".equals(intent.getAction())) {
            // Change broadcasts that arrive before an overview load has set _activityDatabase are
            // ignored.
            if (_activityDatabase == null) {
                return;
            }

            CanonicalTime time = intent.getParcelableExtra("com.belretec.activity.data.UPDATED_TIME");
            String[] updateTypeNames = intent.getStringArrayExtra("com.belretec.activity.data.UPDATE_TYPES");
            Log.i(LOG_TAG, "---- db change, time=" + time.toString() + "  classes=" + Arrays.toString(updateTypeNames));

            // The array keeps the length and order of the names, and a name that cannot be loaded
            // leaves null in its slot. For example, two names where only the first resolves give
            // its class followed by null.
            Class[] updateTypes = new Class[updateTypeNames.length];
            for (int i = 0; i < updateTypeNames.length; i++) {
                try {
                    updateTypes[i] = Class.forName(updateTypeNames[i]);
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Error construction class for " + updateTypeNames[i], ex);
                    updateTypes[i] = null;
                }
            }

            onDatabaseChanged(time, updateTypes);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        final ActivityDatabase database = _activityDatabaseManager.getActivityDatabase();

        // Both checks are needed: the flag says this fragment finished a connect, and isConnected
        // confirms the database still uses the current encoded credentials.
        if (_dbConnected && database.isConnected(_activityDatabaseManager.getEncodedCredentials())) {
            Log.d(LOG_TAG, "--- DB already open, reloading overview");
            // Passing null changes makes the reload report onActivityDatabaseConnected rather than
            // a change.
            startOverviewLoad(database, null);
        }
        else {
            _activityDatabaseManager.getOrCreateEncodedCredentials(new ActivityDatabaseManager.GetCredentialsCallback() {
                @Override
                public void onCredentialsAvailable(@Nullable String encodedCredentials) {
                    // The callback's argument is not used; the credentials are read back from the
                    // manager.
                    String credentials = _activityDatabaseManager.getEncodedCredentials();
                    if (credentials == null) {
                        Bundle args = getArguments();
                        if ((args != null) && args.getBoolean(ARG_AUTO_LOGIN, false)) {
                            startLoginDialog();
                        }
                        else {
                            reportDbConnectionFailure("not logged in", ActivityDatabaseConsumer.ERROR_NO_CREDENTIALS);
                        }
                    }

                    else {
                        openDatabase(credentials);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    reportDbConnectionFailure(msg, ActivityDatabaseConsumer.ERROR_NO_CREDENTIALS);

                }
            });
        }

    }

    private void openDatabase(String credentials) {
        final ActivityDatabase database = _activityDatabaseManager.getActivityDatabase();

        database.connect(credentials, new ActivityDatabase.ConnectionCallback() {
            @Override
            public void onConnected() {
                if (getContext() == null) {
                    // fragment is no longer attached to a context
                    return;
                }

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
                // Any earlier receiver is unregistered first, so repeated connects do not leave
                // several receivers that each start an overview load per broadcast.
                if (_databaseUpdateReceiverRef != null) {
                    broadcastManager.unregisterReceiver(_databaseUpdateReceiverRef.get());
                }
                // The receiver refers to this fragment only weakly, so its registration does not
                // keep the fragment alive.
                BroadcastReceiver receiver = new DatabaseChangeReceiver(DatabaseConnectionFragment.this);
                _databaseUpdateReceiverRef = new WeakReference<BroadcastReceiver>(receiver);
                broadcastManager.registerReceiver(receiver,
                        new IntentFilter("com.belretec.activity.data.ACTION_CHANGED"));

                startOverviewLoad(database, null);
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                reportDbConnectionFailure(msg, errorCode);
            }
        });
    }

    /**
     * Loads the overview and picks how to report it. Null changes mean a new connection, which
     * sets _dbConnected and reports connected; a non-null array comes from a change broadcast and
     * is reported as a change with those classes. A null overview is reported as a failure with
     * code 0 and leaves the previous database and overview in place.
     */
    private void startOverviewLoad(final ActivityDatabase database, final Class[] changes) {
        database.getDataObject(ActivityDataOverview.class, new ActivityDatabase.TypedDataObjectCallback<ActivityDataOverview>() {
            @Override
            public void onCompleted(ActivityDataOverview obj) {
                if (obj != null) {
                    _activityDatabase = database;
                    _dataOverview = obj;

                    if (changes != null) {
                        reportDbChanged(changes, _dataOverview);
                    }
                    else {
                        _dbConnected = true;
                        reportDbConnected(_activityDatabase, _dataOverview);
                    }
                }
                else {
                    reportDbConnectionFailure("Database Overview not available", 0);
                }
            }

            @Override
            public void onFailure(String message, int errorCode) {
                reportDbConnectionFailure(message, errorCode);
            }
        });
    }

    private void reportDbConnected(ActivityDatabase database, ActivityDataOverview dataOverview) {
        if (_databaseConsumer != null) {
            _databaseConsumer.onActivityDatabaseConnected(database, dataOverview);
        }
    }

    /**
     * Always logs the failure. As with the other report methods, the consumer is notified only
     * when one is attached.
     */
    private void reportDbConnectionFailure(String msg, int errorCode) {
        Log.e(LOG_TAG, "db connection failed, code=" + errorCode + ", msg=" + msg);
        if (_databaseConsumer != null) {
            _databaseConsumer.onActivityDatabaseConnectionFailed(msg, errorCode);
        }
    }

    private void reportDbChanged(Class[] changes, ActivityDataOverview dataOverview) {
        if (_databaseConsumer != null) {
            // Passes the field rather than a parameter, so it uses the database stored by the
            // preceding overview load.
            _databaseConsumer.onActivityDatabaseChanged(_activityDatabase, dataOverview, changes);
        }
    }


    private void startLoginDialog() {
        // Looks up the dialog by tag so repeated calls, for example after activity recreation, do
        // not stack a second dialog.
        Fragment f = getFragmentManager().findFragmentByTag(TAG_LOGIN_DIALOG);
        if (f == null) {
            DatabaseLoginDialogFragment dialog = new DatabaseLoginDialogFragment();
            // The target fragment lets the dialog call onLoginCompleted back on this fragment;
            // request code 1 is not checked here.
            dialog.setTargetFragment(this, 1);
            dialog.show(getFragmentManager(), TAG_LOGIN_DIALOG);
        }
    }
    @Override
    public void onLoginCompleted(UserCredentials credentials) {
        // A null result leaves everything as it is, with no failure reported.
        if (credentials != null) {
            // Stored in the manager before connecting so a later onStart finds the credentials and
            // logout can clear them.
            _activityDatabaseManager.setCredentials(credentials);
            openDatabase(credentials.getEncodedCredentials());
        }
    }

    private void onDatabaseChanged(CanonicalTime updateTime, Class[] updateTypes) {
        // The reload is skipped without a consumer, since its result would have no recipient.
        if (_databaseConsumer != null) {
            startOverviewLoad(_activityDatabase, updateTypes);
        }
    }



    /**
     * Static, with a weak reference, so a registered receiver does not keep a detached fragment
     * alive.
     */
    private static class DatabaseChangeReceiver extends BroadcastReceiver {

        private final WeakReference<DatabaseConnectionFragment> _fragmentRef;

        public DatabaseChangeReceiver(DatabaseConnectionFragment fragment) {
            _fragmentRef = new WeakReference<DatabaseConnectionFragment>(fragment);
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            if (_fragmentRef.get() != null) {
                _fragmentRef.get().onReceiveBroadcast(intent);
            }
            else {
                // no longer a valid instance, unregister from broadcast manager
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                localBroadcastManager.unregisterReceiver(this);
            }
        }
    }
}
