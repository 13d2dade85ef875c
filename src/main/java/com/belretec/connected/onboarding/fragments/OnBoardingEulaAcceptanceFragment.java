/*
 * Runs the end user license agreement step of onboarding and records its acceptance. needsToRun
 * reads a boolean from the default shared preferences, and onNextButtonClicked sets that same key
 * to true before passing control on, so once accepted the step is skipped on later runs.
 * onDetailsClicked opens the full agreement in whatever app handles an ACTION_VIEW intent for the
 * chosen URL.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.connected.onboarding.BuildConfig;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardEulaBinding;

/**
 * Enables user to accept the application end user license agreement.  If the user does not accept
 * then the fragment will not complete.
 */
public class OnBoardingEulaAcceptanceFragment extends OnBoardingBaseFragment
{
    private static final String LOG_TAG = OnBoardingEulaAcceptanceFragment.class.getSimpleName();

    private FragmentOnBoardEulaBinding _binding;
    private WatchModelProvider _selectedModelProvider;

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // Defaults to false, so the step runs whenever the key has never been written, such as on
        // first launch.
        boolean acceptedEulaAgreement = sharedPref.getBoolean(
            applicationContext.getString(R.string.pref_key_eula_accepted),
            false);
        return !acceptedEulaAgreement;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        _binding = FragmentOnBoardEulaBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        setViewDataBinding(_binding);
        // Enabled at once because pressing Next is itself the acceptance and needs no other input.
        setNextButtonEnabled(true);
        return _binding.getRoot();
    }

    @Override
    public CharSequence getNextButtonLabel()
    {
        // Labels the Next button as Accept.
        return getResources().getText(R.string.button_label_accept);
    }

    @Override
    public void onNextButtonClicked(View view)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        // apply() writes to disk later, but the in-memory preferences update immediately, so a
        // needsToRun check that follows already sees true.
        sharedPref.edit().putBoolean(
            getString(R.string.pref_key_eula_accepted),
            true).apply();

        // Called after the flag is stored so the step advances only once acceptance is recorded.
        super.onNextButtonClicked(view);
    }

    @Keep
    public void onDetailsClicked(View view)
    {
        Uri detailsUri;
        // The build's application ID, compared without case, selects which agreement URL resource
        // to open.
        if(BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.guess.Connected"))
        {
            detailsUri = Uri.parse(getString(R.string.eula_guess_details_url));
        }
        else
        {
            detailsUri = Uri.parse(getString(R.string.eula_details_url));
        }
        Intent detailsIntent = new Intent(Intent.ACTION_VIEW, detailsUri);
        getActivity().startActivity(detailsIntent);

    }

}
