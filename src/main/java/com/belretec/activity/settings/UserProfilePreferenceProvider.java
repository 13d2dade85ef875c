/*
 * Builds the user profile settings screen and moves data between it and a UserActivityProfile.
 * addPreferences creates entries for name, gender, birth date, height and weight. It adds bed and
 * wakeup time entries only when the model capabilities include sleep time. setValues copies a
 * profile into whatever entries the group holds, readValues builds a new profile from them, and
 * setToDefaults pushes a default profile through setValues. The preference keys link these steps:
 * each lookup finds its entry by key and is skipped when the entry is absent, so a group built
 * without the sleep entries still round-trips.
 */
package com.belretec.activity.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belretec.activity.R;
import com.belretec.activity.config.ModelCapabilities;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.preferences.CanonicalDatePreference;
import com.belretec.activity.settings.preferences.ExtendedEditTextPreference;
import com.belretec.activity.settings.preferences.GenderPreference;
import com.belretec.activity.settings.preferences.HeightPreference;
import com.belretec.activity.settings.preferences.WatchTimePreference;
import com.belretec.activity.settings.preferences.WeightPreference;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

public class UserProfilePreferenceProvider extends BaseAdoPreferenceProvider {

    private static final String LOG_TAG = UserProfilePreferenceProvider.class.getSimpleName();

    /**
     * Keys identify each entry inside the group; addPreferences, setValues and readValues must use
     * the same constant for an entry, otherwise the lookup returns null and that value is silently
     * skipped.
     */
    private static final String KEY_NAME = "com.belretec.connected.functions.settingsUserProfileSettingFragment.NAME";
    private static final String KEY_BIRTHDATE = "com.belretec.connected.functions.settings.UserProfileSettingFragment.BIRTHDATE";
    private static final String KEY_GENDER = "com.belretec.connected.functions.settingsUserProfileSettingFragment.GENDER";
    private static final String KEY_HEIGHT = "com.belretec.connected.functions.settings.UserProfileSettingFragment.HEIGHT";
    private static final String KEY_BED_TIME = "com.belretec.connected.functions.settings.UserProfileSettingFragment.WAKEUP_BED";
    private static final String KEY_WAKEUP_TIME = "com.belretec.connected.functions.settings.UserProfileSettingFragment.WAKEUP_TIME";
    private static final String KEY_WEIGHT = "com.belretec.connected.functions.settings.UserProfileSettingFragment.WEIGHT";

    /**
     * Read only in addPreferences, to decide whether the bed and wakeup time entries are created
     * at all.
     */
    private final ModelCapabilities _modelCapabilities;

    public UserProfilePreferenceProvider(Context context, ModelCapabilities modelCapabilities) {
        super(context, null);
        _modelCapabilities = modelCapabilities;
    }

