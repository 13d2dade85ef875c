// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int _errorCode;

    public ConnectionResult(int errorCode) {
        _errorCode = errorCode;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + _errorCode + "}";
    }
}
