/*
 * Runs a manual sync of an M329 under Robolectric. The watch gets the activity and sleep files of
 * an M372 filled by M372WatchFiles, plus an M329 settings file. The test presses the main screen's
 * sync button and lets the phone run with the watch radio until that settings file has been
 * written back. It passes only if the write happened and a stored daily record for today has steps
 * within 0.5 of DAILY_STEPS[2].
 */
package com.belretec.activity.comm;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SleepEvent;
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

/** Manual sync for the M329. One class of its own: the app keeps process-wide state. */
@RunWith(RobolectricTestRunner.class)
public class M329ManualSyncTest {
    /** The M329 keeps its activity and sleep in the M372's formats and its settings in its own. */
    @Test
    public void manualSyncOfM329() throws Exception {
        SyncPhone phone = new SyncPhone("M329", "Metro329001", "58:FC:DB:32:90:01", null);
        StandInWatch watch = new StandInWatch("M329", "58:FC:DB:32:90:01", "Metro329001", 0x329001L, "M329F112", "M329A101");
        StandInWatch m372 = new StandInWatch("M372", "58:FC:DB:00:00:01", "M372", 1L);
        M372WatchFiles.fill(m372, TimeZone.getDefault());
        // copyAs carries the M372's files over to the M329 watch. The settings file is added
        // separately in the lines below.
        M372WatchFiles.copyAs(m372, watch);
        M3xxSettingsFile settings = M3xxSettingsFile.createTestFile("M329");
        // The clone keeps the watch's bytes apart from the settings object's buffer. The settings
        // object is still used afterwards for the file name.
        watch.putFile(settings.getFileName(), settings.getData().clone());
        WatchRadio radio = new WatchRadio(watch);

        Activity main = phone.openMainScreen();
        main.findViewById(R.id.fab).performClick();
        // The run ends once the watch reports the settings file as written. settle comes before
        // the checks below.
        phone.runWithWatch(radio, () -> watch.getWrittenFiles().contains(settings.getFileName()));
        phone.host.settle();

        assertTrue("settings not written, files written: " + watch.getWrittenFiles(),
                watch.getWrittenFiles().contains(settings.getFileName()));
        boolean today = false;
        for (MeasuredDailyActivity d : phone.days()) {
            // The result is ORed over all days, so one matching record for today is enough. Steps
            // are compared as doubles within 0.5.
            today |= CanonicalDate.fromToday().equals(d.getActivityDate()) && Math.abs(d.getSteps() - M372WatchFiles.DAILY_STEPS[2]) < 0.5;
        }
        assertTrue("today's steps not stored: " + phone.days(), today);
    }
}
