/*
 * Shows the welcome step of onboarding, which runs only when the shared context is not upgrading.
 * Callers pass a subtitle, a fourth activity dimension and an optional clocks animation through
 * createArgs; the dimension travels in the Bundle as an enum name. Without arguments, fixed
 * defaults are used and no animation runs. The next button starts disabled and is enabled 600 ms
 * after each resume. When enabled, the animation swaps two icon rows every 5000 ms by reposting a
 * runnable until the view is destroyed.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.operations.WatchSearchScannerHost;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardWelcomeBinding;
import com.belretec.utility.lang.EnumUtilities;

public class OnBoardingWelcomeFragment extends OnBoardingBaseFragment {

    private static final String LOG_TAG = OnBoardingWelcomeFragment.class.getSimpleName();

    private static final String ARG_SUB_TITLE =
            "com.belretec.connected.onboarding.fragments.OnBoardingWelcomeFragment.ARG_SUB_TITLE";

    private static final String ARG_DIMENSION_4 =
            "com.belretec.connected.onboarding.fragments.OnBoardingWelcomeFragment.ARG_DIMENSION_4";

    private static final String ARG_CLOCKS_ANIM =
            "com.belretec.connected.onboarding.fragments.OnBoardingWelcomeFragment.ARG_CLOCKS_ANIM";

    private static final int FADE_DELAY = 5000;
    private static final int FADE_IN_DURATION = 1000;
    private static final int FADE_OUT_DURATION = 1000;

    private FragmentOnBoardWelcomeBinding _binding;
    private CharSequence _nextButtonLabel;
    private Runnable _clocksRunnable;

    /**
     * The host activity must implement WatchSearchScannerHost, or the cast throws
     * ClassCastException; the scan timeout comes from an integer resource.
     */
    protected void startSearchScan() {
        ((WatchSearchScannerHost) getActivity()).startScan(getResources().getInteger(R.integer.watch_search_scan_timeout));
    }

    public static Bundle createArgs(CharSequence subTitle, ActivityDimension dim4) {
        // The two-argument form leaves the clocks animation off.
        return createArgs(subTitle, dim4, false);
    }

    public static Bundle createArgs(CharSequence subTitle, ActivityDimension dim4, boolean clockAnim) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_SUB_TITLE, subTitle);
        // The dimension is stored as its enum name and turned back into the enum with fromName in
        // onCreateView.
        args.putString(ARG_DIMENSION_4, EnumUtilities.toName(dim4));
        args.putBoolean(ARG_CLOCKS_ANIM, clockAnim);
        return args;
    }

    // =====================================================================
    // layer 0: lifecycle
    // =====================================================================
    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        // Skipped whenever the onboarding context is marked as upgrading.
        return !onBoardingContext.isUpgrading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _binding = FragmentOnBoardWelcomeBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        _binding.setFormatter(FormatManager.getInstance().getFormatter(getContext(), false));

        // use binding as view
        setViewDataBinding(_binding);

        // extract args
        Bundle args = getArguments();
        // With no arguments, the default subtitle and SLEEP_TIME are used, and the clocks
        // animation never starts.
        if (args != null) {
            _binding.setSubTitle(args.getCharSequence(ARG_SUB_TITLE));
            _binding.setForthD(EnumUtilities.fromName(args.getString(ARG_DIMENSION_4), ActivityDimension.class));

            if (args.getBoolean(ARG_CLOCKS_ANIM)) {
                startClocksAnimation();
            }
        } else {
            _binding.setSubTitle("Welcome to your Timex Connected");
            _binding.setForthD(ActivityDimension.SLEEP_TIME);
        }

        // set the instructions
        _binding.setLowerInstructions(getResources().getText(
                getOnBoardingContext().isUpgrading()
                        ? R.string.on_boarding_welcome_upgrade_bottom_text
                        : R.string.on_boarding_welcome_bottom_text));

        // by default wait a bit to enable
        setNextButtonEnabled(false);

        return _binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public CharSequence getNextButtonLabel() {
        if (_nextButtonLabel == null) {
            _nextButtonLabel = getString(R.string.on_boarding_get_started_label);
        }
        return _nextButtonLabel;
    }

    @Override
    public void onResume() {
        super.onResume();

        // log screen view
        LogAppState.Log(getContext(), getClass().getSimpleName());

        // Each resume queues a fresh enable on the root view's message queue, 600 ms later.
        _binding.getRoot().postDelayed(new Runnable() {
            @Override
            public void run() {
                // enable
                setNextButtonEnabled(true);
            }
        }, 600L);
    }

    @Override
    public void onDestroyView() {
        // Removing the self-reposting runnable ends the clocks loop; otherwise it would keep
        // animating the binding's rows after the view is gone.
        if (_clocksRunnable != null) {
            _binding.getRoot().removeCallbacks(_clocksRunnable);
            _clocksRunnable = null;
        }
        super.onDestroyView();
    }


    // =====================================================================
    // layer 1: util
    // =====================================================================

    private void startClocksAnimation() {

        // Swaps between the clock row and the icon row every FADE_DELAY (5000 ms), reposting
        // itself each time until the view is destroyed.
        _clocksRunnable = new Runnable() {
            // Starts false, so the first run at 5000 ms fades the clocks in, the run at 10000 ms
            // fades the icons back, and the two keep alternating.
            private boolean clocksVisible;

            @Override
            public void run() {
                if (clocksVisible) {
                    fadeInIcons();
                    clocksVisible = false;
                } else {
                    fadeInClocks();
                    clocksVisible = true;
                }
                // now we loop
                _binding.getRoot().postDelayed(this, FADE_DELAY);
            }
        };
        _binding.getRoot().postDelayed(_clocksRunnable, FADE_DELAY);
    }

    private void fadeInClocks() {
        // The incoming row is reset to alpha 0 so its fade always starts from invisible. The
        // outgoing row fades from whatever alpha it has, and setListener(null) clears any listener
        // left on its animator.
        _binding.clockIconRow.setAlpha(0f);
        _binding.clockIconRow.animate().alpha(1f).setDuration(FADE_IN_DURATION);
        _binding.iconRow.animate().alpha(0f).setDuration(FADE_OUT_DURATION).setListener(null);
    }

    private void fadeInIcons() {
        // Mirror of fadeInClocks, with the roles of the two rows swapped.
        _binding.iconRow.setAlpha(0f);
        _binding.iconRow.animate().alpha(1f).setDuration(FADE_IN_DURATION);
        _binding.clockIconRow.animate().alpha(0f).setDuration(FADE_OUT_DURATION).setListener(null);
    }
}
