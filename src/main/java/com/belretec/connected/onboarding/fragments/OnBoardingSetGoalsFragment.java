/*
 * Lets the user set daily activity goals, embedding a GoalsSettingsFragment as a child in the
 * contents container and adding three activity-level buttons. The child is created once with the
 * selected model's capabilities, or found again from saved state when the view is recreated. The
 * activity database arrives through onDatabaseAvailable and is handed to the child then and again
 * on each resume. Level buttons reset goals to that level's defaults and highlight it by alpha,
 * while the child calls onDisplayUpdated so the highlight follows the goals. The screen is skipped
 * during an upgrade.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.settings.BaseAdoSettingsFragment;
import com.belretec.activity.settings.GoalsSettingsFragment;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardSetGoalsBinding;

public class OnBoardingSetGoalsFragment extends OnBoardingBaseFragment implements BaseAdoSettingsFragment.DisplayUpdatedListener
{
    /**
     * Key under which the child fragment reference is kept in saved state.
     */
    private static final String STATE_SETTINGS_FRAG = "SetGoalsFragment.SETTINGS_FRAG";
    private static final String LOG_TAG = OnBoardingSetGoalsFragment.class.getSimpleName();
    
    private FragmentOnBoardSetGoalsBinding _binding;
    /**
     * Full opacity marks the highlighted level; the others are dimmed to 0.3.
     */
    private static final float _activityOnAlpha = 1.0f;
    private static final float _activityOffAlpha = 0.3f;

    /**
     * Kept so onResume can hand the database to the child again after it arrived.
     */
    private com.belretec.activity.data.ActivityDatabase _mActivityDatabase;
    private GoalsSettingsFragment _settingsFragment;

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        return !onBoardingContext.isUpgrading();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(LOG_TAG, "--- createView");
        
        _binding = FragmentOnBoardSetGoalsBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        setViewDataBinding(_binding);
        setNextButtonEnabled(true);

        // Restoring the existing child instead of creating another avoids stacking a second
        // settings fragment after recreation.
        if (savedInstanceState != null) {
            // Retreive settings fragment from stored state
            _settingsFragment = (GoalsSettingsFragment)
                    getChildFragmentManager().getFragment(savedInstanceState, STATE_SETTINGS_FRAG);
        } else {
            // Or create a new settings fragment
            _settingsFragment = new GoalsSettingsFragment();

            // Pass arguments
            _settingsFragment.setArguments(GoalsSettingsFragment.createArguments(getOnBoardingContext().getModelProvider().getModelCapabilities(), null));

            // And attaches it
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.contents, _settingsFragment, "GOALS_FRAGMENT");
            ft.commit();
        }
        // The listener and save-on-stop are set on both the restored and the new child so either
        // path behaves the same.
        _settingsFragment.setDisplayUpdateListener(this);
        _settingsFragment.SetSaveWhenStop( true );
        return _binding.getRoot();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Store the settings fragment
        if (_settingsFragment != null) {
            // Pairs with getFragment in onCreateView so the same child instance is found after
            // recreation.
            getChildFragmentManager().putFragment(outState, STATE_SETTINGS_FRAG, _settingsFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fit the fragment to the current database
        if (_settingsFragment != null && _mActivityDatabase!= null) {
            _settingsFragment.onActivityDatabaseConnected(_mActivityDatabase, null);
        }
        LogAppState.Log(getContext(),getClass().getSimpleName());
    }

    @Override
    protected void onDatabaseAvailable(com.belretec.activity.data.ActivityDatabase activityDatabase) {
        _mActivityDatabase = activityDatabase;
        if (_settingsFragment != null) {
            _settingsFragment.onActivityDatabaseConnected(activityDatabase,null);
        }
    }

    @Override
    public void onNextButtonClicked(View view) {
        super.onNextButtonClicked(view);
    }

    @Keep
    public void onActivityLevelClicked( View view){
        // Stays -1 when the clicked view is none of the three level buttons.
        int level= -1;

        int clickedId = view.getId();
        if (clickedId == R.id.activityLevelHigh) {
            level = 2;
        } else if (clickedId == R.id.activityLevelMedium) {
            level= 1;
        } else if (clickedId == R.id.activityLevelLow) {
            level = 0;
        }


        highligthLevelButton(level);
        // Only a real level resets goals to defaults; -1 still goes to setGoalLevelPreference. For
        // example, tapping medium gives level 1: medium shows at 1.0, high and low at 0.3, and
        // level-1 defaults are applied.
        if (level>= 0) {_settingsFragment.setToDefaults(level);}
        _settingsFragment.setGoalLevelPreference(level);

        Log.i(LOG_TAG," Activity level clicked");
    }

    private void highligthLevelButton(int level){
        _binding.activtyLevelIconHigh.setAlpha(level == 2 ? _activityOnAlpha : _activityOffAlpha);
        _binding.activtyLevelIconMedium.setAlpha(level == 1 ? _activityOnAlpha : _activityOffAlpha);
        _binding.activityLevelIconLow.setAlpha(level == 0 ? _activityOnAlpha : _activityOffAlpha);
    }

    @Override
    public void onDisplayUpdated() {
       // -1 means the current goals match no default level; the highlight then falls back to the
       // stored "lastHighlightedLevel", or 0 (low) when none is stored.
       int level=_settingsFragment.getNearestDefaultLevel();
        if (level == -1) {
            int lastHighlightedLevel= PreferenceManager.getDefaultSharedPreferences(this.getContext()).getInt("lastHighlightedLevel",0);
            highligthLevelButton(lastHighlightedLevel);
        }
        else {
            highligthLevelButton(level);
        }
    }
}
