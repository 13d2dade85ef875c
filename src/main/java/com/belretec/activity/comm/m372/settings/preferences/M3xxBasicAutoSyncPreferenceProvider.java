/*
 * Manages one AlarmPreference per auto-sync time, with the count taken from the provider's
 * defaults at construction. addPreferences creates the items, keyed by a fixed prefix plus their
 * index. setValues keeps the given M3xxWatchParameters and pushes each time and enabled flag into
 * the matching item. readValues starts from a copy of the kept parameters, overwrites the
 * auto-sync slots from the items, and lets the superclass add its own values. setValues must
 * receive an M3xxWatchParameters before readValues runs, because readValues builds from the kept
 * object.
 */
package com.belretec.activity.comm.m372.settings.preferences;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M3xxWatchParameters;
import com.belretec.activity.comm.m372.settings.M3xxParametersPreferenceProvider;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.parameters.AutoSyncParamsBuilder;
import com.belretec.activity.data.parameters.AutoSyncParamsSource;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.AppPreference;
import com.belretec.activity.settings.preferences.AlarmPreference;
import com.belretec.activity.time.WatchTime;

/**
 * Simple provider for Auto-sync settings
 */
public class M3xxBasicAutoSyncPreferenceProvider extends M3xxParametersPreferenceProvider {
    
    /**
     * Prefix to which the slot index is appended, e.g. index 2 gives prefix + "2". Creation,
     * setting and reading all locate items by this key.
     */
    private static final String KEY_AUTO_SYNC_TIME = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_AUTO_SYNC_TIME_";
    

    /**
     * Stays 0 when the defaults are null or not an AutoSyncParamsSource, in which case no items
     * are created and every lookup is rejected.
     */
    private int _numAutoSyncTimes;
    
    /**
     * Constructor.
     * 
     * Reads the number of AutoSync times from the defaults
     * 
     * @param context		Application context
     * @param id	ID of the watch
     */
    public M3xxBasicAutoSyncPreferenceProvider(Context context, WatchID id) {
        super(context, id);
        
        ActivityDataObject defaults = this.getDefaults(null);
        if (defaults != null && defaults instanceof AutoSyncParamsSource) {
            _numAutoSyncTimes = ((AutoSyncParamsSource)defaults).getNumAutoSyncTimes();
        }
    }

    /**
     * Number of available AutoSync times determined by the defaults.
     * 
     * @return 		Number of AutoSync times reported by the defaults
     */
    private int getNumAutoSyncTimes() {
        return _numAutoSyncTimes;
    }

    /**
     * Title of our section
     * 
     * @return Localized title "Syncing"
     */
    @Override
    public CharSequence getCategoryTitle() {
        return getContext().getText(R.string.pref_title_syncing);
    }

    @Override
    public int addPreferences(PreferenceGroup parent, Formatter formatter, Preference.OnPreferenceChangeListener onChangeListener)
    {
        // Sized by the slot count; with zero slots the array is empty and both loops do nothing.
        AlarmPreference syncTimePrefList[] = new AlarmPreference[getNumAutoSyncTimes()];

        int i;
        for (i = 0; i < getNumAutoSyncTimes(); i++) {
            syncTimePrefList[i] = new AlarmPreference(this.getContext());
        }
        
        for (i = 0; i < this.getNumAutoSyncTimes(); i++) {
            AlarmPreference thisItem = syncTimePrefList[i];
            
            // Titles are numbered from 1 only when there is more than one slot, e.g. index 0
            // becomes "1"; a single slot gets the unnumbered title.
            thisItem.setTitle(getNumAutoSyncTimes() > 1 ? getContext().getString(R.string.pref_title_auto_sync_time_n, i+1) : 
                                                          getContext().getString(R.string.pref_title_auto_sync_time));
            thisItem.setKey(KEY_AUTO_SYNC_TIME + Integer.toString(i));
            // Not persisted by the preference framework; values arrive through setValues and are
            // collected by readValues.
            thisItem.setPersistent(false);
            thisItem.setOnPreferenceChangeListener(onChangeListener);
            thisItem.setEnabled(true);
            // Marks every slot's changes as ones that require a watch sync.
            thisItem.setImpactFlags(AppPreference.IMPACT_REQUIRES_WATCH_SYNC);
            thisItem.setOnPreferenceChangeListener(onChangeListener);
            
            parent.addPreference(thisItem);
        }


        // Reports how many preferences were added to the parent.
        return this.getNumAutoSyncTimes(); 
    }
    
    private M3xxWatchParameters _setParameters;

