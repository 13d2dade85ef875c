/*
 * Drives the app through the overview's sleep card to one sleep event and deletes it, checking the
 * detail screen and the watch's stored sleep events. Each user action is followed by
 * phone.settle(), so the screen the next step searches is already up.
 */
package com.belretec.connected.functions;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.RegisteredWatch;
import com.belretec.connected.Screen;
import com.belretec.connected.functions.browse.SleepEventDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sleep event opened from the overview's sleep list shows its detail and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class SleepEventTest {
    @Test
    public void sleepEventFromListShowsDetailAndDeletes() {
        RegisteredWatch watch = RegisteredWatch.register("M372");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        // The expand button is looked up inside the sleep-time card, so no other card's expand
        // button can satisfy this step.
        main.findViewById(R.id.performanceViewSleepTime).findViewById(R.id.expand_button).performClick();
        phone.settle();
        Screen.click(main.findViewById(R.id.tabs), "Event");
        phone.settle();
        Screen.click(main.findViewById(R.id.adoRecyclerView), "6.5 h");
        phone.settle();
        assertTrue(String.valueOf(Screen.content(main)), Screen.content(main) instanceof SleepEventDetailFragment);
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).containsAll(Arrays.asList("Deep Sleep", "Sleep Efficiency")));

        shadowOf(main).clickMenuItem(R.id.action_delete);
        phone.settle();
        // The confirmation is a child of the detail fragment, so it is found through that
        // fragment's child manager, not the activity's.
        DialogFragment confirm = (DialogFragment) Screen.content(main).getChildFragmentManager().findFragmentByTag("ARE_YOU_SURE");
        // A dialog draws in its own window, so Delete is searched in the dialog's decor view
        // rather than in the activity.
        Screen.click(confirm.getDialog().getWindow().getDecorView(), "Delete");
        phone.settle();
        List<SleepEvent> left = watch.sleepEvents();
        // Expects exactly one sleep event fewer than RegisteredWatch.STEPS.length.
        assertEquals(left.toString(), RegisteredWatch.STEPS.length - 1, left.size());
        assertFalse(Screen.content(main) instanceof SleepEventDetailFragment);
    }
}
