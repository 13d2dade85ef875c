package com.belretec.activity.time;

/**
 * Date and time string helpers.
 */
public class DateUtil {

    private DateUtil() {
    }

    /**
     * Returns the absolute time string of the instant, the form
     * {@link TimeUtilities#fromAbsoluteTimeString(String)} parses back.
     */
    public static String toAbsoluteString(long time) {
        return TimeUtilities.toAbsoluteTimeString(time);
    }
}
