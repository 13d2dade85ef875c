/*
 * Drives the unattended sync path of an M328 under Robolectric. It sets one sync time at the top
 * of an hour, loads the watch with activity and sleep files copied from an M372 filled by
 * M372WatchFiles plus an M328 settings file, and then stops the main screen. It steps the main
 * looper and the services in small slices until an alarm for BleScanService shows up, checks its
 * trigger time, fires it, and keeps stepping until the today notification appears. The checks then
 * look at the watch's written files, the stored daily records and the notification text, using the
 * two lookup helpers at the end.
 */
package com.belretec.activity.background;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belretec.activity.comm.SyncPhone;
import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.m372.data.M328WatchParameters;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.parameters.AutoSyncMode;
import com.belretec.activity.data.parameters.BackgroundSyncMode;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.WatchTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import device.watch.M372WatchFiles;
import device.watch.StandInWatch;
import device.watch.WatchRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An M328 set to sync in the background at a set time. Once the user leaves the app, the
 * BLE service sets an alarm a quarter of an hour before that time; when the alarm fires, the
 * service syncs the watch unattended (the watch gets its settings back with the time) and the
 * "activity today" notification shows today's steps.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    /**
     * File name suffixes copied from the M372 watch. Each file is stored under the same suffix
     * with the model prefix swapped, e.g. M372A001.ACT becomes M328A001.ACT.
     */
    private static final String[] M3XX_FILES = {"A001.ACT", "K001.SLP", "A001.SLP", "A101.SLP", "A201.SLP",
            "R001.SLP", "R101.SLP", "R201.SLP", "S002.SLP"};

    @Test
    public void alarmStartsBackgroundSyncAndActivityNotice() throws Exception {
        // The sync time is two hours ahead, cut back to the whole hour. For example, at 10:25 the
        // add gives 12:25 and the zeroing gives 12:00:00.000, so the alarm a quarter hour earlier
        // is at 11:45, still in the future.
        Calendar autoSync = Calendar.getInstance();
        autoSync.add(Calendar.HOUR_OF_DAY, 2);
        autoSync.set(Calendar.MINUTE, 0);
        autoSync.set(Calendar.SECOND, 0);
        autoSync.set(Calendar.MILLISECOND, 0);
        // Only slot 0 of the sync times is set and enabled. WatchTime takes just the hour of
        // autoSync, which stands for the same moment because its minutes and seconds are zero.
        M328WatchParameters parameters = new M328WatchParameters.Builder(M328WatchParameters.createDefaultInstance("iQMV328A01"))
                .setBackgroundSyncMode(BackgroundSyncMode.ANY_TIME)
                .setAutoSyncMode(AutoSyncMode.TIMES)
                .setAutoSyncTime(0, WatchTime.createInstance(autoSync.get(Calendar.HOUR_OF_DAY), 0, 0))
                .setAutoSyncTimeEnabled(0, true)
                .build();
        SyncPhone phone = new SyncPhone("M328", "iQMV328A01", "58:FC:DB:32:8A:01", parameters);
        StandInWatch watch = phone.newWatch();
        // The M328 keeps its activity and sleep in the M372's formats, its settings in its own.
        StandInWatch m372 = new StandInWatch("M372", "58:FC:DB:00:00:01", "M372", 1L);
        M372WatchFiles.fill(m372, TimeZone.getDefault());
        for (String name : M3XX_FILES) {
            watch.putFile("M328" + name, m372.getFile("M372" + name));
        }
        // The clone gives the watch its own byte array, separate from the test file's buffer.
        watch.putFile("M328S003.SET", M3xxSettingsFile.createTestFile("M328").getData().clone());
        WatchRadio radio = new WatchRadio(watch);

        Activity main = phone.openMainScreen();
        // The user leaves the app.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Polls at most 100 times. Each round idles the main looper 100 ms and runs the services,
        // giving the alarm about 10 s of simulated time to appear; the loop stops at the first
        // match.
        for (int i = 0; i < 100 && alarm == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            phone.host.runServices();
            alarm = find(alarms.getScheduledAlarms());
        }
        assertNotNull("no background sync alarm: " + alarms.getScheduledAlarms(), alarm);
        // The trigger must be exactly 900000 ms before the sync time, e.g. 12:00 gives 11:45.
        assertEquals(autoSync.getTimeInMillis() - 15 * 60 * 1000L, alarm.getTriggerAtMs());
        // No connection yet shows that leaving the app only schedules the sync and does not start
        // it.
        assertTrue("watch synced before its alarm", radio.getConnections().isEmpty());

        alarms.fireAlarm(alarm);
        phone.host.runServices();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = app.getString(com.belretec.activity.R.string.notification_title_activity_today);
        // Up to 600 rounds of 100 ms simulated idle plus a 5 ms real sleep, ending as soon as a
        // notification with the today title exists. The watch is advertised again whenever the
        // radio has no connection.
        for (int i = 0; i < 600 && activityNotice(notices, title) == null; i++) {
            if (radio.getConnections().isEmpty()) {
                radio.advertise();
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            phone.host.runServices();
            Thread.sleep(5);
        }

        // Checked after the loop, so a run that never finished fails here and lists the files that
        // were written.
        assertTrue("settings not written, files written: " + watch.getWrittenFiles(),
                watch.getWrittenFiles().contains("M328S003.SET"));
        MeasuredDailyActivity today = null;
        // If several stored days match today, the last one in the list is used.
        for (MeasuredDailyActivity day : phone.days()) {
            if (CanonicalDate.fromToday().equals(day.getActivityDate())) {
                today = day;
            }
        }
        assertNotNull("today's activity not stored", today);
        // Index 2 of DAILY_STEPS is today's count, as in ManualSyncTest, where index i is the day
        // i - 2 from today.
        assertEquals(M372WatchFiles.DAILY_STEPS[2], today.getSteps(), 0.5);
        Notification notice = activityNotice(notices, title);
        assertNotNull("no activity notice: " + shadowOf(notices).getAllNotifications(), notice);
        String text = String.valueOf(shadowOf(notice).getContentText());
        // Commas are stripped first, so a count shown with grouping such as 12,345 still matches
        // 12345.
        assertTrue("notice text: " + text, text.replace(",", "").contains(Integer.toString(M372WatchFiles.DAILY_STEPS[2])));
    }

    /**
     * Returns the first posted notification whose title has the same characters as the given
     * string, or null if there is none. contentEquals compares the CharSequence title by content.
     */
    private static Notification activityNotice(NotificationManager notices, String title) {
        for (Notification n : shadowOf(notices).getAllNotifications()) {
            if (title.contentEquals(shadowOf(n).getContentTitle())) {
                return n;
            }
        }
        return null;
    }

    /** The alarm whose intent starts the BLE service. */
    private static ShadowAlarmManager.ScheduledAlarm find(List<ShadowAlarmManager.ScheduledAlarm> scheduled) {
        // Alarms with no PendingIntent are skipped. Returns the first alarm whose intent starts a
        // service with the BleScanService component, or null.
        for (ShadowAlarmManager.ScheduledAlarm a : scheduled) {
            if (a.operation != null && shadowOf(a.operation).isServiceIntent()
                    && BleScanService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }
}
