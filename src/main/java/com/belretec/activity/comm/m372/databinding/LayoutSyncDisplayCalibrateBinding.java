/*
 * Drives the hand calibration page from an M328CalibrateDialogFragment.DisplayBinder plus separate
 * watch-image and progress values. Each setter stores its value, ORs its own dirty bit and
 * requests a rebind. The binder is also registered as an observed object, so its whole-object
 * change notices set the binder bit through onFieldChange. executeBindings swaps the bits out
 * under the lock and runs three separate blocks, each guarded by a mask of its own bit plus the
 * full-refresh bit, so a change to one input touches only its own views. Listener objects are
 * created once and re-pointed at each new binder.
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
import com.belretec.activity.comm.m372.admin.M328CalibrateDialogFragment;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.widgets.HoldDownImageButton;

/**
 * Binds the hand calibration page: the watch image for the current hand, minus and plus buttons
 * that move it, and continue and skip buttons. The page is shown only while the binder is in
 * PROCESSING mode. The buttons keep their "minus" and "plus" tags, which the owner reads to tell
 * them apart. Dirty bits: 0x1 binder, 0x2 watchImage, 0x4 progress, 0x8 full refresh.
 */
public class LayoutSyncDisplayCalibrateBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The extra M329 image has no bound value; it is found by id at slot 8.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.syncInstructionsImageNone, 8);
    }

    public final Button cancelButton;
    public final ProgressBar contextProgressBar;
    public final Button continueButton;
    private final LinearLayout mboundView0;
    public final HoldDownImageButton minusButton;
    public final HoldDownImageButton plusButton;
    public final TextView processingTitle;
    public final ImageView syncInstructionsImageNone;
    public final ImageView watchImage;
    private M328CalibrateDialogFragment.DisplayBinder mBinder;
    private int mProgress;
    private WatchModelProvider mProvider;
    private Drawable mWatchImage;
    private OnActionListenerImpl mBinderOnButtonActionListener;
    private OnClickListenerImpl mBinderOnCancelClickedListener;
    private OnClickListenerImpl1 mBinderOnContinueClickedListener;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x8.
     */
    private long mDirtyFlags = -1L;

    public LayoutSyncDisplayCalibrateBinding(DataBindingComponent bindingComponent, View root) {
        // One observed object: the binder, registered at local slot 0 by setBinder.
        super(bindingComponent, root, 1);
        // Slots: 0 root, 1 context bar, 2 title, 3 watch image, 4 minus, 5 plus, 6 skip, 7
        // continue, 8 extra image.
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.contextProgressBar = (ProgressBar) bindings[1];
        this.contextProgressBar.setTag(null);
        this.processingTitle = (TextView) bindings[2];
        this.processingTitle.setTag(null);
        this.watchImage = (ImageView) bindings[3];
        // Mapped views lose their binding tags after mapping. The two hold-down buttons then get
        // the layout's own tags instead.
        this.watchImage.setTag(null);
        // The binding tag is replaced by the layout's own tag, which names the button's direction.
        this.minusButton = (HoldDownImageButton) bindings[4];
        this.minusButton.setTag("minus");
        this.plusButton = (HoldDownImageButton) bindings[5];
        this.plusButton.setTag("plus");
        this.cancelButton = (Button) bindings[6];
        this.cancelButton.setTag(null);
        this.continueButton = (Button) bindings[7];
        this.continueButton.setTag(null);
        // No tag is cleared here, because this view is found by id rather than by a binding tag.
        this.syncInstructionsImageNone = (ImageView) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is part of all three masks in executeBindings, so a full refresh reruns every
            // block.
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
            // 3 binder, 59 progress, 61 provider, 89 watchImage. Any other id returns false.
            case 3:
                setBinder((M328CalibrateDialogFragment.DisplayBinder) variable);
                return true;
            case 59:
                // The value is unboxed, so a null Integer throws NullPointerException here.
                setProgress((Integer) variable);
                return true;
            case 61:
                setProvider((WatchModelProvider) variable);
                return true;
            case 89:
                setWatchImage((Drawable) variable);
                return true;
            default:
                return false;
        }
    }

    public void setBinder(M328CalibrateDialogFragment.DisplayBinder Binder) {
        // Drops the listener on any previous binder and listens to the new one. Its change notices
        // then arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public M328CalibrateDialogFragment.DisplayBinder getBinder() {
        return mBinder;
    }

    public void setWatchImage(Drawable WatchImage) {
        this.mWatchImage = WatchImage;
        synchronized (this) {
            // This bit reaches only the 0xa block, so an image change does not re-read the binder.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(89);
        super.requestRebind();
    }

    public Drawable getWatchImage() {
        return mWatchImage;
    }

    public void setProgress(int Progress) {
        this.mProgress = Progress;
        synchronized (this) {
            // This bit reaches only the 0xc block.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }

    public int getProgress() {
        return mProgress;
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
        // Only a whole-object change (fieldId 0) on the binder marks it dirty. A change reported
        // for a single property returns false, and the views stay as they were until a
        // binder-level change or an invalidation.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            // Returning true tells the base class that a rebind is needed.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        M328CalibrateDialogFragment.DisplayBinder binder = mBinder;
        Drawable watchImage = mWatchImage;
        int progress = mProgress;
        // These are the defaults when no binder is set: page and skip button GONE, minus, plus and
        // continue disabled, texts cleared and listeners detached.
        int rootVisibility = View.GONE;
        int skipVisibility = View.GONE;
        boolean minusEnabled = false;
        boolean plusEnabled = false;
        boolean ready = false;
        CharSequence title = null;
        CharSequence cancelText = null;
        CharSequence continueText = null;
        HoldDownImageButton.OnActionListener actionListener = null;
        View.OnClickListener cancelListener = null;
        View.OnClickListener continueListener = null;

        // 0x9 is the binder bit plus full refresh. For example, setWatchImage alone leaves 0x2:
        // 0x2 & 0x9 is 0, so no binder view is touched, while 0x2 & 0xa is 2, so only the image is
        // set.
        if ((dirtyFlags & 0x9L) != 0) {
            if (binder != null) {
                rootVisibility = binder.isProcessing() ? View.VISIBLE : View.GONE;
                // Skipping is offered only when calibration is not forced.
                skipVisibility = binder.isAllowSkip() ? View.VISIBLE : View.GONE;
                minusEnabled = binder.isMinusEnabled();
                plusEnabled = binder.isPlusEnabled();
                ready = binder.isReady();
                title = binder.getProcessingTitle();
                cancelText = binder.getCancelButtonText();
                continueText = binder.getContinueButtonText();
                // Minus and plus share one action listener. The binder receives the pressed view,
                // whose "minus" or "plus" tag tells the two apart.
                actionListener = ((mBinderOnButtonActionListener == null) ? (mBinderOnButtonActionListener = new OnActionListenerImpl()) : mBinderOnButtonActionListener).setValue(binder);
                cancelListener = ((mBinderOnCancelClickedListener == null) ? (mBinderOnCancelClickedListener = new OnClickListenerImpl()) : mBinderOnCancelClickedListener).setValue(binder);
                continueListener = ((mBinderOnContinueClickedListener == null) ? (mBinderOnContinueClickedListener = new OnClickListenerImpl1()) : mBinderOnContinueClickedListener).setValue(binder);
            }
            this.mboundView0.setVisibility(rootVisibility);
            TextViewBindingAdapter.setText(this.processingTitle, title);
            this.minusButton.setOnActionListener(actionListener);
            // Each direction is enabled on its own from the binder's flags.
            this.minusButton.setEnabled(minusEnabled);
            this.plusButton.setOnActionListener(actionListener);
            this.plusButton.setEnabled(plusEnabled);
            TextViewBindingAdapter.setText(this.cancelButton, cancelText);
            this.cancelButton.setOnClickListener(cancelListener);
            // The skip button reuses cancelButton's text and listener but appears only while
            // isAllowSkip is true.
            this.cancelButton.setVisibility(skipVisibility);
            TextViewBindingAdapter.setText(this.continueButton, continueText);
            this.continueButton.setOnClickListener(continueListener);
            // Continue is clickable only once the binder reports ready. Its listener is attached
            // either way.
            this.continueButton.setEnabled(ready);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // A null drawable clears the watch image.
            ImageViewBindingAdapter.setImageDrawable(this.watchImage, watchImage);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.contextProgressBar.setProgress(progress);
            // For example, a progress of 0 or any negative value hides the bar. A progress of 40
            // shows it with 40 set.
            this.contextProgressBar.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public static LayoutSyncDisplayCalibrateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayCalibrateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, attaches it to root only when asked, and returns
        // the binding for its root.
        return DataBindingUtil.<LayoutSyncDisplayCalibrateBinding>inflate(inflater, R.layout.layout_sync_display_calibrate, root, attachToRoot, bindingComponent);
    }

    public static LayoutSyncDisplayCalibrateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayCalibrateBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_sync_display_calibrate, null, false), bindingComponent);
    }

    public static LayoutSyncDisplayCalibrateBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutSyncDisplayCalibrateBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_sync_display_calibrate carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_sync_display_calibrate_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutSyncDisplayCalibrateBinding(bindingComponent, view);
    }

    /**
     * Forwards the button's click, hold and release codes to the binder.
     */
    public static class OnActionListenerImpl implements HoldDownImageButton.OnActionListener {
        /**
         * The binder from the last bind. setValue returns null for a null binder, so both
         * hold-down buttons end up with no action listener.
         */
        private M328CalibrateDialogFragment.DisplayBinder value;

        public OnActionListenerImpl setValue(M328CalibrateDialogFragment.DisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onAction(View arg0, int arg1) {
            // The action code is passed on unchanged together with the pressed button.
            this.value.onButtonAction(arg0, arg1);
        }
    }

    /**
     * Attached to cancelButton, the skip button. A null binder makes setValue return null and
     * leaves the button unwired.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private M328CalibrateDialogFragment.DisplayBinder value;

        public OnClickListenerImpl setValue(M328CalibrateDialogFragment.DisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onCancelClicked(arg0);
        }
    }

    /**
     * Attached to continueButton, with the same null rule in setValue.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private M328CalibrateDialogFragment.DisplayBinder value;

        public OnClickListenerImpl1 setValue(M328CalibrateDialogFragment.DisplayBinder value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onContinueClicked(arg0);
        }
    }
}
