/*
 * Birthdate entry screen built on a thumbwheel date picker whose range runs from 99 to 5 years
 * before today. Each picker change stores the picked date and marks the profile dirty, so the base
 * class saves it on stop. A loaded birthday is shown both as formatted long-date text and as the
 * picker's selection. A missing birthday is replaced by a date 30 years back. On update the
 * birthday is written whenever one is held, and a short toast is shown if today's month and day
 * match it.
 */
package com.belretec.connected.onboarding.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.widgets.ThumbwheelDatePickerView;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardEnterBirthdateBinding;

/**
 * Birthdate entry
 */
public class OnBoardingSetUserBirthdateFragment extends OnBoardingSetProfileBaseFragment
{
    private static final String LOG_TAG = OnBoardingSetUserBirthdateFragment.class.getSimpleName();
    private FragmentOnBoardEnterBirthdateBinding _binding;
    private CanonicalDate _birthDate;


    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        _binding = FragmentOnBoardEnterBirthdateBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        this.setFragmentTitle(getText(R.string.on_boarding_enter_birthdate_title));
        this.setViewDataBinding(_binding);
        this.setNextButtonEnabled(true);

        final CanonicalDate today = CanonicalDate.fromToday();

        // Both bounds keep today's day of year and shift only the year. The latest allowed
        // birthday is this day five years ago, and the earliest is this day 99 years ago.
        _binding.datePicker.setMaxDate(CanonicalDate.createInstance(today.getYear()-5, today.getDayOfYear()));
        _binding.datePicker.setMinDate(CanonicalDate.createInstance(today.getYear()-99, today.getDayOfYear()));
        _binding.datePicker.setTextAllCaps(true);
        _binding.datePicker.setOnDateChangeListener(new ThumbwheelDatePickerView.DateChangeListener()
        {
            @Override
            public void onDateChanged(CanonicalDate date)
            {
                // Every picker change replaces the stored date and sets the dirty flag, even if
                // the new date equals the loaded one.
                OnBoardingSetUserBirthdateFragment.this._birthDate = date;
                setDirty();
            }
        });

        LogAppState.Log(getContext(), getClass().getSimpleName());
        return _binding.getRoot();
    }


    @Override
    protected void setProfile(final UserActivityProfile userProfile)
    {
        this.setBirthdate(userProfile.getBirthday());
    }


    @Override
    protected boolean getProfileUpdate(final UserActivityProfile.Builder profileBuilder)
    {
        boolean fChanged = false;
        // setBirthdate always assigns a date on load, including the 30-year default. So after any
        // load this is non-null and a change is reported. The base class still writes only if
        // setDirty was called.
        if (_birthDate != null)
        {
            profileBuilder.setBirthday(_birthDate);

            // Check for happy birthday!
            final CanonicalDate today = CanonicalDate.fromToday();
            // Only month and day are compared, so any birth year matches on the anniversary.
            if ((today.getDayOfMonth() == _birthDate.getDayOfMonth()) && (today.getMonth() == _birthDate.getMonth()))
            {
                Toast.makeText(getContext(), R.string.message_happy_birthday, Toast.LENGTH_SHORT).show();
            }

            fChanged = true;
        }
        return fChanged;
    }


    private void setBirthdate(CanonicalDate birthdate)
    {
        if (birthdate == null)
        {
            // Pick a reasonable default
            final CanonicalDate today = CanonicalDate.fromToday();
            // Default birthday: today's day of year, 30 years back.
            birthdate = CanonicalDate.createInstance(today.getYear()-30, today.getDayOfYear());
        }

        _birthDate = birthdate;

        // The formatted text and the picker selection are both set, so label and wheel start on
        // the same date.
        _binding.setBirthdate(getFormatter().dateLong(birthdate).toString());
        _binding.datePicker.setSelectedDate(birthdate);
    }
}
