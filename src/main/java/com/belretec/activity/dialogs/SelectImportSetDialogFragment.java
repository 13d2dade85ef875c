/*
 * Builds the item list when the dialog is created by scanning a fixed folder under external
 * storage for subdirectories only, sorted by path. The matching File objects are kept in
 * _fileList, so a clicked index maps straight back to its directory. That directory's path and
 * name are then packed into an Intent for the target.
 */
package com.belretec.activity.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Dialog listing the sync file set directories on external storage; the chosen
 * set's path and name are reported to the target fragment via onActivityResult.
 */
public class SelectImportSetDialogFragment extends DialogFragment {

	public static final String	EXTRA_SYNC_SET_PATH	= "com.belretec.dataspy.SYNC_PATH";
	public static final String	EXTRA_SYNC_FILE_NAME = "com.belretec.dataspy.SYNC_FILE";
	public static final String	EXTERNAL_SYNC_FILE_DIRECTORY = "Timex/Sleep/syncFiles";
	public static final String	SYNC_FILE_DIRECTORY	= "syncFiles";

	/**
	 * This is the resultCode the target receives, so the target has to compare against this
	 * constant.
	 */
	public static final int			RESULT_OK			= 1;

	/**
	 * Runs parallel to the item array: item i in the dialog is _fileList.get(i). It stays null
	 * when the folder is missing, but the item list is then empty, so no click can reach it.
	 */
	private List<File>				_fileList;
	private static final String		LOG_TAG				= SelectImportSetDialogFragment.class.getSimpleName();


	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select File Set")
				.setItems(getFileList(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i(LOG_TAG, "selected: " + _fileList.get(which)
								.toString());
						reportResult(_fileList.get(which));
					}

				});
		return builder.create();
	}

	private String[] getFileList() {
		File importDirectory = new File(Environment.getExternalStorageDirectory(), EXTERNAL_SYNC_FILE_DIRECTORY);
		Log.i(LOG_TAG, "Dir=" + importDirectory.getPath() + " state=" + Environment.getExternalStorageState());
		String[] items = new String[0];
		// If the folder is absent or cannot be listed, the empty array created above is returned
		// unchanged.
		if (importDirectory.exists() && importDirectory.listFiles() != null) {
			_fileList = new ArrayList<File>(Arrays.asList(importDirectory
					.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							return pathname.isDirectory();
						}
					})));
			// File compares by path, and every entry shares the same parent, so this orders the
			// sets by folder name.
			Collections.sort(_fileList);
			items = new String[_fileList.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = _fileList.get(i)
						.getName();
			}
		}
		return items;

	}

	private void reportResult(File file) {
		Fragment target = getTargetFragment();
		// Without a target fragment, the selection is logged but reported nowhere.
		if (target != null) {
			Intent result = new Intent(Intent.ACTION_PICK);
			result.putExtra(EXTRA_SYNC_SET_PATH, file.getPath());
			result.putExtra(EXTRA_SYNC_FILE_NAME, file.getName());
			// The target's onActivityResult is called directly, with no activity involved; the
			// Intent only carries the two extras.
			target.onActivityResult(getTargetRequestCode(), RESULT_OK, result);
		}
	}
}
