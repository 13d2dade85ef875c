/*
 * Recreates what an earlier app version leaves on disk for an M053, then checks that launching the
 * app and pressing next on the upgrade screen imports it into the new ActivityDatabase. That state
 * is four preference files plus a SQLite database with two daily rows and one two-lap workout. All
 * of it is written, and the old connection closed, before PhoneHost launches the app, because the
 * launch is what finds it. The import finishes after the click, so the test polls the new database
 * with AppDatabaseAccess.waitFor before it checks the workout, the two days and the single watch.
 */
package com.belretec.activity.comm.m053.upgrade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.Workout;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The previous app version left its preferences and SQLite database for an M053; the new
 * app starts on the upgrade screen and "Get started" imports the watch, the days and the workout.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviousVersionImportTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000L;

    @Test
    public void previousM053InstallationImported() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityDatabase db = AppDatabaseAccess.openEmpty();
        // Rounds the current time down to a whole multiple of DAY and adds half a day, so every
        // old row sits at noon UTC; for now = 3 × DAY + 5 h this gives 3 × DAY + 12 h.
        long noon = (System.currentTimeMillis() / DAY) * DAY + DAY / 2;
        writeOldPreferences(app);
        SQLiteDatabase old = createOldDatabase(app);
        // These are two days back and one day back. Their steps, 5000 and 7000, make the 12000
        // summed below, and a distance of 320 is 3.2 km in the old hundredths.
        addDay(old, noon - 2 * DAY, 5000, 320, 2155);
        addDay(old, noon - DAY, 7000, 450, 3010);
        // Workout 1 starts an hour before yesterday's noon, with laps of 60 s and 90 s; its
        // distance of 210 is the 2.1 km asserted below.
        addWorkout(old, 1, noon - DAY - 3600000L, new long[] {60000, 90000}, 2400, 210, 1500);
        old.close();

        Activity showing = new PhoneHost().launch();
        View next = showing.findViewById(R.id.nextButton);
        assertNotNull("upgrade screen shows", showing.findViewById(R.id.newWatchButton));
        assertTrue(PhoneHost.visibleTexts(showing.getWindow().getDecorView()).contains("Welcome back"));
        next.performClick();

        // The lambda returns null while the list is empty, which keeps waitFor polling until the
        // import has written the workout.
        List<Workout> workouts = AppDatabaseAccess.waitFor(() -> {
            List<Workout> list = AppDatabaseAccess.list(db, Workout.class);
            return list.isEmpty() ? null : list;
        });
        assertNotNull("workout imported", workouts);
        Workout workout = workouts.get(0);
        assertEquals(WorkoutType.CHRONO, workout.getWorkoutType());
        assertEquals(2400, workout.getSteps(), 0.001);
        assertEquals(2.1, workout.getDistance(), 0.001);
        assertEquals(2, workout.getSplits().size());
        // The second split must carry the second lap's 90 s, so laps come back in the order
        // addWorkout inserted them.
        assertEquals(90000, workout.getSplits().get(1).getLapDuration());

        List<MeasuredDailyActivity> days = AppDatabaseAccess.list(db, MeasuredDailyActivity.class);
        // Only the two day rows count as days. The workout's own activity row, which carries a
        // workout reference, adds no third record, and its 2400 steps are not in the 12000.
        assertEquals(2, days.size());
        double steps = 0;
        for (MeasuredDailyActivity day : days) {
            steps += day.getDimension(ActivityDimension.STEPS);
        }
        assertEquals(12000, steps, 0.001);

        List<WatchInfo> watches = AppDatabaseAccess.list(db, WatchInfo.class);
        assertEquals(1, watches.size());
        assertEquals("M053", watches.get(0).getModelNumber());
        // The name matches ble_device_name in the old preferences and watch_name in the old
        // workout row.
        assertEquals("M053-OLD", watches.get(0).getWatchName());
    }

    /**
     * Writes the preference files the earlier version kept; numbers such as the step goal go in as
     * strings, the user values as ints. commit() writes synchronously, so everything is stored
     * before the app is launched.
     */
    static void writeOldPreferences(Context context) {
        context.getSharedPreferences("watchcontrol", Context.MODE_PRIVATE).edit()
                .putString("watchpairing", "1")
                .putString("watch_control_unit", "1")
                .commit();
        context.getSharedPreferences("appprefs", Context.MODE_PRIVATE).edit()
                .putString("ble_address", "00:11:22:33:05:53")
                .putString("ble_device_name", "M053-OLD")
                .putString("nickname", "Old watch")
                .putString("lastsync", String.valueOf(System.currentTimeMillis() - 3600000L))
                .commit();
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putInt("user_info_age", 40)
                .putInt("user_info_gender", 1)
                .commit();
        context.getSharedPreferences("activitytracker", Context.MODE_PRIVATE).edit()
                .putString("activityTracker.stepgoal", "12000")
                .commit();
    }

    /** The previous version's tables, in the column order its reader expects. */
    static SQLiteDatabase createOldDatabase(Context context) {
        // Creates the databases directory first, because a fresh Robolectric application may not
        // have it and opening a file inside a missing directory fails.
        context.getDatabasePath("TimexDatalinkDB").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("TimexDatalinkDB"), null);
        db.setVersion(1);
        db.execSQL("CREATE TABLE activity (_id INTEGER PRIMARY KEY, date_activity INTEGER, steps_activity INTEGER,"
                + " distance_activity INTEGER, calories_activity INTEGER, type_activity INTEGER, watch_id TEXT,"
                + " activity_workout_id_reference INTEGER, activity_lap_id_reference INTEGER)");
        db.execSQL("CREATE TABLE workouts (_id INTEGER PRIMARY KEY, wrk_nickname TEXT, date INTEGER, workout_type INTEGER,"
                + " laps INTEGER, reps_scheduled INTEGER, workout_time_total INTEGER, watchID TEXT, cal_alarm_time INTEGER,"
                + " watch_name TEXT, reps_complete INTEGER)");
        db.execSQL("CREATE TABLE laps (_id INTEGER PRIMARY KEY, lap_Time INTEGER, workoutID INTEGER, lap_type_ID INTEGER)");
        db.execSQL("CREATE TABLE uploads (_id INTEGER PRIMARY KEY, upload_site_name INTEGER, upload_timestamp INTEGER,"
                + " upload_workout_id INTEGER)");
        return db;
    }

    /** A day's totals: distance in hundredths of a km, calories in tenths. */
    static void addDay(SQLiteDatabase db, long time, int steps, int distance, int calories) {
        // Only four columns are set, so type_activity, watch_id and both references stay null,
        // unlike the workout's total row, which sets activity_workout_id_reference.
        db.execSQL("INSERT INTO activity (date_activity, steps_activity, distance_activity, calories_activity)"
                + " VALUES (" + time + ", " + steps + ", " + distance + ", " + calories + ")");
    }

    /** A chrono workout with its laps (durations) and its total activity row. */
    static void addWorkout(SQLiteDatabase db, int id, long start, long[] laps, int steps, int distance, int calories) {
        // The total time is the lap sum: 60000 + 90000 = 150000 ms for the two-lap workout.
        long total = 0;
        for (long lap : laps) {
            total += lap;
        }
        // The insert names no columns, so its values follow createOldDatabase's order: id,
        // nickname, date, type 0, lap count, reps, total time, watch id, alarm time, watch name,
        // reps complete.
        db.execSQL("INSERT INTO workouts VALUES (" + id + ", 'Run', " + start + ", 0, " + laps.length + ", 0, " + total
                + ", 'W1', 0, 'M053-OLD', 0)");
        for (int i = 0; i < laps.length; i++) {
            db.execSQL("INSERT INTO laps (lap_Time, workoutID, lap_type_ID) VALUES (" + laps[i] + ", " + id + ", 0)");
        }
        // This total row points back at the workout through activity_workout_id_reference.
        db.execSQL("INSERT INTO activity (date_activity, steps_activity, distance_activity, calories_activity,"
                + " activity_workout_id_reference) VALUES (" + start + ", " + steps + ", " + distance + ", " + calories + ", " + id + ")");
    }
}
