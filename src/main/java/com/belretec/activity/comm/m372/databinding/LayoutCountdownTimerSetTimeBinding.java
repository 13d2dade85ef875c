/*
 * Connects the countdown timer entry layout to a CountdownTimerSetDialogFragment.DisplayBinder and
 * a WatchModelProvider. Each setter stores its variable, raises that variable's dirty bit and
 * requests a rebind. executeBindings later takes and clears the bits under the lock, then pushes
 * the binder's state into the six mapped views. The binder is registered as observable field 0, so
 * its property changes come back through onFieldChange as the same binder bit. Picker and button
 * events reach the binder through three reused listener holders, each installed only while a
 * binder is set.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment;
import com.belretec.activity.config.WatchModelProvider;

/**
 * Binds the countdown timer entry page, shown while the binder is in INTRO mode: hour, minute and
 * second pickers reporting changes to the binder, minutes and seconds in two digits, and cancel and
 * continue buttons. The binder is observed, so each change rebinds.
 */
public class LayoutCountdownTimerSetTimeBinding extends ViewDataBinding {

    /**
     * Both tables are null: there are no included layouts and no views to find by id alone, so all
     * six views come from binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * The three pickers are public, so callers can set ranges and values directly; the binding
     * itself only sets listeners, formatters and visibility on them.
     */
    public final NumberPicker hoursPicker;
    private final LinearLayout mboundView0;
    private final Button mboundView4;
    private final Button mboundView5;
    public final NumberPicker minutesPicker;
    public final NumberPicker secondsPicker;
    /**
     * Null is allowed: executeBindings then hides the root, disables continue and removes every
     * listener.
     */
    private CountdownTimerSetDialogFragment.DisplayBinder mBinder;
    private WatchModelProvider mProvider;
    /**
     * Created on the first bind and reused afterwards; each rebind points the holder at the
     * current binder instead of allocating a new listener.
     */
    private OnValueChangeListenerImpl mOnValueChangeListenerImpl;
    private OnClickListenerImpl mOnClickListenerImpl;
    private OnClickListenerImpl1 mOnClickListenerImpl1;
    /**
     * Dirty bits: 0x1 = binder, 0x2 = provider, 0x4 = full refresh.
     */
    private long mDirtyFlags = -1L;

