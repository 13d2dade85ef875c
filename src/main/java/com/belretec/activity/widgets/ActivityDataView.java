/*
 * Abstract base for custom views that plot activity data, holding the appearance settings its
 * subclasses read while drawing: empty color, sleep colors, orientation and reveal fraction.
 * Subclass constructors call init, which reads XML attributes and then runs the subclass's
 * initDisplay. Each setter stores its value and invalidates, so the next draw uses it.
 */
package com.belretec.activity.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belretec.activity.R;

abstract public class ActivityDataView extends View {

    private static final String LOG_TAG = ActivityDataView.class.getSimpleName();
    private static final int DEFAULT_EMPTY_COLOR = 0xFFC0C0C0;   // light grey
    /**
     * Fallback sleep colors, used in edit mode or when the color array resource cannot be loaded.
     */
    private static final int DEFAULT_COLORS[] = {0xFFA41D9A, 0xFFE382DC, 0xFFFABDF5, 0xFFB0B0B0};

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERITCAL = 1;

    protected int _emptyColor;              // color to use if there is no data to display
    protected int[] _sleepColors;
    protected int _orientation;
    /**
     * Fraction applied by subclasses to drawn lengths; defaults to 1.0 from XML.
     */
    protected float _reveal;

    public ActivityDataView(Context context) {
        super(context);
    }

    public ActivityDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ActivityDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int[] getSleepColors() {
        return _sleepColors;
    }

    public void setSleepColors(int[] colors) {
        _sleepColors = colors;
        invalidate();
    }

    public int getEmptyColor() {
        return _emptyColor;
    }

    public void setEmptyColor(int color) {
        _emptyColor = color;
        invalidate();
    }
    public int getOrientation() {
        return _orientation;
    }

    public void setOrientation(int orientation) {
        _orientation = orientation;
        invalidate();
    }

    public float getReveal() {
        return _reveal;
    }

    public void setReveal(float reveal) {
        _reveal = reveal;
        invalidate();
    }

    /**
     * Attributes are read before initDisplay, so display setup can depend on them; overriding
     * subclasses call super.readAttributes first.
     */
    protected void init(Context context, AttributeSet attrs) {
        readAttributes(attrs);
        initDisplay(context);
    }

    // allow empty color and default colors to be set to appropriate default values
    protected void readAttributes(AttributeSet attrs) {
        TypedArray attrArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ActivityDataView, 0, 0);
        try {
            // Resource lookup is skipped in the layout editor, leaving the built-in default
            // colors.
            if(!isInEditMode()) {
                int highlightColorsArray = attrArray.getResourceId(R.styleable.ActivityDataView_sleepColors, R.array.sleep_highlight_colors);
                try {
                    _sleepColors = getResources().getIntArray(highlightColorsArray);
                } catch(Resources.NotFoundException ex) {
                    Log.e(LOG_TAG, "Highlight color array resource not found: " + highlightColorsArray);
                }
            }

            if(_sleepColors == null)
                _sleepColors = DEFAULT_COLORS;

            _emptyColor = attrArray.getColor(R.styleable.ActivityDataView_emptyColor, DEFAULT_EMPTY_COLOR);
            _orientation = attrArray.getInt(R.styleable.ActivityDataView_android_orientation, ORIENTATION_HORIZONTAL);
            _reveal = attrArray.getFloat(R.styleable.CommonActivityAttributes_reveal, 1.0f);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error reading attributes: " + e.getMessage());
        } finally {
            // The TypedArray must be recycled and not used after this point.
            attrArray.recycle();
        }
        // A second pass reads reveal from the CommonActivityAttributes styleable, and its value
        // replaces whatever the first pass set.
        attrArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CommonActivityAttributes, 0, 0);
        try {
            _reveal = attrArray.getFloat(R.styleable.CommonActivityAttributes_reveal, 1.0f);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error reading attributes: " + e.getMessage());
        } finally {
            attrArray.recycle();
        }
    }

    abstract protected void initDisplay(Context context);
}
