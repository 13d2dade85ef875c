/*
 * Binds a SleepEvent, a Formatter and a Float reveal value onto a horizontal sleep-details row.
 * The row has a SleepBarView, three text views for duration, start time and end time, and a root
 * RelativeLayout whose background marks deleted events. Each bound setter stores its value, sets
 * its own bit in mDirtyFlags and requests a rebind. executeBindings later takes and clears those
 * bits under the instance lock and refreshes only the views whose masks they hit. Static inflate
 * and bind factories build an instance from the list_item_sleep_details_horizontal layout.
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
import com.belretec.activity.data.DurationUnits;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.graphing.ActivityDimensionScales;

public class ListItemSleepDetailsHorizontalBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by id rather than through binding tags, each paired with its slot in the
     * mapBindings array; dash gets slot 5 and expand_button slot 6, and executeBindings never
     * writes to either.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.dash, 5);
        sViewsWithIds.put(R.id.expand_button, 6);
    }
    // views
    public final com.belretec.activity.widgets.SleepBarView barView;
    public final android.widget.TextView dash;
    public final android.widget.TextView duration;
    public final android.widget.TextView endTime;
    private final android.widget.RelativeLayout mboundView0;
    public final android.widget.ImageView expandButton;
    public final android.widget.TextView startTime;
    // variables
    private SleepEvent mItem;
    private Formatter mFormatter;
    private Float mReveal;
    private ActivityDimensionScales mScales;

    public ListItemSleepDetailsHorizontalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots, 0 to 6, one per view; the tag-found views in slots 0 to 4 have their tags
        // cleared with setTag(null) below, while dash and expandButton keep theirs.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.barView = (com.belretec.activity.widgets.SleepBarView) bindings[4];
        this.barView.setTag(null);
        this.dash = (android.widget.TextView) bindings[5];
        this.duration = (android.widget.TextView) bindings[1];
        this.duration.setTag(null);
        this.endTime = (android.widget.TextView) bindings[3];
        this.endTime.setTag(null);
        this.expandButton = (android.widget.ImageView) bindings[6];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.startTime = (android.widget.TextView) bindings[2];
        this.startTime.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial mDirtyFlags, so the first binding pass is driven by the
        // 0x10 bit alone.
        invalidateAll();
    }

    /**
     * Bit 0x10 is set by no setter but lies in every mask (0x13, 0x11, 0x14), so the next pass
     * reads item, formatter and reveal and updates all bound views.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * True from any setter call or invalidateAll until executeBindings clears the flags; the read
     * uses the same lock as the writes.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a value by numeric id; each id matches the one its setter passes to
     * notifyPropertyChanged. Unknown ids return false and change nothing, and a value of the wrong
     * type throws ClassCastException at the cast.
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
        else if (66 == variableId) {
            setScales((ActivityDimensionScales) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 lies in masks 0x13 and 0x11, so a new item refreshes the three texts, the bar's
     * event and the background, but not the reveal.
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
    /**
     * Bit 0x2 lies only in mask 0x13, so a new formatter re-formats the duration and both times
     * without touching the bar or background.
     */
    public void setFormatter(Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    public Formatter getFormatter() {
        return mFormatter;
    }
    /**
     * Bit 0x4 lies only in mask 0x14, so a new reveal updates just the bar's reveal.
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
    public void setScales(ActivityDimensionScales Scales) {
        this.mScales = Scales;
        // not binding, skipping
    }
    public ActivityDimensionScales getScales() {
        return mScales;
    }

    /**
     * Always reports no change, so only the setters and invalidateAll trigger a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags in one locked step, so a setter running during this pass sets
        // fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand when a branch is skipped: with no formatter all three texts are
        // null, and with no item the background is the light card color.
        int backgroundColor = 0;
        java.lang.CharSequence durationCharSequence = null;
        boolean itemDeletedOrFalse = false;
        boolean itemDelete = false;
        com.belretec.activity.time.CanonicalTime itemGetStartTime = null;
        double itemGetDuration = 0.0;
        java.lang.CharSequence startTimeCharSequence = null;
        boolean itemNotNull = false;
        float revealSafeUnbox = 0;
        com.belretec.activity.data.objects.SleepEvent item = mItem;
        java.lang.CharSequence endTimeCharSequence = null;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        java.lang.Float reveal = mReveal;
        com.belretec.activity.time.CanonicalTime itemGetEndTime = null;

        // Runs when item, formatter or invalidateAll changed; for example, setFormatter alone
        // leaves flags 0x2, which hits 0x13 but not 0x11 or 0x14.
        if ((dirtyFlags & 0x13L) != 0) {

                    if (item != null) {
                        // read item.startTime
                        itemGetStartTime = item.getStartTime();
                        // read item.duration
                        itemGetDuration = item.getDuration();
                        // read item.endTime
                        itemGetEndTime = item.getEndTime();
                    }


                    // Texts are produced only when a formatter is set; with a null item it is
                    // still called with duration 0.0 and null times.
                    if (formatter != null) {
                        // read formatter.duration(item.duration, null, true)
                        durationCharSequence = formatter.duration(itemGetDuration, (DurationUnits) null, true);
                        // read formatter.timeOfDay(item.startTime)
                        startTimeCharSequence = formatter.timeOfDay(itemGetStartTime);
                        // read formatter.timeOfDay(item.endTime)
                        endTimeCharSequence = formatter.timeOfDay(itemGetEndTime);
                    }


                    // read item != null
                    itemNotNull = item != null;

                // Records item presence as an extra bit, 0x100 when non-null and 0x80 when null,
                // so the deleted flag below is read only when an item exists.
                if((dirtyFlags & 0x11L) != 0) {
                        if(itemNotNull) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                }
            }
        // safeUnbox turns a null reveal into 0, so the bar always receives a plain float.
        if ((dirtyFlags & 0x14L) != 0) {

                    // read safeUnbox(reveal)
                    revealSafeUnbox = DynamicUtil.safeUnbox(reveal);
            }
            // Reached only through bit 0x100 from above, which needs an item change or
            // invalidateAll plus a non-null item.
            if ((dirtyFlags & 0x100L) != 0) {

                        if (item != null) {
                            // read item.deleted
                            itemDelete = item.isDeleted();
                        }
            }
        // Deleted status falls back to false when there is no item; bits 0x40 and 0x20 record the
        // deleted and not-deleted branches, and the colors are resolved against the root view.
        if ((dirtyFlags & 0x11L) != 0) {

                    // read item != null ? item.deleted : false
                    itemDeletedOrFalse = itemNotNull ? itemDelete : false;

                if((dirtyFlags & 0x11L) != 0) {
                        if(itemDeletedOrFalse) {
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                        }
                }

                    // read deleted ? @color/deleted_sleep_event_background : @color/cardview_light_background
                    backgroundColor = itemDeletedOrFalse ? getColorFromResource(mboundView0, R.color.deleted_sleep_event_background) : getColorFromResource(mboundView0, R.color.cardview_light_background);
            }
        // Bar event and background share the item mask; for example, a deleted item yields bits
        // 0x1, 0x100 and 0x40 and the deleted_sleep_event_background color, while a null item
        // gives cardview_light_background.
        if ((dirtyFlags & 0x11L) != 0) {

            this.barView.setSleepEvent(item);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, android.databinding.adapters.Converters.convertColorToDrawable(backgroundColor));
        }
        if ((dirtyFlags & 0x14L) != 0) {

            this.barView.setReveal(revealSafeUnbox);
        }
            // All three texts are written on any item or formatter change, null values included.
            if ((dirtyFlags & 0x13L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.duration, durationCharSequence);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.endTime, endTimeCharSequence);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.startTime, startTimeCharSequence);
            }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ListItemSleepDetailsHorizontalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSleepDetailsHorizontalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ListItemSleepDetailsHorizontalBinding)DataBindingUtil.<ListItemSleepDetailsHorizontalBinding>inflate(inflater, R.layout.list_item_sleep_details_horizontal, root, attachToRoot, bindingComponent);
    }
    public static ListItemSleepDetailsHorizontalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching, then checks and binds the new root.
     */
    public static ListItemSleepDetailsHorizontalBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.list_item_sleep_details_horizontal, null, false), bindingComponent);
    }
    public static ListItemSleepDetailsHorizontalBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The root must carry the tag layout/list_item_sleep_details_horizontal_0; any other tag, null
     * included, throws a RuntimeException that shows the tag found.
     */
    public static ListItemSleepDetailsHorizontalBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/list_item_sleep_details_horizontal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSleepDetailsHorizontalBinding(bindingComponent, view);
    }
}
