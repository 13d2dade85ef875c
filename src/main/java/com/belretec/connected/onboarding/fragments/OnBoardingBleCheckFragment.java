/*
 * Onboarding step that makes sure the device supports Bluetooth LE and that the app holds
 * ACCESS_FINE_LOCATION, which BLE scanning requires from Android 6 (M) on. needsToRun lets the
 * flow skip the step when both are already in place. The next button requests the permission until
 * the user rejects it, and afterwards advances only once the permission is granted. Rejection and
 * permanent denial are tracked in flags that survive recreation. "Try again" either asks again or
 * opens the app's settings page. A grant from the system dialog or from settings sets
 * _permissionJustGranted, and the move to the next screen then happens in onResume.
 */
package com.belretec.connected.onboarding.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.data.SyncTechnology;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.operations.WatchSearchScannerHost;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardBleCheckBinding;

import timber.log.Timber;

/**
 *
 *
 * Fragment checking if BLE is supported on the device.
 *
 * Users might decide to not allow FINE_LOCATION permission to the app.
 *
 *
 */
public class OnBoardingBleCheckFragment extends OnBoardingBaseFragment {

    /**
     * Saved-state keys; both flags are stored as ints, 1 for true and 0 for false.
     */
    private static final String STATE_REJECTED = "com.belretec.connected.functions.onboarding.REJECTED";
    private static final String STATE_PERMANENTLY_DENIED = "com.belretec.connected.functions.onboarding.PERMANENTLY_DENIED";

    /**
     * Distinct request codes tell the permission dialog's result apart from the return from the
     * settings screen.
     */
    private static final int BLE_PERMISSION_REQUEST = 84;
    private static final int PERMISSION_SETTINGS_REQUEST = 85;
    private FragmentOnBoardBleCheckBinding _binding;

    /**
     * Set once the BLE hardware check has run, so _hasBle is computed only once.
     */
    private boolean _bleCapabilityChecked;
    private boolean _hasBle;
    private boolean _permissionRejected;
    private boolean _permissionPermanentlyDenied;
    private boolean _nfcAvailable;
    /**
     * Set on a grant and consumed in onResume, which performs the deferred move to the next
     * screen.
     */
    private boolean _permissionJustGranted;

    /**
     * Start a search scan for watch.
     */
   protected void startSearchScan() {
        ((WatchSearchScannerHost)getActivity()).startScan(getResources().getInteger(R.integer.watch_search_scan_timeout));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        _binding = FragmentOnBoardBleCheckBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        setViewDataBinding(_binding);

        // Only the rejection flags are restored; the BLE capability is checked again after
        // recreation.
        if (savedInstanceState != null) {
            _permissionRejected = savedInstanceState.getInt(STATE_REJECTED) == 1;
            _permissionPermanentlyDenied = savedInstanceState.getInt(STATE_PERMANENTLY_DENIED) ==  1;
        }
        // Before M the location permission is granted at install, so only the BLE text applies
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            _binding.subTitle.setText(getText(R.string.on_boarding_location_check_subtitle));
        } else {
            _binding.subTitle.setText(getText(R.string.on_boarding_ble_check_subtitle));
        }
        // Because isNfcAvailable returns false, the button is disabled after a rejection and
        // enabled otherwise.
        setNextButtonEnabled(!_permissionRejected || isNfcAvailable());

        // Marks Bluetooth available in the context as soon as both conditions already hold when
        // the view is built.
        if (isBleSupported() && isBlePermissionGranted()) {
            getOnBoardingContext().setBlueToothAvailable(OnBoardingContext.TRUE);
        }
        // Requires both the device NFC feature and NFC in the model's supported sync technologies.
        _nfcAvailable = checkNfcSupport(getContext()) && getOnBoardingContext().getModelProvider().getModelCapabilities().getSupportedSyncTechnologies().contains(SyncTechnology.NFC);
        Timber.i("NFC available=" + _nfcAvailable);

