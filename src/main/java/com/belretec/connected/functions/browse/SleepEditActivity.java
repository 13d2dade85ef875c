/*
 * Shows one screen that either displays a single sleep event's details or edits a set of sleep
 * events, depending on what the launching intent carries. start() puts the fragment class name and
 * an optional argument bundle into the intent. onCreate builds the fragment through getFragment
 * and adds it to the content frame only on a fresh launch. getFragment picks the fragment from the
 * class name and reads its inputs from the intent extras.
 */
package com.belretec.connected.functions.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belretec.activity.BaseSupportActivity;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.connected.R;

import java.util.ArrayList;

/**
 * Activity used to display/edit sleep event data
 */

public class SleepEditActivity extends BaseSupportActivity {
    private static final String LOG_TAG = SleepEditActivity.class.getSimpleName();

    /**
     * Holds the fragment's fully qualified class name; getFragment compares it without regard to
     * case against the detail fragment's name.
     */
    public static final String EXTRA_FRAGMENT_CLASS =
        "SleepEditActivity.EXTRA_FRAGMENT_CLASS";
    public static final String EXTRA_FRAGMENT_ARGS =
        "com.belretec.apps.activities.SleepEditActivity.EXTRA_FRAGMENT_ARGS";

    public static final String EXTRA_EVENT_TIMES = "com.belretec.connected.functions.browse.EXTRA_EVENT_TIMES";

    private static final String SLEEP_EDIT_FRAGMENT = "EDITOR";

    /**
     * The argument bundle is attached only when non-null, and EXTRA_EVENT_TIMES is not set here.
     */
    public static void start(Context context, Class<? extends Fragment> fragmentClass, Bundle extras) {
        Intent i = new Intent(context, SleepEditActivity.class);
        i.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        if (extras != null) {
            i.putExtra(EXTRA_FRAGMENT_ARGS, extras);
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getFragment runs on every create, even when its result is not added, so the edit title
        // is still set after recreation.
        Fragment fragment = getFragment();
        // On recreation the fragment manager restores the earlier fragment under the same tag;
        // replacing it here would drop its saved editor state.
        if (savedInstanceState == null) {   // only create it if a new instance
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_contents_frame, fragment, SLEEP_EDIT_FRAGMENT);
            ft.commit();
        }
    }

    /**
     * Any class name other than the detail fragment's, including a missing or empty one, leads to
     * the edit fragment. In the detail case a fragment is built only when the argument bundle is
     * present.
     */
    private Fragment getFragment() {
        Fragment fragment = null;
        String fragClassName = "";

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_FRAGMENT_CLASS)) {
                fragClassName = intent.getStringExtra(EXTRA_FRAGMENT_CLASS); // the name of the class
            }
        }
        if (!TextUtils.isEmpty(fragClassName)
            && fragClassName.equalsIgnoreCase(
                SleepEventDetailFragment.class.getName())) {  // details?
            if (intent.hasExtra(EXTRA_FRAGMENT_ARGS)) {
                Bundle args = intent.getBundleExtra(EXTRA_FRAGMENT_ARGS); // the arguments that were passed in with intent
                // The bundle is read with these literal keys; a missing show-deleted flag reads as
                // false.
                fragment = SleepEventDetailFragment.createInstance(
                    (CanonicalTime) args.getParcelable("com.belretec.activity.FragmentArgs.EVENT_TIME"),
                    args.getBoolean("com.belretec.actifity.FragmentArgs.ARG_SHOW_DELETED"));
            }
        }
        else {  // edit
            setTitle(getText(R.string.title_sleep_event_edit));
            ArrayList<CanonicalTime> seTimeList = null;
            // Without this extra, a null list reaches createInstance, and the edit fragment then
            // loads no data.
            if (intent.hasExtra(EXTRA_EVENT_TIMES)) {
                seTimeList = intent.getParcelableArrayListExtra(EXTRA_EVENT_TIMES);
            }
            fragment = SleepEditFragment.createInstance(seTimeList);
        }
        return fragment;
    }

    /**
     * EXTRA_INTENT_FOR and EXTRA_INTENT_FOR_SLEEP_EDIT hold the same string.
     */
    public static final String EXTRA_INTENT_FOR = "SleepEditFragment";
    public static final String EXTRA_INTENT_FOR_SLEEP_EDIT = "SleepEditFragment";
    public static final String EXTRA_INTENT_FOR_SLEEP_DETAILS = "SleepEventDetailsFragment";

}
