/*
 * Owns one GoogleApiClient configured for Google sign-in with Fitness write scopes plus the
 * Fitness history and config APIs, and turns its connection callbacks into one-shot listeners.
 * Callers register a listener and call connect(); onConnectedAction runs once the client connects,
 * or at once if it already is, and the stored listener is then cleared. Failed connections are
 * retried automatically, and the failure listener runs only after the retries are used up. The
 * isUpdatingData flag lets a running upload keep the client connected against ordinary
 * disconnect() calls.
 */
package com.belretec.connected.functions.googlefit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

import timber.log.Timber;

public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    public interface OnConnectedListener {
        void onConnectedAction();
    }

    public interface OnConnectedFailedListener {
        void onConnectedFailedAction();
    }

    /**
     * Maximum automatic reconnects after failures; the counter is reset only on a successful
     * connection.
     */
    private static final int RETRY_LIMIT = 2;
    private int mRetryCount;

    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private OnConnectedListener mOnConnectedListener;
    private OnConnectedFailedListener mOnConnectedFailedListener;
    private boolean isUpdatingData;

    public GoogleApiHelper(final Context context) {
        mContext = context;
        buildGoogleApiClient();
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void setUpdatingData(final boolean isUpdatingData) {
        this.isUpdatingData = isUpdatingData;
    }

    public void setOnConnectedListener(OnConnectedListener onConnectedListener) {
        mOnConnectedListener = onConnectedListener;
        // If the client is already connected, the listener runs right away; it also stays stored,
        // so a later onConnected would run it once more and then clear it.
        if (mOnConnectedListener != null && isConnected()) {
            onConnectedListener.onConnectedAction();
        }
    }

    public void setOnConnectedFailedListener(OnConnectedFailedListener onConnectedFailedListener) {
        mOnConnectedFailedListener = onConnectedFailedListener;
    }

    public void connect() {
        // The connected check happens at call time, but the connect itself is posted to the main
        // thread, so this can be called from any thread and returns before connecting starts.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Timber.i("try to connect GoogleApiClient");
                    mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                }
            });
        }
    }

    public void disconnect() {
        // Skipped while an upload has marked data as updating; forceDisconnect ignores that flag.
        if (isConnected() && !isUpdatingData) {
            Timber.w("disconnected GoogleApiClient");
            mGoogleApiClient.disconnect();
        }
    }

    public void forceDisconnect() {
        Timber.w("force disconnected GoogleApiClient");
        mGoogleApiClient.disconnect();
    }

    public boolean isConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Timber.i("onConnected GoogleApiClient");
        // Resetting here gives the next run of failures a fresh set of retries.
        mRetryCount = 0;
        if (mOnConnectedListener != null) {
            mOnConnectedListener.onConnectedAction();
            mOnConnectedListener = null;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Timber.i("onConnectionSuspended GoogleApiClient");
        // Reconnects after a suspension and leaves both listeners as they were.
        connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Timber.e("onConnectionFailed GoogleApiClient: connectionResult = " + connectionResult);
        // With RETRY_LIMIT 2, the first failure moves the count from 0 to 1 and reconnects, the
        // second from 1 to 2 and reconnects, and the third finds 2 not below 2, notifies the
        // failure listener once and clears it.
        if (mRetryCount < RETRY_LIMIT) {
            mRetryCount += 1;
            connect();
            Timber.e("GoogleApiClient reconnect trial: " + mRetryCount);
        } else if (mOnConnectedFailedListener != null) {
            mOnConnectedFailedListener.onConnectedFailedAction();
            mOnConnectedFailedListener = null;
        }
    }

    /**
     * The helper registers itself for both connection callbacks, and the scopes request write
     * access to Fitness location and activity data.
     */
    private void buildGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/fitness.location.write"),
                        new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.CONFIG_API)
                .build();
    }
}
