/*
 * Binds one workout list row: the Workout item and Formatter are stored by their setters, and each
 * setter marks a dirty bit and asks for a rebind. executeBindings later reads a snapshot of those
 * bits to decide which views to refresh. A new item refreshes the name, the icon and which of the
 * two start-time views is shown, while an item or formatter change refreshes the formatted
 * distance, duration, energy, steps and start time. The constructor maps the nine views and
 * schedules a full first pass, and the static inflate and bind methods accept only a view carrying
 * this layout's tag.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalTime;

import me.grantland.widget.AutofitTextView;

public class ListItemSimpleWorkoutBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final TextView distance;
    @NonNull
    public final AutofitTextView duration;
    @NonNull
    public final TextView energy;
    @NonNull
    public final ImageView image;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView startTime;
    @NonNull
    public final TextView startTimeBold;
    @NonNull
    public final TextView steps;
    @NonNull
    public final TextView workoutName;
    // variables
    @Nullable
    private Formatter mFormatter;
    @Nullable
    private Workout mItem;
    @Nullable
    private Float mReveal;
    /**
     * Bit flags of pending work: 0x1 means the item changed, 0x2 the formatter changed and 0x8 a
     * full invalidate. The field starts at -1 (all bits set), and the constructor's call to
     * invalidateAll replaces that with 0x8.
     */
    private long mDirtyFlags = -1L;

    public ListItemSimpleWorkoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Collects the layout's nine views by binding index, 0 to 8, which the casts below depend
        // on. Each view's tag is then cleared, and setRootTag records this binding on the root
        // view.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.distance = (TextView) bindings[7];
        this.distance.setTag(null);
        this.duration = (AutofitTextView) bindings[5];
        this.duration.setTag(null);
        this.energy = (TextView) bindings[8];
        this.energy.setTag(null);
        this.image = (ImageView) bindings[1];
        this.image.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.startTime = (TextView) bindings[3];
        this.startTime.setTag(null);
        this.startTimeBold = (TextView) bindings[4];
        this.startTimeBold.setTag(null);
        this.steps = (TextView) bindings[6];
        this.steps.setTag(null);
        this.workoutName = (TextView) bindings[2];
        this.workoutName.setTag(null);
        setRootTag(root);
        // Schedules a first pass so the views are filled even if no setter is ever called.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x8 alone passes both the 0xb and 0x9 masks in
                // executeBindings, so every view is refreshed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set, whether from invalidateAll or a setter, means the views are stale
            // until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            switch (variableId) {
            case 46 :
                setItem((Workout) variable);
                break;
            case 31 :
                setFormatter((Formatter) variable);
                break;
            case 65 :
                setReveal((Float) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    /**
     * Sets bit 0x1, which both masks in executeBindings include, so a new item refreshes every
     * bound view.
     */
    public void setItem(@Nullable Workout Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Nullable
    public Workout getItem() {
        return mItem;
    }
    /**
     * Sets bit 0x2, which only the 0xb mask includes, so a new formatter re-formats the text
     * values but leaves the name, icon and visibilities as they were. For example, 0x2 & 0x9 = 0,
     * so that block is skipped.
     */
    public void setFormatter(@Nullable Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    @Nullable
    public Formatter getFormatter() {
        return mFormatter;
    }
    // The reveal value is stored but not bound to any view
    public void setReveal(@Nullable Float Reveal) {
        this.mReveal = Reveal;
    }
    @Nullable
    public Float getReveal() {
        return mReveal;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default :
                return false;
        }
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a setter that runs during this pass marks
        // new bits for the next pass instead of having them wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Formatter formatter = mFormatter;
        CharSequence formatterDistance = null;
        CharSequence formatterEnergy = null;
        Workout item = mItem;
        Drawable workoutTypeIcon = null;
        int workoutNameVisibility = 0;
        int startTimeBoldVisibility = 0;
        boolean itemWorkoutTypeIsChrono = false;
        WorkoutType itemWorkoutType = null;
        boolean itemWorkoutNameIsNull = false;
        CharSequence formatterSteps = null;
        CharSequence formatterDuration = null;
        CanonicalTime workoutStartTime = null;
        CharSequence formatterDateTimeShortWorkoutStartTime = null;
        String itemWorkoutName = null;
        long workoutTotalTime = 0;

        // Mask 0xb covers item, formatter and full invalidate. Without a formatter every text
        // value stays null and the text views are cleared. With a formatter but no item, the
        // formatter is still called with a null item, a null start time and a total time of 0.
        if ((dirtyFlags & 0xbL) != 0) {

                if (formatter != null) {
                    // read formatter.dimension(ActivityDimension.ENERGY, item, false)
                    formatterEnergy = formatter.dimension(ActivityDimension.ENERGY, item, false);
                    // read formatter.dimension(ActivityDimension.STEPS, item, false)
                    formatterSteps = formatter.dimension(ActivityDimension.STEPS, item, false);
                    // read formatter.dimension(ActivityDimension.DISTANCE, item, false)
                    formatterDistance = formatter.dimension(ActivityDimension.DISTANCE, item, false);
                }
            if ((dirtyFlags & 0xbL) != 0) {
                    if (item != null) {
                        // read item.getStartTime()
                        workoutStartTime = item.getStartTime();
                        // read item.getTotalTime()
                        workoutTotalTime = item.getTotalTime();
                    }
                if (formatter != null) {
                    // read formatter.dateTimeShort(item.getStartTime())
                    formatterDateTimeShortWorkoutStartTime = formatter.dateTimeShort(workoutStartTime);
                    // read formatter.elapsedTime(item.getTotalTime(), Formatter.TimePrecision.HUNDREDTHS, true)
                    formatterDuration = formatter.elapsedTime(workoutTotalTime, Formatter.TimePrecision.HUNDREDTHS, true);
                }
            }
        }
        // Mask 0x9 covers item and full invalidate only. A null item yields a null name and a null
        // type, so the row is shown as an unnamed workout.
        if ((dirtyFlags & 0x9L) != 0) {

                if (item != null) {
                    // read item.getWorkoutName()
                    itemWorkoutName = item.getWorkoutName();
                    // read item.getWorkoutType()
                    itemWorkoutType = item.getWorkoutType();
                }

                // read item.getWorkoutName() == null
                itemWorkoutNameIsNull = (itemWorkoutName) == (null);
                // read WorkoutType.CHRONO.equals(item.getWorkoutType())
                itemWorkoutTypeIsChrono = WorkoutType.CHRONO.equals(itemWorkoutType);
            if ((dirtyFlags & 0x9L) != 0) {
                if(itemWorkoutNameIsNull) {
                        dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x9L) != 0) {
                if(itemWorkoutTypeIsChrono) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // read item.getWorkoutName() == null ? View.GONE : View.VISIBLE
                workoutNameVisibility = itemWorkoutNameIsNull? View.GONE : View.VISIBLE;
                // read item.getWorkoutName() == null ? View.VISIBLE : View.GONE
                startTimeBoldVisibility = itemWorkoutNameIsNull? View.VISIBLE : View.GONE;
                // read WorkoutType.CHRONO.equals(item.getWorkoutType()) ? getDrawableFromResource(image, R.drawable.ic_chrono_black_24dp) : getDrawableFromResource(image, R.drawable.ic_interval_black_24dp)
                workoutTypeIcon = itemWorkoutTypeIsChrono ? getDrawableFromResource(image, R.drawable.ic_chrono_black_24dp) : getDrawableFromResource(image, R.drawable.ic_interval_black_24dp);
        }

        // Example: a workout with a null name hides workoutName and the regular startTime and
        // shows startTimeBold. A named workout shows the name and startTime and hides
        // startTimeBold, so exactly one start-time view is visible.
        if ((dirtyFlags & 0x9L) != 0) {

            // The chrono drawable is used only when the type equals WorkoutType.CHRONO; any other
            // type, including null, gets the interval drawable.
            ImageViewBindingAdapter.setImageDrawable(this.image, workoutTypeIcon);
            // startTime takes the name's visibility, so the regular start time appears only beside
            // a name.
            this.startTime.setVisibility(workoutNameVisibility);
            this.startTimeBold.setVisibility(startTimeBoldVisibility);
            TextViewBindingAdapter.setText(this.workoutName, itemWorkoutName);
            this.workoutName.setVisibility(workoutNameVisibility);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            TextViewBindingAdapter.setText(this.distance, formatterDistance);
            TextViewBindingAdapter.setText(this.duration, formatterDuration);
            TextViewBindingAdapter.setText(this.energy, formatterEnergy);
            // Both start-time views receive the same formatted text, and the visibilities set
            // above decide which one is seen.
            TextViewBindingAdapter.setText(this.startTime, formatterDateTimeShortWorkoutStartTime);
            TextViewBindingAdapter.setText(this.startTimeBold, formatterDateTimeShortWorkoutStartTime);
            TextViewBindingAdapter.setText(this.steps, formatterSteps);
        }
    }
    @NonNull
    public static ListItemSimpleWorkoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListItemSimpleWorkoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ListItemSimpleWorkoutBinding>inflate(inflater, com.belretec.connected.R.layout.list_item_simple_workout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ListItemSimpleWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListItemSimpleWorkoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through bind, so the layout tag is checked here as
        // well.
        return bind(inflater.inflate(com.belretec.connected.R.layout.list_item_simple_workout, null, false), bindingComponent);
    }
    @NonNull
    public static ListItemSimpleWorkoutBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListItemSimpleWorkoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any view without exactly this tag makes bind throw a RuntimeException that includes the
        // tag it found, so a view from another layout is never cast to these fields.
        if (!"layout/list_item_simple_workout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSimpleWorkoutBinding(bindingComponent, view);
    }
}
