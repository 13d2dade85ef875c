/*
 * Binds the sync-watch onboarding layout to six variables: page, sync message, sync progress,
 * fragment, watch model provider and context. The layout holds three included sync-state layouts
 * (processing, searching, waiting) and a next-button layout. Each setter stores its value, raises
 * its own dirty bit and requests a rebind. The executeBindings pass then hands each changed value
 * to the included bindings that take it and runs their pending bindings, so this class only routes
 * values. Instances come from inflate or bind, which reject a view whose tag does not name this
 * layout.
 */
package com.belretec.connected.onboarding.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

public class FragmentOnBoardSyncWatchBinding extends ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine slots: the root (slot 0) includes the three sync layouts in slots 2, 3 and 4, and
        // the button bar (slot 1) includes the next-button layout in slot 5.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(1, 
            new String[] {"on_board_next_button"},
            new int[] {5},
            new int[] {com.belretec.connected.onboarding.R.layout.on_board_next_button});
        sIncludes.setIncludes(0, 
            new String[] {"layout_on_board_sync_processing", "layout_on_board_sync_searching", "layout_on_board_sync_waiting"},
            new int[] {2, 3, 4},
            new int[] {com.belretec.connected.onboarding.R.layout.layout_on_board_sync_processing, com.belretec.connected.onboarding.R.layout.layout_on_board_sync_searching, com.belretec.connected.onboarding.R.layout.layout_on_board_sync_waiting});
        // View ids matched to slots 6 to 8 without binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.belretec.connected.onboarding.R.id.upperInstructions, 6);
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 7);
        sViewsWithIds.put(com.belretec.connected.onboarding.R.id.progressFrame, 8);
    }
    public final android.widget.FrameLayout contents;
    public final android.widget.FrameLayout fragmentContents;
    public final android.widget.FrameLayout progressFrame;
    public final android.widget.RelativeLayout upperInstructions;
    private final com.belretec.connected.onboarding.databinding.LayoutOnBoardSyncProcessingBinding processingLayout;
    private final com.belretec.connected.onboarding.databinding.LayoutOnBoardSyncSearchingBinding searchingLayout;
    private final com.belretec.connected.onboarding.databinding.LayoutOnBoardSyncWaitingBinding waitingLayout;
    private final android.widget.LinearLayout buttonBar;
    private final com.belretec.activity.databinding.OnBoardNextButtonBinding nextButton;
    private Integer mPage;
    private String mSyncMessage;
    private com.belretec.connected.onboarding.fragments.OnBoardingSyncFragment mFragment;
    private Integer mSyncProgress;
    private com.belretec.activity.config.WatchModelProvider mProvider;
    private android.content.Context mContext;

    public FragmentOnBoardSyncWatchBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings fills a nine-entry array indexed by slot; each cast below relies on the slot
        // numbers set in the static block.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.contents = (android.widget.FrameLayout) bindings[7];
        this.fragmentContents = (android.widget.FrameLayout) bindings[0];
        // The root and the button bar are matched by tag; each tag is cleared once the view is
        // held here.
        this.fragmentContents.setTag(null);
        this.processingLayout = (com.belretec.connected.onboarding.databinding.LayoutOnBoardSyncProcessingBinding) bindings[2];
        // Each included binding is registered as a child, and its pending bindings run from
        // executeBindings.
        setContainedBinding(this.processingLayout);
        this.searchingLayout = (com.belretec.connected.onboarding.databinding.LayoutOnBoardSyncSearchingBinding) bindings[3];
        setContainedBinding(this.searchingLayout);
        this.waitingLayout = (com.belretec.connected.onboarding.databinding.LayoutOnBoardSyncWaitingBinding) bindings[4];
        setContainedBinding(this.waitingLayout);
        this.buttonBar = (android.widget.LinearLayout) bindings[1];
        this.buttonBar.setTag(null);
        this.nextButton = (com.belretec.activity.databinding.OnBoardNextButtonBinding) bindings[5];
        setContainedBinding(this.nextButton);
        this.progressFrame = (android.widget.FrameLayout) bindings[8];
        this.upperInstructions = (android.widget.RelativeLayout) bindings[6];
        setRootTag(root);
        // First full pass: every variable is still null, so each included layout receives null
        // values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the all-stale bit, and every mask in executeBindings includes it, so a
                // full invalidate hands on all six variables.
                mDirtyFlags = 0x40L;
        }
        // Each included binding keeps its own flags, so all four are invalidated as well.
        processingLayout.invalidateAll();
        searchingLayout.invalidateAll();
        waitingLayout.invalidateAll();
        nextButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in any of the four included bindings counts as pending here; the checks
        // stop at the first one that has some.
        if (processingLayout.hasPendingBindings()) {
            return true;
        }
        if (searchingLayout.hasPendingBindings()) {
            return true;
        }
        if (waitingLayout.hasPendingBindings()) {
            return true;
        }
        if (nextButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids match the notifyPropertyChanged ids in the setters: 55 page, 80 sync message, 33
        // fragment, 82 sync progress, 61 provider, 17 context. Other ids return false, and a value
        // of the wrong type fails its cast.
        switch(variableId) {
        
            case 55 :
                setPage((Integer) variable);
                return true;
            case 80 :
                setSyncMessage((String) variable);
                return true;
            case 33 :
                setFragment((com.belretec.connected.onboarding.fragments.OnBoardingSyncFragment) variable);
                return true;
            case 82 :
                setSyncProgress((Integer) variable);
                return true;
            case 61 :
                setProvider((com.belretec.activity.config.WatchModelProvider) variable);
                return true;
            case 17 :
                setContext((android.content.Context) variable);
                return true;
        }
        return false;
    }

    public void setPage(Integer page) {
        // Page is a boxed Integer, and null passes through unchanged to the included layouts; this
        // setter raises bit 0x10.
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
    public void setSyncMessage(String syncMessage) {
        // Bit 0x1. As in every setter here, the field is written before the bit is raised, so the
        // scheduled pass reads the new value.
        this.mSyncMessage = syncMessage;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(80);
        super.requestRebind();
    }
    public String getSyncMessage() {
        return mSyncMessage;
    }
    public void setFragment(com.belretec.connected.onboarding.fragments.OnBoardingSyncFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public com.belretec.connected.onboarding.fragments.OnBoardingSyncFragment getFragment() {
        return mFragment;
    }
    public void setSyncProgress(Integer syncProgress) {
        // Bit 0x2; the boxed value, null included, is handed on as is.
        this.mSyncProgress = syncProgress;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(82);
        super.requestRebind();
    }
    public Integer getSyncProgress() {
        return mSyncProgress;
    }
    public void setProvider(com.belretec.activity.config.WatchModelProvider Provider) {
        // Bit 0x8; the provider goes to all three sync layouts but not to the next button.
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }
    public com.belretec.activity.config.WatchModelProvider getProvider() {
        return mProvider;
    }
    public void setContext(android.content.Context context) {
        // Bit 0x20; the context reaches only the searching and waiting layouts.
        this.mContext = context;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    public android.content.Context getContext() {
        return mContext;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero observable fields, so no field change is ever handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copied and cleared under the lock, so a setter running during this pass raises its
            // bit again and schedules another.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so every included binding receives the same value
        // within this pass.
        java.lang.String syncMessage = mSyncMessage;
        Integer syncProgress = mSyncProgress;
        com.belretec.connected.onboarding.fragments.OnBoardingSyncFragment fragment = mFragment;
        com.belretec.activity.config.WatchModelProvider provider = mProvider;
        Integer page = mPage;
        android.content.Context context = mContext;

        // Each mask is one variable's bit plus 0x40. Example: after setPage alone, dirtyFlags is
        // 0x10, and 0x10 & 0x44 is 0, so the fragment block is skipped; 0x10 & 0x50 is nonzero, so
        // the page reaches the three sync layouts.
        if ((dirtyFlags & 0x44L) != 0) {

            this.processingLayout.setFragment(fragment);
            this.searchingLayout.setFragment(fragment);
            this.waitingLayout.setFragment(fragment);
            // The next button takes only the fragment out of these six variables.
            this.nextButton.setFragment(fragment);
        }
        if ((dirtyFlags & 0x50L) != 0) {

            this.processingLayout.setPage(page);
            this.searchingLayout.setPage(page);
            this.waitingLayout.setPage(page);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            this.processingLayout.setProvider(provider);
            this.searchingLayout.setProvider(provider);
            this.waitingLayout.setProvider(provider);
        }
        if ((dirtyFlags & 0x42L) != 0) {

            this.processingLayout.setSyncProgress(syncProgress);
            this.searchingLayout.setSyncProgress(syncProgress);
            this.waitingLayout.setSyncProgress(syncProgress);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            this.processingLayout.setSyncMessage(syncMessage);
            this.searchingLayout.setSyncMessage(syncMessage);
            this.waitingLayout.setSyncMessage(syncMessage);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            // The processing layout is not given a context here.
            this.searchingLayout.setContext(context);
            this.waitingLayout.setContext(context);
        }
        // Included bindings run only after every value has been handed on, in the order
        // processing, searching, waiting, button.
        executeBindingsOn(processingLayout);
        executeBindingsOn(searchingLayout);
        executeBindingsOn(waitingLayout);
        executeBindingsOn(nextButton);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static FragmentOnBoardSyncWatchBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Binds with the library's default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSyncWatchBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout into root and returns its binding.
        return android.databinding.DataBindingUtil.<FragmentOnBoardSyncWatchBinding>inflate(inflater, com.belretec.connected.onboarding.R.layout.fragment_on_board_sync_watch, root, attachToRoot, bindingComponent);
    }
    public static FragmentOnBoardSyncWatchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSyncWatchBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent, then bound directly, so the tag check in bind applies.
        return bind(inflater.inflate(com.belretec.connected.onboarding.R.layout.fragment_on_board_sync_watch, null, false), bindingComponent);
    }
    public static FragmentOnBoardSyncWatchBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSyncWatchBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view that lacks this layout's tag, or has no tag, throws rather than binding
        // mismatched views.
        if (!"layout/fragment_on_board_sync_watch_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardSyncWatchBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): syncMessage
        flag 1 (0x2L): syncProgress
        flag 2 (0x4L): fragment
        flag 3 (0x8L): provider
        flag 4 (0x10L): page
        flag 5 (0x20L): context
        flag 6 (0x40L): null
    flag mapping end*/
}
