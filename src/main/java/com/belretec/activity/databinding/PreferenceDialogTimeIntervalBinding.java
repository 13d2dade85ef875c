/*
 * Connects a TimeIntervalPreference dialog's data binder to three NumberPicker wheels and a
 * separator label. setBinder or invalidateAll sets a dirty bit and requests a rebind.
 * executeBindings then takes and clears the flags, reads the seconds visibility, the formatter and
 * a value-change listener from the binder, and applies them to the wheels. One
 * OnValueChangeListenerImpl is reused across passes and sends each wheel's value changes to the
 * binder's onTimeValueChange. The static bind methods check the root's layout tag before the
 * constructor casts the mapped views.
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
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.settings.preferences.TimeIntervalPreference;

/**
 * Binds the hours, minutes and seconds wheels of the time interval dialog. Minutes and seconds
 * are shown with two digits, and the seconds wheel with its separator is shown only when the
 * binder asks for seconds. Dirty bits: 0x1 binder, 0x2 full refresh.
 */
public class PreferenceDialogTimeIntervalBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No view is looked up by id. All five come from binding tags, which is why the constructor
     * clears every one of their tags.
     */
    private static final SparseIntArray sViewsWithIds = null;

    public final NumberPicker hoursPicker;
    private final LinearLayout mboundView0;
    public final NumberPicker minutesPicker;
    public final NumberPicker secondsPicker;
    public final TextView secondsSeparator;
    private TimeIntervalPreference.DialogFragment.DataBinder mBinder;
    /**
     * Created on the first pass that has a non-null binder and reused after that, so a new binder
     * only swaps the value this one instance holds.
     */
    private OnValueChangeListenerImpl mBinderOnTimeValueChangeListener;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x2.
     */
    private long mDirtyFlags = -1L;

    public PreferenceDialogTimeIntervalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots: 0 root, 1 hours, 2 minutes, 3 seconds separator, 4 seconds.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.hoursPicker = (NumberPicker) bindings[1];
        this.hoursPicker.setTag(null);
        this.minutesPicker = (NumberPicker) bindings[2];
        this.minutesPicker.setTag(null);
        this.secondsSeparator = (TextView) bindings[3];
        this.secondsSeparator.setTag(null);
        this.secondsPicker = (NumberPicker) bindings[4];
        this.secondsPicker.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This overwrites any pending binder bit instead of adding to it. Nothing is lost,
            // because executeBindings tests 0x3, so 0x2 alone still reapplies everything.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock that the setter and executeBindings use to change the
            // flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // 3 is the binder's variable id. Any other id returns false.
            case 3:
                setBinder((TimeIntervalPreference.DialogFragment.DataBinder) variable);
                return true;
            default:
                return false;
        }
    }

    public void setBinder(TimeIntervalPreference.DialogFragment.DataBinder Binder) {
        this.mBinder = Binder;
        synchronized (this) {
            // The bit is set under the lock before the rebind request, so a pass that is already
            // running either sees it or leaves it set for the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public TimeIntervalPreference.DialogFragment.DataBinder getBinder() {
        return mBinder;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copy and clear the flags in one locked step, so a setter that runs during this pass
        // marks its bit again and causes another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TimeIntervalPreference.DialogFragment.DataBinder binder = mBinder;
        NumberPicker.OnValueChangeListener valueChangeListener = null;
        NumberPicker.Formatter minSecFormatter = null;
        // These defaults are used when the binder is null: seconds hidden, and no formatter or
        // listener. They are applied as they are, which replaces what an earlier binder had set.
        int secondsVisibility = View.GONE;
        // Example: after setBinder, the flags are 0x1, and 0x1 & 0x3 is nonzero, so all the view
        // updates below run. The same happens for 0x2 after invalidateAll.
        if ((dirtyFlags & 0x3L) != 0) {
            if (binder != null) {
                secondsVisibility = binder.isDisplaySeconds() ? View.VISIBLE : View.GONE;
                minSecFormatter = binder.getMinSecFormatter();
                // The null case is already excluded here, so setValue returns the shared instance,
                // now holding the current binder.
                valueChangeListener = ((mBinderOnTimeValueChangeListener == null) ? (mBinderOnTimeValueChangeListener = new OnValueChangeListenerImpl()) : mBinderOnTimeValueChangeListener).setValue(binder);
            }
            // The hours wheel gets the listener but no formatter, unlike the minutes and seconds
            // wheels.
            NumberPickerBindingAdapter.setListeners(this.hoursPicker, valueChangeListener, null);
            this.minutesPicker.setFormatter(minSecFormatter);
            NumberPickerBindingAdapter.setListeners(this.minutesPicker, valueChangeListener, null);
            // The separator and the seconds wheel use one value, so they are shown or hidden
            // together.
            this.secondsSeparator.setVisibility(secondsVisibility);
            this.secondsPicker.setFormatter(minSecFormatter);
            NumberPickerBindingAdapter.setListeners(this.secondsPicker, valueChangeListener, null);
            this.secondsPicker.setVisibility(secondsVisibility);
        }
    }

    public static PreferenceDialogTimeIntervalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PreferenceDialogTimeIntervalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<PreferenceDialogTimeIntervalBinding>inflate(inflater, R.layout.preference_dialog_time_interval, root, attachToRoot, bindingComponent);
    }

    public static PreferenceDialogTimeIntervalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PreferenceDialogTimeIntervalBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.preference_dialog_time_interval, null, false), bindingComponent);
    }

    public static PreferenceDialogTimeIntervalBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PreferenceDialogTimeIntervalBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from preference_dialog_time_interval carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/preference_dialog_time_interval_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PreferenceDialogTimeIntervalBinding(bindingComponent, view);
    }

    public static class OnValueChangeListenerImpl implements NumberPicker.OnValueChangeListener {
        private TimeIntervalPreference.DialogFragment.DataBinder value;

        public OnValueChangeListenerImpl setValue(TimeIntervalPreference.DialogFragment.DataBinder value) {
            this.value = value;
            // Returning null for a null binder makes the caller pass null to the wheels, which
            // detaches the listener instead of attaching one with no target.
            return value == null ? null : this;
        }

        @Override
        public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
            // value is non-null here, because the wheels only receive what setValue returns, and
            // it returns this only for a non-null binder.
            this.value.onTimeValueChange(arg0, arg1, arg2);
        }
    }
}
