package com.belretec.activity.comm;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import device.watch.M372WatchFiles;
import device.watch.StandInWatch;
import device.watch.WatchRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: with an M372 registered, the main screen's sync button syncs the watch over BLE; the
 * three days on the watch land in the database and the watch gets its settings file back.
 * Run with: mvn test -Dtest=ManualSyncTest
 */
@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {
    private static final String ADDRESS = "58:FC:DB:61:12:34";
    private static final String NAME = "Metro611234";

    private final Map<String, ServiceController<? extends Service>> _services = new HashMap<>();
    private int _startId;

    @Test
    public void manualSyncOverBle() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.launch();
        ActivityDatabase db = openDatabase();
        register(db);

        StandInWatch watch = new StandInWatch("M372", ADDRESS, NAME, 0x372001234L, "M372F112", "M372A101");
        M372WatchFiles.fill(watch, TimeZone.getDefault());
        byte[] settingsBefore = watch.getFile("M372S001.SET").clone();
        WatchRadio radio = new WatchRadio(watch);

        Activity main = phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        runServices();
        View fab = main.findViewById(R.id.fab);
        fab.performClick();

        List<MeasuredDailyActivity> days = new ArrayList<>();
        for (int round = 0; round < 600 && days.size() < 3; round++) {
            if (radio.getConnections().isEmpty()) {
                radio.advertise();
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            runServices();
            Thread.sleep(10);
            if (round % 20 == 19) {
                days = dailyActivities(db);
            }
        }

        assertTrue("no GATT connection to the watch", !radio.getConnections().isEmpty());
        assertTrue("settings not written, files written: " + watch.getWrittenFiles(),
                watch.getWrittenFiles().contains("M372S001.SET"));
        assertFalse("settings file unchanged", java.util.Arrays.equals(settingsBefore, watch.getFile("M372S001.SET")));
        CanonicalDate today = CanonicalDate.fromToday();
        for (int i = 0; i < 3; i++) {
            CanonicalDate date = today.offsetDays(i - 2);
            MeasuredDailyActivity day = find(days, date);
            assertTrue("no daily activity for " + date + " in " + days, day != null);
            assertEquals(M372WatchFiles.DAILY_STEPS[i], day.getSteps(), 0.5);
            assertEquals(M372WatchFiles.DAILY_DISTANCE[i], day.getDistance(), 0.01);
            assertEquals(M372WatchFiles.DAILY_CALORIES[i], day.getEnergy(), 0.1);
        }
        assertTrue("no sleep event stored", !sleepEvents(db).isEmpty());
    }

    /** Stores the watch as the first sync of onboarding leaves it: active and paired. */
    private void register(ActivityDatabase db) throws Exception {
        WatchInfo info = new WatchInfo.Builder()
                .setModelNumber("M372")
                .setWatchName(NAME)
                .setMacAddress(ADDRESS)
                .setNickName(NAME)
                .setModelName("M372")
                .setFirmwareVersion("M372-F112-A101")
                .setEarliestSyncDate(CanonicalDate.fromToday().offsetDays(-30))
                .setTimeFirstPaired(CanonicalTime.createFromNow())
                .setTimeUpdated(CanonicalTime.createFromNow())
                .setActive(true)
                .setPairingComplete(true)
                .build();
        final boolean[] done = new boolean[1];
        db.putDataObject(info, true, new ActivityDatabase.DataObjectCallback() {
            @Override
            public void onCompleted(ActivityDataObject ado) {
                done[0] = true;
            }

            @Override
            public void onFailure(String details) {
                throw new IllegalStateException(details);
            }
        });
        waitFor(done);
    }

    private ActivityDatabase openDatabase() throws Exception {
        final ActivityDatabase[] opened = new ActivityDatabase[1];
        final boolean[] done = new boolean[1];
        ActivityDatabaseManager.getInstance().getDatabaseAsync(new ActivityDatabaseManager.OpenDatabaseCallback() {
            @Override
            public void onSuccess(ActivityDatabase db) {
                opened[0] = db;
                done[0] = true;
            }

            @Override
            public void onFailure(String msg, int errorRes) {
                throw new IllegalStateException(msg);
            }
        });
        waitFor(done);
        return opened[0];
    }

    private List<MeasuredDailyActivity> dailyActivities(ActivityDatabase db) throws Exception {
        final List<MeasuredDailyActivity> result = new ArrayList<>();
        final boolean[] done = new boolean[1];
        db.getMeasuredDailyActivity(null, null, null, new ActivityDatabase.MeasuredDailyActivityCallback() {
            @Override
            public void onSuccess(List<MeasuredDailyActivity> daList) {
                result.addAll(daList);
                done[0] = true;
            }

            @Override
            public void onFailure(String details, int errorCode) {
                done[0] = true;
            }
        });
        waitFor(done);
        return result;
    }

    private List<SleepEvent> sleepEvents(ActivityDatabase db) throws Exception {
        final List<SleepEvent> result = new ArrayList<>();
        final boolean[] done = new boolean[1];
        db.getSleepEvents(null, null, false, new ActivityDatabase.SleepEventCallback() {
            @Override
            public void onSuccess(List<SleepEvent> eventList) {
                result.addAll(eventList);
                done[0] = true;
            }

            @Override
            public void onFailure(String details, int errorCode) {
                done[0] = true;
            }
        });
        waitFor(done);
        return result;
    }

    private static MeasuredDailyActivity find(List<MeasuredDailyActivity> days, CanonicalDate date) {
        for (MeasuredDailyActivity day : days) {
            if (date.equals(day.getActivityDate())) {
                return day;
            }
        }
        return null;
    }

    /** Runs the main looper and the app's background threads until done[0], at most ten seconds. */
    private void waitFor(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            runServices();
            Thread.sleep(10);
        }
        assertTrue("timed out", done[0]);
    }

    /**
     * Plays the system's part for started services: each service the app starts is created once
     * and gets every start command sent to it.
     */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = _services.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    _services.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.withIntent(intent).startCommand(0, ++_startId);
        }
    }
}
