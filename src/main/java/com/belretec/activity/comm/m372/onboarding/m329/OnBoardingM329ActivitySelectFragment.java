/*
 * Runs an onboarding step in which the user picks what the PB4 dial shows, steps or distance, and
 * writes the choice into the onboarding context's watch parameters. The step is offered only when
 * the second-hand mode is SECONDS, TIME_ZONE_3 or DATE. onStart reads the current PB4 mode and
 * checks the matching radio button, and each radio or extension click maps a view id to an index
 * into the mode table. onNextButtonClicked and onStop then rebuild the parameters with the mode at
 * that index, so the radio order, the mode table and the image levels must stay aligned.
 */
package com.belretec.activity.comm.m372.onboarding.m329;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M329WatchParameters;
import com.belretec.activity.comm.m372.data.M329WatchParameters.PB4Mode;
import com.belretec.activity.comm.m372.databinding.FragmentOnBoardM329ActivitySelectBinding;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.utility.lang.EnumUtilities;

public class OnBoardingM329ActivitySelectFragment extends OnBoardingBaseFragment {

    /**
     * Has the single value PB4; createArgs always stores it, and onCreateView parses it back into
     * _dial.
     */
    public enum Dial {
        PB4
    }

    private static final String LOG_TAG = OnBoardingM329ActivitySelectFragment.class.getSimpleName();

    /**
     * Pairs a label string and color resource with the PB4Mode value that is saved when this entry
     * is selected.
     */
    private static class ModeInfo {
        final int _labelSid;
        final int _labelColor;

        final Object parametersSetting;

        public ModeInfo(@StringRes int labelSid, @ColorRes int labelColor, Object parametersSetting) {
            _labelSid = labelSid;
            _labelColor = labelColor;
            this.parametersSetting = parametersSetting;
        }

        @SuppressWarnings("unused")
        @Keep
        public int getLabelSid() {
            return _labelSid;
        }

        @SuppressWarnings("unused")
        @Keep
        public int getLabelColor() {
            return _labelColor;
        }

        @SuppressWarnings("unused")
        @Keep
        public Object getParametersSetting() {
            return parametersSetting;
        }
    }

    /**
     * Array position is the selection index: 0 is STEPS and 1 is DISTANCE. This must match the ids
     * mapped in onSelectorClick, the child order of labelRadioGroup and the levels of the
     * select-list drawable.
     */
    private static final ModeInfo[] PB4_MODE_INFO = new ModeInfo[]{
            new ModeInfo(R.string.title_dimension_steps,
                    R.color.dimension_color_steps,
                    PB4Mode.STEPS),
            new ModeInfo(R.string.title_dimension_distance,
                    R.color.dimension_color_steps,
                    PB4Mode.DISTANCE)
    };

    private FragmentOnBoardM329ActivitySelectBinding _binding;

    private static final String ARG_DIAL = "com.belretec.activity.comm.m372.onboarding.m329.OnBoardingM329ActivitySelectFragment.ARG_DIAL";
    private ModeInfo[] _modeInfos;
    private Dial _dial;
    /**
     * Index into _modeInfos: 0 for steps, 1 for distance, -1 for an unmapped view id.
     */
    private int _selectedFunction;
    /**
     * When true, onNextButtonClicked and onStop write the selection back to the onboarding
     * context.
     */
    private boolean _changed;

