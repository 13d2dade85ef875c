/*
 * Edits and displays the user's weight as a double held in memory rather than in shared
 * preferences. Text from `setText` is parsed by the current `Formatter` and passed to
 * `setValueImpl`, which clamps the value. `setValueImpl` then stores the formatted text in the
 * superclass and refreshes the summary. The formatter is fetched lazily from `FormatManager`, and
 * a listener attached to it re-renders the summary whenever the format changes. Editing happens in
 * a `WeightPreferenceDialogFragment`, which this preference supplies with its key.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.belretec.activity.R;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.UserProfileDimension;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;

import timber.log.Timber;

/**
 * A specialize preference that allows entry and configuration of the user's weight
 */

public class WeightPreference extends EditTextPreference implements EditDialogFragmentProvider {

   private final static String LOG_TAG = WeightPreference.class.getSimpleName();

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public WeightPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      init(context, attrs);
   }

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public WeightPreference(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init(context, attrs);
   }

   public WeightPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
   }

   public WeightPreference(Context context) {
      super(context);
      init(context, null);
   }

   private double      _value;
   private Formatter   _formatter;
   /**
    * Registered only on the formatter that is currently set, so a format change refreshes this
    * preference's summary without any explicit call from outside.
    */
   private Formatter.OnChangeListener _formatterChangeListener = new Formatter.OnChangeListener() {
      @Override public void onChange() {
         refreshSummary();
      }
   };

   /***
    * Gets the current weight value.
    *
    * @return the weight
    */
   public double getWeight() {
      return _value;
   }


   /***
    * Sets the weight.
    *
    * @param weight
    */
   public void setWeight(double weight) {
      setValueImpl(weight);
   }

   /***
    * Gets the Formatter, creating a default one if none is set.
    */
   public Formatter getFormatter() {
      // Going through `setFormatter` rather than assigning the field directly makes sure the
      // change listener gets attached to the lazily created formatter too.
      if (_formatter == null)
         setFormatter(FormatManager.getInstance().getFormatter(getContext(), false));
      return _formatter;
   }


   /***
    * Set the formatter used for display and parsing.
    *
    * @param formatter to use.
    */
   public void setFormatter(Formatter formatter) {
      // Detaching from the old formatter before swapping stops it from refreshing this preference
      // after replacement; passing null simply leaves no formatter attached until the next
      // `getFormatter` call.
      if (_formatter != null)
         _formatter.removeOnChangeListener(_formatterChangeListener);
      _formatter = formatter;
      if (_formatter != null)
         _formatter.addOnChangeListener(_formatterChangeListener);
   }

   private void init(Context context, AttributeSet attrs) {

      setLayoutResource(R.layout.preference_user_profile_item_setting);
      // Not persistent: the weight lives in `_value` and whoever owns this preference must load
      // and store it.
      setPersistent(false);
      setPositiveButtonText(getContext().getString(R.string.button_label_save));
      setNegativeButtonText(getContext().getString(R.string.button_label_cancel));
      setDialogLayoutResource(R.layout.preference_dialog_weight_edit);
   }

   private void setValueImpl(double v) {

      // values at or beyond the bounds are clamped to fixed limits
      if (v >= 200) {
         _value = 200.034473061;
      } else if (v <= 20) {
         _value = 19.9580880152;
      } else {
         _value = ActivitySystemParameters.getInstance(getContext()).constrainUserProfile(UserProfileDimension.WEIGHT, v);
      }
      Timber.w("setValueImpl:  v=%f, constrained=%f", v, _value);

      // Calls `super.setText` because the overridden `setText` would parse the string and re-enter
      // this method.
      super.setText(getFormatter().weight(_value, false).toString());

      refreshSummary();
   }

   /***
    * Updates the summary.  Call this method
    * if the format changes.
    */
   public void refreshSummary() {
      // `getFormatter` creates a formatter when none is set, so this normally renders the summary
      // form (flag true) rather than the edit-text form (flag false).
      if (getFormatter() != null)
         setSummary(getFormatter().weight(_value, true));
   }


   @Override
   public void setText(String text) {
      // Every text update, including the one from the dialog's Save button, is parsed and then
      // clamped through `setValueImpl`.
      double w = getFormatter().parseWeightValue(text);
      setValueImpl(w);
   }

   @Override
   public String getText() {
      // Derived from `_value` on each call, so the text follows the current formatter even after a
      // units change.
      return getFormatter().weight(_value, false).toString();
   }

   @Override
   public DialogFragment createDialogFragment(Preference preference) {
      // `PreferenceDialogFragmentCompat` finds its preference through the "key" argument, so the
      // fragment can resolve this preference again after it is recreated.
      Bundle bundle = new Bundle();
      bundle.putString("key", preference.getKey());

      WeightPreferenceDialogFragment fragment = new WeightPreferenceDialogFragment();
      fragment.setArguments(bundle);
      return fragment;
   }
}
