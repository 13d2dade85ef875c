/*
 * Drives the M053 onboarding screens where the user picks Bluetooth or NFC syncing and then
 * follows sync instructions page by page. Each instance shows one Page, read from its arguments.
 * Its SyncMode is restored from the hosting activity's sync settings, changed by the pick-mode
 * click handlers, and written back both to those settings and to the fragment arguments. The
 * title, subtitle and image-alpha getters derive their values from the page and mode pair for the
 * data binding set up in onCreateView. On BLE page TWO the fragment starts a watch scan in
 * onStart. On NFC page TWO it sets up foreground NFC dispatch between onResume and onPause, and it
 * moves on once NfcUtilities reports an onboarding result.
 */
package com.belretec.activity.comm.m053.onboarding;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretec.activity.comm.m053.databinding.FragmentEnterSyncInstructionsBinding;
import com.belretec.activity.comm.m053.m053nfc.NfcUtilities;
import com.belretec.activity.comm.m053.m053nfc.activity.NfcViewActivity;
import com.belretec.activity.dialogs.ErrorConfirmationDialogFragment;
import com.belretec.activity.errors.ErrorInfo;
import com.belretec.activity.errors.ErrorMapper;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.operations.WatchSearchScannerHost;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingBaseEnterSyncFragment;

import timber.log.Timber;

public class M053EnterSyncInstructionsFragment extends OnBoardingBaseEnterSyncFragment {

    /**
     * Key used both in the activity's sync-settings table and in this fragment's arguments; the
     * stored value is a SyncMode name.
     */
    public static final String ARG_SYNC_MODE = "com.belretec.activity.comm.m053.onboarding.ARG_SYNC_MODE";
    private static final int ERROR_DIALOG_REQUEST_CODE = 93;
    private static final String ARG_PAGE = "com.belretec.activity.comm.m053.onboarding.ARG_PAGE";// NAV args

    /**
     * Both fields are set in onCreate. The mode stays null when a page argument is present but the
     * activity does not implement M053OnBoardingInterface.
     */
    private Page _currentPage;
    private SyncMode _currentSyncMode;
    /**
     * Created only on NFC page TWO when the device has the NFC feature. A null adapter keeps
     * onResume and onPause from touching NFC at all.
     */
    private PendingIntent nfcPendingIntent;
    private NfcAdapter nfcAdapter;

    public enum SyncMode {
        BLE,
        NFC
    }

    public enum Page {
        PICK_MODE,
        ONE,
        TWO
    }

