package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.belretec.activity.comm.m372.data.M328WatchParameters;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.parameters.AlarmMode;
import com.belretec.activity.time.WatchTime;
import com.belretec.activity.widgets.ThumbwheelTimePickerView;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 12, M328 alarm and countdown timer, from the main menu: the alarm the user sets is stored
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
        M328WatchParameters params = new M328WatchParameters(w.registered.list(WatchParameters.class).get(0));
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
        assertArrayEquals(new byte[]{1, 2, 5, 1, 0}, set.get(0));
        assertEquals(1, w.watch.controls.received(0x50).size());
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
