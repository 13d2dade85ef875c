/*
 * Connects the three-button sync dialog layout to a SyncSettingsDialogFragment through Android
 * data binding. setFragment stores the fragment and sets a dirty bit, and the framework later runs
 * executeBindings. That pass hands the fragment to one reusable click listener per button, and
 * each listener forwards its click to a different fragment method. A dirty-flag word, guarded by
 * the binding's own lock, records what changed between passes. The static inflate and bind methods
 * create instances, and bind accepts only a root view carrying this layout's tag.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belretec.connected.R;
import com.belretec.connected.functions.sync.SyncSettingsDialogFragment;

/**
 * Binds the sync settings choice: keep the watch's settings, keep the app's settings, or cancel;
 * each button calls the fragment.
 */
public class FragmentSyncSettingsDialogBinding extends ViewDataBinding {

    /**
     * There are no included layouts and no views found only by id, so mapBindings finds all four
     * views by their binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout mboundView0;
    private final Button mboundView1;
    private final Button mboundView2;
    private final Button mboundView3;
    private SyncSettingsDialogFragment mFragment;
    private OnClickListenerImpl mOnClickListenerImpl;
    private OnClickListenerImpl1 mOnClickListenerImpl1;
    private OnClickListenerImpl2 mOnClickListenerImpl2;
    /**
     * Dirty bits: 0x1 = fragment, 0x2 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentSyncSettingsDialogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root LinearLayout and slots 1 to 3 are the keep-watch, keep-app and cancel
        // buttons, in the order executeBindings wires them.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (Button) bindings[3];
        this.mboundView3.setTag(null);
        // The mapped views' tags are cleared above, and setRootTag then records this binding on
        // the root view.
        setRootTag(root);
        // Sets the full-refresh bit so the first pass wires the buttons even if setFragment is
        // never called; with a null fragment the buttons get null listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, because 0x2 alone already makes executeBindings rewire
            // everything.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until a pass clears the flags, and again after each
            // setFragment or invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 33 is accepted; any other id returns false and leaves the binding
        // unchanged.
        if (33 == variableId) {
            setFragment((SyncSettingsDialogFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(SyncSettingsDialogFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 33 are notified before a pass is scheduled; for example, after the
        // constructor's 0x2 the flags become 0x3 until executeBindings runs.
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public SyncSettingsDialogFragment getFragment() {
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
            // Snapshots and zeroes the flags under the lock, so a setFragment arriving during a
            // pass sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so all three listeners get the same fragment within this pass.
        SyncSettingsDialogFragment fragment = mFragment;
        // Mask 0x3 covers the fragment bit and the full-refresh bit; with flags 0 nothing is
        // rewired.
        if ((dirtyFlags & 0x3L) != 0) {
            // Each listener object is created on first use and then reused; setValue swaps in the
            // current fragment and returns null for a null fragment, which clears the button's
            // listener.
            this.mboundView1.setOnClickListener((mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(fragment));
            this.mboundView2.setOnClickListener((mOnClickListenerImpl1 == null ? (mOnClickListenerImpl1 = new OnClickListenerImpl1()) : mOnClickListenerImpl1).setValue(fragment));
            this.mboundView3.setOnClickListener((mOnClickListenerImpl2 == null ? (mOnClickListenerImpl2 = new OnClickListenerImpl2()) : mOnClickListenerImpl2).setValue(fragment));
        }
    }

    public static FragmentSyncSettingsDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSyncSettingsDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil returns the binding it builds for this layout, and the cast expects that
        // binding to be this class.
        return (FragmentSyncSettingsDialogBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_sync_settings_dialog, root, attachToRoot, bindingComponent);
    }

    public static FragmentSyncSettingsDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSyncSettingsDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then goes through bind and its tag check.
        return bind(inflater.inflate(R.layout.fragment_sync_settings_dialog, null, false), bindingComponent);
    }

    public static FragmentSyncSettingsDialogBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSyncSettingsDialogBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root with any other tag, including no tag, throws before any slot cast runs.
        if (!"layout/fragment_sync_settings_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSyncSettingsDialogBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private SyncSettingsDialogFragment value;

        public OnClickListenerImpl setValue(SyncSettingsDialogFragment value) {
            this.value = value;
            // Returning null for a null fragment makes the button drop this listener, so no button
            // dispatches to onClick while the value is null.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // This is the keep-watch button; Impl1 and Impl2 do the same for the keep-app and
            // cancel buttons.
            value.onKeepWatchSettings(arg0);
        }
    }

    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private SyncSettingsDialogFragment value;

        public OnClickListenerImpl1 setValue(SyncSettingsDialogFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onKeepAppSettings(arg0);
        }
    }

    public static class OnClickListenerImpl2 implements View.OnClickListener {
        private SyncSettingsDialogFragment value;

        public OnClickListenerImpl2 setValue(SyncSettingsDialogFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onCancel(arg0);
        }
    }
}
