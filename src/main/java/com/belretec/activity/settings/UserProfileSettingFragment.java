/*
 * Settings screen that loads the stored UserActivityProfile from the activity database, shows it
 * through a single UserProfilePreferenceProvider, and writes the edited profile back. The model
 * capabilities that decide which entries appear come from the fragment arguments made by
 * createArguments. When none were passed, they come from the FeatureManager's active capabilities.
 */
package com.belretec.activity.settings;

import android.os.Bundle;
import android.util.Log;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.ModelCapabilities;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.UserActivityProfile;

import java.util.ArrayList;
import java.util.List;

public class UserProfileSettingFragment extends BaseAdoDbSettingsFragment {

    private static final String LOG_TAG = UserProfileSettingFragment.class.getSimpleName();

    private UserProfilePreferenceProvider _preferenceProvider;



    /**
     * The capabilities key written here must match the one read back in getPreferenceProvider, or
     * the fragment falls back to the active capabilities.
     */
    public static Bundle createArguments(ModelCapabilities modelCapabilities, CharSequence title) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.belretec.activity.FragmentArgs.CAPABILITIES", modelCapabilities);
        arguments.putCharSequence("com.belretec.activity.FragmentArgs.TITLE", title);
        return arguments;
    }



    @Override
    protected List<AdoPreferenceProvider>   getPreferenceProviders() {
        List<AdoPreferenceProvider> providers = new ArrayList<>();
        providers.add(getPreferenceProvider());
        return providers;
    }

    @Override
    protected void loadAdo(final AdoPreferenceProvider preferenceProvider, final AdoLoadCallback callback) {
        getActivityDatabase().getDataObject(UserActivityProfile.class, new ActivityDatabase.TypedDataObjectCallback<UserActivityProfile>() {
            @Override
            public void onCompleted(UserActivityProfile profile) {
                Log.i(LOG_TAG, " Goals read, goals=" + profile);
                callback.onAdoLoaded(profile);
            }

            @Override
            public void onFailure(String message, int errorCode) {
                Log.e(LOG_TAG, "Error reading more recent ActivityGoal, err=" + message);
                callback.onFailure(message, errorCode);
            }
        });
    }

    @Override
    protected void saveAdo(final AdoPreferenceProvider preferenceProvider, final ActivityDataObject ado, final AdoSaveCallback callback) {
        // Writes the edited profile; the database failure callback carries only a message, so 0 is
        // reported as the error code.
        getActivityDatabase().putDataObject(ado, true, new ActivityDatabase.DataObjectCallback() {
            @Override
            public void onCompleted(ActivityDataObject activityDataObject) {
                Log.i(LOG_TAG, "Goals written to DB");
                callback.onAdoSaved();
            }

            @Override
            public void onFailure(String message) {
                Log.e(LOG_TAG, "Failed to save new goals");
                callback.onFailure(message, 0);
            }
        });
    }

    @Override
    protected void showDirtyMessage() {
        // Redundant for profile
    }



    /**
     * Created on first use and kept, so repeated calls return the same provider and the arguments
     * are read only once.
     */
    private UserProfilePreferenceProvider getPreferenceProvider() {
        if(_preferenceProvider == null) {
            ModelCapabilities capabilities = null;
            Bundle args = getArguments();
            if(args != null && args.containsKey("com.belretec.activity.FragmentArgs.CAPABILITIES")) {
                capabilities = args.getParcelable("com.belretec.activity.FragmentArgs.CAPABILITIES");
            }
            if(capabilities == null) {
                capabilities = FeatureManager.getInstance().getActiveCapabilities();
            }
            _preferenceProvider = new UserProfilePreferenceProvider(getContext(), capabilities);
        }
        return _preferenceProvider;
    }
}
