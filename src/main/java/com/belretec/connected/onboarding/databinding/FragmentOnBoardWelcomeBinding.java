/*
 * Binds the onboarding welcome screen's texts, a dimension icon and an included next-button layout
 * to their values. Each setter stores a value, sets its dirty bit and requests a rebind.
 * executeBindings takes a snapshot of the bits and updates only the affected views. It then passes
 * the fragment to the included binding and runs that binding's pending work in the same pass. A
 * formatter turns the activity dimension into the icon and its tint color, and invalidateAll and
 * hasPendingBindings cover the included binding as well as this one.
 */
package com.belretec.connected.onboarding.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.widgets.BindingAdapters;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingWelcomeFragment;

public class FragmentOnBoardWelcomeBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private Formatter mFormatter;
    private ActivityDimension mForthD;
    private OnBoardingWelcomeFragment mFragment;
    private CharSequence mLowerInstructions;
    private CharSequence mSubTitle;
    /**
     * Bit layout: 1 include changed, 2 lowerInstructions, 4 forthD, 8 formatter, 16 fragment, 32
     * subTitle, 64 full refresh. Starting at -1 marks every bit for the first pass.
     */
    private long mDirtyFlags = -1L;
    public final LinearLayout clockIconRow;
    public final LinearLayout iconRow;
    public final TextView lowerInstructionsView;
    private final LinearLayout rootLayout;
    private final ImageView dimensionIconView;
    public final OnBoardNextButtonBinding nextButtonInclude;
    public final TextView upperInstructions;
    public final TextView welcome;

    static {
        // There are eight view slots. Slot 0, the root, contains one include,
        // on_board_next_button, and its binding lands in slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, new String[]{"on_board_next_button"}, new int[]{4}, new int[]{R.layout.on_board_next_button});
        sViewsWithIds = new SparseIntArray();
        // These views have ids but no bound expression, and they take slots 5 to 7.
        sViewsWithIds.put(R.id.welcome, 5);
        sViewsWithIds.put(R.id.iconRow, 6);
        sViewsWithIds.put(R.id.clockIconRow, 7);
    }

    public FragmentOnBoardWelcomeBinding(DataBindingComponent bindingComponent, View root) {
        // There is one observed field, the included binding, which onFieldChange receives as local
        // field 0.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        clockIconRow = (LinearLayout) bindings[7];
        iconRow = (LinearLayout) bindings[6];
        lowerInstructionsView = (TextView) bindings[3];
        lowerInstructionsView.setTag(null);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        dimensionIconView = (ImageView) bindings[2];
        dimensionIconView.setTag(null);
        nextButtonInclude = (OnBoardNextButtonBinding) bindings[4];
        // Ties the included binding to this one so that it is handled as a child of this binding.
        setContainedBinding(nextButtonInclude);
        upperInstructions = (TextView) bindings[1];
        upperInstructions.setTag(null);
        welcome = (TextView) bindings[5];
        setRootTag(root);
        // Registers this binding on the root view, then schedules the first full bind of both this
        // binding and the include.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 64L;
        }
        // Resetting the include too makes a full refresh reach the button's own views.
        nextButtonInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L)
                return true;
        }
        // An include with pending work counts as pending here, even when this binding's own bits
        // are zero.
        if (nextButtonInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Routes a variable id to its typed setter, and an unlisted id returns false. A value of
        // the wrong type for a listed id fails its cast.
        boolean variableSet = true;
        switch (variableId) {
            case 49:
                setLowerInstructions((CharSequence) variable);
                break;

            case 32:
                setForthD((ActivityDimension) variable);
                break;

            case 31:
                setFormatter((Formatter) variable);
                break;

            case 33:
                setFragment((OnBoardingWelcomeFragment) variable);
                break;

            case 77:
                setSubTitle((CharSequence) variable);
                break;

            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setLowerInstructions(CharSequence lowerInstructions) {
        mLowerInstructions = lowerInstructions;
        synchronized (this) {
            // Bit 2 matches only mask 0x42, the lower-instructions text.
            mDirtyFlags = (mDirtyFlags | 2);
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    public CharSequence getLowerInstructions() {
        return mLowerInstructions;
    }

    public void setForthD(ActivityDimension forthD) {
        mForthD = forthD;
        synchronized (this) {
            // Bit 4 and bit 8 both match mask 0x4c, so changing either the dimension or the
            // formatter recomputes the icon and its tint.
            mDirtyFlags = (mDirtyFlags | 4);
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    public ActivityDimension getForthD() {
        return mForthD;
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
        synchronized (this) {
            mDirtyFlags = (mDirtyFlags | 8);
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    public Formatter getFormatter() {
        return mFormatter;
    }

    public void setFragment(OnBoardingWelcomeFragment fragment) {
        mFragment = fragment;
        synchronized (this) {
            // Bit 16 matches only mask 0x50, which hands the fragment to the included button.
            mDirtyFlags = (mDirtyFlags | 16);
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public OnBoardingWelcomeFragment getFragment() {
        return mFragment;
    }

    public void setSubTitle(CharSequence subTitle) {
        mSubTitle = subTitle;
        synchronized (this) {
            // Bit 32 matches only mask 0x60, the upper-instructions text.
            mDirtyFlags = (mDirtyFlags | 32);
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    public CharSequence getSubTitle() {
        return mSubTitle;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included binding; other ids are not observed.
        switch (localFieldId) {
            case 0:
                return onChangeNextButtonInclude((OnBoardNextButtonBinding) object,
                        fieldId);
        }
        return false;
    }

    private boolean onChangeNextButtonInclude(OnBoardNextButtonBinding NextButtonInclude,
                                              int fieldId) {
        // Field id 0 marks bit 1 and returns true, reporting the change as handled; any other
        // field id is ignored and returns false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags = (mDirtyFlags | 1);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits together lets a setter called during this pass mark its bit
        // for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence lowerInstructions = mLowerInstructions;
        int formatterGetDimensionHighlightColorForthDTernaryValue1 = 0;
        com.belretec.activity.data.ActivityDimension forthD = mForthD;
        Drawable formatterGetDimensionIconForthD = null;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        com.belretec.connected.onboarding.fragments.OnBoardingWelcomeFragment fragment = mFragment;
        java.lang.CharSequence subTitle = mSubTitle;

        // For example, after setForthD alone, dirtyFlags is 4. Then 4 & 0x4c is non-zero, so the
        // icon and tint are read from the formatter, while 0x42, 0x50 and 0x60 all give zero. With
        // a null formatter the icon stays null and the tint stays 0.
        if ((dirtyFlags & 0x4cL) != 0) {
            if (formatter != null) {
                // read formatter.getDimensionIcon(forthD)
                formatterGetDimensionIconForthD = formatter.getDimensionIcon(forthD);
                // read formatter.getDimensionHighlightColor(forthD)
                formatterGetDimensionHighlightColorForthDTernaryValue1 = formatter.getDimensionHighlightColor(forthD);
            }
        }
        if ((dirtyFlags & 0x42L) != 0) {
            TextViewBindingAdapter.setText(this.lowerInstructionsView, lowerInstructions);
        }
        if ((dirtyFlags & 0x4cL) != 0) {
            // The drawable is set before the tint is applied to the same view.
            ImageViewBindingAdapter.setImageDrawable(this.dimensionIconView, formatterGetDimensionIconForthD);
            BindingAdapters.setTint(this.dimensionIconView, formatterGetDimensionHighlightColorForthDTernaryValue1);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            // The fragment is set before executeBindingsOn below, so the included button binds
            // against the new fragment in this same pass.
            this.nextButtonInclude.setFragment(fragment);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            TextViewBindingAdapter.setText(this.upperInstructions, subTitle);
        }
        // Runs the include's pending bindings on every pass, whatever this binding's own bits
        // were.
        executeBindingsOn(this.nextButtonInclude);
    }

    /**
     * Inflates into the given parent, attaching only when b is true, and uses the default binding
     * component.
     */
    public static FragmentOnBoardWelcomeBinding inflate(final LayoutInflater inflater, final ViewGroup viewGroup, final boolean b) {
        return inflate(inflater, viewGroup, b, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentOnBoardWelcomeBinding inflate(final LayoutInflater inflater, final ViewGroup viewGroup, final boolean b, final DataBindingComponent component) {
        return (FragmentOnBoardWelcomeBinding)DataBindingUtil.<FragmentOnBoardWelcomeBinding>inflate(inflater, R.layout.fragment_on_board_welcome, viewGroup, b, component);
    }

    public static FragmentOnBoardWelcomeBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and without attaching, then passes the result through bind's tag
     * check.
     */
    public static FragmentOnBoardWelcomeBinding inflate(final LayoutInflater inflater, final DataBindingComponent component) {
        return bind(inflater.inflate(R.layout.fragment_on_board_welcome, null, false), component);
    }

    public static FragmentOnBoardWelcomeBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentOnBoardWelcomeBinding bind(final View view, final DataBindingComponent component) {
        // The root of this layout carries this tag. Any other view, including one with no tag,
        // throws before a binding is built.
        if(!"layout/fragment_on_board_welcome_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        }
        return new FragmentOnBoardWelcomeBinding(component, view);
    }
}
