// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Connects at once. An API that needs the user (anything beside sign-in itself) counts as connected
 * only while the user is signed in through Auth.GoogleSignInApi.
 */
public class GoogleApiClient {
    public static final int SIGN_IN_MODE_REQUIRED = 1;
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private final Context _context;
    private final Set<Api<?>> _apis;
    private final List<ConnectionCallbacks> _callbacks;
    private boolean _connected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Builder builder) {
        _context = builder._context;
        _apis = builder._apis;
        _callbacks = builder._callbacks;
    }

    public Context getContext() {
        return _context;
    }

    public void connect() {
        connect(SIGN_IN_MODE_OPTIONAL);
    }

    public void connect(int signInMode) {
        _connected = true;
        for (ConnectionCallbacks callbacks : new ArrayList<>(_callbacks)) {
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        _connected = false;
    }

    public boolean isConnected() {
        return _connected;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return _connected && _apis.contains(api) && (api == Auth.GOOGLE_SIGN_IN_API || Auth.GoogleSignInApi.isSignedIn());
    }

    public static final class Builder {
        private final Context _context;
        private final Set<Api<?>> _apis = new HashSet<>();
        private final List<ConnectionCallbacks> _callbacks = new ArrayList<>();

        public Builder(Context context) {
            _context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            _callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            _apis.add(api);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            _apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
