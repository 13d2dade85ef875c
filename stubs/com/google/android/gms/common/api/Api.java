// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.common.api;

/** Names an API a client can be built with; O is the type of its options. */
public final class Api<O> {
    /** The options of an API that takes none. */
    public interface ApiOptions {
        final class NoOptions {
        }
    }

    private final String _name;

    public Api(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
