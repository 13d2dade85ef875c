/*
 * Connects the views of the dialog_material_date_picker layout to a
 * MaterialCalendarPickerDialogFragment. Its only bound behaviour is sending cancel-button clicks
 * to the fragment's onCancelClicked. The static inflate and bind methods build an instance over a
 * view tree, and the constructor pulls the calendar, the back-to-today row with its parts, the
 * cancel button and the root out of that tree, then schedules a first binding pass. setFragment
 * stores the fragment and sets a dirty bit. executeBindings later reads and clears the bits under
 * the instance lock and attaches one reusable OnClickListenerImpl that forwards to the fragment.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.belretec.activity.dialogs.MaterialCalendarPickerDialogFragment;
import com.belretec.connected.R;

public class DialogMaterialDatePickerBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Views found by id go to fixed slots 2 to 5 of the array that mapBindings fills. Slots 0
        // and 1 hold the root and the cancel button, which mapBindings finds by their binding tags
        // instead.
        sViewsWithIds.put(R.id.calendarView, 2);
        sViewsWithIds.put(com.belretec.activity.R.id.back_to_today_button, 3);
        sViewsWithIds.put(com.belretec.activity.R.id.back_to_today_button_text, 4);
        sViewsWithIds.put(com.belretec.activity.R.id.back_to_today_button_icon, 5);
    }
    // views
    @NonNull
    public final LinearLayout backToTodayButton;
    @NonNull
    public final ImageView backToTodayButtonIcon;
    @NonNull
    public final TextView backToTodayButtonText;
    @NonNull
    public final MaterialCalendarView calendarView;
    @NonNull
    public final Button cancelButton;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private MaterialCalendarPickerDialogFragment mFragment;
    @Nullable
    private OnClickListenerImpl mFragmentOnCancelClickedAndroidViewViewOnClickListener;
    /**
     * Bit 0x1 marks a changed fragment and bit 0x2 a full invalidation. The starting value -1 is
     * replaced by invalidateAll in the constructor before any pass reads it.
     */
    private long mDirtyFlags = -1L;

    public DialogMaterialDatePickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 6 is the slot count, one past the highest index read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.backToTodayButton = (LinearLayout) bindings[3];
        this.backToTodayButtonIcon = (ImageView) bindings[5];
        this.backToTodayButtonText = (TextView) bindings[4];
        this.calendarView = (MaterialCalendarView) bindings[2];
        this.cancelButton = (Button) bindings[1];
        // Clears the tag that mapBindings used to find this view, so the view's tag is free again.
        this.cancelButton.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so the cancel listener is set or cleared even if setFragment
        // is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so any pending bit is dropped. That is harmless
                // because 0x2 alone passes the 0x3 mask tested in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial -1 or a lone 0x2, means a pass still has work to
            // do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Only id 33 is accepted. For any other id the value is ignored and false tells the
            // caller this binding has no such variable; a value of the wrong type for id 33 makes
            // the cast throw ClassCastException.
            case 33 :
                setFragment((MaterialCalendarPickerDialogFragment) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setFragment(@Nullable MaterialCalendarPickerDialogFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // The bit is set under the same lock executeBindings uses to read and clear the flags,
            // so a change made during a pass survives into the next one.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        // requestRebind only schedules executeBindings, so the listener changes when that pass
        // runs, not when this setter returns.
        super.requestRebind();
    }
    @Nullable
    public MaterialCalendarPickerDialogFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears in one locked step. The pass works on the copy, and bits set
            // after this point cause their own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener fragmentOnCancelClickedAndroidViewViewOnClickListener = null;
        com.belretec.activity.dialogs.MaterialCalendarPickerDialogFragment fragment = mFragment;

        // Either a new fragment (0x1) or a full invalidation (0x2) recomputes the listener. With
        // neither bit set the method changes nothing.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null fragment the listener stays null, and the button below has its click
                // listener removed.
                if (fragment != null) {
                    // read fragment.onCancelClicked(android.view.View)
                    fragmentOnCancelClickedAndroidViewViewOnClickListener = (((mFragmentOnCancelClickedAndroidViewViewOnClickListener == null) ? (mFragmentOnCancelClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnCancelClickedAndroidViewViewOnClickListener).setValue(fragment));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

                // Example: setFragment(f) followed by a pass attaches the cached
                // OnClickListenerImpl holding f. A later setFragment(null) followed by a pass
                // attaches null.
                this.cancelButton.setOnClickListener(fragmentOnCancelClickedAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.belretec.activity.dialogs.MaterialCalendarPickerDialogFragment value;
        /**
         * One cached instance is re-pointed on each pass instead of building a new listener.
         * Returning null for a null target lets the caller hand the result straight to
         * setOnClickListener.
         */
        public OnClickListenerImpl setValue(com.belretec.activity.dialogs.MaterialCalendarPickerDialogFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the fragment given in the latest setValue call.
            this.value.onCancelClicked(arg0); 
        }
    }

    @NonNull
    public static DialogMaterialDatePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogMaterialDatePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns the binding created for its root. The
        // cast relies on that layout producing this class.
        return (DialogMaterialDatePickerBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.belretec.activity.R.layout.dialog_material_date_picker, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogMaterialDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogMaterialDatePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through the tag check in bind.
        return bind(inflater.inflate(com.belretec.activity.R.layout.dialog_material_date_picker, null, false), bindingComponent);
    }
    @NonNull
    public static DialogMaterialDatePickerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogMaterialDatePickerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this tag. A view from another layout, or one with no tag,
        // fails here before any slot is cast.
        if (!"layout/dialog_material_date_picker_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogMaterialDatePickerBinding(bindingComponent, view);
    }
}
