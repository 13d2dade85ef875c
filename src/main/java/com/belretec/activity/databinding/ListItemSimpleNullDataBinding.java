/*
 * Holds the root, an image and a label for a row layout shown for an entry without data; it
 * derives no view content from its variables. setItem and setFormatter only store their values,
 * and executeBindings only takes and clears the pending dirty bits, so the row shows whatever the
 * layout itself declares. The static inflate and bind methods create instances, and bind first
 * checks the root view's tag.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.R;

public class ListItemSimpleNullDataBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The image and nullLabel are located by their ids, at slots 1 and 2; slot 0 is the root,
        // found through its tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.image, 1);
        sViewsWithIds.put(R.id.nullLabel, 2);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.ImageView image;
    public final android.widget.TextView nullLabel;
    // variables
    private java.lang.Object mItem;
    private com.belretec.activity.format.Formatter mFormatter;

    public ListItemSimpleNullDataBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings fills 3 slots. Only the root's lookup tag is cleared afterwards, because the
        // other two views were found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.image = (android.widget.ImageView) bindings[1];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nullLabel = (android.widget.TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the only bit this class ever sets, through this method; it stays
                // pending until executeBindings clears it.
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
        // Id 46 goes to the item and id 31 to the formatter; any other id returns false.
        boolean variableSet = true;
            if (46 == variableId) {
                setItem((java.lang.Object) variable);
            }
            else if (31 == variableId) {
                setFormatter((com.belretec.activity.format.Formatter) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public java.lang.Object getItem() {
        return mItem;
    }

    public void setItem(java.lang.Object Item) {
        // Only stores the value: no dirty bit is set and no rebind is requested.
        this.mItem = Item;
    }
    public com.belretec.activity.format.Formatter getFormatter() {
        return mFormatter;
    }

    public void setFormatter(com.belretec.activity.format.Formatter Formatter) {
        this.mFormatter = Formatter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking the flags and zeroing them is all this pass does, so hasPendingBindings returns
        // false afterwards and no view is written.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ListItemSimpleNullDataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleNullDataBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemSimpleNullDataBinding) DataBindingUtil.inflate(inflater, R.layout.list_item_simple_null_data, root, attachToRoot, bindingComponent);
    }

    public static ListItemSimpleNullDataBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleNullDataBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached, with a null parent and no attachment, then binds, so the tag check
        // below still runs.
        return bind(inflater.inflate(R.layout.list_item_simple_null_data, null, false), bindingComponent);
    }

    public static ListItemSimpleNullDataBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleNullDataBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root view without this layout's tag causes a RuntimeException rather than a binding
        // over the wrong views.
        if (!"layout/list_item_simple_null_data_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleNullDataBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
