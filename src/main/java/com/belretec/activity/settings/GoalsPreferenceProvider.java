/*
 * Builds one non-persistent DimensionValuePreference for each goal dimension the model measures,
 * then moves goal values between those preferences and an ActivityGoals object. Every later method
 * finds a preference again by a key built from the dimension name, so addPreferences must run
 * first, and dimensions whose lookup returns null are skipped. Default goals come from
 * ActivitySystemParameters by level index, and getCurrentDefaultLevel works back from the shown
 * values to that index. Choosing defaults also writes a level under "lastHighlightedLevel" in the
 * default shared preferences, which the wrapper fragment reads.
 */
package com.belretec.activity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;

import com.belretec.activity.R;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.config.ModelCapabilities;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.preferences.DimensionValuePreference;
import com.belretec.activity.time.CanonicalTime;

/**
 * {@link AdoPreferenceProvider} for GoalSettings.
 */

public class GoalsPreferenceProvider extends BaseAdoPreferenceProvider {

    /**
     * Created on first use by getFormatter and used only to compare values in
     * compareDimensionValue, separately from the formatter passed to addPreferences.
     */
    private Formatter _formatter;

    /**
     * Decides which dimensions get a preference at all; a dimension the model does not measure
     * never appears, even if it has a goal.
     */
    private final ModelCapabilities _modelCapabilities;

    public GoalsPreferenceProvider(Context context, ModelCapabilities capabilities) {
        super(context, null);
        _modelCapabilities = capabilities;
    }

    @Override
    public int addPreferences(PreferenceGroup group, Formatter formatter, Preference.OnPreferenceChangeListener changeListener) {
        // add a preference for each dimension that has a goal
        int num = 0;

        // Preferences are added in enum declaration order; the returned count is zero when the
        // model measures no dimension that has a goal.
        for (ActivityDimension d : ActivityDimension.values()) {
            //  include only supported measurements; the key is derived from the dimension name
            if (_modelCapabilities.getMeasuredDimensions().contains(d) && d.hasGoal()) {
                DimensionValuePreference pref = new DimensionValuePreference(getContext());
                pref.setFormatter(formatter);
                // Not persistent, so the preference keeps no value of its own in shared
                // preferences; values arrive through setValues or the defaults and leave through
                // readValues.
                pref.setPersistent(false);
                pref.setDimension(d);
                pref.setKey(getDimensionKey(d));
                pref.setOnPreferenceChangeListener(changeListener);
                group.addPreference(pref);
                num += 1;
            }
        }
        return num;
    }

    @Override
    public CharSequence getCategoryTitle() {
        return getContext().getText(R.string.title_set_daily_goals);
    }

    @Override
    public void setValues(@NonNull PreferenceGroup group, @NonNull ActivityDataObject ado) {
        // Any object other than ActivityGoals fails this cast; a null object, such as when no
        // goals are stored yet, gets the level-0 defaults instead.
        ActivityGoals goals = (ActivityGoals) ado;
        if (goals == null) {
            setToDefaults(group, 0);
        } else {
            // Looping over every dimension works because a dimension without a preference on
            // screen returns null and is left alone.
            for (ActivityDimension d : ActivityDimension.values()) {
                DimensionValuePreference pref = (DimensionValuePreference) group.findPreference(getDimensionKey(d));
                if (pref != null) {
                    pref.setValue(goals.getDimension(d));
                }
            }
        }
    }

    @Override
    public ActivityDataObject readValues(@NonNull PreferenceGroup group, @Nullable ActivityDataObject setAdo) {
        ActivityGoals.Builder builder = new ActivityGoals.Builder();
        // Stamped with the current time and a daily period; setAdo is not read, so the result
        // holds only the dimensions that have a preference in the group.
        builder.setTimeUpdated(CanonicalTime.createFromNow()).setPeriod(SummaryPeriod.DAY);
        for (ActivityDimension d : ActivityDimension.values()) {
            DimensionValuePreference pref = (DimensionValuePreference) group.findPreference(getDimensionKey(d));
            if (pref != null) {
                builder.setDimension(d, pref.getValue());
            }
        }
        return builder.build();
    }

