/*
 * Shows a thumbwheel time picker used for either the bed time or the wake time of the user's
 * activity profile, chosen by the Aspect passed in the fragment arguments. createArgs stores the
 * aspect by name and onCreate reads it back before any view exists. Through the base class,
 * setProfile loads the current time for that aspect into the picker and getProfileUpdate writes
 * the picked time into the profile builder, while setDirty marks changes. The screen only runs
 * when the chosen watch model measures SLEEP_TIME.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.time.WatchTime;
import com.belretec.activity.widgets.ThumbwheelTimePickerView;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardEnterBedWakeTimeBinding;
import com.belretec.utility.lang.EnumUtilities;

public class OnBoardingSetBedWakeTimeFragment extends OnBoardingSetProfileBaseFragment {
    /**
     * Picks which of the two profile times this instance edits, so two instances cover bed and
     * wake time.
     */
    public enum Aspect {
        BED,
        WAKE
    }
    private static final String ARG_ASPECT = "com.belretec.connected.functions.onboarding.OnBoardingSetWakeTimeFragment.ARG_SAPECT";
    private static final String LOG_TAG = OnBoardingSetBedWakeTimeFragment.class.getSimpleName();

    private Aspect _aspect;
    private FragmentOnBoardEnterBedWakeTimeBinding _binding;

    /**
     * The enum travels as its name String; these arguments must be set before creation because
     * onCreate reads getArguments() without a null check.
     */
    public static Bundle createArgs(Aspect aspect) {
        Bundle args = new Bundle();
        args.putString(ARG_ASPECT, EnumUtilities.toName(aspect));
        return args;
    }

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        // This sceen is only relevant for watches with sleep measurement
        return onBoardingContext!=null  &&
                onBoardingContext.getModelProvider()!=null &&
                onBoardingContext.getModelProvider().getModelCapabilities()!=null &&
                onBoardingContext.getModelProvider().getModelCapabilities().getMeasuredDimensions().contains(ActivityDimension.SLEEP_TIME);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The converter maps the stored name back with valueOf, the inverse of createArgs.
        _aspect = EnumUtilities.fromName(getArguments().getString(ARG_ASPECT), new EnumUtilities.EnumConverter<Aspect>() {
            @Override
            public Aspect toEnum(@NonNull String name) {
                return Aspect.valueOf(name);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        _binding = FragmentOnBoardEnterBedWakeTimeBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        setViewDataBinding(_binding);
        setNextButtonEnabled(true);
        _binding.timePicker.setTimeChangeListener(new ThumbwheelTimePickerView.TimeChangeListener() {
            @Override
            public void onTimeChanged(WatchTime newTime) {
                // Any wheel movement marks the profile dirty so the base class will collect the
                // change.
                setDirty();
            }
        });
        _binding.timePicker.setAllowWrap(false);
        // Any aspect other than BED gets the wake-time title.
        setFragmentTitle(getText(Aspect.BED.equals(getAspect())? R.string.on_boarding_enter_bed_time_title : R.string.on_boarding_enter_wake_time_title));
        LogAppState.Log(getContext(), getClass().getSimpleName());
        return _binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public Aspect getAspect() {
        return _aspect;
    }

    @Override
    protected void setProfile(UserActivityProfile profile) {
        WatchTime time = null;
        switch(getAspect()) {
            case BED:
                time = profile.getNominalBedTime();
                break;
            case WAKE:
                time = profile.getNominalWakeupTime();
                break;
        }
        // With no stored time, the default is shown and the profile marked dirty, so the default
        // gets saved even if the user never moves the picker.
        if (time == null) {
            // Set a default sleep time in profile
            if (Aspect.BED.equals(getAspect())) {
                time = UserActivityProfile.DEFAULT_BED_TIME;
            } else {
                time = UserActivityProfile.DEFAULT_WAKE_TIME;
            }
            setDirty();
        }
        // Show current selection
        _binding.timePicker.setSelectedTime(time);
    }

    @Override
    protected boolean getProfileUpdate(UserActivityProfile.Builder profileBuilder) {
        WatchTime time = _binding.timePicker.getSelectedTime();
        Log.i(LOG_TAG, "--- Selected time: " + time);
        // Only the field for this instance's aspect is set; the other time is left to its own
        // instance.
        switch(getAspect()) {
            case BED:
                profileBuilder.setNominalBedTime(time);
                break;
            case WAKE:
                profileBuilder.setNominalWakeupTime(time);
                break;
        }
        return true;
    }
}
