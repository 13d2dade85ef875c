package com.belretec.activity.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import timber.log.Timber;

/**
 *
 * Convenience class for getting access to the activity database from one of its producers. Pulls the
 * global credentials after getting them from the global ActivityDatabaseManager (and auto-generating them if needed).
 *
 * Intended to be used immediately from the producer when it needs access to the database.
 *
 */


public abstract class ActivityDatabaseOpener {

    /**
     * Runs synchronously inside start() when the database is already connected; otherwise it runs
     * later, from the connection callback.
     */
    protected abstract void onDatabaseOpened(@NonNull ActivityDatabase database);
    protected abstract void onOpenFailed(String msg, @StringRes int errorRes);

    public ActivityDatabaseOpener() {
    }

    /**
     * Follows the same steps as ActivityDatabaseManager.getDatabaseAsync, except that an already
     * connected database is delivered immediately instead of being posted. Requires the manager to
     * have been built.
     */
    public void start() {
        final ActivityDatabaseManager dbManager = ActivityDatabaseManager.getInstance();
        final ActivityDatabase db = dbManager.getActivityDatabase();  // will create if doesn't exist
        if (db != null && db.isConnected()) {
            onDatabaseOpened(db);
        } else {
            dbManager.getOrCreateEncodedCredentials(new ActivityDatabaseManager.GetCredentialsCallback() {
                @Override
                public void onCredentialsAvailable(@Nullable String encodedCredentials) {
                    // Reads the stored credentials rather than the argument; once user creation
                    // has stored them they are the same value.
                    String credentials = dbManager.getEncodedCredentials();   // gets current credentials
                    if (credentials != null) {
                        final ActivityDatabase database = dbManager.getActivityDatabase();
                        database.connect(credentials, new ActivityDatabase.ConnectionCallback() {
                            @Override
                            public void onConnected() {
                                Timber.i("DB opened");
                                onDatabaseOpened(database);
                            }

                            @Override
                            public void onFailure(String msg, int errorRes) {
                                Timber.e("error getting DB credentials, msg=" + msg);
                                onOpenFailed(msg, errorRes);
                            }
                        });
                    } else {
                        Timber.e("can't open database, no credentials available.");
                        // -1 means no string resource describes this error.
                        onOpenFailed("No credentials available", -1);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    Timber.e("error getting DB credentials, msg=" + msg);
                    onOpenFailed(msg, -1);
                }
            });
        }
    }
}
