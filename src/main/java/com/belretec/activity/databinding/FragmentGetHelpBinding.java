/*
 * Binds a help screen layout, with a HintRecyclerView and two buttons, to a ButtonClickHandler.
 * The back button calls the handler's onCancelClicked and the sendLogs button calls its
 * onFunctionClicked. The factories inflate or bind the layout, and the constructor maps the views
 * and marks the binding dirty. setHandler stores the handler and schedules a rebind.
 * executeBindings then clears the dirty bits under the lock and attaches two reusable listeners
 * wrapping the handler, or null listeners when there is no handler.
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

import com.belretec.activity.R;
import com.belretec.activity.dialogs.ButtonClickHandler;
import com.belretec.activity.functions.help.HintRecyclerView;

public class FragmentGetHelpBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the recycler view is found by id, in slot 3; the root and both buttons fill slots 0
        // to 2, the views whose tags the constructor clears.
        sViewsWithIds.put(R.id.helpRecyclerView, 3);
    }

    public final Button backButton;
    public final HintRecyclerView helpRecyclerView;
    /**
     * Set through setHandler or through setVariable with id 37; it may be null.
     */
    private ButtonClickHandler mHandler;
    private OnClickListenerImpl mHandlerOnCancelClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mHandlerOnFunctionClickedAndroidViewViewOnClickListener;
    /**
     * Bit 0x1 means the handler changed and bit 0x2 means a full invalidate; the initial -1 is
     * replaced by the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout mboundView0;
    public final Button sendLogs;

    public FragmentGetHelpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots, 0 through 3, matching the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.backButton = (Button) bindings[1];
        // The tag used to locate this view is cleared once it is captured.
        this.backButton.setTag(null);
        this.helpRecyclerView = (HintRecyclerView) bindings[3];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.sendLogs = (Button) bindings[2];
        this.sendLogs.setTag(null);
        setRootTag(root);
        // Ensures the first binding pass runs and sets both click listeners, null when no handler
        // has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x2 outright, discarding the initial -1, and stays within the 0x3 mask
            // checked in executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a pass is still owed, including the bit set by a setHandler not
            // yet applied.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any variable id other than 37 is rejected with false and changes nothing.
        if (37 == variableId) {
            setHandler((ButtonClickHandler) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The handler is stored before the dirty bit is set, so the pass that consumes the bit reads
     * the new handler; null clears both listeners on the next pass.
     */
    public void setHandler(ButtonClickHandler Handler) {
        this.mHandler = Handler;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notification is immediate, while the listeners change only when the scheduled rebind
        // runs.
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    public ButtonClickHandler getHandler() {
        return mHandler;
    }

    /**
     * No observable fields are tracked, so this never asks for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        OnClickListenerImpl handlerOnCancelClickedAndroidViewViewOnClickListener = null;
        long dirtyFlags = 0;
        OnClickListenerImpl1 handlerOnFunctionClickedAndroidViewViewOnClickListener = null;
        synchronized (this) {
            // The flags are copied and zeroed together under the lock, so a concurrent setHandler
            // leaves a new bit for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ButtonClickHandler Handler = mHandler;

        // Runs for either the handler bit (0x1) or the invalidate bit (0x2); for example, flags
        // 0x1 & 0x3 = 1 after setHandler.
        if ((dirtyFlags & 0x3L) != 0) {

            if (Handler != null) {
                // read Handler::onCancelClicked
                OnClickListenerImpl _value$handlerOnCancelClickedAndroidViewViewOnClickListener =
                    mHandlerOnCancelClickedAndroidViewViewOnClickListener;
                // Each listener object is created once and then repointed at the current handler
                // on later passes.
                if (_value$handlerOnCancelClickedAndroidViewViewOnClickListener == null) {
                    _value$handlerOnCancelClickedAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    mHandlerOnCancelClickedAndroidViewViewOnClickListener =
                        _value$handlerOnCancelClickedAndroidViewViewOnClickListener;
                }
                // The handler is non-null in this branch, so setValue returns the listener rather
                // than null.
                handlerOnCancelClickedAndroidViewViewOnClickListener = _value$handlerOnCancelClickedAndroidViewViewOnClickListener
                    .setValue(Handler);
                // read Handler::onFunctionClicked
                OnClickListenerImpl1 _value$handlerOnFunctionClickedAndroidViewViewOnClickListener =
                    mHandlerOnFunctionClickedAndroidViewViewOnClickListener;
                if (_value$handlerOnFunctionClickedAndroidViewViewOnClickListener == null) {
                    _value$handlerOnFunctionClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                    mHandlerOnFunctionClickedAndroidViewViewOnClickListener =
                        _value$handlerOnFunctionClickedAndroidViewViewOnClickListener;
                }
                handlerOnFunctionClickedAndroidViewViewOnClickListener = _value$handlerOnFunctionClickedAndroidViewViewOnClickListener
                    .setValue(Handler);
            }
        }
        // Null listeners are also applied, so a handler reset to null leaves both buttons with no
        // click action.
        if ((dirtyFlags & 0x3L) != 0) {
            this.backButton.setOnClickListener(handlerOnCancelClickedAndroidViewViewOnClickListener);
            this.sendLogs.setOnClickListener(handlerOnFunctionClickedAndroidViewViewOnClickListener);
        }
    }

    public static FragmentGetHelpBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                 boolean attachToRoot) {
        // Delegates using the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentGetHelpBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                 boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates fragment_get_help and hands back this binding, attaching it to
        // root when asked.
        return DataBindingUtil
            .<FragmentGetHelpBinding>inflate(inflater, R.layout.fragment_get_help, root, attachToRoot, bindingComponent);
    }

    public static FragmentGetHelpBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentGetHelpBinding inflate(LayoutInflater inflater,
                                                 DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached, then checked by bind.
        return bind(inflater.inflate(R.layout.fragment_get_help, null, false), bindingComponent);
    }

    public static FragmentGetHelpBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentGetHelpBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the fragment_get_help marker tag; otherwise a RuntimeException
        // naming the actual tag is thrown.
        if (!"layout/fragment_get_help_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentGetHelpBinding(bindingComponent, view);
    }
    /**
     * Back-button listener that passes the clicked view on to the handler's onCancelClicked.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private ButtonClickHandler value;
        public OnClickListenerImpl setValue(ButtonClickHandler value) {
            this.value = value;
            // Null in gives null out, so the caller can hand the result directly to
            // setOnClickListener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onCancelClicked(arg0);
        }
    }
    /**
     * sendLogs listener that passes the clicked view on to the handler's onFunctionClicked.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private ButtonClickHandler value;
        public OnClickListenerImpl1 setValue(ButtonClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onFunctionClicked(arg0);
        }
    }

}
