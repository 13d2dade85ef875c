/*
 * Runs one NFC sync of an M053 watch through the app's real screens. The test stores a registered
 * M053 and its default parameters, launches the app through PhoneHost, and builds a simulated
 * watch holding today's daily activity and a 25 minute chrono workout. It then presents the
 * watch's tag twice: the first tap must bring NfcViewActivity to the front, and the second is read
 * there. Afterwards it polls the database for up to 30 seconds for a day with 4321 steps and any
 * workout, and checks their values.
 */
package com.belretec.connected;

import android.app.Activity;

import com.belretec.activity.comm.m053.data.M053WatchParameters;
import com.belretec.activity.comm.m053.m053nfc.activity.NfcViewActivity;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.time.CanonicalTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import device.watch.M053NfcTag;
import device.watch.M053NfcTagIsoDepShadow;
import device.watch.M053NfcTagTaps;
import device.watch.M053NfcTagWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * With an M053 registered (its watch info and parameters stored as onboarding leaves
 * them), the user opens the app and holds the watch to the phone twice;
 * NfcViewActivity reads the watch's database from its NFC tag and the day and workout land in
 * the app's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = M053NfcTagIsoDepShadow.class)
public class M053NfcSyncTest {
    @Test
    public void nfcSyncLandsInDatabase() throws Exception {
        // Called first, before the app is launched or any tag is tapped.
        M053NfcTagTaps.nfcOn();
        ActivityDatabase db = AppDatabaseAccess.open();
        WatchInfo registered = new WatchInfo.Builder().setActive(true)
                .setModelNumber("M053")
                .setModelName("M053")
                .setWatchName("M053-NFC-01")
                .setMacAddress("00:00:00:00:05:53")
                .setNickName("My watch")
                .setTimeFirstPaired(CanonicalTime.createFromNow())
                .build();
        // Both records are stored before launch, so the app starts with this watch already
        // registered.
        AppDatabaseAccess.put(db, registered);
        AppDatabaseAccess.put(db, M053WatchParameters.createDefaultInstance(registered.getWatchName(), RuntimeEnvironment.getApplication()));

        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        // Printing the first activity helps when a later assertion about the showing screen fails.
        System.out.println("Showing: " + main.getClass().getName());

        Calendar today = Calendar.getInstance();
        Calendar workoutStart = (Calendar) today.clone();
        // The workout starts at 00:30 today, on the same day as the daily activity; its 25 minutes
        // are 1,500,000 ms.
        workoutStart.set(Calendar.HOUR_OF_DAY, 0);
        workoutStart.set(Calendar.MINUTE, 30);
        M053NfcTagWatch watch = new M053NfcTagWatch();
        // Calendar.MONTH counts from 0, so one is added; January gives 0 + 1 = 1.
        watch.addDailyActivity(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH),
                4321, 3.21, 210.5);
        watch.addChronoWorkout(workoutStart, TimeUnit.MINUTES.toMillis(25), 3000, 2.5, 150.0);
        M053NfcTag tag = new M053NfcTag(watch);

        // tap returns whether the tag reached the app; settle then starts the activities that tap
        // launched.
        assertTrue("first tap reaches the app", M053NfcTagTaps.tap(tag));
        Activity showing = phone.settle();
        assertTrue("NfcViewActivity shows: " + showing, showing instanceof NfcViewActivity);
        assertTrue("second tap reaches NfcViewActivity", M053NfcTagTaps.tap(tag));
        phone.settle();
        // The packet count shows how far the exchange with the watch got when the data is missing.
        System.out.println("Packets the watch received: " + watch.getPacketsReceived().size());

        MeasuredDailyActivity day = null;
        Workout workout = null;
        // The data may be written after settle returns, so the loop polls without sleeping until
        // both objects appear or 30 seconds of real time pass.
        long end = System.currentTimeMillis() + 30000;
        while ((day == null || workout == null) && System.currentTimeMillis() < end) {
            for (MeasuredDailyActivity d : AppDatabaseAccess.list(db, MeasuredDailyActivity.class)) {
                // The day is matched by its exact step count, so other stored days are ignored.
                if (d.getDimension(ActivityDimension.STEPS) == 4321) {
                    day = d;
                }
            }
            for (Workout w : AppDatabaseAccess.list(db, Workout.class)) {
                // Any workout counts, and the last one in the list is kept.
                workout = w;
            }
        }
        assertNotNull("the day's activity is in the database", day);
        // Distance and energy are compared with tolerances, since they pass through the watch's
        // stored format.
        assertEquals(3.21, day.getDimension(ActivityDimension.DISTANCE), 0.001);
        assertEquals(210.5, day.getDimension(ActivityDimension.ENERGY), 0.01);
        assertNotNull("the workout is in the database", workout);
        assertEquals(WorkoutType.CHRONO, workout.getWorkoutType());
        assertEquals(3000, workout.getDimension(ActivityDimension.STEPS), 0.001);
    }
}
