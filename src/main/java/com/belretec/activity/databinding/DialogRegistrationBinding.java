/*
 * Drives the multi-page dialog_registration layout from a RegistrationDialog and a BrandProvider.
 * executeBindings reads the fragment's page number and uses it to show or hide five container
 * views. It also attaches four reusable listeners that forward back, cancel, next and register
 * clicks to the fragment, and formats three texts with the provider's brand name. setFragment and
 * setBrandProvider each set their own dirty bit and invalidateAll sets a third, so a pass redoes
 * only the page and listener part, only the text part, or both. The static inflate and bind
 * methods create instances, and bind rejects a root view without the layout's tag.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.config.BrandProvider;
import com.belretec.activity.registration.RegistrationDialog;

public class DialogRegistrationBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Views found by id take slots 13 to 20. These follow the tagged slots 0 to 12, which hold
        // the root, the page containers, the buttons and the three branded texts.
        sViewsWithIds.put(R.id.firstNameEdit, 13);
        sViewsWithIds.put(R.id.lastNameEdit, 14);
        sViewsWithIds.put(R.id.emailAddressEdit, 15);
        sViewsWithIds.put(R.id.postalCodeEdit, 16);
        sViewsWithIds.put(R.id.radioGroup, 17);
        sViewsWithIds.put(R.id.radioMale, 18);
        sViewsWithIds.put(R.id.radioFemale, 19);
        sViewsWithIds.put(R.id.radioNotSay, 20);
    }
    // views
    @NonNull
    public final CheckBox advertCheck;
    @NonNull
    public final Button backButton;
    @NonNull
    public final TextView bodyText2;
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final EditText emailAddressEdit;
    @NonNull
    public final EditText firstNameEdit;
    @NonNull
    public final EditText lastNameEdit;
    @NonNull
    private final FrameLayout mboundView0;
    /**
     * These private containers are used only by executeBindings, which toggles their visibility
     * from the page number.
     */
    @NonNull
    private final LinearLayout mboundView12;
    @NonNull
    private final LinearLayout mboundView3;
    @NonNull
    private final LinearLayout mboundView4;
    @NonNull
    private final LinearLayout mboundView6;
    @NonNull
    private final LinearLayout mboundView9;
    @NonNull
    public final Button nextButton;
    @NonNull
    public final EditText postalCodeEdit;
    @NonNull
    public final RadioButton radioFemale;
    @NonNull
    public final RadioGroup radioGroup;
    @NonNull
    public final RadioButton radioMale;
    @NonNull
    public final RadioButton radioNotSay;
    @NonNull
    public final Button registerButton;
    @NonNull
    public final TextView title1;
    // variables
    @Nullable
    private BrandProvider mBrandProvider;
    @Nullable
    private RegistrationDialog mFragment;
    @Nullable
    private OnClickListenerImpl2 mFragmentOnCancelClickAndroidViewViewOnClickListener;
    @Nullable
    private OnClickListenerImpl3 mFragmentOnNextClickAndroidViewViewOnClickListener;
    @Nullable
    private OnClickListenerImpl mFragmentOnPrevClickAndroidViewViewOnClickListener;
    @Nullable
    private OnClickListenerImpl1 mFragmentOnRegisterClickAndroidViewViewOnClickListener;
    /**
     * Bit 0x1 means the fragment changed, 0x2 the brand provider changed, and 0x4 a full
     * invalidation. The higher bits 0x8 to 0x400 appear only in the local copy inside
     * executeBindings.
     */
    private long mDirtyFlags = -1L;

    public DialogRegistrationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 21 is the slot count, one past the highest index 20 read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds);
        this.advertCheck = (CheckBox) bindings[5];
        // Each tag cleared here was used by mapBindings to find the view. Views found by id keep
        // their tags.
        this.advertCheck.setTag(null);
        this.backButton = (Button) bindings[10];
        this.backButton.setTag(null);
        this.bodyText2 = (TextView) bindings[2];
        this.bodyText2.setTag(null);
        this.cancelButton = (Button) bindings[7];
        this.cancelButton.setTag(null);
        this.emailAddressEdit = (EditText) bindings[15];
        this.firstNameEdit = (EditText) bindings[13];
        this.lastNameEdit = (EditText) bindings[14];
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView12 = (LinearLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView9 = (LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.nextButton = (Button) bindings[8];
        this.nextButton.setTag(null);
        this.postalCodeEdit = (EditText) bindings[16];
        this.radioFemale = (RadioButton) bindings[19];
        this.radioGroup = (RadioGroup) bindings[17];
        this.radioMale = (RadioButton) bindings[18];
        this.radioNotSay = (RadioButton) bindings[20];
        this.registerButton = (Button) bindings[11];
        this.registerButton.setTag(null);
        this.title1 = (TextView) bindings[1];
        this.title1.setTag(null);
        setRootTag(root);
        // Sets 0x4 and schedules a pass, so visibility, listeners and texts are set even before
        // either variable is supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites earlier bits. 0x4 falls in both masks, 0x5 and 0x6, so the next pass
                // redoes everything.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 33 goes to setFragment and id 6 to setBrandProvider. Any other id leaves state
        // unchanged and returns false, and a value of the wrong type for either id makes the cast
        // throw ClassCastException.
        switch (variableId) {
            case 33 :
                setFragment((RegistrationDialog) variable);
                break;
            case 6 :
                setBrandProvider((BrandProvider) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setFragment(@Nullable RegistrationDialog Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Sets only bit 0x1, so the next pass refreshes listeners and visibility but leaves
            // the brand texts as they are.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        // The change reaches the views only when the scheduled pass runs.
        super.requestRebind();
    }
    @Nullable
    public RegistrationDialog getFragment() {
        return mFragment;
    }
    public void setBrandProvider(@Nullable BrandProvider BrandProvider) {
        this.mBrandProvider = BrandProvider;
        synchronized(this) {
            // Sets only bit 0x2, so the next pass reformats the three texts and leaves visibility
            // and listeners untouched.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Nullable
    public BrandProvider getBrandProvider() {
        return mBrandProvider;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears under the lock. Bits set by a setter after this point cause
            // their own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so every use below sees the same reference.
        com.belretec.activity.registration.RegistrationDialog fragment = mFragment;
        int fragmentPageNumberInt3ViewVISIBLEViewINVISIBLE = 0;
        int fragmentPageNumberInt1ViewVISIBLEViewINVISIBLE = 0;
        java.lang.String bodyText2AndroidStringMessageRegistrationPage1BrandProviderBrandName = null;
        android.view.View.OnClickListener fragmentOnRegisterClickAndroidViewViewOnClickListener = null;
        com.belretec.activity.config.BrandProvider brandProvider = mBrandProvider;
        java.lang.String advertCheckAndroidStringMessageSpecialOffersBrandProviderBrandName = null;
        int fragmentPageNumberInt0ViewVISIBLEViewINVISIBLE = 0;
        int fragmentPageNumberInt2ViewVISIBLEViewINVISIBLE = 0;
        java.lang.CharSequence brandProviderBrandName = null;
        android.view.View.OnClickListener fragmentOnCancelClickAndroidViewViewOnClickListener = null;
        boolean fragmentPageNumberInt3 = false;
        // Stays 0 when the fragment is null. That makes every page test below false and hides all
        // five containers.
        int fragmentPageNumber = 0;
        boolean fragmentPageNumberInt2 = false;
        android.view.View.OnClickListener fragmentOnPrevClickAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener fragmentOnNextClickAndroidViewViewOnClickListener = null;
        java.lang.String title1AndroidStringDialogTitleRegisterWatchBrandProviderBrandName = null;
        boolean fragmentPageNumberInt1 = false;

        // Runs for bit 0x1 (new fragment) or bit 0x4 (full invalidation).
        if ((dirtyFlags & 0x5L) != 0) {



                // The page number and listeners come from the fragment only when it is present.
                // Otherwise all four listeners stay null, and the buttons have their listeners
                // removed further down.
                if (fragment != null) {
                    // read fragment.onRegisterClick(android.view.View)
                    fragmentOnRegisterClickAndroidViewViewOnClickListener = (((mFragmentOnRegisterClickAndroidViewViewOnClickListener == null) ? (mFragmentOnRegisterClickAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mFragmentOnRegisterClickAndroidViewViewOnClickListener).setValue(fragment));
                    // read fragment.onNextClick(android.view.View)
                    fragmentOnNextClickAndroidViewViewOnClickListener = (((mFragmentOnNextClickAndroidViewViewOnClickListener == null) ? (mFragmentOnNextClickAndroidViewViewOnClickListener = new OnClickListenerImpl3()) : mFragmentOnNextClickAndroidViewViewOnClickListener).setValue(fragment));
                    // read fragment.pageNumber
                    fragmentPageNumber = fragment.getPageNumber();
                    // read fragment.onCancelClick(android.view.View)
                    fragmentOnCancelClickAndroidViewViewOnClickListener = (((mFragmentOnCancelClickAndroidViewViewOnClickListener == null) ? (mFragmentOnCancelClickAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mFragmentOnCancelClickAndroidViewViewOnClickListener).setValue(fragment));
                    // read fragment.onPrevClick(android.view.View)
                    fragmentOnPrevClickAndroidViewViewOnClickListener = (((mFragmentOnPrevClickAndroidViewViewOnClickListener == null) ? (mFragmentOnPrevClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnPrevClickAndroidViewViewOnClickListener).setValue(fragment));
                }


                // read fragment.pageNumber == 3
                fragmentPageNumberInt3 = fragmentPageNumber == 3;
                // read fragment.pageNumber == 1
                fragmentPageNumberInt1 = fragmentPageNumber == 1;
                // read fragment.pageNumber >= 2
                fragmentPageNumberInt2 = fragmentPageNumber >= 2;
                // read fragment.pageNumber == 2
                boolean fragmentPageNumberInt02 = fragmentPageNumber == 2;
            // Bits 0x400 or 0x200 record whether the page-3 test held. The next three blocks do
            // the same for page 1, for pages from 2 up, and for page 2 alone.
            if((dirtyFlags & 0x5L) != 0) {
                if(fragmentPageNumberInt3) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(fragmentPageNumberInt1) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(fragmentPageNumberInt2) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(fragmentPageNumberInt02) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read fragment.pageNumber == 3 ? View.VISIBLE : View.INVISIBLE
                fragmentPageNumberInt3ViewVISIBLEViewINVISIBLE = ((fragmentPageNumberInt3) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read fragment.pageNumber == 1 ? View.VISIBLE : View.INVISIBLE
                fragmentPageNumberInt1ViewVISIBLEViewINVISIBLE = ((fragmentPageNumberInt1) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read fragment.pageNumber >= 2 ? View.VISIBLE : View.INVISIBLE
                fragmentPageNumberInt0ViewVISIBLEViewINVISIBLE = ((fragmentPageNumberInt2) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read fragment.pageNumber == 2 ? View.VISIBLE : View.INVISIBLE
                fragmentPageNumberInt2ViewVISIBLEViewINVISIBLE = ((fragmentPageNumberInt02) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        // Runs for bit 0x2 (new brand provider) or bit 0x4 (full invalidation). A page change
        // alone never reaches this block.
        if ((dirtyFlags & 0x6L) != 0) {



                // With no provider the brand name stays null but is still passed to all three
                // getString calls. The texts are therefore built with a null format argument
                // rather than skipped.
                if (brandProvider != null) {
                    // read brandProvider.brandName
                    brandProviderBrandName = brandProvider.getBrandName();
                }


                // read @string/message_registration_page_1.brandProvider.brandName
                bodyText2AndroidStringMessageRegistrationPage1BrandProviderBrandName = bodyText2.getResources().getString(R.string.message_registration_page_1, brandProviderBrandName);
                // read @string/message_special_offers.brandProvider.brandName
                advertCheckAndroidStringMessageSpecialOffersBrandProviderBrandName = advertCheck.getResources().getString(R.string.message_special_offers, brandProviderBrandName);
                // read @string/dialog_title_register_watch.brandProvider.brandName
                title1AndroidStringDialogTitleRegisterWatchBrandProviderBrandName = title1.getResources().getString(R.string.dialog_title_register_watch, brandProviderBrandName);
        }
        // Example with page number 2: mboundView12 is INVISIBLE (not 3), mboundView3 and
        // mboundView6 are INVISIBLE (not 1), mboundView4 is VISIBLE (at least 2) and mboundView9
        // is VISIBLE (exactly 2). On page 3, mboundView4 stays visible, mboundView9 turns off and
        // mboundView12 turns on.
        if ((dirtyFlags & 0x5L) != 0) {

                this.backButton.setOnClickListener(fragmentOnPrevClickAndroidViewViewOnClickListener);
                this.cancelButton.setOnClickListener(fragmentOnCancelClickAndroidViewViewOnClickListener);
                // INVISIBLE rather than GONE, so a hidden container still keeps its space in the
                // layout.
                this.mboundView12.setVisibility(fragmentPageNumberInt3ViewVISIBLEViewINVISIBLE);
                this.mboundView3.setVisibility(fragmentPageNumberInt1ViewVISIBLEViewINVISIBLE);
                this.mboundView4.setVisibility(fragmentPageNumberInt0ViewVISIBLEViewINVISIBLE);
                // Uses the same page-1 value as mboundView3, so both containers appear and
                // disappear together.
                this.mboundView6.setVisibility(fragmentPageNumberInt1ViewVISIBLEViewINVISIBLE);
                this.mboundView9.setVisibility(fragmentPageNumberInt2ViewVISIBLEViewINVISIBLE);
                this.nextButton.setOnClickListener(fragmentOnNextClickAndroidViewViewOnClickListener);
                this.registerButton.setOnClickListener(fragmentOnRegisterClickAndroidViewViewOnClickListener);
        }
        // Texts change only for a new provider or a full invalidation, so switching pages alone
        // leaves them as they were.
        if ((dirtyFlags & 0x6L) != 0) {

                // All three texts were formatted from the same brand name in this pass, so they
                // always agree on it.
                android.databinding.adapters.TextViewBindingAdapter.setText(this.advertCheck, advertCheckAndroidStringMessageSpecialOffersBrandProviderBrandName);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.bodyText2, bodyText2AndroidStringMessageRegistrationPage1BrandProviderBrandName);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.title1, title1AndroidStringDialogTitleRegisterWatchBrandProviderBrandName);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * OnClickListenerImpl serves the back button and forwards to onPrevClick.
         * OnClickListenerImpl1 to 3 below follow the same pattern for register, cancel and next.
         */
        private com.belretec.activity.registration.RegistrationDialog value;
        /**
         * Each listener field holds one cached instance, re-pointed at the current fragment on
         * every pass. A null fragment yields null instead of a listener with no target.
         */
        public OnClickListenerImpl setValue(com.belretec.activity.registration.RegistrationDialog value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onPrevClick(arg0); 
        }
    }

    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.belretec.activity.registration.RegistrationDialog value;
        public OnClickListenerImpl1 setValue(com.belretec.activity.registration.RegistrationDialog value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // A register click goes to onRegisterClick on the fragment given in the latest
            // setValue call.
            this.value.onRegisterClick(arg0); 
        }
    }

    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.belretec.activity.registration.RegistrationDialog value;
        public OnClickListenerImpl2 setValue(com.belretec.activity.registration.RegistrationDialog value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // A cancel click goes to onCancelClick on the fragment given in the latest setValue
            // call.
            this.value.onCancelClick(arg0); 
        }
    }

    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private com.belretec.activity.registration.RegistrationDialog value;
        public OnClickListenerImpl3 setValue(com.belretec.activity.registration.RegistrationDialog value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // A next click goes to onNextClick on the fragment given in the latest setValue call.
            this.value.onNextClick(arg0); 
        }
    }

    @NonNull
    public static DialogRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns the binding created for its root. The
        // cast relies on that layout producing this class.
        return (DialogRegistrationBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.dialog_registration, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through the tag check in bind.
        return bind(inflater.inflate(R.layout.dialog_registration, null, false), bindingComponent);
    }
    @NonNull
    public static DialogRegistrationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogRegistrationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this tag. A view from another layout, or one with no tag,
        // fails here before any of the 21 slots is cast.
        if (!"layout/dialog_registration_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogRegistrationBinding(bindingComponent, view);
    }
}
