/*
 * Holds the root frame and web view of the help layout, along with one fragment variable. The
 * setter marks a dirty bit and requests a rebind. executeBindings consumes the bits without
 * touching any view, so a pass only clears the pending state. Callers reach the web view through
 * its public field after inflate or bind.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.belretec.connected.R;
import com.belretec.connected.functions.about.HelpFragment;

/**
 * Binds the help screen. It only exposes the web view, which the fragment fills; the fragment
 * variable is held but no view reads it.
 */
public class FragmentHelpBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The web view has an id but no binding expression, so mapBindings places it in slot 1 by
        // id; slot 0 is the tagged root.
        sViewsWithIds.put(R.id.webView, 1);
    }

    private final FrameLayout mboundView0;
    public final WebView webView;
    private HelpFragment mFragment;
    /**
     * Dirty bits: 0x1 = fragment, 0x2 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentHelpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root at 0 and the web view at 1.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.webView = (WebView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The full-refresh bit 0x2 replaces any earlier bits.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 33 is accepted; any other id returns false and leaves the fragment unchanged.
        if (33 == variableId) {
            setFragment((HelpFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the fragment, sets bit 0x1 under the lock and notifies property 33; the rebind it
     * requests updates no view.
     */
    public void setFragment(HelpFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public HelpFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Zeroes the flags under the lock so hasPendingBindings turns false after a pass; the fragment
     * is read into a local but not used.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HelpFragment fragment = mFragment;
    }

    public static FragmentHelpBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentHelpBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentHelpBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_help, root, attachToRoot, bindingComponent);
    }

    public static FragmentHelpBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates without a parent and leaves the tag check to bind.
     */
    public static FragmentHelpBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_help, null, false), bindingComponent);
    }

    public static FragmentHelpBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Throws a RuntimeException naming the tag it found unless the view is the root of the help
     * layout.
     */
    public static FragmentHelpBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_help_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentHelpBinding(bindingComponent, view);
    }
}
