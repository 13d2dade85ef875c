package com.belretec.utility.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static check for whether the device currently has a usable data connection.
 */
public class NetworkHelpers {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = NetworkHelpers.class.getSimpleName();

    /**
     * Determine if network connectivity is available.
     * @param context An Android context.
     * @return True if a connection is present.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        // A network that is present but still connecting also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
