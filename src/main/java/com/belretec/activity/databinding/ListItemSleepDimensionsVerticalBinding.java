/*
 * Binds a MeasuredDailyActivity, ActivityGoals and a Float reveal value onto a vertical list item.
 * An ActivityBarView receives the activity, the goals and the reveal, and a date TextView shows
 * the activity's day of month. Setters store their value, set a dirty bit and request a rebind.
 * executeBindings takes and clears the bits under the lock and updates only the views whose masks
 * they hit. Static inflate and bind factories create the binding from the
 * list_item_sleep_dimensions_vertical layout.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.R;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.format.Formatter;

public class ListItemSleepDimensionsVerticalBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    public final android.widget.TextView date;
    private final android.widget.LinearLayout mboundView0;
    private final com.belretec.activity.widgets.ActivityBarView mboundView1;
    // variables
    private MeasuredDailyActivity mItem;
    private ActivityGoals mGoals;
    private Formatter mFormatter;
    private Float mReveal;

    public ListItemSleepDimensionsVerticalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // With no id lookups, all three slots come from binding tags, and each of these views has
        // its tag cleared right after mapping.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.date = (android.widget.TextView) bindings[2];
        this.date.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.belretec.activity.widgets.ActivityBarView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x10, which lies in masks 0x11, 0x12 and 0x18,
        // so the first pass sets the date, activity, goals and reveal.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means a pass is pending; executeBindings clears them all at its start.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids match those passed to notifyPropertyChanged by each setter; unknown ids return false and
     * change nothing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (46 == variableId) {
            setItem((MeasuredDailyActivity) variable);
        }
        else if (34 == variableId) {
            setGoals((ActivityGoals) variable);
        }
        else if (31 == variableId) {
            setFormatter((Formatter) variable);
        }
        else if (65 == variableId) {
            setReveal((Float) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 lies in mask 0x11, so a new item updates the date text and the bar's activity data.
     */
    public void setItem(MeasuredDailyActivity Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public MeasuredDailyActivity getItem() {
        return mItem;
    }
    /**
     * Bit 0x2 lies only in mask 0x12, so new goals touch nothing but the bar's goals.
     */
    public void setGoals(ActivityGoals Goals) {
        this.mGoals = Goals;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    public ActivityGoals getGoals() {
        return mGoals;
    }
    public void setFormatter(Formatter Formatter) {
        this.mFormatter = Formatter;
        // not binding, skipping
    }
    public Formatter getFormatter() {
        return mFormatter;
    }
    /**
     * Bit 0x8 lies in mask 0x18, so a new reveal updates only the bar's reveal.
     */
    public void setReveal(Float Reveal) {
        this.mReveal = Reveal;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }
    public Float getReveal() {
        return mReveal;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared in one locked step, so changes made during this pass schedule
        // another one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belretec.activity.data.objects.MeasuredDailyActivity item = mItem;
        int activityDateDayOfMonth = 0;
        com.belretec.activity.data.objects.ActivityGoals goals = mGoals;
        com.belretec.activity.time.CanonicalDate activityDate = null;
        float revealSafeUnbox = 0;
        com.belretec.activity.time.CanonicalDate itemGetActivityDate = null;
        java.lang.String activityDateDayOfMonthString = null;
        java.lang.Float reveal = mReveal;

        // Day of month stays 0 when the item or its activityDate is null, so the text then reads
        // "0"; for example, an activityDate whose dayOfMonth is 7 gives "7".
        if ((dirtyFlags & 0x11L) != 0) {

                if (item != null) {
                    // read item.activityDate
                    itemGetActivityDate = item.getActivityDate();
                }


                if (itemGetActivityDate != null) {
                    // read item.activityDate.dayOfMonth
                    activityDate = itemGetActivityDate;
                    activityDateDayOfMonth = activityDate.getDayOfMonth();
                }


                // read Integer.toString(activityDate.dayOfMonth)
                activityDateDayOfMonthString = Integer.toString(activityDateDayOfMonth);
        }
        // A null reveal unboxes to 0.
        if ((dirtyFlags & 0x18L) != 0) {

                    // read safeUnbox(reveal)
                    revealSafeUnbox = DynamicUtil.safeUnbox(reveal);
        }
        // The date text and the bar's activity are set together, so a null item gives the bar null
        // data and the date "0".
        if ((dirtyFlags & 0x11L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.date, activityDateDayOfMonthString);
            this.mboundView1.setActivityData(item);
        }
        // Goals are passed to the bar as they are, null included.
        if ((dirtyFlags & 0x12L) != 0) {

            this.mboundView1.setGoals(goals);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.mboundView1.setReveal(revealSafeUnbox);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ListItemSleepDimensionsVerticalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSleepDimensionsVerticalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemSleepDimensionsVerticalBinding)DataBindingUtil.<ListItemSleepDimensionsVerticalBinding>inflate(inflater, R.layout.list_item_sleep_dimensions_vertical, root, attachToRoot, bindingComponent);
    }
    public static ListItemSleepDimensionsVerticalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSleepDimensionsVerticalBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks and binds the new root.
        return bind(inflater.inflate(R.layout.list_item_sleep_dimensions_vertical, null, false), bindingComponent);
    }
    public static ListItemSleepDimensionsVerticalBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The root must carry the tag layout/list_item_sleep_dimensions_vertical_0, or a
     * RuntimeException reports the tag it found.
     */
    public static ListItemSleepDimensionsVerticalBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/list_item_sleep_dimensions_vertical_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSleepDimensionsVerticalBinding(bindingComponent, view);
    }
}
