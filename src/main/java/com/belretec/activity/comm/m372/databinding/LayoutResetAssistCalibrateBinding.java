/*
 * Connects the reset-assist calibrate layout to a ResetAssistFragment, which supplies the error
 * text, decides visibility and receives both button clicks. setFragment stores the fragment,
 * raises its dirty bit and requests a rebind. executeBindings then reads the fragment once and
 * updates all four views together. The fragment is not registered for observation, so changes
 * inside it reach the views only through another setFragment or invalidateAll call.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.ResetAssistFragment;

/**
 * Binds the reset-assist calibrate page, shown only while fragment.isPageCalibrate() is true: the
 * error code, a calibrate-now button and a remind-me-later button.
 */
public class LayoutResetAssistCalibrateBinding extends ViewDataBinding {

    /**
     * No included layouts and no views found by id alone, so all four views come from binding
     * tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Public, but each pass of executeBindings overwrites its text from the fragment.
     */
    public final TextView errorCode;
    private final LinearLayout mboundView0;
    private final Button mboundView2;
    private final Button mboundView3;
    /**
     * May be null: the page then hides, the error text is set to null and both buttons lose their
     * listeners.
     */
    private ResetAssistFragment mFragment;
    private OnClickListenerImpl mOnClickListenerImpl;
    private OnClickListenerImpl1 mOnClickListenerImpl1;
    /**
     * Dirty bits: 0x1 = fragment, 0x2 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public LayoutResetAssistCalibrateBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 reserves no observable fields, which is why onFieldChange only returns false.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.errorCode = (TextView) bindings[1];
        this.errorCode.setTag(null);
        this.mboundView2 = (Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (Button) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit and schedules the first bind, so the page starts hidden when
        // no fragment has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (33 == variableId) {
            setFragment((ResetAssistFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(ResetAssistFragment Fragment) {
        // Calling this again, even with the same fragment, is what refreshes the page after the
        // fragment's state changes.
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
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
        // Takes and clears the bits under the lock, so a setFragment call during the view updates
        // schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ResetAssistFragment fragment = mFragment;
        // 0x3 covers fragment and full refresh, so any pending bit rebinds every view; 0x2 after
        // construction and 0x1 after setFragment both match.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView0.setVisibility((fragment != null && fragment.isPageCalibrate()) ? View.VISIBLE : View.GONE);
            // Read even while the page is hidden, so the text is current once it shows.
            this.errorCode.setText(fragment != null ? fragment.getErrorCode() : null);
            // A null fragment makes setValue return null, which removes the listener, so a click
            // never reaches a null fragment.
            this.mboundView2.setOnClickListener((mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(fragment));
            this.mboundView3.setOnClickListener((mOnClickListenerImpl1 == null ? (mOnClickListenerImpl1 = new OnClickListenerImpl1()) : mOnClickListenerImpl1).setValue(fragment));
        }
    }

    public static LayoutResetAssistCalibrateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutResetAssistCalibrateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil picks this binding class for the layout, which the cast relies on.
        return (LayoutResetAssistCalibrateBinding) DataBindingUtil.inflate(inflater, R.layout.layout_reset_assist_calibrate, root, attachToRoot, bindingComponent);
    }

    public static LayoutResetAssistCalibrateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutResetAssistCalibrateBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach; the caller places the root itself.
        return bind(inflater.inflate(R.layout.layout_reset_assist_calibrate, null, false), bindingComponent);
    }

    public static LayoutResetAssistCalibrateBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutResetAssistCalibrateBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root from another layout carries a different tag and is rejected before the
        // constructor's casts run.
        if (!"layout/layout_reset_assist_calibrate_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutResetAssistCalibrateBinding(bindingComponent, view);
    }

    /**
     * Installed on mboundView2; it holds the fragment from the last bind and is reused across
     * binds.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private ResetAssistFragment value;

        public OnClickListenerImpl setValue(ResetAssistFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onCalibrateNowClick(arg0);
        }
    }

    /**
     * Installed on mboundView3, the remind-me-later button.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private ResetAssistFragment value;

        public OnClickListenerImpl1 setValue(ResetAssistFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onRemindMeLaterClick(arg0);
        }
    }
}
