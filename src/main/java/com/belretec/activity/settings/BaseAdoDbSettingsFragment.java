/*
 * Settings fragment that loads and saves activity data objects only once an activity database is
 * connected. It tracks the last sync time so the dirty notice can be shown again after a newer
 * sync. The database callbacks store the connection and overview. Loading starts from whichever
 * comes last, the connection or the preference screen.
 */
package com.belretec.activity.settings;

import android.os.Bundle;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.time.CanonicalTime;

import timber.log.Timber;

public abstract class BaseAdoDbSettingsFragment extends BaseAdoSettingsFragment implements ActivityDatabaseConsumer {
    private ActivityDatabase _activityDatabase;
    private ActivityDataOverview _activityDataOverview;
    private WatchID _watchID;
    CanonicalTime _lastSyncTime;

    public BaseAdoDbSettingsFragment() {
    }

    public WatchID getWatchID() {
        return _watchID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which calls getPreferenceProviders and builds the screen, so
        // the watch ID is already set for them. Arguments must be present or this throws.
        _watchID = getArguments().getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
        Timber.i("onCreate, watchId=%s", _watchID);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void startLoadingData(boolean force) {
        // Without a database the load is skipped, and onActivityDatabaseConnected starts it later.
        if (_activityDatabase != null) {
            super.startLoadingData(force);
        }
    }

    // ActivityDatabaseConsumer methods
    @Override
    public void onActivityDatabaseConnected(ActivityDatabase activityDatabase, ActivityDataOverview activityDataOverview) {
        Timber.i("-------- db connected");
        _activityDatabase = activityDatabase;
        _activityDataOverview = activityDataOverview;
        if ((activityDataOverview != null) && (activityDataOverview.getLastSync() != null))
            _lastSyncTime = activityDataOverview.getLastSync().getSyncTime();
        if (getPreferenceManager() != null && getPreferenceScreen() != null)
            startLoadingData(false);
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String message, int errorCode) {
        // ignored
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase activityDatabase, ActivityDataOverview activityDataOverview, Class<?>[] tablesAffected) {
        CanonicalTime syncTime = null;
        if ((activityDataOverview != null) && (activityDataOverview.getLastSync() != null))
            syncTime = activityDataOverview.getLastSync().getSyncTime();
        // Only a strictly newer sync clears the flag, e.g. last 10:00 then 10:05. A first report
        // with no prior time just records it.
        if ((syncTime != null) && (_lastSyncTime != null) && (syncTime.compareTo(_lastSyncTime) > 0))
            resetDirtyMessaageSent();       // reset the dirty message sent flag if a sync has completed since
        _lastSyncTime = syncTime;
    }

    protected ActivityDatabase getActivityDatabase() {
        return _activityDatabase;
    }

    protected ActivityDataOverview getActivityDataOverview() {
        return _activityDataOverview;
    }
}
