/*
 * Ties the three wheels to a ThumbwheelDatePickerView.DataBinder through one shared value-change
 * listener. setBinder and invalidateAll set dirty bits and request a rebind; executeBindings then
 * takes and clears the flags under the lock and reinstalls the listener on all three wheels when
 * either bit is set. The listener object is created once and only retargeted afterwards, so
 * repeated setBinder calls reuse it. Construction ends in invalidateAll, so the first pass sets
 * the wheels' listeners even before any binder is given.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.NumberPickerBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.belretec.activity.R;
import com.belretec.activity.widgets.ThumbwheelDatePickerView;

/**
 * Binds the three wheels of the thumbwheel date picker. Every wheel reports its value changes to
 * the binder; which wheel holds which date segment is decided by the view. Dirty bits: 0x1
 * binder, 0x2 full refresh.
 */
public class LayoutThumbwheelDatePickerBinding extends ViewDataBinding {
    /**
     * Both are null: there are no included layouts and no views found only by id, so mapBindings
     * reaches all four views through their binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final MaterialNumberPicker leftPicker;
    private final LinearLayout mboundView0;
    public final MaterialNumberPicker middlePicker;
    public final MaterialNumberPicker rightPicker;
    private ThumbwheelDatePickerView.DataBinder mBinder;
    /**
     * Cached across passes; setValue swaps the binder it forwards to instead of building a new
     * listener.
     */
    private OnValueChangeListenerImpl mBinderOnValueChangeListener;
    /**
     * Starts with every bit set so a pass is pending from construction; the constructor's
     * invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public LayoutThumbwheelDatePickerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots: 0 root, 1 left, 2 middle, 3 right. The view later reuses the wheels' tags for
        // their date segments, so the binding tags are cleared here.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.leftPicker = (MaterialNumberPicker) bindings[1];
        this.leftPicker.setTag(null);
        this.middlePicker = (MaterialNumberPicker) bindings[2];
        this.middlePicker.setTag(null);
        this.rightPicker = (MaterialNumberPicker) bindings[3];
        this.rightPicker.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned, not ORed: executeBindings tests 0x3, so 0x2 alone already covers a pending
            // 0x1.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock that setBinder and executeBindings use for the flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // 3 is the binder's variable id. Any other id returns false.
            case 3:
                setBinder((ThumbwheelDatePickerView.DataBinder) variable);
                return true;
            default:
                return false;
        }
    }

    public void setBinder(ThumbwheelDatePickerView.DataBinder Binder) {
        this.mBinder = Binder;
        synchronized (this) {
            // ORed so a pending full refresh (0x2) is kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public ThumbwheelDatePickerView.DataBinder getBinder() {
        return mBinder;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing under one lock means a setBinder during the pass sets fresh
            // bits and a fresh rebind, instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ThumbwheelDatePickerView.DataBinder binder = mBinder;
        NumberPicker.OnValueChangeListener valueChangeListener = null;
        // Example: after setBinder alone the flags are 0x1, after invalidateAll 0x2; both pass the
        // 0x3 mask, while 0 skips the block.
        if ((dirtyFlags & 0x3L) != 0) {
            // With no binder the listener is null, which detaches the wheels.
            if (binder != null) {
                // Built on the first non-null binder and reused later; setValue returns the
                // listener itself because the binder here is non-null.
                valueChangeListener = ((mBinderOnValueChangeListener == null) ? (mBinderOnValueChangeListener = new OnValueChangeListenerImpl()) : mBinderOnValueChangeListener).setValue(binder);
            }
            // Only the value-change listener is passed; the other listener argument is null for
            // every wheel.
            NumberPickerBindingAdapter.setListeners(this.leftPicker, valueChangeListener, null);
            NumberPickerBindingAdapter.setListeners(this.middlePicker, valueChangeListener, null);
            NumberPickerBindingAdapter.setListeners(this.rightPicker, valueChangeListener, null);
        }
    }

    public static LayoutThumbwheelDatePickerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutThumbwheelDatePickerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<LayoutThumbwheelDatePickerBinding>inflate(inflater, R.layout.layout_thumbwheel_date_picker, root, attachToRoot, bindingComponent);
    }

    public static LayoutThumbwheelDatePickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflated with no parent and not attached; the caller places the view.
     */
    public static LayoutThumbwheelDatePickerBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_thumbwheel_date_picker, null, false), bindingComponent);
    }

    public static LayoutThumbwheelDatePickerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutThumbwheelDatePickerBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_thumbwheel_date_picker carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_thumbwheel_date_picker_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutThumbwheelDatePickerBinding(bindingComponent, view);
    }

    /**
     * Forwards each wheel change to the binder last given to setValue, keeping the old value and
     * the new value as the wheel reported them.
     */
    public static class OnValueChangeListenerImpl implements NumberPicker.OnValueChangeListener {
        private ThumbwheelDatePickerView.DataBinder value;

        public OnValueChangeListenerImpl setValue(ThumbwheelDatePickerView.DataBinder value) {
            this.value = value;
            // A null binder yields a null listener, so the caller installs none rather than one
            // with no target.
            return value == null ? null : this;
        }

        @Override
        public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
            // Only installed after setValue with a non-null binder, so value is set whenever a
            // wheel can call this.
            this.value.onValueChange(arg0, arg1, arg2);
        }
    }
}
