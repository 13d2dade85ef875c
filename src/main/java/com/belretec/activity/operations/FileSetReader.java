package com.belretec.activity.operations;

import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.data.objects.WatchID;

/**
 * Synchronization data File Set reader interface
 */
public interface FileSetReader {

    /**
     * beginRead called to perform a read of a raw file set in the background
     *
     * @param watchID           ID of desired Watch to target
     * @param readCompleteCallback Callback object
     */
    void beginRead(WatchID watchID, ReadCompleteCallback readCompleteCallback);

    /**
     * ReadCompleteCallback interface
     */
    interface ReadCompleteCallback {
        /**
         * Callback returned when read has completed successfully
         *
         * @param fileSet SyncFileSet object
         */
        void onReadComplete(SyncFileSet fileSet);

        /**
         * Callback returned when read has failed
         *
         * @param errMsg  Failure message
         * @param fileSet SyncFileSet object, may be partially complete
         */
        void onFailure(String errMsg, SyncFileSet fileSet);
    }

}
