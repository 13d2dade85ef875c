/*
 * Builds, fills and reads back the M329 watch settings: two time-zone pickers, second-hand and PB4
 * mode lists with large-icon dialogs, alarm and activity-sensor values, and an optional launcher
 * for a sync screen. Time-zone preferences use the key prefix KEY_TIME_ZONE_ plus a zone index;
 * this class adds pickers only for indexes 1 and 2. When the watch's first zone follows the phone,
 * _firstTZ makes the loops skip index 0, and readValues writes DisplayTimeZone.getDefault() into
 * that slot. The index-2 picker is visible only while the second-hand list holds TIME_ZONE_3;
 * setValues and every preference change recheck this.
 */
package com.belretec.activity.comm.m372.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M329WatchParameters;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.parameters.AlarmMode;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.WatchParametersSettingsFragment;
import com.belretec.activity.settings.preferences.AlarmPreference;
import com.belretec.activity.settings.preferences.CustomItemListPreference;
import com.belretec.activity.settings.preferences.DisplayTimeZonePreference;
import com.belretec.activity.settings.preferences.FragmentSwitcherPreference;
import com.belretec.activity.time.DisplayTimeZone;
import com.belretec.activity.time.WatchTime;
import com.belretec.utility.lang.EnumUtilities;

public class M329ParametersPreferenceProvider extends M3xxParametersPreferenceProvider {
    /**
     * The methods spell these key strings out inline rather than using the constants, so any
     * change to a key has to be made in each literal too.
     */
    private static final String KEY_ACTIVITY_SENSOR = "com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_ACTIVITY_SENSOR";
    private static final String KEY_ALARM = "com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_ALARM";
    private static final String KEY_AUTO_SYNC = "com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_AUTO_SYNC";
    private static final String KEY_PB4_MODE = "com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_PB4_MODE";
    private static final String KEY_SECOND_HAND_MODE = "com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_SECOND_HAND_MODE";
    private static final String KEY_TIME_ZONE_BASE = "com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_TIME_ZONE_";
    /**
     * Upper bound of zone indexes that can have a picker. setValues hides the pickers for indexes
     * from the data's zone count up to this bound.
     */
    private static final int NUM_TIME_ZONES = 3;
    private static final int TIME_ZONE_2_INDEX = 1;
    private static final int TIME_ZONE_3_INDEX = 2;
    /**
     * Either 0 or 1. It is the first zone index that the time-zone loops read and write.
     */
    private final int _firstTZ;

    public M329ParametersPreferenceProvider(Context context, WatchID watchID) {
        super(context, watchID);
        // Read once here, so a later change in FeatureManager does not reach an existing provider.
        _firstTZ = FeatureManager.getInstance().isWatchTimeZoneFollowsPhone() ? 1 : 0;
    }

