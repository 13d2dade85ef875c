package com.belretec.activity.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.belretec.activity.R;
import com.belretec.activity.databinding.LayoutThumbwheelDatePickerBinding;
import com.belretec.activity.time.CanonicalDate;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * ThumbwheelDatePickerView
 *
 * This widget can be used to pick a calendar year, month and day.  The Y, M and D layout follows
 * the system's date mode preference, with a fall back to ymd.
 */
public class ThumbwheelDatePickerView extends LinearLayout {
	/** Number format pattern descriptors for the month segments */
	public enum MonthFormat {NUMBER, SHORT, LONG}

	/** Enumerated modes for local specific date format orders */
	public enum DateMode {
		MDY("mm/dd/yyyy"), DMY("dd/mm/yyyy"), YMD("yyyy/mm/dd");
		private final String _systemValue;

		DateMode(String systemValue) {_systemValue = systemValue;}

		public String getSystemValue() {return _systemValue;}

		/** Return the mode matching the system value, YMD when none matches */
		public static DateMode fromSystemValue(String query) {
			if (query != null) {
				for (DateMode mode : values()) {
					// Matches the exact pattern string. Null or unknown input gives YMD.
					if (mode.getSystemValue().equals(query)) return mode;
				}
				return YMD;
			}
			return YMD;
		}
	}

	/** Default mode, year, month, day */
	private static final DateMode DEFAULT_DATE_MODE = DateMode.YMD;

	/** The three segments for a date */
	public enum Segment {
		/**
		 * This order is the carry and comparison order used by matchesThru and bumpPicker, so keep
		 * YEAR first and DAY last.
		 */
		YEAR, MONTH, DAY;

		/** Return the previous segment in the series YEAR -> MONTH -> DAY, null for the first */
		public Segment getPrev() {return (ordinal() == 0 ? null : values()[ordinal() - 1]);}

		/** Return the next segment in the series YEAR -> MONTH -> DAY, null for the last */
		public Segment getNext() {return (ordinal() == values().length - 1 ? null : values()[ordinal() + 1]);}
	}

	/** Handler for date picker external control */
	public interface DateChangeListener {
		/**
		 * Called on change of date
		 * @param selectedDate the new date
		 */
		public void onDateChanged(CanonicalDate selectedDate);
	}

	private static final String LOG_TAG = ThumbwheelDatePickerView.class.getSimpleName();

	/**
	 * Rows are indexed by DateMode ordinal (MDY, DMY, YMD) and columns by Segment ordinal, so both
	 * enum orders must match this table. For example, MDY with MONTH gives 0, the left picker.
	 */
	private static int[][] PICKER_MAP = {
		// Picker index (0=left, 1=middle, 2=right) per mode, columns by segment YEAR, MONTH, DAY
			{2, 0, 1}, // dateMode=MDY, left=MONTH, middle=DAY, right=YEAR
			{2, 1, 0}, // dateMode=DMY, left=DAY, middle=MONTH, right=YEAR
			{0, 1, 2}  // dateMode=YMD, left=YEAR, middle=MONTH, right=DAY
	};

	/** Day View bindings */
	private LayoutThumbwheelDatePickerBinding _binding;

	/** Default date in case none is set, or today */
	private final CanonicalDate _defaultDate = CanonicalDate.fromToday();

	/** Calendar used to compute month lengths */
	private final Calendar _calendar = Calendar.getInstance();

	/** Shared data controlling UI display/interaction */
	private final DataBinder _dataBinder = new DataBinder();

	/** Optional max date limit, if set exceeding dates are back wound to this date and remain pegged */
	private CanonicalDate _maxDate;

	/** Optional min date limit, if set precluding dates are advanced to this date and remain pegged */
	private CanonicalDate _minDate;

	/**
	 * The selected date, portions may or may not be displayed in the 3 number picker segments
	 * depending on the dateMode.  It is null until a date has been set.
	 */
	private CanonicalDate _selectedDate;

	/** Optional handler to notify external control of date change */
	private DateChangeListener _dateChangeListener;

	/** List of localized month names matching the month format. */
	private final String[] _months = DateFormatSymbols.getInstance().getShortMonths();

	/** The configured value for text all caps, preserved for refresh ops */
	private boolean _textAllCaps = false;

