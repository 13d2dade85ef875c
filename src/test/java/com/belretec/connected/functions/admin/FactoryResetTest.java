/*
 * Runs a factory reset of an M372 from Settings and the settings update that follows. It checks
 * that the reset command reached the watch, that one maintenance record was stored and that the
 * watch's settings file was rewritten.
 */
package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.belretec.activity.comm.m372.admin.SettingsUpdateDialogFragment;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.MaintenanceRecord;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Factory reset and settings update: from the settings screen the user factory-resets the
 * M372; the watch gets the reset command, the reset is recorded as maintenance, and the settings
 * update that follows writes the app's settings back to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetTest {
    @Test
    public void factoryResetFromSettingsThenSettingsUpdate() {
        AdminWatch w = new AdminWatch("M372");
        // clone keeps the settings bytes from before the reset, so the last check can compare them
        // with what the watch holds after the update.
        byte[] settingsBefore = w.watch.getFile("M372S001.SET").clone();
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Settings");
        phone.settle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) Screen.content(main);
        AdminWatch.preference(settings.getPreferenceScreen(), "Factory Reset").performClick();
        Activity reset = phone.settle();
        Screen.click(reset.getWindow().getDecorView(), "Continue");
        // Waits at most runUntil's two minutes of app time for the reset screen to show OK,
        // checked once a second.
        w.runUntil(phone, () -> Screen.texts(reset).contains("OK"));

        assertTrue(Screen.texts(reset).toString(), Screen.texts(reset).contains("Factory Reset Complete"));
        assertEquals(1, w.watch.controls.received(0x36).size());
        // maintenance(w) first asserts that exactly one record exists, so get(0) is that record.
        assertEquals("factory_reset", maintenance(w).get(0).getEventType());

        Screen.click(reset.getWindow().getDecorView(), "OK");
        Activity update = phone.settle();
        assertTrue(((AdminActivity) update).getSupportFragmentManager().findFragmentByTag("ADMIN_FRAGMENT")
                instanceof SettingsUpdateDialogFragment);
        assertTrue(Screen.texts(update).toString(), Screen.texts(update).contains("Activate Sync Mode"));
        // Waits for the written settings file and the OK together, so neither check below runs
        // before both have happened.
        w.runUntil(phone, () -> w.watch.getWrittenFiles().contains("M372S001.SET") && Screen.texts(update).contains("OK"));
        assertTrue(w.watch.getWrittenFiles().toString(), w.watch.getWrittenFiles().contains("M372S001.SET"));
        assertFalse(Arrays.equals(settingsBefore, w.watch.getFile("M372S001.SET")));
    }

    static List<MaintenanceRecord> maintenance(AdminWatch w) {
        List<MaintenanceRecord> records = w.registered.list(MaintenanceRecord.class);
        // The message lists the stored records, so a failure shows which ones were found.
        assertEquals(records.toString(), 1, records.size());
        return records;
    }
}
