/*
 * Binds one split row: it takes a Split item and a Formatter and writes the split number, split
 * time, lap duration, steps and distance into the row's text views. Each setter stores its
 * variable, sets its bit in mDirtyFlags and requests a rebind. executeBindings later takes and
 * clears those bits under the object's lock and refreshes only the views whose inputs are marked.
 * Bit 0x1 marks the item, 0x2 the formatter and 0x8 a full refresh. The static inflate and bind
 * methods build the binding from the list_item_simple_split layout.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.format.Formatter;

import me.grantland.widget.AutofitTextView;

public class ListItemSimpleSplitBinding extends ViewDataBinding {

    /**
     * The row includes no other layouts, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The energy view has an id but no bound value, so it is mapped to slot 6 only so the
        // constructor can fetch it. Its tag is never cleared and nothing is written to it.
        sViewsWithIds.put(R.id.energy, 6);
    }

    // views
    public final TextView distance;
    public final AutofitTextView duration;
    public final TextView energy;
    private final LinearLayout mboundView0;
    private final TextView steps;
    public final TextView splitNumber;
    public final AutofitTextView splitTime;
    // variables
    private Formatter mFormatter;
    private Split mItem;
    // values
    private Float mReveal;
    // runtime
    private long mDirtyFlags = -1L;

    public ListItemSimpleSplitBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // 7 is the number of view slots, 0 to 6, matching the highest index read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);

        this.distance = (TextView) bindings[5];
        // Clearing the tag marks a bound view as taken by this binding; the root's own tag is
        // handled by setRootTag.
        this.distance.setTag(null);
        this.duration = (AutofitTextView) bindings[3];
        this.duration.setTag(null);
        this.energy = (TextView) bindings[6];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.steps = (TextView) bindings[4];
        this.steps.setTag(null);
        this.splitNumber = (TextView) bindings[1];
        this.splitNumber.setTag(null);
        this.splitTime = (AutofitTextView) bindings[2];
        this.splitTime.setTag(null);

        setRootTag(root);

        // Schedules the first full bind, so the views are filled even if no variable is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x8 alone means a full refresh, and every mask tested in
            // executeBindings includes it.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 31, 46 and 65 are the variable ids for formatter, item and reveal. Any other id returns
        // false, telling the caller this layout has no such variable.
        switch (variableId) {
            case 31:
                this.setFormatter((com.belretec.activity.format.Formatter) variable);
                break;
            case 46:
                this.setItem((com.belretec.activity.data.objects.Split) variable);
                break;
            case 65:
                this.setReveal((java.lang.Float) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setItem(Split Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding hear that the item changed before the rebind is scheduled.
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    public Split getItem() {
        return mItem;
    }

    public void setFormatter(Formatter Formatter) {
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

    public void setReveal(Float Reveal) {
        this.mReveal = Reveal;
    }

    public Float getReveal() {
        return mReveal;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field inside the item or formatter is observed, so only the setters trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock. A setter that runs during binding
            // therefore sets fresh bits and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // variables
        final Split item = mItem;
        final Formatter formatter = mFormatter;
        // These defaults stand when item or formatter is null: 0 for numbers and null for text.
        int itemSplitNumber = 0;
        long itemLapDuration = 0L;
        long itemSplitTime = 0L;
        java.lang.CharSequence dimensionFormatterDimensionItemFalseDistance = null;
        java.lang.CharSequence dimensionFormatterDimensionItemFalseSteps = null;
        java.lang.CharSequence durationFormatterElapsedTimeItemLapDurationHUNDREDTHSTrue = null;
        java.lang.CharSequence durationFormatterElapsedTimeItemSplitTimeHUNDREDTHSTrue = null;
        java.lang.String itemSplitNumberString = null;

        // 0xb is item 0x1, formatter 0x2 and full 0x8; a change to any of them alters the
        // formatted texts.
        if ((dirtyFlags & 0xbL) != 0) {
            if (item != null) {
                // read item.lapDuration
                // read item.splitTime
                itemLapDuration = item.getLapDuration();
                itemSplitTime = item.getSplitTime();
            }
            if (formatter != null) {
                // The whole item, possibly null, is passed to the formatter together with the
                // dimension to render.
                dimensionFormatterDimensionItemFalseSteps = formatter.dimension(ActivityDimension.STEPS, item, false);
                dimensionFormatterDimensionItemFalseDistance = formatter.dimension(ActivityDimension.DISTANCE, item, false);
            }
            if (formatter != null) {
                // If the item is null, both durations stay 0 and are still formatted as a zero
                // time.
                durationFormatterElapsedTimeItemLapDurationHUNDREDTHSTrue = formatter
                        .elapsedTime(itemLapDuration, com.belretec.activity.format.Formatter.TimePrecision.HUNDREDTHS, true);
                durationFormatterElapsedTimeItemSplitTimeHUNDREDTHSTrue = formatter
                        .elapsedTime(itemSplitTime, com.belretec.activity.format.Formatter.TimePrecision.HUNDREDTHS, true);
            }

            // 0x9 is item or full. The split number needs no formatter, so a formatter change
            // alone skips it.
            if ((dirtyFlags & 0x9L) != 0) {
                if (item != null) {
                    // read item.splitNumber
                    itemSplitNumber = item.getSplitNumber();
                }
                // For example, split number 3 becomes "3", and a null item gives "0".
                itemSplitNumberString = Integer.toString(itemSplitNumber);
            }
        }

        // These are the same masks used above, so a view is written only in a pass that recomputed
        // its value.
        if ((dirtyFlags & 0xbL) != 0) {
            TextViewBindingAdapter.setText(this.distance, dimensionFormatterDimensionItemFalseDistance);
            TextViewBindingAdapter.setText(this.duration, durationFormatterElapsedTimeItemLapDurationHUNDREDTHSTrue);
            TextViewBindingAdapter.setText(this.steps, dimensionFormatterDimensionItemFalseSteps);
            TextViewBindingAdapter.setText(this.splitTime, durationFormatterElapsedTimeItemSplitTimeHUNDREDTHSTrue);
        }

        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.splitNumber, itemSplitNumberString);
        }
    }

    public static ListItemSimpleSplitBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Without a component, each overload falls back to the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleSplitBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding from the root's layout tag.
        return DataBindingUtil.<ListItemSimpleSplitBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_simple_split, root, attachToRoot, bindingComponent);
    }

    public static ListItemSimpleSplitBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleSplitBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent and not attached, then checked and wrapped by
        // bind.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_split, null, false), bindingComponent);
    }

    public static ListItemSimpleSplitBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemSimpleSplitBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag "layout/list_item_simple_split_0". Any other tag, or none,
        // throws instead of binding the wrong views.
        if (!"layout/list_item_simple_split_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleSplitBinding(bindingComponent, view);
    }
}
