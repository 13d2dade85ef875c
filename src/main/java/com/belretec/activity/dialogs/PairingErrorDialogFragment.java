/*
 * Shows a pairing warning for one watch through a data-bound layout, which receives the WatchID
 * and this fragment as its ButtonClickHandler. Cancel closes the screen. The function button opens
 * the system Bluetooth settings and then closes. The fragment can run as a dialog or embedded in
 * an activity, and exit chooses between dismissing and finishing the host activity to match.
 */
package com.belretec.activity.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.databinding.FragmentDialogPairingWarningBinding;

public class PairingErrorDialogFragment extends DialogFragment implements ButtonClickHandler {
	private static final String ARG_WATCH_ID = "com.belretec.activity.FragmentArgs.WATCH_ID";

	private FragmentDialogPairingWarningBinding _binding;
	private WatchID _watchID;

	public static PairingErrorDialogFragment createInstance(WatchID watchID)
	{
		Bundle args = new Bundle();
		args.putParcelable(ARG_WATCH_ID, watchID);
		PairingErrorDialogFragment fragment = new PairingErrorDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read once in onCreate so that onCreateView can bind it. The arguments must already be
		// set, as createInstance does.
		_watchID = getArguments().getParcelable(ARG_WATCH_ID);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		_binding = FragmentDialogPairingWarningBinding.inflate(inflater, container, false);
		_binding.setWatchID(_watchID);
		_binding.setHandler(this);
		return _binding.getRoot();
	}

	@Override
	public void onCancelClicked(View view) {
		exit();
	}

	@Override
	public void onOkClicked(View view) {
	}

	@Override
	public void onFunctionClicked(View view) {
		Intent settingsIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(settingsIntent);
		exit();
	}

	private void exit()
	{
		// getShowsDialog is false when the fragment is embedded rather than shown as a dialog, and
		// in that case the whole host activity is finished.
		if (getShowsDialog()) {
			dismiss();
		} else {
			getActivity().finish();
		}
	}
}
