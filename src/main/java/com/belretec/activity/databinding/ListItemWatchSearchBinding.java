/*
 * Binds one search-result row to a WatchID, with two text views for the model name and the serial
 * number. setInfo marks bit 2 of mDirtyFlags and requests a rebind. executeBindings later consumes
 * the bits and copies the WatchID's model name and watch name into the views. A WatchModelProvider
 * can also be stored and read back. The static inflate and bind helpers all build the binding
 * through the constructor after the layout tag check in bind.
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
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchID;

public class ListItemWatchSearchBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final TextView modelName;
    public final TextView serialNumber;
    private final LinearLayout mboundView0;
    private WatchID mInfo;
    private WatchModelProvider mProvider;
    /**
     * Bit 2 is an info change and bit 4 the full refresh from invalidateAll; executeBindings tests
     * their union, 6.
     */
    private long mDirtyFlags = -1L;

    public ListItemWatchSearchBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Maps the layout's root and its two text views into array slots 0 to 2.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.modelName = (TextView) bindings[1];
        this.modelName.setTag(null);
        this.serialNumber = (TextView) bindings[2];
        this.serialNumber.setTag(null);
        setRootTag(root);
        // Ensures the first pass writes both text views even if setInfo is never called.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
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
     * Id 61 goes to setProvider and 42 to setInfo; any other id returns false and is ignored, and
     * a wrong object type for a known id throws ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (61 == variableId) {
            setProvider((WatchModelProvider) variable);
        } else if (42 == variableId) {
            setInfo((WatchID) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setProvider(WatchModelProvider Provider) {
        this.mProvider = Provider;
    }

    public WatchModelProvider getProvider() {
        return this.mProvider;
    }

    public void setInfo(WatchID Info) {
        this.mInfo = Info;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    public WatchID getInfo() {
        return this.mInfo;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The bits are read and zeroed under the lock, so changes that arrive during the pass set new
     * bits and lead to another pass.
     */
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        WatchID info = this.mInfo;
        CharSequence infoGetModelName = null;
        String infoGetWatchName = null;
        // A null info leaves both strings null, which clears both text views rather than keeping
        // stale text from an earlier value.
        if ((dirtyFlags & 6) != 0 && info != null) {
            infoGetWatchName = info.getWatchName();
            infoGetModelName = info.getModelName();
        }
        if ((dirtyFlags & 6) != 0) {
            TextViewBindingAdapter.setText(this.modelName, infoGetModelName);
            // The serial number view is filled from getWatchName, not from a separate field.
            TextViewBindingAdapter.setText(this.serialNumber, infoGetWatchName);
        }
    }

    public static ListItemWatchSearchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchSearchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemWatchSearchBinding) DataBindingUtil.inflate(inflater, R.layout.list_item_watch_search, root, attachToRoot, bindingComponent);
    }

    public static ListItemWatchSearchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchSearchBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached from any parent and then passes the root through bind's tag check.
        return bind(inflater.inflate(R.layout.list_item_watch_search, null, false), bindingComponent);
    }

    public static ListItemWatchSearchBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchSearchBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any view not inflated from this layout fails here with a RuntimeException that reports
        // the tag it actually carries.
        if ("layout/list_item_watch_search_0".equals(view.getTag())) {
            return new ListItemWatchSearchBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
