/*
 * Robolectric tests that drive the workout list and the overview's workout feed through the app's
 * screens. Each test registers an M053 watch, stores one chrono workout, launches the phone and
 * navigates before acting. Every click is followed by settle before anything is checked. The
 * checks cover both the database and the visible texts. The helpers long-press the first row and
 * pick a context-menu entry, find the showing dialog fragment, and read the stored workouts while
 * requiring exactly one.
 */
package com.belretec.activity.functions.workouts;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.Workout;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.RegisteredWatch;
import com.belretec.connected.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Workout list: the user renames a workout from its context menu, then deletes it; the
 * database holds the new name and the deleted mark, and the list no longer shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutListEditTest {
    @Test
    public void renameThenDeleteWorkout() {
        RegisteredWatch watch = RegisteredWatch.register("M053");
        ActivityDatabase db = watch.db;
        // The workout is stored before launch, so the list opens with it as its only row, which
        // contextMenu targets as child 0.
        AppDatabaseAccess.put(db, WorkoutSiteUploadTest.chronoWorkout(watch.info.getDeviceId()));
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Workouts");
        phone.settle();
        Fragment list = Screen.content(main);

        contextMenu(phone, list, "Rename");
        DialogFragment rename = dialog(list);
        assertNotNull("no rename dialog", rename);
        ((EditText) rename.getDialog().findViewById(R.id.name)).setText("Park run");
        Screen.click(rename.getDialog().getWindow().getDecorView(), "OK");
        phone.settle();
        // Index 0 is safe because workouts fails the test unless exactly one workout is stored.
        assertEquals("Park run", workouts(db).get(0).getWorkoutName());
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).contains("Park run"));

        contextMenu(phone, list, "Delete");
        DialogFragment confirm = dialog(list);
        assertNotNull("no delete confirmation", confirm);
        Screen.click(confirm.getDialog().getWindow().getDecorView(), "Yes");
        phone.settle();
        // Deleting marks the workout rather than removing it, since workouts still demands one
        // stored row.
        assertTrue(workouts(db).get(0).isDeleted());
        // The screen's texts serve as the failure message, so a failure shows what was still
        // listed.
        assertTrue(Screen.texts(main).toString(), !Screen.texts(main).contains("Park run"));
    }

    /**
     * In the overview's workout feed, Upload first shows the rows' selection boxes; with a
     * workout ticked, Upload again offers the upload sites.
     */
    @Test
    public void feedUploadSelectsThenOffersSites() {
        RegisteredWatch watch = RegisteredWatch.register("M053");
        AppDatabaseAccess.put(watch.db, WorkoutSiteUploadTest.chronoWorkout(watch.info.getDeviceId()));
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        // The workouts card is expanded first so its tabs, including the feed tab, can be chosen.
        main.findViewById(R.id.performanceViewWorkouts).findViewById(R.id.expand_button).performClick();
        phone.settle();
        Screen.click(main.findViewById(R.id.tabs), main.getString(R.string.title_period_feed));
        phone.settle();
        assertTrue("Upload not offered", ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_workout_upload).isVisible());

        // The first Upload click only reveals the rows' checkboxes, and the second click, once a
        // box is ticked, opens the sites. findViewById returns the first workoutCheck in the tree.
        shadowOf(main).clickMenuItem(R.id.menu_workout_upload);
        phone.settle();
        CheckBox box = main.findViewById(R.id.workoutCheck);
        assertEquals("selection box shown", View.VISIBLE, box.getVisibility());
        box.performClick();
        shadowOf(main).clickMenuItem(R.id.menu_workout_upload);
        phone.settle();
        // The sites fragment sits two levels down, in the content fragment's contents child and
        // then in that child's own manager, under its tag.
        Fragment feed = Screen.content(main).getChildFragmentManager().findFragmentById(R.id.contents);
        assertNotNull("no upload sites", feed.getChildFragmentManager().findFragmentByTag("UPLOAD_SITES"));
    }

    /** Long-presses the first workout row and picks title from its context menu. */
    private static void contextMenu(PhoneHost phone, Fragment list, String title) {
        RecyclerView rows = list.getView().findViewById(R.id.adoRecyclerView);
        rows.getChildAt(0).performLongClick();
        phone.settle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("no context menu", menu);
        // Some context-menu dialogs expose their list as android.R.id.list, while others need a
        // search of the decor view.
        ListView items = menu.findViewById(android.R.id.list) != null ? menu.findViewById(android.R.id.list)
                : findList(menu.getWindow().getDecorView());
        View item = Screen.withText(items, title);
        assertNotNull("no " + title + " in " + PhoneHost.visibleTexts(items), item);
        // withText may return a view nested inside a row, so the loop climbs to the list's direct
        // child, whose indexOfChild is the position performItemClick needs.
        while (item.getParent() != items) {
            item = (View) item.getParent();
        }
        items.performItemClick(item, items.indexOfChild(item), 0);
        phone.settle();
    }

    /**
     * Depth-first search returning the first ListView in child order, or null if the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static DialogFragment dialog(Fragment fragment) {
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            // Only a fragment whose dialog exists and is showing counts, and the first in the
            // manager's order wins, so a dismissed dialog still attached is skipped.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private static List<Workout> workouts(ActivityDatabase db) {
        List<Workout> list = AppDatabaseAccess.list(db, Workout.class);
        // Exactly one workout must be stored, or the test fails here.
        assertEquals(1, list.size());
        return list;
    }
}
