/*
 * Hosts a GoalsSettingsFragment as a child and adds three activity-level buttons above it, with
 * low, medium and high standing for levels 0, 1 and 2. Clicking a level applies its default goals,
 * records it, shows the sync toast and tells DailyGoalsChangingHelper. Each display update
 * highlights the level the current goals match, or the last recorded level when none match. The
 * database connection is passed to the child once per start, tracked by _databaseAvailableCalled,
 * which onStop and onViewStateRestored reset.
 */
package com.belretec.activity.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.databinding.FragmentGoalSettingsBinding;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.utilities.DailyGoalsChangingHelper;

/**
 * Manage the setting of daily goals
 */
public class GoalsSettingsWrapperFragment extends Fragment implements BaseAdoSettingsFragment.DisplayUpdatedListener, ActivityDatabaseConsumer {
    /**
     * Full opacity marks the highlighted level button; the others are dimmed to 0.3.
     */
    private static final float _activityOnAlpha = 1.0f;
    private static final float _activityOffAlpha = 0.3f;
    private static final String LOG_TAG = GoalsSettingsWrapperFragment.class.getSimpleName();
    private GoalsSettingsFragment _settingsFragment;
    private boolean _valuesSet;
    private ActivityDatabase _activityDatabase;
    private boolean _databaseAvailableCalled;
    private boolean _dirtyMessageSent;
    protected Toast toast;
    private FragmentGoalSettingsBinding _binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _databaseAvailableCalled = false;
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared so the next connection after a restart is forwarded to the child again.
        _databaseAvailableCalled = false;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.i(LOG_TAG, "onViewStateRestored, dbCalled=" + _databaseAvailableCalled + " db=" + _activityDatabase + " frag=" + getTag());
        // A database kept from an earlier connection is forwarded here when the flag shows it was
        // not passed since the last reset, so a recreated child still loads its goals.
        if (!_databaseAvailableCalled && _activityDatabase != null) {
            _settingsFragment.onActivityDatabaseConnected(_activityDatabase, null);
        }
        _databaseAvailableCalled = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(LOG_TAG, "--- createView");

        _binding = FragmentGoalSettingsBinding.inflate(inflater, container, false);
        // Gives the layout binding this fragment, through which the level buttons reach
        // onActivityLevelClicked; @Keep stops code shrinking from removing that method.
        _binding.setFragment(this);
        // After a restore the child fragment manager has already recreated the child, so it is
        // found by the same tag used in the commit below rather than created twice.
        if (savedInstanceState != null) {
            // find the fragment for the settings display, restored by the child fragment manager
            _settingsFragment = (GoalsSettingsFragment) getChildFragmentManager().findFragmentByTag("GOALS_FRAGMENT");
        } else {
            // create a new fragment and transaction for the settings display
            _settingsFragment = new GoalsSettingsFragment();
            Bundle args = new Bundle();
            // Empty arguments mean the child takes its capabilities from FeatureManager.
            _settingsFragment.setArguments(args);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.contents, _settingsFragment, "GOALS_FRAGMENT");
            ft.commit();
        }
        // Set in both branches so a restored child also reports display updates to this instance.
        _settingsFragment.setDisplayUpdateListener(this);
        // This screen never lets the child save on stop.
        _settingsFragment.SetSaveWhenStop(false);
        return _binding.getRoot();
    }

    private void highlightLevelButton (int level) {
        // Only the matching button is at full opacity; a level outside 0 to 2 dims all three.
        _binding.activtyLevelIconHigh.setAlpha(level == 2 ? _activityOnAlpha : _activityOffAlpha);
        _binding.activtyLevelIconMedium.setAlpha(level == 1 ? _activityOnAlpha : _activityOffAlpha);
        _binding.activityLevelIconLow.setAlpha(level == 0 ? _activityOnAlpha : _activityOffAlpha);
    }

    @Override
    public void onDisplayUpdated() {
        int predefinedLevel = _settingsFragment.getNearestDefaultLevel();
        if (predefinedLevel == -1) { // if each goal does not match any predefined level then read from preference
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Falls back to 0, the low button, when no level was ever stored; for example, goals
            // edited by hand with nothing stored highlight low.
            int lastHighlightedLevel = pref.getInt("lastHighlightedLevel", 0);
            highlightLevelButton(lastHighlightedLevel);
        } else { // each goal match some predefined level
            highlightLevelButton(predefinedLevel);
        }
    }

    private void displayDirtyMessage() {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext().getApplicationContext(), R.string.toast_watch_needs_syncing, Toast.LENGTH_LONG);
        toast.show();
        // Tells the shared helper that daily goals have changed.
        DailyGoalsChangingHelper.getInstance().stateChange(true);
    }

    @Keep
    public void onActivityLevelClicked(View view) {
        int vid = view.getId();
        // Stays -1 when the clicked view is none of the three level buttons.
        int level = -1;
        if (vid == R.id.activityLevelHigh) {
            level = 2;
        } else if (vid == R.id.activityLevelMedium) {
            level = 1;
        } else if (vid == R.id.activityLevelLow) {
            level = 0;
        }
        // Clicking the level the goals already match only logs; for example, with goals equal to
        // the level 1 defaults, tapping medium shows no toast and writes nothing.
        if (level != _settingsFragment.getNearestDefaultLevel()) {
            displayDirtyMessage();
            highlightLevelButton(level);
            // only a valid level has defaults to apply
            if (level >= 0) {
                _settingsFragment.setToDefaults(level);
            }
            // Stored even when level is -1, so the next unmatched display update dims every
            // button.
            _settingsFragment.setGoalLevelPreference(level);
        }
        Log.i(LOG_TAG, " Activity level clicked");
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase db, ActivityDataOverview overview) {
        // Repeat calls are ignored until onStop or onViewStateRestored clears the flag; if the
        // child does not exist yet, the database is still kept for onViewStateRestored to forward.
        if (db != null && !_databaseAvailableCalled) {
            _activityDatabase = db;
            if (_settingsFragment != null) {
                _settingsFragment.onActivityDatabaseConnected(db, null);
            }
            _databaseAvailableCalled = true;
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String errorMessage, int errorCode) {

    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview overview, Class<?>[] classes) {
        // Reloads on any change, whatever classes were affected.
        _settingsFragment.startLoadingData(true);
    }
}
