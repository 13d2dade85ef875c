/*
 * Holds typed references to the sync-waiting layout's views and writes three inputs into them: a
 * message text, a progress value read from the fragment, and a page number that decides whether
 * the whole layout shows. Each setter that affects the views sets a bit in mDirtyFlags and asks
 * for a rebind. executeBindings later takes and clears those bits under the object's lock and
 * updates only the views whose bits are set. Bits 0x1, 0x4 and 0x10 belong to message, fragment
 * and page, and 0x40 marks a full refresh; instances come from the static inflate and bind
 * methods.
 */
package com.belretec.connected.onboarding.databinding;

import android.content.Context;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingSyncFragment;

public class LayoutOnBoardSyncWaitingBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives slots 3 to 5 of the array filled by mapBindings to views that no binding expression
     * writes, so they still get typed fields.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.syncTitle, 3);
        sViewsWithIds.put(R.id.alignWatchHandDetail, 4);
        sViewsWithIds.put(R.id.progressBar, 5);
    }
    // views
    public final android.widget.TextView alignWatchHandDetail;
    public final android.widget.ProgressBar contextProgressBar;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.TextView progressMessageView;
    public final android.widget.TextView syncTitle;
    public final android.widget.LinearLayout updatingLayout;
    // variables
    private Context mContext;
    private String mSyncMessage;
    private Integer mPage;
    private OnBoardingSyncFragment mFragment;
    private WatchModelProvider mProvider;
    private Integer mSyncProgress;

    public LayoutOnBoardSyncWaitingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots; slots 0 to 2 are the views executeBindings writes to, and their tags are
        // cleared right after being read.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.alignWatchHandDetail = (android.widget.TextView) bindings[4];
        this.contextProgressBar = (android.widget.ProgressBar) bindings[1];
        this.contextProgressBar.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[5];
        this.progressMessageView = (android.widget.TextView) bindings[2];
        this.progressMessageView.setTag(null);
        this.syncTitle = (android.widget.TextView) bindings[3];
        this.updatingLayout = (android.widget.LinearLayout) bindings[0];
        this.updatingLayout.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so the first executeBindings writes all three views even if no
        // variable has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, because 0x40 intersects every mask tested in
                // executeBindings (0x44, 0x41, 0x50), so pending per-variable bits would add
                // nothing.
                mDirtyFlags = 0x40L;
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
        boolean variableSet = true;
            if (17 == variableId) {
                setContext((Context) variable);
            }
            else if (80 == variableId) {
                setSyncMessage((String) variable);
            }
            else if (55 == variableId) {
                setPage((Integer) variable);
            }
            else if (33 == variableId) {
                setFragment((OnBoardingSyncFragment) variable);
            }
            else if (61 == variableId) {
                setProvider((WatchModelProvider) variable);
            }
            else if (82 == variableId) {
                setSyncProgress((Integer) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setSyncMessage(String syncMessage) {
        this.mSyncMessage = syncMessage;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners get the same id, 80, that setVariable routes to this setter.
        notifyPropertyChanged(80);
        super.requestRebind();
    }
    public String getSyncMessage() {
        return mSyncMessage;
    }
    public void setSyncProgress(Integer syncProgress) {
        this.mSyncProgress = syncProgress;
    }
    public Integer getSyncProgress() {
        return mSyncProgress;
    }
    public void setFragment(OnBoardingSyncFragment fragment) {
        this.mFragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public OnBoardingSyncFragment getFragment() {
        return mFragment;
    }
    public void setProvider(WatchModelProvider provider) {
        this.mProvider = provider;
    }
    public WatchModelProvider getProvider() {
        return mProvider;
    }
    public void setPage(Integer page) {
        this.mPage = page;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }
    public Integer getPage() {
        return mPage;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }
    public Context getContext() {
        return mContext;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter called during this pass sets
            // fresh bits and triggers another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String syncMessage = mSyncMessage;
        int syncProgress = 0;
        com.belretec.connected.onboarding.fragments.OnBoardingSyncFragment fragment = mFragment;
        Integer page = mPage;
        int pageViewVISIBLEViewINVISIBLE = 0;

        // Progress comes from the fragment, not from mSyncProgress, and refreshes when the
        // fragment changes (0x4) or on full refresh; with a null fragment the bar gets 0.
        if ((dirtyFlags & 0x44L) != 0) {
                if (fragment != null) {
                    // read fragment.getProgress()
                    syncProgress = fragment.getProgress();
                }
        }
        if ((dirtyFlags & 0x50L) != 0) {
                // page 2 is the waiting page
                boolean pageIsWait = DynamicUtil.safeUnbox(page) == 2;

                if((dirtyFlags & 0x50L) != 0) {
                    if(pageIsWait) {
                            dirtyFlags |= 0x100L;
                    } else {
                            dirtyFlags |= 0x80L;
                    }
                }

                pageViewVISIBLEViewINVISIBLE = pageIsWait ? View.VISIBLE : View.INVISIBLE;
        }
        if ((dirtyFlags & 0x44L) != 0) {
            this.contextProgressBar.setProgress(syncProgress);
        }
        // Runs when the message changes (0x1) or on full refresh; a null message is passed through
        // to the adapter unchanged.
        if ((dirtyFlags & 0x41L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.progressMessageView, syncMessage);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            this.updatingLayout.setVisibility(pageViewVISIBLEViewINVISIBLE);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x40, since
     * this initializer runs before the constructor body.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static LayoutOnBoardSyncWaitingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutOnBoardSyncWaitingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout id, attaching to root only when attachToRoot is
        // true, and returns this binding type.
        return DataBindingUtil.<LayoutOnBoardSyncWaitingBinding>inflate(inflater, R.layout.layout_on_board_sync_waiting, root, attachToRoot, bindingComponent);
    }
    public static LayoutOnBoardSyncWaitingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutOnBoardSyncWaitingBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root is never attached, then goes through bind for the
        // tag check.
        return bind(inflater.inflate(R.layout.layout_on_board_sync_waiting, null, false), bindingComponent);
    }
    public static LayoutOnBoardSyncWaitingBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutOnBoardSyncWaitingBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's tag string, including one with a null tag, is
        // rejected with a RuntimeException.
        if (!"layout/layout_on_board_sync_waiting_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutOnBoardSyncWaitingBinding(bindingComponent, view);
    }
}
