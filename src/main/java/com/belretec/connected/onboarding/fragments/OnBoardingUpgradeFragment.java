/*
 * Shows the upgrade step of onboarding when FeatureManager reports that an upgrade is needed. It
 * reads legacy settings through a lazily cached UpgradeHelper. The user either keeps the current
 * watch, which also imports its activity data, or chooses a new watch. Each button first fills the
 * shared OnBoardingContext. It then copies the EULA flag and unit system into shared preferences
 * and writes the helper's data objects to the activity database asynchronously. Only the write
 * callbacks advance the flow, through the base class's next-button handler. The _settingsUpdated
 * flag, kept across recreation, stops a second write once one has completed.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.R;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.UpgradeHelper;
import com.belretec.activity.data.ActivityDataObjectWriter;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardUpgradeBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnBoardingUpgradeFragment extends OnBoardingBaseFragment {

    /**
     * Bundle key for _settingsUpdated: onSaveInstanceState writes the flag under it and onCreate
     * reads it back, so both must use this same constant.
     */
    private static final String STATE_SETTINGS_UPDATED =
            " com.belretec.connected.onboarding.fragments.OnUpgradeFragment.STATE_SETTINGS_UPDATE";

    private static final String LOG_TAG = OnBoardingUpgradeFragment.class.getSimpleName();

    private FragmentOnBoardUpgradeBinding _binding;
    /**
     * True once the database write has completed; while true, updateDatabase only advances. The
     * activity import resets it to false when it fails.
     */
    private boolean _settingsUpdated;
    private CharSequence _nextButtonLabel;
    /**
     * Filled on first use by getUpgradeHelper; the import callback reads this field directly and
     * relies on earlier calls having filled it.
     */
    private UpgradeHelper _upgradeHelper;

    // =====================================================================
    // layer 0: lifecycle
    // =====================================================================
    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        return FeatureManager.getInstance().isUpgradeNeeded(applicationContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null on first creation; on recreation the flag is restored so an already written upgrade
        // is not written again.
        if (savedInstanceState != null) {
            _settingsUpdated = savedInstanceState.getBoolean(STATE_SETTINGS_UPDATED);
        }

        // Only logging happens here, and it runs only when the helper is available; the call also
        // fills the cached field.
        if (getUpgradeHelper() != null) {
            Log.i(LOG_TAG, "preference values:");
            getUpgradeHelper().logOldPrefs();
            Log.i(LOG_TAG, "legacy info: " + getUpgradeHelper().getLegacyInfo());
            Log.i(LOG_TAG, "WatchID: " + getUpgradeHelper().getWatchID());
            Log.i(LOG_TAG, "WatchInfo: " + getUpgradeHelper().getWatchInfo());
            Log.i(LOG_TAG, "UserProfile: " + getUpgradeHelper().getUserProfile());
            Log.i(LOG_TAG, "Goals: " + getUpgradeHelper().getGoals());
            Log.i(LOG_TAG, "WatchParameters: " + getUpgradeHelper().getWatchParameters());
            Log.i(LOG_TAG, "LastSync: " + getUpgradeHelper().getLastSyncMetadata());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SETTINGS_UPDATED, _settingsUpdated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _binding = FragmentOnBoardUpgradeBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        _binding.setFormatter(FormatManager.getInstance().getFormatter(getContext(), false));
        _binding.setContext(getContext());
        _binding.setProvider(getUpgradeHelper().getModelProvider());
        _binding.setUpgrade(getUpgradeHelper());

        // use binding as view
        setViewDataBinding(_binding);

        _binding.setSubTitle("Installing a new version");

        // Starts enabled only when a restored state says the settings were already written;
        // otherwise it waits for onActivityDatabaseConnected.
        setNextButtonEnabled(_settingsUpdated);
        return _binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getUpgradeHelper();
    }

    @Override
    public CharSequence getNextButtonLabel() {
        // Resolved from resources once and cached for later calls.
        if (_nextButtonLabel == null) {
            _nextButtonLabel = getString(R.string.on_boarding_get_started_label);
        }
        return _nextButtonLabel;
    }

    @Override
    public void onResume() {
        super.onResume();

        // log screen view
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    // =====================================================================
    // layer 0: button listeners
    // =====================================================================
    @Override
    @Keep
    public void onNextButtonClicked(View view) {
        // The context is filled before the asynchronous write, so it is already set when a write
        // callback advances to the next step.
        updateOnBoardingContext(true);
        // isSyncRequired() is passed as skipWatchInfo, so when a sync is required the helper's
        // watch parameters and info are not written.
        updateDatabase(true, getUpgradeHelper().isSyncRequired());
    }

    @Keep
    public void onNewWatchButtonClicked(View view) {
        // New-watch path: the context's watch fields are cleared, and the write skips the activity
        // import.
        updateOnBoardingContext(false);
        updateDatabase(false, false);
    }

    // =====================================================================
    // layer 1: util
    // =====================================================================
    private void updateOnBoardingContext(boolean currentWatch) {

        Log.i(LOG_TAG, "updating OnBoardingContext, upgrade=" + currentWatch);
        OnBoardingContext onBoardingContext = getOnBoardingContext();

        // set updated context props
        onBoardingContext.setWatchID(currentWatch ? getUpgradeHelper().getWatchInfo() : null);
        // For a new watch every watch-related field is null and upgrading is false, so the context
        // describes a fresh install rather than a carried-over watch.
        onBoardingContext.setUpgrading(currentWatch);
        onBoardingContext.setModelProvider(currentWatch ? getUpgradeHelper().getModelProvider() : null);
        onBoardingContext.setWatchParameters(currentWatch ? getUpgradeHelper().getWatchParameters() : null);
        onBoardingContext.setUserProfile(currentWatch ? getUpgradeHelper().getUserProfile() : null);
        // True only for the current watch when the helper needs no sync: current watch with
        // isSyncRequired false gives true, and a new watch always gives false.
        onBoardingContext.setSkipSync(currentWatch && !getUpgradeHelper().isSyncRequired());

        // request an update of the firmware for current watch
        if (currentWatch) {

            // Requests firmware updates for a one-element list that holds the legacy watch's model
            // number.
            FirmwareManager
                    .getInstance(getContext())
                    .requestUpdates(Collections.singletonList(getUpgradeHelper().getModelProvider().getModelNumber()));
        }
    }

    private void updateDatabase(final boolean importData, final boolean skipWatchInfo) {

        // Once a write has completed, a later click skips the write entirely and only advances.
        if (!_settingsUpdated) {
            // update shared preferences
            setPreferenceItems();

            // create list of objects to update
            List<ActivityDataObject> objectList = new ArrayList<>();
            // Profile, goals and last-sync metadata are written on both button paths.
            objectList.add(getUpgradeHelper().getUserProfile());
            objectList.add(getUpgradeHelper().getGoals());
            objectList.add(getUpgradeHelper().getLastSyncMetadata());

            // only add watch info if we're doing an install
            if (!skipWatchInfo) {
                // Watch parameters and info are written only when skipWatchInfo is false: on the
                // new-watch path, and on the current-watch path when no sync is required.
                objectList.add(getUpgradeHelper().getWatchParameters());
                objectList.add(getUpgradeHelper().getWatchInfo());
            }

            // write to DB
            ActivityDataObjectWriter writer = new ActivityDataObjectWriter(getActivityDatabase(), null);
            // The write is asynchronous; this method returns at once, and only onCompleted moves
            // the flow forward.
            writer.start(objectList,
                    new ActivityDataObjectWriter.Callback() {
                        @Override
                        public void onCompleted(int numObjectsWritten) {
                            // Set before the activity-data import starts; if the import then
                            // fails, it is cleared again so the next click retries the write and
                            // the import.
                            _settingsUpdated = true;
                            // True only from the current-watch button, so only that path imports
                            // the legacy activity records.
                            if (importData) {
                                // import the activity data
                                _upgradeHelper.upgradeActivityData(
                                        getActivityDatabase(), new UpgradeHelper.ActivityDataUpgradeCallback() {
                                            @Override
                                            public void onCompleted(int numWritten) {
                                                Log.i(LOG_TAG, "db upgraded, num=" + numWritten);
                                                // register the model capabilities upon completion
                                                FeatureManager fm = FeatureManager.getInstance();
                                                // The legacy model's capabilities are registered and
                                                // installation is marked complete before the flow
                                                // moves on.
                                                fm.addModel(getContext(), getUpgradeHelper().getModelProvider().getModelCapabilities());
                                                fm.setInstallationComplete(getContext());
                                                // continue
                                                OnBoardingUpgradeFragment.super.onNextButtonClicked(null);
                                            }

                                            @Override
                                            public void onFailure(String message, int code) {
                                                Log.e(LOG_TAG, "failure translating activity records, msg=" + message);
                                                _settingsUpdated = false;
                                            }
                                        });
                            } else {
                                // no need so skip to next
                                OnBoardingUpgradeFragment.super.onNextButtonClicked(null);
                            }
                        }

                        @Override
                        public void onFailure(String message, int index) {
                            // The flag stays false and the flow does not advance, so the next
                            // click repeats the preference copy and the whole write.
                            Log.e(LOG_TAG, "error writing data to db.");
                        }
                    });
        } else {
            super.onNextButtonClicked(null);
        }
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase activityDatabase, ActivityDataOverview activityDataOverview) {
        // Enables the button even when onCreateView left it disabled because no write had
        // completed yet.
        super.onActivityDatabaseConnected(activityDatabase, activityDataOverview);
        // enable the buttons once the db has been connected
        setNextButtonEnabled(true);
    }

    private UpgradeHelper getUpgradeHelper() {
        // Fetched from FeatureManager on first use and then reused; onCreate tolerates a null
        // result, but the other callers do not check for it.
        if (_upgradeHelper == null) {
            _upgradeHelper = FeatureManager.getInstance().getUpgradeHelper(getContext());
        }
        return _upgradeHelper;
    }

    private void setPreferenceItems() {

        // Writes to the default shared preferences: the EULA flag from the helper, and the
        // profile's unit system stored as its enum constant name. apply() returns before the disk
        // write finishes.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // copy *current* eula value over to prefs
        prefs.edit()
             .putBoolean(getContext().getString(R.string.pref_key_eula_accepted), getUpgradeHelper().isEulaAccepted())
             .putString(getString(R.string.pref_key_dimension_unit_system),
                        getUpgradeHelper().getUserProfile().getUnitsSystem().name())
             .apply();
    }
}