    /**
     * The 1 passed up is the count of observable fields; setBinder uses index 0 for the binder.
     */
    public LayoutCountdownTimerSetTimeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Collects the six tagged views by tag index; each cast below relies on the layout placing
        // the matching view type at that index.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clearing each tag frees the view's tag slot once the view has been mapped.
        this.mboundView0.setTag(null);
        this.hoursPicker = (NumberPicker) bindings[1];
        this.hoursPicker.setTag(null);
        this.minutesPicker = (NumberPicker) bindings[2];
        this.minutesPicker.setTag(null);
        this.secondsPicker = (NumberPicker) bindings[3];
        this.secondsPicker.setTag(null);
        this.mboundView4 = (Button) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (Button) bindings[5];
        this.mboundView5.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can find this instance from the
        // view later.
        setRootTag(root);
        // Replaces the all-ones start value with just the full-refresh bit and schedules the first
        // bind, so the views are filled even if no variable is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so any pending binder or provider bits are dropped; 0x4
            // alone still matches the mask in executeBindings.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flags under the same lock the setters use, so a bit set on another thread
            // is seen here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (3 == variableId) {
            setBinder((CountdownTimerSetDialogFragment.DisplayBinder) variable);
        } else if (61 == variableId) {
            setProvider((WatchModelProvider) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setBinder(CountdownTimerSetDialogFragment.DisplayBinder Binder) {
        // Registering under local field 0 replaces the observation of any earlier binder, so only
        // the current binder's changes reach onFieldChange.
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public CountdownTimerSetDialogFragment.DisplayBinder getBinder() {
        return mBinder;
    }

    public void setProvider(WatchModelProvider Provider) {
        // The provider is stored without updateRegistration, so changes inside it raise no dirty
        // bit.
        this.mProvider = Provider;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public WatchModelProvider getProvider() {
        return mProvider;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any property change of an observed variable rebinds what reads it.
        switch (localFieldId) {
            case 0:
                synchronized (this) {
                    // Field 0 is the binder, so its change raises the same bit as setBinder;
                    // returning true asks for a rebind.
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Takes and clears the bits in one locked step; a setter that runs while the views are
        // being updated sets a fresh bit and requests another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CountdownTimerSetDialogFragment.DisplayBinder binder = mBinder;
        WatchModelProvider provider = mProvider;
        // 0x5 is binder or full refresh. Example: after construction with a binder set, the flags
        // are 0x4 | 0x1 = 0x5, so this block runs; a later change inside the binder raises only
        // 0x1, which still matches.
        if ((dirtyFlags & 0x5L) != 0) {
            // With a null binder setValue returns null, so each picker loses its listener rather
            // than getting one that would call into a null binder.
            NumberPicker.OnValueChangeListener valueChangeListener = (mOnValueChangeListenerImpl == null ? (mOnValueChangeListenerImpl = new OnValueChangeListenerImpl()) : mOnValueChangeListenerImpl).setValue(binder);
            NumberPicker.Formatter minSecFormatter = binder != null ? binder.getMinSecFormatter() : null;
            this.mboundView0.setVisibility((binder != null && binder.isIntro()) ? View.VISIBLE : View.GONE);
            this.hoursPicker.setOnValueChangedListener(valueChangeListener);
            this.minutesPicker.setOnValueChangedListener(valueChangeListener);
            this.minutesPicker.setFormatter(minSecFormatter);
            this.secondsPicker.setOnValueChangedListener(valueChangeListener);
            this.secondsPicker.setFormatter(minSecFormatter);
            // GONE frees the seconds picker's space; its listener and formatter are still set, so
            // they are in place once it shows.
            this.secondsPicker.setVisibility((binder != null && binder.isDisplaySeconds()) ? View.VISIBLE : View.GONE);
            this.mboundView4.setOnClickListener((mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(binder));
            // Continue stays disabled with no binder and until isReady() is true, while cancel
            // stays clickable whenever a binder is set.
            this.mboundView5.setEnabled(binder != null && binder.isReady());
            this.mboundView5.setOnClickListener((mOnClickListenerImpl1 == null ? (mOnClickListenerImpl1 = new OnClickListenerImpl1()) : mOnClickListenerImpl1).setValue(binder));
        }
    }

    public static LayoutCountdownTimerSetTimeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCountdownTimerSetTimeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil picks this binding class for the layout and returns it, which the cast
        // relies on.
        return (LayoutCountdownTimerSetTimeBinding) DataBindingUtil.inflate(inflater, R.layout.layout_countdown_timer_set_time, root, attachToRoot, bindingComponent);
    }

    public static LayoutCountdownTimerSetTimeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCountdownTimerSetTimeBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach, so the caller adds the root to a view
        // hierarchy itself.
        return bind(inflater.inflate(R.layout.layout_countdown_timer_set_time, null, false), bindingComponent);
    }

    public static LayoutCountdownTimerSetTimeBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutCountdownTimerSetTimeBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root from any other layout carries a different tag and is rejected here, before the
        // constructor's casts could fail on it.
        if (!"layout/layout_countdown_timer_set_time_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutCountdownTimerSetTimeBinding(bindingComponent, view);
    }

    /**
     * Forwards every picker change to the binder from the last bind, passing the picker and its
     * old and new values through unchanged.
     */
    public static class OnValueChangeListenerImpl implements NumberPicker.OnValueChangeListener {
        private CountdownTimerSetDialogFragment.DisplayBinder value;

        public OnValueChangeListenerImpl setValue(CountdownTimerSetDialogFragment.DisplayBinder value) {
            this.value = value;
            // Returning null for a null binder lets the caller hand the result straight to a
            // setter and so clear the listener.
            return value == null ? null : this;
        }

        @Override
        public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
            value.onTimeValueChange(arg0, arg1, arg2);
        }
    }

    /**
     * Installed on the cancel button, mboundView4, and reused across binds.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private CountdownTimerSetDialogFragment.DisplayBinder value;

        public OnClickListenerImpl setValue(CountdownTimerSetDialogFragment.DisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onCancelClicked(arg0);
        }
    }

    /**
     * Installed on the continue button, mboundView5, whose enabled state follows binder.isReady().
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private CountdownTimerSetDialogFragment.DisplayBinder value;

        public OnClickListenerImpl1 setValue(CountdownTimerSetDialogFragment.DisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onContinueClicked(arg0);
        }
    }
}
