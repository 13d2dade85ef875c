/*
 * Binds a row for an item of any type: the object set through setItem appears as its runtime class
 * name in one text view. The image view is only located by id. Item changes and invalidateAll set
 * dirty bits 0x1 and 0x4 and request a rebind. executeBindings clears the bits under the lock and
 * rewrites the text whenever either bit is set. Static inflate and bind factories create the
 * binding after checking the root view's tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.format.Formatter;

public class ListItemUnknownTypeBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final TextView className;
    public final ImageView image;
    private long mDirtyFlags;
    private Formatter mFormatter;
    private Object mItem;
    private final LinearLayout mboundView0;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the image view is found by its id, at index 2; the root and class-name view are
        // found by tags that the constructor clears afterward.
        ListItemUnknownTypeBinding.sViewsWithIds.put(R.id.image, 2);
    }

    public ListItemUnknownTypeBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Three slots: 0 is the root layout, 1 the class-name text, 2 the image.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, ListItemUnknownTypeBinding.sIncludes, ListItemUnknownTypeBinding.sViewsWithIds);
        (this.className = (TextView) bindings[1]).setTag((Object) null);
        this.image = (ImageView) bindings[2];
        (this.mboundView0 = (LinearLayout) bindings[0]).setTag((Object) null);
        this.setRootTag(root);
        // Replaces the initial -1 with 4; bit 0x4 is within the 0x5 mask, so the first pass writes
        // the class-name text, null if no item is set yet.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Uses bit 0x4 rather than 0x2; the executeBindings mask 0x5 covers this bit and the
            // item bit 0x1.
            this.mDirtyFlags = 4L;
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
            // The two ids route to separate setters; an unknown id returns false, and a
            // non-Formatter value under the first id throws ClassCastException.
            case 31: {
                this.setFormatter((Formatter) variable);
                break;
            }
            case 46: {
                // The item is accepted as any Object, so no cast can fail on this path.
                this.setItem(variable);
                break;
            }
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Sets bit 0x1 and requests a rebind; the text updates on the later executeBindings pass.
     */
    public void setItem(final Object item) {
        this.mItem = item;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(46);
        super.requestRebind();
    }

    public Object getItem() {
        return this.mItem;
    }

    /**
     * Unlike setItem, this sets no dirty bit, fires no property change and requests no rebind, so
     * setting only a formatter leaves the views as they are until something else triggers a pass.
     */
    public void setFormatter(final Formatter formatter) {
        this.mFormatter = formatter;
    }

    public Formatter getFormatter() {
        return this.mFormatter;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Always false: no observable fields are registered, so only setItem or invalidateAll can
        // mark this binding dirty.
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
        Class<?> itemClass = null;
        String itemClassName = null;
        // The flags are read and zeroed in one locked step so a bit set by a concurrent setItem is
        // handled now or kept for the next pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final Object item = this.mItem;
        // Example: an item of type java.lang.Integer with flags 0x1 gives 0x1 & 0x5 nonzero, so
        // the text becomes "java.lang.Integer"; a null item leaves both locals null and clears the
        // text.
        if ((dirtyFlags & 0x5L) != 0L) {
            if (item != null) {
                itemClass = (Class<?>) item.getClass();
            }
            if (itemClass != null) {
                itemClassName = itemClass.getName();
            }
        }
        if ((dirtyFlags & 0x5L) != 0x0L) {
            TextViewBindingAdapter.setText(this.className, itemClassName);
        }
    }

    public static ListItemUnknownTypeBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemUnknownTypeBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final DataBindingComponent bindingComponent) {
        // The layout id comes from com.belretec.connected.R, not from the R class the other bindings
        // in this package use.
        return DataBindingUtil.inflate(inflater, com.belretec.connected.R.layout.list_item_unknown_type, root, attachToRoot, bindingComponent);
    }

    public static ListItemUnknownTypeBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemUnknownTypeBinding inflate(final LayoutInflater inflater, final DataBindingComponent bindingComponent) {
        // Inflated without a parent; bind then verifies the root tag before building the binding.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_unknown_type, (ViewGroup) null, false), bindingComponent);
    }

    public static ListItemUnknownTypeBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemUnknownTypeBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Only a root with this exact tag is accepted; anything else throws.
        if ("layout/list_item_unknown_type_0".equals(view.getTag())) {
            return new ListItemUnknownTypeBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
