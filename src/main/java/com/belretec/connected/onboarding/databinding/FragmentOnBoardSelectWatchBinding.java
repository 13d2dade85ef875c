/*
 * Binds the watch-selection onboarding layout to a fragment. setFragment stores the fragment,
 * marks bit 0x1 dirty and requests a rebind. executeBindings then passes the fragment to the
 * included next-button binding and copies its progress into the progress bar. The constructor's
 * invalidateAll sets bit 0x4, which the same 0x5 mask also matches, so the first pass runs even
 * before any fragment is set. The remaining views are only looked up by id and exposed as fields,
 * and no binding expression updates them.
 */
package com.belretec.connected.onboarding.databinding;

import android.view.View;

import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.connected.onboarding.R;

public class FragmentOnBoardSelectWatchBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eight view slots; the root (index 0) includes the next-button layout in slot 2.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, 
            new String[] {"on_board_next_button"},
            new int[] {2},
            new int[] {R.layout.on_board_next_button});
        // Id-only views fill slots 3 to 7: upperInstructions, title, contents, modelsListView and
        // loadingProgress.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.upperInstructions, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 5);
        sViewsWithIds.put(R.id.modelsListView, 6);
        sViewsWithIds.put(R.id.loadingProgress, 7);
    }
    // views
    public final android.widget.FrameLayout contents;
    public final android.widget.ProgressBar loadingProgress;
    private final android.widget.LinearLayout rootLayout;
    private final OnBoardNextButtonBinding nextButtonBinding;
    public final android.widget.ListView modelsListView;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.TextView title;
    public final android.widget.RelativeLayout upperInstructions;
    // variables
    private com.belretec.connected.onboarding.fragments.OnBoardingSelectWatchModelFragment mFragment;
    /**
     * Stored by setContext but never read by executeBindings.
     */
    private android.content.Context mContext;
    /**
     * 0x1 marks a fragment change and 0x4 a full invalidation; starts as all ones until
     * invalidateAll narrows it.
     */
    private long mDirtyFlags = -1L;
    public FragmentOnBoardSelectWatchBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        // Only the root and progressBar have their mapping tags cleared; the id-found views are
        // assigned as they are.
        this.contents = (android.widget.FrameLayout) bindings[5];
        this.loadingProgress = (android.widget.ProgressBar) bindings[7];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nextButtonBinding = (OnBoardNextButtonBinding) bindings[2];
        setContainedBinding(this.nextButtonBinding);
        this.modelsListView = (android.widget.ListView) bindings[6];
        this.progressBar = (android.widget.ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.title = (android.widget.TextView) bindings[4];
        this.upperInstructions = (android.widget.RelativeLayout) bindings[3];
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 overlaps the 0x5 mask, so a full invalidation always runs the fragment
                // branch.
                mDirtyFlags = 0x4L;
        }
        nextButtonBinding.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include also counts, since this binding executes it.
        if (nextButtonBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 33 and 17 map to setFragment and setContext, and any other id returns false. A
        // wrongly typed value throws ClassCastException.
        if (33 == variableId) {
            setFragment((com.belretec.connected.onboarding.fragments.OnBoardingSelectWatchModelFragment) variable);
        }
        else if (17 == variableId) {
            setContext((android.content.Context) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFragment(com.belretec.connected.onboarding.fragments.OnBoardingSelectWatchModelFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public com.belretec.connected.onboarding.fragments.OnBoardingSelectWatchModelFragment getFragment() {
        return mFragment;
    }
    public void setContext(android.content.Context Context) {
        // Unlike setFragment, this sets no dirty bit and requests no rebind, so changing the
        // context never triggers a pass.
        this.mContext = Context;
    }
    public android.content.Context getContext() {
        return mContext;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this always returns false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock so a setFragment during this pass is kept for the
            // next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int fragmentProgress = 0;
        com.belretec.connected.onboarding.fragments.OnBoardingSelectWatchModelFragment fragment = mFragment;

        // A null fragment yields progress 0, so a pass that runs before setFragment resets the bar
        // to 0.
        if ((dirtyFlags & 0x5L) != 0) {



                    // read fragment::getProgress
                    fragmentProgress = ((fragment != null) ? fragment.getProgress() : 0);
        }
        if ((dirtyFlags & 0x5L) != 0) {
                // The include receives the fragment, including null, before its own bindings run
                // below.
                this.nextButtonBinding.setFragment(fragment);
                this.progressBar.setProgress(fragmentProgress);
        }
        // Runs the include's pending bindings in the same pass, after it has received the
        // fragment.
        executeBindingsOn(nextButtonBinding);
    }
    public static FragmentOnBoardSelectWatchBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSelectWatchBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentOnBoardSelectWatchBinding>inflate(inflater, R.layout.fragment_on_board_select_watch, root, attachToRoot, bindingComponent);
    }
    public static FragmentOnBoardSelectWatchBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSelectWatchBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then routes through bind so the root tag is checked.
        return bind(inflater.inflate(R.layout.fragment_on_board_select_watch, null, false), bindingComponent);
    }
    public static FragmentOnBoardSelectWatchBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSelectWatchBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's generated tag; any other view throws before the
        // constructor casts the mapped slots.
        if (!"layout/fragment_on_board_select_watch_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardSelectWatchBinding(bindingComponent, view);
    }
}
