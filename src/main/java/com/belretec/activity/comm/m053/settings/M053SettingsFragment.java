/*
 * Shows and edits M053 watch parameters as preferences, loading them from the activity database
 * and writing them back. loadAdo fetches the stored parameters by watch name, or builds defaults
 * on first connection, overlays the current NFC sync setting and hands a rebuilt copy to the base
 * fragment's callback, recording the last-modified and last-synced times. saveAdo stamps a new
 * modified time, mirrors the NFC sync choice into NfcUtilities and shared preferences, and stores
 * the object. onStart uses the recorded times to mark the provider dirty, and showDirtyMessage
 * warns the user and prepares a BLE sync file set for the next NFC sync.
 */
package com.belretec.activity.comm.m053.settings;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.m053.R;
import com.belretec.activity.comm.m053.data.M053WatchParameters;
import com.belretec.activity.comm.m053.files.M053SyncFileSet;
import com.belretec.activity.comm.m053.m053nfc.NfcUtilities;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.operations.SyncProcessingHelper;
import com.belretec.activity.settings.AdoPreferenceProvider;
import com.belretec.activity.settings.BaseAdoDbSettingsFragment;
import com.belretec.activity.settings.BaseAdoSettingsFragment;
import com.belretec.activity.time.CanonicalTime;

import java.util.ArrayList;
import java.util.List;

/**
 * M053SettingsFragment
 *
 * Fragment that implements the watch parameters UI for M053 watches.
 *
 */

public class M053SettingsFragment extends BaseAdoDbSettingsFragment {
    private static final String LOG_TAG = M053SettingsFragment.class.getSimpleName();

