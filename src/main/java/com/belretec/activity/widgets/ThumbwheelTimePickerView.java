/*
 * Shows a time picker made of three wheels (hours, minutes, AM/PM) and keeps a WatchTime with the
 * seconds always set to 0. The layout is inflated through data binding, and the inner DataBinder
 * gives the layout its formatters and a value-change handler. Each wheel change rereads all three
 * wheels, adjusts for wrap-around and rewrites them through setPickers before the listener is
 * told. Times set from outside go through setPickers without notifying the listener. The 12-hour
 * or 24-hour mode, decimal minutes and wheel wrapping are flags that take effect on the next
 * setPickers call.
 */
package com.belretec.activity.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.belretec.activity.R;
import com.belretec.activity.databinding.LayoutThumbwheelTimePickerBinding;
import com.belretec.activity.time.WatchTime;

import java.text.DateFormatSymbols;

public class ThumbwheelTimePickerView extends LinearLayout {
    private static final String LOG_TAG = ThumbwheelTimePickerView.class.getSimpleName();

    /**
     * Stays null when the view is inflated in the layout editor, because that path skips data
     * binding.
     */
    private LayoutThumbwheelTimePickerBinding _binding;
    private final DataBinder _dataBinder = new DataBinder();
    /**
     * Null until a time is set. Until then refreshPickers falls back to _defaultTime (12:00:00).
     */
    private WatchTime _selectedTime;
    private final WatchTime _defaultTime = WatchTime.createInstance(12, 0, 0);
    private boolean _24Hr;
    /**
     * Indexed by the AM/PM wheel value: 0 is AM and 1 is PM, in the default locale's wording.
     */
    private final String[] _amPmStrings = DateFormatSymbols.getInstance().getAmPmStrings();
    private TimeChangeListener _timeChangeListener;
    private int _textColor = Color.BLACK;
    private int _separatorColor = Color.BLUE;
    private float _textSize = 30f;
    private int _textSizePx = 100;
    private boolean _allowWrap = false;
    private boolean _isDecimal;

    public interface TimeChangeListener {
        void onTimeChanged(WatchTime time);
    }

    public ThumbwheelTimePickerView(Context context) {
        super(context);
        init(context, null);
    }

    public ThumbwheelTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThumbwheelTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public WatchTime getSelectedTime() {
        return _selectedTime;
    }

    /**
     * A null time is ignored, and setting a time this way never calls the TimeChangeListener.
     */
    public void setSelectedTime(WatchTime selectedTime) {
        setTimeExternal(selectedTime);
    }

    public TimeChangeListener getTimeChangeListener() {
        return _timeChangeListener;
    }

    public void setTimeChangeListener(TimeChangeListener timeChangeListener) {
        this._timeChangeListener = timeChangeListener;
    }

    public boolean isAllowWrap() {
        return _allowWrap;
    }

    /**
     * Redraws the wheels at once so that setWrapSelectorWheel picks up the new flag.
     */
    public void setAllowWrap(boolean allow) {
        _allowWrap = allow;
        refreshPickers();
    }

    public boolean is24Hr() {
        return _24Hr;
    }

    /**
     * Only stores the flag. The hour wheel range (0..23 or 1..12) and the AM/PM mapping change on
     * the next setPickers, for example through refreshPickers.
     */
    public void set24Hr(boolean is24Hr) {
        _24Hr = is24Hr;
    }

    public boolean isDecimal() {
        return _isDecimal;
    }

