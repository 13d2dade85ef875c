/*
 * Binds a date-picker dialog layout, with a message, a date picker and OK and Cancel buttons, to a
 * WheelDatePickerDialogFragment so that button clicks call the fragment's onOkClicked and
 * onCancelClicked. The static inflate and bind factories build the binding, and the constructor
 * maps the views and marks the binding dirty. setFragment stores the fragment, sets a dirty bit
 * and asks for a rebind. executeBindings later reads and clears the dirty bits under the object
 * lock and attaches reusable listener objects wrapping the current fragment to both buttons. Apart
 * from its initial value, mDirtyFlags is only touched inside synchronized(this).
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.dialogs.WheelDatePickerDialogFragment;
import com.belretec.connected.R;

public class FragmentDialogThumbWheelDatePickerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the view ids for the message text (slot 3) and the date picker (slot 4) to their slots
     * in the bindings array; the root and the two buttons fill slots 0 to 2, the views whose tags
     * the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(android.R.id.message, 3);
        sViewsWithIds.put(R.id.datePicker, 4);
    }

    public final Button cancelButton;
    public final DatePicker datePicker;
    /**
     * Bit 0x1 means the fragment changed and bit 0x2 means everything is invalid; the initial -1
     * marks every bit until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout mboundView0;
    public final TextView message;
    public final Button okButton;
    private WheelDatePickerDialogFragment mFragment;
    /**
     * Kept across rebinds so the same listener object is reused and only repointed at the current
     * fragment.
     */
    private OnClickListenerImpl mFragmentOnCancelClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mFragmentOnOkClickedAndroidViewViewOnClickListener;

    public FragmentDialogThumbWheelDatePickerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots, 0 through 4; the casts below rely on each slot holding the view type named
        // here.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.cancelButton = (Button) bindings[1];
        // The tag that located this view in the layout is cleared once the view has been captured.
        this.cancelButton.setTag(null);
        this.datePicker = (DatePicker) bindings[4];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.message = (TextView) bindings[3];
        this.okButton = (Button) bindings[2];
        this.okButton.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // Forces a first binding pass even if no fragment is ever set; that pass sets null
        // listeners on both buttons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR, so the initial -1 becomes exactly 0x2, which is
            // still inside the 0x3 mask tested by executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from any setter or invalidate until executeBindings resets the flags to
            // 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 33 belongs to this layout; any other id returns false and leaves the
        // binding unchanged.
        if (33 == variableId) {
            setFragment((WheelDatePickerDialogFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * A null fragment is accepted, and the next pass then clears both button listeners; the field
     * is written before the dirty bit so the pass that sees the bit reads the new fragment.
     */
    public void setFragment(WheelDatePickerDialogFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers are notified right away, but the views change only when the scheduled rebind
        // runs executeBindings.
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public WheelDatePickerDialogFragment getFragment() {
        return mFragment;
    }

    /**
     * No observable fields are registered, so a field change never triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        OnClickListenerImpl fragmentOnCancelClickedAndroidViewViewOnClickListener = null;
        long dirtyFlags = 0;
        OnClickListenerImpl1 fragmentOnOkClickedAndroidViewViewOnClickListener = null;
        synchronized (this) {
            // Snapshot and reset happen under one lock, so a setFragment that arrives during this
            // pass sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        WheelDatePickerDialogFragment Fragment = mFragment;

        // 0x3 covers both the fragment bit and the invalidate bit; after the constructor the flags
        // are 0x2 and 0x2 & 0x3 = 2, so the branch runs, and with no fragment both locals stay
        // null.
        if ((dirtyFlags & 0x3L) != 0) {

            if (Fragment != null) {
                // read Fragment::onCancelClicked
                OnClickListenerImpl _value$fragmentOnCancelClickedAndroidViewViewOnClickListener =
                    mFragmentOnCancelClickedAndroidViewViewOnClickListener;
                // The listener is created lazily on the first pass with a non-null fragment and
                // reused after that.
                if (_value$fragmentOnCancelClickedAndroidViewViewOnClickListener == null) {
                    _value$fragmentOnCancelClickedAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    mFragmentOnCancelClickedAndroidViewViewOnClickListener =
                        _value$fragmentOnCancelClickedAndroidViewViewOnClickListener;
                }
                // The fragment is non-null here, so setValue returns the listener itself rather
                // than null.
                fragmentOnCancelClickedAndroidViewViewOnClickListener = _value$fragmentOnCancelClickedAndroidViewViewOnClickListener
                    .setValue(Fragment);
                // read Fragment::onOkClicked
                OnClickListenerImpl1 _value$fragmentOnOkClickedAndroidViewViewOnClickListener =
                    mFragmentOnOkClickedAndroidViewViewOnClickListener;
                if (_value$fragmentOnOkClickedAndroidViewViewOnClickListener == null) {
                    _value$fragmentOnOkClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                    mFragmentOnOkClickedAndroidViewViewOnClickListener =
                        _value$fragmentOnOkClickedAndroidViewViewOnClickListener;
                }
                fragmentOnOkClickedAndroidViewViewOnClickListener = _value$fragmentOnOkClickedAndroidViewViewOnClickListener
                    .setValue(Fragment);
            }
        }
        // Listeners are applied even when they are null, which removes any listener set by an
        // earlier pass after the fragment becomes null.
        if ((dirtyFlags & 0x3L) != 0) {
            this.cancelButton.setOnClickListener(fragmentOnCancelClickedAndroidViewViewOnClickListener);
            this.okButton.setOnClickListener(fragmentOnOkClickedAndroidViewViewOnClickListener);
        }
    }

    public static FragmentDialogThumbWheelDatePickerBinding inflate(LayoutInflater inflater,
                                                                    ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the four-argument overload does the work.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDialogThumbWheelDatePickerBinding inflate(LayoutInflater inflater,
                                                                    ViewGroup root, boolean attachToRoot,
                                                                    DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, optionally attaches it to root, and returns the
        // binding for it.
        return DataBindingUtil
            .<FragmentDialogThumbWheelDatePickerBinding>inflate(inflater,
                com.belretec.activity.R.layout.fragment_dialog_thumb_wheel_date_picker,
                root, attachToRoot, bindingComponent);
    }

    public static FragmentDialogThumbWheelDatePickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDialogThumbWheelDatePickerBinding inflate(LayoutInflater inflater,
                                                                    DataBindingComponent bindingComponent) {
        // Inflates with no parent, so layout params from a parent are not applied, then goes
        // through bind's tag check.
        return bind(inflater.inflate(com.belretec.activity.R.layout.fragment_dialog_thumb_wheel_date_picker, null, false),
            bindingComponent);
    }

    public static FragmentDialogThumbWheelDatePickerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDialogThumbWheelDatePickerBinding bind(View view,
                                                                 DataBindingComponent bindingComponent) {
        // The root view must carry this layout's marker tag; a view inflated from any other layout
        // throws here before any cast is tried.
        if (!"layout/fragment_dialog_thumb_wheel_date_picker_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDialogThumbWheelDatePickerBinding(bindingComponent, view);
    }
    /**
     * Forwards a click on the Cancel button, with the clicked view, to the held fragment's
     * onCancelClicked.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private WheelDatePickerDialogFragment value;
        public OnClickListenerImpl setValue(WheelDatePickerDialogFragment value) {
            this.value = value;
            // Returning null for a null fragment lets the caller pass the result straight to
            // setOnClickListener and clear the listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onCancelClicked(arg0);
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, but the click goes to onOkClicked for the OK button.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private WheelDatePickerDialogFragment value;
        public OnClickListenerImpl1 setValue(WheelDatePickerDialogFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onOkClicked(arg0);
        }
    }

}
