// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int _priority;
    private long _interval;
    private long _fastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        _priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        _interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        _fastestInterval = millis;
        return this;
    }

    public int getPriority() {
        return _priority;
    }
}
