/*
 * Binds the EULA onboarding layout's views to an OnBoardingEulaAcceptanceFragment: it copies the
 * fragment's progress to a progress bar, wires the change-login button to the fragment's
 * onDetailsClicked, and passes the fragment to an included next-button binding. The static tables
 * tell mapBindings which slot each view lands in, and the constructor casts those slots to fields.
 * Setting the fragment or invalidating marks bits in mDirtyFlags and requests a rebind.
 * executeBindings later reads and clears those bits under the lock, applies the values, then runs
 * the included binding's pending work.
 */
package com.belretec.connected.onboarding.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.belretec.connected.onboarding.R;

public class FragmentOnBoardEulaBinding extends ViewDataBinding {
  /**
   * Nine slots, matching the count passed to mapBindings; slot 0 is the root LinearLayout.
   */
  @SuppressWarnings("unused")
  private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(9);
  @SuppressWarnings("unused")
  private static final SparseIntArray sViewsWithIds;
  static {
    // The root (index 0) includes the on_board_next_button layout, and its binding is placed in
    // slot 3.
    sIncludes.setIncludes(0, 
      new String[] {"on_board_next_button"},
      new int[] {3},
      new int[] {com.belretec.connected.onboarding.R.layout.on_board_next_button});
    // Views looked up by id fill slots 4 to 8; slots 1 and 2 (progress bar and change-login
    // button) are not in this table.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.belretec.connected.onboarding.R.id.upperInstructions, 4);
    sViewsWithIds.put(R.id.title, 5);
    sViewsWithIds.put(R.id.subTitle, 6);
    sViewsWithIds.put(com.belretec.connected.R.id.contents, 7);
    sViewsWithIds.put(R.id.logged_in_as_label, 8);
  }
  // views
  public final android.widget.Button changeLoginButton;
  public final android.widget.LinearLayout contents;
  public final android.widget.TextView loggedInAsLabel;
  private final android.widget.LinearLayout rootView;
  private final com.belretec.activity.databinding.OnBoardNextButtonBinding nextButtonBinding;
  public final android.widget.ProgressBar progressBar;
  public final android.widget.TextView subTitle;
  public final android.widget.TextView title;
  public final android.widget.RelativeLayout upperInstructions;
  // variables
  private com.belretec.connected.onboarding.fragments.OnBoardingEulaAcceptanceFragment mFragment;
  private OnClickListenerImpl mOnDetailsClickListener;
  /**
   * Bit 0 means the fragment changed and bit 1 means invalidate all; invalidateAll in the
   * constructor replaces this starting value with 0x2.
   */
  private long mDirtyFlags = -1L;

  public FragmentOnBoardEulaBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
    this.changeLoginButton = (android.widget.Button) bindings[2];
    this.changeLoginButton.setTag(null);
    this.contents = (android.widget.LinearLayout) bindings[7];
    this.loggedInAsLabel = (android.widget.TextView) bindings[8];
    this.rootView = (android.widget.LinearLayout) bindings[0];
    this.rootView.setTag(null);
    this.nextButtonBinding = (com.belretec.activity.databinding.OnBoardNextButtonBinding) bindings[3];
    // Ties the included binding to this one so it is handled alongside this binding.
    setContainedBinding(this.nextButtonBinding);
    this.progressBar = (android.widget.ProgressBar) bindings[1];
    this.progressBar.setTag(null);
    this.subTitle = (android.widget.TextView) bindings[6];
    this.title = (android.widget.TextView) bindings[5];
    this.upperInstructions = (android.widget.RelativeLayout) bindings[4];
    setRootTag(root);
    // Sets the invalidate-all bit so the first pass applies every value even if no fragment is
    // ever set.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
            // Plain assignment is enough because 0x2 falls inside the 0x3 mask, so every value is
            // reapplied anyway.
            mDirtyFlags = 0x2L;
    }
    // The included binding is invalidated too, so its views refresh in the same pass.
    nextButtonBinding.invalidateAll();
    requestRebind();
  }

  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included binding also counts as pending here.
    if (nextButtonBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
    switch(variableId) {
        // 33 is the id this binding uses for the fragment variable, the same id sent to
        // notifyPropertyChanged; any other id leaves state unchanged and returns false.
        case 33 :
            setFragment((com.belretec.connected.onboarding.fragments.OnBoardingEulaAcceptanceFragment) variable);
            break;
        default: 
            variableSet = false;
    }
    return variableSet;
  }

  public void setFragment(com.belretec.connected.onboarding.fragments.OnBoardingEulaAcceptanceFragment Fragment) {
    this.mFragment = Fragment;
    synchronized(this) {
        // Flags are changed under the same lock that executeBindings uses to read and clear them.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(33);
    super.requestRebind();
  }
  public com.belretec.connected.onboarding.fragments.OnBoardingEulaAcceptanceFragment getFragment() {
    return mFragment;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so field changes never mark anything dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing together means a setFragment that arrives later in this pass sets a
      // bit for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int fragmentProgress = 0;
    android.view.View.OnClickListener fragmentOnDetailsClickAndroidViewViewOnClickListener = null;
    com.belretec.connected.onboarding.fragments.OnBoardingEulaAcceptanceFragment fragment = mFragment;

    // 0x3 covers both bits; after the constructor the flags are 0x2, and 0x2 & 0x3 = 2, so the
    // values are read.
    if ((dirtyFlags & 0x3L) != 0) {
      // With a null fragment, progress stays 0 and the listener stays null, so the button loses
      // its listener and the bar resets to 0.
      if (fragment != null) {
        // read fragment.progress
        fragmentProgress = fragment.getProgress();
        // read fragment::onDetailsClicked
        fragmentOnDetailsClickAndroidViewViewOnClickListener = ((mOnDetailsClickListener == null) ? (mOnDetailsClickListener = new OnClickListenerImpl()) : mOnDetailsClickListener).setValue(fragment);
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      this.changeLoginButton.setOnClickListener(fragmentOnDetailsClickAndroidViewViewOnClickListener);
      this.nextButtonBinding.setFragment(fragment);
      this.progressBar.setProgress(fragmentProgress);
    }
    executeBindingsOn(nextButtonBinding);
  }
  // Listener Stub Implementations
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
    /**
     * The fragment that receives clicks; one instance is kept and reused across binding passes.
     */
    private com.belretec.connected.onboarding.fragments.OnBoardingEulaAcceptanceFragment value;
    public OnClickListenerImpl setValue(com.belretec.connected.onboarding.fragments.OnBoardingEulaAcceptanceFragment value) {
      this.value = value;
      // Returning null for a null fragment makes the caller install no listener rather than one
      // that would call a null fragment.
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      this.value.onDetailsClicked(arg0); 
    }
  }
  /**
   * The overloads that take a parent go through DataBindingUtil.inflate; the parentless ones
   * inflate with no parent and then call bind.
   */
  public static FragmentOnBoardEulaBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  public static FragmentOnBoardEulaBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
    return (FragmentOnBoardEulaBinding)android.databinding.DataBindingUtil.<com.belretec.connected.onboarding.databinding.FragmentOnBoardEulaBinding>inflate(inflater, com.belretec.connected.onboarding.R.layout.fragment_on_board_eula, root, attachToRoot, bindingComponent);
  }
  public static FragmentOnBoardEulaBinding inflate(android.view.LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  public static FragmentOnBoardEulaBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
    return bind(inflater.inflate(com.belretec.connected.onboarding.R.layout.fragment_on_board_eula, null, false), bindingComponent);
  }
  public static FragmentOnBoardEulaBinding bind(android.view.View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static FragmentOnBoardEulaBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
    // Only a root carrying this layout's tag is accepted; any other view throws.
    if (!"layout/fragment_on_board_eula_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentOnBoardEulaBinding(bindingComponent, view);
  }
  /* flag mapping
      bit 0 = fragment
      bit 1 = invalidate all
  flag mapping end*/
}
