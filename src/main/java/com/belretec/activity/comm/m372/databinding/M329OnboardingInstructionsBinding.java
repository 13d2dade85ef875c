package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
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

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.onboarding.m329.OnBoardingM329InstructionsFragment;
import com.belretec.activity.databinding.OnBoardNextButtonBinding;

/**
 * Binds the M329 onboarding instructions page. Only the progress bar and the included next button
 * are bound; the fragment writes the titles and the image itself through the id fields. Dirty bits:
 * 0x1 fragment, 0x2 full refresh.
 */
public class M329OnboardingInstructionsBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ten slots. Index 0 is the root, 1 the progress bar, 2 the included next button, and 3 to
        // 9 the views looked up by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, new String[] {"on_board_next_button"}, new int[] {2}, new int[] {R.layout.on_board_next_button});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.upperPanel, 3);
        sViewsWithIds.put(R.id.superTitle, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.titleDescription, 6);
        sViewsWithIds.put(R.id.subTitle, 7);
        sViewsWithIds.put(R.id.watchInstructionImage, 8);
        sViewsWithIds.put(R.id.lowerPanel, 9);
    }

    public final FrameLayout lowerPanel;
    private final LinearLayout mboundView0;
    private final OnBoardNextButtonBinding nextButton;
    public final ProgressBar progressBar1;
    public final TextView subTitle;
    public final TextView superTitle;
    public final TextView title;
    public final TextView titleDescription;
    public final RelativeLayout upperPanel;
    public final ImageView watchInstructionImage;
    private OnBoardingM329InstructionsFragment mFragment;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x2.
     */
    private long mDirtyFlags = -1L;

    public M329OnboardingInstructionsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBar1 = (ProgressBar) bindings[1];
        this.progressBar1.setTag(null);
        this.nextButton = (OnBoardNextButtonBinding) bindings[2];
        setContainedBinding(this.nextButton);
        this.upperPanel = (RelativeLayout) bindings[3];
        this.superTitle = (TextView) bindings[4];
        this.title = (TextView) bindings[5];
        this.titleDescription = (TextView) bindings[6];
        this.subTitle = (TextView) bindings[7];
        this.watchInstructionImage = (ImageView) bindings[8];
        this.lowerPanel = (FrameLayout) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        this.nextButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included next button also counts.
        return this.nextButton.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Variable id 33 is the fragment. Any other id returns false.
            case 33:
                setFragment((OnBoardingM329InstructionsFragment) variable);
                return true;
            default:
                return false;
        }
    }

    public void setFragment(OnBoardingM329InstructionsFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public OnBoardingM329InstructionsFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnBoardingM329InstructionsFragment fragment = mFragment;
        int progress = 0;
        if ((dirtyFlags & 0x3L) != 0) {
            // With no fragment the bar is reset to 0 and the button loses its fragment.
            if (fragment != null) {
                progress = fragment.getProgress();
            }
            this.nextButton.setFragment(fragment);
            this.progressBar1.setProgress(progress);
        }
        // Runs even when this binding's own flags were 0, so the button applies its own changes.
        executeBindingsOn(this.nextButton);
    }

    public static M329OnboardingInstructionsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static M329OnboardingInstructionsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<M329OnboardingInstructionsBinding>inflate(inflater, R.layout.m329_onboarding_instructions, root, attachToRoot, bindingComponent);
    }

    public static M329OnboardingInstructionsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static M329OnboardingInstructionsBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.m329_onboarding_instructions, null, false), bindingComponent);
    }

    public static M329OnboardingInstructionsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static M329OnboardingInstructionsBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from m329_onboarding_instructions carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/m329_onboarding_instructions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new M329OnboardingInstructionsBinding(bindingComponent, view);
    }
}
