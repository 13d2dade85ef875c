/*
 * Draws a sleep event as a half-ring gauge. Coloured arc segments sweep across the upper half of a
 * circle whose centre sits near the bottom of the view, over a filled inner circle that carries
 * the total duration and two labels, with the start and end times below the ends of the ring.
 * Layout attributes and setters supply ratios, colours and labels, and each size change turns the
 * ratios into radii, arc bounds, stroke width and text sizes. Setting an event or a formatter
 * converts the event into per-segment sweep angles, colour indexes and formatted texts, which the
 * draw pass reads. Both derived states must exist before drawing, so a size change builds the arc
 * data if it is still missing.
 */
package com.belretec.activity.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SleepIntensity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.operations.SleepEventHelper;

import java.util.List;

import timber.log.Timber;

public class SleepEventArcView extends View {

    /**
     * Angles follow the canvas convention of degrees clockwise from the 3 o'clock direction, so
     * starting at 180 and sweeping 180 covers the upper half, from left through top to right.
     */
    private static final float ARC_NOMINAL_START_ANGLE = 180.0f;
    private static final float ARC_NOMINAL_TOTAL_SPAN = 180.0f;
    private static final float ARC_NOMINAL_CENTER_ANGLE = ARC_NOMINAL_START_ANGLE + (ARC_NOMINAL_TOTAL_SPAN / 2.0f);

    private static final float INNER_CIRCLE_RATIO = 0.4f;
    private static final float ARC_INNER_RADIUS_RATIO = 0.7f;

    /**
     * Fallback highlight colours, indexed by sleep intensity ordinal, used when no colour resource
     * is loaded.
     */
    private static final int[] DEFAULT_COLORS = new int[] {0xffa41d9a, 0xffe382dc, 0xfffabdf5, 0xffb0b0b0};
    private static final int DEFAULT_ARC_COLOR = 0xffc0c0c0;
    private static final int PRIMARY_TEXT_COLOR = 0xFF000000;
    private static final int SECONDARY_TEXT_COLOR = 0xff808080;
    private static final int INNER_CIRCLE_COLOR = 0xffffffff;

    private float _arcInnerRadiusRatio = ARC_INNER_RADIUS_RATIO;
    private float _innerCircleRatio = INNER_CIRCLE_RATIO;
    /**
     * Text sizes are these fractions of the outer arc radius.
     */
    private float _largeTextSizeRatio = 0.25f;
    private float _smallTextSizeRatio = 0.08f;
    private float _arcPaddingRatio = 0.07f;
    /**
     * Horizontal position of the arc centre as a fraction of the padded width.
     */
    private float _arcXBaseRatio = 0.5f;
    private float _arcYBaseRatio = 0.7f;
    /**
     * Fraction of the half circle that is drawn; the reveal start places that shortened span
     * between the left end (0) and the right end (1).
     */
    private float _arcReveal = 1.0f;
    private float _arcRevealStart = 0.0f;

    private int _primaryTextColor = PRIMARY_TEXT_COLOR;
    private int _secondaryTextColor = SECONDARY_TEXT_COLOR;
    private int _innerCircleColor = INNER_CIRCLE_COLOR;
    private int _emptyArcColor;
    private int[] _arcColors;

    private CharSequence _sleepDurationText;
    private CharSequence _hoursLabel;
    private CharSequence _totalLabel;
    private CharSequence _startTimeText;
    private CharSequence _endTimeText;

    /**
     * Sweep angle in degrees for each segment at full reveal, summing to 180, parallel to the
     * colour indexes.
     */
    private float[] _arcSegments;
    private byte[] _colorIndexes;

    private SleepEvent _sleepEvent;
    private Formatter _formatter;

    private RectF _bounds;
    private RectF _middleArcBounds;
    private float _innerCircleRadius;
    private float _arcOuterRadius;
    private PointF _arcCenter;
    private Paint _arcPaint;
    private Paint _innerCirclePaint;
    private TextPaint _bigNumberPaint;
    private TextPaint _smallTextPaint;
    private TextPaint _secondaryTextPaint;

