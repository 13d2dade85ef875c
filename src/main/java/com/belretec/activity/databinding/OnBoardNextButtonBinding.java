/*
 * Connects an onboarding next-button layout to an OnBoardingBaseFragment, which decides the
 * button's visibility, colours, label and click handling. Setting the fragment or calling
 * invalidateAll sets bits in mDirtyFlags and requests a rebind. executeBindings later takes and
 * clears those bits under the lock, reads the fragment once, and pushes the results into the bound
 * views. Clicks on nextButton reach the fragment's onNextButtonClicked through one reused
 * OnClickListenerImpl, and the static inflate and bind methods create instances from the
 * on_board_next_button layout.
 */
package com.belretec.activity.databinding;

import android.view.View;

import com.belretec.activity.R;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;

public class OnBoardNextButtonBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Both stay null, so mapBindings gets no included layouts and no views to map by id alone.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.FrameLayout mboundView0;
    /**
     * nextButton receives the click listener and visibility, nextButtonImage the tint, and
     * nextButtonText the label and text colour.
     */
    public final android.widget.LinearLayout nextButton;
    public final android.widget.ImageView nextButtonImage;
    public final android.widget.TextView nextButtonText;
    // variables
    private OnBoardingBaseFragment mFragment;
    // listeners
    private OnClickListenerImpl mFragmentOnNextButtonClickedAndroidViewViewOnClickListener;
    /**
     * Starts with every bit set, so the binding counts as pending even before the constructor runs
     * invalidateAll. Bit 0x1 marks a new fragment and 0x2 a full invalidation, and executeBindings
     * treats either one as a reason to refresh every view.
     */
    private long mDirtyFlags = -1L;

    public OnBoardNextButtonBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array has four slots, numbered as the layout numbers its views: root 0, button 1,
        // text 2, image 3. Each view's tag is cleared once it has been mapped.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nextButton = (android.widget.LinearLayout) bindings[1];
        this.nextButton.setTag(null);
        this.nextButtonImage = (android.widget.ImageView) bindings[3];
        this.nextButtonImage.setTag(null);
        this.nextButtonText = (android.widget.TextView) bindings[2];
        this.nextButtonText.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the views show the fragment's state, or the null-fragment
        // defaults, without any setter being called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x2 alone is enough because executeBindings only ever
                // tests the combined mask 0x3.
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only id 33 is accepted and any other id returns false. A value of the wrong type for id
        // 33 throws ClassCastException.
        if (33 == variableId) {
            setFragment((OnBoardingBaseFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFragment(OnBoardingBaseFragment Fragment) {
        // The field is written before the bit is set, so a pass that sees bit 0x1 reads the new
        // fragment. Null is allowed and leads to the defaults traced in executeBindings.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public OnBoardingBaseFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observed fields, so no field change ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Take and clear under the lock, so a setter called while this pass runs sets its bit
        // again and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int fragmentNextButtonImageColor = 0;
        android.view.View.OnClickListener fragmentOnNextButtonClickedAndroidViewViewOnClickListener = null;
        boolean fragmentIsNextButtonEnabled = false;
        int fragmentIsNextButtonImageVisible = 0;
        boolean fragmentIsNextButtonVisible = false;
        int fragmentNextButtonTextColor = 0;
        java.lang.CharSequence fragmentNextButtonLabel = null;
        OnBoardingBaseFragment fragment = mFragment;

        // With a null fragment the locals keep their defaults. Enabled false gives the disabled
        // colour, visible false gives View.INVISIBLE (space kept), a null label clears the text,
        // and a null listener removes click handling.
        if ((dirtyFlags & 0x3L) != 0) {

                // The one OnClickListenerImpl is created on first use and afterwards only pointed
                // at the current fragment.
                if (fragment != null) {
                    // read fragment.isNextButtonVisible()
                    fragmentIsNextButtonVisible = fragment.isNextButtonVisible();
                    // read fragment::onNextButtonClicked
                    fragmentOnNextButtonClickedAndroidViewViewOnClickListener = (((mFragmentOnNextButtonClickedAndroidViewViewOnClickListener == null) ? (mFragmentOnNextButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnNextButtonClickedAndroidViewViewOnClickListener).setValue(fragment));
                    // read fragment.nextButtonLabel
                    fragmentNextButtonLabel = fragment.getNextButtonLabel();
                    // read fragment.isNextButtonEnabled()
                    fragmentIsNextButtonEnabled = fragment.isNextButtonEnabled();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(fragmentIsNextButtonEnabled) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(fragmentIsNextButtonVisible) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read fragment.isNextButtonEnabled() ? brand_identity_color : button_symbol_dark_disabled
                fragmentNextButtonImageColor = ((fragmentIsNextButtonEnabled) ? (getColorFromResource(nextButtonImage, R.color.brand_identity_color)) : (getColorFromResource(nextButtonImage, R.color.button_symbol_dark_disabled)));
                // read fragment.isNextButtonVisible() ? View.VISIBLE : View.INVISIBLE
                fragmentIsNextButtonImageVisible = ((fragmentIsNextButtonVisible) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read fragment.isNextButtonEnabled() ? brand_identity_color : button_symbol_dark_disabled
                fragmentNextButtonTextColor = ((fragmentIsNextButtonEnabled) ? (getColorFromResource(nextButtonText, R.color.brand_identity_color)) : (getColorFromResource(nextButtonText, R.color.button_symbol_dark_disabled)));
        }
        // All outputs are written together because they all come from the one fragment. The tint
        // goes through the project's BindingAdapters.setTint.
        if ((dirtyFlags & 0x3L) != 0) {
            this.nextButton.setOnClickListener(fragmentOnNextButtonClickedAndroidViewViewOnClickListener);
            this.nextButton.setVisibility(fragmentIsNextButtonImageVisible);
            com.belretec.activity.widgets.BindingAdapters.setTint(this.nextButtonImage, fragmentNextButtonImageColor);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nextButtonText, fragmentNextButtonLabel);
            this.nextButtonText.setTextColor(fragmentNextButtonTextColor);
        }
    }
    public static OnBoardNextButtonBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OnBoardNextButtonBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<OnBoardNextButtonBinding>inflate(inflater, R.layout.on_board_next_button, root, attachToRoot, bindingComponent);
    }
    public static OnBoardNextButtonBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OnBoardNextButtonBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and goes through bind, so the root tag check applies here too.
        return bind(inflater.inflate(R.layout.on_board_next_button, null, false), bindingComponent);
    }
    public static OnBoardNextButtonBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OnBoardNextButtonBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view whose tag is not this layout's root marker, such as the root of another layout,
        // is rejected with a RuntimeException that shows the tag it found.
        if (!"layout/on_board_next_button_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OnBoardNextButtonBinding(bindingComponent, view);
    }
public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private OnBoardingBaseFragment value;
        public OnClickListenerImpl setValue(OnBoardingBaseFragment value) {
            this.value = value;
            // Returns null for a null fragment, so setOnClickListener(null) removes the handler
            // instead of installing one with no target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this listener is installed, because setValue returns null
            // otherwise.
            this.value.onNextButtonClicked(arg0); 
        }
    }
}
