/*
 * Binds one workout row layout to a Workout item and a Formatter. setItem and setFormatter store
 * the value, set a dirty bit and request a rebind. executeBindings later reads and clears those
 * bits under the object lock to decide which views to refresh. Item changes drive the row's texts,
 * icon, background colour, checkbox and visibilities; formatter changes redo only the three
 * formatted texts; the full-rebind bit also attaches the checkbox listeners. Checkbox toggles flow
 * back into the item through setSelected, and the static inflate and bind factories build
 * instances only for a root carrying this layout's tag.
 */
package com.belretec.activity.databinding;

import android.view.View;

import com.belretec.activity.R;

/**
 * Implements the generated checked-change Listener so that mCallback1 can route checkbox events
 * into _internalCallbackOnCheckedChanged.
 */
public class ListItemWorkoutDetailBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnCheckedChangeListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding slots for views that have an id but no binding tag; slots 7 and 8
     * fill the last two of the nine entries that mapBindings builds.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.nameDurationLayout, 7);
        sViewsWithIds.put(R.id.expand_button, 8);
    }
    // views
    public final android.widget.TextView distance;
    public final me.grantland.widget.AutofitTextView duration;
    public final android.widget.ImageView expandButton;
    public final android.widget.ImageView icon;
    /**
     * Root layout of the row; its background colour is bound from item.deleted.
     */
    private final android.support.percent.PercentRelativeLayout mboundView0;
    public final android.widget.LinearLayout nameDurationLayout;
    public final android.widget.TextView startTime;
    public final android.support.v7.widget.AppCompatCheckBox workoutCheck;
    public final android.widget.TextView workoutName;
    // variables
    private com.belretec.activity.data.objects.Workout mItem;
    private com.belretec.activity.format.Formatter mFormatter;
    /**
     * Created once in the constructor with source id 1, and handed to the checkbox only when the
     * full-rebind bit is set.
     */
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback1;
    /**
     * Stored and returned by the accessors only; setting it marks nothing dirty and requests no
     * rebind.
     */
    private java.lang.Float mReveal;
    // listeners
    private android.databinding.InverseBindingListener workoutCheckCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: item.selected
            //         is item.setSelected((isSelected))

            // read workoutCheck.checked
            boolean isSelected = workoutCheck.isChecked();
            // read item
            com.belretec.activity.data.objects.Workout item = mItem;
            // item != null
            boolean itemJavaLangObjectNull = false;
            itemJavaLangObjectNull = (item != null);
            if (itemJavaLangObjectNull) {
                item.setSelected((isSelected));
            }
        }
    };
    // dirty bits: 0x1 item, 0x2 formatter, 0x8 full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ListItemWorkoutDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree and fills nine slots: tagged views by their tag index, and the
        // id-only views through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.distance = (android.widget.TextView) bindings[6];
        this.distance.setTag(null);
        this.duration = (me.grantland.widget.AutofitTextView) bindings[4];
        this.duration.setTag(null);
        // expandButton and nameDurationLayout are found only by id, so there is no binding tag to
        // clear, and executeBindings never writes to them.
        this.expandButton = (android.widget.ImageView) bindings[8];
        this.icon = (android.widget.ImageView) bindings[1];
        this.icon.setTag(null);
        this.mboundView0 = (android.support.percent.PercentRelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameDurationLayout = (android.widget.LinearLayout) bindings[7];
        this.startTime = (android.widget.TextView) bindings[5];
        this.startTime.setTag(null);
        this.workoutCheck = (android.support.v7.widget.AppCompatCheckBox) bindings[2];
        this.workoutCheck.setTag(null);
        this.workoutName = (android.widget.TextView) bindings[3];
        this.workoutName.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // listeners
        mCallback1 = new android.databinding.generated.callback.OnCheckedChangeListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR, drops any earlier item or formatter bits. That is harmless
                // because 0x8 alone passes every mask in executeBindings (0xb, 0x9 and 0x8), so
                // everything is recomputed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending for as long as any bit is set, including the all-ones start value.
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
            setItem((com.belretec.activity.data.objects.Workout) variable);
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

    public void setItem(com.belretec.activity.data.objects.Workout Item) {
        // The field is written outside the lock; the next executeBindings reads whichever item is
        // current when it runs.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        // Schedules executeBindings instead of running it now, so several setter calls before the
        // rebind share one pass.
        super.requestRebind();
    }
    public com.belretec.activity.data.objects.Workout getItem() {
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
        // Snapshot and clear under the lock. A setter that races with this method sets fresh bits
        // and triggers another rebind, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belretec.activity.data.objects.Workout item = mItem;
        com.belretec.activity.format.Formatter formatter = mFormatter;
        com.belretec.activity.time.CanonicalTime itemStartTime = null;
        long itemTotalTime = 0L;
        java.lang.String itemWorkoutName = null;
        boolean itemIsDeleted = false;
        boolean itemShowSelect = false;
        com.belretec.activity.data.WorkoutType itemWorkoutType = null;
        boolean itemIsSelected = false;
        java.lang.CharSequence formatterDimensionActivityDimensionDISTANCEItemBoolean = null;
        java.lang.CharSequence formatterTimeOfDayItemStartTime = null;
        java.lang.CharSequence formatterElapsedTimeLongValueTIMEPRECISIONHUNDREDTHSBoolean = null;
        int iconVisibility = 0;
        int workoutCheckVisibility = 0;
        int durationVisibility = 0;
        int workoutNameVisibility = 0;
        int colorCompatGetColorMboundView0CardviewLightBackgroundDeletedBackgrou = 0;
        android.graphics.drawable.Drawable iconDrawable = null;

        // 0xb is item|formatter|full. For example, after only setFormatter the flags are 0x2: the
        // formatted texts are rebuilt, but the 0x9 block below is skipped, so visibility, icon and
        // colour keep their last values.
        if ((dirtyFlags & 0xbL) != 0) {

            // A null item leaves the start time null and the total time 0, and those defaults
            // still go to the formatter below.
            if (item != null) {
                    // read item.startTime
                    itemStartTime = item.getStartTime();
                    // read item.totalTime
                    itemTotalTime = item.getTotalTime();
            }
            // Without a formatter all three text values stay null, and null is what gets set on
            // distance, duration and startTime.
            if (formatter != null) {
                    // read formatter.dimension(ActivityDimension.DISTANCE, item, false)
                    formatterDimensionActivityDimensionDISTANCEItemBoolean = formatter.dimension(com.belretec.activity.data.ActivityDimension.DISTANCE, item, false);
                    // read formatter.timeOfDay(item.startTime)
                    formatterTimeOfDayItemStartTime = formatter.timeOfDay(itemStartTime);
                    // read formatter.elapsedTime(item.totalTime, TimePrecision.HUNDREDTHS, true)
                    formatterElapsedTimeLongValueTIMEPRECISIONHUNDREDTHSBoolean = formatter.elapsedTime(itemTotalTime, com.belretec.activity.format.Formatter.TimePrecision.HUNDREDTHS, true);
            }
            // Item-dependent values. They run for flags 0x1 or 0x8, not for 0x2 alone.
            if ((dirtyFlags & 0x9L) != 0) {
                // With a null item every boolean stays false and the name and type stay null.
                // Traced below, that gives the light background, a visible icon, an invisible
                // checkbox, a visible duration, a hidden name, and the interval icon.
                if (item != null) {
                        // read item.workoutName
                        itemWorkoutName = item.getWorkoutName();
                        // read item.deleted
                        itemIsDeleted = item.isDeleted();
                        // read item.showSelect
                        itemShowSelect = item.isShowSelect();
                        // read item.workoutType
                        itemWorkoutType = item.getWorkoutType();
                        // read item.selected
                        itemIsSelected = item.isSelected();
                }
                // This and the similar ORs below only record which side of each choice was taken;
                // the view writes at the end test only the 0x1, 0x2 and 0x8 bits.
                if(itemIsDeleted) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
                if(itemShowSelect) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x4000L;
                }
                // item.workoutName == null
                boolean itemWorkoutNameJavaLangObjectNull = (itemWorkoutName == null);
                // read item.deleted ? deleted_background : cardview_light_background
                colorCompatGetColorMboundView0CardviewLightBackgroundDeletedBackgrou = ((itemIsDeleted) ? (getColorFromResource(mboundView0, R.color.deleted_background)) : (getColorFromResource(mboundView0, R.color.cardview_light_background)));
                // read item.showSelect ? INVISIBLE : VISIBLE
                iconVisibility = ((itemShowSelect) ? (View.INVISIBLE) : (View.VISIBLE));
                // read item.showSelect ? VISIBLE : INVISIBLE
                workoutCheckVisibility = ((itemShowSelect) ? (View.VISIBLE) : (View.INVISIBLE));
                // read WorkoutType.CHRONO.equals(item.workoutType)
                boolean propItemWorkoutTypeCHRONO = com.belretec.activity.data.WorkoutType.CHRONO.equals(itemWorkoutType);
                if(itemWorkoutNameJavaLangObjectNull) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                }
                if(propItemWorkoutTypeCHRONO) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
                // read item.workoutName == null ? VISIBLE : GONE
                durationVisibility = ((itemWorkoutNameJavaLangObjectNull) ? (View.VISIBLE) : (View.GONE));
                // read item.workoutName == null ? GONE : VISIBLE
                workoutNameVisibility = ((itemWorkoutNameJavaLangObjectNull) ? (View.GONE) : (View.VISIBLE));
                // read WorkoutType.CHRONO.equals(item.workoutType) ? ic_chrono_black_24dp : ic_interval_black_24dp
                iconDrawable = ((propItemWorkoutTypeCHRONO) ? (getDrawableFromResource(icon, R.drawable.ic_chrono_black_24dp)) : (getDrawableFromResource(icon, R.drawable.ic_interval_black_24dp)));
            }
        }
        // batch finished
        if ((dirtyFlags & 0xbL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.distance, formatterDimensionActivityDimensionDISTANCEItemBoolean);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.duration, formatterElapsedTimeLongValueTIMEPRECISIONHUNDREDTHSBoolean);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.startTime, formatterTimeOfDayItemStartTime);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.duration.setVisibility(durationVisibility);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, iconDrawable);
            this.icon.setVisibility(iconVisibility);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, android.databinding.adapters.Converters.convertColorToDrawable(colorCompatGetColorMboundView0CardviewLightBackgroundDeletedBackgrou));
            // Pushes item.selected into the checkbox; the listeners attached on a full rebind
            // carry user changes back the other way.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.workoutCheck, itemIsSelected);
            this.workoutCheck.setVisibility(workoutCheckVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.workoutName, itemWorkoutName);
            this.workoutName.setVisibility(workoutNameVisibility);
        }
        // Listeners don't depend on item or formatter, so they are attached only on a full rebind:
        // the first pass after construction or one after invalidateAll.
        if ((dirtyFlags & 0x8L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.workoutCheck, mCallback1, (android.databinding.InverseBindingListener)workoutCheckCheckedAttrChanged);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        com.belretec.activity.data.objects.Workout item = mItem;
        // item != null
        boolean itemJavaLangObjectNull = false;

        itemJavaLangObjectNull = (item != null);
        if (itemJavaLangObjectNull) {
            item.setSelected(callbackArg_1);
        }
    }
    public static ListItemWorkoutDetailBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemWorkoutDetailBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil picks the binding class for this layout resource; the cast holds as long
        // as that layout maps to this class.
        return (ListItemWorkoutDetailBinding)android.databinding.DataBindingUtil.<ListItemWorkoutDetailBinding>inflate(inflater, R.layout.list_item_workout_detail, root, attachToRoot, bindingComponent);
    }
    public static ListItemWorkoutDetailBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemWorkoutDetailBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then validates the root tag and binds it.
        return bind(inflater.inflate(R.layout.list_item_workout_detail, null, false), bindingComponent);
    }
    public static ListItemWorkoutDetailBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemWorkoutDetailBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted. Any other view, including one with a
        // null tag, throws RuntimeException instead of being bound to the wrong layout.
        if (!"layout/list_item_workout_detail_0".equals(view.getTag())) {
            throw new java.lang.RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemWorkoutDetailBinding(bindingComponent, view);
    }
}
