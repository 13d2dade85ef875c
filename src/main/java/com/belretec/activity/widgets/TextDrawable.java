/*
 * Paints a single string centred in the drawable's bounds with one paint, bold white text at size
 * 22 by default. The setters change that paint or the text and return the drawable for chaining,
 * and each draw reads the current values.
 */
package com.belretec.activity.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Simple Drawable that draws text centered in its bounds.
 */
public class TextDrawable extends Drawable {
    private static final String LOG_TAG = TextDrawable.class.getSimpleName();

    private final Paint _paint;
    private String _text;
    private float _yOffset = 0;

    public TextDrawable(String text) {
        this._text = text;

        this._paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paint.setColor(Color.WHITE);
        _paint.setTextSize(22);
        _paint.setFakeBoldText(true);
        _paint.setStyle(Style.FILL);
        _paint.setTextAlign(Align.CENTER);
    }

    public TextDrawable setText(String text) {
        this._text = text;
        return this;
    }

    public TextDrawable setYOffset(float yOffset) {
        this._yOffset = yOffset;
        return this;
    }

    public TextDrawable setTextSize(float size) {
        _paint.setTextSize(size);
        return this;
    }

    public TextDrawable setTextColor(int color) {
        _paint.setColor(color);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Subtracting half of ascent plus descent centres the glyph box on the middle of the
        // bounds before the offset is added; e.g. top 0, height 100, ascent -20 and descent 6 give
        // a baseline at 57.
        float y = bounds.top + (bounds.height() / 2.0f) - ((_paint.ascent() + _paint.descent()) / 2.0f) + _yOffset;
        // With centre alignment, x is the horizontal midpoint of the bounds.
        float x= ((float) bounds.left + bounds.right) / 2.0f;
        canvas.drawText(_text, x, y, _paint);
    }

    @Override
    public void setAlpha(int alpha) {
        _paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        _paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the glyphs are painted and the rest of the bounds
        // stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
