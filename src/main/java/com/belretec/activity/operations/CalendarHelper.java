/*
 * Reads the Android calendar provider and the app's saved calendar selection. getCalendars queries
 * the visible calendars, getCalendarInfos turns those rows into CalendarInfo objects and can
 * filter them by saved string IDs, and getInstances queries event instances of the chosen
 * calendars within a time window. Those instances are wrapped in InstanceCursorWrapper, whose
 * getters read the current row and look up reminders on demand. The selection is stored in default
 * shared preferences as one comma-separated string. A SecurityException makes the calendar and
 * instance queries return null, while reminder lookups do not catch it.
 */
package com.belretec.activity.operations;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.belretec.activity.R;
import com.belretec.activity.time.CanonicalTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Helper class for android calendar access
 */
public class CalendarHelper {
    private final static String LOG_TAG = CalendarHelper.class.getSimpleName();

    /**
     * Limits getCalendars to calendars flagged visible.
     */
    private static final String CALENDAR_WHERE_CLAUSE = "(" + CalendarContract.Calendars.VISIBLE + "=1)";

    // The indices for the calendar query projection array below.
    // We must ensure that the CALENDARS_PROJECTION array matches the order of
    // the column indices declared here.
    private final static int CALENDARS_INDEX_ID = 0;
    private final static int CALENDARS_INDEX_NAME = 1;
    private final static int CALENDARS_INDEX_COLOR = 2;
    private final static int CALENDARS_INDEX_PRIMARY = 3;
    /**
     * The account name and type columns are read only for logging in getCalendarInfos.
     */
    private final static int CALENDARS_ACCOUNT_NAME = 4;
    private final static int CALENDARS_ACCOUNT_TYPE = 5;


