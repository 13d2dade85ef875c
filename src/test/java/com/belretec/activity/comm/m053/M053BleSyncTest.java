package com.belretec.activity.comm.m053;

import android.app.Activity;

import com.belretec.activity.comm.SyncPhone;
import com.belretec.activity.comm.m053.files.M053SettingsFile;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.time.CanonicalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import device.watch.M053WatchFiles;
import device.watch.StandInWatch;
import device.watch.WatchRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Manual sync for the M053: with an M053 registered, the main screen's sync button reads the watch's
 * full file over BLE; its three days and two workouts land in the database and the watch gets its
 * settings back with the phone's time.
 */
@RunWith(RobolectricTestRunner.class)
public class M053BleSyncTest {

    @Test
    public void manualSyncOverBle() throws Exception {
        SyncPhone phone = SyncPhone.withM053();
        StandInWatch watch = phone.newWatch();
        M053WatchFiles.fill(watch, TimeZone.getDefault());
        WatchRadio radio = new WatchRadio(watch);

        Activity main = phone.openMainScreen();
        // Taken before the sync starts. The watch time written during the sync must fall within
        // five minutes of this moment.
        long before = System.currentTimeMillis();
        phone.syncFromMainScreen(main, "Keep app settings", radio, () -> {
            try {
                // runWithWatch checks this every tenth round, each time with two database queries.
                // InterruptedException is wrapped because BooleanSupplier cannot throw checked
                // exceptions.
                return phone.list(Workout.class).size() >= 2 && phone.days().size() >= 3;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });

        assertTrue("no GATT connection to the watch", !radio.getConnections().isEmpty());
        assertTrue("settings not written, files written: " + watch.getWrittenFiles(),
                watch.getWrittenFiles().contains(M053WatchFiles.SETTINGS_FILE));
        M053SettingsFile settings = new M053SettingsFile();
        settings.setData(watch.getFile(M053WatchFiles.SETTINGS_FILE));
        // Decoded with offset 0 in the device's default zone and locale, giving milliseconds that
        // can be compared with before.
        long watchTime = settings.getWatchTime(0, TimeZone.getDefault(), Locale.getDefault());
        assertTrue("watch time not set: " + watchTime, Math.abs(watchTime - before) < 5 * 60000L);

        List<MeasuredDailyActivity> days = phone.days();
        CanonicalDate today = CanonicalDate.fromToday();
        for (int i = 0; i < 3; i++) {
            // i runs from 0 to 2, so the dates are two days ago, yesterday and today, in the order
            // of the DAILY_ arrays. For example, i = 0 looks up offsetDays(-2).
            MeasuredDailyActivity day = find(days, today.offsetDays(i - 2));
            assertNotNull("no daily activity for " + today.offsetDays(i - 2) + " in " + days, day);
            assertEquals(M053WatchFiles.DAILY_STEPS[i], day.getSteps(), 0.5);
            assertEquals(M053WatchFiles.DAILY_DISTANCE[i], day.getDistance(), 0.01);
            assertEquals(M053WatchFiles.DAILY_CALORIES[i], day.getEnergy(), 0.1);
        }

        Workout chrono = null;
        Workout interval = null;
        for (Workout w : phone.list(Workout.class)) {
            // Workouts are told apart by type. If two share a type, the last one listed wins.
            if (w.getWorkoutType() == WorkoutType.CHRONO) {
                chrono = w;
            } else if (w.getWorkoutType() == WorkoutType.INTERVAL) {
                interval = w;
            }
        }
        assertNotNull("no chrono workout stored", chrono);
        assertEquals(M053WatchFiles.CHRONO_TIME_MS, chrono.getTotalTime());
        assertEquals(today.offsetDays(-1), chrono.getStartTime().getDate());
        assertEquals(M053WatchFiles.SPLIT_TIMES_MS.length, chrono.getNumberSplits());
        assertNotNull("no interval workout stored", interval);
        assertEquals(M053WatchFiles.INTERVAL_TIME_MS, interval.getTotalTime());
        assertEquals(M053WatchFiles.INTERVAL_REPETITIONS, interval.getNumberRepetitions());
    }

    /**
     * A linear search by date that returns null when the date is absent, so the caller's
     * assertNotNull reports the gap.
     */
    private static MeasuredDailyActivity find(List<MeasuredDailyActivity> days, CanonicalDate date) {
        for (MeasuredDailyActivity day : days) {
            if (date.equals(day.getActivityDate())) {
                return day;
            }
        }
        return null;
    }
}
