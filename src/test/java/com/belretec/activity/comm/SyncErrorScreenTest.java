package com.belretec.activity.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.connected.R;
import com.belretec.connected.functions.sync.SyncErrorDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import device.watch.M372WatchFiles;
import device.watch.StandInWatch;
import device.watch.WatchRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync error screen. One class of its own: the app keeps process-wide state. */
@RunWith(RobolectricTestRunner.class)
public class SyncErrorScreenTest {
    /**
     * The error screen: when the watch is not found within 45 s, the sync error screen
     * replaces the instructions.
     */
    @Test
    public void watchNotFoundShowsSyncErrorScreen() throws Exception {
        SyncPhone phone = new SyncPhone("M372", "Metro611234", "58:FC:DB:61:12:34", null);
        Activity main = phone.openMainScreen();
        main.findViewById(R.id.fab).performClick();
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        for (int second = 0; second < 60 && fragments.findFragmentByTag("FRAGMENT_LABEL_SYNC_ERROR_DIALOG_SCREEN") == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            phone.host.runServices();
        }
        assertNotNull("no sync error screen", fragments.findFragmentByTag("FRAGMENT_LABEL_SYNC_ERROR_DIALOG_SCREEN"));
    }

    /**
     * Bluetooth goes off during a background sync: the error screen gives that group's detail,
     * not the general communications text.
     */
    @Test
    public void bluetoothOffDuringBackgroundSyncShowsItsDetail() throws Exception {
        SyncPhone phone = new SyncPhone("M372", "Metro611234", "58:FC:DB:61:12:34", null);
        Activity main = phone.openMainScreen();
        // What the BLE service broadcasts when a background sync ends with the adapter off.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(BleScanService.ACTION_TASK_COMPLETE)
                .putExtra(BleScanService.EXTRA_TASK_FUNCTION, "SYNC")
                .putExtra(BleScanService.EXTRA_BACKGROUND_TASK, true)
                .putExtra(BleScanService.EXTRA_ERROR_MSG_SID, R.string.ble_error_adapter_disabled)
                .putExtra(BleScanService.EXTRA_MAC_ADDRESS, MacAddress.fromString("58:FC:DB:61:12:34")));
        // The error screen's message (this build's layout shows a fixed text in its place).
        FragmentActivity error = (FragmentActivity) phone.host.settle();
        String message = ((SyncErrorDialogFragment) error.getSupportFragmentManager().findFragmentByTag("ADMIN_FRAGMENT"))
                .getErrorMessage().toString();
        assertTrue(message, message.contains(main.getString(R.string.user_error_details_bluetooth_turned_off)));
    }
}
