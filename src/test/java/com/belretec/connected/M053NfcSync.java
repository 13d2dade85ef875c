package com.belretec.connected;

import android.app.Activity;
import android.os.Looper;

import com.belretec.activity.comm.m053.data.M053WatchParameters;
import com.belretec.activity.comm.m053.m053nfc.activity.NfcViewActivity;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.ActivityDataObject;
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
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import device.watch.M053NfcTag;
import device.watch.M053NfcTagIsoDepShadow;
import device.watch.M053NfcTagTaps;
import device.watch.M053NfcTagWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: with an M053 registered (its watch info and parameters stored as onboarding leaves them), the user opens the app and holds the watch to the phone twice;
 * NfcViewActivity reads the watch's database from its NFC tag and the day and workout land in
 * the app's database.
 * Run with: mvn test -Dtest=M053NfcSync
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = M053NfcTagIsoDepShadow.class)
public class M053NfcSync {
    @Test
    public void nfcSyncLandsInDatabase() throws Exception {
        M053NfcTagTaps.nfcOn();
        ActivityDatabase db = openDatabase();
        WatchInfo registered = new WatchInfo.Builder().setActive(true)
                .setModelNumber("M053")
                .setModelName("M053")
                .setWatchName("M053-NFC-01")
                .setMacAddress("00:00:00:00:05:53")
                .setNickName("My watch")
                .setTimeFirstPaired(CanonicalTime.createFromNow())
                .build();
        put(db, registered);
        put(db, M053WatchParameters.createDefaultInstance(registered.getWatchName(), RuntimeEnvironment.getApplication()));

        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        System.out.println("Showing: " + main.getClass().getName());

        Calendar today = Calendar.getInstance();
        Calendar workoutStart = (Calendar) today.clone();
        workoutStart.set(Calendar.HOUR_OF_DAY, 0);
        workoutStart.set(Calendar.MINUTE, 30);
        M053NfcTagWatch watch = new M053NfcTagWatch();
        watch.addDailyActivity(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH),
                4321, 3.21, 210.5);
        watch.addChronoWorkout(workoutStart, TimeUnit.MINUTES.toMillis(25), 3000, 2.5, 150.0);
        M053NfcTag tag = new M053NfcTag(watch);

        assertTrue("first tap reaches the app", M053NfcTagTaps.tap(tag));
        Activity showing = phone.settle();
        assertTrue("NfcViewActivity shows: " + showing, showing instanceof NfcViewActivity);
        assertTrue("second tap reaches NfcViewActivity", M053NfcTagTaps.tap(tag));
        phone.settle();
        System.out.println("Packets the watch received: " + watch.getPacketsReceived().size());

        MeasuredDailyActivity day = null;
        Workout workout = null;
        long end = System.currentTimeMillis() + 30000;
        while ((day == null || workout == null) && System.currentTimeMillis() < end) {
            for (Object o : list(db, MeasuredDailyActivity.class)) {
                MeasuredDailyActivity d = (MeasuredDailyActivity) o;
                if (d.getDimension(ActivityDimension.STEPS) == 4321) {
                    day = d;
                }
            }
            for (Object o : list(db, Workout.class)) {
                workout = (Workout) o;
            }
        }
        assertNotNull("the day's activity is in the database", day);
        assertEquals(3.21, day.getDimension(ActivityDimension.DISTANCE), 0.001);
        assertEquals(210.5, day.getDimension(ActivityDimension.ENERGY), 0.01);
        assertNotNull("the workout is in the database", workout);
        assertEquals(WorkoutType.CHRONO, workout.getWorkoutType());
        assertEquals(3000, workout.getDimension(ActivityDimension.STEPS), 0.001);
    }

    private static <T extends ActivityDataObject> List<?> list(ActivityDatabase db, Class<T> type) {
        AtomicReference<Object> found = new AtomicReference<>();
        db.getTypedDataObjectsList(type, 100, new ActivityDatabase.TypedDataObjectListCallback<T>() {
            @Override
            public void onCompleted(List<T> list) {
                found.set(list);
            }

            @Override
            public void onFailure(String details, int errorCode) {
                found.set(details);
            }
        });
        Object result = await(found);
        assertTrue("query " + type.getSimpleName() + ": " + result, result instanceof List);
        return (List<?>) result;
    }

    /** Stores the object as onboarding would have. */
    private static void put(ActivityDatabase db, ActivityDataObject ado) {
        AtomicReference<Object> put = new AtomicReference<>();
        db.putDataObject(ado, true, new ActivityDatabase.DataObjectCallback() {
            @Override
            public void onCompleted(ActivityDataObject stored) {
                put.set(stored);
            }

            @Override
            public void onFailure(String details) {
                put.set(details);
            }
        });
        Object result = await(put);
        assertTrue("stored: " + result, result instanceof ActivityDataObject);
    }

    private static ActivityDatabase openDatabase() {
        AtomicReference<Object> opened = new AtomicReference<>();
        ActivityDatabaseManager.getInstance().getDatabaseAsync(new ActivityDatabaseManager.OpenDatabaseCallback() {
            @Override
            public void onSuccess(ActivityDatabase db) {
                opened.set(db);
            }

            @Override
            public void onFailure(String msg, int errorRes) {
                opened.set(msg);
            }
        });
        Object result = await(opened);
        assertTrue("database opened: " + result, result instanceof ActivityDatabase);
        return (ActivityDatabase) result;
    }

    /** Runs the main looper until the app's callback has set the value (30 s at most). */
    private static Object await(AtomicReference<Object> value) {
        long end = System.currentTimeMillis() + 30000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return value.get();
    }
}
