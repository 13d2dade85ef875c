/*
 * Connects the large-icon dialog header and cancel button to four variables. Each setter stores
 * its value, ORs in its own bit, notifies observers of that variable id and requests a rebind;
 * executeBindings takes and clears the flags, then updates only the views whose bit or the
 * full-refresh bit 0x10 is set. The icon drives two things at once: the image and its visibility,
 * so a null icon both clears the image and hides the view. Clicks on the cancel button reach the
 * handler's onCancelClicked through one reused listener. The items list is only looked up by id
 * and gets no values from this binding.
 */
package com.belretec.activity.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.belretec.activity.dialogs.ButtonClickHandler;
import com.belretec.connected.R;

/**
 * Binding for the list dialog with a large header icon, used for the mode settings. It has the
 * same variables and dirty bits as the plain custom item list dialog: handler 0x1, title 0x2,
 * subtitle 0x4, icon 0x8, and 0x10 for a full refresh.
 */
public class PreferenceDialogModeSettingsLargeIconBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only itemsList is found by id, at slot 5; slots 1 to 4 are bound views that mapBindings
        // finds through their binding tags.
        sViewsWithIds.put(R.id.itemsList, 5);
    }
    // views
    public final android.widget.Button cancelButton;
    /**
     * Shown only while an icon is set; executeBindings sets it GONE for a null icon.
     */
    public final android.widget.ImageView dialogIconView;
    public final com.belretec.activity.widgets.ListItemRecyclerView itemsList;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView subTitleView;
    public final android.widget.TextView titleView;
    // variables
    private ButtonClickHandler mHandler;
    private CharSequence mTitle;
    private CharSequence mSubTitle;
    private Drawable mDialogIcon;
    // listeners
    private OnClickListenerImpl mHandlerOnCancelClickedAndroidViewViewOnClickListener;
    /**
     * Every bit set until the constructor's invalidateAll replaces it with 0x10.
     */
    private long mDirtyFlags = -1L;

    public PreferenceDialogModeSettingsLargeIconBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: 0 root, 1 icon, 2 title, 3 subtitle, 4 cancel button, 5 items list.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.cancelButton = (android.widget.Button) bindings[4];
        // Tags of bound views are cleared once mapped; itemsList, found by id only, keeps its tag.
        this.cancelButton.setTag(null);
        this.dialogIconView = (android.widget.ImageView) bindings[1];
        this.dialogIconView.setTag(null);
        this.itemsList = (com.belretec.activity.widgets.ListItemRecyclerView) bindings[5];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.subTitleView = (android.widget.TextView) bindings[3];
        this.subTitleView.setTag(null);
        this.titleView = (android.widget.TextView) bindings[2];
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not ORed: each branch of executeBindings tests 0x10 alongside its own
                // bit, so this one bit refreshes every view.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // No included binding exists, so only this binding's own flags decide the answer.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Ids 37, 85, 77 and 22 go to handler, title, subtitle and icon; any other id returns
        // false and changes nothing, while a value of the wrong type fails its cast.
        if (37 == variableId) {
            setHandler((ButtonClickHandler) variable);
        }
        else if (85 == variableId) {
            setTitle((CharSequence) variable);
        }
        else if (77 == variableId) {
            setSubTitle((CharSequence) variable);
        }
        else if (22 == variableId) {
            setDialogIcon((Drawable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(ButtonClickHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // ORed so bits already pending for other variables survive until the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    public ButtonClickHandler getHandler() {
        return mHandler;
    }
    public void setTitle(CharSequence Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(85);
        super.requestRebind();
    }
    public CharSequence getTitle() {
        return mTitle;
    }
    public void setSubTitle(CharSequence SubTitle) {
        this.mSubTitle = SubTitle;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }
    public CharSequence getSubTitle() {
        return mSubTitle;
    }
    public void setDialogIcon(Drawable DialogIcon) {
        this.mDialogIcon = DialogIcon;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    public Drawable getDialogIcon() {
        return mDialogIcon;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under one lock means a setter running during the pass sets
            // fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener handlerOnCancelClickedAndroidViewViewOnClickListener = null;
        ButtonClickHandler handler = mHandler;
        java.lang.CharSequence title = mTitle;
        int dialogIconView = 0;
        java.lang.CharSequence subTitle = mSubTitle;
        android.graphics.drawable.Drawable dialogIcon = mDialogIcon;
        boolean dialogIconViewDialogIconNull = false;

        // 0x11 is handler or full refresh. Example: with flags 0x2 from setTitle alone this block
        // and the listener update below are both skipped.
        if ((dirtyFlags & 0x11L) != 0) {

                // With a null handler the listener stays null, so the cancel button loses its
                // click listener below.
                if (handler != null) {
                    // read handler::onCancelClicked
                    handlerOnCancelClickedAndroidViewViewOnClickListener = (((mHandlerOnCancelClickedAndroidViewViewOnClickListener == null) ? (mHandlerOnCancelClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mHandlerOnCancelClickedAndroidViewViewOnClickListener).setValue(handler));
                }
        }
        // 0x18 is icon or full refresh; the same mask guards the image and visibility update
        // further down.
        if ((dirtyFlags & 0x18L) != 0) {

                // read dialogIcon != null
                dialogIconViewDialogIconNull = (dialogIcon) != (null);
            if((dirtyFlags & 0x18L) != 0) {
                if(dialogIconViewDialogIconNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read dialogIcon != null ? View.VISIBLE : View.GONE
                dialogIconView = (dialogIconViewDialogIconNull) ? (0) : (8);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // Set even when null, which removes any earlier click listener.
            this.cancelButton.setOnClickListener(handlerOnCancelClickedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // The drawable is set before visibility; a null icon clears the image as well as
            // hiding the view.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.dialogIconView, dialogIcon);
            this.dialogIconView.setVisibility(dialogIconView);
        }
        // 0x14 is subtitle or full refresh. Example: flags 0x4 update only the subtitle and leave
        // title, icon and button untouched.
        if ((dirtyFlags & 0x14L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subTitleView, subTitle);
        }
        // 0x12 is title or full refresh; a null title is passed on to the adapter as it is.
        if ((dirtyFlags & 0x12L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
    public static PreferenceDialogModeSettingsLargeIconBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PreferenceDialogModeSettingsLargeIconBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<PreferenceDialogModeSettingsLargeIconBinding>inflate(inflater, R.layout.preference_dialog_mode_settings_large_icon, root, attachToRoot, bindingComponent);
    }
    public static PreferenceDialogModeSettingsLargeIconBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PreferenceDialogModeSettingsLargeIconBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller places the view.
        return bind(inflater.inflate(R.layout.preference_dialog_mode_settings_large_icon, null, false), bindingComponent);
    }
    public static PreferenceDialogModeSettingsLargeIconBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PreferenceDialogModeSettingsLargeIconBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a view inflated from preference_dialog_mode_settings_large_icon passes. Any other view
        // throws before the slot casts run.
        if (!"layout/preference_dialog_mode_settings_large_icon_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PreferenceDialogModeSettingsLargeIconBinding(bindingComponent, view);
    }
/**
 * Reused for each handler: executeBindings keeps one instance and only swaps its target through
 * setValue.
 */
public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private ButtonClickHandler value;
        public OnClickListenerImpl setValue(ButtonClickHandler value) {
            this.value = value;
            // A null handler yields a null listener, so the button gets none rather than one with
            // no target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Only installed after setValue with a non-null handler, so value is set whenever the
            // button can call this.
            this.value.onCancelClicked(arg0); 
        }
    }
}
