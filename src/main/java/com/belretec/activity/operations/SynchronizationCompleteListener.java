package com.belretec.activity.operations;

import android.support.annotation.StringRes;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.data.objects.SynchronizationMetadata;

/**
 * Callback given by the UI to the sync controller.
 */
public interface SynchronizationCompleteListener {

    enum EvaluationAction {
        CONTINUE,
        ABORT,
        RESET,
        STOP_KEEP_CONNECTION
    }

    /**
     * Reported through onSyncStateChange.
     */
    enum SyncState {
        WAITING,
        SEARCHING,
        SYNCING
    }

    /**
     * Sent by the sync controller to report information about the current sync.
     */
    void onSyncProgress(String message, int percentDone);

    /**
     * Sent by the sync controller when done.
     */
    void onSyncCompleted(SynchronizationMetadata metadata);

    /**
     * triggered by the controller to allow the application / activity with some level of control over the
     * sync flow.
     */
    EvaluationResults onEvaluateDeviceInfo(CommonDeviceInfo info);

    void onSyncStateChange(SyncState state);

    /**
     * Notification of errors during the synchronization operation.
     * @param isUserErrorMsg - true if this string can be displayed to the user.
     * @param resID - resource id for error string
     * @param errStr - optional argument to the error
     */
    void onSyncFailure(boolean isUserErrorMsg, @StringRes int resID, String errStr);

    class EvaluationResults {
        private final EvaluationAction _action;
        private final int _errorCode;
        private final String _errorMsgArg;

        public EvaluationResults(EvaluationAction action, int errorCode, String errorMsg) {
            _action = action;
            _errorCode = errorCode;
            _errorMsgArg = errorMsg;
        }

        public EvaluationAction getAction() { return _action; }

        @StringRes
        public int getErrorCode() { return _errorCode; }

        public String getErrorMessageArg() { return _errorMsgArg; }
    }

}
