/*
 * Draws an overlay on a vertical bar graph: a dashed vertical index line with a circle on top, and
 * a horizontal goal line that ends at a bullseye drawable. Layout offsets, goal-line width and
 * goal visibility are read from styled attributes at construction, and the paints and drawable are
 * prepared once in init. initPositions computes all geometry. It first turns the goal value for
 * the current dimension into a fraction of the scale range, then maps that fraction and the index
 * position into pixels inside the padded bounds. onDraw only paints the precomputed path, circle
 * centre and goal Y, which exist only after onSizeChanged has supplied bounds.
 */
package com.belretec.activity.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.graphing.ActivityDimensionScales;

public class VerticalBarGraphOverlay extends View {

    private static final String LOG_TAG = VerticalBarGraphOverlay.class.getSimpleName();

    /**
     * Together with _dimension, selects the Scale and goal value; the goal fraction is recomputed
     * only when both are non-null.
     */
    private ActivityDimensionScales _scales;
    private ActivityDimension _dimension;
    /**
     * Divisor for the goal fraction. It is 1 unless the scale's tick spacing is below 1 and its
     * max is at most 5; then it is the reciprocal of the spacing, e.g. spacing 0.25 gives 4.
     */
    private float _conversionFactor;

    /**
     * Fraction of the bounds width where the index line sits; 0.5 puts it in the middle.
     */
    private float _indexPosition = 0.5f;
    /**
     * Rebuilt in initPositions once bounds are known; null before the first onSizeChanged.
     */
    private Path _indexLinePath;
    private Paint _indexCirclePaint;
    private PointF _indexCircleCenter;
    /**
     * One width shared by the dashed line and the circle stroke.
     */
    private float _indexLineWidth = 3f;
    private Paint _indexLinePaint;
    /**
     * Added to the top both for the circle centre (top + padding + radius) and for the line start
     * (top + padding + 2 * radius), so the line starts at the circle's lowest point.
     */
    private int _indexLineTopPadding = 2; // padding between top of indexline in view and top of the indexline
    private Paint _goalLinePaint;
    private float _goalLineWidth = 8f;
    private float _goalLineY; // vertical position of goal in graph
    private float _indexCircleRadius = 15f;
    /**
     * Its bounds are set in initPositions as a square centred vertically on _goalLineY.
     */
    private Drawable _bullsEye;
    private float _bullsEyeSize = 60f;
    private float _bullsEyePadding = 20f;

    /**
     * Also where the index line ends; read as a pixel dimension when the attribute is present.
     */
    private float _bottomAxisOffset = 200f; // how far from bottom of view are data values displayed
    private float _topChartOffset = 0f; // how far from top of view are data values displayed
    private float _leftAxisOffset = 200f; // offset of vertical axis from left edge of view
    /**
     * View rectangle minus padding; null until onSizeChanged.
     */
    private RectF _bounds;

    private int _goalLineColor = Color.parseColor("#e1151b");
    private int _indexLineColor = 0xFF202020;
    /**
     * 0 puts the line at the bottom of the data area and 1 at its top; initPositions overwrites it
     * whenever scales and dimension are both set.
     */
    private float _goalLinePosition = 0.65f; // distance to goalline in proportion of total value range

    private int _bullsEyeId = R.drawable.ic_bullseye_red_24dp_new;
    /**
     * When false, onDraw skips both the goal line and the bullseye.
     */
    private boolean _showGoal = true;


    /**
     * All constructors call init after super. Here attrs is null, so every attribute read falls
     * back to the field's initial value.
     */
    public VerticalBarGraphOverlay(Context context) {
        super(context);
        init(context, null);
    }

    public VerticalBarGraphOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VerticalBarGraphOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The four-argument View constructor exists only from API 21.
     */
    @TargetApi(21)
    public VerticalBarGraphOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public ActivityDimensionScales getScales() {
        return _scales;
    }

    /**
     * The scale affects the goal fraction, so geometry is recomputed before the redraw.
     */
    public void setScales(ActivityDimensionScales scales) {
        _scales = scales;
        initPositions();
        invalidate();
    }

    public ActivityDimension getDimension() {
        return _dimension;
    }

    public void setDimension(ActivityDimension dimension) {
        _dimension = dimension;
        initPositions();
        invalidate();
    }

    public float getGoalLineWidth() {
        return _goalLineWidth;
    }

