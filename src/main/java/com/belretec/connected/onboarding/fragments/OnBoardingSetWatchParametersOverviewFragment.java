/*
 * Shows an onboarding page, in debug builds only, that hosts an
 * OnBoardingBasicWatchParametersFragment in the profileFragment container under a fixed title and
 * subtitle. On first creation it builds the child with arguments from the watch ID and adds it in
 * a child transaction. After re-creation it fetches the same child from the saved state under
 * STATE_SETTINGS_FRAG, which onSaveInstanceState writes. getWatchID prefers the onboarding
 * context's ID and otherwise builds a substitute from the model provider, cached for reuse.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardSetProfileBinding;

import timber.log.Timber;

public class OnBoardingSetWatchParametersOverviewFragment extends OnBoardingBaseFragment {
    /**
     * Child page reference; it is either newly created or restored in onCreateView and saved in
     * onSaveInstanceState.
     */
    private OnBoardingBasicWatchParametersFragment _watchParametersSettingsFragment;
    /**
     * Cached substitute ID; it is built at most once, and only when the onboarding context has no
     * watch ID.
     */
    private WatchID _watchID;

    /**
     * Key used to store the child fragment reference in the saved state and to look it up again.
     */
    private static final String STATE_SETTINGS_FRAG = "SetGoalsFragment.SETTINGS_FRAG";

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        // The page runs only when FeatureManager reports a debug build, regardless of the
        // onboarding context.
        return FeatureManager.getInstance().isDebugBuild();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentOnBoardSetProfileBinding binding = FragmentOnBoardSetProfileBinding.inflate(inflater, container, false);
        binding.setFragment(this);
        binding.title.setText(R.string.on_boarding_review_watch_settings_title);
        binding.subTitle.setText(R.string.on_boarding_review_watch_setting_subtitle);

        Timber.i("onCreateView, watchID=%s", getOnBoardingContext().getWatchID());
        Timber.i("watch Parameters=%s", getOnBoardingContext().getWatchParameters());

        setNextButtonEnabled(true);

        // After re-creation the child fragment manager already holds the child, so the existing
        // instance is looked up rather than added again.
        if (savedInstanceState != null) {
            _watchParametersSettingsFragment = (OnBoardingBasicWatchParametersFragment) getChildFragmentManager().getFragment(savedInstanceState, STATE_SETTINGS_FRAG);
        } else {
            _watchParametersSettingsFragment = new OnBoardingBasicWatchParametersFragment();
            _watchParametersSettingsFragment.setArguments(OnBoardingBasicWatchParametersFragment.createArgs(getWatchID(), null));
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.profileFragment, _watchParametersSettingsFragment, "WATCH_PARAMETERS_FRAGMENT");
            ft.commit();
        }
        LogAppState.Log(getContext(), getClass().getSimpleName());
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (_watchParametersSettingsFragment != null) {
            getChildFragmentManager().putFragment(outState, STATE_SETTINGS_FRAG, _watchParametersSettingsFragment);
        }
    }

    private WatchID getWatchID() {
        WatchID watchID = getOnBoardingContext().getWatchID();
        // Falls back to the substitute only when the context has no ID. Caching it in _watchID
        // means later calls return the same object. For example, model number "1234" gives the
        // watch name "1234XXXX".
        if (watchID == null) {
            if (_watchID == null) {
                WatchModelProvider modelProvider = getOnBoardingContext().getModelProvider();
                _watchID = new WatchID.Builder()
                        .setWatchName(modelProvider.getModelNumber() + "XXXX")
                        .setModelNumber(modelProvider.getModelNumber())
                        .setModelName(modelProvider.getModelName())
                        .build();
            }
            watchID = _watchID;
        }
        return watchID;
    }

}
