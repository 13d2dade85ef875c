package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.belretec.activity.comm.m372.admin.CountdownTimerState;
import com.belretec.activity.comm.m372.data.M328WatchParameters;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.parameters.AlarmMode;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.WatchTime;
import com.belretec.activity.widgets.ThumbwheelTimePickerView;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * M328 alarm and countdown timer, from the main menu: the alarm the user sets is stored
 * in the watch parameters for the next sync; the timer the user starts is sent to the watch as its
 * hours, minutes and seconds, and then started.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerAlarmTest {
    @Test
    public void alarmIsStoredAndTimerIsSentToWatch() {
        AdminWatch w = new AdminWatch("M328");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();

        Screen.clickDrawerItem(main, "Set Alarm");
        phone.settle();
        Fragment alarm = Screen.content(main);
        Screen.click(alarm.getView(), "Change time");
        phone.settle();
        DialogFragment dialog = dialog(alarm);
        assertNotNull("no time dialog", dialog);
        ((ThumbwheelTimePickerView) dialog.getDialog().findViewById(R.id.timePicker)).setSelectedTime(WatchTime.createInstance(6, 45, 0));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        M328WatchParameters params = storedParameters(w);
        assertEquals(WatchTime.createInstance(6, 45, 0), params.getAlarmTime(0));
        assertEquals(AlarmMode.ARMED_REPEATING, params.getAlarmMode(0));

        Screen.clickDrawerItem(main, "Set Timer");
        phone.settle();
        View timer = Screen.content(main).getView();
        ((NumberPicker) timer.findViewById(R.id.hoursPicker)).setValue(1);
        ((NumberPicker) timer.findViewById(R.id.minutesPicker)).setValue(2);
        ((NumberPicker) timer.findViewById(R.id.secondsPicker)).setValue(5);
        Screen.click(timer, "Start");
        w.runUntil(phone, () -> !w.watch.controls.received(0x50).isEmpty());

        List<byte[]> set = w.watch.controls.received(0x52);
        assertEquals(1, set.size());
        byte[] t = set.get(0);
        // 1:02:05 from the tap; the task is built a moment later and counts whole seconds left.
        int seconds = t[0] * 3600 + t[1] * 60 + t[2];
        assertTrue("timer " + Arrays.toString(t), seconds == 3725 || seconds == 3724);
        assertArrayEquals(new byte[]{1, 0}, Arrays.copyOfRange(t, 3, 5));
        assertEquals(1, w.watch.controls.received(0x50).size());
    }

    /** The alarm the user switches off is stored disarmed, so the watch does not ring. */
    @Test
    public void alarmSwitchedOffIsStoredDisarmed() {
        AdminWatch w = new AdminWatch("M328");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Set Alarm");
        phone.settle();
        for (boolean on : new boolean[] {true, false}) {
            CompoundButton enable = Screen.content(main).getView().findViewById(R.id.enableSwitch);
            if (enable.isChecked() != on) {
                enable.performClick();
                phone.settle();
            }
        }
        assertEquals(AlarmMode.DISARMED, storedParameters(w).getAlarmMode(0));
    }

    /**
     * With an expired timer still stored, a timer whose search for the watch times out starts no
     * countdown when the user closes the error: the watch never got it, so the expired one stays.
     */
    @Test
    public void timerNotSentStartsNoCountdown() {
        CanonicalTime expired = CanonicalTime.createFromNow().addOffset(-60000);
        assertEquals(expired.getTime(), fireTimeAfterSearchTimeout(expired, "Start"));
    }

    /**
     * A running timer whose stop does not reach the watch (the search times out) keeps counting
     * down to the fire time the watch has, when the user closes the error.
     */
    @Test
    public void stopNotSentKeepsTheRunningTimer() {
        CanonicalTime running = CanonicalTime.createFromNow().addOffset(3600000);
        assertEquals(running.getTime(), fireTimeAfterSearchTimeout(running, "Stop timer"));
    }

    /**
     * With fireTime stored as the timer's, the user taps button on the timer screen, the search for
     * the watch times out and the user closes the error; returns the fire time stored then.
     */
    private static long fireTimeAfterSearchTimeout(CanonicalTime fireTime, String button) {
        AdminWatch w = new AdminWatch("M328");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(main.getString(R.string.pref_key_countdown_timer_state),
                new CountdownTimerState.Builder().setSelectedMinutes(5).setFireTime(fireTime)
                        .setWatchDeviceId(w.registered.info.getDeviceId()).build().toJson().toString()).commit();
        Screen.clickDrawerItem(main, "Set Timer");
        phone.settle();
        View timer = Screen.content(main).getView();
        Screen.click(timer, button);
        for (int round = 0; round < 3 && Screen.withText(timer, "OK") == null; round++) {
            phone.settle();
        }
        Screen.click(timer, "OK");
        phone.settle();
        return CountdownTimerState.readFromPrefs(main).getFireTime().getTime();
    }

    /** The watch parameters stored for the watch, read from the app's database. */
    private static M328WatchParameters storedParameters(AdminWatch w) {
        AtomicReference<Object> stored = new AtomicReference<>();
        w.registered.db.getWatchParameters(w.registered.info.getWatchName(), new ActivityDatabase.WatchParametersCallback() {
            @Override
            public void onSuccess(WatchParameters p) {
                stored.set(p);
            }

            @Override
            public void onFailure(String msg, int resultCode) {
                stored.set(msg);
            }
        });
        return new M328WatchParameters((WatchParameters) AppDatabaseAccess.await(stored));
    }

    private static DialogFragment dialog(Fragment fragment) {
        for (Fragment f : fragment.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                return (DialogFragment) f;
            }
        }
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }
}
