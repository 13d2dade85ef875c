/*
 * Subclasses the shared M3xx auto-sync provider with no changes, passing the context and watch ID
 * straight to it.
 */
package com.belretec.activity.comm.m372.settings;

import android.content.Context;

import com.belretec.activity.data.objects.WatchID;

public class M328AutoSyncPreferenceProvider extends M3xxAutoSyncPreferenceProvider {

    public M328AutoSyncPreferenceProvider(Context context, WatchID watchID)
    {
        super(context, watchID);
    }
}
