/*
 * Shows an admin function's fragment inside a dialog-styled window. It builds the same fragment as
 * AdminActivity and keeps a reference to it, so that location-settings results can be forwarded to
 * that fragment.
 */
package com.belretec.activity.functions.admin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import com.belretec.activity.R;
import com.belretec.activity.data.BaseDbActivity;
import com.belretec.activity.utilities.LocationUtilities;

import timber.log.Timber;

public class AdminDialogActivity extends BaseDbActivity
{
    private Fragment fragment;


    public AdminDialogActivity()
    {
        super(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Timber.i("Intent=" + intent);

        // A touch outside the rounded window does not close the admin function.
        setFinishOnTouchOutside(false);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.background_rounded_corners_white));

        setContentView(R.layout.activity_admin_dialog);

        if (savedInstanceState == null)
        {
            // The field is set here on first creation. After recreation it is looked up
            // again by its tag, so request-code-100 results still reach the fragment.
            fragment = AdminActivity.getAdminFragment(this, intent);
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
        else
        {
            fragment = getSupportFragmentManager().findFragmentByTag("ADMIN_FRAGMENT");
        }
    }

    /**
     * Other request codes go to the base class's handling. So do all results when no fragment
     * exists, which happens when the intent named no function or no watch ID.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // location settings results are handed to the admin fragment
        if (requestCode == LocationUtilities.REQUEST_CHECK_SETTINGS && fragment != null)
        {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
