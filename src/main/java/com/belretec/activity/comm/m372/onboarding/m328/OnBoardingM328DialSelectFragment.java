/*
 * An onboarding step where the user picks the display mode for the M328 sub dial or second hand;
 * the dial comes from the argument written by `createArgs`. `onCreateView` fills a `NumberPicker`
 * label, two stacked images sharing one level drawable, and two touch targets. Each step changes
 * `_selectedFunction` and cross-fades between the images. `onStart` loads the current mode from
 * the onboarding context's parameters, falling back to defaults. `onStop` writes the mode back
 * through a builder when it changed or when no parameters are stored yet.
 */
package com.belretec.activity.comm.m372.onboarding.m328;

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
import android.widget.NumberPicker;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M328WatchParameters;
import com.belretec.activity.comm.m372.databinding.FragmentOnBoardM328DialSelectBinding;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.logging.LogAppState;
import com.belretec.utility.lang.EnumUtilities;

public class OnBoardingM328DialSelectFragment extends OnBoardingBaseFragment {
    private static final String LOG_TAG = OnBoardingM328DialSelectFragment.class.getSimpleName();

    private static final String ARG_DIAL = "com.belretec.activity.comm.m372.onboarding.OnBoardingM328DialogSelectFragment.ARG_DIAL";
    /**
     * Cross-fade duration in milliseconds.
     */
    private static final long CROSS_FADE_PERIOD = 70;
    /**
     * Table order matters: an entry's index is both the picker value and the image level shown for
     * it.
     */
    private static final ModeInfo[] SUB_DIAL_MODE_INFO =
            new ModeInfo[] {new ModeInfo(R.string.title_dimension_steps, R.color.dimension_color_steps, M328WatchParameters.SubDialMode.STEPS_GOAL_ATTAINMENT),
                            new ModeInfo(R.string.title_dimension_distance, R.color.dimension_color_distance, M328WatchParameters.SubDialMode.DISTANCE_GOAL_ATTAINMENT)};
    private static final ModeInfo[] SECOND_HAND_MODE_INFO =
            new ModeInfo[] {new ModeInfo(R.string.label_mode_perfect_date, R.color.mode_perfect_date, M328WatchParameters.SecondHandMode.DATE),
                            new ModeInfo(R.string.label_mode_seconds, R.color.mode_seconds, M328WatchParameters.SecondHandMode.SECONDS),
                            new ModeInfo(R.string.title_dimension_steps, R.color.dimension_color_steps, M328WatchParameters.SecondHandMode.STEPS),
                            new ModeInfo(R.string.title_dimension_distance, R.color.dimension_color_distance, M328WatchParameters.SecondHandMode.DISTANCE)};
    /**
     * These static arrays are filled with localized labels in `onCreateView`, shared by all
     * instances, and hold nulls until a fragment for that dial has been created.
     */
    private static final String[] SECOND_HAND_VALUES = new String[4];
    private static final String[] SUB_DIAL_VALUES = new String[2];

    private FragmentOnBoardM328DialSelectBinding _binding;
    private int _numFunctions;
    private Dial _dial;

    /**
     * True when the second image is the visible one; it decides which image takes the next level
     * change.
     */
    private boolean _showingTwo;
    private int _selectedFunction;
    private AnimatorSet _fade1To2;
    private AnimatorSet _fade2To1;
    /**
     * Set only by user steps in `onSelectorClick`, not when `setMode` loads the stored mode.
     */
    private boolean _changed;

    private ModeInfo[] _modeInfos;

    public enum Dial {
        SUB_DIAL,
        SECOND_HAND
    }

    /**
     * Stores the enum name; `onCreateView` turns it back into a `Dial`.
     */
    public static Bundle createArgs(@NonNull final Dial dialToConfigure) {
        final Bundle args = new Bundle();
        args.putString(ARG_DIAL, dialToConfigure.name());
        return args;
    }

