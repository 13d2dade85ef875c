/*
 * Binds a FrameLayout root containing six included sync-display layouts (intro, start, processing,
 * finalizing, firmware-update-complete and error) and fans three shared values out to them: a
 * SyncDisplayBinder, an Integer progress and a WatchModelProvider. Each setter stores its value,
 * sets its own dirty bit and requests a rebind. executeBindings snapshots the bits, pushes only
 * the changed values to the children and then runs their pending bindings. The binder is also
 * registered as an observed object, so a change it reports marks it dirty again without another
 * setBinder call. Instances come from the static inflate and bind methods, which require the root
 * view's layout tag.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.SyncDisplayBinder;
import com.belretec.activity.config.WatchModelProvider;

public class FragmentSyncDisplayBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * The root view in slot 0, exposed publicly unlike the child bindings.
     */
    public final FrameLayout fragmentContents;
    /**
     * Named mboundView0 but holds the firmware-update-complete binding from slot 5; the other
     * child fields match their slot numbers.
     */
    private final LayoutFirmwareUpdateCompleteBinding mboundView0;
    private final LayoutSyncDisplayErrorBinding mboundView6;
    private final LayoutSyncDisplayFinalizingBinding mboundView4;
    private final LayoutSyncDisplayIntroBinding mboundView1;
    private final LayoutSyncDisplayProcessingBinding mboundView3;
    private final LayoutSyncDisplayStartBinding mboundView2;
    private SyncDisplayBinder mBinder;
    private Integer mContextProgress;
    /**
     * Bits: 1 binder, 2 progress, 4 provider, 8 full invalidation; -1 marks everything until the
     * constructor's invalidateAll sets it to 8.
     */
    private long mDirtyFlags = -1L;
    private WatchModelProvider mProvider;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[]{"layout_sync_display_intro", "layout_sync_display_start", "layout_sync_display_processing", "layout_sync_display_finalizing", "layout_firmware_update_complete", "layout_sync_display_error"}, new int[]{1, 2, 3, 4, 5, 6}, new int[]{R.layout.layout_sync_display_intro, R.layout.layout_sync_display_start, R.layout.layout_sync_display_processing, R.layout.layout_sync_display_finalizing, R.layout.layout_firmware_update_complete,
                R.layout.layout_sync_display_error});
        sViewsWithIds = null;
    }

    public FragmentSyncDisplayBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed-field slot, which setBinder fills through
        // updateRegistration(0, ...).
        super(bindingComponent, root, 1);
        // Slot 0 is the root FrameLayout and slots 1 to 6 are the included layouts in sIncludes
        // order.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.fragmentContents = (FrameLayout) bindings[0];
        this.fragmentContents.setTag(null);
        this.mboundView0 = (LayoutFirmwareUpdateCompleteBinding) bindings[5];
        setContainedBinding(this.mboundView0);
        this.mboundView6 = (LayoutSyncDisplayErrorBinding) bindings[6];
        setContainedBinding(this.mboundView6);
        this.mboundView4 = (LayoutSyncDisplayFinalizingBinding) bindings[4];
        setContainedBinding(this.mboundView4);
        this.mboundView1 = (LayoutSyncDisplayIntroBinding) bindings[1];
        setContainedBinding(this.mboundView1);
        this.mboundView3 = (LayoutSyncDisplayProcessingBinding) bindings[3];
        setContainedBinding(this.mboundView3);
        this.mboundView2 = (LayoutSyncDisplayStartBinding) bindings[2];
        setContainedBinding(this.mboundView2);
        setRootTag(root);
        // Schedules a first full pass so every child receives all three values, null or 0 if none
        // were set yet.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 8 makes every mask in executeBindings (9, 10 and 12) match, so all three
            // values are pushed again.
            this.mDirtyFlags = 8;
        }
        this.mboundView1.invalidateAll();
        this.mboundView2.invalidateAll();
        this.mboundView3.invalidateAll();
        this.mboundView4.invalidateAll();
        this.mboundView0.invalidateAll();
        this.mboundView6.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Own flags are checked first; when they are clear, a pending change in any child still
        // reports true.
        if (this.mboundView1.hasPendingBindings() ||
                this.mboundView2.hasPendingBindings() ||
                this.mboundView3.hasPendingBindings() ||
                this.mboundView4.hasPendingBindings() ||
                this.mboundView0.hasPendingBindings() ||
                this.mboundView6.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Variable ids 61, 18 and 3 select provider, progress and binder; an unknown id
            // returns false, and a value of the wrong type throws ClassCastException in the cast.
            case 61:
                setProvider((WatchModelProvider) variable);
                return true;
            case 18:
                setContextProgress((Integer) variable);
                return true;
            case 3:
                setBinder((SyncDisplayBinder) variable);
                return true;
            default:
                return false;
        }
    }

    /**
     * Null is accepted here and becomes 0 when executeBindings unboxes it.
     */
    public void setContextProgress(Integer ContextProgress) {
        this.mContextProgress = ContextProgress;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    public Integer getContextProgress() {
        return this.mContextProgress;
    }

    public void setProvider(WatchModelProvider Provider) {
        this.mProvider = Provider;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public WatchModelProvider getProvider() {
        return this.mProvider;
    }

    public void setBinder(SyncDisplayBinder Binder) {
        // Registers the new binder in observed slot 0, replacing any earlier one, so its change
        // notifications arrive in onFieldChange; passing null drops the registration.
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public SyncDisplayBinder getBinder() {
        return this.mBinder;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is observed, so every other local field id is ignored.
        switch (localFieldId) {
            case 0:
                return onChangeBinder((SyncDisplayBinder) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeBinder(SyncDisplayBinder Binder, int fieldId) {
        // Only field id 0 from the binder sets bit 1 and returns true, which lets the base class
        // request a rebind; other field ids leave the flags untouched.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot-and-clear under the lock: a setter or binder change arriving during the pass
        // sets its bit afresh for a later pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Integer contextProgress = this.mContextProgress;
        WatchModelProvider provider = this.mProvider;
        SyncDisplayBinder binder = this.mBinder;
        // Stays 0 unless the progress bit or full invalidation is set.
        int contextProgressSafeUnbox = 0;
        // Mask 10 = 2 | 8; DynamicUtil.safeUnbox turns a null progress into 0, so a fresh binding
        // with no progress passes 0 to the children.
        if ((10 & dirtyFlags) != 0) {
            contextProgressSafeUnbox = DynamicUtil.safeUnbox(contextProgress);
        }
        // Mask 9 = 1 | 8: set by setBinder, by a binder change through onChangeBinder, or by
        // invalidateAll.
        if ((9 & dirtyFlags) != 0) {
            this.mboundView1.setBinder(binder);
            this.mboundView2.setBinder(binder);
            this.mboundView3.setBinder(binder);
            this.mboundView4.setBinder(binder);
            this.mboundView0.setBinder(binder);
            this.mboundView6.setBinder(binder);
        }
        // The error layout (mboundView6) is left out; only the other five receive the progress
        // value.
        if ((10 & dirtyFlags) != 0) {
            this.mboundView1.setContextProgress(contextProgressSafeUnbox);
            this.mboundView2.setContextProgress(contextProgressSafeUnbox);
            this.mboundView3.setContextProgress(contextProgressSafeUnbox);
            this.mboundView4.setContextProgress(contextProgressSafeUnbox);
            this.mboundView0.setContextProgress(contextProgressSafeUnbox);
        }
        // Mask 12 = 4 | 8; after only setProvider the flags are 4, so this block runs while the
        // binder and progress blocks are skipped.
        if ((12 & dirtyFlags) != 0) {
            this.mboundView1.setProvider(provider);
            this.mboundView2.setProvider(provider);
            this.mboundView3.setProvider(provider);
            this.mboundView4.setProvider(provider);
            this.mboundView0.setProvider(provider);
            this.mboundView6.setProvider(provider);
        }
        // Runs whatever the flags were, so each child flushes its own pending work even if none of
        // the three values changed.
        executeBindingsOn(this.mboundView1);
        executeBindingsOn(this.mboundView2);
        executeBindingsOn(this.mboundView3);
        executeBindingsOn(this.mboundView4);
        executeBindingsOn(this.mboundView0);
        executeBindingsOn(this.mboundView6);
    }

    public static FragmentSyncDisplayBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSyncDisplayBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentSyncDisplayBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_sync_display, root, attachToRoot, bindingComponent);
    }

    public static FragmentSyncDisplayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSyncDisplayBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then checks the root's tag through bind.
        return bind(inflater.inflate(R.layout.fragment_sync_display, null, false), bindingComponent);
    }

    public static FragmentSyncDisplayBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSyncDisplayBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root whose tag equals this layout's tag string is accepted; a missing or
        // different tag throws RuntimeException naming the tag.
        if ("layout/fragment_sync_display_0".equals(view.getTag())) {
            return new FragmentSyncDisplayBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