        return _binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Super runs first so the base fragment's state is saved along with these flags.
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_REJECTED, _permissionRejected ? 1 : 0);
        outState.putInt(STATE_PERMANENTLY_DENIED, _permissionPermanentlyDenied ? 1: 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.i("---onResume");
        // The flag is cleared after the move, so a later resume does not advance a second time.
        if (_permissionJustGranted) {
            moveToNextScreen(false);
            _permissionJustGranted = false;
        }
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    @Override
    public CharSequence getNextButtonLabel() {
        // The grant-permission label appears only while BLE is supported, the permission is
        // missing and it has not been rejected. Every other case keeps the base label.
        if (!isBleSupported() || isBlePermissionGranted() || isBlePermissionRejected()) {
            return isBlePermissionGranted() || isNfcAvailable() ? super.getNextButtonLabel() : super.getNextButtonLabel();
        }
        return getResources().getText(R.string.button_label_grant_permission);
    }

    @Override
    public void onNextButtonClicked(View view) {
        // Uses the same condition as getNextButtonLabel, so a button labelled "grant" opens the
        // permission request.
        if (!isBlePermissionGranted() && isBleSupported() && !isBlePermissionRejected()) {
            requestBlePermission();
        } else if (isBlePermissionGranted() || isNfcAvailable()){
            super.onNextButtonClicked(view);
        }
    }

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        // Defaults to running the step; it is skipped only when the permission is present and BLE
        // is supported.
        boolean needsToRun = true; // assume unknown

        // Below M the permission counts as held. For example, a device on API 22 with BLE marks
        // Bluetooth available and returns false.
        boolean hasBlePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkBlePermission(applicationContext);
        if (hasBlePermission) {
           if (checkBleSupport(applicationContext)) {
               onBoardingContext.setBlueToothAvailable(OnBoardingContext.TRUE);
               needsToRun = false;
           }
        }
        return  needsToRun;
    }

    public boolean isBleSupported() {
        // The hardware result is computed on the first call and then reused.
        if (!_bleCapabilityChecked) {
            _hasBle = checkBleSupport(getContext());
            _bleCapabilityChecked = true;
        }

        return _hasBle;
    }

    /**
     * Not cached, because the user can change the permission in system settings at any time.
     */
    public boolean isBlePermissionGranted() {
        return checkBlePermission(getContext());
    }

    public boolean isBlePermissionRejected() {
        return _permissionRejected;
    }

    public boolean isBlePermanentlyDenied() {
        return _permissionPermanentlyDenied;
    }

    @Keep
    public boolean isNfcAvailable() {
        // currently no NFC - Bluetooth combination
        return false;
    }

    @Keep
    public void onTryAgainClicked(View view) {
        // Once permanently denied, a request no longer shows a system prompt, so the app's
        // settings page is opened instead.
        if (!_permissionPermanentlyDenied) {
            requestBlePermission();
        } else {
            // open app settings screen
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package" URI points the settings screen at this app's details page.
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            // The return is handled in onActivityResult under PERMISSION_SETTINGS_REQUEST.
            startActivityForResult(intent, PERMISSION_SETTINGS_REQUEST);
        }
    }

    @Keep
    public void onExitClicked(View view) {
        // just finish the activity in case the user does not want to grant permission
        getActivity().finish();
    }

    private static boolean checkNfcSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    private void requestBlePermission() {
        // Only one permission is requested, so grantResults[0] refers to ACCESS_FINE_LOCATION.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, BLE_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        Timber.i("onPermissionReqResult, code="+requestCode);
        if (requestCode == BLE_PERMISSION_REQUEST) {
            if ((requestCode  & 0xFF) == BLE_PERMISSION_REQUEST) {
                // An empty grantResults array, which Android returns when the request is
                // interrupted, is treated as a rejection.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getOnBoardingContext().setBlueToothAvailable(OnBoardingContext.TRUE);
                    setNextButtonEnabled(true);
                    // Rebinds the layout so that expressions using the permission state are
                    // evaluated again.
                    _binding.invalidateAll();
                    _permissionJustGranted = true; // on back from permission the activity may not yet be resumed, so need
                    // to delay move to next screen
                    _permissionPermanentlyDenied = false;
                    _permissionRejected = false;
                } else {
                    _permissionRejected = true;
                    // After a denial, a false rationale result means the system will no longer
                    // prompt. For example, a first plain denial gives true, so the denial is not
                    // permanent.
                    _permissionPermanentlyDenied = !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    Timber.e("BLE Permission rejected by user, permanent=%b", _permissionPermanentlyDenied);
                    getOnBoardingContext().setBlueToothAvailable(OnBoardingContext.FALSE);
                    // With isNfcAvailable always false, a rejection hides and disables the next
                    // button, leaving the try-again and exit actions.
                    setNextButtonEnabled(isNfcAvailable());
                    setNextButtonVisible(isNfcAvailable());
                    _binding.invalidateAll();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       if (requestCode == PERMISSION_SETTINGS_REQUEST) { // back from settings screen
            Timber.i("back from settings request, resujlt="+resultCode);
            // The result code is only logged; the permission is checked directly. If it is still
            // missing, the flags stay as they were.
            if (checkBlePermission(getContext())) {
                getOnBoardingContext().setBlueToothAvailable(OnBoardingContext.TRUE);
                // As with a grant from the dialog, the move to the next screen waits for onResume.
                _permissionJustGranted = true;
                _permissionRejected = false;
                _permissionPermanentlyDenied = false;
            }
       } else {
           super.onActivityResult(requestCode, resultCode, data);
       }
    }
}
