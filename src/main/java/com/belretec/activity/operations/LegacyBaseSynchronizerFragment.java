/*
 * Runs a synchronization through a WatchSynchronizer once one has been built for this fragment's
 * watch. Completion is reported through the base fragment and step updates are only logged. A sync
 * failure or a construction cancel is sent to the SynchronizationCompleteListener as a failure
 * that was not a cancel.
 */
package com.belretec.activity.operations;

import android.util.Log;

import com.belretec.activity.comm.packets.SyncProvider;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.utility.fragments.FragmentResponder;

/**
 * Watch synchronizer fragment
 */
public class LegacyBaseSynchronizerFragment extends BaseSynchronizerFragment implements OnSynchronizerConstructedListener {
    private static final String LOG_TAG = LegacyBaseSynchronizerFragment.class.getSimpleName();


    @Override
    public void onSynchronizerConstructed(WatchSynchronizer synchronizer) {
        // Sync failures reuse the construction-cancel path, so listeners see both the same way.
        synchronizer.synchronize(getWatchID(), new WatchSynchronizer.OnCompletionCallback() {
            @Override
            public void onSyncCompleted(SynchronizationMetadata syncMetadata) {
                reportCompletion(syncMetadata);
            }

            @Override
            public void onProgressUpdate(String step) {
                Log.i(LOG_TAG, "--- sync step: " + step);
            }

            @Override
            public void onSyncFailed(String errMsg) {
                onSynchronizerConstructionCanceled(errMsg);
            }
        });
    }

    @Override
    public void onSynchronizerConstructionCanceled(final String message) {
        Log.e(LOG_TAG, "--- sync failure");
        FragmentResponder.attempt(SynchronizationCompleteListener.class, this, new FragmentResponder.Responder<SynchronizationCompleteListener>() {
            @Override
            public boolean respond(SynchronizationCompleteListener target) {
                // Passes 0 as the string id, with the message as its argument. Unlike reportError,
                // this leaves the binding's working flag untouched.
                target.onSyncFailure(false, 0, message);
                return true;
            }
        });
    }

    @Override
    protected SyncProvider getSyncProvider() {
        // No protocol provider is used on this path.
        return null;
    }
}
