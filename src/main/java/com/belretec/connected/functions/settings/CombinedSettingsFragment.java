/*
 * Builds and keeps up to date a settings screen that combines user profile fields, a unit-system
 * choice, watch admin actions, watch parameters, upload-site entries and a Google Fit connection
 * entry. onCreatePreferences builds the fixed sections. updatePrefsFromDatabase adds the
 * watch-dependent sections from the database and overview that the ActivityDatabaseConsumer
 * callbacks stored, and onResume refreshes the upload-site and Google Fit entries. Each edit sets
 * a change flag. runCheckForDirty then shows a "needs syncing" notice once per sync and writes the
 * profile and watch parameters back to the database, and onStop writes them again. Enabling Google
 * Fit runs a connectivity check, an install check, an optional store visit and a sign-in, and the
 * results return through onActivityResult.
 */
package com.belretec.connected.functions.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.functions.workouts.WorkOutActivity;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.settings.AdoPreferenceProvider;
import com.belretec.activity.settings.UserProfilePreferenceProvider;
import com.belretec.activity.settings.preferences.ConfirmationIntentPreference;
import com.belretec.activity.settings.preferences.EditDialogFragmentProvider;
import com.belretec.activity.settings.preferences.UnitsSystemPreference;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.utilities.UploadSitePreferences;
import com.belretec.connected.R;
import com.belretec.connected.TimexActivityApplication;
import com.belretec.connected.activities.BaseDrawerActivity;
import com.belretec.connected.activities.MainActivity;
import com.belretec.connected.functions.googlefit.ConnectionCheckingAsyncTask;
import com.belretec.connected.functions.googlefit.FitDialogUtils;
import com.belretec.connected.functions.googlefit.GoogleApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

import misavan.UploadSiteProvider;

/**
 * Gets its database through the ActivityDatabaseConsumer callbacks and keeps the latest database,
 * overview and last sync time in fields, which the preference-building and save methods read
 * later.
 */
public class CombinedSettingsFragment extends PreferenceFragmentCompat implements ActivityDatabaseConsumer
{
    /**
     * Preference keys for the sections and entries built here; every lookup through findPreference
     * depends on these strings matching the keys set when each entry was created.
     */
    private static final String KEY_PROFILE                      = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_PROFILE";
    private static final String KEY_ADVANCED                     = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_ADVANCED";
    private static final String KEY_WATCH_PARAMETERS             = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_WATCH_PARAMETERS";
    private static final String KEY_UPLOAD_SITES                 = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_UPLOAD_SITES";
    private static final String KEY_ADD_SITE                     = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_ADD_SITE";
    public static final String  KEY_RUNKEEPER_SITE               = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_RUNKEEPER_SITE";
    public static final String  KEY_DAILYMILE_SITE               = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_DAILYMILE_SITE";
    public static final String  KEY_MAPMYFITNESS_SITE            = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_MAPMYFITNESS_SITE";
    public static final String  KEY_TRAININGPEAKS_SITE           = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_RAININGPEAKS_SITE";
    public static final String  KEY_STRAVA_SITE           = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_STRAVA_SITE";
    private static final String KEY_END_PAD                      = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_END_PAD";
    private static final String KEY_LOGOUT                       = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_LOGOUT";
    private static final String KEY_CALIBRATE_WATCH              = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_CALIBRATE_WATCH";
    private static final String KEY_WATCH_RESET                  = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_WATCH_RESET";
    private static final String KEY_FACTORY_RESET                = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_FACTORY_RESET";
    private static final String KEY_REMOVE_WATCH                 = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_REMOVE_WATCH";
    private static final String KEY_CHECK_FOR_UPDATES            = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_CHECK_FOR_UPDATE";
    private static final String KEY_GOOGLE_FIT                   = "com.belretec.connected.functions.settings.CombinedSettingsFragment.KEY_GOOGLE_FIT";
    /**
     * Bundle keys under which onSaveInstanceState stores the three boolean flags as 1 or 0, read
     * back in initializeFragment.
     */
    private static final String STATE_PROFILE_CHANGED            = "com.belretec.connected.functions.settings.CombinedSettingsFragment.STATE_PROFILE_CHANGED";
    private static final String STATE_GOALS_CHANGED              = "com.belretec.connected.functions.settings.CombinedSettingsFragment.STATE_GOALS_CHANGED";
    private static final String STATE_DIRTY_MESSAGE_SENT         = "com.belretec.connected.functions.settings.CombinedSettingsFragment.STATE_DIRTY_MESSAGE_SENT";

    /**
     * Order values place the top-level sections and their dividers on the root screen: each
     * section takes a multiple of 1000, and its divider takes the value just below the next
     * section. The upload-site and watch-parameter categories are added later in
     * updatePrefsFromDatabase and fall into the 2000 and 3000 slots between the dividers.
     */
    private static final int ORDER_PROFILE                  = 1000;
    private static final int ORDER_PROFILE_DIVIDER          = 1999;
    private static final int ORDER_UPLOAD_SITE              = 2000;
    private static final int ORDER_UPLOAD_SITE_DIVIDER      = 2999;
    private static final int ORDER_WATCH_PARAMETERS         = 3000;
    private static final int ORDER_WATCH_PARAMETERS_DIVIDER = 3999;
    private static final int ORDER_ADVANCED                 = 4000;
    /**
     * These orders sort entries inside the advanced category only. Because 4123 lies between 4100
     * and 4150, the Google Fit entry sits between calibrate and watch reset.
     */
    private static final int ORDER_CALIBRATE                = 4100;
    private static final int ORDER_WATCH_RESET              = 4150;
    private static final int ORDER_GOOGLE_FIT               = 4123;
    private static final int ORDER_FACTORY_RESET            = 4200;
    private static final int ORDER_CHECK_FOR_UPDATES        = 4300;
    private static final int ORDER_REMOVE                   = 4400;
    private static final int ORDER_LOGOUT                   = 4500;
    private static final int ORDER_END_PAD                  = 9999;

    /**
     * Request code that onActivityResult matches to handle the result of the Google sign-in
     * screen.
     */
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN        = 123;

