/*
 * Builds the watch-parameter settings screen as Android support-library preferences, copies a
 * parameter object into those preferences, and reads the edited values back into a new parameter
 * object. addPreferences must run first, because setValues and readValues only find preferences by
 * the key constants it registers. setValues wraps or defaults the incoming data and fills each
 * found preference. readValues starts a Builder from the object it is given, so any setting whose
 * preference is absent keeps its earlier value. Enum settings travel as constant names: setValues
 * writes name() and readValues parses with valueOf. NFC preferences are added, filled and read
 * only when the device reports an NFC adapter.
 */
package com.belretec.activity.comm.m053.settings;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.belretec.activity.comm.m053.R;
import com.belretec.activity.comm.m053.data.M053WatchParameters;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.BaseAdoPreferenceProvider;
import com.belretec.activity.settings.PreferenceHelper;
import com.belretec.activity.settings.preferences.ExtendedListPreference;
import com.belretec.activity.settings.preferences.TimeIntervalPreference;
import com.belretec.activity.settings.preferences.TimeZonePreference;
import com.belretec.activity.settings.preferences.WatchTimePreference;
import com.belretec.activity.time.WatchTime;

public class M053ParametersPreferenceProvider extends BaseAdoPreferenceProvider {


    /**
     * Every key starts with the class's qualified name. findPreference matches keys as exact
     * strings, so addPreferences, setValues and readValues must all use the same constant for a
     * setting.
     */
    private static final String KEY_ACTIVITY_CATEGORY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_ACTIVITY_CATEGORY";

    private static final String KEY_TIME_OF_DAY_CATEGORY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_TIME_OF_DAY_CATEGORY";
    private static final String KEY_PHONE_TIME_SUBCATEGORY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_PHONE_TIME_SUBCATEGORY";
    private static final String KEY_OTHER_TIME_SUBCATEGORY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_OTHER_TIME_SUBCATEGORY";

    private static final String KEY_NIGHT_MODE = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_NIGHT_MODE";
    private static final String KEY_BUTTON_BEEP = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_BUTTON_BEEP";
    private static final String KEY_HOURLY_CHIME = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_HOURLY_CHIME";
    private static final String KEY_ACTIVITY_SENSOR = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_ACTIVITY_SENSOR";
    private static final String KEY_NFC = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_NFC";
    private static final String KEY_NFC_SYNC = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_NFC_SYNC";
    private static final String KEY_GOAL_TRACKING = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_GOAL_TRACKING";
    private static final String KEY_ACEL_SENSITIVITY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_ACEL_SENSITIVITY";
    private static final String KEY_GENERAL_CATEGORY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_GENERAL_CATEGORY";
    private static final String KEY_CHRONO_CATEGORY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_CHRONO_CATEGORY";
    private static final String KEY_TIMER_CATEGORY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_TIMER_CATEGORY";
    private static final String KEY_INTERVAL_TIMER_CATEGORY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_INTERVAL_TIMER_CATEGORY";
    private static final String KEY_ALARM_CATEGORY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_ALARM_CATEGORY";

    private static final String KEY_CHRONO_DISP_FORMAT = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_CHRONO_DISP_FORMAT";
    private static final String KEY_CLEAR_CHRONO = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_CLEAR_CHRONO";
    private static final String KEY_TZ1_DATE_FORMAT = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_TZ1_DATE_FORMAT";
    private static final String KEY_TZ1_TIME_FORMAT = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_TZ1_TIME_FORMAT";
    private static final String KEY_TZ2_TIME_ZONE = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_TZ2_TIME_ZONE";
    private static final String KEY_TZ2_TIME_FORMAT = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_TZ2_TIME_FORMAT";
    private static final String KEY_TZ2_DATE_FORMAT = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_TZ2_DATE_FORMAT";
    private static final String KEY_TZ2_SYNC_MODE = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_TZ2_SYNC_MODE;";

    private static final String KEY_TIMER_VALUE = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_TIMER_VALUE";
    private static final String KEY_TIMER_END_ACTION = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_TIMER_END_ACTION";
    private static final String KEY_INTERVAL_TIMER_1_VALUE = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_INTERVAL_TIMER_1_VALUE";
    private static final String KEY_INTERVAL_TIMER_2_VALUE = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_INTERVAL_TIMER_2_VALUE";
    private static final String KEY_INTERVAL_TIMER_END_ACTION = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_INTERVAL_TIMER_1_END_ACTION";

    /**
     * The three alarm keys are prefixes that end in an underscore, and the alarm index is appended
     * to each one. For example, alarm index 2 uses KEY_ALARM_ENABLE + "2", KEY_ALARM_TIME + "2"
     * and KEY_ALARM_FREQUENCY + "2" for its three preferences.
     */
    private static final String KEY_ALARM_ENABLE = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_ALARM_ENABLE_";
    private static final String KEY_ALARM_TIME = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_ALARM_TIME_";
    private static final String KEY_ALARM_FREQUENCY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_ALARM_FREQUENCY_";

    /**
     * Takes context and watch ID
     *
     * @param context
     * @param watchID
     */
    public M053ParametersPreferenceProvider(Context context, WatchID watchID) {
        super(context, watchID);
    }

    /**
     * Returns the localized heading text for this provider's group of settings.
     */
    @Override
    public CharSequence getCategoryTitle() {
        return getContext().getText(R.string.pref_title_watch_parameters);
    }

