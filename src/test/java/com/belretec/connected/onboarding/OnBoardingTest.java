package com.belretec.connected.onboarding;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.Screen;
import com.belretec.connected.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import device.watch.M372WatchFiles;
import device.watch.StandInWatch;
import device.watch.WatchRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user onboards an M372 from a fresh install: EULA, model, profile, goals, enter sync,
 * find the advertising watch, first sync, hand setting, completion; the app then shows the main
 * screen with the watch registered.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {
    static final String ADDRESS = "58:FC:DB:61:12:34";

    @Test
    public void onboardM372() throws Exception {
        StandInWatch watch = new StandInWatch("M372", ADDRESS, "Metro611234", 0x372001234L, "M372F112", "M372A101");
        M372WatchFiles.fill(watch, TimeZone.getDefault());
        OnBoardingWalk walk = new OnBoardingWalk(new PhoneHost(), new WatchRadio(watch));
        // In metric the height is a single value in metres, here 1.71.
        Activity end = walk.walk("M372", UnitsSystem.METRIC, "1.71");

        String screens = walk.screens.toString();
        assertEquals(screens, MainActivity.class, end.getClass());
        // Each of these tags must appear among the recorded screens; their order is not checked
        // and other screens may appear too.
        for (String s : new String[]{"EULA_ACCEPT", "SELECT_WATCH", "SET_USER_GENDER", "SET_GOALS",
                "FIND_WATCH", "SYNC_WATCH", "M3xx_ON_BOARD_COMPLETE"}) {
            assertTrue(s + " not shown: " + screens, walk.screens.contains(s));
        }
        List<WatchInfo> watches = watchInfos();
        assertEquals(1, watches.size());
        assertEquals("M372", watches.get(0).getModelNumber());
        assertTrue(watches.get(0).isActive());
        // The watch must have received the file M372S001.SET during the first sync.
        assertTrue("M372 settings not written: " + watch.getWrittenFiles(), watch.getWrittenFiles().contains("M372S001.SET"));
        // The height typed is kept in the profile and goes to the watch with its settings.
        List<UserActivityProfile> profiles = AppDatabaseAccess.list(AppDatabaseAccess.open(), UserActivityProfile.class);
        assertEquals(1, profiles.size());
        assertEquals(1.71, profiles.get(0).getHeight(), 1e-9);
        // Parsing the written bytes with the app's own settings file class checks that the height
        // reached the watch, not only the profile.
        M3xxSettingsFile settings = M3xxSettingsFile.newInstance("M372");
        settings.setData(watch.getFile("M372S001.SET"));
        assertEquals(1.71, settings.getHeight(), 1e-9);
    }

    @Test
    public void onboardAfterAnotherWatchsSyncThatImportedNoDay() throws Exception {
        // A former watch's last sync imported no day, so it left no last imported date.
        ActivityDatabase db = AppDatabaseAccess.openEmpty();
        // Built from the test instance with both the first and the last imported dates cleared.
        AppDatabaseAccess.put(db, new SynchronizationMetadata.Builder(SynchronizationMetadata.createTestInstance())
                .setFirstDateImported(null).setLastDateImported(null).build());
        StandInWatch watch = new StandInWatch("M372", ADDRESS, "Metro611234", 0x372001234L, "M372F112", "M372A101");
        M372WatchFiles.fill(watch, TimeZone.getDefault());
        Activity end = new OnBoardingWalk(new PhoneHost(), new WatchRadio(watch)).walk("M372", UnitsSystem.METRIC, "1.71");

        assertEquals(MainActivity.class, end.getClass());
        // The lambda gives null while no daily activity is stored and true once some is; the
        // assertion needs a non-null result.
        assertTrue("the first sync's days are stored", AppDatabaseAccess.waitFor(
                () -> AppDatabaseAccess.list(db, MeasuredDailyActivity.class).isEmpty() ? null : true) != null);
    }

    /** After a rotation on the goals screen, changing a goal still sets which activity level is highlighted. */
    @Test
    public void changedGoalHighlightsLevelAfterRotation() throws Exception {
        // Starts from an empty database; the returned handle is not needed here.
        AppDatabaseAccess.openEmpty();
        PhoneHost phone = new PhoneHost();
        OnBoardingWalk walk = new OnBoardingWalk(phone, new WatchRadio(new StandInWatch("M372", ADDRESS, "Metro611234", 0x372001234L, "M372F112", "M372A101")));
        // The walk returns as soon as the goals screen shows, before acting on it.
        walk.stopAt = "SET_GOALS";
        // Recreating the returned activity stands for the rotation; the rest of the test acts on
        // the new instance.
        Activity a = phone.recreate(walk.walk("M372", UnitsSystem.METRIC, "1.71"));
        Screen.click(Screen.content(a).getView(), "Steps");
        phone.settle();
        // The edit dialog is found in the content fragment's child fragment manager, under the
        // support preference library's dialog tag.
        DialogFragment dialog = (DialogFragment) Screen.content(a).getChildFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        ((EditText) dialog.getDialog().findViewById(android.R.id.edit)).setText("12500");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        int highlighted = 0;
        // Counts the level icons at full alpha; exactly one must be, meaning a single level is
        // highlighted. The ids are spelled as declared in the resources.
        for (int id : new int[]{R.id.activityLevelIconLow, R.id.activtyLevelIconMedium, R.id.activtyLevelIconHigh}) {
            highlighted += a.findViewById(id).getAlpha() == 1.0f ? 1 : 0;
        }
        assertEquals(1, highlighted);
    }

    @Test
    public void selectWatchFoundBeforeTheScanEnded() throws Exception {
        // The screen is off until the 30 s search has ended; only then does the user tap the watch.
        StandInWatch watch = new StandInWatch("M372", ADDRESS, "Metro611234", 0x372001234L, "M372F112", "M372A101");
        M372WatchFiles.fill(watch, TimeZone.getDefault());
        OnBoardingWalk walk = new OnBoardingWalk(new PhoneHost(), new WatchRadio(watch));
        // The walk turns the screen off as find-watch shows and back on later, then taps the watch
        // only once Retry is shown.
        walk.screenOffDuringSearch = true;
        Activity end = walk.walk("M372", UnitsSystem.METRIC, "1.71");

        assertEquals(walk.screens.toString(), MainActivity.class, end.getClass());
        List<WatchInfo> watches = watchInfos();
        assertEquals(1, watches.size());
        assertTrue(watches.get(0).isActive());
    }

    /**
     * Returns the stored watches, or an empty list if either callback reports failure or no
     * callback finishes in time.
     */
    private static List<WatchInfo> watchInfos() throws InterruptedException {
        final List<WatchInfo> result = new ArrayList<>();
        final boolean[] done = new boolean[1];
        ActivityDatabaseManager.getInstance().getDatabaseAsync(new ActivityDatabaseManager.OpenDatabaseCallback() {
            @Override
            public void onSuccess(ActivityDatabase db) {
                // The boolean argument is passed as it stands; its meaning is not shown here.
                db.getWatchInfos(false, new ActivityDatabase.WatchInfosCallback() {
                    @Override
                    public void onSuccess(List<WatchInfo> watchInfos) {
                        result.addAll(watchInfos);
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(String details, int code) {
                        done[0] = true;
                    }
                });
            }

            @Override
            public void onFailure(String msg, int errorRes) {
                done[0] = true;
            }
        });
        // Up to 500 rounds of 10 ms looper time, about 5 s simulated, with a 5 ms real sleep each
        // round; the callbacks set done[0] to end the loop early.
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        return result;
    }
}
