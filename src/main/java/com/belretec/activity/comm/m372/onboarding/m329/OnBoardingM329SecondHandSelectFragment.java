package com.belretec.activity.comm.m372.onboarding.m329;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M329WatchParameters;
import com.belretec.activity.comm.m372.databinding.FragmentOnBoardM329SecondHandSelectBinding;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.logging.LogAppState;
import com.belretec.utility.lang.EnumUtilities;

public class OnBoardingM329SecondHandSelectFragment  extends OnBoardingBaseFragment{

    static final private String ARG_DIAL = "com.belretec.activity.comm.m372.onboarding.OnBoardingM329DialogSelectFragment.ARG_DIAL";

    private static final String LOG_TAG = OnBoardingM329SecondHandSelectFragment.class.getSimpleName();

    /**
     * The order of these entries is the index used everywhere else: onSelectorClick maps ids to
     * 0..4 in this order, and the same index is used as the image level and as the radio group
     * child position. Reordering one without the others shows or saves the wrong mode.
     */
    static private final ModeInfo[] SECOND_HAND_MODE_INFO = {
            new ModeInfo(R.string.title_dimension_steps, R.color.dimension_color_steps, M329WatchParameters.SecondHandMode.STEPS),
            new ModeInfo(R.string.title_dimension_distance, R.color.dimension_color_steps, M329WatchParameters.SecondHandMode.DISTANCE),
            new ModeInfo(R.string.label_mode_seconds, R.color.dimension_color_steps, M329WatchParameters.SecondHandMode.SECONDS),
            new ModeInfo(R.string.label_mode_perfect_date, R.color.dimension_color_steps, M329WatchParameters.SecondHandMode.DATE),
            new ModeInfo(R.string.label_mode_third_time_zone, R.color.dimension_color_steps, M329WatchParameters.SecondHandMode.TIME_ZONE_3),
    };

    // accepted values for ARG_DIAL
    public enum Dial {
        SECOND_HAND
    }

    /**
     * Duration in milliseconds for each fade animator.
     */
    private static final long CROSS_FADE_PERIOD = 70;

    private FragmentOnBoardM329SecondHandSelectBinding _binding;
    private ModeInfo[] _modeInfos;
    private Dial _dial;
    private int _selectedFunction;
    private boolean _changed;

    private AnimatorSet _fade1To2, _fade2To1;

