/*
 * Shows an error described by a parcelled ErrorInfo and reports the user's choice as an
 * ErrorInfo.Action, together with the caller's request code. The error's response action picks the
 * positive button: retry for either retry action, exit for ABORT, and none for anything else. An
 * optional Get Help button opens a help activity whose result is only logged. Each answer goes to
 * the first ClickListener among the parent fragment, the target fragment and the activity.
 * Cancelling sends ABORT only when abortOnCancel was requested at creation.
 */
package com.belretec.activity.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.belretec.activity.R;
import com.belretec.activity.errors.ErrorInfo;
import com.belretec.activity.functions.help.GetHelpActivity;

import timber.log.Timber;

public class ErrorConfirmationDialogFragment extends DialogFragment {
	private static final String ARG_ERROR_INFO = "com.belretec.activity.FragmentArgs.ARG_ERROR_INFO";
	private static final String ARG_REQUEST_CODE = "com.belretec.activity.dialogs.ErrorConfirmationDialogFragment.ARG_REQUEST_CODE";
	private static final String ARG_ABORT_ON_CANCEL = "com.belretec.activity.dialogs.ErrorConfirmationDialogFragment.ARG_ABORT_ON_CANCEL";

	private static final int REQUEST_GET_HELP = 10;

	/**
	 * Read from the arguments in onCreateDialog and checked in onCancel. It stays false when the
	 * ErrorInfo is missing, because that path returns before reading it.
	 */
	private boolean abortOnCancel;

	public static ErrorConfirmationDialogFragment createFragment(int requestCode, @NonNull ErrorInfo errorInfo) {
		// Defaults abortOnCancel to false, so backing out of the dialog sends no response at all.
		return createFragment(requestCode, errorInfo, false);
	}

	public static ErrorConfirmationDialogFragment createFragment(int requestCode, @NonNull ErrorInfo errorInfo, boolean abortOnCancel) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_ERROR_INFO, errorInfo);
		args.putInt(ARG_REQUEST_CODE, requestCode);
		args.putBoolean(ARG_ABORT_ON_CANCEL, abortOnCancel);
		ErrorConfirmationDialogFragment fragment = new ErrorConfirmationDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();

		ErrorInfo errorInfo = args.getParcelable(ARG_ERROR_INFO);
		if (errorInfo == null) {
			// Fallback when the arguments hold no ErrorInfo: a dialog titled as unknown whose only
			// button sends ABORT.
			return new AlertDialog.Builder(getContext())
					.setTitle("Unknown error")
					.setNegativeButton(R.string.button_label_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendResponse(ErrorInfo.Action.ABORT);
						}
					})
					.create();
		}

		abortOnCancel = args.getBoolean(ARG_ABORT_ON_CANCEL, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
				.setTitle(errorInfo.getErrorMessageTitle())
				.setMessage(errorInfo.getErrorMessageDetail());
		switch (errorInfo.getResponseAction()) {
			case RETRY_QUERY:
			// Both retry variants share one button that reports RETRY_QUERY, so a listener never
			// gets RETRY_AUTO back from this dialog.
			case RETRY_AUTO:
				builder.setPositiveButton(R.string.button_label_retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendResponse(ErrorInfo.Action.RETRY_QUERY);
					}
				});
				builder.setIcon(R.drawable.ic_warning_red_24dp);
				break;

			case ABORT:
				builder.setPositiveButton(R.string.button_label_exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendResponse(ErrorInfo.Action.ABORT);
					}
				});
				builder.setIcon(R.drawable.ic_error_red_24dp);
				break;

			// Any other action gets no positive button, which leaves only Get Help, if that is
			// enabled.
			default:
				break;
		}

		if (errorInfo.isShowGetHelp()) {
			builder.setNeutralButton(R.string.button_label_get_help, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Started from the fragment itself, so the result comes back to this
					// fragment's onActivityResult under REQUEST_GET_HELP.
					startActivityForResult(GetHelpActivity.getStartIntent(getContext()), REQUEST_GET_HELP);
				}
			});
		}

		Dialog dialog = builder.create();
		// Touches outside the dialog do not cancel it, so onCancel, and any ABORT it sends, is
		// reached only by other ways of cancelling.
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_rounded_corners_white));
		}
		return dialog;
	}

	// used when receiving a response when started from an activity (for REQUEST_GET_HELP)

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_GET_HELP) {
			Timber.i("Get Help activity returned, resultCode=%d", resultCode);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (abortOnCancel) {
			sendResponse(ErrorInfo.Action.ABORT);
		}
	}

	private void sendResponse(final ErrorInfo.Action result) {
		// The order is parent fragment, then target fragment, then activity. If none of them
		// implements ClickListener, the answer is dropped silently.
		if (getParentFragment() != null
				&& getParentFragment() instanceof ClickListener) {
			callListener((ClickListener)getParentFragment(), result);
		} else if (getTargetFragment() != null
				&& getTargetFragment() instanceof ClickListener) {
			callListener((ClickListener)getTargetFragment(), result);
		} else if (getActivity() instanceof ClickListener) {
			callListener((ClickListener)getActivity(), result);
		}
	}

	private void callListener(ClickListener listener, ErrorInfo.Action result) {
		// The request code is read from the arguments at click time, so it still holds after the
		// fragment has been re-created.
		int requestCode = getArguments().getInt(ARG_REQUEST_CODE);
		listener.onErrorConfirmationClicked(requestCode, result);
	}

	public interface ClickListener {
		void onErrorConfirmationClicked(int requestCode, ErrorInfo.Action result);
	}
}
