package com.belretec.activity.comm;

import android.app.Activity;
import android.os.Looper;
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
}
