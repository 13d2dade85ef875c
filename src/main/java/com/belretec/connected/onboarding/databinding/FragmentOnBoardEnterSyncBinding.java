/*
 * Binds the sync-instructions onboarding layout to an OnBoardingEnterSyncFragment and a
 * WatchModelProvider. The fragment's progress drives the progress bar, and the fragment is passed
 * on to the included next-button binding. The provider's model name is formatted into the title
 * text from a string resource. Each setter records its variable in its own dirty bit, so
 * executeBindings updates only the views that depend on what changed. The bits are shared between
 * the setters and the binding pass and are read and cleared under a lock on this.
 */
package com.belretec.connected.onboarding.databinding;

import android.content.Context;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.activity.widgets.EmbeddedImageTextView;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingEnterSyncFragment;

public class FragmentOnBoardEnterSyncBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    
    @Nullable
    private OnBoardingEnterSyncFragment mFragment;
    @Nullable
    private WatchModelProvider mProvider;
    /**
     * Held only for getContext; setting it does not mark anything dirty.
     */
    @Nullable
    private Context mContext;
    
    // views
    @NonNull
    public final LinearLayout contents;
    @NonNull
    public final ProgressBar loadingProgress;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final FrameLayout buttonContainer;
    @NonNull
    private final OnBoardNextButtonBinding nextButton;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final EmbeddedImageTextView subTitle;
    @NonNull
    public final ImageView syncInstructionsImage;
    @NonNull
    public final TextView title;
    @NonNull
    public final RelativeLayout upperInstructions;

    static {
        // 10 slots, indexes 0 to 9; the button container at slot 3 holds the next-button include
        // at slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(3, 
            new String[] {"on_board_next_button"},
            new int[] {4},
            new int[] {R.layout.on_board_next_button});
        // Views located by id alone, mapped to slots 5 to 9; no binding pass writes to any of
        // them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.upperInstructions, 5);
        sViewsWithIds.put(R.id.subTitle, 6);
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 7);
        sViewsWithIds.put(com.belretec.connected.R.id.syncInstructionsImage, 8);
        sViewsWithIds.put(R.id.loadingProgress, 9);
    }
    
    
    public FragmentOnBoardEnterSyncBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array is indexed by the slot numbers above, so each cast must match the view type
        // placed at that slot.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.contents = (LinearLayout) bindings[7];
        this.loadingProgress = (ProgressBar) bindings[9];
        this.rootLayout = (LinearLayout) bindings[0];
        // Views whose values this binding sets have their tag reset to null after capture; the
        // id-only views keep theirs.
        this.rootLayout.setTag(null);
        this.buttonContainer = (FrameLayout) bindings[3];
        this.buttonContainer.setTag(null);
        this.nextButton = (OnBoardNextButtonBinding) bindings[4];
        // Registers the included button binding as a child of this one.
        setContainedBinding(this.nextButton);
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.subTitle = (EmbeddedImageTextView) bindings[6];
        this.syncInstructionsImage = (ImageView) bindings[8];
        this.title = (TextView) bindings[1];
        this.title.setTag(null);
        this.upperInstructions = (RelativeLayout) bindings[5];
        setRootTag(root);
        // The first full pass is queued here, so the title and progress bar are set even before
        // any variable arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-refresh bit and lies in both masks used by executeBindings (0x9
                // and 0xa), so it alone refreshes every view. Assignment also replaces the
                // all-ones value the field holds before the constructor body runs.
                mDirtyFlags = 0x8L;
        }
        nextButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Any bit still set, or a pending change in the included button binding, counts as
                // pending.
                return true;
            }
        }
        if (nextButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            // Id 33 goes to the fragment, 61 to the provider and 17 to the context; any other id
            // returns false.
            case 33 :
                setFragment((OnBoardingEnterSyncFragment) variable);
                return true;
            case 61 :
                setProvider((WatchModelProvider) variable);
                return true;
            case 17 :
                setContext((Context) variable);
                return true;
        }
        return false;
    }

    public void setFragment(@Nullable OnBoardingEnterSyncFragment fragment) {
        this.mFragment = fragment;
        synchronized(this) {
            // Bit 0x1 means the fragment changed; it lies only in the mask 0x9.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    @Nullable
    public OnBoardingEnterSyncFragment getFragment() {
        return mFragment;
    }
    public void setProvider(@Nullable WatchModelProvider provider) {
        this.mProvider = provider;
        synchronized(this) {
            // Bit 0x2 means the provider changed; it lies only in the mask 0xa. Example: 0x2 & 0x9
            // is 0 and 0x2 & 0xa is 2, so a new provider rewrites the title and leaves the
            // progress bar and button alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }
    @Nullable
    public WatchModelProvider getProvider() {
        return mProvider;
    }
    public void setContext(@Nullable Context context) {
        // Only stores the value: no dirty bit, no property notification and no rebind follow.
        this.mContext = context;
    }
    @Nullable
    public Context getContext() {
        return mContext;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given zero observed fields, so no field change ever reaches this
        // method.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so setters running during the pass set fresh bits
            // for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // fragment.getProgress()
        int fragmentProgress = 0;
        // title.getResources().getString(R.string.revj_012a, provider.modelName)
        String titleAndroidStringRevj012aProviderModelName = null;
        // fragment
        OnBoardingEnterSyncFragment fragment = mFragment;
        // provider
        WatchModelProvider provider = mProvider;
        // provider.modelName
        CharSequence providerModelName = null;

        // The mask 0x9 covers a fragment change or a full refresh. A null fragment leaves the
        // progress at 0.
        if ((dirtyFlags & 0x9L) != 0) {
                if (fragment != null) {
                    // read fragment.getProgress()
                    fragmentProgress = fragment.getProgress();
                }
        }
        // The mask 0xa covers a provider change or a full refresh. The title is built even when
        // the provider is null; the format argument is then null.
        if ((dirtyFlags & 0xaL) != 0) {
                if (provider != null) {
                    // read provider.modelName
                    providerModelName = provider.getModelName();
                }
                // read title.getResources().getString(R.string.revj_012a, provider.modelName)
                titleAndroidStringRevj012aProviderModelName = title.getResources().getString(R.string.revj_012a, providerModelName);
        }
        // batch finished
        if ((dirtyFlags & 0x9L) != 0) {

            // The fragment, possibly null, is handed to the included button binding.
            this.nextButton.setFragment(fragment);
            this.progressBar.setProgress(fragmentProgress);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // TextViewBindingAdapter.setText skips the call when the new text matches what the
            // view already shows.
            TextViewBindingAdapter.setText(this.title, titleAndroidStringRevj012aProviderModelName);
        }
        // The included binding runs on every pass, regardless of this binding's own bits.
        executeBindingsOn(nextButton);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    
    @NonNull
    public static FragmentOnBoardEnterSyncBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Without an explicit component, the default one held by DataBindingUtil is used.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardEnterSyncBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentOnBoardEnterSyncBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_on_board_enter_sync, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentOnBoardEnterSyncBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardEnterSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached, with no parent, then goes through bind so the root tag is verified.
        return bind(inflater.inflate(R.layout.fragment_on_board_enter_sync, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentOnBoardEnterSyncBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardEnterSyncBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag. Any other view fails with a
        // RuntimeException naming the tag it had.
        if (!"layout/fragment_on_board_enter_sync_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardEnterSyncBinding(bindingComponent, view);
    }

}
