/*
 * Opens the admin maintenance screen for a registered M372 and drives its menu and record browser.
 * showType picks the listed record type. assertZipShared pumps services and the main looper until
 * a started activity appears, then queries the shared file through the content resolver. One test
 * takes the screen out of view and back to check comm stats that arrive meanwhile.
 */
package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.widgets.ArrayRecyclerView;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.RegisteredWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Maintenance: the record browser lists the stored records of the type picked; the
 * database export and the comm logs are zip files shared with a mail app through the app's
 * FileProvider; the menu turns the firmware test mode on.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    @Test
    public void recordBrowserDatabaseExportAndCommLogs() throws Exception {
        RegisteredWatch watch = RegisteredWatch.register("M372");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        // Declares a mail activity that accepts ACTION_SEND for any data type, so the share
        // started by the export and log menu items has an activity to resolve to.
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mailApp, send);
        Activity maintenance = phone.start(AdminActivity.createStartIntent(main, watch.info, WatchModelProvider.AdminFunction.MAINTENANCE));

        showType(maintenance, "MeasuredDailyActivity");
        phone.settle();
        // The browser is expected to list one MeasuredDailyActivity record per entry of
        // RegisteredWatch.STEPS.
        assertEquals(RegisteredWatch.STEPS.length, ((ArrayRecyclerView<?>) maintenance.findViewById(R.id.adoList)).getItemCount());

        shadowOf(maintenance).clickMenuItem(R.id.export_database);
        // Each menu item gets its own call, which takes the next started activity off the queue,
        // so the export's share cannot be counted for the comm logs.
        assertZipShared(phone, maintenance);
        shadowOf(maintenance).clickMenuItem(R.id.email_comm_logs);
        assertZipShared(phone, maintenance);
        shadowOf(maintenance).clickMenuItem(R.id.set_firmware_test_mode);
        assertTrue(FirmwareManager.getInstance(maintenance).isTestMode());
    }

    /** A sleep record in the browser shows its own end time, not its start time again. */
    @Test
    public void sleepRecordShowsItsEndTime() {
        RegisteredWatch watch = RegisteredWatch.register("M372");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Activity maintenance = phone.start(AdminActivity.createStartIntent(main, watch.info, WatchModelProvider.AdminFunction.MAINTENANCE));
        showType(maintenance, "SleepEvent");
        phone.settle();
        View row = ((ViewGroup) maintenance.findViewById(R.id.adoList)).getChildAt(0);
        String start = ((TextView) row.findViewById(R.id.startTime)).getText().toString();
        String end = ((TextView) row.findViewById(R.id.endTime)).getText().toString();
        // If the end field repeated the start time, both would contain ":00" and the ":30" check
        // would fail.
        assertTrue(start + " - " + end, start.contains(":00") && end.contains(":30"));
    }

    /** Comm stats (shown or mailed) that arrive after the user left the screen show on return, or are dropped once it is gone. */
    @Test
    public void commStatsAfterLeavingTheScreen() {
        RegisteredWatch watch = RegisteredWatch.register("M372");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Activity maintenance = phone.start(AdminActivity.createStartIntent(main, watch.info, WatchModelProvider.AdminFunction.MAINTENANCE));
        shadowOf(maintenance).clickMenuItem(R.id.compute_comm_stats);
        // The stats are requested and the screen is taken away before settling, so their result
        // arrives while it is away. Bringing it back must show the STATS_DISPLAY child of the
        // admin fragment.
        phone.screen(maintenance, false);
        phone.settle();
        phone.screen(maintenance, true);
        phone.settle();
        Fragment screen = ((FragmentActivity) maintenance).getSupportFragmentManager().findFragmentByTag("ADMIN_FRAGMENT");
        assertNotNull(screen.getChildFragmentManager().findFragmentByTag("STATS_DISPLAY"));

        shadowOf(maintenance).clickMenuItem(R.id.compute_comm_stats);
        shadowOf(maintenance).clickMenuItem(R.id.email_comm_logs);
        // Back is pressed right after both requests, and no assertion follows: the test passes as
        // long as settling with the screen gone raises nothing.
        phone.back(maintenance);
        phone.settle();
    }

    /** Picks the record type the browser lists. */
    private static void showType(Activity maintenance, String type) {
        Spinner types = maintenance.findViewById(R.id.typeSpinner);
        for (int i = 0; i < types.getCount(); i++) {
            // Items are compared by their String.valueOf text. If several match, the last one is
            // selected; if none match, the selection stays as it was.
            if (type.equals(String.valueOf(types.getItemAtPosition(i)))) {
                types.setSelection(i);
            }
        }
    }

    /** The next activity started shares a zip file, not empty, through the app's FileProvider. */
    private static void assertZipShared(PhoneHost phone, Activity activity) throws Exception {
        Intent sent = null;
        // At most 100 rounds, each with a 20 ms real-time sleep, about two seconds, for background
        // work to start the share.
        for (int i = 0; i < 100 && sent == null; i++) {
            phone.runServices();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The share may be started from the application context or from the activity, so both
            // started-activity queues are checked.
            sent = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (sent == null) {
                sent = shadowOf(activity).getNextStartedActivity();
            }
            Thread.sleep(20);
        }
        assertNotNull("nothing shared", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
        try (Cursor file = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue("not shared: " + uri, file != null && file.moveToFirst());
            assertTrue(file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)).endsWith(".zip"));
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }
}
