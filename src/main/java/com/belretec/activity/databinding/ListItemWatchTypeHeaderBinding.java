/*
 * Binds a section header row whose single text view shows a title string. setTitle sets bit 1 in
 * mDirtyFlags and requests a rebind, and invalidateAll sets bit 2. executeBindings writes the
 * title to the view when either bit is set. The static inflate and bind helpers build the binding
 * from a view tagged for this layout.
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

public class ListItemWatchTypeHeaderBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final TextView watchType;
    private final LinearLayout mboundView0;
    private String mTitle;
    /**
     * Starts as all ones, but the constructor's invalidateAll replaces it with 2 before any pass
     * runs.
     */
    private long mDirtyFlags = -1L;

    public ListItemWatchTypeHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two views: the root layout in slot 0 and the title text in slot 1.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.watchType = (TextView) bindings[1];
        this.watchType.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Only id 85 is accepted, and a non-String value for it fails with ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        if (85 != variableId) {
            return false;
        }
        setTitle((String) variable);
        return true;
    }

    public void setTitle(String Title) {
        this.mTitle = Title;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(85);
        // The rebind is only requested; the pass reads mTitle when it runs, so several calls
        // before then end in one update showing the last title.
        super.requestRebind();
    }

    public String getTitle() {
        return this.mTitle;
    }

    /**
     * No observable fields are registered, since the constructor passes 0 to the superclass, so
     * there is nothing to react to and no change is ever reported.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing under the lock keeps a concurrent setTitle from losing its bit.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String title = this.mTitle;
        // Mask 3 covers a title change (1) or a full refresh (2); a null title clears the text.
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.watchType, title);
        }
    }

    public static ListItemWatchTypeHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchTypeHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemWatchTypeHeaderBinding) DataBindingUtil.inflate(inflater, R.layout.list_item_watch_type_header, root, attachToRoot, bindingComponent);
    }

    public static ListItemWatchTypeHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchTypeHeaderBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the header is not attached; bind then checks the root tag.
        return bind(inflater.inflate(R.layout.list_item_watch_type_header, null, false), bindingComponent);
    }

    public static ListItemWatchTypeHeaderBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchTypeHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view from any other layout is rejected with a RuntimeException naming its tag.
        if ("layout/list_item_watch_type_header_0".equals(view.getTag())) {
            return new ListItemWatchTypeHeaderBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
