/*
 * Binds one measured hourly activity record to a list row, showing its start time and its step,
 * distance and energy values as text produced by a Formatter. setItem and setFormatter store their
 * value, OR a bit into mDirtyFlags (0x1 item, 0x4 formatter) and request a rebind. executeBindings
 * later takes and clears those bits under the object's lock, recomputes the four strings and
 * writes them into the text views. The constructor calls invalidateAll, which sets bit 0x8, so the
 * first pass writes every view. The static inflate and bind methods create instances, and bind
 * first checks the root view's tag.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.R;

public class ListItemSimpleMeasuredHourlyActivityBinding extends android.databinding.ViewDataBinding  {

    /**
     * No included layouts are used, and only the image view is located by its id, at slot 5 of the
     * bindings array; every other view is found through its tag.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.image, 5);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView date;
    public final android.widget.TextView distance;
    public final android.widget.TextView energy;
    public final android.widget.ImageView image;
    public final android.widget.TextView steps;
    // variables
    private com.belretec.activity.data.objects.MeasuredHourlyActivity mItem;
    private com.belretec.activity.widgets.AdoRecyclerView mAdoList;
    private com.belretec.activity.format.Formatter mFormatter;

    public ListItemSimpleMeasuredHourlyActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the view tree and fills 6 slots: slot 0 is the root, slots 1 to 4 come
        // from view tags, and slot 5 comes from sViewsWithIds. The setTag(null) calls that follow
        // clear those lookup tags once the views are captured.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.date = (android.widget.TextView) bindings[1];
        this.date.setTag(null);
        this.distance = (android.widget.TextView) bindings[3];
        this.distance.setTag(null);
        this.energy = (android.widget.TextView) bindings[4];
        this.energy.setTag(null);
        this.image = (android.widget.ImageView) bindings[5];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.steps = (android.widget.TextView) bindings[2];
        this.steps.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR, so any pending bits are replaced; 0x8 alone still
                // passes the 0xd mask, so every text view is rewritten.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a rebind has been requested and executeBindings has not yet
            // consumed it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            if (46 == variableId) {
                setItem((com.belretec.activity.data.objects.MeasuredHourlyActivity) variable);
            }
            else if (1 == variableId) {
                setAdoList((com.belretec.activity.widgets.AdoRecyclerView) variable);
            }
            else if (31 == variableId) {
                setFormatter((com.belretec.activity.format.Formatter) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public com.belretec.activity.data.objects.MeasuredHourlyActivity getItem() {
        return mItem;
    }

    public void setItem(com.belretec.activity.data.objects.MeasuredHourlyActivity Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 marks the item as changed. notifyPropertyChanged(46) informs observers, and
            // requestRebind schedules executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public com.belretec.activity.widgets.AdoRecyclerView getAdoList() {
        return mAdoList;
    }

    public void setAdoList(com.belretec.activity.widgets.AdoRecyclerView AdoList) {
        // Only stores the value: no dirty bit is set, no rebind is requested, and executeBindings
        // never reads mAdoList.
        this.mAdoList = AdoList;
    }
    public com.belretec.activity.format.Formatter getFormatter() {
        return mFormatter;
    }

    public void setFormatter(com.belretec.activity.format.Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized(this) {
            // Bit 0x4 marks the formatter as changed, which alone is enough to pass the 0xd mask.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields (it passes 0), so no field change ever
        // needs a rebind.
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared together under the lock, so a setter that runs during
        // binding sets fresh bits for the next pass instead of having them wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belretec.activity.data.objects.MeasuredHourlyActivity item = mItem;
        com.belretec.activity.time.CanonicalTime itemStartTime = null;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        java.lang.CharSequence formatterDateTimeShortItemStartTime = null;
        java.lang.CharSequence formatterDimensionActivityDimensionENERGYItemBooleanFalse = null;
        java.lang.CharSequence formatterDimensionActivityDimensionSTEPSItemBooleanFalse = null;
        java.lang.CharSequence formatterDimensionActivityDimensionDISTANCEItemBooleanFalse = null;

        // 0xd is item (0x1), formatter (0x4) and full invalidate (0x8). For example, after only
        // setFormatter, dirtyFlags is 0x4, 0x4 & 0xd = 0x4, and all four strings are recomputed.
        if ((dirtyFlags & 0xdL) != 0) {



                // With a null item, itemStartTime stays null and is still passed to dateTimeShort
                // below.
                if (item != null) {
                    // read item.startTime
                    itemStartTime = item.getStartTime();
                }


                // A null formatter leaves all four strings null, and they are passed to setText as
                // null. The dimension calls receive item even when it is null.
                if (formatter != null) {
                    // read formatter.dimension(ActivityDimension.ENERGY, item, false)
                    formatterDimensionActivityDimensionENERGYItemBooleanFalse = formatter.dimension(com.belretec.activity.data.ActivityDimension.ENERGY, item, false);
                    // read formatter.dimension(ActivityDimension.STEPS, item, false)
                    formatterDimensionActivityDimensionSTEPSItemBooleanFalse = formatter.dimension(com.belretec.activity.data.ActivityDimension.STEPS, item, false);
                    // read formatter.dimension(ActivityDimension.DISTANCE, item, false)
                    formatterDimensionActivityDimensionDISTANCEItemBooleanFalse = formatter.dimension(com.belretec.activity.data.ActivityDimension.DISTANCE, item, false);
                }
            if (formatter != null) {
                // read formatter.dateTimeShort(itemStartTime)
                formatterDateTimeShortItemStartTime = formatter.dateTimeShort(itemStartTime);
            }
        }
        // Uses the same mask as the computation above, so the views are written only in a pass
        // that recomputed their text.
        if ((dirtyFlags & 0xdL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.date, formatterDateTimeShortItemStartTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.distance, formatterDimensionActivityDimensionDISTANCEItemBooleanFalse);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.energy, formatterDimensionActivityDimensionENERGYItemBooleanFalse);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.steps, formatterDimensionActivityDimensionSTEPSItemBooleanFalse);
        }
    }

    /**
     * Uses the default binding component; the four-argument overload inflates through
     * DataBindingUtil with the given parent and attach choice.
     */
    public static ListItemSimpleMeasuredHourlyActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleMeasuredHourlyActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemSimpleMeasuredHourlyActivityBinding) DataBindingUtil.inflate(inflater, com.belretec.connected.R.layout.list_item_simple_measured_hourly_activity, root, attachToRoot, bindingComponent);
    }

    public static ListItemSimpleMeasuredHourlyActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleMeasuredHourlyActivityBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then routes through bind, so the tag check
        // still applies.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_measured_hourly_activity, null, false), bindingComponent);
    }

    public static ListItemSimpleMeasuredHourlyActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleMeasuredHourlyActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // The layout's root carries this tag; a view inflated from any other layout makes this
        // throw a RuntimeException instead of casting the wrong views.
        if (!"layout/list_item_simple_measured_hourly_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleMeasuredHourlyActivityBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
