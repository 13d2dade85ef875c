package com.belretec.activity.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that shows drawables inside its text. Each marker of the form
 * <code>[img:drawable_name]</code> in the text is drawn as the drawable resource of that name,
 * scaled to the line height. Styled text keeps its styles. A marker naming no drawable is shown
 * as written.
 */
public class EmbeddedImageTextView extends AppCompatTextView {

    private static final Pattern IMAGE_MARKER = Pattern.compile("\\[img:([A-Za-z0-9_]+)\\]");

    public EmbeddedImageTextView(Context context) {
        super(context);
    }

    public EmbeddedImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbeddedImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Also runs from the TextView constructor, so it must not use fields of this class.
        if (text != null) {
            final Matcher matcher = IMAGE_MARKER.matcher(text);
            SpannableStringBuilder builder = null;
            while (matcher.find()) {
                final Drawable drawable = findDrawable(matcher.group(1));
                if (drawable != null) {
                    if (builder == null) {
                        builder = new SpannableStringBuilder(text);
                    }
                    builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (builder != null) {
                super.setText(builder, BufferType.SPANNABLE);
                return;
            }
        }
        super.setText(text, type);
    }

    /**
     * Returns the named drawable sized to the line height, keeping its aspect ratio; null when
     * there is no drawable of that name.
     */
    private Drawable findDrawable(String name) {
        final Context context = getContext();
        final int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        final Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable == null) {
            return null;
        }
        final int height = getLineHeight();
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();
        final int width = (intrinsicWidth > 0 && intrinsicHeight > 0)
                ? Math.round(height * (intrinsicWidth / (float) intrinsicHeight))
                : height;
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }
}
