/*
 * Builds, fills and reads back the M328 watch settings: a subdial-mode list, a second-hand-mode
 * list, alarm and activity-sensor values, and, when background sync is available, an entry that
 * opens a separate sync screen. addPreferences adds the two lists before calling the base class,
 * and then adds the sync launcher. setValues copies an M328WatchParameters into whichever of these
 * preferences the group holds. readValues builds a new M328WatchParameters from the group. Both
 * hand the remaining fields to the base class through super.setValues and addToBuilder.
 */
package com.belretec.activity.comm.m372.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M328WatchParameters;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.parameters.AlarmMode;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.PreferenceHelper;
import com.belretec.activity.settings.WatchParametersSettingsFragment;
import com.belretec.activity.settings.preferences.AlarmPreference;
import com.belretec.activity.settings.preferences.ExtendedListPreference;
import com.belretec.activity.settings.preferences.FragmentSwitcherPreference;
import com.belretec.activity.time.WatchTime;

public class M328ParametersPreferenceProvider extends M3xxParametersPreferenceProvider {

    /**
     * Each key is looked up with findPreference. This class adds preferences only under
     * KEY_SUBDIAL_MODE, KEY_SECOND_HAND_MODE and KEY_AUTO_SYNC; the alarm and sensor branches act
     * only if the group already holds preferences under KEY_ALARM or KEY_ACTIVITY_SENSOR.
     */
    private static final String KEY_AUTO_SYNC = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_AUTO_SYNC";
    private static final String KEY_SUBDIAL_MODE = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_SUBDIAL_MODE";
    private static final String KEY_SECOND_HAND_MODE = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_SECOND_HAND_MODE";
    private static final String KEY_ALARM = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_ALARM";
    private static final String KEY_ACTIVITY_SENSOR = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_ACTIVITY_SENSOR";

    public M328ParametersPreferenceProvider(Context context, WatchID watchID) {
        super(context, watchID);
    }

    @Override
    public int addPreferences(
            PreferenceGroup targetGroup,
            Formatter helper,
            Preference.OnPreferenceChangeListener changeListener) {

        //subdial mode
        ExtendedListPreference subdial = new ExtendedListPreference(getContext());
        addPreferenceToGroup(targetGroup, subdial, KEY_SUBDIAL_MODE, R.string.pref_title_subdial_mode_m328, changeListener);
        // readValues turns the stored value back into an enum with valueOf, so each entry value
        // must be a SubDialMode constant name; any other string throws IllegalArgumentException
        // there.
        PreferenceHelper.setEntriesFromEnum(getContext(), M328WatchParameters.SubDialMode.class, subdial);
        subdial.setSummary("%s");
        subdial.setDialogTitle(R.string.pref_message_m328_subdial_mode);

        //second hand mode
        ExtendedListPreference secondHandMode = new ExtendedListPreference(getContext());
        addPreferenceToGroup(targetGroup, secondHandMode, KEY_SECOND_HAND_MODE, R.string.pref_title_second_hand_mode, changeListener);
        PreferenceHelper.setEntriesFromEnum(getContext(), M328WatchParameters.SecondHandMode.class, secondHandMode);
        secondHandMode.setSummary("%s");
        secondHandMode.setDialogTitle(R.string.pref_message_m328_second_hand_mode);

        // Keeps the base class's count so the total below can add this class's own preferences to
        // it.
        int numPreferences = super.addPreferences(targetGroup, helper, changeListener);

        if(FeatureManager.getInstance().isBackgroundSyncAvailable(getContext())) {

            FragmentSwitcherPreference fragmentLauncher = new FragmentSwitcherPreference(getContext());
            fragmentLauncher.setTitle(R.string.pref_title_syncing);
            fragmentLauncher.setKey(KEY_AUTO_SYNC);
            // Not persisted, so tapping it only opens the target fragment and stores no value in
            // shared preferences.
            fragmentLauncher.setPersistent(false);
            fragmentLauncher.setLayoutResource(R.layout.preference_user_profile_item_setting);
            fragmentLauncher.setTargetFragmentClass(WatchParametersSettingsFragment.class);
            // The arguments name the shared M3xxAutoSyncPreferenceProvider class as the provider
            // for the sub-screen, together with this watch's ID and the screen title.
            fragmentLauncher.setTargetArgs(WatchParametersSettingsFragment.createArgs(
                    M3xxAutoSyncPreferenceProvider.class,
                    getWatchID(),
                    getContext().getString(R.string.pref_title_syncing)));

            targetGroup.addPreference(fragmentLauncher);
        }

        // Adds a fixed 4 to the base count, whether or not the sync launcher was added above.
        return numPreferences + 4;
    }

