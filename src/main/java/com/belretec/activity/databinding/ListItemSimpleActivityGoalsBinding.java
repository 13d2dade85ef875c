/*
 * Binds one activity-goals list row, where an ActivityGoals item and a Formatter together give the
 * text for five goal amounts and two dates. The item and formatter setters store the value, set a
 * dirty bit and request a rebind. When the item, the formatter or a full invalidation is pending,
 * executeBindings takes a snapshot of the bits, clears them and then reformats and sets all seven
 * text views. The AdoRecyclerView variable is only held and returned. The static inflate and bind
 * methods build or check the row view and then run the constructor, which maps nine view slots and
 * marks everything dirty.
 */
package com.belretec.activity.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.widgets.AdoRecyclerView;

public class ListItemSimpleActivityGoalsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Registers the image view by its id at slot 8. It is reached by id and not by a binding tag,
     * so the constructor leaves its tag alone.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(com.belretec.activity.R.id.image, 8);
    }
    // views
    public final android.widget.TextView distance;
    public final android.widget.TextView effectDate;
    public final android.widget.TextView energy;
    public final android.widget.ImageView image;
    public final android.widget.TextView lastDate;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView sleepEfficiency;
    public final android.widget.TextView sleepTime;
    public final android.widget.TextView steps;
    // variables
    private ActivityGoals mItem;
    private AdoRecyclerView mAdoList;
    private com.belretec.activity.format.Formatter mFormatter;
    /**
     * Bits of pending work are 0x1 for the item, 0x4 for the formatter and 0x8 for full
     * invalidation, with no bit for the list. Starting at -1 sets them all.
     */
    private long mDirtyFlags = -1;

    public ListItemSimpleActivityGoalsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The nine slots are 0 root, 1 effective date, 2 last date, 3 steps, 4 distance, 5 energy,
        // 6 sleep time, 7 sleep efficiency and 8 image.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.distance = (android.widget.TextView) bindings[4];
        this.distance.setTag(null);
        this.effectDate = (android.widget.TextView) bindings[1];
        this.effectDate.setTag(null);
        this.energy = (android.widget.TextView) bindings[5];
        this.energy.setTag(null);
        this.image = (android.widget.ImageView) bindings[8];
        this.lastDate = (android.widget.TextView) bindings[2];
        this.lastDate.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.sleepEfficiency = (android.widget.TextView) bindings[7];
        this.sleepEfficiency.setTag(null);
        this.sleepTime = (android.widget.TextView) bindings[6];
        this.sleepTime.setTag(null);
        this.steps = (android.widget.TextView) bindings[3];
        this.steps.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The 0x8 bit lies inside the 0xd mask that guards every block of executeBindings,
                // so all seven texts are rebuilt.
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
        // Dispatches by binding id, and unknown ids return false. The list id is accepted and
        // stored, but it changes no view.
        switch(variableId) {
            case 31 :
                setFormatter((com.belretec.activity.format.Formatter) variable);
                return true;
            case 46 :
                setItem((ActivityGoals) variable);
                return true;
            case 1 :
                setAdoList((AdoRecyclerView) variable);
                return true;
        }
        return false;
    }

    public void setItem(ActivityGoals Item) {
            this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 falls inside the 0xd mask, so a new item reformats all amounts and dates.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public ActivityGoals getItem() {
        return mItem;
    }
    public void setAdoList(AdoRecyclerView AdoList) {
            // Only stores the list. It sets no dirty bit and requests no rebind, because
            // executeBindings never reads it.
            this.mAdoList = AdoList;
    }
    public AdoRecyclerView getAdoList() {
        return mAdoList;
    }
    public void setFormatter(com.belretec.activity.format.Formatter Formatter) {
            this.mFormatter = Formatter;
        synchronized(this) {
            // Bit 0x4 falls inside the 0xd mask, so a new formatter reformats every amount and
            // date with the current item.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence distanceAmount = null;
        com.belretec.activity.time.CanonicalDate itemEffectiveDate = null;
        java.lang.CharSequence stepsAmount = null;
        java.lang.CharSequence sleepTimeAmount = null;
        com.belretec.activity.time.CanonicalDate itemLastDate = null;
        java.lang.CharSequence effectDateAmount = null;
        java.lang.CharSequence lastDateAmount = null;
        java.lang.CharSequence sleepEfficiencyAmount = null;
        ActivityGoals item = mItem;
        java.lang.CharSequence energyAmount = null;
        com.belretec.activity.format.Formatter formatter = mFormatter;

        // 0xd is 0x1|0x4|0x8, meaning an item change, a formatter change or a full invalidation.
        // For example, the snapshot 0x4 left by setFormatter gives 0x4 & 0xd = 0x4, so every block
        // runs.
        if ((dirtyFlags & 0xdL) != 0) {

                // Dates are read only when an item exists. Otherwise they stay null, and if a
                // formatter is set they are still passed to dateShort below.
                if (item != null) {
                    // read item.effectiveDate
                    itemEffectiveDate = item.getEffectiveDate();
                    // read item.lastDate
                    itemLastDate = item.getLastDate();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

                // Without a formatter every text stays null and the views are cleared, even when
                // an item is present. The item may be null here and goes to dimension as it
                // stands. Only the sleep efficiency call passes true as the third argument; the
                // other four pass false.
                if (formatter != null) {
                    // read formatter.dimension(DISTANCE, item)
                    distanceAmount = formatter.dimension(com.belretec.activity.data.ActivityDimension.DISTANCE, item, false);
                    // read formatter.dimension(STEPS, item)
                    stepsAmount = formatter.dimension(com.belretec.activity.data.ActivityDimension.STEPS, item, false);
                    // read formatter.dimension(SLEEP_TIME, item)
                    sleepTimeAmount = formatter.dimension(com.belretec.activity.data.ActivityDimension.SLEEP_TIME, item, false);
                    // read formatter.dimension(SLEEP_EFFICIENCY, item)
                    sleepEfficiencyAmount = formatter.dimension(com.belretec.activity.data.ActivityDimension.SLEEP_EFFICIENCY, item, true);
                    // read formatter.dimension(ENERGY, item)
                    energyAmount = formatter.dimension(com.belretec.activity.data.ActivityDimension.ENERGY, item, false);
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

                // Date formatting also needs the formatter. It uses the dates read in the item
                // block above, which ran under the same mask.
                if (formatter != null) {
                    // read formatter.dateShort(item.effectiveDate)
                    effectDateAmount = formatter.dateShort(itemEffectiveDate);
                    // read formatter.dateShort(item.lastDate)
                    lastDateAmount = formatter.dateShort(itemLastDate);
                }
        }
        // The five amount views are set together, and a null value leaves a view with empty text.
        if ((dirtyFlags & 0xdL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.distance, distanceAmount);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.energy, energyAmount);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sleepEfficiency, sleepEfficiencyAmount);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sleepTime, sleepTimeAmount);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.steps, stepsAmount);
        }
        // The two date views are refreshed under the same mask, so they always change together
        // with the amounts.
        if ((dirtyFlags & 0xdL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.effectDate, effectDateAmount);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.lastDate, lastDateAmount);
        }
    }
    // Methods for binding from resource
    public static ListItemSimpleActivityGoalsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Each overload without a component fills in DataBindingUtil's default component and
        // delegates.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSimpleActivityGoalsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // The layout id comes from com.belretec.connected.R, not from an R class in this binding's
        // package.
        return android.databinding.DataBindingUtil.<ListItemSimpleActivityGoalsBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_simple_activity_goals, root, attachToRoot, bindingComponent);
    }
    public static ListItemSimpleActivityGoalsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSimpleActivityGoalsBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks and binds the view through
        // bind.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_activity_goals, null, false), bindingComponent);
    }
    public static ListItemSimpleActivityGoalsBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemSimpleActivityGoalsBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects a view whose tag does not name this layout, so the nine slot indexes are never
        // applied to a different view tree.
        if (!"layout/list_item_simple_activity_goals_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleActivityGoalsBinding(bindingComponent, view);
    }
}
