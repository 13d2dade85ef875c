/*
 * Binds the height-entry onboarding layout to an OnBoardingSetUserHeightFragment. It captures the
 * layout's views and two included layouts. On each binding pass it copies the fragment's progress
 * to the progress bar and its metric flag to the visibility of the metric and imperial input
 * groups. setFragment or setVariable hands in a fragment, marks a dirty bit and schedules a
 * rebind. executeBindings later snapshots and clears the bits, reads the fragment once and updates
 * the views, then forwards the same fragment to the title pane and next-button bindings and runs
 * their passes.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.activity.widgets.DecimalNumberEdit;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingSetUserHeightFragment;

public class FragmentOnBoardEnterHeightBinding extends ViewDataBinding {
    /**
     * Records which slot hosts each included layout: the root (slot 0) holds the next-button
     * include at slot 6, and the title-pane container (slot 1) holds the title-pane include at
     * slot 5.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views located by id alone, mapped to slots 7 to 13; none of them are written by a binding
     * pass.
     */
    private static final SparseIntArray sViewsWithIds;
    
    /**
     * The only bound variable. It may be null, and then executeBindings falls back to progress 0
     * and the imperial layout.
     */
    @Nullable
    private OnBoardingSetUserHeightFragment mFragment;
    
    // views
    @NonNull
    public final LinearLayout contents;
    @NonNull
    public final DecimalNumberEdit heightEdit;
    @NonNull
    public final EditText heightEdit1;
    @NonNull
    public final EditText heightEdit2;
    @NonNull
    public final LinearLayout imperialLayout;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final OnBoardNextButtonBinding nextButton;
    @NonNull
    private final FrameLayout titlePaneContainer;
    @NonNull
    private final LayoutOnBoardingTitlePaneBinding titlePane;
    @NonNull
    public final RelativeLayout metricLayout;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView unitsLabel;
    @NonNull
    public final TextView unitsLabel1;
    @NonNull
    public final TextView unitsLabel2;

    static {
        // 14 slots, indexes 0 to 13, cover every captured view and included binding; mapBindings
        // fills an array of exactly this size.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0, 
            new String[] {"on_board_next_button"},
            new int[] {6},
            new int[] {R.layout.on_board_next_button});
        sIncludes.setIncludes(1, 
            new String[] {"layout_on_boarding_title_pane"},
            new int[] {5},
            new int[] {R.layout.layout_on_boarding_title_pane});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 7);
        sViewsWithIds.put(R.id.heightEdit, 8);
        sViewsWithIds.put(R.id.units_label, 9);
        sViewsWithIds.put(R.id.heightEdit_1, 10);
        sViewsWithIds.put(R.id.units_label_1, 11);
        sViewsWithIds.put(R.id.heightEdit_2, 12);
        sViewsWithIds.put(R.id.units_label_2, 13);
    }
    
    
    public FragmentOnBoardEnterHeightBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The returned array is indexed by the slot numbers from the static tables, so each cast
        // below must match the view type at that slot.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.contents = (LinearLayout) bindings[7];
        this.heightEdit = (DecimalNumberEdit) bindings[8];
        this.heightEdit1 = (EditText) bindings[10];
        this.heightEdit2 = (EditText) bindings[12];
        this.imperialLayout = (LinearLayout) bindings[4];
        // Views whose values this binding sets have their tag reset to null once captured; the
        // views found only by id keep theirs.
        this.imperialLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nextButton = (OnBoardNextButtonBinding) bindings[6];
        // Registers the included binding as a child of this one.
        setContainedBinding(this.nextButton);
        this.titlePaneContainer = (FrameLayout) bindings[1];
        this.titlePaneContainer.setTag(null);
        this.titlePane = (LayoutOnBoardingTitlePaneBinding) bindings[5];
        setContainedBinding(this.titlePane);
        this.metricLayout = (RelativeLayout) bindings[3];
        this.metricLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.unitsLabel = (TextView) bindings[9];
        this.unitsLabel1 = (TextView) bindings[11];
        this.unitsLabel2 = (TextView) bindings[13];
        // setRootTag stores this binding on the root view. invalidateAll then queues the first
        // full pass, so the views reflect the current fragment, which starts as null.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The field starts with every bit set, and field initializers run before the
                // constructor body, so this replaces that value with 0x2. Assignment rather than
                // OR is harmless: executeBindings tests the mask 0x3, which the full-refresh bit
                // 0x2 satisfies on its own, so a dropped 0x1 loses nothing.
                mDirtyFlags = 0x2L;
        }
        // The included bindings are invalidated as well, so their next passes also refresh all of
        // their own views.
        titlePane.invalidateAll();
        nextButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks this binding's bits first, then each included binding; any one pending makes
            // the whole binding pending.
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
            // Variable id 33 is routed to setFragment. Any other id returns false, telling the
            // caller the variable does not belong to this layout.
            case 33 :
                setFragment((OnBoardingSetUserHeightFragment) variable);
                return true;
        }
        return false;
    }

    public void setFragment(@Nullable OnBoardingSetUserHeightFragment fragment) {
        this.mFragment = fragment;
        synchronized(this) {
            // Bit 0x1 marks the fragment as changed; executeBindings picks it up through the mask
            // 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Listeners are notified first. The rebind is only requested here and runs later, so
        // repeated setter calls collapse into one pass.
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    @Nullable
    public OnBoardingSetUserHeightFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given zero observed fields, so there is never a field change to
        // handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A setter that runs during this pass
            // then sets fresh bits and triggers another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // fragmentProgress
        int fragmentProgress = 0;
        // fragmentMetricViewVISIBLEViewINVISIBLE
        int fragmentMetricViewVISIBLEViewINVISIBLE = 0;
        // fragmentMetricViewINVISIBLEViewVISIBLE
        int fragmentMetricViewINVISIBLEViewVISIBLE = 0;
        // fragment
        OnBoardingSetUserHeightFragment fragment = mFragment;
        // fragment.isMetric()
        boolean fragmentMetric = false;

        // The mask 0x3 is non-zero for a fragment change (0x1) or a full refresh (0x2).
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null fragment the defaults stand: progress 0 and metric false.
                if (fragment != null) {
                    // read fragment.getProgress()
                    fragmentProgress = fragment.getProgress();
                    // read fragment.isMetric()
                    fragmentMetric = fragment.isMetric();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(fragmentMetric) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }


                // read fragment.isMetric() ? View.VISIBLE : View.INVISIBLE
                fragmentMetricViewVISIBLEViewINVISIBLE = ((fragmentMetric) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read fragment.isMetric() ? View.INVISIBLE : View.VISIBLE
                fragmentMetricViewINVISIBLEViewVISIBLE = ((fragmentMetric) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: isMetric() true makes the metric layout VISIBLE and the imperial layout
            // INVISIBLE. False, including the null-fragment case, gives the reverse. INVISIBLE
            // keeps the hidden group's space, so switching units does not shift the surrounding
            // views.
            this.imperialLayout.setVisibility(fragmentMetricViewINVISIBLEViewVISIBLE);
            // The same fragment, possibly null, goes to both included bindings.
            this.nextButton.setFragment(fragment);
            this.titlePane.setFragment(fragment);
            this.metricLayout.setVisibility(fragmentMetricViewVISIBLEViewINVISIBLE);
            this.progressBar.setProgress(fragmentProgress);
        }
        // The included bindings run on every pass, whatever this binding's own bits were, so their
        // own pending changes are applied too.
        executeBindingsOn(titlePane);
        executeBindingsOn(nextButton);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    
    @NonNull
    public static FragmentOnBoardEnterHeightBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Without an explicit component, the default one held by DataBindingUtil is used.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardEnterHeightBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentOnBoardEnterHeightBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_on_board_enter_height, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentOnBoardEnterHeightBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardEnterHeightBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind so the root tag is
        // checked.
        return bind(inflater.inflate(R.layout.fragment_on_board_enter_height, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentOnBoardEnterHeightBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardEnterHeightBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of this layout carries the tag checked here. A view from any other layout
        // fails with a RuntimeException that names the tag found.
        if (!"layout/fragment_on_board_enter_height_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardEnterHeightBinding(bindingComponent, view);
    }

}
