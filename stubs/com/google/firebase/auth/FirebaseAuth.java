// Stand-in for the Firebase client (com.google.firebase), which no registry here serves: only the
// members data.store.firebase calls, over an in-memory tree. Written from its callers.
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<AuthStateListener> _listeners = new ArrayList<>();
    private FirebaseUser _currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        _listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    /** Creates the account and signs it in, as the real client does; the uid is taken from the e-mail. */
    public void createUserWithEmailAndPassword(String email, String password) {
        _currentUser = new FirebaseUser(Integer.toHexString(email.hashCode()), email);
        for (AuthStateListener listener : new ArrayList<>(_listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    public FirebaseUser getCurrentUser() {
        return _currentUser;
    }

    public void signOut() {
        _currentUser = null;
        for (AuthStateListener listener : new ArrayList<>(_listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
