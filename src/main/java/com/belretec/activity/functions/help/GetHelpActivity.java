/*
 * Shows the help screen. getStartIntent builds the view intent that launches it. onCreate sets the
 * title and back arrow and adds a GetHelpFragment into the main frame. Back press finishes the
 * activity with a cancelled result.
 */
package com.belretec.activity.functions.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.belretec.activity.BaseSupportActivity;
import com.belretec.activity.R;

public class GetHelpActivity extends BaseSupportActivity {
    public static Intent getStartIntent(Context context) {
        Intent ret = new Intent(context, GetHelpActivity.class);
        ret.setAction(Intent.ACTION_VIEW);

        return (ret);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getText(R.string.title_get_help));
        showBackAffordance(true);

        // The fragment is added only on first creation, because after a restore the fragment
        // manager re-adds the existing one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            GetHelpFragment helpFragment = new GetHelpFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_contents_frame, helpFragment, "EDITOR");
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
