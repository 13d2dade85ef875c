/*
 * Turns activity measurements, dates, times, durations, paces, weights and heights into
 * locale-aware display text, and parses user-entered values back into internal units. The
 * constructor reads the units system, locale and time zone from the default SharedPreferences into
 * an immutable FormattingOptions. init then builds every formatter, conversion factor, label,
 * color and icon array, each indexed by enum ordinal. The instance listens for preference changes;
 * when a relevant key changes, it rebuilds through init and then calls each OnChangeListener that
 * is still reachable. Display values are internal values multiplied by a per-dimension conversion
 * factor, and parsing divides by the same factor.
 */
package com.belretec.activity.format;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.belretec.activity.R;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.CanonicalDateHelper;
import com.belretec.activity.data.DurationUnits;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.objects.ActivityDimensionSource;
import com.belretec.activity.settings.preferences.LocalePreference;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.os.ConfigurationCompat;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Implements the preference listener itself so its options follow the settings; callers use it
 * through the Formatter interface.
 */
public class DefaultFormatter implements SharedPreferences.OnSharedPreferenceChangeListener, Formatter {

    /**
     * Fixed unit labels for edit mode, looked up by ActivityDimension ordinal, so the array needs
     * an entry for every dimension.
     */
    private static final String[] EDIT_MODE_UNIT_LABELS =
            { "steps", "km", "kCal", "hours", "hours", "%", "seconds" };

    /**
     * Builds a new instance on each call rather than returning a shared one; passing null options
     * makes the constructor load them from the default SharedPreferences and subscribe to their
     * changes.
     */
    static Formatter getInstance(@NonNull Context context, boolean bEditMode) {
        return new DefaultFormatter(context, null, bEditMode);
    }

    /**
     * Order matters here. _editMode must be set before init, which reads it for the workout-time
     * and time-of-day formatters. The preference key fields are filled inside
     * useOptionsFromSharedPrefs before readOptionsFromSharedPrefs uses them. System parameters are
     * loaded only outside edit mode, so _systemParameters stays null in edit mode.
     */
    private DefaultFormatter(@NonNull Context context,
                             @Nullable FormattingOptions formattingOptions, boolean bEditMode) {

        _editMode = bEditMode;
        _applicationContext = context.getApplicationContext();
        _dateHelper = CanonicalDateHelper.getInstance(context);
        if (! bEditMode) {
            _systemParameters = ActivitySystemParameters.getInstance(_applicationContext);
        }

        if (formattingOptions == null) {
            formattingOptions = useOptionsFromSharedPrefs(context, bEditMode);
        }

        init(formattingOptions, context);
    }