    /**
     * Fills and reads the user profile entries. It is created in initializeFragment, before
     * onCreatePreferences needs it.
     */
    private AdoPreferenceProvider _userParameterProvider;
    /**
     * First provider returned by the watch model, set in updatePrefsFromDatabase when the watch
     * parameters category is created. It stays null when the model gives none, and both the load
     * and the save of parameters are then skipped.
     */
    private AdoPreferenceProvider _watchParameterProvider;
    /**
     * Database and overview stored by onActivityDatabaseConnected; they stay null until that
     * callback runs.
     */
    private ActivityDatabase _activityDatabase;
    /**
     * Sync time of the last sync seen, compared in onActivityDatabaseChanged to decide when the
     * dirty notice may be shown again.
     */
    private CanonicalTime _lastSyncTime;
    private ActivityDataOverview _activityDataOverview;

    /**
     * Change flags tested by runCheckForDirty. _profileChanged and _goalsChanged survive
     * recreation through the saved Bundle, and _parametersChanged does not.
     */
    private boolean _profileChanged;
    private boolean _goalsChanged;
    private Formatter _formatter;
    private boolean _parametersChanged;
    /**
     * Current watch taken from the overview. onResume uses it to refresh upload-site entries, and
     * addAddSitePreference puts it into the add-site intent.
     */
    private WatchInfo watchInfo;
    private View _view;
    /**
     * True once the "needs syncing" notice has been shown. It blocks repeats until
     * onActivityDatabaseChanged sees a newer sync.
     */
    private boolean _dirtyMessageSent;

    /**
     * Shared Google API client from the helper, set in onResume and used for Fit calls and sign-in
     * intents.
     */
    private GoogleApiClient _client;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate because PreferenceFragmentCompat.onCreate calls
        // onCreatePreferences, which needs _formatter and _userParameterProvider to exist already.
        initializeFragment(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initializeFragment(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 for a missing key, so a flag that was never saved restores
            // as false.
            _profileChanged = savedInstanceState.getInt(STATE_PROFILE_CHANGED) == 1;
            _goalsChanged = savedInstanceState.getInt(STATE_GOALS_CHANGED) == 1;
            _dirtyMessageSent = savedInstanceState.getInt(STATE_DIRTY_MESSAGE_SENT) == 1;
        }

        _formatter = FormatManager.getInstance().getFormatter(getContext(), false);
        getActivity().setTitle(R.string.title_settings);

        // The provider is built from the capabilities active at this moment, so it fixes which
        // profile entries onCreatePreferences will add.
        _userParameterProvider = new UserProfilePreferenceProvider(getContext(), FeatureManager.getInstance().getActiveCapabilities());

    }

