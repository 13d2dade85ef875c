package com.belretec.connected.functions.googlefit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.objects.MeasuredHourlyActivity;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.Screen;
import com.belretec.connected.activities.MainActivity;
import com.belretec.connected.onboarding.OnBoardingWalk;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import device.watch.M372WatchFiles;
import device.watch.StandInWatch;
import device.watch.WatchRadio;
import server.FirmwareServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user (in imperial units) allows Google Fit during onboarding and signs in; the hours of the first sync
 * reach the Fit history. Later the user disconnects Google Fit in Settings and connects it again
 * there; the hours of the next sync reach the Fit history too. The phone has the Google Fit app;
 * the app's connection check reaches the firmware server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitExportTest {
    /**
     * Key of the Google Fit preference in the settings fragment, used to find the entry and read
     * its summary.
     */
    private static final String KEY_GOOGLE_FIT = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_GOOGLE_FIT";
    private FirmwareServer _server;

    @After
    public void stopServer() {
        _server.stop();
    }

    @Test
    public void optInFromOnboardingAndFromSettingsExportsSyncedHours() throws Exception {
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        // Installing a package with the Fit app's package name makes the package manager report
        // that app as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fit);
        _server = new FirmwareServer(Files.createTempDirectory("firmware").toFile());
        _server.start();
        StandInWatch watch = new StandInWatch("M372", "58:FC:DB:61:12:34", "Metro611234", 0x372001234L, "M372F112", "M372A101");
        M372WatchFiles.fill(watch, TimeZone.getDefault());
        WatchRadio radio = new WatchRadio(watch);
        PhoneHost phone = new PhoneHost();
        OnBoardingWalk walk = new OnBoardingWalk(phone, radio);
        walk.allowGoogleFit = true;

        // Imperial height is given as feet and inches, "5" and "7".
        Activity main = walk.walk("M372", UnitsSystem.IMPERIAL, "5", "7");
        assertEquals(walk.screens.toString(), MainActivity.class, main.getClass());
        // The height typed in feet and inches is kept in the profile.
        assertEquals(67 * 0.0254, AppDatabaseAccess.list(AppDatabaseAccess.open(), UserActivityProfile.class).get(0).getHeight(), 1e-5);
        // From index 0 every data set written so far counts, since this is the first sync.
        assertNull(missingHour(phone, 0));
        // The finished onboarding's looping animations would keep the frame clock busy: no frames.
        ShadowChoreographer.setPaused(true);

        Screen.clickDrawerItem(main, "Settings");
        phone.settle();
        Preference entry = ((PreferenceFragmentCompat) Screen.content(main)).findPreference(KEY_GOOGLE_FIT);
        assertEquals("Connected", String.valueOf(entry.getSummary()));
        entry.performClick();
        tap(phone, main.getString(R.string.gf_dialog_button_disconnect));
        // After disconnecting, the summary is empty rather than "Connected".
        assertEquals("", String.valueOf(entry.getSummary()));
        entry.performClick();
        phone.settle();
        tap(phone, main.getString(R.string.gf_dialog_button_allow));
        // Reconnecting must raise a new sign-in request, and answerSignIn reports whether one was
        // there to answer.
        assertTrue("no sign-in request", phone.answerSignIn(main));
        phone.settle();
        assertEquals("Connected", String.valueOf(entry.getSummary()));

        Screen.clickDrawerItem(main, "Home");
        phone.settle();
        // Only data sets added after this count are checked later, so hours exported by the first
        // sync cannot satisfy the second check.
        int before = Fitness.HistoryApi.getDataSets().size();
        // A growth in the watch's written files is the sign that the second sync reached the
        // watch.
        int written = watch.getWrittenFiles().size();
        // The floating action button starts the sync.
        main.findViewById(R.id.fab).performClick();
        phone.runServices();
        shadowOf(Looper.getMainLooper()).idle();
        radio.advertise();
        // Up to 600 rounds of 100 ms looper time, which is 60 s of simulated time. The short real
        // sleep lets background threads move between rounds.
        for (int round = 0; round < 600 && watch.getWrittenFiles().size() == written; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            phone.runServices();
            Thread.sleep(5);
        }
        phone.settle();
        assertTrue("no sync: " + watch.getWrittenFiles(), watch.getWrittenFiles().size() > written);
        // Every hour of the week must now be found among the data sets written after the
        // reconnect.
        assertNull(missingHour(phone, before));
    }

    /** Taps the positive button, which reads button, of the dialog showing. */
    private static void tap(PhoneHost phone, String button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(button, String.valueOf(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
    }

    /**
     * Runs the phone until the Fit history, from data set index from on, holds the steps, distance
     * (m) and calories of each stored hour of the last week; null then, else the first hour missing.
     */
    private static String missingHour(PhoneHost phone, int from) {
        // The stored hours are read once; only the Fit data sets are re-read on each poll.
        List<MeasuredHourlyActivity> hours = AppDatabaseAccess.list(AppDatabaseAccess.open(), MeasuredHourlyActivity.class);
        // A week is 7 × 24 × 3,600,000 = 604,800,000 ms before now.
        long weekAgo = System.currentTimeMillis() - 7 * 24 * 3600000L;
        String[] missing = new String[1];
        AppDatabaseAccess.waitFor(() -> {
            phone.runServices();
            List<DataSet> sets = Fitness.HistoryApi.getDataSets();
            Map<String, Float> values = new HashMap<>();
            // Each set is keyed by its first field name, then "@" and the start and end millis of
            // its first data point. Only that first point and first field of each set are read.
            for (DataSet set : sets.subList(from, sets.size())) {
                DataPoint p = set.getDataPoints().get(0);
                Field field = set.getDataSource().getDataType().getFields().get(0);
                values.put(field + "@" + p.getStartTime(TimeUnit.MILLISECONDS) + "-" + p.getEndTime(TimeUnit.MILLISECONDS),
                        field.getFormat() == Field.FORMAT_INT32 ? p.getValue(field).asInt() : p.getValue(field).asFloat());
            }
            // The result starts as a failure unless some hour has steps, so a sync that stored no
            // activity cannot pass with nothing to compare.
            missing[0] = hours.stream().anyMatch(h -> h.getSteps() > 0) ? null : "no steps stored: " + hours;
            for (MeasuredHourlyActivity h : hours) {
                // Fit keys are matched on apparent-time milliseconds, while the one-week cutoff
                // below uses getTime.
                String at = "@" + h.getStartTime().getApparentTimeMilliseconds() + "-" + h.getEndingTime().getApparentTimeMilliseconds();
                // Hours older than a week count as found. For newer hours, steps must match
                // exactly, distance converted from km to m within 0.5 m, and calories within 0.05.
                boolean found = h.getStartTime().getTime() < weekAgo || (near(values.get("steps" + at), (int) h.getSteps(), 0)
                        && near(values.get("distance" + at), h.getDistance() * 1000, 0.5) && near(values.get("calories" + at), h.getEnergy(), 0.05));
                // Only the first missing hour is kept as the reason.
                if (!found && missing[0] == null) {
                    missing[0] = h + " not in " + values;
                }
            }
            // TRUE once nothing is missing, otherwise null; missing[0] keeps the last poll's
            // reason for the caller.
            return missing[0] == null ? Boolean.TRUE : null;
        });
        return missing[0];
    }

    private static boolean near(Float value, double expected, double tolerance) {
        // A key with no data point gives null, which counts as not near.
        return value != null && Math.abs(value - expected) <= tolerance;
    }
}
