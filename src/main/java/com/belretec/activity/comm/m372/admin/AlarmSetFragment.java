/*
 * Lets the user edit one watch alarm, slot 0 of the watch parameters, through a single full-screen
 * alarm preference. loadAdo fetches the stored parameters for the current watch and, if none
 * exist, builds a default set from its model number and name. The provider's setValues pushes that
 * object's slot-0 time and enable state into the preference. readValues copies the same object and
 * overwrites only slot 0's time and mode. saveAdo writes the result back to the database and
 * reports success or failure through the save callback.
 */
package com.belretec.activity.comm.m372.admin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.util.Log;
import android.widget.Toast;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M3xxWatchParameters;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.parameters.AlarmMode;
import com.belretec.activity.data.parameters.AlarmParamsSource;
import com.belretec.activity.data.parameters.AlarmsParamsBuilder;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.settings.AdoPreferenceProvider;
import com.belretec.activity.settings.BaseAdoDbSettingsFragment;
import com.belretec.activity.settings.BaseAdoSettingsFragment;
import com.belretec.activity.settings.preferences.AlarmPreference;
import com.belretec.activity.time.WatchTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for setting the single device alarm.
 */
public class AlarmSetFragment extends BaseAdoDbSettingsFragment {

    /**
     * Time shown in the preference when the parameters hold no time for alarm slot 0.
     */
    public static final WatchTime DEFAULT_ALARM_TIME = WatchTime.createInstance(10,0,0);

    private static final String LOG_TAG = AlarmSetFragment.class.getSimpleName();

    // The ID for the one alarm that we have.
    private static final String KEY_ALARM = "com.belretec.activity.comm.m372.admin.AlarmSetFragment.KEY_ALARM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onResume, so the title is restored each time the fragment returns
        // to the front.
        getActivity().setTitle(R.string.title_set_alarm);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.title_set_alarm);
        LogAppState.Log(getContext(), this.getClass().getSimpleName());
    }

    @Override
    protected List<AdoPreferenceProvider> getPreferenceProviders() {
        final List<AdoPreferenceProvider> providers = new ArrayList<>();
        providers.add(new PreferenceProvider());
        return providers;
    }

    @Override
    protected void loadAdo(final AdoPreferenceProvider provider, final BaseAdoSettingsFragment.AdoLoadCallback callback) {
        // With no current watch, nothing is loaded and neither callback method is called.
        final WatchID watchId = getWatchID();
        if ( watchId!=null ) {
            getActivityDatabase().getWatchParameters(watchId.getWatchName(), new ActivityDatabase.WatchParametersCallback() {
                @Override
                public void onSuccess(WatchParameters params) {
                    // A null result means nothing is stored for this watch. A default instance is
                    // built from the watch's model number and name, so later code can cast the
                    // loaded object to M3xxWatchParameters.
                    M3xxWatchParameters adoParams =
                            params==null ?
                                    M3xxWatchParameters.createDefaultInstance(watchId.getModelNumber(), watchId.getWatchName()) :
                                    M3xxWatchParameters.wrapInstance(params);
                    callback.onAdoLoaded(adoParams);
                }

                @Override
                public void onFailure(String msg, int resultCode) {
                    callback.onFailure(msg, resultCode);
                }
            });
        }
    }

    @Override
    protected void saveAdo(final AdoPreferenceProvider provider, final ActivityDataObject ado,
                           final BaseAdoSettingsFragment.AdoSaveCallback callback) {
        getActivityDatabase().putDataObject(ado, true, new ActivityDatabase.DataObjectCallback() {
            @Override
            public void onCompleted(ActivityDataObject obj) {
                callback.onAdoSaved();
            }

            @Override
            public void onFailure(String msg) {
                Log.e(LOG_TAG, "--- parameter save failed, msg=" + msg);
                // DataObjectCallback gives only a message on failure, so 0 is passed as the result
                // code.
                callback.onFailure(msg, 0);
            }
        });
    }

    @Override
    protected void showDirtyMessage() {
        Toast.makeText(getContext(), R.string.toast_must_sync_for_alarm, Toast.LENGTH_LONG).show();
    }

    /**
     * Concrete preference provider private inner class.
     */
    private class PreferenceProvider implements  AdoPreferenceProvider {
        @Override
        public CharSequence getCategoryTitle() {
            return null;
        }

        @Override
        public int addPreferences(PreferenceGroup prefGroup, Formatter fmt, Preference.OnPreferenceChangeListener changeListener) {
            AlarmPreference alarm = new AlarmPreference(getContext());
            alarm.setTitle(getContext().getString(R.string.pref_title_alarm));
            alarm.setKey(KEY_ALARM);
            alarm.setPersistent(false);
            alarm.setOnPreferenceChangeListener(changeListener);
            alarm.setLayoutResource(R.layout.preference_alarm_setting_full_screen);
            prefGroup.addPreference(alarm);
            return 1;
        }


        @Override
        public void setToDefaults(PreferenceGroup prefGroup, Object options) {
            // No defaults to set here.
        }

        @Override
        public ActivityDataObject getDefaults(Object options) {
            // No defaults object is supplied; the fallback for a missing alarm time comes from
            // DEFAULT_ALARM_TIME in setValues.
            return null;
        }

        @Override
        public void setValues(@NonNull PreferenceGroup prefGroup, @Nullable ActivityDataObject setAdo) {
            // Update alarms to reflect the param.
            if ( setAdo!=null && setAdo instanceof M3xxWatchParameters && setAdo instanceof AlarmParamsSource ) {
                M3xxWatchParameters watchParams = (M3xxWatchParameters) setAdo;
                Preference pref = prefGroup.findPreference(KEY_ALARM);
                if ( pref!=null && pref instanceof AlarmPreference ) {
                    // Index 0 is the only alarm slot this screen reads or writes.
                    WatchTime t = ((AlarmParamsSource) watchParams).getAlarmTime(0);
                    if ( t==null ) {
                        t = DEFAULT_ALARM_TIME;
                    }
                    // Only ARMED_REPEATING shows as enabled; every other mode, including
                    // ARMED_ONE_SHOT, shows as disabled. readValues writes DISARMED for a
                    // disabled alarm, so a load-save round trip keeps the same state.
                    final boolean enabled = AlarmMode.ARMED_REPEATING.equals(((AlarmParamsSource) watchParams).getAlarmMode(0));
                    ((AlarmPreference) pref).setAlarmTime(t, enabled);
                }
            }
        }

        @Override
        public ActivityDataObject readValues(@NonNull PreferenceGroup prefGroup, @Nullable ActivityDataObject setAdo) {
            M3xxWatchParameters retval = null;
            if (setAdo!=null) {
                M3xxWatchParameters.Builder builder = ((M3xxWatchParameters) setAdo).getCopyBuilder();
                AlarmPreference pref = (AlarmPreference) prefGroup.findPreference(KEY_ALARM);
                if ( pref!=null ) {
                    ((AlarmsParamsBuilder) builder).setAlarmTime(0, pref.getAlarmTime());
                    ((AlarmsParamsBuilder) builder).setAlarmMode(0,
                            pref.isAlarmEnabled() ?
                                    AlarmMode.ARMED_REPEATING :
                                    AlarmMode.DISARMED);
                }
                retval = builder.build();
            }
            return retval;
        }

        @Override
        public void onPreferenceChanged(PreferenceGroup prefGroup, Preference pref) {
        }
    }

}
