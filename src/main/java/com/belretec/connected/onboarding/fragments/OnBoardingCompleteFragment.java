/*
 * Final onboarding screen. It binds a subtitle and a fourth activity dimension taken from its
 * arguments, together with a formatter from FormatManager. The next button is always enabled and
 * uses a label from the shared activity resources. canGoBack returns false, so the flow cannot
 * return from this step.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardCompletionBinding;
import com.belretec.utility.lang.EnumUtilities;

public class OnBoardingCompleteFragment extends OnBoardingBaseFragment {
    private static final String LOG_TAG = OnBoardingCompleteFragment.class.getSimpleName();


    private static final String ARG_SUB_TITLE = "com.belretec.connected.onboarding.fragments.OnBoardingCompleteFragment.ARG_SUBTITLE";
    private static final String ARG_DIMENSION_4 = "com.belretec.connected.onboarding.fragments.OnBoardingCompleteFragment.ARG_DIMENSION_4";

    private FragmentOnBoardCompletionBinding _binding;

    /**
     * The dimension is stored by its enum name through EnumUtilities and read back with fromName
     * in onCreateView.
     */
    public static Bundle createArgs(CharSequence subtitleText, ActivityDimension dimension4) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_SUB_TITLE, subtitleText);
        args.putString(ARG_DIMENSION_4, EnumUtilities.toName(dimension4));
        return args;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        _binding = FragmentOnBoardCompletionBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        _binding.setFormatter(FormatManager.getInstance().getFormatter(getContext(), false));
        Bundle args = getArguments();
        // Without arguments, a fixed English subtitle and SLEEP_TIME are used instead.
        if (args != null) {
            Log.i(LOG_TAG, "args=" + args);
            _binding.setSubTitle((args.getCharSequence(ARG_SUB_TITLE)));
            _binding.setForthD(EnumUtilities.fromName(args.getString(ARG_DIMENSION_4), ActivityDimension.class));
        } else {
            _binding.setSubTitle("Your ready to you use your amazing new watch!");
            _binding.setForthD(ActivityDimension.SLEEP_TIME);
        }

        // Always enabled, because this step has nothing left to check.
        setNextButtonEnabled(true);
        LogAppState.Log(getContext(), getClass().getSimpleName());
        return _binding.getRoot();
    }

    @Override
    public CharSequence getNextButtonLabel() {
        // Label comes from the com.belretec.activity resources, not this module's.
        return getString(R.string.on_boarding_start_using_watch);
    }

    @Override
    public boolean canGoBack(OnBoardingContext onBoardingContext, Context applicationContext) {
        // Returns false whatever the context, so navigation back from this screen is blocked.
        return false;
    }
}
