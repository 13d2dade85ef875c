/*
 * Binds one row of a watch-model list, an image and a name text view, to a WatchModelProvider, an
 * Integer of support flags and a Context. Each setter records its change as a bit in mDirtyFlags
 * and asks for a rebind. executeBindings later reads and clears those bits under the object lock
 * and refreshes only the views whose inputs changed. Rows whose model is not supported for the
 * given flags are drawn at reduced alpha. The static inflate and bind methods all end in the
 * constructor after the root view's layout tag is checked.
 */
package com.belretec.activity.databinding;

import android.content.Context;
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

import com.belretec.activity.R;
import com.belretec.activity.config.WatchModelProvider;

public class ListItemWatchModelBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final ImageView idImage;
    private final LinearLayout mboundView0;
    public final TextView modelName;
    private Context mContext;
    private Integer mSupportFlags;
    private WatchModelProvider mInfo;
    /**
     * Bits: 1 support flags, 2 info, 4 context, 8 full refresh from invalidateAll; the
     * constructor's invalidateAll replaces this all-ones start value with 8.
     */
    private long mDirtyFlags = -1L;

    public ListItemWatchModelBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects the layout's three views (root, image, name) into an array, indexed as the
        // layout tags them.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.idImage = (ImageView) bindings[1];
        // Clearing the tags after mapping leaves the child views without binding markers; only the
        // root gets its tag back, through setRootTag.
        this.idImage.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.modelName = (TextView) bindings[2];
        this.modelName.setTag(null);
        setRootTag(root);
        // Forces a first full pass so all three views are filled even if no setter is ever called.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR, because bit 8 alone already satisfies every mask
            // tested in executeBindings (15, 11, 10 and 14).
            this.mDirtyFlags = 8;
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
     * Routes a variable id to its typed setter: 17 context, 79 support flags, 42 info. Any other
     * id returns false so the caller knows it was not taken, and a wrong object type for a known
     * id fails with ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (17 == variableId) {
            setContext((Context) variable);
        } else if (79 == variableId) {
            setSupportFlags((Integer) variable);
        } else if (42 == variableId) {
            setInfo((WatchModelProvider) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setSupportFlags(Integer SupportFlags) {
        this.mSupportFlags = SupportFlags;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(79);
        super.requestRebind();
    }

    public Integer getSupportFlags() {
        return this.mSupportFlags;
    }

    public void setInfo(WatchModelProvider Info) {
        this.mInfo = Info;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    public WatchModelProvider getInfo() {
        return this.mInfo;
    }

    public void setContext(Context Context) {
        this.mContext = Context;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    public Context getContext() {
        return this.mContext;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Masks: 11 (info, flags or full) recomputes support and alpha, 10 (info or full) the name,
     * and 14 (info, context or full) the image. For example, a lone setContext call leaves only
     * bit 4, so just the image is reloaded.
     */
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Reading and zeroing the bits inside the lock means a setter that runs during this
            // pass sets fresh bits and schedules another pass instead of being lost.
            this.mDirtyFlags = 0;
        }
        float infoIsSupportedAlpha = 0.0f;
        boolean infoIsSupported = false;
        CharSequence infoModelName = null;
        Integer supportFlags = this.mSupportFlags;
        WatchModelProvider info = this.mInfo;
        Drawable infoGetIdImageContext = null;
        Context context = this.mContext;
        if ((dirtyFlags & 15) != 0) {
            if ((dirtyFlags & 11) != 0) {
                // With a null info, support stays false, so the row is drawn at 0.3 alpha with
                // null text and a null image.
                if (info != null) {
                    infoIsSupported = info.isSupported(supportFlags);
                }
                if ((dirtyFlags & 11) != 0) {
                    if (infoIsSupported) {
                        dirtyFlags |= 32;
                    } else {
                        dirtyFlags |= 16;
                    }
                }
                // Unsupported models are shown dimmed
                if (infoIsSupported) {
                    infoIsSupportedAlpha = 1.0f;
                } else {
                    infoIsSupportedAlpha = 0.3f;
                }
            }
            if ((dirtyFlags & 10) != 0 && info != null) {
                infoModelName = info.getModelName();
            }
        }
        if ((dirtyFlags & 14) != 0 && info != null) {
            infoGetIdImageContext = info.getIdImage(context);
        }
        if ((dirtyFlags & 14) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.idImage, infoGetIdImageContext);
        }
        // View.setAlpha needs API 11, so on older builds both views keep whatever alpha they
        // already had.
        if ((dirtyFlags & 11) != 0 && getBuildSdkInt() >= 11) {
            this.idImage.setAlpha(infoIsSupportedAlpha);
            this.modelName.setAlpha(infoIsSupportedAlpha);
        }
        if ((dirtyFlags & 10) != 0) {
            TextViewBindingAdapter.setText(this.modelName, infoModelName);
        }
    }

    public static ListItemWatchModelBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchModelBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemWatchModelBinding) DataBindingUtil.inflate(inflater, R.layout.list_item_watch_model, root, attachToRoot, bindingComponent);
    }

    public static ListItemWatchModelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchModelBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the row starts detached; bind still checks its root tag.
        return bind(inflater.inflate(R.layout.list_item_watch_model, null, false), bindingComponent);
    }

    public static ListItemWatchModelBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemWatchModelBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root view carrying this layout's tag is accepted; any other view raises
        // RuntimeException naming the tag it found.
        if ("layout/list_item_watch_model_0".equals(view.getTag())) {
            return new ListItemWatchModelBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
