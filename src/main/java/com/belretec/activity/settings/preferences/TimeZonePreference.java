/*
 * Offers every time zone ID the device reports as a list choice and shows the chosen one as the
 * summary. At construction, init reads two format strings from resources, then pairs each ID
 * (stored as the entry value) with a long display name (shown as the entry). setValue stores the
 * ID through the base class and refreshes the summary in the short format. Both kinds of name come
 * from formatDisplayValue, so the offsets they show are those in force when they are built.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

import com.belretec.activity.R;
import com.belretec.activity.time.TimeUtilities;

import java.util.TimeZone;

/**
 * This type represents a list containing all the time zones available on the device
 * and provides a user interface for selecting from the list.
 */
public class TimeZonePreference extends ListPreference {
    private static final String TIME_ZONE_DIAPLAY_FORMAT_SHORT = "%1$s";
    private static final String TIME_ZONE_DISPLAY_FORMAT_LONG = "%1$s (UTC %2$+.1f)";
    private static final String LOG_TAG = TimeZonePreference.class.getSimpleName();

    private String _timeZoneNameFormatLong;
    private String _timeZoneNameFormatShort;


    @SuppressLint("NewApi")
    public TimeZonePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public TimeZonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TimeZonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimeZonePreference(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        _timeZoneNameFormatLong = context.getString(R.string.format_time_zone_name_long);
        _timeZoneNameFormatShort = context.getString(R.string.format_time_zone_name_short);

        // Entries and entry values share index order, so entries[i] is always the label for
        // ids[i].
        String[] ids = TimeZone.getAvailableIDs();

        CharSequence entries[] = new CharSequence[ids.length];
        for (int i = 0 ; i < ids.length ; i++) {
            entries[i] = formatDisplayValue(TimeZone.getTimeZone(ids[i]), true);
        }

        setEntryValues(ids);
        setEntries(entries);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        // A null value clears the summary rather than formatting anything.
        if (value == null) {
            setSummary("");
        } else {
            TimeZone timeZone = TimeZone.getTimeZone(value);

            if (timeZone == null) {
                setSummary(value);
            } else {
                setSummary(formatDisplayValue(timeZone, false));
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private CharSequence formatDisplayValue(TimeZone timeZone, boolean longName) {
        // The offset is taken at the current instant, so it includes any daylight saving shift in
        // force now.
        long milliseconds = timeZone.getOffset(System.currentTimeMillis());
        // Java's % keeps the dividend's sign, so a negative offset gives a negative minute
        // remainder; it is negated below so only the hour argument carries the sign, e.g. an
        // offset of -5 h 30 min passes hours -5 and minutes 30.
        int minutes = (int) ((milliseconds / TimeUtilities.MINUTE_MILLIS) % 60);
        if (milliseconds < 0) {
            minutes = -minutes;
        }

        return String.format(longName ? _timeZoneNameFormatLong : _timeZoneNameFormatShort,
                timeZone.getID(),
                milliseconds / TimeUtilities.HOUR_MILLIS,
                minutes);
    }
}
