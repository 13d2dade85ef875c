/*
 * Keeps the start-page views in step with a SyncDisplayBinder and an integer context progress, and
 * leaves the instructions image to the owner. Setters and the binder's whole-object change event
 * set bits in mDirtyFlags and request a rebind. executeBindings takes a snapshot of those bits,
 * clears them, and rewrites either the binder-driven group or the context bar. Unlike the
 * processing page, there are no per-property binder bits, so any binder change rewrites
 * visibility, title and cancel button together. Instances come from the static inflate or bind
 * methods, which reject a root that lacks this layout's tag.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.SyncDisplayBinder;
import com.belretec.activity.config.WatchModelProvider;

/**
 * Binds the start page of a sync display, which asks the user to put the watch in sync mode. The
 * page is shown only while the binder is in START mode. The owner fills syncInstructionsImage
 * itself. Dirty bits: 0x1 binder, 0x2 contextProgress, 0x4 full refresh.
 */
public class LayoutSyncDisplayStartBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that have no binding expression but still need a field; mapBindings puts the
     * view with each id into the given slot.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        // The instructions image has no bound value; it is found by id at slot 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.syncInstructionsImage, 4);
    }

    public final Button cancelButton;
    public final ProgressBar contextProgressBar;
    private final LinearLayout mboundView0;
    public final ImageView syncInstructionsImage;
    public final TextView syncTitle;
    private SyncDisplayBinder mBinder;
    private int mContextProgress;
    private WatchModelProvider mProvider;
    /**
     * Created lazily on the first pass that has a non-null binder, then reused and retargeted at
     * the current binder each pass.
     */
    private OnClickListenerImpl mBinderOnCancelClickedListener;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x4.
     */
    private long mDirtyFlags = -1L;

    /**
     * Maps the five slots, clears the lookup tags of the bound views, tags the root with this
     * binding and queues a full refresh.
     */
    public LayoutSyncDisplayStartBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Slots: 0 root, 1 context bar, 2 title, 3 cancel, 4 instructions image.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.contextProgressBar = (ProgressBar) bindings[1];
        this.contextProgressBar.setTag(null);
        this.syncTitle = (TextView) bindings[2];
        this.syncTitle.setTag(null);
        this.cancelButton = (Button) bindings[3];
        this.cancelButton.setTag(null);
        // Its tag is left as is, since this view was found by id through sViewsWithIds and not
        // through a binding tag.
        this.syncInstructionsImage = (ImageView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is in both masks of executeBindings (0x5 and 0x6), so this single bit refreshes
            // every bound view.
            mDirtyFlags = 0x4L;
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
                // The value is unboxed to int, so id 18 needs a non-null Integer; a wrong type for
                // any id fails the cast.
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
        // Observes the new binder as field 0 in place of any earlier one, so its change events
        // reach onFieldChange.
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
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        // Only mask 0x6 contains 0x2, so this rewrites just the context bar.
        super.requestRebind();
    }

    public int getContextProgress() {
        return mContextProgress;
    }

    /**
     * Stores the provider without marking anything dirty. The owner sets the instructions image
     * from the provider itself.
     */
    public void setProvider(WatchModelProvider Provider) {
        this.mProvider = Provider;
    }

    public WatchModelProvider getProvider() {
        return mProvider;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a whole-object notification (field id 0) from the binder counts. A notification for
        // a single property returns false and requests no rebind, so it alone does not update this
        // page.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The snapshot and clear happen together under the lock, so a bit set after this point
            // is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SyncDisplayBinder binder = mBinder;
        int contextProgress = mContextProgress;
        // These defaults are what a null binder produces: page hidden, texts null, cancel click
        // detached.
        int rootVisibility = View.GONE;
        int cancelVisibility = View.GONE;
        CharSequence title = null;
        CharSequence cancelText = null;
        View.OnClickListener cancelListener = null;

        // Example: setBinder sets 0x1, and 0x1 & 0x5 is non-zero, so this block runs. A later
        // setContextProgress sets only 0x2, which fails this mask and passes 0x6.
        if ((dirtyFlags & 0x5L) != 0) {
            if (binder != null) {
                rootVisibility = binder.isStart() ? View.VISIBLE : View.GONE;
                cancelVisibility = binder.isCancelAllowed() ? View.VISIBLE : View.GONE;
                title = binder.getSyncTitle();
                cancelText = binder.getCancelButtonText();
                cancelListener = ((mBinderOnCancelClickedListener == null) ? (mBinderOnCancelClickedListener = new OnClickListenerImpl()) : mBinderOnCancelClickedListener).setValue(binder);
            }
            // The writes sit inside the mask check but outside the null check, so a null binder
            // still hides the page and clears the title, button text and click.
            this.mboundView0.setVisibility(rootVisibility);
            TextViewBindingAdapter.setText(this.syncTitle, title);
            TextViewBindingAdapter.setText(this.cancelButton, cancelText);
            this.cancelButton.setOnClickListener(cancelListener);
            this.cancelButton.setVisibility(cancelVisibility);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.contextProgressBar.setProgress(contextProgress);
            // Any value of 0 or below hides the bar; for example 2 shows it with progress 2.
            this.contextProgressBar.setVisibility(contextProgress > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public static LayoutSyncDisplayStartBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayStartBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates under root, attaching only when attachToRoot is true, and returns the binding
        // created for the new view.
        return DataBindingUtil.<LayoutSyncDisplayStartBinding>inflate(inflater, R.layout.layout_sync_display_start, root, attachToRoot, bindingComponent);
    }

    public static LayoutSyncDisplayStartBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayStartBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_sync_display_start, null, false), bindingComponent);
    }

    public static LayoutSyncDisplayStartBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayStartBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_sync_display_start carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_sync_display_start_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutSyncDisplayStartBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private SyncDisplayBinder value;

        public OnClickListenerImpl setValue(SyncDisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards the click to the binder stored by the last setValue; setValue is only
            // called here with a non-null binder.
            this.value.onCancelClicked(arg0);
        }
    }
}
