/*
 * Connects the name-and-gender onboarding layout to an OnBoardingSetUserNameAndGender fragment and
 * a nullable isFemale flag. The fragment drives the progress bar and three click listeners
 * (female, male, hide-keyboard), and it is also passed to two included bindings, the title pane
 * and the next button. isFemale chooses the text colours of the female and male buttons. The dirty
 * bits are 0x1 for the fragment, 0x2 for isFemale and 0x4 for invalidateAll. executeBindings
 * groups its updates by mask: 0x5 for fragment work and 0x6 for colour work. This means changing
 * only one input refreshes only its own views.
 */
package com.belretec.connected.onboarding.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingSetUserNameAndGender;

public class FragmentOnBoardSetNameAndGenderBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Twelve slots, 0 to 11; this must equal the count given to mapBindings.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(12);
        // The next-button include sits directly in the root (slot 0) at slot 7. The title-pane
        // include sits inside frameLayout (slot 1) at slot 6.
        sIncludes.setIncludes(0, 
            new String[] {"on_board_next_button"},
            new int[] {7},
            new int[] {R.layout.on_board_next_button});
        sIncludes.setIncludes(1, 
            new String[] {"layout_on_boarding_title_pane"},
            new int[] {6},
            new int[] {R.layout.layout_on_boarding_title_pane});
        // Views looked up only by id take slots 8 to 11. Here contents uses the
        // com.belretec.connected R class.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 8);
        sViewsWithIds.put(R.id.relativeLayout, 9);
        sViewsWithIds.put(R.id.nameEdit, 10);
        sViewsWithIds.put(R.id.dummyEdit, 11);
    }
    // views
    public final LinearLayout contents;
    public final EditText dummyEdit;
    public final Button female;
    public final ImageView hideKeyboard;
    public final LinearLayout layoutAboutYourself;
    public final Button male;
    private final OnBoardNextButtonBinding nextButton;
    private final FrameLayout frameLayout;
    private final LayoutOnBoardingTitlePaneBinding titlePane;
    public final EditText nameEdit;
    public final ProgressBar progressBar;
    public final RelativeLayout relativeLayout;
    // variables
    private OnClickListenerImpl mFemaleClickListener;
    private OnClickListenerImpl1 mHideKeyboardClickListener;
    private OnClickListenerImpl2 mMaleClickListener;
    private OnBoardingSetUserNameAndGender mFragment;
    private Boolean mIsFemale;
    /**
     * Every bit starts set; the constructor's invalidateAll then sets it to 0x4.
     */
    private long mDirtyFlags = -1L;

    public FragmentOnBoardSetNameAndGenderBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots 0 to 7 are views or includes that receive values; slots 8 to 11 come from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.contents = (LinearLayout) bindings[8];
        this.dummyEdit = (EditText) bindings[11];
        this.female = (Button) bindings[4];
        this.female.setTag(null);
        this.hideKeyboard = (ImageView) bindings[3];
        this.hideKeyboard.setTag(null);
        this.layoutAboutYourself = (LinearLayout) bindings[0];
        this.layoutAboutYourself.setTag(null);
        this.male = (Button) bindings[5];
        this.male.setTag(null);
        this.nextButton = (OnBoardNextButtonBinding) bindings[7];
        setContainedBinding(this.nextButton);
        this.frameLayout = (FrameLayout) bindings[1];
        this.frameLayout.setTag(null);
        this.titlePane = (LayoutOnBoardingTitlePaneBinding) bindings[6];
        // Both includes are registered as children so that invalidation and pending checks reach
        // them.
        setContainedBinding(this.titlePane);
        this.nameEdit = (EditText) bindings[10];
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.relativeLayout = (RelativeLayout) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside both the 0x5 and the 0x6 masks, so the next pass rebuilds both
                // the listeners and the colours.
                mDirtyFlags = 0x4L;
        }
        // Both includes are invalidated as well, so their own first pass also runs in full.
        titlePane.invalidateAll();
        nextButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending if this binding's mask is non-zero or if either include still has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titlePane.hasPendingBindings()) {
            return true;
        }
        if (nextButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 33 sets the fragment and id 44 sets isFemale. Any other id returns false.
        switch(variableId) {
            case 33 :
                setFragment((OnBoardingSetUserNameAndGender) variable);
                return true;
            case 44 :
                setIsFemale((Boolean) variable);
                return true;
        }
        return false;
    }

    /**
     * A null fragment clears all three listeners on the next pass and sets the progress to 0.
     */
    public void setFragment(OnBoardingSetUserNameAndGender Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public OnBoardingSetUserNameAndGender getFragment() {
        return mFragment;
    }
    /**
     * Null is allowed and is treated as not female when the colours are chosen.
     */
    public void setIsFemale(Boolean IsFemale) {
        this.mIsFemale = IsFemale;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }
    public Boolean getIsFemale() {
        return mIsFemale;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask under the lock lets setter calls made during binding queue
        // up for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int fragmentProgress = 0;
        android.view.View.OnClickListener fragmentOnFemaleClickedAndroidViewViewOnClickListener = null;
        int isFemaleColorBlackColorMediumGray = 0;
        boolean isFemaleBoolean = false;
        android.view.View.OnClickListener fragmentHideKeyboardAndroidViewViewOnClickListener = null;
        int isFemaleColorMediumGrayColorBlack = 0;
        com.belretec.connected.onboarding.fragments.OnBoardingSetUserNameAndGender fragment = mFragment;
        java.lang.Boolean isFemale = mIsFemale;
        android.view.View.OnClickListener fragmentOnMaleClickedAndroidViewViewOnClickListener = null;

        // Example: if only setIsFemale was called, the mask is 0x2. 0x2 & 0x5 is 0, so this block
        // is skipped and the listeners stay untouched.
        if ((dirtyFlags & 0x5L) != 0) {



                // Each listener is created once and then reused. setValue swaps in the current
                // fragment and returns null when that fragment is null.
                if (fragment != null) {
                    // read fragment.progress
                    fragmentProgress = fragment.getProgress();
                    // read fragment::onFemaleClicked
                    fragmentOnFemaleClickedAndroidViewViewOnClickListener = (((mFemaleClickListener == null) ? (mFemaleClickListener = new OnClickListenerImpl()) : mFemaleClickListener).setValue(fragment));
                    // read fragment::hideKeyboard
                    fragmentHideKeyboardAndroidViewViewOnClickListener = (((mHideKeyboardClickListener == null) ? (mHideKeyboardClickListener = new OnClickListenerImpl1()) : mHideKeyboardClickListener).setValue(fragment));
                    // read fragment::onMaleClicked
                    fragmentOnMaleClickedAndroidViewViewOnClickListener = (((mMaleClickListener == null) ? (mMaleClickListener = new OnClickListenerImpl2()) : mMaleClickListener).setValue(fragment));
                }
        }
        // Boolean.TRUE.equals maps null and FALSE to false. For example, null gives a mediumGray
        // female button and a black male button, while TRUE gives a black female button and a
        // mediumGray male button.
        if ((dirtyFlags & 0x6L) != 0) {


                // read Boolean.TRUE.equals(isFemale)
                isFemaleBoolean = java.lang.Boolean.TRUE.equals(isFemale);
            // These branch bits are added only to the local copy of the mask; mDirtyFlags is not
            // changed.
            if((dirtyFlags & 0x6L) != 0) {
                if(isFemaleBoolean) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read Boolean.TRUE.equals(isFemale) ? @color/black : @color/mediumGray
                isFemaleColorBlackColorMediumGray = ((isFemaleBoolean) ? (getColorFromResource(female, R.color.black)) : (getColorFromResource(female, R.color.mediumGray)));
                // read Boolean.TRUE.equals(isFemale) ? @color/mediumGray : @color/black
                isFemaleColorMediumGrayColorBlack = ((isFemaleBoolean) ? (getColorFromResource(male, R.color.mediumGray)) : (getColorFromResource(male, R.color.black)));
        }
        // Fragment-dependent views, including both includes, are updated only when 0x1 or 0x4 is
        // set.
        if ((dirtyFlags & 0x5L) != 0) {

            this.female.setOnClickListener(fragmentOnFemaleClickedAndroidViewViewOnClickListener);
            this.hideKeyboard.setOnClickListener(fragmentHideKeyboardAndroidViewViewOnClickListener);
            this.male.setOnClickListener(fragmentOnMaleClickedAndroidViewViewOnClickListener);
            this.nextButton.setFragment(fragment);
            this.titlePane.setFragment(fragment);
            this.progressBar.setProgress(fragmentProgress);
        }
        // Colours are applied only when 0x2 or 0x4 is set. A fragment change alone (mask 0x1)
        // leaves them as they are.
        if ((dirtyFlags & 0x6L) != 0) {

            this.female.setTextColor(isFemaleColorBlackColorMediumGray);
            this.male.setTextColor(isFemaleColorMediumGrayColorBlack);
        }
        // The includes run their own bindings after both have been handed the fragment above; the
        // title pane goes first.
        executeBindingsOn(titlePane);
        executeBindingsOn(nextButton);
    }

    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private OnBoardingSetUserNameAndGender value;
        public OnClickListenerImpl setValue(OnBoardingSetUserNameAndGender value) {
            this.value = value;
            // A null fragment yields a null listener, so the view has no click handler at all.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the female button's click, together with the view, to the fragment.
            this.value.onFemaleClicked(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private OnBoardingSetUserNameAndGender value;
        public OnClickListenerImpl1 setValue(OnBoardingSetUserNameAndGender value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards a hide-keyboard click, together with the view, to the fragment.
            this.value.hideKeyboard(arg0);
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private OnBoardingSetUserNameAndGender value;
        public OnClickListenerImpl2 setValue(OnBoardingSetUserNameAndGender value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the male button's click, together with the view, to the fragment.
            this.value.onMaleClicked(arg0);
        }
    }
    public static FragmentOnBoardSetNameAndGenderBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSetNameAndGenderBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentOnBoardSetNameAndGenderBinding>inflate(inflater, R.layout.fragment_on_board_set_name_and_gender, root, attachToRoot, bindingComponent);
    }
    public static FragmentOnBoardSetNameAndGenderBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent and then goes through bind, so the tag check applies here too.
     */
    public static FragmentOnBoardSetNameAndGenderBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_on_board_set_name_and_gender, null, false), bindingComponent);
    }
    public static FragmentOnBoardSetNameAndGenderBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSetNameAndGenderBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this exact layout tag; any other view throws a RuntimeException.
        if (!"layout/fragment_on_board_set_name_and_gender_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardSetNameAndGenderBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): isFemale
        flag 2 (0x4L): null
        flag 3 (0x8L), flag 5 (0x20L): Boolean.TRUE.equals(isFemale) false branches
        flag 4 (0x10L), flag 6 (0x40L): Boolean.TRUE.equals(isFemale) true branches
    flag mapping end*/
}
