/*
 * Puts the app's database and settings into a registered state for tests and offers blocking
 * helpers over the database. register writes the profile, default formatting and preference
 * values, goals, watch parameters and the WatchInfo. It then registers the model's capabilities
 * and marks installation complete. Finally it stores one daily record and one sleep event per
 * entry of STEPS. Every database call here is asynchronous: open, put, list and sleepEvents hand a
 * callback a one-element holder and block in waitFor until the callback fills it. A failing
 * callback throws IllegalStateException.
 */
package com.belretec.connected;

import android.content.Context;
import android.os.Looper;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.format.DefaultFormatter;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leaves the app as onboarding's last steps leave it, through the app's own database API: user
 * profile, goals, watch parameters, the paired WatchInfo, the model registered with FeatureManager;
 * and puts a few days of activity and one night of sleep per day in the database.
 */
public final class RegisteredWatch {
    public static final String USER = "Robin";
    /**
     * One entry per day, oldest first; the last entry is today.
     */
    public static final double[] STEPS = {4210, 8640, 12050};
    /**
     * Against this goal the first two days fall short (4210, 8640) and the last exceeds it
     * (12050).
     */
    public static final double STEP_GOAL = 10000;
    /**
     * 6.5 hours is 390 minutes per night, which gives 195 two-minute epochs in sleep.
     */
    public static final double SLEEP_HOURS = 6.5;

    public final ActivityDatabase db;
    public final WatchInfo info;

    private RegisteredWatch(ActivityDatabase db, WatchInfo info) {
        this.db = db;
        this.info = info;
    }

