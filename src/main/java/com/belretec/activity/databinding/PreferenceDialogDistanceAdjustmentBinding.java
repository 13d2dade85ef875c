/*
 * Binds the distance-adjustment preference dialog layout, which has a title, an optional icon, an
 * input field, a units label and cancel and save buttons. The static inflate and bind methods
 * check the root tag, map seven views and mark every binding dirty. The handler, title and icon
 * setters each set one bit in mDirtyFlags and request a rebind. executeBindings takes a snapshot
 * of those bits and updates only the affected views, pointing both buttons at the current handler
 * through two cached listener objects. The input and units views are only exposed as fields; no
 * binding writes to them.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.belretec.activity.R;

public class PreferenceDialogDistanceAdjustmentBinding extends ViewDataBinding  {

    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Index 5 in the mapped array holds the input field, located by id.
        sViewsWithIds.put(R.id.input, 5);
        // This id comes from the com.belretec.connected R class, not the R imported above.
        sViewsWithIds.put(com.belretec.connected.R.id.units_label, 6);
    }
    // views
    public final android.widget.Button cancelButton;
    public final android.widget.ImageView dialogIconView;
    public final android.widget.EditText input;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.Button saveButton;
    public final android.widget.TextView titleView;
    public final android.widget.TextView unitsLabel;
    // variables
    private com.belretec.activity.dialogs.ButtonClickHandler mHandler;
    private java.lang.CharSequence mTitle;
    private android.graphics.drawable.Drawable mDialogIcon;
    // runtime
    @Override
    public boolean hasPendingBindings() {
        // The lock is shared with the setters and executeBindings, so a bit set on any thread is
        // seen.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Unknown ids return false so a caller can tell that the variable is not in this layout; a
     * value of the wrong type fails the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            case 37 :
                setHandler((com.belretec.activity.dialogs.ButtonClickHandler) variable);
                break;
            case 85 :
                setTitle((java.lang.CharSequence) variable);
                break;
            case 22 :
                setDialogIcon((android.graphics.drawable.Drawable) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setHandler(@Nullable com.belretec.activity.dialogs.ButtonClickHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Bit 0x1 marks the handler and covers both buttons' listeners.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners, then schedules a rebind; the views update later.
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Nullable
    public com.belretec.activity.dialogs.ButtonClickHandler getHandler() {
        return mHandler;
    }
    public void setTitle(@Nullable java.lang.CharSequence Title) {
        this.mTitle = Title;
        synchronized(this) {
            // Bit 0x2 marks the title.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(85);
        super.requestRebind();
    }
    @Nullable
    public java.lang.CharSequence getTitle() {
        return mTitle;
    }
    public void setDialogIcon(@Nullable android.graphics.drawable.Drawable DialogIcon) {
        this.mDialogIcon = DialogIcon;
        synchronized(this) {
            // Bit 0x4 marks the icon.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Nullable
    public android.graphics.drawable.Drawable getDialogIcon() {
        return mDialogIcon;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the constructor passes 0), so nothing ever changes
        // here.
        return false;
    }
    @SuppressWarnings("unchecked")
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags in one locked step so setters called during this pass are
        // not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // handler::onCancelClicked
        android.view.View.OnClickListener handlerOnCancelClickedAndroidViewViewOnClickListener = null;
        com.belretec.activity.dialogs.ButtonClickHandler handler = mHandler;
        java.lang.CharSequence title = mTitle;
        android.graphics.drawable.Drawable dialogIcon = mDialogIcon;
        // handler::onOkClicked
        android.view.View.OnClickListener handlerOnOkClickedAndroidViewViewOnClickListener = null;
        // dialogIcon != null
        boolean dialogIconJavaLangObjectNull = false;
        // dialogIcon == null ? View.GONE : View.VISIBLE
        int dialogIconTimexActivityAndroidViewViewGONEDialogIconTimexActivityAndroidViewViewVISIBLE = 0;

        // 0x9 is the handler bit 0x1 or the full-refresh bit 0x8 from invalidateAll.
        if ((dirtyFlags & 0x9L) != 0) {

                // With a null handler both listeners stay null, and the buttons' listeners are
                // then cleared.
                if (handler != null) {
                    // reuse the cached listeners, bound to the current handler
                    handlerOnCancelClickedAndroidViewViewOnClickListener = (((mCancelClickListener == null) ? (mCancelClickListener = new OnClickListenerImpl()) : mCancelClickListener).setValue(handler));
                    handlerOnOkClickedAndroidViewViewOnClickListener = (((mOkClickListener == null) ? (mOkClickListener = new OnClickListenerImpl1()) : mOkClickListener).setValue(handler));
                }
        }
        // 0xc is the icon bit 0x4 or full refresh.
        if ((dirtyFlags & 0xcL) != 0) {

                dialogIconJavaLangObjectNull = (dialogIcon) != (null);
            if((dirtyFlags & 0xcL) != 0) {
                if(dialogIconJavaLangObjectNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // Null hides the icon with GONE so it takes no space; any drawable makes it
                // VISIBLE.
                dialogIconTimexActivityAndroidViewViewGONEDialogIconTimexActivityAndroidViewViewVISIBLE = ((dialogIcon) == (null)) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
        }
        // Both buttons share the 0x9 test, so a new handler always rewires cancel and save
        // together.
        if ((dirtyFlags & 0x9L) != 0) {

            this.cancelButton.setOnClickListener(handlerOnCancelClickedAndroidViewViewOnClickListener);
            this.saveButton.setOnClickListener(handlerOnOkClickedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.dialogIconView, dialogIcon);
            this.dialogIconView.setVisibility(dialogIconTimexActivityAndroidViewViewGONEDialogIconTimexActivityAndroidViewViewVISIBLE);
        }
        // 0xa is the title bit 0x2 or full refresh. For example, after only setTitle the snapshot
        // is 0x2: this branch runs, and the listener and icon branches are skipped.
        if ((dirtyFlags & 0xaL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
    /**
     * Cached in mCancelClickListener and repointed on each rebind. setValue returns null for a
     * null handler so the caller gets no listener.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private com.belretec.activity.dialogs.ButtonClickHandler value;
        public OnClickListenerImpl setValue(com.belretec.activity.dialogs.ButtonClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Attached only after a non-null handler was set, so the cancel click reaches that
            // handler.
            this.value.onCancelClicked(arg0);
        }
    }
    /**
     * Same pattern as the cancel listener, cached in mOkClickListener, but it sends the save
     * button's click to onOkClicked.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private com.belretec.activity.dialogs.ButtonClickHandler value;
        public OnClickListenerImpl1 setValue(com.belretec.activity.dialogs.ButtonClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onOkClicked(arg0);
        }
    }
    // Listeners
    private OnClickListenerImpl mCancelClickListener;
    private OnClickListenerImpl1 mOkClickListener;

    @NonNull
    public static PreferenceDialogDistanceAdjustmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreferenceDialogDistanceAdjustmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and attaches it to root only when attachToRoot is
        // true.
        return ((PreferenceDialogDistanceAdjustmentBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.preference_dialog_distance_adjustment, root, attachToRoot, bindingComponent));
    }
    @NonNull
    public static PreferenceDialogDistanceAdjustmentBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreferenceDialogDistanceAdjustmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent, then passed through bind and its tag check.
        return bind(inflater.inflate(R.layout.preference_dialog_distance_adjustment, null, false), bindingComponent);
    }
    @NonNull
    public static PreferenceDialogDistanceAdjustmentBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreferenceDialogDistanceAdjustmentBinding bind(@NonNull android.view.View view, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // Any root tag other than the expected layout tag, null included, throws.
        if (!"layout/preference_dialog_distance_adjustment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PreferenceDialogDistanceAdjustmentBinding(bindingComponent, view);
    }

    /**
     * All bits stay set until the constructor body runs invalidateAll, which replaces them with
     * 0x8.
     */
    private long mDirtyFlags = -1L;
    public PreferenceDialogDistanceAdjustmentBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Seven slots: 0 to 4 come from binding tags, and 5 and 6 come from the ids in
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.cancelButton = (android.widget.Button) bindings[3];
        // Binding tags are cleared from the views they were mapped from.
        this.cancelButton.setTag(null);
        this.dialogIconView = (android.widget.ImageView) bindings[1];
        this.dialogIconView.setTag(null);
        // Found by id, so there is no binding tag to clear.
        this.input = (android.widget.EditText) bindings[5];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.saveButton = (android.widget.Button) bindings[4];
        this.saveButton.setTag(null);
        this.titleView = (android.widget.TextView) bindings[2];
        this.titleView.setTag(null);
        // Also found by id; its tag is left as is.
        this.unitsLabel = (android.widget.TextView) bindings[6];
        // Links this binding to the root view so it can be found from that view.
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-refresh bit that every branch of executeBindings checks.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

}
