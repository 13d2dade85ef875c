/*
 * Shows a sync error described by the ErrorInfo and watch ID passed in the arguments. The
 * data-bound layout calls public methods here for the message text, whether retry is offered, the
 * label of the resolution button, and the three click handlers. Try again relaunches the parent
 * activity with a background-sync command. The resolution button picks a resolution intent, a
 * location-settings request, an admin function or Get Help. exit() dismisses the dialog, or
 * finishes the host activity when the fragment is embedded instead of shown as a dialog.
 */
package com.belretec.connected.functions.sync;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.belretec.activity.FragmentArgs;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.errors.ErrorInfo;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.functions.admin.AdminDialogActivity;
import com.belretec.activity.functions.help.GetHelpActivity;
import com.belretec.activity.utilities.LocationUtilities;
import com.belretec.connected.R;
import com.belretec.connected.databinding.FragmentSyncErrorDialogBinding;

import java.text.MessageFormat;

import timber.log.Timber;

/**
 * Common dialog to show sync errors
 */
public class SyncErrorDialogFragment extends DialogFragment {

    private static final String ARG_ERROR_INFO = "com.belretec.activity.FragmentArgs.ARG_ERROR_INFO";
    private static final String ARG_WATCH_ID = "com.belretec.activity.FragmentArgs.WATCH_ID";
    private ErrorInfo _errorInfo;
    private WatchID _watchID;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest locationRequest;
    /**
     * Request code for Get Help; its result is only logged.
     */
    private static final int REQUEST_GET_HELP = 201;

    public static SyncErrorDialogFragment createInstance(WatchID watchID, ErrorInfo errorInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_ERROR_INFO, errorInfo);
        bundle.putParcelable(ARG_WATCH_ID, watchID);
        SyncErrorDialogFragment fragment = new SyncErrorDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("OnCreate");
        setStyle(STYLE_NORMAL, R.style.SyncInstructionsDialogTheme);
        // getArguments() is dereferenced directly, so instances must come from createInstance.
        _watchID = getArguments().getParcelable(ARG_WATCH_ID);
        _errorInfo = getArguments().getParcelable(ARG_ERROR_INFO);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentSyncErrorDialogBinding binding = FragmentSyncErrorDialogBinding.inflate(inflater, container, false);
        binding.setFragment(this);
        // The layout gets the provider for this watch model, which is null for a model
        // FeatureManager does not recognize.
        binding.setProvider(FeatureManager.getInstance().getModelProvider(_watchID.getModelNumber()));
        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the dialog does not close it, so the user must pick one of its buttons.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                    R.drawable.background_rounded_corners_white));
        } else {
            Timber.e("Dialog window is null");
        }
        return dialog;
    }

    @Keep
    public CharSequence getErrorMessage() {
        String s = MessageFormat.format(
                getActivity().getResources().getString(R.string.message_sync_failure_updated),
                _watchID.getModelName());
        CharSequence returnMsg = s;
        if (_errorInfo != null) {
            String html = "<b>" + ((TextUtils.isEmpty(_errorInfo.getErrorMessageTitle())) ? "" : _errorInfo.getErrorMessageTitle() + ":") + "</b> " + _errorInfo.getErrorMessageDetail();
            // an untitled generic failure falls back to the model-specific message
            if (html.contains("<b></b> " + getActivity().getResources().getString(R.string.message_sync_failure))) {
                html = s;
            }
            // Android N and later require a mode flag for fromHtml; the legacy mode keeps the
            // older parsing of the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                returnMsg = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                returnMsg = Html.fromHtml(html);
            }
        }
        return returnMsg;
    }

    @Keep
    public boolean canRetry() {
        // we do not have an error message or we can retry, or it was a generic watch error, so return true.
        return _errorInfo == null || _errorInfo.canRetry()
                || _errorInfo.getOriginalCode() == R.string.error_gatt_generic_error;
    }

    @Keep
    public void onTryAgainClicked(View view) {
        // A retry is requested only when the watch ID is known, but the dialog closes in both
        // cases.
        if (_watchID != null) {
            triggerBackgroundSync();
        }
        exit();
    }

    private void triggerBackgroundSync() {
        // The parent comes from the activity's declared parent; if none is declared, nothing is
        // started.
        Intent intent = getActivity().getParentActivityIntent();

        if (intent != null) {
            intent.putExtra("com.belretec.activity.FragmentArgs.EXTRA_NAV_ID", com.belretec.connected.R.id.navigation_home);
            intent.putExtra("com.belretec.activity.fragmentArgs.EXTRA_SYNC_CMD", FragmentArgs.SYNC_CMD_BACKGROUND);
            // CLEAR_TOP with SINGLE_TOP reuses an existing parent instance in the back stack and
            // delivers these extras to its onNewIntent instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Keep
    public CharSequence getSomethingElseLabel() {
        // Falls back to the Get Help label when there is no ErrorInfo or it has no resolution
        // label.
        return this._errorInfo != null && this._errorInfo.getResolutionLabel() != null
                ? this._errorInfo.getResolutionLabel() : getString(R.string.button_label_get_help);
    }

    @Keep
    public void onSomethingElseClicked(View view) {
        // Checked in this order: resolution intent, the location-enable label, an admin function,
        // then Get Help. A null _errorInfo goes straight to Get Help.
        if (_errorInfo == null) {
            startActivityForResult(GetHelpActivity.getStartIntent(getContext()), REQUEST_GET_HELP);
            exit();
        } else if (_errorInfo.getResolutionIntent() != null) {
            startActivity(_errorInfo.getResolutionIntent());
            exit();
        } else if (_errorInfo.getResolutionLabel() != null && _errorInfo.getResolutionLabel().equals(getString(R.string.user_error_resolution_enable_location))) {
            // This branch never calls exit(): the dialog stays open until the location-settings
            // result arrives in onActivityResult. When the host is not an AdminDialogActivity, the
            // click does nothing.
            if (getActivity() instanceof AdminDialogActivity) {
                LocationUtilities.displayLocationSettingsRequest(getActivity());
            }
        } else if (_errorInfo.getAdminFunction() != null) {
            Bundle args = new Bundle();
            // store the error info for original information
            args.putParcelable(ARG_ERROR_INFO, _errorInfo);
            if (_errorInfo.getAdminArgs() != null) {
                args.putAll(_errorInfo.getAdminArgs());
            }
            startActivity(AdminActivity.createStartIntent(getContext(), _watchID, _errorInfo.getAdminFunction(), args));
            exit();
        } else {
            startActivityForResult(GetHelpActivity.getStartIntent(getContext()), REQUEST_GET_HELP);
            exit();
        }
    }

    @Keep
    public void onCancelClicked(View view) {
        exit();
    }

    private void exit() {
        // Shown as a dialog it only dismisses; embedded, it closes the whole host activity.
        if (getShowsDialog()) {
            dismiss();
        } else {
            getActivity().finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GET_HELP) {
            Timber.i("Get help returned");
        } else if (requestCode == LocationUtilities.REQUEST_CHECK_SETTINGS) {
            // returned from the location settings request
            LocationUtilities.disconnectGoogleApiClient();
            // Closes after the location-settings request returns, whatever its result code.
            exit();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


}
