/*
 * Runs one watch sync as a chain of three asynchronous stages: the file set reader's callback
 * starts processing, the processor's callback starts the database update, and the updater's
 * callback completes the sync. Each stage first records its state, which is also sent to the
 * caller as a progress message carrying the state's name. A failure in any stage sets ERROR and
 * reports the state that was active, so the caller can tell which stage failed.
 */
package com.belretec.activity.operations;

import android.content.Context;

import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;

import java.util.List;

/**
 * Reads the set of sync files from a watch, performs processing on the binary data
 * and writes the resulting data objects to the database.
 */
public class WatchSynchronizer {
    private static final String LOG_TAG = WatchSynchronizer.class.getSimpleName();

    /**
     * Collaborators come from the Builder unchecked; only the context is used at once, so a
     * missing reader, processor or updater is only hit when its stage starts.
     */
    private final Context _applicationContext;
    private final FileSetReader _fileSetReader;
    private final SyncDataProcessor _dataProcessor;
    private final ActivityDatabaseUpdater _databaseUpdater;

    /**
     * _callback is set by synchronize, and until then every report is dropped. _state is read when
     * a failure arrives, to name the failing stage.
     */
    private OnCompletionCallback _callback;
    private State _state = State.NOT_STARTED;

    protected WatchSynchronizer(Builder b) {
        _databaseUpdater = b._databaseUpdater;
        // Keeps the application context rather than the one passed in; the Builder must have a
        // context set or this throws NullPointerException.
        _applicationContext = b._applicationContext.getApplicationContext();
        _dataProcessor = b._dataProcessor;
        _fileSetReader = b._fileSetReader;
    }

    /**
     * Called to start the synchronization process.
     */
    public void synchronize(WatchID watch, OnCompletionCallback callback) {
        // The callback is stored before the read starts, so the first progress report,
        // READING_FILE_SET, reaches it.
        _callback = callback;
        startFileRead(watch);
    }

    /**
     * Reads the file set of the watch; processing and then the database update follow.
     */
    protected void startFileRead(WatchID watch) {
        setState(State.READING_FILE_SET);
        _fileSetReader.beginRead(watch, new FileSetReader.ReadCompleteCallback() {
            @Override
            public void onReadComplete(SyncFileSet set) {
                startProcessing(set);
            }

            @Override
            public void onFailure(String message, SyncFileSet set) {
                // _state still holds the state set when this stage began, so the failure is
                // attributed to the read.
                reportFailure(_state, message);
            }
        });
    }

    protected void startProcessing(SyncFileSet set) {
        setState(State.PROCESSING_DATA);
        _dataProcessor.startProcessing(set, new SyncDataProcessor.ProcessingCallback() {
            @Override
            public void onProcessingCompleted(List<ActivityDataObject> dataObjectList) {
                startDatabaseUpdate(dataObjectList);
            }

            @Override
            public void onProcessingFailure(String message) {
                reportFailure(_state, message);
            }
        });
    }


    protected void startDatabaseUpdate(List<ActivityDataObject> processedObjects) {
        setState(State.UPDATING_DATABASE);
        _databaseUpdater.startUpdating(processedObjects, new ActivityDatabaseUpdater.UpdatingCompleteCallback() {
            @Override
            public void onUpdatingCompeted(SynchronizationMetadata synchronizationMetadata) {
                reportCompeted(synchronizationMetadata);
            }

            @Override
            public void onUpdatingFailed(String message) {
                reportFailure(_state, message);
            }
        });
    }

    protected void setState(State state) {
        _state = state;
        // A null state is stored but sends no progress message.
        if (state != null) {
            reportProgress(state.name());
        }
    }

    protected void reportProgress(String message) {
        if (_callback != null) {
            _callback.onProgressUpdate(message);
        }
    }

    protected void reportCompeted(SynchronizationMetadata metadata) {
        // COMPLETED is set directly, without a progress report.
        _state = State.COMPLETED;
        if (_callback != null) {
            _callback.onSyncCompleted(metadata);
        }
    }

    protected void reportFailure(State inState, String message) {
        _state = State.ERROR;
        if (_callback != null) {
            // A processing failure with message bad data yields Failure in state PROCESSING_DATA
            // Error=bad data.
            _callback.onSyncFailed("Failure in state " + inState.name() + " Error=" + message);
        }
    }

    private Context getContext() { return _applicationContext; }

    public static class Builder {
        private ActivityDatabaseUpdater _databaseUpdater;
        private Context _applicationContext;
        private FileSetReader _fileSetReader;
        private SyncDataProcessor _dataProcessor;

        public Builder setApplicationContext(Context context) {
            _applicationContext = context;
            return this;
        }

        public Builder setDatabaseUpdater(ActivityDatabaseUpdater updater) {
            _databaseUpdater = updater;
            return this;
        }

        public Builder setFileSetReader(FileSetReader fileSetReader) {
            _fileSetReader = fileSetReader;
            return this;
        }

        public Builder setDataProcessor(SyncDataProcessor processor) {
            _dataProcessor = processor;
            return this;
        }

        public WatchSynchronizer build() {
            return new WatchSynchronizer(this);
        }
    }

    protected enum State {
        NOT_STARTED,
        GETTING_WATCH_INFO,
        READING_FILE_SET,
        PROCESSING_DATA,
        UPDATING_DATABASE,
        STORING_METADATA,
        COMPLETED,
        ERROR
    }

    public interface OnCompletionCallback {
        public void onProgressUpdate(String message);
        public void onSyncCompleted(SynchronizationMetadata metadata);
        public void onSyncFailed(String message);
    }
}