	/** The configured value for text color, preserved for refresh ops */
	private int _textColor = Color.BLACK;

	/** The configured value for separator color, preserved for refresh ops */
	private int _separatorColor = Color.BLUE;

	/** The configured value for dimension text size, preserved for refresh ops */
	private float _textSize = 30.0F;

	/** The configured value for px text size, preserved for refresh ops */
	private int _textSizePx = 100;

	/** Date dateMode based on local preferences with the default of YMD */
	private DateMode _dateMode = DEFAULT_DATE_MODE;

	/** Enable wheel wrap to cycle Dec to Jan, etc., disabled by default */
	private boolean _allowWrap = false;

	/** How to display month numbers */
	private MonthFormat _monthFormat = MonthFormat.SHORT;

	/** Formatter for the month wheel, maps month numbers to names */
	private final NumberPicker.Formatter _monthFormatter = new NumberPicker.Formatter() {
		@Override
		@SuppressLint("DefaultLocale")
		public String format(final int value) {
			// Clamped so any wheel value maps into the 12 month entries. 0 shows the first month
			// and 13 the last.
			final int index = constrainInt(value, 1, 12);
			String month = _months[index - 1];
			if (_monthFormat == MonthFormat.SHORT) {
				// SHORT names are cut to at most three characters and always upper-cased, whatever
				// _textAllCaps holds.
				month = month.substring(0, Math.min(3, month.length())).toUpperCase();
			}
			if (_textAllCaps) month = month.toUpperCase();
			return month;
		}
	};

	/** Day Constructors ======================================================================== */

	/** Basic Constructor */
	public ThumbwheelDatePickerView(final Context context) {super(context); init(context, null);}

	/** In layout Constructor */
	public ThumbwheelDatePickerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/** Style Constructor */
	public ThumbwheelDatePickerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/** Day Properties ========================================================================== */

	/** Access the field sequence for this view */
	public DateMode getDateMode() {return _dateMode;}

	/** Day Design Access */

	/** Set the date style for the segments. */
	public void setDateMode(final DateMode dateMode) {
		this._dateMode = dateMode;
		if (_binding != null) initPickers(dateMode);
	}

	/** Access the configured Minimum Date, may be null when unset */
	public CanonicalDate getMinDate() {
		return _minDate;
	}

	/** Set the minimum date limitation, null to use the default. */
	public void setMinDate(final CanonicalDate minDate) {
		this._minDate = minDate;
	}

	/** Access the configured Maximum Date, may be null when unset */
	public CanonicalDate getMaxDate() {
		return _maxDate;
	}

	/** Set the maximum date limitation, null to use the default. */
	public void setMaxDate(final CanonicalDate maxDate) {
		this._maxDate = maxDate;
	}

	/** Access the Selected Date, may be null when unset */
	public CanonicalDate getSelectedDate() {
		return _selectedDate;
	}

	/**
	 * Set the selected date, null is ignored.
	 */
	public void setSelectedDate(final CanonicalDate selectedDate) {
		setDateExternal(selectedDate);
	}

	/**
	 * Access the current DateChangeListener, may be null when unset.  Callers are notified of
	 * date changes when active.
	 */
	public DateChangeListener getDateChangeListener() {
		return _dateChangeListener;
	}

	/**
	 * Set the caller's DateChangeListener.  Callers are notified of date changes.
	 */
	public void setOnDateChangeListener(DateChangeListener dateChangeListener) {
		this._dateChangeListener = dateChangeListener;
	}

	/** Access the Allow Wheel Wrap flag */
	public boolean isAllowWrap() {return _allowWrap;}

	/**
	 * Set the Allow Wheel Wrap flag, when enabled the wheels will wrap their value
	 * when advancing beyond their ranges.
	 */
	public void setAllowWrap(final boolean allowWrap) {
		this._allowWrap = allowWrap;
		// Reapplied at once because wrap is decided per wheel in setPicker. The other display
		// setters only take effect on the next init.
		refreshPickers();
	}

	/** Day Display Access */

	/** Access the Text All Caps flag */
	public boolean isTextAllCaps() {return _textAllCaps;}

	/**
	 * Set the Text All Caps flag, when enabled the month wheels will display text in all upper case.
	 */
	public void setTextAllCaps(final boolean textAllCaps) {
		this._textAllCaps = textAllCaps;
	}