    @Override
    public int addPreferences(PreferenceGroup targetGroup, Formatter helper, Preference.OnPreferenceChangeListener changeListener) {
        DisplayTimeZonePreference timeZonePreference = new DisplayTimeZonePreference(getContext());
        // Index 1 is the watch's second zone, which is why the title uses the time_zone_2 string.
        addPreferenceToGroup(targetGroup, timeZonePreference, "com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_TIME_ZONE_1", getContext().getString(R.string.m329_pref_title_time_zone_2), changeListener);
        timeZonePreference.setShouldDisableView(true);
        timeZonePreference.setDialogTitle(getContext().getString(R.string.m329_instructions_select_timezone_title));
        CustomItemListPreference secondHand = new CustomItemListPreference(getContext());
        addPreferenceToGroup(targetGroup, secondHand, "com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_SECOND_HAND_MODE", R.string.m329_pref_title_second_hand_mode, changeListener);
        // The list offers every SecondHandMode constant. setValues and readValues match the stored
        // value against constant names.
        secondHand.setListItems(M329WatchParameters.SecondHandMode.values());
        secondHand.setDialogTitle(R.string.m329_pref_dialog_second_hand_mode_selection);
        secondHand.setDialogIcon(R.drawable.m329_second_hand_icon);
        secondHand.setListItemLayout(R.layout.list_item_mode_setting_large_icons);
        secondHand.setDialogLayoutResource(R.layout.preference_dialog_mode_settings_large_icon);
        DisplayTimeZonePreference timeZonePreference2 = new DisplayTimeZonePreference(getContext());
        // Index 2 is the third zone. setTZ3Visibility may hide this picker.
        addPreferenceToGroup(targetGroup, timeZonePreference2, "com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_TIME_ZONE_2", getContext().getString(R.string.label_mode_third_time_zone), changeListener);
        timeZonePreference2.setShouldDisableView(true);
        timeZonePreference2.setDialogTitle(getContext().getString(R.string.m329_pref_dialog_time_zone_3));
        CustomItemListPreference pb4Mode = new CustomItemListPreference(getContext());
        addPreferenceToGroup(targetGroup, pb4Mode, "com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_PB4_MODE", R.string.m329_pref_title_pb4_mode, changeListener);
        pb4Mode.setListItems(M329WatchParameters.PB4Mode.values());
        pb4Mode.setDialogTitle(R.string.m329_pref_dialog_pb4_mode);
        pb4Mode.setDialogIcon(R.drawable.m329_pb4_icon);
        pb4Mode.setListItemLayout(R.layout.list_item_mode_setting_large_icons);
        pb4Mode.setDialogLayoutResource(R.layout.preference_dialog_mode_settings_large_icon);
        // Called after this class's four preferences are added.
        int numPreferences = super.addPreferences(targetGroup, helper, changeListener);
        if (FeatureManager.getInstance().isBackgroundSyncAvailable(getContext())) {
            FragmentSwitcherPreference fragmentLauncher = new FragmentSwitcherPreference(getContext());
            fragmentLauncher.setTitle(R.string.pref_title_syncing);
            fragmentLauncher.setKey(KEY_AUTO_SYNC);
            fragmentLauncher.setPersistent(false);
            fragmentLauncher.setLayoutResource(R.layout.preference_user_profile_item_setting);
            fragmentLauncher.setTargetFragmentClass(WatchParametersSettingsFragment.class);
            // The sub-screen is given the shared M3xxAutoSyncPreferenceProvider class, this
            // watch's ID and the screen title.
            fragmentLauncher.setTargetArgs(WatchParametersSettingsFragment.createArgs(M3xxAutoSyncPreferenceProvider.class, getWatchID(), getContext().getString(R.string.pref_title_syncing)));
            targetGroup.addPreference(fragmentLauncher);
        }
        // The 4 counts the two pickers and two lists added here. The optional sync launcher is not
        // counted.
        return numPreferences + 4;
    }

    /**
     * Empty override, so resetting to defaults leaves every preference, including the base
     * class's, unchanged.
     */
    @Override
    public void setToDefaults(PreferenceGroup targetGroup, Object defaults) {
    }

