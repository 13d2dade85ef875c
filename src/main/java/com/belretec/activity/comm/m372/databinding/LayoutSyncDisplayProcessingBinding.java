/*
 * Keeps the processing-page views in step with a SyncDisplayBinder and an integer context
 * progress. Setters and binder notifications only OR bits into mDirtyFlags and request a rebind.
 * executeBindings later takes a snapshot of those bits, clears them, and updates only the view
 * groups whose mask overlaps the snapshot. The binder is observed as local field 0, so its change
 * events return through onFieldChange and onChangeBinder as finer-grained bits. Instances come
 * from the static inflate or bind methods, which check the root's layout tag before the
 * constructor maps and casts the views.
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
 * Binds the processing page of a sync display. The page is shown only while the binder is in
 * PROCESSING mode. Dirty bits: 0x1 binder, 0x2 contextProgress, 0x4 binder.processingExplanation,
 * 0x8 binder.progress, 0x10 binder.progressMessage, 0x20 full refresh.
 */
public class LayoutSyncDisplayProcessingBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final Button cancelButton;
    public final ProgressBar contextProgressBar;
    private final LinearLayout mboundView0;
    public final TextView processingExplanation;
    public final TextView processingTitle;
    public final ProgressBar progressBar;
    public final TextView progressMessage;
    private SyncDisplayBinder mBinder;
    private int mContextProgress;
    private WatchModelProvider mProvider;
    /**
     * Created lazily on the first pass that has a non-null binder and reused afterwards; each pass
     * retargets it at the current binder.
     */
    private OnClickListenerImpl mBinderOnCancelClickedListener;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x20.
     */
    private long mDirtyFlags = -1L;

    /**
     * Builds the binding over an already inflated root. Views are fetched by slot, their lookup
     * tags are cleared, the root is tagged with this binding, and a full refresh is queued.
     */
    public LayoutSyncDisplayProcessingBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot: the binder is watched as local field 0.
        super(bindingComponent, root, 1);
        // Slots: 0 root, 1 context bar, 2 title, 3 explanation, 4 progress bar, 5 message, 6
        // cancel button.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // mapBindings located this view through its tag; once the field holds the view the tag is
        // no longer needed, so it is cleared.
        this.mboundView0.setTag(null);
        this.contextProgressBar = (ProgressBar) bindings[1];
        this.contextProgressBar.setTag(null);
        this.processingTitle = (TextView) bindings[2];
        this.processingTitle.setTag(null);
        this.processingExplanation = (TextView) bindings[3];
        this.processingExplanation.setTag(null);
        this.progressBar = (ProgressBar) bindings[4];
        this.progressBar.setTag(null);
        this.progressMessage = (TextView) bindings[5];
        this.progressMessage.setTag(null);
        this.cancelButton = (Button) bindings[6];
        this.cancelButton.setTag(null);
        // Attaches this binding to the root view so the data binding library can find the binding
        // from the view later.
        setRootTag(root);
        // Queues the first full pass; without it no view would be written until a setter marked
        // something dirty.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing is enough, because 0x20 is part of every mask in
            // executeBindings, so this one bit refreshes every view.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True right after construction, since invalidateAll leaves 0x20 set. False after a
            // pass until a setter or binder event sets a bit again.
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
                // The value is unboxed to int, so the object passed for id 18 must be a non-null
                // Integer. An object of the wrong type for its id fails the cast.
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
        // Watching the binder lets its own progress notifications reach onFieldChange.
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized (this) {
            // Bit 0x1 is in every binder mask of executeBindings (0x21, 0x25, 0x29, 0x31), so a
            // new binder re-reads all binder-driven views, not just visibility.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners of this binding object, with id 3, that its binder variable
        // changed; the rebind request then schedules the view update.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public SyncDisplayBinder getBinder() {
        return mBinder;
    }

    public void setContextProgress(int ContextProgress) {
        this.mContextProgress = ContextProgress;
        synchronized (this) {
            // Only mask 0x22 contains 0x2, so a new context progress rewrites just the context
            // bar.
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
        switch (localFieldId) {
            case 0:
                // Only slot 0 is registered, so a notification for any other slot reports no
                // change.
                return onChangeBinder((SyncDisplayBinder) object, fieldId);
        }
        return false;
    }

    private boolean onChangeBinder(SyncDisplayBinder Binder, int fieldId) {
        // 0 re-reads everything from the binder; 57, 59 and 60 refresh only their own view.
        long flag;
        // Example: the binder notifies field 59, giving 0x8. In executeBindings 0x8 & 0x29 is
        // non-zero, so the progress bar updates, while 0x8 & 0x21 is zero, so visibility, title
        // and cancel button are left as they were.
        switch (fieldId) {
            case 0:
                flag = 0x1L;
                break;
            case 57:
                flag = 0x4L;
                break;
            case 59:
                flag = 0x8L;
                break;
            case 60:
                flag = 0x10L;
                break;
            default:
                // Returning false tells the library nothing here depends on that field, so no
                // rebind is requested.
                return false;
        }
        synchronized (this) {
            mDirtyFlags |= flag;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing under the lock makes the snapshot atomic. A bit set by another
        // thread after this point survives for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SyncDisplayBinder binder = mBinder;
        int contextProgress = mContextProgress;
        // These defaults are what a null binder produces: page hidden, texts null, cancel click
        // detached, progress 0.
        int rootVisibility = View.GONE;
        int cancelVisibility = View.GONE;
        CharSequence title = null;
        CharSequence cancelText = null;
        CharSequence explanation = null;
        int progress = 0;
        String message = null;
        View.OnClickListener cancelListener = null;

        if ((dirtyFlags & 0x21L) != 0) {
            if (binder != null) {
                rootVisibility = binder.isProcessing() ? View.VISIBLE : View.GONE;
                cancelVisibility = binder.isCancelAllowed() ? View.VISIBLE : View.GONE;
                title = binder.getProcessingTitle();
                cancelText = binder.getCancelButtonText();
                // setValue points the shared listener at this binder and returns it; this line is
                // reached only with a non-null binder.
                cancelListener = ((mBinderOnCancelClickedListener == null) ? (mBinderOnCancelClickedListener = new OnClickListenerImpl()) : mBinderOnCancelClickedListener).setValue(binder);
            }
        }
        // Each read below runs when its own field bit, a binder change or a full refresh is in the
        // snapshot; with a null binder the default value is written instead.
        if ((dirtyFlags & 0x25L) != 0 && binder != null) {
            explanation = binder.getProcessingExplanation();
        }
        // The binder reports progress in thousandths, matching the bar's max of 1000.
        if ((dirtyFlags & 0x29L) != 0 && binder != null) {
            progress = binder.getProgress();
        }
        if ((dirtyFlags & 0x31L) != 0 && binder != null) {
            message = binder.getProgressMessage();
        }
        // Views are written only after every value is read, and each group uses the same mask that
        // guarded its read.
        if ((dirtyFlags & 0x21L) != 0) {
            this.mboundView0.setVisibility(rootVisibility);
            TextViewBindingAdapter.setText(this.processingTitle, title);
            TextViewBindingAdapter.setText(this.cancelButton, cancelText);
            this.cancelButton.setOnClickListener(cancelListener);
            this.cancelButton.setVisibility(cancelVisibility);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            // A context progress of 0 means the page is not part of a larger flow.
            this.contextProgressBar.setProgress(contextProgress);
            this.contextProgressBar.setVisibility(contextProgress > 0 ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.processingExplanation, explanation);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            this.progressBar.setProgress(progress);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.progressMessage, message);
        }
    }

    public static LayoutSyncDisplayProcessingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayProcessingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates under root, attaching only when attachToRoot is true, and returns the binding
        // created for the new view.
        return DataBindingUtil.<LayoutSyncDisplayProcessingBinding>inflate(inflater, R.layout.layout_sync_display_processing, root, attachToRoot, bindingComponent);
    }

    public static LayoutSyncDisplayProcessingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayProcessingBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_sync_display_processing, null, false), bindingComponent);
    }

    public static LayoutSyncDisplayProcessingBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayProcessingBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_sync_display_processing carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_sync_display_processing_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutSyncDisplayProcessingBinding(bindingComponent, view);
    }

    /**
     * Returns null for a null binder, so setOnClickListener detaches the click.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private SyncDisplayBinder value;

        public OnClickListenerImpl setValue(SyncDisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onCancelClicked(arg0);
        }
    }
}
