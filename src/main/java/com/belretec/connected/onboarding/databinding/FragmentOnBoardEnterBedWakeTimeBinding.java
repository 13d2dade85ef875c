/*
 * Connects the bed/wake-time onboarding layout to a single input, the
 * OnBoardingSetBedWakeTimeFragment. Two layouts are included: a title pane inside the FrameLayout
 * and the next-button layout in the root. setFragment sets dirty bit 1 and requests a rebind.
 * executeBindings hands the fragment to both includes, sets the progress bar from it, and then
 * executes the title pane followed by the next button. The time picker is found by id and exposed
 * without any bound value.
 */
package com.belretec.connected.onboarding.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.activity.widgets.ThumbwheelTimePickerView;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingSetBedWakeTimeFragment;

public class FragmentOnBoardEnterBedWakeTimeBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout contents;
    private final OnBoardNextButtonBinding mboundView01;
    private final LinearLayout mboundView0;
    private final LayoutOnBoardingTitlePaneBinding mboundView11;
    private final FrameLayout mboundView1;
    public final ProgressBar progressBar;
    public final ThumbwheelTimePickerView timePicker;
    private long mDirtyFlags = -1;
    private OnBoardingSetBedWakeTimeFragment mFragment;

    static {
        // Seven slots: 0 is the root, 1 the frame, 2 the progress bar, 3 and 4 the included
        // bindings, and 5 and 6 the id-only views.
        sIncludes = new IncludedLayouts(7);
        // The title pane is included inside the FrameLayout at slot 1, and its binding lands at
        // bindings[3].
        sIncludes.setIncludes(1, new String[]{"layout_on_boarding_title_pane"}, new int[]{3}, new int[]{R.layout.layout_on_boarding_title_pane});
        sIncludes.setIncludes(0, new String[]{"on_board_next_button"}, new int[]{4}, new int[]{R.layout.on_board_next_button});
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 5);
        sViewsWithIds.put(R.id.timePicker, 6);
    }

    /**
     * Maps every slot in one walk, clears tags on the views that receive values, links included
     * bindings as children, and ends with invalidateAll for a full first pass.
     */
    public FragmentOnBoardEnterBedWakeTimeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.contents = (LinearLayout) bindings[5];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (OnBoardNextButtonBinding) bindings[4];
        setContainedBinding(this.mboundView01);
        this.mboundView1 = (FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (LayoutOnBoardingTitlePaneBinding) bindings[3];
        setContainedBinding(this.mboundView11);
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.timePicker = (ThumbwheelTimePickerView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 marks a full refresh; mask 3 in executeBindings covers it together with the
            // fragment bit 1.
            this.mDirtyFlags = 2;
        }
        this.mboundView11.invalidateAll();
        this.mboundView01.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending if this binding is dirty or either include is; the title pane is checked first.
        return this.mboundView11.hasPendingBindings() ? true : this.mboundView01.hasPendingBindings();
    }

    /**
     * Only id 33 belongs to this layout; any other id returns false and nothing is stored.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 33:
                setFragment((OnBoardingSetBedWakeTimeFragment) variable);
                return true;
            default:
                return false;
        }
    }

    /**
     * Stores the fragment, marks bit 1 and requests a rebind even if the fragment is unchanged.
     */
    public void setFragment(OnBoardingSetBedWakeTimeFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public OnBoardingSetBedWakeTimeFragment getFragment() {
        return this.mFragment;
    }

    /**
     * No observed fields are registered, so field changes never cause a rebind here.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        int progress = 0;
        long dirtyFlags;
        // Takes and clears the dirty bits under the lock so that setters called during the pass
        // schedule another pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        OnBoardingSetBedWakeTimeFragment fragment = this.mFragment;
        // Progress is read only when bit 1 or 2 is set and a fragment exists; otherwise it stays
        // 0. For example, a full refresh with no fragment sets the bar to 0.
        if (!((dirtyFlags & 3) == 0 || fragment == null)) {
            progress = fragment.getProgress();
        }
        if ((dirtyFlags & 3) != 0) {
            // Both includes and the progress bar are updated under the same mask, so they always
            // see the same fragment.
            this.mboundView01.setFragment(fragment);
            this.mboundView11.setFragment(fragment);
            this.progressBar.setProgress(progress);
        }
        // Each include then applies its own pending bindings, the title pane first.
        executeBindingsOn(this.mboundView11);
        executeBindingsOn(this.mboundView01);
    }

    public static FragmentOnBoardEnterBedWakeTimeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentOnBoardEnterBedWakeTimeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentOnBoardEnterBedWakeTimeBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_on_board_enter_bed_wake_time, root, attachToRoot, bindingComponent);
    }

    public static FragmentOnBoardEnterBedWakeTimeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates unattached and goes through bind so the layout tag is still checked.
     */
    public static FragmentOnBoardEnterBedWakeTimeBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_on_board_enter_bed_wake_time, null, false), bindingComponent);
    }

    public static FragmentOnBoardEnterBedWakeTimeBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentOnBoardEnterBedWakeTimeBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; any other view throws with its actual
        // tag.
        if ("layout/fragment_on_board_enter_bed_wake_time_0".equals(view.getTag())) {
            return new FragmentOnBoardEnterBedWakeTimeBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
