/*
 * An EditTextPreference that holds an int, clamps each value set through setValue or setText into
 * [min, max], and shows it as a summary with an optional format string. Text written through
 * setText is parsed, clamped and passed to setValueImpl, so the int field, the stored text and the
 * summary stay in step. The nested DialogFragment, created through createDialogFragment, shows the
 * units label, applies the input type chosen by setLimits or setInputType to the edit field, and
 * tints the dialog buttons when it starts.
 */
package com.belretec.activity.settings.preferences;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.utility.lang.StringUtilities;

/**
 * {@link IntegerPreference}
 * <p/>
 * Simple integer preference with constraints and display format.
 */
public class IntegerPreference extends EditTextPreference implements EditDialogFragmentProvider {
    
    private static final String LOG_TAG = IntegerPreference.class.getSimpleName();
    
    /**
     * Format string applied to the int value for the summary; null means plain digits.
     */
    private String _format;
    private String _unitsLabel;
    /**
     * Clamped to the current limits whenever it is set through setValue or setText.
     */
    private int _value;

    /**
     * These defaults allow 0..100 until setLimits is called.
     */
    private int _maxValue = 100;
    private int _minvalue = 0;
    /**
     * Numeric keyboard; setLimits adds the signed flag when negative values are allowed.
     */
    private int _inputType = EditorInfo.TYPE_CLASS_NUMBER;

    
    public IntegerPreference(Context context) {
        super(context);
        init( context, null );
    }

    public IntegerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context, attrs );
    }

    public IntegerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init( context, attrs );
    }

    public IntegerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init( context, attrs );
    }

    public void setFormat( String format ) {
        _format = format;
    }

    public String getFormat() {
        return _format;
    }

    public void setUnitsLabel( String units ) {
        _unitsLabel = units;
    }

    public String getUnitsLabel() {
        return _unitsLabel;
    }

    /**
     * Equal limits pass this check, and only max below min throws. Changing the limits does not
     * re-clamp the value already held.
     */
    public void setLimits( int minValue, int maxValue ) {
        if( maxValue < minValue )
            throw new IllegalArgumentException( "Invalid limits, max must be > min.  max=" + maxValue + " min=" + minValue );
        _maxValue = maxValue;
        _minvalue = minValue;
        // For example, setLimits(-10, 10) gives signed number input and setLimits(0, 10) gives
        // plain number input.
        _inputType = minValue < 0 ? EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_SIGNED : EditorInfo.TYPE_CLASS_NUMBER;
    }

    /**
     * With limits 0..100, 150 returns 100 and -5 returns 0.
     */
    public int constrainValue( int value ) {
        if( value < _minvalue ) {
            value = _minvalue;
        } else if( value > _maxValue ) {
            value = _maxValue;
        }
        return value;
    }

    /**
     * Replaces the type chosen by setLimits, and a later setLimits call replaces it again.
     */
    public void setInputType( int inputType ) {
        _inputType = inputType;
    }

    public int getInputType() {
        return _inputType;
    }

    public int getValue() {
        return _value;
    }

    public void setValue( int value ) {
        setValueImpl( value );
    }

    /**
     * Text from storage or from the dialog is parsed as an int. Text that cannot be parsed becomes
     * 0 before clamping, so "abc" with limits 5..10 gives 5.
     */
    public void setText( String text ) {
        int value = StringUtilities.quietlyParseInt( text, 0 );
        setValue( constrainValue( value ) );
    }


    private void init( Context context, AttributeSet attrs ) {

        setPositiveButtonText(getContext().getString( R.string.button_label_save ));
        setNegativeButtonText(getContext().getString( R.string.button_label_cancel ));
        setDialogLayoutResource(R.layout.preference_dialog_dimension_edit);
        setLayoutResource(R.layout.preference_dimension_value_setting);
    }

    /**
     * Calls super.setText to store the digits, because this class's own setText would parse them
     * and call back here.
     */
    private void setValueImpl( int value ) {
        _value = constrainValue( value );
        super.setText( Integer.toString( _value ) );
        refreshSummary();
    }

    /**
     * Set the summary with short units filler
     */
    public void refreshSummary() {
        // The int fills the format string; for example, a format "%d kg" with value 12 gives "12
        // kg".
        if( _format != null ) {
            setSummary( String.format( _format, _value ) );
        } else {
            setSummary( Integer.toString( _value ) );
        }
    }

    @Override
    public android.support.v4.app.DialogFragment createDialogFragment( Preference preference ) {
        return DialogFragment.createInstance( preference );
    }


    public static class DialogFragment extends EditTextPreferenceDialogFragmentCompat {

        /**
         * Same value as the base class's key argument, which getPreference uses to find the
         * preference.
         */
        protected static final String ARG_KEY = "key";


        public static DialogFragment createInstance( Preference preference ) {

            Bundle args = new Bundle();
            args.putString( ARG_KEY, preference.getKey() );
            DialogFragment fragment = new DialogFragment();
            fragment.setArguments( args );
            return fragment;
        }

        @Override
        protected void onBindDialogView( View view ) {
            super.onBindDialogView( view );
            if( getPreference() instanceof IntegerPreference ) {
                IntegerPreference pref = (IntegerPreference)getPreference();

                // The units label and input type are applied only when the layout has these views;
                // android.R.id.edit is the field the base class binds.
                TextView ut = (TextView)view.findViewById( R.id.units_label );
                if( ut != null && pref.getUnitsLabel() != null ) {
                    ut.setText( pref.getUnitsLabel() );
                }

                TextView txt = (TextView)view.findViewById(android.R.id.edit);
                if( txt != null ) {
                    txt.setInputType( pref.getInputType() );
                }
            }
        }
        
        @Override
        public void onStart() {
            // The accent tint is applied after the base onStart has shown the dialog, so its
            // buttons can be found.
            super.onStart();
            PreferenceDialogHelper.setDialogButtonColors( getDialog(),
                    ContextCompat.getColor( getContext(), R.color.brand_accent_color ) );
        }
    }
    
}
