/*
 * Drives the goals and settings screens of a registered M372 through their dialogs, then reads
 * back both the screen and the rows RegisteredWatch lists from the database. Dialogs are found
 * with findDialog, which checks the activity's fragments first and then searches the content
 * fragment's child fragments depth first, so a dialog hosted at either level is found. Each user
 * action is followed by settle before the next lookup.
 */
package com.belretec.connected.functions;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.settings.preferences.DistanceAdjustmentPreference;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.RegisteredWatch;
import com.belretec.connected.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The goal, user profile and units a user changes on the goals and settings screens are stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void changedGoalProfileAndUnitsAreStoredAndShown() {
        RegisteredWatch watch = RegisteredWatch.register("M372");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Set Daily Goals");
        phone.settle();
        Screen.click(Screen.content(main).getView(), "Steps");
        phone.settle();
        // Looked up only after settle, so the dialog fragment opened by the click has been added.
        DialogFragment dialog = findDialog(main);
        assertNotNull("no goal dialog", dialog);
        ((EditText) dialog.getDialog().findViewById(android.R.id.edit)).setText("12500");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        // The typed 12500 must come back formatted with a thousands separator and the unit.
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).contains("12,500 steps"));

        Screen.clickDrawerItem(main, "Settings");
        phone.settle();
        // Exactly one goals row must exist, so the save replaced the goal rather than adding a
        // second record.
        List<ActivityGoals> goals = watch.list(ActivityGoals.class);
        assertEquals(1, goals.size());
        // getDimension is compared as a floating value; 0.5 allows rounding while still telling
        // 12500 from 12499.
        assertEquals(12500, goals.get(0).getDimension(ActivityDimension.STEPS), 0.5);

        Screen.click(Screen.content(main).getView(), "Name");
        phone.settle();
        dialog = findDialog(main);
        // Typed with spaces around it: stored without them.
        ((EditText) dialog.getDialog().findViewById(android.R.id.edit)).setText(" Sam ");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) Screen.content(main);
        // The unit preference is found by its key from resources and clicked directly, not through
        // its title.
        settings.findPreference(main.getString(R.string.pref_key_dimension_unit_system)).performClick();
        phone.settle();
        dialog = findDialog(main);
        ListView units = ((AlertDialog) dialog.getDialog()).getListView();
        View imperial = Screen.withText(units, "Imperial");
        // performItemClick takes the row's position; indexOfChild counts the list's laid-out
        // children, which matches the adapter position only while the list is unscrolled.
        units.performItemClick(imperial, units.indexOfChild(imperial), 0);
        phone.settle();
        Screen.clickDrawerItem(main, "Home");
        phone.settle();
        // 8.44 km divided by 1.609344 is about 5.24, so the overview distance now reads 5.24 mi.
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).containsAll(Arrays.asList("5.24", "mi")));
        List<UserActivityProfile> profiles = watch.list(UserActivityProfile.class);
        assertEquals("Sam", profiles.get(0).getUserName());
    }

    /** A lone minus sign saved as the distance adjustment counts as 0 and does not crash the app. */
    @Test
    public void loneMinusDistanceAdjustmentIsZero() {
        RegisteredWatch.register("M372");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Settings");
        phone.settle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) Screen.content(main);
        // The preference is looked up by the full string key it is stored under.
        DistanceAdjustmentPreference pref = (DistanceAdjustmentPreference) settings.findPreference(
                "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_DISTANCE_ADJUSTMENT");
        pref.performClick();
        phone.settle();
        DialogFragment dialog = findDialog(main);
        ((EditText) dialog.getView().findViewById(R.id.input)).setText("-");
        dialog.getView().findViewById(R.id.saveButton).performClick();
        phone.settle();
        // The saved lone minus must read back as 0, and reaching this line means the save did not
        // throw.
        assertEquals(0, pref.getValue());
    }

    /** After a rotation the goals screen still highlights the activity level the user picked. */
    @Test
    public void pickedGoalLevelStaysHighlightedAfterRotation() {
        RegisteredWatch.register("M372");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Set Daily Goals");
        phone.settle();
        main.findViewById(R.id.activityLevelHigh).performClick();
        phone.settle();
        // recreate returns the new activity instance; the old one is gone, so every later lookup
        // must use the returned main.
        main = phone.recreate(main);
        // Full alpha marks the picked high level and 0.3 the unpicked low one; 0.01 absorbs float
        // rounding.
        assertEquals(1.0f, main.findViewById(R.id.activtyLevelIconHigh).getAlpha(), 0.01f);
        assertEquals(0.3f, main.findViewById(R.id.activityLevelIconLow).getAlpha(), 0.01f);
    }

    /** A profile with no name (as an import from the former app leaves it) shows, and a name can be typed. */
    @Test
    public void profileWithoutNameTakesATypedName() {
        RegisteredWatch watch = RegisteredWatch.register("M372");
        // Rewrites the stored profile through its Builder, keeping its other fields but setting
        // the name to null, before launch so the app reads it on start.
        RegisteredWatch.put(watch.db, new UserActivityProfile.Builder(watch.list(UserActivityProfile.class).get(0)).setUserName(null).build());
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Screen.clickDrawerItem(main, "Settings");
        phone.settle();
        Screen.click(Screen.content(main).getView(), "Name");
        phone.settle();
        DialogFragment dialog = findDialog(main);
        ((EditText) dialog.getDialog().findViewById(android.R.id.edit)).setText("Sam");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        assertEquals("Sam", watch.list(UserActivityProfile.class).get(0).getUserName());
    }

    /**
     * Returns the first DialogFragment among the activity's own fragments; failing that, it
     * searches under the content fragment and gives null if none is found there.
     */
    static DialogFragment findDialog(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                return (DialogFragment) f;
            }
        }
        return findDialog(Screen.content(activity));
    }

    /**
     * Depth first: each child is checked, then its own children, before the next sibling; null
     * when the whole tree holds no dialog.
     */
    static DialogFragment findDialog(Fragment fragment) {
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                return (DialogFragment) f;
            }
            DialogFragment inner = findDialog(f);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
