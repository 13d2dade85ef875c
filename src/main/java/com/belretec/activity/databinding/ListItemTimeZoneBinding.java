/*
 * Binds one time-zone row: a ZoneInfo supplied through setZoneInfo or setVariable fills three text
 * views with its name, current time and offset. The selection icon is only located by id and is
 * never written here. Setters and invalidateAll record a dirty bit and request a rebind.
 * executeBindings later takes the bits under the lock and rewrites the texts only when bit 0x1 or
 * 0x2 is set. The static inflate and bind factories create the binding and reject a root view
 * whose tag doesn't match this layout.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.settings.preferences.ExpandableTimeZoneListAdapter.ZoneInfo;

public class ListItemTimeZoneBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final TextView offset;
    public final ImageView selectionIcon;
    public final TextView timeNow;
    public final TextView zoneName;
    private long mDirtyFlags;
    private ZoneInfo mZoneInfo;
    private final RelativeLayout mboundView0;

    static {
        // Only the selection icon is found through its view id, at index 4 of the bindings array;
        // the other views are found by their tags, which the constructor clears after mapping.
        sViewsWithIds = new SparseIntArray();
        ListItemTimeZoneBinding.sViewsWithIds.put(R.id.selectionIcon, 4);
    }

    public ListItemTimeZoneBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // The array has five slots, indices 0 to 4, filled from the root's tagged views plus the
        // id table above.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, ListItemTimeZoneBinding.sIncludes, ListItemTimeZoneBinding.sViewsWithIds);
        (this.mboundView0 = (RelativeLayout) bindings[0]).setTag((Object) null);
        (this.offset = (TextView) bindings[3]).setTag((Object) null);
        this.selectionIcon = (ImageView) bindings[4];
        (this.timeNow = (TextView) bindings[2]).setTag((Object) null);
        (this.zoneName = (TextView) bindings[1]).setTag((Object) null);
        this.setRootTag(root);
        // The -1 set above is overwritten here with 2, so the first executeBindings writes all
        // three texts even before any ZoneInfo is set, leaving them null.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, dropping any pending 0x1 bit; bit 0x2 alone still passes
            // the 0x3 test in executeBindings, so the refresh is the same.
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
            // Any other id returns false so the caller knows this layout has no such variable; a
            // value of another type under this id fails the cast with ClassCastException.
            case 95: {
                this.setZoneInfo((ZoneInfo) variable);
                break;
            }
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * The reference is stored outside the lock and only the dirty flag is set under it; views
     * change later, when executeBindings runs, not during this call.
     */
    public void setZoneInfo(final ZoneInfo zoneInfo) {
        this.mZoneInfo = zoneInfo;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(95);
        super.requestRebind();
    }

    public ZoneInfo getZoneInfo() {
        return this.mZoneInfo;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Both branches return false: no observable field is registered (the super call passes 0),
        // so field changes never mark this binding dirty.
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
        String offsetTime = null;
        CharSequence currentTime = null;
        String zoneNameGet = null;
        // Reading and clearing the flags together under the lock means a bit set by a concurrent
        // setter is either handled in this pass or kept for the next.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final ZoneInfo zoneInfo = this.mZoneInfo;
        // With a null ZoneInfo the locals stay null, so the three texts are cleared rather than
        // left at old values; e.g. setZoneInfo(null) gives flags 0x1, 0x1 & 0x3 is nonzero, and
        // each view gets null.
        if ((dirtyFlags & 0x3L) != 0L && zoneInfo != null) {
            offsetTime = zoneInfo.getOffsetTime();
            currentTime = zoneInfo.getCurrentTime();
            zoneNameGet = zoneInfo.getName();
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            TextViewBindingAdapter.setText(this.offset, offsetTime);
            TextViewBindingAdapter.setText(this.timeNow, currentTime);
            TextViewBindingAdapter.setText(this.zoneName, zoneNameGet);
        }
    }

    public static ListItemTimeZoneBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemTimeZoneBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_time_zone, root, attachToRoot, bindingComponent);
    }

    public static ListItemTimeZoneBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemTimeZoneBinding inflate(final LayoutInflater inflater, final DataBindingComponent bindingComponent) {
        // Inflated with no parent, so the root tag check in bind decides whether the view fits
        // this binding.
        return bind(inflater.inflate(R.layout.list_item_time_zone, (ViewGroup) null, false), bindingComponent);
    }

    public static ListItemTimeZoneBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemTimeZoneBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // The root view must carry this exact tag; any other view, including an untagged one,
        // throws instead of producing a binding.
        if ("layout/list_item_time_zone_0".equals(view.getTag())) {
            return new ListItemTimeZoneBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