    /**
     * In decimal mode setPickers limits the minutes wheel to 0..9 instead of 0..59.
     */
    public void setDecimal(boolean decimal) {
        _isDecimal = decimal;
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read first so that the colours, size and wrap flag are set before
        // initPickers and setPickers use them.
        if (attrs != null) {
            readAttributes(attrs);
        }

        // The layout editor cannot run data binding, so it gets a plain inflate and the wheels are
        // left unconfigured.
        if (isInEditMode()) {
            inflate(getContext(), R.layout.layout_thumbwheel_time_picker, this);
        } else {

            try {
                _binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_thumbwheel_time_picker, this, true);
                _binding.setBinder(_dataBinder);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception inflating contents: " + e.getMessage());
                e.printStackTrace();
                // Rethrown after logging, so construction fails instead of leaving a view with no
                // binding.
                throw e;
            }

            // The system 12/24-hour setting overrides anything set earlier and must be known
            // before setPickers picks the hour range.
            _24Hr = DateFormat.is24HourFormat(getContext());

            initPickers();
            setPickers(WatchTime.createInstance(12, 0, 0));
        }
    }

    private void readAttributes(AttributeSet attrs) {

        TypedArray attrArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ThumbwheelTimePickerView, 0, 0);

        try {
            _textColor = attrArray.getColor(R.styleable.ThumbwheelTimePickerView_android_textColor, _textColor);
            _textSize = attrArray.getDimension(R.styleable.ThumbwheelTimePickerView_android_textSize, _textSize);
            // The same textSize attribute is read twice: once as a float dimension for the wheels
            // and once rounded to whole pixels.
            _textSizePx = attrArray.getDimensionPixelSize(R.styleable.ThumbwheelTimePickerView_android_textSize, _textSizePx);
            _separatorColor = attrArray.getColor(R.styleable.ThumbwheelTimePickerView_separatorColor, _separatorColor);
            _allowWrap = attrArray.getBoolean(R.styleable.ThumbwheelTimePickerView_allowWheelWrap, _allowWrap);
        } catch(Exception e) {
            Log.e(LOG_TAG, "Exception reading attributes: " + e.getMessage());
        } finally {
            if(attrArray != null) {
                attrArray.recycle();
            }
        }
    }

    /**
     * Used for changes made by the user on the wheels: stores the time and then notifies the
     * listener, if there is one.
     */
    private void setTimeInternal(WatchTime time) {
        _selectedTime = time;
        if(_timeChangeListener != null) {
            _timeChangeListener.onTimeChanged(_selectedTime);
        }
    }

    private void setTimeExternal(WatchTime time) {
        if(time != null) {
            setPickers(time);
            _selectedTime = time;
        }
    }

    void refreshPickers() {
        setPickers(_selectedTime != null ? _selectedTime : _defaultTime);
    }

    private WatchTime readPickers() {
        // Turns the current wheel positions into a 24-hour time with seconds set to 0. In 12-hour
        // mode, hour 12 with AM (0) gives hour 0.
        return WatchTime.createInstance(computeHour24(_binding.hoursPicker.getValue(), _binding.amPmPicker.getValue()), _binding.minutesPicker.getValue(), 0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _binding.hoursPicker.setEnabled(enabled);
        _binding.minutesPicker.setEnabled(enabled);
        _binding.amPmPicker.setEnabled(enabled);
        // Disabled wheels are drawn at half opacity as well as ignoring input.
        _binding.hoursPicker.setAlpha(enabled ? 1f : .5f);
        _binding.minutesPicker.setAlpha(enabled ? 1f : .5f);
        _binding.amPmPicker.setAlpha(enabled ? 1f : .5f);
    }

    /**
     * Handed to the layout through setBinder. It reads the outer view's flags and wheels directly,
     * so it only works once _binding is set.
     */
    public class DataBinder {

        private final NumberPicker.Formatter _minSecFormatter = new NumberPicker.Formatter() {
            @SuppressLint("DefaultLocale")
            @Override
            public String format(int value) {
                // Zero-pads to two digits, so 5 is shown as "05".
                return String.format("%02d", value);
            }
        };

        private final NumberPicker.Formatter _amPmFormatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return _amPmStrings[value];
            }
        };

        public boolean is24Hr() {
            return _24Hr;
        }

        public boolean isDecimal() {
            return _isDecimal;
        }

        @Keep
        public NumberPicker.Formatter getMinSecFormatter() {
            return _minSecFormatter;
        }

        @Keep
        public NumberPicker.Formatter getAmPmFormatter() {
            return _amPmFormatter;
        }



        /**
         * Starts from the time the wheels now show, recomputes it for the wheel that moved, then
         * writes it back with setPickers so that all three wheels agree before setTimeInternal
         * reports it.
         */
        public void onTimeValueChange(NumberPicker picker, int oldVal, int newVal) {
            WatchTime newTime;
            WatchTime current = readPickers();
            newTime = current;

            if (picker == _binding.hoursPicker) {
                int amPm = _binding.amPmPicker.getValue();
                // In 12-hour mode with wrapping on, stepping between 11 and 12 crosses noon or
                // midnight. For example, 11 AM stepped up to 12 flips AM to PM and gives hour 12.
                if(!_24Hr && picker.getWrapSelectorWheel()) {
                    if (newVal == 12 && oldVal == 11) {
                        amPm = amPm == 0 ? 1 : 0;
                    } else if (newVal == 11 && oldVal == 12) {
                        amPm = amPm == 0 ? 1 : 0;
                    }
                }
                newTime = WatchTime.createInstance(computeHour24(newVal, amPm), current.getMinutes(), 0);
            } else if (picker == _binding.minutesPicker) {
                int hour = current.getHours();
                // With wrapping on, passing 59 to 0 carries into the hour. For example, 23:59
                // stepped up gives hour 24, and the modulo turns it into 00:00. Going from 0:00
                // down gives -1, which becomes 23.
                if (picker.getWrapSelectorWheel()) {

                    if (newVal == 0 && oldVal == 59) {
                        hour++;
                    } else if (newVal == 59 && oldVal == 0) {
                        hour--;
                    }
                    if (hour < 0) {
                        hour += 24;
                    }
                    hour %= 24;
                }
                newTime = WatchTime.createInstance(hour, newVal, 0);
            } else if (picker == _binding.amPmPicker) {
                newTime = WatchTime.createInstance(computeHour24(_binding.hoursPicker.getValue(), newVal), current.getMinutes(), 0);
            }

            // Needed because a carry from the minutes wheel or an AM/PM flip changes wheels other
            // than the one the user moved.
            setPickers(newTime);
            setTimeInternal(newTime);
        }
    }

    private void initPickers() {
        initPicker(_binding.hoursPicker);
        initPicker(_binding.minutesPicker);
        initPicker(_binding.amPmPicker);
    }

    private void initPicker(MaterialNumberPicker picker) {
        picker.setTextColor(_textColor);
        picker.setTextSize(_textSize);
        picker.setSeparatorColor(_separatorColor);
    }

    private void setPickers(@NonNull WatchTime time) {

        NumberPicker hoursPicker = _binding.hoursPicker;
        // In 24-hour mode the wheel runs 0..23. Otherwise it runs 1..12 and shows the 24-hour
        // value converted by computeHour12.
        hoursPicker.setMinValue(_24Hr ? 0 : 1);
        hoursPicker.setMaxValue(_24Hr ? 23 : 12);
        hoursPicker.setValue(_24Hr ? time.getHours() : computeHour12(time.getHours()));
        hoursPicker.setWrapSelectorWheel(_allowWrap);

        NumberPicker minutesPicker = _binding.minutesPicker;
        minutesPicker.setMaxValue(_isDecimal ? 9 : 59);
        minutesPicker.setMinValue(0);
        // Clamps the stored minutes into the wheel range. In decimal mode, 45 minutes is shown as
        // 9.
        minutesPicker.setValue(constrainInt(time.getMinutes(), minutesPicker.getMinValue(), minutesPicker.getMaxValue()));
        minutesPicker.setWrapSelectorWheel(_allowWrap);

        NumberPicker amPmPicker = _binding.amPmPicker;
        amPmPicker.setMaxValue(1);
        amPmPicker.setMinValue(0);
        // Hours 12..23 select PM (1). Hours 0..11 select AM (0).
        amPmPicker.setValue(isPm(time.getHours()) ? 1 : 0);
    }

    private int constrainInt(int i, int minVal, int maxVal) {
        if(i < minVal) {
            return minVal;
        } else if(i > maxVal) {
            return maxVal;
        } else {
            return i;
        }
    }

    /**
     * Maps a 12-hour wheel value and AM/PM to 0..23. For example, 3 with PM gives 15, 12 with AM
     * gives 0 and 12 with PM gives 12. In 24-hour mode the value passes through unchanged.
     */
    private int computeHour24(int hour, int amPm) {
        if (_24Hr) {
            return hour;
        }
        if (hour < 12) {
            return hour + (amPm > 0 ? 12 : 0);
        } else {
            return amPm > 0 ? 12 : 0;
        }
    }

    private boolean isPm(int hour24) {
        return (hour24 < 0) || (hour24 >= 12);
    }

    /**
     * Maps 0..23 onto 1..12. For example, 0 gives 12, 13 gives 1 and 12 stays 12.
     */
    private int computeHour12(int hour24) {
        if ((hour24 <= 0) || (hour24 > 12)) {
            return (hour24 == 0) ? 12 : (hour24 - 12);
        }
        return hour24;
    }
}
