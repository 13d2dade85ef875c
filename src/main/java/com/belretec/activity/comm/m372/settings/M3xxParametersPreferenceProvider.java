/*
 * Base provider for M3xx watch parameters. It adds three non-persistent rows to a group: a
 * sleep-tracking-period list, an accelerometer sensitivity list and a distance adjustment picker
 * limited to -25..25. Each row forwards changes to the caller's listener. setValues copies an
 * M3xxWatchParameters into the rows by key, and addToBuilder copies the rows back into a builder.
 * Subclasses build their own result in readValues and call addToBuilder so these three fields are
 * included. Rows that are missing from the group are skipped in both directions.
 */
package com.belretec.activity.comm.m372.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.util.Log;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M3xxWatchParameters;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.BaseAdoPreferenceProvider;
import com.belretec.activity.settings.PreferenceHelper;
import com.belretec.activity.settings.preferences.DistanceAdjustmentPreference;
import com.belretec.activity.settings.preferences.ExtendedListPreference;
import com.belretec.utility.lang.EnumUtilities;

public abstract class M3xxParametersPreferenceProvider extends BaseAdoPreferenceProvider
{
    private static final String LOG_TAG = M3xxParametersPreferenceProvider.class.getSimpleName();
    /**
     * These keys tie the rows created in addPreferences to the lookups in setValues and
     * addToBuilder, so all three places must use the same constants.
     */
    private static final String KEY_SLEEP_TRACKING_PERIOD = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_SLEEP_TRAKING_PERIOD";
    private static final String KEY_ACEL_SENSITIVITY = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_ACEL_SENSITIVITY";
    private static final String KEY_DISTANCE_ADJUSTMENT = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_DISTANCE_ADJUSTMENT";
    
    /**
     * Bounds shared by the picker's limits and by constrainDistanceAdjustment.
     */
    private static int MAX_DISTANCE_ADJUSTMENT = 25;
    private static int MIN_DISTANCE_ADJUSTMENT = -25;
    
    public M3xxParametersPreferenceProvider(Context context, WatchID watchID)
    {
        super(context, watchID);
    }

    @Override
    public CharSequence getCategoryTitle()
    {
        return getContext().getText(R.string.pref_title_watch_parameters);
    }

    @Override
    public int addPreferences(PreferenceGroup group, Formatter formatter, Preference.OnPreferenceChangeListener changeListener)
    {
        // Non-persistent: the value comes from the parameters object and returns through
        // addToBuilder, not through shared preferences.
        ListPreference sleepTrackingPeriodPreference = new ListPreference(getContext());
        sleepTrackingPeriodPreference.setKey(KEY_SLEEP_TRACKING_PERIOD);
        sleepTrackingPeriodPreference.setPersistent(false);
        sleepTrackingPeriodPreference.setTitle(R.string.pref_title_track_sleep);
        // setValues and addToBuilder exchange enum constant names with this row, so its entry
        // values must be those names.
        PreferenceHelper.setEntriesFromEnum(getContext(), M3xxWatchParameters.SleepTrackingPeriod.class, sleepTrackingPeriodPreference);
        // In a ListPreference summary, "%s" is replaced with the text of the selected entry.
        sleepTrackingPeriodPreference.setSummary("%s");
        sleepTrackingPeriodPreference.setLayoutResource(R.layout.preference_user_profile_item_setting);
        sleepTrackingPeriodPreference.setOnPreferenceChangeListener(changeListener);
        sleepTrackingPeriodPreference.setDialogTitle(R.string.pref_dialog_title_track_sleep_option);
        // A null negative button text leaves the choice dialog without a cancel button; picking an
        // entry closes it.
        sleepTrackingPeriodPreference.setNegativeButtonText(null);
        group.addPreference(sleepTrackingPeriodPreference);        
        
        ExtendedListPreference acelSensitivityPreferences = new ExtendedListPreference(getContext());
        acelSensitivityPreferences.setKey(KEY_ACEL_SENSITIVITY);
        acelSensitivityPreferences.setPersistent(false);
        acelSensitivityPreferences.setTitle(R.string.pref_title_sensor_sensitivity);
        // The sensitivity row is read with AcelSensitivity.valueOf, so an entry value that is not
        // an exact constant name would throw when read back.
        PreferenceHelper.setEntriesFromEnum(getContext(), M3xxWatchParameters.AcelSensitivity.class, acelSensitivityPreferences);
        acelSensitivityPreferences.setSummary("%s");
        acelSensitivityPreferences.setLayoutResource(R.layout.preference_user_profile_item_setting);
        acelSensitivityPreferences.setOnPreferenceChangeListener(changeListener);
        acelSensitivityPreferences.setDialogTitle(R.string.revj_106);
        group.addPreference(acelSensitivityPreferences);

        DistanceAdjustmentPreference distanceAdjustmentPreference = new DistanceAdjustmentPreference(getContext());
        distanceAdjustmentPreference.setKey(KEY_DISTANCE_ADJUSTMENT);
        distanceAdjustmentPreference.setPersistent(false);
        distanceAdjustmentPreference.setTitle(R.string.pref_title_distance_adjustment);
        distanceAdjustmentPreference.setLayoutResource(R.layout.preference_user_profile_item_setting);
        // Pads to width two and appends a percent sign: 5 shows as " 5%" and -25 as "-25%".
        distanceAdjustmentPreference.setFormat("%1$2d%%");
        distanceAdjustmentPreference.setLimits(MIN_DISTANCE_ADJUSTMENT, MAX_DISTANCE_ADJUSTMENT);
        distanceAdjustmentPreference.setUnitsLabel("%");
        distanceAdjustmentPreference.setOnPreferenceChangeListener(changeListener);
        distanceAdjustmentPreference.setDialogTitle(R.string.pref_message_distance_adjustment);
        group.addPreference(distanceAdjustmentPreference);                
 
        // The M372 subclass returns this value unchanged.
        return 1;
    }

