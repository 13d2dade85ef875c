/*
 * Binds a group header row in the time-zone list: a GroupInfo given via setGroupInfo or
 * setVariable supplies the one text shown, its name. Setting the group or calling invalidateAll
 * marks a dirty bit and requests a rebind. executeBindings then takes and clears the bits under
 * the lock and rewrites the name when bit 0x1 or 0x2 is present. Static inflate and bind factories
 * build the binding and refuse a root whose tag isn't this layout's.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.settings.preferences.ExpandableTimeZoneListAdapter.GroupInfo;

public class ListItemTimeZoneGroupBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * No views are looked up by id; both the root and the name view are found by their tags.
     */
    private static final SparseIntArray sViewsWithIds = null;
    public final TextView name;
    private long mDirtyFlags;
    private GroupInfo mGroupInfo;
    private final RelativeLayout mboundView0;

    public ListItemTimeZoneGroupBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Two slots: index 0 is the root layout, index 1 the name text view.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, ListItemTimeZoneGroupBinding.sIncludes, ListItemTimeZoneGroupBinding.sViewsWithIds);
        (this.mboundView0 = (RelativeLayout) bindings[0]).setTag((Object) null);
        (this.name = (TextView) bindings[1]).setTag((Object) null);
        this.setRootTag(root);
        // Replaces the initial -1 with 2, so the first pass writes the name even when no group is
        // set yet, giving null text.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 2 replaces any pending 0x1 bit, but either bit passes the 0x3 mask, so the
            // outcome is the same full refresh.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Returns false for other ids so the caller learns the variable doesn't belong to this
            // layout; a non-GroupInfo value under this id throws ClassCastException.
            case 36: {
                this.setGroupInfo((GroupInfo) variable);
                break;
            }
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Only marks the binding dirty; the name view changes on the later executeBindings pass, not
     * here.
     */
    public void setGroupInfo(final GroupInfo groupInfo) {
        this.mGroupInfo = groupInfo;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(36);
        super.requestRebind();
    }

    public GroupInfo getGroupInfo() {
        return this.mGroupInfo;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Always false, since the binding registers no observable fields; GroupInfo changes reach
        // the view only by calling setGroupInfo again or invalidateAll.
        switch (localFieldId) {
            case 0: {
                return false;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        String nameGet = null;
        // Taking and zeroing the flags in one locked step keeps a concurrent setter's bit from
        // being lost: it is seen now or left for the next pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final GroupInfo groupInfo = this.mGroupInfo;
        // A null group leaves nameGet null, so the text view is cleared; e.g. after
        // setGroupInfo(null) the flags are 0x1, 0x1 & 0x3 is nonzero, and the name becomes null.
        if ((dirtyFlags & 0x3L) != 0L && groupInfo != null) {
            nameGet = groupInfo.getName();
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            TextViewBindingAdapter.setText(this.name, nameGet);
        }
    }

    public static ListItemTimeZoneGroupBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemTimeZoneGroupBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_time_zone_group, root, attachToRoot, bindingComponent);
    }

    public static ListItemTimeZoneGroupBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemTimeZoneGroupBinding inflate(final LayoutInflater inflater, final DataBindingComponent bindingComponent) {
        // Inflated without a parent and then passed to bind, whose tag check confirms the view
        // came from this layout.
        return bind(inflater.inflate(R.layout.list_item_time_zone_group, (ViewGroup) null, false), bindingComponent);
    }

    public static ListItemTimeZoneGroupBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemTimeZoneGroupBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Any root without exactly this tag throws, so a view from another layout can't be bound
        // by mistake.
        if ("layout/list_item_time_zone_group_0".equals(view.getTag())) {
            return new ListItemTimeZoneGroupBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
