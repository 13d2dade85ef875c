/*
 * Shows one day of measured activity on a list row: a short date and six dimension values, each
 * produced by a supplied formatter. Every text view depends on both the item and the formatter, so
 * a change to either one recomputes and rewrites all seven views together. The setters for item
 * and formatter set a bit in a shared dirty-flag word under the object lock and request a rebind,
 * and executeBindings takes and clears that word in one locked step. A third variable, the list
 * reference, is only stored and never marks the binding dirty. The static inflate and bind methods
 * create instances, and bind first checks the root view's tag.
 */
package com.belretec.activity.databinding;

import android.view.View;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;

public class ListItemSimpleMeasuredDailyActivityBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The image view has no binding expression, so it takes slot 8 by id lookup, after the
        // eight tagged views in slots 0 to 7.
        sViewsWithIds.put(R.id.image, 8);
    }
    // views
    public final android.widget.TextView date;
    public final android.widget.TextView distance;
    public final android.widget.TextView energy;
    public final android.widget.ImageView image;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView sleepEfficiency;
    public final android.widget.TextView sleepTime;
    public final android.widget.TextView steps;
    public final android.widget.TextView workoutTime;
    // variables
    private com.belretec.activity.widgets.AdoRecyclerView mAdoList;
    private com.belretec.activity.format.Formatter mFormatter;
    private com.belretec.activity.data.objects.MeasuredDailyActivity mItem;

    public ListItemSimpleMeasuredDailyActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings returns 9 slots, each tagged view at its index plus the image at 8; the
        // setTag(null) calls clear lookup tags on every view except the image.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.date = (android.widget.TextView) bindings[1];
        this.date.setTag(null);
        this.distance = (android.widget.TextView) bindings[3];
        this.distance.setTag(null);
        this.energy = (android.widget.TextView) bindings[4];
        this.energy.setTag(null);
        this.image = (android.widget.ImageView) bindings[8];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.sleepEfficiency = (android.widget.TextView) bindings[6];
        this.sleepEfficiency.setTag(null);
        this.sleepTime = (android.widget.TextView) bindings[5];
        this.sleepTime.setTag(null);
        this.steps = (android.widget.TextView) bindings[2];
        this.steps.setTag(null);
        this.workoutTime = (android.widget.TextView) bindings[7];
        this.workoutTime.setTag(null);
        setRootTag(root);
        // Schedules the first bind pass so the row is filled as soon as a frame runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns only bit 0x8, which is inside mask 0xd, so the next pass rewrites every
                // text view.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones start value that exists until
            // the constructor calls invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 1 goes to setAdoList, 31 to setFormatter and 46 to setItem, and any other id returns
     * false; a wrong type fails its cast.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            case 1 :
                setAdoList((com.belretec.activity.widgets.AdoRecyclerView) variable);
                break;
            case 31 :
                setFormatter((com.belretec.activity.format.Formatter) variable);
                break;
            case 46 :
                setItem((com.belretec.activity.data.objects.MeasuredDailyActivity) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setItem(com.belretec.activity.data.objects.MeasuredDailyActivity item) {
        // The item is stored outside the lock and bit 0x1 is set inside it, so a concurrent pass
        // may read either the old or the new item.
        this.mItem = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public com.belretec.activity.data.objects.MeasuredDailyActivity getItem() {
        return mItem;
    }
    public void setAdoList(com.belretec.activity.widgets.AdoRecyclerView adoList) {
        // This sets no dirty bit, sends no notification and requests no rebind, so changing it
        // never redraws the row.
        this.mAdoList = adoList;
    }
    public com.belretec.activity.widgets.AdoRecyclerView getAdoList() {
        return mAdoList;
    }
    public void setFormatter(com.belretec.activity.format.Formatter formatter) {
        this.mFormatter = formatter;
        synchronized(this) {
            // Bit 0x4 is inside mask 0xd, so a formatter change alone rewrites all seven views,
            // because each of them is formatted text.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    public com.belretec.activity.format.Formatter getFormatter() {
        return mFormatter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed in one locked step, so a setter that runs during this
        // pass sets a fresh bit and triggers another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belretec.activity.time.CanonicalDate itemActivityDate = null;
        java.lang.CharSequence formatterSTEPSItemFormatterDimensionActivityDimensionSTEPSItemBoolean0 = null;
        com.belretec.activity.data.objects.MeasuredDailyActivity item = mItem;
        java.lang.CharSequence formatterENERGYItemFormatterDimensionActivityDimensionENERGYItemBoolean0 = null;
        java.lang.CharSequence stringDateShort = null;
        java.lang.CharSequence formatterSLEEPEFFICIENCYItemFormatterDimensionActivityDimensionSLEEPEFFICIENCYItemBoolean1 = null;
        java.lang.CharSequence formatterDISTANCEItemFormatterDimensionActivityDimensionDISTANCEItemBoolean0 = null;
        java.lang.CharSequence formatterSLEEPTIMEItemFormatterDimensionActivityDimensionSLEEPTIMEItemBoolean0 = null;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        java.lang.CharSequence formatterWORKOUTTIMEItemFormatterDimensionActivityDimensionWORKOUTTIMEItemBoolean1 = null;

        // Mask 0xd is 0x1 | 0x4 | 0x8, the item, formatter and invalidate-all bits; for example,
        // after setFormatter dirtyFlags is 0x4 and 0x4 & 0xd is nonzero, so every value is
        // recomputed.
        if ((dirtyFlags & 0xdL) != 0) {

                // With a null item the activity date stays null, and that null is later passed to
                // dateShort when a formatter is present.
                if (item != null) {
                    // read item.activityDate
                    itemActivityDate = item.getActivityDate();
                }
                // A null formatter leaves all six dimension texts null, so their views are
                // cleared; a non-null formatter with a null item still calls dimension with that
                // null item.
                if (formatter != null) {
                    // read formatter.dimension(ActivityDimension.STEPS, item, false)
                    formatterSTEPSItemFormatterDimensionActivityDimensionSTEPSItemBoolean0 = formatter.dimension(ActivityDimension.STEPS, item, false);
                    // read formatter.dimension(ActivityDimension.ENERGY, item, false)
                    formatterENERGYItemFormatterDimensionActivityDimensionENERGYItemBoolean0 = formatter.dimension(ActivityDimension.ENERGY, item, false);
                    // read formatter.dimension(ActivityDimension.SLEEP_EFFICIENCY, item, true)
                    formatterSLEEPEFFICIENCYItemFormatterDimensionActivityDimensionSLEEPEFFICIENCYItemBoolean1 = formatter.dimension(ActivityDimension.SLEEP_EFFICIENCY, item, true);
                    // read formatter.dimension(ActivityDimension.DISTANCE, item, false)
                    formatterDISTANCEItemFormatterDimensionActivityDimensionDISTANCEItemBoolean0 = formatter.dimension(ActivityDimension.DISTANCE, item, false);
                    // read formatter.dimension(ActivityDimension.SLEEP_TIME, item, false)
                    formatterSLEEPTIMEItemFormatterDimensionActivityDimensionSLEEPTIMEItemBoolean0 = formatter.dimension(ActivityDimension.SLEEP_TIME, item, false);
                    // read formatter.dimension(ActivityDimension.WORKOUT_TIME, item, true)
                    formatterWORKOUTTIMEItemFormatterDimensionActivityDimensionWORKOUTTIMEItemBoolean1 = formatter.dimension(ActivityDimension.WORKOUT_TIME, item, true);
                }
                // This is the same condition as the block above; it produces the date text from
                // the activity date read earlier.
                if (formatter != null) {
                    // read formatter.dateShort(item.activityDate)
                    stringDateShort = formatter.dateShort(itemActivityDate);
                }
        }
        // Uses the same mask as the computation, so views are written exactly when their values
        // have just been recomputed, never with stale nulls.
        if ((dirtyFlags & 0xdL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.date, stringDateShort);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.distance, formatterDISTANCEItemFormatterDimensionActivityDimensionDISTANCEItemBoolean0);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.energy, formatterENERGYItemFormatterDimensionActivityDimensionENERGYItemBoolean0);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sleepEfficiency, formatterSLEEPEFFICIENCYItemFormatterDimensionActivityDimensionSLEEPEFFICIENCYItemBoolean1);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sleepTime, formatterSLEEPTIMEItemFormatterDimensionActivityDimensionSLEEPTIMEItemBoolean0);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.steps, formatterSTEPSItemFormatterDimensionActivityDimensionSTEPSItemBoolean0);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.workoutTime, formatterWORKOUTTIMEItemFormatterDimensionActivityDimensionWORKOUTTIMEItemBoolean1);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 2 (0x4L): formatter
        flag 3 (0x8L): null
    flag mapping end*/

    public static ListItemSimpleMeasuredDailyActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the four-argument overload does the inflation.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSimpleMeasuredDailyActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the row layout into the given parent, attaching it only when
        // attachToRoot is true, and returns the binding it creates.
        return android.databinding.DataBindingUtil.<ListItemSimpleMeasuredDailyActivityBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_simple_measured_daily_activity, root, attachToRoot, bindingComponent);
    }
    public static ListItemSimpleMeasuredDailyActivityBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSimpleMeasuredDailyActivityBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent and not attached, then passed through bind, so the
        // tag check below applies.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_measured_daily_activity, null, false), bindingComponent);
    }
    public static ListItemSimpleMeasuredDailyActivityBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSimpleMeasuredDailyActivityBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this exact layout tag, otherwise a RuntimeException naming the
        // actual tag is thrown and no binding is created.
        if (!"layout/list_item_simple_measured_daily_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleMeasuredDailyActivityBinding(bindingComponent, view);
    }
}
