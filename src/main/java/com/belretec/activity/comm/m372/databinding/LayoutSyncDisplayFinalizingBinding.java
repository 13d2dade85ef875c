/*
 * Keeps the finalizing page of a sync display in step with a SyncDisplayBinder and an int context
 * progress. Setters and binder notifications set bits in a shared dirty word, and requestRebind
 * schedules executeBindings. executeBindings refreshes only the view groups whose bits are set.
 * There are three independent groups: root visibility with the title, the info text, and the
 * context bar, so a progress change never re-reads the binder. The dirty word is guarded by
 * synchronized blocks, and bind and inflate check the root tag before constructing.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.SyncDisplayBinder;
import com.belretec.activity.config.WatchModelProvider;

/**
 * Binds the finalizing page of a sync display. The page is shown only while the binder is in
 * FINALIZING mode. Dirty bits: 0x1 binder, 0x2 contextProgress, 0x4 binder.finalizingInfo, 0x8
 * full refresh.
 */
public class LayoutSyncDisplayFinalizingBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final ProgressBar contextProgressBar;
    public final TextView finalizingInfo;
    public final TextView finalizingTitle;
    private final LinearLayout mboundView0;
    private SyncDisplayBinder mBinder;
    /**
     * Drives the context progress bar; a value of 0 or less hides it.
     */
    private int mContextProgress;
    private int mProgress;
    private WatchModelProvider mProvider;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x8.
     */
    private long mDirtyFlags = -1L;

    public LayoutSyncDisplayFinalizingBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot, slot 0, is reserved for the binder.
        super(bindingComponent, root, 1);
        // Slots: 0 root, 1 context bar, 2 title, 3 info.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.contextProgressBar = (ProgressBar) bindings[1];
        this.contextProgressBar.setTag(null);
        this.finalizingTitle = (TextView) bindings[2];
        this.finalizingTitle.setTag(null);
        this.finalizingInfo = (TextView) bindings[3];
        this.finalizingInfo.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The full-refresh bit 0x8 lies in all three masks in executeBindings (0x9, 0xd, 0xa),
            // so assigning it alone refreshes every view.
            mDirtyFlags = 0x8L;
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
        // The Integer cases unbox, so the value must be a non-null Integer; a wrong type throws
        // ClassCastException at the cast.
        switch (variableId) {
            // 3 binder, 18 contextProgress, 59 progress, 61 provider. Any other id returns false.
            case 3:
                setBinder((SyncDisplayBinder) variable);
                return true;
            case 18:
                setContextProgress((Integer) variable);
                return true;
            case 59:
                setProgress((Integer) variable);
                return true;
            case 61:
                setProvider((WatchModelProvider) variable);
                return true;
            default:
                return false;
        }
    }

    public void setBinder(SyncDisplayBinder Binder) {
        // Observes the new binder in slot 0 in place of any earlier one; its notifications come
        // back through onFieldChange.
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized (this) {
            // 0x1 lies in 0x9 and 0xd but not in 0xa, so a new binder refreshes visibility, title
            // and info but leaves the bar alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public SyncDisplayBinder getBinder() {
        return mBinder;
    }

    public void setContextProgress(int ContextProgress) {
        this.mContextProgress = ContextProgress;
        synchronized (this) {
            // 0x2 lies only in the 0xa mask, so a progress change touches the bar and never
            // re-reads the binder.
            mDirtyFlags |= 0x2L;
        }
        // Notifies listeners of this binding's contextProgress property, id 18.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    public int getContextProgress() {
        return mContextProgress;
    }

    /**
     * Stores the progress without marking anything dirty. The context bar follows contextProgress.
     */
    public void setProgress(int Progress) {
        this.mProgress = Progress;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Stores the provider without marking anything dirty. No view here reads it.
     */
    public void setProvider(WatchModelProvider Provider) {
        this.mProvider = Provider;
    }

    public WatchModelProvider getProvider() {
        return mProvider;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the binder, is registered, so other slots are ignored.
        if (localFieldId != 0) {
            return false;
        }
        // 0 re-reads everything from the binder; 27 refreshes only the info text.
        long flag;
        switch (fieldId) {
            case 0:
                flag = 0x1L;
                break;
            case 27:
                flag = 0x4L;
                break;
            default:
                return false;
        }
        synchronized (this) {
            mDirtyFlags |= flag;
        }
        // Returning true makes the base class request a rebind.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copies and clears the flags under the lock, so a change during the pass sets fresh bits
        // for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SyncDisplayBinder binder = mBinder;
        // Fields are copied to locals at the start; a setter that runs during the pass is picked
        // up by the rebind it requests.
        int contextProgress = mContextProgress;
        // Defaults for a null binder: the page is gone and the title and info are cleared.
        int rootVisibility = View.GONE;
        CharSequence title = null;
        CharSequence info = null;

        // 0x9 passes for a new binder, a binder-wide change (field 0 sets 0x1) or a full refresh;
        // a field-27 notification sets 0x4, which does not pass here.
        if ((dirtyFlags & 0x9L) != 0) {
            if (binder != null) {
                rootVisibility = binder.isFinalizing() ? View.VISIBLE : View.GONE;
                title = binder.getFinalizingTitle();
            }
            this.mboundView0.setVisibility(rootVisibility);
            TextViewBindingAdapter.setText(this.finalizingTitle, title);
        }
        // 0xd adds 0x4, so a field-27 notification rewrites only the info text: 0x4 & 0x9 = 0 and
        // 0x4 & 0xa = 0 skip the other blocks.
        if ((dirtyFlags & 0xdL) != 0) {
            if (binder != null) {
                info = binder.getFinalizingInfo();
            }
            TextViewBindingAdapter.setText(this.finalizingInfo, info);
        }
        // Needs no binder. For example, setContextProgress(40) sets 0x2, 0x2 & 0xa is non-zero,
        // and the bar shows 40 and becomes visible; a value of 0 would hide it.
        if ((dirtyFlags & 0xaL) != 0) {
            this.contextProgressBar.setProgress(contextProgress);
            this.contextProgressBar.setVisibility(contextProgress > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public static LayoutSyncDisplayFinalizingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil inflates the layout, adds it to root when attachToRoot is true, and builds
     * this binding from the inflated root.
     */
    public static LayoutSyncDisplayFinalizingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<LayoutSyncDisplayFinalizingBinding>inflate(inflater, R.layout.layout_sync_display_finalizing, root, attachToRoot, bindingComponent);
    }

    public static LayoutSyncDisplayFinalizingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayFinalizingBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_sync_display_finalizing, null, false), bindingComponent);
    }

    public static LayoutSyncDisplayFinalizingBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayFinalizingBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_sync_display_finalizing carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_sync_display_finalizing_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutSyncDisplayFinalizingBinding(bindingComponent, view);
    }
}
