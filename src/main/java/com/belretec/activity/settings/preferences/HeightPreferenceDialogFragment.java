/*
 * Edits a stored height in a preference dialog. Metric units show one field tagged cm; imperial
 * units show separate feet and inches fields. onBindDialogView picks the mode from the formatter's
 * units system, attaches listeners and fills the fields from the HeightPreference's height. Edits
 * are clamped by validateInput, which runs on an editor action, on focus loss or from the
 * DecimalNumberEdit validator, and then validateHeightInput clamps the combined height. On a
 * positive close, readHeightEdit joins the fields into one string, which is total inches in
 * imperial mode, and stores it if the change listener accepts it.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.UserProfileDimension;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.widgets.DecimalNumberEdit;
import com.belretec.utility.lang.StringUtilities;


public class HeightPreferenceDialogFragment extends PreferenceDialogFragmentCompat {

	protected static final String ARG_KEY = "key";
	private static final String LOG_TAG = HeightPreferenceDialogFragment.class.getSimpleName();
	private static final String TAG_M  = "m";
	private static final String TAG_CM = "cm";
	private static final String TAG_FT = "ft";
	private static final String TAG_IN = "in";
	
	/**
	 * Shared formatter used by every method here to choose between metric and imperial and to
	 * format and parse heights.
	 */
	private Formatter _formatter = FormatManager.getInstance().getFormatter( getContext(), false );

	private CharSequence _Text;
	

	@Override
	public void onCreate( Bundle instance )
	{
		super.onCreate(instance);
		setStyle( STYLE_NO_TITLE, R.style.DialogTheme );

		// A null bundle means a fresh dialog, so the text comes from the preference. Otherwise the
		// value written in onSaveInstanceState is restored under the same key.
		if( instance == null ) {
			_Text = getEditTextPreference().getText(); 
		} else {
			_Text = instance.getCharSequence("HeightPreferenceDialogFragment.text");
		}
	}

	/*
	 * Save the current preference text
	 */
	public void onSaveInstanceState (@NonNull Bundle outState) {
		super.onSaveInstanceState( outState );
		// This key must match the one read in onCreate.
		outState.putCharSequence("HeightPreferenceDialogFragment.text", _Text);
	}
	
	
	private boolean isMetric() {
		return _formatter.getUnitsSystem().equals(UnitsSystem.METRIC);
	}
	

	/**
	 * Feet field, used only in imperial mode and hidden in metric mode. Both fields stay null
	 * until onBindDialogView runs.
	 */
	private EditText _editView_feet = null;
	/**
	 * Holds the whole metric height, or only the inches part in imperial mode.
	 */
	private DecimalNumberEdit _editView_cm_or_in = null;

	@Override
	public void onDialogClosed(boolean positiveResult) {
		// Only the positive button commits, and the change listener can veto the value before
		// setText runs.
		if (positiveResult) {
			// In imperial mode, 5 ft 10 in reaches the preference as "70".
			String input = readHeightEdit();
			EditTextPreference pref = (EditTextPreference)getPreference();
			if (pref.callChangeListener(input)) {
				pref.setText( input );
			}
		}		
	}

	
	TextWatcher _heightEdtTextChangeListener = new TextWatcher() {
		
		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
		}
		
		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count ) {
		}
		
		public void afterTextChanged( Editable edt )
		{
			// When a field is cleared, the stored height is shown as a hint so the user can still
			// see the current value.
			if( TextUtils.isEmpty( edt )
                && getPreference() instanceof HeightPreference )
			{
				double height = ((HeightPreference)getPreference()).getHeight();
				String hint = _formatter.height( height, false, true ).toString();
				
				if( isMetric() ) {
                    _editView_cm_or_in.setHint( hint );
                } else {
                    // The imperial format is split on its space into feet and inches hints, the
                    // same layout that setHeightEdit relies on.
                    String[] segs = hint.split(" ");
                    _editView_feet.setHint( segs[0] );
                    _editView_cm_or_in.setHint( segs[1] );
                }
			}
		}
	};

	private TextView.OnEditorActionListener _actionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Validates on a search or done action or on an Enter key-down, but shift-Enter is
			// ignored. Returning false leaves the event unconsumed, so the default editor handling
			// still runs.
			if( actionId == EditorInfo.IME_ACTION_SEARCH 
			 || actionId == EditorInfo.IME_ACTION_DONE 
			 || event!= null && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
			{
				if (event == null || !event.isShiftPressed()) {
					validateInput(v.getText(), v.getTag());
				}
			}
			return false;
		}
	
	};	


	private View.OnFocusChangeListener _focusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Validates when focus leaves a field, using the field's tag to tell feet from inches.
			if( !hasFocus ) {
				validateInput( ((TextView)v).getText(), v.getTag() );				
			}
		}
	};
	
	protected void onBindDialogView( View view )
	{
		super.onBindDialogView( view );
		
		// Both fields get the hint watcher in either units mode.
		_editView_feet = (EditText)view.findViewById( R.id.height_major );
		_editView_feet.addTextChangedListener( _heightEdtTextChangeListener );
		_editView_cm_or_in = (DecimalNumberEdit)view.findViewById( R.id.height_minor );
		_editView_cm_or_in.addTextChangedListener( _heightEdtTextChangeListener );
		
		TextView units_label_major = (TextView)view.findViewById( R.id.units_label_major );
		TextView units_label_minor = (TextView)view.findViewById( R.id.units_label );

		// Units setup runs only for a HeightPreference whose layout has the minor units label.
		if( getPreference() instanceof HeightPreference )
		{
			if( units_label_minor != null )
			{
				if( isMetric() )
				{
					// Metric mode hides the feet field and validates the single field through the
					// DecimalNumberEdit validator instead of editor or focus listeners.
					_editView_feet.setVisibility( View.GONE );
					units_label_major.setVisibility( View.GONE );
					
					units_label_minor.setText( _formatter.getHeightUnitsLabel( 0 ) );
					_editView_cm_or_in.setTag( TAG_CM );
                    _editView_cm_or_in.setInputValidator(new DecimalNumberEdit.InputValidator() {
                        @Override
                        public void validate(DecimalNumberEdit edtView)
                        {
                            validateInput( edtView.getText().toString(), edtView.getTag() );
                        }
                    });
				} else {
					// Imperial mode puts units label 0 on the feet field and label 1 on the inches
					// field, and the inches field accepts only whole numbers.
					units_label_major.setText( _formatter.getHeightUnitsLabel(0) );
					_editView_feet.setTag( TAG_FT );
					_editView_feet.setOnEditorActionListener( _actionListener );
					_editView_feet.setOnFocusChangeListener( _focusChangeListener );
					units_label_minor.setText( _formatter.getHeightUnitsLabel(1) );
					_editView_cm_or_in.setTag( TAG_IN );
					_editView_cm_or_in.setInputType( InputType.TYPE_CLASS_NUMBER );
				}

				// The fields are filled only after tags and modes are set, because setHeightEdit
				// branches on the units system.
				setHeightEdit( ((HeightPreference)getPreference()).getHeight() );				
			}
		}
	}

    @Override
    public void onStart() {
        super.onStart();
        // Button tint is applied in onStart, after the base class has shown the dialog and its
        // buttons exist.
        PreferenceDialogHelper.setDialogButtonColors( getDialog(),
                ContextCompat.getColor( getContext(), R.color.brand_accent_color ) );
    }

    @SuppressLint("SetTextI18n")
	private void validateInput( CharSequence input, Object editTag )
	{
		if( input != null )
		{
			boolean synchronize = false;
			if( isMetric() ) {
				// In metric mode only the cm-tagged field is checked, and the whole-height limit
				// is applied directly.
				if( TAG_CM.equals( editTag ) ){
					validateHeightInput(true);
				}				
			} else {
				if( TAG_FT.equals( editTag ) )
				{
					// Unparseable text becomes 0 and is then clamped to 3..7 feet, so "9" becomes
					// "7" and "" becomes "3".
					int v = StringUtilities.quietlyParseInt( input.toString(), 0);
                    v = constrain(v, 3, 7 );
					_editView_feet.setText(Integer.toString(v));
					synchronize = true;
				} else if( TAG_IN.equals( editTag ) )
				{
					int v = StringUtilities.quietlyParseInt( input.toString(), 0);
					// Inches are clamped to 0..11, so "14" becomes "11".
					v = constrain(v, 0, 11);
					_editView_cm_or_in.setText(Integer.toString(v));
					synchronize = true;
				}
			
				// After one part is clamped, the combined height is checked against the profile
				// limits.
				validateHeightInput(synchronize);			
			}
		}
	}

	private void validateHeightInput(boolean synchronize)
	{
        // Reads the fields as one string, parses it with the formatter and clamps it to the
        // system's height limits. The fields are rewritten only if clamping changed the value, so
        // an in-range entry keeps the user's own text.
        double height = _formatter.parseHeightValue(readHeightEdit());
        double constrainedHeight = ActivitySystemParameters.getInstance(getContext()).constrainUserProfile(UserProfileDimension.HEIGHT, height);
		if( constrainedHeight != height )
			setHeightEdit(constrainedHeight);
	}
	
	private int constrain( int v, int min, int max ) {
		// Clamps v into [min, max]; for example, constrain(-2, 0, 11) returns 0.
		return ((v < min) ? min : (v > max) ? max : v);
	}

	private void setHeightEdit(double height)
	{
		String hstr = _formatter.height(height, false, true).toString();
		if( isMetric() ) {
			_editView_cm_or_in.setText( hstr );
		} else {
			// imperial heights are formatted as "<feet> <inches>"
			String[] hx = hstr.split(" ");
            // If the imperial string lacks two parts, both fields are left unchanged.
            if( hx.length >= 2 ) {
				_editView_feet.setText(hx[0]);
				_editView_cm_or_in.setText(hx[1]);
			}
 		}
	}
	
	private String readHeightEdit()
	{
		String hstr;
		if( isMetric() ) {
			hstr = _editView_cm_or_in.getText().toString();
		} else {
			// Empty or non-numeric fields count as 0. The result is total inches, so 5 ft and 10
			// in give "70".
			int v_ft = StringUtilities.quietlyParseInt( _editView_feet.getText().toString(), 0 );
			int v_in = StringUtilities.quietlyParseInt( _editView_cm_or_in.getText().toString(), 0 );
			hstr = Integer.toString(v_ft * 12 + v_in);
		}
		return hstr;
	}
	
	private EditTextPreference getEditTextPreference() {
		return (EditTextPreference) getPreference();
	}
	
	protected boolean needInputMethod() {
		return true;
	}

}
