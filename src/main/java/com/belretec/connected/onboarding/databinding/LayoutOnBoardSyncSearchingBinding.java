/*
 * Binds the onboarding sync-search layout to a fragment, a watch model provider, a context and a
 * page index. The provider and context together produce the instruction text in
 * alignWatchHandDetail, the fragment's progress drives contextProgressBar, and the page decides
 * whether the layout is visible. Tracked setters set a bit in mDirtyFlags and schedule a rebind.
 * executeBindings snapshots and clears the bits under the lock and updates only the views whose
 * bits, or the full-refresh bit 64, are set. The constructor maps the views and calls
 * invalidateAll so the first pass fills every view.
 */
package com.belretec.connected.onboarding.databinding;

import android.content.Context;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.widgets.EmbeddedImageTextView;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingSyncFragment;

public class LayoutOnBoardSyncSearchingBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Holds id-to-slot entries for the title and instructions image, which have no binding
     * expressions.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final EmbeddedImageTextView alignWatchHandDetail;
    public final ProgressBar contextProgressBar;
    private Context mContext;
    private OnBoardingSyncFragment mFragment;
    /**
     * Pending-work bits: 4 fragment, 8 provider, 16 page, 32 context, 64 full refresh. The
     * starting value of -1 is replaced by 64 in the constructor.
     */
    private long mDirtyFlags = -1;
    private Integer mPage;
    private WatchModelProvider mProvider;
    private String mSyncMessage;
    private Integer mSyncProgress;
    public final ImageView syncInstructionsImage;
    public final TextView syncTitle;
    public final LinearLayout updatingLayout;

    public LayoutOnBoardSyncSearchingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: 0 to 2 hold the tagged views that have expressions, and 3 and 4 come from
        // sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.alignWatchHandDetail = (EmbeddedImageTextView) bindings[1];
        // Views found through their binding tag have that tag cleared once they are mapped.
        this.alignWatchHandDetail.setTag(null);
        this.contextProgressBar = (ProgressBar) bindings[2];
        this.contextProgressBar.setTag(null);
        this.syncInstructionsImage = (ImageView) bindings[4];
        this.syncTitle = (TextView) bindings[3];
        this.updatingLayout = (LinearLayout) bindings[0];
        this.updatingLayout.setTag(null);
        setRootTag(root);
        // Marks every binding dirty so the first pass writes all views before any setter runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 64 is part of every mask in executeBindings, so it alone forces every view to
            // refresh.
            this.mDirtyFlags = 64;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true while any bit is set, which includes the state right after
            // construction.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // Maps a generic variable id to its typed setter. An unknown id returns false, and a value
        // of the wrong type throws ClassCastException at the cast.
        switch (variableId) {
            case 17:
                setContext((Context) variable);
                return true;
            case 33:
                setFragment((OnBoardingSyncFragment) variable);
                return true;
            case 55:
                setPage((Integer) variable);
                return true;
            case 61:
                setProvider((WatchModelProvider) variable);
                return true;
            case 80:
                setSyncMessage((String) variable);
                return true;
            case 82:
                setSyncProgress((Integer) variable);
                return true;
            default:
                return false;
        }
    }

    public void setSyncMessage(String SyncMessage) {
        this.mSyncMessage = SyncMessage;
    }

    public String getSyncMessage() {
        return this.mSyncMessage;
    }

    public void setSyncProgress(Integer SyncProgress) {
        this.mSyncProgress = SyncProgress;
    }

    public Integer getSyncProgress() {
        return this.mSyncProgress;
    }

    public void setFragment(OnBoardingSyncFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public OnBoardingSyncFragment getFragment() {
        return this.mFragment;
    }

    public void setProvider(WatchModelProvider Provider) {
        this.mProvider = Provider;
        synchronized (this) {
            // Bit 8 shares mask 104 with the context bit because the instruction text depends on
            // both values.
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public WatchModelProvider getProvider() {
        return this.mProvider;
    }

    public void setPage(Integer Page) {
        this.mPage = Page;
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }

    public Integer getPage() {
        return this.mPage;
    }

    public void setContext(Context Context) {
        this.mContext = Context;
        synchronized (this) {
            // Changing only the context still refreshes the instruction text through mask 104.
            this.mDirtyFlags |= 32;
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
     * Each mask combines field bits with 64: 68 covers the fragment, 104 covers the provider or
     * context, and 80 covers the page.
     */
    protected void executeBindings() {
        long dirtyFlags;
        CharSequence providerSyncInstructionsTextJavaLangCharSequence;
        int viewVisibilityInt;
        synchronized (this) {
            // The snapshot and reset happen under the lock, so a setter racing with this pass sets
            // a fresh bit that the next pass picks up.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        OnBoardingSyncFragment Fragment = this.mFragment;
        WatchModelProvider Provider = this.mProvider;
        Integer page = this.mPage;
        Context Context = this.mContext;
        int progressFragment = 0;
        CharSequence providerSyncInstructionsTextJavaLangString = null;
        boolean pagePageOne = false;
        if ((dirtyFlags & 68) != 0) {
            // With no fragment, the context bar is set to 0.
            if (Fragment != null) {
                progressFragment = Fragment.getProgress();
            }
        }
        if ((dirtyFlags & 104) != 0) {
            // A null provider leaves the text null, which then clears alignWatchHandDetail. The
            // context is passed as stored and is null if setContext was never called.
            if (Provider != null) {
                providerSyncInstructionsTextJavaLangString = Provider.getSyncInstructionsText(Context);
            }
            providerSyncInstructionsTextJavaLangCharSequence = providerSyncInstructionsTextJavaLangString;
        } else {
            providerSyncInstructionsTextJavaLangCharSequence = null;
        }
        if ((dirtyFlags & 80) != 0) {
            // Only page 1 shows the layout. Page 1 gives 0 (View.VISIBLE), while page 0 or 2 gives
            // 4 (View.INVISIBLE); a null page unboxes to 0 and so hides the layout.
            pagePageOne = DynamicUtil.safeUnbox(page) == 1;
            if ((dirtyFlags & 80) != 0) {
                if (pagePageOne) {
                    dirtyFlags |= 256;
                } else {
                    dirtyFlags |= 128;
                }
            }
            if (pagePageOne) {
                viewVisibilityInt = 0;
            } else {
                viewVisibilityInt = 4;
            }
        } else {
            // The visibility is applied only under mask 80, so this default never reaches the
            // view.
            viewVisibilityInt = 0;
        }
        if ((dirtyFlags & 104) != 0) {
            // EmbeddedImageTextView is passed to the standard TextView adapter, which sets its
            // text.
            TextViewBindingAdapter.setText(this.alignWatchHandDetail, providerSyncInstructionsTextJavaLangCharSequence);
        }
        if ((dirtyFlags & 68) != 0) {
            this.contextProgressBar.setProgress(progressFragment);
        }
        if ((dirtyFlags & 80) != 0) {
            this.updatingLayout.setVisibility(viewVisibilityInt);
        }
    }

    public static LayoutOnBoardSyncSearchingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutOnBoardSyncSearchingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate attaches the view to root only when attachToRoot is true, and it
        // returns the binding for this layout.
        return (LayoutOnBoardSyncSearchingBinding) DataBindingUtil.inflate(inflater, R.layout.layout_on_board_sync_searching, root, attachToRoot, bindingComponent);
    }

    public static LayoutOnBoardSyncSearchingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutOnBoardSyncSearchingBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so root layout params are not resolved, then binds the result
        // through the tag check.
        return bind(inflater.inflate(R.layout.layout_on_board_sync_searching, null, false), bindingComponent);
    }

    public static LayoutOnBoardSyncSearchingBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutOnBoardSyncSearchingBinding bind(View view, DataBindingComponent bindingComponent) {
        // The generated layout tag on the root confirms the view came from this layout; any other
        // view, including an untagged one, throws.
        if ("layout/layout_on_board_sync_searching_0".equals(view.getTag())) {
            return new LayoutOnBoardSyncSearchingBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    static {
        // These views have no binding tags, so they are located by id into slots 3 and 4.
        sViewsWithIds.put(R.id.syncTitle, 3);
        // This id comes from the com.belretec.connected R class, not the onboarding one used above.
        sViewsWithIds.put(com.belretec.connected.R.id.syncInstructionsImage, 4);
    }
}
