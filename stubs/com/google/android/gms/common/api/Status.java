// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class Status implements Result {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;

    private final int _statusCode;
    private final PendingIntent _resolution;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, PendingIntent resolution) {
        _statusCode = statusCode;
        _resolution = resolution;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    public boolean isSuccess() {
        return _statusCode == SUCCESS;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public boolean hasResolution() {
        return _resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (_resolution != null) {
            activity.startIntentSenderForResult(_resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + _statusCode + ", resolution=" + _resolution + "}";
    }
}
