/*
 * Measures a FrameLayout whose width never exceeds the default display's width, leaving height
 * measurement untouched. Each measure pass reads the display size into a reused Point, narrows the
 * width spec if needed, then hands both specs to FrameLayout's normal measuring.
 */
package com.belretec.connected.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class AutoSizingFrameLayout extends FrameLayout {

    public AutoSizingFrameLayout(Context context) {
        super(context);
    }

    public AutoSizingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private final Point _displaySize = new Point();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Fills _displaySize with the display size; only x is used below.
        wm.getDefaultDisplay().getSize(_displaySize);

        // limit the width to the display width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // For a 1080-pixel display, an EXACTLY 1400 spec or an UNSPECIFIED one becomes AT_MOST
        // 1080; an EXACTLY 900 spec passes through unchanged.
        if (widthMode == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(widthMeasureSpec) > _displaySize.x) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(_displaySize.x, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
