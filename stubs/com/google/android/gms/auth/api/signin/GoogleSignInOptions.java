// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<Scope>());

    private final List<Scope> _scopes;

    private GoogleSignInOptions(List<Scope> scopes) {
        _scopes = scopes;
    }

    public static final class Builder {
        private final List<Scope> _scopes;

        public Builder(GoogleSignInOptions options) {
            _scopes = new ArrayList<>(options._scopes);
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            _scopes.add(scope);
            _scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(_scopes);
        }
    }
}
