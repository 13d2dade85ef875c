package com.belretec.activity.format;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.DurationUnits;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.objects.ActivityDimensionSource;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

// The Formatter class provides methods for formatting different types of data
// for display.  This is also where we define display units and convert between display
// units and units used internally by the application and stored in the database.
public interface Formatter
{
    // Use this enum to customize the name of a time period.  For example,
    // LONG = 'January', 'March', 'April'
    // MEDIUM = 'Jan', 'Mar', 'Apr'
    // SHORT = 'J', 'M', 'A'
    enum NameLength
    {
        SHORT,
        MEDIUM,
        LONG
    }

    // precision to which we should format an elapsed time
    enum TimePrecision
    {
        MINUTES,
        SECONDS,
        HUNDREDTHS,
    }


    interface OnChangeListener
    {
        void onChange();
    }


    /**
     * Formats a duration given in hours.
     */
    CharSequence duration(double hours);

    /**
     * Formats a duration given in hours in the requested units, optionally followed by the units
     * label.
     */
    CharSequence duration(double hours, DurationUnits units, boolean showLabel);

    /**
     * Formats an elapsed time in milliseconds to the given precision. The flag drops a zero hours
     * field and pads the first field with spaces instead of zeroes.
     */
    CharSequence elapsedTime(long duration, TimePrecision precision, boolean zeroesToSpaces);

    boolean isEqual(String lhs, CharSequence rhs);


    /**
     * Parse a dimension value and convert to database units.
     *
     * @param dimension dimension being edited
     * @param strDimensionValue value to convert
     *
     * @return value in database units
     */
    double parseDimensionValue(ActivityDimension dimension, String strDimensionValue);

    /**
     * Format the value of a dimension taken from the given source
     *
     * @param dimension dimension to format
     * @param source object providing the dimension value
     * @param includeUnitsLabel whether the units label is appended
     *
     * @return formatted value
     */
    CharSequence dimension(ActivityDimension dimension, ActivityDimensionSource source, boolean includeUnitsLabel);

    /**
     * Formats a value already in display units, with or without the units label.
     */
    CharSequence dimensionValue(ActivityDimension dimension, double value, boolean includeUnits);

    /**
     * Converts a value as shown to the user into the internal units stored in the database.
     */
    double getInternalValue(ActivityDimension dimension, double displayValue);

    /**
     * Converts a stored internal value into display units. This is the reverse of
     * getInternalValue.
     */
    double getDisplayValue(ActivityDimension dimension, double internalValue);

    /**
     * @return an icon representing this dimension
     */
    Drawable getDimensionIcon(ActivityDimension dimension);

    /**
     * @return a highlight color to use for this dimension
     */
    int getDimensionHighlightColor(ActivityDimension dimension);

    CharSequence getUnitsLabel(ActivityDimension dimension);

    /**
     * The time may be null, but the result is never null.
     */
    @NonNull CharSequence timeOfDay(@Nullable CanonicalTime canonicalTime);

    @NonNull CharSequence dateTimeShort(@Nullable CanonicalTime canonicalTime);

    @NonNull CharSequence dateTimeCasual(@Nullable CanonicalTime canonicalTime);

    /**
     * The optional trailing flag asks for the all-capitals form of today and yesterday.
     */
    @NonNull CharSequence dateCasual(@Nullable CanonicalDate canonicalDate, boolean... allCapital);

    @NonNull CharSequence dateShort(@Nullable CanonicalDate canonicalDate);

    @NonNull CharSequence dateMonthDay(@Nullable CanonicalDate canonicalDate);

    /**
     * The date may be null, but the result is never null.
     */
    @NonNull CharSequence dateVeryShort(@Nullable CanonicalDate date);

    @NonNull CharSequence dateLong(@Nullable CanonicalDate canonicalDate);

    CharSequence periodName(SummaryPeriod summaryPeriod, CanonicalDate startDate);

    CharSequence periodNameShort(SummaryPeriod summaryPeriod, CanonicalDate startDate);

    CharSequence periodName(SummaryPeriod summaryPeriod, CanonicalTime startTime);

    CharSequence periodNameShort(SummaryPeriod summaryPeriod, CanonicalTime startTime);

    /**
     * The input is always in metres, whatever units system is used for display.
     */
    CharSequence height(double heightInMeters, boolean showLabel, boolean appendSegmentLabel);

    CharSequence getHeightUnitsLabel(int heightSegment);

    /**
     * Parses a height as typed by the user.
     */
    double parseHeightValue(String strHeightValue);

    /**
     * The input is always in kilograms, whatever units system is used for display.
     */
    CharSequence weight(double weightInKilograms, boolean showLabel);

    CharSequence getWeightUnitsLabel();

    double parseWeightValue(String strWeightValue);

    /**
     * Get the name of a certain time period.  For example, 'Week of April'
     *
     * @param summaryPeriod Summary period
     * @param startDate Start date of the period
     * @param nameLength How long should the name be?
     * @return A CharSequence representing the period name
     */
    CharSequence periodName(SummaryPeriod summaryPeriod, CanonicalDate startDate, NameLength nameLength);

    CharSequence periodName(SummaryPeriod summaryPeriod, CanonicalTime startTime, NameLength nameLength);

    /**
     * Either argument may be null, but a label is always returned.
     */
    @NonNull CharSequence getTimeUnitLabel(@Nullable TimePrecision precision, @Nullable NameLength nameLength);

    /**
     * Formats a pace given in seconds per kilometre as an elapsed time per display distance unit,
     * to the given precision.
     */
    CharSequence pace(Double secPerKm, TimePrecision precision, boolean zeroesToSpaces);

    CharSequence getPaceUnitsLabel();

    boolean is24Hr();

    UnitsSystem getUnitsSystem();

    /**
     * Registered listeners receive onChange. Remove them when done to stop further callbacks.
     */
    void addOnChangeListener(OnChangeListener l);

    void removeOnChangeListener(OnChangeListener l);
}