    // variables that are used to show/hide the dirty symbol on UI
    private CanonicalTime lastModified;
    private CanonicalTime lastSync;
    /**
     * Provider most recently passed to loadAdo or saveAdo; onStart needs it to call setDirty, so
     * nothing is marked dirty until one of those has run.
     */
    private AdoPreferenceProvider prefProvider;

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.menu_title_watch_control);

        LogAppState.Log(getContext(), this.getClass().getSimpleName());

        // Dirty is shown only when both times are known and the parameters were modified strictly
        // after the last sync; equal times count as in sync.
        if (prefProvider != null) {
            if (lastModified != null && lastSync != null) {
                if ( (lastModified.compareTo(lastSync) > 0) )
                    setDirty(prefProvider);
            }
        }
    }

    @Override
    protected List<AdoPreferenceProvider> getPreferenceProviders() {
        List<AdoPreferenceProvider> providers = new ArrayList<>();

        // Only one provider is returned, bound to the watch ID at creation time, so every load and
        // save in this fragment goes through it.
        providers.add(new M053ParametersPreferenceProvider(getContext(), getWatchID()));
        return providers;
    }


    @Override
    protected void loadAdo(final AdoPreferenceProvider provider, final BaseAdoSettingsFragment.AdoLoadCallback callback) {
        final WatchID watchId = getWatchID();

        Log.i(LOG_TAG,"----- watchId="+watchId);
        // Kept before the null check so onStart can mark this provider dirty even when the load
        // then fails.
        prefProvider = provider;

        // With no watch ID the callback reports a failure.
        if (watchId != null) {
            // Parameters are looked up by watch name, and the result arrives asynchronously
            // through the callback below.
            getActivityDatabase().getWatchParameters(watchId.getWatchName(), new ActivityDatabase.WatchParametersCallback() {
                @Override
                public void onSuccess(WatchParameters watchParameters) {
                    if (watchParameters == null) {
                        // If there is no existing watch parameters ADO in the database,
                        //  then this is the first time connecting to this watch
                        watchParameters = M053WatchParameters.createDefaultInstance(watchId.getWatchName(), getContext());
                    } else {
                        // Wrapping turns the generic database object into the M053 type, which
                        // every cast in the builder chain below relies on.
                        watchParameters = M053WatchParameters.wrapInstance(watchParameters);
                    }

                    // The NFC sync value comes from the live NfcUtilities setting rather than from
                    // the stored parameters, so the screen shows what NFC syncing currently uses.
                    int nfcSyncValue = NfcUtilities.GetCurrentSyncSetting().getIntValue();

                    // Builds a fresh copy field by field from the loaded parameters, including the
                    // three alarm slots at indexes 0, 1 and 2; only the NFC sync value is
                    // replaced.
                    WatchParameters params = new M053WatchParameters.Builder((M053WatchParameters) watchParameters)//base
                            .setAcelSensitivity(M053WatchParameters.AcelSensitivity.MEDIUM)
                            .setActivitySensorEnable(((M053WatchParameters)watchParameters).isActivitySensorEnabled())
                            .setButtonBeepEnable(((M053WatchParameters)watchParameters).isButtonBeepEnabled())
                            .setHourlyChimeEnable(((M053WatchParameters)watchParameters).isHourlyChimeEnabled())
                            .setNFCStatus(((M053WatchParameters)watchParameters).isNFCStatusEnabled())
                            .setNfcSync(M053WatchParameters.NfcSync.fromFileValue(nfcSyncValue))
                            .setNightModeEnable(((M053WatchParameters)watchParameters).isNightModeEnabled())
                            .setGoalTracking(((M053WatchParameters)watchParameters).getGoalTracking())
                            .setTZ1TimeFormat(((M053WatchParameters)watchParameters).getTZ1TimeFormat())
                            .setTZ2TimeFormat(((M053WatchParameters)watchParameters).getTZ2TimeFormat())
                            .setTZ1DateFormat(((M053WatchParameters)watchParameters).getTZ1DateFormat())
                            .setTZ2DateFormat(((M053WatchParameters)watchParameters).getTZ2DateFormat())
                            .setTZ1TimeZone(((M053WatchParameters)watchParameters).getTZ1TimeZone())
                            .setTZ2TimeZone(((M053WatchParameters)watchParameters).getTZ2TimeZone())
                            .setTZ2SyncMode(((M053WatchParameters)watchParameters).getTZ2SyncMode())
                            .setTimerValue(((M053WatchParameters)watchParameters).getTimerValue())
                            .setTimerEndAction(((M053WatchParameters)watchParameters).getTimerEndAction())
                            .setIntervalTimer1Value(((M053WatchParameters)watchParameters).getIntervalTimer1Value())
                            .setIntervalTimer2Value(((M053WatchParameters)watchParameters).getIntervalTimer2Value())
                            .setIntervalTimerEndAction(((M053WatchParameters)watchParameters).getIntervalTimerEndAction())
                            .setCHRDispFormat(((M053WatchParameters)watchParameters).getChrDispFormatFormat())
                            .setClearChrono(((M053WatchParameters)watchParameters).isClearChronoEnabled())
                            .setAcelSensitivity(((M053WatchParameters)watchParameters).getAcelSensitivity())
                            .setAlarmEnabled(0, (((M053WatchParameters)watchParameters).isAlarmEnabled(0)))
                            .setAlarmTime(0, (((M053WatchParameters)watchParameters).getAlarmTime(0)))
                            .setAlarmFrequency(0, (((M053WatchParameters)watchParameters).getAlarmFrequency(0)))
                            .setAlarmEnabled(1, (((M053WatchParameters)watchParameters).isAlarmEnabled(1)))
                            .setAlarmTime(1, (((M053WatchParameters)watchParameters).getAlarmTime(1)))
                            .setAlarmFrequency(1, (((M053WatchParameters)watchParameters).getAlarmFrequency(1)))
                            .setAlarmEnabled(2, (((M053WatchParameters)watchParameters).isAlarmEnabled(2)))
                            .setAlarmTime(2, (((M053WatchParameters)watchParameters).getAlarmTime(2)))
                            .setAlarmFrequency(2, (((M053WatchParameters)watchParameters).getAlarmFrequency(2)))
                            .setTimeLastModified(((M053WatchParameters)watchParameters).getTimeLastModified())
                            .setTimeLastSynced(((M053WatchParameters)watchParameters).getTimeLastSynced())
                            .setModelNumber(watchParameters.getModelNumber())
                            .setWatchName(watchParameters.getDeviceId())
                            .build();
                    // Times are read from the loaded object, not from the rebuilt copy, and
                    // onStart compares them the next time the fragment starts.
                    lastModified = ((M053WatchParameters)watchParameters).getTimeLastModified();
                    lastSync = ((M053WatchParameters)watchParameters).getTimeLastSynced();
                    callback.onAdoLoaded(params);
                }

                @Override
                public void onFailure(String msg, int errCode) {
                    // Database errors are passed on unchanged with their own code.
                    callback.onFailure(msg, errCode);
                }
            });
        } else {
            // No error code is available here, so 0 stands in as the error code.
            callback.onFailure("No watch ID", 0);
        }
    }

    @Override
    protected void saveAdo(final AdoPreferenceProvider provider, ActivityDataObject ado, final BaseAdoSettingsFragment.AdoSaveCallback callback) {
        prefProvider = provider;

        // Objects of any other type are stored as given, without a new modified time or an NFC
        // setting update.
        if (ado instanceof M053WatchParameters) {
            M053WatchParameters watchParams = (M053WatchParameters) ado;

            // Also save the NFC Sync value to Shared Preferences!
            if ((watchParams.getNfcSync() != null) && (getContext() != null) && (isAdded()) ){
                // NfcUtilities is updated first so that a later load, which reads NfcUtilities,
                // sees the new choice.
                NfcUtilities.SetCurrentSyncSetting(NfcUtilities.NFCSyncSetting.fromInt(watchParams.getNfcSync().getFileValue()));
                // getString and getContext need an attached fragment, which is why the enclosing
                // check requires getContext() and isAdded().
                SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
                SharedPreferences.Editor editor = shPref.edit();
                // Clear the existing value first.
                if (shPref.contains(getString(R.string.pref_key_nfc_sync))){
                    editor.remove(getString(R.string.pref_key_nfc_sync));
                }
                editor.putInt(getString(R.string.pref_key_nfc_sync), watchParams.getNfcSync().getFileValue());
                // commit writes the preference synchronously before the database save starts.
                editor.commit();
            }
            // Stamping the modified time with now makes it later than the last sync time, which is
            // what onStart treats as dirty.
            ado = new M053WatchParameters.Builder(watchParams)
                    .setTimeLastModified(CanonicalTime.createFromNow())
                    .build();
        }
        getActivityDatabase().putDataObject(ado, true, new ActivityDatabase.DataObjectCallback() {
            @Override
            public void onCompleted(ActivityDataObject dataObject) {
                callback.onAdoSaved();
            }

            @Override
            public void onFailure(String message) {
                Log.e(LOG_TAG,"--- parameter save failed, msg="+message);
                // The save callback supplies only a message, so the failure is reported with code
                // 0.
                callback.onFailure(message, 0);
            }
        });

    }

    @Override
    protected void showDirtyMessage() {
        // Cancelling the previous toast keeps repeated dirty messages from queueing up.
        if (toast != null)
            toast.cancel();

        // The application context keeps the toast from holding on to the fragment's activity.
        toast = Toast.makeText(getContext().getApplicationContext(), R.string.toast_watch_needs_syncing, Toast.LENGTH_LONG);
        toast.show();
        // The sync helper targets the watch that NfcUtilities holds as current, not this
        // fragment's watch ID, and uses the BLE modality.
        final SyncProcessingHelper sh = SyncProcessingHelper.createInstance(getContext(), getActivityDatabase(), NfcUtilities.GetCurrentWatchID(), CommModality.BLE);

        // The set is only created here; it is filled in by the asynchronous initialization that
        // follows.
        final SyncFileSet syncFileSet = sh.createSyncFileSet(false);

        // now run it
        sh.initializeSyncFileSet(syncFileSet, new SyncProcessingHelper.ProcessingCallback<SyncFileSet>() {
            // The cast assumes the helper built an M053 file set for this watch; a different type
            // would throw ClassCastException here.
            @Override
            public void onSuccess(SyncFileSet syncFileSet) {
                // Keep the initialized sync set for the next NFC sync
                NfcUtilities.SetCurrentSyncFileSet((M053SyncFileSet) syncFileSet);
            }

            // On failure NfcUtilities keeps whatever sync file set it held before.
            @Override
            public void onFailure(String errorMsg, int errorCode) {
            }
        });
    }
    @Override
    public void onActivityDatabaseChanged(ActivityDatabase activityDatabase, ActivityDataOverview dataOverview, Class<?>[] classes) {
        // The base handling runs first, then the data is reloaded.
        super.onActivityDatabaseChanged(activityDatabase,dataOverview,classes);
        // Reloading runs loadAdo again, which refreshes the stored modified and sync times after a
        // save or sync writes to the database.
        this.startLoadingData(true);
    }
    @Override
    public void onStop() {
        // Changes are not saved into the DB when this fragment stops.
        this.saveWhenFragmentStop = false;
        // The flag is cleared before the base onStop runs, so any save-on-stop check there already
        // sees it as false.
        super.onStop();
    }
}
