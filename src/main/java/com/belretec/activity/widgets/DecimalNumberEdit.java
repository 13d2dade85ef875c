package com.belretec.activity.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * An edit field for a decimal number. Its input is checked by an {@link InputValidator} when the
 * user finishes an entry: when the field loses focus and on an editor action (Done, Next...).
 *
 * Unless the layout asks for a number input type, the field takes decimal numbers.
 */
public class DecimalNumberEdit extends AppCompatEditText {

    /**
     * Checks (and may rewrite) the field's text once an entry is finished.
     */
    public interface InputValidator {
        void validate(DecimalNumberEdit decimalNumberEdit);
    }

    private InputValidator _inputValidator;

    public DecimalNumberEdit(Context context) {
        super(context);
        init();
    }

    public DecimalNumberEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DecimalNumberEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setInputValidator(InputValidator inputValidator) {
        _inputValidator = inputValidator;
    }

    private void init() {
        // A number input type from the layout is kept; anything else becomes a decimal number.
        if ((getInputType() & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_NUMBER) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    private void validate() {
        if (_inputValidator != null) {
            _inputValidator.validate(this);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            validate();
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        validate();
        super.onEditorAction(actionCode);
    }
}
