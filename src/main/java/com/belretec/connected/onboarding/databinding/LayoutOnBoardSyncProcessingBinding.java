/*
 * Binds the onboarding sync-progress layout to four values: a sync message, a raw sync progress
 * count, a page index and a fragment whose progress drives a second bar. Each tracked setter
 * stores its value, sets its own bit in mDirtyFlags and schedules a rebind. executeBindings later
 * snapshots and clears the bits under the lock and touches only the views whose bits were set,
 * with bit 32 meaning refresh everything. The static inflate and bind methods build an instance,
 * and its constructor maps the views and marks every binding dirty so the first pass fills each
 * view.
 */
package com.belretec.connected.onboarding.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingSyncFragment;

public class LayoutOnBoardSyncProcessingBinding extends ViewDataBinding {
    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that have no binding expressions to their slots in the mapBindings
     * array (5, 6 and 7, filled in the static block).
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView alignWatchHandDetail;
    public final ProgressBar contextProgressBar;
    private OnBoardingSyncFragment mFragment;
    /**
     * Bit set of pending work: 1 sync message, 2 sync progress, 4 fragment, 16 page, 32 full
     * refresh. It starts at -1, but the constructor's invalidateAll call replaces it with 32.
     */
    private long mDirtyFlags = -1;
    private Integer mPage;
    private WatchModelProvider mProvider;
    private String mSyncMessage;
    private Integer mSyncProgress;
    public final ProgressBar progressBackgroundBar;
    public final ProgressBar progressBar;
    public final TextView progressMessageView;
    public final TextView progressText;
    public final TextView syncTitle;
    public final LinearLayout updatingLayout;

    public LayoutOnBoardSyncProcessingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eight slots: 0 through 4 hold the tagged views that have expressions, and 5 through 7
        // come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.alignWatchHandDetail = (TextView) bindings[6];
        this.contextProgressBar = (ProgressBar) bindings[1];
        // Views found through their binding tag have that tag cleared once they are mapped.
        this.contextProgressBar.setTag(null);
        this.progressBackgroundBar = (ProgressBar) bindings[7];
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.progressMessageView = (TextView) bindings[4];
        this.progressMessageView.setTag(null);
        this.progressText = (TextView) bindings[3];
        this.progressText.setTag(null);
        this.syncTitle = (TextView) bindings[5];
        this.updatingLayout = (LinearLayout) bindings[0];
        this.updatingLayout.setTag(null);
        // Tagging the root lets DataBindingUtil find this binding from the view later.
        setRootTag(root);
        // Marks every binding dirty so the first executeBindings writes all views even though no
        // setter has run.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs because 32 is part of every mask in executeBindings, so
            // any other bits would be redundant.
            this.mDirtyFlags = 32;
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

    public boolean setVariable(int variableId, Object variable) {
        // Routes a generic variable id to its typed setter. An unknown id returns false, and a
        // value of the wrong type fails the cast with ClassCastException.
        switch (variableId) {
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
        synchronized (this) {
            // Bit 1 is tested through mask 33 (1|32) to refresh progressMessageView.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(80);
        super.requestRebind();
    }

    public String getSyncMessage() {
        return this.mSyncMessage;
    }

    public void setSyncProgress(Integer SyncProgress) {
        this.mSyncProgress = SyncProgress;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(82);
        super.requestRebind();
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

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Runs on the pass that requestRebind schedules. Each mask below is a field bit ORed with 32,
     * so a view updates when its own value changed or after invalidateAll.
     */
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing the flags inside the lock means a setter running during this
            // pass marks new work for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String syncMessage = this.mSyncMessage;
        Integer syncProgress = this.mSyncProgress;
        int viewVisibilityInt = 0;
        String progressTextJavaLangString = null;
        int progressFragment = 0;
        int progressSyncProgressInt = 0;
        OnBoardingSyncFragment Fragment = this.mFragment;
        boolean pagePageZero = false;
        Integer page = this.mPage;
        if ((dirtyFlags & 34) != 0) {
            // A null progress unboxes to 0, so the bar reads 0 and the text reads "0%".
            progressSyncProgressInt = DynamicUtil.safeUnbox(syncProgress);
            // The text shows the count divided by 10 with integer truncation: 755 becomes 75 and
            // the text "75%", while the bar itself receives 755; "%%" emits the literal percent
            // sign.
            progressTextJavaLangString = String.format("%1$d%%", new Object[]{Integer.valueOf(progressSyncProgressInt / 10)});
        }
        if ((dirtyFlags & 36) != 0) {
            // With no fragment, the context bar is set to 0.
            if (Fragment != null) {
                progressFragment = Fragment.getProgress();
            }
        }
        if ((dirtyFlags & 48) != 0) {
            // A null page unboxes to 0, so it counts as page 0 and the layout stays visible.
            pagePageZero = DynamicUtil.safeUnbox(page) == 0;
            if ((dirtyFlags & 48) != 0) {
                if (pagePageZero) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so on any other page the layout is hidden
            // but keeps its space.
            if (pagePageZero) {
                viewVisibilityInt = 0;
            } else {
                viewVisibilityInt = 4;
            }
        }
        if ((dirtyFlags & 36) != 0) {
            this.contextProgressBar.setProgress(progressFragment);
        }
        if ((dirtyFlags & 34) != 0) {
            this.progressBar.setProgress(progressSyncProgressInt);
            TextViewBindingAdapter.setText(this.progressText, progressTextJavaLangString);
        }
        if ((dirtyFlags & 33) != 0) {
            TextViewBindingAdapter.setText(this.progressMessageView, syncMessage);
        }
        if ((dirtyFlags & 48) != 0) {
            this.updatingLayout.setVisibility(viewVisibilityInt);
        }
    }

    public static LayoutOnBoardSyncProcessingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutOnBoardSyncProcessingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate attaches the view to root only when attachToRoot is true, and it
        // returns the binding for this layout.
        return (LayoutOnBoardSyncProcessingBinding) DataBindingUtil.inflate(inflater, R.layout.layout_on_board_sync_processing, root, attachToRoot, bindingComponent);
    }

    public static LayoutOnBoardSyncProcessingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutOnBoardSyncProcessingBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so root layout params are not resolved, then binds the result
        // through the tag check.
        return bind(inflater.inflate(R.layout.layout_on_board_sync_processing, null, false), bindingComponent);
    }

    public static LayoutOnBoardSyncProcessingBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutOnBoardSyncProcessingBinding bind(View view, DataBindingComponent bindingComponent) {
        // The generated layout tag on the root confirms the view came from this layout; any other
        // view, including an untagged one, throws.
        if ("layout/layout_on_board_sync_processing_0".equals(view.getTag())) {
            return new LayoutOnBoardSyncProcessingBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    static {
        // These views carry no binding tags, so they are found by id.
        sViewsWithIds.put(R.id.syncTitle, 5);
        sViewsWithIds.put(R.id.alignWatchHandDetail, 6);
        sViewsWithIds.put(R.id.progressBackgroundBar, 7);
    }
}
