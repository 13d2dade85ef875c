/*
 * Computes sleep efficiency as sleeping time divided by total sleep time, and rounds sleep values
 * to fixed precision.
 */
package com.belretec.activity.data;

// helper class for sleep math operations
public class SleepMath {

    private static final String LOG_TAG = SleepMath.class.getSimpleName();

    private static final double SLEEP_ROUNDING_CONST = 10.0;
    private static final double EFFICIENCY_ROUNDING_CONST = 1000.0;

    /**
     * Writes the efficiency into its slot of an activity-dimension array in place. It does nothing
     * for a null or too-short array, or when the SLEEP_TIME entry is 0.
     */
    public static void updateSleepEfficiency(double[] activityValues) {
        if (activityValues != null &&
                activityValues.length > ActivityDimension.SLEEP_EFFICIENCY.ordinal() &&
                activityValues[ActivityDimension.SLEEP_TIME.ordinal()] != 0.0) {
            activityValues[ActivityDimension.SLEEP_EFFICIENCY.ordinal()] =
                    computeEfficiency(activityValues[ActivityDimension.SLEEPING_TIME.ordinal()], activityValues[ActivityDimension.SLEEP_TIME.ordinal()]);
        }
    }

    public static double computeEfficiency(double sleepingTime, double sleepTime) {
        return (sleepTime != 0.0) ? roundSleepEfficiency(sleepingTime / sleepTime) : 0.0;
    }

    public static double roundSleepEfficiency(double efficiency) {
        // Rounds to three decimals, then clamps to the range 0 to 1. For example, 0.87654 becomes
        // 0.877 and 1.2 becomes 1.0.
        return Math.max(0.0, Math.min(1.0, Math.round(efficiency * EFFICIENCY_ROUNDING_CONST) / EFFICIENCY_ROUNDING_CONST));
    }

    public static double roundSleepTime(double timeValue) {
        // Rounds to one decimal, so 7.46 becomes 7.5.
        return Math.round(timeValue * SLEEP_ROUNDING_CONST) / SLEEP_ROUNDING_CONST;
    }

}
