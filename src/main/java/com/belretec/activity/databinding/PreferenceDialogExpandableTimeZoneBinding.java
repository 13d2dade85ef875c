/*
 * Binds the expandable time-zone preference dialog layout, whose root holds a single expandable
 * list found by id. The inflate and bind methods check the root tag and map two views. The time
 * zone and selected flag are only stored and read back, with no dirty bits, so they never change a
 * view. executeBindings just clears the pending flags.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.belretec.activity.R;

public class PreferenceDialogExpandableTimeZoneBinding extends ViewDataBinding  {

    /**
     * Null because no other binding layouts are included.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The list is located by id and lands in slot 1 of the mapped array.
        sViewsWithIds.put(R.id.list_view, 1);
    }
    // views
    public final android.widget.ExpandableListView listView;
    private final android.widget.LinearLayout mboundView0;
    // variables
    private java.util.TimeZone mTimeZone;
    private java.lang.Boolean mSelected;
    // runtime
    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings clears the 0x4 bit set by
        // invalidateAll, because no setter here sets any bit.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Known ids go to the typed setters; any other id returns false. A value of the wrong type
     * fails the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            case 84 :
                setTimeZone((java.util.TimeZone) variable);
                break;
            case 69 :
                setSelected((java.lang.Boolean) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Only stores the value; no notification and no rebind follow.
     */
    public void setTimeZone(@Nullable java.util.TimeZone TimeZone) {
        this.mTimeZone = TimeZone;
    }
    @Nullable
    public java.util.TimeZone getTimeZone() {
        return mTimeZone;
    }
    /**
     * Only stores the Boolean, which may be null; no view reads it.
     */
    public void setSelected(@Nullable java.lang.Boolean Selected) {
        this.mSelected = Selected;
    }
    @Nullable
    public java.lang.Boolean getSelected() {
        return mSelected;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the constructor passes 0), so there is nothing to
        // react to.
        return false;
    }
    @SuppressWarnings("unchecked")
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clearing the flags under the lock is the only work done, which is enough to make
        // hasPendingBindings return false afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static PreferenceDialogExpandableTimeZoneBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreferenceDialogExpandableTimeZoneBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and attaches it to root only when attachToRoot is
        // true.
        return ((PreferenceDialogExpandableTimeZoneBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.preference_dialog_expandable_time_zone, root, attachToRoot, bindingComponent));
    }
    @NonNull
    public static PreferenceDialogExpandableTimeZoneBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreferenceDialogExpandableTimeZoneBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent and then checked by bind.
        return bind(inflater.inflate(R.layout.preference_dialog_expandable_time_zone, null, false), bindingComponent);
    }
    @NonNull
    public static PreferenceDialogExpandableTimeZoneBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreferenceDialogExpandableTimeZoneBinding bind(@NonNull android.view.View view, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // Any root tag other than the expected layout tag, null included, throws with the tag in
        // the message.
        if (!"layout/preference_dialog_expandable_time_zone_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PreferenceDialogExpandableTimeZoneBinding(bindingComponent, view);
    }

    private long mDirtyFlags = -1L;
    public PreferenceDialogExpandableTimeZoneBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root layout at 0 and the list found by id at 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.listView = (android.widget.ExpandableListView) bindings[1];
        // Only the root has a binding tag to clear; the list, found by id, keeps its tag.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the single 0x4 bit so that one pass of executeBindings is scheduled.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
