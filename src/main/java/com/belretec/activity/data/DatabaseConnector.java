/*
 * Connects a new Firebase-backed ActivityDatabase using encoded credentials kept in the default
 * shared preferences, independently of ActivityDatabaseManager. setCredentials writes the
 * credentials, and connect reads them back, creates a database for the activity and forwards the
 * result to ConnectedCallback.
 */
package com.belretec.activity.data;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belretec.activity.R;
import com.belretec.activity.data.store.firebase.FirebaseActivityDatabase;

public class DatabaseConnector {

    /**
     * Receives the results of connect. onConnectionFailed gets only the message; the error code is
     * dropped.
     */
    public interface ConnectedCallback {
        void onConnected(ActivityDatabase database);
        void onConnectionFailed(String msg);
        void onStartingLoginActivity();
    }


    private static final String LOG_TAG = DatabaseConnector.class.getSimpleName();

    private final Activity _context;

    public static DatabaseConnector createInstance(Activity activity) {
        return new DatabaseConnector(activity);
    }

    protected DatabaseConnector(Activity context) {
        _context = context;
    }

    public void setCredentials(UserCredentials credentials) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = pref.edit();
        // The credentials must not be null, since their encoded form is read here. apply writes in
        // the background, but the in-memory preferences change at once, so a following connect
        // already sees the value.
        editor.putString(_context.getString(R.string.pref_key_user_credentials), credentials.getEncodedCredentials());
        editor.apply();
    }


    /**
     * Each call creates a new database instance, so callers should keep the one passed to
     * onConnected. The callback may be null, in which case the outcome is discarded.
     */
    public void connect(final ConnectedCallback connectedCallback) {
        String credentials;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        credentials = pref.getString(_context.getString(R.string.pref_key_user_credentials), null);
        if (credentials == null) {
            Log.i(LOG_TAG, "No existing credentials, starting login activity");
            credentials = "test credentials";
        }

        final FirebaseActivityDatabase database = FirebaseActivityDatabase.newInstance(_context);
        database.connect(credentials, new ActivityDatabase.ConnectionCallback() {
            @Override
            public void onConnected() {
                if (connectedCallback != null) {
                    connectedCallback.onConnected(database);
                }
            }
            @Override
            public void onFailure(String msg, int errorCode) {
                if (connectedCallback != null) {
                    connectedCallback.onConnectionFailed(msg);
                }
            }
        });

    }

}