    @Override
    public void setValues(@NonNull PreferenceGroup preferenceGroup, @NonNull ActivityDataObject setAdo) {

        // Any other data type is ignored entirely, including the base-class fields, because
        // super.setValues is only reached inside this branch.
        if(setAdo instanceof M328WatchParameters) {
            M328WatchParameters data = (M328WatchParameters)setAdo;

            Preference pref;

            // subdial mode
            pref = preferenceGroup.findPreference(KEY_SUBDIAL_MODE);
            if (pref != null)
            {
                // A null mode leaves the list on its current selection rather than clearing it.
                if (data.getSubdialMode() != null) {
                    ((ExtendedListPreference) pref).setValue(data.getSubdialMode().name());
                }
            }

            // seconds hand mode
            pref = preferenceGroup.findPreference(KEY_SECOND_HAND_MODE);
            if (pref != null)
            {
                if (data.getSecondHandMode() != null) {
                    ((ExtendedListPreference) pref).setValue(data.getSecondHandMode().name());
                }
            }

            // alarm
            pref = preferenceGroup.findPreference(KEY_ALARM);
            if (pref != null && pref instanceof AlarmPreference)
            {
                // Only alarm slot 0 is shown. A missing time falls back to
                // WatchTime.createInstance(10, 0, 0). The switch shows on only for
                // ARMED_REPEATING, so any other mode, or a null mode, shows it off.
                WatchTime time = data.getAlarmTime(0);
                if (time == null)
                {
                    time = WatchTime.createInstance(10, 0, 0);
                }
                ((AlarmPreference) pref).setAlarmTime(time,  AlarmMode.ARMED_REPEATING.equals(data.getAlarmMode(0)));
            }

            // activity sensor enable
            pref = preferenceGroup.findPreference(KEY_ACTIVITY_SENSOR);
            if (pref != null && pref instanceof SwitchPreferenceCompat) {
                SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) pref;
                switchPref.setChecked(data.getActivitySensorEnabled());
            }

            // Runs last, so the base class fills its own preferences from the same object.
            super.setValues(preferenceGroup, data);
        }
    }

    @Override
    public ActivityDataObject readValues(@NonNull PreferenceGroup preferenceGroup,
                                         @Nullable ActivityDataObject setAdo) {
        // Seeds the builder from setAdo, so fields with no matching preference keep setAdo's
        // values. The cast throws ClassCastException if setAdo is another ActivityDataObject type.
        M328WatchParameters.Builder builder = new M328WatchParameters.Builder((M328WatchParameters) setAdo);
        Preference pref;

        // subdial mode
        pref = preferenceGroup.findPreference(KEY_SUBDIAL_MODE);
        if (pref != null) {
            ExtendedListPreference dialPref = (ExtendedListPreference) pref;
            // A null value skips the setter and keeps the builder's seeded mode. A value that is
            // not a constant name makes valueOf throw.
            if (dialPref.getValue() != null) {
                builder.setSubdialMode(M328WatchParameters.SubDialMode.valueOf(dialPref.getValue()));
            }
        }

        // second hand mode
        pref = preferenceGroup.findPreference(KEY_SECOND_HAND_MODE);
        if (pref != null) {
            ExtendedListPreference dialPref = (ExtendedListPreference) pref;
            if (dialPref.getValue() != null) {
                builder.setSecondHandMode(M328WatchParameters.SecondHandMode.valueOf(dialPref.getValue()));
            }
        }

        // alarm
        pref = preferenceGroup.findPreference(KEY_ALARM);
        if (pref != null)
        {
            // Cast without an instanceof check, unlike setValues, so a preference of another type
            // under this key throws ClassCastException.
            AlarmPreference alarm = (AlarmPreference) pref;
            builder.setAlarmTime(0, alarm.getAlarmTime());
            // Switched off writes DISARMED, which setValues shows as off again.
            builder.setAlarmMode(0,  alarm.isAlarmEnabled() ? AlarmMode.ARMED_REPEATING : AlarmMode.DISARMED);
        }

        // activity sensor enable
        pref = preferenceGroup.findPreference(KEY_ACTIVITY_SENSOR);
        if (pref != null && pref instanceof SwitchPreferenceCompat)
        {
            SwitchPreferenceCompat sensorSwitch = (SwitchPreferenceCompat)pref;
            builder.setActivitySensorEnable(sensorSwitch.isChecked());
        }

        // Lets the base class write its own preference values into the same builder before it is
        // built.
        addToBuilder(preferenceGroup, builder);

        return builder.build();
    }
}
