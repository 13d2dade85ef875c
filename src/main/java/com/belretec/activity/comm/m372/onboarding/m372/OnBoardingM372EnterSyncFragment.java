/*
 * Onboarding step that shows the sync-entry layout. onCreateView inflates its binding; gives it
 * the context, the model provider from the host's onboarding context and this fragment; registers
 * it with the base class; and enables Next at once. Like the calibration pages, it is skipped when
 * onboarding is upgrading.
 */
package com.belretec.activity.comm.m372.onboarding.m372;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.comm.m372.databinding.FragmentOnBoardM372EnterSyncBinding;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;

public class OnBoardingM372EnterSyncFragment extends OnBoardingBaseFragment {
	private static final String LOG_TAG = OnBoardingM372EnterSyncFragment.class.getSimpleName();

	private FragmentOnBoardM372EnterSyncBinding _binding;

	@Override
	public boolean needsToRun(OnBoardingContext onBoardingContext, Context context) {
		return !onBoardingContext.isUpgrading();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		_binding = FragmentOnBoardM372EnterSyncBinding.inflate(inflater, container, false);
		_binding.setContext(getContext());
		_binding.setProvider(getOnBoardingHost().getOnBoardingContext().getModelProvider());
		_binding.setFragment(this);
		setViewDataBinding(_binding);
		setNextButtonEnabled(true);
		// State is logged each time the view is created, not on resume as in the calibration
		// pages.
		LogAppState.Log(getContext(), this.getClass().getSimpleName());
		return _binding.getRoot();
	}
}
