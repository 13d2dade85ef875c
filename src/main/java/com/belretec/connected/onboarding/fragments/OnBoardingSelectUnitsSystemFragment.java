/*
 * Lets the user choose metric or imperial units during onboarding and keeps the choice both in the
 * user profile and in default shared preferences. setProfile receives the existing profile, takes
 * its units system or falls back to the stored preference, enables Next and writes the preference
 * back. The click handlers change the held choice and mark the fragment dirty only when the value
 * actually changes. getProfileUpdate then copies the held choice into the profile builder. The
 * step is skipped when upgrading.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardSelectUnitsSystemBinding;
import com.belretec.utility.lang.EnumUtilities;

/**
 * Fragment to select application measurement units preference.  User can select between <b>Metric</b> and
 * <b>Imperial</b> measurements.
 */
public class OnBoardingSelectUnitsSystemFragment extends OnBoardingSetProfileBaseFragment
{
     /**
      * Assigned in onCreateView; setProfile, setUnitsSystem and both click handlers use it, so
      * they need the view to exist first.
      */
     private FragmentOnBoardSelectUnitsSystemBinding _binding;
    /**
     * Null until setProfile or a click sets it; while null, getProfileUpdate reports no change.
     */
    private UnitsSystem _unitsSystem;

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext)
    {
        return !onBoardingContext.isUpgrading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        _binding = FragmentOnBoardSelectUnitsSystemBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        // Shows imperial as the initial selection until setProfile applies the real value.
        _binding.setIsMetric(false);
        setViewDataBinding(_binding);
        setFragmentTitle(getText(R.string.on_boarding_select_units_title));
        // Stays disabled until setProfile runs; the click handlers never enable it.
        setNextButtonEnabled(false);
        LogAppState.Log(getContext(), getClass().getSimpleName());
        return _binding.getRoot();
    }

    @Override
    protected void setProfile(UserActivityProfile profile)
    {
        // A profile with no units system falls back to the stored preference, which gives METRIC
        // if the key was never written.
        UnitsSystem selectedSystem = profile.getUnitsSystem();
        if(null == selectedSystem)
        {
            selectedSystem = readUnitsPreference();
        }
        // Uses setUnitsSystem rather than a click handler so loading the profile does not mark the
        // fragment dirty.
        setUnitsSystem(selectedSystem);
        setNextButtonEnabled(true);
        // Writes the value back even when it came from the preference, which keeps the preference
        // and the profile in step.
        saveUnitsPreference(_unitsSystem);
        // Applies the isMetric change to the views now instead of on the next frame.
        _binding.executePendingBindings();
    }

    @Override
    protected boolean getProfileUpdate(UserActivityProfile.Builder profileBuilder)
    {
        boolean updated = false;
        if(null != _unitsSystem)
        {
            profileBuilder.setUnitsSystem(_unitsSystem);
            saveUnitsPreference(_unitsSystem);
            updated = true;
        }
        // Returning false tells the caller there is nothing to add to the profile.
        return updated;
    }

    private void setUnitsSystem(UnitsSystem unitsSystem)
    {
        _unitsSystem = unitsSystem;
        _binding.setIsMetric(UnitsSystem.METRIC.equals(_unitsSystem));
    }

    @Keep
    public void onMetricClicked(View view)
    {
        // Only a real change marks the fragment dirty; tapping metric while it is already selected
        // does not.
        if(!UnitsSystem.METRIC.equals(_unitsSystem))
        {
            setDirty();
        }
        _unitsSystem = UnitsSystem.METRIC;
        _binding.setIsMetric(true);
    }

    @Keep
    public void onImperialClicked(View view)
    {
        if(!UnitsSystem.IMPERIAL.equals(_unitsSystem))
        {
            setDirty();
        }
        _unitsSystem = UnitsSystem.IMPERIAL;
        _binding.setIsMetric(false);
    }

    /**
     * Stores the enum's name(), which readUnitsPreference turns back into the enum. For example,
     * "IMPERIAL" becomes UnitsSystem.IMPERIAL.
     */
    private void saveUnitsPreference(UnitsSystem unitsSystem)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPref
                .edit()
                .putString(
                        getString(R.string.pref_key_dimension_unit_system),
                        unitsSystem.name())
                .apply();
    }

    private UnitsSystem readUnitsPreference()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The stored name is converted with UnitsSystem.valueOf; an absent key yields METRIC.
        return EnumUtilities.fromName(
                sharedPref.getString(
                        getString(R.string.pref_key_dimension_unit_system),
                        UnitsSystem.METRIC.name()),
                new EnumUtilities.EnumConverter<UnitsSystem>()
                {
                    @Override
                    public UnitsSystem toEnum(@NonNull String nameEnum)
                    {
                        return UnitsSystem.valueOf(nameEnum);
                    }
                });
    }
}