    @Override
    public void setValues(@NonNull PreferenceGroup preferenceGroup, @NonNull ActivityDataObject setAdo) {
        // Any other data type is ignored, including the base-class fields.
        if (setAdo instanceof M329WatchParameters) {
            M329WatchParameters data = (M329WatchParameters) setAdo;
            Preference pref = preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_SECOND_HAND_MODE");
            // A null mode leaves the list unchanged. The ListPreference cast requires the
            // CustomItemListPreference under this key to be a ListPreference.
            if (pref != null && data.getSecondHandMode() != null) {
                ((ListPreference) pref).setValue(data.getSecondHandMode().name());
            }
            Preference pb4ModePref = preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_PB4_MODE");
            if (pb4ModePref != null && data.getPB4Mode() != null) {
                ((ListPreference) pb4ModePref).setValue(data.getPB4Mode().name());
            }
            Preference alarmPref = preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_ALARM");
            if (alarmPref != null && alarmPref instanceof AlarmPreference) {
                // Only alarm slot 0 is shown, with WatchTime.createInstance(10, 0, 0) when no time
                // is set. The switch shows on only for ARMED_REPEATING, so any other mode, or a
                // null mode, shows it off.
                WatchTime time = data.getAlarmTime(0);
                if (time == null) {
                    time = WatchTime.createInstance(10, 0, 0);
                }
                ((AlarmPreference) alarmPref).setAlarmTime(time, AlarmMode.ARMED_REPEATING.equals(data.getAlarmMode(0)));
            }
            Preference activitySensor = preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_ACTIVITY_SENSOR");
            if (activitySensor != null && (activitySensor instanceof SwitchPreferenceCompat)) {
                SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) activitySensor;
                switchPref.setChecked(data.getActivitySensorEnabled());
            }
            // Fills the pickers from _firstTZ up to the data's zone count and skips any index with
            // no preference. For example, _firstTZ = 1 with 3 zones fills indexes 1 and 2.
            for (int i = this._firstTZ; i < data.getNumTimeZones(); i++) {
                DisplayTimeZonePreference timeZonePref = (DisplayTimeZonePreference) preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_TIME_ZONE_" + i);
                if (timeZonePref != null) {
                    timeZonePref.setTimeZone(data.getTimeZone(i));
                }
            }
            // Hides pickers for indexes the data does not have. With 2 zones only index 2 is
            // hidden; with 3 or more none are. This loop never makes a picker visible again.
            for (int i = data.getNumTimeZones(); i < NUM_TIME_ZONES; i++) {
                DisplayTimeZonePreference timeZonePref = (DisplayTimeZonePreference) preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_TIME_ZONE_" + i);
                if (timeZonePref != null) {
                    timeZonePref.setVisible(false);
                }
            }
            // Runs after the hiding loop, so the index-2 picker's final visibility depends only on
            // the second-hand setting.
            setTZ3Visibility(preferenceGroup);
            super.setValues(preferenceGroup, data);
        }
    }

    @Override
    public ActivityDataObject readValues(@NonNull PreferenceGroup preferenceGroup, @Nullable ActivityDataObject setAdo) {
        M329WatchParameters.Builder builder;
        // With no source object there is nothing to seed the builder from, so the result is null
        // and no preference is read.
        if (setAdo == null) {
            builder = null;
        } else {
            builder = new M329WatchParameters.Builder((M329WatchParameters) setAdo);
            // Null when the list is absent, in which case the builder keeps the mode it was seeded
            // with.
            M329WatchParameters.SecondHandMode secondHandMode = getSecondHandModeSetting(preferenceGroup);
            if (secondHandMode != null) {
                builder.setSecondHandMode(secondHandMode);
            }
            M329WatchParameters.PB4Mode pb4Mode = getPB4Mode(preferenceGroup);
            if (pb4Mode != null) {
                builder.setPB4Mode(pb4Mode);
            }
            Preference pref = preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_ALARM");
            if (pref != null) {
                AlarmPreference alarm = (AlarmPreference) pref;
                // Only alarm slot 0 is written back.
                builder.setAlarmTime(0, alarm.getAlarmTime());
                // Switched off writes DISARMED, which setValues shows as off again.
                builder.setAlarmMode(0, alarm.isAlarmEnabled() ? AlarmMode.ARMED_REPEATING : AlarmMode.DISARMED);
            }
            Preference activitySensor = preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_ACTIVITY_SENSOR");
            if (activitySensor != null && (activitySensor instanceof SwitchPreferenceCompat)) {
                SwitchPreferenceCompat sensorSwitch = (SwitchPreferenceCompat) activitySensor;
                builder.setActivitySensorEnable(sensorSwitch.isChecked());
            }
            // Bounded by the seeded zone count, so a picker whose index is at or beyond that count
            // is never read. With _firstTZ = 1, slot 0 is left to the step below.
            for (int i = this._firstTZ; i < builder.getNumTimeZones(); i++) {
                DisplayTimeZonePreference timeZonePref = (DisplayTimeZonePreference) preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_TIME_ZONE_" + i);
                if (timeZonePref != null) {
                    builder.setTimeZone(i, timeZonePref.getTimeZone());
                }
            }
            if (this._firstTZ > 0) {
                // Slot 0 is not edited on this screen when it follows the phone, so it is
                // overwritten with DisplayTimeZone.getDefault() on every read.
                builder.setTimeZone(0, DisplayTimeZone.getDefault());
            }
            // Lets the base class add its own fields before the build.
            addToBuilder(preferenceGroup, builder);
        }
        return builder != null ? builder.build() : null;
    }

    /**
     * After the base handling, re-evaluates the third-zone picker so that choosing or leaving
     * TIME_ZONE_3 shows or hides it right away.
     */
    @Override
    public void onPreferenceChanged(PreferenceGroup preferenceGroup, Preference preference) {
        super.onPreferenceChanged(preferenceGroup, preference);
        setTZ3Visibility(preferenceGroup);
    }

    private void checkSecondHandModeAndPb4ModeDependency(PreferenceGroup preferenceGroup, Preference preference) {
        ListPreference secondHand = (ListPreference) preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_SECOND_HAND_MODE");
        ListPreference pb4Mode = (ListPreference) preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_PB4_MODE");
        if (secondHand != null || pb4Mode != null) {
            if (preference == secondHand) {
                if (secondHand.getValue().equals(M329WatchParameters.SecondHandMode.STEPS.name()) || secondHand.getValue().equals(M329WatchParameters.SecondHandMode.DISTANCE.name())) {
                    pb4Mode.setValue(secondHand.getValue());
                }
            } else if (preference == pb4Mode && (pb4Mode.getValue().equals(M329WatchParameters.PB4Mode.STEPS.name()) || pb4Mode.getValue().equals(M329WatchParameters.PB4Mode.DISTANCE.name()))) {
                secondHand.setValue(pb4Mode.getValue());
            }
        }
    }

    /**
     * Returns null when the list is missing; otherwise converts the stored name through
     * EnumUtilities.fromName.
     */
    private M329WatchParameters.SecondHandMode getSecondHandModeSetting(PreferenceGroup preferenceGroup) {
        M329WatchParameters.SecondHandMode secondHandMode = null;
        ListPreference secondhHandPref = (ListPreference) preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_SECOND_HAND_MODE");
        if (secondhHandPref != null) {
            secondHandMode = EnumUtilities.fromName(secondhHandPref.getValue(), M329WatchParameters.SecondHandMode.class);
        }
        return secondHandMode;
    }

    /**
     * Same lookup as for the second-hand mode, applied to the PB4 list.
     */
    private M329WatchParameters.PB4Mode getPB4Mode(PreferenceGroup preferenceGroup) {
        M329WatchParameters.PB4Mode pB4Mode = null;
        ListPreference pb4Pref = (ListPreference) preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_PB4_MODE");
        if (pb4Pref != null) {
            pB4Mode = EnumUtilities.fromName(pb4Pref.getValue(), M329WatchParameters.PB4Mode.class);
        }
        return pB4Mode;
    }

    /**
     * Requires the index-2 picker to be in the group; if findPreference returns null, setVisible
     * throws NullPointerException. Because equals is called on the constant, a null mode simply
     * hides the picker.
     */
    private void setTZ3Visibility(PreferenceGroup preferenceGroup) {
        DisplayTimeZonePreference tz3Pref = (DisplayTimeZonePreference) preferenceGroup.findPreference("com.belretec.activity.comm.m372.settings.M329ParametersPreferenceProvider.KEY_TIME_ZONE_2");
        tz3Pref.setVisible(M329WatchParameters.SecondHandMode.TIME_ZONE_3.equals(getSecondHandModeSetting(preferenceGroup)));
    }
}
