/*
 * Runs the watch search step of onboarding by starting a scan through the hosting activity and
 * reacting to its callbacks. The activity must implement WatchSearchScannerHost. A found watch or
 * a finished scan moves on to the next screen. Missing location permissions or scanner errors are
 * mapped through the host's ErrorMapper and shown in a non-cancelable dialog. If the fragment's
 * state is already saved, the error waits in a field until onResume. The dialog's buttons either
 * restart the scan or finish the activity.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Intent;
import android.widget.Toast;

import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.dialogs.ErrorConfirmationDialogFragment;
import com.belretec.activity.errors.ErrorInfo;
import com.belretec.activity.errors.ErrorMapper;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.operations.WatchSearchScanner;
import com.belretec.activity.operations.WatchSearchScannerHost;
import com.belretec.connected.onboarding.R;

import timber.log.Timber;

/**
 *
 * Intermediate base class in order to allow overriding of layout specific parts.
 */
public abstract class OnBoardingBaseEnterSyncFragment extends OnBoardingBaseFragment
        implements WatchSearchScanner.ScanCallback, ErrorConfirmationDialogFragment.ClickListener {

    /**
     * Request code passed to the dialog both at creation and as its target code;
     * onErrorConfirmationClicked ignores clicks that carry any other code.
     */
    private static final int ERROR_DIALOG_REQUEST_CODE = 93;
    /**
     * Holds at most one pending error. A second error that arrives while state is saved overwrites
     * the first, and onResume clears the field.
     */
    private ErrorInfo _queuedErrorInfo;

    /**
     * Start a search scan for watch. Put up an error in case permission is not granted.
     */
    protected void startSearchScan() {
        // Also reached from the retry button, so a retry repeats this check before scanning again.
        if (checkIfPermissionsAreInvalid(getContext())) {
            // location disabled or permissions missing: report an error instead of scanning
            onError(getContext().getString(R.string.ble_error_location_disabled), R.string.ble_error_location_disabled);
        } else {
            ((WatchSearchScannerHost)getActivity()).startScan(getResources().getInteger(R.integer.watch_search_scan_timeout));
        }
    }

    /**
     * Left empty, so requests to start an activity for a result that come through this callback
     * are not acted on here.
     */
    @Override
    public void onCallStartActivityForResult(Intent intent) {
    }

    @Override
    public void enableLocation() {

    }

    @Override
    public void onWatchFound(WatchID watchID, int errorCode) {
        Timber.i("onWatchFound, watchID=%s, errorCode=%d", watchID, errorCode);
        // The error code is only logged; any found watch advances the flow.
        moveToNextScreen(false);
    }

    @Override
    public void onScanFinished() {
        Timber.i("onScanFinished");
        // A scan that ends without finding a watch still advances, unless the permission check
        // reports a problem.
        if (checkIfPermissionsAreInvalid(getContext())) {
            // location disabled or permissions missing: report an error instead of moving on
            onError(getContext().getString(R.string.ble_error_location_disabled), R.string.ble_error_location_disabled);
        } else {
            moveToNextScreen(false);
        }

    }

    @Override
    public void onError(String errorMsg, int errorCode) {
        Timber.e("Search scanner returned error: '%s', code=%d", errorMsg, errorCode);

        ErrorMapper mapper = getOnBoardingHost().getErrorMapper();
        ErrorInfo errorInfo;
        // Compares the scanner's code against the location string resource ID. The location error
        // is mapped with false as the third argument and every other error with true.
        if (errorCode == R.string.ble_error_location_disabled) {
            errorInfo =  mapper.mapError(errorCode, errorMsg, false);
        } else {
            errorInfo = mapper.mapError(errorCode, errorMsg, true);
        }

        // Showing a DialogFragment commits a fragment transaction, which throws
        // IllegalStateException after onSaveInstanceState, so the error is queued instead.
        if (!isInstanceStateSaved()) {
            showErrorDialog(errorInfo);
        } else {
            _queuedErrorInfo = errorInfo;
        }
    }

    private void showErrorDialog(ErrorInfo errorInfo) {
        ErrorConfirmationDialogFragment errorDialog = ErrorConfirmationDialogFragment.createFragment(ERROR_DIALOG_REQUEST_CODE, errorInfo, true);
        errorDialog.setCancelable(false);
        if (errorDialog != null) {
            // Registers this fragment and ERROR_DIALOG_REQUEST_CODE as the dialog's target.
            errorDialog.setTargetFragment(this, ERROR_DIALOG_REQUEST_CODE);
            errorDialog.show(getFragmentManager(), "ERROR_DIALOG");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_queuedErrorInfo != null) {
            // The field is cleared before the dialog is shown, so a later resume does not show the
            // same error again.
            ErrorInfo errorInfo = _queuedErrorInfo;
            _queuedErrorInfo = null;
            showErrorDialog(errorInfo);
        }
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onErrorConfirmationClicked(int requestCode, ErrorInfo.Action action) {
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            switch (action) {
                // Retrying goes through startSearchScan. If permissions are still missing, the
                // same error dialog appears again.
                case RETRY_QUERY: {
                    Toast.makeText(getContext(), R.string.toast_retrying, Toast.LENGTH_SHORT).show();
                    startSearchScan();
                    break;
                }
                case ABORT: {
                    // The fragment may already be detached, in which case getActivity returns
                    // null.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                }
                // Any other action does nothing here.
                default: {
                    break;
                }
            }
        }
    }
}
