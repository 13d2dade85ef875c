/*
 * Binds the reset-assist email form to a ResetAssistFragment. The fragment supplies the title,
 * body, button and first-name text, and through isPageEmail and isPageEmailSent it decides which
 * parts are visible. It also receives send clicks. setFragment or invalidateAll raises dirty bits
 * and requests a rebind; executeBindings then reads six values from the fragment in one pass and
 * writes them to the views. Among the form inputs, only inputFirstName is written by the binding;
 * the last name, phone and comments fields and their TextInputLayouts are only exposed as public
 * fields. Static inflate and bind methods create the binding after checking the root's layout tag.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.pinball83.maskededittext.MaskedEditText;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.ResetAssistFragment;

public class LayoutResetAssistEmailInfoBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 9 to 15 are views found by id. Some of these ids come from com.belretec.connected.R
        // and not from this module's R, so both resource sets must define them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.input_layout_first_name, 9);
        sViewsWithIds.put(R.id.input_layout_last_name, 10);
        sViewsWithIds.put(com.belretec.connected.R.id.input_last_name, 11);
        sViewsWithIds.put(R.id.input_layout_phone, 12);
        sViewsWithIds.put(com.belretec.connected.R.id.input_phone, 13);
        sViewsWithIds.put(R.id.input_layout_comments, 14);
        sViewsWithIds.put(com.belretec.connected.R.id.input_comments, 15);
    }

    public final EditText inputComments;
    public final EditText inputFirstName;
    public final EditText inputLastName;
    public final TextInputLayout inputLayoutComments;
    public final TextInputLayout inputLayoutFirstName;
    public final TextInputLayout inputLayoutLastName;
    public final TextInputLayout inputLayoutPhone;
    public final MaskedEditText inputPhone;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final ImageView mboundView1;
    @NonNull
    private final ImageView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final LinearLayout mboundView5;
    public final TextView nextButton2;
    public final ImageView nextButtonImage;
    public final TextView upperInstructions1;
    private ResetAssistFragment mFragment;
    private OnClickListenerImpl mSendClickListener;
    /**
     * Bit 0x1 marks a fragment change and bit 0x2 marks a full rebind. The -1 start keeps every
     * bit set until the constructor's invalidateAll sets 0x2.
     */
    private long mDirtyFlags = -1L;

    public LayoutResetAssistEmailInfoBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Sixteen slots: indexes 0 to 8 are the tagged views that receive bound values or
        // listeners, and each slot is cast to the view type this layout places there.
        Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.inputComments = (EditText) bindings[15];
        this.inputFirstName = (EditText) bindings[6];
        // Tagged views have their binding tag cleared after mapping, so the tag is free for other
        // use.
        this.inputFirstName.setTag(null);
        this.inputLastName = (EditText) bindings[11];
        this.inputLayoutComments = (TextInputLayout) bindings[14];
        this.inputLayoutFirstName = (TextInputLayout) bindings[9];
        this.inputLayoutLastName = (TextInputLayout) bindings[10];
        this.inputLayoutPhone = (TextInputLayout) bindings[12];
        this.inputPhone = (MaskedEditText) bindings[13];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.nextButton2 = (TextView) bindings[7];
        this.nextButton2.setTag(null);
        this.nextButtonImage = (ImageView) bindings[8];
        this.nextButtonImage.setTag(null);
        this.upperInstructions1 = (TextView) bindings[4];
        this.upperInstructions1.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so the views get either the fragment's state or the
        // no-fragment defaults without waiting for setFragment.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, because a full invalidation already includes any pending fragment
            // change.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = false;
        switch (variableId) {
            // Variable id 33 is the only one this binding accepts. Every other id returns false.
            case 33:
                setFragment((ResetAssistFragment) variable);
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Null is accepted. The next pass then hides the root, clears all bound texts and both send
     * listeners, and makes mboundView1 and mboundView5 VISIBLE, because the sent flag falls back
     * to false.
     */
    public void setFragment(@Nullable ResetAssistFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property 33, then schedules executeBindings so the views follow
        // the new fragment.
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    @Nullable
    public ResetAssistFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered, so nothing here can mark the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Take and clear the dirty bits under the lock, so a setter that runs during this pass
            // triggers a later rebind instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean resetAssistFragmentIsPageEmailSent = false;
        int androidViewViewGONEAndroidViewViewVISIBLE = 0;
        int emailSentAndroidViewViewVISIBLEAndroidViewViewGONE = 0;
        boolean resetAssistFragmentIsPageEmail = false;
        com.belretec.activity.comm.m372.admin.ResetAssistFragment fragment = mFragment;
        android.view.View.OnClickListener nextButton2AndroidViewViewOnClickListener = null;
        java.lang.String resetAssistFragmentGetEmailTitleText = null;
        java.lang.String resetAssistFragmentGetEmailButtonText = null;
        java.lang.String resetAssistFragmentGetEmailBodyText = null;
        int androidViewViewVISIBLEAndroidViewViewGONE = 0;
        java.lang.String resetAssistFragmentGetFirstName = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // All six reads happen in one pass so the views reflect a single state of the
                // fragment. With a null fragment the strings stay null and both page flags stay
                // false.
                if (fragment != null) {
                    // read fragment::emailBodyText
                    resetAssistFragmentGetEmailBodyText = fragment.getEmailBodyText();
                    // read fragment::isPageEmail
                    resetAssistFragmentIsPageEmail = fragment.isPageEmail();
                    // read fragment::isPageEmailSent
                    resetAssistFragmentIsPageEmailSent = fragment.isPageEmailSent();
                    // read fragment::emailTitleText
                    resetAssistFragmentGetEmailTitleText = fragment.getEmailTitleText();
                    // read fragment::emailButtonText
                    resetAssistFragmentGetEmailButtonText = fragment.getEmailButtonText();

                    // One cached listener serves both nextButton2 and nextButtonImage, so tapping
                    // either the text or the image calls onSendClick.
                    OnClickListenerImpl sendClickListener =
                            (mSendClickListener == null) ? (mSendClickListener = new OnClickListenerImpl()) : mSendClickListener;
                    nextButton2AndroidViewViewOnClickListener = sendClickListener.setValue(fragment);

                    // read fragment::firstName
                    resetAssistFragmentGetFirstName = fragment.getFirstName();
                }
            if ((dirtyFlags & 0x3L) != 0) {
                if (resetAssistFragmentIsPageEmail) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (resetAssistFragmentIsPageEmailSent) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
                }
            }

                // read [ (resetAssistFragmentIsPageEmail) ? (View.VISIBLE):(View.GONE) ]
                androidViewViewVISIBLEAndroidViewViewGONE = ((resetAssistFragmentIsPageEmail) ? (View.VISIBLE) : (View.GONE));

                // read [ (resetAssistFragmentIsPageEmailSent) ? (View.GONE):(View.VISIBLE) ]
                androidViewViewGONEAndroidViewViewVISIBLE = ((resetAssistFragmentIsPageEmailSent) ? (View.GONE) : (View.VISIBLE));
                    // read [ (resetAssistFragmentIsPageEmailSent) ? (View.VISIBLE):(View.GONE) ]
                    emailSentAndroidViewViewVISIBLEAndroidViewViewGONE = ((resetAssistFragmentIsPageEmailSent) ? (View.VISIBLE) : (View.GONE));

            if ((dirtyFlags & 0x3L) != 0) {
                // Each pass writes the fragment's first name into the editable field, so a rebind
                // replaces text the user typed there whenever the two differ.
                TextViewBindingAdapter.setText(this.inputFirstName, resetAssistFragmentGetFirstName);
                this.mboundView0.setVisibility(androidViewViewVISIBLEAndroidViewViewGONE);
                this.mboundView1.setVisibility(androidViewViewGONEAndroidViewViewVISIBLE);
                this.mboundView2.setVisibility(emailSentAndroidViewViewVISIBLEAndroidViewViewGONE);
                TextViewBindingAdapter.setText(this.mboundView3, resetAssistFragmentGetEmailTitleText);
                this.mboundView5.setVisibility(androidViewViewGONEAndroidViewViewVISIBLE);
                // A null listener, which comes from a null fragment, detaches the send handler
                // from both next views at once.
                this.nextButton2.setOnClickListener(nextButton2AndroidViewViewOnClickListener);
                TextViewBindingAdapter.setText(this.nextButton2, resetAssistFragmentGetEmailButtonText);
                this.nextButtonImage.setOnClickListener(nextButton2AndroidViewViewOnClickListener);
                TextViewBindingAdapter.setText(this.upperInstructions1, resetAssistFragmentGetEmailBodyText);
            }

        }
    }

    @NonNull
    public static LayoutResetAssistEmailInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutResetAssistEmailInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root gets no layout params from a parent. bind then
        // rejects a root that lacks this layout's tag.
        return bind(inflater.inflate(R.layout.layout_reset_assist_email_info, null, false), bindingComponent);
    }


    @NonNull
    public static LayoutResetAssistEmailInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutResetAssistEmailInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (LayoutResetAssistEmailInfoBinding) DataBindingUtil.inflate(inflater, R.layout.layout_reset_assist_email_info, root, attachToRoot, bindingComponent);
    }


    @NonNull
    public static LayoutResetAssistEmailInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutResetAssistEmailInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only this layout's root carries this tag, so a wrong view fails here before the
        // constructor casts its slots.
        if (!"layout/layout_reset_assist_email_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutResetAssistEmailInfoBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private ResetAssistFragment value;

        public OnClickListenerImpl setValue(ResetAssistFragment value) {
            this.value = value;
            // Returns null for a null fragment, so no listener is attached that would dereference
            // null on click. Otherwise it returns itself for reuse.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null while attached, since executeBindings calls setValue only when the
            // fragment is non-null.
            value.onSendClick(arg0);
        }
    }
}
