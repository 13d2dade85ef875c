/*
 * Binds a list row holding a title, an action icon and a selection icon to a ListItemDefinition
 * and a Boolean selected flag. Each setter stores its value, raises a dirty bit under the object
 * lock and asks for a rebind. executeBindings later takes and clears those bits and writes only
 * the views whose inputs changed. The title and action icon depend on the definition alone, while
 * the selection icon is recomputed when either the definition or the flag changes. The static
 * inflate and bind methods create an instance over the list_item_custom layout.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.settings.preferences.ListItemDefinition;
import com.belretec.connected.R;

public class ListItemCustomBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = null;

    private Boolean mSelected;

    private ListItemDefinition mItemDef;

    private final LinearLayout container;

    /**
     * Pending change bits: 0x1 selected, 0x2 item definition, 0x4 full refresh. The constructor's
     * invalidateAll replaces the starting -1 with 0x4, which every mask in executeBindings
     * includes, so the first pass writes all three views.
     */
    private long mDirtyFlags = -1L;

    private final ImageView actionIcon;

    public final ImageView selectionIcon;

    public final TextView itemTitle;

    public ListItemCustomBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects the layout's four views by position: 0 is the root container, 1 the selection
        // icon, 2 the title and 3 the action icon. The casts below depend on that order.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.itemTitle = (TextView) bindings[2];
        this.itemTitle.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.actionIcon = (ImageView) bindings[3];
        this.actionIcon.setTag(null);
        this.selectionIcon = (ImageView) bindings[1];
        this.selectionIcon.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites the flags rather than ORing them. Bit 0x4 lies in both the 0x6 and 0x7
            // masks, so the next pass reloads the title and both icons.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Routes a value to the typed setter that matches the numeric variable id. An unknown id
        // returns false and leaves state unchanged, and a wrong object type for a known id throws
        // ClassCastException from the cast.
        if (69 == variableId) {
            setSelected((Boolean) variable);
        }
        else if (47 == variableId) {
            setItemDef((ListItemDefinition) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSelected(Boolean Selected) {
        this.mSelected = Selected;
        synchronized(this) {
            // Raises only the selected bit, so the next pass refreshes the selection icon and
            // leaves the title and action icon alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
    }
    public Boolean getSelected() {
        return mSelected;
    }

    public void setItemDef(ListItemDefinition ItemDef) {
        this.mItemDef = ItemDef;
        synchronized(this) {
            // Bit 0x2 falls inside both masks, so a new definition rebinds all three views.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }
    public ListItemDefinition getItemDef() {
        return mItemDef;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags in one locked step. A setter that runs during this pass
        // therefore marks its change for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean selected = mSelected;
        ListItemDefinition itemDef = mItemDef;

        CharSequence androidTextItemTitleItemDefGetTitleItemTitleItemDefGetTitleGetRootContextItemTitleAndroidTextItemTitleGetNull = null;
        Drawable actionIconItemDefGetActionIconActionIconItemDefGetActionIconGetRootContextActionIcon = null;
        Drawable selectionIconItemDefGetSelectionIconSelectionIconItemDefGetSelectionIconGetRootContextSelectedSelectionIcon = null;

        // Mask 0x6 means a new definition or a full refresh. For example, after only
        // setSelected(true) the flags are 0x1: 0x1 & 0x6 is 0, so this block is skipped, while 0x1
        // & 0x7 is nonzero and lets the selection icon through.
        if ((dirtyFlags & 0x6L) != 0) {

                // With a null definition these locals stay null, and the title and action icon are
                // then set to null below.
                if (itemDef != null) {
                    // read itemDef.getTitle(getRoot().getContext())
                    androidTextItemTitleItemDefGetTitleItemTitleItemDefGetTitleGetRootContextItemTitleAndroidTextItemTitleGetNull = itemDef.getTitle(getRoot().getContext());
                    // read itemDef.getActionIcon(getRoot().getContext())
                    actionIconItemDefGetActionIconActionIconItemDefGetActionIconGetRootContextActionIcon = itemDef.getActionIcon(getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

                // The selection icon is resolved with the Boolean exactly as stored, which can
                // still be null if setSelected was never called or was given null.
                if (itemDef != null) {
                    // read itemDef.getSelectionIcon(getRoot().getContext(), selected)
                    selectionIconItemDefGetSelectionIconSelectionIconItemDefGetSelectionIconGetRootContextSelectedSelectionIcon = itemDef.getSelectionIcon(getRoot().getContext(), selected);
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.itemTitle, androidTextItemTitleItemDefGetTitleItemTitleItemDefGetTitleGetRootContextItemTitleAndroidTextItemTitleGetNull);
            ImageViewBindingAdapter.setImageDrawable(this.actionIcon, actionIconItemDefGetActionIconActionIconItemDefGetActionIconGetRootContextActionIcon);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.selectionIcon, selectionIconItemDefGetSelectionIconSelectionIconItemDefGetSelectionIconGetRootContextSelectedSelectionIcon);
        }
    }
    public static ListItemCustomBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemCustomBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemCustomBinding)DataBindingUtil.inflate(inflater, R.layout.list_item_custom, root, attachToRoot, bindingComponent);
    }
    public static ListItemCustomBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemCustomBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the view gets no layout parameters from a container, then
        // checks its tag and binds it.
        return bind(inflater.inflate(R.layout.list_item_custom, null, false), bindingComponent);
    }
    public static ListItemCustomBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemCustomBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view that was not inflated from list_item_custom carries a different root tag, and
        // binding it fails with a RuntimeException.
        if (!"layout/list_item_custom_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemCustomBinding(bindingComponent, view);
    }
}
