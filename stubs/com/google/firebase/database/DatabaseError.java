// Stand-in for the Firebase client (com.google.firebase), which no registry here serves: only the
// members data.store.firebase calls, over an in-memory tree. Written from its callers.
package com.google.firebase.database;

public class DatabaseError {
    private final String _message;

    DatabaseError(String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + _message;
    }
}
