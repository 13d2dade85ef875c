/*
 * Binds one settings list row to a selection flag and a ListItemDefinition, and puts the
 * definition's title, its action icon and a selection-dependent icon into the row's views. Each
 * setter stores its value, sets a bit in mDirtyFlags and requests a rebind. Later, executeBindings
 * takes a snapshot of those bits, clears them and refreshes only the views whose inputs changed.
 * The static inflate and bind methods build or check the row view and then run the constructor,
 * which maps the four views and marks everything dirty so the first pass fills every view.
 */
package com.belretec.activity.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ListItemModeSettingLargeIconsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;

    // variables
    private Boolean mSelected;
    private com.belretec.activity.settings.preferences.ListItemDefinition mItemDef;
    /**
     * Bits of pending work are 0x1 for a changed selection, 0x2 for a changed item definition and
     * 0x4 for full invalidation. Starting at -1 sets every bit until invalidateAll narrows it to
     * 0x4.
     */
    private long mDirtyFlags = -1;

    public final android.widget.TextView itemTitle;
    public final android.widget.ImageView selectionIcon;
    private final android.widget.LinearLayout mboundView0;
    /**
     * This unnamed image in slot 3 shows the definition's action icon.
     */
    private final android.widget.ImageView mboundView3;

    public ListItemModeSettingLargeIconsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Finds the layout's four views by their recorded slots, so the indexes below must match
        // the layout: 0 is the root, 1 the selection icon, 2 the title and 3 the action icon.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.itemTitle = (android.widget.TextView) bindings[2];
        this.itemTitle.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.selectionIcon = (android.widget.ImageView) bindings[1];
        this.selectionIcon.setTag(null);
        setRootTag(root);
        // Marks all bindings dirty so the first pass fills all three views even before any
        // variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing replaces pending bits with 0x4. Both masks in
                // executeBindings (0x6 and 0x7) include 0x4, so every view is refreshed.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including those left from the initial -1, means the views lag behind
            // the variables.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Routes a variable to its typed setter by binding id. Unknown ids return false and change
        // nothing, and a value of the wrong type fails in the cast.
        switch(variableId) {
            case 69 :
                setSelected((Boolean) variable);
                return true;
            case 47 :
                setItemDef((com.belretec.activity.settings.preferences.ListItemDefinition) variable);
                return true;
        }
        return false;
    }

    public void setSelected(Boolean Selected) {
            this.mSelected = Selected;
        synchronized(this) {
            // Bit 0x1 falls only inside the 0x7 mask, so changing the selection refreshes the
            // selection icon but not the title or the action icon.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
    }
    public Boolean getSelected() {
        return mSelected;
    }
    public void setItemDef(com.belretec.activity.settings.preferences.ListItemDefinition ItemDef) {
            this.mItemDef = ItemDef;
        synchronized(this) {
            // Bit 0x2 lies in both masks, so a new definition refreshes all three views.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }
    public com.belretec.activity.settings.preferences.ListItemDefinition getItemDef() {
        return mItemDef;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 observable fields to the superclass, so there is never a field
        // change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A setter that runs meanwhile
            // therefore sets fresh bits and makes its own rebind request, and no change slips
            // between the read and the reset.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence itemDefTitleString = null;
        android.graphics.drawable.Drawable selectionSelectionIcon = null;
        android.graphics.drawable.Drawable itemDefActionIconJavaLangObjectNullable = null;
        java.lang.Boolean selected = mSelected;
        com.belretec.activity.settings.preferences.ListItemDefinition itemDef = mItemDef;

        // For example, after setItemDef alone the snapshot is 0x2, and 0x2 & 0x6 is nonzero, so
        // the title and the action icon are read again.
        if ((dirtyFlags & 0x6L) != 0) {

                // With no definition the locals stay null, so the views below are given null and
                // cleared instead of keeping old content.
                if (itemDef != null) {
                    // read itemDef.title
                    itemDefTitleString = itemDef.getTitle(getRoot().getContext());
                    // read itemDef.actionIcon
                    itemDefActionIconJavaLangObjectNullable = itemDef.getActionIcon(getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

                if (itemDef != null) {
                    // read itemDef.selectionIcon(selected)
                    selectionSelectionIcon = itemDef.getSelectionIcon(getRoot().getContext(),selected);
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemTitle, itemDefTitleString);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView3, itemDefActionIconJavaLangObjectNullable);
        }
        // Runs for any pending bit, because the selection icon is affected by every input.
        if ((dirtyFlags & 0x7L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.selectionIcon, selectionSelectionIcon);
        }
    }
    // Methods for binding from resource
    public static com.belretec.activity.databinding.ListItemModeSettingLargeIconsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Each overload without a component fills in DataBindingUtil's default component and
        // delegates.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.belretec.activity.databinding.ListItemModeSettingLargeIconsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<com.belretec.activity.databinding.ListItemModeSettingLargeIconsBinding>inflate(inflater, com.belretec.activity.R.layout.list_item_mode_setting_large_icons, root, attachToRoot, bindingComponent);
    }
    public static com.belretec.activity.databinding.ListItemModeSettingLargeIconsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.belretec.activity.databinding.ListItemModeSettingLargeIconsBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks and binds the view through
        // bind.
        return bind(inflater.inflate(com.belretec.activity.R.layout.list_item_mode_setting_large_icons, null, false), bindingComponent);
    }
    public static com.belretec.activity.databinding.ListItemModeSettingLargeIconsBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static com.belretec.activity.databinding.ListItemModeSettingLargeIconsBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects a view whose tag does not name this layout, so a view from another layout is
        // never read with the wrong slot indexes.
        if (!"layout/list_item_mode_setting_large_icons_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.belretec.activity.databinding.ListItemModeSettingLargeIconsBinding(bindingComponent, view);
    }
}
