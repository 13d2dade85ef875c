package com.belretec.connected.functions.admin;

import android.app.Activity;

import android.support.v7.preference.PreferenceFragmentCompat;

import com.belretec.connected.PhoneHost;
import com.belretec.connected.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Watch reset: from the settings screen, the M328 gets its reset command and the reset is
 * recorded as maintenance.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchResetTest {
    @Test
    public void watchResetSendsResetCommand() {
        AdminWatch w = new AdminWatch("M328");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Settings");
        phone.settle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) Screen.content(main);
        // The preference is found by its title inside the settings screen's preference tree.
        AdminWatch.preference(settings.getPreferenceScreen(), "Watch Reset").performClick();
        Activity reset = phone.settle();
        assertTrue(Screen.texts(reset).toString(), Screen.texts(reset).contains("Watch Reset"));
        Screen.click(reset.getWindow().getDecorView(), "Continue");
        // Asserting before OK shows could run ahead of the exchange with the watch and miss the
        // command.
        w.runUntil(phone, () -> Screen.texts(reset).contains("OK"));

        assertEquals(1, w.watch.controls.received(0x34).size());
        assertEquals("standard_reset", FactoryResetTest.maintenance(w).get(0).getEventType());
    }
}
