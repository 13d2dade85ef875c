package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.belretec.activity.comm.m372.admin.SettingsUpdateDialogFragment;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.RegisteredWatch;
import com.belretec.connected.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertTrue;

/**
 * M372 calibrate instructions: from the settings screen the user pages through the crown,
 * fourth-hand, time and activity instructions, and the settings update follows.
 */
@RunWith(RobolectricTestRunner.class)
public class M372CalibrateTest {
    @Test
    public void instructionsLeadToSettingsUpdate() {
        RegisteredWatch.register("M372");
        // The pages animate the crown and activity hands without end: frames come with the clock.
        ShadowChoreographer.setPaused(true);
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Settings");
        phone.settle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) Screen.content(main);
        AdminWatch.preference(settings.getPreferenceScreen(), "Calibrate Watch").performClick();
        AdminActivity calibrate = (AdminActivity) phone.settle();
        assertTrue(Screen.texts(calibrate).toString(), Screen.texts(calibrate).contains("Pull Out the Crown"));
        for (int page = 0; page < 5; page++) {
            Screen.click(calibrate.getWindow().getDecorView(), "Next");
            phone.settle();
        }
        Activity update = phone.showing();
        assertTrue(update instanceof AdminActivity && update != calibrate);
        assertTrue(((AdminActivity) update).getSupportFragmentManager().findFragmentByTag("ADMIN_FRAGMENT")
                instanceof SettingsUpdateDialogFragment);
    }
}
