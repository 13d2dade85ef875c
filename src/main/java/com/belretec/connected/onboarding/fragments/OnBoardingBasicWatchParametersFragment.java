/*
 * Shows and edits a watch's parameters during onboarding, keeping them in the shared
 * OnBoardingContext instead of storage. The preference list comes from the model provider that
 * FeatureManager returns for the watch's model number. Loading hands the context's WatchParameters
 * to the settings base class, and saving writes the edited object back into the context. The
 * context is taken from a parent fragment that is an OnBoardingHost, or else from such an
 * activity. The watch ID is resolved once, from the arguments, then the context, then a
 * placeholder built from the model provider.
 */
package com.belretec.connected.onboarding.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.functions.onboarding.OnBoardingHost;
import com.belretec.activity.settings.AdoPreferenceProvider;
import com.belretec.activity.settings.BaseAdoSettingsFragment;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class OnBoardingBasicWatchParametersFragment extends BaseAdoSettingsFragment {

    private WatchID _watchID;

    /**
     * These argument keys must match the ones getWatchID reads.
     */
    public static Bundle createArgs(@NonNull WatchID watchID, String title) {
        Bundle args = new Bundle();
        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", watchID);
        args.putString("com.belretec.activity.FragmentArgs.TITLE", title);
        return args;
    }

    @Override
    protected List<AdoPreferenceProvider> getPreferenceProviders() {
        List<AdoPreferenceProvider> preferenceProviders;
        WatchID watchID = getWatchID();
        // Without a model number no provider can be looked up, so the screen gets an empty list. A
        // null list from the provider is also replaced by an empty one, so the base class never
        // receives null.
        if (watchID != null && watchID.getModelNumber() != null) {
            Timber.i("Displaying default properties for watch");
            WatchModelProvider modelProvider = FeatureManager.getInstance().getModelProvider(watchID.getModelNumber());
            preferenceProviders = modelProvider.getWatchParameterPreferenceProviders(getContext(), watchID, true);
            if (preferenceProviders == null) {
                Timber.w("No Preference Providers for %s", getWatchID());
                preferenceProviders = Collections.emptyList();
            }
        } else {
            Timber.e("WatchID is null or model missing: %s", watchID);
            preferenceProviders = Collections.emptyList();
        }

        return  preferenceProviders;
    }

    @Override
    protected void loadAdo(AdoPreferenceProvider provider, final AdoLoadCallback callback) {
        // The callback is posted rather than called directly, so it runs on the UI thread after
        // loadAdo returns. The provider argument is ignored: every provider gets the same
        // WatchParameters object from the context.
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onAdoLoaded(getOnBoardingContext().getWatchParameters());
            }
        });
    }

    @Override
    protected void saveAdo(AdoPreferenceProvider provider, ActivityDataObject ado, final AdoSaveCallback callback) {
        Timber.i("Saving watch parameters: %s", ado);
        // The cast requires ado to be a WatchParameters; any other type throws ClassCastException.
        // The value is only stored in the context.
        getOnBoardingContext().setWatchParameters((WatchParameters)ado);
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onAdoSaved();
            }
        });
    }

    @Override
    protected void showDirtyMessage() {
        // no op
    }

    protected OnBoardingContext getOnBoardingContext() {
        // The parent fragment takes priority over the activity. The result is null when neither
        // implements OnBoardingHost.
        return  ((getParentFragment() instanceof OnBoardingHost)
                ? ((OnBoardingHost)getParentFragment()).getOnBoardingContext()
                : ((getActivity() instanceof OnBoardingHost) ? ((OnBoardingHost) getActivity()).getOnBoardingContext() : null));
    }


    private WatchID getWatchID() {
        // Once resolved, the ID is cached for the fragment's lifetime.
        if (_watchID == null) {
            // Arguments must have been set, for example from createArgs, because getArguments is
            // used without a null check.
            if (getArguments().containsKey("com.belretec.activity.FragmentArgs.WATCH_ID")) {
                _watchID = getArguments().getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
                if (_watchID != null) {
                    return _watchID;
                }
            }
            // fall back to the watchID from on boarding context
            _watchID = getOnBoardingContext().getWatchID();
            if (_watchID != null) {
                return _watchID;
            }
            // still missing, make one up from the model
            WatchModelProvider modelProvider = getOnBoardingContext().getModelProvider();
            // The placeholder name adds a fixed suffix to the model number, so model "M100" gives
            // the watch name "M100XXXX".
            _watchID = new WatchID.Builder(). setWatchName(modelProvider.getModelNumber() + "XXXX").
                setModelNumber(modelProvider.getModelNumber()).
                setModelName(modelProvider.getModelName()).build();
        }

        return _watchID;
    }
}
