/*
 * Hosts the settings fragment inside the drawer layout and keeps the sync button hidden. A log-out
 * intent logs out through the database connection fragment and marks a user-ID change as pending.
 * When the database later reconnects, onActivityDatabaseConnected shows a toast with the new user
 * ID. If the connected data has no available range, it restarts the app at the entry screen in a
 * fresh task.
 */
package com.belretec.connected.functions.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.widget.Toast;

import com.belretec.activity.control.SyncHost;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.DatabaseConnectionFragment;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.navigation.NavItem;
import com.belretec.connected.R;
import com.belretec.connected.activities.BaseDrawerActivity;
import com.belretec.connected.activities.EntryActivity;

/**
 * Settings activity
 */
public class SettingsActivity extends BaseDrawerActivity {

    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();
    private boolean _userIdChangePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment frag = TestSettingsFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        // savedInstanceState is not checked, so a recreated activity replaces any restored
        // fragment with a new TestSettingsFragment.
        fm.beginTransaction().replace(R.id.main_contents_frame, frag).commit();

        showSyncFab(SyncHost.ShowFab.NEVER);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the log-out action is handled; every other intent delivered here is ignored, and
        // getIntent() keeps returning the intent that started the activity.
        if ("com.belretec.activity.ACTION_LOG_OUT".equals(intent.getAction())) {
            DatabaseConnectionFragment fragment = getDatabaseConnectionFragment();
            if (fragment != null) {
                fragment.logout(true);
                // Set only when a connection fragment exists, so the toast shows only for a
                // reconnection that follows this logout.
                _userIdChangePending = true;
            }
        }
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview overview) {
        if (_userIdChangePending && overview != null) {
            Toast.makeText(this, "User ID changed to: " + overview.getUserId(), Toast.LENGTH_LONG).show();
        }
        // Cleared on every connection, so only the first connection after a logout shows the
        // user-ID toast.
        _userIdChangePending = false;
        // if there's no data, start entry screen (in case ID changed and there's no data)
        if (overview != null &&
                (overview.getAvailableRange() == null
                        || overview.getAvailableRange().isNull())) {

            Intent intent = new Intent(this, EntryActivity.class);
            // CLEAR_TASK together with NEW_TASK removes the current task, including this activity,
            // so Back cannot return to settings with an empty data set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected boolean onNavigationItemSelected(NavItem item) {
        // Returning false reports that this activity handled no drawer item itself.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        // Returning true lets the inflated settings menu be shown.
        return true;
    }

}
