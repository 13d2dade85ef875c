/*
 * Draws the background of a vertical bar chart: a baseline and evenly spaced horizontal grid
 * lines, with a value label on the left of each line. Layout offsets, colours and the interval
 * count come from XML attributes. When both a dimension and an ActivityDimensionScales are set,
 * the scale for that dimension replaces the minimum, maximum, tick spacing and interval count.
 * onSizeChanged works out the bounds and the axis origin, and onDraw needs both, so drawing
 * depends on a size change having happened first.
 */
package com.belretec.activity.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.graphing.ActivityDimensionScales;

public class VerticalBarBackground extends View {
    private static final String LOG_TAG = VerticalBarBackground.class.getSimpleName();

    private Paint _linePaint;
    private Paint _textPaint;

    private ActivityDimension _dimension;
    private Formatter _formatter;
    private ActivityDimensionScales _scales;

    private float _lineWidth = 2.0f;
    private int _lineColor = 0xFF808080;
    private int _textColor = 0xFF808080;
    private float _textSize = 10;
    private int _boundingBoxColor = 0xFF0000C0;

    /**
     * Gap between the right-aligned labels and the vertical axis.
     */
    private float _textXOffset = 10;
    /**
     * Recomputed in init from the font metrics, so this starting value is replaced.
     */
    private float _textYOffset = 4;

    private PointF _origin;
    private RectF _bounds;
    private boolean _drawBoundingBox = false;

    /**
     * Horizontal position of the vertical axis, in pixels from the view's left edge.
     */
    private float _leftAxisOffset = 40f;
    private float _topChartOffset = 0f;
    /**
     * Space kept below the baseline. Together with _topChartOffset it takes height away from the
     * grid.
     */
    private float _bottomAxisOffset = 80f;


    private double _minVerticalAxisValue = 0.0;
    private double _maxVerticalAxisValue = 1000.0;
    private double _verticalAxisTickSpacing = 100;
    private int _numVerticalIntervals = 5;

    /**
     * Fallback used by initScales when a scale's maximum is no greater than
     * _defaultNumVerticalInterval (5): the maximum becomes 6 and the tick spacing 1.
     */
    private int _defaultMAxVerticalAxisValue = 6;
    private int _defaultVerticalAxisTickSpacing = 1;
    private int _defaultNumVerticalInterval = 5;

    public VerticalBarBackground(Context context) {
        super(context);
        init(context, null);
    }

    public VerticalBarBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VerticalBarBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public VerticalBarBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public float getLineWidth() {
        return _lineWidth;
    }

    /**
     * The paint only takes the new width in initDrawElements, which runs on the next size change.
     */
    public void setLineWidth(float lineWidth) {
        this._lineWidth = lineWidth;
    }

    public int getLineColor() {
        return _lineColor;
    }

    /**
     * onDraw sets the paint colour from this field on every draw, so the new colour shows on the
     * next redraw.
     */
    public void setLineColor(int lineColor) {
        this._lineColor = lineColor;
    }

    public int getTextColor() {
        return _textColor;
    }

    /**
     * Also applied to the label paint right away, because that paint's colour is not reset in
     * onDraw.
     */
    public void setTextColor(int textColor) {
        this._textColor = textColor;
        _textPaint.setColor(textColor);
    }

    public float getLeftAxisOffset() {
        return _leftAxisOffset;
    }

    /**
     * The origin built from this offset is only recomputed in initDrawElements.
     */
    public void setLeftAxisOffset(float leftAxisOffset) {
        this._leftAxisOffset = leftAxisOffset;
    }

    public float getBottomAxisOffset() {
        return _bottomAxisOffset;
    }

    public void setBottomAxisOffset(float bottomAxisOffset) {
        this._bottomAxisOffset = bottomAxisOffset;
    }

    public double getMinVerticalAxisValue() {
        return _minVerticalAxisValue;
    }

    public void setMinVerticalAxisValue(double minVerticalAxisValue) {
        this._minVerticalAxisValue = minVerticalAxisValue;
    }

    public double getMaxVerticalAxisValue() {
        return _maxVerticalAxisValue;
    }

    public void setMaxVerticalAxisValue(double maxVerticalAxisValue) {
        this._maxVerticalAxisValue = maxVerticalAxisValue;
    }

    public int getNumVerticalIntervals() {
        return _numVerticalIntervals;
    }

    public void setNumVerticalIntervals(int numVerticalIntervals) {
        this._numVerticalIntervals = numVerticalIntervals;
    }

    public ActivityDimension getDimension() {
        return _dimension;
    }

    /**
     * Reloads the scale for the new dimension and asks for a redraw, since the labels are
     * formatted for that dimension.
     */
    public void setDimension(ActivityDimension dimension) {
        this._dimension = dimension;
        initScales();
        invalidate();
    }

    public Formatter getFormatter() {
        return _formatter;
    }

    public void setFormatter(Formatter formatter) {
        this._formatter = formatter;
    }

    public ActivityDimensionScales getScales() {
        return _scales;
    }