    /**
     * Creates the arguments bundle for this fragment.
     *
     * @return A bundle holding the dial to configure.
     */
    static public Bundle createArgs() {
        Bundle args = new Bundle();
        args.putString(ARG_DIAL, Dial.SECOND_HAND.name());
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        _binding = FragmentOnBoardM329SecondHandSelectBinding.inflate(inflater, container, false);
        _binding.setContext(getContext());
        _binding.setProvider(getOnBoardingContext().getModelProvider());
        _binding.setFragment(this);

        // The arguments must come from createArgs, because getArguments() is used without a null
        // check.
        _dial = EnumUtilities.fromName(getArguments().getString(ARG_DIAL), new EnumUtilities.EnumConverter<Dial>(){
            @Override
            public Dial toEnum(@NonNull String name) {
                return Dial.valueOf(name);
            }
        });

        // general title and sub-title
        _binding.title.setText(getText(R.string.m329_second_hand_title));
        _binding.subTitle.setText(getText(R.string.m329_second_hand_sub_title));

        final Drawable selectFunctionDrawable = ContextCompat.getDrawable(getContext(), R.drawable.m329_second_hand_select_list);

        // configure labels on radio buttons.
        _modeInfos = SECOND_HAND_MODE_INFO;

        // load image (right side of the screen).
        _binding.selectFunctionImage1.setImageDrawable(selectFunctionDrawable);
        // Level 0 is the first entry (STEPS) until onStart loads the stored mode.
        _binding.selectFunctionImage1.setImageLevel(0);
        _binding.selectFunctionImage1.setAlpha(1.0f);

        // when radio button is clicked, update the image and also store the mode.
        _binding.labelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onSelectorClick(checkedId);
            }
        });

        setViewDataBinding(_binding);

        // Next is enabled at once because a mode is always selected, either level 0 or the one
        // loaded in onStart. _changed starts true so the shown mode is written even if the user
        // never taps.
        setNextButtonEnabled(true);
        _changed = true;
        LogAppState.Log(getContext(), this.getClass().getSimpleName());
        return _binding.getRoot();
    }

    private void onSelectorClick(int id) {
        // Each mode has a main radio button and an extension view, and both give the same index.
        // Only the ids listed here produce an index; any other id leaves -1.
        int selectedFunction = -1;
        if (id == R.id.radioSteps || id == R.id.radioExtensionSteps) {
            selectedFunction = 0;
        } else if (id == R.id.radioDistance || id == R.id.radioExtensionDistance) {
            selectedFunction = 1;
        } else if (id == R.id.radioSeconds || id == R.id.radioExtensionSeconds) {
            selectedFunction = 2;
        } else if (id == R.id.radioDate || id == R.id.radioExtensionDate) {
            selectedFunction = 3;
        } else if (id == R.id.radioTimezone || id == R.id.radioExtensionTimezone) {
            selectedFunction = 4;
        }

        _selectedFunction = selectedFunction;
        _changed = true;
        updateSelectedFunctionDisplay();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        WatchParameters parameters = getOnBoardingContext().getWatchParameters();
        // A null value also fails instanceof. Defaults are used so the screen can show a mode
        // before any parameters exist.
        if (parameters == null || !(parameters instanceof M329WatchParameters)) {
            parameters = M329WatchParameters.createDefaultInstance(null);
        }
        loadMode((M329WatchParameters) parameters);
    }

    @Override
    public void onNextButtonClicked(View view) {
        // The flag is cleared after saving, so a later onStop writes again only if the selection
        // changed. Parameters are also written whenever none exist yet.
        if (_changed || getOnBoardingContext().getWatchParameters() == null) {
            // Save the mode from GUI into WatchParameters.
            getOnBoardingContext().setWatchParameters(saveMode(getOnBoardingContext().getWatchParameters()));
            _changed = false;
        }
        super.onNextButtonClicked(view);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saving here as well keeps the selection when the screen is left without Next. The flag
        // is not cleared here.
        if (_changed || getOnBoardingContext().getWatchParameters() == null) {
            // Save the mode from GUI into WatchParameters.
            getOnBoardingContext().setWatchParameters(saveMode(getOnBoardingContext().getWatchParameters()));
        }
    }

    public void onExtensionClicked(View v) {
        onSelectorClick(v.getId());
    }

    /**
     *  Display the mode information (in the M329 parameters) onto the fragment widgets.
     * @param parameters parameters that defines the watch mode (i.e. 2nd hand function)
     */
    private void loadMode(M329WatchParameters parameters) {
        M329WatchParameters.SecondHandMode mode = parameters.getSecondHandMode();
        setMode(mode);
    }

    /**
     * Read the GUI setting (radio button) and return a WatchParameter object updated with the setting.
     *
     * @param parameters parameters used as base. Null is OK in which case a default is created.
     * @return an instance of M329WatchParameters, most likely a newly allocated object.
     */
    private M329WatchParameters saveMode(WatchParameters parameters) {
        M329WatchParameters mp = (parameters == null || !(parameters instanceof M329WatchParameters)) ?
                M329WatchParameters.createDefaultInstance(null):
                (M329WatchParameters) parameters ;

        M329WatchParameters.Builder mpb = new M329WatchParameters.Builder(mp);
        // _selectedFunction indexes _modeInfos directly, so it must be 0..4 when this runs.
        M329WatchParameters.SecondHandMode secondHandMode = _modeInfos[_selectedFunction].getParametersSetting();
        // Note that PB4Mode is set according to the 2nd Hand mode, not as an independent setting.
        // In other words, as we change the 2nd Hand Mode, we need to automatically update PB4Mode.
        if (_modeInfos[_selectedFunction].getParametersSetting().equals(M329WatchParameters.SecondHandMode.STEPS)) {
            mpb.setPB4Mode(M329WatchParameters.PB4Mode.DISTANCE);
            Log.i(LOG_TAG, "PB4 mode set to distance");
        } else if(_modeInfos[_selectedFunction].getParametersSetting().equals(M329WatchParameters.SecondHandMode.DISTANCE)) {
            mpb.setPB4Mode(M329WatchParameters.PB4Mode.STEPS);
            Log.i(LOG_TAG, "PB4 mode set to steps");
        }
        mpb.setSecondHandMode(secondHandMode);
        return mpb.build();
    }
    /**
     *  Determine which one radio button setting (within the modeInfos array) matches
     *  the enum value provided and simulate-check that radio button.
     *
     * @param enumObj enum value corresponding to ModeInfo.parameterSetting
     */
    private void setMode(Object enumObj) {
        // Linear search for the entry whose mode equals enumObj. With no match, _selectedFunction
        // and the display keep their previous state and only an error is logged.
        for (int r = 0; r < _modeInfos.length; r++) {
            if (_modeInfos[r].getParametersSetting().equals(enumObj)) {
                _selectedFunction = r;

                // Checking the radio button fires the group listener, which runs onSelectorClick
                // and sets _changed, so loading a mode also marks it for saving. The nested update
                // stops because the button is already checked and no second change event fires.
                updateSelectedFunctionDisplay();
                return;
            }
        }
        Log.e(LOG_TAG, "unrecognized dial mode.");
    }

    /**
     * The level-list levels and the radio group children must follow the order of
     * SECOND_HAND_MODE_INFO, because both are addressed by the same index.
     */
    private void updateSelectedFunctionDisplay() {
        // update the image using the ImageLevel, with the assumption that the 2nd hand diagrams
        // are stored as a list of images using the level-list technique.
        _binding.selectFunctionImage1.setImageLevel(_selectedFunction);
        // update the radio button on a device that is set to display button list instead of single image.
        ((RadioButton)_binding.labelRadioGroup.getChildAt(_selectedFunction)).setChecked(true);
    }

    public Dial getDial() {
        return _dial;
    }

    /*
     * create a dual-animation set that cross-fades the alpha of the function image.
     */
    private AnimatorSet createFadeAnimator(final boolean one2Two) {
        // With one2Two true, fade1 runs alpha 1 to 0 and fade2 runs 0 to 1. Both target the same
        // view and play together.
        float f1 = one2Two ? 1f : 0f;
        float f2 = one2Two ? 0f : 1f;
        ObjectAnimator fade1 = ObjectAnimator.ofFloat(_binding.selectFunctionImage1, "alpha", f1, f2);
        ObjectAnimator fade2 = ObjectAnimator.ofFloat(_binding.selectFunctionImage1, "alpha", f2, f1);
        fade1.setDuration(CROSS_FADE_PERIOD).setRepeatMode(ValueAnimator.RESTART);
        fade1.setRepeatCount(0);
        fade1.setInterpolator(new AccelerateDecelerateInterpolator());
        fade2.setDuration(CROSS_FADE_PERIOD).setRepeatMode(ValueAnimator.REVERSE);
        fade2.setRepeatCount(0);
        fade2.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(fade1, fade2);
        return set;
    }

    private static class ModeInfo {
        @StringRes
        final int _labelSid;
        @ColorRes
        final int _labelColor;
        final M329WatchParameters.SecondHandMode parametersSetting;

        public ModeInfo(@StringRes int labelSid, @ColorRes int labelColor, M329WatchParameters.SecondHandMode parameterSetting) {
            _labelSid = labelSid;
            _labelColor = labelColor;
            this.parametersSetting = parameterSetting;
        }

        @Keep
        public int getLabelSid() {
            return _labelSid;
        }

        @Keep
        public int getLabelColor() {
            return _labelColor;
        }

        @Keep
        public M329WatchParameters.SecondHandMode getParametersSetting() {
            return parametersSetting;
        }
    }
}