    /**
     * Column order here must match the CALENDARS_INDEX constants above.
     */
    private static final String[] CALENDARS_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR,
            CalendarContract.Calendars.IS_PRIMARY,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE
    };

    /**
     * Column order must match the INSTANCES_INDEX constants below; the trailing numbers give each
     * position.
     */
    private static final String[] INSTANCES_PROJECTION = new String[]{
            CalendarContract.Instances.EVENT_ID,      // 0
            CalendarContract.Instances.CALENDAR_ID,      // 1
            CalendarContract.Instances.TITLE,         // 2
            CalendarContract.Instances.DESCRIPTION,         // 3
            CalendarContract.Instances.UID_2445,         // 4
            CalendarContract.Instances.EVENT_COLOR,    // 5
            CalendarContract.Instances.BEGIN,            // 6
            CalendarContract.Instances.EVENT_TIMEZONE,            // 7
            CalendarContract.Instances.HAS_ALARM,        // 8
            CalendarContract.Instances.ALL_DAY,          // 9
            CalendarContract.Instances._ID,          // 10
    };

    /**
     * Positions into INSTANCES_PROJECTION. Reordering one without the other makes the wrapper's
     * getters read the wrong columns.
     */
    private final static int INSTANCES_INDEX_EVENT_ID = 0;
    private final static int INSTANCES_INDEX_CALENDAR_ID = 1;
    private final static int INSTANCES_INDEX_TITLE_ID = 2;
    private final static int INSTANCES_INDEX_DESCRIPTION_ID = 3;
    private final static int INSTANCES_INDEX_UID_2445 = 4;
    private final static int INSTANCES_INDEX_EVENT_COLOR = 5;
    private final static int INSTANCES_INDEX_BEGIN = 6;
    private final static int INSTANCES_INDEX_EVENT_TIMEZONE = 7;
    private final static int INSTANCES_INDEX_HAS_ALARM = 8;
    private final static int INSTANCES_INDEX_ALL_DAY = 9;
    private final static int INSTANCES_INDEX_ID = 10;

    private static final String[] REMINDERS_PROJECTION = new String[]{
            CalendarContract.Reminders.EVENT_ID,
            CalendarContract.Reminders.METHOD,
            CalendarContract.Reminders.MINUTES
    };

    /**
     * Positions into REMINDERS_PROJECTION, where METHOD comes before MINUTES.
     */
    private final static int REMINDERS_INDEX_EVENT_ID = 0;
    private final static int REMINDERS_INDEX_METHOD = 1;
    private final static int REMINDERS_INDEX_MINUTES = 2;

    /**
     * Get Cursor containing all available calendars
     *
     * @param context Application context
     * @return Cursor of available calendars
     */
    public static Cursor getCalendars(Context context) {
        // Returns null when a SecurityException is thrown, such as when calendar read permission
        // is missing, and query itself may also return null. Otherwise the caller owns the cursor
        // and must close it.
        Cursor cursor;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
                    CALENDARS_PROJECTION,
                    CALENDAR_WHERE_CLAUSE,
                    null,
                    null);
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Security exception when reading calendar list: " + e.getMessage());
            cursor = null;
        }
        return cursor;
    }

    /**
     * Get an info object for each available calendar
     *
     * @param context Application context
     * @return List of CalendarInfo objects
     */
    public static List<CalendarInfo> getCalendarInfos(Context context) {
        Cursor cur = null;
        List<CalendarInfo> results;
        try {
            // A null cursor, from a SecurityException or from the provider, yields an immutable
            // empty list rather than an error.
            cur = getCalendars(context);
            if (cur == null) {
                results = Collections.emptyList();
            } else {
                results = new ArrayList<CalendarInfo>();
                while (cur.moveToNext()) {
                    CalendarInfo info = new CalendarInfo(cur.getLong(CALENDARS_INDEX_ID),
                            cur.getString(CALENDARS_INDEX_NAME),
                            cur.getInt(CALENDARS_INDEX_COLOR),
                            1 == cur.getInt(CALENDARS_INDEX_PRIMARY));
                    results.add(info);
                    Log.i(LOG_TAG, "Calendar: " + info + " act=" + cur.getString(CALENDARS_ACCOUNT_NAME) + " type=" + cur.getString(CALENDARS_ACCOUNT_TYPE));
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            if (cur != null) {
                cur.close();
            }
        }
        return results;
    }

    /**
     * Get a calendar info object for selected calendars
     *
     * @param context     Application context
     * @param calendarIDs List of calendar IDs to cross-reference
     * @return List of CalendarInfo objects
     */
    public static List<CalendarInfo> getCalendarInfos(Context context, List<String> calendarIDs) {
        List<CalendarInfo> results;
        // A null or empty ID list returns an empty list without querying the provider.
        if ((calendarIDs == null) || (calendarIDs.size() == 0)) {
            results = Collections.emptyList();
        } else {
            results = new ArrayList<CalendarInfo>();
            for (CalendarInfo ci : getCalendarInfos(context)) {
                // IDs are compared as strings, so a calendar with id 12 matches only the exact
                // string "12". The result follows the provider's row order, not the order of
                // calendarIDs.
                if (calendarIDs.contains(Long.toString(ci.getId()))) {
                    results.add(ci);
                }
            }
        }
        return results;
    }

    /**
     * Get a list of calendarIDs from a CalendarInfo list
     *
     * @param infos Calendar information list to convert
     * @return List of calendar IDs
     */
    public static ArrayList<String> getCalendarIDs(List<CalendarInfo> infos) {
        ArrayList<String> results;
        // null input yields a new, empty, modifiable list rather than null.
        if (infos == null) {
            results = new ArrayList<String>();
        } else {
            results = new ArrayList<String>(infos.size());
            for (CalendarInfo ci : infos) {
                results.add(Long.toString(ci.getId()));
            }
        }
        return results;
    }

    /**
     * calendarInfos must be non-null. Returns null on SecurityException; otherwise returns the
     * wrapper, which the caller must close.
     */
    public static InstanceCursorWrapper getInstances(Context context,
                                                     List<CalendarInfo> calendarInfos,
                                                     CanonicalTime earliest,
                                                     CanonicalTime latest) {
        InstanceCursorWrapper cursorWrapper;

        StringBuilder selectionBuilder = new StringBuilder();
        // Builds a selection such as (calendar_id in (3,7)) for ids 3 and 7. The ids are numeric,
        // so they are written inline without selection arguments.
        selectionBuilder.append("(" + CalendarContract.Instances.CALENDAR_ID + " in (");
        for (int i = 0; i < calendarInfos.size(); i++) {
            if (i > 0) {
                selectionBuilder.append(",");
            }
            selectionBuilder.append(Long.toString(calendarInfos.get(i).getId()));
        }
        selectionBuilder.append("))");

// Construct the query with the desired date range.
        Uri.Builder instancesBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The instances URI takes the window start and end as epoch milliseconds in two appended
        // path segments, begin first, and the provider expands recurring events within that
        // window.
        ContentUris.appendId(instancesBuilder, earliest.getTime());
        ContentUris.appendId(instancesBuilder, latest.getTime());

        // Submit the query and get a Cursor object back.
        String sortTerm = CalendarContract.Instances.BEGIN + " ASC LIMIT 200";
        try {
            ContentResolver cr = context.getContentResolver();
            cursorWrapper = new InstanceCursorWrapper(context, cr.query(instancesBuilder.build(),
                    INSTANCES_PROJECTION,
                    selectionBuilder.toString(),
                    null,
                    sortTerm));
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Security exception when reading calendar list: " + e.getMessage());
            cursorWrapper = null;
        }
        return cursorWrapper;
    }

    /**
     * Get the set of reminders for an event
     *
     * @param context Application context
     * @param eventID Unique eventID
     * @return List of reminders
     */
    public static List<ReminderInfo> getReminders(Context context, long eventID) {
        // Unlike the other queries, a SecurityException here is not caught and reaches the caller.
        Cursor cursor = CalendarContract.Reminders.query(context.getContentResolver(), eventID, REMINDERS_PROJECTION);
        List<ReminderInfo> reminders = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Arguments go in as minutes then method to match the ReminderInfo constructor,
                // the reverse of the projection order.
                reminders.add(new ReminderInfo(cursor.getLong(REMINDERS_INDEX_EVENT_ID),
                        cursor.getInt(REMINDERS_INDEX_MINUTES),
                        cursor.getInt(REMINDERS_INDEX_METHOD)));
            }
        } finally {
            cursor.close();
        }
        return reminders;
    }

    /**
     * Get the persisted list of calendar IDs that should be visible to the activity monitoring system
     *
     * @param context Application Context
     * @return List of calendar IDs
     */
    public static List<String> getPersistedCalendarIDs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing or empty preference gives an empty list; otherwise the stored string is split
        // on commas, e.g. "3,7" becomes ["3", "7"]. Arrays.asList returns a fixed-size list, so
        // callers cannot add or remove entries.
        String idsString = prefs.getString(context.getString(R.string.pref_key_calendar_ids), null);
        return TextUtils.isEmpty(idsString) ? Collections.<String>emptyList() : Arrays.asList(idsString.split(","));
    }

    /**
     * Persist the set of calendar IDs that should be visible to the activity monitoring system
     *
     * @param context     Application Context
     * @param calendarIDs List of calendar IDs
     */
    public static void setPersistedCalendarIDs(Context context, List<String> calendarIDs) {
        // Joins with commas into the format that getPersistedCalendarIDs splits. An empty list
        // stores an empty string, which reads back as an empty list. apply() writes
        // asynchronously. calendarIDs must not be null.
        String ids = TextUtils.join(",", calendarIDs);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(context.getString(R.string.pref_key_calendar_ids), ids).apply();
    }

    /**
     * Calendar Information holder class
     */
    public static class CalendarInfo {
        /**
         * Immutable snapshot of one calendar row built by getCalendarInfos; the id is the
         * provider's _ID.
         */
        private final long _id;
        private final String _name;
        private final int _color;
        private final boolean _primary;

        public CalendarInfo(long id, String name, int color, boolean primary) {
            _id = id;
            _name = name;
            _color = color;
            _primary = primary;
        }

        public long getId() {
            return _id;
        }

        public String getName() {
            return _name;
        }

        public int getColor() {
            return _color;
        }

        public boolean isPrimary() {
            return _primary;
        }

        @Override
        public String toString() {
            return "CalendarInfo{" +
                    "_id=" + _id +
                    ", _name='" + _name + '\'' +
                    ", _color=" + _color +
                    ", _primary=" + _primary +
                    '}';
        }
    }

    /**
     * Immutable reminder row from getReminders; minutes and method hold the provider's MINUTES and
     * METHOD values.
     */
    public static class ReminderInfo {
        private final long _eventID;
        private final int _minutes;
        private final int _method;

        public ReminderInfo(long eventID, int minutes, int method) {
            _eventID = eventID;
            _minutes = minutes;
            _method = method;
        }

        public long getEventID() {
            return _eventID;
        }

        public int getMinutes() {
            return _minutes;
        }

        public int getMethod() {
            return _method;
        }

        @Override
        public String toString() {
            return "ReminderInfo{" +
                    "_eventID=" + _eventID +
                    ", _minutes=" + _minutes +
                    ", _method=" + _method +
                    '}';
        }
    }

    /**
     * Event Cursor wrapper class
     */
    public static class InstanceCursorWrapper {
        /**
         * The context is kept so that getAlarmTime can run its own reminders query.
         */
        private final Context _context;
        /**
         * Cursor from getInstances. close accepts null, but every row getter needs a non-null
         * cursor.
         */
        private final Cursor _cursor;

        public InstanceCursorWrapper(Context context, Cursor cursor) {
            _context = context;
            _cursor = cursor;
        }

        public void close() {
            if (_cursor != null) {
                _cursor.close();
            }
        }

        public Cursor getCursor() {
            return _cursor;
        }

        /**
         * Every getter below reads the row the cursor is on, so call this first and read only
         * while it returns true.
         */
        public boolean moveToNext() {
            return _cursor.moveToNext();
        }

        public long getInstanceID() {
            return _cursor.getLong(INSTANCES_INDEX_ID);
        }

        public long getEventID() {
            return _cursor.getLong(INSTANCES_INDEX_EVENT_ID);
        }

        public long getCalenderID() {
            return _cursor.getLong(INSTANCES_INDEX_CALENDAR_ID);
        }

        public String getTitle() {
            return _cursor.getString(INSTANCES_INDEX_TITLE_ID);
        }

        public String getDescription() {
            return _cursor.getString(INSTANCES_INDEX_DESCRIPTION_ID);
        }

        public String getUID_2445() {
            return _cursor.getString(INSTANCES_INDEX_UID_2445);
        }

        public int getColor() {
            return _cursor.getInt(INSTANCES_INDEX_EVENT_COLOR);
        }

        public String getTimeZone() {
            return _cursor.getString(INSTANCES_INDEX_EVENT_TIMEZONE);
        }

        public boolean hasAlarm() {
            return 1 == _cursor.getInt(INSTANCES_INDEX_HAS_ALARM);
        }

        /**
         * Runs a provider query on each call, so reading it for many rows costs one query per row.
         */
        public int getAlarmTime() {
            // The instances cursor holds no reminder minutes; they are the event's first reminder's.
            List<ReminderInfo> reminders = getReminders(_context, getEventID());
            return reminders.isEmpty() ? 0 : reminders.get(0).getMinutes();
        }

        public boolean isAllDay() {
            return 1 == _cursor.getInt(INSTANCES_INDEX_ALL_DAY);
        }

        public CanonicalTime getStartTime() {
            // BEGIN is in epoch milliseconds. This pairs it with the event's own time zone id,
            // while getUTCStartTime pairs the same instant with UTC. An id that TimeZone does not
            // recognise gives GMT.
            long beginVal = _cursor.getLong(INSTANCES_INDEX_BEGIN);
            return CanonicalTime.createInstance(beginVal, TimeZone.getTimeZone(getTimeZone()));
        }

        public CanonicalTime getUTCStartTime() {
            long beginVal = _cursor.getLong(INSTANCES_INDEX_BEGIN);
            return CanonicalTime.createInstance(beginVal, TimeZone.getTimeZone("UTC"));
        }

        /**
         * Reads every field from the current row, so it is valid only while the cursor is on a
         * row.
         */
        @Override
        public String toString() {
            return "EventCursorWrapper{" +
                    "instanceID=" + getInstanceID() +
                    ", eventID=" + getEventID() +
                    ", calendarID=" + getCalenderID() +
                    ", title=" + getTitle() +
                    ", startTime=" + getStartTime() +
                    ", timeZone=" + getTimeZone() +
                    ", color=" + getColor() +
                    ", hasAlarm=" + hasAlarm() +
                    ", allDay=" + isAllDay() +
                    '}';
        }
    }
}
