/*
 * Binds a SleepEvent and a Float reveal value onto a vertical bar item. A SleepBarView draws the
 * event and its reveal, and a date TextView shows the day of year of the event's assigned date.
 * Setters store their value, set a dirty bit and request a rebind. executeBindings takes and
 * clears the bits under the lock and refreshes only what those bits cover. Static inflate and bind
 * factories create the binding from the list_item_sleep_event_vertical_bar layout.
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
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.format.Formatter;

public class ListItemSleepEventVerticalBarBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    public final android.widget.TextView date;
    private final android.widget.LinearLayout mboundView0;
    private final com.belretec.activity.widgets.SleepBarView mboundView1;
    // variables
    private SleepEvent mItem;
    private Formatter mFormatter;
    private Float mReveal;

    public ListItemSleepEventVerticalBarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // All three slots come from binding tags, and each of these views has its tag cleared
        // right after mapping.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.date = (android.widget.TextView) bindings[2];
        this.date.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.belretec.activity.widgets.SleepBarView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x8, which lies in both masks 0x9 and 0xc, so
        // the first pass sets the date, the event and the reveal.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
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
     * Ids match those passed to notifyPropertyChanged by each setter; id 31 only stores the
     * formatter, and unknown ids return false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (46 == variableId) {
            setItem((SleepEvent) variable);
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
     * Bit 0x1 lies in mask 0x9, so a new item updates the date text and the bar's event but not
     * its reveal.
     */
    public void setItem(SleepEvent Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public SleepEvent getItem() {
        return mItem;
    }
    public void setFormatter(Formatter Formatter) {
        this.mFormatter = Formatter;
        // not binding, skipping
    }
    public Formatter getFormatter() {
        return mFormatter;
    }
    /**
     * Bit 0x4 lies only in mask 0xc, so a new reveal updates just the bar.
     */
    public void setReveal(Float Reveal) {
        this.mReveal = Reveal;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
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
        com.belretec.activity.data.objects.SleepEvent item = mItem;
        int assignedDateDayOfYear = 0;
        float revealSafeUnbox = 0;
        com.belretec.activity.time.CanonicalDate assignedDate = null;
        java.lang.Float reveal = mReveal;
        java.lang.String assignedDateDayOfYearString = null;

        // Day of year stays 0 when the item or its assignedDate is null, so the text reads "0";
        // for example, a dayOfYear of 32 becomes "32".
        if ((dirtyFlags & 0x9L) != 0) {

                if (item != null) {
                    // read item.assignedDate
                    assignedDate = item.getAssignedDate();
                }


                if (assignedDate != null) {
                    // read item.assignedDate.dayOfYear
                    assignedDateDayOfYear = assignedDate.getDayOfYear();
                }


                // read Integer.toString(item.assignedDate.dayOfYear)
                assignedDateDayOfYearString = Integer.toString(assignedDateDayOfYear);
        }
        // A null reveal unboxes to 0.
        if ((dirtyFlags & 0xcL) != 0) {

                    // read safeUnbox(reveal)
                    revealSafeUnbox = DynamicUtil.safeUnbox(reveal);
        }
        // The text and the bar's event are set together, so a null item gives the bar a null event
        // and the date "0".
        if ((dirtyFlags & 0x9L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.date, assignedDateDayOfYearString);
            this.mboundView1.setSleepEvent(item);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            this.mboundView1.setReveal(revealSafeUnbox);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ListItemSleepEventVerticalBarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSleepEventVerticalBarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemSleepEventVerticalBarBinding)DataBindingUtil.<ListItemSleepEventVerticalBarBinding>inflate(inflater, R.layout.list_item_sleep_event_vertical_bar, root, attachToRoot, bindingComponent);
    }
    public static ListItemSleepEventVerticalBarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSleepEventVerticalBarBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.list_item_sleep_event_vertical_bar, null, false), bindingComponent);
    }
    public static ListItemSleepEventVerticalBarBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The root must carry the tag layout/list_item_sleep_event_vertical_bar_0, or a
     * RuntimeException reports the tag it found.
     */
    public static ListItemSleepEventVerticalBarBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/list_item_sleep_event_vertical_bar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSleepEventVerticalBarBinding(bindingComponent, view);
    }
}