    /**
     * Changes the axis values only if a dimension is already set.
     */
    public void setScales(ActivityDimensionScales scales) {
        this._scales = scales;
        initScales();
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read before the paints are built so that the text size, colour and line
        // width from XML are used.
        readAttributes(attrs);

        _linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _linePaint.setStyle(Paint.Style.STROKE);

        _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _textPaint.setTextSize(_textSize);
        _textPaint.setTextAlign(Paint.Align.RIGHT);
        _textPaint.setColor(_textColor);

        // Ascent is negative and descent positive, so the offset is usually negative. Subtracting
        // it from a line's y moves the baseline down and centres the label on the line. For
        // example, ascent -10 and descent 3 give -3.5.
        _textYOffset = (_textPaint.getFontMetrics().ascent + _textPaint.getFontMetrics().descent) / 2f;

        initDrawElements();
        initScales();
    }

    private void initScales() {
        if(_scales != null && _dimension != null) {
            ActivityDimensionScales.Scale scale = _scales.getScale(_dimension);
            _numVerticalIntervals = scale.getNumTicks();
            _minVerticalAxisValue = scale.getMin();
            _maxVerticalAxisValue = scale.getMax();
            _verticalAxisTickSpacing = scale.getTickSpacing();

            // Small scales are widened. For example, a scale whose maximum is 4 ends up with
            // maximum 6 and tick spacing 1, while its minimum and tick count are kept.
            if (_maxVerticalAxisValue <= _defaultNumVerticalInterval) {
                _maxVerticalAxisValue = _defaultMAxVerticalAxisValue;
                _verticalAxisTickSpacing = _defaultVerticalAxisTickSpacing;
            }

            Log.i(LOG_TAG, " numVert=" + _numVerticalIntervals + " scale=" + scale);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray attrArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.VerticalBarBackground, 0, 0);
        try {
            _leftAxisOffset = attrArray.getDimension(R.styleable.VerticalBarBackground_leftAxisOffset, _leftAxisOffset);
            _bottomAxisOffset = attrArray.getDimension(R.styleable.VerticalBarBackground_bottomAxisOffset, _bottomAxisOffset);
            _topChartOffset = attrArray.getDimension(R.styleable.VerticalBarBackground_topChartOffset, _topChartOffset);
            _lineColor = attrArray.getColor(R.styleable.VerticalBarBackground_lineColor, _lineColor);
            _textColor = attrArray.getColor(R.styleable.VerticalBarBackground_textColor, _textColor);
            _lineWidth = attrArray.getDimension(R.styleable.VerticalBarBackground_lineWidth, _lineWidth);
            _numVerticalIntervals = attrArray.getInt(R.styleable.VerticalBarBackground_numVerticalIntervals, _numVerticalIntervals);

            _textSize = attrArray.getDimension(R.styleable.VerticalBarBackground_tickTextSize, _textSize);
        } finally {
            attrArray.recycle();
        }

        // The bounding-box flag comes from a second styleable set. Each TypedArray is recycled in
        // its own finally block.
        attrArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CommonActivityAttributes, 0, 0);
        try {
            _drawBoundingBox = attrArray.getBoolean(R.styleable.CommonActivityAttributes_drawBoundingBox, _drawBoundingBox);
        } finally {
            attrArray.recycle();
        }
    }

    private void initDrawElements() {
        _linePaint.setStrokeWidth(_lineWidth);

        if(_bounds != null) {
            // The origin sits at the left axis offset, _bottomAxisOffset pixels above the bottom
            // of the padded bounds.
            _origin = new PointF(_leftAxisOffset, _bounds.bottom - _bottomAxisOffset);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        // The bounds are the view size minus padding, and the origin is rebuilt from them.
        _bounds = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());

        initDrawElements();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // In debug-box mode the outline and the vertical axis are drawn. The line colour is
        // restored before the grid is drawn.
        if(_drawBoundingBox) {
            _linePaint.setColor(_boundingBoxColor);
            canvas.drawRect(_bounds, _linePaint);

            _linePaint.setColor(_lineColor);
            canvas.drawLine(_leftAxisOffset, _bounds.top, _origin.x, _origin.y, _linePaint);
        }

        _linePaint.setColor(_lineColor);
        canvas.drawLine(_origin.x, _origin.y, _bounds.right, _origin.y, _linePaint);

        if(_numVerticalIntervals > 0) {
            // Splits the height left after the top and bottom offsets evenly. For example, a
            // height of 480 with offsets 80 and 0 and 5 intervals gives 80 pixels per line.
            float lineSpacing = (_bounds.height() - _bottomAxisOffset - _topChartOffset) / _numVerticalIntervals;
            float y = _origin.y;
            double value = _minVerticalAxisValue;

            // Draws intervals + 1 lines, moving up from the baseline. The label values are the
            // minimum plus i times the tick spacing, for example 0, 100, 200 and so on with the
            // defaults.
            for(int i = 0; i <= _numVerticalIntervals; i++) {
                canvas.drawLine(_origin.x, y, _bounds.right, y, _linePaint);
                if(_formatter != null) {
                    // Labels are drawn only when a Formatter is set, and are formatted for the
                    // current dimension.
                    CharSequence valueText = _formatter.dimensionValue(_dimension, value, false);
                    canvas.drawText(valueText.toString(), _origin.x - _textXOffset, y - _textYOffset, _textPaint);
                }
                y -= lineSpacing;
                value += _verticalAxisTickSpacing;

            }
        }
    }


}
