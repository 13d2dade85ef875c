/*
 * Binds the onboarding title pane to a profile-setup fragment, taking the title text from the
 * fragment and sending clicks on the info text view to the fragment's onInfoClicked. setFragment
 * sets bit 0x1 and requests a rebind, while invalidateAll sets 0x4. executeBindings runs its work
 * when either bit is set, reading the fragment once and writing both views together. Instances
 * come from the static inflate and bind methods, which check the root view's tag before
 * constructing.
 */
package com.belretec.connected.onboarding.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingSetProfileBaseFragment;

public class LayoutOnBoardingTitlePaneBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because each of the three views is found through the three slots mapBindings fills, and
     * no other view needs a field.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    public final me.grantland.widget.AutofitTextView title;
    public final android.widget.LinearLayout upperInstructions;
    public final android.widget.TextView whyInfoNeeded;
    // variables
    private OnBoardingSetProfileBaseFragment mFragment;
    private Boolean mShowWhy;
    // listeners
    private OnClickListenerImpl mFragmentOnInfoClickedAndroidViewViewOnClickListener;

    public LayoutOnBoardingTitlePaneBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.title = (me.grantland.widget.AutofitTextView) bindings[1];
        // Tags on the bound views are cleared once they have been mapped.
        this.title.setTag(null);
        this.upperInstructions = (android.widget.LinearLayout) bindings[0];
        this.upperInstructions.setTag(null);
        this.whyInfoNeeded = (android.widget.TextView) bindings[2];
        this.whyInfoNeeded.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so the title and listener are written on the first pass even
        // before a fragment is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
            // Ids other than 33 and 72 return false; a value of the wrong type fails its cast with
            // ClassCastException.
            if (33 == variableId) {
                setFragment((OnBoardingSetProfileBaseFragment) variable);
            }
            else if (72 == variableId) {
                setShowWhy((Boolean) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setFragment(OnBoardingSetProfileBaseFragment fragment) {
        this.mFragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public OnBoardingSetProfileBaseFragment getFragment() {
        return mFragment;
    }
    public void setShowWhy(Boolean showWhy) {
        this.mShowWhy = showWhy;
    }
    public Boolean getShowWhy() {
        return mShowWhy;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence fragmentFragmentTitle = null;
        // Both stay null when the fragment is null, so clearing the fragment empties the title and
        // removes the click listener.
        android.view.View.OnClickListener fragmentOnInfoClickedAndroidViewViewOnClickListener = null;
        com.belretec.connected.onboarding.fragments.OnBoardingSetProfileBaseFragment fragment = mFragment;

        if ((dirtyFlags & 0x5L) != 0) {
                if (fragment != null) {
                    // read fragment.getFragmentTitle()
                    fragmentFragmentTitle = fragment.getFragmentTitle();
                    // One listener instance is kept across passes and repointed at the current
                    // fragment, so a rebind does not allocate a new one.
                    if (mFragmentOnInfoClickedAndroidViewViewOnClickListener == null) {
                        mFragmentOnInfoClickedAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    // The fragment is non-null here, so setValue returns the shared listener
                    // itself.
                    fragmentOnInfoClickedAndroidViewViewOnClickListener = mFragmentOnInfoClickedAndroidViewViewOnClickListener.setValue(fragment);
                }
        }
        // Mask 0x5 covers a fragment change (0x1) and a full refresh (0x4); both views are written
        // from the same fragment read.
        if ((dirtyFlags & 0x5L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, fragmentFragmentTitle);
            this.whyInfoNeeded.setOnClickListener(fragmentOnInfoClickedAndroidViewViewOnClickListener);
        }
    }
    /**
     * Starts with every bit set, then the constructor's invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static LayoutOnBoardingTitlePaneBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutOnBoardingTitlePaneBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<LayoutOnBoardingTitlePaneBinding>inflate(inflater, R.layout.layout_on_boarding_title_pane, root, attachToRoot, bindingComponent);
    }
    public static LayoutOnBoardingTitlePaneBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutOnBoardingTitlePaneBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root is never attached, then checks the tag through
        // bind.
        return bind(inflater.inflate(R.layout.layout_on_boarding_title_pane, null, false), bindingComponent);
    }
    public static LayoutOnBoardingTitlePaneBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutOnBoardingTitlePaneBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view whose tag is not this layout's tag string, including a null tag, is rejected with
        // a RuntimeException.
        if (!"layout/layout_on_boarding_title_pane_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutOnBoardingTitlePaneBinding(bindingComponent, view);
    }

    /**
     * Click listener that forwards to whichever fragment it last received; setValue returns null
     * for a null fragment so the caller clears the view's listener instead of installing one with
     * nothing to call.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private OnBoardingSetProfileBaseFragment value;
        public OnClickListenerImpl setValue(OnBoardingSetProfileBaseFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view to the fragment; value is non-null whenever this listener is
            // attached, because executeBindings only attaches it after a non-null setValue.
            this.value.onInfoClicked(arg0); 
        }
    }
}
