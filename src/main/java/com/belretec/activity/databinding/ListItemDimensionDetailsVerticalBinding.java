/*
 * Binds a vertical list row, made of a date label and an ActivityBarView, to one activity record
 * and the settings used to draw it. Six setters each store a value, raise their own dirty bit
 * under the object lock and request a rebind. executeBindings takes and clears the bits and pushes
 * only the values whose masks match. The date text is the formatter's short period name for the
 * record's period and earliest time, shown on a single line when that name compares equal to
 * "today". The bar view receives the record, goals, the recycler list's dimensions, scales and a
 * reveal amount.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.objects.ActivityDataRecord;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.graphing.ActivityDimensionScales;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.widgets.ActivityBarView;
import com.belretec.activity.widgets.AdoRecyclerView;
import com.belretec.utility.lang.StringUtilities;

import me.grantland.widget.AutofitTextView;

public class ListItemDimensionDetailsVerticalBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = null;

    private Formatter mFormatter;

    private Float mReveal;

    private ActivityDataRecord mItem;

    private ActivityDimensionScales mScales;

    private AdoRecyclerView mAdoList;

    private final ActivityBarView activityBarView;

    private ActivityDataRecord mGoals;

    public final AutofitTextView date;

    private final LinearLayout container;

    /**
     * Pending change bits: 0x1 item, 0x2 list, 0x4 goals, 0x8 formatter, 0x10 reveal, 0x20 scales,
     * 0x40 full refresh. Every mask in executeBindings includes 0x40, so invalidateAll updates
     * each view.
     */
    private long mDirtyFlags = -1L;

    public ListItemDimensionDetailsVerticalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Maps the three layout views by position: 0 is the container, 1 the bar view and 2 the
        // date label. The casts below rely on this order.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.date = (AutofitTextView) bindings[2];
        this.date.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.activityBarView = (ActivityBarView) bindings[1];
        this.activityBarView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Dispatches to the typed setter by variable id. An unmatched id returns false without
        // changing any state.
        if (31 == variableId) {
            setFormatter((Formatter) variable);
        }
        else if (65 == variableId) {
            setReveal((Float) variable);
        }
        else if (46 == variableId) {
            setItem((ActivityDataRecord) variable);
        }
        else if (66 == variableId) {
            setScales((ActivityDimensionScales) variable);
        }
        else if (1 == variableId) {
            setAdoList((AdoRecyclerView) variable);
        }
        else if (34 == variableId) {
            setGoals((ActivityDataRecord) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(ActivityDataRecord Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public ActivityDataRecord getItem() {
        return mItem;
    }

    public void setAdoList(AdoRecyclerView AdoList) {
        // Only getDimensions is read from this list, so replacing it rebinds just the bar view's
        // dimensions, under mask 0x42.
        this.mAdoList = AdoList;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public AdoRecyclerView getAdoList() {
        return mAdoList;
    }

    public void setGoals(ActivityDataRecord Goals) {
        this.mGoals = Goals;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    public ActivityDataRecord getGoals() {
        return mGoals;
    }

    public void setFormatter(Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    public Formatter getFormatter() {
        return mFormatter;
    }

    public void setReveal(Float Reveal) {
        // A null reveal can be stored here; it becomes 0 when bound.
        this.mReveal = Reveal;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }
    public Float getReveal() {
        return mReveal;
    }

    public void setScales(ActivityDimensionScales Scales) {
        this.mScales = Scales;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(66);
        super.requestRebind();
    }
    public ActivityDimensionScales getScales() {
        return mScales;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear happen together under the lock, so a setter racing with this pass
        // leaves its bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ActivityDataRecord item = mItem;
        AdoRecyclerView adoList = mAdoList;
        ActivityDataRecord goals = mGoals;
        Formatter formatter = mFormatter;
        Float reveal = mReveal;
        boolean FormatterIsEqualTodayFormatter = false;
        boolean formatterIsEqualTodayFormatterOne = false;
        CharSequence formatterPeriodNameShort = null;
        ActivityDimensionScales scales = mScales;

        String itemPeriodItemEarliestTime = null;
        CanonicalTime itemEarliestTime = null;
        float androidDatabindingDynamicUtilSafeUnboxReveal = 0.0F;
        SummaryPeriod itemPeriod = null;
        ActivityDimension[] adoListGetDimensionsAdoListGetDimensions = null;

        // Mask 0x49 is item (0x1), formatter (0x8) and full refresh (0x40), because the date text
        // depends on both the record and the formatter. For example, setFormatter alone gives 0x8:
        // 0x8 & 0x49 is nonzero, so the label is recomputed, while 0x8 & 0x41 is 0 and the bar
        // keeps its data.
        if ((dirtyFlags & 0x49L) != 0) {
            // With a null record, the period and earliest time stay null and are still handed to
            // the formatter.
            if (item != null) {
                // read item.getPeriod()
                itemPeriod = item.getPeriod();
                // read item.getEarliestTime()
                itemEarliestTime = item.getEarliestTime();
            }
            // Without a formatter the period name stays null and the today test stays false, so
            // the label is not put into single-line mode.
            if (formatter != null) {
                // read formatter.periodNameShort(itemPeriod, itemEarliestTime)
                formatterPeriodNameShort = formatter.periodNameShort(itemPeriod, itemEarliestTime);
            }


            // read StringUtilities.toMultiLine(formatter.periodNameShort(itemPeriod, itemEarliestTime))
            itemPeriodItemEarliestTime = StringUtilities.toMultiLine(formatterPeriodNameShort);
            if (formatter != null) {
                // read formatter.isEqual("today", formatter.periodNameShort(itemPeriod, itemEarliestTime))
                FormatterIsEqualTodayFormatter = formatter.isEqual("today", formatterPeriodNameShort);
            }
        // Records which branch of the today test was taken as bit 0x100 or 0x80, only in the local
        // copy of the flags; mDirtyFlags is not changed.
        if((dirtyFlags & 0x49L) != 0) {
            if(FormatterIsEqualTodayFormatter) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
        }
        if (FormatterIsEqualTodayFormatter) {
            formatterIsEqualTodayFormatterOne = true;
        } else {
            formatterIsEqualTodayFormatterOne = false;
        }
        }
        // Mask 0x42 is the list or a full refresh. A null list leaves the dimension array null,
        // and that null is passed to the bar view.
        if ((dirtyFlags & 0x42L) != 0) {

                if (adoList != null) {
                    // read adoList.getDimensions()
                    adoListGetDimensionsAdoListGetDimensions = adoList.getDimensions();
                }
        }
        if ((dirtyFlags & 0x50L) != 0) {

            // read androidDatabindingDynamicUtilSafeUnbox(reveal)
            androidDatabindingDynamicUtilSafeUnboxReveal = DynamicUtil.safeUnbox(reveal);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            // The single-line flag and the text are written together under the same 0x49 mask, so
            // both always come from the same period name.
            this.date.setSingleLine(formatterIsEqualTodayFormatterOne);
            TextViewBindingAdapter.setText(this.date, itemPeriodItemEarliestTime);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            // The record is forwarded as stored, null included, whenever the item bit or a full
            // refresh is pending.
            this.activityBarView.setActivityData(item);
        }
        if ((dirtyFlags & 0x44L) != 0) {

            this.activityBarView.setGoals(goals);
        }
        if ((dirtyFlags & 0x42L) != 0) {

            this.activityBarView.setDimensions(adoListGetDimensionsAdoListGetDimensions);
        }
        // Scales use mask 0x60, so they change only through setScales or a full refresh.
        if ((dirtyFlags & 0x60L) != 0) {

            this.activityBarView.setScales(scales);
        }
        if ((dirtyFlags & 0x50L) != 0) {

            this.activityBarView.setReveal(androidDatabindingDynamicUtilSafeUnboxReveal);
        }
    }
    public static ListItemDimensionDetailsVerticalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemDimensionDetailsVerticalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemDimensionDetailsVerticalBinding)DataBindingUtil.inflate(inflater, R.layout.list_item_dimension_details_vertical, root, attachToRoot, bindingComponent);
    }
    public static ListItemDimensionDetailsVerticalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemDimensionDetailsVerticalBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the view gets no layout parameters from a container, then
        // goes through the tag check in bind.
        return bind(inflater.inflate(R.layout.list_item_dimension_details_vertical, null, false), bindingComponent);
    }
    public static ListItemDimensionDetailsVerticalBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemDimensionDetailsVerticalBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root view inflated from list_item_dimension_details_vertical carries this tag;
        // any other view is refused with a RuntimeException.
        if (!"layout/list_item_dimension_details_vertical_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemDimensionDetailsVerticalBinding(bindingComponent, view);
    }
}
