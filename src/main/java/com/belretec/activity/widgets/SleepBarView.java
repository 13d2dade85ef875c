/*
 * Draws one sleep event as a bar of coloured segments over an empty background, growing left to
 * right or from the bottom up depending on the orientation inherited from the base view. Setting
 * an event turns its segments into cumulative fractions of the bar and colour indexes. The draw
 * pass maps these to pixel spans inside the padded bounds and to the base view's sleep colours.
 * Bar mode and maximum duration, read from layout attributes, decide whether the event fills the
 * whole bar or is scaled against a fixed maximum, and the base view's reveal factor shortens every
 * drawn position.
 */
package com.belretec.activity.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.belretec.activity.R;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.operations.SleepEventHelper;

import java.util.List;

/**
 * Shows a bar split into segments to represent a sleep event.
 */
public class SleepBarView extends ActivityDataView {

    private static final String LOG_TAG = SleepBarView.class.getSimpleName();
    /**
     * Scale mode measures segments against the maximum duration; fill mode measures them against
     * the event's own duration, so the event spans the full bar.
     */
    private static final int BAR_MODE_SCALE = 0;
    private static final int BAR_MODE_FILL = 1;

    private int _barMode;
    private float _maxDuration;
    private SleepEvent _sleepEvent;
    /**
     * Cumulative end position of each segment as a fraction of the bar, from 0 to 1, parallel to
     * the colour indexes.
     */
    private float[] _segments;
    /**
     * For each segment, the ordinal of its sleep intensity, used as an index into the base view's
     * sleep colours.
     */
    private byte[] _colorIndexes;

    private RectF _bounds;
    private RectF _rectDraw;
    private Paint _rectPaint;

    public SleepBarView(Context context) {
        super(context);
        init(context, null);
    }

    public SleepBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SleepBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SleepBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public int getBarMode() {
        return _barMode;
    }

    public void setBarMode(int barMode) {
        _barMode = barMode;
        invalidate();
    }

    public float getMaxDuration() {
        return _maxDuration;
    }

    public void setMaxDuration(float maxHours) {
        _maxDuration = maxHours;
    }

    public void setSleepEvent(SleepEvent sleepEvent) {
        initializeBar(sleepEvent);
        invalidate();
    }

    public SleepEvent getSleepEvent() {
        return _sleepEvent;
    }


    @Override
    protected void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

        Resources.Theme theme = getContext().getTheme();
        TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.SleepBarView, 0, 0);

        try {
            // Missing attributes give a maximum of 0 and fill mode; on a read error the fields
            // keep what they held, and the array is recycled either way.
            _maxDuration = array.getFloat(R.styleable.SleepBarView_maxDuration, 0.0f);
            _barMode = array.getInt(R.styleable.SleepBarView_barMode, BAR_MODE_FILL);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error reading attributes: " + e.getMessage());
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void initDisplay(Context context) {
        if (isInEditMode()) {
            // The layout editor gets a sample event so the preview shows segments.
            initializeBar(SleepEvent.createTestInstance());
        }

        _rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _rectPaint.setStyle(Paint.Style.FILL);
    }

    private void initializeBar(SleepEvent sleepEvent) {
        // A null event leaves empty arrays, so only the background is drawn.
        if (sleepEvent == null) {
            _sleepEvent = null;
            _segments = new float[0];
            _colorIndexes = new byte[0];
        } else {
            _sleepEvent = sleepEvent;
            List<SleepEventHelper.Segment> segments = sleepEvent.getSegments();

            _segments = new float[segments.size()];
            _colorIndexes = new byte[segments.size()];

            // The bar mode in effect when this runs picks the divisor: the event's duration in
            // fill mode, or the configured maximum in scale mode.
            double d = (_barMode == BAR_MODE_FILL) ? sleepEvent.getDuration() : _maxDuration;
            double totalDur = 0;

            for (int i = 0; i < segments.size(); i ++) {
                // Running sum of segment hours over the divisor, capped at 1 so a total beyond the
                // divisor stops at the bar's end; e.g. in scale mode with a maximum of 10 and
                // segments of 2, 3 and 1 hours, the stored positions are 0.2, 0.5 and 0.6, leaving
                // the last 40% empty.
                totalDur += segments.get(i).getDurationHours() / d;
                _segments[i] = (float) Math.min(totalDur, 1.0f);
                _colorIndexes[i] = (byte) segments.get(i).getIntensity().ordinal();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        // The drawable area is the view size minus padding on every side; the working rectangle
        // starts as a copy of it.
        _bounds = new RectF(
                getPaddingLeft(),
                getPaddingTop(),
                w - getPaddingRight(),
                h - getPaddingBottom());

        _rectDraw = new RectF(_bounds);

        // Builds the arrays from the current event if they were never filled, so drawing has data
        // even when no event was set before layout.
        if (_colorIndexes == null || _segments == null) {
            initializeBar(_sleepEvent);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        _rectPaint.setColor(_emptyColor);
        // The whole bar is painted in the empty colour first and the segments are painted over it,
        // so anything past the last segment stays empty.
        canvas.drawRect(_bounds, _rectPaint);

        if (_segments != null && _colorIndexes != null) {
            _rectDraw.set(_bounds);
            float prevPos = 0;
            // Each segment spans from the previous cumulative position to its own, in pixels; e.g.
            // with width 200, reveal 1 and positions 0.2 and 0.5, the rectangles cover 0 to 40 and
            // 40 to 100 from the left edge.
            for (int i=0; i < _segments.length; i++) {
                // Orientation 0 is horizontal, anything else grows upwards
                if (_orientation == ORIENTATION_HORIZONTAL) {
                    _rectDraw.left = _bounds.left + prevPos;
                    prevPos = _segments[i] * _bounds.width() * getReveal();
                    _rectDraw.right = _bounds.left + prevPos;
                } else {
                    // In the other orientation, offsets are measured upward from the bottom edge,
                    // so the bar grows from the bottom up.
                    _rectDraw.bottom = _bounds.bottom - prevPos;
                    prevPos = _segments[i] * _bounds.height() * getReveal();
                    _rectDraw.top = _bounds.bottom - prevPos;
                }
                // The intensity ordinal picks the colour, so the sleep colour array needs an entry
                // for every ordinal that occurs.
                _rectPaint.setColor(_sleepColors[_colorIndexes[i]]);
                canvas.drawRect(_rectDraw, _rectPaint);
            }
        }
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Attributes are read before the display is set up, so the edit-mode sample bar is built
        // with the configured mode and maximum.
        readAttributes(attrs);
        initDisplay(context);
    }
}
