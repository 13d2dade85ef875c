/*
 * Walks the M328 calibration screens with an AdminWatch, then checks the control messages the
 * watch received, the settings file written to it and the stored calibration record. Between UI
 * steps, runUntil keeps the watch advertising while unconnected and advances the main looper, so
 * the screen's exchanges with the watch happen inside those calls.
 */
package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MotionEvent;
import android.view.View;

import com.belretec.activity.control.WatchHand;
import com.belretec.activity.data.objects.CalibrationRecord;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * M328 hand calibration: from the settings screen the user steps through the hands,
 * moving the hour hand three steps forward and one back; the watch enters calibration mode, moves
 * the hand, leaves the mode and gets its settings with the time; the steps moved are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrateTest {
    @Test
    public void handCalibrationMovesHandsAndSetsTime() {
        AdminWatch w = new AdminWatch("M328");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Settings");
        phone.settle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) Screen.content(main);
        AdminWatch.preference(settings.getPreferenceScreen(), "Calibrate Watch").performClick();
        Activity calibrate = phone.settle();
        View screen = calibrate.getWindow().getDecorView();
        // The lambda is true only once Continue exists and is enabled; while it is absent the null
        // check stops isEnabled from being called.
        w.runUntil(phone, () -> Screen.withText(screen, "Continue") != null && Screen.withText(screen, "Continue").isEnabled());
        Screen.click(screen, "Continue");
        // With an always-true condition, runUntil runs rounds 1 to 9 of 100 ms and stops when
        // round 10 checks it, so each such call gives the app 900 ms of main-looper time.
        w.runUntil(phone, () -> true);
        assertTrue(Screen.texts(calibrate).toString(), Screen.texts(calibrate).contains("Move the hour hand"));
        View plus = calibrate.findViewById(R.id.plusButton);
        // Three plus taps and one minus tap, each followed by those 900 ms, give the hour hand
        // four moves.
        for (View button : new View[]{plus, plus, plus, calibrate.findViewById(R.id.minusButton)}) {
            tap(button);
            w.runUntil(phone, () -> true);
        }
        for (String hand : new String[]{"minute", "second", "sub-dial"}) {
            Screen.click(screen, "Continue");
            w.runUntil(phone, () -> true);
            assertTrue(Screen.texts(calibrate).toString(), Screen.texts(calibrate).contains("Move the " + hand + " hand"));
        }
        Screen.click(screen, "Continue");
        w.runUntil(phone, () -> Screen.texts(calibrate).contains("OK"));

        assertEquals(1, w.watch.controls.received(0x41).size());
        List<byte[]> moves = w.watch.controls.received(0x43);
        // One 0x43 message is expected per tap, four in all.
        assertEquals(4, moves.size());
        assertArrayEquals(new byte[]{2, 0, 1, 0}, moves.get(0));
        assertArrayEquals(new byte[]{2, 1, 1, 0}, moves.get(3));
        assertEquals(1, w.watch.controls.received(0x42).size());
        assertTrue(w.watch.getWrittenFiles().toString(), w.watch.getWrittenFiles().contains("M328S003.SET"));
        List<CalibrationRecord> records = w.registered.list(CalibrationRecord.class);
        assertEquals(1, records.size());
        CalibrationRecord record = records.get(0);
        // Steps moved counts every tap, 4, while the net count is 3 forward minus 1 back, which is
        // 2.
        assertEquals(4, record.getStepsMoved(WatchHand.HOUR));
        assertEquals(2, record.getNetStepsMoved(WatchHand.HOUR));
        assertEquals(1, record.getTotalTimesMoved(WatchHand.HOUR));
        assertEquals(0, record.getStepsMoved(WatchHand.MINUTE));
    }

    /** A short press of a hold-down button, as a finger gives it. */
    static void tap(View button) {
        // The up event keeps the down event's down time and has an event time 50 ms later, so the
        // button sees one 50 ms press.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
