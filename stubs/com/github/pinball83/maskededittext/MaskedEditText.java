// Stand-in for com.github.pinball83:masked-edittext, which no registry serves. Written from the
// callers: the reset-assist form's phone field, whose mask comes from the layout.
package com.github.pinball83.maskededittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that always shows its mask. The layout attribute "mask" gives the pattern, for
 * example "(***) ***-****", and "notMaskedSymbol" the character that marks an input slot ('*'
 * when absent). Typed letters and digits fill the slots in order; the other mask characters are
 * fixed. Slots not yet filled show the slot character. Without a mask it is a plain EditText.
 */
public class MaskedEditText extends EditText {

    private static final char DEFAULT_SLOT = '*';

    private String _mask;
    private char _slot = DEFAULT_SLOT;
    private final StringBuilder _unmasked = new StringBuilder();
    private int _cursorSlot;
    private boolean _selfChange;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Read by name, so the attributes' namespace does not matter.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("mask".equals(name)) {
                    int resId = attrs.getAttributeResourceValue(i, 0);
                    _mask = resId != 0 ? context.getString(resId) : attrs.getAttributeValue(i);
                } else if ("notMaskedSymbol".equals(name)) {
                    String symbol = attrs.getAttributeValue(i);
                    if (symbol != null && symbol.length() > 0) {
                        _slot = symbol.charAt(0);
                    }
                }
            }
        }
        addTextChangedListener(new MaskWatcher());
        if (_mask != null) {
            render();
        }
    }

    /**
     * The typed characters without the mask: "(555) 12*-****" gives "55512". Without a mask, the
     * whole text.
     */
    public String getUnmaskedText() {
        if (_mask == null) {
            Editable text = getText();
            return text == null ? "" : text.toString();
        }
        return _unmasked.toString();
    }

    private int slotCount() {
        int count = 0;
        for (int i = 0; i < _mask.length(); i++) {
            if (_mask.charAt(i) == _slot) count++;
        }
        return count;
    }

    /** Number of filled slots before the text position. */
    private int filledSlotsBefore(int position) {
        int count = 0;
        for (int i = 0; i < Math.min(position, _mask.length()); i++) {
            if (_mask.charAt(i) == _slot) count++;
        }
        return Math.min(count, _unmasked.length());
    }

    /** Text position just after the given number of slots, or at the first slot for 0. */
    private int positionAfterSlots(int slots) {
        int seen = 0;
        for (int i = 0; i < _mask.length(); i++) {
            if (_mask.charAt(i) == _slot) {
                if (seen == slots) return i;
                seen++;
            }
        }
        return _mask.length();
    }

    private void render() {
        StringBuilder shown = new StringBuilder(_mask.length());
        int next = 0;
        for (int i = 0; i < _mask.length(); i++) {
            char m = _mask.charAt(i);
            if (m == _slot && next < _unmasked.length()) {
                shown.append(_unmasked.charAt(next++));
            } else {
                shown.append(m);
            }
        }
        _selfChange = true;
        Editable text = getText();
        text.replace(0, text.length(), shown);
        setSelection(Math.min(positionAfterSlots(_cursorSlot), text.length()));
        _selfChange = false;
    }

    private static String inputChars(CharSequence text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) result.append(c);
        }
        return result.toString();
    }

    /**
     * Works on the change the user made to the shown text (start, removed, inserted) and
     * redraws the mask after it.
     */
    private final class MaskWatcher implements TextWatcher {
        private boolean _pending;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (_selfChange || _mask == null) return;
            _pending = true;
            CharSequence inserted = s.subSequence(start, start + count);
            if (start == 0 && count == _mask.length()) {
                // A whole masked text set from outside, such as a restored state: read its slots.
                _unmasked.setLength(0);
                for (int i = 0; i < _mask.length(); i++) {
                    char c = inserted.charAt(i);
                    if (_mask.charAt(i) == _slot && c != _slot) _unmasked.append(c);
                }
                _cursorSlot = _unmasked.length();
                return;
            }
            int from = filledSlotsBefore(start);
            int removed = filledSlotsBefore(start + before) - from;
            if (before > 0 && count == 0 && removed == 0 && from > 0) {
                // Deleting a fixed mask character removes the input before it.
                from--;
                removed = 1;
            }
            String typed = inputChars(inserted);
            _unmasked.replace(from, from + removed, typed);
            if (_unmasked.length() > slotCount()) {
                _unmasked.setLength(slotCount());
            }
            _cursorSlot = Math.min(from + typed.length(), _unmasked.length());
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (_selfChange || !_pending) return;
            _pending = false;
            render();
        }
    }
}
