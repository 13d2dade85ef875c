/*
 * Binds the weight-entry onboarding layout to an OnBoardingSetUserWeightFragment. It captures the
 * views plus an included title pane and next button. On each pass it sets the progress bar from
 * the fragment's progress and passes the fragment to both included bindings. setFragment or
 * setVariable sets bit 0x1 and schedules a rebind, and invalidateAll sets 0x2. executeBindings
 * takes and clears the bits under a lock on this, updates the views when either bit is set, then
 * runs both included bindings.
 */
package com.belretec.connected.onboarding.databinding;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.activity.widgets.DecimalNumberEdit;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingSetUserWeightFragment;

public class FragmentOnBoardEnterWeightBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    
    /**
     * The only bound variable. It may be null, in which case the progress bar is set to 0 and null
     * reaches the included bindings.
     */
    @Nullable
    private OnBoardingSetUserWeightFragment mFragment;
    
    // views
    @NonNull
    public final LinearLayout contents;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final OnBoardNextButtonBinding nextButton;
    @NonNull
    private final FrameLayout titlePaneContainer;
    @NonNull
    private final LayoutOnBoardingTitlePaneBinding titlePane;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView unitsLabel;
    @NonNull
    public final DecimalNumberEdit weightEdit;

    static {
        // Eight slots, indexes 0 to 7: the title-pane container (slot 1) holds the title-pane
        // include at slot 3, and the root (slot 0) holds the next-button include at slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1, 
            new String[] {"layout_on_boarding_title_pane"},
            new int[] {3},
            new int[] {R.layout.layout_on_boarding_title_pane});
        sIncludes.setIncludes(0, 
            new String[] {"on_board_next_button"},
            new int[] {4},
            new int[] {R.layout.on_board_next_button});
        // Views found by id only, at slots 5 to 7; the weight edit and units label are never
        // written by a binding pass.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 5);
        sViewsWithIds.put(R.id.weightEdit, 6);
        sViewsWithIds.put(R.id.units_label, 7);
    }
    
    
    public FragmentOnBoardEnterWeightBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array follows the slot numbers above, so each cast must match the view type at that
        // slot.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.contents = (LinearLayout) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        // Views this binding writes have their tag reset to null after capture; the id-only views
        // keep theirs.
        this.rootLayout.setTag(null);
        this.nextButton = (OnBoardNextButtonBinding) bindings[4];
        // Registers the included binding as a child of this one.
        setContainedBinding(this.nextButton);
        this.titlePaneContainer = (FrameLayout) bindings[1];
        this.titlePaneContainer.setTag(null);
        this.titlePane = (LayoutOnBoardingTitlePaneBinding) bindings[3];
        setContainedBinding(this.titlePane);
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.unitsLabel = (TextView) bindings[7];
        this.weightEdit = (DecimalNumberEdit) bindings[6];
        setRootTag(root);
        // Queues the first full pass so the progress bar and included bindings start from the
        // current, initially null, fragment.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment replaces the all-ones start value of the field. 0x2 alone satisfies
                // the mask 0x3, so it also covers a pending fragment change.
                mDirtyFlags = 0x2L;
        }
        titlePane.invalidateAll();
        nextButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This binding's bits, then the title pane's, then the button's; any one pending makes
            // the whole pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titlePane.hasPendingBindings()) {
            return true;
        }
        if (nextButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            // Only id 33 is accepted; any other id returns false.
            case 33 :
                setFragment((OnBoardingSetUserWeightFragment) variable);
                return true;
        }
        return false;
    }

    public void setFragment(@Nullable OnBoardingSetUserWeightFragment fragment) {
        this.mFragment = fragment;
        synchronized(this) {
            // Bit 0x1 marks a fragment change, picked up through the mask 0x3.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    @Nullable
    public OnBoardingSetUserWeightFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields were declared to the superclass, so nothing reaches here to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock, so a setter during this pass schedules a fresh pass
            // rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // fragmentProgress
        int fragmentProgress = 0;
        // fragment
        OnBoardingSetUserWeightFragment fragment = mFragment;

        // The mask 0x3 is non-zero for a fragment change (0x1) or a full refresh (0x2).
        if ((dirtyFlags & 0x3L) != 0) {



                if (fragment != null) {
                    // read fragment.getProgress()
                    fragmentProgress = fragment.getProgress();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Both included bindings receive the same fragment, possibly null, before their own
            // passes run below.
            this.nextButton.setFragment(fragment);
            this.titlePane.setFragment(fragment);
            this.progressBar.setProgress(fragmentProgress);
        }
        // Runs unconditionally, so the included bindings apply their own pending changes even when
        // this binding had no bits set.
        executeBindingsOn(titlePane);
        executeBindingsOn(nextButton);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    
    @NonNull
    public static FragmentOnBoardEnterWeightBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardEnterWeightBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate chooses the binding class from the layout id, so the cast holds
        // only for this layout.
        return (FragmentOnBoardEnterWeightBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_on_board_enter_weight, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentOnBoardEnterWeightBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardEnterWeightBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_on_board_enter_weight, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentOnBoardEnterWeightBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardEnterWeightBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag does not belong to this layout's root, with a
        // RuntimeException naming the tag found.
        if (!"layout/fragment_on_board_enter_weight_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardEnterWeightBinding(bindingComponent, view);
    }

}
