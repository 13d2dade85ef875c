/*
 * Fills the pairing warning with a watch's name and routes its two buttons to a
 * ButtonClickHandler. Setters for the handler and watchID store the value, set a dirty bit under
 * the object lock and ask for a rebind. executeBindings rebinds the button listeners when the
 * handler changes and the name text when watchID changes. The two nested listener classes forward
 * clicks to onFunctionClicked and onCancelClicked.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.dialogs.ButtonClickHandler;

/**
 * Binds the pairing warning: the watch name, a button to the Bluetooth settings (the handler's
 * function click) and a cancel button.
 */
public class FragmentDialogPairingWarningBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final Button mboundView2;
    private final Button mboundView3;
    private ButtonClickHandler mHandler;
    private WatchID mWatchID;
    /**
     * Each listener object is created on first use and then reused, with only its handler replaced
     * on each rebind.
     */
    private OnClickListenerImpl mOnClickListenerImpl;
    private OnClickListenerImpl1 mOnClickListenerImpl1;
    /**
     * Dirty bits: 0x1 = handler, 0x2 = watchID, 0x4 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentDialogPairingWarningBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots, 0 to 3: the root layout, the name text and the two buttons.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (Button) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so that the listeners and the text are applied on the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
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
        // Id 37 is the handler and 88 the watchID; any other id returns false. A value of the
        // wrong type throws ClassCastException.
        if (37 == variableId) {
            setHandler((ButtonClickHandler) variable);
        } else if (88 == variableId) {
            setWatchID((WatchID) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHandler(ButtonClickHandler Handler) {
        this.mHandler = Handler;
        synchronized (this) {
            // OR keeps any pending watchID bit, so both changes land in one rebind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    public ButtonClickHandler getHandler() {
        return mHandler;
    }

    public void setWatchID(WatchID WatchID) {
        this.mWatchID = WatchID;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(88);
        super.requestRebind();
    }

    public WatchID getWatchID() {
        return mWatchID;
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
            // Clearing under the lock lets a setter called during the view updates set a new bit
            // for the next pass.
            mDirtyFlags = 0;
        }
        ButtonClickHandler handler = mHandler;
        WatchID watchID = mWatchID;
        // 0x5 is handler or full refresh. With a null handler, setValue returns null, so both
        // buttons lose their click listeners.
        if ((dirtyFlags & 0x5L) != 0) {
            // The same listener object is passed in again with its handler replaced, so no new
            // listener is allocated after the first pass.
            this.mboundView2.setOnClickListener((mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(handler));
            this.mboundView3.setOnClickListener((mOnClickListenerImpl1 == null ? (mOnClickListenerImpl1 = new OnClickListenerImpl1()) : mOnClickListenerImpl1).setValue(handler));
        }
        // 0x6 is watchID or full refresh; a null watchID sets null text.
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView1.setText(watchID != null ? watchID.getWatchName() : null);
        }
    }

    public static FragmentDialogPairingWarningBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDialogPairingWarningBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentDialogPairingWarningBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_dialog_pairing_warning, root, attachToRoot, bindingComponent);
    }

    public static FragmentDialogPairingWarningBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDialogPairingWarningBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_dialog_pairing_warning, null, false), bindingComponent);
    }

    public static FragmentDialogPairingWarningBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDialogPairingWarningBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_dialog_pairing_warning_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDialogPairingWarningBinding(bindingComponent, view);
    }

    /**
     * Sends a click on the first button to the handler's onFunctionClicked.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private ButtonClickHandler value;

        public OnClickListenerImpl setValue(ButtonClickHandler value) {
            this.value = value;
            // Returning null for a null handler makes the button drop its listener instead of
            // holding one whose onClick has no handler to call.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // The handler in effect at the last rebind receives the clicked view.
            value.onFunctionClicked(arg0);
        }
    }

    /**
     * Sends a click on the second button to the handler's onCancelClicked, with the same null rule
     * in setValue.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private ButtonClickHandler value;

        public OnClickListenerImpl1 setValue(ButtonClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            value.onCancelClicked(arg0);
        }
    }
}
