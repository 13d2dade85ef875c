// Stand-in for the Firebase client (com.google.firebase), which no registry here serves: only the
// members data.store.firebase calls, over an in-memory tree. Written from its callers.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String _uid;
    private final String _displayName;

    FirebaseUser(String uid, String displayName) {
        _uid = uid;
        _displayName = displayName;
    }

    public String getUid() {
        return _uid;
    }

    public String getDisplayName() {
        return _displayName;
    }
}
