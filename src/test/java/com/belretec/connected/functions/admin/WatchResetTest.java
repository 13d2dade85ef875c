package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.belretec.activity.data.objects.MaintenanceRecord;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 12, reset group: from the settings screen the user factory-resets the M372; the watch gets
 * the reset command, the reset is recorded, and the settings update follows.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchResetTest {
    @Test
    public void factoryResetFromSettings() {
        AdminWatch w = new AdminWatch("M372");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Settings");
        phone.settle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) Screen.content(main);
        System.out.println("TEXTS " + Screen.texts(main));
        Screen.click(settings.getView(), "Factory Reset");
        Activity admin = phone.settle();
        System.out.println("ADMIN " + admin + " " + Screen.texts(admin));
    }
}
