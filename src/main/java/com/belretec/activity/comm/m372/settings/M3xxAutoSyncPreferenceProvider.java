/*
 * Builds the syncing settings screen and keeps it in step with a watch-parameters object. The
 * screen has a background-sync mode list, an instructions row, one alarm-style time row per
 * auto-sync slot, and a closing info row. The slot count is read once from the default parameters
 * when the provider is constructed. addPreferences creates the rows and wires listeners that
 * enable or hide rows as the user edits. setValues copies a parameters object into the rows, and
 * readValues copies the rows into a copy builder. Both find rows by key and skip rows that are
 * absent, so addPreferences must run on the same group first. Both also hand off to the inherited
 * sleep, sensitivity and distance handling, which acts only when those rows exist in the group.
 */
package com.belretec.activity.comm.m372.settings;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;

import com.belretec.activity.comm.PendingSyncSpec;
import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M3xxWatchParameters;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.parameters.AutoSyncMode;
import com.belretec.activity.data.parameters.AutoSyncParamsBuilder;
import com.belretec.activity.data.parameters.AutoSyncParamsSource;
import com.belretec.activity.data.parameters.BackgroundSyncMode;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.AppPreference;
import com.belretec.activity.settings.preferences.AlarmPreference;
import com.belretec.activity.settings.preferences.CustomItemListPreference;
import com.belretec.activity.time.WatchTime;
import com.belretec.utility.lang.EnumUtilities;

import java.util.Objects;

public class M3xxAutoSyncPreferenceProvider extends M3xxParametersPreferenceProvider
{
    /**
     * Prefix only: the slot index is appended, so slot 2 uses this prefix plus "2". addPreferences
     * and the three slot helpers must build the key the same way.
     */
    private static final String KEY_AUTO_SYNC_TIME = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_AUTO_SYNC_TIME_";
    private static final String KEY_SYNC_ANYTIME_INFO = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_SYNC_ANYTIME_INFO";
    private static final String KEY_AUTO_SYNC_INFO = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_AUTO_SYNC_INFO";
    private static final String KEY_BACKGROUND_SYNC = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_BACKGROUND_SYNC";

    /**
     * Number of auto-sync slots, fixed for the provider's life. It stays 0 when the defaults are
     * missing or do not implement AutoSyncParamsSource, and then no time rows are made and every
     * slot loop does nothing.
     */
    private int _numAutoSyncTimes;
    
    @Keep
    public M3xxAutoSyncPreferenceProvider(Context context, WatchID watchID)
    {
        super(context, watchID);
        
        // The count comes from the defaults, not from the object later passed to setValues, so a
        // parameters object with more slots cannot add rows.
        ActivityDataObject adoDefaults = getDefaults(null);
        if (adoDefaults != null && adoDefaults instanceof AutoSyncParamsSource) {
            _numAutoSyncTimes = ((AutoSyncParamsSource)adoDefaults).getNumAutoSyncTimes();
        }
    }

    private int getNumAutoSyncTimes()
    {
        return _numAutoSyncTimes;
    }

    @Override
    public CharSequence getCategoryTitle()
    {
        return getContext().getText(R.string.pref_title_syncing);
    }

