/*
 * Binds the reset-assist contact layout to a ResetAssistFragment. The fragment decides whether the
 * whole layout is shown, and it receives the clicks from four views. setFragment or invalidateAll
 * raises bits in mDirtyFlags and asks for a rebind. executeBindings then reads the fragment once,
 * builds or reuses one forwarding listener per view, and pushes the root visibility and those
 * listeners onto the views. Every static inflate and bind path ends in the constructor, which maps
 * the views and schedules the first pass. The dirty bits are only read or written under this
 * object's monitor, so a setter racing a rebind cannot lose a flag.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.ResetAssistFragment;

public class LayoutResetAssistContactBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Views 5 to 7 are located by resource id rather than by binding tag. The numbers are
        // their slots in the array that mapBindings returns, and the constructor reads the same
        // slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.upperInstructions1, 5);
        sViewsWithIds.put(R.id.lowerInstructions2, 6);
        sViewsWithIds.put(R.id.errorCode, 7);
    }

    public final TextView contactButton;
    public final TextView errorCode;
    public final TextView lowerInstructions2;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final LinearLayout mboundView2;
    public final TextView nextButton2;
    public final TextView upperInstructions1;
    /**
     * Each listener is created lazily on the first rebind that has a fragment and is reused
     * afterwards. It carries only the current fragment.
     */
    private OnClickListenerImpl1 mAboutMyWatchListener;
    private OnClickListenerImpl3 mCallListener;
    private OnClickListenerImpl2 mEmailListener;
    private ResetAssistFragment mFragment;
    private OnClickListenerImpl mRemindMeLaterListener;
    /**
     * Bit 0x1 means the fragment changed and bit 0x2 means a full rebind. Starting at -1 keeps
     * every bit set until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public LayoutResetAssistContactBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Walks the inflated tree into 8 slots: 0 to 4 come from binding tags on the layout's
        // views, and 5 to 7 come from sViewsWithIds. sIncludes is null, so no nested bound layout
        // is expected.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.contactButton = (TextView) bindings[3];
        // Views mapped through binding tags have that tag cleared once mapped, which leaves the
        // tag free for other use.
        this.contactButton.setTag(null);
        this.errorCode = (TextView) bindings[7];
        this.lowerInstructions2 = (TextView) bindings[6];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.nextButton2 = (TextView) bindings[4];
        this.nextButton2.setTag(null);
        this.upperInstructions1 = (TextView) bindings[5];
        setRootTag(root);
        // Forces a first executeBindings even if setFragment is never called, so with no fragment
        // the root starts GONE and no view has a click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, since a full invalidation already covers any pending
            // fragment change.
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
        // Only variable id 33 is known here, and it is routed to setFragment. Any other id is
        // reported as unhandled by returning false.
        boolean handled = false;
        switch (variableId) {
            case 33:
                setFragment((ResetAssistFragment) variable);
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Null is accepted: the next rebind then hides the root and removes all four click listeners.
     */
    public void setFragment(@Nullable ResetAssistFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property 33 first, then schedules executeBindings to apply the new
        // fragment.
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    @Nullable
    public ResetAssistFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers 0 observable fields, so no field change can require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock, so a setFragment arriving during this pass sets
            // fresh bits and triggers another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean resetAssistFragmentIsPageContact = false;
        int androidViewViewVISIBLEAndroidViewViewGONE = 0;
        android.view.View.OnClickListener mboundView1AndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener mboundView2AndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener nextButton2AndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener contactButtonAndroidViewViewOnClickListener = null;
        com.belretec.activity.comm.m372.admin.ResetAssistFragment fragment = mFragment;

        // Either bit triggers a full recompute, since the fragment is the only bound variable.
        if ((dirtyFlags & 0x3L) != 0) {

                if (fragment != null) {
                    // read fragment::isPageContact
                    resetAssistFragmentIsPageContact = fragment.isPageContact();

                    // Each listener wraps the same fragment and forwards to one handler:
                    // nextButton2 to onRemindMeLaterClick, contactButton to onAboutMyWatchClick,
                    // mboundView2 to onEmailClick and mboundView1 to onCallClick.
                    OnClickListenerImpl remindMeLaterListener =
                            (mRemindMeLaterListener == null) ? (mRemindMeLaterListener = new OnClickListenerImpl()) : mRemindMeLaterListener;
                    nextButton2AndroidViewViewOnClickListener = remindMeLaterListener.setValue(fragment);

                    OnClickListenerImpl1 aboutMyWatchListener =
                            (mAboutMyWatchListener == null) ? (mAboutMyWatchListener = new OnClickListenerImpl1()) : mAboutMyWatchListener;
                    contactButtonAndroidViewViewOnClickListener = aboutMyWatchListener.setValue(fragment);

                    OnClickListenerImpl2 emailListener =
                            (mEmailListener == null) ? (mEmailListener = new OnClickListenerImpl2()) : mEmailListener;
                    mboundView2AndroidViewViewOnClickListener = emailListener.setValue(fragment);

                    OnClickListenerImpl3 callListener =
                            (mCallListener == null) ? (mCallListener = new OnClickListenerImpl3()) : mCallListener;
                    mboundView1AndroidViewViewOnClickListener = callListener.setValue(fragment);
                }
            if ((dirtyFlags & 0x3L) != 0) {
                if (resetAssistFragmentIsPageContact) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }

                // Example: if isPageContact() returns true, the root gets View.VISIBLE. If it
                // returns false, or there is no fragment, the root gets View.GONE, which hides the
                // whole layout.
                androidViewViewVISIBLEAndroidViewViewGONE = ((resetAssistFragmentIsPageContact) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null fragment every listener local stayed null, so these calls detach the
            // click handlers from all four views.
            this.contactButton.setOnClickListener(contactButtonAndroidViewViewOnClickListener);
            this.mboundView0.setVisibility(androidViewViewVISIBLEAndroidViewViewGONE);
            this.mboundView1.setOnClickListener(mboundView1AndroidViewViewOnClickListener);
            this.mboundView2.setOnClickListener(mboundView2AndroidViewViewOnClickListener);
            this.nextButton2.setOnClickListener(nextButton2AndroidViewViewOnClickListener);
        }
    }

    @NonNull
    public static LayoutResetAssistContactBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutResetAssistContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root's layout params from a parent are not applied. bind
        // then verifies the root tag.
        return bind(inflater.inflate(R.layout.layout_reset_assist_contact, null, false), bindingComponent);
    }


    @NonNull
    public static LayoutResetAssistContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutResetAssistContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil resolves the binding for this layout id and may attach the view to root.
        // The result is cast to this class.
        return (LayoutResetAssistContactBinding) DataBindingUtil.inflate(inflater, R.layout.layout_reset_assist_contact, root, attachToRoot, bindingComponent);
    }


    @NonNull
    public static LayoutResetAssistContactBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutResetAssistContactBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root of this layout carries this exact tag, so any other view fails here rather than
        // having the wrong views cast into slots in the constructor.
        if (!"layout/layout_reset_assist_contact_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutResetAssistContactBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private ResetAssistFragment value;

        /**
         * Returns null for a null fragment, so the view receives no listener rather than one whose
         * onClick would dereference null. Otherwise it returns itself so the cached instance is
         * reused.
         */
        public OnClickListenerImpl1 setValue(ResetAssistFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this listener is attached, because executeBindings calls
            // setValue only inside its non-null fragment branch.
            value.onAboutMyWatchClick(arg0);
        }
    }

    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener {
        private ResetAssistFragment value;

        public OnClickListenerImpl3 setValue(ResetAssistFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            value.onCallClick(arg0);
        }
    }

    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener {
        private ResetAssistFragment value;

        public OnClickListenerImpl2 setValue(ResetAssistFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            value.onEmailClick(arg0);
        }
    }

    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private ResetAssistFragment value;

        public OnClickListenerImpl setValue(ResetAssistFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            value.onRemindMeLaterClick(arg0);
        }
    }
}
