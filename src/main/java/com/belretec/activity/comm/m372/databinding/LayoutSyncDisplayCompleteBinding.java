/*
 * Drives the sync complete page from a SyncDisplayBinder and a separate context progress value.
 * Each setter stores its value, ORs a dirty bit and requests a rebind. The binder is registered as
 * an observed object, and onFieldChange turns its notices into bits: a whole-object change
 * re-reads every binder text, while its field 15 re-reads only the title. executeBindings swaps
 * the bits out under the lock and runs three blocks guarded by masks, so the body texts, the title
 * and the progress bar update independently.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.SyncDisplayBinder;
import com.belretec.activity.config.WatchModelProvider;

/**
 * Binds the complete page of a sync display. The page is shown only while the binder is in
 * COMPLETE mode. Dirty bits: 0x1 binder, 0x2 contextProgress, 0x4 binder.completeTitle, 0x8 full
 * refresh.
 */
public class LayoutSyncDisplayCompleteBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final TextView completeDetails;
    public final TextView completeInstructionDetails;
    public final TextView completeSubTitle;
    public final TextView completeTitle;
    public final ProgressBar contextProgressBar;
    public final Button finishedButton;
    private final LinearLayout mboundView0;
    private SyncDisplayBinder mBinder;
    private int mContextProgress;
    private WatchModelProvider mProvider;
    private OnClickListenerImpl mBinderOnFinishedClickedListener;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x8.
     */
    private long mDirtyFlags = -1L;

    public LayoutSyncDisplayCompleteBinding(DataBindingComponent bindingComponent, View root) {
        // One observed object: the binder, registered at slot 0 by setBinder.
        super(bindingComponent, root, 1);
        // Slots: 0 root, 1 context bar, 2 title, 3 subtitle, 4 details, 5 instruction details, 6
        // finished button.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Binding tags are cleared once mapping has read them.
        this.mboundView0.setTag(null);
        this.contextProgressBar = (ProgressBar) bindings[1];
        this.contextProgressBar.setTag(null);
        this.completeTitle = (TextView) bindings[2];
        this.completeTitle.setTag(null);
        this.completeSubTitle = (TextView) bindings[3];
        this.completeSubTitle.setTag(null);
        this.completeDetails = (TextView) bindings[4];
        this.completeDetails.setTag(null);
        this.completeInstructionDetails = (TextView) bindings[5];
        this.completeInstructionDetails.setTag(null);
        this.finishedButton = (Button) bindings[6];
        this.finishedButton.setTag(null);
        // Lets DataBindingUtil find this binding from the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is in every mask in executeBindings, so the first bind and any later
            // invalidateAll re-read everything.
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
        switch (variableId) {
            // 3 binder, 18 contextProgress, 61 provider. Any other id returns false.
            case 3:
                setBinder((SyncDisplayBinder) variable);
                return true;
            case 18:
                // Unboxed here, so a null Integer throws NullPointerException.
                setContextProgress((Integer) variable);
                return true;
            case 61:
                setProvider((WatchModelProvider) variable);
                return true;
            default:
                return false;
        }
    }

    public void setBinder(SyncDisplayBinder Binder) {
        // Stops listening to any previous binder and starts listening to this one. Its notices
        // then reach onFieldChange with localFieldId 0.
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
        this.mContextProgress = ContextProgress;
        synchronized (this) {
            // This bit reaches only the progress bar block.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    public int getContextProgress() {
        return mContextProgress;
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
        // Slot 0 is the only observed object, so any other slot is ignored.
        if (localFieldId != 0) {
            return false;
        }
        // 0 re-reads everything from the binder; 15 refreshes only the title.
        long flag;
        switch (fieldId) {
            case 0:
                flag = 0x1L;
                break;
            case 15:
                // For example, a field-15 notice leaves 0x4. Then 0x4 & 0x9 is 0, 0x4 & 0xd is 4
                // and 0x4 & 0xa is 0, so only the title is re-read and set.
                flag = 0x4L;
                break;
            default:
                return false;
        }
        synchronized (this) {
            mDirtyFlags |= flag;
        }
        // Returning true tells the base class to schedule a rebind.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SyncDisplayBinder binder = mBinder;
        int contextProgress = mContextProgress;
        // These are the defaults when no binder is set: page GONE, all texts cleared, and so the
        // three body texts hidden, and the finished button detached.
        int rootVisibility = View.GONE;
        CharSequence title = null;
        CharSequence subTitle = null;
        CharSequence details = null;
        CharSequence instructionDetails = null;
        View.OnClickListener finishedListener = null;

        // 0x9 is the binder bit plus full refresh. The title is not read here because it has its
        // own block.
        if ((dirtyFlags & 0x9L) != 0) {
            if (binder != null) {
                rootVisibility = binder.isComplete() ? View.VISIBLE : View.GONE;
                subTitle = binder.getCompleteSubTitle();
                details = binder.getCompleteDetails();
                instructionDetails = binder.getCompleteInstructionDetails();
                finishedListener = ((mBinderOnFinishedClickedListener == null) ? (mBinderOnFinishedClickedListener = new OnClickListenerImpl()) : mBinderOnFinishedClickedListener).setValue(binder);
            }
            this.mboundView0.setVisibility(rootVisibility);
            TextViewBindingAdapter.setText(this.completeSubTitle, subTitle);
            // Empty texts are hidden so the page closes up around the ones that are set.
            this.completeSubTitle.setVisibility(subTitle == null || subTitle.length() == 0 ? View.GONE : View.VISIBLE);
            TextViewBindingAdapter.setText(this.completeDetails, details);
            // For example, details of null or "" give GONE, while any text of length 1 or more is
            // shown.
            this.completeDetails.setVisibility(details == null || details.length() == 0 ? View.GONE : View.VISIBLE);
            TextViewBindingAdapter.setText(this.completeInstructionDetails, instructionDetails);
            this.completeInstructionDetails.setVisibility(instructionDetails == null || instructionDetails.length() == 0 ? View.GONE : View.VISIBLE);
            // A null listener leaves the button unwired when there is no binder.
            this.finishedButton.setOnClickListener(finishedListener);
        }
        // 0xd holds the binder, title and full bits, so the title is re-read on any binder change
        // as well as on its own field notice.
        if ((dirtyFlags & 0xdL) != 0) {
            if (binder != null) {
                title = binder.getCompleteTitle();
            }
            // Unlike the three body texts, the title stays visible when it is empty.
            TextViewBindingAdapter.setText(this.completeTitle, title);
        }
        // 0xa is the progress bit plus full refresh.
        if ((dirtyFlags & 0xaL) != 0) {
            this.contextProgressBar.setProgress(contextProgress);
            // A progress of 0 or below hides the bar. A progress of 25 shows it with 25 set.
            this.contextProgressBar.setVisibility(contextProgress > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public static LayoutSyncDisplayCompleteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayCompleteBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, attaches it to root only when asked, and returns
        // the binding for its root.
        return DataBindingUtil.<LayoutSyncDisplayCompleteBinding>inflate(inflater, R.layout.layout_sync_display_complete, root, attachToRoot, bindingComponent);
    }

    public static LayoutSyncDisplayCompleteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayCompleteBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_sync_display_complete, null, false), bindingComponent);
    }

    public static LayoutSyncDisplayCompleteBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayCompleteBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_sync_display_complete carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_sync_display_complete_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutSyncDisplayCompleteBinding(bindingComponent, view);
    }

    /**
     * Finished-button listener. setValue returns null for a null binder, so the button ends with
     * no listener.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private SyncDisplayBinder value;

        public OnClickListenerImpl setValue(SyncDisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards the clicked view unchanged.
            this.value.onFinishedClicked(arg0);
        }
    }
}