    @Override
    public void setValues(@NonNull PreferenceGroup parent, @NonNull ActivityDataObject ado)
    {
        // Any other object type is ignored completely: neither the items nor the superclass are
        // updated, and any previously kept parameters remain.
        if (ado instanceof M3xxWatchParameters) {
        	_setParameters = (M3xxWatchParameters)ado;

        	// The loop uses the parameters' own slot count; indices at or beyond this provider's
        	// count are rejected by setAutoSyncTime.
        	AutoSyncParamsSource autoSyncSource = (AutoSyncParamsSource)_setParameters;
        	int i;
        	
        	for (i=0; i<autoSyncSource.getNumAutoSyncTimes(); i++) {
        		boolean enabled;
        		enabled = autoSyncSource.getAutoSyncTimeEnabled(i);
        		
        		// The success flag is not checked, so a missing item simply leaves that slot
        		// unset.
        		this.setAutoSyncTime(parent, i, autoSyncSource.getAutoSyncTime(i), enabled);
        	}
        	
        	
            super.setValues(parent, _setParameters);
        }
    }
    

    private boolean setAutoSyncTime(PreferenceGroup parent, int itemNum, WatchTime watchTime, boolean enabled)
    {
        boolean success = false;
        // Applies only to indices created by addPreferences; out-of-range indices return false.
        if (itemNum >= 0 && itemNum < this.getNumAutoSyncTimes()) {
            Preference preference = parent.findPreference(KEY_AUTO_SYNC_TIME + Integer.toString(itemNum));
            if (preference != null ) {
                if (preference instanceof AlarmPreference) {
                    AlarmPreference timeSetting = (AlarmPreference)preference; 
                    // A null time gets a default of 9 plus 3 hours per index: index 0 is 09:00,
                    // index 1 is 12:00 and index 2 is 15:00.
                    if (watchTime == null) {
                    	// Default times when none is set
                        watchTime = WatchTime.createInstance((itemNum*3)+9, 0, 0);
                    }
                    timeSetting.setAlarmTime(watchTime, enabled);
                    success = true;
                }
            }
        }

        return success;
    }

    
    @Override
    public ActivityDataObject readValues(@NonNull PreferenceGroup parent, ActivityDataObject setAdo)
    {
        // Starts from a copy of the parameters kept by setValues, so fields this provider does not
        // edit carry over unchanged.
        M3xxWatchParameters.Builder builder = _setParameters.getCopyBuilder();
        AutoSyncParamsBuilder autoSyncBuilder = (AutoSyncParamsBuilder)builder;
        
        int i;
        for (i=0; i<this.getNumAutoSyncTimes(); i++) {
        	WatchTime watchTime = getAutoSyncTime(parent, i);
        	// If the item is missing, the slot keeps its copied time but is disabled.
        	if (watchTime != null) {
	            autoSyncBuilder.setAutoSyncTime(i, watchTime);
	            autoSyncBuilder.setAutoSyncTimeEnabled(i, getAutoSyncTimeEnabled(parent, i));
        	} else {
        		autoSyncBuilder.setAutoSyncTimeEnabled(i, false);
        	}
        }
         
        // The superclass adds its own preference values to the same builder before it is built.
        this.addToBuilder(parent, builder);
        
        return builder.build();
    }

    /**
     * Returns null when the index is out of range, no item has the key, or the item is not an
     * AlarmPreference.
     */
    private WatchTime getAutoSyncTime(PreferenceGroup parent, int index)
    {
        WatchTime returnItem = null;
        if (index >= 0 && index < this.getNumAutoSyncTimes()) {
            Preference theItem = parent.findPreference(KEY_AUTO_SYNC_TIME + Integer.toString(index));
            if (theItem != null ) {
                if (theItem instanceof AlarmPreference) {
                    AlarmPreference timeSetting = (AlarmPreference)theItem; 
                    returnItem = timeSetting.getAlarmTime();
                }
            }
        }

        return returnItem;
    }

    /**
     * Same lookup as getAutoSyncTime, but returns false in those cases.
     */
    private boolean getAutoSyncTimeEnabled(PreferenceGroup parent, int index)
    {
        boolean returnItem = false;
        if (index >= 0 && index < this.getNumAutoSyncTimes()) {
            Preference theItem = parent.findPreference(KEY_AUTO_SYNC_TIME + Integer.toString(index));
            if (theItem != null ) {
                if (theItem instanceof AlarmPreference) {
                    AlarmPreference timeSetting = (AlarmPreference)theItem; 
                    returnItem = timeSetting.isAlarmEnabled();
                }
            }
        }

        return returnItem;
    }
}
