// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.common.api;

public final class Scope {
    private final String _uri;

    public Scope(String uri) {
        _uri = uri;
    }

    @Override
    public String toString() {
        return _uri;
    }
}
