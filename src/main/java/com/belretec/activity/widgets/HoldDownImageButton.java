/*
 * Separates a short tap from a press-and-hold on an image button. A press posts a delayed task.
 * Releasing before the task runs cancels it and reports ACTION_CLICK; once the task has run, the
 * listener gets ACTION_DOWN, then ACTION_UP on release or cancel. All three actions go to the one
 * OnActionListener.
 */
package com.belretec.activity.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 *
 * Image button that reports a click on a short press, and a down/up action pair when held.
 */
public class HoldDownImageButton extends ImageButton
{
    private static final String LOG_TAG = HoldDownImageButton.class.getSimpleName();

    public static final int ACTION_CLICK = 1;
    public static final int ACTION_DOWN = 2;
    public static final int ACTION_UP = 3;

    /**
     * Milliseconds a press must last before it counts as a hold.
     */
    private static final long HOLD_DOWN_START_TIME = 300;

    private boolean _buttonDown;
    /**
     * Set by the delayed task once ACTION_DOWN is reported; it decides whether a release is a
     * click or the end of a hold.
     */
    private boolean _holdDownOn;

    private OnActionListener _onActionListener;

    private final Runnable _holdDownStartHandler = new Runnable() {
        public void run() {
            // Guards against a second ACTION_DOWN if the task runs while a hold is already on.
            if (!_holdDownOn) {
                doAction(ACTION_DOWN);
                _holdDownOn = true;
            }
        }
    };

    public HoldDownImageButton(Context context) {
        super(context);
        init(context, null);
    }

    public HoldDownImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HoldDownImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HoldDownImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void setOnActionListener(OnActionListener listener) {
        _onActionListener = listener;
    }

    private void init(Context context, AttributeSet attrs) {
        _holdDownOn = false;
        _buttonDown = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        // Returning true for a down event keeps the rest of the gesture coming here. DOWN, UP and
        // CANCEL are handled without calling super, so the base class's click handling does not
        // run for them.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                    // A button that is not clickable never starts a hold, so its release always
                    // reports ACTION_CLICK.
                    if (isClickable()) {
                        postDelayed(_holdDownStartHandler, HOLD_DOWN_START_TIME);
                    }
                    _buttonDown = true;
                break;

            case MotionEvent.ACTION_UP:
                    if (!_holdDownOn) {
                        removeCallbacks(_holdDownStartHandler);
                        doAction(ACTION_CLICK);
                    }
                    else
                    {
                        doAction(ACTION_UP);
                        _holdDownOn = false;
                    }
                _buttonDown = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                _buttonDown = false;
                // A cancelled gesture reports no click; an active hold is closed with ACTION_UP so
                // the listener sees its end.
                removeCallbacks(_holdDownStartHandler);
                if (_holdDownOn) {
                    doAction(ACTION_UP);
                    _holdDownOn = false;
                }
                break;

            default:
                // Other actions, such as moves, go to the base class.
                ret = super.onTouchEvent(event);
                break;
        }
        return ret;
    }

    @Override
    public void onCancelPendingInputEvents() {
        super.onCancelPendingInputEvents();
        // Drops a pending hold start, so no ACTION_DOWN arrives after input has been cancelled.
        removeCallbacks(_holdDownStartHandler);
    }

    private void doAction(int action) {
        Log.i(LOG_TAG, "----- action: " + action);
        if (_onActionListener != null) {
            _onActionListener.onAction(this, action);
        }
    }

    public interface OnActionListener {
        void onAction(View v, int action);
    }
}
