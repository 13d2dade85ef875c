/*
 * Shows or hides one reset-assist page according to a ResetAssistFragment and routes its buttons
 * to that fragment. setFragment or setVariable stores the fragment, ORs a dirty bit and asks for a
 * rebind. executeBindings later swaps the bits out under the instance lock and, if any are set,
 * pushes visibility, error-code text and click listeners into the views. The static inflate and
 * bind overloads all end in bind, whose root-tag check guards the constructor that maps the five
 * tagged views. The three listener objects are created once and then re-pointed at each new
 * fragment.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.ResetAssistFragment;

/**
 * Binds the second-level reset-assist page to a ResetAssistFragment. The root is shown only while
 * fragment.isPageLevel2() is true, and three buttons forward their clicks to the fragment: calibrate
 * now, contact support and remind me later.
 */
public class LayoutResetAssistLevel2Binding extends ViewDataBinding {
    /**
     * Both are null because the layout has no included layouts and every mapped view carries a
     * binding tag, so no view needs lookup by id.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final TextView calibrateButton;
    public final TextView contactButton;
    public final TextView errorCode;
    private final LinearLayout mboundView0;
    public final TextView remindButton;
    private ResetAssistFragment mFragment;
    private OnClickListenerImpl mCalibrateNowListener;
    private OnClickListenerImpl1 mContactNowListener;
    private OnClickListenerImpl2 mRemindMeLaterListener;
    /**
     * Starts with every bit set so a binding is pending from construction. The constructor's
     * invalidateAll then replaces this with 0x2.
     */
    private long mDirtyFlags = -1L;

    public LayoutResetAssistLevel2Binding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observed objects, so the fragment is never registered for change
        // events. Changes inside it reach the views only through setFragment or invalidateAll.
        super(bindingComponent, root, 0);
        // Slots: 0 root, 1 error code, 2 calibrate, 3 contact, 4 remind me later.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Each mapped view's binding tag is cleared once mapping has read it, which leaves the tag
        // free for other use.
        this.mboundView0.setTag(null);
        this.errorCode = (TextView) bindings[1];
        this.errorCode.setTag(null);
        this.calibrateButton = (TextView) bindings[2];
        this.calibrateButton.setTag(null);
        this.contactButton = (TextView) bindings[3];
        this.contactButton.setTag(null);
        this.remindButton = (TextView) bindings[4];
        this.remindButton.setTag(null);
        // Marks the root so that DataBindingUtil can find this binding from the view later.
        setRootTag(root);
        // Schedules the first bind. If no fragment is set by the time it runs, the page is hidden
        // and the buttons have no listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every access to mDirtyFlags takes the instance lock, so a bit set by a setter cannot be
        // lost to the swap in executeBindings.
        synchronized (this) {
            // 0x2 means "rebind everything" and 0x1 means "fragment changed".
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This is true from construction until executeBindings zeroes the flags, and true
            // again after any setter.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // 33 is the fragment's variable id. Any other id returns false.
            case 33:
                // A value of another type throws ClassCastException here. Null is accepted and
                // hides the page on the next bind.
                setFragment((ResetAssistFragment) variable);
                return true;
            default:
                return false;
        }
    }

    public void setFragment(ResetAssistFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            // ORing keeps a pending full refresh (0x2) instead of overwriting it.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that the fragment property changed, before the rebind is
        // scheduled.
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public ResetAssistFragment getFragment() {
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
            // Reading and zeroing in one locked step means that bits set while the views are being
            // updated stay for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fragment is read once so the whole pass uses the same one even if setFragment runs
        // meanwhile.
        ResetAssistFragment fragment = mFragment;
        boolean pageLevel2 = false;
        CharSequence errorCodeText = null;
        View.OnClickListener calibrateListener = null;
        View.OnClickListener contactListener = null;
        View.OnClickListener remindListener = null;

        // Both bits drive the same views, so either kind of invalidation refreshes all of them.
        // For example, after construction the flags are 0x2, and 0x2 & 0x3 is 2, so the block
        // runs.
        if ((dirtyFlags & 0x3L) != 0) {
            // With no fragment the page is GONE and every click is detached.
            if (fragment != null) {
                pageLevel2 = fragment.isPageLevel2();
                errorCodeText = fragment.getErrorCode();
                // Each listener is made on the first bind that has a fragment and is reused
                // afterwards. setValue returns the listener itself here because fragment is not
                // null.
                calibrateListener = ((mCalibrateNowListener == null) ? (mCalibrateNowListener = new OnClickListenerImpl()) : mCalibrateNowListener).setValue(fragment);
                contactListener = ((mContactNowListener == null) ? (mContactNowListener = new OnClickListenerImpl1()) : mContactNowListener).setValue(fragment);
                remindListener = ((mRemindMeLaterListener == null) ? (mRemindMeLaterListener = new OnClickListenerImpl2()) : mRemindMeLaterListener).setValue(fragment);
            }
            // Visibility is re-evaluated only on a rebind, so a change in fragment.isPageLevel2()
            // shows only after setFragment or invalidateAll.
            this.mboundView0.setVisibility(pageLevel2 ? View.VISIBLE : View.GONE);
            // A null text, as when no fragment is set, clears the error code.
            TextViewBindingAdapter.setText(this.errorCode, errorCodeText);
            this.calibrateButton.setOnClickListener(calibrateListener);
            this.contactButton.setOnClickListener(contactListener);
            // Null listeners detach the buttons, so a page without a fragment forwards no clicks.
            this.remindButton.setOnClickListener(remindListener);
        }
    }

    public static LayoutResetAssistLevel2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutResetAssistLevel2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, adds it to root only when attachToRoot is true, and
        // returns the binding made for its root.
        return DataBindingUtil.<LayoutResetAssistLevel2Binding>inflate(inflater, R.layout.layout_reset_assist_level_2, root, attachToRoot, bindingComponent);
    }

    public static LayoutResetAssistLevel2Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutResetAssistLevel2Binding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.layout_reset_assist_level_2, null, false), bindingComponent);
    }

    public static LayoutResetAssistLevel2Binding bind(View view) {
        // Uses the component that is set as default on DataBindingUtil.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutResetAssistLevel2Binding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from layout_reset_assist_level_2 carries this tag. Any other view throws before the
        // slot casts can run on the wrong views.
        if (!"layout/layout_reset_assist_level_2_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutResetAssistLevel2Binding(bindingComponent, view);
    }

    /**
     * Calibrate-now listener. setValue stores the fragment and returns null for a null fragment,
     * so the button is left with no listener rather than one holding nothing.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private ResetAssistFragment value;

        public OnClickListenerImpl setValue(ResetAssistFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Passes the clicked view on unchanged.
            value.onCalibrateNowClick(arg0);
        }
    }

    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private ResetAssistFragment value;

        public OnClickListenerImpl1 setValue(ResetAssistFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onContactNowClick(arg0);
        }
    }

    public static class OnClickListenerImpl2 implements View.OnClickListener {
        private ResetAssistFragment value;

        public OnClickListenerImpl2 setValue(ResetAssistFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onRemindMeLaterClick(arg0);
        }
    }
}
