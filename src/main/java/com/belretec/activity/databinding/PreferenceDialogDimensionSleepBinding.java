package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belretec.activity.R;
import com.belretec.activity.dialogs.SleepGoalPickerDialogFragment;
import com.belretec.activity.widgets.ThumbwheelTimePickerView;

/**
 * Binds the sleep goal dialog: one thumbwheel time picker for the goal in hours and tenths, and
 * the android.R.id.edit field the dialog mirrors the value into. The dialog drives both itself, so
 * no view here is bound to the binder.
 */
public class PreferenceDialogDimensionSleepBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The picker has no bound value; it is found by id at slot 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.timePicker, 1);
    }

    private final LinearLayout mboundView0;
    public final ThumbwheelTimePickerView timePicker;
    private SleepGoalPickerDialogFragment.DataBinder mBinder;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x1.
     */
    private long mDirtyFlags = -1L;

    public PreferenceDialogDimensionSleepBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.timePicker = (ThumbwheelTimePickerView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // 3 is the binder's variable id. Any other id returns false.
            case 3:
                setBinder((SleepGoalPickerDialogFragment.DataBinder) variable);
                return true;
            default:
                return false;
        }
    }

    /**
     * Stores the binder without marking anything dirty. No view here reads it.
     */
    public void setBinder(SleepGoalPickerDialogFragment.DataBinder Binder) {
        this.mBinder = Binder;
    }

    public SleepGoalPickerDialogFragment.DataBinder getBinder() {
        return mBinder;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so a pass only clears the flags.
            mDirtyFlags = 0;
        }
    }

    public static PreferenceDialogDimensionSleepBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PreferenceDialogDimensionSleepBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<PreferenceDialogDimensionSleepBinding>inflate(inflater, R.layout.preference_dialog_dimension_sleep, root, attachToRoot, bindingComponent);
    }

    public static PreferenceDialogDimensionSleepBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PreferenceDialogDimensionSleepBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.preference_dialog_dimension_sleep, null, false), bindingComponent);
    }

    public static PreferenceDialogDimensionSleepBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PreferenceDialogDimensionSleepBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from preference_dialog_dimension_sleep carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/preference_dialog_dimension_sleep_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PreferenceDialogDimensionSleepBinding(bindingComponent, view);
    }
}