    /**
     * Changes only the paint, so no geometry needs recomputing.
     */
    public void setGoalLineWidth(float goalLineWidth) {
        _goalLineWidth = goalLineWidth;
        _goalLinePaint.setStrokeWidth(_goalLineWidth);
        invalidate();
    }

    public float getIndexCircleRadius() {
        return _indexCircleRadius;
    }

    /**
     * The radius moves both the circle centre and the line start, hence initPositions.
     */
    public void setIndexCircleRadius(float indexCircleRadius) {
        _indexCircleRadius = indexCircleRadius;
        initPositions();
        invalidate();
    }

    public float getBullsEyeSize() {
        return _bullsEyeSize;
    }

    /**
     * Resizes the bullseye bounds through initPositions.
     */
    public void setBullsEyeSize(float bullsEyeSize) {
        _bullsEyeSize = bullsEyeSize;
        initPositions();
        invalidate();
    }

    public float getBullsEyePadding() {
        return _bullsEyePadding;
    }

    /**
     * Stores only. The bullseye bounds keep the old padding until the next initPositions, but
     * onDraw reads the new value at once for the goal line's right end.
     */
    public void setBullsEyePadding(float bullsEyePadding) {
        _bullsEyePadding = bullsEyePadding;
    }

    public float getIndexLineWidth() {
        return _indexLineWidth;
    }

    /**
     * Both paints share this width, so both are updated.
     */
    public void setIndexLineWidth(float indexLineWidth) {
        _indexLineWidth = indexLineWidth;
        _indexLinePaint.setStrokeWidth(_indexLineWidth);
        _indexCirclePaint.setStrokeWidth(_indexLineWidth);
        invalidate();
    }

    public float getIndexPosition() {
        return _indexPosition;
    }

    /**
     * Stores only; the index X changes at the next initPositions call.
     */
    public void setIndexPosition(float indexPosition) {
        _indexPosition = indexPosition;
    }

    public boolean isShowGoal() {
        return _showGoal;
    }

    /**
     * Read on the next draw; this does not call invalidate.
     */
    public void setShowGoal(boolean showGoal) {
        _showGoal = showGoal;
    }

    public float getGoalLinePosition() {
        return _goalLinePosition;
    }

    /**
     * A value set here lasts only until initPositions runs with scales and dimension both set.
     */
    public void setGoalLinePosition(float goalLinePosition) {
        _goalLinePosition = goalLinePosition;
    }

    /**
     * Attributes are read before the paints are configured, so initDrawElements applies an
     * attribute-supplied goal width. The paints must exist before initDrawElements uses them.
     */
    private void init(Context context, AttributeSet attrs) {
        readAttributes(attrs);
        _goalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _indexLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _indexCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initDrawElements();
    }

    /**
     * Stage one derives the goal fraction from scale data; stage two turns fractions into pixel
     * positions. Either stage is skipped while its inputs are missing.
     */
    private void initPositions() {
        if (_scales != null && _dimension != null) {
            ActivityDimensionScales.Scale scale = _scales.getScale(_dimension);
            double range = scale.getMax() - scale.getMin();

            // E.g. spacing 0.5 and max 3 gives a factor of 2; spacing 2 and max 10 gives 1.
            if (scale.getTickSpacing() < 1.0 && scale.getMax() <= 5.0) {
                _conversionFactor = (float)(1.0 / scale.getTickSpacing());
            } else {
                _conversionFactor = 1f;
            }

            // A zero range would divide by zero, so the line falls to 0. E.g. min 0, max 10000,
            // goal 6500, factor 1 gives 0.65; min 0, max 4, goal 2, factor 2 gives 0.5 / 2 = 0.25.
            if (range != 0 && _scales.getGoals() != null) {
                _goalLinePosition = (float) ((_scales.getGoals().getDimension(_dimension) - scale.getMin()) / range) / _conversionFactor;
            } else {
                _goalLinePosition = 0f;
            }

            Log.i(LOG_TAG, "----------- goal line position=" + _goalLinePosition);
        }


        if (_bounds != null) {
            _indexLinePath = new Path();
            // E.g. left 0, width 1000, position 0.5 gives x = 500.
            float indexX = _bounds.left + _indexPosition * _bounds.width();
            _indexLinePath.moveTo(indexX, _bounds.top + _indexLineTopPadding + 2f * _indexCircleRadius);
            _indexLinePath.lineTo(indexX, _bounds.bottom - _bottomAxisOffset);

            _indexCircleCenter = new PointF(indexX, _bounds.top + _indexCircleRadius + _indexLineTopPadding);

            // Fraction 0 maps to the bottom of the data area and 1 to the top offset. E.g. top 0,
            // height 1000, bottom offset 200, top offset 0, position 0.65: 800 * 0.35 = 280.
            _goalLineY = _bounds.top + (_bounds.height() - _bottomAxisOffset - _topChartOffset) * (1f - _goalLinePosition) + _topChartOffset;

            if (_bullsEye != null) {
                // E.g. right 1000, size 60, padding 20 gives x from 920 to 980; goal Y 280 gives y
                // from 250 to 310. The int casts truncate.
                _bullsEye.setBounds((int)(_bounds.right - _bullsEyeSize - _bullsEyePadding), (int)(_goalLineY - _bullsEyeSize / 2f),
                        (int)(_bounds.right - _bullsEyePadding), (int)(_goalLineY + _bullsEyeSize / 2f));
            }

        }

    }

