/*
 * Connects the onboarding-completion layout's views to four inputs: an ActivityDimension, a
 * Formatter, the completion fragment and a subtitle. Each setter stores its value, sets one bit in
 * mDirtyFlags and requests a rebind. executeBindings then takes and clears those bits under the
 * lock and refreshes only the views whose inputs changed. The included next-button binding
 * receives the same fragment and is executed at the end of every pass. Instances come from the
 * static inflate and bind helpers, which check the root view's layout tag before wrapping it.
 */
package com.belretec.connected.onboarding.databinding;

import android.view.View;

import com.belretec.connected.onboarding.R;

public class FragmentOnBoardCompletionBinding extends android.databinding.ViewDataBinding  {

    /**
     * Sized 9 to match the nine binding slots passed to mapBindings. Slots 0–3 are the tagged
     * views, 4 is the include and 5–8 are the id-only views.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(9);
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The root layout (slot 0) contains the next-button layout, and its binding object is
        // placed at bindings[4].
        sIncludes.setIncludes(0, 
            new String[] {"on_board_next_button"},
            new int[] {4},
            new int[] {com.belretec.connected.onboarding.R.layout.on_board_next_button});
        // Views found only by id get slots 5–8. They are exposed as fields but get no bound
        // values, so executeBindings never touches them.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.upperInstructions, 5);
        sViewsWithIds.put(R.id.title, 6);
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 7);
        sViewsWithIds.put(R.id.syncFAB, 8);
    }
    // views
    public final android.support.percent.PercentRelativeLayout contents;
    private final android.widget.LinearLayout mboundView0;
    /**
     * Included next-button binding; executeBindings passes it the fragment, and its invalidate and
     * pending state are forwarded from this binding's methods.
     */
    private final com.belretec.activity.databinding.OnBoardNextButtonBinding mboundView01;
    /**
     * Image view whose drawable and tint both come from the formatter applied to mForthD.
     */
    private final android.widget.ImageView mboundView3;
    public final android.widget.ProgressBar progressBar;
    public final me.grantland.widget.AutofitTextView subTitleView;
    public final android.widget.ImageView syncFAB;
    public final android.widget.TextView title;
    public final android.widget.LinearLayout upperInstructions;
    // variables
    private com.belretec.activity.data.ActivityDimension mForthD;
    private com.belretec.connected.onboarding.fragments.OnBoardingCompleteFragment mFragment;
    private com.belretec.activity.format.Formatter mFormatter;
    private java.lang.CharSequence mSubTitle;

