/*
 * Shows a sync-failure dialog that offers retry, cancel or a help screen, and reports the user's
 * choice through SyncErrorListener. createInstance puts the watch info in the arguments bundle,
 * and onCreate reads it back. onCreateView binds this fragment to the layout, so the @Keep methods
 * act as button handlers and label sources, and onCreateDialog styles the window. Retry and Cancel
 * notify the listener and then dismiss, and a back-press reaches the same cancelClicked callback
 * through onCancel.
 */
package com.belretec.connected.functions.sync;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.errors.ErrorInfo;
import com.belretec.activity.functions.help.GetHelpActivity;
import com.belretec.activity.utilities.LocationUtilities;
import com.belretec.connected.R;
import com.belretec.connected.databinding.FragmentSyncErrorDialogScreenBinding;
import com.belretec.utility.fragments.FragmentResponder;

import timber.log.Timber;

public class SyncErrorDialogScreenFragment extends DialogFragment {
    private static final String ARG_WATCH_INFO = "com.belretec.connected.functions.sync.SyncDialogFragment.ARG_WATCH_INFO";
    private static final int REQUEST_GET_HELP = 201;

    private WatchID _watchID;
    private Parcelable _watchInfo;
    private ErrorInfo _errorInfo;

    public SyncErrorDialogScreenFragment() {
    }

    public static SyncErrorDialogScreenFragment createInstance(WatchInfo watchInfo) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_WATCH_INFO, watchInfo);

        SyncErrorDialogScreenFragment fragment = new SyncErrorDialogScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("OnCreate");
        // Set in onCreate so the theme is in place before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SyncInstructionsDialogTheme);

        Bundle args = getArguments();
        if(args != null) {
            _watchInfo = args.getParcelable(ARG_WATCH_INFO);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentSyncErrorDialogScreenBinding binding = FragmentSyncErrorDialogScreenBinding.inflate(inflater, container, false);
        // Binding the fragment itself lets the layout call canRetry, getSomethingElseLabel and the
        // click handlers, which is why those methods carry @Keep.
        binding.setFragment(this);

        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Outside touches are ignored, so the dialog closes only through its buttons or a
        // back-press.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if(window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),
                    R.drawable.background_rounded_corners_white));
        } else {
            Timber.e("Dialog window is null");
        }

        return dialog;
    }

    @Keep
    public boolean canRetry() {
        // With no error info, retry is offered; otherwise the error decides.
        return (_errorInfo == null) || _errorInfo.canRetry();
    }

    @Keep
    public void onTryAgainClicked(View v) {
        // The listener is tried first, and the dialog is dismissed afterwards whether or not any
        // listener handled the call.
        FragmentResponder.attempt(SyncErrorListener.class, this, new FragmentResponder.Responder<SyncErrorListener>() {
            @Override
            public boolean respond(SyncErrorListener target) {
                target.retryClicked();
                return true;
            }
        });

        dismiss();
    }

    @Keep
    public void onSomethingElseClicked(View v) {
        // Action is to launch Get Help activity
        startActivityForResult(GetHelpActivity.getStartIntent(getContext()), REQUEST_GET_HELP);
        // Closes through exit rather than dismiss, so this handler also works when the fragment is
        // shown inside an activity instead of as a dialog.
        exit();
    }

    @Keep
    public CharSequence getSomethingElseLabel() {
        // Falls back to the generic Get Help label when there is no error info or when the error's
        // resolution label is null.
        return (_errorInfo != null) && (_errorInfo.getResolutionLabel() != null)
                ? _errorInfo.getResolutionLabel()
                : getString(R.string.button_label_get_help);
    }

    private void exit() {
        // If run as a dialog, dismiss; otherwise, just finish the parent activity
        if(getShowsDialog()) {
            dismiss();
        } else {
            getActivity().finish();
        }
    }

    @Keep
    public void onCancelClicked(View v) {
        FragmentResponder.attempt(SyncErrorListener.class, this, new FragmentResponder.Responder<SyncErrorListener>() {
            @Override
            public boolean respond(SyncErrorListener target) {
                target.cancelClicked();
                return true;
            }
        });

        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back-press cancellation arrives here, not through onCancelClicked. Because dismiss does
        // not call onCancel, closing with the Cancel button sends cancelClicked only once.
        FragmentResponder.attempt(SyncErrorListener.class, this, new FragmentResponder.Responder<SyncErrorListener>() {
            @Override
            public boolean respond(SyncErrorListener target) {
                target.cancelClicked();
                return true;
            }
        });

        super.onCancel(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Get Help results are only logged. A result from the location-settings request
        // disconnects the Google API client through LocationUtilities, and any other request code
        // goes to the default handling.
        if(requestCode == REQUEST_GET_HELP) {
            Timber.i("Get help returned");
        } else if(requestCode == LocationUtilities.REQUEST_CHECK_SETTINGS) {
            LocationUtilities.disconnectGoogleApiClient();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface SyncErrorListener {
        void retryClicked();
        void cancelClicked();
    }
}
