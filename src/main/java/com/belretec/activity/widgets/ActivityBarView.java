/*
 * Draws one filled bar for each selected activity dimension, with its length set by the record's
 * value relative to a maximum for that dimension, and the bars stacked evenly across the view's
 * thickness. Setters store the data, goals, scales and colors and then redraw. The constructors
 * run the base init, which reads XML attributes and then creates the paint in initDisplay.
 * onSizeChanged sets the padded bounds that onDraw uses, and onDraw fills the whole area with the
 * empty color when there is nothing to plot.
 */
package com.belretec.activity.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SleepTime;
import com.belretec.activity.data.objects.ActivityDataRecord;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.graphing.ActivityDimensionScales;
import com.belretec.activity.time.CanonicalDate;

import java.util.List;

public class ActivityBarView extends ActivityDataView {

    private static final String LOG_TAG = ActivityBarView.class.getSimpleName();
    /**
     * Multiplier applied to each goal to get the full bar length when no scales are set;
     * readAttributes sets it to 1.25, so a value equal to its goal fills 80% of the length.
     */
    private float _barMaxFactor;
    private Paint _barPaint;
    private ActivityDataRecord _activityData;
    private ActivityDataRecord _goals;
    private ActivityDimensionScales _scales;
    /**
     * Holds the dimensions to draw and their colors, filled from XML in readAttributes.
     */
    private CommonActivityAttributes _commonAttributes = new CommonActivityAttributes();

    private RectF _bounds;
    /**
     * Recomputed for each bar in onDraw; it only shrinks bars whose scale has fractional ticks.
     */
    private float _conversionFactor;
    /**
     * Reused for every bar so onDraw does not allocate; each bar overwrites all four edges.
     */
    private RectF _barRect;

    public ActivityBarView(Context context) {
        super(context);
        init(context, null);
    }

    public ActivityBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ActivityBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public ActivityBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public ActivityDimension[] getDimensions() {
        return _commonAttributes.dimensions;
    }

    public void setDimensions(ActivityDimension[] dimensions) {
        _commonAttributes.dimensions = dimensions;
        invalidate();
    }

    public void setDimensions(List<ActivityDimension> dimensions) {
        // Copies the list into a new array held in the shared attributes.
        _commonAttributes.dimensions = dimensions.toArray(new ActivityDimension[dimensions.size()]);
    }

    public ActivityDataRecord getActivityData() {
        return _activityData;
    }

    public void setActivityData(ActivityDataRecord activityData) {
        _activityData = activityData;
        invalidate();
    }

    public ActivityDataRecord getGoals() {
        return _goals;
    }

    public void setGoals(ActivityDataRecord goals) {
        _goals = goals;
        invalidate();
    }

    public ActivityDimensionScales getScales() {
        return _scales;
    }

    public void setScales(ActivityDimensionScales scales) {
        _scales = scales;
        invalidate();
    }


    public void setDimensionColors(int[] colors) {
        _commonAttributes.dimensionColors = colors;
        invalidate();
    }

    public int[] getDimensionColors() {
        return _commonAttributes.dimensionColors;
    }

    public float getBarMaxFactor() {
        return _barMaxFactor;
    }

    public void setBarMaxFactor(float barMaxFactor) {
        _barMaxFactor = barMaxFactor;
        invalidate();
    }

    public int getDimensionColor(ActivityDimension dimension) {
        // Colors are indexed by enum ordinal, so the color array needs an entry at the ordinal of
        // every dimension drawn.
        return _commonAttributes.dimensionColors[dimension.ordinal()];
    }

    @Override
    protected void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

        _commonAttributes.readAttributes(attrs, this);

        // Set after the attributes are read, so only setBarMaxFactor changes it later.
        _barMaxFactor = 1.25f;
    }

    @Override
    protected void initDisplay(Context context) {

        // create a fake data record for rendering in preview
        if(isInEditMode()) {
            // Sample record and default goals let the layout editor preview bars without real
            // data.
            _activityData = new MeasuredDailyActivity.Builder()
                    .setActivityDate(CanonicalDate.fromToday())
                    .setSynchronizationId(Long.toString(System.currentTimeMillis()))
                    .setWatchDeviceID("M372:12345678")
                    .setDimension(ActivityDimension.STEPS, 5678)
                    .setDimension(ActivityDimension.DISTANCE, 4.3)
                    .setDimension(ActivityDimension.ENERGY, 2345)
                    .setSleepTime(new SleepTime(7, 7.6))
                    .build();
            _goals = ActivityGoals.createDefaultInstance();
        }

        // Created during construction, so it exists before the first onDraw or its empty-state
        // branch.
        _barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _barPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        // Padding is excluded here, so every bar and the empty fill stay inside the padded area.
        _bounds = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        _barRect = new RectF(_bounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing to plot: no record, no dimensions, or neither goals nor scales to size the bars
        // against.
        if(getActivityData() == null || (_goals == null && _scales == null) || getDimensions().length == 0) {
            _barPaint.setColor(_emptyColor);
            canvas.drawRect(_bounds, _barPaint);
            return;
        }

        boolean bHorizontal = getOrientation() == ORIENTATION_HORIZONTAL;
        // The cross axis is split evenly, e.g. a 90 px tall horizontal view with 3 dimensions
        // gives 30 px rows.
        float barThickness = (bHorizontal ? _bounds.height() : _bounds.width()) / getDimensions().length;

        for(int bar = 0; bar < getDimensions().length; bar++) {
            ActivityDimension dim = getDimensions()[bar];
            ActivityDimensionScales.Scale scale = _scales != null ? _scales.getScale(dim) : null;
            // With fractional tick spacing and a max of at most 5, the factor is 1/spacing;
            // spacing 0.5 and max 5 give 2, so a value of 2 becomes 2/5/2 = 0.2 of the length.
            if(scale != null && scale.getTickSpacing() < 1.0 && scale.getMax() <= 5.0)
                _conversionFactor = (float)(1.0 / scale.getTickSpacing());
            else
                _conversionFactor = 1.0f;

            // calculate segment length based on value relative to max
            float lengthFactor = (float) (getActivityData().getDimension(dim) / getScaleMax(dim)) / _conversionFactor;
            // Reveal scales every bar, e.g. 0.5 draws each bar at half its computed length.
            lengthFactor *= getReveal();

            // render horizontal or vertical bar
            if(bHorizontal) {
                // Horizontal bars grow rightward from the left edge, one row per dimension from
                // top to bottom.
                _barRect.left = _bounds.left;
                _barRect.right = _bounds.left + _bounds.width() * lengthFactor;
                _barRect.top =   _bounds.top + bar * barThickness;
                _barRect.bottom = _barRect.top + barThickness;
            } else {
                // Vertical bars grow upward from the bottom edge, one column per dimension from
                // left to right.
                _barRect.bottom =    _bounds.bottom;
                _barRect.top =       _bounds.bottom - _bounds.height() * lengthFactor;
                _barRect.left =      _bounds.left + bar * barThickness;
                _barRect.right =     _barRect.left + barThickness;
            }
            _barPaint.setColor(getDimensionColor(dim));
            canvas.drawRect(_barRect, _barPaint);
        }
    }

    private double getScaleMax(ActivityDimension dim) {
        // Scales take priority, then goals times the bar max factor, then a fixed 1000; e.g. a
        // 10000 step goal gives 12500, so 5678 steps fills about 45%.
        return _scales != null ? _scales.getScale(dim).getMax()
                : _goals != null ? getBarMaxFactor() * _goals.getDimension(dim)
                : 1000d;
    }
}
