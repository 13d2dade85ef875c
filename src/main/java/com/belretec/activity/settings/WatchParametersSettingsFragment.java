/*
 * Settings screen for a watch's parameters, stored in the activity database under the watch's
 * name. Its arguments either name a provider class, which is instantiated by reflection, or leave
 * it out so the watch model's provider supplies the default parameter entries. Parameters that
 * were saved successfully are cached in the fragment, and later loads hand back that cached object
 * instead of reading the database again.
 */
package com.belretec.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.belretec.activity.R;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.utility.lang.StringUtilities;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Generic fragment for a set of watch parameters
 */
public class WatchParametersSettingsFragment extends BaseAdoDbSettingsFragment {

    /**
     * Holds a fully qualified class name; that class needs a public constructor taking a Context
     * and a WatchID.
     */
    private static final String ARG_PREF_PROVIDER_CLASS = "com.belretec.activity.settings.WatchParameterSettingsFragment.ARG_PREF_PROVIDER_CLASS";
    /**
     * Set only after a successful save; while it is non-null, loadAdo returns it instead of
     * reading the database.
     */
    private WatchParameters _cachedParameters;

    public static Bundle createArgs(@NonNull Class<?> prefProvider, @NonNull WatchID watchID, String title) {
        Bundle args = new Bundle();
        args.putString(ARG_PREF_PROVIDER_CLASS, prefProvider.getName());
        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", watchID);
        args.putString("com.belretec.activity.FragmentArgs.TITLE", title);
        return args;
    }

    /**
     * Without a provider class, getPreferenceProviders falls back to the providers of the watch's
     * model.
     */
    public static Bundle createArgs(@NonNull WatchID watchID, String title) {
        Bundle args = new Bundle();
        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", watchID);
        args.putString("com.belretec.activity.FragmentArgs.TITLE", title);
        return args;
    }

    @Override
    protected List<AdoPreferenceProvider> getPreferenceProviders() {
        Bundle args = getArguments();
        String prefProviderClass = args.getString(ARG_PREF_PROVIDER_CLASS, null);
        WatchID watchID = args.getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
        Timber.i("getPreferenceProviders, provider class=%s", prefProviderClass);
        // Any failure to find or construct the class, including a missing constructor or a class
        // that is not an AdoPreferenceProvider, is logged and leaves the screen with an empty
        // provider list.
        if(!StringUtilities.isNullOrEmpty(prefProviderClass)) {
            try {
                Class<?> preProviderClass = Class.forName(prefProviderClass);
                Constructor<?> ctor = preProviderClass.getConstructor(Context.class, WatchID.class);
                return Collections.singletonList((AdoPreferenceProvider) ctor.newInstance(getContext(), watchID));
            } catch (Exception ex) {
                Timber.e(ex, "Error instantiating preference provider");
            }
        } else {
            // The model number selects the model provider; with no watch ID or no model number,
            // the screen gets an empty provider list.
            if(watchID != null && watchID.getModelNumber() != null) {
                Timber.i("Displaying default properties for watch");
                WatchModelProvider modelProvider = FeatureManager.getInstance().getModelProvider(watchID.getModelNumber());
                return modelProvider.getWatchParameterPreferenceProviders(getContext(), watchID, false);
            } else {
                Timber.e("WatchID is null or model missing: %s", watchID);
            }

        }
        return Collections.emptyList();
    }

    @Override
    protected void loadAdo(AdoPreferenceProvider preferenceProvider, final AdoLoadCallback callback) {
        if(_cachedParameters != null) {
            // The cached result is handed to postToUiThread instead of the callback being called
            // directly here.
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onAdoLoaded(_cachedParameters);
                }
            });
        }  else {
            // Load from the activity database
            WatchID watchId = getWatchID();
            if (watchId != null) {
                // Parameters are looked up by the watch's name, not by its model number.
                getActivityDatabase().getWatchParameters(watchId.getWatchName(), new ActivityDatabase.WatchParametersCallback() {
                    @Override
                    public void onSuccess(WatchParameters parameters) {
                        callback.onAdoLoaded(parameters);
                    }

                    @Override
                    public void onFailure(String message, int errorCode) {
                        callback.onFailure(message, errorCode);
                    }
                });
            }
        }
    }

    @Override
    protected  void saveAdo(AdoPreferenceProvider preferenceProvider,  final ActivityDataObject ado, final AdoSaveCallback callback) {
        getActivityDatabase().putDataObject(ado, true, new ActivityDatabase.DataObjectCallback() {
            @Override
            public void onCompleted(ActivityDataObject activityDataObject) {
                // The cast assumes every saved object is WatchParameters. The cache is set only
                // after the write succeeds, so a failed save leaves the previous cache in place.
                _cachedParameters = (WatchParameters) ado;
                callback.onAdoSaved();
            }

            @Override
            public void onFailure(String message) {
                Timber.e("--- parameter save failed, msg=" + message);
                callback.onFailure(message, 0);
            }
        });
    }

    @Override
    protected void showDirtyMessage() {
        // The context is checked because the fragment may no longer be attached when this runs.
        if(getContext() != null) {
            Toast.makeText(getContext(), R.string.toast_watch_needs_syncing, Toast.LENGTH_LONG).show();
        }
    }
}
