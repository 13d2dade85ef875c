/*
 * An onboarding step that sends the newly added watch through the calibration admin screen and
 * then moves on. `onCreateView` inflates the layout and enables Next. `onViewCreated` starts
 * `AdminActivity` with the CALIBRATE function. When that activity returns under this step's
 * request code, `onActivityResult` enables Next and advances the flow straight away.
 */
package com.belretec.activity.comm.m372.onboarding.m328;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.comm.m372.databinding.FragmentOnBoardM328CalibrateBinding;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.logging.LogAppState;

public class OnBoardingM328Calibration extends OnBoardingBaseFragment {
    private static final String LOG_TAG = OnBoardingM328Calibration.class.getSimpleName();

    /**
     * Distinguishes the calibration result from other results, which go to the base class.
     */
    private static final int CALIBRATE_REQUEST_CODE = 99;

    private FragmentOnBoardM328CalibrateBinding _binding;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        _binding = FragmentOnBoardM328CalibrateBinding.inflate(inflater, container, false);

        _binding.setFragment(this);

        setViewDataBinding(_binding);
        setNextButtonEnabled(true);
        LogAppState.Log(getContext(), this.getClass().getSimpleName());
        return _binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        // Launches only on first creation; when the fragment is recreated from saved state it does
        // not start the calibration activity again.
        if (savedInstanceState == null) {
            final WatchID addedWatch = getOnBoardingContext().getWatchID();

            final Bundle args = new Bundle();
            // Passes the watch, the onboarding progress and the force-calibrate flag on to the
            // admin activity.
            args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", addedWatch);
            args.putInt("com.belretec.activity.FragmentArgs.CONTEXT_PROGRESS", getProgress());
            args.putBoolean("com.belretec.activity.FragmentArgs.ARG_FORCE", getOnBoardingContext().isForceCalibrate());
            final Intent intent = AdminActivity.createStartIntent(getContext(), addedWatch, WatchModelProvider.AdminFunction.CALIBRATE, args);

            // The scene-transition animation is used on API 21 and up; older devices get a plain
            // start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivityForResult(intent, CALIBRATE_REQUEST_CODE, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
            } else {
                startActivityForResult(intent, CALIBRATE_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The result code is not checked, so a cancelled calibration also advances.
        if (requestCode == CALIBRATE_REQUEST_CODE) {
            Log.i(LOG_TAG, "------------ We're back");
            setNextButtonEnabled(true);
            // Advances without a button view, just as a Next tap would.
            onNextButtonClicked(null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
