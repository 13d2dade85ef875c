/*
 * Holds a chosen DisplayTimeZone as a settings entry, shows it as the summary with its current UTC
 * offset, and edits it through a nested dialog fragment. The host creates the fragment through
 * createDialogFragment, which passes only the preference key. The fragment finds the preference
 * again through its target fragment, lists the zones and records a tapped zone. On dismissal the
 * recorded zone goes through the change listener and, if accepted, into setTimeZone, which
 * refreshes the summary and notifies observers. Cancelling, or dismissing any other way, leaves
 * the stored zone as it was.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.BuildConfig;
import com.belretec.activity.R;
import com.belretec.activity.databinding.PreferenceDialogDisplayTimeZoneBinding;
import com.belretec.activity.dialogs.ButtonClickHandler;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.AppPreference;
import com.belretec.activity.time.DisplayTimeZone;
import com.belretec.activity.widgets.ArrayRecyclerView;
import com.belretec.activity.widgets.DisplayTimeZonePresenter;
import com.belretec.utility.resources.ResourceUtil;

import timber.log.Timber;

public class DisplayTimeZonePreference extends DialogPreference
		implements EditDialogFragmentProvider, AppPreference {
	private static final String LOG_TAG = DisplayTimeZonePreference.class.getSimpleName();

	private DisplayTimeZone _timeZone;
	private String _timeZoneNameFormatLong;
	private String _timeZoneNameFormatShort;
	/**
	 * Bit flags kept for the AppPreference contract; this class only stores and returns them.
	 */
	private int _impactFlags;

	@Override
	public int getImpactFlags() {
		return _impactFlags;
	}

	@Override
	public void setImpactFlags(int flags) {
		_impactFlags = flags;
	}

	public DisplayTimeZone getTimeZone() {
		return _timeZone;
	}

	/**
	 * Changed is true when going from null to a zone or between unequal zones, and false when both
	 * are null or equal. So notifyChanged fires only on a real change, while the summary is
	 * rewritten every time.
	 */
	public void setTimeZone(DisplayTimeZone timeZone) {
		boolean changed = true;
		if (_timeZone != null) {
			changed = !_timeZone.equals(timeZone);
		} else if (timeZone == null) {
			changed = false;
		}
		_timeZone = timeZone;

		if (_timeZone != null) {
			setSummary(formatDisplayValue(_timeZone, false));
		} else {
			setSummary("");
		}
		if (changed) {
			notifyChanged();
		}
	}

	private void init(Context context, AttributeSet attrs) {
		_timeZoneNameFormatLong = context.getString(R.string.format_time_zone_name_long);
		_timeZoneNameFormatShort = context.getString(R.string.format_time_zone_name_short);

		// No positive button: a choice is committed by tapping a list item, so the dialog only
		// offers Cancel.
		setPositiveButtonText(null);
		setNegativeButtonText(getContext().getString(R.string.button_label_cancel));
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DisplayTimeZonePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DisplayTimeZonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public DisplayTimeZonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DisplayTimeZonePreference(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * The summary uses the short format. Hours and minutes come from the zone's offset at the
	 * current instant, so a zone with daylight saving shows different values across the year.
	 * Example: an offset of -19800000 ms is -330 minutes; -330 % 60 is -30, which is flipped to
	 * 30, and hours truncate to -5, so the format receives -5 and 30.
	 */
	@SuppressLint("DefaultLocale")
	private CharSequence formatDisplayValue(DisplayTimeZone timeZone, boolean longFmt) {
		int offset = timeZone.getOffset(System.currentTimeMillis());
		int min = (int) ((offset / (DateUtils.MINUTE_IN_MILLIS)) % 60);
		if(offset < 0) {
			min = -min;
		}
		long hrs = offset / DateUtils.HOUR_IN_MILLIS;
		return String.format(longFmt ? _timeZoneNameFormatLong : _timeZoneNameFormatShort,
				timeZone.getDisplayName(), hrs, min);
	}

	/**
	 * Only the key travels in the arguments. Whoever shows the fragment must set, as its target
	 * fragment, a PreferenceFragmentCompat that holds that key, because getTimeZonePreference
	 * casts the target and looks the preference up there.
	 */
	@Override
	public TimeZoneDialogFragment createDialogFragment(Preference preference) {
		final Bundle bundle = new Bundle();
		bundle.putString("key", preference.getKey());
		final TimeZoneDialogFragment fragment = new TimeZoneDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static class TimeZoneDialogFragment extends DialogFragment implements ButtonClickHandler {
		protected static final String ARG_KEY = "key";

		private PreferenceDialogDisplayTimeZoneBinding _binding;
		private DisplayTimeZonePreference _preference;
		private DisplayTimeZone _selectedTimeZone;
		private Formatter _formatter;
		/**
		 * Set true only by a list item tap and false by Cancel, so onDismiss can tell a committed
		 * choice from any other dismissal.
		 */
		private boolean _success = false;

		DisplayTimeZone readSelection() {
			return _selectedTimeZone;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
								 @Nullable Bundle savedInstanceState) {
			DisplayTimeZonePreference preference = getTimeZonePreference();

			if (preference != null) {
				_binding = PreferenceDialogDisplayTimeZoneBinding.inflate(inflater, null, false);

				_formatter = FormatManager.getInstance().getFormatter(getContext(), false);
				// A placeholder presenter with no zone keeps the binding populated until the real
				// selection is set below.
				_binding.setSelectedZone(new DisplayTimeZonePresenter(null, _formatter, 0));
				_binding.setTitle(preference.getDialogTitle());
				// The subtitle fills the same format string with a different second text,
				// depending on whether the dialog title equals the
				// m329_instructions_select_timezone_title string.
				if (preference.getDialogTitle().equals(getContext().getString(R.string.m329_instructions_select_timezone_title))) {
					_binding.setSubTitle(String.format(
							loadText(R.string.m329_select_timezone_subtitle).toString(), loadText(R.string.m329_sub_dial)));
				} else {
					_binding.setSubTitle(String.format(
							loadText(R.string.m329_select_timezone_subtitle).toString(), loadText(R.string.m329_second_hand)));
				}
				_binding.setDialogIcon(preference.getDialogIcon());
				_binding.setHandler(this);

				// Setup the selection action
				_binding.standardZonesList.setOnItemClickListener(new ArrayRecyclerView.OnItemClickListener<DisplayTimeZone>() {
					@Override
					public void onItemClick(DisplayTimeZone item, View v) {
						// Record the choice before dismiss, since onDismiss reads
						// _selectedTimeZone and _success to commit it.
						_selectedTimeZone = item;
						_success = true;
						dismiss();
					}
				});
				Timber.i("----------- current timeZone=%s", preference.getTimeZone() != null
						? preference.getTimeZone().getTimeZone().getID() : null);
				_binding.setSelectedZone(new DisplayTimeZonePresenter(preference.getTimeZone(), _formatter,
						System.currentTimeMillis()));
				// Marks the stored zone in the list so the current value is highlighted when the
				// dialog opens.
				_binding.standardZonesList.setSelectedItem(preference.getTimeZone());
			}
			return _binding.getRoot();
		}

		@Override
		public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
			return super.onCreateDialog(savedInstanceState);
		}

		@Override
		public void onDismiss(final DialogInterface dialog) {
			super.onDismiss(dialog);
			// Every dismissal ends here, whether from a list tap, Cancel or the system closing the
			// dialog; only a tap leaves _success true.
			onDialogClosed(_success);
		}

		public void onDialogClosed(boolean ok) {
			if (ok) {
				DisplayTimeZone timeZone = readSelection();
				final DisplayTimeZonePreference pref = getTimeZonePreference();
				if (pref != null) {
					// The listener can veto the new zone; the value is stored, and the summary
					// updated, only when it returns true.
					if (pref.callChangeListener(timeZone)) {
						pref.setTimeZone(timeZone);
					}
				}
			}
		}

		@Override
		public void onStart() {
			super.onStart();

			// Button colours are overridden only for builds whose application ID matches this
			// value.
			if (BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.guess.Connected")) {
				PreferenceDialogHelper.setDialogButtonColors(
						getDialog(), ContextCompat.getColor(getContext(), R.color.brand_accent_color));
			}
		}

		private DisplayTimeZonePreference getTimeZonePreference() {
			// Looked up once and cached; later calls return the same instance.
			if (_preference == null) {
				final String key = getArguments().getString(ARG_KEY);
				final PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) getTargetFragment();
				_preference = (DisplayTimeZonePreference) fragment.findPreference(key);
			}
			return _preference;
		}

		@Override
		public void onCancelClicked(View view) {
			_success = false;
			dismiss();
		}

		@Override
		public void onOkClicked(View view) {
			// Nothing to do here, handled by the list item click listener
		}

		@Override
		public void onFunctionClicked(View view) {
			// No button allocated for this function
		}
		private CharSequence loadText(int id) {
			return ResourceUtil.loadHtmlText(getContext(), id, null);
		}
	}

}
