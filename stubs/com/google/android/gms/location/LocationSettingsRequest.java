// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    final List<LocationRequest> _requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        _requests = requests;
    }

    public static final class Builder {
        private final List<LocationRequest> _requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            _requests.add(request);
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(_requests);
        }
    }
}