	/** Access the configured Text Color value */
	public int getTextColor() {
		return _textColor;
	}

	/** Set the Text Color value */
	public void setTextColor(final int textColor) {
		this._textColor = textColor;
	}

	/** Access the configured Separator Color value */
	public int getSeparatorColor() {
		return _separatorColor;
	}

	/** Set the Separator Color value */
	public void setSeparatorColor(final int separatorColor) {
		this._separatorColor = separatorColor;
	}

	/** Access the configured Text Size value */
	public float getTextSize() {
		return _textSize;
	}

	/** Set the Text Size value */
	public void setTextSize(final float textSize) {
		this._textSize = textSize;
	}

	/** Access the configured Month Format value */
	public MonthFormat getMonthFormat() {
		return _monthFormat;
	}

	/** Day Data Access */

	/** Set the Month Format, the name array is rebuilt to match */
	public void setMonthFormat(final MonthFormat monthFormat) {
		this._monthFormat = monthFormat;
		switch (this._monthFormat) {
			case NUMBER:
				for (int i = 0; i < 12; i++) {
					// NUMBER stores "1" to "12", which upper-casing leaves unchanged.
					_months[i] = Integer.toString(i + 1);
				}
				break;
			case SHORT:
				// Copies into the existing array in place, because the formatter reads _months and
				// the field is final. Only the first 12 entries are ever read.
				System.arraycopy(DateFormatSymbols.getInstance().getShortMonths(), 0, _months, 0, _months.length);
				break;
			case LONG:
				System.arraycopy(DateFormatSymbols.getInstance().getMonths(), 0, _months, 0, _months.length);
				break;
			default:
				// do nothing
		}
	}

	/** Day Initializers ======================================================================== */

	/** Init internal state and configuration */
	private void init(final Context context, final AttributeSet attrs) {

		// Read custom attributes
		if (attrs != null) readAttributes(attrs);

		// Init the month name array to match the format
		setMonthFormat(this._monthFormat);

		// Inflate the user layout
		if (isInEditMode()) {
			// Simple inflate, for rendering in previews, not functional
			inflate(getContext(), R.layout.layout_thumbwheel_date_picker, this);
		} else {
			// Rich inflate for data binding and runtime interaction
			try {
				// Binding is only created outside edit mode. In previews _binding stays null, so
				// the picker methods need a runtime instance.
				_binding = DataBindingUtil.inflate(
						LayoutInflater.from(context),
						R.layout.layout_thumbwheel_date_picker,
						this, true);
				_binding.setBinder(_dataBinder); // assign view support to the layout
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception inflating contents: " + e.getMessage());
				e.printStackTrace();
				throw e;
			}

			// Config the default layout
			initPickers(getSystemDateMode()); // Freeze placement only on runtime inits
		}
	}

	/** Examine the effective date format and return one of Y, M, D */
	private DateMode getSystemDateMode() {
		DateMode mode;

		@SuppressLint("InlinedApi")
		final String ymd = DateFormat.getBestDateTimePattern(Locale.getDefault(), "yy/MM/dd");
		if (TextUtils.isEmpty(ymd)) mode = DEFAULT_DATE_MODE;
		else switch (ymd.charAt(0)) {
			case 'M':
				mode = DateMode.MDY;
				break;
			case 'd':
				mode = DateMode.DMY;
				break;
			case 'y':
				mode = DateMode.YMD;
				break;
			default:
				mode = DEFAULT_DATE_MODE;
		}
		return mode;
	}

