/*
 * Height entry screen offering one centimetre field in metric units, or separate feet and inch
 * fields otherwise, chosen by the formatter's units system. Imperial fields are validated when
 * they lose focus or get a done, search or Enter action. The metric field uses the widget's own
 * validator. Feet are clamped to 3–7 and inches to 0–11. The combined height is then constrained
 * by the system parameters, written back to the fields if clamped, kept in _height and marked
 * dirty. onPause clears focus so the last imperial edit is validated before the base class saves
 * in onStop.
 */
package com.belretec.connected.onboarding.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.UserProfileDimension;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.widgets.DecimalNumberEdit;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardEnterHeightBinding;
import com.belretec.utility.lang.StringUtilities;

/**
 * Height entry
 */
public class OnBoardingSetUserHeightFragment extends OnBoardingSetProfileBaseFragment
{
    private static final String LOG_TAG = OnBoardingSetUserHeightFragment.class.getSimpleName();
    private FragmentOnBoardEnterHeightBinding _binding;

    /**
     * These tags are compared with each edit view's tag to tell which field an event came from.
     */
    private static final String TAG_FT = "ft";
    private static final String TAG_IN = "in";
    private static final String TAG_CM = "cm";

    /**
     * Last validated height as returned by parseHeightValue. setProfile fills the fields without
     * setting it, so it stays 0 until a validation runs, and getProfileUpdate writes nothing while
     * it is 0.
     */
    private double _height;


    @Override
    public boolean needsToRun(final OnBoardingContext onBoardingContext, final Context applicationContext)
    {
        return !onBoardingContext.isUpgrading();
    }


    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        _binding = FragmentOnBoardEnterHeightBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        this.setViewDataBinding(_binding);
        this.setFragmentTitle(getText(R.string.on_boarding_enter_height_title));
        this.setNextButtonEnabled(true);
        LogAppState.Log(getContext(), getClass().getSimpleName());
        return _binding.getRoot();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (isMetric())
        {
            // Metric uses a single field, so only label index 0 is needed.
            _binding.unitsLabel.setText(getFormatter().getHeightUnitsLabel(0));

            _binding.heightEdit.setInputValidator(new DecimalNumberEdit.InputValidator()
            {
                @Override
                public void validate(final DecimalNumberEdit decimalNumberEdit)
                {
                    // Passes the field's text and tag, so only a field tagged "cm" leads to
                    // validation.
                    validateInput(decimalNumberEdit.getText(), decimalNumberEdit.getTag());
                }
            });
        }
        else
        {
            _binding.unitsLabel1.setText(getFormatter().getHeightUnitsLabel(0));
            _binding.unitsLabel2.setText(getFormatter().getHeightUnitsLabel(1));

            // We need a custom focus change listener on each field in order to re-balance the height depending on which one Changes
            _binding.heightEdit1.setOnEditorActionListener(_actionListener);
            _binding.heightEdit2.setOnEditorActionListener(_actionListener);

            _binding.heightEdit1.setOnFocusChangeListener(_focusChangeListener);
            _binding.heightEdit2.setOnFocusChangeListener(_focusChangeListener);
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // Clear focus so we can balance the height data and push to the database on the next frame transition
        if (isMetric())
        {
            // Losing focus fires _focusChangeListener on the imperial fields, which validates the
            // last edit before onStop reads _height.
            _binding.heightEdit.clearFocus();
        }
        else
        {
            _binding.heightEdit1.clearFocus();
            _binding.heightEdit2.clearFocus();
        }
    }


    public boolean isMetric()
    {
        return getFormatter().getUnitsSystem().equals(UnitsSystem.METRIC);
    }


