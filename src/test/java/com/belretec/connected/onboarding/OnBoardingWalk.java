package com.belretec.connected.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.activities.MainActivity;
import com.belretec.connected.functions.onboarding.OnBoardingActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import device.watch.WatchRadio;

import static org.robolectric.Shadows.shadowOf;

/**
 * Walks a user through onboarding from the app's launch: taps Accept and Next, picks the model in
 * the list, types a name, answers "remind me later" to Google Fit, taps the watch that find-watch
 * lists while the stand-in watch advertises, and waits through the first sync until the main
 * screen shows. Each screen seen is recorded in {@link #screens}.
 */
public final class OnBoardingWalk {
    public final List<String> screens = new ArrayList<>();
    /** Set for a user who allows Google Fit and signs in to Google, instead of leaving it for later. */
    public boolean allowGoogleFit;
    /**
     * Set for a user whose screen goes off as find-watch shows and who turns it back on 40 s later,
     * after the 30 s search has ended; the user taps the found watch once Retry shows.
     */
    public boolean screenOffDuringSearch;
    /** Set to a screen's tag for a walk that ends as that screen shows, before the user acts on it. */
    public String stopAt;
    private final PhoneHost _phone;
    private final WatchRadio _radio;

    public OnBoardingWalk(PhoneHost phone, WatchRadio radio) {
        _phone = phone;
        _radio = radio;
        // The phone has Bluetooth LE, as every phone that pairs these watches has.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /**
     * Launches the app and walks onboarding for model in units, typing height (metres, or feet and
     * inches); returns the activity showing at the end.
     */
    public Activity walk(String model, UnitsSystem units, String... height) throws InterruptedException {
        Activity a = _phone.launch();
        for (int i = 0; i < 20 && a instanceof com.belretec.connected.activities.EntryActivity; i++) {
            Thread.sleep(100);
            a = _phone.settle();
        }
        String last = null;
        boolean acted = false;
        int waited = 0;
        for (int step = 0; step < 3000 && a instanceof OnBoardingActivity; step++) {
            Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.main_contents_frame);
            String tag = f == null || f.getView() == null ? null : f.getTag();
            if (tag != null && !tag.equals(last)) {
                screens.add(tag);
                acted = false;
                waited = 0;
            }
            last = tag;
            if (tag != null && tag.equals(stopAt)) {
                return a;
            }
            if ("SYNC_WATCH".equals(tag)) {
                // From here on the screens loop animations endlessly, which Robolectric's frame
                // clock can't get past: no more frames (taps and transactions need none).
                ShadowChoreographer.setPaused(true);
            }
            if (tag != null && tag.endsWith("ENTER_SYNC") || "SYNC_WATCH".equals(tag)) {
                // The user has put the watch in sync mode: it advertises until the phone connects.
                if (_radio.getConnections().isEmpty()) {
                    _radio.advertise();
                }
            } else if ("FIND_WATCH".equals(tag)) {
                _radio.advertise();
                if (screenOffDuringSearch && (waited == 0 || waited == 400)) {
                    _phone.screen(a, waited == 400);
                }
                ListView found = (ListView) f.getView().findViewById(R.id.deviceInfoListView);
                boolean ready = !screenOffDuringSearch || f.getView().findViewById(R.id.retryButton).isShown();
                if (!acted && ready && found != null && found.getChildCount() > 0) {
                    found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
                    acted = true;
                }
            } else if (tag != null && (!acted || waited > 50)) {
                acted = act(a, f, tag, model, units, height);
                waited = 0;
            }
            a = run(a);
            waited++;
            answerGoogleFit(a);
        }
        ShadowChoreographer.setPaused(false);
        for (int i = 0; i < 10 && !(a instanceof MainActivity); i++) {
            a = _phone.settle();
        }
        return a;
    }

    /**
     * What the user does on an ordinary screen: picks the model, the units, types a name and a
     * height, taps Next. False while the screen has yet to show the stored profile.
     */
    private static boolean act(Activity a, Fragment f, String tag, String model, UnitsSystem units, String[] height) {
        if ("SELECT_WATCH".equals(tag)) {
            pick((ListView) find(f.getView(), ListView.class), model);
            return true;
        }
        if ("SELECT_UNITS".equals(tag)) {
            // The stored units show first, and Next is enabled once they do.
            if (!((OnBoardingBaseFragment) f).isNextButtonEnabled()) {
                return false;
            }
            a.findViewById(units == UnitsSystem.METRIC ? R.id.metric : R.id.imperial).performClick();
        }
        if ("SET_USER_HEIGHT".equals(tag)) {
            int[] fields = units == UnitsSystem.METRIC ? new int[]{R.id.heightEdit} : new int[]{R.id.heightEdit_1, R.id.heightEdit_2};
            // The stored height shows first; the user types over it, field by field.
            if (((EditText) a.findViewById(fields[0])).length() == 0) {
                return false;
            }
            for (int i = 0; i < fields.length; i++) {
                EditText field = (EditText) a.findViewById(fields[i]);
                field.requestFocus();
                field.setText(height[i]);
            }
        }
        if ("SET_USER_GENDER".equals(tag)) {
            ((EditText) a.findViewById(R.id.nameEdit)).setText("Robin");
            a.findViewById(R.id.female).performClick();
        }
        tapNext(a);
        return true;
    }

    /** A short run of the main looper and the started services while the watch is talking. */
    private Activity run(Activity a) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        _phone.runServices();
        Thread.sleep(5);
        if (shadowOf(a).peekNextStartedActivity() != null || a.isFinishing()) {
            return _phone.settle();
        }
        return a;
    }

    /** Taps "Next" (or "Accept", "Get Started"): the clickable view of the next-button include. */
    static void tapNext(Activity a) {
        View next = a.findViewById(R.id.nextButton);
        if (next != null && !next.hasOnClickListeners() && next instanceof ViewGroup) {
            next = ((ViewGroup) next).getChildAt(0);
        }
        if (next != null && next.isShown()) {
            next.performClick();
        }
    }

    /** The user leaves Google Fit for later, or allows it and answers the sign-in with OK. */
    private void answerGoogleFit(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof ProgressDialog && d.isShowing() && !allowGoogleFit) {
            ((ProgressDialog) d).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        } else if (d instanceof AlertDialog && d.isShowing()) {
            ((AlertDialog) d).getButton(allowGoogleFit ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else if (allowGoogleFit) {
            _phone.answerSignIn(a);
        }
    }

    private static void pick(ListView list, String text) {
        for (int c = 0; c < list.getChildCount(); c++) {
            if (PhoneHost.visibleTexts(list.getChildAt(c)).contains(text)) {
                int pos = list.getFirstVisiblePosition() + c;
                list.performItemClick(list.getChildAt(c), pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
    }

    static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), cls);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
