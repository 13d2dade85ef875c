/*
 * Tests M053UpgradeHelper against SharedPreferences files written the way the previous app version
 * stored them: appprefs, watchcontrol, user_info and activitytracker. Each test writes raw values,
 * builds a new helper over the application and checks what it reports. Preferences written earlier
 * in a test are still in place for the next helper in that same test, so the first test adds one
 * condition at a time.
 */
package com.belretec.activity.comm.m053.upgrade;

import android.app.Application;
import android.content.Context;

import com.belretec.activity.comm.m053.data.M053WatchParameters;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.time.CanonicalTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * How the M053 import reads the previous version's preference files: when a previous
 * installation counts as present, and how its stored strings become the new settings.
 */
@RunWith(RobolectricTestRunner.class)
public class M053LegacySettingsTest {
    /**
     * The Robolectric application, whose preference files the helper reads.
     */
    private final Application _app = RuntimeEnvironment.getApplication();

    @Test
    public void previousInstallationNeedsPairingAddressAndName() {
        _app.getSharedPreferences("appprefs", Context.MODE_PRIVATE).edit()
                .putString("ble_address", "00:11:22:33:05:53").commit();
        _app.getSharedPreferences("watchcontrol", Context.MODE_PRIVATE).edit().putString("watchpairing", "1").commit();
        // An address and a numeric pairing flag are not enough without a device name.
        assertFalse("no device name", new M053UpgradeHelper(_app).isPreviousInstallationPresent());

        _app.getSharedPreferences("appprefs", Context.MODE_PRIVATE).edit().putString("ble_device_name", "M053-OLD").commit();
        // Adding the device name alone makes the previous installation count.
        assertTrue(new M053UpgradeHelper(_app).isPreviousInstallationPresent());

        _app.getSharedPreferences("watchcontrol", Context.MODE_PRIVATE).edit().putString("watchpairing", "paired").commit();
        // "paired" in place of "1" is rejected, so the pairing value has to parse as a number.
        assertFalse("pairing not a number", new M053UpgradeHelper(_app).isPreviousInstallationPresent());
    }

    @Test
    public void storedStringsBecomeWatchSettingsAndProfile() {
        _app.getSharedPreferences("appprefs", Context.MODE_PRIVATE).edit()
                .putString("ble_address", "00:11:22:33:05:53").putString("ble_device_name", "M053-OLD").commit();
        // The alarm keys count from 1 and the parameters count from 0, so alarmhr3 is read back as
        // alarm 2. timertimesec "bad" is expected to give 0 seconds rather than an error.
        _app.getSharedPreferences("watchcontrol", Context.MODE_PRIVATE).edit()
                .putString("alarmhr1", "6").putString("alarmmin1", "45").putString("alarmstat1", "1")
                .putString("alarmhr3", "22").putString("alarmstat3", "0")
                .putString("timertimemin", "12").putString("timertimesec", "bad")
                .putString("watch_control_unit", "1")
                .commit();
        // These values are stored as int and float, unlike the strings in the other files.
        _app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putInt("user_info_age", 40).putFloat("user_info_metric_height", 175f).putInt("user_info_gender", 1).commit();
        M053UpgradeHelper helper = new M053UpgradeHelper(_app);

        M053WatchParameters parameters = (M053WatchParameters) helper.getWatchParameters();
        assertEquals(6, parameters.getAlarmTime(0).getHours());
        assertEquals(45, parameters.getAlarmTime(0).getMinutes());
        assertTrue(parameters.isAlarmEnabled(0));
        assertEquals(22, parameters.getAlarmTime(2).getHours());
        assertFalse(parameters.isAlarmEnabled(2));
        assertEquals(12, parameters.getTimerValue().getMinutes());
        assertEquals(0, parameters.getTimerValue().getSeconds());

        UserActivityProfile profile = helper.getUserProfile();
        // Unit "1" is expected as METRIC, height 175 as 1.75 metres, gender 1 as FEMALE, and age
        // 40 as a birth year 40 years before the current year.
        assertEquals(UnitsSystem.METRIC, profile.getUnitsSystem());
        assertEquals(1.75, profile.getHeight(), 1e-6);
        assertEquals(UserActivityProfile.Gender.FEMALE, profile.getGender());
        assertEquals(CanonicalTime.createFromNow().getDate().getYear() - 40, profile.getBirthday().getYear());
        assertEquals("M053-OLD", helper.getWatchID().getWatchName());
    }

    @Test
    public void missingDistanceGoalTakesTheDefaultDistance() {
        // Only a step goal is stored. The distance is expected to fall back to the default goals
        // built from the system parameters.
        _app.getSharedPreferences("activitytracker", Context.MODE_PRIVATE).edit()
                .putString("activityTracker.stepgoal", "12000").commit();
        ActivityGoals goals = new M053UpgradeHelper(_app).getGoals();
        assertEquals(12000, goals.getSteps(), 1e-6);
        assertEquals(ActivityGoals.createDefaultInstance(ActivitySystemParameters.getInstance(_app)).getDistance(),
                goals.getDistance(), 1e-6);
    }
}
