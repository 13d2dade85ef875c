/*
 * Keeps the error page of a sync display in step with a SyncDisplayBinder. setBinder and change
 * notifications from the observed binder set bits in a shared dirty word. requestRebind then
 * schedules executeBindings, which reads the binder and writes text, visibility and click handlers
 * to the root and its seven child views. The dirty word is read and written only inside
 * synchronized blocks, because setters, notifications and the binding pass all use it. Bindings
 * come from bind or inflate, which check the root tag before the constructor maps views, and three
 * nested listeners pass button clicks on to the binder.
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
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.SyncDisplayBinder;
import com.belretec.activity.config.WatchModelProvider;

/**
 * Binds the error page of a sync display. The page is shown only while the binder is in ABORT
 * mode. Get Help shows for a failure, Retry is hidden for a fatal error, and the extra info shows
 * when the binder flags an error. Dirty bits: 0x1 binder, 0x2 binder.errorExtraInfo, 0x4 full
 * refresh.
 */
public class LayoutSyncDisplayErrorBinding extends ViewDataBinding {
    /**
     * There are no included layouts and no views mapped by id alone, so mapBindings fills every
     * slot from the layout's binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final TextView errorDetails;
    public final TextView errorExplanation;
    public final TextView errorExtraInfo;
    public final TextView errorTitle;
    public final Button finishedButton;
    public final Button getHelpButton;
    private final LinearLayout mboundView0;
    public final Button retryButton;
    private SyncDisplayBinder mBinder;
    private WatchModelProvider mProvider;
    /**
     * Created on the first pass that has a non-null binder and reused after that; each pass points
     * them at the current binder through setValue.
     */
    private OnClickListenerImpl mBinderOnGetHelpClickedListener;
    private OnClickListenerImpl1 mBinderOnRetryClickedListener;
    private OnClickListenerImpl2 mBinderOnFinishedClickedListener;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x4.
     */
    private long mDirtyFlags = -1L;

    public LayoutSyncDisplayErrorBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot, slot 0, which setBinder fills with the binder.
        super(bindingComponent, root, 1);
        // Slots: 0 root, 1 title, 2 explanation, 3 details, 4 extra info, 5 get help, 6 retry, 7
        // finished.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Each mapped view's binding tag is cleared once its slot is filled; setRootTag below then
        // links the root to this binding.
        this.mboundView0.setTag(null);
        this.errorTitle = (TextView) bindings[1];
        this.errorTitle.setTag(null);
        this.errorExplanation = (TextView) bindings[2];
        this.errorExplanation.setTag(null);
        this.errorDetails = (TextView) bindings[3];
        this.errorDetails.setTag(null);
        this.errorExtraInfo = (TextView) bindings[4];
        this.errorExtraInfo.setTag(null);
        this.getHelpButton = (Button) bindings[5];
        this.getHelpButton.setTag(null);
        this.retryButton = (Button) bindings[6];
        this.retryButton.setTag(null);
        this.finishedButton = (Button) bindings[7];
        this.finishedButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs because the full-refresh bit alone passes both masks in
            // executeBindings (0x4 & 0x5 and 0x4 & 0x7 are non-zero), so any other pending bits
            // would add nothing.
            mDirtyFlags = 0x4L;
        }
        // requestRebind schedules executeBindings rather than running it at once, so several
        // changes in a row share one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a pass is still owed; executeBindings resets the word to 0.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true only for ids this layout uses; a value of the wrong type throws
        // ClassCastException at the cast.
        switch (variableId) {
            // 3 binder, 61 provider. Any other id returns false.
            case 3:
                setBinder((SyncDisplayBinder) variable);
                return true;
            case 61:
                setProvider((WatchModelProvider) variable);
                return true;
            default:
                return false;
        }
    }

    public void setBinder(SyncDisplayBinder Binder) {
        // Moves observation to the new binder and drops any earlier one, so later notifications
        // from it reach onFieldChange under local field id 0; a null binder just ends observation.
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized (this) {
            // 0x1 passes both masks in executeBindings, so a new binder refreshes every view,
            // extra info included.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on this binding that its binder property, id 3, changed.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public SyncDisplayBinder getBinder() {
        return mBinder;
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
        if (localFieldId != 0) {
            return false;
        }
        // 0 re-reads everything from the binder; 24 refreshes only the extra info text.
        long flag;
        switch (fieldId) {
            case 0:
                flag = 0x1L;
                break;
            case 24:
                flag = 0x2L;
                break;
            default:
                return false;
        }
        synchronized (this) {
            mDirtyFlags |= flag;
        }
        // Returning true makes the base class request a rebind for the bit just set.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copies and clears the flags in one locked step, so a change that lands during this pass
        // sets fresh bits and gets its own pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SyncDisplayBinder binder = mBinder;
        // Defaults for a null binder: the page, extra info, Get Help and Retry are gone, every
        // text is cleared and every click handler is removed.
        int rootVisibility = View.GONE;
        int extraInfoVisibility = View.GONE;
        int getHelpVisibility = View.GONE;
        int retryVisibility = View.GONE;
        CharSequence title = null;
        CharSequence explanation = null;
        CharSequence details = null;
        CharSequence extraInfo = null;
        View.OnClickListener getHelpListener = null;
        View.OnClickListener retryListener = null;
        View.OnClickListener finishedListener = null;

        // 0x5 covers a new binder, a binder-wide change or a full refresh. For example, a field-0
        // notification sets 0x1, and 0x1 & 0x5 = 0x1, so this block runs.
        if ((dirtyFlags & 0x5L) != 0) {
            if (binder != null) {
                rootVisibility = binder.isAbort() ? View.VISIBLE : View.GONE;
                extraInfoVisibility = binder.getIsError() ? View.VISIBLE : View.GONE;
                getHelpVisibility = binder.isFailure() ? View.VISIBLE : View.GONE;
                retryVisibility = binder.isFatal() ? View.GONE : View.VISIBLE;
                title = binder.getErrorTitle();
                explanation = binder.getErrorExplanation();
                details = binder.getErrorDetails();
                // Each listener is built once and then repointed; setValue returns the listener
                // itself here because binder is non-null.
                getHelpListener = ((mBinderOnGetHelpClickedListener == null) ? (mBinderOnGetHelpClickedListener = new OnClickListenerImpl()) : mBinderOnGetHelpClickedListener).setValue(binder);
                retryListener = ((mBinderOnRetryClickedListener == null) ? (mBinderOnRetryClickedListener = new OnClickListenerImpl1()) : mBinderOnRetryClickedListener).setValue(binder);
                finishedListener = ((mBinderOnFinishedClickedListener == null) ? (mBinderOnFinishedClickedListener = new OnClickListenerImpl2()) : mBinderOnFinishedClickedListener).setValue(binder);
            }
            // These writes run whether or not the binder is null, so a null binder hides and
            // clears the views instead of leaving stale content.
            this.mboundView0.setVisibility(rootVisibility);
            TextViewBindingAdapter.setText(this.errorTitle, title);
            TextViewBindingAdapter.setText(this.errorExplanation, explanation);
            TextViewBindingAdapter.setText(this.errorDetails, details);
            this.errorExtraInfo.setVisibility(extraInfoVisibility);
            this.getHelpButton.setOnClickListener(getHelpListener);
            this.getHelpButton.setVisibility(getHelpVisibility);
            this.retryButton.setOnClickListener(retryListener);
            this.retryButton.setVisibility(retryVisibility);
            this.finishedButton.setOnClickListener(finishedListener);
        }
        // 0x7 adds the extra-info bit. A field-24 notification sets only 0x2, which fails the test
        // above (0x2 & 0x5 = 0) but passes this one, so only the extra info text is rewritten.
        if ((dirtyFlags & 0x7L) != 0) {
            if (binder != null) {
                extraInfo = binder.getErrorExtraInfo();
            }
            TextViewBindingAdapter.setText(this.errorExtraInfo, extraInfo);
        }
    }

    public static LayoutSyncDisplayErrorBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil inflates the layout, adds it to root when attachToRoot is true, and builds
     * this binding from the inflated root.
     */
    public static LayoutSyncDisplayErrorBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<LayoutSyncDisplayErrorBinding>inflate(inflater, R.layout.layout_sync_display_error, root, attachToRoot, bindingComponent);
    }

    public static LayoutSyncDisplayErrorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayErrorBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_sync_display_error, null, false), bindingComponent);
    }

    public static LayoutSyncDisplayErrorBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayErrorBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_sync_display_error carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_sync_display_error_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutSyncDisplayErrorBinding(bindingComponent, view);
    }

    /**
     * Forwards Get Help clicks to the binder stored by the latest binding pass.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private SyncDisplayBinder value;

        public OnClickListenerImpl setValue(SyncDisplayBinder value) {
            this.value = value;
            // Returns null for a null binder, so no handler gets installed and onClick is never
            // reached with a null value.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onGetHelpClicked(arg0);
        }
    }

    /**
     * Forwards Retry clicks and is wired the same way as the Get Help listener.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private SyncDisplayBinder value;

        public OnClickListenerImpl1 setValue(SyncDisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onRetryClicked(arg0);
        }
    }

    /**
     * Forwards Finished clicks; Finished has no visibility rule, so it loses its handler only when
     * the binder is null.
     */
    public static class OnClickListenerImpl2 implements View.OnClickListener {
        private SyncDisplayBinder value;

        public OnClickListenerImpl2 setValue(SyncDisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onFinishedClicked(arg0);
        }
    }
}
