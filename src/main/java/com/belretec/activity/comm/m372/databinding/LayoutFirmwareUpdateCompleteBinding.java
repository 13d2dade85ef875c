/*
 * Connects the firmware update complete layout to a SyncDisplayBinder, an int progress value and a
 * WatchModelProvider. Each setter records its value, raises its own dirty bit and requests a
 * rebind. executeBindings later takes and clears the bits and updates only the views whose inputs
 * changed, using separate masks for the binder views and the progress bar. The binder is observed
 * as local field 0, so its property changes return through onFieldChange. The finish button
 * reaches the binder through one reused listener holder.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.SyncDisplayBinder;
import com.belretec.activity.config.WatchModelProvider;

/**
 * Binds the firmware update complete page, shown while the binder is in COMPLETE mode: title, sub
 * title, details and instructions, and a button that finishes. The binder is observed, so each change
 * rebinds.
 */
public class LayoutFirmwareUpdateCompleteBinding extends ViewDataBinding {

    /**
     * No included layouts and no views found by id alone, so all seven views come from binding
     * tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout mboundView0;
    private final ProgressBar mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;
    private final TextView mboundView5;
    private final Button mboundView6;
    private SyncDisplayBinder mBinder;
    /**
     * A plain int, so it starts at 0 and the progress bar stays hidden until a positive value is
     * set.
     */
    private int mContextProgress;
    private WatchModelProvider mProvider;
    private OnClickListenerImpl mOnClickListenerImpl;
    /**
     * Dirty bits: 0x1 = binder, 0x2 = contextProgress, 0x4 = provider, 0x8 = full refresh.
     */
    private long mDirtyFlags = -1L;

    /**
     * The 1 is the number of observable fields; only the binder, at index 0, uses it.
     */
    public LayoutFirmwareUpdateCompleteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ProgressBar) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (Button) bindings[6];
        this.mboundView6.setTag(null);
        setRootTag(root);
        // The full-refresh bit is in both masks of executeBindings, so the first pass fills every
        // view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, dropping pending bits; 0x8 alone still matches both masks.
            mDirtyFlags = 0x8L;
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
        if (3 == variableId) {
            setBinder((SyncDisplayBinder) variable);
        } else if (18 == variableId) {
            setContextProgress((Integer) variable);
        } else if (61 == variableId) {
            setProvider((WatchModelProvider) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setBinder(SyncDisplayBinder Binder) {
        // Re-registering field 0 stops observation of any previous binder.
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public SyncDisplayBinder getBinder() {
        return mBinder;
    }

    public void setContextProgress(int ContextProgress) {
        // Raises only 0x2, so the next pass updates the progress bar and skips the texts and the
        // button.
        this.mContextProgress = ContextProgress;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    public int getContextProgress() {
        return mContextProgress;
    }

    public void setProvider(WatchModelProvider Provider) {
        // Stored but not registered for observation, unlike the binder.
        this.mProvider = Provider;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public WatchModelProvider getProvider() {
        return mProvider;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any property change of an observed variable rebinds what reads it.
        switch (localFieldId) {
            case 0:
                synchronized (this) {
                    // Field 0 is the binder; returning true asks for a rebind.
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Swaps the bits under the lock, so a setter running during the view updates leaves a new
        // bit and triggers another pass instead of being cleared.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SyncDisplayBinder binder = mBinder;
        int contextProgress = mContextProgress;
        WatchModelProvider provider = mProvider;
        // 0x9 is binder or full refresh. Example: a binder change sets 0x1, and 0x1 & 0x9 = 0x1,
        // so the page rebinds; a progress change sets 0x2, and 0x2 & 0x9 = 0, so it does not.
        if ((dirtyFlags & 0x9L) != 0) {
            // A null binder counts as not complete, which lets the getter calls below skip null
            // checks.
            boolean complete = binder != null && binder.isComplete();
            this.mboundView0.setVisibility(complete ? View.VISIBLE : View.GONE);
            // The texts are read only while the page shows.
            if (complete) {
                this.mboundView2.setText(binder.getCompleteTitle());
                this.mboundView3.setText(binder.getCompleteSubTitle());
                this.mboundView4.setText(binder.getCompleteDetails());
                this.mboundView5.setText(binder.getCompleteInstructionDetails());
            }
            // With a null binder setValue returns null and the button loses its listener, so a
            // click never reaches a null binder.
            this.mboundView6.setOnClickListener((mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(binder));
        }
        // 0xa is contextProgress or full refresh. Example: setContextProgress(40) leaves 0x2, and
        // 0x2 & 0xa = 0x2, so the bar gets 40 and shows; a later 0 or a negative value hides it.
        if ((dirtyFlags & 0xaL) != 0) {
            this.mboundView1.setProgress(contextProgress);
            this.mboundView1.setVisibility((contextProgress > 0) ? View.VISIBLE : View.GONE);
        }
    }

    public static LayoutFirmwareUpdateCompleteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFirmwareUpdateCompleteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil picks this binding class for the layout, which the cast relies on.
        return (LayoutFirmwareUpdateCompleteBinding) DataBindingUtil.inflate(inflater, R.layout.layout_firmware_update_complete, root, attachToRoot, bindingComponent);
    }

    public static LayoutFirmwareUpdateCompleteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFirmwareUpdateCompleteBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach; the caller places the root itself.
        return bind(inflater.inflate(R.layout.layout_firmware_update_complete, null, false), bindingComponent);
    }

    public static LayoutFirmwareUpdateCompleteBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFirmwareUpdateCompleteBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root from another layout carries a different tag and is rejected before the
        // constructor's casts run.
        if (!"layout/layout_firmware_update_complete_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutFirmwareUpdateCompleteBinding(bindingComponent, view);
    }

    /**
     * Installed on the finish button, mboundView6; it holds the binder from the last bind and is
     * reused across binds.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private SyncDisplayBinder value;

        public OnClickListenerImpl setValue(SyncDisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onFinishedClicked(arg0);
        }
    }
}