	/** Read attributes */
	private void readAttributes(AttributeSet attrs) {
		final TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs, R.styleable.ThumbwheelDatePickerView, 0, 0);
		try {
			// Fetch the Layout attributes

			// Pass-through attributes
			_textColor = a.getColor(R.styleable.ThumbwheelDatePickerView_android_textColor, _textColor);
			_textSize = a.getDimension(R.styleable.ThumbwheelDatePickerView_android_textSize, _textSize);
			// The same attribute is read twice: as a float size for the text, and as whole pixels
			// for the wheel widths.
			_textSizePx = a.getDimensionPixelSize(R.styleable.ThumbwheelDatePickerView_android_textSize, _textSizePx);
			_textAllCaps = a.getBoolean(R.styleable.ThumbwheelDatePickerView_android_textAllCaps, _textAllCaps);
			_separatorColor = a.getColor(R.styleable.ThumbwheelDatePickerView_separatorColor, _separatorColor);

			// Custom attributes
			_allowWrap = a.getBoolean(R.styleable.ThumbwheelDatePickerView_allowWheelWrap, _allowWrap);
			int monthFmt = a.getInteger(R.styleable.ThumbwheelDatePickerView_monthFormat,
					(_monthFormat != null ? _monthFormat.ordinal() : MonthFormat.NUMBER.ordinal()));
			// Out-of-range attribute values fall back to SHORT here and to YMD for the date mode.
			_monthFormat = monthFmt >= 0 && monthFmt < MonthFormat.values().length
					? MonthFormat.values()[monthFmt] : MonthFormat.SHORT;
			int dateMode = a.getInteger(R.styleable.ThumbwheelDatePickerView_dateMode,
					(_dateMode != null ? _dateMode.ordinal() : DateMode.MDY.ordinal()));
			_dateMode = dateMode >= 0 && dateMode < DateMode.values().length
					? DateMode.values()[dateMode] : DateMode.YMD;
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception reading attributes: " + e.getMessage());
		} finally {
			// Recycled in finally so the TypedArray is released even when reading fails.
			if (a != null) a.recycle();
		}
	}

	/** Init the number pickers based on the format */
	private void initPickers(@NonNull final DateMode dateMode) {

		// Freeze the layout by setting the location for the pickers
		switch (dateMode) {
			case MDY:
				_binding.leftPicker.setTag(Segment.MONTH);
				_binding.middlePicker.setTag(Segment.DAY);
				_binding.rightPicker.setTag(Segment.YEAR);
				break;
			case DMY:
				_binding.leftPicker.setTag(Segment.DAY);
				_binding.middlePicker.setTag(Segment.MONTH);
				_binding.rightPicker.setTag(Segment.YEAR);
				break;
			case YMD:
				_binding.leftPicker.setTag(Segment.YEAR);
				_binding.middlePicker.setTag(Segment.MONTH);
				_binding.rightPicker.setTag(Segment.DAY);
				break;
			default:
				throw new IllegalArgumentException("Unrecognized mode: " + dateMode);
		}
		// Must be set before the loop, because getPicker resolves wheels through PICKER_MAP using
		// _dateMode.
		this._dateMode = dateMode;

		// Style the pickers and assign segments
		MaterialNumberPicker picker;
		for (Segment seg : Segment.values()) {
			picker = (MaterialNumberPicker) getPicker(seg);
			picker.setTag(seg); // assign segment designator
			picker.setFormatter(seg.equals(Segment.MONTH) ? _monthFormatter : null);  // assign formatter to month wheel
			switch (seg) { // set wheel widths
				case YEAR:
					// Widths scale with the pixel text size. At 100 px: year 290, short month 230,
					// long month 600. The day and number months keep the layout width.
					picker.getLayoutParams().width = (int) (2.9 * this._textSizePx);
					break;
				case MONTH:
					switch (_monthFormat) {
						case SHORT:
							picker.getLayoutParams().width = (int) (2.3 * this._textSizePx);
							break;
						case LONG:
							picker.getLayoutParams().width = this._textSizePx * 6;
							break;
						default: case NUMBER: // leave textSize default
					}
					break;
				default: // leave day width default
			}
			picker.setTextColor(this._textColor);
			picker.setTextSize(this._textSize);
			picker.setSeparatorColor(this._separatorColor);
		}

		// Without a selection the wheels start on today, and _selectedDate stays null.
		setPickers(_selectedDate != null ? _selectedDate : _defaultDate);
	}

	/** Event Handlers ========================================================================== */

	/** Flag outbound change to external listeners */
	private void setDateInternal(CanonicalDate selectedDate) {
		this._selectedDate = selectedDate;
		// The listener hears every internal change, including clamps to the min or max.
		if (this._dateChangeListener != null) this._dateChangeListener.onDateChanged(this._selectedDate);
	}

	/** Internal Helper Methods =================================================================== */

	/** Set the date from outside, null is ignored */
	private void setDateExternal(CanonicalDate date) {
		Log.i(LOG_TAG, "setDateExternal, date=" + date);
		if (date != null) {
			this._selectedDate = date;
			setPickers(date);
		}
	}

	/** Reapply the date limits and layout */
	void refreshPickers() {setPickers(_selectedDate != null ? _selectedDate : _defaultDate);}

	/**
	 * Retrieve the picker's current values while strictly enforcing the limited day
	 * range by confining them to the current month.
	 */
	private CanonicalDate readPickers() {
		final int year = getPicker(Segment.YEAR).getValue();
		final int month = getPicker(Segment.MONTH).getValue();
		// The day is clamped because the day wheel still holds the old month's range. Jan 31
		// turned to Feb 2024 reads as Feb 29.
		final int day = constrainInt(getPicker(Segment.DAY).getValue(), 1, getMonthDays(year, month));
		return CanonicalDate.createInstance(year, month, day);
	}

	/** Assign the min, max dates or defaults and the picker's segment values and ranges */
	public void setPickers(@NonNull CanonicalDate date) {

		// Limit date to min or max
		final CanonicalDate minDate = this._minDate != null ? this._minDate
				: CanonicalDate.fromYearMonthDay(1900, 1, 1);
		final CanonicalDate maxDate = this._maxDate != null ? this._maxDate
				: CanonicalDate.fromYearMonthDay(2199, 12, 31);
		// A clamped date is reported to the listener here, since the caller's value is replaced by
		// the limit.
		if (date.compareTo(minDate) < 0) {
			date = minDate;
			setDateInternal(minDate); // Internal set to notify listener on change
		} else if (date.compareTo(maxDate) > 0) {
			date = maxDate;
			setDateInternal(maxDate); // Internal set to notify listener on change
		}

		// Establish the wheel ranges and wrap mode
		setPicker(Segment.YEAR, date, minDate, maxDate, 2200);
		setPicker(Segment.MONTH, date, minDate, maxDate, 12);
		// The day range follows the month of the (possibly clamped) date.
		setPicker(Segment.DAY, date, minDate, maxDate, getMonthDays(date.getYear(), date.getMonth()));
	}

	/** Assign the picker's segment state and range limitations relative to the configured min and max */
	private void setPicker(final Segment seg, final CanonicalDate date,
	                       final CanonicalDate minDate, final CanonicalDate maxDate, final int rangeMax) {
		// A segment is limited only when every earlier segment equals the limit date. With min
		// 2020-03-15: date 2020-03-20 gives month min 3 and day min 15, but date 2021-01-05 gives
		// month min 1. YEAR has no previous segment, so it is always limited.
		final boolean bLimitDown = matchesThru(seg.getPrev(), date, minDate);
		final boolean bLimitUp = matchesThru(seg.getPrev(), date, maxDate);
		final NumberPicker picker = getPicker(seg);
		picker.setFormatter(null); // clear formatter
		picker.setFormatter(_monthFormatter); // reset formatter
		picker.setMinValue((bLimitDown ? getDateSegment(minDate, seg) : 1));
		picker.setMaxValue((bLimitUp ? getDateSegment(maxDate, seg) : rangeMax));
		final int value = getDateSegment(date, seg);
		picker.setValue(value);
		// Wrap is allowed only when neither end of the wheel is limited. For YEAR both limit flags
		// are always true, so the year wheel never wraps.
		picker.setWrapSelectorWheel(_allowWrap
				&& !bLimitDown && !bLimitUp);
		// Only the month wheel keeps a formatter; year and day show plain numbers.
		picker.setFormatter(Segment.MONTH.equals(seg) ? _monthFormatter : null); // assign formatter to month wheel
	}

	/** Return true if the segments up to the specified in the date match */
	private boolean matchesThru(Segment segment, final CanonicalDate lDate, final CanonicalDate rDate) {
		boolean matches = true;
		if (segment != null) {
			for (final Segment seg : Segment.values()) {
				// Walks from YEAR, failing at the first segment that differs and succeeding once
				// the requested segment matches. A null segment has nothing to compare and counts
				// as a match.
				if (getDateSegment(lDate, seg) != getDateSegment(rDate, seg)) return false;
				else if (seg == segment) return matches;
			}
			throw new IllegalArgumentException("Unrecognized date Segment, found=" + segment);
		}
		return matches;
	}

	/** Return the linked picker based on configured order */
	@NonNull
	private NumberPicker getPicker(@NonNull final Segment segment) {
		final MaterialNumberPicker result;
		switch (PICKER_MAP[this._dateMode.ordinal()][segment.ordinal()]) {
			case 0:
				result = _binding.leftPicker;
				break;
			case 1:
				result = _binding.middlePicker;
				break;
			case 2:
				result = _binding.rightPicker;
				break;
			default:
				throw new IllegalArgumentException("Invalid picker index");
		}
		return result;
	}

	/** Bump the selected wheel one click, handling wrapping to lesser segment increment/decrement operations */
	private void bumpPicker(Segment seg, final int inc) {
		if (inc == +1 || inc == -1) {
			if (seg != null) {
				final NumberPicker picker = getPicker(seg);
				if (inc == 1) {
					if (picker.getValue() == picker.getMaxValue()) {
						picker.setValue(picker.getMinValue());
						// Carries into the previous segment recursively. Month 12 plus one becomes
						// 1 and bumps the year. The carry stops after YEAR, whose previous segment
						// is null. Ends are the picker's current limits, not the full range.
						bumpPicker(seg.getPrev(), inc);
					} else picker.setValue(picker.getValue() + 1);
				} else if (picker.getValue() == picker.getMinValue()) {
					picker.setValue(picker.getMaxValue());
					bumpPicker(seg.getPrev(), inc);
				} else picker.setValue(picker.getValue() - 1);
			}
		} else throw new IllegalArgumentException("Inc can only be +1 or -1");
	}

	/** Return the segment that owns the picker */
	@SuppressWarnings("ConstantConditions")
	private Segment getSegment(final View pickerView) {
		Segment result;
		if (pickerView != null && pickerView instanceof NumberPicker) {
			NumberPicker picker = (NumberPicker) pickerView;
			// The tag is the Segment assigned in initPickers.
			result = (Segment) picker.getTag();
		} else result = null;
		return result;
	}

	/** Convenience method to retrieve the picker value by segment type */
	private int getDateSegment(@NonNull CanonicalDate date, final Segment segment) {
		int result;
		switch (segment) {
			case MONTH:
				result = date.getMonth();
				break;
			case DAY:
				result = date.getDayOfMonth();
				break;
			case YEAR:
				result = date.getYear();
				break;
			default:
				throw new IllegalArgumentException("Unrecognized segment: " + segment);
		}
		return result;
	}

	/** Return the days of the indicated month */
	private int getMonthDays(int year, int month) {
		_calendar.clear();
		_calendar.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so month 2 maps to index 1. clear() drops fields left
		// from the previous call on this shared instance. Feb 2024 gives 29.
		_calendar.set(Calendar.MONTH, month - 1);
		return _calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Clamp the value to the given range */
	private int constrainInt(int value, int min, int max) {
		// With min 1 and max 28, a value of 31 gives 28.
		return (value < min) ? min :
				(value > max) ? max : value;
	}

	/** View Support Classes ==================================================================== */

	/**
	 * Data binding handler for picker value changes.
	 */
	public class DataBinder {

		/**
		 * Handle a picker value change, bumping the previous segment on wheel wrap.
		 */
		public void onValueChange(NumberPicker picker, final int oldVal, final int newVal) {
			// Check for wheel wrap, increment or decrement the previous segment on over and under
			final Segment seg = getSegment(picker);
			// A jump from max to min means the wheel rolled forward, for example day 31 to 1, so
			// the previous segment is carried up. A jump from min to max carries it down. YEAR has
			// no previous segment to carry.
			if (picker.getWrapSelectorWheel() && seg.getPrev() != null) {
				if (oldVal == picker.getMaxValue() && newVal == picker.getMinValue()) {
					bumpPicker(seg.getPrev(), +1);
				} else if (oldVal == picker.getMinValue() && newVal == picker.getMaxValue()) {
					bumpPicker(seg.getPrev(), -1);
				}
			}

			// Read the date, notify and refresh the ranges
			CanonicalDate date = readPickers();
			setDateInternal(date);
			setPickers(date);
		}
	}
}