    /**
     * Adds every setting to group in a fixed order: activity, phone time, other time, chrono,
     * timer, interval timer, alarms, then general. Enum settings get their entries from the
     * matching M053WatchParameters enum. Listeners wrap changeListener where one preference's
     * value controls whether another is visible. The method returns the constant 1 however many
     * preferences it adds.
     */
    @Override
    public int addPreferences(final PreferenceGroup group, Formatter deviceFormatter, final Preference.OnPreferenceChangeListener changeListener) {
        PreferenceGroup categoryGroup = group;

        // When group is not already a PreferenceCategory, each section gets its own new
        // non-persistent category with a heading, and its preferences go inside that category.
        // When group is a category, every section's preferences go straight into group with no
        // headings. The same test guards each section below.
        if (!(group instanceof PreferenceCategory)) {
            categoryGroup = new PreferenceCategory(getContext());
            categoryGroup.setKey(KEY_ACTIVITY_CATEGORY);
            categoryGroup.setTitle(R.string.pref_category_title_actvity_tracking);
            categoryGroup.setPersistent(false);
            ((PreferenceCategory) categoryGroup).setLayoutResource(R.layout.preference_category_combined_settings);
            group.addPreference(categoryGroup);
        }
        // The layout resource is set after the switch has been added to the group;
        // addPreferenceToGroup is not given a layout.
        SwitchPreferenceCompat sensorEnablePreference = new SwitchPreferenceCompat(getContext());
        addPreferenceToGroup(categoryGroup, sensorEnablePreference, KEY_ACTIVITY_SENSOR, R.string.pref_title_activity_sensor_enable, changeListener);
        sensorEnablePreference.setLayoutResource(R.layout.preference_switch);
        ExtendedListPreference listSensitivity = new ExtendedListPreference(getContext());
        addPreferenceToGroup(categoryGroup, listSensitivity, KEY_ACEL_SENSITIVITY, R.string.pref_title_sensor_sensitivity, changeListener);
        // The enum fills the list's entries. setValues selects an entry with an enum name() and
        // readValues parses the stored value with valueOf, so the entry values must be the enum
        // constant names.
        PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.AcelSensitivity.class, listSensitivity);
        listSensitivity.setDialogTitle(R.string.revj_106);
        // On a ListPreference, a summary of "%s" is replaced by the text of the selected entry, so
        // the row shows the current choice.
        listSensitivity.setSummary("%s");

