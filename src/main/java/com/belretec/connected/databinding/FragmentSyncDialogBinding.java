/*
 * Holds typed references to the sync-dialog layout's container, progress bar, message text and
 * floating action button, built through the static inflate and bind methods. The fragment can be
 * set and read back, but executeBindings only clears the pending flags and writes nothing to any
 * view. Callers reach the views through the public fields.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.connected.R;
import com.belretec.connected.functions.sync.SyncDialogFragment;

public class FragmentSyncDialogBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * All four ids map to fixed slots 1 to 4 in the mapBindings result; slot 0 is the root
     * container, found by its tag.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.model_sync_fragment, 1);
        sViewsWithIds.put(R.id.syncPercentProgressBar, 2);
        sViewsWithIds.put(R.id.progressMessageView, 3);
        sViewsWithIds.put(R.id.syncFab, 4);
    }
    // views
    public final android.widget.FrameLayout modelSyncFragment;
    public final android.widget.TextView progressMessageView;
    public final android.support.design.widget.FloatingActionButton syncFab;
    public final android.widget.ProgressBar syncPercentProgressBar;
    private final android.widget.RelativeLayout mboundView0;
    // variables
    private SyncDialogFragment mFragment;
    // dirty flag
    private long mDirtyFlags = -1L;

    public FragmentSyncDialogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array has five slots: the root at 0 plus the four id-mapped views.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Only the root's tag is cleared; the id-mapped views keep whatever tags the layout gave
        // them.
        this.mboundView0.setTag(null);
        this.modelSyncFragment = (android.widget.FrameLayout) bindings[1];
        this.progressMessageView = (android.widget.TextView) bindings[3];
        this.syncFab = (android.support.design.widget.FloatingActionButton) bindings[4];
        this.syncPercentProgressBar = (android.widget.ProgressBar) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit ever set after construction, and the only effect of the pass
                // it triggers is to reset the flags.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 33 casts its value to SyncDialogFragment; other ids return false.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 33 :
                setFragment((com.belretec.connected.functions.sync.SyncDialogFragment) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    /**
     * Only stores the reference; no dirty bit is set and no rebind is requested, and getFragment
     * returns the same object.
     */
    public void setFragment(SyncDialogFragment Fragment) {
        this.mFragment = Fragment;
    }
    public SyncDialogFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads and clears the flags under the lock, which makes hasPendingBindings return false
        // afterwards.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static FragmentSyncDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentSyncDialogBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_sync_dialog, root, attachToRoot, bindingComponent);
    }
    public static FragmentSyncDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The view is inflated detached, and bind verifies its root tag.
        return bind(inflater.inflate(R.layout.fragment_sync_dialog, null, false), bindingComponent);
    }
    public static FragmentSyncDialogBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSyncDialogBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view whose tag is not this layout's tag causes a RuntimeException.
        if (!"layout/fragment_sync_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSyncDialogBinding(bindingComponent, view);
    }
}
