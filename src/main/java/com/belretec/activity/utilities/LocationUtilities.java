package com.belretec.activity.utilities;

import android.app.Activity;
import android.content.IntentSender;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import timber.log.Timber;

/**
 * Asks the user to turn on location, which BLE scanning needs. The request goes through the Play
 * services location settings check; when location is off, the system dialog is shown and its
 * result comes back to the activity's onActivityResult with {@link #REQUEST_CHECK_SETTINGS}.
 * The receiver of that result calls {@link #disconnectGoogleApiClient()}.
 */
public class LocationUtilities {

    /**
     * Request code of the location settings dialog.
     */
    public static final int REQUEST_CHECK_SETTINGS = 100;

    private static final long UPDATE_INTERVAL_MS = 10000;

    /**
     * The client of the last request, kept until the result comes back.
     */
    private static GoogleApiClient s_googleApiClient;

    private LocationUtilities() {
    }

    /**
     * Checks the location settings and, when they need changing, shows the system dialog that
     * turns location on. Nothing is shown when location is already on, or when the settings can't
     * be changed from a dialog.
     */
    public static void displayLocationSettingsRequest(@NonNull final Activity activity) {
        // A client left from an earlier request is replaced.
        disconnectGoogleApiClient();

        final GoogleApiClient client = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .build();
        client.connect();
        s_googleApiClient = client;

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(UPDATE_INTERVAL_MS);
        locationRequest.setFastestInterval(UPDATE_INTERVAL_MS / 2);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Shows the dialog without the "never" option.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(client, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult settingsResult) {
                final Status status = settingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Timber.i("All location settings are satisfied.");
                        disconnectGoogleApiClient();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Timber.i("Location settings are not satisfied. Show the user a dialog to upgrade location settings");
                        try {
                            // The result arrives in onActivityResult with REQUEST_CHECK_SETTINGS.
                            status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Timber.e(e, "PendingIntent unable to execute request.");
                            disconnectGoogleApiClient();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Timber.e("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        disconnectGoogleApiClient();
                        break;
                    default:
                        Timber.e("Location settings check returned status %d", status.getStatusCode());
                        disconnectGoogleApiClient();
                        break;
                }
            }
        });
    }

    /**
     * Disconnects the client of the last location settings request, if any.
     */
    public static void disconnectGoogleApiClient() {
        if (s_googleApiClient != null) {
            s_googleApiClient.disconnect();
            s_googleApiClient = null;
        }
    }
}
