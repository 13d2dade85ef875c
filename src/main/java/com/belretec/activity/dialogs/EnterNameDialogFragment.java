/*
 * Builds a dialog that asks for a name: a message, a text field with a hint and optional starting
 * text, and OK and Cancel buttons. All inputs travel in the argument Bundle set by createFragment,
 * so they survive re-creation of the fragment. onCreateDialog reads them back and keeps the field
 * in _nameEdit. On OK, the field text and the stored response code go to whichever
 * OnNameEnteredListener FragmentResponder.attempt reaches. Cancel only dismisses and sends no
 * response.
 */
package com.belretec.activity.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.utility.fragments.FragmentResponder;

public class EnterNameDialogFragment extends DialogFragment {
	private static final String LOG_TAG = EnterNameDialogFragment.class.getSimpleName();
	private static final String ARG_MESSAGE = "com.belretec.activity.dialogs.EnterNameDialogFragment.ARG_MESSAGE";
	private static final String ARG_HINT = "com.belretec.activity.dialogs.EnterNameDialogFragment.ARG_HINT";
	private static final String ARG_NAME = "com.belretec.activity.dialogs.EnterNameDialogFragment.ARG_NAME";
	private static final String ARG_RESPONSE_CODE = "com.belretec.activity.dialogs.EnterNameDialogFragment.ARG_RESPONSE_CODE";

	public interface OnNameEnteredListener {
		/**
		 * requestCode carries the responseCode given to createFragment, so one listener can tell
		 * several name dialogs apart.
		 */
		void onNameEntered(int requestCode, String name);
	}

	// note: supplied CharSequence parameters may be either String or SpannableString,
	//       anything that could be used to set the text of a TextView.

	public static EnterNameDialogFragment createFragment(int responseCode, CharSequence message, CharSequence hint, String name)
	{
		Bundle args = new Bundle();
		args.putInt(ARG_RESPONSE_CODE, responseCode);
		args.putCharSequence(ARG_MESSAGE, message);
		args.putCharSequence(ARG_HINT, hint);
		// A null name is stored as well; onCreateDialog then skips setText, so the hint stays
		// visible in the empty field.
		args.putCharSequence(ARG_NAME, name);
		EnterNameDialogFragment fragment = new EnterNameDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Assigned in onCreateDialog and read by getCleansedName, so it is only usable once the dialog
	 * has been built.
	 */
	private EditText _nameEdit;

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = getActivity()
				.getLayoutInflater()
				.inflate(R.layout.dialog_enter_name, null);
		TextView message = view.findViewById(R.id.message);
		message.setText(args.getCharSequence(ARG_MESSAGE));
		_nameEdit = view.findViewById(R.id.name);
		_nameEdit.setHint(args.getCharSequence(ARG_HINT));
		String name = args.getString(ARG_NAME);
		if (name != null) {
			_nameEdit.setText(name);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
				.setView(view);
		builder.setPositiveButton(R.string.button_label_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is taken exactly as typed, so an untouched empty field yields an empty
				// string rather than null.
				String name = getCleansedName();

				sendResponse(getArguments().getInt(ARG_RESPONSE_CODE), name);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.button_label_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return builder.create();
	}

	private String getCleansedName()
	{
		return _nameEdit.getText().toString();
	}

	private void sendResponse(final int responseCode, final String name)
	{
		// The responder calls the listener and then returns true; the choice of which listener to
		// try is made inside FragmentResponder.
		FragmentResponder.attempt(OnNameEnteredListener.class,
				this,
				new FragmentResponder.Responder<OnNameEnteredListener>() {
					@Override
					public boolean respond(OnNameEnteredListener target) {
						target.onNameEntered(responseCode, name);
						return true;
					}
				});
	}
}