    /**
     * Pairs a label string, a label colour and the parameter enum value for one selectable mode.
     */
    private static class ModeInfo {
        final int _labelSid;
        final int _labelColor;
        final Object parametersSetting;

        public ModeInfo(@StringRes final int labelSid, @ColorRes final int labelColor, final Object parametersSetting) {
            _labelSid = labelSid;
            _labelColor = labelColor;

            this.parametersSetting = parametersSetting;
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
        public Object getParametersSetting() {
            return parametersSetting;
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        _binding = FragmentOnBoardM328DialSelectBinding.inflate(inflater, container, false);
        _binding.setContext(getContext());
        _binding.setProvider(getOnBoardingContext().getModelProvider());
        _binding.setFragment(this);

        // Any value other than `SUB_DIAL` takes the second-hand branch below.
        _dial = EnumUtilities.fromName(getArguments().getString(ARG_DIAL), new EnumUtilities.EnumConverter<Dial>() {
            @Override
            public Dial toEnum(@NonNull final String name) {
                return Dial.valueOf(name);
            }
        });

        final Drawable selectFunctionDrawable;
        if (Dial.SUB_DIAL.equals(_dial)) {
            SUB_DIAL_VALUES[0] = getResources().getString(R.string.title_dimension_steps);
            SUB_DIAL_VALUES[1] = getResources().getString(R.string.title_dimension_distance);
            _binding.subdialLabel.setDisplayedValues(SUB_DIAL_VALUES);
            _binding.subdialLabel.setSeparatorColor(ContextCompat.getColor(getContext(), R.color.thumbwheel_separator_color));
            // Moving the picker up by one steps toward the last index and moving it down steps
            // toward 0, so a change from 0 to 1 selects entry 1.
            _binding.subdialLabel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(final NumberPicker numberPicker, final int currentVal, final int newVal) {
                    if (newVal > currentVal) {
                        onSelectorClick(false);
                    } else if (newVal < currentVal) {
                        onSelectorClick(true);
                    }
                }
            });

            _binding.title.setText(getText(R.string.on_board_config_sub_dial_title));
            _binding.subTitle.setText(getText(R.string.on_board_config_sub_dial_subtitle));
            selectFunctionDrawable = ContextCompat.getDrawable(getContext(), R.drawable.m328_sub_dial_select_list);
            _modeInfos = SUB_DIAL_MODE_INFO;
        } else {
            SECOND_HAND_VALUES[0] = getResources().getString(R.string.label_mode_perfect_date);
            SECOND_HAND_VALUES[1] = getResources().getString(R.string.label_mode_seconds);
            SECOND_HAND_VALUES[2] = getResources().getString(R.string.title_dimension_steps);
            SECOND_HAND_VALUES[3] = getResources().getString(R.string.title_dimension_distance);
            _binding.secondHandLabel.setDisplayedValues(SECOND_HAND_VALUES);
            _binding.secondHandLabel.setSeparatorColor(ContextCompat.getColor(getContext(), R.color.thumbwheel_separator_color));
            _binding.secondHandLabel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(final NumberPicker numberPicker, final int currentVal, final int newVal) {
                    if (newVal > currentVal) {
                        onSelectorClick(false);
                    } else if (newVal < currentVal) {
                        onSelectorClick(true);
                    }
                }
            });
            _binding.title.setText(getText(R.string.on_board_config_second_hand_title));
            _binding.subTitle.setText(getText(R.string.on_board_config_second_hand_subtitle));
            selectFunctionDrawable = ContextCompat.getDrawable(getContext(), R.drawable.m328_second_hand_select_list);
            _modeInfos = SECOND_HAND_MODE_INFO;
        }

        // 2 for the sub dial and 4 for the second hand; this bounds `onSelectorClick`.
        _numFunctions = _modeInfos.length;

        _binding.selectFunctionImage1.setImageDrawable(selectFunctionDrawable);
        // The first image starts visible at level 0 and the second hidden, which matches
        // `_showingTwo` being false.
        _binding.selectFunctionImage1.setImageLevel(0);
        _binding.selectFunctionImage1.setAlpha(1.0f);

        _binding.selectFunctionImage2.setImageDrawable(selectFunctionDrawable);
        _binding.selectFunctionImage2.setImageLevel(0);
        _binding.selectFunctionImage2.setAlpha(0.0f);
        _showingTwo = false;

        // Both animators are built only after the binding exists, because they target its image
        // views.
        _fade1To2 = createFadeAnimator(true);
        _fade2To1 = createFadeAnimator(false);

        // The upper target steps toward index 0 and the lower one toward the last index.
        _binding.upperTouchTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onSelectorClick(true);
            }
        });

        _binding.lowerTouchTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onSelectorClick(false);
            }
        });

        setViewDataBinding(_binding);

        setNextButtonEnabled(true);
        LogAppState.Log(getContext(), this.getClass().getSimpleName());
        return _binding.getRoot();
    }

    /**
     * Steps past either end are ignored and leave `_changed` alone; with 4 functions and index 3
     * selected, a down step fails `3 + 1 < 4` and nothing happens.
     */
    private void onSelectorClick(final boolean up) {
        // up is toward 0, down is toward last index
        if (!up) {
            if (_selectedFunction + 1 < _numFunctions) {
                ++_selectedFunction;
                _changed = true;
                updateSelectedFunctionDisplay();
            }
        } else {
            if (_selectedFunction > 0) {
                --_selectedFunction;
                _changed = true;
                updateSelectedFunctionDisplay();
            }
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        WatchParameters watchParameters = getOnBoardingContext().getWatchParameters();
        // Missing parameters or parameters of another model fall back to defaults for display
        // only; nothing is stored here.
        if (watchParameters == null || !(watchParameters instanceof M328WatchParameters)) {
            watchParameters = M328WatchParameters.createDefaultInstance(null);
        }
        loadMode((M328WatchParameters) watchParameters);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also saves when the context has no parameters yet, so the shown default gets stored even
        // if the user never moves the selector.
        if (_changed || getOnBoardingContext().getWatchParameters() == null) {
            getOnBoardingContext().setWatchParameters(saveMode(getOnBoardingContext().getWatchParameters()));
        }
    }

    /**
     * Picks the stored mode for this dial; the default branch passes null, which `setMode` does
     * not match and only logs.
     */
    private void loadMode(final M328WatchParameters watchParameters) {
        Object mode = null;
        switch (_dial) {
            case SUB_DIAL:
                mode = watchParameters.getSubdialMode();
                break;
            case SECOND_HAND:
                mode = watchParameters.getSecondHandMode();
                break;
            default:
                break;
        }

        setMode(mode);
    }

    /**
     * Starts a builder from the existing parameters, or from defaults, and sets only this dial's
     * mode.
     */
    private M328WatchParameters saveMode(WatchParameters watchParameters) {
        if (watchParameters == null || !(watchParameters instanceof M328WatchParameters)) {
            watchParameters = M328WatchParameters.createDefaultInstance(null);
        }
        final M328WatchParameters.Builder builder = new M328WatchParameters.Builder((M328WatchParameters) watchParameters);
        // The cast below relies on the sub-dial table holding only `SubDialMode` values and the
        // second-hand table only `SecondHandMode` values.
        final Object mode = _modeInfos[_selectedFunction].getParametersSetting();
        switch (_dial) {
            case SUB_DIAL:
                builder.setSubdialMode((M328WatchParameters.SubDialMode) mode);
                break;
            case SECOND_HAND:
                builder.setSecondHandMode((M328WatchParameters.SecondHandMode) mode);
                break;
            default:
                break;
        }

        return builder.build();
    }

    /**
     * Linear search by `equals`; if nothing matches, the selection and display keep their previous
     * state.
     */
    private void setMode(final Object mode) {
        for (int i = 0; i < _modeInfos.length; ++i) {
            if (_modeInfos[i].getParametersSetting().equals(mode)) {
                _selectedFunction = i;
                updateSelectedFunctionDisplay();
                return;
            }
        }

        Log.e(LOG_TAG, "unrecognized dial mode.");
    }

    private void updateSelectedFunctionDisplay() {
        // Gives the hidden image the new level and fades it in while the other fades out,
        // cancelling the opposite fade first. For example, with image 1 showing, image 2 gets the
        // new level, `_fade1To2` runs, and `_showingTwo` becomes true.
        if (_showingTwo) {
            _binding.selectFunctionImage1.setImageLevel(_selectedFunction);
            _fade1To2.cancel();
            _fade2To1.start();
            _showingTwo = false;
        } else {
            _binding.selectFunctionImage2.setImageLevel(_selectedFunction);
            _fade2To1.cancel();
            _fade1To2.start();
            _showingTwo = true;
        }

        final CharSequence label = getText(_modeInfos[_selectedFunction].getLabelSid());
        final int color = ContextCompat.getColor(getContext(), _modeInfos[_selectedFunction].getLabelColor());

        // Both pickers are set from the selected label text, whichever dial this fragment
        // configures.
        int subDialModeValue = getSubDialModeValue(label);
        _binding.subdialLabel.setValue(subDialModeValue);
        _binding.subdialLabel.setTextColor(color);

        int secondHandModeValue = getSecondHandModeValue(label);
        _binding.secondHandLabel.setValue(secondHandModeValue);
        _binding.secondHandLabel.setTextColor(color);
    }

    /**
     * Matches the label against the localized sub-dial strings, ignoring case; it returns 0 when
     * the strings have not been filled or nothing matches.
     */
    private int getSubDialModeValue(CharSequence label) {
        if (SUB_DIAL_VALUES[0] == null || SUB_DIAL_VALUES[0].equalsIgnoreCase(label.toString())) {
            return 0;
        }
        if (SUB_DIAL_VALUES[1].equalsIgnoreCase(label.toString())) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns the index of the first second-hand string that equals the label, ignoring case, and
     * 0 when the array is unfilled or nothing matches.
     */
    private int getSecondHandModeValue(CharSequence label) {
        if (SECOND_HAND_VALUES[0] == null) {
            return 0;
        }
        for (int i = 0; i < SECOND_HAND_VALUES.length; i++) {
            if (SECOND_HAND_VALUES[i].equalsIgnoreCase(label.toString())) {
                return i;
            }
        }
        return 0;
    }

    public Dial getDial() {
        return _dial;
    }

    /**
     * With `one2two` true, image 1 fades 1 to 0 while image 2 fades 0 to 1; with false, the
     * reverse. Both run together for 70 ms, and with a repeat count of 0 the repeat modes have no
     * effect.
     */
    private AnimatorSet createFadeAnimator(final boolean one2two) {
        final float firstAlpha = one2two ? 1.0f : 0.0f;
        final float secondAlpha = one2two ? 0.0f : 1.0f;
        final ObjectAnimator sketch1 = ObjectAnimator.ofFloat(_binding.selectFunctionImage1, "alpha", firstAlpha, secondAlpha);
        final ObjectAnimator sketch2 = ObjectAnimator.ofFloat(_binding.selectFunctionImage2, "alpha", secondAlpha, firstAlpha);
        sketch1.setDuration(CROSS_FADE_PERIOD).setRepeatMode(ValueAnimator.RESTART);
        sketch1.setRepeatCount(0);
        sketch1.setInterpolator(new AccelerateDecelerateInterpolator());
        sketch2.setDuration(CROSS_FADE_PERIOD).setRepeatMode(ValueAnimator.REVERSE);
        sketch2.setRepeatCount(0);
        sketch2.setInterpolator(new AccelerateDecelerateInterpolator());

        final AnimatorSet fade = new AnimatorSet();
        fade.playTogether(sketch1, sketch2);

        return fade;
    }
}
