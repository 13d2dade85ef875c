/*
 * Binds one watch row: a WatchInfo given through setInfo or setVariable fills three text views
 * with its nickname, model number and serial number. setInfo and invalidateAll record a dirty bit
 * and ask for a rebind. executeBindings takes and clears the bits under the lock and rewrites all
 * three texts when bit 0x1 or 0x2 is set. Static inflate and bind factories construct the binding
 * and throw if the root view's tag belongs to another layout.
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

import com.belretec.activity.R;
import com.belretec.activity.data.objects.WatchInfo;

public class ListItemWatchInfoBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * No view is found by id; all four views are located through their tags.
     */
    private static final SparseIntArray sViewsWithIds = null;
    public final TextView modelName;
    public final TextView nickName;
    public final TextView serialNumber;
    private long mDirtyFlags;
    private WatchInfo mInfo;
    private final LinearLayout mboundView0;

    public ListItemWatchInfoBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Four slots: 0 is the root, 1 the nickname, 2 the model name, 3 the serial number.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, ListItemWatchInfoBinding.sIncludes, ListItemWatchInfoBinding.sViewsWithIds);
        (this.mboundView0 = (LinearLayout) bindings[0]).setTag((Object) null);
        (this.modelName = (TextView) bindings[2]).setTag((Object) null);
        (this.nickName = (TextView) bindings[1]).setTag((Object) null);
        (this.serialNumber = (TextView) bindings[3]).setTag((Object) null);
        this.setRootTag(root);
        // The initial -1 becomes 2 here, so the first pass sets all three texts, to null when no
        // info has been set.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 2 drops a pending 0x1 bit; either bit triggers the same full refresh, so
            // the result is unchanged.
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
            // Any other id returns false; a value that isn't a WatchInfo throws ClassCastException
            // in the cast.
            case 42: {
                this.setInfo((WatchInfo) variable);
                break;
            }
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Only the reference and bit 0x1 change here; the texts follow on the next executeBindings
     * pass.
     */
    public void setInfo(final WatchInfo info) {
        this.mInfo = info;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(42);
        super.requestRebind();
    }

    public WatchInfo getInfo() {
        return this.mInfo;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Both branches return false as no observable fields are registered; edits inside a
        // WatchInfo reach the views only when setInfo or invalidateAll is called again.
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
        String serialNumber = null;
        String nickName = null;
        String modelNumber = null;
        // Reading and zeroing the flags together under the lock keeps a bit set by a concurrent
        // setInfo from being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final WatchInfo info = this.mInfo;
        // A null info keeps all three locals null, so the texts are cleared; e.g. setInfo(null)
        // gives flags 0x1, 0x1 & 0x3 is nonzero, and each view gets null.
        if ((dirtyFlags & 0x3L) != 0L && info != null) {
            serialNumber = info.getSerialNumber();
            nickName = info.getNickName();
            modelNumber = info.getModelNumber();
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            // The modelName view is filled from getModelNumber.
            TextViewBindingAdapter.setText(this.modelName, modelNumber);
            TextViewBindingAdapter.setText(this.nickName, nickName);
            TextViewBindingAdapter.setText(this.serialNumber, serialNumber);
        }
    }

    public static ListItemWatchInfoBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchInfoBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_watch_info, root, attachToRoot, bindingComponent);
    }

    public static ListItemWatchInfoBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchInfoBinding inflate(final LayoutInflater inflater, final DataBindingComponent bindingComponent) {
        // Inflated with no parent, then checked by bind through the root tag.
        return bind(inflater.inflate(R.layout.list_item_watch_info, (ViewGroup) null, false), bindingComponent);
    }

    public static ListItemWatchInfoBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchInfoBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Any root not carrying this exact tag throws instead of being bound.
        if ("layout/list_item_watch_info_0".equals(view.getTag())) {
            return new ListItemWatchInfoBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
