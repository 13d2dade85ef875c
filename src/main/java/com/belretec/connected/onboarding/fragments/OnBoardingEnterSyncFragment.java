/*
 * Concrete sync step that shows the model's sync instruction image and text, hides the next button
 * and starts the watch search each time the fragment starts. Scan results, errors and the move to
 * the next screen are all handled by OnBoardingBaseEnterSyncFragment. The drawable is kept in a
 * field so that onStart can run its animation.
 */
package com.belretec.connected.onboarding.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.dialogs.ErrorConfirmationDialogFragment;
import com.belretec.activity.operations.WatchSearchScanner;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardEnterSyncBinding;

public class OnBoardingEnterSyncFragment extends OnBoardingBaseEnterSyncFragment
        implements WatchSearchScanner.ScanCallback, ErrorConfirmationDialogFragment.ClickListener {

    private FragmentOnBoardEnterSyncBinding _binding;

    private Drawable _syncInstructionsDrawable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentOnBoardEnterSyncBinding.inflate(inflater, container, false);
        _binding.setContext(getContext());
        _binding.setProvider(getOnBoardingContext().getModelProvider());
        _binding.setFragment(this);

        // Kept in a field so onStart can start the animation after the view exists.
        _syncInstructionsDrawable = getOnBoardingContext().getModelProvider().getSyncInstructionsImage(getContext());
        _binding.syncInstructionsImage.setImageDrawable(_syncInstructionsDrawable);

        CharSequence syncInstructions = getOnBoardingContext().getModelProvider().getSyncInstructionsText(getContext());
        _binding.subTitle.setText(syncInstructions);

        setViewDataBinding(_binding);
        // The button is disabled and then hidden, so only the scan callbacks in the base class
        // advance this step.
        setNextButtonEnabled(false);

        // no next button in this step
        //noinspection ConstantConditions
        _binding.getRoot().findViewById(R.id.nextButton).setVisibility(View.GONE);

        return _binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (_syncInstructionsDrawable != null) {
            // Only animation drawables are started; a static image is simply displayed.
            if (_syncInstructionsDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable)_syncInstructionsDrawable).start();
            }
        }
        // startSearchScan performs the same check again. Each onStart, including a return to the
        // foreground, begins a new scan.
        if (checkIfPermissionsAreInvalid(getContext())) {
            // location disabled or permissions missing: report an error instead of scanning
            onError(getContext().getString(R.string.ble_error_location_disabled), R.string.ble_error_location_disabled);
        } else {
            startSearchScan();
        }
    }
}
