/*
 * Specializes the BLE synchronizer for M3xx watches. It creates instances that carry the watch ID
 * and option flags in the fragment arguments, may swap the incoming file set for a test set before
 * syncing, switches the two widget providers on or off after a successful sync according to the
 * model number, and chooses the first daily-activity file spec as the keep-alive target. The
 * option flags are stored only in the arguments bundle, so createInstance, getSyncOptions and
 * setSyncOptions all share that state through the same literal key.
 */
package com.belretec.activity.comm.m372.ops;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.SyncFileSetCacheManager;
import com.belretec.activity.comm.ble.BleServiceSynchronizerFragment;
import com.belretec.activity.comm.ble.protocol.sequencers.KeepAliveSequencer;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.files.M3xxFiles;
import com.belretec.activity.comm.m372.ui.M329AppWidgetProvider;
import com.belretec.activity.comm.m372.ui.M329AppWidgetProvider2;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;

import java.util.List;

import timber.log.Timber;

public class M3xxSynchronizerFragment extends BleServiceSynchronizerFragment {

    private static final String LOG_TAG = M3xxSynchronizerFragment.class.getSimpleName();

    /**
     * Create an instance of this fragment.
     *
     * @param watchID The {@link WatchID} for the TDLS device to use for synchronization
     * @param options Flags that affect synchronizer behavior-- see {@link #getSyncOptions()}
     */
    public static M3xxSynchronizerFragment createInstance(WatchID watchID, int options) {
        // The option key string is repeated literally in getSyncOptions and setSyncOptions, so
        // changing it in one place alone makes the options read back as 0.
        M3xxSynchronizerFragment fragment = new M3xxSynchronizerFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.belretec.activity.operations.BaseSynchronizerFragment.ARG_WATCH_ID", watchID);
        args.putInt("com.belretec.activity.operations.BaseSynchronizerFragment.ARG_OPTIONS", options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean onDeviceInfoAvailable(CommonDeviceInfo deviceInfo) {
        // Always returns true, so it places no check on the reported device info for this watch
        // family.
        return true;
    }

    @Override
    protected SyncFileSet preSyncDataProcessing(SyncFileSet syncFileSet) {
        SyncFileSetCacheManager cacheManager = SyncFileSetCacheManager.getInstance(getContext());
        // When a test sync is available, the loader tries to build a replacement set from the test
        // directory. A null result falls through to the base processing of the original set, so a
        // failed test load never replaces the real data.
        if (cacheManager.isTestSyncAvailable()) {
            M3xxFileSetLoader loader = new M3xxFileSetLoader(getContext());
            SyncFileSet newSyncFileSet = loader.spoofFileSet(syncFileSet, cacheManager.getSyncTestDirectory());
            if (newSyncFileSet != null) {
                Toast.makeText(getContext(), "Using test sync file set", Toast.LENGTH_LONG).show();
                return newSyncFileSet;
            }
        }
        return super.preSyncDataProcessing(syncFileSet);
    }

    @Override
    protected void reportCompletion(SynchronizationMetadata metadata) {
        Timber.i("reportCompletion, metadata=%s", metadata);
        // The widgets are touched only after a successful sync. Null or failed metadata leaves
        // their state as it was, and the base completion runs in every case.
        if (metadata != null && metadata.isStatusOK()) {
            Timber.i("Enabling/Disabling widget");
            int newState;
            // Both providers are enabled only for model number M329 and disabled for every other
            // model, so syncing a different watch hides them.
            if ("M329".equals(getWatchID().getModelNumber())) {
                newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            } else {
                newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }

            ComponentName cn = new ComponentName(getContext(), M329AppWidgetProvider.class);
            PackageManager pm = getContext().getPackageManager();
            // DONT_KILL_APP changes the component state without stopping the running app process.
            pm.setComponentEnabledSetting(cn,
                    newState,
                    PackageManager.DONT_KILL_APP);

            cn = new ComponentName(getContext(), M329AppWidgetProvider2.class);
            pm.setComponentEnabledSetting(cn,
                    newState,
                    PackageManager.DONT_KILL_APP);
        }
        super.reportCompletion(metadata);
    }

    @Override
    protected int getSyncOptions() {
        // Returns 0 when no option flags were stored under the key.
        return getArguments().getInt("com.belretec.activity.operations.BaseSynchronizerFragment.ARG_OPTIONS", 0);
    }

    @Override
    protected void setSyncOptions(int options) {
        // With no arguments bundle the new options are dropped, because the bundle is the only
        // place they are kept.
        if (getArguments() != null) {
            getArguments().putInt("com.belretec.activity.operations.BaseSynchronizerFragment.ARG_OPTIONS", options);
        }
    }

    @Override
    protected KeepAliveSequencer.StartParameters getKeepAliveParameters() {
        List<PCCFileSpec> activitySpecs = M3xxFiles.getFileSpecs(getWatchID().getModelNumber(),
                M3xxFiles.Type.DAILY_ACTIVITY);
        // Returns null when the model has no daily-activity spec. Otherwise the first spec is
        // polled, with the maximum keep-alive time and the poll period read from integer
        // resources.
        return activitySpecs.size() == 0 ? null : new KeepAliveSequencer.StartParameters(activitySpecs.get(0),
                getResources().getInteger(R.integer.max_keep_alive_time_msec),
                getResources().getInteger(R.integer.keep_alive_poll_period));
    }
}
