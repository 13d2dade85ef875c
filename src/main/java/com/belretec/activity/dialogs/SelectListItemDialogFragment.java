/*
 * Shows a titled list of arbitrary items and passes the clicked item to the target fragment. The
 * data, title and optional formatter are set through setters rather than arguments, so they exist
 * only in fields. Retaining a top-level instance keeps them through configuration changes. Each
 * label comes from the formatter when one is set, and from toString otherwise.
 */
package com.belretec.activity.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import java.util.List;

/**
 * Dialog showing a list of items; the selected item is reported to the target fragment.
 */
public class SelectListItemDialogFragment<T> extends DialogFragment {
	private static final String LOG_TAG = SelectListItemDialogFragment.class.getSimpleName();

	public interface OnItemSelectedListener {
		/**
		 * item is passed as Object, so the listener has to cast it back to the list's element
		 * type.
		 */
		void onItemSelected(int requestCode, Object item);
	}

	public interface DisplayFormatter<T> {
		CharSequence format(T item);
	}

	/**
	 * Must be set before the dialog is created; while it is null, the dialog shows only the title
	 * with no items.
	 */
	private List<T>				_dataList;
	private String				_title;
	private DisplayFormatter<T> _displayFormatter;


	public SelectListItemDialogFragment() {
	}

	public DisplayFormatter<T> getDisplayFormatter() {
		return _displayFormatter;
	}

	public void setDisplayFormatter(DisplayFormatter<T> displayFormatter) {
		_displayFormatter = displayFormatter;
	}

	public List<T> getDataList() {
		return _dataList;
	}

	public void setDataList(List<T> dataList)
	{
		this._dataList = dataList;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// retain only if we are a top-level fragment, otherwise let it follow the parent
		setRetainInstance(getParentFragment() == null);
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getTitle());
		if (_dataList != null) {
			// Labels keep the list's order, so a clicked position indexes _dataList directly.
			CharSequence[] items = new CharSequence[_dataList.size()];
			for (int i = 0; i < _dataList.size(); i++) {
				if (_displayFormatter != null) {
					items[i] = _displayFormatter.format(_dataList.get(i));
				} else {
					items[i] = _dataList
							.get(i)
							.toString();
				}
			}

			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onSelected(which);
				}
			});
		}

		return builder.create();
	}

	/**
	 * Reports using getTargetRequestCode. It does nothing when the target is missing or does not
	 * implement OnItemSelectedListener.
	 */
	void onSelected(int position) {
		if (getTargetFragment() instanceof OnItemSelectedListener) {
			((OnItemSelectedListener) getTargetFragment()).onItemSelected(getTargetRequestCode(), _dataList.get(position));
			dismiss();
		}
	}

}
