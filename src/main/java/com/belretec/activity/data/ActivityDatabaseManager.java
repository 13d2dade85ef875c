/*
 * Holds the single process-wide handle to the activity database and to the user credentials it is
 * opened with. Builder.build must run before getInstance, which throws otherwise, and the database
 * itself is created lazily by reflection from a class name held in a string resource. Credentials
 * live in the default shared preferences under one key; when the database needs no authentication
 * they are generated and stored on first read. When authentication is needed and auto-creation is
 * enabled, UserIdCreator registers a random ID with the database and stores credentials only once
 * the database confirms the user. The asynchronous entry points report through callbacks, posting
 * to the main looper when the result is already known.
 */
package com.belretec.activity.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.BoolRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Base64;
import android.util.Log;

import com.belretec.activity.R;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

public class ActivityDatabaseManager {

    private static final String LOG_TAG = ActivityDatabaseManager.class.getSimpleName();

    /**
     * Set once by Builder.build, then returned by every later build call and by getInstance.
     */
    private static ActivityDatabaseManager s_instance = null;
    private final Context _applicationContext;
    private final Handler _mainLoopHandler;
    /**
     * Null until the first getActivityDatabase call; UserIdCreator reads this field directly, so
     * that call must have happened first.
     */
    private ActivityDatabase _activityDatabase;

    /**
     * These resource IDs are copied from the Builder, and each is resolved through the application
     * context at the point of use rather than once at construction.
     */
    @BoolRes
    private final int _autoCreateIdRes;

    @StringRes
    private final int _databaseClassNameRes;

    @StringRes
    private final int _databaseAutoIdFormatRes;

    @StringRes
    private final int _databaseAutoPasswordRes;

    /**
     * Receives the outcome of getDatabaseAsync; failures carry a string resource ID, or -1 when
     * the error came from fetching credentials.
     */
    public interface OpenDatabaseCallback {
        void onSuccess(ActivityDatabase db);
        void onFailure(String msg, @StringRes int errorRes);
    }

    public interface GetCredentialsCallback {
        /**
         *
         * @param encodedCredentials A base64 encoded String of UserCredentials, or null if no credentials are available.
         */
        void onCredentialsAvailable(@Nullable String encodedCredentials);
        void onFailure(String msg);
    }

    /**
     * Throws IllegalStateException until Builder.build has run at least once.
     */
    public static ActivityDatabaseManager getInstance() {
        if (s_instance == null) {
            throw new IllegalStateException("ActivityDatabaseManager not initialized, Builder must be called in Application object");
        }
        return s_instance;
    }

    private ActivityDatabaseManager(Context context, Builder builder) {
        // Only the application context is kept, so the context passed in is not retained by the
        // long-lived singleton.
        _applicationContext = context.getApplicationContext();
        _autoCreateIdRes = builder._autoCreateIdRes;
        _databaseClassNameRes = builder._databaseClassNameRes;
        _databaseAutoIdFormatRes = builder._databaseAutoIdFormatRes;
        _databaseAutoPasswordRes = builder._databaseAutoPasswordRes;
        // Bound to the main looper, so posted callbacks run on the main thread.
        _mainLoopHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the database on the first call by looking up the class named in
     * _databaseClassNameRes and invoking its public static newInstance(Context); later calls
     * return the same object. A missing resource, an unknown class, or any failure finding or
     * invoking that method is rethrown as IllegalArgumentException with the cause attached.
     */
    public ActivityDatabase getActivityDatabase() {
        if (_activityDatabase == null) {
            String dbClassName = null;
            try {
                dbClassName = _applicationContext.getString(_databaseClassNameRes);
                Class<?> dbClass = Class.forName(dbClassName);

                Method newInstance = dbClass.getMethod("newInstance", Context.class);
                if (newInstance != null) {
                    // The invoke target is null because newInstance is called as a static method;
                    // a result that is not an ActivityDatabase fails the cast and lands in the
                    // generic catch.
                    _activityDatabase = (ActivityDatabase)newInstance.invoke(null, _applicationContext);
                } else {
                    throw new IllegalArgumentException("Database doesn't provide a newInstance method");
                }
            } catch(Resources.NotFoundException rndfEx) {
                throw new IllegalArgumentException("class name string not found", rndfEx);
            } catch (ClassNotFoundException cnfEx) {
                throw new IllegalArgumentException("Unrecognized database class name: " + dbClassName, cnfEx);
            } catch (Exception ex) {
                throw new IllegalArgumentException("Unable to instantiate database", ex);
            }
        }
        return _activityDatabase;
    }

    /**
     * Read from the boolean resource on every call.
     */
    public boolean isAutoCreateUserIdSet() {
        return _applicationContext.getResources().getBoolean(_autoCreateIdRes);
    }

    /**
     * Store credentials in shared preferences, under pref_key_user_credentials.
     *
     * @param credentials null if clearing credentials
     */
    public void setCredentials(@Nullable UserCredentials credentials) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_applicationContext);
        SharedPreferences.Editor editor = pref.edit();
        if (credentials != null) {
            editor.putString(_applicationContext.getString(R.string.pref_key_user_credentials), credentials.getEncodedCredentials());
        } else {
            editor.remove(_applicationContext.getString(R.string.pref_key_user_credentials));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read in getEncodedCredentials already sees the change.
        editor.apply();
    }