    /**
     * Resolves the five preference key strings into fields, reads the current options and only
     * then registers this instance as a listener, so the key fields are ready before any change
     * callback compares against them.
     */
    private FormattingOptions useOptionsFromSharedPrefs(Context context, boolean bEditMode) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        _keyUnitsSystem = context.getString(R.string.pref_key_dimension_unit_system);
        _keyLocaleOverride = context.getString(R.string.pref_key_locale_override);
        _keyUseDefaultLocale = context.getString(R.string.pref_key_use_default_locale);
        _keyTimeZoneOverride = context.getString(R.string.pref_key_time_zone_override);
        _keyUseDefaultTimeZone = context.getString(R.string.pref_key_use_default_time_zone);
        FormattingOptions formattingOptions = readOptionsFromSharedPrefs(prefs, bEditMode);
        prefs.registerOnSharedPreferenceChangeListener(this);
        return formattingOptions;
    }

    /**
     * First drops entries whose listener has been garbage collected, then adds a weak reference,
     * so the formatter does not keep a listener alive. WeakReference compares by identity, so
     * adding the same listener twice stores two entries and it is notified twice per change; a
     * null listener is ignored.
     */
    @Override public void addOnChangeListener(OnChangeListener listener) {
        Iterator<WeakReference<OnChangeListener>> iter = _onChangeListeners.iterator();
        while (iter.hasNext()) {
            WeakReference<OnChangeListener> ref = iter.next();
            if (ref.get() == null) {
                iter.remove();
            }
        }

        if (listener != null) {
            _onChangeListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Removes every entry that points at this exact listener instance (identity, not equals),
     * including duplicates from repeated adds; entries that are already cleared wait for the next
     * prune.
     */
    @Override public void removeOnChangeListener(OnChangeListener listener) {
        Iterator<WeakReference<OnChangeListener>> iter = _onChangeListeners.iterator();
        while (iter.hasNext()) {
            WeakReference<OnChangeListener> ref = iter.next();
            if ((ref.get() != null) && (ref.get() == listener)) {
                iter.remove();
            }
        }
    }

    /**
     * Only the units, locale and time zone keys trigger a rebuild, and a null key is accepted too
     * so a whole-file change reloads everything. The existing edit-mode flag is carried into the
     * new options. Listeners are called only after init has finished, so they see the new
     * formatters, and cleared references are removed in the same pass.
     */
    @Override
    public void
    onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        Timber.i("sharedPrefs change, key=" + key);
        if (key == null || key.equals(_keyUnitsSystem) ||
            key.equals(_keyUseDefaultLocale) ||key.equals(_keyLocaleOverride) ||
                key.equals(_keyUseDefaultTimeZone) || key.equals(_keyTimeZoneOverride)) {

            FormattingOptions formattingOptions = readOptionsFromSharedPrefs(sharedPreferences, _formattingOptions._bEditMode);
            init(formattingOptions, _applicationContext);

            Iterator<WeakReference<OnChangeListener>> iter = _onChangeListeners.iterator();
            while (iter.hasNext()) {
                WeakReference<OnChangeListener> ref = iter.next();
                if (ref.get() == null) {
                    iter.remove();
                } else {
                    ref.get().onChange();
                }
            }
        }
    }

    /**
     * Read formatting option values from SharedPreferences
     * @param prefs Shared Prefs to read values from
     * @param bEditMode whether the options are for edit mode
     * @return FormattingOptions
     */
    private FormattingOptions readOptionsFromSharedPrefs(SharedPreferences prefs,
                                                         boolean bEditMode) {
        // Locale resolution keeps the device default unless the use-default flag is explicitly
        // false and an override tag is stored; a missing flag reads as true.
        Locale locale = Locale.getDefault();
        if (! prefs.getBoolean(_keyUseDefaultLocale, true)) {
            String localeSpec = prefs.getString(_keyLocaleOverride, null);
            if (localeSpec != null) {
                locale = LocalePreference.forLanguageTag(localeSpec);
            }
        }
        Timber.i("Locale=" + locale.getDisplayName());
        TimeZone timezone = TimeZone.getDefault();
        // Same rule for the time zone. TimeZone.getTimeZone falls back to GMT for an ID it does
        // not recognise instead of throwing.
        if (! prefs.getBoolean(_keyUseDefaultTimeZone, true)) {
            String timeZoneId = prefs.getString(_keyTimeZoneOverride, null);
            if (timeZoneId != null) {
                timezone = TimeZone.getTimeZone(timeZoneId);
            }
        }
        // The units default comes from the country of the resolved locale, override included, and
        // is replaced by the stored enum name when one exists. A name that is not a UnitsSystem
        // constant is logged, and the locale default is kept.
        UnitsSystem unitsSystem = getDefaultUnitsFromLocale(locale);
        String unitsSpec = prefs.getString(_keyUnitsSystem, null);
        if (unitsSpec != null) {
            try {
                unitsSystem = UnitsSystem.valueOf(unitsSpec);
            } catch (IllegalArgumentException ex) {
                Timber.e("unable to decode units spec from prefs: " + unitsSpec);
            }
        }
        return new FormattingOptions(unitsSystem, locale, timezone, bEditMode);
    }

    /**
     * Set default formatting option values in SharedPreferences. This method does nothing
     * unless the default values have not been set yet or force is true.
     * @param context Application Context
     * @param force force set default values even if they are already set
     */
    public static void setDefaultFormattingOptions(@NonNull Context context, boolean force) {

        // A separate private preferences file holds the done flag, so defaults are written once
        // unless force is true.
        final SharedPreferences defaultValueSp = context.getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE);
        Timber.i("---- Key has set...=" + defaultValueSp.getBoolean("_has_set_default_values", false));
        if (force || ! defaultValueSp.getBoolean("_has_set_default_values", false)) {
            FormattingOptions formattingOptions = FormattingOptions.createDefault();
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Timber.i("----- default values set=" + prefs.getBoolean("_has_set_default_values", false));
            final SharedPreferences.Editor editor = prefs.edit();
            // Defaults turn on the device locale and time zone and also store their current values
            // as overrides, so switching use-default off starts from the device settings.
            editor.putBoolean(context.getString(R.string.pref_key_use_default_locale), true);
            // The locale tag is written only on Lollipop or later; on older devices the override
            // key stays unset, which readOptionsFromSharedPrefs treats as no override.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                editor.putString(context.getString(R.string.pref_key_locale_override),
                            Locale.getDefault().toLanguageTag());
            }
            editor.putBoolean(context.getString(R.string.pref_key_use_default_time_zone), true);
            editor.putString(context.getString(R.string.pref_key_time_zone_override), TimeZone.getDefault().getID());
            editor.putString(context.getString(R.string.pref_key_dimension_unit_system),
                                    formattingOptions._unitsSystem.name());
            editor.apply();
            // The done flag is set only after the defaults editor has been applied; both writes
            // use apply, which does not block.
            defaultValueSp.edit().putBoolean("_has_set_default_values", true).apply();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void init(FormattingOptions formattingOptions, Context context) {

        // Clearing the cached date formats makes the lazy getters rebuild them with the new locale
        // on next use.
        _formattingOptions = formattingOptions;
        _casualDateFormat = null;
        _timeOfDayFormat = null;

        final Resources resources = context.getResources();

        // Pushes the chosen locale into the application Resources configuration when it differs,
        // before any array or string below is read, so those lookups resolve in that locale. This
        // changes the application-wide resources, not just this formatter.
        if ((formattingOptions._locale != null) &&
                (! ConfigurationCompat.getLocale(resources.getConfiguration()).
                         equals(formattingOptions._locale))) {
            final DisplayMetrics dm = resources.getDisplayMetrics();
            final Configuration configuration = resources.getConfiguration();
            configuration.setLocale(formattingOptions._locale);
            resources.updateConfiguration(configuration, dm);
        }

        // Both resource arrays are indexed by ActivityDimension ordinal, so their lengths must
        // equal the enum size. A mismatch fails at once with IllegalStateException instead of
        // giving shifted values.
        int[] decimals = resources.getIntArray(formattingOptions._unitsSystem.getDecimalsArrayId());
        if (decimals.length != ActivityDimension.values().length) {
            throw new IllegalStateException("mismatch between decimals array size and " +
                            "ActivityDimensions, array len=" + decimals.length);
        }

        CharSequence[] unitLabels =
                resources.getTextArray(formattingOptions._unitsSystem.getUnitsLabelsArrayId());
        if (unitLabels.length != ActivityDimension.values().length) {
            throw new IllegalStateException("mismatch between unit labels array size " +
                    "and ActivityDimensions, array len=" + unitLabels.length +
                    " activity dims=" + ActivityDimension.values().length);
        }

        for (ActivityDimension dim : ActivityDimension.values()) {
            final int d = dim.ordinal();
            // WORKOUT_TIME is formatted as a clock, so its slot holds a DateFormat while every
            // other slot holds a NumberFormat; parseDimensionValue relies on this when it casts.
            if (ActivityDimension.WORKOUT_TIME.equals(dim)) {
                SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                // Outside edit mode the clock pattern is pinned to a fixed zone by ID, so
                // formatting a millisecond count does not shift with the device zone.
                if (! _editMode) {
                    df.setTimeZone(TimeZone.getTimeZone("UCT"));
                }
                _dimensionFormatter[d] = df;
            } else {
                // Equal minimum and maximum fraction digits give a fixed number of decimals with
                // half-even rounding: with 2 decimals in an English locale, 3 becomes 3.00 and
                // 2.125 becomes 2.12.
                NumberFormat df = NumberFormat.getNumberInstance(formattingOptions._locale);
                df.setMaximumFractionDigits(decimals[d]);
                df.setMinimumFractionDigits(decimals[d]);
                df.setRoundingMode(RoundingMode.HALF_EVEN);
                _dimensionFormatter[d] = df;
            }
        }

        // One formatter per DurationUnits ordinal with at most one fraction digit; duration uses
        // the two-digit set built below.
        for (DurationUnits du: DurationUnits.values()) {
            final int d = du.ordinal();
            _durationFormatters[d] = NumberFormat.getNumberInstance(formattingOptions._locale);
            _durationFormatters[d].setMaximumFractionDigits(1);
            _durationFormatters[d].setMaximumFractionDigits(1);
            _durationFormatters[d].setRoundingMode(RoundingMode.HALF_EVEN);
        }

        // The set duration uses: at most two fraction digits with half-even rounding, so 1.234
        // formats as 1.23 and 2 as 2.
        for (DurationUnits du: DurationUnits.values()) {
            final int d = du.ordinal();
            _durationFormattersWithPrecesion[d] =
                    NumberFormat.getNumberInstance(formattingOptions._locale);
            _durationFormattersWithPrecesion[d].setMaximumFractionDigits(2);
            _durationFormattersWithPrecesion[d].setMaximumFractionDigits(2);
            _durationFormattersWithPrecesion[d].setRoundingMode(RoundingMode.HALF_EVEN);
        }

        // Edit mode shows raw internal values, using factor 1.0 and the fixed labels taken by
        // ordinal.
        if (formattingOptions._bEditMode) {
            for (ActivityDimension d : ActivityDimension.values()) {
                _conversionFactors[d.ordinal()] = 1.0;
                _dimensionUnitLabels[d.ordinal()] = EDIT_MODE_UNIT_LABELS[d.ordinal()];
            }
        } else {
            // Outside edit mode each factor comes from the units system's typed array, defaulting
            // to 0 when an entry is missing; display value equals internal value times factor.
            final TypedArray conversionFactors = resources.obtainTypedArray(
                            formattingOptions._unitsSystem.getConversionFactorsArrayId());
            try {
                for (ActivityDimension d : ActivityDimension.values()) {
                    _conversionFactors[d.ordinal()] = conversionFactors.getFloat(d.ordinal(), 0);
                    // The distance factor is rounded to three decimals through round; pace divides
                    // by this same factor.
                    if (d.getCanonicalName() == "distance") {
                        _conversionFactors[d.ordinal()] =
                                round(_conversionFactors[d.ordinal()], 3);
                    }
                    _dimensionUnitLabels[d.ordinal()] = unitLabels[d.ordinal()];
                }
            } finally {
                // TypedArrays must be recycled once read, and finally covers an exception thrown
                // inside the loop.
                conversionFactors.recycle();
            }
        }

        // Colors and icons are loaded only outside edit mode; in edit mode the icon slots stay
        // null and the color slots hold 0. The color fallback is the same value
        // getDimensionHighlightColor returns for a null dimension.
        if (! formattingOptions._bEditMode) {
            TypedArray dimensionColors = resources.obtainTypedArray(R.array.activity_highlight_colors);
            try {
                for (ActivityDimension d : ActivityDimension.values()) {
                    _dimensionHighlightColors[d.ordinal()] =
                            dimensionColors.getColor(d.ordinal(), 0xFF808080);
                }
            } finally {
                dimensionColors.recycle();
            }
        }

        // Must run after the colors block, because each icon is tinted with its dimension's color.
        if (! formattingOptions._bEditMode) {
            TypedArray dimensionIcons = resources.obtainTypedArray(R.array.activity_icons);
            try {
                for (ActivityDimension d : ActivityDimension.values()) {
                    _dimensionIcons[d.ordinal()] = dimensionIcons.getDrawable(d.ordinal());
                    // mutate gives this drawable its own state, so the SRC_IN tint does not carry
                    // over to other users of the same resource drawable.
                    _dimensionIcons[d.ordinal()].mutate();
                    _dimensionIcons[d.ordinal()]
                            .setColorFilter(_dimensionHighlightColors[d.ordinal()],
                                                                PorterDuff.Mode.SRC_IN);
                }
            } finally {
                dimensionIcons.recycle();
            }
        }

        // Weight shows up to two decimals in metric and one in imperial, with at least one integer
        // digit so 0.5 prints as 0.5 and not .5.
        _weightFormatter = NumberFormat.getNumberInstance(formattingOptions._locale);
        int wtFractionDigits = UnitsSystem.METRIC.equals(formattingOptions._unitsSystem) ? 2 : 1;
        _weightFormatter.setMaximumFractionDigits(wtFractionDigits);
        _weightFormatter.setMinimumIntegerDigits(1);
        _weightFormatter.setRoundingMode(RoundingMode.HALF_EVEN);

        _weightUnitLabel = context.getString(UnitsSystem.METRIC.equals(formattingOptions._unitsSystem) ?
                R.string.weight_units_label_metric : R.string.weight_units_label_imperial);

        _paceUnitsLabel = context.getString(UnitsSystem.METRIC.equals(formattingOptions._unitsSystem) ?
                R.string.pace_units_label_metric : R.string.pace_units_label_imperial);

        // Height starts with no decimals, which imperial keeps for whole feet and inches; the
        // metric branch below raises the maximum to two.
        _heightFormatter = NumberFormat.getNumberInstance(formattingOptions._locale);
        _heightFormatter.setMaximumFractionDigits(0);
        _heightFormatter.setMinimumFractionDigits(0);
        _heightFormatter.setMinimumIntegerDigits(1);
        _heightFormatter.setRoundingMode(RoundingMode.HALF_EVEN);

        // Metric has only one segment, so index 1 is null; imperial uses index 0 for feet and 1
        // for inches, matching height.
        if (UnitsSystem.METRIC.equals(formattingOptions._unitsSystem)) {
            _heightUnitLabel[0] = context.getString(R.string.height_units_label_metric);
            _heightUnitLabel[1] = null;
            _heightFormatter.setMaximumFractionDigits(2);
        } else {
            _heightUnitLabel[0] = context.getString(R.string.height_units_label_imperial_ft);
            _heightUnitLabel[1] = context.getString(R.string.height_units_label_imperial_in);
        }

        // Labels are indexed by TimePrecision ordinal, and HUNDREDTHS gets an empty label in both
        // lengths.
        _timeUnitLabelsShort[TimePrecision.MINUTES.ordinal()] = context.getText(R.string.label_minutes_short);
        _timeUnitLabelsShort[TimePrecision.SECONDS.ordinal()] = context.getText(R.string.label_seconds_short);
        _timeUnitLabelsShort[TimePrecision.HUNDREDTHS.ordinal()] = "";

        _timeUnitLabelsLong[TimePrecision.MINUTES.ordinal()] = context.getText(R.string.label_minutes_long);
        _timeUnitLabelsLong[TimePrecision.SECONDS.ordinal()] = context.getText(R.string.label_seconds_long);
        _timeUnitLabelsLong[TimePrecision.HUNDREDTHS.ordinal()] = "";

        // The energy label comes from the imperial string resource whatever the units system;
        // getUnitsLabel returns it for ENERGY instead of the per-system label.
        _energyUnitLabel = context.getString(R.string.energy_units_label_imperial);
    }

    /**
     * Rounds by scaling, rounding and scaling back: round(2.34567, 3) scales to 2345.67,
     * Math.round gives 2346, and the result is 2.346. Halves round toward positive infinity, and
     * the result is still a double.
     */
    public static double round(double valueToRound, int numberOfDecimalPlaces) {
        double multipicationFactor = Math.pow(10, numberOfDecimalPlaces);
        double interestedInZeroDPs = valueToRound * multipicationFactor;
        return Math.round(interestedInZeroDPs) / multipicationFactor;
    }



    @Override
    public UnitsSystem getUnitsSystem() {
        return _formattingOptions._unitsSystem;
    }

    /**
     * The optional flag selects the all-capital forms of today and yesterday, and leaving it out
     * means false. Other dates are formatted with the lazily built locale pattern, applied to the
     * calendar of that day; a null date gives an empty string.
     */
    @Override
    @NonNull
    public CharSequence dateCasual(@Nullable CanonicalDate date, boolean... isAllCapital) {
        if (date == null) {
            return "";
        }

        final CanonicalDate today = CanonicalDate.fromToday();
        boolean allCapital = false;
        if (isAllCapital.length >= 1) {
            allCapital = isAllCapital[0];
        }
        if (allCapital) {
            if (date.equals(today)) {
                return _applicationContext.getString(R.string.today_all_capitalized);
            }
            if (date.equals(today.getPrev())) {
                return _applicationContext.getString(R.string.yesterday_all_capitalized);
            }
        } else {
            if (date.equals(today)) {
                return _applicationContext.getString(R.string.today_capitalized);
            }
            if (date.equals(today.getPrev())) {
                return _applicationContext.getString(R.string.yesterday_capitalized);
            }
        }
        return getCasualDateFormat().format(_dateHelper.getThisDaysCalendar(date).getTime());
    }

    /**
     * A null date returns the null_date resource rather than an empty string, unlike dateCasual;
     * the same holds for the other date styles below.
     */
    @Override
    @NonNull
    public CharSequence dateShort(@Nullable CanonicalDate date) {
        return date == null ? _applicationContext.getString(R.string.null_date) :
                date.format(_applicationContext, CanonicalDate.STYLE_SHORT);
    }

    @Override
    @NonNull
    public CharSequence dateVeryShort(@Nullable CanonicalDate date) {
        return date == null ? _applicationContext.getString(R.string.null_date) :
                date.format(_applicationContext, CanonicalDate.STYLE_VERY_SHORT);
    }

    @Override
    @NonNull
    public CharSequence dateLong(@Nullable CanonicalDate date) {
        return date == null ? _applicationContext.getString(R.string.null_date) :
                date.format(_applicationContext, CanonicalDate.STYLE_MEDIUM);
    }

    @Override
    @NonNull
    public CharSequence dateMonthDay(@Nullable CanonicalDate date) {
        return date == null ? _applicationContext.getString(R.string.null_date) :
                date.format(_applicationContext, CanonicalDate.STYLE_MONTH_DAY);
    }

    /**
     * Fills the format_casual_date_time resource with the time in the platform's user time format
     * as the first argument and dateCasual of the date as the second; a null time gives an empty
     * string.
     */
    @Override
    @NonNull
    public CharSequence dateTimeCasual(@Nullable CanonicalTime time) {
        if (time == null) {
            return "";
        }

        final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(_applicationContext);
        final CharSequence date = dateCasual(time.getDate());
        return _applicationContext.getString(R.string.format_casual_date_time,
                timeFormat.format(new Date(time.getTime())), date);
    }

    @Override
    @NonNull
    public CharSequence dateTimeShort(@Nullable CanonicalTime time) {
        if (time == null) {
            return "";
        }
        // Joins dateShort and the cached time-of-day format, which getTimeOfDayFormat has just set
        // to the time's own zone.
        StringBuilder sb = new StringBuilder();
        sb.append(dateShort(time.getDate())).append(' ').
                append(getTimeOfDayFormat(time.getTimeZone()).format(time.getTime()));
        return sb.subSequence(0, sb.length());
    }

    /**
     * When the time's calendar zone differs from the configured zone, the short zone name is
     * appended, in the daylight or standard form that applies at that instant, and the result is a
     * SpannableStringBuilder; otherwise it is a plain String.
     */
    @Override
    @NonNull
    public CharSequence timeOfDay(@Nullable CanonicalTime time) {
        if (time == null) {
            return "";
        }

        final Calendar calendar = time.getCalendar();
        String timestamp = getTimeOfDayFormat(time.getTimeZone()).format(time.getTime());
        if (! calendar.getTimeZone().equals(_formattingOptions._timeZone)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(timestamp);
            ssb.append(" ");
            ssb.append(calendar.getTimeZone().getDisplayName(
                                calendar.getTimeZone().inDaylightTime(
                                            new Date(calendar.getTimeInMillis())),
                                            TimeZone.SHORT));
            return ssb;
        }
        return timestamp;
    }

    @Override
    @NonNull
    public CharSequence
    getTimeUnitLabel(@Nullable TimePrecision timePrecision, @Nullable NameLength nameLength) {
        // Either argument null gives an empty string. MEDIUM shares the long labels, and the
        // closing throw is reached only by a NameLength constant the switch does not handle.
        if ((timePrecision == null) || (nameLength == null)) {
            return "";
        }

        switch (nameLength) {
            case SHORT:
                return _timeUnitLabelsShort[timePrecision.ordinal()];
            case MEDIUM:
            case LONG:
                return _timeUnitLabelsLong[timePrecision.ordinal()];
        }
        throw new IllegalArgumentException("Unrecogized length: " + nameLength);
    }

    /**
     * Built on first use from the locale's best pattern for the casual-date skeleton resource,
     * then reused until init clears it.
     */
    private DateFormat getCasualDateFormat() {
        if (_casualDateFormat == null) {
            final String formatSpec =
                    android.text.format.DateFormat.getBestDateTimePattern(_formattingOptions._locale,
                            _applicationContext.getString(R.string.format_casual_date));
            _casualDateFormat = new SimpleDateFormat(formatSpec, _formattingOptions._locale);
        }
        return _casualDateFormat;
    }

    /**
     * The format is cached, but on every non-edit call its zone is reset to the requested zone, or
     * to the configured one when null, so the returned instance reflects only the latest caller.
     * The 24-hour choice is read only when the cache is built, so a later change to the system
     * setting shows after the next init.
     */
    private DateFormat getTimeOfDayFormat(TimeZone timeZone) {

        if (timeZone == null) {
            timeZone = _formattingOptions._timeZone;
        }

        if (_timeOfDayFormat == null) {
            final String formatSpec;
            if (is24Hr()) {
                formatSpec = "HH:mm";
            } else {
                formatSpec = android.text.format.DateFormat.getBestDateTimePattern(_formattingOptions._locale,
                                        _applicationContext.getString(R.string.format_time_of_day));
            }
            _timeOfDayFormat = new SimpleDateFormat(formatSpec, _formattingOptions._locale);
        }

        if (! _editMode) {
            _timeOfDayFormat.getCalendar().setTimeZone(timeZone);
        }

        return _timeOfDayFormat;
    }

    @Override
    public boolean is24Hr() {
        // Reads the platform's user 24-hour setting on each call.
        return android.text.format.DateFormat.is24HourFormat(_applicationContext);
    }

    @Override
    public CharSequence periodName(SummaryPeriod period, CanonicalTime value) {
        return periodName(period, value, NameLength.LONG);
    }

    @Override
    public CharSequence periodNameShort(SummaryPeriod period, CanonicalTime value) {
        return periodName(period, value, NameLength.SHORT);
    }

    @Override
    public CharSequence
    periodName(SummaryPeriod period, CanonicalTime value, NameLength nameLength) {
        // HOUR needs the time of day, so it goes to periodNameHourImpl, while every other period
        // uses only the date; a null value yields null here, not an empty string.
        if (SummaryPeriod.HOUR.equals(period)) {
            return periodNameHourImpl(value, nameLength);
        } else {
            return value == null ? null : periodName(period, value.getDate(), nameLength);
        }
    }

    @Override
    public CharSequence periodName(SummaryPeriod period, CanonicalDate value) {
        return periodName(period, value, NameLength.LONG);
    }

    @Override
    public CharSequence periodNameShort(SummaryPeriod period, CanonicalDate value) {
        return periodName(period, value, NameLength.SHORT);
    }

    @Override
    public CharSequence
    periodName(SummaryPeriod period, CanonicalDate value, NameLength nameLength) {
        // Dispatches by length to the three implementations below.
        switch (nameLength) {
            case SHORT:
                return periodNameShortImpl(period, value);
            case MEDIUM:
                return periodNameMediumImpl(period, value);
            case LONG:
                return periodNameLongImpl(period, value);
            default:
                throw new IllegalArgumentException("Unrecognized name length: " + nameLength);
        }
    }

    /**
     * Finds the period that contains value and compares it with today. If today lies inside it, a
     * this-period label is used; if today lies in the period right after it, a last-period label;
     * otherwise an explicit name. For example, with MONTH a date from last month gives
     * last_month_capitalized, while one from two months ago gives the month and year of that
     * month's first day.
     */
    private CharSequence periodNameLongImpl(SummaryPeriod period, CanonicalDate value) {
        CharSequence periodName;
        if ((period == null) || (value == null)) {
            periodName = "";
        } else {
            final CanonicalDate periodStart = _dateHelper.getFirstDayInPeriod(value, period);
            final CanonicalDate periodEnd = _dateHelper.getLastDayInPeriod(value, period);
            final CanonicalDate today = CanonicalDate.fromToday();

            if (today.isBetween(periodStart, periodEnd)) {
                switch (period) {
                    case LIFETIME:
                        periodName = _applicationContext.getString(R.string.lifetime_capitalized);
                        break;
                    case YEAR:
                        periodName = _applicationContext.getString(R.string.this_year_capitalized);
                        break;
                    case MONTH:
                        periodName = _applicationContext.getString(R.string.this_month_capitalized);
                        break;
                    case WEEK:
                        periodName = _applicationContext.getString(R.string.this_week_capitalized);
                        break;
                    case DAY:
                        periodName = _applicationContext.getString(R.string.today_capitalized);
                        break;
                    default:
                        periodName = "";
                }
            } else {
                // The following period starts the day after periodEnd and ends on the last day of
                // the period that contains that start.
                final CanonicalDate nextPeriodStart = periodEnd.getNext();
                final CanonicalDate nextPeriodEnd =
                        _dateHelper.getLastDayInPeriod(nextPeriodStart, period);
                if (today.isBetween(nextPeriodStart, nextPeriodEnd)) {
                    switch (period) {
                        case LIFETIME:
                            periodName =
                                    _applicationContext.getString(R.string.lifetime_capitalized);
                            break;
                        case YEAR:
                            periodName =
                                    _applicationContext.getString(R.string.last_year_capitalized);
                            break;
                        case MONTH:
                            periodName =
                                    _applicationContext.getString(R.string.last_month_capitalized);
                            break;
                        case WEEK:
                            periodName =
                                    _applicationContext.getString(R.string.last_week_capitalized);
                            break;
                        case DAY:
                            periodName =
                                    _applicationContext.getString(R.string.yesterday_capitalized);
                            break;
                        default:
                            periodName = "";
                    }
                } else {
                    switch (period) {
                        case DAY:
                            // Here a DAY value is neither today nor yesterday, so dateCasual
                            // returns its formatted date.
                            periodName = dateCasual(value);
                            break;
                        case WEEK: {
                            // Weeks print as start, a hyphen, then end, with the year only on the
                            // end date; each part uses the locale's best pattern.
                            final DateFormat weekStartFormat =
                                    new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(_formattingOptions._locale, "MMM dd"), _formattingOptions._locale);
                            final DateFormat weekEndFormat =
                                    new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(_formattingOptions._locale, "MMM dd yyyy"), _formattingOptions._locale);
                            final Calendar calStart = _dateHelper.getThisDaysCalendar(periodStart);
                            final Calendar calEnd = _dateHelper.getThisDaysCalendar(periodEnd);
                            periodName =
                                    weekStartFormat.format(calStart.getTime()) + " - " +
                                            weekEndFormat.format(calEnd.getTime());
                            break;
                        }
                        case MONTH: {
                            final DateFormat monthFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(_formattingOptions._locale, "MMMM yyyy"), _formattingOptions._locale);
                            final Calendar cal = _dateHelper.getThisDaysCalendar(periodStart);
                            periodName = monthFormat.format(cal.getTime());
                            break;
                        }
                        case YEAR:
                            // YEAR prints the start year as a locale-formatted integer.
                            periodName =
                                    String.format(_formattingOptions._locale, "%d", periodStart.getYear());
                            break;
                        default:
                            // Periods without a dedicated name fall back to the enum name, a
                            // hyphen and the casual date.
                            periodName = period.name() + "-" + dateCasual(value);
                    }
                }
            }
        }
        return periodName;
    }

    /**
     * Only DAY gets a relative label when it contains today. Other listed periods format the first
     * day of the period with a per-period skeleton resource, and unlisted periods fall back to
     * name-hyphen-date.
     */
    private CharSequence periodNameMediumImpl(SummaryPeriod period, CanonicalDate value) {
        CharSequence periodName;
        if ((period == null) || (value == null)) {
            periodName = "";
        } else {
            final CanonicalDate periodStart = _dateHelper.getFirstDayInPeriod(value, period);
            final CanonicalDate periodEnd = _dateHelper.getLastDayInPeriod(value, period);
            final CanonicalDate today = CanonicalDate.fromToday();

            if (today.isBetween(periodStart, periodEnd)) {
                switch (period) {
                    case DAY:
                        return _applicationContext.getString(R.string.today_capitalized);
                    default:
                        break;
                }
            }

            int formatId;
            switch (period) {
                case YEAR:
                    formatId = R.string.format_year_period_name_medium;
                    break;
                case MONTH:
                    formatId = R.string.format_month_period_name_medium;
                    break;
                case WEEK:
                    formatId = R.string.format_week_period_name_short;  // "medium" is short
                    break;
                case DAY:
                    formatId = R.string.format_day_period_name_medium;
                    break;
                default:
                    return period.name() + "-" + dateCasual(value);
            }
            final DateFormat format = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(_formattingOptions._locale,
                    _applicationContext.getString(formatId)), _formattingOptions._locale);
            final Calendar cal = _dateHelper.getThisDaysCalendar(periodStart);
            periodName = format.format(cal.getTime());
        }
        return periodName;
    }

    /**
     * Same structure as the medium form, using the short skeleton resources.
     */
    private CharSequence periodNameShortImpl(SummaryPeriod period, CanonicalDate value) {
        CharSequence periodName;
        if ((period == null) || (value == null)) {
            periodName = "";
        } else {
            final CanonicalDate periodStart = _dateHelper.getFirstDayInPeriod(value, period);
            final CanonicalDate periodEnd = _dateHelper.getLastDayInPeriod(value, period);
            final CanonicalDate today = CanonicalDate.fromToday();
            if (today.isBetween(periodStart, periodEnd)) {
                switch (period) {
                    case DAY:
                        // The all-capital today label is chosen only when the application
                        // context's class has this particular simple name; any other application
                        // gets the capitalized form.
                        if(_applicationContext.getClass().getSimpleName().equals("TimexActivityApplication"))
                        {
                            return _applicationContext.getString(R.string.today_all_capitalized);
                        } else {
                            return _applicationContext.getString(R.string.today_capitalized);
                        }
                    default:
                        break;
                }
            }

            int formatId;
            switch (period) {
                case YEAR:
                    formatId = R.string.format_year_period_name_short;
                    break;
                case MONTH:
                    formatId = R.string.format_month_period_name_short;
                    break;
                case WEEK:
                    formatId = R.string.format_week_period_name_short;
                    break;
                case DAY:
                    formatId = R.string.format_day_period_name_short;
                    break;
                default:
                    return period.name() + "-" + dateCasual(value);
            }
            final DateFormat format = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(_formattingOptions._locale,
                    _applicationContext.getString(formatId)), _formattingOptions._locale);
            final Calendar cal = _dateHelper.getThisDaysCalendar(periodStart);
            periodName = format.format(cal.getTime());
        }
        return periodName;
    }

    /**
     * In 24-hour mode the text is the hour number, such as 14; otherwise it is the 12-hour value
     * plus the default locale's AM/PM string, so 14:00 gives HOUR 2 and AM_PM 1, shown as 2 PM.
     * Lengths other than SHORT put the long DAY name first and, in 24-hour mode, append :00 after
     * the hour.
     */
    private CharSequence periodNameHourImpl(CanonicalTime time, NameLength nameLength) {
        if (time == null) {
            return "";
        }

        final Calendar calendar = time.getCalendar();
        final String timeText;
        if (is24Hr()) {
            timeText = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
        } else {
            timeText = Integer.toString(to12Hr(calendar.get(Calendar.HOUR))) + " " +
                   DateFormatSymbols.getInstance().getAmPmStrings()[calendar.get(Calendar.AM_PM)];
        }

        switch (nameLength) {
            case SHORT:
                return timeText;
            default:
                return new StringBuilder().append(
                        periodName(SummaryPeriod.DAY, time.getDate(), NameLength.LONG)).append(
                                " ").append(timeText).append(is24Hr() ? ":00" : "").toString();
        }
    }

    /**
     * Calendar.HOUR runs from 0 to 11, so 0 maps to 12 while 5 stays 5.
     */
    private int to12Hr(int hour) {
        int h = hour % 12;
        return h == 0 ? 12 : h;
    }

    @Override
    public CharSequence getUnitsLabel(ActivityDimension dimension) {
        // ENERGY uses the energy label set in init, other dimensions use their per-ordinal label,
        // and null gives an empty string.
        return dimension == null ? "" : dimension == ActivityDimension.ENERGY ?
                _energyUnitLabel : _dimensionUnitLabels[dimension.ordinal()];
    }

    @Override
    public Drawable getDimensionIcon(ActivityDimension dimension) {
        // Returns null in edit mode, where icons are not loaded.
        return dimension == null ? null : _dimensionIcons[dimension.ordinal()];
    }

    @Override
    public int getDimensionHighlightColor(ActivityDimension dimension) {
        return dimension == null ? 0xFF808080 : _dimensionHighlightColors[dimension.ordinal()];
    }

    /**
     * Multiplies by the dimension's conversion factor, formats with that dimension's fixed
     * decimals, and appends a space and the label when requested and non-empty. For WORKOUT_TIME
     * the product goes to the clock formatter. A null dimension throws, unlike the label and icon
     * getters.
     */
    @Override
    public CharSequence
    dimensionValue(ActivityDimension dimension, double value, boolean includeUnitsLabel) {
        String num = _dimensionFormatter[dimension.ordinal()].format(
                value * _conversionFactors[dimension.ordinal()]);

        if (includeUnitsLabel && ! TextUtils.isEmpty(getUnitsLabel(dimension))) {
            num += " " + getUnitsLabel(dimension);
        }

        return num;
    }

    @Override
    public CharSequence
    dimension(ActivityDimension dimension, ActivityDimensionSource source,
              boolean bIncludeUnitsLabel) {
        // A null source gives an empty string; otherwise the source's internal value for this
        // dimension goes through dimensionValue.
        return source == null ? "" :
                dimensionValue(dimension, source.getDimension(dimension), bIncludeUnitsLabel);
    }

    @Override
    public double getDisplayValue(ActivityDimension d, double internalValue) {
        double output;
        if (d != null) {
            output = internalValue * _conversionFactors[d.ordinal()];
        } else {
            output = internalValue;
        }
        return output;
    }

    @Override
    public double getInternalValue(ActivityDimension d, double displayValue) {
        double output;
        if (d != null) {
            output = displayValue / _conversionFactors[d.ordinal()];
        } else {
            output = displayValue;
        }
        return output;
    }

    /**
     * WORKOUT_TIME text is parsed as a clock and returns milliseconds without scaling; other text
     * is parsed with the locale number format and divided by the factor to give an internal value.
     * On a ParseException it logs and returns 0, so 0 also stands for unparsable input.
     */
    @Override
    public double parseDimensionValue(ActivityDimension d, String displayValue) {
        double value = 0;
        try {
            if (ActivityDimension.WORKOUT_TIME.equals(d)) {
                value = ((DateFormat) _dimensionFormatter[d.ordinal()]).parse(displayValue).getTime();
            } else {
                value = ((NumberFormat) _dimensionFormatter[d.ordinal()]).parse(displayValue).
                                                doubleValue() / _conversionFactors[d.ordinal()];
            }
        } catch (ParseException ex) {
            Timber.e("Parse error for dim=" + d.name() + " value=" + displayValue);
        }
        return value;
    }

    @Override
    public CharSequence duration(double valueInHours) {
        // Treats the value as hours and prints it in hours with no label.
        return duration(valueInHours, DurationUnits.HOURS, false);
    }

    /**
     * A null unit selects DAYS for 48 hours or more, otherwise HOURS, so 60 becomes 2.5 days and
     * 30 stays 30 hours. The hours value is then converted: 0.5 as MINUTES gives 30 and as SECONDS
     * 1800. It is printed with up to two decimals, plus the unit description when showLabel is
     * set.
     */
    @Override
    public CharSequence duration(double rawValue, DurationUnits units, boolean showLabel) {
        if (units == null) {
            units = (rawValue >= 48) ? DurationUnits.DAYS : DurationUnits.HOURS;
        }
        switch (units) {
            case DAYS:
                rawValue /= 24;
                break;
            case HOURS:
                break;
            case MINUTES:
                rawValue *= 60;
                break;
            case SECONDS:
                rawValue *= 3600;
                break;
        }
        String val = _durationFormattersWithPrecesion[units.ordinal()].format(rawValue);
        if (showLabel) {
            val += " " + _applicationContext.getString(units.getDescription());
        }
        return val;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public CharSequence
    elapsedTime(long milliseconds, TimePrecision precision, boolean zeroesToSpaces) {
        // Rounds to the requested precision, then builds the hour, minute, second and hundredths
        // fields. With zeroesToSpaces, leading zero fields are dropped and the first printed field
        // is space-padded to two characters; once a field has been printed, the rest are
        // zero-padded.
        if (precision == null) {
            precision = TimePrecision.SECONDS;
        }

        switch (precision) {
            case MINUTES:
                // Adding half a unit before integer division rounds half up: at MINUTES, 89,999 ms
                // becomes 119,999 / 60,000 = 1, that is 60,000 ms.
                milliseconds = ((milliseconds + 30000) / 60000) * 60000;
                break;
            case SECONDS:
                milliseconds = ((milliseconds + 500) / 1000) * 1000;
                break;
            case HUNDREDTHS:
                milliseconds = ((milliseconds + 5) / 10) * 10;
                break;

        }

        StringBuilder sb = new StringBuilder();
        // Hours do not wrap at 24, so 90,000,000 ms prints 25 hours.
        long x = milliseconds / (60 * 60 * 1000);
        boolean bSuppress = zeroesToSpaces;
        // true once a leading field has been written, so following fields are zero padded
        boolean bHasLeading = false;
        // Without suppression the hour field prints even when 0, so 65,000 ms at SECONDS gives
        // 0:01:05.
        if (! bSuppress || x != 0) {
            sb.append(String.format("%d:", x));
            bSuppress = false;
            bHasLeading = true;
        }

        x = (milliseconds / (60 * 1000)) % 60;
        // With suppression, zero minutes after suppressed hours are dropped too: 65,000 ms gives "
        // 1:05" and 5,000 ms gives " 5".
        if (! bSuppress || x != 0) {
            sb.append(String.format(bHasLeading ? "%02d" : "%2d", x));
            bHasLeading = true;
        }

        // MINUTES stops after the minute field, so 3,720,000 ms without suppression gives 1:02.
        if (TimePrecision.MINUTES.equals(precision)) {
            return sb.toString();
        }

        x = (milliseconds / 1000) % 60;
        sb.append(String.format(bHasLeading ? ":%02d" : "%2d", x));

        if (TimePrecision.SECONDS.equals(precision)) {
            return sb.toString();
        }

        x = (milliseconds / 10) % 100;
        // Hundredths are two digits after a dot: 1,234 ms at HUNDREDTHS rounds to 1,230 and prints
        // 0:00:01.23.
        sb.append(String.format(".%02d", x));

        return sb.toString();
    }

    /**
     * Divides the seconds-per-kilometre value by the distance conversion factor, so a factor of
     * 0.5 turns 300 into 600. The result is truncated to a long and passed to elapsedTime as its
     * milliseconds argument. A null input, a zero factor or a result above the system's maximum
     * reported pace returns null_time, and the negated comparison lets NaN through rather than
     * treating it as too large.
     */
    @Override
    public CharSequence pace(Double secPerKm, TimePrecision minPrecision, boolean zeroesToSpaces) {

        final double distanceConversion = _conversionFactors[ActivityDimension.DISTANCE.ordinal()];
        if ((secPerKm != null) && (distanceConversion != 0)) {
            secPerKm /= distanceConversion;
            if (! (secPerKm > _systemParameters.getMaxReportedPace())) {
                return elapsedTime((long) secPerKm.doubleValue(), minPrecision, zeroesToSpaces);
            }
        }

        return _applicationContext.getString(R.string.null_time);
    }

    @Override
    public CharSequence getPaceUnitsLabel() {
        return _paceUnitsLabel;
    }

    /**
     * Compare two calendars and evaluate if the represent the same day.
     * Uses calendar.YEAR, calendar.MONTH, calendar.DATE
     *
     * @param date1 Calendar 1
     * @param date2 Calendar 2
     * @return true if both calendar represents the same day
     */
    public static boolean isSameDate(Calendar date1, Calendar date2) {
        // Each field is read in its own calendar's zone, so two calendars for the same instant in
        // different zones can compare unequal.
        return ((date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)) &&
                (date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH)) &&
                (date1.get(Calendar.DATE) == date2.get(Calendar.DATE)));
    }

    /**
     * Encode a Locale into a locale string
     * @param l Locale
     * @return Locale String
     */
    public static String encodeLocaleId(Locale l) {
        // The order is country, language, variant, so Locale("en", "US") encodes as US_en_ with an
        // empty trailing variant.
        return l.getCountry() + "_" + l.getLanguage() + "_" + l.getVariant();
    }

    /**
     * Only the codes listed in IMPERIAL_COUNTRIES map to IMPERIAL; any other code, including an
     * empty country, gives METRIC.
     */
    private static UnitsSystem getDefaultUnitsFromLocale(Locale locale) {
        String country = locale.getCountry();
        for (String c : IMPERIAL_COUNTRIES) {
            if (c.equals(country)) {
                return UnitsSystem.IMPERIAL;
            }
        }
        return UnitsSystem.METRIC;
    }

    /**
     * Conversion constants for height and weight; display multiplies by them and parsing divides
     * by them.
     */
    private static final double IN_PER_METER = 39.37;
    private static final double LBS_PER_KG = 2.20462;
    private static final double CM_PER_METER = 100.0;
    private static final String[] IMPERIAL_COUNTRIES = {"US", "LR", "MM"};
    /**
     * Accepts digits, an optional single dot or comma and more digits, with optional surrounding
     * whitespace; group 1 holds the number without the whitespace, so " 72,5 " yields 72,5. A sign
     * or a value without leading digits, such as .5, does not match.
     */
    private static final Pattern WEIGHT_REGEX = Pattern.compile("^\\s*([0-9]+[\\.,]?[0-9]*)\\s*$");

    @Override
    public CharSequence weight(double rawValue, boolean showLabel) {
        // Metric values are clamped to 20..200 before formatting, so 250 prints as 200. Imperial
        // multiplies kilograms by LBS_PER_KG with no clamp: 70 gives 154.3234, shown with one
        // decimal as 154.3.
        double value = UnitsSystem.METRIC.equals(_formattingOptions._unitsSystem)
                ? rawValue : rawValue * LBS_PER_KG;
        if (UnitsSystem.METRIC.equals(_formattingOptions._unitsSystem)) {
            if (rawValue > 200) {
                value = 200;
            } else if (rawValue < 20) {
                value = 20;
            }
        }
        return _weightFormatter.format(value) + (showLabel ? " " + getWeightUnitsLabel() : "");
    }

    @Override
    public CharSequence height(double rawValue, boolean showLabel, boolean appendSegmentLabel) {
        // Metric formats rawValue directly with up to two decimals. Imperial first converts metres
        // to whole inches: 1.8 m gives 70.866, rounded to 71. With appendSegmentLabel this splits
        // into floor(71/12) = 5 feet and 71 % 12 = 11 inches, each followed by its label when
        // showLabel is set; without it only 71 is printed. A units system other than these two
        // returns null.
        CharSequence value = null;
        if (UnitsSystem.METRIC.equals(_formattingOptions._unitsSystem)) {
            value = _heightFormatter.format(rawValue) +
                    (showLabel ? " " + getHeightUnitsLabel(0) : "");
        } else if (UnitsSystem.IMPERIAL.equals(_formattingOptions._unitsSystem)) {
            double height = Math.round(rawValue * IN_PER_METER);
            StringBuilder b = new StringBuilder();
            if (appendSegmentLabel) {
                double x = Math.floor(height / 12.0);
                height %= 12.0;
                b.append(_heightFormatter.format(x)).
                        append(showLabel ? (" " + getHeightUnitsLabel(0)) : "").append(" ");
            }
            b.append(_heightFormatter.format(height)).
                    append(showLabel ? " " + getHeightUnitsLabel(1) : "");
            value = b.toString();
        }
        return value;
    }

    @Override
    public CharSequence getWeightUnitsLabel() {
        return _weightUnitLabel;
    }

    @Override
    public CharSequence getHeightUnitsLabel(int heightSegment) {
        // Valid segments are 0 and 1, and in metric segment 1 is null.
        if ((heightSegment < 0) || (heightSegment >= _heightUnitLabel.length)) {
            throw new IllegalArgumentException("segment must between 0 and " +
                    _heightUnitLabel.length + " found " + heightSegment);
        }
        return _heightUnitLabel[heightSegment];
    }

    /**
     * Only text matching WEIGHT_REGEX is parsed, and the locale number format then reads it, so
     * whether a comma acts as the decimal point depends on the locale. Imperial input goes back to
     * kilograms, so 154.3 / 2.20462 is about 69.99. Any failure logs and returns 0.
     */
    @Override
    public double parseWeightValue(String weightString) {
        double value = 0;
        final Matcher matcher = WEIGHT_REGEX.matcher(weightString);
        if (matcher.matches()) {
            try {
                value = _weightFormatter.parse(matcher.group(1)).doubleValue();
                if (! UnitsSystem.METRIC.equals(_formattingOptions._unitsSystem)) {
                    value /= LBS_PER_KG;
                }
                Timber.i("parseWeightValue, in=%s out=%f", weightString, value);
            } catch (ParseException ex) {
                Timber.e("exception parsing weight value %s", weightString);
            }
        } else {
            Timber.e("non parsable weight value: " + weightString);
        }
        return value;
    }

    /**
     * Parses with the height formatter without a pattern check; imperial input is read as total
     * inches and converted to metres, so 71 / 39.37 is about 1.803. A parse failure logs and
     * returns 0.
     */
    @Override
    public double parseHeightValue(String heightString) {
        double value = 0;
        try {
            value = _heightFormatter.parse(heightString).doubleValue();
            if (! UnitsSystem.METRIC.equals(_formattingOptions._unitsSystem)) {
                value /= IN_PER_METER;
            }
            Timber.i("parseHeightValue, in=%s out=%f", heightString, value);
        } catch (ParseException ex) {
            Timber.e("Height parse exception: " + ex.getMessage());
        }
        return value;
    }

    /**
     * Compares case-insensitively using toLowerCase in the default locale; a null test gives
     * false.
     */
    @Override public boolean isEqual(String ref, CharSequence test) {
        boolean output = false;
        if (test != null) {
            output = test.toString().toLowerCase().equals(ref.toLowerCase());
        }
        return output;
    }

    /**
     * Immutable snapshot that init builds from; a preference change replaces the whole object.
     */
    private static class FormattingOptions {

        private final UnitsSystem _unitsSystem;
        private final Locale _locale;
        private final TimeZone _timeZone;
        private final boolean _bEditMode;

        /**
         * Device locale and time zone, units taken from the locale's country, not edit mode; used
         * to seed the preference defaults.
         */
        static FormattingOptions createDefault() {
            final Locale locale = Locale.getDefault();
            return new FormattingOptions(getDefaultUnitsFromLocale(locale), locale,
                                            TimeZone.getDefault(), false);
        }

        FormattingOptions(UnitsSystem units, Locale locale, TimeZone timeZone, boolean bEditMode) {
            this._unitsSystem = units;
            this._locale = locale;
            this._timeZone = timeZone;
            this._bEditMode = bEditMode;
        }
    }

    /**
     * Indexed by ActivityDimension ordinal; the WORKOUT_TIME slot holds a DateFormat and every
     * other slot a NumberFormat.
     */
    private final Format[] _dimensionFormatter = new Format[ActivityDimension.values().length];
    private final NumberFormat[] _durationFormatters = new NumberFormat[DurationUnits.values().length];
    private final NumberFormat[] _durationFormattersWithPrecesion =
                                            new NumberFormat[DurationUnits.values().length];

    /**
     * Per-dimension multiplier from internal to display values; 1.0 in edit mode.
     */
    private final double[] _conversionFactors = new double[ActivityDimension.values().length];
    private final CharSequence[] _dimensionUnitLabels =
                                            new CharSequence[ActivityDimension.values().length];
    private final Drawable[] _dimensionIcons =
                                            new Drawable[ActivityDimension.values().length];
    private final int[] _dimensionHighlightColors =
                                            new int[ActivityDimension.values().length];

    private final CharSequence[] _timeUnitLabelsShort =
                                            new CharSequence[TimePrecision.values().length];
    private final CharSequence[] _timeUnitLabelsLong =
                                            new CharSequence[TimePrecision.values().length];
    private NumberFormat _weightFormatter;
    private NumberFormat _heightFormatter;

    /**
     * Index 0 is the metric or feet label, and index 1 is the inches label or null in metric.
     */
    private final CharSequence[] _heightUnitLabel = new CharSequence[2];

    /**
     * Set once in the constructor; init reads this field for formatter zones and the copy in
     * FormattingOptions for everything else.
     */
    private boolean _editMode;
    private final Context _applicationContext;
    private FormattingOptions _formattingOptions;
    private CharSequence _paceUnitsLabel;
    private CharSequence _weightUnitLabel;
    private CharSequence _energyUnitLabel;

    private String _keyUnitsSystem;
    private String _keyLocaleOverride;
    private String _keyUseDefaultLocale;
    private String _keyTimeZoneOverride;
    private String _keyUseDefaultTimeZone;
    private final CanonicalDateHelper _dateHelper;

    private DateFormat _casualDateFormat;
    private DateFormat _timeOfDayFormat;
    /**
     * A HashSet of weak references; references compare by identity, so one listener can appear
     * more than once.
     */
    private Collection<WeakReference<OnChangeListener>> _onChangeListeners =
                                    new HashSet<>();  // listeners held by weak ref
    /**
     * Stays null in edit mode; pace reads the maximum reported pace from it.
     */
    private ActivitySystemParameters _systemParameters;
}
