/*
 * Connects the countdown-timer-set fragment layout to its data: a root LinearLayout holds a
 * FrameLayout that includes four sub-layouts, each with its own binding. Each setter (except
 * setFragment) stores its value, sets a bit in mDirtyFlags and requests a rebind. executeBindings
 * later takes and clears those bits under a lock, forwards only the changed values to the included
 * bindings, and then runs their bindings. The binder is the only value observed, so its own change
 * events also set its bit. bind accepts a view only if it carries the expected layout tag.
 */
package com.belretec.activity.comm.m372.databinding;

import android.view.View;

public class FragmentCountdownTimerSetBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(6);
        // The four layouts included under binding index 1, the FrameLayout, are listed with their
        // names, their binding indices 2 to 5 and their layout resources; mapBindings uses this
        // table to create the child bindings.
        sIncludes.setIncludes(1, 
            new String[] {"layout_countdown_timer_set_time", "layout_timer_sending_command", "layout_timer_running", "layout_sync_display_error"},
            new int[] {2, 3, 4, 5},
            new int[] {com.belretec.activity.comm.m372.R.layout.layout_countdown_timer_set_time, com.belretec.activity.comm.m372.R.layout.layout_timer_sending_command, com.belretec.activity.comm.m372.R.layout.layout_timer_running, com.belretec.activity.comm.m372.R.layout.layout_sync_display_error});
        // No view outside the includes needs an id lookup, so the id table is null.
        sViewsWithIds = null;
    }
    // views
    public final android.widget.FrameLayout fragmentContents;
    private final android.widget.LinearLayout mboundView0;
    /**
     * mboundView1 to mboundView13 hold the included bindings for the set-time, sending-command,
     * running and sync-error layouts, taken from binding indices 2 to 5 in that order.
     */
    private final com.belretec.activity.comm.m372.databinding.LayoutCountdownTimerSetTimeBinding mboundView1;
    private final com.belretec.activity.comm.m372.databinding.LayoutTimerSendingCommandBinding mboundView11;
    private final com.belretec.activity.comm.m372.databinding.LayoutTimerRunningBinding mboundView12;
    private final com.belretec.activity.comm.m372.databinding.LayoutSyncDisplayErrorBinding mboundView13;
    // variables
    private String mTime;
    private com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment mFragment;
    private com.belretec.activity.config.WatchModelProvider mProvider;
    private com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment.DisplayBinder mBinder;
    private Integer mProgress;

    public FragmentCountdownTimerSetBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 1 reserves one observable slot, which setBinder uses as local field id 0.
        super(bindingComponent, root, 1);
        // Six bindings are mapped: index 0 is the root LinearLayout, 1 the FrameLayout, and 2 to 5
        // the included bindings.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.fragmentContents = (android.widget.FrameLayout) bindings[1];
        // The tag used to find this view during mapping is cleared once the view is held in a
        // field.
        this.fragmentContents.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.belretec.activity.comm.m372.databinding.LayoutCountdownTimerSetTimeBinding) bindings[2];
        setContainedBinding(this.mboundView1);
        this.mboundView11 = (com.belretec.activity.comm.m372.databinding.LayoutTimerSendingCommandBinding) bindings[3];
        setContainedBinding(this.mboundView11);
        this.mboundView12 = (com.belretec.activity.comm.m372.databinding.LayoutTimerRunningBinding) bindings[4];
        setContainedBinding(this.mboundView12);
        this.mboundView13 = (com.belretec.activity.comm.m372.databinding.LayoutSyncDisplayErrorBinding) bindings[5];
        setContainedBinding(this.mboundView13);
        setRootTag(root);
        // Marks flag 5 so that the first executeBindings forwards every value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 is part of every mask tested in executeBindings (0x21, 0x22, 0x28,
                // 0x30), so it alone forces all values to be forwarded; the child bindings are
                // invalidated separately.
                mDirtyFlags = 0x20L;
        }
        mboundView1.invalidateAll();
        mboundView11.invalidateAll();
        mboundView12.invalidateAll();
        mboundView13.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True if this binding or any included binding still has changes to apply; this
            // binding's own flags are read under the lock first.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        if (mboundView12.hasPendingBindings()) {
            return true;
        }
        if (mboundView13.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Each known id calls its setter and returns true; any other id returns false so the
        // caller can tell that the variable does not belong to this layout.
        boolean variableSet = true;
        switch(variableId) {
            case 83 :
                setTime((String) variable);
                return true;
            case 33 :
                setFragment((com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment) variable);
                return true;
            case 61 :
                setProvider((com.belretec.activity.config.WatchModelProvider) variable);
                return true;
            case 3 :
                setBinder((com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment.DisplayBinder) variable);
                return true;
            case 59 :
                setProgress((Integer) variable);
                return true;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setTime(String Time) {
        this.mTime = Time;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // The same id that setVariable uses is reported here, so observers of this binding see
        // which variable changed.
        notifyPropertyChanged(83);
        super.requestRebind();
    }
    public String getTime() {
        return this.mTime;
    }
    public void setFragment(com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment Fragment) {
        // Only stores the reference; no dirty bit or rebind follows, and executeBindings never
        // reads it.
        this.mFragment = Fragment;
    }
    public com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment getFragment() {
        return this.mFragment;
    }
    public void setProvider(com.belretec.activity.config.WatchModelProvider Provider) {
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }
    public com.belretec.activity.config.WatchModelProvider getProvider() {
        return this.mProvider;
    }
    public void setBinder(com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment.DisplayBinder Binder) {
        // Registers the binder as observable slot 0 so its change events reach onFieldChange; a
        // later binder replaces the earlier registration.
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment.DisplayBinder getBinder() {
        return this.mBinder;
    }
    public void setProgress(Integer Progress) {
        this.mProgress = Progress;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }
    public Integer getProgress() {
        return this.mProgress;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the binder, is observed; events from any other slot are ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeBinder((com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment.DisplayBinder) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBinder(com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment.DisplayBinder Binder, int fieldId) {
        switch (fieldId) {
            // Field id 0 from the binder sets bit 0 and reports a change; any other field id
            // returns false.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared in one locked step, so a setter that runs during binding
        // sets a fresh bit and gets another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String time = mTime;
        int androidDatabindingDynamicUtilSafeUnboxProgress = 0;
        com.belretec.activity.config.WatchModelProvider provider = mProvider;
        com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment.DisplayBinder binder = mBinder;
        java.lang.Integer progress = mProgress;

        if ((dirtyFlags & 0x30L) != 0) {
            // safeUnbox turns a null progress into 0 before it reaches the sending-command layout.
            androidDatabindingDynamicUtilSafeUnboxProgress = android.databinding.DynamicUtil.safeUnbox(progress);
        }
        // Example: after setProgress alone, only 0x10 is set; 0x10 & 0x21, 0x10 & 0x28 and 0x10 &
        // 0x22 are all 0, but 0x10 & 0x30 is not, so only mboundView11 receives the new progress.
        if ((dirtyFlags & 0x21L) != 0) {
            this.mboundView1.setBinder(binder);
            this.mboundView11.setBinder(binder);
            this.mboundView12.setBinder(binder);
            this.mboundView13.setBinder(binder);
        }
        // The provider goes to all four included layouts, like the binder.
        if ((dirtyFlags & 0x28L) != 0) {
            this.mboundView1.setProvider(provider);
            this.mboundView11.setProvider(provider);
            this.mboundView12.setProvider(provider);
            this.mboundView13.setProvider(provider);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // Progress is needed only by the sending-command layout, and time only by the running
            // layout.
            this.mboundView11.setProgress(androidDatabindingDynamicUtilSafeUnboxProgress);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.mboundView12.setTime(time);
        }
        // The child bindings apply their own pending changes after receiving values, even when no
        // bit was set here.
        executeBindingsOn(mboundView1);
        executeBindingsOn(mboundView11);
        executeBindingsOn(mboundView12);
        executeBindingsOn(mboundView13);
    }

    public static FragmentCountdownTimerSetBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Overloads without a component use the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentCountdownTimerSetBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentCountdownTimerSetBinding>inflate(inflater, com.belretec.activity.comm.m372.R.layout.fragment_countdown_timer_set, root, attachToRoot, bindingComponent);
    }
    public static FragmentCountdownTimerSetBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentCountdownTimerSetBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and goes through bind, so the root tag check still applies.
        return bind(inflater.inflate(com.belretec.activity.comm.m372.R.layout.fragment_countdown_timer_set, null, false), bindingComponent);
    }
    public static FragmentCountdownTimerSetBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentCountdownTimerSetBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view inflated from a different layout, or one with a null tag, fails this check and
        // raises RuntimeException.
        if (!"layout/fragment_countdown_timer_set_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentCountdownTimerSetBinding(bindingComponent, view);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): binder
        flag 1 (0x2L): time
        flag 3 (0x8L): provider
        flag 4 (0x10L): progress
        flag 5 (0x20L): null
    flag mapping end*/
}