    @Override
    public int addPreferences(PreferenceGroup prefGroup, Formatter formatter, Preference.OnPreferenceChangeListener listener) {
        ExtendedEditTextPreference namePreference = new ExtendedEditTextPreference(getContext());
        namePreference.setKey(KEY_NAME);
        // Not persistent, so the entry does not store its own value; setValues loads it from the
        // profile and readValues collects it back.
        namePreference.setPersistent(false);
        namePreference.setTitle(R.string.pref_title_name);
        namePreference.setLayoutResource(R.layout.preference_user_profile_item_setting);
        namePreference.setDialogLayoutResource(R.layout.preference_dialog_name_edit);
        namePreference.setPositiveButtonText(R.string.button_label_ok);
        namePreference.setNegativeButtonText(R.string.button_label_cancel);
        namePreference.setDialogTitle(R.string.pref_message_enter_you_name);
        namePreference.setImpactFlags(AppPreference.IMPACT_REQUIRES_DB_UPDATE);
        namePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Impose some input validation
                boolean result = true;
                // Null, empty or whitespace-only input such as "   " is rejected with a toast, and
                // returning false keeps the previous name in the entry.
                if (newValue == null || TextUtils.isEmpty(newValue.toString().trim())) {
                    Toast.makeText(getContext(), R.string.onboarding_name_should_not_be_empty, Toast.LENGTH_LONG).show();
                    result = false;
                }  else {
                    // The trimmed text is shown as the summary and is also what is passed on, so
                    // for input " abc " the shared listener sees "abc"; its answer decides whether
                    // the change is kept.
                    preference.setSummary(newValue.toString().trim());
                    result = listener.onPreferenceChange(preference, newValue.toString().trim());
                }
                return result;
            }

        });
        prefGroup.addPreference(namePreference);

        GenderPreference genderPreference = new GenderPreference(getContext());
        genderPreference.setKey(KEY_GENDER);
        genderPreference.setPersistent(false);
        genderPreference.setTitle(R.string.pref_title_gender);
        genderPreference.setDialogTitle(R.string.revj_095);
        genderPreference.setOnPreferenceChangeListener(listener);
        genderPreference.setNegativeButtonText(null);
        prefGroup.addPreference(genderPreference);

        CanonicalDate today = CanonicalDate.fromToday();
        // Birth dates may range from the maximum age to the minimum age before today, on today's
        // day of year. For example, a maximum of 100 years makes minDate exactly 100 years before
        // today, the earliest selectable birthday, while the minimum age sets the latest one.
        CanonicalDate minDate = CanonicalDate.createInstance(today.getYear() - getContext().getResources().getInteger(R.integer.user_age_max_years), today.getDayOfYear());
        CanonicalDate maxDate = CanonicalDate.createInstance(today.getYear() - getContext().getResources().getInteger(R.integer.user_age_min_years), today.getDayOfYear());

        CanonicalDatePreference birthDatePreference = new CanonicalDatePreference(getContext());
        birthDatePreference.setFormatter(formatter);
        birthDatePreference.setKey(KEY_BIRTHDATE);
        birthDatePreference.setPersistent(false);
        birthDatePreference.setTitle(R.string.pref_title_birthdate);
        birthDatePreference.setOnPreferenceChangeListener(listener);
        birthDatePreference.setMaxDate(maxDate);
        birthDatePreference.setMinDate(minDate);
        birthDatePreference.setDialogTitle(R.string.pref_dialog_title_birthdate);
        prefGroup.addPreference(birthDatePreference);

        HeightPreference heightPreference = new HeightPreference(getContext());
        heightPreference.setFormatter(formatter);
        heightPreference.setKey(KEY_HEIGHT);
        heightPreference.setPersistent(false);
        heightPreference.setTitle(R.string.pref_title_height);
        heightPreference.setOnPreferenceChangeListener(listener);
        heightPreference.setDialogTitle(R.string.perf_dialog_title_height);
        prefGroup.addPreference(heightPreference);

        WeightPreference weightPreference = new WeightPreference(getContext());
        weightPreference.setFormatter(formatter);
        weightPreference.setKey(KEY_WEIGHT);
        weightPreference.setPersistent(false);
        weightPreference.setTitle(R.string.pref_title_weight);
        weightPreference.setDialogTitle(R.string.pref_dialog_title_weight);
        weightPreference.setOnPreferenceChangeListener(listener);
        prefGroup.addPreference(weightPreference);

        // Sleep entries exist only for models that measure sleep time; without them setValues and
        // readValues find no entry for these keys and leave the profile's bed and wakeup times as
        // they were.
        if(_modelCapabilities.getMeasuredDimensions().contains(ActivityDimension.SLEEP_TIME)) {
            WatchTimePreference bedTimePref = new WatchTimePreference(getContext());
            // addPreferenceToGroup receives the key, title and listener; the dialog title and
            // formatter are set on the entry after it has been added.
            addPreferenceToGroup(prefGroup, bedTimePref, KEY_BED_TIME, R.string.pref_title_bed_time, listener) ;
            bedTimePref.setDialogTitle(R.string.pref_dialog_title_bed_time);
            bedTimePref.setFormatter(formatter);

            // Nominal wakeup time
            WatchTimePreference wakeupTimePref = new WatchTimePreference(getContext());
            addPreferenceToGroup(prefGroup, wakeupTimePref, KEY_WAKEUP_TIME, R.string.pref_title_wakeup_time, listener) ;
            wakeupTimePref.setDialogTitle(R.string.pref_dialog_title_wakeup);
            wakeupTimePref.setFormatter(formatter);
        }

        return 0;
    }

    @Override
    public CharSequence getCategoryTitle() {
        return getContext().getText(R.string.pref_title_user_profile_category) ;
    }

    @Override
    public void setValues(@NonNull PreferenceGroup prefGroup, @NonNull ActivityDataObject ado) {
        if(!(ado instanceof UserActivityProfile)) {
            Log.e(LOG_TAG, "Set values ADO not UserActivityProfile");
        } else {
            UserActivityProfile profile = (UserActivityProfile) ado;
            // Every lookup is null-checked because the group may lack some entries, as with the
            // sleep times on models that do not measure them.
            EditTextPreference namePref = (EditTextPreference) prefGroup.findPreference(KEY_NAME);
            if (namePref != null) {
                namePref.setText(profile.getUserName());
            }


            GenderPreference genderPreference = (GenderPreference) prefGroup.findPreference(KEY_GENDER);
            if (genderPreference != null) {
                genderPreference.setGenderValue(profile.getGender());
            }

            WeightPreference weightPref = (WeightPreference) prefGroup.findPreference(KEY_WEIGHT);
            if (weightPref != null) {
                weightPref.setWeight(profile.getWeight());
            }

            HeightPreference heightPref = (HeightPreference) prefGroup.findPreference(KEY_HEIGHT);
            if (heightPref != null) {
                heightPref.setHeight(profile.getHeight());
            }

            CanonicalDatePreference birthdatePref = (CanonicalDatePreference) prefGroup.findPreference(KEY_BIRTHDATE);
            if (birthdatePref != null) {
                birthdatePref.setDate(profile.getBirthday());
            }

            WatchTimePreference wakeupPref = (WatchTimePreference) prefGroup.findPreference(KEY_WAKEUP_TIME);
            if (wakeupPref != null) {
                wakeupPref.setTime(profile.getNominalWakeupTime());
            }

            WatchTimePreference bedPref = (WatchTimePreference)prefGroup.findPreference(KEY_BED_TIME);
            if(bedPref != null) {
                bedPref.setTime(profile.getNominalBedTime());
            }

        }
    }

    @Override
    public ActivityDataObject readValues(@NonNull PreferenceGroup prefGroup, @Nullable ActivityDataObject setAdo) {
        UserActivityProfile profile = null;
        if(!(setAdo instanceof UserActivityProfile)) {
            // No existing user profile, start from the defaults
            profile = UserActivityProfile.createDefaultInstance();
        } else {
            profile = (UserActivityProfile) setAdo;
        }

        UserActivityProfile.Builder builder = new UserActivityProfile.Builder(profile);
        // The update time is stamped with the current time on every read, even when no entry
        // changed.
        builder.setTimeLastUpdated(CanonicalTime.createFromNow());

        // User name
        EditTextPreference namePref = (EditTextPreference) prefGroup.findPreference(KEY_NAME);
        if(namePref != null) {
            String userName = namePref.getText();
            // The name is trimmed again here; a null text stays null rather than becoming an empty
            // string.
            builder.setUserName(userName != null ? userName.trim() : null);
        }

        // Birth date
        CanonicalDatePreference birthdatePref = (CanonicalDatePreference) prefGroup.findPreference(KEY_BIRTHDATE);
        if(birthdatePref != null) {
            builder.setBirthday(birthdatePref.getDate());
        }

        // Gender
        GenderPreference genderPreference = (GenderPreference) prefGroup.findPreference(KEY_GENDER);
        if(genderPreference != null) {
            builder.setGender(genderPreference.getGenderValue());
        }

        // Height
        HeightPreference heightPref = (HeightPreference) prefGroup.findPreference(KEY_HEIGHT);
        if(heightPref != null) {
            builder.setHeight(heightPref.getHeight());
        }

        // Weight
        WeightPreference weightPref = (WeightPreference) prefGroup.findPreference(KEY_WEIGHT);
        if(weightPref != null) {
            builder.setWeight(weightPref.getWeight());
        }

        // Nominal wakeup time
        WatchTimePreference wakeupPref = (WatchTimePreference) prefGroup.findPreference(KEY_WAKEUP_TIME);
        if(wakeupPref != null) {
            builder.setNominalWakeupTime(wakeupPref.getTime());
        }

        // Nominal bed time
        WatchTimePreference bedPref = (WatchTimePreference) prefGroup.findPreference(KEY_BED_TIME);
        if(bedPref != null) {
            builder.setNominalBedTime(bedPref.getTime());
        }

        return builder.build();
    }

    @Override
    public void setToDefaults(PreferenceGroup prefGroup, Object object) {
        // Resets only what is shown: the default profile goes through setValues, and nothing here
        // writes to the database.
        UserActivityProfile profile = UserActivityProfile.createDefaultInstance();
        setValues(prefGroup, profile);
    }
}
