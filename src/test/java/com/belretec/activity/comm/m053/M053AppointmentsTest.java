package com.belretec.activity.comm.m053;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretec.activity.comm.SyncPhone;
import com.belretec.activity.comm.m053.files.M053AppointmentsFile;
import com.belretec.activity.time.WatchDateTime;
import com.belretec.connected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import device.watch.M053WatchFiles;
import device.watch.StandInWatch;
import device.watch.WatchRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user opens Appointments on the main screen of a registered M053, picks the phone's
 * calendar and syncs; the calendar's coming events with a reminder reach the watch in its
 * appointments file, earliest first, with the reminder rounded up to the watch's lead times. The
 * event without a reminder stays off the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class M053AppointmentsTest {
    /**
     * The id of the only calendar, also stamped on every instance row.
     */
    private static final long CALENDAR_ID = 3;

    /** Event id, days from today, hour, minute, reminder minutes (-1: none). */
    private static final int[][] EVENTS = {
            {12, 3, 14, 0, 50},
            {11, 1, 9, 30, 10},
            {13, 2, 11, 15, -1},
    };

    @Test
    public void calendarAppointmentsReachTheWatch() throws Exception {
        // Registered before the phone is built, so all of the app's calendar queries reach
        // PhoneCalendar.
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        SyncPhone phone = SyncPhone.withM053();
        StandInWatch watch = phone.newWatch();
        M053WatchFiles.fill(watch, TimeZone.getDefault());
        WatchRadio radio = new WatchRadio(watch);

        Activity main = phone.openMainScreen();
        // True because this is the first visit, when the calendar picker appears and must be
        // answered.
        openAppointments(phone, main, true);

        List<M053AppointmentsFile.AppointmentRecord> records = syncedRecords(phone, main, radio, watch);
        // EVENTS[1], tomorrow at 9:30 with a 10-minute reminder, comes before EVENTS[0], three
        // days ahead at 14:00 with 50 minutes. The watch is expected to hold them as 15 and 60
        // minutes. EVENTS[2] has no reminder and is absent.
        assertEquals("records: " + records, 2, records.size());
        assertRecord(EVENTS[1], 15, records.get(0));
        assertRecord(EVENTS[0], 60, records.get(1));
    }

    /**
     * The user moves an event's reminder from the event's start to 30 minutes before; opening
     * Appointments again takes the new lead time, and the sync sends it to the watch.
     */
    @Test
    public void changedReminderReachesTheWatch() throws Exception {
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        SyncPhone phone = SyncPhone.withM053();
        StandInWatch watch = phone.newWatch();
        M053WatchFiles.fill(watch, TimeZone.getDefault());
        WatchRadio radio = new WatchRadio(watch);
        // At 0 the reminder sits at the event's start for the first visit. The finally block
        // restores 10 so later tests in the same class loader see the original table.
        EVENTS[1][4] = 0;
        try {
            Activity main = phone.openMainScreen();
            openAppointments(phone, main, true);

            // Changed before the second visit. pickCalendar is false because the calendar chosen
            // on the first visit is expected to stay selected.
            EVENTS[1][4] = 30;
            openAppointments(phone, main, false);
            List<M053AppointmentsFile.AppointmentRecord> records = syncedRecords(phone, main, radio, watch);
            assertEquals("records: " + records, 2, records.size());
            // 30 is expected to pass through unchanged. Only the first record, the changed event,
            // is checked.
            assertRecord(EVENTS[1], 30, records.get(0));
        } finally {
            EVENTS[1][4] = 10;
        }
    }

    /**
     * Opens Appointments, where the user first picks the phone's calendar when pickCalendar is
     * set; once its events show, goes back to the main screen.
     */
    private static void openAppointments(SyncPhone phone, Activity main, boolean pickCalendar) throws InterruptedException {
        // The drawer title comes from the app's resources, so it matches whatever text the drawer
        // shows.
        clickDrawerItem(main, main.getString(R.string.menu_title_appointments));
        if (pickCalendar) {
            // The picker is looked up in the child fragment manager of the fragment in the main
            // content frame, not in the activity's own manager.
            FragmentManager fragments = currentFragment(main).getChildFragmentManager();
            Fragment picker = fragments.findFragmentByTag("SELECT_CALENDARS");
            assertNotNull("no calendar picker", picker);
            AlertDialog dialog = (AlertDialog) ((android.support.v4.app.DialogFragment) picker).getDialog();
            // Row 0 is the only calendar PhoneCalendar returns. The positive button confirms the
            // choice.
            dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Up to 100 idle steps of 100 ms of looper time, until a view reads "Dentist", the title
        // PhoneCalendar gives events with a reminder. If the title never shows, the loop ends
        // without failing.
        for (int i = 0; i < 100 && !visible(main, "Dentist"); i++) {
            idle(phone);
        }
        // Back on the home screen, where SyncPhone looks for the sync button.
        clickDrawerItem(main, main.getString(R.string.menu_title_home));
    }

    /** Syncs the watch from the main screen; returns the appointment records written to it. */
    private static List<M053AppointmentsFile.AppointmentRecord> syncedRecords(SyncPhone phone, Activity main, WatchRadio radio, StandInWatch watch) throws InterruptedException {
        // Stops as soon as the appointments file reaches the watch, without waiting for the rest
        // of the sync.
        phone.syncFromMainScreen(main, "Keep app settings", radio,
                () -> watch.getWrittenFiles().contains(M053WatchFiles.APPOINTMENTS_FILE));
        // Asserted again because runWithWatch simply returns after its minute even when the
        // condition never held.
        assertTrue("appointments not written, files written: " + watch.getWrittenFiles(),
                watch.getWrittenFiles().contains(M053WatchFiles.APPOINTMENTS_FILE));
        M053AppointmentsFile file = new M053AppointmentsFile();
        file.setData(watch.getFile(M053WatchFiles.APPOINTMENTS_FILE));
        return file.getAppointmentRecords();
    }

    private static void assertRecord(int[] event, int alertMinutes, M053AppointmentsFile.AppointmentRecord record) {
        // Rebuilds the expected local start from the event row with the same start helper the
        // provider uses.
        Calendar start = start(event);
        WatchDateTime time = record.getDateTime();
        assertEquals(start.get(Calendar.YEAR), time.getYear());
        // Calendar.MONTH counts from 0, and the watch's month is compared counting from 1.
        assertEquals(start.get(Calendar.MONTH) + 1, time.getMonth());
        assertEquals(start.get(Calendar.DAY_OF_MONTH), time.getDay());
        assertEquals(event[2], time.getHours());
        assertEquals(event[3], time.getMinutes());
        assertEquals(alertMinutes, record.getAlertMinutes());
    }

    private static Calendar start(int[] event) {
        // Takes the local time now, moves it by whole days, then sets the row's hour and minute
        // and clears seconds and milliseconds. For example, {11, 1, 9, 30, 10} gives tomorrow at
        // 09:30:00.000.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, event[1]);
        c.set(Calendar.HOUR_OF_DAY, event[2]);
        c.set(Calendar.MINUTE, event[3]);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * One step of time: 100 ms of main looper time, a run of the app's services, then a short real
     * sleep so background threads can make progress.
     */
    private static void idle(SyncPhone phone) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        phone.host.runServices();
        Thread.sleep(10);
    }

    private static Fragment currentFragment(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_contents_frame);
    }

    /** Taps the drawer's item of that title. */
    private static void clickDrawerItem(Activity main, String title) {
        // Finds the view showing the title inside the navigation list, then climbs to the nearest
        // ancestor with a click listener, since the text view may not handle taps itself. The
        // climb assumes such an ancestor exists.
        View item = find(main.findViewById(R.id.nav_recycler_view), title);
        assertNotNull("no drawer item " + title, item);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // 500 ms of looper time lets the resulting fragment change run before the caller looks up
        // fragments.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    private static boolean visible(Activity main, String text) {
        return find(main.getWindow().getDecorView(), text) != null;
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled text with the same characters matches. The
        // search is depth first, the first match wins, and it returns null when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone's calendar provider: one visible calendar holding the events above. */
    public static class PhoneCalendar extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the columns the caller asked for. add skips any value whose
            // column is not among them.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> path = uri.getPathSegments();
            // Dispatches on the first path segment: calendars, instances or reminders. Any other
            // path gets an empty cursor.
            if (path.get(0).equals("calendars")) {
                add(cursor, CalendarContract.Calendars._ID, CALENDAR_ID,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal",
                        CalendarContract.Calendars.CALENDAR_COLOR, 0xff3366cc,
                        CalendarContract.Calendars.IS_PRIMARY, 1,
                        CalendarContract.Calendars.ACCOUNT_NAME, "robin",
                        CalendarContract.Calendars.ACCOUNT_TYPE, "local");
            } else if (path.get(0).equals("instances")) {
                // The instances-by-time URI carries the begin and end of the range in milliseconds
                // as segments 2 and 3, after "instances" and "when".
                long begin = Long.parseLong(path.get(2));
                long end = Long.parseLong(path.get(3));
                List<int[]> events = new ArrayList<>(Arrays.asList(EVENTS));
                // Sorted by start, so rows come out in time order whatever the table order is.
                // With the table above that is event 11, then 13, then 12.
                events.sort((a, b) -> Long.compare(start(a).getTimeInMillis(), start(b).getTimeInMillis()));
                for (int[] e : events) {
                    long time = start(e).getTimeInMillis();
                    // The range check includes both ends.
                    if (time >= begin && time <= end) {
                        // The reminder column also sets the title and HAS_ALARM: -1 gives "Lunch"
                        // with no alarm, and anything else gives "Dentist" with an alarm. The
                        // instance id is 100 plus the event id, for example 111.
                        add(cursor, CalendarContract.Instances.EVENT_ID, e[0],
                                CalendarContract.Instances.CALENDAR_ID, CALENDAR_ID,
                                CalendarContract.Instances.TITLE, e[4] < 0 ? "Lunch" : "Dentist",
                                CalendarContract.Instances.BEGIN, time,
                                CalendarContract.Instances.EVENT_TIMEZONE, TimeZone.getDefault().getID(),
                                CalendarContract.Instances.HAS_ALARM, e[4] < 0 ? 0 : 1,
                                CalendarContract.Instances.ALL_DAY, 0,
                                CalendarContract.Instances._ID, 100 + e[0]);
                    }
                }
            } else if (path.get(0).equals("reminders")) {
                for (int[] e : EVENTS) {
                    // A reminder row is returned only for the event whose id is the first
                    // selection argument, and only when its minutes are not negative. With no
                    // selection arguments the cursor stays empty.
                    if (e[4] >= 0 && selectionArgs != null && selectionArgs[0].equals(Integer.toString(e[0]))) {
                        add(cursor, CalendarContract.Reminders.EVENT_ID, e[0],
                                CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT,
                                CalendarContract.Reminders.MINUTES, e[4]);
                    }
                }
            }
            return cursor;
        }

        /** Adds a row of name, value pairs; columns not named are null. */
        private static void add(MatrixCursor cursor, Object... pairs) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (int i = 0; i < pairs.length; i += 2) {
                // getColumnIndex returns -1 for a column that is not in the projection.
                if (cursor.getColumnIndex((String) pairs[i]) >= 0) {
                    row.add((String) pairs[i], pairs[i + 1]);
                }
            }
        }

        /**
         * The calendar is read-only here: type, insert, delete and update do nothing and report no
         * change.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