    /** Registers a watch of model (M372, M329, ...) with three days of data ending today. */
    public static RegisteredWatch register(String model) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityDatabase db = open();
        WatchModelProvider provider = FeatureManager.getInstance().getModelProvider(model);
        // substring(1) drops the first character of the model, so "M372" gives "Metro3721234".
        String name = "Metro" + model.substring(1) + "1234";
        CanonicalTime now = CanonicalTime.createFromNow();
        put(db, new UserActivityProfile.Builder(UserActivityProfile.createDefaultInstance())
                .setUserName(USER).setUnitsSystem(UnitsSystem.METRIC).setTimeLastUpdated(now).build());
        // The first start (EntryActivity) set the default options before onboarding ran.
        DefaultFormatter.setDefaultFormattingOptions(app, false);
        // With readAgain false, the defaults are applied only if they were never applied before.
        android.support.v7.preference.PreferenceManager.setDefaultValues(app, R.xml.pref_test, false);
        // commit writes synchronously, so the unit setting is in place before anything reads it.
        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_key_dimension_unit_system), UnitsSystem.METRIC.name()).commit();
        put(db, new ActivityGoals.Builder().setTimeUpdated(now)
                .setDimension(ActivityDimension.STEPS, STEP_GOAL).setDimension(ActivityDimension.DISTANCE, 8)
                .setDimension(ActivityDimension.ENERGY, 2500).setDimension(ActivityDimension.SLEEP_TIME, 8).build());
        // Starts from the model's default parameters and overrides model and name so they match
        // the WatchInfo below.
        put(db, new WatchParameters.Builder(provider.getDefaultWatchParameters(app, name))
                .setModelNumber(model).setWatchName(name).build());
        // The earliest sync date is 30 days back, and the watch is stored as active with pairing
        // complete.
        WatchInfo info = new WatchInfo.Builder()
                .setModelNumber(model).setWatchName(name).setMacAddress("58:FC:DB:61:12:34")
                .setNickName(name).setModelName(provider.getModelName()).setFirmwareVersion(model + "-F112-A101")
                .setSerialNumber("SN" + model + "77").setEarliestSyncDate(CanonicalDate.fromToday().offsetDays(-30))
                .setTimeFirstPaired(now).setTimeUpdated(now).setActive(true).setPairingComplete(true).build();
        put(db, info);
        // The model's capabilities are added and installation is marked complete only after the
        // records are stored.
        FeatureManager.getInstance().addModel(app, provider.getModelCapabilities());
        FeatureManager.getInstance().setInstallationComplete(app);

        CanonicalDate today = CanonicalDate.fromToday();
        for (int i = 0; i < STEPS.length; i++) {
            // The offset is i - 3 + 1, so i = 0, 1, 2 gives dates two days ago, yesterday and
            // today.
            CanonicalDate date = today.offsetDays(i - STEPS.length + 1);
            // Only today's period is left incomplete. Distance is 0.0007 km per step and energy is
            // 1800 + steps / 20; for 4210 steps that is 2.947 and 2010.5.
            put(db, new MeasuredDailyActivity.Builder().setActivityDate(date)
                    .setStartTime(CanonicalTime.createInstance(date, 0, 0, 0, TimeZone.getDefault(), Locale.getDefault()))
                    .setPeriodComplete(i < STEPS.length - 1).setWatchDeviceID(info.getDeviceId()).setSynchronizationId("S1")
                    .setDimension(ActivityDimension.STEPS, STEPS[i]).setDimension(ActivityDimension.DISTANCE, STEPS[i] * 0.0007)
                    .setDimension(ActivityDimension.ENERGY, 1800 + STEPS[i] / 20)
                    .setDimension(ActivityDimension.SLEEP_TIME, SLEEP_HOURS).build());
            // Each day's sleep starts at 23:00 the evening before and lasts 390 minutes.
            put(db, sleep(info, date.offsetDays(-1), 23, (int) (SLEEP_HOURS * 60)));
        }
        return new RegisteredWatch(db, info);
    }

    /** A night of sleep from hour on date, minutes long, as the watch's sleep file gives it. */
    public static SleepEvent sleep(WatchInfo info, CanonicalDate date, int hour, int minutes) {
        // One epoch per two minutes; integer division drops an odd last minute, so 390 minutes
        // gives 195 epochs.
        byte[] epochs = new byte[minutes / 2];
        for (int i = 0; i < epochs.length; i++) {
            // Each 30-epoch hour holds 20 epochs of 0 followed by 10 epochs of 12.
            epochs[i] = (byte) (i % 30 < 20 ? 0 : 12);
        }
        CanonicalTime start = CanonicalTime.createInstance(date, hour, 0, 0, TimeZone.getDefault(), Locale.getDefault());
        // 120000 ms is two minutes, which matches the one-epoch-per-two-minutes count above.
        return new SleepEvent.Builder().setStartTime(start).setOriginalStartTime(start).setSynchronizationId("S1")
                .setDeviceId(info.getDeviceId()).setSource(SleepEvent.Source.SENSOR).setEpochData(epochs, 120000)
                .buildFromRaw(ActivitySystemParameters.getInstance(RuntimeEnvironment.getApplication()));
    }

    public static ActivityDatabase open() {
        // A one-element array lets the anonymous callback hand back a value, since it can only
        // capture effectively final locals.
        final ActivityDatabase[] opened = new ActivityDatabase[1];
        ActivityDatabaseManager.getInstance().getDatabaseAsync(new ActivityDatabaseManager.OpenDatabaseCallback() {
            @Override
            public void onSuccess(ActivityDatabase db) {
                opened[0] = db;
            }

            @Override
            public void onFailure(String msg, int errorRes) {
                throw new IllegalStateException(msg);
            }
        });
        waitFor(opened);
        return opened[0];
    }

    public static void put(ActivityDatabase db, ActivityDataObject ado) {
        final Object[] done = new Object[1];
        db.putDataObject(ado, true, new ActivityDatabase.DataObjectCallback() {
            @Override
            public void onCompleted(ActivityDataObject stored) {
                done[0] = Boolean.TRUE;
            }

            @Override
            public void onFailure(String details) {
                throw new IllegalStateException(details);
            }
        });
        waitFor(done);
    }

    /** The stored objects of cls, newest first as the database gives them. */
    public <T extends ActivityDataObject> List<T> list(Class<T> cls) {
        final List<T> result = new ArrayList<>();
        final Object[] done = new Object[1];
        // At most 100 objects are asked for, so older objects beyond that are not returned.
        db.getTypedDataObjectsList(cls, 100, new ActivityDatabase.TypedDataObjectListCallback<T>() {
            @Override
            public void onCompleted(List<T> list) {
                result.addAll(list);
                done[0] = Boolean.TRUE;
            }

            @Override
            public void onFailure(String details, int errorCode) {
                throw new IllegalStateException(details);
            }
        });
        waitFor(done);
        return result;
    }

    /** The sleep events not marked deleted. */
    public List<SleepEvent> sleepEvents() {
        final List<SleepEvent> result = new ArrayList<>();
        final Object[] done = new Object[1];
        db.getSleepEvents(null, null, false, new ActivityDatabase.SleepEventCallback() {
            @Override
            public void onSuccess(List<SleepEvent> events) {
                // Deleted events are filtered out here, after the database has returned them.
                for (SleepEvent e : events) {
                    if (!e.isDeleted()) {
                        result.add(e);
                    }
                }
                done[0] = Boolean.TRUE;
            }

            @Override
            public void onFailure(String details, int errorCode) {
                throw new IllegalStateException(details);
            }
        });
        waitFor(done);
        return result;
    }

    /** Runs the main looper and the database thread until done[0] is set, at most ten seconds. */
    static void waitFor(Object[] done) {
        // 1000 rounds of 10 ms of looper time give the ten seconds; the real 10 ms sleep lets the
        // database thread run between rounds.
        for (int i = 0; i < 1000 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A callback that never fires fails the test here instead of leaving a null result.
        assertTrue("timed out", done[0] != null);
    }
}
