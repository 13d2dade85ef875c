package com.belretec.utility.stats;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Class to produce a smooth progress transition from a series of progress updates.
 * This works (implicitly) in terms of a view being animated.
 */
public class ProgressSmoother {

    // The rate at which the progress it being seen should follow the progress actually reported.
    // If this was 1.0, we'd be just showing the reported progress and if it was 0.0, we'd never
    // progress past the initial state.
    public static final double GAIN_SLOW = 0.01; // 0.0 through 1.0
    public static final double GAIN_MEDIUM = 0.022; // 0.0 through 1.0
    public static final double GAIN_FAST = 0.065; // 0.0 through 1.0

    /**
     * Callback for receiving the progress of the ProgressSmoother.
     */
    public interface ProgressChangeListener {
        /**
         * The current output progress
         * @param progress a value between the min and max values
         */
        void onProgressChange(double progress);
    }

    /**
     * Runs on the view's message queue. Each tick reports one step and reposts itself until
     * stopped or until the output equals the input exactly.
     */
    private final Runnable _updater = new Runnable() {
        @Override
        public void run() {
            _listener.onProgressChange(computeOutput());
            if (_running && (_currentIn != _currentOut)) {
                _view.postDelayed(_updater, _period);
            }
        }
    };

    private final double _minValue;
    private final double _maxValue;
    private final View _view;
    private final ProgressChangeListener _listener;

    /**
     * Each tick closes this fraction of the remaining gap. With GAIN_MEDIUM, the default precision
     * and a 0 to 1 range, a jump from 0 to 1 takes about 310 ticks, roughly 5 seconds at 16 ms.
     */
    private double _gain = GAIN_MEDIUM;
    private double _precision = 0.001;
    private long _period = 16l /* ~60 fps*/;

    // The actual latest progress value received
    private double _currentIn = 0.0;

    // The value being reported to the ProgressChangeListener through onProgressChange()
    private double _currentOut = 0;

    private boolean _hasValue;
    private boolean _running;

    /**
     * Construct a new ProgressSmoother. Nothing is animated until start() is called.
     * @param view used to hook in animation calls
     * @param listener for listening to progress changes
     */
    public ProgressSmoother(@NonNull View view, @NonNull ProgressChangeListener listener, double minValue, double maxValue) {
        // Only the listener is checked because the updater calls it on every tick.
        if (listener == null) {
            throw new IllegalArgumentException("listener is null, not supported");
        }
        _minValue = minValue;
        _maxValue = maxValue;
        _view = view;
        _listener = listener;
    }

    public ProgressSmoother(@NonNull View view, @NonNull ProgressChangeListener listener) {
        this(view, listener, 0.0, 1.0);

    }

    /**
     * Set the gain that will control how quickly the progress reported is matched.
     * @param gain the gain
     */
    public void setGain(double gain) {
        _gain = gain;
    }

    /**
     * Get the gain
     * @return the gain
     */
    public double getGain() {
        return _gain;
    }

    /**
     * Get the precision - the delta limit used to determine if the target is reached
     * @return the precision, as a fraction of the max value
     */
    public double getPrecision() {
        return _precision;
    }

    /**
     * Set the precision
     * @param precision the precision of the transition
     */
    public void setPrecision(double precision) {
        _precision = precision;
    }

    /**
     * Set the animation period
     * @param period in milliseconds. Defaults to 16 which should be about 60 frames per second
     */
    public void setPeriod(long period) {
        _period = period;
    }

    /**
     * Get the current period
     * @return period in milliseconds
     */
    public long getPeriod() {
        return _period;
    }

    public boolean isRunning() {
        return _running;
    }

    public void init() {
        // Does not clear _hasValue. If a value was already set, the next setProgressIn animates
        // from 0; reset makes it jump instead.
        _currentOut = 0;
        _currentIn = 0;
        _listener.onProgressChange(0.0);
    }

    public void start() {
        _running = true;
        // Runs the first tick synchronously, so the listener hears the current output before start
        // returns.
        _updater.run();
    }

    public void stop() {
        _running = false;
        // Drops any pending tick so no update arrives after stop.
        _view.removeCallbacks(_updater);
    }

    /**
     * The progress that is being transitioned to.
     * The UI is only updated while running (after start()).
     * @param progress a value between the min and max values that defines progress
     */
    public void setProgressIn(double progress) {
        _currentIn = clamp(progress);
        // The first value after construction or reset is shown directly instead of animating from
        // the initial output.
        if (!_hasValue) {
            _currentOut = _currentIn;
            _hasValue = true;
        }
        update();

    }

    /**
     * Cause a trigger of the UI update
     */
    private void update() {
        if (_running) {
            // drop any pending update before posting a new one
            _view.removeCallbacks(_updater);
            _view.post(_updater);
        }

    }

    /**
     * Set the input progress using a numerator and a denominator. The UI is only updated
     * while running (after start()).
     * @param numerator the numerator
     * @param denominator the denominator
     */
    public void setProgressIn(int numerator, int denominator) {
        // A zero denominator counts as complete rather than dividing by zero.
        if (denominator == 0) {
            setProgressIn(_maxValue);
        }
        else {
            // With a custom range the ratio is clamped to the min and max, not scaled to them.
            setProgressIn((double)numerator / (double)denominator);
        }
    }

    /**
     * Set to the minimum value and clear the initial state.
     */
    public void reset() {
        // If running, the output heads toward the minimum. The next setProgressIn then jumps it
        // straight to the new value.
        _currentIn = _minValue;
        _hasValue = false;
        update();
    }

    /**
     * Return the current progress out. This can reflect a value that is different than the latest
     * progress in.
     * @return the progress as a value between the min and max values
     */
    public double getProgressOut() {
        return _currentOut;
    }

    // Clamp the progress to the min and max values
    private double clamp(double value) {
        if (value > _maxValue) {
            value = _maxValue;
        }
        else if (value < _minValue) {
            value = _minValue;
        }
        return value;
    }

    /**
     * Compute the next output progress value from the current progress in and the current progress
     * out. The result is clamped and snaps to the input once within the precision.
     * @return the progress out
     */
     private double computeOutput() {
        // An input of exactly 0 snaps the output to 0 at once, with no smoothing.
        if (_currentIn == 0) {
            _currentOut = 0.0;
        }
        else {
            double pw = _gain * (_currentIn - _currentOut);
            _currentOut = clamp(_currentOut + pw);
            // The snap makes input and output exactly equal, and that is what stops the updater
            // reposting. The tolerance scales with the max, for example 0.001 for the default
            // range.
            if (Math.abs(_currentIn - _currentOut) <= (_precision * _maxValue)) {
                _currentOut = _currentIn;
            }
        }
        return _currentOut;
    }

}
