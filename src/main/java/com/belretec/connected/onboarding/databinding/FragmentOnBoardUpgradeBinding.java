/*
 * Binds the onboarding upgrade screen's views to four inputs: an upgrade helper, a watch model
 * provider, a context and a fragment. Each setter that affects the views stores its value, sets a
 * dirty bit under the object lock and requests a rebind. executeBindings later takes and clears
 * those bits and refreshes only the views whose inputs changed. The fragment decides the enabled
 * colors of both buttons and receives their clicks through two reusable listener objects. Static
 * inflate and bind methods create the binding, and bind rejects a view whose tag does not name
 * this layout.
 */
package com.belretec.connected.onboarding.databinding;

import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.config.UpgradeHelper;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.widgets.BindingAdapters;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingUpgradeFragment;

public class FragmentOnBoardUpgradeBinding extends ViewDataBinding {
    /**
     * There are no included layouts, so mapBindings has no child bindings to create for this
     * screen.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Holds views that have an id but no bound expression; their ids map to slots 8 and 9 of the
     * bindings array so the constructor can still expose them as fields.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private Context mContext;
    private Formatter mFormatter;
    private OnBoardingUpgradeFragment mFragment;
    /**
     * Created lazily on the first bind with a non-null fragment and reused afterward; each pass
     * only changes the fragment it forwards clicks to.
     */
    private OnClickListenerImpl1 mNewWatchButtonClickListener;
    /**
     * Same lazy creation and reuse as the new-watch listener, but it forwards to the next-button
     * handler.
     */
    private OnClickListenerImpl mNextButtonClickListener;
    private WatchModelProvider mProvider;
    private CharSequence mSubTitle;
    private UpgradeHelper mUpgrade;
    /**
     * Bit layout: 1 upgrade, 4 fragment, 16 provider, 32 context, 64 full refresh. Starting at -1
     * sets every bit, so the first pass treats all inputs as changed.
     */
    private long mDirtyFlags = -1L;
    public final TextView lowerInstructions;
    private final LinearLayout rootLayout;
    public final TextView modelName;
    public final Button newWatchButton;
    public final LinearLayout nextButton;
    public final ImageView nextButtonImage;
    public final TextView nextButtonText;
    public final TextView upperInstructions;
    public final ImageView watchIdImage;
    public final TextView welcome;

    static {
        sViewsWithIds.put(R.id.welcome, 8);
        sViewsWithIds.put(R.id.lowerInstructions, 9);
    }

    public FragmentOnBoardUpgradeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array has ten slots: 0 for the root, 1 to 7 for the views bound by expressions, and
        // 8 and 9 for the id-only views registered in the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        lowerInstructions = (TextView) bindings[9];
        rootLayout = (LinearLayout) bindings[0];
        // The tag of each bound view is cleared once it has been picked up; the id-only views
        // welcome and lowerInstructions keep their tags.
        rootLayout.setTag(null);
        modelName = (TextView) bindings[2];
        modelName.setTag(null);
        newWatchButton = (Button) bindings[4];
        newWatchButton.setTag(null);
        nextButton = (LinearLayout) bindings[5];
        nextButton.setTag(null);
        nextButtonImage = (ImageView) bindings[7];
        nextButtonImage.setTag(null);
        nextButtonText = (TextView) bindings[6];
        nextButtonText.setTag(null);
        upperInstructions = (TextView) bindings[1];
        upperInstructions.setTag(null);
        watchIdImage = (ImageView) bindings[3];
        watchIdImage.setTag(null);
        welcome = (TextView) bindings[8];
        // Registers this binding on the root view, then invalidateAll schedules the first full
        // bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 64 (0x40), which every mask in executeBindings includes, so the next
            // pass rebinds all views. This assignment replaces any pending bits rather than adding
            // to them.
            mDirtyFlags = 64L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports true while any bit is set, including the 64 that invalidateAll leaves before
            // the first pass.
            if (mDirtyFlags != 0L)
                return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 17:
                setContext((Context) variable);
                break;

            case 61:
                setProvider((WatchModelProvider) variable);
                break;

            case 31:
                setFormatter((Formatter) variable);
                break;

            case 86:
                setUpgrade((UpgradeHelper) variable);
                break;

            case 77:
                setSubTitle((CharSequence) variable);
                break;

            case 33:
                setFragment((OnBoardingUpgradeFragment) variable);
                break;

            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setUpgrade(UpgradeHelper upgrade) {
        mUpgrade = upgrade;
        synchronized (this) {
            // Bit 1 selects the upper-instructions refresh through mask 0x41.
            mDirtyFlags = (mDirtyFlags | 1);
        }
        notifyPropertyChanged(86);
        super.requestRebind();
    }

