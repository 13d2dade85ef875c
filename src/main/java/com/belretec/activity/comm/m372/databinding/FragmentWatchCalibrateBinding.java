/*
 * Binds the fragment_watch_calibrate layout, a root FrameLayout holding six included sub-layouts
 * (start, intro, calibrate, finalizing, complete and error displays), to five nullable variables.
 * Each setter stores its value, sets one bit in mDirtyFlags and requests a rebind. executeBindings
 * later takes a snapshot of those bits, forwards only the changed values to the included bindings
 * that accept them, and then flushes each child. The binder is also observed, so a whole-object
 * change on it marks it dirty again through onFieldChange. Instances come from the static inflate
 * and bind factories, which all end in the constructor.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.M328CalibrateDialogFragment;
import com.belretec.activity.config.WatchModelProvider;

public class FragmentWatchCalibrateBinding extends ViewDataBinding {

    /**
     * Describes the six includes as children of view index 0, the root FrameLayout; mapBindings
     * uses it to build the child bindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Null because no view beyond the root and the includes needs looking up by id.
     */
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    public final FrameLayout fragmentContents;

    /**
     * Included bindings at mapBindings indexes 1 to 6, in the same order as includedLayoutIds; the
     * field suffixes 0 to 05 follow that order.
     */
    @NonNull

    private final LayoutSyncDisplayStartBinding mboundView0;

    @NonNull

    private final LayoutCalibrateIntroBinding mboundView01;

    @NonNull

    private final LayoutSyncDisplayCalibrateBinding mboundView02;

    @NonNull

    private final LayoutSyncDisplayFinalizingBinding mboundView03;

    @NonNull

    private final LayoutSyncDisplayCompleteBinding mboundView04;

    @NonNull

    private final LayoutSyncDisplayErrorBinding mboundView05;

    /**
     * Observed through registration slot 0, which is the single slot reserved by the constructor's
     * super call.
     */
    private M328CalibrateDialogFragment.DisplayBinder mBinder;

    /**
     * Bits are 0x1 binder, 0x2 contextProgress, 0x4 watchImage, 0x8 provider, 0x10 progress and
     * 0x20 rebind-everything. The all-ones start value is replaced by 0x20 when the constructor
     * calls invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    private Drawable mWatchImage;

    private WatchModelProvider mProvider;

    @Nullable
    private Integer mContextProgress;


    @Nullable
    private Integer mProgress;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(7);

        final int[] includedLayoutIds = new int[]{R.layout.layout_sync_display_start, R.layout.layout_calibrate_intro, R.layout.layout_sync_display_calibrate, R.layout.layout_sync_display_finalizing, R.layout.layout_sync_display_complete, R.layout.layout_sync_display_error};
        final String[] includedLayoutNames = new String[]{"layout_sync_display_start", "layout_calibrate_intro", "layout_sync_display_calibrate", "layout_sync_display_finalizing", "layout_sync_display_complete", "layout_sync_display_error"};
        // Indexes 1 to 6 become the slots in the array returned by mapBindings; slot 0 is kept for
        // the root.
        final int[] includedIndexes = new int[]{1, 2, 3, 4, 5, 6};
        sIncludes.setIncludes(0, includedLayoutNames, includedIndexes, includedLayoutIds);
        sViewsWithIds = null;
    }

    public FragmentWatchCalibrateBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // The 1 is the count of observable registration slots, and matches updateRegistration(0,
        // ...) in setBinder.
        super(bindingComponent, root, 1);
        // Seven slots: the root FrameLayout plus the six include bindings.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.fragmentContents = (FrameLayout) bindings[0];
        // Clears the marker tag mapBindings used to find this view, so a later bind of this view
        // is not treated as a fresh layout.
        this.fragmentContents.setTag(null);
        this.mboundView0 = (LayoutSyncDisplayStartBinding) bindings[1];
        this.setContainedBinding(this.mboundView0);
        this.mboundView01 = (LayoutCalibrateIntroBinding) bindings[2];
        this.setContainedBinding(this.mboundView01);
        this.mboundView02 = (LayoutSyncDisplayCalibrateBinding) bindings[3];
        this.setContainedBinding(this.mboundView02);
        this.mboundView03 = (LayoutSyncDisplayFinalizingBinding) bindings[4];
        this.setContainedBinding(this.mboundView03);
        this.mboundView04 = (LayoutSyncDisplayCompleteBinding) bindings[5];
        this.setContainedBinding(this.mboundView04);
        this.mboundView05 = (LayoutSyncDisplayErrorBinding) bindings[6];
        this.setContainedBinding(this.mboundView05);
        // Attaches this binding to the root view so DataBindingUtil can look it up later.
        this.setRootTag(root);
        // Forces a first full pass so every child receives the initial (null or unboxed zero)
        // values.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed: 0x20 is part of every mask in executeBindings, so this
            // bit alone pushes all five variables.
            mDirtyFlags = 0x20L;
        }
        mboundView0.invalidateAll();
        mboundView01.invalidateAll();
        mboundView02.invalidateAll();
        mboundView03.invalidateAll();
        mboundView04.invalidateAll();
        mboundView05.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Own flags are checked under the lock, then each child in turn; the first pending one
            // returns true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        if (mboundView02.hasPendingBindings()) {
            return true;
        }
        if (mboundView03.hasPendingBindings()) {
            return true;
        }
        if (mboundView04.hasPendingBindings()) {
            return true;
        }
        if (mboundView05.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setBinder((M328CalibrateDialogFragment.DisplayBinder) variable);
        }
        else if (18 == variableId) {
            setContextProgress((Integer) variable);
        }
        else if (89 == variableId) {
            setWatchImage((Drawable) variable);
        }
        else if (61 == variableId) {
            setProvider((WatchModelProvider) variable);
        }
        else if (59 == variableId) {
            setProgress((Integer) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The value is stored outside the lock, but the dirty bit is set inside it, so a concurrent
     * executeBindings either sees the bit now or leaves it for the next pass.
     */
    public void setContextProgress(@Nullable final Integer contextProgress) {
        this.mContextProgress = contextProgress;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    public Integer getContextProgress() {
        return mContextProgress;
    }

    public void setWatchImage(@Nullable final Drawable watchImage) {
        this.mWatchImage = watchImage;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(89);
        super.requestRebind();
    }

    public Drawable getWatchImage() {
        return mWatchImage;
    }

    public void setProvider(@Nullable final WatchModelProvider provider) {
        this.mProvider = provider;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public WatchModelProvider getProvider() {
        return mProvider;
    }

    /**
     * Moves the listener from any previous binder to this one, so its change notifications reach
     * onFieldChange with local id 0.
     */
    public void setBinder(@Nullable final M328CalibrateDialogFragment.DisplayBinder binder){
        updateRegistration(0, binder);
        this.mBinder = binder;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public M328CalibrateDialogFragment.DisplayBinder getBinder() {
        return mBinder;
    }

    public void setProgress(@Nullable final Integer progress) {
        this.mProgress = progress;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }

    public Integer getProgress() {
        return mProgress;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Only slot 0 exists; any other id returns false and marks nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeBinder((M328CalibrateDialogFragment.DisplayBinder) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBinder(final M328CalibrateDialogFragment.DisplayBinder binder, final int fieldId) {
        // field id 0 means the whole observable changed
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        // A change to a single property of the binder is not handled here and causes no rebind of
        // this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and clears them under the lock. A setter that runs during
        // this pass sets a fresh bit for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final Integer contextProgress = mContextProgress;
        final Drawable watchImage = mWatchImage;
        final WatchModelProvider provider = mProvider;
        final M328CalibrateDialogFragment.DisplayBinder binder = mBinder;
        final Integer progress = mProgress;

        // Zero is the fallback when the matching bit is not dirty; it is only used inside the same
        // mask check.
        int androidDatabindingDynamicUtilSafeUnboxContextProgress = 0;
        int androidDatabindingDynamicUtilSafeUnboxProgress = 0;

        // Each mask is one variable bit ORed with 0x20. After only setProgress(42), dirtyFlags is
        // 0x10: this 0x22 test fails, and the 0x30 test passes.
        if ((dirtyFlags & 0x22L) != 0) {
            // read DynamicUtil.safeUnbox(contextProgress)
            androidDatabindingDynamicUtilSafeUnboxContextProgress = DynamicUtil.safeUnbox(contextProgress);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // read DynamicUtil.safeUnbox(progress)
            androidDatabindingDynamicUtilSafeUnboxProgress = DynamicUtil.safeUnbox(progress);
        }

        if ((dirtyFlags & 0x21L) != 0) {
            this.mboundView0.setBinder(binder);
            this.mboundView01.setBinder(binder);
            this.mboundView02.setBinder(binder);
            this.mboundView03.setBinder(binder);
            this.mboundView04.setBinder(binder);
            this.mboundView05.setBinder(binder);
        }
        // The context progress goes to four of the includes: start, intro, finalizing and
        // complete.
        if ((dirtyFlags & 0x22L) != 0) {
            this.mboundView0.setContextProgress(androidDatabindingDynamicUtilSafeUnboxContextProgress);
            this.mboundView01.setContextProgress(androidDatabindingDynamicUtilSafeUnboxContextProgress);
            this.mboundView03.setContextProgress(androidDatabindingDynamicUtilSafeUnboxContextProgress);
            this.mboundView04.setContextProgress(androidDatabindingDynamicUtilSafeUnboxContextProgress);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.mboundView0.setProvider(provider);
            this.mboundView01.setProvider(provider);
            this.mboundView02.setProvider(provider);
            this.mboundView03.setProvider(provider);
            this.mboundView04.setProvider(provider);
            this.mboundView05.setProvider(provider);
        }
        // Only the calibrate include takes the watch image.
        if ((dirtyFlags & 0x24L) != 0) {
            this.mboundView02.setWatchImage(watchImage);
        }
        // Continuing the example, 42 is sent to the calibrate and finalizing includes only; the
        // other variables are left untouched.
        if ((dirtyFlags & 0x30L) != 0) {
            this.mboundView02.setProgress(androidDatabindingDynamicUtilSafeUnboxProgress);
            this.mboundView03.setProgress(androidDatabindingDynamicUtilSafeUnboxProgress);
        }
        // Flushes each child's pending bindings at once, in include order, so the whole layout is
        // consistent when this method returns.
        executeBindingsOn(mboundView0);
        executeBindingsOn(mboundView01);
        executeBindingsOn(mboundView02);
        executeBindingsOn(mboundView03);
        executeBindingsOn(mboundView04);
        executeBindingsOn(mboundView05);
    }

    @NonNull
    public static FragmentWatchCalibrateBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        // Uses the default component; the overload below inflates through DataBindingUtil, which
        // may attach the view to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentWatchCalibrateBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        return (FragmentWatchCalibrateBinding) DataBindingUtil.<FragmentWatchCalibrateBinding>inflate(inflater, R.layout.fragment_watch_calibrate, root , attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentWatchCalibrateBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentWatchCalibrateBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then checks the layout tag through bind.
        return bind(inflater.inflate(R.layout.fragment_watch_calibrate, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentWatchCalibrateBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentWatchCalibrateBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // The root view must carry this layout's tag; a view from any other layout throws a
        // RuntimeException before any binding is built.
        if (!"layout/fragment_watch_calibrate_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentWatchCalibrateBinding(bindingComponent, view);
    }
}