        ExtendedListPreference listGoalTracking = new ExtendedListPreference(getContext());
        addPreferenceToGroup(categoryGroup, listGoalTracking, KEY_GOAL_TRACKING, R.string.pref_goal_tracking, changeListener);
        PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.GoalTracking.class, listGoalTracking);
        listGoalTracking.setDialogTitle(R.string.revj_142);
        listGoalTracking.setSummary("%s");

        //Time of Day Category
        //Sub category of the day time
        //Other time
        //chrono
        //timer
        //alarm
        PreferenceGroup timeCategoryGroup = group;

        if (!(group instanceof PreferenceCategory)) {

            timeCategoryGroup = new PreferenceCategory(getContext());
            timeCategoryGroup.setKey(KEY_TIME_OF_DAY_CATEGORY);
            timeCategoryGroup.setTitle(R.string.pref_category_title_time_of_day);
            timeCategoryGroup.setPersistent(false);
            ((PreferenceCategory) timeCategoryGroup).setLayoutResource(R.layout.preference_category_combined_settings);
            group.addPreference(timeCategoryGroup);
        }

        //Add Time sub categories
        PreferenceGroup phoneTimeSubGroup = group;
        // The phone-time and other-time subcategories are added to group itself, not to
        // timeCategoryGroup. They sit beside the time-of-day category, just after it, and differ
        // from it only in their subcategory layout.
        if (!(group instanceof PreferenceCategory)) {
            phoneTimeSubGroup = new PreferenceCategory(getContext());
            phoneTimeSubGroup.setKey(KEY_PHONE_TIME_SUBCATEGORY);
            phoneTimeSubGroup.setTitle(R.string.pref_category_title_phone_time);
            phoneTimeSubGroup.setPersistent(false);
            ((PreferenceCategory) phoneTimeSubGroup).setLayoutResource(R.layout.preference_category_settings_subcategory);
            group.addPreference(phoneTimeSubGroup);
        }

        ListPreference listTz1TimeFormat = new ListPreference(getContext());
        addPreferenceToGroup(phoneTimeSubGroup, listTz1TimeFormat, KEY_TZ1_TIME_FORMAT, R.string.pref_time_format, changeListener);
        PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.TimeFormat.class, listTz1TimeFormat);
        listTz1TimeFormat.setDialogTitle(R.string.revj_145);
        // A null negative button text means the list dialog shows no cancel button. Picking an
        // item is then the only way to make a choice.
        listTz1TimeFormat.setNegativeButtonText(null);
        listTz1TimeFormat.setSummary("%s");

        ListPreference listTz1DateFormat = new ListPreference(getContext());
        addPreferenceToGroup(phoneTimeSubGroup, listTz1DateFormat, KEY_TZ1_DATE_FORMAT, R.string.pref_date_format, changeListener);
        PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.DateFormat.class, listTz1DateFormat);
        listTz1DateFormat.setDialogTitle(R.string.revj_146);
        listTz1DateFormat.setNegativeButtonText(null);
        listTz1DateFormat.setSummary("%s");

        PreferenceGroup subCategoryGroup = group;
        if (!(group instanceof PreferenceCategory)) {
            subCategoryGroup = new PreferenceCategory(getContext());
            subCategoryGroup.setKey(KEY_OTHER_TIME_SUBCATEGORY);
            subCategoryGroup.setTitle(R.string.pref_category_title_other_time);
            subCategoryGroup.setPersistent(false);
            ((PreferenceCategory) subCategoryGroup).setLayoutResource(R.layout.preference_category_settings_subcategory);
            group.addPreference(subCategoryGroup);
        }

        ListPreference listSyncMode = new ListPreference(getContext());
        // The sync-mode listener shows the time-zone preference only while the chosen mode is
        // TIME_ZONE. It then hands the change to changeListener, so the time-zone row is hidden or
        // shown before the outer listener decides whether the new value is accepted.
        addPreferenceToGroup(subCategoryGroup, listSyncMode, KEY_TZ2_SYNC_MODE, R.string.pref_time_sync_mode, new ListPreference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                //When the list is change this also need to change the visibility of the time zone preference
                if (newValue != null && newValue instanceof String) {
                    // valueOf throws IllegalArgumentException if newValue is not the exact name of
                    // a TimeSyncMode constant.
                    M053WatchParameters.TimeSyncMode timeSyncMode = M053WatchParameters.TimeSyncMode.valueOf((String) newValue);
                    //Get the TimeZone preference, if it is present
                    Preference timeZonePreference = group.findPreference(KEY_TZ2_TIME_ZONE);
                    if (timeZonePreference != null)
                        timeZonePreference.setVisible(M053WatchParameters.TimeSyncMode.TIME_ZONE.equals(timeSyncMode));
                }
                return changeListener.onPreferenceChange(preference, newValue);
            }
        });
        PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.TimeSyncMode.class, listSyncMode);
        listSyncMode.setNegativeButtonText(null);
        listSyncMode.setDialogTitle(R.string.revj_144);
        listSyncMode.setSummary("%s");


        // This preference's visibility is first set in setValues from the stored sync mode, and
        // the sync-mode listener updates it after that.
        TimeZonePreference timezonePreference = new TimeZonePreference(getContext());
        addPreferenceToGroup(subCategoryGroup, timezonePreference, KEY_TZ2_TIME_ZONE, R.string.pref_time_tz2_time_zone, changeListener);
        // With shouldDisableView true, the row's view is drawn disabled whenever the preference is
        // disabled.
        timezonePreference.setShouldDisableView(true);

        ListPreference listTz2TimeFormat = new ListPreference(getContext());
        addPreferenceToGroup(subCategoryGroup, listTz2TimeFormat, KEY_TZ2_TIME_FORMAT, R.string.pref_time_format, changeListener);
        PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.TimeFormat.class, listTz2TimeFormat);
        listTz2TimeFormat.setNegativeButtonText(null);
        listTz2TimeFormat.setDialogTitle(R.string.revj_145);
        listTz2TimeFormat.setSummary("%s");

        ListPreference listTz2DateFormat = new ListPreference(getContext());
        addPreferenceToGroup(subCategoryGroup, listTz2DateFormat, KEY_TZ2_DATE_FORMAT, R.string.pref_date_format, changeListener);
        PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.DateFormat.class, listTz2DateFormat);
        listTz2DateFormat.setNegativeButtonText(null);
        listTz2DateFormat.setDialogTitle(R.string.revj_146);
        listTz2DateFormat.setSummary("%s");


        //Chrono Category
        PreferenceGroup chronoCategoryGroup = group;

        if (!(group instanceof PreferenceCategory)) {

            chronoCategoryGroup = new PreferenceCategory(getContext());
            chronoCategoryGroup.setKey(KEY_CHRONO_CATEGORY);
            chronoCategoryGroup.setTitle(R.string.pref_category_title_chrono);
            chronoCategoryGroup.setPersistent(false);
            ((PreferenceCategory) chronoCategoryGroup).setLayoutResource(R.layout.preference_category_combined_settings);
            group.addPreference(chronoCategoryGroup);
        }

        // Unlike the other lists, this one keeps the default dialog title and negative button.
        ListPreference listChronoDispFormat = new ListPreference(getContext());
        addPreferenceToGroup(chronoCategoryGroup, listChronoDispFormat, KEY_CHRONO_DISP_FORMAT, R.string.pref_chrono_disp_format, changeListener);
        PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.chronoDispFormat.class, listChronoDispFormat);
        listChronoDispFormat.setSummary("%s");

        SwitchPreferenceCompat chronoClear = new SwitchPreferenceCompat(getContext());
        addPreferenceToGroup(chronoCategoryGroup, chronoClear, KEY_CLEAR_CHRONO, R.string.pref_title_chrono_clear_after_sync, changeListener);
        chronoClear.setLayoutResource(R.layout.preference_switch);

        //Timer Category
        PreferenceGroup timerCategoryGroup = group;

        if (!(group instanceof PreferenceCategory)) {
            timerCategoryGroup = new PreferenceCategory(getContext());
            timerCategoryGroup.setKey(KEY_TIMER_CATEGORY);
            timerCategoryGroup.setTitle(R.string.pref_category_title_timer);
            timerCategoryGroup.setPersistent(false);
            ((PreferenceCategory) timerCategoryGroup).setLayoutResource(R.layout.preference_category_combined_settings);
            group.addPreference(timerCategoryGroup);
        }

        // The timer is entered as an interval whose display includes seconds.
        TimeIntervalPreference listTimerValue = new TimeIntervalPreference(getContext());
        addPreferenceToGroup(timerCategoryGroup, listTimerValue, KEY_TIMER_VALUE, R.string.pref_title_timer_time, changeListener);
        listTimerValue.setDialogMessage(R.string.dialog_title_enter_timer_value);
        listTimerValue.setFormatFlags(TimeIntervalPreference.FLAG_DISPLAY_SECONDS);
        // Allowed values run from WatchTime(0, 0, 0) to WatchTime(23, 59, 59). The same bounds are
        // used for both interval timers below.
        listTimerValue.setMaxValue(WatchTime.createInstance(23, 59, 59));
        listTimerValue.setMinValue(WatchTime.createInstance(0, 0, 0));

        // The single-timer and interval-timer end actions use the same TimerEndAction entries, but
        // each has its own key and dialog title.
        ListPreference listTimerEndAction = new ListPreference(getContext());
        addPreferenceToGroup(timerCategoryGroup, listTimerEndAction, KEY_TIMER_END_ACTION, R.string.pref_timer_end_action, changeListener);
        PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.TimerEndAction.class, listTimerEndAction);
        listTimerEndAction.setNegativeButtonText(null);
        listTimerEndAction.setDialogTitle(R.string.revj_149);
        listTimerEndAction.setSummary("%s");

        //Interval Timer Category
        PreferenceGroup intervalTimerCategoryGroup = group;

        if (!(group instanceof PreferenceCategory)) {

            intervalTimerCategoryGroup = new PreferenceCategory(getContext());
            intervalTimerCategoryGroup.setKey(KEY_INTERVAL_TIMER_CATEGORY);
            intervalTimerCategoryGroup.setTitle(R.string.pref_category_title_interval_timer);
            intervalTimerCategoryGroup.setPersistent(false);
            ((PreferenceCategory) intervalTimerCategoryGroup).setLayoutResource(R.layout.preference_category_combined_settings);
            group.addPreference(intervalTimerCategoryGroup);
        }

        // The two interval values are set up the same way as the single timer: the same dialog
        // message, seconds shown and the same 0,0,0 to 23,59,59 range.
        TimeIntervalPreference listIntervalTimer1Value = new TimeIntervalPreference(getContext());
        addPreferenceToGroup(intervalTimerCategoryGroup, listIntervalTimer1Value, KEY_INTERVAL_TIMER_1_VALUE, R.string.pref_title_interval_1_timer, changeListener);
        listIntervalTimer1Value.setDialogMessage(R.string.dialog_title_enter_timer_value);
        listIntervalTimer1Value.setFormatFlags(TimeIntervalPreference.FLAG_DISPLAY_SECONDS);
        listIntervalTimer1Value.setMaxValue(WatchTime.createInstance(23, 59, 59));
        listIntervalTimer1Value.setMinValue(WatchTime.createInstance(0, 0, 0));

        TimeIntervalPreference listIntervalTimer2Value = new TimeIntervalPreference(getContext());
        addPreferenceToGroup(intervalTimerCategoryGroup, listIntervalTimer2Value, KEY_INTERVAL_TIMER_2_VALUE, R.string.pref_title_interval_2_timer, changeListener);
        listIntervalTimer2Value.setDialogMessage(R.string.dialog_title_enter_timer_value);
        listIntervalTimer2Value.setFormatFlags(TimeIntervalPreference.FLAG_DISPLAY_SECONDS);
        listIntervalTimer2Value.setMaxValue(WatchTime.createInstance(23, 59, 59));
        listIntervalTimer2Value.setMinValue(WatchTime.createInstance(0, 0, 0));

        ListPreference intervalTimerEndAction = new ListPreference(getContext());
        addPreferenceToGroup(intervalTimerCategoryGroup, intervalTimerEndAction, KEY_INTERVAL_TIMER_END_ACTION, R.string.pref_interval_timer_end_action, changeListener);
        PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.TimerEndAction.class, intervalTimerEndAction);
        intervalTimerEndAction.setNegativeButtonText(null);
        intervalTimerEndAction.setDialogTitle(R.string.revj_151);
        intervalTimerEndAction.setSummary("%s");

        //Alarm Category
        PreferenceGroup alarmCategoryGroup = group;

        if (!(group instanceof PreferenceCategory)) {
            alarmCategoryGroup = new PreferenceCategory(getContext());
            alarmCategoryGroup.setKey(KEY_ALARM_CATEGORY);
            alarmCategoryGroup.setTitle(R.string.pref_category_alarm);
            alarmCategoryGroup.setPersistent(false);
            ((PreferenceCategory) alarmCategoryGroup).setLayoutResource(R.layout.preference_category_combined_settings);
            group.addPreference(alarmCategoryGroup);
        }

        // Each alarm gets three preferences: enable, time and frequency. Keys use the zero-based
        // index, while titles pass index + 1. For example, index 0 gets the key suffix "0" and is
        // titled as alarm 1.
        for (int alarmIndex = 0; alarmIndex < M053WatchParameters.NUM_ALARMS; alarmIndex++) {

            // All three preferences are created before any is added, so the enable listener can
            // capture final references to the time and frequency preferences that are added after
            // it.
            final SwitchPreferenceCompat alarmEnablePreference = new SwitchPreferenceCompat(getContext());
            final ListPreference alarmFrequencyPreference = new ListPreference(getContext());
            final WatchTimePreference watchTimePreference = new WatchTimePreference(getContext());


            addPreferenceToGroup(alarmCategoryGroup, alarmEnablePreference, KEY_ALARM_ENABLE + Integer.toString(alarmIndex), getContext().getString(R.string.pref_title_alarm_x_enable, alarmIndex + 1), new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    //The new value is true or false; the frequency and time preferences
                    //are shown only while the alarm is enabled

                    if (newValue != null && newValue instanceof Boolean) {
                        // The enable switch shows the time and frequency rows while it is on and
                        // hides them while it is off. setValues sets the same visibility when it
                        // loads the stored values.
                        alarmFrequencyPreference.setVisible((Boolean) newValue);
                        watchTimePreference.setVisible((Boolean) newValue);
                    }
                    return changeListener.onPreferenceChange(preference, newValue);
                }
            });
            alarmEnablePreference.setLayoutResource(R.layout.preference_switch);

            // The time preference is added before the frequency preference, so each alarm shows
            // enable, time and then frequency.
            addPreferenceToGroup(alarmCategoryGroup, watchTimePreference, KEY_ALARM_TIME + Integer.toString(alarmIndex), getContext().getString(R.string.pref_title_alarm_x_time, alarmIndex + 1), changeListener);
            watchTimePreference.setDialogTitle(getContext().getString(R.string.revj_153, alarmIndex + 1));

            addPreferenceToGroup(alarmCategoryGroup, alarmFrequencyPreference, KEY_ALARM_FREQUENCY + Integer.toString(alarmIndex), getContext().getString(R.string.pref_title_alarm_x_frequency, alarmIndex + 1), changeListener);
            PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.AlarmFrequency.class, alarmFrequencyPreference);
            alarmFrequencyPreference.setNegativeButtonText(null);
            alarmFrequencyPreference.setDialogTitle(getContext().getString(R.string.revj_154, alarmIndex + 1));
            alarmFrequencyPreference.setSummary("%s");
        }

        PreferenceGroup generalCategoryGroup = group;

        if (!(group instanceof PreferenceCategory)) {
            generalCategoryGroup = new PreferenceCategory(getContext());
            generalCategoryGroup.setKey(KEY_GENERAL_CATEGORY);
            generalCategoryGroup.setTitle(R.string.pref_category_title_general);
            generalCategoryGroup.setPersistent(false);
            ((PreferenceCategory) generalCategoryGroup).setLayoutResource(R.layout.preference_category_combined_settings);
            group.addPreference(generalCategoryGroup);
        }
        //Nfc
        NfcManager manager = (NfcManager) getContext().getSystemService(Context.NFC_SERVICE);
        // getDefaultAdapter returns null on a device without NFC. In that case neither NFC
        // preference is added, and setValues and readValues repeat this check before they look for
        // them.
        NfcAdapter adapter = manager.getDefaultAdapter();

        if (adapter != null) {
            ListPreference nfcSyncPreference = new ListPreference(getContext());
            addPreferenceToGroup(generalCategoryGroup, nfcSyncPreference, KEY_NFC_SYNC, R.string.pref_title_nfc_sync, changeListener);
            PreferenceHelper.setEntriesFromEnum(getContext(), M053WatchParameters.NfcSync.class, nfcSyncPreference);
            nfcSyncPreference.setDialogTitle(R.string.title_setting_nfc_sync);
            nfcSyncPreference.setNegativeButtonText(null);
            nfcSyncPreference.setSummary("%s");

            SwitchPreferenceCompat nfcPreference = new SwitchPreferenceCompat(getContext());
            addPreferenceToGroup(generalCategoryGroup, nfcPreference, KEY_NFC, R.string.pref_title_nfc_status, changeListener);
            nfcPreference.setLayoutResource(R.layout.preference_switch);
        }

        // The hourly chime, button beep and night mode switches are added to the general category
        // on every device.
        SwitchPreferenceCompat hourlyChimePreference = new SwitchPreferenceCompat(getContext());
        addPreferenceToGroup(generalCategoryGroup, hourlyChimePreference, KEY_HOURLY_CHIME, R.string.pref_title_hourly_chime_enable, changeListener);
        hourlyChimePreference.setLayoutResource(R.layout.preference_switch);

        SwitchPreferenceCompat buttonBeepPreference = new SwitchPreferenceCompat(getContext());
        addPreferenceToGroup(generalCategoryGroup, buttonBeepPreference, KEY_BUTTON_BEEP, R.string.pref_title_button_beep_enable, changeListener);
        buttonBeepPreference.setLayoutResource(R.layout.preference_switch);

        SwitchPreferenceCompat nightModePreference = new SwitchPreferenceCompat(getContext());
        addPreferenceToGroup(generalCategoryGroup, nightModePreference, KEY_NIGHT_MODE, R.string.pref_title_night_mode_enable, changeListener);
        nightModePreference.setLayoutResource(R.layout.preference_switch);

        return 1;
    }

    @Override
    public void setToDefaults(PreferenceGroup group, Object options) {

    }

    /**
     * Fills the preferences that are present from activityDataObject, or from a default instance
     * when it is null. Each key is looked up, and a setting is skipped when its preference is
     * missing or, for most enum and time-zone values, when the value is null. Visibility of the
     * time-zone, alarm-time and alarm-frequency rows is recomputed here to match the state the
     * listeners would produce.
     */
    @Override
    public void setValues(@NonNull PreferenceGroup group, @NonNull ActivityDataObject activityDataObject) {

        // An object that is not WatchParameters leaves every preference unchanged.
        if (activityDataObject != null && !(activityDataObject instanceof WatchParameters))
            return;

        M053WatchParameters parameters;

        // A null object produces defaults built for this watch's name. This branch runs even
        // though the parameter is marked @NonNull.
        if (activityDataObject == null)
            parameters = M053WatchParameters.createDefaultInstance(getWatchID().getWatchName(), getContext());
        else
            parameters = M053WatchParameters.wrapInstance((WatchParameters) activityDataObject);

        // Switch values are applied only after an instanceof check. List values are cast to
        // ListPreference without a check, and each is skipped only when the preference is missing
        // or the stored enum is null.
        Preference preference = group.findPreference(KEY_CLEAR_CHRONO);

        if (preference != null && preference instanceof SwitchPreferenceCompat)
            ((SwitchPreferenceCompat) preference).setChecked(parameters.isClearChronoEnabled());

        preference = group.findPreference(KEY_ACTIVITY_SENSOR);

        if (preference != null && preference instanceof SwitchPreferenceCompat)
            ((SwitchPreferenceCompat) preference).setChecked(parameters.isActivitySensorEnabled());

        preference = group.findPreference(KEY_ACEL_SENSITIVITY);

        // When the enum value is null, the list keeps whatever value it already had.
        if (preference != null && parameters.getAcelSensitivity() != null)
            ((ListPreference) preference).setValue(parameters.getAcelSensitivity().name());

        preference = group.findPreference(KEY_GOAL_TRACKING);

        if (preference != null && parameters.getGoalTracking() != null)
            ((ListPreference) preference).setValue(parameters.getGoalTracking().name());

        preference = group.findPreference(KEY_CHRONO_DISP_FORMAT);

        if (preference != null && parameters.getChrDispFormatFormat() != null)
            ((ListPreference) preference).setValue(parameters.getChrDispFormatFormat().name());


        preference = group.findPreference(KEY_TZ1_TIME_FORMAT);

        if (preference != null && parameters.getTZ1TimeFormat() != null)
            ((ListPreference) preference).setValue(parameters.getTZ1TimeFormat().name());

        preference = group.findPreference(KEY_TZ1_DATE_FORMAT);

        if (preference != null && parameters.getTZ1DateFormat() != null)
            ((ListPreference) preference).setValue(parameters.getTZ1DateFormat().name());

        // The sync mode is read once here, then used both to select the list entry and to decide
        // the time-zone row's visibility below.
        M053WatchParameters.TimeSyncMode timeSyncMode = parameters.getTZ2SyncMode();
        preference = group.findPreference(KEY_TZ2_SYNC_MODE);

        if (preference != null && timeSyncMode != null)
            ((ListPreference) preference).setValue(timeSyncMode.name());

        preference = group.findPreference(KEY_TZ2_TIME_ZONE);

        // The time zone's value is set only when the parameters carry a time zone. Its visibility
        // always follows the same TIME_ZONE rule used by the sync mode listener.
        if (preference != null && parameters.getTZ2TimeZone() != null) {
            ((TimeZonePreference) preference).setValue(parameters.getTZ2TimeZone());
        }
        // Visibility is applied even when the time zone itself is null. A null sync mode hides the
        // row, because TIME_ZONE.equals(null) is false.
        if (preference != null)
            preference.setVisible(M053WatchParameters.TimeSyncMode.TIME_ZONE.equals(timeSyncMode));
        preference = group.findPreference(KEY_TZ2_TIME_FORMAT);

        if (preference != null && parameters.getTZ2TimeFormat() != null)
            ((ListPreference) preference).setValue(parameters.getTZ2TimeFormat().name());

        preference = group.findPreference(KEY_TZ2_DATE_FORMAT);

        if (preference != null && parameters.getTZ2DateFormat() != null)
            ((ListPreference) preference).setValue(parameters.getTZ2DateFormat().name());

        preference = group.findPreference(KEY_TIMER_VALUE);

        // Time intervals are passed through without a null check, unlike the enum values.
        if (preference != null && preference instanceof TimeIntervalPreference)
            ((TimeIntervalPreference) preference).setTimeInterval(parameters.getTimerValue());

        preference = group.findPreference(KEY_TIMER_END_ACTION);

        if (preference != null && parameters.getTimerEndAction() != null)
            ((ListPreference) preference).setValue(parameters.getTimerEndAction().name());

        preference = group.findPreference(KEY_INTERVAL_TIMER_1_VALUE);

        if (preference != null && preference instanceof TimeIntervalPreference)
            ((TimeIntervalPreference) preference).setTimeInterval(parameters.getIntervalTimer1Value());

        preference = group.findPreference(KEY_INTERVAL_TIMER_2_VALUE);

        if (preference != null && preference instanceof TimeIntervalPreference)
            ((TimeIntervalPreference) preference).setTimeInterval(parameters.getIntervalTimer2Value());

        preference = group.findPreference(KEY_INTERVAL_TIMER_END_ACTION);

        if (preference != null && parameters.getIntervalTimerEndAction() != null)
            ((ListPreference) preference).setValue(parameters.getIntervalTimerEndAction().name());

        // For each alarm index, the same suffix used in addPreferences rebuilds that alarm's keys.
        for (int alarmIndex = 0; alarmIndex < M053WatchParameters.NUM_ALARMS; alarmIndex++) {

            preference = group.findPreference(KEY_ALARM_ENABLE + Integer.toString(alarmIndex));

            if (preference != null && preference instanceof SwitchPreferenceCompat)
                ((SwitchPreferenceCompat) preference).setChecked(parameters.isAlarmEnabled(alarmIndex));

            preference = group.findPreference(KEY_ALARM_TIME + Integer.toString(alarmIndex));

            if (preference != null && preference instanceof WatchTimePreference) {
                ((WatchTimePreference) preference).setTime(parameters.getAlarmTime(alarmIndex));
                // Visibility follows the enable flag here, the same as the enable switch's
                // listener. A time row whose preference is not a WatchTimePreference is neither
                // filled nor shown or hidden.
                preference.setVisible(parameters.isAlarmEnabled(alarmIndex));
            }

            preference = group.findPreference(KEY_ALARM_FREQUENCY + Integer.toString(alarmIndex));

            // The frequency row's visibility is updated only when the alarm has a frequency. With
            // a null frequency, both its value and its visibility stay as they were.
            if (preference != null && parameters.getAlarmFrequency(alarmIndex) != null) {
                ((ListPreference) preference).setValue(parameters.getAlarmFrequency(alarmIndex).name());
                preference.setVisible(parameters.isAlarmEnabled(alarmIndex));
            }
        }

        preference = group.findPreference(KEY_BUTTON_BEEP);

        if (preference != null && preference instanceof SwitchPreferenceCompat)
            ((SwitchPreferenceCompat) preference).setChecked(parameters.isButtonBeepEnabled());

        preference = group.findPreference(KEY_NIGHT_MODE);

        if (preference != null && preference instanceof SwitchPreferenceCompat)
            ((SwitchPreferenceCompat) preference).setChecked(parameters.isNightModeEnabled());

        //NFC preferences exist only when the device has an NFC adapter
        NfcManager manager = (NfcManager) getContext().getSystemService(Context.NFC_SERVICE);
        // This repeats the adapter check from addPreferences, so the NFC keys are looked up only
        // on devices where those preferences can exist.
        NfcAdapter adapter = manager.getDefaultAdapter();

        if (adapter != null) {
            preference = group.findPreference(KEY_NFC);

            if (preference != null && preference instanceof SwitchPreferenceCompat)
                ((SwitchPreferenceCompat) preference).setChecked(parameters.isNFCStatusEnabled());

            preference = group.findPreference(KEY_NFC_SYNC);

            if (preference != null && parameters.getNfcSync() != null)
                ((ListPreference) preference).setValue(parameters.getNfcSync().name());
        }

        // The hourly chime is filled last. It needs no visibility handling because it is added on
        // every device.
        preference = group.findPreference(KEY_HOURLY_CHIME);

        if (preference != null && preference instanceof SwitchPreferenceCompat)
            ((SwitchPreferenceCompat) preference).setChecked(parameters.isHourlyChimeEnabled());
    }

    /**
     * Copies the current preference values into a Builder seeded from activityDataObject and
     * returns the built result. It returns null when activityDataObject is null.
     */
    @Override
    public ActivityDataObject readValues(@NonNull PreferenceGroup group, @Nullable ActivityDataObject activityDataObject) {

        // The object must be an M053WatchParameters or null; any other type fails this cast.
        M053WatchParameters watchParameters = (M053WatchParameters) activityDataObject;

        if (watchParameters == null)
            return null;

        // Seeding the builder from the existing parameters means that a missing preference or a
        // null value leaves that field at its previous value.
        M053WatchParameters.Builder builder = new M053WatchParameters.Builder(watchParameters);

        ListPreference listPreference = (ListPreference) group.findPreference(KEY_ACEL_SENSITIVITY);

        // valueOf reverses the name() written by setValues. A stored value that is not a constant
        // name throws IllegalArgumentException.
        if (listPreference != null && listPreference.getValue() != null)
            builder.setAcelSensitivity(M053WatchParameters.AcelSensitivity.valueOf(listPreference.getValue()));

        Preference preference = group.findPreference(KEY_ACTIVITY_SENSOR);

        if (preference != null && preference instanceof SwitchPreferenceCompat)
            builder.setActivitySensorEnable(((SwitchPreferenceCompat) preference).isChecked());

        listPreference = (ListPreference) group.findPreference(KEY_GOAL_TRACKING);

        if (listPreference != null && listPreference.getValue() != null)
            builder.setGoalTracking(M053WatchParameters.GoalTracking.valueOf(listPreference.getValue()));

        listPreference = (ListPreference) group.findPreference(KEY_CHRONO_DISP_FORMAT);

        if (listPreference != null && listPreference.getValue() != null)
            builder.setCHRDispFormat(M053WatchParameters.chronoDispFormat.valueOf(listPreference.getValue()));

        preference = group.findPreference(KEY_CLEAR_CHRONO);

        if (preference != null && preference instanceof SwitchPreferenceCompat)
            builder.setClearChrono(((SwitchPreferenceCompat) preference).isChecked());

        listPreference = (ListPreference) group.findPreference(KEY_TZ1_TIME_FORMAT);

        if (listPreference != null && listPreference.getValue() != null)
            builder.setTZ1TimeFormat(M053WatchParameters.TimeFormat.valueOf(listPreference.getValue()));

        listPreference = (ListPreference) group.findPreference(KEY_TZ1_DATE_FORMAT);

        if (listPreference != null && listPreference.getValue() != null)
            builder.setTZ1DateFormat(M053WatchParameters.DateFormat.valueOf(listPreference.getValue()));

        listPreference = (ListPreference) group.findPreference(KEY_TZ2_SYNC_MODE);

        if (listPreference != null && listPreference.getValue() != null)
            builder.setTZ2SyncMode(M053WatchParameters.TimeSyncMode.valueOf(listPreference.getValue()));

        // The time zone is read even while its row is hidden, so the value last set or chosen is
        // kept when the sync mode is not TIME_ZONE.
        TimeZonePreference timeZonePreference = (TimeZonePreference) group.findPreference(KEY_TZ2_TIME_ZONE);

        if (timeZonePreference != null && timeZonePreference.getValue() != null)
            builder.setTZ2TimeZone(timeZonePreference.getValue());

        listPreference = (ListPreference) group.findPreference(KEY_TZ2_TIME_FORMAT);

        if (listPreference != null && listPreference.getValue() != null)
            builder.setTZ2TimeFormat(M053WatchParameters.TimeFormat.valueOf(listPreference.getValue()));

        listPreference = (ListPreference) group.findPreference(KEY_TZ2_DATE_FORMAT);

        if (listPreference != null && listPreference.getValue() != null)
            builder.setTZ2DateFormat(M053WatchParameters.DateFormat.valueOf(listPreference.getValue()));

        // The timer and both interval values are copied only when the preference holds a non-null
        // interval.
        TimeIntervalPreference timeInterval = (TimeIntervalPreference) group.findPreference(KEY_TIMER_VALUE);

        if (timeInterval != null && timeInterval.getTimeInterval() != null)
            builder.setTimerValue(timeInterval.getTimeInterval());

        listPreference = (ListPreference) group.findPreference(KEY_TIMER_END_ACTION);

        if (listPreference != null && listPreference.getValue() != null)
            builder.setTimerEndAction(M053WatchParameters.TimerEndAction.valueOf(listPreference.getValue()));

        timeInterval = (TimeIntervalPreference) group.findPreference(KEY_INTERVAL_TIMER_1_VALUE);

        if (timeInterval != null && timeInterval.getTimeInterval() != null)
            builder.setIntervalTimer1Value(timeInterval.getTimeInterval());

        timeInterval = (TimeIntervalPreference) group.findPreference(KEY_INTERVAL_TIMER_2_VALUE);

        if (timeInterval != null && timeInterval.getTimeInterval() != null)
            builder.setIntervalTimer2Value(timeInterval.getTimeInterval());

        listPreference = (ListPreference) group.findPreference(KEY_INTERVAL_TIMER_END_ACTION);

        if (listPreference != null && listPreference.getValue() != null)
            builder.setIntervalTimerEndAction(M053WatchParameters.TimerEndAction.valueOf(listPreference.getValue()));


        //Buttons
        preference = group.findPreference(KEY_BUTTON_BEEP);

        if (preference != null && preference instanceof SwitchPreferenceCompat)
            builder.setButtonBeepEnable(((SwitchPreferenceCompat) preference).isChecked());

        preference = group.findPreference(KEY_NIGHT_MODE);

        if (preference != null && preference instanceof SwitchPreferenceCompat)
            builder.setNightModeEnable(((SwitchPreferenceCompat) preference).isChecked());

        //NFC preferences exist only when the device has an NFC adapter
        NfcManager manager = (NfcManager) getContext().getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();

        // With no NFC adapter, the NFC fields are never touched and keep the values from the
        // seeded builder.
        if (adapter != null) {

            preference = group.findPreference(KEY_NFC);

            if (preference != null && preference instanceof SwitchPreferenceCompat)
                builder.setNFCStatus(((SwitchPreferenceCompat) preference).isChecked());

            listPreference = (ListPreference) group.findPreference(KEY_NFC_SYNC);

            if (listPreference != null && listPreference.getValue() != null)
                builder.setNfcSync(M053WatchParameters.NfcSync.valueOf(listPreference.getValue()));
        }

        preference = group.findPreference(KEY_HOURLY_CHIME);

        if (preference != null && preference instanceof SwitchPreferenceCompat)
            builder.setHourlyChimeEnable(((SwitchPreferenceCompat) preference).isChecked());

        //Alarms
        for (int alarmIndex = 0; alarmIndex < M053WatchParameters.NUM_ALARMS; alarmIndex++) {

            // Alarm keys are rebuilt with the same zero-based index suffix. The enable flag, time
            // and frequency are read whether or not their rows are currently visible.
            preference = group.findPreference(KEY_ALARM_ENABLE + Integer.toString(alarmIndex));

            if (preference != null && preference instanceof SwitchPreferenceCompat)
                builder.setAlarmEnabled(alarmIndex, ((SwitchPreferenceCompat) preference).isChecked());

            WatchTimePreference timePrefernece = (WatchTimePreference) group.findPreference(KEY_ALARM_TIME + Integer.toString(alarmIndex));

            if (timePrefernece != null && timePrefernece.getTime() != null)
                builder.setAlarmTime(alarmIndex, timePrefernece.getTime());

            listPreference = (ListPreference) group.findPreference(KEY_ALARM_FREQUENCY + Integer.toString(alarmIndex));

            if (listPreference != null && listPreference.getValue() != null)
                builder.setAlarmFrequency(alarmIndex, M053WatchParameters.AlarmFrequency.valueOf(listPreference.getValue()));
        }
        // Fields that were not set above come from the parameters the builder was seeded with.
        return builder.build();
    }

    /**
     * Returns the selected sync mode parsed from its constant name. It returns null when the
     * preference is absent or has no value.
     */
    private M053WatchParameters.TimeSyncMode readTZ2SyncModePref(PreferenceGroup group) {

        ListPreference listPreference = (ListPreference) group.findPreference(KEY_TZ2_SYNC_MODE);
        return (listPreference == null || listPreference.getValue() == null) ? null : M053WatchParameters.TimeSyncMode.valueOf(listPreference.getValue());
    }

}
