// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = Status.SUCCESS;
    public static final int RESOLUTION_REQUIRED = Status.RESOLUTION_REQUIRED;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