    /**
     * Builds the fragment arguments, with the dial always PB4 and stored by its enum name.
     */
    public static Bundle createArgs() {
        Bundle args = new Bundle();
        args.putString(ARG_DIAL, Dial.PB4.name());
        return args;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentOnBoardM329ActivitySelectBinding.inflate(inflater, container, false);

        // Pass properties to binding
        _binding.setContext(getContext());
        _binding.setProvider(getOnBoardingContext().getModelProvider());
        _binding.setFragment(this);

        // Get arguments
        _dial = EnumUtilities.fromName(getArguments().getString(ARG_DIAL), new EnumUtilities.EnumConverter<Dial>() {
            @Override
            public Dial toEnum(@NonNull String name) {
                // Converts the stored name back into a Dial; the name written by createArgs is a
                // Dial constant name.
                return Dial.valueOf(name);
            }
        });

        // Configure screen elements
        _binding.title.setText(getText(R.string.m329_pb4_title));
        _binding.subTitle.setText(getText(R.string.m329_pb4_sub_title));

        // Both PB4 modes share one drawable, and updateSelectedFunctionDisplay picks the image by
        // setting its level to the selection index.
        Drawable selectFunctionDrawable = ContextCompat.getDrawable(getContext(), R.drawable.m329_activity_select_list);

        _modeInfos = PB4_MODE_INFO;

        _binding.selectFunctionImage1.setImageDrawable(selectFunctionDrawable);
        // Level 0 matches index 0, the steps entry, until onStart loads the saved mode.
        _binding.selectFunctionImage1.setImageLevel(0);
        _binding.selectFunctionImage1.setAlpha(1.0f);

        // add listener for PB4
        _binding.labelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking a different button, whether by the user or by
                // updateSelectedFunctionDisplay, fires this listener and re-enters
                // onSelectorClick.
                onSelectorClick(checkedId);
            }
        });

        // Set the view binding
        setViewDataBinding(_binding);
        setNextButtonEnabled(true);

        // Parameters are saved even without a new selection
        _changed = true;

        // Save screen analytics
        LogAppState.Log(getContext(), this.getClass().getSimpleName());

        return _binding.getRoot();
    }

    /**
     * A mode is selected
     * @param id Identifier of the view that was clicked
     */
    private void onSelectorClick(int id) {
        // Each mode has a plain radio id and an extension id, and both map to the same index.
        // Example: radioDistanceExtensionActiv gives 1, which makes saveMode store
        // PB4Mode.DISTANCE.
        if (id == R.id.radioSteps || id == R.id.radioStepsExtensionActiv) {
            _selectedFunction = 0;
        } else if (id == R.id.radioDistance || id == R.id.radioDistanceExtensionActiv) {
            _selectedFunction = 1;
        } else {
            _selectedFunction = -1;
        }
        // Any click marks the selection for saving, even when it matches the loaded mode.
        _changed = true;
        updateSelectedFunctionDisplay();
    }

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        M329WatchParameters parameters = (M329WatchParameters)onBoardingContext.getWatchParameters();
        // Unlike onStart, no default is substituted here, so the context must already hold
        // M329WatchParameters for the cast to succeed.
        return parameters.getSecondHandMode() == M329WatchParameters.SecondHandMode.SECONDS
                || parameters.getSecondHandMode() == M329WatchParameters.SecondHandMode.TIME_ZONE_3
                || parameters.getSecondHandMode() == M329WatchParameters.SecondHandMode.DATE;
    }

    @Override
    public void onStart() {
        super.onStart();

        WatchParameters parameters = getOnBoardingContext().getWatchParameters();
        if(parameters == null || !(parameters instanceof M329WatchParameters)) {
            // Fall back to default parameters
            parameters = M329WatchParameters.createDefaultInstance(null);
        }
        // If the loaded mode differs from the checked button, the group listener also fires during
        // this call and sets _changed.
        loadMode((M329WatchParameters) parameters);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onNextButtonClicked(View view) {

        // The context is updated before super.onNextButtonClicked runs, and _changed is cleared so
        // that the following onStop does not rebuild the parameters again.
        if (_changed || (getOnBoardingContext().getWatchParameters() == null)) {
            // Save to the onboarding context
            getOnBoardingContext().setWatchParameters(saveMode(getOnBoardingContext().getWatchParameters()));
            _changed=false;
        }

        super.onNextButtonClicked(view);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Also saves when the screen stops without next being pressed. _changed is not cleared
        // here, so each later stop saves again.
        if (_changed || (getOnBoardingContext().getWatchParameters() == null)) {
            // Save to the onboarding context
            getOnBoardingContext().setWatchParameters(saveMode(getOnBoardingContext().getWatchParameters()));
        }
    }

    /**
     * A mode is selected
     * @param view View that was clicked
     */
    public void onExtensionClicked(View view) {
        // Sends the click through the same id mapping as the radio group, so an extension view
        // needs one of the four ids handled in onSelectorClick.
        onSelectorClick(view.getId());
    }

    private void loadMode(M329WatchParameters parameters) {

        PB4Mode mode = parameters.getPB4Mode();
        setMode(mode);
    }

    private M329WatchParameters saveMode(@Nullable WatchParameters watchParameters) {

        // Use default parameters when none exist or they are of another type
        if ((watchParameters == null) || !(watchParameters instanceof M329WatchParameters ) ) {
            watchParameters = M329WatchParameters.createDefaultInstance(null);
        }

        // The builder is seeded with the current parameters, and only the PB4 mode is set on it.
        M329WatchParameters.Builder builder = new M329WatchParameters.Builder((M329WatchParameters)watchParameters);

        // _selectedFunction must be 0 or 1 here, because it indexes the mode table directly.
        PB4Mode mode = (PB4Mode) _modeInfos[_selectedFunction].getParametersSetting();
        builder.setPB4Mode(mode);

        return builder.build();
    }

    private void setMode(Object mode) {
        int i;
        // Linear search by equals. Example: DISTANCE fails at index 0 and matches at index 1, so i
        // ends as 1.
        for(i = 0 ; i < _modeInfos.length ; ++i) {
            if(_modeInfos[i].getParametersSetting().equals(mode)) {
                break;
            }
        }
        // When nothing matches, the method only logs, and _selectedFunction and the display stay
        // as they were.
        if(i == _modeInfos.length) {
            Log.e(LOG_TAG, "unrecognized dial mode.");
            return;
        }

        _selectedFunction = i;
        updateSelectedFunctionDisplay();
    }

    private void updateSelectedFunctionDisplay() {
        // The image level and the radio child index both equal the selection index, so the
        // layout's button order and the drawable's levels must follow PB4_MODE_INFO.
        _binding.selectFunctionImage1.setImageLevel(_selectedFunction);
        ((RadioButton)_binding.labelRadioGroup.getChildAt(_selectedFunction)).setChecked(true);
    }

    public Dial getDial() {
        return _dial;
    }
}