    @Override
    public void setToDefaults(PreferenceGroup group, Object options) {
        // Level 1 is used when options is not an Integer, and 1 is also the level stored by the
        // next call, before options are read.
        int level = 1;
        setPreferenceLevelForGoals(level);
        // For example, options Integer 2 gives level 2, while null or a String keeps level 1.
        if (options != null && (options instanceof Integer)) {
            Integer num = (Integer) options;
            level = num.intValue();
        }
        setToDefaults(group, level, getContext());
    }

    /**
     * apply() writes in the background, and GoalsSettingsWrapperFragment.onDisplayUpdated reads
     * this key to highlight a level button when the goals match no level.
     */
    public void setPreferenceLevelForGoals(int level) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("lastHighlightedLevel", level);
        editor.apply();
    }

    /**
     * Update all preferences to default goals for the indicated level
     *
     * @param group
     * @param level
     */
    public void setToDefaults(PreferenceGroup group, int level, Context c) {
        ActivitySystemParameters params = ActivitySystemParameters.getInstance(c);
        for (ActivityDimension d : ActivityDimension.values()) {
            DimensionValuePreference pref = (DimensionValuePreference) group.findPreference(getDimensionKey(d));
            if (pref != null) {
                pref.setValue(params.getDefaultDailyGoal(d, level));
            }
        }
    }

    /**
     * Returns the index of the default level that all shown goals match, or -1 when none does or
     * when there is no steps preference.
     */
    public int getCurrentDefaultLevel(PreferenceGroup group, Context c) {
        DimensionValuePreference pref;
        double stepGoal;
        ActivitySystemParameters params;
        int i;
        int max;
        int level = -1; //no level matches
        pref = (DimensionValuePreference) group.findPreference(getDimensionKey(ActivityDimension.STEPS));
        if (pref == null) {
            return level;
        }
        stepGoal = pref.getValue();
        params = ActivitySystemParameters.getInstance(c);
        // Levels are indexed from 0 to getNumDefaultDailyGoals() - 1.
        max = params.getNumDefaultDailyGoals() - 1;

        // find the highest level whose step goal matches
        for (i = max; i >= 0; --i) {
            // The step goal must equal the default exactly; searching downward means the highest
            // matching level wins, so if levels 1 and 2 both had the same step goal, 2 is checked.
            if (stepGoal == params.getDefaultDailyGoal(ActivityDimension.STEPS, i)) {
                level = i;
                break;
            }
        }

        // Only the step match picks the level; distance, energy and sleep time must then agree
        // with that same level, and a dimension with no preference counts as agreeing.
        if (level >= 0) {
            // check the goal for the other dimensions
            for (ActivityDimension dimension : new ActivityDimension[] {
                    ActivityDimension.DISTANCE, ActivityDimension.ENERGY,
                    ActivityDimension.SLEEP_TIME
            }) {
                pref = (DimensionValuePreference) group.findPreference(getDimensionKey(dimension));
                // One mismatch gives -1 for the whole screen; lower levels sharing the same step
                // goal are not tried.
                if (pref != null && !compareDimensionValue(dimension, pref.getValue(), params.getDefaultDailyGoal(dimension, level))) {
                    level = -1;
                    break;
                }
            }
        }
        return level;
    }

    // returns true if both values look the same once formatted for the UI,
    // for example 0.7 and 0.699999
    private boolean compareDimensionValue(ActivityDimension dimension, double value1, double value2) {
        // Compares text rather than doubles so that rounding left over from unit conversion does
        // not break a match.
        Formatter formatter = getFormatter();
        String value1String = formatter.dimensionValue(dimension, value1, false).toString();
        String value2String = formatter.dimensionValue(dimension, value2, false).toString();
        return value1String.equals(value2String);
    }

    private Formatter getFormatter() {
        if (_formatter == null) {
            _formatter = FormatManager.getInstance().getFormatter(getContext(), false);
        }
        return _formatter;
    }

    private static String getDimensionKey(ActivityDimension dimension) {
        // For example, STEPS gives "com.belretec.activity.settings.GoalsSettingsFragment.STEPS".
        // Renaming the fragment class or an enum constant changes every key.
        return GoalsSettingsFragment.class.getName() + "." + dimension.name();
    }
}
