/*
 * Keeps the three child views of the appointment list layout in step with two booleans, loaded and
 * hasAppointment. Each setter stores its value, sets its dirty bit under the object lock and asks
 * for a rebind. executeBindings later takes and clears those bits and sets visibilities so that
 * only one of the progress bar, the list and the empty message is shown. The static inflate and
 * bind methods build an instance, and bind rejects a view whose tag does not belong to this
 * layout.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.widgets.AppointmentRecyclerView;

/**
 * Binds the appointment list: a progress bar until loaded, then the list when there are
 * appointments, else a short empty message.
 */
public class FragmentAppointmentsListBinding extends ViewDataBinding {

    /**
     * Null means no included layouts are tracked; every bound view is found through its tag.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final AppointmentRecyclerView adoRecyclerView;
    private final FrameLayout mboundView0;
    private final ProgressBar mboundView1;
    private final TextView mboundView3;
    private boolean mHasAppointment;
    private boolean mLoaded;
    /**
     * Dirty bits: 0x1 = hasAppointment, 0x2 = loaded, 0x4 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentAppointmentsListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings fills four slots, 0 to 3, from the tagged views under root; the casts below
        // rely on that slot order matching the layout.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        // The tags were only needed for mapping, so each is cleared once the view is held.
        this.mboundView0.setTag(null);
        this.mboundView1 = (ProgressBar) bindings[1];
        this.mboundView1.setTag(null);
        this.adoRecyclerView = (AppointmentRecyclerView) bindings[2];
        this.adoRecyclerView.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to run its visibility block even if no variable is ever
        // set; with both booleans false, only the progress bar shows.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so any bits set before it are replaced by the
            // full-refresh bit, which the 0x7 mask in executeBindings still covers.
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
        // Only these two ids are accepted; any other id returns false and changes nothing. The
        // cast and unboxing throw NullPointerException for a null value and ClassCastException for
        // a non-Boolean.
        if (38 == variableId) {
            setHasAppointment((Boolean) variable);
        } else if (48 == variableId) {
            setLoaded((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHasAppointment(boolean HasAppointment) {
        this.mHasAppointment = HasAppointment;
        synchronized (this) {
            // OR keeps bits already pending, so two setters called before one rebind are both
            // applied.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    public boolean getHasAppointment() {
        return mHasAppointment;
    }

    public void setLoaded(boolean Loaded) {
        this.mLoaded = Loaded;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    public boolean getLoaded() {
        return mLoaded;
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
            // Bits are copied and cleared under the lock, so a setter racing with this call marks
            // a new bit and asks for its own rebind rather than being lost.
            mDirtyFlags = 0;
        }
        boolean hasAppointment = mHasAppointment;
        boolean loaded = mLoaded;
        // Any set bit recomputes all three views. Example: loaded true and hasAppointment false
        // give progress GONE, list GONE, message VISIBLE.
        if ((dirtyFlags & 0x7L) != 0) {
            this.mboundView1.setVisibility((!loaded) ? View.VISIBLE : View.GONE);
            this.adoRecyclerView.setVisibility((loaded && hasAppointment) ? View.VISIBLE : View.GONE);
            this.mboundView3.setVisibility((loaded && !hasAppointment) ? View.VISIBLE : View.GONE);
        }
    }

    public static FragmentAppointmentsListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAppointmentsListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentAppointmentsListBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_appointments_list, root, attachToRoot, bindingComponent);
    }

    public static FragmentAppointmentsListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAppointmentsListBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind so the tag check still applies.
        return bind(inflater.inflate(R.layout.fragment_appointments_list, null, false), bindingComponent);
    }

    public static FragmentAppointmentsListBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentAppointmentsListBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag is set on the layout's root when it is inflated; a view from any other layout
        // fails here with a RuntimeException.
        if (!"layout/fragment_appointments_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAppointmentsListBinding(bindingComponent, view);
    }
}
