/*
 * Binds the maintenance layout, whose close button calls the MaintenanceFragment set as its one
 * variable. The type spinner and the record list are exposed as public fields so that the fragment
 * can fill them directly; this binding sets nothing on them. Setting the fragment marks a dirty
 * bit and asks for a rebind, and executeBindings then points the button's listener at that
 * fragment.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.belretec.activity.R;
import com.belretec.activity.functions.admin.MaintenanceFragment;
import com.belretec.activity.widgets.AdoRecyclerView;

/**
 * Binds the maintenance record browser: a type spinner and the record list, which the fragment
 * fills, and a close button that calls the fragment.
 */
public class FragmentMaintenanceBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding slots, so that views without a binding tag are still found and
     * stored at slots 2 and 3.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.typeSpinner, 2);
        sViewsWithIds.put(R.id.adoList, 3);
    }

    public final AdoRecyclerView adoList;
    private final LinearLayout mboundView0;
    private final Button mboundView1;
    public final Spinner typeSpinner;
    private MaintenanceFragment mFragment;
    private OnClickListenerImpl mOnClickListenerImpl;
    /**
     * Dirty bits: 0x1 = fragment, 0x2 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentMaintenanceBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: 0 and 1 come from tags, and 2 and 3 from the id map above.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (Button) bindings[1];
        this.mboundView1.setTag(null);
        // Views found by id are not given setTag(null); only the tagged views have their tags
        // cleared.
        this.typeSpinner = (Spinner) bindings[2];
        this.adoList = (AdoRecyclerView) bindings[3];
        setRootTag(root);
        // Sets the full-refresh bit so that the close listener is applied on the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 33 is accepted; any other id returns false and leaves the binding unchanged.
        if (33 == variableId) {
            setFragment((MaintenanceFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(MaintenanceFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            // The OR keeps a pending full-refresh bit if one is already set.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public MaintenanceFragment getFragment() {
        return mFragment;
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
            // The bits are taken and cleared under the lock, so a concurrent setFragment marks a
            // new bit for the next rebind.
            mDirtyFlags = 0;
        }
        MaintenanceFragment fragment = mFragment;
        // 0x3 is fragment or full refresh. A null fragment makes setValue return null, which
        // removes the button's click listener.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView1.setOnClickListener((mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(fragment));
        }
    }

    public static FragmentMaintenanceBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMaintenanceBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentMaintenanceBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_maintenance, root, attachToRoot, bindingComponent);
    }

    public static FragmentMaintenanceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMaintenanceBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_maintenance, null, false), bindingComponent);
    }

    public static FragmentMaintenanceBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMaintenanceBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view from any other layout fails here with a RuntimeException that names its tag.
        if (!"layout/fragment_maintenance_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMaintenanceBinding(bindingComponent, view);
    }

    /**
     * Forwards the close button's click to the fragment's onCloseClicked; one object is kept and
     * reused across rebinds.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private MaintenanceFragment value;

        public OnClickListenerImpl setValue(MaintenanceFragment value) {
            this.value = value;
            // Null in, null out, so a null fragment leaves the button without a listener rather
            // than with one that cannot call anything.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Calls the fragment held at the last rebind with the clicked view.
            value.onCloseClicked(arg0);
        }
    }
}
