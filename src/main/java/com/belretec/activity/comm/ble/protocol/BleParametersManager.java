/*
 * Builds the BLE engine parameters for the phone the app runs on. A default BleParameters built
 * from the context is adjusted by resources, chosen through a compatibility level found by
 * matching the device manufacturer and model against a string array of special devices.
 * getDeviceParameters caches the result in a static field, so only the first call needs a non-null
 * context and later calls return the same object. getWatchModelSpecificParameters passes these
 * device parameters to a model provider, which derives parameters for a specific watch model.
 */
package com.belretec.activity.comm.ble.protocol;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Class that processes device values to determine engine parameters correct for specific device types.
 */
public class BleParametersManager {
    /**
     * Matches exactly five non-empty fields separated by '|'. An entry with any other field count,
     * or with an empty field, fails find() and is skipped.
     */
    private final static Pattern DEVICE_INFO_REGEX =
            Pattern.compile("^([^|]+)\\|([^|]+)\\|([^|]+)\\|([^|]+)\\|([^|]+)$");
    /**
     * Process-wide cache filled by the first getDeviceParameters call and not reset in this class,
     * so context arguments on later calls are ignored.
     */
    private static BleParameters s_deviceParameters;
    private final Context _context;

    public static BleParametersManager getInstance(Context context) {
        return new BleParametersManager(context);
    }

    /**
     * A null context is an error only while the cache is empty. Once the cache is filled, the
     * cached value is returned even for null.
     */
    public static BleParameters getDeviceParameters(Context context) {
        if (s_deviceParameters == null) {
            if (context == null)
                throw new IllegalArgumentException("Context cannot be null on inital call");
            final BleParametersManager propertiesProcessor
                    = BleParametersManager.getInstance(context);
            s_deviceParameters = propertiesProcessor.getDeviceDefaultParameters();
            Timber.w("Device parameters: %s", s_deviceParameters);
        }
        return s_deviceParameters;
    }

    private BleParametersManager(@NonNull Context context) {
        // Keeps the application context, so the manager does not hold on to whatever shorter-lived
        // context was passed in.
        _context = context.getApplicationContext();
    }

    public BleParameters getDefaultParameters() {
        return new BleParameters.Builder(getContext()).build();
    }

    /**
     * Starts from the builder defaults and hands them, together with the device compatibility
     * level, to the builder's resource step.
     */
    public BleParameters getDeviceDefaultParameters() {
        return readParametersFromResources(getDefaultParameters());
    }

    @Nullable
    public BleParameters getWatchModelSpecificParameters(@NonNull String modelNumber) {
        WatchModelProvider provider =
                FeatureManager.getInstance().getModelProvider(modelNumber);
        if (provider == null)
            return null;
        return (BleParameters) provider
                .getCommunicationParameters(getContext(), CommModality.BLE,
                        getDeviceDefaultParameters());
    }

    private BleParameters readParametersFromResources(BleParameters defaults) {
        // Level 0 means that no special-device entry matched or that the entry was unusable; see
        // getDeviceCompatibilityLevel.
        final int compLevel =
                getDeviceCompatibilityLevel(
                        defaults.getDeviceManufacturer(),
                        defaults.getDeviceModel());
        Timber.i("Device: man=%s, model=%s, lvl=%d",
                defaults.getDeviceManufacturer(), defaults.getDeviceModel(), compLevel);
        final BleParameters.Builder builder = new BleParameters.Builder(defaults);
        // The builder is seeded with a copy of the defaults and then given the context and level
        // to read resource values from.
        builder.setFromResources(getContext(), compLevel);
        return builder.build();
    }

    private Context getContext() {
        return _context;
    }

    private Resources getResources() {
        return _context.getResources();
    }

    // Entries are "manufacturer|model|?|api-level-or-*|compatibility-level"
    private int getDeviceCompatibilityLevel(String manufacturer,
                                            String modelNumber) {
        // 0 is returned for every non-match, for a null manufacturer or model, for an empty array
        // and for a non-numeric level field.
        int devException = 0;
        if (manufacturer == null || modelNumber == null)
            return devException;
        final String[] specialDevices
                = getResources().getStringArray(R.array.special_devices);
        if (specialDevices.length < 1)
            return devException;
        Matcher matcher;
        // Entries are scanned in array order, and the first matching entry with a non-negative
        // level wins. For example, on SDK 28 the entry "maker|m1|x|27|2" is skipped because of its
        // API field. A later "MAKER|M1|x|*|3" then returns 3, since names compare
        // case-insensitively.
        for (String devInfoStr : specialDevices) {
            matcher = DEVICE_INFO_REGEX.matcher(devInfoStr);
            if (!matcher.find()
                    || !manufacturer.equalsIgnoreCase(matcher.group(1))
                    || !modelNumber.equalsIgnoreCase(matcher.group(2))) {
                continue;
            }
            // "*" matches any API level. Otherwise the field must parse to exactly the running
            // SDK_INT, and a non-numeric field skips the entry.
            if (!"*".equals(matcher.group(4)))
                try {
                    int sdkVersion = Integer.parseInt(matcher.group(4));
                    if (sdkVersion != Build.VERSION.SDK_INT)
                        continue;
                } catch (Exception ignore) {
                    continue;
                }
            try {
                // A negative level moves on to the next entry. A non-numeric level instead ends
                // the scan at once with 0.
                int level = Integer.parseInt(matcher.group(5));
                if (level >= 0)
                    return level;
            } catch (Exception ignore) {
                return devException;
            }
        }
        return devException;
    }
}
