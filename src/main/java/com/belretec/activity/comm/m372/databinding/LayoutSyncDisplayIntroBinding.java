/*
 * Keeps the intro page of a sync display in step with a SyncDisplayBinder and an int context
 * progress. setBinder, binder-wide notifications and setContextProgress set bits in a shared dirty
 * word, and requestRebind schedules executeBindings. executeBindings first reads every binder
 * value, then writes them to the views, and handles the progress bar on its own mask. The dirty
 * word is guarded by synchronized blocks. Two nested listeners pass Cancel and Continue clicks to
 * the binder, and bind and inflate check the root tag before the constructor maps the eight views.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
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
 * Binds the intro page of a sync display: icon, title, explanation and details, with cancel and
 * continue buttons. The page is shown only while the binder is in INTRO mode. Dirty bits: 0x1
 * binder, 0x2 contextProgress, 0x4 full refresh.
 */
public class LayoutSyncDisplayIntroBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final Button cancelButton;
    public final ProgressBar contextProgressBar;
    public final Button continueButton;
    public final TextView introDetails;
    public final TextView introExplanation;
    public final ImageView introIcon;
    public final TextView introTitle;
    private final LinearLayout mboundView0;
    private SyncDisplayBinder mBinder;
    /**
     * Drives the context progress bar; a value of 0 or less hides it.
     */
    private int mContextProgress;
    private WatchModelProvider mProvider;
    /**
     * Created on the first pass that has a non-null binder and reused after that; each pass points
     * them at the current binder through setValue.
     */
    private OnClickListenerImpl mBinderOnCancelClickedListener;
    private OnClickListenerImpl1 mBinderOnContinueClickedListener;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x4.
     */
    private long mDirtyFlags = -1L;

    public LayoutSyncDisplayIntroBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot, slot 0, is reserved for the binder.
        super(bindingComponent, root, 1);
        // Slots: 0 root, 1 context bar, 2 icon, 3 title, 4 explanation, 5 details, 6 cancel, 7
        // continue.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.contextProgressBar = (ProgressBar) bindings[1];
        this.contextProgressBar.setTag(null);
        this.introIcon = (ImageView) bindings[2];
        this.introIcon.setTag(null);
        this.introTitle = (TextView) bindings[3];
        this.introTitle.setTag(null);
        this.introExplanation = (TextView) bindings[4];
        this.introExplanation.setTag(null);
        this.introDetails = (TextView) bindings[5];
        this.introDetails.setTag(null);
        this.cancelButton = (Button) bindings[6];
        this.cancelButton.setTag(null);
        this.continueButton = (Button) bindings[7];
        this.continueButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 lies in both masks in executeBindings (0x5 and 0x6), so assigning it alone
            // refreshes all views.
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
        // The Integer case unboxes, so contextProgress must be a non-null Integer; a wrong type
        // throws ClassCastException at the cast.
        switch (variableId) {
            // 3 binder, 18 contextProgress, 61 provider. Any other id returns false.
            case 3:
                setBinder((SyncDisplayBinder) variable);
                return true;
            case 18:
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
        // Moves observation to the new binder and drops any earlier one, so its notifications
        // reach onFieldChange under local field id 0; a null binder just ends observation.
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized (this) {
            // 0x1 lies in 0x5 but not in 0x6, so a new binder rewrites the page but leaves the
            // progress bar as it is.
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
            // 0x2 lies only in 0x6, so a progress change redraws the bar alone.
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
        // Only a whole-binder change (field id 0) matters here; no intro text is notified alone.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            // Returning true makes the base class request a rebind.
            return true;
        }
        // Any other notification from the binder, or anything from another slot, is ignored; those
        // views change only on the next full or binder-wide refresh.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copies and clears the flags in one locked step, so a change that arrives during this
        // pass sets fresh bits and gets its own pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SyncDisplayBinder binder = mBinder;
        int contextProgress = mContextProgress;
        // Defaults for a null binder: the page is hidden, the icon, texts and click handlers are
        // cleared, Cancel is gone and Continue is disabled.
        boolean intro = false;
        int cancelVisibility = View.GONE;
        boolean ready = false;
        Drawable icon = null;
        CharSequence title = null;
        CharSequence explanation = null;
        CharSequence details = null;
        CharSequence cancelText = null;
        CharSequence continueText = null;
        View.OnClickListener cancelListener = null;
        View.OnClickListener continueListener = null;

        // Reads all binder values here, and the next block writes them under the same mask. For
        // example, a field-0 notification sets 0x1 and 0x1 & 0x5 = 0x1, so both blocks run.
        if ((dirtyFlags & 0x5L) != 0) {
            if (binder != null) {
                intro = binder.isIntro();
                // The icon is read only in INTRO mode: an unset icon id cannot be loaded.
                icon = intro ? binder.getIntroIcon() : null;
                title = binder.getIntroTitle();
                explanation = binder.getIntroExplanation();
                details = binder.getIntroDetails();
                cancelText = binder.getCancelButtonText();
                continueText = binder.getContinueButtonText();
                // Cancel's visibility comes only from isCancelAllowed, apart from the ready state
                // that gates Continue.
                cancelVisibility = binder.isCancelAllowed() ? View.VISIBLE : View.GONE;
                ready = binder.isReady();
                // Each listener is built once and then repointed; setValue returns the listener
                // itself here because binder is non-null.
                cancelListener = ((mBinderOnCancelClickedListener == null) ? (mBinderOnCancelClickedListener = new OnClickListenerImpl()) : mBinderOnCancelClickedListener).setValue(binder);
                continueListener = ((mBinderOnContinueClickedListener == null) ? (mBinderOnContinueClickedListener = new OnClickListenerImpl1()) : mBinderOnContinueClickedListener).setValue(binder);
            }
        }
        // These writes run even with a null binder, so the page is hidden and its content cleared
        // rather than left stale.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView0.setVisibility(intro ? View.VISIBLE : View.GONE);
            ImageViewBindingAdapter.setImageDrawable(this.introIcon, icon);
            TextViewBindingAdapter.setText(this.introTitle, title);
            TextViewBindingAdapter.setText(this.introExplanation, explanation);
            TextViewBindingAdapter.setText(this.introDetails, details);
            TextViewBindingAdapter.setText(this.cancelButton, cancelText);
            this.cancelButton.setOnClickListener(cancelListener);
            this.cancelButton.setVisibility(cancelVisibility);
            TextViewBindingAdapter.setText(this.continueButton, continueText);
            this.continueButton.setOnClickListener(continueListener);
            // Continue waits until the owner reports the watch ready.
            this.continueButton.setEnabled(ready);
        }
        // setContextProgress(25) sets 0x2. Since 0x2 & 0x5 = 0, the binder blocks are skipped, and
        // since 0x2 & 0x6 passes, the bar shows 25 and becomes visible; 0 would hide it.
        if ((dirtyFlags & 0x6L) != 0) {
            this.contextProgressBar.setProgress(contextProgress);
            this.contextProgressBar.setVisibility(contextProgress > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public static LayoutSyncDisplayIntroBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil inflates the layout, adds it to root when attachToRoot is true, and builds
     * this binding from the inflated root.
     */
    public static LayoutSyncDisplayIntroBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<LayoutSyncDisplayIntroBinding>inflate(inflater, R.layout.layout_sync_display_intro, root, attachToRoot, bindingComponent);
    }

    public static LayoutSyncDisplayIntroBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayIntroBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_sync_display_intro, null, false), bindingComponent);
    }

    public static LayoutSyncDisplayIntroBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayIntroBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_sync_display_intro carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_sync_display_intro_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutSyncDisplayIntroBinding(bindingComponent, view);
    }

    /**
     * Forwards Cancel clicks to the binder set by the latest pass; setValue returns null for a
     * null binder, so onClick never meets a null value.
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

    /**
     * Forwards Continue clicks; taps reach it only while the button is enabled, that is while the
     * binder reported ready on the last pass.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private SyncDisplayBinder value;

        public OnClickListenerImpl1 setValue(SyncDisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onContinueClicked(arg0);
        }
    }
}
