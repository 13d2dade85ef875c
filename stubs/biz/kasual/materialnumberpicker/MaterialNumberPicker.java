// Stand-in for biz.kasual:materialnumberpicker, which no registry serves. Written from the
// callers: the thumbwheel date and time pickers and the M328 dial-select screen.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * A NumberPicker whose wheel text color, text size and separator color can be set. From API 29
 * the platform setters are used; before that the picker's private paint is reached by reflection.
 * The separator has no platform setter on any level, so its drawable is replaced by reflection.
 */
public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Colors the wheel and the edit field in the middle.
     */
    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setTextColor(color);
        } else {
            Paint paint = (Paint) readField("mSelectorWheelPaint");
            if (paint != null) {
                paint.setColor(color);
            }
            EditText input = findInput();
            if (input != null) {
                input.setTextColor(color);
            }
            invalidate();
        }
    }

    /**
     * Size of the wheel text in pixels.
     */
    public void setTextSize(float size) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setTextSize(size);
        } else {
            Paint paint = (Paint) readField("mSelectorWheelPaint");
            if (paint != null) {
                paint.setTextSize(size);
            }
            EditText input = findInput();
            if (input != null) {
                input.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
            }
            invalidate();
        }
    }

    /**
     * Color of the two lines around the selected value.
     */
    public void setSeparatorColor(int color) {
        writeField("mSelectionDivider", new ColorDrawable(color));
        invalidate();
    }

    private EditText findInput() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    private Object readField(String name) {
        try {
            Field field = NumberPicker.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(this);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private void writeField(String name, Object value) {
        try {
            Field field = NumberPicker.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(this, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // the platform's field is missing: the default look stays
        }
    }
}
