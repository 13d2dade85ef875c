/*
 * Wraps the remove-watch layout so callers get typed access to its message text and progress bar
 * and can attach a RemoveWatchAdminFragment. The static inflate and bind helpers create instances.
 * The constructor maps the view tree once, keeps the views in final fields and schedules a first
 * bind. Dirty flags, guarded by the object's lock, decide whether a rebind is pending, and
 * executeBindings consumes them.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.connected.R;
import com.belretec.connected.functions.admin.RemoveWatchAdminFragment;

public class FragmentRemoveWatchBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Views found by id go to fixed slots in the bindings array: message at 1 and progress at
        // 2, with the root at 0. That is why mapBindings below is asked for 3 slots.
        sViewsWithIds.put(R.id.message, 1);
        sViewsWithIds.put(R.id.progress, 2);
    }
    // views
    public final TextView message;
    public final ProgressBar progress;
    private final LinearLayout mboundView0;
    // variables
    private RemoveWatchAdminFragment mFragment;

    /**
     * Starts with every bit set, so hasPendingBindings reports true from construction until
     * executeBindings first clears the flags.
     */
    private long mDirtyFlags = -1L;

    public FragmentRemoveWatchBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout marker tag on the root once it has been mapped.
        this.mboundView0.setTag(null);
        this.message = (TextView) bindings[1];
        this.progress = (ProgressBar) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Replaces the flags rather than ORing into them, so 0x2 is the single bit that
                // marks everything for rebinding.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            switch (variableId) {
        // Only id 33 is accepted. Any other id leaves the fragment untouched and returns false.
        case 33 :
            setFragment((RemoveWatchAdminFragment) variable);
            break;
        default:
            variableSet = false;
            break;
    }
        return variableSet;
    }

    public void setFragment(RemoveWatchAdminFragment Fragment) {
        // Only stores the reference. It sets no flag and requests no rebind.
        this.mFragment = Fragment;
    }
    public RemoveWatchAdminFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and zeroing the flags under the lock makes hasPendingBindings return false
            // afterwards. No view value is set from them.
            mDirtyFlags = 0;
        }
    }
    public static FragmentRemoveWatchBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRemoveWatchBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentRemoveWatchBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater,
                R.layout.fragment_remove_watch, root, attachToRoot, bindingComponent);
    }
    public static FragmentRemoveWatchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRemoveWatchBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_remove_watch, null, false), bindingComponent);
    }
    public static FragmentRemoveWatchBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRemoveWatchBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view not inflated from fragment_remove_watch, and the message names the tag
        // the view actually carried.
        if (!"layout/fragment_remove_watch_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRemoveWatchBinding(bindingComponent, view);
    }
}