    /**
     * The page is stored by its enum name because onCreate reads it back with Page.valueOf, so
     * only names of existing Page constants round-trip.
     */
    public static Bundle createArgs(@NonNull Page page) {
        Bundle args = new Bundle();

        args.putString(ARG_PAGE, page.name());

        return args;
    }

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        // The sync-instruction steps are skipped during an upgrade.
        return !onBoardingContext.isUpgrading();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(ARG_PAGE)) {
            // With a page argument, the mode starts as BLE and is replaced by any mode already
            // saved in the activity's sync settings. For example, a saved "NFC" reopens page TWO
            // in NFC mode.
            _currentPage = Page.valueOf(getArguments().getString(ARG_PAGE));

            if (getM053OnBoardingSyncSettingFunctions() != null) {
                _currentSyncMode = SyncMode.BLE;

                if (getM053OnBoardingSyncSettingFunctions().M053GetSyncSettings().containsKey(ARG_SYNC_MODE) == true) {
                    _currentSyncMode = SyncMode.valueOf(getM053OnBoardingSyncSettingFunctions().M053GetSyncSettings().get(ARG_SYNC_MODE));
                }
            }

        } else {

            // Without a page argument the fragment falls back to the mode-picking page with
            // Bluetooth preselected.
            _currentPage = Page.PICK_MODE;
            _currentSyncMode = SyncMode.BLE;
        }


        if (_currentSyncMode != null && _currentPage != null && _currentSyncMode == SyncMode.NFC && _currentPage == Page.TWO) {

            // The pending intent reopens NfcViewActivity with SINGLE_TOP. It is only prepared when
            // the hardware reports NFC, which leaves nfcAdapter null otherwise.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());

                Intent intent = new Intent(getActivity(), NfcViewActivity.class);
                nfcPendingIntent = PendingIntent.getActivity(getActivity(), 0,
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            }
            if (getActivity() != null && getActivity() instanceof M053OnBoardingInterface) {
                ((M053OnBoardingInterface) getActivity()).M053NfcSetWatchDetails();
                // Flags NfcUtilities that a tag read is part of onboarding; onResume checks the
                // matching result flag.
                NfcUtilities.SetIsOnboarding(true);
            }
        }
        if (_currentSyncMode != null) {
            // Writing the mode into the arguments keeps it available when the fragment is
            // recreated from those same arguments.
            getArguments().putString(ARG_SYNC_MODE, _currentSyncMode.name());
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Any mode other than BLE, including null, stops scanning. The cast requires the hosting
        // activity to implement WatchSearchScannerHost.
        if (_currentSyncMode != SyncMode.BLE) {
            // since we are no longer running BLE scans we don't need to keep them on.
            ((WatchSearchScannerHost) getActivity()).stopScan(true);
        } else if (_currentPage == Page.TWO) {
            // since we are showing this page start listening for scans.
            if (checkIfPermissionsAreInvalid(getContext())) {
                // If the permission check fails, the error is routed through onError instead of
                // starting a scan, and the string id doubles as the error code.
                onError(getContext().getString(R.string.ble_error_location_disabled), R.string.ble_error_location_disabled);
            } else {
                ((WatchSearchScannerHost) getActivity()).startScan(getResources().getInteger(com.belretec.activity.comm.m053.R.integer.watch_search_scan_timeout));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Binds this fragment into the layout so that the @Keep getters and click handlers below
        // can be reached from it.
        FragmentEnterSyncInstructionsBinding binding = FragmentEnterSyncInstructionsBinding.inflate(inflater, container, false);
        binding.setFragment(this);
        setViewDataBinding(binding);

        // Next is always enabled, because every page has a valid default mode to continue with.
        setNextButtonEnabled(true);

        return binding.getRoot();
    }

    @SuppressWarnings("UnusedDeclaration")
    @Keep
    public float getBluetoothImage() {
        // Alpha for the Bluetooth option: 1.0 when BLE is selected, 0.3 otherwise, which matches
        // the values the click handlers set directly on the views.
        return _currentSyncMode == SyncMode.BLE ? 1.0f : 0.3f;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Keep
    public float getNfcImage() {
        return _currentSyncMode == SyncMode.NFC ? 1.0f : 0.3f;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Keep
    public CharSequence getSubTitle() {
        CharSequence text;
        // A null mode and BLE mode produce the same subtitles; only NFC has its own texts.
        if (_currentSyncMode == null) {
            switch (_currentPage) {
                case ONE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_sync_instructions_1);
                    break;
                case TWO:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_sync_instructions_2);
                    break;
                case PICK_MODE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_bluetooth_chosen);
                    break;
                default:
                    text = "";
                    break;
            }
        } else if (_currentSyncMode.equals(SyncMode.NFC)) {
            switch (_currentPage) {
                case ONE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_sync_instructions_nfc_1_sub);
                    break;
                case TWO:
                    text = loadText(com.belretec.activity.comm.m053.R.string.nfc_position_device);
                    break;
                case PICK_MODE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_nfc_chosen);
                    break;
                default:
                    text = "";
                    break;
            }
        } else {
            switch (_currentPage) {
                case ONE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_sync_instructions_1);
                    break;
                case TWO:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_sync_instructions_2);
                    break;
                case PICK_MODE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_bluetooth_chosen);
                    break;
                default:
                    text = "";
                    break;
            }
        }
        return text;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Keep
    public CharSequence getTitle() {
        CharSequence text;

        // As with the subtitle, a null mode and BLE share titles. PICK_MODE shows the same
        // choose-mode title in all three mode cases.
        if (_currentSyncMode == null) {
            switch (_currentPage) {
                case ONE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_put_in_sync_mode);
                    break;
                case TWO:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_put_in_sync_mode);
                    break;
                case PICK_MODE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_choose_mode_of_syncing);
                    break;
                default:
                    text = "";
                    break;
            }
        } else if (_currentSyncMode.equals(SyncMode.NFC)) {
            switch (_currentPage) {
                case ONE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_sync_instructions_nfc_1);
                    break;
                case TWO:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_sync_instructions_nfc_2);
                    break;
                case PICK_MODE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_choose_mode_of_syncing);
                    break;
                default:
                    text = "";
                    break;
            }
        } else {
            switch (_currentPage) {
                case ONE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_put_in_sync_mode);
                    break;
                case TWO:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_put_in_sync_mode);
                    break;
                case PICK_MODE:
                    text = loadText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_choose_mode_of_syncing);
                    break;
                default:
                    text = "";
                    break;
            }
        }
        return text;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Keep
    public String getCurrentPage() {
        return _currentPage.name();
    }

    private void showErrorDialog(ErrorInfo errorInfo) {
        // Not cancelable, so the user has to respond through the dialog, whose result returns to
        // this fragment under ERROR_DIALOG_REQUEST_CODE.
        ErrorConfirmationDialogFragment errorDlg = ErrorConfirmationDialogFragment.createFragment(ERROR_DIALOG_REQUEST_CODE, errorInfo, true);
        errorDlg.setCancelable(false);

        if (errorDlg != null) {
            errorDlg.setTargetFragment(this, ERROR_DIALOG_REQUEST_CODE);
            errorDlg.show(getFragmentManager(), "ERROR_DIALOG");
        }
    }

    @Override
    public void onError(final String message, int code) {
        Timber.e("Search scanner returned error: '%s', code=%d", message, code);

        ErrorMapper errorMapper = getOnBoardingHost().getErrorMapper();

        ErrorInfo errorInfo;

        // The location-disabled error is mapped with the last flag set to false, while every other
        // code is mapped with true.
        if (code == R.string.ble_error_location_disabled) {
            errorInfo = errorMapper.mapError(code, message, false);
        } else {
            errorInfo = errorMapper.mapError(code, message, true);
        }

        showErrorDialog(errorInfo);
    }

    @SuppressWarnings("UnusedParameters")
    @Keep
    public void onBluetoothClicked(final View view) {

        // The views are found from the root of the clicked view. The state only changes when both
        // option images exist in that hierarchy.
        ImageView pickBluetooth = (ImageView) view.getRootView().findViewById(com.belretec.activity.comm.m053.R.id.pickBluetooth);
        ImageView pickNfc = (ImageView) view.getRootView().findViewById(com.belretec.activity.comm.m053.R.id.radioPickNfc);
        TextView subTitle = (TextView) view.getRootView().findViewById(com.belretec.activity.comm.m053.R.id.subTitle);

        if (pickBluetooth != null && pickNfc != null) {
            pickBluetooth.setAlpha(1.0f);
            pickNfc.setAlpha(0.3f);
            subTitle.setText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_bluetooth_chosen);

            _currentSyncMode = SyncMode.BLE;

            // The settings are cleared before the mode is added, so the table holds only the
            // sync-mode entry afterwards.
            if (getM053OnBoardingSyncSettingFunctions() != null) {
                getM053OnBoardingSyncSettingFunctions().M053ClearSyncSettings();
                getM053OnBoardingSyncSettingFunctions().M053AddSyncSettings(ARG_SYNC_MODE, _currentSyncMode.name());
            }
        }
    }

    @SuppressWarnings("UnusedParameters")
    @Keep
    public void onNfcClicked(final View view) {

        ImageView pickBluetooth = (ImageView) view.getRootView().findViewById(com.belretec.activity.comm.m053.R.id.pickBluetooth);
        ImageView pickNfc = (ImageView) view.getRootView().findViewById(com.belretec.activity.comm.m053.R.id.radioPickNfc);
        TextView subTitle = (TextView) view.getRootView().findViewById(com.belretec.activity.comm.m053.R.id.subTitle);

        // Mirrors onBluetoothClicked, with the highlight, the subtitle and the stored mode
        // switched to NFC.
        if (pickBluetooth != null && pickNfc != null) {
            pickNfc.setAlpha(1.0f);
            pickBluetooth.setAlpha(0.3f);
            subTitle.setText(com.belretec.activity.comm.m053.R.string.on_boarding_m053_nfc_chosen);

            _currentSyncMode = SyncMode.NFC;

            if (getM053OnBoardingSyncSettingFunctions() != null) {
                getM053OnBoardingSyncSettingFunctions().M053ClearSyncSettings();
                getM053OnBoardingSyncSettingFunctions().M053AddSyncSettings(ARG_SYNC_MODE, _currentSyncMode.name());
            }
        }
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onNextButtonClicked(final View v) {

        // Saves the chosen mode again on the picker page before the base class moves on, so the
        // next page's onCreate can restore it from the activity settings.
        if (_currentPage.equals(Page.PICK_MODE)) {

            if (getView() != null) {

                if (getM053OnBoardingSyncSettingFunctions() != null) {
                    getM053OnBoardingSyncSettingFunctions().M053ClearSyncSettings();
                    getM053OnBoardingSyncSettingFunctions().M053AddSyncSettings(ARG_SYNC_MODE, _currentSyncMode.name());
                }
            }
        }

        super.onNextButtonClicked(v);
    }

    private M053OnBoardingInterface getM053OnBoardingSyncSettingFunctions() {
        final Activity activity = getActivity();

        // Returns null when the fragment is detached or the activity does not implement the
        // interface, and callers check for that null before using it.
        return activity == null || !(activity instanceof M053OnBoardingInterface) ? null : (M053OnBoardingInterface) activity;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Keep
    public String getCurrentSyncMode() {

        return _currentSyncMode.name();
    }


    @Override
    public void onResume() {
        super.onResume();

        /**************NFC CODE**************/
        if (nfcAdapter != null && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            if (nfcAdapter.isEnabled()) {

                nfcAdapter.enableForegroundDispatch(getActivity(), nfcPendingIntent, null, null);
            }
        }

        // Advances only on NFC page TWO after a tag read has recorded a successful onboarding
        // result. The onboarding and result flags are then cleared so that a later resume does not
        // advance again.
        if (_currentSyncMode != null && _currentPage != null && _currentSyncMode == SyncMode.NFC
                && _currentPage == Page.TWO && NfcUtilities.GetOnboardingResult() == true) {
            moveToNextScreen(false);
            NfcUtilities.SetIsOnboarding(false);
            NfcUtilities.SetOnboardingResult(false);
            NfcUtilities.SetIsNfc(true);

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext()
                    .getApplicationContext());
            SharedPreferences.Editor editor = pref.edit();

            // The NFC sync-mode key is removed only when it exists and the first-sync flag is
            // true, a flag that is treated as true when missing. SharedPreferences applies
            // removals before puts on commit, so the key ends up true either way.
            if (pref.contains(getString(com.belretec.activity.comm.m053.R.string.pref_key_sync_mode_nfc)) &&
                    pref.getBoolean(getString(com.belretec.activity.comm.m053.R.string.pref_key_nfc_first_sync), true)) {
                editor.remove(getString(com.belretec.activity.comm.m053.R.string.pref_key_sync_mode_nfc));
            }
            editor.putBoolean(getString(com.belretec.activity.comm.m053.R.string.pref_key_sync_mode_nfc), true);
            editor.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dispatch is switched off while paused, matching the enable in onResume, because
        // foreground dispatch may only stay active while the activity is in the foreground.
        if (nfcAdapter != null && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            if (nfcAdapter.isEnabled()) {
                nfcAdapter.disableForegroundDispatch(getActivity());
            }
        }
    }
}
