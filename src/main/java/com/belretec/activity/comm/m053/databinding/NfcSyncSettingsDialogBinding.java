package com.belretec.activity.comm.m053.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belretec.activity.comm.m053.R;

/**
 * Binding for the NFC sync settings choice: keep the app's settings or keep the watch's. The
 * layout declares no variables; the two choices are found by id.
 */
public class NfcSyncSettingsDialogBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.keepAppSettingsButton, 1);
        sViewsWithIds.put(R.id.keepWatchSettingsButton, 2);
    }

    public final LinearLayout keepAppSettingsButton;
    public final LinearLayout keepWatchSettingsButton;
    private final LinearLayout mboundView0;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x1.
     */
    private long mDirtyFlags = -1L;

    public NfcSyncSettingsDialogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots: 0 root, 1 keep app, 2 keep watch.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.keepAppSettingsButton = (LinearLayout) bindings[1];
        this.keepWatchSettingsButton = (LinearLayout) bindings[2];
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
        // No variables are declared, so every id is refused.
        return false;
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

    public static NfcSyncSettingsDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static NfcSyncSettingsDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<NfcSyncSettingsDialogBinding>inflate(inflater, R.layout.nfc_sync_settings_dialog, root, attachToRoot, bindingComponent);
    }

    public static NfcSyncSettingsDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static NfcSyncSettingsDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.nfc_sync_settings_dialog, null, false), bindingComponent);
    }

    public static NfcSyncSettingsDialogBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static NfcSyncSettingsDialogBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from nfc_sync_settings_dialog carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/nfc_sync_settings_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new NfcSyncSettingsDialogBinding(bindingComponent, view);
    }
}
