/*
 * Starts an admin function for a watch and shows that function's fragment. createStartIntent packs
 * the function name, the watch ID and optional fragment arguments into an intent. The intent
 * targets this activity, or AdminDialogActivity when a dialog is forced or the function is a
 * default-size dialog. onCreate here, and AdminDialogActivity's onCreate, pass that intent to
 * getAdminFragment. It asks the watch model's provider to build the fragment and merges the
 * intent's arguments over the fragment's own. The fragment is added only on first creation,
 * because after recreation the fragment manager restores it.
 */
package com.belretec.activity.functions.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belretec.activity.BaseSupportActivity;
import com.belretec.activity.R;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchID;

import timber.log.Timber;

/**
 * This class can serve as the root activity for an admin function.  Alternately, you can create a
 * derived version providing finer control over fragment creation.
 */
public class AdminActivity extends BaseSupportActivity
{
    private static final String EXTRA_ADMIN_FUNCTION = "com.belretec.activity.functions.admin.AdminActivity.EXTRA_ADMIN_FUNCTION";
    private static final String EXTRA_WATCH_ID = "com.belretec.activity.functions.admin.AdminActivity.EXTRA_WATCH_ID";
    private static final String EXTRA_FRAGMENT_ARGS = "com.belretec.activity.functions.admin.AdminActivity.EXTRA_FRAGMENT_ARGS";
    private static final String EXTRA_SHOW_AS_DIALOG = "com.belretec.activity.functions.admin.AdminActivity.EXTRA_SHOW_AS_DIALOG";

    /**
     * Shorthand for the five-argument form, with no fragment arguments and no forced dialog.
     */
    public static Intent createStartIntent(@NonNull Context context,
                                           @NonNull WatchID watchID,
                                           @NonNull WatchModelProvider.AdminFunction adminFunction)
    {
        return createStartIntent(context, watchID, adminFunction, null, false);
    }

    /**
     * Same as the five-argument form without forcing a dialog; a null bundle adds no arguments
     * extra.
     */
    public static Intent createStartIntent(@NonNull Context context,
                                           @NonNull WatchID watchID,
                                           @NonNull WatchModelProvider.AdminFunction adminFunction,
                                           @Nullable Bundle args)
    {
        return createStartIntent(context, watchID, adminFunction, args, false);
    }

    public static Intent createStartIntent(@NonNull Context context,
                                           @NonNull WatchID watchID,
                                           @NonNull WatchModelProvider.AdminFunction adminFunction,
                                           @Nullable Bundle args,
                                           boolean showAsDialogForced)
    {
        // Example: if showAsDialogForced is false and isDefaultSizeDialog is false, the target is
        // AdminActivity; if either is true, it is AdminDialogActivity. The function is stored by
        // its enum name so that getAdminFragment can rebuild it with valueOf. The forced flag only
        // chooses the class and is not stored in the intent.
        Intent intent = new Intent(context,
                !showAsDialogForced && !adminFunction.isDefaultSizeDialog() ?
                        AdminActivity.class : AdminDialogActivity.class)
                .putExtra(EXTRA_ADMIN_FUNCTION, adminFunction.name())
                .putExtra(EXTRA_WATCH_ID, watchID);
        if (args != null)
        {
            intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        }
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Timber.i("Intent=" + intent);

        // After recreation the fragment manager has already restored ADMIN_FRAGMENT, so replacing
        // it here would build a second copy of the fragment.
        if (savedInstanceState == null)
        {
            Fragment fragment = getAdminFragment(this, intent);
            if (fragment != null)
            {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.main_contents_frame, fragment, "ADMIN_FRAGMENT").commit();
            }
            else
            {
                Timber.e("no fragment specified");
            }
        }
    }


    /**
     * Returns null when the intent is null, has no function extra, or has no watch ID. Otherwise
     * the provider for the watch's model number builds the fragment. valueOf throws if the stored
     * name matches no AdminFunction constant. The method is package-visible and static so that
     * AdminDialogActivity can build the same fragment.
     */
    @Nullable
    static Fragment getAdminFragment(Context context, @Nullable Intent intent)
    {
        Fragment fragment = null;
        if (intent != null)
        {
            // This resolves a very annoying retrieval problem with a Parcelable!
            intent.setExtrasClassLoader(WatchID.class.getClassLoader());

            if (intent.hasExtra(EXTRA_ADMIN_FUNCTION))
            {
                WatchModelProvider.AdminFunction adminFunction = WatchModelProvider.AdminFunction.valueOf(intent.getStringExtra(EXTRA_ADMIN_FUNCTION));

                WatchID watchID = intent.getParcelableExtra(EXTRA_WATCH_ID);
                if (watchID == null)
                {
                    Timber.e("missing watchID in start intent)");
                }
                else
                {
                    WatchModelProvider modelProvider = FeatureManager.getInstance().getModelProvider(watchID.getModelNumber());

                    Bundle fragmentArgs = intent.getBundleExtra(EXTRA_FRAGMENT_ARGS);
                    fragment = modelProvider.getAdminFragment(context, watchID, adminFunction, fragmentArgs);

                    if (fragmentArgs != null)
                    {
                        // fragments use their own arguments.  Grab them and merge them
                        // with arguments in the intent.
                        Bundle existingArgs = fragment.getArguments();
                        // putAll lets the intent's values overwrite the fragment's values for
                        // equal keys. Example: fragment arguments {a=1} merged with intent
                        // arguments {a=2, b=3} give {a=2, b=3}.
                        if (existingArgs != null)
                        {
                            existingArgs.putAll(fragmentArgs);
                            fragmentArgs = existingArgs;
                        }

                        // When the fragment had no arguments of its own, the intent bundle becomes
                        // its arguments unchanged.
                        fragment.setArguments(fragmentArgs);
                        Timber.i("Fragment: %s", fragment);
                    }
                }
            }
        }
        return fragment;
    }
}
