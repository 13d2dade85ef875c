/*
 * Hosts a UserProfileSettingFragment as a child fragment on the onboarding profile page and
 * forwards the activity database to it. On first creation the child is built with the model
 * capabilities and placed in the profileFragment container. After recreation the existing child is
 * fetched back from the saved state. The database is cached when it becomes available and handed
 * to the child both then and on every resume, so the child receives it whether the database or the
 * child's creation comes first.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.settings.UserProfileSettingFragment;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardSetProfileBinding;

/**
 * Overview of user profile attributes entry
 */
public class OnBoardingSetProfileOverviewFragment extends OnBoardingBaseFragment
{
    /**
     * Bundle key under which the child fragment's reference is saved and looked up again.
     */
    private static final String STATE_SETTINGS_FRAG = "SetGoalsFragment.SETTINGS_FRAG";

    private UserProfileSettingFragment _profileSettingFragment;
    private ActivityDatabase _mActivityDatabase;


    @Override
    public boolean needsToRun(final OnBoardingContext onBoardingContext, final Context applicationContext)
    {
        // The page is skipped while the onboarding context reports an upgrade.
        return !onBoardingContext.isUpgrading();
    }


    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final FragmentOnBoardSetProfileBinding binding = FragmentOnBoardSetProfileBinding.inflate(inflater, container, false);
        binding.setFragment(this);

        // Next is enabled straight away, without waiting for any entry on this page.
        this.setNextButtonEnabled(true);

        if (savedInstanceState != null)
        {
            // After recreation the child fragment manager has already restored the child. Fetching
            // that reference instead of adding a new fragment avoids a second copy in the
            // container.
            _profileSettingFragment = (UserProfileSettingFragment) getChildFragmentManager().getFragment(savedInstanceState, STATE_SETTINGS_FRAG);
        }
        else
        {
            _profileSettingFragment = new UserProfileSettingFragment();
            // The child's arguments carry the model capabilities from the onboarding context's
            // model provider.
            _profileSettingFragment.setArguments(UserProfileSettingFragment.createArguments(getOnBoardingContext()
                .getModelProvider().getModelCapabilities(), null));

            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.profileFragment, _profileSettingFragment, "PROFILE_FRAGMENT");

            ft.commit();
        }

        return binding.getRoot();
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The child may be null if state is saved before onCreateView has run, and then nothing is
        // stored.
        if (_profileSettingFragment != null)
        {
            getChildFragmentManager().putFragment(outState, STATE_SETTINGS_FRAG, _profileSettingFragment);
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // If the database arrived before onCreateView created the child, only the cached copy was
        // kept. This call delivers it once the child exists.
        if (_profileSettingFragment != null && _mActivityDatabase != null)
        {
            _profileSettingFragment.onActivityDatabaseConnected(_mActivityDatabase, null);
        }
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }


    @Override
    protected void onDatabaseAvailable(final ActivityDatabase database)
    {
        // Cached so that onResume can pass it on if the child is created later.
        _mActivityDatabase = database;
        if (_profileSettingFragment != null)
        {
            _profileSettingFragment.onActivityDatabaseConnected(database, null);
        }
    }
}
