/*
 * Offers a two-choice gender setting whose values are the enum names MALE and FEMALE, with
 * localized labels, held in memory and not saved to shared preferences. The string path through
 * setValue and the typed path through setGenderValue both end in setValueImpl. That method keeps
 * the enum field, the base string value and the summary in step.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.belretec.activity.R;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.utility.lang.EnumUtilities;

public class GenderPreference extends ListPreference {
    private static final String LOG_TAG = GenderPreference.class.getSimpleName();

    private UserActivityProfile.Gender _value;

    //region Ctors
    public GenderPreference(Context context) {
        super(context);
        init(context, null);
    }

    public GenderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(21)
    public GenderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public GenderPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    //endregion

    public UserActivityProfile.Gender getGenderValue() {
        return _value;
    }

    public void setGenderValue(UserActivityProfile.Gender value) {
        setValueImpl(value);
    }

    private void init(Context context, AttributeSet attrs) {
        setLayoutResource(R.layout.preference_user_profile_item_setting);

        setPersistent(false);
        // Entry values and entries are index-aligned: position 0 is MALE and position 1 is FEMALE.
        setEntryValues(new CharSequence[] {UserActivityProfile.Gender.MALE.name(), UserActivityProfile.Gender.FEMALE.name()});
        setEntries(new CharSequence[] {context.getString(R.string.pref_value_male), context.getString(R.string.pref_value_female)});
    }

    private void setValueImpl(UserActivityProfile.Gender value) {
        // A null gender falls back to MALE, so the stored value and summary are never empty.
        if (value == null) {
            value = UserActivityProfile.Gender.MALE;
        }

        _value = value;

        super.setValue(value.name());
        // Any value other than MALE shows the female label.
        setSummary((UserActivityProfile.Gender.MALE.equals(value)? R.string.pref_value_male: R.string.pref_value_female));
    }

    @Override
    public void setValue(String value) {
        try {
            // Example: "FEMALE" becomes Gender.FEMALE and is stored as "FEMALE" with the female
            // summary; if fromName throws IllegalArgumentException, the error is logged and the
            // previous value stays.
            setValueImpl(EnumUtilities.fromName(value, UserActivityProfile.Gender.class));
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Illegal gender value: " + value);
        }
    }
}
