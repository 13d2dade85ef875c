/*
 * Binds one split row to a Split item and a Formatter using the same dirty-bit scheme as the
 * workout row. setItem and setFormatter store a value, mark it dirty and request a rebind, and
 * executeBindings snapshots and clears the bits to decide what to redraw. An item, formatter or
 * full-rebind change rebuilds the five formatted texts: distance, lap duration, steps, pace and
 * split time. Only an item or full-rebind change redoes the split number. There are no listeners
 * or write-back, and the static factories bind only a root tagged with this layout.
 */
package com.belretec.activity.databinding;

import android.view.View;

import com.belretec.connected.R;

public class ListItemWorkoutDetailSplitBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null because every bound view here carries a binding tag, so no view has to be found by
        // id alone.
        sViewsWithIds = null;
    }
    // views
    public final android.widget.TextView distance;
    public final me.grantland.widget.AutofitTextView duration;
    private final android.widget.LinearLayout mboundView0;
    /**
     * Untagged by id and private; it receives the formatted steps text.
     */
    private final android.widget.TextView mboundView5;
    public final me.grantland.widget.AutofitTextView pace;
    public final android.widget.TextView splitNumber;
    public final me.grantland.widget.AutofitTextView splitTime;
    // variables
    private com.belretec.activity.data.objects.Split mItem;
    private com.belretec.activity.format.Formatter mFormatter;
    /**
     * Stored and returned by the accessors only; setting it marks nothing dirty and triggers no
     * rebind.
     */
    private java.lang.Float mReveal;
    // dirty bits: 0x1 item, 0x2 formatter, 0x8 full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ListItemWorkoutDetailSplitBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots, indices 0 to 6, all filled from binding tags.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.distance = (android.widget.TextView) bindings[6];
        this.distance.setTag(null);
        this.duration = (me.grantland.widget.AutofitTextView) bindings[3];
        this.duration.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.pace = (me.grantland.widget.AutofitTextView) bindings[4];
        this.pace.setTag(null);
        this.splitNumber = (android.widget.TextView) bindings[1];
        this.splitNumber.setTag(null);
        this.splitTime = (me.grantland.widget.AutofitTextView) bindings[2];
        this.splitTime.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any earlier bits; 0x8 alone passes both masks in executeBindings, so
                // everything is recomputed.
                mDirtyFlags = 0x8L;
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
        if (46 == variableId) {
            setItem((com.belretec.activity.data.objects.Split) variable);
        }
        else if (31 == variableId) {
            setFormatter((com.belretec.activity.format.Formatter) variable);
        }
        else if (65 == variableId) {
            setReveal((java.lang.Float) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(com.belretec.activity.data.objects.Split Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        // Defers the view update to executeBindings, so a setItem followed by a setFormatter share
        // one pass with flags 0x3.
        super.requestRebind();
    }
    public com.belretec.activity.data.objects.Split getItem() {
        return mItem;
    }
    public void setFormatter(com.belretec.activity.format.Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    public com.belretec.activity.format.Formatter getFormatter() {
        return mFormatter;
    }
    public void setReveal(java.lang.Float Reveal) {
        this.mReveal = Reveal;
    }
    public java.lang.Float getReveal() {
        return mReveal;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so bits set by a racing setter survive for the next
        // rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Double itemPace = null;
        long itemLapDuration = 0L;
        java.lang.CharSequence formatterElapsedTimeItemLapDurationTIMEPRECISIONHUNDREDTHSBoolean = null;
        com.belretec.activity.data.objects.Split item = mItem;
        java.lang.CharSequence formatterDimensionActivityDimensionSTEPSItemBoolean = null;
        int itemSplitNumber = 0;
        long itemSplitTime = 0L;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        java.lang.CharSequence formatterElapsedTimeItemSplitTimeTIMEPRECISIONHUNDREDTHSBoolean = null;
        java.lang.CharSequence formatterDimensionActivityDimensionDISTANCEItemBoolean = null;
        java.lang.CharSequence formatterPaceItemPaceTIMEPRECISIONSECONDSBoolean = null;
        java.lang.String propItemSplitNumberToString = null;

        // Runs for item, formatter or full rebind (0xb). A formatter-only change, 0x2, still
        // reaches all five formatted texts because each one also depends on the formatter.
        if ((dirtyFlags & 0xbL) != 0) {

            // A null item leaves lap duration and split time at 0 and pace null, and those
            // defaults are still formatted below.
            if (item != null) {
                    // read item.lapDuration
                    itemLapDuration = item.getLapDuration();
                    // read item.splitTime
                    itemSplitTime = item.getSplitTime();
                    // read item.pace
                    itemPace = item.getPace();
            }
            // With no formatter, all five texts stay null and are set to null on their views.
            if (formatter != null) {
                    // read formatter.dimension(ActivityDimension.STEPS, item, false)
                    formatterDimensionActivityDimensionSTEPSItemBoolean = formatter.dimension(com.belretec.activity.data.ActivityDimension.STEPS, item, false);
                    // read formatter.dimension(ActivityDimension.DISTANCE, item, false)
                    formatterDimensionActivityDimensionDISTANCEItemBoolean = formatter.dimension(com.belretec.activity.data.ActivityDimension.DISTANCE, item, false);
                    // read formatter.elapsedTime(item.lapDuration, TimePrecision.HUNDREDTHS, true)
                    formatterElapsedTimeItemLapDurationTIMEPRECISIONHUNDREDTHSBoolean = formatter.elapsedTime(itemLapDuration, com.belretec.activity.format.Formatter.TimePrecision.HUNDREDTHS, true);
                    // read formatter.elapsedTime(item.splitTime, TimePrecision.HUNDREDTHS, true)
                    formatterElapsedTimeItemSplitTimeTIMEPRECISIONHUNDREDTHSBoolean = formatter.elapsedTime(itemSplitTime, com.belretec.activity.format.Formatter.TimePrecision.HUNDREDTHS, true);
                    // read formatter.pace(item.pace, TimePrecision.SECONDS, true)
                    formatterPaceItemPaceTIMEPRECISIONSECONDSBoolean = formatter.pace(itemPace, com.belretec.activity.format.Formatter.TimePrecision.SECONDS, true);
            }
            // The split number depends only on the item, so 0x2 alone skips it. With a null item,
            // itemSplitNumber stays 0 and the view shows "0", because the toString call sits
            // outside the null check.
            if ((dirtyFlags & 0x9L) != 0) {
                if (item != null) {
                        // read item.splitNumber
                        itemSplitNumber = item.getSplitNumber();
                }
                    // read Integer.toString(item.splitNumber)
                    propItemSplitNumberToString = java.lang.Integer.toString(itemSplitNumber);
            }
        }
        // batch finished
        if ((dirtyFlags & 0xbL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.distance, formatterDimensionActivityDimensionDISTANCEItemBoolean);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.duration, formatterElapsedTimeItemLapDurationTIMEPRECISIONHUNDREDTHSBoolean);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, formatterDimensionActivityDimensionSTEPSItemBoolean);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pace, formatterPaceItemPaceTIMEPRECISIONSECONDSBoolean);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.splitTime, formatterElapsedTimeItemSplitTimeTIMEPRECISIONHUNDREDTHSBoolean);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.splitNumber, propItemSplitNumberToString);
        }
    }
    public static ListItemWorkoutDetailSplitBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemWorkoutDetailSplitBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil chooses the binding class for this layout resource; the cast relies on
        // that layout mapping to this class.
        return (ListItemWorkoutDetailSplitBinding)android.databinding.DataBindingUtil.<ListItemWorkoutDetailSplitBinding>inflate(inflater, R.layout.list_item_workout_detail_split, root, attachToRoot, bindingComponent);
    }
    public static ListItemWorkoutDetailSplitBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemWorkoutDetailSplitBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then binds through the tag-checking
        // bind.
        return bind(inflater.inflate(R.layout.list_item_workout_detail_split, null, false), bindingComponent);
    }
    public static ListItemWorkoutDetailSplitBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemWorkoutDetailSplitBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any root whose tag isn't this layout's tag, null included, with a
        // RuntimeException that shows the tag it found.
        if (!"layout/list_item_workout_detail_split_0".equals(view.getTag())) {
            throw new java.lang.RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemWorkoutDetailSplitBinding(bindingComponent, view);
    }
}