    private TextView.OnEditorActionListener _actionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(final TextView view, int actionId, final KeyEvent keyEvent)
        {
            // Accepts the search or done IME actions, or an Enter key press on key down.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || ((keyEvent != null &&
                keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
            {
                // IME actions arrive with a null event and are validated. A Shift+Enter press is
                // ignored.
                if (keyEvent == null || !keyEvent.isShiftPressed())
                {
                    validateInput(view.getText(), view.getTag());
                }
            }

            // Returning false leaves the event unconsumed, so default editor handling still runs.
            return false;
        }
    };


    private View.OnFocusChangeListener _focusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(final View view, final boolean hasFocus)
        {
            // Validation runs only when focus leaves a field, not when it arrives.
            if (!hasFocus)
            {
                validateInput(((TextView)view).getText(), view.getTag());
            }
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void setProfile(final UserActivityProfile userProfile)
    {
        this.setHeightEdit(userProfile.getHeight());
    }


    @Override
    protected boolean getProfileUpdate(final UserActivityProfile.Builder profileBuilder)
    {
        boolean fChanged = false;
        // A height of 0 or less means nothing was validated. Returning false skips the database
        // write.
        if (_height > 0)
        {
            profileBuilder.setHeight(_height);
            fChanged = true;
        }
        return fChanged;
    }


    @SuppressLint("SetTextI18n")
    private void validateInput(final CharSequence s, final Object inputTag)
    {
        if (s != null)
        {
            if (isMetric())
            {
                // A metric event from a field without the "cm" tag is ignored.
                if (TAG_CM.equals(inputTag))
                {
                    validateHeightInput(true);
                }
            }
            else
            {
                boolean fChanged = false;

                if (TAG_FT.equals(inputTag))
                {
                    // Text is parsed with 0 as the fallback argument, then clamped. For example
                    // "9" becomes 7 and 0 becomes 3, and the clamped value is written back into
                    // the field.
                    final int ft = StringUtilities.quietlyParseInt(s.toString(), 0);
                    final int validatedFt = this.constrain(ft, 3, 7);
                    /// Update the text in the edit field
                    _binding.heightEdit1.setText(Integer.toString(validatedFt));
                    fChanged = true;
                }
                else if (TAG_IN.equals(inputTag))
                {
                    final int in = StringUtilities.quietlyParseInt(s.toString(), 0);
                    final int validatedIn = this.constrain(in, 0, 11);
                    /// Update the text in the edit field
                    _binding.heightEdit2.setText(Integer.toString(validatedIn));
                    fChanged = true;
                }

                // An event from a field tagged neither "ft" nor "in" still re-reads and constrains
                // the height but does not mark the profile dirty.
                validateHeightInput(fChanged);
            }
        }
    }


    private void validateHeightInput(final boolean fChanged)
    {
        final double inputHeight = this.readHeightEdit();

        // Constrain the height to valid values
        final double validatedHeight = ActivitySystemParameters.getInstance(this.getContext()).constrainUserProfile(UserProfileDimension.HEIGHT, inputHeight);

        // If the system constraint moved the value, the fields are rewritten so the screen matches
        // what will be saved.
        if (validatedHeight != inputHeight)
        {
            // Height was constrained, so update displayed value
            setHeightEdit(validatedHeight);
            _height = validatedHeight;
        }
        else
        {
            // Height was not constrained
            _height = inputHeight;
        }

        // If changed, insure that any changes get written to the database
        if (fChanged)
        {
            this.setDirty();
        }
    }


    private double readHeightEdit()
    {
        double rawHeight;
        if (isMetric())
        {
            rawHeight = getFormatter().parseHeightValue(_binding.heightEdit.getText().toString());
        }
        else
        {
            final int ft = StringUtilities.quietlyParseInt(_binding.heightEdit1.getText().toString(), 0);
            final int in = StringUtilities.quietlyParseInt(_binding.heightEdit2.getText().toString(), 0);
            // Feet and inches are combined into total inches before parsing. For example 5 ft 10
            // in becomes 5 * 12 + 10 = 70, passed as the text "70".
            rawHeight = getFormatter().parseHeightValue(Integer.toString(ft * 12 + in));
        }

        return rawHeight;
    }


    private int constrain(final int val, final int min, final int max)
    {
        // Clamps into [min, max]. For example constrain(9, 3, 7) gives 7, constrain(-1, 0, 11)
        // gives 0, and in-range values pass through unchanged.
        return (val < min) ? min : (val > max) ? max : val;
    }


    private void setHeightEdit(final double height)
    {
        if (getFormatter() != null)
        {
            final String heightStr = getFormatter().height(height, false, true).toString();

            if (isMetric())
            {
                _binding.heightEdit.setText(heightStr);
            }
            else
            {
                // The imperial text is split on spaces, with the first two pieces taken as feet
                // and inches. With fewer than two pieces both fields are left unchanged.
                final String[] segs = heightStr.split(" ");
                if (segs.length >= 2)
                {
                    _binding.heightEdit1.setText(segs[0]);
                    _binding.heightEdit2.setText(segs[1]);
                }
            }
        }
    }
}
