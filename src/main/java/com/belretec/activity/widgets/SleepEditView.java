package com.belretec.activity.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.operations.SleepEventHelper;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.WatchTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Editor for the start and end of sleep events. It draws the actigraphy epochs of a time span as
 * bars coloured by sleep intensity, with the sleep events over them and the nominal bed and wake
 * times as dashed lines. One event is selected at a time (at first the primary one): its start and
 * end handles can be dragged along the epochs, up to its neighbours, and tapping another event
 * selects it.
 *
 * {@link #getEditedEvents()} returns the events as edited: an unchanged event is returned as it
 * was given; a changed one is rebuilt from its epochs as an EDITOR event that names the event it
 * replaces. {@link #getInputEvents()} returns the events that were given.
 */
public class SleepEditView extends ActivityDataView {

    /**
     * What the editor works on: epochs of a fixed interval from a start time, and the sleep events
     * that lie in that span. The primary event is an index into the event list.
     */
    public static class Inputs {
        private final long _epochInterval;
        private final byte[] _epochs;
        private final List<SleepEvent> _sleepEvents;
        private final CanonicalTime _startTime;
        private final int _primaryEvent;

        private Inputs(Builder builder) {
            _epochInterval = builder._epochInterval;
            _epochs = builder._epochs;
            _sleepEvents = builder._sleepEvents;
            _startTime = builder._startTime;
            _primaryEvent = builder._primaryEvent;
        }

        public long getEpochInterval() {
            return _epochInterval;
        }

        public byte[] getEpochs() {
            return _epochs;
        }

        public List<SleepEvent> getSleepEvents() {
            return _sleepEvents;
        }

        public CanonicalTime getStartTime() {
            return _startTime;
        }

        public int getPrimaryEvent() {
            return _primaryEvent;
        }

        public static class Builder {
            private long _epochInterval;
            private byte[] _epochs;
            private List<SleepEvent> _sleepEvents;
            private CanonicalTime _startTime;
            private int _primaryEvent;

            public Builder setEpochInterval(long epochInterval) {
                _epochInterval = epochInterval;
                return this;
            }

            public Builder setEpochs(byte[] epochs) {
                _epochs = epochs;
                return this;
            }

            public Builder setSleepEvents(List<SleepEvent> sleepEvents) {
                _sleepEvents = sleepEvents;
                return this;
            }

            public Builder setStartTime(CanonicalTime startTime) {
                _startTime = startTime;
                return this;
            }

            public Builder setPrimaryEvent(int primaryEvent) {
                _primaryEvent = primaryEvent;
                return this;
            }

            public Inputs build() {
                return new Inputs(this);
            }
        }
    }

    private static final String STATE_STARTS = "com.belretec.activity.widgets.SleepEditView.STARTS";
    private static final String STATE_ENDS = "com.belretec.activity.widgets.SleepEditView.ENDS";
    private static final String STATE_SELECTED = "com.belretec.activity.widgets.SleepEditView.SELECTED";

    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_START = 1;
    private static final int HANDLE_END = 2;

    private static final int EVENT_ALPHA = 0x30;
    private static final int SELECTED_EVENT_ALPHA = 0x60;

    private Inputs _inputs;
    /**
     * The input events, sorted by start time. Index i of the arrays below belongs to event i.
     */
    private List<SleepEvent> _events = new ArrayList<>();
    /**
     * Start (inclusive) and end (exclusive) epoch indexes of each event, as given and as edited.
     */
    private int[] _originalStarts = new int[0];
    private int[] _originalEnds = new int[0];
    private int[] _starts = new int[0];
    private int[] _ends = new int[0];
    private int _selected = -1;
    /**
     * SleepIntensity ordinal of each epoch, for its bar colour.
     */
    private byte[] _epochIntensities = new byte[0];
    private int _maxEpochValue;
    /**
     * State restored before the inputs arrived; applied when they do.
     */
    private Bundle _pendingState;

    private WatchTime _bedTime;
    private WatchTime _wakeTime;

    private int _dragHandle = HANDLE_NONE;

    private Formatter _formatter;
    private Paint _barPaint;
    private Paint _eventPaint;
    private Paint _handlePaint;
    private Paint _markerPaint;
    private Paint _textPaint;
    private int _handleColor;
    private float _handleRadius;
    private float _touchRadius;
    private final RectF _graphBounds = new RectF();
    private final RectF _rect = new RectF();

    public SleepEditView(Context context) {
        super(context);
        init(context, null);
    }

    public SleepEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SleepEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void initDisplay(Context context) {
        final float density = getResources().getDisplayMetrics().density;
        _handleRadius = 8 * density;
        _touchRadius = 24 * density;

        // The handles use the deepest sleep colour, which stands out from the empty colour.
        _handleColor = (_sleepColors != null && _sleepColors.length > 0) ? _sleepColors[0] : Color.DKGRAY;

        _barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _barPaint.setStyle(Paint.Style.FILL);

        _eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _eventPaint.setStyle(Paint.Style.FILL);

        _handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _handlePaint.setColor(_handleColor);
        _handlePaint.setStrokeWidth(2 * density);

        TypedArray array = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
        final int textColor;
        try {
            textColor = array.getColor(0, Color.GRAY);
        } finally {
            array.recycle();
        }

        _markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _markerPaint.setStyle(Paint.Style.STROKE);
        _markerPaint.setColor(textColor);
        _markerPaint.setStrokeWidth(density);
        _markerPaint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 4 * density }, 0));

        _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _textPaint.setColor(textColor);
        _textPaint.setTextAlign(Paint.Align.CENTER);
        _textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        if (!isInEditMode()) {
            _formatter = FormatManager.getInstance().getFormatter(context, false);
        }
    }

    //region inputs and results

    /**
     * Sets what is edited, or clears the editor for null. Edits of earlier inputs are dropped,
     * but a state given to restoreState before the inputs is applied to them.
     */
    public void setEditInputs(Inputs inputs) {
        _inputs = inputs;
        _dragHandle = HANDLE_NONE;

        if (inputs == null || inputs.getEpochs() == null || inputs.getSleepEvents() == null
                || inputs.getStartTime() == null || inputs.getEpochInterval() <= 0) {
            _inputs = null;
            _events = new ArrayList<>();
            _originalStarts = new int[0];
            _originalEnds = new int[0];
            _starts = new int[0];
            _ends = new int[0];
            _epochIntensities = new byte[0];
            _selected = -1;
            invalidate();
            return;
        }

        final SleepEvent primary = (inputs.getPrimaryEvent() >= 0 && inputs.getPrimaryEvent() < inputs.getSleepEvents().size())
                ? inputs.getSleepEvents().get(inputs.getPrimaryEvent()) : null;

        _events = new ArrayList<>(inputs.getSleepEvents());
        Collections.sort(_events, new Comparator<SleepEvent>() {
            @Override
            public int compare(SleepEvent lhs, SleepEvent rhs) {
                return lhs.getStartTime().compareTo(rhs.getStartTime());
            }
        });

        final int count = _events.size();
        _originalStarts = new int[count];
        _originalEnds = new int[count];
        for (int i = 0; i < count; i++) {
            final SleepEvent event = _events.get(i);
            _originalStarts[i] = timeToIndex(event.getStartTime());
            _originalEnds[i] = Math.max(_originalStarts[i] + 1, timeToIndex(event.getEndTime()));
        }
        _starts = Arrays.copyOf(_originalStarts, count);
        _ends = Arrays.copyOf(_originalEnds, count);
        _selected = (primary != null) ? _events.indexOf(primary) : (count > 0 ? 0 : -1);

        computeEpochDisplay();

        if (_pendingState != null) {
            applyState(_pendingState);
            _pendingState = null;
        }
        invalidate();
    }

    /**
     * The events as edited, in start time order. Unchanged events are the given instances.
     */
    public List<SleepEvent> getEditedEvents() {
        final List<SleepEvent> results = new ArrayList<>();
        if (_inputs == null) {
            return results;
        }
        final ActivitySystemParameters parameters = ActivitySystemParameters.getInstance(getContext());
        final long interval = _inputs.getEpochInterval();
        for (int i = 0; i < _events.size(); i++) {
            final SleepEvent source = _events.get(i);
            if (_starts[i] == _originalStarts[i] && _ends[i] == _originalEnds[i]) {
                results.add(source);
            } else {
                final CanonicalTime startTime = indexToTime(_starts[i]);
                results.add(new SleepEvent.Builder()
                        .setStartTime(startTime)
                        .setOriginalStartTime(startTime)
                        .setDeviceId(source.getDeviceId())
                        .setSynchronizationId(source.getSynchronizationId())
                        .setSource(SleepEvent.Source.EDITOR)
                        .setOriginalEventId(source.getGlobalId())
                        .setEpochData(Arrays.copyOfRange(_inputs.getEpochs(), _starts[i], _ends[i]), interval)
                        .buildFromRaw(parameters));
            }
        }
        return results;
    }

    /**
     * The events given with the inputs, in start time order.
     */
    public List<SleepEvent> getInputEvents() {
        return new ArrayList<>(_events);
    }

    public void setBedTime(WatchTime bedTime) {
        _bedTime = bedTime;
        invalidate();
    }

    public void setWakeTime(WatchTime wakeTime) {
        _wakeTime = wakeTime;
        invalidate();
    }
    //endregion

    //region state

    /**
     * The edits and the selection, for restoreState.
     */
    public Bundle saveState() {
        if (_inputs == null && _pendingState != null) {
            return _pendingState;
        }
        final Bundle state = new Bundle();
        state.putIntArray(STATE_STARTS, _starts);
        state.putIntArray(STATE_ENDS, _ends);
        state.putInt(STATE_SELECTED, _selected);
        return state;
    }

    /**
     * Restores the edits from saveState. Given before the inputs, it is applied when they are set;
     * it applies only to inputs with the same number of events.
     */
    public void restoreState(Bundle state) {
        if (_inputs == null) {
            _pendingState = state;
        } else {
            applyState(state);
            invalidate();
        }
    }

    private void applyState(Bundle state) {
        final int[] starts = state.getIntArray(STATE_STARTS);
        final int[] ends = state.getIntArray(STATE_ENDS);
        if (starts == null || ends == null || starts.length != _events.size() || ends.length != _events.size()) {
            return;
        }
        final int count = getEpochCount();
        for (int i = 0; i < starts.length; i++) {
            _starts[i] = clamp(starts[i], 0, count - 1);
            _ends[i] = clamp(ends[i], _starts[i] + 1, count);
        }
        final int selected = state.getInt(STATE_SELECTED, _selected);
        if (selected >= -1 && selected < _events.size()) {
            _selected = selected;
        }
    }
    //endregion

    //region drawing

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        final Paint.FontMetrics fm = _textPaint.getFontMetrics();
        final float labelHeight = (fm.descent - fm.ascent) * 1.5f;
        _graphBounds.set(
                getPaddingLeft() + _handleRadius,
                getPaddingTop() + 2 * _handleRadius,
                w - getPaddingRight() - _handleRadius,
                h - getPaddingBottom() - labelHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        _barPaint.setColor(_emptyColor);
        canvas.drawRect(_graphBounds, _barPaint);

        final int count = getEpochCount();
        if (_inputs == null || count == 0 || _graphBounds.width() <= 0) {
            return;
        }

        // Epochs, as bars from the bottom, higher for more movement.
        final byte[] epochs = _inputs.getEpochs();
        final float maxValue = Math.max(1, _maxEpochValue);
        for (int j = 0; j < count; j++) {
            final float height = _graphBounds.height() * (epochs[j] & 0xff) / maxValue;
            final int colorIndex = _epochIntensities[j];
            _barPaint.setColor((colorIndex < _sleepColors.length) ? _sleepColors[colorIndex] : _emptyColor);
            _rect.set(indexToX(j), _graphBounds.bottom - height, indexToX(j + 1), _graphBounds.bottom);
            canvas.drawRect(_rect, _barPaint);
        }

        // Events, as shaded spans; the selected one darker.
        for (int i = 0; i < _events.size(); i++) {
            _eventPaint.setColor(_handleColor);
            _eventPaint.setAlpha(i == _selected ? SELECTED_EVENT_ALPHA : EVENT_ALPHA);
            _rect.set(indexToX(_starts[i]), _graphBounds.top, indexToX(_ends[i]), _graphBounds.bottom);
            canvas.drawRect(_rect, _eventPaint);
        }

        drawTimeMarkers(canvas, _bedTime);
        drawTimeMarkers(canvas, _wakeTime);

        // Handles and times of the selected event.
        if (_selected >= 0) {
            drawHandle(canvas, _starts[_selected]);
            drawHandle(canvas, _ends[_selected]);
        }
    }

    private void drawHandle(Canvas canvas, int index) {
        final float x = indexToX(index);
        canvas.drawLine(x, _graphBounds.top, x, _graphBounds.bottom, _handlePaint);
        canvas.drawCircle(x, _graphBounds.top - _handleRadius, _handleRadius, _handlePaint);

        if (_formatter != null) {
            final String label = _formatter.timeOfDay(indexToTime(index)).toString();
            final float halfWidth = _textPaint.measureText(label) / 2;
            final float labelX = clamp(x, getPaddingLeft() + halfWidth, getWidth() - getPaddingRight() - halfWidth);
            canvas.drawText(label, labelX, _graphBounds.bottom - _textPaint.getFontMetrics().ascent * 1.2f, _textPaint);
        }
    }

    /**
     * Draws a dashed line at each occurrence of the time of day within the edited span.
     */
    private void drawTimeMarkers(Canvas canvas, WatchTime timeOfDay) {
        if (timeOfDay == null) {
            return;
        }
        final long spanStart = _inputs.getStartTime().getApparentTimeMilliseconds();
        final long spanEnd = spanStart + getEpochCount() * _inputs.getEpochInterval();
        final CanonicalDate lastDate = indexToTime(getEpochCount()).getDate();
        for (CanonicalDate date = _inputs.getStartTime().getDate(); date.compareTo(lastDate) <= 0; date = date.getNext()) {
            final long time = timeOfDay.getTimeOnDate(date).getApparentTimeMilliseconds();
            if (time >= spanStart && time <= spanEnd) {
                final float x = _graphBounds.left
                        + _graphBounds.width() * (time - spanStart) / (float) (spanEnd - spanStart);
                canvas.drawLine(x, _graphBounds.top, x, _graphBounds.bottom, _markerPaint);
            }
        }
    }
    //endregion

    //region touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_inputs == null || getEpochCount() == 0) {
            return super.onTouchEvent(event);
        }
        final float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _dragHandle = findHandle(x);
                if (_dragHandle != HANDLE_NONE) {
                    // Keeps a scrolling parent from taking the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (_dragHandle != HANDLE_NONE) {
                    moveHandle(xToIndex(x));
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (_dragHandle == HANDLE_NONE) {
                    final int hit = findEvent(x);
                    if (hit >= 0 && hit != _selected) {
                        _selected = hit;
                        invalidate();
                    }
                    performClick();
                }
                _dragHandle = HANDLE_NONE;
                return true;

            case MotionEvent.ACTION_CANCEL:
                _dragHandle = HANDLE_NONE;
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The selected event's handle within touch reach of x, the nearer one when both are.
     */
    private int findHandle(float x) {
        if (_selected < 0) {
            return HANDLE_NONE;
        }
        final float startDistance = Math.abs(x - indexToX(_starts[_selected]));
        final float endDistance = Math.abs(x - indexToX(_ends[_selected]));
        if (Math.min(startDistance, endDistance) > _touchRadius) {
            return HANDLE_NONE;
        }
        return (startDistance < endDistance) ? HANDLE_START : HANDLE_END;
    }

    private int findEvent(float x) {
        final int index = (int) ((x - _graphBounds.left) / _graphBounds.width() * getEpochCount());
        for (int i = 0; i < _events.size(); i++) {
            if (index >= _starts[i] && index < _ends[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the dragged handle to the epoch boundary index. An event keeps at least one epoch and
     * does not pass its neighbours.
     */
    private void moveHandle(int index) {
        final int i = _selected;
        if (_dragHandle == HANDLE_START) {
            final int lower = (i > 0) ? Math.min(_ends[i - 1], _starts[i]) : 0;
            _starts[i] = clamp(index, lower, _ends[i] - 1);
        } else if (_dragHandle == HANDLE_END) {
            final int upper = (i < _events.size() - 1) ? Math.max(_starts[i + 1], _ends[i]) : getEpochCount();
            _ends[i] = clamp(index, _starts[i] + 1, upper);
        }
    }
    //endregion

    //region helpers

    private int getEpochCount() {
        return (_inputs != null) ? _inputs.getEpochs().length : 0;
    }

    private void computeEpochDisplay() {
        final byte[] epochs = _inputs.getEpochs();
        _epochIntensities = new byte[epochs.length];
        _maxEpochValue = 0;
        for (byte epoch : epochs) {
            _maxEpochValue = Math.max(_maxEpochValue, epoch & 0xff);
        }
        final List<SleepEventHelper.Segment> segments = SleepEventHelper.convertEpochsToSegments(
                epochs,
                ActivitySystemParameters.getInstance(getContext()).getSleepIntensityThresholds(),
                _inputs.getEpochInterval());
        int j = 0;
        for (SleepEventHelper.Segment segment : segments) {
            final byte ordinal = (byte) segment.getIntensity().ordinal();
            for (int k = 0; k < segment.getEpochCount() && j < epochs.length; k++) {
                _epochIntensities[j++] = ordinal;
            }
        }
    }

    /**
     * The epoch boundary nearest the time, within the span.
     */
    private int timeToIndex(CanonicalTime time) {
        final long offset = time.getApparentTimeMilliseconds() - _inputs.getStartTime().getApparentTimeMilliseconds();
        return clamp((int) Math.round(offset / (double) _inputs.getEpochInterval()), 0, getEpochCount());
    }

    private CanonicalTime indexToTime(int index) {
        return _inputs.getStartTime().addOffset(index * _inputs.getEpochInterval());
    }

    private float indexToX(int index) {
        return _graphBounds.left + _graphBounds.width() * index / getEpochCount();
    }

    private int xToIndex(float x) {
        return Math.round((x - _graphBounds.left) / _graphBounds.width() * getEpochCount());
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
    //endregion
}
