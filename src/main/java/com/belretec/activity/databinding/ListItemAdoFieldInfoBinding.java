/*
 * Binds one FieldInfo to a row of three TextViews. setItem stores the item, raises a dirty bit and
 * requests a rebind, and executeBindings later copies the item's name, type name and display value
 * into the views. The dirty-flag word is shared by the setters and executeBindings under the
 * object's lock. The static inflate and bind factories create instances, and bind accepts only a
 * view whose tag names this layout.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.data.FieldInfo;

public class ListItemAdoFieldInfoBinding extends ViewDataBinding {

    /**
     * There are no included layouts and no id-only views, so mapBindings finds all four views
     * through their binding tags alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final TextView nameView;
    private final TextView typeView;
    private final TextView valueView;
    private final LinearLayout rootLayout;
    private FieldInfo mItem;
    /**
     * Bit 0x1 marks a changed item and bit 0x2 a full invalidation; starting at -1 sets every bit,
     * so the row counts as pending until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1;

    public ListItemAdoFieldInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: index 0 is the root and 1 to 3 are the name, type and value views; each
        // view's tag is cleared once the view has been captured.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        this.typeView = (TextView) bindings[2];
        this.typeView.setTag(null);
        this.valueView = (TextView) bindings[3];
        this.valueView.setTag(null);
        setRootTag(root);
        // Schedules a first pass, so the views are bound even if setItem is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 46 is accepted, and it is routed to setItem; any other id returns false, so the
        // caller can tell the variable does not belong to this layout.
        boolean variableSet = true;
        switch (variableId) {
            case 46:
                setItem((FieldInfo) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * The item is stored before bit 0x1 is set under the lock, so a binding pass that sees the bit
     * also sees the new item; a null item is accepted and leaves all three texts null.
     */
    public void setItem(FieldInfo Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    public FieldInfo getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock; a setter that runs during the rest of this method
        // sets fresh bits and requests another pass, so its change is not lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final FieldInfo item = mItem;
        java.lang.String itemDisplayValue = null;
        java.lang.String itemName = null;
        java.lang.String itemTypeName = null;

        // Mask 0x3 covers both an item change and a full invalidation, so either one rereads all
        // three getters; with a null item all three texts stay null.
        if ((dirtyFlags & 0x3L) != 0) {

            if (item != null) {
                // read item.displayValue
                itemDisplayValue = item.getDisplayValue();
                // read item.name
                itemName = item.getName();
                // read item.typeName
                itemTypeName = item.getTypeName();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.nameView, itemName);
            TextViewBindingAdapter.setText(this.typeView, itemTypeName);
            TextViewBindingAdapter.setText(this.valueView, itemDisplayValue);
        }
    }

    public static ListItemAdoFieldInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemAdoFieldInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemAdoFieldInfoBinding) DataBindingUtil.<ListItemAdoFieldInfoBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_ado_field_info, root, attachToRoot, bindingComponent);
    }

    public static ListItemAdoFieldInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemAdoFieldInfoBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the tag check in bind runs on the new root.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_ado_field_info, null, false), bindingComponent);
    }

    public static ListItemAdoFieldInfoBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemAdoFieldInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root carries this tag from inflation; a view from another layout fails here, and the
        // message shows its actual tag.
        if (!"layout/list_item_ado_field_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemAdoFieldInfoBinding(bindingComponent, view);
    }
}
