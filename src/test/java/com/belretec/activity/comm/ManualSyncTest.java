/*
 * Three M372 sync tests under Robolectric, built the same way. Each pairs a SyncPhone with the
 * watch's address, fills the watch with M372WatchFiles, presses the main screen's sync button and
 * runs with a WatchRadio until M372S001.SET has been written back. The first test checks the three
 * stored days against the DAILY_ arrays and that a sleep event was stored. The second deletes the
 * phone's sync record before syncing. The third rewrites the step file's record period to null and
 * looks for the first hour of the oldest day.
 */
package com.belretec.activity.comm;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.belretec.activity.comm.m372.files.M372ActigraphyStepFile;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.MeasuredHourlyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.connected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import device.watch.M372WatchFiles;
import device.watch.StandInWatch;
import device.watch.WatchRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * With an M372 registered, the main screen's sync button syncs the watch over BLE; the
 * three days and the night on the watch land in the database and the watch gets its settings back.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {
    @Test
    public void manualSyncOverBle() throws Exception {
        SyncPhone phone = new SyncPhone("M372", "Metro611234", "58:FC:DB:61:12:34", null);
        // Firmware F112 and later keep sleep.
        StandInWatch watch = new StandInWatch("M372", "58:FC:DB:61:12:34", "Metro611234", 0x372001234L, "M372F112", "M372A101");
        M372WatchFiles.fill(watch, TimeZone.getDefault());
        // Copied before the sync so the later comparison can tell whether the phone changed the
        // file's contents, not merely wrote it.
        byte[] settingsBefore = watch.getFile("M372S001.SET").clone();
        WatchRadio radio = new WatchRadio(watch);

        Activity main = phone.openMainScreen();
        main.findViewById(R.id.fab).performClick();
        phone.runWithWatch(radio, () -> watch.getWrittenFiles().contains("M372S001.SET"));
        phone.host.settle();

        assertTrue("settings not written, files written: " + watch.getWrittenFiles(),
                watch.getWrittenFiles().contains("M372S001.SET"));
        assertFalse("settings file unchanged", Arrays.equals(settingsBefore, watch.getFile("M372S001.SET")));
        List<MeasuredDailyActivity> days = phone.days();
        // Index i maps to the day i - 2 from today: 0 is two days ago and 2 is today. The last
        // matching record in the list is the one checked.
        for (int i = 0; i < 3; i++) {
            CanonicalDate date = CanonicalDate.fromToday().offsetDays(i - 2);
            MeasuredDailyActivity day = null;
            for (MeasuredDailyActivity d : days) {
                if (date.equals(d.getActivityDate())) {
                    day = d;
                }
            }
            assertNotNull("no daily activity for " + date + " in " + days, day);
            assertEquals(M372WatchFiles.DAILY_STEPS[i], day.getSteps(), 0.5);
            assertEquals(M372WatchFiles.DAILY_DISTANCE[i], day.getDistance(), 0.01);
            // The tolerances differ per field: 0.5 for steps, 0.01 for distance and 0.1 for
            // energy.
            assertEquals(M372WatchFiles.DAILY_CALORIES[i], day.getEnergy(), 0.1);
        }
        final List<SleepEvent> nights = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag. Both onSuccess and
        // onFailure set it, so a failed query also ends the wait and then fails on the empty list.
        final boolean[] done = new boolean[1];
        phone.db.getSleepEvents(null, null, false, new ActivityDatabase.SleepEventCallback() {
            @Override
            public void onSuccess(List<SleepEvent> events) {
                nights.addAll(events);
                done[0] = true;
            }

            @Override
            public void onFailure(String details, int errorCode) {
                done[0] = true;
            }
        });
        phone.waitFor(done);
        assertFalse("no sleep event stored", nights.isEmpty());
    }

    @Test
    public void firstSyncWithNoSyncStored() throws Exception {
        SyncPhone phone = new SyncPhone("M372", "Metro611234", "58:FC:DB:61:12:34", null);
        // Paired, but never synced: no sync record yet.
        final boolean[] deleted = new boolean[1];
        // Deletes the first stored SynchronizationMetadata. The flag becomes true only when
        // exactly one row was deleted; onFailure leaves it false.
        phone.db.deleteObject(phone.list(SynchronizationMetadata.class).get(0), new ActivityDatabase.DeleteObjectCallback() {
            @Override
            public void onDeleted(int count) {
                deleted[0] = count == 1;
            }

            @Override
            public void onFailure(String details, int errorCode) {
            }
        });
        phone.waitFor(deleted);
        // The watch is created only after the deletion, so the phone's sync-record state is
        // settled before any radio exists.
        StandInWatch watch = new StandInWatch("M372", "58:FC:DB:61:12:34", "Metro611234", 0x372001234L, "M372F112", "M372A101");
        M372WatchFiles.fill(watch, TimeZone.getDefault());

        Activity main = phone.openMainScreen();
        main.findViewById(R.id.fab).performClick();
        phone.runWithWatch(new WatchRadio(watch), () -> watch.getWrittenFiles().contains("M372S001.SET"));
        phone.host.settle();
        assertTrue("settings not written: " + watch.getWrittenFiles(), watch.getWrittenFiles().contains("M372S001.SET"));
    }

    /** A step file whose record period holds its null value is read as hourly; its hours are stored. */
    @Test
    public void stepFileWithNullPeriodIsReadAsHourly() throws Exception {
        SyncPhone phone = new SyncPhone("M372", "Metro611234", "58:FC:DB:61:12:34", null);
        StandInWatch watch = new StandInWatch("M372", "58:FC:DB:61:12:34", "Metro611234", 0x372001234L, "M372F112", "M372A101");
        M372WatchFiles.fill(watch, TimeZone.getDefault());
        M372ActigraphyStepFile steps = new M372ActigraphyStepFile();
        steps.setData(watch.getFile("M372R001.SLP").clone());
        // Writes null into RECORD_PERIOD at index 0. Checksums are then recomputed so the null
        // period is the file's only change.
        steps.writeIntegerField(M372ActigraphyStepFile.FileField.RECORD_PERIOD, 0, null);
        steps.updateChecksums();
        watch.putFile("M372R001.SLP", steps.getData());

        Activity main = phone.openMainScreen();
        main.findViewById(R.id.fab).performClick();
        phone.runWithWatch(new WatchRadio(watch), () -> watch.getWrittenFiles().contains("M372S001.SET"));
        phone.host.settle();
        // The oldest of the three days. The expected first hour starts at its local midnight.
        long midnight = CanonicalDate.fromToday().offsetDays(-2).getLocalMidnight();
        List<MeasuredHourlyActivity> hours = phone.list(MeasuredHourlyActivity.class);
        // The hour must be 3600000 ms long and hold one 24th of the day's steps by integer
        // division, e.g. 2400 daily steps give 100 for the hour.
        assertTrue("first hour of the day not stored: " + hours, hours.stream().anyMatch(h -> h.getStartTime().getTime() == midnight
                && h.getPeriodLength() == 3600000L && h.getSteps() == M372WatchFiles.DAILY_STEPS[0] / 24));
    }
}
