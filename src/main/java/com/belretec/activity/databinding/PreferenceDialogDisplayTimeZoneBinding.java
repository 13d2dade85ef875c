/*
 * Binds the time-zone preference dialog layout to its values and listeners. A static inflate or
 * bind call checks the root view's layout tag, maps six views into final fields and marks every
 * binding dirty. Each setter for handler, title, subtitle and icon stores the value, sets its own
 * bit in mDirtyFlags, notifies property listeners and asks for a rebind. executeBindings later
 * reads and clears those bits under the object's lock and updates only the views whose bits are
 * set. The selected zone is only stored for callers and feeds no view here.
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

public class PreferenceDialogDisplayTimeZoneBinding extends ViewDataBinding  {

    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views listed here are located by id rather than by a binding tag; the value is the
        // view's slot in the array that mapBindings returns.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.standardZonesList, 5);
    }
    // views
    public final android.widget.Button cancelButton;
    public final android.widget.ImageView dialogIconView;
    private final android.widget.LinearLayout mboundView0;
    public final com.belretec.activity.widgets.DisplayTimeZoneRecyclerView standardZonesList;
    public final android.widget.TextView subTitleView;
    public final android.widget.TextView titleView;
    // variables
    private com.belretec.activity.widgets.DisplayTimeZonePresenter mSelectedZone;
    private com.belretec.activity.dialogs.ButtonClickHandler mHandler;
    private java.lang.CharSequence mTitle;
    private java.lang.CharSequence mSubTitle;
    private android.graphics.drawable.Drawable mDialogIcon;
    // runtime
    @Override
    public boolean hasPendingBindings() {
        // The lock matches the one the setters and executeBindings use, so a bit set on another
        // thread is seen here.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Sends a generic variable id to the typed setter. Unknown ids return false, so a caller can
     * tell that the variable is not part of this layout. A value of the wrong type fails the cast
     * with a ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            case 70 :
                setSelectedZone((com.belretec.activity.widgets.DisplayTimeZonePresenter) variable);
                break;
            case 37 :
                setHandler((com.belretec.activity.dialogs.ButtonClickHandler) variable);
                break;
            case 85 :
                setTitle((java.lang.CharSequence) variable);
                break;
            case 77 :
                setSubTitle((java.lang.CharSequence) variable);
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

    /**
     * Only stores the value: no bit, no notification, no rebind, so no view changes.
     */
    public void setSelectedZone(@Nullable com.belretec.activity.widgets.DisplayTimeZonePresenter SelectedZone) {
        this.mSelectedZone = SelectedZone;
    }
    @Nullable
    public com.belretec.activity.widgets.DisplayTimeZonePresenter getSelectedZone() {
        return mSelectedZone;
    }
    public void setHandler(@Nullable com.belretec.activity.dialogs.ButtonClickHandler Handler) {
        this.mHandler = Handler;
        // Bit 0x2 marks the handler. The lock is needed because executeBindings reads and zeroes
        // the same field.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Listeners for this property are told first, then a rebind is scheduled; the views change
        // later, not inside this call.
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
            // Bit 0x4 marks the title.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(85);
        super.requestRebind();
    }
    @Nullable
    public java.lang.CharSequence getTitle() {
        return mTitle;
    }
    public void setSubTitle(@Nullable java.lang.CharSequence SubTitle) {
        this.mSubTitle = SubTitle;
        synchronized(this) {
            // Bit 0x8 marks the subtitle.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }
    @Nullable
    public java.lang.CharSequence getSubTitle() {
        return mSubTitle;
    }
    public void setDialogIcon(@Nullable android.graphics.drawable.Drawable DialogIcon) {
        this.mDialogIcon = DialogIcon;
        synchronized(this) {
            // Bit 0x10 marks the icon.
            mDirtyFlags |= 0x10L;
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
        // No observable fields are registered (the constructor passes 0), so there is never a
        // field change to react to.
        return false;
    }
    @SuppressWarnings("unchecked")
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and clears them in one locked step, so a setter that runs
        // during this pass sets fresh bits for the next pass instead of losing them.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // handler::onCancelClicked
        android.view.View.OnClickListener handlerOnCancelClickedAndroidViewViewOnClickListener = null;
        com.belretec.activity.dialogs.ButtonClickHandler handler = mHandler;
        java.lang.CharSequence title = mTitle;
        java.lang.CharSequence subTitle = mSubTitle;
        android.graphics.drawable.Drawable dialogIcon = mDialogIcon;
        // dialogIcon != null
        boolean dialogIconJavaLangObjectNull = false;
        // dialogIcon == null ? View.GONE : View.VISIBLE
        int dialogIconTimexActivityAndroidViewViewGONEDialogIconTimexActivityAndroidViewViewVISIBLE = 0;

        // 0x22 is the handler bit 0x2 or the full-refresh bit 0x20 set by invalidateAll.
        if ((dirtyFlags & 0x22L) != 0) {

                // With a null handler the listener stays null, and the later setOnClickListener
                // call then removes any listener the button had.
                if (handler != null) {
                    // reuse the cached listener, bound to the current handler
                    handlerOnCancelClickedAndroidViewViewOnClickListener = (((mCancelClickListener == null) ? (mCancelClickListener = new OnClickListenerImpl()) : mCancelClickListener).setValue(handler));
                }
        }
        // 0x30 is the icon bit 0x10 or the full-refresh bit 0x20.
        if ((dirtyFlags & 0x30L) != 0) {

                dialogIconJavaLangObjectNull = (dialogIcon) != (null);
            if((dirtyFlags & 0x30L) != 0) {
                if(dialogIconJavaLangObjectNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
                // A null icon hides the image view with GONE, which frees its space; any non-null
                // drawable makes it VISIBLE.
                dialogIconTimexActivityAndroidViewViewGONEDialogIconTimexActivityAndroidViewViewVISIBLE = ((dialogIcon) == (null)) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
        }
        // Listeners are attached only after every value is computed, using the same 0x22 test as
        // above.
        if ((dirtyFlags & 0x22L) != 0) {

            this.cancelButton.setOnClickListener(handlerOnCancelClickedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.dialogIconView, dialogIcon);
            this.dialogIconView.setVisibility(dialogIconTimexActivityAndroidViewViewGONEDialogIconTimexActivityAndroidViewViewVISIBLE);
        }
        // 0x28 is the subtitle bit 0x8 or full refresh; for example, after only setSubTitle the
        // snapshot is 0x8, so this branch runs and the title and icon branches do not.
        if ((dirtyFlags & 0x28L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.subTitleView, subTitle);
        }
        // 0x24 is the title bit 0x4 or full refresh.
        if ((dirtyFlags & 0x24L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
    /**
     * A single instance is cached in mCancelClickListener and pointed at the current handler on
     * each rebind, so rebinding does not create new listeners. setValue returns null for a null
     * handler, so the caller gets no listener.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private com.belretec.activity.dialogs.ButtonClickHandler value;
        public OnClickListenerImpl setValue(com.belretec.activity.dialogs.ButtonClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Reached only after setValue returned this for a non-null handler, so the cancel
            // click goes to that handler's onCancelClicked.
            this.value.onCancelClicked(arg0);
        }
    }
    // Listeners
    private OnClickListenerImpl mCancelClickListener;

    @NonNull
    public static PreferenceDialogDisplayTimeZoneBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreferenceDialogDisplayTimeZoneBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, attaches it to root only when attachToRoot is true,
        // and returns its binding.
        return ((PreferenceDialogDisplayTimeZoneBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.preference_dialog_display_time_zone, root, attachToRoot, bindingComponent));
    }
    @NonNull
    public static PreferenceDialogDisplayTimeZoneBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreferenceDialogDisplayTimeZoneBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // The view is inflated without a parent and then bound, which runs the same tag check as
        // bind.
        return bind(inflater.inflate(R.layout.preference_dialog_display_time_zone, null, false), bindingComponent);
    }
    @NonNull
    public static PreferenceDialogDisplayTimeZoneBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreferenceDialogDisplayTimeZoneBinding bind(@NonNull android.view.View view, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // Only a root view whose tag is exactly the expected layout tag is accepted; any other
        // tag, null included, throws with the tag in the message.
        if (!"layout/preference_dialog_display_time_zone_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PreferenceDialogDisplayTimeZoneBinding(bindingComponent, view);
    }

    /**
     * -1 marks every bit until the constructor body runs invalidateAll, which replaces it with
     * 0x20.
     */
    private long mDirtyFlags = -1L;
    public PreferenceDialogDisplayTimeZoneBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots: indices 0 to 4 come from binding tags in the layout, and index 5 comes from
        // the id in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.cancelButton = (android.widget.Button) bindings[4];
        // Views reached through binding tags have those tags cleared once they are mapped.
        this.cancelButton.setTag(null);
        this.dialogIconView = (android.widget.ImageView) bindings[1];
        this.dialogIconView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Found by id, so it has no binding tag to clear.
        this.standardZonesList = (com.belretec.activity.widgets.DisplayTimeZoneRecyclerView) bindings[5];
        this.subTitleView = (android.widget.TextView) bindings[3];
        this.subTitleView.setTag(null);
        this.titleView = (android.widget.TextView) bindings[2];
        this.titleView.setTag(null);
        // Links this binding to the root view so it can be found again from that view.
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the full-refresh bit, which every branch of executeBindings tests for.
                // It replaces any pending bits because a full refresh already covers them.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

}