    @Override
    public void setValues(@NonNull PreferenceGroup group, @NonNull ActivityDataObject ado)
    {
        Log.i(LOG_TAG, "setValues, ado=" + ado);
        // Objects of any other type leave every row unchanged.
        if (ado instanceof M3xxWatchParameters) {
            M3xxWatchParameters watchParams = (M3xxWatchParameters) ado;
            Preference sleepTrackingPeriodPref = group.findPreference(KEY_SLEEP_TRACKING_PERIOD);
            if (sleepTrackingPeriodPref != null && sleepTrackingPeriodPref instanceof ListPreference) {
                ((ListPreference)sleepTrackingPeriodPref).setValue(EnumUtilities.toName(watchParams.getSleepTrackingPeriod()));
            }
            
            Preference acelSensitivityPref = group.findPreference(KEY_ACEL_SENSITIVITY);
            // A null sensitivity leaves the row's current choice in place. The row is handled as a
            // ListPreference here and in addToBuilder.
            if (acelSensitivityPref != null && watchParams.getAcelSensitivity() != null) {
                ((ListPreference)acelSensitivityPref).setValue(watchParams.getAcelSensitivity().name());
            }
            
            // This cast throws ClassCastException if the key ever holds a row of another type.
            DistanceAdjustmentPreference distanceAdjustPref = (DistanceAdjustmentPreference)group.findPreference(KEY_DISTANCE_ADJUSTMENT);
            if (distanceAdjustPref != null) {
                Log.i(LOG_TAG, "---- set dist adjust="+watchParams.getDistanceAdjustment());
                distanceAdjustPref.setValue(watchParams.getDistanceAdjustment());
            }
        }        
    }
    
    /**
     * Each row found in the group overwrites the matching builder field, and a missing row leaves
     * that field as it was. Subclasses call this after setting their own fields.
     */
    protected void addToBuilder(PreferenceGroup group, M3xxWatchParameters.Builder builder)
    {
        ListPreference sleepTrackingPeriodPref = (ListPreference) group.findPreference(KEY_SLEEP_TRACKING_PERIOD);
        if (sleepTrackingPeriodPref != null) {
            String period = sleepTrackingPeriodPref.getValue();
            builder.setSleepTrackingPeriod(EnumUtilities.fromName(period, M3xxWatchParameters.SleepTrackingPeriod.class));
        }
        
        ListPreference acelSensitivityPref = (ListPreference) group.findPreference(KEY_ACEL_SENSITIVITY);
        if (acelSensitivityPref != null && acelSensitivityPref.getValue() != null) {
            // valueOf throws IllegalArgumentException for a value that is not an exact constant
            // name.
            builder.setAcelSensitivity(M3xxWatchParameters.AcelSensitivity.valueOf(acelSensitivityPref.getValue()));
        }
        
        DistanceAdjustmentPreference distanceAdjustPref = (DistanceAdjustmentPreference)group.findPreference(KEY_DISTANCE_ADJUSTMENT);
        if (distanceAdjustPref != null) {
            Log.i(LOG_TAG, "------- dist adj="+distanceAdjustPref.getValue());
            builder.setDistanceAdjustment(distanceAdjustPref.getValue());
        }
    }

    /**
     * String.format uses the default locale here. The value is clamped before formatting, so 40
     * gives "25%", -3 gives "-3%" and 3 gives " 3%".
     */
    @SuppressLint("DefaultLocale")
    protected static String formatDistanceAdjustment(int adjustment)
    {
        return String.format("%1$2d%%", constrainDistanceAdjustment(adjustment));
    }   
        
    /**
     * Clamps to [-25, 25]: 30 becomes 25, -40 becomes -25, and values inside the range pass
     * through unchanged.
     */
    protected static int constrainDistanceAdjustment(int value)
    {
        if (value > MAX_DISTANCE_ADJUSTMENT) {
            value = MAX_DISTANCE_ADJUSTMENT;
        } else if (value < MIN_DISTANCE_ADJUSTMENT) {
            value = MIN_DISTANCE_ADJUSTMENT;
        }
        return value;
    }    
}