    /**
     *
     * @return the currently stored encoded credentials in a UserCredentials, or null if nothing stored.
     */
    public UserCredentials getCredentials() {
        String credentialString = getEncodedCredentials();
        return credentialString == null ? null : new UserCredentials(credentialString);
    }

    /**
     *
     * @return the currently stored encoded credentials, if stored. If none are stored and the database does not
     *         require authentication, automatic credentials are created and stored first. Otherwise returns null.
     */
    public String getEncodedCredentials() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_applicationContext);
        // The database is consulted only when the key is absent, so an already stored value never
        // causes database creation here.
        if (!pref.contains(_applicationContext.getString(R.string.pref_key_user_credentials))) {
            // With no authentication required, generated credentials are stored at once without
            // registering a user, so the read below returns them.
            if (!getActivityDatabase().requiresAuthentication()) {
                setCredentials(createAutomaticUserCredentials());
            }
        }
        // Returns null when nothing was stored and the database requires authentication.
        return pref.getString(_applicationContext.getString(R.string.pref_key_user_credentials), null);
    }

    /**
     *
     * Automatically created user credentials are only stored in preferences once the user has been created.
     *
     * @param callback to receive the credentials, when available, or an error.
     */
    public void getOrCreateEncodedCredentials(GetCredentialsCallback callback) {
        final String encodedCredentials = getEncodedCredentials();
        // The short-circuit order matters: getActivityDatabase is reached only when credentials
        // are missing and auto-creation is on, and evaluating it there guarantees
        // _activityDatabase is set before UserIdCreator.attempt uses the field directly.
        if (encodedCredentials == null && isAutoCreateUserIdSet() && getActivityDatabase().requiresAuthentication()) {
            // Each call builds a fresh creator, so its retry counter starts at zero.
            UserIdCreator idCreator = new UserIdCreator(callback);
            idCreator.attempt();
        } else {
            // Posting the callback to make sure it never occurs synchronously during the execution of the caller.
            _mainLoopHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCredentialsAvailable(encodedCredentials);
                }
            });
        }
    }

    /**
     *
     * Convenience method to get a connected database, obtaining or creating credentials first if needed.
     *
     * @param callback to receive the connected database, or an error.
     */
    public void getDatabaseAsync(OpenDatabaseCallback callback) {
        final ActivityDatabase db = getActivityDatabase();  // will create if doesn't exist
        // An already connected database is reported without touching credentials.
        if (db != null && db.isConnected()) {
            // Posting the callback to make sure it never occurs synchronously during the execution of the caller.
            _mainLoopHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(db);
                }
            });
        } else {
            getOrCreateEncodedCredentials(new GetCredentialsCallback() {
                @Override
                public void onCredentialsAvailable(@Nullable String encodedCredentials) {
                    String credentials = getEncodedCredentials();   // gets current credentials
                    if (credentials != null) {
                        final ActivityDatabase database = getActivityDatabase();
                        // The instance connected here is the one cached in _activityDatabase, so
                        // later calls see its connected state.
                        database.connect(credentials, new ActivityDatabase.ConnectionCallback() {
                            @Override
                            public void onConnected() {
                                Log.i(LOG_TAG, "DB opened");
                                callback.onSuccess(database);
                            }

                            @Override
                            public void onFailure(String msg, int errorRes) {
                                Log.e(LOG_TAG, "error getting DB credentials, msg=" + msg);
                                callback.onFailure(msg, errorRes);
                            }
                        });
                    } else {
                        Log.e(LOG_TAG, "can't open database, no credentials available.");
                        callback.onFailure("No credentials", R.string.error_db_no_credentials);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    Log.e(LOG_TAG, "error getting DB credentials, msg=" + msg);
                    // Credential failures carry no resource ID, so -1 is passed as errorRes.
                    callback.onFailure(msg, -1);
                }
            });
        }
    }

    /**
     * Pairs a fresh random ID with the fixed password from _databaseAutoPasswordRes; each call
     * yields a new ID.
     */
    private UserCredentials createAutomaticUserCredentials() {
        return UserCredentials.create(createUniqueId(), _applicationContext.getString(_databaseAutoPasswordRes));
    }

    // create a random user ID in the configured ID format.
    private String createUniqueId() {
        // Eight random bytes become 11 Base64 characters, since 64 bits at 6 bits per character
        // rounds up to 11; padding is dropped, '-' and '_' replace '+' and '/', and there is no
        // line wrap. The result is substituted into the format resource as its single argument.
        ByteBuffer bytes = ByteBuffer.wrap(new byte[8]);
        bytes.putLong(new SecureRandom().nextLong());
        return _applicationContext.getString(_databaseAutoIdFormatRes, Base64.encodeToString(bytes.array(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
    }

    private class UserIdCreator implements ActivityDatabase.CreateUserCallback {
        private final GetCredentialsCallback _credentialsCallback;
        private UserCredentials _userCredentials;
        private int _retries = 0;

        UserIdCreator(GetCredentialsCallback callback) {
            _credentialsCallback = callback;
        }

        public void attempt() {
            _userCredentials = createAutomaticUserCredentials();
            // Uses the field rather than getActivityDatabase, relying on the caller having already
            // instantiated the database.
            _activityDatabase.createUser(_userCredentials.getEncodedCredentials(), this);
        }

        @Override
        public void onUserCreated() {
            // Stored before the callback fires, so a callback that rereads getEncodedCredentials,
            // as getDatabaseAsync does, finds the new value.
            setCredentials(_userCredentials);
            _credentialsCallback.onCredentialsAvailable(_userCredentials.getEncodedCredentials());
        }

        @Override
        public void onUserAlreadyExists() {
            // The counter is incremented before the check, so at most five createUser calls are
            // made: the fifth collision makes it 5 and reports failure instead of a sixth attempt.
            if (++_retries >= 5) {
                _credentialsCallback.onFailure("Unable to create a unique ID");
            } else {
                attempt();
            }
        }

        @Override
        public void onFailure(String msg, int errorRes) {
            Log.e(LOG_TAG, "error when trying to create user credentials: " + msg);
            // The errorRes is dropped because GetCredentialsCallback.onFailure takes only a
            // message.
            _credentialsCallback.onFailure(msg);
        }
    }

    /**
     * Collects the four resource IDs; any that are never set stay 0.
     */
    public static class Builder {
        @BoolRes
        private int _autoCreateIdRes;

        @StringRes
        private int _databaseClassNameRes;

        @StringRes
        private int _databaseAutoIdFormatRes;

        @StringRes
        private int _databaseAutoPasswordRes;

        public Builder setDatabaseClassNameRes(@StringRes int databaseClassNameRes) {
            _databaseClassNameRes = databaseClassNameRes;
            return this;
        }

        public Builder setAutoCreateIdRes(@BoolRes int autoCreateIdRes) {
            _autoCreateIdRes = autoCreateIdRes;
            return this;
        }

        public Builder setDatabaseAutoIdFormatRes(@StringRes int id) {
            _databaseAutoIdFormatRes = id;
            return this;
        }

        public Builder setDatabaseAutoPassword(@StringRes int id) {
            _databaseAutoPasswordRes = id;
            return this;
        }

        /**
         * The first call creates the singleton from this builder. Later calls return the existing
         * instance and throw only when the auto-create or class-name resource differs; the
         * ID-format and password resources are not compared and have no effect on the existing
         * instance.
         */
        public ActivityDatabaseManager build(Context context) {
            if (s_instance != null) {
                ActivityDatabaseManager manager = s_instance;
                if (_autoCreateIdRes != manager._autoCreateIdRes ||
                    _databaseClassNameRes != manager._databaseClassNameRes) {
                        throw new IllegalStateException("an different ActivityDatabaseManager already created");
                    }
            } else {
                s_instance = new ActivityDatabaseManager(context, this);
            }

            return s_instance;
        }
    }
}
