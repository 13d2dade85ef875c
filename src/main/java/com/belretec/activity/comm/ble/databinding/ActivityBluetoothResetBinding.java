/*
 * Binds the reset dialog layout: it finds the views, holds a ButtonClickHandler and routes the
 * cancel button's clicks to its onCancelClicked. Pending work is tracked in a bitmask. Bit 0x1
 * means the handler changed and bit 0x2 means a full refresh. setHandler and invalidateAll set
 * these bits and request a rebind. executeBindings takes and clears the bits under a lock and
 * reapplies the click listener when either bit is set. The static factories either inflate the
 * layout or wrap an existing view after checking its root tag.
 */
package com.belretec.activity.comm.ble.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.comm.ble.R;
import com.belretec.activity.dialogs.ButtonClickHandler;

public class ActivityBluetoothResetBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slot indexes in the bindings array; slots 0 and 1 are filled by mapBindings
     * without an id entry.
     */
    private static final SparseIntArray sViewsWithIds;
    public final Button cancelButton;
    public final LinearLayout mainLayout;
    public final TextView message;
    public final ProgressBar progressBar;
    public final TextView title;
    private ButtonClickHandler mHandler;
    /**
     * Created on the first rebind that has a non-null handler and reused afterwards, so later
     * rebinds only swap its target.
     */
    private OnClickListenerImpl mHandlerOnCancelClickListener;

    /**
     * Reads and writes of this mask happen only under the lock on this object.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
        sViewsWithIds.put(R.id.message, 4);
    }

    public ActivityBluetoothResetBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        // All bits start set until invalidateAll, at the end of the constructor, narrows them to
        // 2.
        this.mDirtyFlags = -1L;
        // Five slots, indexes 0 to 4, matching the casts below; for example, slot 1 holds the
        // cancel button.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, ActivityBluetoothResetBinding.sIncludes, ActivityBluetoothResetBinding.sViewsWithIds);
        this.cancelButton = (Button) bindings[1];
        // The tags on the layout and the button are cleared; setRootTag then stores this binding
        // on the root view.
        this.cancelButton.setTag((Object) null);
        this.mainLayout = (LinearLayout) bindings[0];
        this.mainLayout.setTag((Object) null);
        this.message = (TextView) bindings[4];
        this.progressBar = (ProgressBar) bindings[3];
        this.title = (TextView) bindings[2];
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Only the full-refresh bit is set; executeBindings tests both bits with mask 0x3, so
            // this alone reapplies the listener.
            this.mDirtyFlags = 2;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // 37 is the variable id for the handler, the same id passed to notifyPropertyChanged
            // in setHandler; any other id returns false and changes nothing.
            case 37: {
                this.setHandler((ButtonClickHandler) variable);
                break;
            }
            default: {
                variableSet = false;
                break;
            }
        }
        return variableSet;
    }

    public void setHandler(final ButtonClickHandler Handler) {
        // The handler reference is stored outside the lock; only the flag update is synchronized.
        this.mHandler = Handler;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(37);
        super.requestRebind();
    }

    public ButtonClickHandler getHandler() {
        return this.mHandler;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // The layout has no observable fields, so a field change never marks anything dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing together means a setHandler that runs during this pass sets a
            // fresh bit for the next pass instead of losing it.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        View.OnClickListener handlerOnCancelClickListener = null;
        final ButtonClickHandler handler = this.mHandler;
        // With a null handler the listener stays null. For example, setHandler(null) sets 0x1, the
        // mask passes, and the cancel button ends up with no listener.
        if ((dirtyFlags & 0x3L) != 0x0L && handler != null) {
            if (this.mHandlerOnCancelClickListener == null) {
                this.mHandlerOnCancelClickListener = new OnClickListenerImpl();
            }
            handlerOnCancelClickListener = this.mHandlerOnCancelClickListener.setValue(handler);
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            this.cancelButton.setOnClickListener(handlerOnCancelClickListener);
        }
    }

    public static ActivityBluetoothResetBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        // Uses the default binding component, with the caller's parent and attach flag.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityBluetoothResetBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityBluetoothResetBinding>inflate(inflater, R.layout.activity_bluetooth_reset, root, attachToRoot, bindingComponent);
    }

    public static ActivityBluetoothResetBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityBluetoothResetBinding inflate(final LayoutInflater inflater, final DataBindingComponent bindingComponent) {
        // Always inflates without a parent and then binds the resulting view.
        return bind(inflater.inflate(R.layout.activity_bluetooth_reset, null, false), bindingComponent);
    }

    public static ActivityBluetoothResetBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityBluetoothResetBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // A view inflated from any other layout lacks this tag, and binding it throws.
        if (!"layout/activity_bluetooth_reset_0".equals(view.getTag())) {
            throw new RuntimeException((new StringBuilder()).append("view tag isn't correct on view:").append(view.getTag()).toString());
        }
        return new ActivityBluetoothResetBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private ButtonClickHandler value;

        public OnClickListenerImpl setValue(final ButtonClickHandler value) {
            this.value = value;
            // Returning null for a null handler lets executeBindings clear the button's listener.
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(final View view) {
            // Only reached for an installed listener, and one is installed only when setValue
            // returned this for a non-null value.
            this.value.onCancelClicked(view);
        }
    }
}