    private void initDrawElements() {
        _bullsEye = ContextCompat.getDrawable(getContext(), _bullsEyeId);

        _goalLinePaint.setColor(_goalLineColor);
        _goalLinePaint.setStyle(Paint.Style.STROKE);
        _goalLinePaint.setStrokeWidth(_goalLineWidth);

        _indexLinePaint.setStyle(Paint.Style.STROKE);
        _indexLinePaint.setStrokeWidth(_indexLineWidth);
        _indexLinePaint.setColor(_indexLineColor);
        // Dashes are 15 px on and 9 px off, starting at phase 0.
        _indexLinePaint.setPathEffect(new DashPathEffect(new float[]{15, 9}, 0));

        _indexCirclePaint.setColor(_indexLineColor);
        _indexCirclePaint.setStyle(Paint.Style.STROKE);
        _indexCirclePaint.setStrokeWidth(_indexLineWidth);

    }

    /**
     * Each read falls back to the field's current value when the attribute is absent. The set is
     * obtained with no default style attribute or resource.
     */
    private void readAttributes(AttributeSet attrs) {

        final TypedArray theAttrs = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.VerticalBarBackground,
                0, 0);

        try {
            _leftAxisOffset = theAttrs.getDimension(R.styleable.VerticalBarBackground_leftAxisOffset, _leftAxisOffset);
            _bottomAxisOffset = theAttrs.getDimension(R.styleable.VerticalBarBackground_bottomAxisOffset, _bottomAxisOffset);
            _topChartOffset = theAttrs.getDimension(R.styleable.VerticalBarBackground_topChartOffset, _topChartOffset);
            _goalLineWidth = theAttrs.getDimension(R.styleable.VerticalBarBackground_goalLineThickness, _goalLineWidth);
            _showGoal = theAttrs.getBoolean(R.styleable.VerticalBarBackground_showGoal, _showGoal);
        } finally {
            // In finally so the array is recycled even if a read throws.
            theAttrs.recycle();
        }

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        // Bounds exclude padding, then all positions are rebuilt for the new size.
        _bounds = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        initPositions();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw index line
        canvas.drawPath(_indexLinePath, _indexLinePaint);
        // Drawn with a stroke, so the circle is an outline around _indexCircleCenter.
        canvas.drawCircle(_indexCircleCenter.x, _indexCircleCenter.y, _indexCircleRadius, _indexCirclePaint);

        // draw goal line
        if (_showGoal) {
            // Added to _bounds.left, so the goal line starts at the left padding plus the axis
            // offset.
            float goalLineLeft = _leftAxisOffset;
            // Uses the drawable's intrinsic width, not _bullsEyeSize. E.g. padding 20 and
            // intrinsic width 100 give 20 + 58.8 = 78.8, truncated to 78 px before the right edge.
            float goalLineRight = _bounds.right - (int) (_bullsEyePadding + _bullsEye.getIntrinsicWidth() * 0.588);
            canvas.drawLine(_bounds.left + goalLineLeft, _goalLineY, goalLineRight, _goalLineY, _goalLinePaint);

            // draw goal bullseye
            _bullsEye.draw(canvas);
        }

    }
}
