/*
 * Settings fragment that gives the base class a single GoalsPreferenceProvider and carries goals
 * between it and the ActivityDatabase. loadAdo fetches the stored ActivityGoals and saveAdo writes
 * an object back, and each reports through the base class callbacks. The provider is created on
 * first use from the capabilities in the arguments, or else from the FeatureManager's active ones,
 * and that instance serves every later call. The public level methods let a host apply default
 * goals, ask which default level the screen matches and record a chosen level, while
 * SetSaveWhenStop decides whether the base class saves on stop.
 */
package com.belretec.activity.settings;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.belretec.activity.R;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.ModelCapabilities;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the fragment for the Goals settings. Specifies the list of {@link AdoPreferenceProvider}s
 * that apply to this fragment. It also stores and loads goals from the database.
 */
public class GoalsSettingsFragment extends BaseAdoDbSettingsFragment {
    private static final String LOG_TAG = GoalsSettingsFragment.class.getSimpleName();

    private GoalsPreferenceProvider _goalsPreferenceProvider;
    /**
     * Copied into the base class field saveWhenFragmentStop in onStop; stays false until
     * SetSaveWhenStop changes it.
     */
    private boolean saveWhenStopped = false;

    /**
     * Creates a {@link Bundle} of arguments.
     *
     * @param capabilities the capabilities of the model
     * @param title        the fragment title
     * @return the resulting {@link Bundle}
     */
    public static Bundle createArguments(ModelCapabilities capabilities, CharSequence title) {
        Bundle args = new Bundle();
        // getPreferenceProvider reads the capabilities back under this same key, so the two
        // strings must stay identical.
        args.putParcelable("com.belretec.activity.FragmentArgs.CAPABILITIES", capabilities);
        args.putCharSequence("com.belretec.activity.FragmentArgs.TITLE", title);
        return args;
    }

    public void setToDefaults(int level) {
        // Does nothing before the preference screen exists; otherwise it overwrites every shown
        // goal and reports the provider to setDirty so the change counts as unsaved.
        if (getPreferenceScreen() != null && getPreferenceProvider() != null) {
            getPreferenceProvider().setToDefaults(getPreferenceScreen(), level, getContext());
            setDirty(getPreferenceProvider());
        }
    }

    public int getNearestDefaultLevel() {
        // -1 here means the same as "no level matches" from getCurrentDefaultLevel, so callers
        // cannot tell the two apart.
        if (getPreferenceScreen() != null && getPreferenceProvider() != null) {
            return getPreferenceProvider().getCurrentDefaultLevel(getPreferenceScreen(), getContext());
        } else { // return something which is invalid
            return -1;
        }
    }

    public void setGoalLevelPreference(int level) {
        // Records the level first, then runs the base class dirty check.
        getPreferenceProvider().setPreferenceLevelForGoals(level);
        runCheckForDirty();
    }

    @Override
    protected List<AdoPreferenceProvider> getPreferenceProviders() {
        // A fresh list with exactly one provider is built on each call.
        List<AdoPreferenceProvider> providers = new ArrayList<>();
        providers.add(getPreferenceProvider());
        return providers;
    }

    @Override
    protected void loadAdo(AdoPreferenceProvider preferenceProvider, final AdoLoadCallback callback) {
        // The goals passed to onAdoLoaded may be null, which GoalsPreferenceProvider.setValues
        // turns into level-0 defaults.
        getActivityDatabase().getDataObject(ActivityGoals.class, new ActivityDatabase.TypedDataObjectCallback<ActivityGoals>() {
            @Override
            public void onCompleted(ActivityGoals goals) {
                Log.i(LOG_TAG, " Goals read, goals=" + goals);
                callback.onAdoLoaded(goals);
            }

            @Override
            public void onFailure(String error, int status) {
                Log.e(LOG_TAG, "Error reading more recent ActivityGoal, err=" + error);
                callback.onFailure(error, status);
            }
        });
    }

    @Override
    protected void saveAdo(AdoPreferenceProvider preferenceProvider, final ActivityDataObject ado, final AdoSaveCallback callback) {
        // The save callback gives no status code, so failures are passed on with status 0.
        getActivityDatabase().putDataObject(ado, true, new ActivityDatabase.DataObjectCallback() {
            @Override
            public void onCompleted(ActivityDataObject object) {
                Log.i(LOG_TAG, "Goals written to DB");
                callback.onAdoSaved();
            }

            @Override
            public void onFailure(String error) {
                Log.e(LOG_TAG, "Failed to save new goals");
                callback.onFailure(error, 0);
            }
        });
    }

    /**
     * This method is used to allow a Toast to be displayed when a change is made to the goals.
     */
    @Override
    protected void showDirtyMessage() {
        // Cancelling the previous toast keeps repeated changes from queueing several long
        // messages; the application context lets the toast outlive this fragment.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext().getApplicationContext(), R.string.toast_watch_needs_syncing, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Returns the {@link GoalsPreferenceProvider}. The construction of the {@link GoalsPreferenceProvider} is
     * lazy.
     *
     * @return the {@link GoalsPreferenceProvider}
     */
    private GoalsPreferenceProvider getPreferenceProvider() {
        if (_goalsPreferenceProvider == null) {
            final Bundle args = getArguments();
            ModelCapabilities capabilities;
            // GoalsSettingsWrapperFragment passes an empty Bundle, so in that host the
            // capabilities come from FeatureManager.getActiveCapabilities().
            if (args != null && args.containsKey("com.belretec.activity.FragmentArgs.CAPABILITIES")) {
                capabilities = args.getParcelable("com.belretec.activity.FragmentArgs.CAPABILITIES");
            } else {
                FeatureManager fm = FeatureManager.getInstance();
                capabilities = fm.getActiveCapabilities();
            }
            _goalsPreferenceProvider = new GoalsPreferenceProvider(getContext(), capabilities);
        }
        return _goalsPreferenceProvider;
    }

    @Override
    public void onStop() {
        // Set before super.onStop() so the base class sees the current choice when it decides
        // whether to save.
        saveWhenFragmentStop = saveWhenStopped;
        super.onStop();
    }

    public void SetSaveWhenStop(boolean saveWhenStop) {
        saveWhenStopped = saveWhenStop;
    }
}
