package com.belretec.utility.os;

import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Configuration reads that differ across Android versions.
 */
public class ConfigurationCompat {

    private ConfigurationCompat() {
    }

    /**
     * Returns the configuration's primary locale: the first of its locale list from Android N on,
     * its single locale before.
     */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
