/*
 * Dialog that edits a `WeightPreference` through a `DecimalNumberEdit`. `onCreate` captures the
 * preference text, or restores it after recreation. `onBindDialogView` fills the field with the
 * current weight, sets the units label and installs a validator that parses the input and rewrites
 * it when it falls outside limits. An empty field shows the current weight as a hint. On Save, the
 * raw text is offered to the preference's change listener and then handed to the preference's
 * `setText`, which parses and clamps it again.
 */
package com.belretec.activity.settings.preferences;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.UserProfileDimension;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.widgets.DecimalNumberEdit;

public class WeightPreferenceDialogFragment extends PreferenceDialogFragmentCompat
{

   private final static String LOG_TAG = WeightPreferenceDialogFragment.class.getSimpleName();

   protected static final String ARG_KEY = "key";

   /**
    * Used for parsing, for formatting and for the units label; it is set once when the fragment is
    * constructed.
    */
   private Formatter _formatter = FormatManager.getInstance().getFormatter(getContext(), false);

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);

      // On first creation the preference's own text is taken; after recreation the value saved in
      // `onSaveInstanceState` under the same key string is used instead.
      if (savedInstanceState == null)
      {
         _Text = getEditTextPreference().getText();
      } else
      {
         _Text = savedInstanceState.getCharSequence("WeightPreferenceDialogFragment.text");
      }
   }

   @Override
   public void onSaveInstanceState(@NonNull final Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // The key must match the one read in `onCreate`, or restored text comes back null.
      outState.putCharSequence("WeightPreferenceDialogFragment.text", _Text);
   }

   private boolean isMetric()
   {
      return this._formatter.getUnitsSystem().equals(UnitsSystem.METRIC);
   }

   @Override
   protected void onBindDialogView(View view)
   {
      super.onBindDialogView(view);

      TextView unit_label = (TextView) view.findViewById(R.id.units_label);

      _weightEdit = (DecimalNumberEdit) view.findViewById(R.id.weight_edit);
      _weightEdit.addTextChangedListener(_weightEdtTextChangeListener);

      // Prefilling, validation and the units label apply only when the preference really is a
      // `WeightPreference`; any other preference gets just the empty-text hint watcher, which
      // itself does nothing for non-weight preferences.
      if (getPreference() instanceof WeightPreference)
      {
         _weightEdit.setInputValidator(new DecimalNumberEdit.InputValidator()
         {
            @Override
            public void validate(DecimalNumberEdit edit)
            {
               // The validator reads the field's current text, so correction works on whatever the
               // user typed, not on the stored weight.
               validateInput(edit.getText().toString());
            }
         });

         setWeightEdit(((WeightPreference) getPreference()).getWeight());

         if (unit_label != null)
         {
            // Concatenating with an empty string turns the label, of whatever type it is, into a
            // `String` for the `TextView`.
            unit_label.setText("" + _formatter.getWeightUnitsLabel());
         }
      }
   }

   @Override
   public void onStart()
   {
      super.onStart();

      // The dialog is shown inside `super.onStart`, so its buttons exist to be recoloured only
      // after that call.
      PreferenceDialogHelper.setDialogButtonColors(getDialog(), ContextCompat.getColor(getContext(), R.color.brand_accent_color));
   }

   private void validateInput(CharSequence v)
   {
      if (v != null)
      {
         double weight = _formatter.parseWeightValue(v.toString());
         double constrained = ActivitySystemParameters.getInstance(getContext()).constrainUserProfile(UserProfileDimension.WEIGHT,
               weight
         );
         // The field is rewritten only when constraining changed the value, so an in-range entry
         // keeps exactly what the user typed.
         if (constrained != weight) setWeightEdit(constrained);
      }
   }

   private void setWeightEdit(double kg)
   {
      // Uses the same non-summary format (flag false) that `WeightPreference.getText` produces, so
      // the field and the preference text agree.
      String result = _formatter.weight(kg, false).toString();
      _weightEdit.setText(result);
   }

   private String readWeightEdit()
   {
      return _weightEdit.getText().toString();
   }

   TextWatcher _weightEdtTextChangeListener = new TextWatcher()
   {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*** NOOP ***/}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {/*** NOOP ***/}

      @Override
      public void afterTextChanged(Editable s)
      {
         // Clearing the field leaves it empty but shows the preference's current weight as a hint.
         if (TextUtils.isEmpty(s))
         {
            if (getPreference() instanceof WeightPreference)
            {
               String defaultWeight = _formatter.weight(((WeightPreference) getPreference()).getWeight(), false).toString();
               _weightEdit.setHint(defaultWeight);
            }
         }
      }
   };

   // Decimal fields
   private DecimalNumberEdit _weightEdit;

   private EditTextPreference getEditTextPreference()
   {
      return (EditTextPreference) getPreference();
   }

   @Override
   protected boolean needInputMethod()
   {
      // We want the input method to show, if possible, when dialog is displayed
      return true;
   }

   @Override
   public void onDialogClosed(boolean positiveResult)
   {
      // Nothing is written on Cancel. On Save, a listener returning false vetoes the change;
      // otherwise the unparsed text goes to the preference, which parses and clamps it.
      if (positiveResult)
      {
         String value = readWeightEdit();
         EditTextPreference pref = ((EditTextPreference) getPreference());
         if (pref.callChangeListener(value))
         {
            ((EditTextPreference) getPreference()).setText(value);
         }
      }
   }

   /**
    * Holds the text captured in `onCreate` so it can be written to the saved state.
    */
   private CharSequence _Text;

}
