/*
 * Keeps the eight views of the M329 dashboard layout in step with a dial binder and a time
 * formatter. Each setter stores its variable, sets a dirty bit and requests a rebind. The binder
 * is also registered as observed local field 0, so its own property changes reach onFieldChange
 * and set the same bit. executeBindings takes and clears the bits under the lock and rewrites
 * every dial text and the visibility of mboundView5 in one pass. The static inflate and bind
 * methods build an instance only for a view whose root tag names this layout.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.ui.M329DashboardFragment;
import com.belretec.activity.format.Formatter;

/**
 * Binds the M329 dashboard: time of day and zone name of the main dial, the sub dial and, when the
 * watch shows it, the second hand's zone. The binder is observed, so each dial update rebinds.
 */
public class FragmentM329DashboardBinding extends ViewDataBinding {

    /**
     * Both are null: there are no included layouts and no views picked out by id, so mapBindings
     * finds every bound view through its binding tag.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;
    private final LinearLayout mboundView5;
    private final TextView mboundView6;
    private final TextView mboundView7;
    private M329DashboardFragment.Binder mBinder;
    private Formatter mFormatter;
    /**
     * Dirty bits: 0x1 = binder, 0x2 = formatter, 0x4 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentM329DashboardBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument is the count of observed local fields. Its one slot, index 0, holds
        // the binder registered in setBinder.
        super(bindingComponent, root, 1);
        // Fills an array of eight views in the order the fields below are assigned. Each tag is
        // cleared once its view has been taken.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (TextView) bindings[7];
        this.mboundView7.setTag(null);
        // Tags the root so that this binding can be found again from its view.
        setRootTag(root);
        // Replaces the all-ones starting flags with the full-refresh bit and schedules the first
        // executeBindings, so the views are filled even before any variable is set.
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
            // True from construction until a pass of executeBindings clears the bits, and true
            // again after any setter call or observed change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // An unknown id returns false and changes nothing. A known id given an object of the wrong
        // type throws ClassCastException from the cast.
        boolean variableSet = true;
        if (3 == variableId) {
            setBinder((M329DashboardFragment.Binder) variable);
        } else if (31 == variableId) {
            setFormatter((Formatter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setBinder(M329DashboardFragment.Binder Binder) {
        // Moves the observer from the previous binder, if any, to this one in slot 0. Passing null
        // only drops it.
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public M329DashboardFragment.Binder getBinder() {
        return mBinder;
    }

    public void setFormatter(Formatter Formatter) {
        // The formatter is not registered as observed, so a change inside it shows only on the
        // next rebind set off by another bit.
        this.mFormatter = Formatter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    public Formatter getFormatter() {
        return mFormatter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any property change of an observed variable rebinds what reads it.
        switch (localFieldId) {
            // Slot 0 is the binder. Marking its bit and returning true makes the base class
            // schedule a rebind, whatever property fieldId names.
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the bits inside the lock means a setter that runs during the
            // pass sets fresh bits and gets one more pass, instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        M329DashboardFragment.Binder binder = mBinder;
        Formatter formatter = mFormatter;
        // 0x7 covers all three bits, so a formatter change alone still rewrites every dial view.
        if ((dirtyFlags & 0x7L) != 0) {
            CharSequence mainTime = null;
            CharSequence subTime = null;
            CharSequence secondsTime = null;
            CharSequence mainZone = null;
            CharSequence subZone = null;
            CharSequence secondsZone = null;
            boolean showSecondHand = false;
            // Without a binder or a formatter the dials stay empty.
            if (binder != null) {
                // With a binder but no formatter, the zone names still show while the three times
                // stay null, which leaves those text views empty.
                if (formatter != null) {
                    mainTime = formatter.timeOfDay(binder.getMainDialTime());
                    subTime = formatter.timeOfDay(binder.getSubDialTime());
                    secondsTime = formatter.timeOfDay(binder.getSecondsTime());
                }
                mainZone = binder.getZoneDisplayName(M329DashboardFragment.Binder.MAIN_DIAL);
                subZone = binder.getZoneDisplayName(M329DashboardFragment.Binder.SUB_DIAL);
                secondsZone = binder.getZoneDisplayName(M329DashboardFragment.Binder.SECONDS_DIAL);
                showSecondHand = binder.isShowSecondHand();
            }
            this.mboundView1.setText(mainTime);
            this.mboundView2.setText(mainZone);
            this.mboundView3.setText(subTime);
            this.mboundView4.setText(subZone);
            // GONE rather than INVISIBLE, so the hidden row takes no space. A null binder hides it
            // too, since showSecondHand stays false.
            this.mboundView5.setVisibility(showSecondHand ? View.VISIBLE : View.GONE);
            this.mboundView6.setText(secondsTime);
            this.mboundView7.setText(secondsZone);
        }
    }

    public static FragmentM329DashboardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentM329DashboardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentM329DashboardBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_m329_dashboard, root, attachToRoot, bindingComponent);
    }

    public static FragmentM329DashboardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentM329DashboardBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks the root tag through bind.
        return bind(inflater.inflate(R.layout.fragment_m329_dashboard, null, false), bindingComponent);
    }

    public static FragmentM329DashboardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentM329DashboardBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root of this layout carries this tag. Any other view, including one with no tag,
        // throws here.
        if (!"layout/fragment_m329_dashboard_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentM329DashboardBinding(bindingComponent, view);
    }
}
