/*
 * Wraps the inflated time picker layout. Whenever a binder is set or a full refresh is pending, it
 * reads four settings from the binder and pushes them into the wheels and separator in a single
 * pass. Setting the binder records a dirty bit and requests a rebind, and executeBindings takes
 * and clears the bits under the lock before reading the binder. A single reusable listener
 * forwards every wheel's value change to the binder's onTimeValueChange. With no binder, the
 * wheels are detached and their formatters cleared.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.NumberPickerBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.belretec.activity.R;
import com.belretec.activity.widgets.ThumbwheelTimePickerView;

/**
 * Binds the hour, minute and AM/PM wheels of the thumbwheel time picker. The AM/PM wheel is hidden
 * in 24-hour mode, and the separator becomes a point when the minutes wheel holds tenths. Dirty
 * bits: 0x1 binder, 0x2 full refresh.
 */
public class LayoutThumbwheelTimePickerBinding extends ViewDataBinding {
    /**
     * The layout includes no other layouts, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id table: all five views are found through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds = null;

    public final MaterialNumberPicker amPmPicker;
    public final MaterialNumberPicker hoursPicker;
    private final LinearLayout mboundView0;
    public final MaterialNumberPicker minutesPicker;
    public final TextView separator;
    private ThumbwheelTimePickerView.DataBinder mBinder;
    /**
     * Created on the first binding with a binder and reused afterwards, so rebinding only swaps
     * its target.
     */
    private OnValueChangeListenerImpl mBinderOnTimeValueChangeListener;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x2.
     */
    private long mDirtyFlags = -1L;

    public LayoutThumbwheelTimePickerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots: 0 root, 1 hours, 2 separator, 3 minutes, 4 AM/PM.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.hoursPicker = (MaterialNumberPicker) bindings[1];
        this.hoursPicker.setTag(null);
        this.separator = (TextView) bindings[2];
        this.separator.setTag(null);
        this.minutesPicker = (MaterialNumberPicker) bindings[3];
        this.minutesPicker.setTag(null);
        this.amPmPicker = (MaterialNumberPicker) bindings[4];
        this.amPmPicker.setTag(null);
        setRootTag(root);
        // Queues a full refresh so the first pass configures the wheels even if no binder is ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning replaces a pending binder bit, which the full refresh covers.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings clears the flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // 3 is the binder's variable id. Any other id returns false.
            case 3:
                setBinder((ThumbwheelTimePickerView.DataBinder) variable);
                return true;
            default:
                return false;
        }
    }

    public void setBinder(ThumbwheelTimePickerView.DataBinder Binder) {
        // The field is written outside the lock; only the dirty bits are guarded.
        this.mBinder = Binder;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public ThumbwheelTimePickerView.DataBinder getBinder() {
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
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear under the lock. A setBinder that runs during the pass sets its
            // bit again and requests another rebind.
            mDirtyFlags = 0;
        }
        ThumbwheelTimePickerView.DataBinder binder = mBinder;
        NumberPicker.OnValueChangeListener valueChangeListener = null;
        // These defaults apply when there is no binder: no formatters, no listener, 12-hour mode
        // and a colon.
        NumberPicker.Formatter minSecFormatter = null;
        NumberPicker.Formatter amPmFormatter = null;
        boolean is24Hr = false;
        boolean decimal = false;
        // 0x3 is the binder bit plus the full-refresh bit. For example, after setBinder the flags
        // are 0x1, 0x1 & 0x3 = 1, and every view is reconfigured.
        if ((dirtyFlags & 0x3L) != 0) {
            if (binder != null) {
                is24Hr = binder.is24Hr();
                decimal = binder.isDecimal();
                minSecFormatter = binder.getMinSecFormatter();
                amPmFormatter = binder.getAmPmFormatter();
                // The binder is non-null here, so setValue returns the listener itself and never
                // null.
                valueChangeListener = ((mBinderOnTimeValueChangeListener == null) ? (mBinderOnTimeValueChangeListener = new OnValueChangeListenerImpl()) : mBinderOnTimeValueChangeListener).setValue(binder);
            }
            // The hours wheel gets the shared listener but no formatter.
            NumberPickerBindingAdapter.setListeners(this.hoursPicker, valueChangeListener, null);
            // isDecimal true gives "." and false gives ":".
            TextViewBindingAdapter.setText(this.separator, decimal ? "." : ":");
            // A null formatter, when there is no binder, clears any formatter an earlier binder
            // set.
            this.minutesPicker.setFormatter(minSecFormatter);
            NumberPickerBindingAdapter.setListeners(this.minutesPicker, valueChangeListener, null);
            this.amPmPicker.setFormatter(amPmFormatter);
            NumberPickerBindingAdapter.setListeners(this.amPmPicker, valueChangeListener, null);
            // GONE rather than INVISIBLE, so in 24-hour mode the hidden wheel takes no space in
            // the row.
            this.amPmPicker.setVisibility(is24Hr ? View.GONE : View.VISIBLE);
        }
    }

    public static LayoutThumbwheelTimePickerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutThumbwheelTimePickerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil picks the binding class for the layout, so the returned type depends on
        // the layout resource matching this class.
        return DataBindingUtil.<LayoutThumbwheelTimePickerBinding>inflate(inflater, R.layout.layout_thumbwheel_time_picker, root, attachToRoot, bindingComponent);
    }

    public static LayoutThumbwheelTimePickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutThumbwheelTimePickerBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_thumbwheel_time_picker, null, false), bindingComponent);
    }

    public static LayoutThumbwheelTimePickerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutThumbwheelTimePickerBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_thumbwheel_time_picker carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_thumbwheel_time_picker_0".equals(view.getTag())) {
            // Only a root inflated from layout_thumbwheel_time_picker carries the checked tag, so
            // any other view ends here before the slot casts.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutThumbwheelTimePickerBinding(bindingComponent, view);
    }

    public static class OnValueChangeListenerImpl implements NumberPicker.OnValueChangeListener {
        /**
         * The binder that receives value changes; replaced on every rebind.
         */
        private ThumbwheelTimePickerView.DataBinder value;

        public OnValueChangeListenerImpl setValue(ThumbwheelTimePickerView.DataBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
            // value is non-null whenever a wheel holds this listener, because a null binder leaves
            // the wheels with a null listener.
            this.value.onTimeValueChange(arg0, arg1, arg2);
        }
    }
}
