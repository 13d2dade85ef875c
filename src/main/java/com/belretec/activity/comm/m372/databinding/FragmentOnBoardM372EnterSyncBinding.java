/*
 * Binds the enter-sync onboarding layout to its fragment: the fragment's progress drives the
 * progress bar, and the fragment is also handed to the included next-button binding. Setting the
 * fragment sets a dirty bit and requests a rebind. executeBindings then takes and clears the bits,
 * updates those two targets and runs the included binding's pass. The provider and context setters
 * only store their values, and the binding pass never reads them. Instances come from the inflate
 * and bind factories, which accept only a view tagged for this layout.
 */
package com.belretec.activity.comm.m372.databinding;

import android.content.Context;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.widgets.EmbeddedImageTextView;

public class FragmentOnBoardM372EnterSyncBinding extends ViewDataBinding {
    /**
     * The next-button layout is included under the root (index 0) and fills slot 2 of the
     * eight-slot array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slots 3 to 7 hold views found by id. They are exposed as fields, but executeBindings never
     * updates them.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final FrameLayout contents;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final OnBoardNextButtonBinding mboundView01;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final EmbeddedImageTextView subTitle;
    @NonNull
    public final ImageView syncInstructionsImage;
    @NonNull
    public final TextView title;
    @NonNull
    public final RelativeLayout upperInstructions;
    /**
     * Pending work as bits, guarded by synchronized(this): 0x1 fragment, 0x8 everything.
     * executeBindings tests both at once with the mask 0x9.
     */
    private long mDirtyFlags;
    @Nullable
    private Context mContext;
    @Nullable
    private OnBoardingBaseFragment mFragment;
    @Nullable
    private WatchModelProvider mProvider;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, new String[] { "on_board_next_button", }, new int[] { 2, }, new int[] { R.layout.on_board_next_button, });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.upperInstructions, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.subTitle, 5);
        sViewsWithIds.put(R.id.contents, 6);
        // This id comes from com.belretec.connected.R, not this module's R. The layout must use that
        // same id or slot 7 stays empty.
        sViewsWithIds.put(com.belretec.connected.R.id.syncInstructionsImage, 7);
    }

    public FragmentOnBoardM372EnterSyncBinding(@Nullable final DataBindingComponent bindingComponent,
                                               @NonNull final View root) {
        // The zero means no observable fields are tracked, which matches onFieldChange always
        // returning false.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Fills slot 0 with the root and slot 1 with the progress bar by binding tag, slot 2 with
        // the included binding, and slots 3 to 7 by the ids in sViewsWithIds.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, FragmentOnBoardM372EnterSyncBinding.sIncludes, FragmentOnBoardM372EnterSyncBinding.sViewsWithIds);
        this.contents = (FrameLayout) bindings[6];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (OnBoardNextButtonBinding) bindings[2];
        this.setContainedBinding(this.mboundView01);
        this.progressBar = (ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.subTitle = (EmbeddedImageTextView) bindings[5];
        this.syncInstructionsImage = (ImageView) bindings[7];
        this.title = (TextView) bindings[4];
        this.upperInstructions = (RelativeLayout) bindings[3];
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 8 is the everything bit, which the 0x9 mask in executeBindings picks up, so the next
            // pass refreshes the progress bar and the button's fragment. The included binding is
            // invalidated too.
            this.mDirtyFlags = 8L;
        }
        this.mboundView01.invalidateAll();
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True when this binding has dirty bits, or when the included next button has pending work
        // of its own.
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        if (this.mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // Routes the fragment, context and provider ids to their setters. Any other id returns
        // false, and a value of the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        switch (variableId) {
            case 33: {
                this.setFragment((OnBoardingBaseFragment) variable);
                break;
            }
            case 17: {
                this.setContext((Context) variable);
                break;
            }
            case 61: {
                this.setProvider((WatchModelProvider) variable);
                break;
            }
            default: {
                variableSet = false;
                break;
            }
        }
        return variableSet;
    }

    /**
     * Stores the fragment before setting its bit and requesting a rebind, so the pass that runs
     * reads the new value.
     */
    public void setFragment(@Nullable final OnBoardingBaseFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(33);
        super.requestRebind();
    }

    @Nullable
    public OnBoardingBaseFragment getFragment() {
        return this.mFragment;
    }

    /**
     * Stores only: no dirty bit is set and no rebind is requested, so changing the provider
     * changes no view.
     */
    public void setProvider(@Nullable final WatchModelProvider Provider) {
        this.mProvider = Provider;
    }

    @Nullable
    public WatchModelProvider getProvider() {
        return this.mProvider;
    }

    public void setContext(@Nullable final Context Context) {
        this.mContext = Context;
    }

    @Nullable
    public Context getContext() {
        return this.mContext;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        // Takes and clears the bits under the lock, so a setFragment call made during the pass is
        // kept for the next one.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        int progress = 0;
        final OnBoardingBaseFragment fragment = this.mFragment;
        // A null fragment leaves progress at 0. The bar is then reset and the button binding
        // receives null.
        if ((dirtyFlags & 0x9L) != 0x0L && fragment != null) {
            progress = fragment.getProgress();
        }
        if ((dirtyFlags & 0x9L) != 0x0L) {
            this.mboundView01.setFragment(fragment);
            this.progressBar.setProgress(progress);
        }
        // Runs the included binding's own pass, so the fragment handed to it above is applied now.
        ViewDataBinding.executeBindingsOn(this.mboundView01);
    }

    @NonNull
    public static FragmentOnBoardM372EnterSyncBinding inflate(@NonNull final LayoutInflater inflater,
                                                              @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentOnBoardM372EnterSyncBinding inflate(@NonNull final LayoutInflater inflater,
                                                              @Nullable final ViewGroup root, final boolean attachToRoot,
                                                              @Nullable final DataBindingComponent bindingComponent) {
        return (FragmentOnBoardM372EnterSyncBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_on_board_m372_enter_sync, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentOnBoardM372EnterSyncBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentOnBoardM372EnterSyncBinding inflate(@NonNull final LayoutInflater inflater,
                                                              @Nullable final DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the tag check below applies.
        return bind(inflater.inflate(R.layout.fragment_on_board_m372_enter_sync, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentOnBoardM372EnterSyncBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentOnBoardM372EnterSyncBinding bind(@NonNull final View view,
                                                           @Nullable final DataBindingComponent bindingComponent) {
        // Accepts only a view tagged with this exact string. Any other tag, or none, throws a
        // RuntimeException that names the tag found.
        if ("layout/fragment_on_board_m372_enter_sync_0".equals(view.getTag())) {
            return new FragmentOnBoardM372EnterSyncBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
