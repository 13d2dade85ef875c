/*
 * Generic activity that shows one fragment named by class in its launch intent. start packs the
 * fragment class name and an optional argument bundle into the intent; onCreate, on first creation
 * only, creates the class reflectively through its no-argument constructor, attaches the arguments
 * and puts the fragment into the main contents frame. After a recreation the fragment manager
 * restores the existing fragment, so nothing is added twice.
 */
package com.belretec.connected.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.belretec.activity.BaseSupportActivity;
import com.belretec.activity.functions.browse.WorkoutDetailFragment;
import com.belretec.connected.R;

public class FragmentHostActivity extends BaseSupportActivity  {
    public static final String EXTRA_FRAGMENT_CLASS = "FragmentHostActivity.EXTRA_FRAGMENT_CLASS";
    public static final String EXTRA_FRAGMENT_ARGS = "com.belretec.apps.activities.FragmentHostActivity.EXTRA_FRAGMENT_ARGS";

    private static final String LOG_TAG = FragmentHostActivity.class.getSimpleName();

    public static void start(Context ctx, Class<? extends Fragment> fragmentClass, Bundle args) {
        final Intent intent = new Intent(ctx, FragmentHostActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        if(args!=null)
            intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState==null) {
            Fragment frag = null;
            String fragClassName;
            final Intent intent = getIntent();
            if(intent!=null && intent.hasExtra(EXTRA_FRAGMENT_CLASS)) {
                fragClassName = intent.getStringExtra(EXTRA_FRAGMENT_CLASS);
                // validateFragment accepts every name here; a subclass can override it to limit
                // which classes load.
                if(validateFragment((fragClassName))) {
                    try {
                        // The class needs a public no-argument constructor and must extend the
                        // support Fragment; otherwise the exception, a failed cast included, is
                        // logged and frag stays null.
                        frag = (Fragment) Class.forName(fragClassName).newInstance();

                        if(intent.hasExtra(EXTRA_FRAGMENT_ARGS))
                            frag.setArguments(intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));

                    } catch(ClassNotFoundException cnfe) {
                        Log.e(LOG_TAG, "Unrecognized class name: "+fragClassName);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "unable to instantiate class "+fragClassName, e);
                    }
                } else
                    Log.e(LOG_TAG, "Invalid fragment class: "+fragClassName);
            }

            if(frag!=null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // Workout detail fragments get a tag so they can later be looked up by that tag.
                if (frag instanceof WorkoutDetailFragment)
                    ft.replace(R.id.main_contents_frame, frag, "SLEEP_EVENT_DETAIL").commit();
                else
                    ft.replace(R.id.main_contents_frame, frag).commit();
            }
            else
                Log.e(LOG_TAG, "no fragment specified");

        }
    }

    protected boolean validateFragment(String fragmentClassName) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "--onDestroy");
    }


}
