/*
 * Settings provider for the M372 watch that reuses the inherited rows for sleep tracking, sensor
 * sensitivity and distance adjustment. addPreferences passes straight through to the base class.
 * setValues logs the incoming object and fills the rows only when it is an M372WatchParameters;
 * any other object leaves them unchanged. readValues seeds an M372 builder from the object it was
 * given and overlays the values currently in the rows through addToBuilder.
 */
package com.belretec.activity.comm.m372.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.util.Log;

import com.belretec.activity.comm.m372.data.M372WatchParameters;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.format.Formatter;

public class M372ParametersPreferenceProvider extends M3xxParametersPreferenceProvider
{
    private static final String LOG_TAG = M372ParametersPreferenceProvider.class.getSimpleName();
  
    public M372ParametersPreferenceProvider(Context context, WatchID watchID)
    {
        super(context, watchID);
    }
    
    @Override
    public int addPreferences(PreferenceGroup group, Formatter formatter, Preference.OnPreferenceChangeListener changeListener)
    {
        return super.addPreferences(group, formatter, changeListener);
    }

    @Override
    public void setValues(@NonNull PreferenceGroup group, @NonNull ActivityDataObject ado)
    {
        Log.i(LOG_TAG, "setValues, ado=" + ado);
        // The narrower M372 check means an object of another M3xx parameters type is ignored here,
        // although the base class would accept it.
        if (ado instanceof M372WatchParameters) {
            super.setValues(group, ado);
        }        
    }
    
    @Override
    public ActivityDataObject readValues(@NonNull PreferenceGroup group, @Nullable ActivityDataObject setAdo)
    {
        // setAdo must be an M372WatchParameters or null; an object of any other type makes this
        // cast throw ClassCastException. Fields with no row in the group keep the values taken
        // from setAdo.
        M372WatchParameters.Builder builder = new M372WatchParameters.Builder((M372WatchParameters)setAdo);
        addToBuilder(group, builder);
        
        return builder.build();
    }
}