    /**
     * mapBindings walks the view tree once and fills all nine slots. The constructor ends with
     * invalidateAll, so the first pass binds every view.
     */
    public FragmentOnBoardCompletionBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.contents = (android.support.percent.PercentRelativeLayout) bindings[7];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag used to find this view during mapping; only views that receive
        // bound values are cleared this way.
        this.mboundView0.setTag(null);
        this.mboundView01 = (com.belretec.activity.databinding.OnBoardNextButtonBinding) bindings[4];
        // Registers the include so it is treated as a child of this binding.
        setContainedBinding(this.mboundView01);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.subTitleView = (me.grantland.widget.AutofitTextView) bindings[1];
        this.subTitleView.setTag(null);
        this.syncFAB = (android.widget.ImageView) bindings[8];
        this.title = (android.widget.TextView) bindings[6];
        this.upperInstructions = (android.widget.LinearLayout) bindings[5];
        // Ties the root view to this binding instance.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets only bit 0x10, which every mask in executeBindings includes (0x13, 0x14, 0x18). For
     * example, 0x10 & 0x13 = 0x10, which is non-zero, so a full pass refreshes every bound view.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        mboundView01.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if this binding has any dirty bit or the included next-button binding
     * still has work.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Routes a variable id to its typed setter and returns false for ids this layout does not use.
     * A value of the wrong type fails at the cast.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case 32 :
                setForthD((com.belretec.activity.data.ActivityDimension) variable);
                return true;
            case 31 :
                setFormatter((com.belretec.activity.format.Formatter) variable);
                return true;
            case 33 :
                setFragment((com.belretec.connected.onboarding.fragments.OnBoardingCompleteFragment) variable);
                return true;
            case 77 :
                setSubTitle((java.lang.CharSequence) variable);
                return true;
        }
        return false;
    }

    /**
     * Marks dirty even when the same value is set again, so every call costs a rebind.
     */
    public void setForthD(com.belretec.activity.data.ActivityDimension ForthD) {
        this.mForthD = ForthD;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    public com.belretec.activity.data.ActivityDimension getForthD() {
        return mForthD;
    }
    public void setFormatter(com.belretec.activity.format.Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    public com.belretec.activity.format.Formatter getFormatter() {
        return mFormatter;
    }
    public void setFragment(com.belretec.connected.onboarding.fragments.OnBoardingCompleteFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public com.belretec.connected.onboarding.fragments.OnBoardingCompleteFragment getFragment() {
        return mFragment;
    }
    public void setSubTitle(java.lang.CharSequence SubTitle) {
        this.mSubTitle = SubTitle;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }
    public java.lang.CharSequence getSubTitle() {
        return mSubTitle;
    }

    /**
     * Always false: the constructor passes zero observed fields, so no field change can trigger a
     * rebind here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the bits in one locked step means a setter that runs during the
        // pass sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belretec.activity.data.ActivityDimension forthD = mForthD;
        int dimensionHighlightColor = 0;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        android.graphics.drawable.Drawable dimensionIcon = null;
        int progress = 0;
        com.belretec.connected.onboarding.fragments.OnBoardingCompleteFragment fragment = mFragment;
        java.lang.CharSequence subTitle = mSubTitle;

        // 0x13 combines forthD (0x1), formatter (0x2) and invalidate-all (0x10). With a null
        // formatter, the icon stays null and the tint stays 0, and those defaults are still
        // applied below.
        if ((dirtyFlags & 0x13L) != 0) {

                if (formatter != null) {
                    // read formatter.getDimensionIcon(forthD)
                    dimensionIcon = formatter.getDimensionIcon(forthD);
                    // read formatter.getDimensionHighlightColor(forthD)
                    dimensionHighlightColor = formatter.getDimensionHighlightColor(forthD);
                }
        }
        // 0x14 is fragment (0x4) plus invalidate-all; with no fragment, the progress bar is set to
        // 0.
        if ((dirtyFlags & 0x14L) != 0) {

                if (fragment != null) {
                    // read fragment.getProgress()
                    progress = fragment.getProgress();
                }
        }
        if ((dirtyFlags & 0x14L) != 0) {

            // The include gets the fragment under the same condition as the progress bar, so both
            // stay in step.
            this.mboundView01.setFragment(fragment);
            this.progressBar.setProgress(progress);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView3, dimensionIcon);
            com.belretec.activity.widgets.BindingAdapters.setTint(this.mboundView3, dimensionHighlightColor);
        }
        // 0x18 is subtitle (0x8) plus invalidate-all.
        if ((dirtyFlags & 0x18L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.subTitleView, subTitle);
        }
        // Runs the include's own pending bindings after this layout's views are updated.
        executeBindingsOn(mboundView01);
    }

    /**
     * Overloads without a component use DataBindingUtil's default component.
     */
    public static FragmentOnBoardCompletionBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardCompletionBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentOnBoardCompletionBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_on_board_completion, root, attachToRoot, bindingComponent);
    }
    public static FragmentOnBoardCompletionBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardCompletionBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent or attachment, then goes through bind so the tag check still
        // applies.
        return bind(inflater.inflate(R.layout.fragment_on_board_completion, null, false), bindingComponent);
    }
    public static FragmentOnBoardCompletionBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardCompletionBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects a view from any other layout by comparing its tag, and puts the actual tag in
        // the exception message.
        if (!"layout/fragment_on_board_completion_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardCompletionBinding(bindingComponent, view);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): forthD
        flag 1 (0x2L): formatter
        flag 2 (0x4L): fragment
        flag 3 (0x8L): subTitle
        flag 4 (0x10L): null
    flag mapping end*/
}