    @Override
    public void onStart()
    {
        super.onStart();
        getActivity().setTitle(R.string.title_settings);
        LogAppState.Log(getContext(), this.getClass().getSimpleName());

    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Re-runs the upload-site logic on every resume, so entries added or removed in the site
        // screens opened from here show up when the user returns.
        checkAddSiteVisibility();
        if(watchInfo!=null){
            AddConnectedSitePreferences(watchInfo);
        }

        // onResume always passes false, so a newly created Google Fit entry starts with an empty
        // summary until the connected listener reports the real state; an entry that already
        // exists is reused unchanged.
        PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_ADVANCED);
        final Preference googleFitPreference = setupGoogleFitPreference(category, false);
        _client = TimexActivityApplication.getGoogleApiHelper().getGoogleApiClient();
        TimexActivityApplication.getGoogleApiHelper().connect();
        TimexActivityApplication.getGoogleApiHelper().setOnConnectedListener(new GoogleApiHelper.OnConnectedListener() {
            @Override
            public void onConnectedAction() {
                // Having the Fitness history API connected is taken to mean Fit is enabled, and
                // the entry's summary and click action are switched to match.
                switchGoogleFitPreference(googleFitPreference, _client.hasConnectedApi(Fitness.HISTORY_API));
            }
        });
    }

    /**
     * Keeps the add-site entry present only while some site still has no token, and keeps it ahead
     * of the connected-site entries.
     */
    private void checkAddSiteVisibility()
    {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
            PreferenceCategory category = (PreferenceCategory) preferenceScreen.findPreference(KEY_UPLOAD_SITES);
            if (category != null) {
                Preference addSitePreference = category.findPreference(KEY_ADD_SITE);
                // When every checked site has a token, nothing remains to add, so the entry is
                // removed if present.
                if (checkAllSitesAreAdded()) {
                    if(addSitePreference != null)category.removePreference(addSitePreference);
                } else {
                    // An empty category is left alone here. A category with entries but no
                    // add-site entry is emptied and rebuilt below.
                    if(category.getPreferenceCount() > 0){
                        List<Preference> newPrefList = new ArrayList();
                        // Both lists hold the same entries: prefList is used for removal and
                        // newPrefList for re-adding, so the snapshot survives the category
                        // changing under the loop.
                        List<Preference> prefList = new ArrayList();
                        for(int j = 0; j < category.getPreferenceCount(); j++){
                            newPrefList.add(category.getPreference(j));
                            prefList.add(category.getPreference(j));
                        }
                        // Rebuild the category so that the add-site entry comes first
                        if(addSitePreference == null){
                            for(int j = 0; j< newPrefList.size(); j++){
                                category.removePreference(prefList.get(j));
                            }
                            // Added while the category is empty, so it goes in before the re-added
                            // entries.
                            addAddSitePreference(category);
                            for(int j = 0; j< newPrefList.size(); j++){
                                category.addPreference(newPrefList.get(j));
                            }
                        }


                    }
                }
            }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Any exception from saving state is caught and only logged, so a failure here does not
        // crash the host activity; the flags may then be lost.
        try
        {
            super.onSaveInstanceState(outState);
            outState.putInt(STATE_PROFILE_CHANGED, _profileChanged ? 1 : 0);
            outState.putInt(STATE_GOALS_CHANGED, _goalsChanged ? 1 : 0);
            outState.putInt(STATE_DIRTY_MESSAGE_SENT, _dirtyMessageSent ? 1 : 0);
        }
        catch (Exception e)
        {
            Timber.i("Illegal state: onSaveInstance");
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

        // Builds a fresh root on each call. Sections that depend on the watch are not created here
        // and are added to the screen later by updatePrefsFromDatabase.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getContext());

        PreferenceCategory userProfileCategory = new PreferenceCategory(getContext());
        userProfileCategory.setTitle(R.string.pref_category_title_user_profile);
        userProfileCategory.setKey(KEY_PROFILE);
        userProfileCategory.setPersistent(false);
        userProfileCategory.setLayoutResource(R.layout.preference_category_combined_settings);
        userProfileCategory.setOrder(ORDER_PROFILE);
        root.addPreference(userProfileCategory);

        // Any profile edit marks the profile dirty. Returning true lets the preference accept the
        // new value.
        _userParameterProvider.addPreferences(userProfileCategory, _formatter, new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                _profileChanged = true;
                runCheckForDirty();
                return true;
            }
        });

        // Non-persistent, untitled category used only as a visual divider; its order puts it after
        // the profile section.
        PreferenceCategory divider = new PreferenceCategory(getContext());
        divider.setPersistent(false);
        divider.setOrder(ORDER_PROFILE_DIVIDER);
        divider.setLayoutResource(R.layout.preference_divider_category);
        root.addPreference(divider);

        // The unit-system choice goes inside the profile category, and its edits count as profile
        // changes, so they trigger the same dirty notice and save.
        UnitsSystemPreference unitsSystemPreference = new UnitsSystemPreference(getContext());
        unitsSystemPreference.setKey(getString(R.string.pref_key_dimension_unit_system));
        unitsSystemPreference.setTitle(R.string.pref_title_units_system);
        unitsSystemPreference.setDialogTitle(R.string.revj_101);
        // A null negative text leaves the choice dialog without a cancel button.
        unitsSystemPreference.setNegativeButtonText(null);
        unitsSystemPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                _profileChanged = true;
                runCheckForDirty();
                return true;
            }
        });
        userProfileCategory.addPreference(unitsSystemPreference);

        // This divider takes the order just below the advanced section, after the watch parameters
        // slot.
        divider = new PreferenceCategory(getContext());
        divider.setPersistent(false);
        divider.setOrder(ORDER_WATCH_PARAMETERS_DIVIDER);
        divider.setLayoutResource(R.layout.preference_divider_category);
        root.addPreference(divider);

        PreferenceCategory advancedCategory = new PreferenceCategory(getContext());
        advancedCategory.setTitle(R.string.pref_title_advanced);
        advancedCategory.setKey(KEY_ADVANCED);
        advancedCategory.setPersistent(false);
        advancedCategory.setLayoutResource(R.layout.preference_category_combined_settings);
        advancedCategory.setOrder(ORDER_ADVANCED);
        root.addPreference(advancedCategory);

        // The logout entry appears only when a database exists and reports that it needs
        // authentication.
        ActivityDatabase adb = ActivityDatabaseManager.getInstance().getActivityDatabase();
        if (adb != null)
            if (adb.requiresAuthentication())
            {
                Preference logoutPreference = new Preference(getContext());
                logoutPreference.setKey(KEY_LOGOUT);
                logoutPreference.setTitle(R.string.title_logout);
                logoutPreference.setLayoutResource(R.layout.preference_user_profile_item_setting);
                logoutPreference.setOrder(ORDER_LOGOUT);

                // Sends the main activity a log-out action; the single-top flag reuses an instance
                // already on top instead of stacking a new one.
                logoutPreference.setIntent(new Intent(getContext(), MainActivity.class).setAction("com.belretec.activity.ACTION_LOG_OUT").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

                advancedCategory.addPreference(logoutPreference);
            }

        // Padding entry with the highest order, so it always sorts last on the screen.
        Preference footer = new Preference(getContext());
        footer.setKey(KEY_END_PAD);
        footer.setPersistent(false);
        footer.setLayoutResource(R.layout.preference_padding_entry);
        footer.setOrder(ORDER_END_PAD);
        root.addPreference(footer);

        setPreferenceScreen(root);
        // Fills the screen only if the database was already reported before this point;
        // onActivityDatabaseConnected itself does not call updatePrefsFromDatabase.
        if(_activityDatabase != null){
            updatePrefsFromDatabase(_activityDatabase, _activityDataOverview);
        }
    }

    /**
     * Only stores the connection state; the screen is filled from these fields when
     * onCreatePreferences runs.
     */
    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview overview)
    {
        _activityDatabase = database;
        _activityDataOverview = overview;
        // _lastSyncTime stays null when the overview or its last sync is missing, and
        // onActivityDatabaseChanged then skips its first comparison.
        if (overview != null && overview.getLastSync() != null)
            _lastSyncTime = overview.getLastSync().getSyncTime();
    }

    /**
     * Adds the watch-dependent entries once each, checked by key so repeated calls do not
     * duplicate them, and loads stored values into the profile and parameter entries. Values are
     * loaded only when no unsaved edits exist, so stored data never overwrites the user's pending
     * changes.
     */
    private void updatePrefsFromDatabase(ActivityDatabase database, ActivityDataOverview overview)
    {
        // Skipped when the user has already edited the profile, so the asynchronous read cannot
        // overwrite pending edits.
        if (!_profileChanged)
        {
            ActivityDatabase.TypedDataObjectCallback<UserActivityProfile> callback = new ActivityDatabase.TypedDataObjectCallback<UserActivityProfile>()
            {
                @Override
                public void onCompleted(UserActivityProfile dataObject)
                {
                    Timber.i("Profile read: " + dataObject);
                    if (dataObject == null)
                    {
                        // No stored profile: defaults are shown and the flag is set, so the next
                        // save writes those defaults to the database.
                        _profileChanged = true;
                        _userParameterProvider.setToDefaults(getPreferenceScreen(), null);
                    }
                    else
                        _userParameterProvider.setValues(getPreferenceScreen(), dataObject);
                }

                @Override
                public void onFailure(String errorMsg, int errorCode)
                {
                    Timber.e("Error reading profile from DB: " + errorMsg);
                }

            };
            database.getDataObject(UserActivityProfile.class, callback);
        }

        watchInfo = overview.getCurrentWatchInfo();

        // Without a known watch, or for a model with no provider, none of the watch sections below
        // are built.
        WatchModelProvider watchModelProvider = null;
        if (watchInfo != null)
            watchModelProvider = FeatureManager.getInstance().getModelProvider(watchInfo.getModelNumber());

        if (watchModelProvider != null)
        {

            Preference preference;
            PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_ADVANCED);
            if (watchModelProvider.hasAdminCapability(WatchModelProvider.AdminFunction.CALIBRATE))
            {
                // Each admin entry below is created only if the model reports that capability and
                // no entry with its key exists yet.
                if (getPreferenceScreen().findPreference(KEY_CALIBRATE_WATCH) == null)
                {
                    preference = new Preference(getContext());
                    preference.setTitle(R.string.pref_title_calibrate_watch);
                    preference.setKey(KEY_CALIBRATE_WATCH);
                    preference.setPersistent(false);
                    preference.setLayoutResource(R.layout.preference_user_profile_item_setting);
                    preference.setOrder(ORDER_CALIBRATE);
                    preference.setIntent(AdminActivity.createStartIntent(getContext(), watchInfo, WatchModelProvider.AdminFunction.CALIBRATE, null));
                    category.addPreference(preference);
                }
            }

            if (watchModelProvider.hasAdminCapability(WatchModelProvider.AdminFunction.WATCH_RESET))
            {
                if (getPreferenceScreen().findPreference(KEY_WATCH_RESET) == null)
                {
                    preference = new Preference(getContext());
                    preference.setTitle(R.string.pref_title_watch_reset);
                    preference.setKey(KEY_WATCH_RESET);
                    preference.setPersistent(false);
                    preference.setLayoutResource(R.layout.preference_user_profile_item_setting);
                    preference.setOrder(ORDER_WATCH_RESET);
                    preference.setIntent(AdminActivity.createStartIntent(getContext(), watchInfo, WatchModelProvider.AdminFunction.WATCH_RESET, null));
                    category.addPreference(preference);
                }
            }

            if (watchModelProvider.hasAdminCapability(WatchModelProvider.AdminFunction.FACTORY_RESET))
            {
                if (getPreferenceScreen().findPreference(KEY_FACTORY_RESET) == null)
                {
                    preference = new Preference(getContext());
                    preference.setTitle(R.string.pref_title_factory_reset);
                    preference.setKey(KEY_FACTORY_RESET);
                    preference.setPersistent(false);
                    preference.setLayoutResource(R.layout.preference_user_profile_item_setting);
                    preference.setOrder(ORDER_FACTORY_RESET);
                    preference.setIntent(AdminActivity.createStartIntent(getContext(), watchInfo, WatchModelProvider.AdminFunction.FACTORY_RESET, null));
                    category.addPreference(preference);
                }
            }

            if (watchModelProvider.hasAdminCapability(WatchModelProvider.AdminFunction.FIRMWARE_UPDATE))
            {
                preference = category.findPreference(KEY_CHECK_FOR_UPDATES);
                if (preference == null)
                {
                    preference = new Preference(getContext());
                    preference.setTitle(R.string.pref_title_check_for_updates);
                    preference.setKey(KEY_CHECK_FOR_UPDATES);
                    preference.setPersistent(false);
                    preference.setLayoutResource(R.layout.preference_user_profile_item_setting);
                    preference.setOrder(ORDER_CHECK_FOR_UPDATES);
                    preference.setIntent(AdminActivity.createStartIntent(getContext(), watchInfo, WatchModelProvider.AdminFunction.FIRMWARE_UPDATE, null));
                    category.addPreference(preference);
                }
            }

            // A remove entry is added for every watch whose model has a provider, with no
            // capability check.
            preference = category.findPreference(KEY_REMOVE_WATCH);
            if (preference == null)
            {
                ConfirmationIntentPreference removePreference = new ConfirmationIntentPreference(getContext());
                removePreference.setTitle(R.string.pref_title_remove_watch);
                removePreference.setKey(KEY_REMOVE_WATCH);
                removePreference.setPersistent(false);
                removePreference.setLayoutResource(R.layout.preference_user_profile_item_setting);
                removePreference.setDialogTitle(R.string.dialog_title_please_confirm);
                // The confirmation text includes the model name from the provider.
                removePreference.setDialogMessage(getString(R.string.dialog_message_remove_watch_confirmation, watchModelProvider.getModelName()));
                Intent preferenceIntent = AdminActivity.createStartIntent(getContext(), watchInfo, WatchModelProvider.AdminFunction.REMOVE_WATCH, null);
                // NEW_TASK with CLEAR_TASK starts the remove flow in a new task and discards the
                // current task's activities, so the user cannot navigate back into settings for
                // the removed watch.
                preferenceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                removePreference.setOrder(ORDER_REMOVE);
                removePreference.setIntent(preferenceIntent);

                category.addPreference(removePreference);
            }

            // The upload-sites category exists only for models with the ADD_SITE capability and is
            // built once; later refreshes come from onResume.
            category = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_UPLOAD_SITES);

            if (watchModelProvider.hasAdminCapability(WatchModelProvider.AdminFunction.ADD_SITE))
                if (category == null)
                {
                    category = new PreferenceCategory(getContext());
                    category.setTitle(R.string.pref_category_title_upload_sites);
                    category.setKey(KEY_UPLOAD_SITES);
                    category.setPersistent(false);
                    category.setLayoutResource(R.layout.preference_category_combined_settings);
                    category.setOrder(ORDER_UPLOAD_SITE);
                    getPreferenceScreen().addPreference(category);
                    // In a new category the add-site entry is added first, so it precedes the site
                    // entries added next, unless every checked site already has a token.
                    if (!checkAllSitesAreAdded()) {
                        addAddSitePreference(category);
                    }
                    AddConnectedSitePreferences(watchInfo);
                }

            PreferenceCategory existingGroup = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_WATCH_PARAMETERS);
            if (existingGroup == null)
            {
                // Reset when the category is built fresh so the stored-values load below is not
                // skipped.
                _parametersChanged = false;
                List<AdoPreferenceProvider> providers = watchModelProvider.getWatchParameterPreferenceProviders(getContext(), overview.getCurrentWatchInfo(), false);

                // Only the first provider is used. An empty or null list means no watch parameters
                // section.
                _watchParameterProvider = providers != null && providers.size() > 0 ? providers.get(0) : null;
                if (_watchParameterProvider != null)
                {
                    final PreferenceCategory group = new PreferenceCategory(getContext());

                    group.setTitle(R.string.menu_title_watch);
                    group.setKey(KEY_WATCH_PARAMETERS);
                    group.setPersistent(false);
                    group.setLayoutResource(R.layout.preference_category_combined_settings);
                    group.setOrder(ORDER_WATCH_PARAMETERS);
                    getPreferenceScreen().addPreference(group);

                    _watchParameterProvider.addPreferences(group, _formatter, new Preference.OnPreferenceChangeListener()
                    {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            Timber.i("--------------- >> parameters changed");
                            _parametersChanged = true;
                            // Stores true under the key "is_synced" through the Preferences store
                            // each time a watch parameter changes.
                            Preferences.getIns().storeBoolean("is_synced",true);
                            // The provider's change hook and the dirty check are both posted to
                            // the view, so they run after this listener returns and the new value
                            // has been applied.
                            sendOnPreferenceChangedNotice(group, _watchParameterProvider, preference);
                            runCheckForDirty();
                            return true;
                        }
                    });
                }
            }

            // Stored parameters are loaded only while no local edits are pending and a current
            // watch exists.
            if (!_parametersChanged && _watchParameterProvider != null && overview.getCurrentWatchInfo() != null)
            {
                final PreferenceCategory prefGroup = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_WATCH_PARAMETERS);

                if (prefGroup != null)
                    database.getWatchParameters(overview.getCurrentWatchInfo().getWatchName(), new ActivityDatabase.WatchParametersCallback()
                    {
                        @Override
                        public void onSuccess(WatchParameters data)
                        {
                            // A watch with no stored parameters gets the provider's defaults.
                            // These defaults are not marked as changed, so they are not written
                            // back.
                            if (data == null)
                                _watchParameterProvider.setToDefaults(prefGroup, null);
                            else
                                _watchParameterProvider.setValues(prefGroup, data);
                        }

                        @Override
                        public void onFailure(String errorMsg, int errorCode)
                        {
                            Timber.e("Error reading watch parameters, message=" + errorMsg);
                        }
                    });
            }

        }

    }

    /**
     * The add-site entry opens the workout activity in its ADD_SITE mode for the current watch.
     * Callers must add it to an empty category, or before the site entries, to keep it first.
     */
    private void addAddSitePreference(PreferenceCategory category) {
        Preference addSitePreference;
        addSitePreference = new Preference(getContext());
        addSitePreference.setTitle(R.string.pref_title_add_site);
        addSitePreference.setKey(KEY_ADD_SITE);
        addSitePreference.setPersistent(false);
        addSitePreference.setLayoutResource(R.layout.preference_user_profile_item_setting);
        addSitePreference.setIntent(WorkOutActivity.createStartIntent(getContext(), watchInfo, UploadSiteProvider.UploadSiteFunction.ADD_SITE, null));
        category.addPreference(addSitePreference);
    }

    /**
     * Returns true only when the token map exists and four sites (RUNKEEPER, MAPMYFITNESS_SITE,
     * DAILYMILE and STRAVA) all have non-empty tokens. For example, three filled tokens and one
     * empty string give false, which keeps the add-site entry visible. Other sites in the map do
     * not affect the result.
     */
    private boolean checkAllSitesAreAdded() {
        boolean allSitesAreAdded = false;
        HashMap<String, String> allSitesAccessTokensMap = UploadSitePreferences.getSiteMap(getActivity(), getString(R.string.pref_key_upload_site_tokens));
        // A null map, meaning no stored tokens, leaves the result false.
        if (allSitesAccessTokensMap != null) {
            String token = allSitesAccessTokensMap.get(UploadSiteProvider.UploadSiteFunction.RUNKEEPER.toString());
            if (!TextUtils.isEmpty(token)) {
                token = allSitesAccessTokensMap.get(UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE.toString());
                if (!TextUtils.isEmpty(token)) {
                    token = allSitesAccessTokensMap.get(UploadSiteProvider.UploadSiteFunction.DAILYMILE.toString());
                    if (!TextUtils.isEmpty(token)) {
                        token = allSitesAccessTokensMap.get(UploadSiteProvider.UploadSiteFunction.STRAVA.toString());
                        if (!TextUtils.isEmpty(token)) {
                            allSitesAreAdded = true;
                        }
                    }
                }
            }
        }
        return allSitesAreAdded;
    }

    /**
     * Makes the site entries match the stored tokens: for each site key in the map, adds the entry
     * when the token is non-empty and the entry is missing, and removes it when the token is empty
     * and the entry exists. Site keys absent from the map leave their entries untouched.
     */
    private void AddConnectedSitePreferences(WatchInfo watchInfo) {
        Preference preference;
        PreferenceScreen root = getPreferenceScreen();
        PreferenceCategory category = (PreferenceCategory) root.findPreference(KEY_UPLOAD_SITES);
        if(category != null) {
            HashMap<String, String> uploadSiteAccessTokenMap = UploadSitePreferences.getSiteMap(getActivity(), getString(R.string.pref_key_upload_site_tokens));
            if (uploadSiteAccessTokenMap != null) {
                Set<String> keysSet = uploadSiteAccessTokenMap.keySet();
                // The map's key order sets the order in which new site entries are appended, since
                // they get no explicit order.
                for(String key:keysSet) {
                    String val = uploadSiteAccessTokenMap.get(key);
                    if (UploadSiteProvider.UploadSiteFunction.RUNKEEPER.name().equals(key)) {
                        preference = category.findPreference(KEY_RUNKEEPER_SITE);
                        // With a non-empty token and an existing entry, nothing changes, so
                        // repeated calls from onResume do not duplicate entries.
                        if (preference == null && !TextUtils.isEmpty(val)) {
                            preference = new Preference(getContext());
                            preference.setTitle(getString(R.string.parameter_upload_sites_runkeeper));
                            preference.setKey(KEY_RUNKEEPER_SITE);
                            preference.setPersistent(false);
                            preference.setLayoutResource(R.layout.preference_user_profile_item_setting);
                            preference.setIntent(WorkOutActivity.createStartIntent(getContext(), watchInfo, UploadSiteProvider.UploadSiteFunction.RUNKEEPER, null));
                            category.addPreference(preference);
                        } else if(preference != null && TextUtils.isEmpty(val)) {
                            category.removePreference(preference);
                        }
                    }
                    if (UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE.name().equals(key)) {
                        preference = category.findPreference(KEY_MAPMYFITNESS_SITE);
                        if (preference == null && !TextUtils.isEmpty(val)) {
                            preference = new Preference(getContext());
                            preference.setTitle(getString(R.string.parameter_upload_sites_mapmyfitness));
                            preference.setKey(KEY_MAPMYFITNESS_SITE);
                            preference.setPersistent(false);
                            preference.setLayoutResource(R.layout.preference_user_profile_item_setting);
                            preference.setIntent(WorkOutActivity.createStartIntent(getContext(), watchInfo, UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE, null));
                            category.addPreference(preference);
                        } else if(preference != null && TextUtils.isEmpty(val)) {
                            category.removePreference(preference);
                        }
                    }
                    if (UploadSiteProvider.UploadSiteFunction.DAILYMILE.name().equals(key)) {
                        preference = category.findPreference(KEY_DAILYMILE_SITE);
                        if (preference == null && !TextUtils.isEmpty(val)) {
                            preference = new Preference(getContext());
                            preference.setTitle(getString(R.string.parameter_upload_sites_dailymile));
                            preference.setKey(KEY_DAILYMILE_SITE);
                            preference.setPersistent(false);
                            preference.setLayoutResource(R.layout.preference_user_profile_item_setting);
                            preference.setIntent(WorkOutActivity.createStartIntent(getContext(), watchInfo, UploadSiteProvider.UploadSiteFunction.DAILYMILE, null));
                            category.addPreference(preference);
                        } else if(preference != null && TextUtils.isEmpty(val)) {
                            category.removePreference(preference);
                        }
                    }
                    if (UploadSiteProvider.UploadSiteFunction.STRAVA.name().equals(key)) {
                        preference = category.findPreference(KEY_STRAVA_SITE);
                        if (preference == null && !TextUtils.isEmpty(val)) {
                            preference = new Preference(getContext());
                            preference.setTitle(getString(R.string.parameter_upload_sites_strava));
                            preference.setKey(KEY_STRAVA_SITE);
                            preference.setPersistent(false);
                            preference.setLayoutResource(R.layout.preference_user_profile_item_setting);
                            preference.setIntent(WorkOutActivity.createStartIntent(getContext(), watchInfo, UploadSiteProvider.UploadSiteFunction.STRAVA, null));
                            category.addPreference(preference);
                        } else if(preference != null && TextUtils.isEmpty(val)) {
                            category.removePreference(preference);
                        }
                    }
                    if (UploadSiteProvider.UploadSiteFunction.TRAININGPEAKS.name().equals(key)) {
                        preference = category.findPreference(KEY_TRAININGPEAKS_SITE);
                        if (preference == null && !TextUtils.isEmpty(val)) {
                            preference = new Preference(getContext());
                            preference.setTitle(getString(R.string.parameter_upload_sites_trainingpeaks));
                            preference.setKey(KEY_TRAININGPEAKS_SITE);
                            preference.setPersistent(false);
                            preference.setLayoutResource(R.layout.preference_user_profile_item_setting);
                            preference.setIntent(WorkOutActivity.createStartIntent(getContext(), watchInfo, UploadSiteProvider.UploadSiteFunction.TRAININGPEAKS, null));
                            category.addPreference(preference);
                        } else if (preference != null && TextUtils.isEmpty(val)) {
                            category.removePreference(preference);
                        }
                    }
                }
            }
        }
    }

    /**
     * Posting to the view's queue delays the check until after the change listener returns true
     * and the new value is stored, so saveProfile and saveWatchParameters read the updated screen.
     * With no view, nothing runs here, and the flags stay set until onStop saves.
     */
    private void runCheckForDirty()
    {
        View v = getView();
        if ( v != null ) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    // Any of the three flags triggers both saves, and each save method then checks
                    // its own flag.
                    if (_profileChanged || _goalsChanged || _parametersChanged) {
                        displayDirtyMessage();

                        saveProfile();
                        saveWatchParameters();
                    }
                }

            });
        }

    }

    /**
     * Posts the provider's onPreferenceChanged call to run after the current change finishes; it
     * is skipped when the fragment has no view.
     */
    private void sendOnPreferenceChangedNotice(final PreferenceGroup group, final AdoPreferenceProvider provider, final Preference pref)
    {
        View v = getView();
        if ( v != null ) {

            v.post(new Runnable() {
                @Override
                public void run() {
                    Timber.i("calling onPreferenceChanged, provider=%s", provider);
                    provider.onPreferenceChanged(group, pref);
                }

            });
        }
    }

    private void displayDirtyMessage()
    {
        // Shows the drawer's sync-dirty indicator and the toast at most once until
        // onActivityDatabaseChanged clears the flag after a newer sync.
        if (!_dirtyMessageSent)
        {
            if (getActivity() instanceof BaseDrawerActivity)
                ((BaseDrawerActivity) getActivity()).showSyncDirty();

            Toast.makeText(getContext(), R.string.toast_watch_needs_syncing, Toast.LENGTH_LONG).show();
            _dirtyMessageSent = true;
        }

    }

    /**
     * Connection failures are ignored; the database fields stay null, and the database-dependent
     * code is skipped.
     */
    @Override
    public void onActivityDatabaseConnectionFailed(String errorMsg, int errorCode)
    {
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview overview, Class<?>[] classChanged)
    {
        // Re-arms the dirty notice only when both the new and the stored sync time exist and the
        // new one is later. For example, stored 10:00 and new 10:05 clears _dirtyMessageSent,
        // while an equal or earlier time leaves it set.
        CanonicalTime lastSyncTime = overview != null && overview.getLastSync() != null ? overview.getLastSync().getSyncTime() : null;
        if (lastSyncTime != null && _lastSyncTime != null)
            if (lastSyncTime.compareTo(_lastSyncTime) > 0)
                _dirtyMessageSent = false;
        // Always replaced, even with null, so a missing sync time makes the next comparison skip
        // the reset.
        _lastSyncTime = lastSyncTime;
    }


    @Override
    public void onStop()
    {
        super.onStop();

        // Saves are attempted only once a database has been reported; each save also checks its
        // own change flag.
        if (_activityDatabase != null)
        {
            saveProfile();
            saveWatchParameters();

        }

    }

    /**
     * Reads every profile entry from the whole screen into a new profile object and writes it with
     * an asynchronous put.
     */
    private void saveProfile()
    {
        if (_profileChanged && _activityDatabase != null)
        {
            UserActivityProfile profile = (UserActivityProfile) _userParameterProvider.readValues(getPreferenceScreen(), null);
            _activityDatabase.putDataObject(profile, true, new ActivityDatabase.DataObjectCallback()
            {

                @Override
                public void onCompleted(ActivityDataObject dataObject)
                {
                    Timber.i("profile written");

                }

                @Override
                public void onFailure(String errorMsg)
                {
                    Timber.e("Failed to save profile: " + errorMsg);
                }
            });

            // Cleared right after the write is started, not in the callback, so a failed write is
            // only logged and is not retried.
            _profileChanged = false;
        }
    }

    /**
     * Reads the stored parameters first and overlays the edited entries on them, so values not
     * shown on the screen keep their stored contents.
     */
    private void saveWatchParameters()
    {
        // The current watch is read from the stored overview, and its watch name selects which
        // parameters are read and written.
        if (_parametersChanged && _watchParameterProvider != null && getPreferenceScreen() != null && _activityDataOverview.getCurrentWatchInfo() != null)
        {
            final PreferenceCategory parametersCategory = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_WATCH_PARAMETERS);
            if (parametersCategory != null)
                _activityDatabase.getWatchParameters(_activityDataOverview.getCurrentWatchInfo().getWatchName(), new ActivityDatabase.WatchParametersCallback()
                {
                    @Override
                    public void onSuccess(WatchParameters currentParameters)
                    {
                        // readValues receives the current stored parameters as a base; a null
                        // result skips the write.
                        WatchParameters parameters = (WatchParameters) _watchParameterProvider.readValues(parametersCategory, currentParameters);
                        if (parameters != null)
                            _activityDatabase.putDataObject(parameters, true, new ActivityDatabase.DataObjectCallback()
                            {
                                @Override
                                public void onCompleted(ActivityDataObject dataObject)
                                {
                                    Timber.i("----- watch parameters saved");

                                }

                                @Override
                                public void onFailure(String errorMsg)
                                {
                                    Timber.e("--- parameter save failed, msg=" + errorMsg);
                                }
                            });

                        // Cleared once the read succeeds, whether or not a write was started. If
                        // the read fails, the flag stays set and a later save tries again.
                        _parametersChanged = false;

                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode)
                    {
                        Timber.e("Error reading watch parameters, message=" + errorMsg);
                    }

                });
        }
    }

    /**
     * Preferences that supply their own dialog fragment are shown with it; all others use the base
     * class dialogs.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference)
    {
        if (preference instanceof EditDialogFragmentProvider){
            DialogFragment dialogFragment = ((EditDialogFragmentProvider) preference).createDialogFragment(preference);
            dialogFragment.setTargetFragment(this, 0);
            // Setting the target fragment lets the dialog reach this fragment, and the tag is the
            // one the base class uses for its own preference dialogs.
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        }

        else
            super.onDisplayPreferenceDialog(preference);

    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful sign-in result updates the Google Fit entry to match. A cancelled sign-in
        // shows the connection failure dialog with a retry option.
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                // The sign-in result is parsed from the returned intent, and its success flag
                // decides whether the entry shows as connected.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                boolean resultOk = result.isSuccess();
                PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_ADVANCED);
                Preference googleFitPreference = category.findPreference(KEY_GOOGLE_FIT);
                switchGoogleFitPreference(googleFitPreference, resultOk);
            } else {
                showConnectionFailedDialog();
            }
        }
        else if (requestCode == ConnectionCheckingAsyncTask.REQUEST_CODE_GET_APP) {
            // After returning from the store screen for the Fit app, sign-in starts whatever the
            // store's result code was.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(_client);
            startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
        }
    }

    /**
     * Reuses the existing entry if present, so onResume does not add duplicates. Otherwise it
     * creates one whose summary and click action follow isEnabled.
     */
    private Preference setupGoogleFitPreference(PreferenceCategory category, boolean isEnabled) {
        final Preference googleFitPreference;
        if (category.findPreference(KEY_GOOGLE_FIT) != null) {
            googleFitPreference = category.findPreference(KEY_GOOGLE_FIT);
        } else {
            googleFitPreference = new Preference(getContext());
            googleFitPreference.setTitle(R.string.gf_preference_title);
            googleFitPreference.setKey(KEY_GOOGLE_FIT);
            googleFitPreference.setPersistent(false);
            googleFitPreference.setOrder(ORDER_GOOGLE_FIT);
            googleFitPreference.setLayoutResource(R.layout.preference_user_profile_item_setting);
            if (isEnabled) {
                googleFitPreference.setSummary(R.string.gf_preference_summary_connected);
            } else {
                googleFitPreference.setSummary("");
            }
            googleFitPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The click action keeps the isEnabled value from creation time;
                    // switchGoogleFitPreference replaces this listener when the state changes.
                    if (!isEnabled) {
                        checkInternetBeforeGoogleFitDialog();
                    } else {
                        getGoogleFitClickedDialog(true);
                    }
                    // Returning false leaves the click unconsumed by this listener.
                    return false;
                }
            });
            category.addPreference(googleFitPreference);
        }
        return googleFitPreference;
    }

    /**
     * Runs an asynchronous connectivity check before offering to enable Fit; offline, it shows the
     * failure dialog, whose retry calls this method again.
     */
    private void checkInternetBeforeGoogleFitDialog() {
        new ConnectionCheckingAsyncTask(getContext(), ".typeBeforeDialog", new ConnectionCheckingAsyncTask.ConnectionCheckingCallback() {
            @Override
            public void onPostExecuteAction(boolean success) {
                if (success) {
                    getGoogleFitClickedDialog(false);
                } else {
                    showConnectionFailedDialog();
                }
            }

            @Override
            public void onClickSetupLater() {

            }
        }).execute();
    }

    /**
     * One dialog serves both directions: toDisable selects the disable texts and a disconnect
     * action, otherwise it selects the enable texts and a connect-then-install-check action.
     * Cancel closes the dialog in both cases. It is not cancelable, so the user must pick a
     * button.
     */
    private void getGoogleFitClickedDialog(boolean toDisable) {

        // Only the enable title is parsed as HTML.
        final CharSequence title = toDisable ? getString(R.string.gf_dialog_title_disable) : Html.fromHtml(getString(R.string.gf_dialog_title_enable));
        String message = toDisable ? getString(R.string.gf_dialog_message_disable) : getString(R.string.gf_dialog_message_enable);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message);

        if (toDisable) {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_ADVANCED);
                    final Preference googleFitPreference = category.findPreference(KEY_GOOGLE_FIT);
                    TimexActivityApplication.getGoogleApiHelper().connect();
                    TimexActivityApplication.getGoogleApiHelper().setOnConnectedListener(new GoogleApiHelper.OnConnectedListener() {
                        @Override
                        public void onConnectedAction() {
                            // Fit is disabled only after the helper reports a connection, since
                            // disableFit runs against the connected client.
                            PendingResult<Status> result = Fitness.ConfigApi.disableFit(_client);
                            result.setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    if (status.isSuccess()) {
                                        switchGoogleFitPreference(googleFitPreference, false);
                                        // After a successful disable, the client is
                                        // force-disconnected, and the entry already shows as
                                        // disconnected.
                                        TimexActivityApplication.getGoogleApiHelper().forceDisconnect();

                                    } else {
                                        // The failure message includes the returned status.
                                        Toast.makeText(getContext(), "Google Fit wasn't disabled: " + status, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    });


                }
            };
            builder.setPositiveButton(R.string.gf_dialog_button_disconnect, clickListener);
            builder.setNegativeButton(R.string.gf_dialog_button_cancel, null);
        } else {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TimexActivityApplication.getGoogleApiHelper().connect();
                    TimexActivityApplication.getGoogleApiHelper().setOnConnectedListener(new GoogleApiHelper.OnConnectedListener() {
                        @Override
                        public void onConnectedAction() {

                            // Once connected, the install check decides between signing in
                            // directly and offering the store first.
                            checkIsGoogleFitInstalled();
                        }
                    });

                }
            };
            builder.setIcon(R.drawable.ic_google_fit);
            builder.setPositiveButton(R.string.gf_dialog_button_allow, clickListener);
            builder.setNegativeButton(R.string.gf_dialog_button_cancel, null);
        }
        // The styling below runs after show() because the dialog's message view and buttons can
        // only be looked up once it is shown.
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView message_text_view = (TextView) dialog.findViewById(android.R.id.message);
        if (message_text_view != null) {
            message_text_view.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
            if (toDisable) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
                // Converts 40 dp to pixels for the current screen; for example, at a density of
                // 2.0 this adds 80 pixels to the message's left margin, beside the icon the enable
                // dialog shows.
                float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                ((LinearLayout.LayoutParams) message_text_view.getLayoutParams()).leftMargin += (int) pixels;
            }
        }
    }

    /**
     * Updates the summary and swaps the click listener, so the next click matches the new state:
     * connected opens the disable dialog, disconnected starts the connectivity check. A null entry
     * is ignored.
     */
    private void switchGoogleFitPreference(Preference googleFitPreference, final boolean isEnabled) {
        if (googleFitPreference != null) {
            if (isEnabled) {
                googleFitPreference.setSummary(R.string.gf_preference_summary_connected);
            } else {
                googleFitPreference.setSummary("");
            }

            googleFitPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (!isEnabled) {
                        checkInternetBeforeGoogleFitDialog();
                    } else {
                        getGoogleFitClickedDialog(true);
                    }
                    return false;

                }
            });
        }
    }

    private void checkIsGoogleFitInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the Fit app is not installed, and
            // that selects the catch branch; when it is installed, sign-in starts at once.
            getActivity().getPackageManager().getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(_client);
            startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
        } catch (PackageManager.NameNotFoundException e) {
            // Checks connectivity before offering the store page; offline, it shows the connection
            // failure dialog.
            new ConnectionCheckingAsyncTask(getContext(), ".typeBeforeGetApp", new ConnectionCheckingAsyncTask.ConnectionCheckingCallback() {
                @Override
                public void onPostExecuteAction(boolean success) {
                    if (success) {
                        AlertDialog getGFDialog = new AlertDialog.Builder(getContext())
                                .setCancelable(false)
                                .setTitle(Html.fromHtml(getString(R.string.gf_dialog_title_enable)))
                                .setMessage(R.string.gf_dialog_message_download_google_fit)
                                .setIcon(R.drawable.ic_google_fit)
                                .setPositiveButton(R.string.gf_dialog_button_get_app, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Tries the store app first. If no activity handles that
                                        // intent, it opens the same listing in a browser. Both use
                                        // REQUEST_CODE_GET_APP, so onActivityResult starts sign-in
                                        // when the user returns.
                                        try {
                                            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.fitness")), ConnectionCheckingAsyncTask.REQUEST_CODE_GET_APP);
                                        } catch (final ActivityNotFoundException anfe) {
                                            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.fitness")), ConnectionCheckingAsyncTask.REQUEST_CODE_GET_APP);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.gf_dialog_button_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining the download still starts sign-in with the
                                        // client.
                                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(_client);
                                        startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
                                    }
                                }).create();
                        getGFDialog.show();
                        // Alignment runs after show(), once the dialog's views exist.
                        FitDialogUtils.alignDialogTitleAndMessage(getGFDialog);
                    } else {
                        showConnectionFailedDialog();
                    }
                }

                @Override
                public void onClickSetupLater() {

                }
            }).execute();
        }

    }

    /**
     * Retry reruns the connectivity check and the enable flow from the start; "remind me later"
     * does nothing.
     */
    private void showConnectionFailedDialog() {
        AlertDialog internetDialog = FitDialogUtils.createConnectionCannotEstablishedDialog(getContext(), new FitDialogUtils.ConnectionCannotEstablishCallback() {
            @Override
            public void onRetry() {
                checkInternetBeforeGoogleFitDialog();
            }

            @Override
            public void onRemindMeLater() {

            }
        });

        // The dialog is built and then shown through the same utility class.
        FitDialogUtils.showConnectionCannotEstablishedDialog(internetDialog);
    }
}