    public SleepEventArcView(Context context) {
        super(context);
        init(context, null);
    }

    public SleepEventArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SleepEventArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SleepEventArcView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void setInnerArcRatio(float ratio) {
        _arcInnerRadiusRatio = clampRatio(ratio);
        // Radii, stroke width and text sizes are all derived in onSizeChanged, so it is rerun with
        // the current size to apply the new ratio.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public float getInnerArcRatio() {
        return _arcInnerRadiusRatio;
    }

    public void setInnerCircleRatio(float ratio) {
        _innerCircleRatio = clampRatio(ratio);
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public void setArcReveal(float reveal) {
        // Only the draw pass reads the reveal values, so a redraw is enough.
        _arcReveal = clampRatio(reveal);
        invalidate();
    }

    public float getArcReveal() {
        return _arcReveal;
    }

    public void setArcRevealStart(float start) {
        _arcRevealStart = clampRatio(start);
        invalidate();
    }

    public float getArcRevealStart() {
        return _arcRevealStart;
    }

    public float getInnerCircleRatio() {
        return _innerCircleRatio;
    }

    public void setInnerCircleColor(int color) {
        _innerCircleColor = color;
        invalidate();
    }

    public int getInnerCircleColor() {
        return _innerCircleColor;
    }

    public void setPrimaryTextColor(int color) {
        _primaryTextColor = color;
        invalidate();
    }

    public int getPrimaryTextColor() {
        return _primaryTextColor;
    }

    public void setSecondaryTextColor(int color) {
        _secondaryTextColor = color;
        invalidate();
    }

    public int getSecondaryTextColor() {
        return _secondaryTextColor;
    }

    public void setEmptyArcColor(int color) {
        _emptyArcColor = color;
        invalidate();
    }

    public int getEmptyArcColor() {
        return _emptyArcColor;
    }

    public int[] getHighlightColors() {
        return _arcColors;
    }

    public void setHighlightColors(int[] colors) {
        // Indexed by intensity ordinal, so the array needs an entry for every ordinal that occurs.
        _arcColors = colors;
    }

    public void setSleepEvent(SleepEvent sleepSession) {
        _sleepEvent = sleepSession;
        // Recomputes sweep angles and texts at once; without a formatter this produces the blank
        // arc.
        initializeArc(_sleepEvent);
        invalidate();
    }

    public SleepEvent getSleepEvent() {
        return _sleepEvent;
    }

    public Formatter getFormatter() {
        return _formatter;
    }

    public void setFormatter(Formatter formatter) {
        _formatter = formatter;
        if (_sleepEvent != null) {
            // The duration and time texts come from the formatter, so the arc data is rebuilt when
            // an event is already set.
            initializeArc(_sleepEvent);
        }
        invalidate();
    }

    void init(Context context, AttributeSet attrs) {
        // The layout editor gets a sample event and formatter so the preview draws a full gauge.
        if (isInEditMode()) {
            _sleepEvent = SleepEvent.createTestInstance();
            _formatter = FormatManager.getInstance().getFormatter(getContext(), true);
        }

        // Attributes are read before the paints are built, so the paints start with the configured
        // colours.
        readAttributes(attrs);

        _arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _arcPaint.setStyle(Paint.Style.STROKE);
        // Placeholder width; onSizeChanged replaces it with the band width derived from the
        // radius.
        _arcPaint.setStrokeWidth(10.0f);
        _arcPaint.setColor(DEFAULT_ARC_COLOR);

        // Fill for the inner circle
        _innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _innerCirclePaint.setStyle(Paint.Style.FILL);
        _innerCirclePaint.setColor(_innerCircleColor);

        _bigNumberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        _bigNumberPaint.setStyle(Paint.Style.FILL);
        _bigNumberPaint.setColor(_primaryTextColor);
        _bigNumberPaint.setTextAlign(Paint.Align.CENTER);
        _bigNumberPaint.setTypeface(Typeface.SANS_SERIF);

        _smallTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        _smallTextPaint.setStyle(Paint.Style.FILL);
        _smallTextPaint.setColor(_primaryTextColor);
        _smallTextPaint.setTextAlign(Paint.Align.CENTER);
        _smallTextPaint.setTypeface(Typeface.SANS_SERIF);
        _smallTextPaint.setFakeBoldText(true);

        _secondaryTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        _secondaryTextPaint.setStyle(Paint.Style.FILL);
        _secondaryTextPaint.setColor(_secondaryTextColor);
        _secondaryTextPaint.setTextAlign(Paint.Align.CENTER);
        _secondaryTextPaint.setTypeface(Typeface.SANS_SERIF);
        _secondaryTextPaint.setFakeBoldText(false);

        // The attribute reader stores null for labels absent from the layout, so string resources
        // supply the defaults here.
        if (_hoursLabel == null) {
            _hoursLabel = context.getString(R.string.label_hours_caps);
        }

        if (_totalLabel == null) {
            _totalLabel = context.getString(R.string.label_total_caps);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        Resources.Theme theme = getContext().getTheme();
        TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.SleepEventArcView, 0, 0);

        try {
            // Ratios from attributes are clamped to 0 to 1; the reveal values just below are
            // stored as read.
            _arcInnerRadiusRatio = clampRatio(array.getFloat(R.styleable.SleepEventArcView_innerArcRatio, ARC_INNER_RADIUS_RATIO));
            _innerCircleRatio = clampRatio(array.getFloat(R.styleable.SleepEventArcView_innerCircleRatio, INNER_CIRCLE_RATIO));

            _innerCircleColor = array.getColor(R.styleable.SleepEventArcView_innerCircleColor, INNER_CIRCLE_COLOR);
            _hoursLabel = array.getText(R.styleable.SleepEventArcView_hoursLabel);
            _totalLabel = array.getText(R.styleable.SleepEventArcView_totalLabel);
            _primaryTextColor = array.getColor(R.styleable.SleepEventArcView_primaryTextColor, PRIMARY_TEXT_COLOR);
            _secondaryTextColor = array.getColor(R.styleable.SleepEventArcView_secondaryTextColor, SECONDARY_TEXT_COLOR);
            _emptyArcColor = array.getColor(R.styleable.SleepEventArcView_emptyArcColor, DEFAULT_ARC_COLOR);

            _arcReveal = array.getFloat(R.styleable.SleepEventArcView_arcReveal, 1.0f);
            _arcRevealStart = array.getFloat(R.styleable.SleepEventArcView_arcRevealStart, 0.0f);

            if (!isInEditMode()) {
                // Highlight colours come from an integer array resource, defaulting to the bundled
                // sleep highlight array; edit mode skips the lookup and ends up with the built-in
                // defaults.
                int res = array.getResourceId(R.styleable.SleepEventArcView_highlightColors,
                        R.array.sleep_highlight_colors);
                try {
                    _arcColors = getResources().getIntArray(res);
                } catch (Resources.NotFoundException ex) {
                    Timber.e("Highlight color array resource not found: %d", res);
                }
            }

            // Covers both a missing resource and edit mode.
            if (_arcColors == null) {
                _arcColors = DEFAULT_COLORS;
            }
        } catch (Exception e) {
            // Any other read failure is logged and the fields keep their previous values; the
            // typed array is recycled in every case.
            Timber.e("Error reading attributes: %s", e.getMessage());
        } finally {
            array.recycle();
        }
    }

    /**
     * Limits a value to the range 0 to 1; e.g. 1.3 becomes 1 and -0.2 becomes 0.
     */
    private float clampRatio(float ratio) {
        if (ratio < 0.0f) {
            ratio = 0.0f;
        } else if (ratio > 1.0f) {
            ratio = 1.0f;
        }
        return ratio;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        _bounds = new RectF(
                getPaddingLeft(),
                getPaddingTop(),
                w - getPaddingRight(),
                h - getPaddingBottom());

        // Horizontal margin on each side of the ring, as a fraction of the padded width.
        float arcPadding = _bounds.width() * _arcPaddingRatio;
        // The outer radius is the smaller of what fits across and what fits vertically. The centre
        // sits one inner-circle radius above the bottom and the ring rises one outer radius above
        // it, so the height needed is R × (1 + inner circle ratio); e.g. padded bounds of 400 ×
        // 300 with default ratios give min(200 − 28, 300 / 1.4) = 172.
        _arcOuterRadius = Math.min(
                _bounds.width() / 2 - arcPadding,
                _bounds.height() / (_innerCircleRatio + 1.0f));
        _innerCircleRadius = _arcOuterRadius * _innerCircleRatio;
        _arcCenter = new PointF(
                _bounds.left + _bounds.width() * _arcXBaseRatio,
                _bounds.bottom - _innerCircleRadius);

        // A stroked arc is centred on its path, so the path runs along the middle of the band;
        // with R = 172 and an inner arc ratio of 0.7, the band is 51.6 wide and the path radius is
        // 146.2, giving a ring from 120.4 to 172.
        float arcWidth = _arcOuterRadius * (1.0f - _arcInnerRadiusRatio);
        float arcMidRadius = _arcOuterRadius - (arcWidth / 2.0f);
        _middleArcBounds = new RectF(
                _arcCenter.x - arcMidRadius,
                _arcCenter.y - arcMidRadius,
                _arcCenter.x + arcMidRadius,
                _arcCenter.y + arcMidRadius);

        _arcPaint.setStrokeWidth(arcWidth);

        _bigNumberPaint.setTextSize(_largeTextSizeRatio * _arcOuterRadius);
        _smallTextPaint.setTextSize(_smallTextSizeRatio * _arcOuterRadius);

        // Builds the arc data on first layout if no event or formatter call has done so yet, so
        // drawing finds arrays and texts in place.
        if (_arcSegments == null || _colorIndexes == null) {
            initializeArc(_sleepEvent);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A reveal below 1 shortens the total sweep, and the reveal start slides that shorter span
        // along the half circle; e.g. reveal 0.5 with start 1 gives a 90 degree span from 270 to
        // 360, the right quarter.
        float arcTotalSpan = ARC_NOMINAL_TOTAL_SPAN * _arcReveal;
        float arcStartAngle = ARC_NOMINAL_START_ANGLE + (_arcRevealStart * (ARC_NOMINAL_TOTAL_SPAN - arcTotalSpan));

        // With no event, the ring is one arc in the empty colour; an event set without a formatter
        // instead draws the single blank segment built by initializeArc.
        if (_sleepEvent == null) {
            _arcPaint.setColor(_emptyArcColor);
            canvas.drawArc(_middleArcBounds, arcStartAngle, arcTotalSpan, false, _arcPaint);
        } else {
            float segStartAngle = arcStartAngle;
            for (int i = 0; i < _arcSegments.length; i++) {
                // Each segment is scaled by the same reveal factor and starts where the previous
                // one ended, so together the segments fill exactly the shortened span.
                float len = _arcSegments[i] * _arcReveal;
                _arcPaint.setColor(_arcColors[_colorIndexes[i]]);
                canvas.drawArc(_middleArcBounds, segStartAngle, len, false, _arcPaint);
                segStartAngle += len;
            }
        }

        // Draw the inner circle
        canvas.drawCircle(_arcCenter.x, _arcCenter.y, _arcOuterRadius * _innerCircleRatio, _innerCirclePaint);

        // Ascent is negative and usually larger than descent, so this sum is negative; subtracting
        // half of it places the baseline so the big text is vertically centred on the arc centre.
        float bigTextHeight = _bigNumberPaint.descent() + _bigNumberPaint.ascent();

        canvas.drawText(_sleepDurationText.toString(),
                _arcCenter.x,
                _arcCenter.y - bigTextHeight / 2.0f,
                _bigNumberPaint);

        _smallTextPaint.setColor(_primaryTextColor);
        // Adding the negative height moves the total label up, above the big number.
        canvas.drawText(_totalLabel, 0, _totalLabel.length(),
                _arcCenter.x,
                _arcCenter.y + bigTextHeight * 0.9f,
                _smallTextPaint);

        float smallTextHeight = _smallTextPaint.descent() + _smallTextPaint.ascent();
        _smallTextPaint.setColor(_secondaryTextColor);
        // The hours label goes below the big number, mirrored about the centre and shifted down by
        // one small-text height.
        canvas.drawText(_hoursLabel, 0, _hoursLabel.length(),
                _arcCenter.x,
                _arcCenter.y - (bigTextHeight * 0.9f + smallTextHeight),
                _smallTextPaint);

        if (_formatter != null && _sleepEvent != null) {
            // The times sit 1.5 small text sizes below the centre and are offset sideways by R ×
            // (1 + inner arc ratio) / 2, which is the band's middle radius, so each is centred
            // under one end of the ring.
            float timeTextY = _arcCenter.y + 1.5f * _smallTextSizeRatio * _arcOuterRadius;
            float timeTextXOffset = _arcOuterRadius * (1.0f + _arcInnerRadiusRatio) / 2.0f;

            _smallTextPaint.setColor(_primaryTextColor);
            canvas.drawText(_startTimeText.toString(),
                    _arcCenter.x - timeTextXOffset,
                    timeTextY,
                    _smallTextPaint);

            canvas.drawText(_endTimeText.toString(),
                    _arcCenter.x + timeTextXOffset,
                    timeTextY,
                    _smallTextPaint);
        }
    }

    /**
     * Needs both an event and a formatter; otherwise it builds one blank segment spanning the full
     * 180 degrees in the colour at the null-intensity index, together with empty texts.
     */
    private void initializeArc(SleepEvent sleepEvent) {
        if (sleepEvent != null && _formatter != null) {
            List<SleepEventHelper.Segment> segments = sleepEvent.getSegments();

            int totalEpochs = 0;
            for (SleepEventHelper.Segment s : segments) {
                totalEpochs += s.getEpochCount();
            }

            // Each segment's sweep is proportional to its epoch count; e.g. counts of 30, 60 and
            // 30 give 1.5 degrees per epoch and sweeps of 45, 90 and 45.
            double d = ARC_NOMINAL_TOTAL_SPAN / totalEpochs;
            _arcSegments = new float[segments.size()];
            _colorIndexes = new byte[segments.size()];

            for (int i = 0; i < segments.size(); i++) {
                SleepEventHelper.Segment s = segments.get(i);

                _arcSegments[i] = (float) d * s.getEpochCount();
                _colorIndexes[i] = (byte) s.getIntensity().ordinal();
            }

            _sleepDurationText = _formatter.dimensionValue(ActivityDimension.SLEEP_TIME,
                    sleepEvent.getDuration(), false);

            // Missing start or end times become empty strings so the draw pass can still call
            // toString on them.
            _startTimeText = sleepEvent.getStartTime() != null ?
                    _formatter.timeOfDay(sleepEvent.getStartTime()) : "";

            _endTimeText = sleepEvent.getEndTime() != null ?
                    _formatter.timeOfDay(sleepEvent.getEndTime()) : "";

        } else {
            // Blank arc and text
            _arcSegments = new float[] { ARC_NOMINAL_TOTAL_SPAN };
            _colorIndexes = new byte[] { (byte) SleepIntensity.NULL.ordinal() };
            _sleepDurationText = "";
            _startTimeText = "";
            _endTimeText = "";
        }
    }
}