    public UpgradeHelper getUpgrade() {
        return mUpgrade;
    }

    public void setFormatter(Formatter formatter) {
        // Stores the formatter without setting a dirty bit or requesting a rebind, so assigning it
        // does not by itself refresh any view.
        mFormatter = formatter;
    }

    public Formatter getFormatter() {
        return mFormatter;
    }

    public void setFragment(OnBoardingUpgradeFragment fragment) {
        mFragment = fragment;
        synchronized (this) {
            // Bit 4 drives the 0x44 branch, which covers both click listeners and the enabled
            // colors of both buttons.
            mDirtyFlags = (mDirtyFlags | 4);
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public OnBoardingUpgradeFragment getFragment() {
        return mFragment;
    }

    public void setSubTitle(CharSequence subTitle) {
        // Like setFormatter, this stores the value without setting a dirty bit or requesting a
        // rebind.
        mSubTitle = subTitle;
    }

    public CharSequence getSubTitle() {
        return mSubTitle;
    }

    public void setProvider(WatchModelProvider provider) {
        mProvider = provider;
        synchronized (this) {
            // Bit 16 matches both masks 0x50 and 0x70, so a new provider refreshes the model name
            // and the id image.
            mDirtyFlags = (mDirtyFlags | 16);
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public WatchModelProvider getProvider() {
        return mProvider;
    }

    public void setContext(Context context) {
        mContext = context;
        synchronized (this) {
            // Bit 32 matches only mask 0x70. A context change reloads the id image, which needs
            // the context, and leaves the model name alone.
            mDirtyFlags = (mDirtyFlags | 32);
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding was constructed with zero observed fields, so no field change needs a
        // reaction.
        return false;
    }

    @Override
	protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits in one locked step matters when a setter is called during
        // this pass: it marks its bit for the next pass instead of having it lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belretec.activity.config.UpgradeHelper upgrade = mUpgrade;
        int nextButtonImageEnabledTernaryValue1 = 0;
        int nextButtonTextEnabledTernaryValue1 = 0;
        android.view.View.OnClickListener nextButtonClickListenerAndroidViewViewOnClickListenerNull = null;
        boolean nextButtonEnabledMFragmentIsNextButtonEnabled = false;
        int newWatchButtonEnabledTernaryValue1 = 0;
        java.lang.CharSequence upgradeUpgradeDescription = null;
        android.view.View.OnClickListener newWatchButtonClickListenerAndroidViewViewOnClickListenerN = null;
        com.belretec.activity.config.WatchModelProvider provider = mProvider;
        java.lang.CharSequence providerModelName = null;
        Drawable providerIdImage = null;
        com.belretec.connected.onboarding.fragments.OnBoardingUpgradeFragment fragment = mFragment;
        android.content.Context context = mContext;
        // Mask 0x41 matches an upgrade change or a full refresh. A null upgrade leaves the
        // description null, so the text view is cleared.
        if ((dirtyFlags & 0x41L) != 0) {
            if (upgrade != null) {
                upgradeUpgradeDescription = upgrade.getUpgradeDescription();
            }
        }
        if ((dirtyFlags & 0x44L) != 0) {
            if (fragment != null) {
                if (mNextButtonClickListener == null) {
                    mNextButtonClickListener = new OnClickListenerImpl();
                }
                OnClickListenerImpl temp1 = mNextButtonClickListener;
                // setValue returns the listener itself here, because this branch runs only when
                // the fragment is non-null.
                nextButtonClickListenerAndroidViewViewOnClickListenerNull = temp1.setValue(fragment);
                nextButtonEnabledMFragmentIsNextButtonEnabled = fragment.isNextButtonEnabled();
                if (mNewWatchButtonClickListener == null) {
                    mNewWatchButtonClickListener = new OnClickListenerImpl1();
                }
                OnClickListenerImpl1 temp2 = mNewWatchButtonClickListener;
                newWatchButtonClickListenerAndroidViewViewOnClickListenerN = temp2.setValue(fragment);
            }
            if ((dirtyFlags & 0x44L) != 0) {
                if (nextButtonEnabledMFragmentIsNextButtonEnabled) {
                    dirtyFlags |= 0x100L | 0x400L | 0x1000L;
                } else {
                    dirtyFlags |= 0x80L | 0x200L | 0x800L;
                }
            }
            // For example, if isNextButtonEnabled() returns false, all three views get
            // button_symbol_dark_disabled. A null fragment takes the same path because the flag
            // stays false, and both listeners stay null.
            nextButtonImageEnabledTernaryValue1 = nextButtonEnabledMFragmentIsNextButtonEnabled ?
                getColorFromResource(nextButtonImage, R.color.brand_identity_color) :
                getColorFromResource(nextButtonImage, R.color.button_symbol_dark_disabled);
            nextButtonTextEnabledTernaryValue1 = nextButtonEnabledMFragmentIsNextButtonEnabled ?
                getColorFromResource(nextButtonText, R.color.brand_identity_color) :
                getColorFromResource(nextButtonText, R.color.button_symbol_dark_disabled);
            // The new-watch button's text color follows the next button's enabled state, not a
            // state of its own.
            newWatchButtonEnabledTernaryValue1 = nextButtonEnabledMFragmentIsNextButtonEnabled ?
                getColorFromResource(newWatchButton, R.color.brand_identity_color) :
                getColorFromResource(newWatchButton, R.color.button_symbol_dark_disabled);
        }
        // For example, after only setContext, dirtyFlags is 32. Then 32 & 0x70 is non-zero but 32
        // & 0x50 is zero, so the image is reloaded while the model name is neither read nor set.
        if ((dirtyFlags & 0x70L) != 0) {
            if ((dirtyFlags & 0x50L) != 0) {
                if (provider != null) {
                    providerModelName = provider.getModelName();
                }
            }
            // A null provider leaves the image null, which clears watchIdImage below.
            if (provider != null) {
                providerIdImage = provider.getIdImage(context);
            }
        }
        if ((dirtyFlags & 0x50L) != 0) {
            TextViewBindingAdapter.setText(this.modelName, providerModelName);
        }
        // Applies what the 0x44 branch computed; null listeners detach any listeners set earlier.
        if ((dirtyFlags & 0x44L) != 0) {
            this.newWatchButton.setTextColor(newWatchButtonEnabledTernaryValue1);
            this.newWatchButton.setOnClickListener(newWatchButtonClickListenerAndroidViewViewOnClickListenerN);
            this.nextButton.setOnClickListener(nextButtonClickListenerAndroidViewViewOnClickListenerNull);
            BindingAdapters.setTint(this.nextButtonImage, nextButtonImageEnabledTernaryValue1);
            this.nextButtonText.setTextColor(nextButtonTextEnabledTernaryValue1);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            TextViewBindingAdapter.setText(this.upperInstructions, upgradeUpgradeDescription);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.watchIdImage, providerIdImage);
        }
    }

    /**
     * Inflates into the given parent, attaching only when b is true, and uses the default binding
     * component.
     */
    public static FragmentOnBoardUpgradeBinding inflate(final LayoutInflater inflater, final ViewGroup viewGroup, final boolean b) {
        return inflate(inflater, viewGroup, b, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentOnBoardUpgradeBinding inflate(final LayoutInflater inflater, final ViewGroup viewGroup, final boolean b, final DataBindingComponent component) {
        return (FragmentOnBoardUpgradeBinding)DataBindingUtil.<FragmentOnBoardUpgradeBinding>inflate(inflater, R.layout.fragment_on_board_upgrade, viewGroup, b, component);
    }

    public static FragmentOnBoardUpgradeBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and without attaching, then passes the result through bind's tag
     * check.
     */
    public static FragmentOnBoardUpgradeBinding inflate(final LayoutInflater inflater, final DataBindingComponent component) {
        return bind(inflater.inflate(R.layout.fragment_on_board_upgrade, null, false), component);
    }

    public static FragmentOnBoardUpgradeBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentOnBoardUpgradeBinding bind(final View view, final DataBindingComponent component) {
        // The root of this layout carries this tag. Any other view, including one with no tag,
        // throws before a binding is built.
        if(!"layout/fragment_on_board_upgrade_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        }
        return new FragmentOnBoardUpgradeBinding(component, view);
    }

    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.belretec.connected.onboarding.fragments.OnBoardingUpgradeFragment value;
        /**
         * Returning null for a null fragment lets the caller detach the listener instead of
         * attaching one that would call through a null reference.
         */
        public OnClickListenerImpl setValue(com.belretec.connected.onboarding.fragments.OnBoardingUpgradeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click, with the clicked view, to the fragment last passed to setValue.
            this.value.onNextButtonClicked(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.belretec.connected.onboarding.fragments.OnBoardingUpgradeFragment value;
        public OnClickListenerImpl1 setValue(com.belretec.connected.onboarding.fragments.OnBoardingUpgradeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click, with the clicked view, to the new-watch handler of the fragment
            // last passed to setValue.
            this.value.onNewWatchButtonClicked(arg0);
        }
    }
}
