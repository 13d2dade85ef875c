/*
 * Shows a watch's image and name, a searching message and a working progress bar from five
 * variables: context, provider, searching, watchID and working. Setters store a value, mark a
 * dirty bit under the object lock and ask for a rebind. executeBindings then reads and clears the
 * bits and updates only the views whose inputs changed, and the full-refresh bit updates all of
 * them. The image and the name both depend on the provider, so changing the provider refreshes
 * both views.
 */
package com.belretec.activity.databinding;

import android.content.Context;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchID;

/**
 * Binds the sync status panel: the watch image and name, a searching message while the watch is
 * looked for and a progress bar while the sync works.
 */
public class FragmentBaseSynchronizerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout mboundView0;
    private final ImageView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final ProgressBar mboundView4;
    /**
     * Held only so that provider.getIdImage can resolve its drawable; without it the image is
     * cleared.
     */
    private Context mContext;
    private WatchModelProvider mProvider;
    private boolean mSearching;
    private WatchID mWatchID;
    private boolean mWorking;
    /**
     * Dirty bits: 0x1 = context, 0x2 = provider, 0x4 = searching, 0x8 = watchID, 0x10 = working, 0x20 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentBaseSynchronizerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots, 0 to 4, taken from the tagged views under root, in the same order as the
        // casts below.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (ProgressBar) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so that the first executeBindings fills every view, even from
        // all-null or false variables.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with 0x20, a bit that each mask in executeBindings
            // includes.
            mDirtyFlags = 0x20L;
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
        // These five ids are accepted and any other returns false. Id 88 is also the watchID id in
        // the pairing warning binding. A null passed for searching or working throws
        // NullPointerException on unboxing.
        if (17 == variableId) {
            setContext((Context) variable);
        } else if (61 == variableId) {
            setProvider((WatchModelProvider) variable);
        } else if (67 == variableId) {
            setSearching((Boolean) variable);
        } else if (88 == variableId) {
            setWatchID((WatchID) variable);
        } else if (92 == variableId) {
            setWorking((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setContext(Context Context) {
        this.mContext = Context;
        synchronized (this) {
            // The OR keeps the other pending bits, so the setters may be called in any order
            // before a single rebind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    public Context getContext() {
        return mContext;
    }

    public void setProvider(WatchModelProvider Provider) {
        this.mProvider = Provider;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public WatchModelProvider getProvider() {
        return mProvider;
    }

    public void setSearching(boolean Searching) {
        this.mSearching = Searching;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(67);
        super.requestRebind();
    }

    public boolean getSearching() {
        return mSearching;
    }

    public void setWatchID(WatchID WatchID) {
        this.mWatchID = WatchID;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(88);
        super.requestRebind();
    }

    public WatchID getWatchID() {
        return mWatchID;
    }

    public void setWorking(boolean Working) {
        this.mWorking = Working;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(92);
        super.requestRebind();
    }

    public boolean getWorking() {
        return mWorking;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The bits are read and cleared together under the lock, so a later setter sets a
            // fresh bit instead of being lost.
            mDirtyFlags = 0;
        }
        Context context = mContext;
        WatchModelProvider provider = mProvider;
        boolean searching = mSearching;
        WatchID watchID = mWatchID;
        boolean working = mWorking;
        // 0x21 | 0x22 is 0x23, that is context, provider or full refresh. A null drawable clears
        // any image shown before.
        if ((dirtyFlags & (0x21L | 0x22L)) != 0) {
            // The image needs both the provider and a context.
            this.mboundView1.setImageDrawable((provider != null && context != null) ? provider.getIdImage(context) : null);
        }
        // 0x28 | 0x22 is 0x2A, that is watchID, provider or full refresh. Example: a watchID whose
        // getWatchName returns null, with a provider set, shows provider.getModelName().
        if ((dirtyFlags & (0x28L | 0x22L)) != 0) {
            // The watch's own name, else the model name.
            CharSequence name = null;
            if (watchID != null) {
                name = watchID.getWatchName();
            }
            // The model name is used only as a fallback. A watch name that is not null, even an
            // empty one, is kept.
            if (name == null && provider != null) {
                name = provider.getModelName();
            }
            // If neither source gives a name, the text is set to null and the view shows nothing.
            this.mboundView2.setText(name);
        }
        // 0x24 is searching or full refresh; the message is GONE, taking no space, when false.
        if ((dirtyFlags & 0x24L) != 0) {
            this.mboundView3.setVisibility((searching) ? View.VISIBLE : View.GONE);
        }
        // 0x30 is working or full refresh, so a change to searching alone does not touch the
        // progress bar.
        if ((dirtyFlags & 0x30L) != 0) {
            this.mboundView4.setVisibility((working) ? View.VISIBLE : View.GONE);
        }
    }

    public static FragmentBaseSynchronizerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentBaseSynchronizerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentBaseSynchronizerBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_base_synchronizer, root, attachToRoot, bindingComponent);
    }

    public static FragmentBaseSynchronizerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentBaseSynchronizerBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_base_synchronizer, null, false), bindingComponent);
    }

    public static FragmentBaseSynchronizerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentBaseSynchronizerBinding bind(View view, DataBindingComponent bindingComponent) {
        // Guards against binding a view from another layout; the mismatched tag appears in the
        // exception message.
        if (!"layout/fragment_base_synchronizer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBaseSynchronizerBinding(bindingComponent, view);
    }
}
