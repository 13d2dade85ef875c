/*
 * Binds the goal-settings layout to a GoalsSettingsWrapperFragment so that a click on any of three
 * activity-level rows, low, medium or high, calls the fragment's onActivityLevelClicked with the
 * clicked view. The three rows share one listener object, so the fragment can tell them apart only
 * by the view it receives. The factories inflate or bind the layout, and setFragment records the
 * fragment and schedules a rebind. executeBindings applies the shared listener to all three rows
 * under the same dirty-flag protocol, with the flags guarded by synchronized(this).
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belretec.activity.R;
import com.belretec.activity.settings.GoalsSettingsWrapperFragment;

public class FragmentGoalSettingsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The three icons (slots 4 to 6) and the contents frame (slot 7) are found by id; the root
        // and the three rows fill slots 0 to 3, the views whose tags the constructor clears.
        sViewsWithIds.put(R.id.activityLevelIconLow, 4);
        sViewsWithIds.put(R.id.activtyLevelIconMedium, 5);
        sViewsWithIds.put(R.id.activtyLevelIconHigh, 6);
        // This id is taken from a different R class than the icon ids above, and slot 7 depends on
        // it resolving to the contents view in this layout.
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 7);
    }

    public final LinearLayout activityLevelHigh;
    public final ImageView activityLevelIconLow;
    public final LinearLayout activityLevelLow;
    public final LinearLayout activityLevelMedium;
    public final ImageView activtyLevelIconHigh;
    public final ImageView activtyLevelIconMedium;
    public final FrameLayout contents;
    private GoalsSettingsWrapperFragment mFragment;
    /**
     * One listener object serves all three rows and is reused across rebinds.
     */
    private OnClickListenerImpl mFragmentOnActivityLevelClickedAndroidViewViewOnClickListener;
    /**
     * Bit 0x1 means the fragment changed and bit 0x2 means everything is invalid; the initial -1
     * lasts only until invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout mboundView0;

    public FragmentGoalSettingsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eight slots, 0 through 7; the casts below assume each slot holds the type it is cast to.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.activityLevelHigh = (LinearLayout) bindings[3];
        // Only the root and the three clickable rows had tags to clear; the icons and contents
        // were located by id.
        this.activityLevelHigh.setTag(null);
        this.activityLevelIconLow = (ImageView) bindings[4];
        this.activityLevelLow = (LinearLayout) bindings[1];
        this.activityLevelLow.setTag(null);
        this.activityLevelMedium = (LinearLayout) bindings[2];
        this.activityLevelMedium.setTag(null);
        this.activtyLevelIconHigh = (ImageView) bindings[6];
        this.activtyLevelIconMedium = (ImageView) bindings[5];
        this.contents = (FrameLayout) bindings[7];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Guarantees a first pass, which leaves all three rows with a null listener until a
        // fragment is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the initial -1 with just the invalidate bit, which the 0x3 mask still
            // catches.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from setFragment or invalidateAll until executeBindings zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 33 is handled here; any other id returns false.
        if (33 == variableId) {
            setFragment((GoalsSettingsWrapperFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Accepts null, which makes the next pass remove the listener from all three rows.
     */
    public void setFragment(GoalsSettingsWrapperFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Property observers hear of the change at once; the rows change at the next scheduled
        // pass.
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public GoalsSettingsWrapperFragment getFragment() {
        return mFragment;
    }

    /**
     * Nothing observable is registered, so no field change causes a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        OnClickListenerImpl fragmentOnActivityLevelClickedAndroidViewViewOnClickListener = null;
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing the flags in one locked step keeps a change made during this
            // pass for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        GoalsSettingsWrapperFragment Fragment = mFragment;

        // For example, flags of 0x2 from the constructor, or 0x1 from setFragment, both pass the
        // 0x3 test.
        if ((dirtyFlags & 0x3L) != 0) {

            if (Fragment != null) {
                // read Fragment::onActivityLevelClicked
                OnClickListenerImpl _value$fragmentOnActivityLevelClickedAndroidViewViewOnClickListener =
                    mFragmentOnActivityLevelClickedAndroidViewViewOnClickListener;
                // Created on the first pass with a non-null fragment; later passes only repoint it
                // through setValue.
                if (_value$fragmentOnActivityLevelClickedAndroidViewViewOnClickListener == null) {
                    _value$fragmentOnActivityLevelClickedAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    mFragmentOnActivityLevelClickedAndroidViewViewOnClickListener =
                        _value$fragmentOnActivityLevelClickedAndroidViewViewOnClickListener;
                }
                // Non-null fragment, so this yields the shared listener itself.
                fragmentOnActivityLevelClickedAndroidViewViewOnClickListener =
                    _value$fragmentOnActivityLevelClickedAndroidViewViewOnClickListener.setValue(Fragment);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The same listener, or null, goes on all three rows so that they always point at the
            // same fragment.
            this.activityLevelHigh.setOnClickListener(fragmentOnActivityLevelClickedAndroidViewViewOnClickListener);
            this.activityLevelLow.setOnClickListener(fragmentOnActivityLevelClickedAndroidViewViewOnClickListener);
            this.activityLevelMedium.setOnClickListener(fragmentOnActivityLevelClickedAndroidViewViewOnClickListener);
        }
    }

    public static FragmentGoalSettingsBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                      boolean attachToRoot) {
        // Delegates with the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentGoalSettingsBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                      boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates fragment_goal_settings and returns this binding for it.
        return DataBindingUtil
            .<FragmentGoalSettingsBinding>inflate(inflater, R.layout.fragment_goal_settings, root, attachToRoot, bindingComponent);
    }

    public static FragmentGoalSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentGoalSettingsBinding inflate(LayoutInflater inflater,
                                                      DataBindingComponent bindingComponent) {
        // Inflates without a parent and then applies the tag check in bind.
        return bind(inflater.inflate(R.layout.fragment_goal_settings, null, false), bindingComponent);
    }

    public static FragmentGoalSettingsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentGoalSettingsBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any root without this layout's marker tag with a RuntimeException before any
        // view is cast.
        if (!"layout/fragment_goal_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentGoalSettingsBinding(bindingComponent, view);
    }
    /**
     * Shared row listener that passes the clicked row on to the fragment's onActivityLevelClicked.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private GoalsSettingsWrapperFragment value;
        public OnClickListenerImpl setValue(GoalsSettingsWrapperFragment value) {
            this.value = value;
            // Returns null for a null fragment so that setOnClickListener clears the rows'
            // listeners.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onActivityLevelClicked(arg0);
        }
    }

}
