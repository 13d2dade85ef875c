package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belretec.activity.format.Formatter;
import com.belretec.activity.widgets.AdoRecyclerView;
import com.belretec.connected.R;

/**
 * Binding for the sleep list screen: the list of sleep events and the message shown when there
 * are none. The fragment fills both itself; the list rows get their own formatter.
 */
public class SleepDetailsFragmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.adoRecyclerView, 1);
        sViewsWithIds.put(R.id.emptyDataMessage, 2);
    }

    public final AdoRecyclerView adoRecyclerView;
    public final TextView emptyDataMessage;
    private final FrameLayout mboundView0;
    private Formatter mFormatter;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x1.
     */
    private long mDirtyFlags = -1L;

    public SleepDetailsFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots: 0 root, 1 list, 2 empty message.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.adoRecyclerView = (AdoRecyclerView) bindings[1];
        this.emptyDataMessage = (TextView) bindings[2];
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
            // 31 is the formatter's variable id. Any other id returns false.
            case 31:
                setFormatter((Formatter) variable);
                return true;
            default:
                return false;
        }
    }

    /**
     * Stores the formatter without marking anything dirty. No view here reads it.
     */
    public void setFormatter(Formatter Formatter) {
        this.mFormatter = Formatter;
    }

    public Formatter getFormatter() {
        return mFormatter;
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

    public static SleepDetailsFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static SleepDetailsFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<SleepDetailsFragmentBinding>inflate(inflater, R.layout.sleep_details_fragment, root, attachToRoot, bindingComponent);
    }

    public static SleepDetailsFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static SleepDetailsFragmentBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.sleep_details_fragment, null, false), bindingComponent);
    }

    public static SleepDetailsFragmentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static SleepDetailsFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from sleep_details_fragment carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/sleep_details_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SleepDetailsFragmentBinding(bindingComponent, view);
    }
}
