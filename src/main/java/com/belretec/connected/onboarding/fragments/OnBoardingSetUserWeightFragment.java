/*
 * Lets the user enter a body weight during onboarding; the page is skipped on upgrades. Field text
 * reaches validateInput through the DecimalNumberEdit validator. validateInput parses the text
 * with the shared formatter, clamps it with ActivitySystemParameters, writes any clamped value
 * back into the field and keeps the result in _weight, marking the page dirty on change.
 * setProfile fills the field from a stored profile, and getProfileUpdate sends _weight only when
 * it is positive. Next is enabled from the start, so the page can be passed with no entry.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.UserProfileDimension;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.widgets.DecimalNumberEdit;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardEnterWeightBinding;

public class OnBoardingSetUserWeightFragment extends OnBoardingSetProfileBaseFragment {

    private static final String LOG_TAG = OnBoardingSetUserWeightFragment.class.getSimpleName();

    private FragmentOnBoardEnterWeightBinding _binding;

    /**
     * Starts at 0, which getProfileUpdate treats as no entry.
     */
    private double _weight;
    
    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        return !onBoardingContext.isUpgrading();
    }

    /**
     * True only when the formatter's units system is METRIC; every other system takes the
     * non-metric branch of setWeightEdit.
     */
    public boolean isMetric() {
        boolean metric = false;
        if(getFormatter().getUnitsSystem().equals(UnitsSystem.METRIC)){
            metric = true;
        }
        return metric;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentOnBoardEnterWeightBinding.inflate(inflater, container, false);
        _binding.setFragment(this);

        setViewDataBinding(_binding);

        setFragmentTitle(getText(R.string.on_boarding_enter_weight_title));

        setNextButtonEnabled(true);
        LogAppState.Log(getContext(), getClass().getSimpleName());
        return _binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The label comes from the same formatter that parses and formats the value, so the unit
        // shown matches how the text is read.
        _binding.unitsLabel.setText(getFormatter().getWeightUnitsLabel());
        _binding.weightEdit.setInputValidator(new DecimalNumberEdit.InputValidator() {
            @Override
            public void validate(DecimalNumberEdit decimalNumberEdit) {
                validateInput(decimalNumberEdit.getText().toString());
            }
        });



    }

    @Override
    public void onPause() {
        super.onPause();
        _binding.weightEdit.clearFocus();
    }

    @Override
    protected void setProfile(UserActivityProfile profile) {
        setWeightEdit(profile.getWeight());
    }

    @Override
    protected boolean getProfileUpdate(UserActivityProfile.Builder profileBuilder) {
        boolean updated = false;

        // Zero or negative weights, including the initial 0, leave the builder untouched and
        // report no update.
        if (_weight > 0) {
            profileBuilder.setWeight(_weight);
            updated = true;
        }

        return updated;
    }

    private void validateInput(CharSequence input) {
        if (input != null) {

            double weight =  getFormatter().parseWeightValue(input.toString());
            // When clamping changes the parsed value, the clamped number replaces the field text,
            // so the field shows the value that is kept.
            final double constraintWeight = ActivitySystemParameters.getInstance(getContext()).constrainUserProfile(UserProfileDimension.WEIGHT, weight);

            if(constraintWeight != weight) {
                weight = constraintWeight;
                setWeightEdit(weight);
            }

            // Exact comparison, so only a change from the last accepted weight marks the page
            // dirty.
            if (weight != _weight) {
                _weight = weight;
                setDirty();
            }
        }
    }

    private void setWeightEdit(double weight) {
        // In non-metric display, values at or below 20 or at or above 200 are not formatted; the
        // field gets the fixed text "44" or "441". For example, a stored weight of 0 shows "44"
        // and 250 shows "441". Metric values are always formatted.
        if(!isMetric()) {
            if(weight <= 20d) {
                _binding.weightEdit.setText("44");
            } else if(weight >= 200d) {
                _binding.weightEdit.setText("441");
            } else {
                _binding.weightEdit.setText(getFormatter().weight(weight, false));
            }
        } else {
            _binding.weightEdit.setText(getFormatter().weight(weight, false));
        }


    }
}
