// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.auth.api;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    /**
     * The account chooser is Play services' own screen, not rebuilt: the host answers the sign-in
     * request for the user, and an OK answer signs in the one user, whatever the app then does with
     * the result.
     */
    public static final class SignInApi {
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        private boolean _signedIn;

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        /** The user's answer on the account chooser; returns the result data the chooser sends back. */
        public Intent answerSignIn(int resultCode) {
            _signedIn |= resultCode == Activity.RESULT_OK;
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(new Status(_signedIn ? Status.SUCCESS : Status.SIGN_IN_REQUIRED));
        }

        public boolean isSignedIn() {
            return _signedIn;
        }

        public void signOut() {
            _signedIn = false;
        }
    }
}