    @Override
    public int addPreferences(PreferenceGroup group, Formatter formatter, Preference.OnPreferenceChangeListener changeListener)
    {
        // We need a reference for Java closures, which needs a final or array reference
        final AlarmPreference[] syncTimePrefs = new AlarmPreference[getNumAutoSyncTimes()];
        // Every slot row is created before any listener is wired, because the background-sync
        // listener and each time listener scan the whole array.
        for (int j=0; j<getNumAutoSyncTimes(); ++j) {
            syncTimePrefs[j] = new AlarmPreference(getContext());
        }
        
        // Shown only while the background mode is ANY_TIME; both the listener below and setValues
        // recompute this.
        final Preference syncAnytimeInstructionsPref = new Preference(getContext());
        syncAnytimeInstructionsPref.setKey(KEY_SYNC_ANYTIME_INFO);
        syncAnytimeInstructionsPref.setPersistent(false);
        syncAnytimeInstructionsPref.setLayoutResource(R.layout.preference_instructions_item);
        syncAnytimeInstructionsPref.setTitle(R.string.pref_title_sync_anytime_instructions); 
        
        // Starts visible, but setValues and the listeners reset it to "mode is ANY_TIME and at
        // least one slot alarm is on".
        final Preference autoSyncInfoPreference = new Preference(getContext());
        autoSyncInfoPreference.setKey(KEY_AUTO_SYNC_INFO);
        autoSyncInfoPreference.setPersistent(false);
        autoSyncInfoPreference.setLayoutResource(R.layout.preference_instructions_item);
        autoSyncInfoPreference.setTitle(R.string.pref_title_auto_sync_instructions);
        autoSyncInfoPreference.setVisible(true); 
  
        // Non-persistent like the other rows: its value comes from the parameters object and goes
        // back through readValues, not through shared preferences.
        CustomItemListPreference backgroundSyncPreference = new CustomItemListPreference(getContext());
        backgroundSyncPreference.setListItems(BackgroundSyncMode.values());
        backgroundSyncPreference.setTitle(R.string.pref_title_background_sync);
        backgroundSyncPreference.setDialogTitle(R.string.pref_dialog_title_select_sync_mode);
        backgroundSyncPreference.setKey(KEY_BACKGROUND_SYNC);
        backgroundSyncPreference.setPersistent(false);
        backgroundSyncPreference.setLayoutResource(com.belretec.activity.R.layout.preference_user_profile_item_setting);
        backgroundSyncPreference.setSummary("%s");
        backgroundSyncPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {           
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // newValue is the chosen mode's enum name. Any mode other than ANY_TIME greys out
                // every time row and hides both instruction rows.
                boolean enabled = BackgroundSyncMode.ANY_TIME.name().equals(newValue);
                for (int j=0; j<getNumAutoSyncTimes(); ++j) {
                    syncTimePrefs[j].setEnabled(enabled);
                }
                syncAnytimeInstructionsPref.setVisible(enabled);
                // null excludes no row, because no time row is changing here and every slot's
                // current alarm state is valid.
                autoSyncInfoPreference.setVisible(enabled && areAnyTimesEnabled(syncTimePrefs, null));
                // The shared listener's result decides whether the new value is accepted;
                // returning false rejects the change.
                return changeListener.onPreferenceChange(preference, newValue);
            }           
        });
        // The order of addPreference calls is the display order: mode list, instructions, slot
        // rows, info row.
        group.addPreference(backgroundSyncPreference);
        group.addPreference(syncAnytimeInstructionsPref);
        
        for (int i=0; i<getNumAutoSyncTimes(); ++i) {
            final AlarmPreference prefAutoSyncTime =  syncTimePrefs[i];
            // The title is numbered only when there are several slots, for example "…1" and "…2"
            // for two slots. A single slot gets the plain title.
            String prefTitle =
                getNumAutoSyncTimes() > 1 ?
                getContext().getString(R.string.pref_title_auto_sync_time_n, i+1) :
                getContext().getString(R.string.pref_title_auto_sync_time);
            prefAutoSyncTime.setTitle(prefTitle);
            prefAutoSyncTime.setKey(KEY_AUTO_SYNC_TIME + Integer.toString(i));
            prefAutoSyncTime.setPersistent(false);
            prefAutoSyncTime.setOnPreferenceChangeListener(changeListener);
            prefAutoSyncTime.setImpactFlags(AppPreference.IMPACT_REQUIRES_WATCH_SYNC);
            // This row's own alarm state may not yet reflect newValue when the listener runs. So
            // the row is excluded from the scan and newValue is checked directly instead.
            prefAutoSyncTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // Example: turning slot 0 off while slot 1 is on keeps the info row visible.
                    // Turning off the only enabled slot hides it.
                    autoSyncInfoPreference.setVisible(Boolean.TRUE.equals(newValue) || areAnyTimesEnabled(syncTimePrefs, preference));
                    return changeListener.onPreferenceChange(preference, newValue);
                }
            });
            group.addPreference(prefAutoSyncTime);
        }
        
        group.addPreference(autoSyncInfoPreference);
        
        // For two slots this returns 6.
        return getNumAutoSyncTimes() + 4;
    }    
    
    /**
     * Returns true as soon as one row other than exclude has its alarm on. An empty array, or a
     * single row that is excluded, yields false.
     */
    private boolean areAnyTimesEnabled(AlarmPreference[] prfs, Preference exclude)
    {
        boolean enabled = false;
        for (AlarmPreference p : prfs) {
            if (!Objects.equals(p, exclude) && p.isAlarmEnabled()) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }    
    
    @Override
    public void setValues(@NonNull PreferenceGroup group, @NonNull ActivityDataObject ado)
    {
        // Objects that are not M3xxWatchParameters are ignored entirely, and the inherited rows
        // are not updated either.
        if (ado instanceof M3xxWatchParameters) {
            M3xxWatchParameters watchParams = (M3xxWatchParameters) ado;
            // The parameters class must implement AutoSyncParamsSource, or this cast throws
            // ClassCastException.
            AutoSyncParamsSource autoSyncParams = (AutoSyncParamsSource)watchParams;
            BackgroundSyncMode interSyncMode = autoSyncParams.getBackgroundSyncMode();
            // When no mode is stored, it is inferred: a pending background sync spec from
            // BleScanService means ANY_TIME, and none means APP_OPEN_ONLY.
            if (interSyncMode == null) {
                PendingSyncSpec pendingSyncSpec = BleScanService.getBackgroundSyncSpec(getContext());
                if (pendingSyncSpec != null) {
                    interSyncMode = BackgroundSyncMode.ANY_TIME;
                } else {
                    interSyncMode = BackgroundSyncMode.APP_OPEN_ONLY;
                }
            }
            boolean interSyncEnabled = BackgroundSyncMode.ANY_TIME.equals(interSyncMode);
            
            CustomItemListPreference prefInterSyncMode =
                (CustomItemListPreference)group.findPreference(KEY_BACKGROUND_SYNC);
            if (prefInterSyncMode != null) {
                // The value is set as the enum name, which matches the name() comparison in the
                // mode listener.
                prefInterSyncMode.setValue(EnumUtilities.toName(interSyncMode));
            }
            
            boolean foundEnabledTime = false;
            // This loop runs over the object's slot count. setAutoSyncTime drops indices at or
            // beyond the provider's own count, so extra slots are ignored.
            for (int i=0; i<autoSyncParams.getNumAutoSyncTimes(); ++i) {
                boolean timeEnabled = autoSyncParams.getAutoSyncTimeEnabled(i);                
                // interSyncEnabled is passed as the row's editable flag, so time rows are greyed
                // out unless the mode is ANY_TIME. Each row still shows its stored on/off state.
                setAutoSyncTime(group, i, autoSyncParams.getAutoSyncTime(i), timeEnabled, interSyncEnabled);
                foundEnabledTime |= timeEnabled;
            }
            
            Preference anytimePreference = group.findPreference(KEY_SYNC_ANYTIME_INFO);
            if (anytimePreference != null) {
                anytimePreference.setVisible(interSyncEnabled);
            }

            Preference syncInstructions = group.findPreference(KEY_AUTO_SYNC_INFO);
            if (syncInstructions != null) {
                // Same rule as the listeners: visible only when the mode is ANY_TIME and at least
                // one slot is on.
                syncInstructions.setVisible(interSyncEnabled && foundEnabledTime);
            }
            
            // Runs last, after the sync rows are set, and fills the inherited rows when they are
            // present.
            super.setValues(group, ado);
        }        
    }
    
    /**
     * Returns true only when the index is in range and the row is found as an AlarmPreference.
     * Otherwise nothing is changed.
     */
    private boolean setAutoSyncTime(PreferenceGroup group, int num, WatchTime time, boolean isTimeEnabled, boolean isEnabled)
    {
        boolean success = false;
        if ((num >=0 && num < getNumAutoSyncTimes())) {
            Preference prefAutoSyncTime = group.findPreference(KEY_AUTO_SYNC_TIME+Integer.toString(num));
            if (prefAutoSyncTime != null && prefAutoSyncTime instanceof AlarmPreference) {
                WatchTime timeToSet = time;                
                // Worked defaults: slot 0 gets 9:00, slot 1 gets 12:00, slot 2 gets 15:00.
                if (timeToSet == null) {
                    // Default to 9:00, three hours later for each further slot
                    timeToSet = WatchTime.createInstance(9+num*3, 0, 0);  
                }
                ((AlarmPreference)prefAutoSyncTime).setAlarmTime(timeToSet, isTimeEnabled);
                // Whether the user can edit the row is separate from the alarm on/off flag set
                // just above.
                prefAutoSyncTime.setEnabled(isEnabled);
                success = true;
            }
        }
        return success;
    }
    
    @Override
    public ActivityDataObject readValues(@NonNull PreferenceGroup group, @Nullable ActivityDataObject setAdo)
    {
        // Stays null when setAdo is null or not M3xxWatchParameters, so the caller gets no result.
        ActivityDataObject adoResult = null;
        if ((setAdo != null) && (setAdo instanceof M3xxWatchParameters)) {
            // A copy builder keeps every field of setAdo that the screen does not show.
            M3xxWatchParameters.Builder builder = ((M3xxWatchParameters)setAdo).getCopyBuilder();

            boolean autoSyncOnCurrent = false;
            // A slot with a time writes both its time and its on/off flag. A slot with no readable
            // time is only switched off.
            for (int i=0; i<getNumAutoSyncTimes(); ++i) {
                WatchTime time = getAutoSyncTime(group, i);
                if (time != null) {
                    ((AutoSyncParamsBuilder)builder).setAutoSyncTime(i, time);
                    boolean isEnabled = getAutoSyncTimeEnabled(group, i);
                    ((AutoSyncParamsBuilder)builder).setAutoSyncTimeEnabled(i, isEnabled);
                    // This is set for any slot that yields a time, even one whose alarm is off.
                    // Example: two slots, both timed but both off, still give TIMES.
                    autoSyncOnCurrent = true;
                } else {
                    ((AutoSyncParamsBuilder)builder).setAutoSyncTimeEnabled(i, false);
                }
            }
            
            AutoSyncMode autoSyncMode = autoSyncOnCurrent ? AutoSyncMode.TIMES : AutoSyncMode.OFF;
            ((AutoSyncParamsBuilder)builder).setAutoSyncMode(autoSyncMode);
            
            CustomItemListPreference prefBackgroundSync =
                (CustomItemListPreference) group.findPreference(KEY_BACKGROUND_SYNC);
            if (prefBackgroundSync != null) {
                // The stored value is the enum name, as set in setValues or chosen in the list.
                String backgroundSyncStr = prefBackgroundSync.getValue();
                BackgroundSyncMode backgroundSync = EnumUtilities.fromName(backgroundSyncStr, BackgroundSyncMode.class);
                ((AutoSyncParamsBuilder)builder).setBackgroundSyncMode(backgroundSync);
            }
            
            // Applies the inherited rows last; any that are absent leave the copied values in
            // place.
            addToBuilder(group, builder);
            
            adoResult = builder.build();
        }
        return adoResult;
    }
    
    /**
     * Returns null for an out-of-range index, a missing row or a row that is not an
     * AlarmPreference.
     */
    private WatchTime getAutoSyncTime(PreferenceGroup group, int num)
    {
        WatchTime watchTime = null;
        if ((num >=0 && num < getNumAutoSyncTimes())) {
            Preference prefAutoSyncTime = group.findPreference(KEY_AUTO_SYNC_TIME+Integer.toString(num));
            if (prefAutoSyncTime != null && prefAutoSyncTime instanceof AlarmPreference) {
                watchTime = ((AlarmPreference)prefAutoSyncTime).getAlarmTime();
            }
        }
        return watchTime;
    }
    
    /**
     * Returns false in the same cases in which getAutoSyncTime returns null.
     */
    private boolean getAutoSyncTimeEnabled(PreferenceGroup group, int num)
    {
        boolean isEnabled = false;
        if ((num >=0 && num < getNumAutoSyncTimes())) {
            Preference prefAutoSyncTime = group.findPreference(KEY_AUTO_SYNC_TIME+Integer.toString(num));
            if (prefAutoSyncTime != null && prefAutoSyncTime instanceof AlarmPreference) {
                
                isEnabled = ((AlarmPreference)prefAutoSyncTime).isAlarmEnabled();
            }
        }
        return isEnabled;
    }
    
}
