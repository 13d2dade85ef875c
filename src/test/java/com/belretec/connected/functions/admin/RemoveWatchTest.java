/*
 * Checks that removing the only registered watch through the admin screen leaves the app on
 * onboarding with no watch stored. The test seeds an empty database with one watch and launches
 * the main activity. It then starts the admin activity for the remove-watch function and clicks
 * the positive button of the latest alert dialog. It lets the phone settle before checking the
 * activity that shows and the stored watches.
 */
package com.belretec.connected.functions.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.functions.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Remove watch: from the main screen the user removes the registered watch and confirms;
 * the app deletes the watch and its data and starts over at onboarding.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveWatchTest {
    @Test
    public void removedWatchSendsAppBackToOnboarding() {
        // Starting from an empty database means the final count of zero shows that the watch
        // registered next is gone, not just that none was ever stored.
        ActivityDatabase db = AppDatabaseAccess.openEmpty();
        WatchInfo watch = AppDatabaseAccess.registerWatch(db, "M053", "M053-REMOVE", "00:00:00:00:05:53");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();

        phone.start(AdminActivity.createStartIntent(main, watch, WatchModelProvider.AdminFunction.REMOVE_WATCH));
        // The confirmation is taken as the most recent dialog Robolectric recorded, so it has to
        // be read right after the admin activity starts, before anything else opens a dialog.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("removal asks for confirmation", confirm);
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity returned after settling is the one checked below.
        Activity showing = phone.settle();

        assertEquals(OnBoardingActivity.class, showing.getClass());
        // The watches are listed through a newly opened database handle rather than db.
        assertEquals(0, AppDatabaseAccess.list(AppDatabaseAccess.open(), WatchInfo.class).size());
    }
}
