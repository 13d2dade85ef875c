/*
 * Connects the M328 dial-select onboarding layout to an OnBoardingM328DialSelectFragment. The
 * constructor maps the inflated view tree into the public view fields and the included next-button
 * binding, then marks everything dirty. setFragment sets dirty bit 0x1 and requests a rebind.
 * executeBindings later takes and clears the flags under the object's lock and, when bit 0x1 or
 * 0x8 is set, reads progress and dial from the fragment. It pushes them into the progress bar, the
 * two number-picker labels and the end padding of both images. The included button binding gets
 * the same fragment and is flushed at the end of every executeBindings call.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.onboarding.m328.OnBoardingM328DialSelectFragment;

public class FragmentOnBoardM328DialSelectBinding extends ViewDataBinding {
    /**
     * Sized for the 14 binding slots used by mapBindings; the static block registers the included
     * on_board_next_button layout in slot 6 of the root (slot 0).
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(14);
    /**
     * Maps plain view ids to binding slots 7 to 13, so views without binding expressions are still
     * found and exposed as fields.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Source of progress and dial for executeBindings; it may be null, in which case progress
     * binds as 0 and both labels become invisible.
     */
    private OnBoardingM328DialSelectFragment mFragment;
    private android.content.Context mContext;
    private com.belretec.activity.config.WatchModelProvider mProvider;
    public final android.widget.LinearLayout contents;
    public final android.widget.FrameLayout imageContainer;
    public final android.widget.ProgressBar progressBar;
    public final biz.kasual.materialnumberpicker.MaterialNumberPicker secondHandLabel;
    public final android.widget.ImageView selectFunctionImage1;
    public final android.widget.ImageView selectFunctionImage2;
    public final android.widget.TextView subTitle;
    public final biz.kasual.materialnumberpicker.MaterialNumberPicker subdialLabel;
    public final android.widget.TextView title;
    public final android.widget.RelativeLayout upperInstructions;
    public final android.view.View upperTouchTarget;
    public final android.view.View lowerTouchTarget;
    private final android.widget.LinearLayout mboundView0;
    private final com.belretec.activity.databinding.OnBoardNextButtonBinding mboundView01;

    public OnBoardingM328DialSelectFragment getFragment() {
        return mFragment;
    }
    /**
     * The dirty bit is set inside the lock so that the read-and-clear snapshot in executeBindings
     * either sees it or runs after it. Property id 33 is the same id that setVariable routes to
     * this method.
     */
    public void setFragment(OnBoardingM328DialSelectFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public com.belretec.activity.config.WatchModelProvider getProvider() {
        return mProvider;
    }
    /**
     * Only stores the value: no dirty bit is set and no rebind is requested, so the views do not
     * change because of this call.
     */
    public void setProvider(com.belretec.activity.config.WatchModelProvider Provider) {
        this.mProvider = Provider;
    }
    public android.content.Context getContext() {
        return mContext;
    }
    public void setContext(android.content.Context Context) {
        this.mContext = Context;
    }

    
    static {
        // The include slot (6) is the only slot below 7 that holds a binding rather than a view;
        // slots 1 to 5 are the tagged views cast in the constructor.
        sIncludes.setIncludes(0, 
            new String[] {"on_board_next_button"},
            new int[] {6},
            new int[] {R.layout.on_board_next_button});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.upperInstructions, 7);
        sViewsWithIds.put(R.id.title, 8);
        sViewsWithIds.put(R.id.subTitle, 9);
        sViewsWithIds.put(R.id.contents, 10);
        sViewsWithIds.put(R.id.imageContainer, 11);
        sViewsWithIds.put(R.id.upperTouchTarget, 12);
        sViewsWithIds.put(R.id.lowerTouchTarget, 13);
    }
    
    public FragmentOnBoardM328DialSelectBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills a 14-element array indexed by slot: 0 is the root LinearLayout, 1 to 5 are tagged
        // views, 6 is the include, and 7 to 13 are the id-mapped views, matching the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.contents = (android.widget.LinearLayout) bindings[10];
        this.imageContainer = (android.widget.FrameLayout) bindings[11];
        this.lowerTouchTarget = (android.view.View) bindings[13];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Views that were found through binding tags have their tag reset to null once they are
        // mapped; id-mapped views such as title keep theirs.
        this.mboundView0.setTag(null);
        this.mboundView01 = (com.belretec.activity.databinding.OnBoardNextButtonBinding) bindings[6];
        // Registers the included button binding as a child of this one, so its bindings are driven
        // from here (see executeBindingsOn at the end of executeBindings).
        setContainedBinding(this.mboundView01);
        this.progressBar = (android.widget.ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.secondHandLabel = (biz.kasual.materialnumberpicker.MaterialNumberPicker) bindings[5];
        this.secondHandLabel.setTag(null);
        this.selectFunctionImage1 = (android.widget.ImageView) bindings[2];
        this.selectFunctionImage1.setTag(null);
        this.selectFunctionImage2 = (android.widget.ImageView) bindings[3];
        this.selectFunctionImage2.setTag(null);
        this.subTitle = (android.widget.TextView) bindings[9];
        this.subdialLabel = (biz.kasual.materialnumberpicker.MaterialNumberPicker) bindings[4];
        this.subdialLabel.setTag(null);
        this.title = (android.widget.TextView) bindings[8];
        this.upperInstructions = (android.widget.RelativeLayout) bindings[7];
        this.upperTouchTarget = (android.view.View) bindings[12];
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with 0x8, so the first
        // executeBindings takes the 0x9 branch even if no fragment was ever set.
        invalidateAll();
    }
    
    /**
     * Overwrites rather than ORs the flags: a pending 0x1 is dropped, but 0x8 triggers the same
     * work under the 0x9 mask. It also invalidates the included binding before scheduling a
     * rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        mboundView01.invalidateAll();
        requestRebind();
    }
    
    /**
     * Reports pending work if either this binding's flags are non-zero or the included button
     * binding still has pending bindings.
     */
    @Override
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
     * Returns false for any variable id other than 33, 61 and 17, which tells the caller that this
     * layout does not declare that variable.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case 33 :
                setFragment((OnBoardingM328DialSelectFragment) variable);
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
    
    
    /**
     * No observable fields are registered (the constructor passes 0 to super), so there is never a
     * field change to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    
    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a setFragment that arrives during the
        // rest of this method sets a fresh bit and causes another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int fragmentProgress = 0;
        boolean fragmentDialSECOND_HAND = false;
        boolean fragmentDialSUBDIAL = false;
        float selectFunctionImage1PaddingEnd = 0.0f;
        int secondHandLabelVisibility = 0;
        int subdialLabelVisibility = 0;
        com.belretec.activity.comm.m372.onboarding.m328.OnBoardingM328DialSelectFragment fragment = mFragment;
        com.belretec.activity.comm.m372.onboarding.m328.OnBoardingM328DialSelectFragment.Dial fragmentDial = null;
        float selectFunctionImage2PaddingEnd = 0.0f;

        // The mask 0x9 covers bit 0x1 (fragment set) and bit 0x8 (invalidateAll). For example,
        // flags 0x1 give 0x1 & 0x9 = 0x1, so the fragment is re-read, while flags 0x0 skip both
        // blocks.
        if ((dirtyFlags & 0x9L) != 0) {


                // With a null fragment, fragmentDial stays null, so both enum comparisons below
                // are false and the defaults are used.
                if (fragment != null) {
                    // read fragment.progress
                    fragmentProgress = fragment.getProgress();
                    // read fragment.dial
                    fragmentDial = fragment.getDial();
                }


                // read fragment.dial == OnBoardingM328DialSelectFragment.Dial.SECOND_HAND
                fragmentDialSECOND_HAND = (fragmentDial) == (OnBoardingM328DialSelectFragment.Dial.SECOND_HAND);
                // read fragment.dial == OnBoardingM328DialSelectFragment.Dial.SUB_DIAL
                fragmentDialSUBDIAL = (fragmentDial) == (OnBoardingM328DialSelectFragment.Dial.SUB_DIAL);
            if((dirtyFlags & 0x9L) != 0) {
                if(fragmentDialSECOND_HAND) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x9L) != 0) {
                if(fragmentDialSUBDIAL) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                }
            }


                // read fragment.dial == OnBoardingM328DialSelectFragment.Dial.SECOND_HAND ? View.VISIBLE : View.INVISIBLE
                secondHandLabelVisibility = ((fragmentDialSECOND_HAND) ? (View.VISIBLE) : (View.INVISIBLE));
                // read fragment.dial == OnBoardingM328DialSelectFragment.Dial.SUB_DIAL ? View.VISIBLE : View.INVISIBLE
                subdialLabelVisibility = ((fragmentDialSUBDIAL) ? (View.VISIBLE) : (View.INVISIBLE));

                // read fragment.dial == OnBoardingM328DialSelectFragment.Dial.SUB_DIAL ? @dimen/on_board_m328_subdial_shift : 0
                selectFunctionImage2PaddingEnd = ((fragmentDialSUBDIAL) ? (selectFunctionImage2.getResources().getDimension(R.dimen.on_board_m328_subdial_shift)) : 0);
                // read fragment.dial == OnBoardingM328DialSelectFragment.Dial.SUB_DIAL ? @dimen/on_board_m328_subdial_shift : 0
                selectFunctionImage1PaddingEnd = ((fragmentDialSUBDIAL) ? (selectFunctionImage1.getResources().getDimension(R.dimen.on_board_m328_subdial_shift)) : 0);
        }
        // Applies the values worked out above. With SECOND_HAND, secondHandLabel is VISIBLE,
        // subdialLabel is INVISIBLE and both paddings are 0. With SUB_DIAL it is the reverse, and
        // both images get on_board_m328_subdial_shift as end padding in pixels. INVISIBLE keeps
        // the hidden picker's layout space.
        if ((dirtyFlags & 0x9L) != 0) {

                // fragment
                mboundView01.setFragment(fragment);
                // fragment.progress
                this.progressBar.setProgress(fragmentProgress);
                // fragment.dial == OnBoardingM328DialSelectFragment.Dial.SECOND_HAND ? View.VISIBLE : View.INVISIBLE
                this.secondHandLabel.setVisibility(secondHandLabelVisibility);
                // fragment.dial == OnBoardingM328DialSelectFragment.Dial.SUB_DIAL ? @dimen/on_board_m328_subdial_shift : 0
                android.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.selectFunctionImage1, selectFunctionImage1PaddingEnd);
                // fragment.dial == OnBoardingM328DialSelectFragment.Dial.SUB_DIAL ? @dimen/on_board_m328_subdial_shift : 0
                android.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.selectFunctionImage2, selectFunctionImage2PaddingEnd);
                // fragment.dial == OnBoardingM328DialSelectFragment.Dial.SUB_DIAL ? View.VISIBLE : View.INVISIBLE
                this.subdialLabel.setVisibility(subdialLabelVisibility);
        }
        // Runs even when this binding had no dirty bits, so pending changes inside the included
        // button binding are still applied.
        executeBindingsOn(mboundView01);
    }
    // bit 0x1: fragment changed, bit 0x8: everything invalidated
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Inflates with the default binding component, optionally attaching to root.
     */
    public static FragmentOnBoardM328DialSelectBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardM328DialSelectBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentOnBoardM328DialSelectBinding>inflate(inflater, R.layout.fragment_on_board_m328_dial_select, root, attachToRoot, bindingComponent);
    }
    public static FragmentOnBoardM328DialSelectBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardM328DialSelectBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and unattached, then goes through bind, which checks the root
        // tag.
        return bind(inflater.inflate(R.layout.fragment_on_board_m328_dial_select, null, false), bindingComponent);
    }
    public static FragmentOnBoardM328DialSelectBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardM328DialSelectBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag; a view inflated from any other layout fails
        // here with a RuntimeException rather than a bad cast later.
        if (!"layout/fragment_on_board_m328_dial_select_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardM328DialSelectBinding(bindingComponent, view);
    }
}
