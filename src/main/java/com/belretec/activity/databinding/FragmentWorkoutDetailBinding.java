/*
 * Binds a workout-detail screen's views to a formatter, a workout, a workout helper and a history
 * navigator, and keeps them in step using a bit set of dirty flags. Each setter records its bit
 * and asks for a rebind. executeBindings later takes and clears the bits under a lock, recomputes
 * only the display values whose inputs changed, and pushes them to the views. The constructor maps
 * the inflated layout and calls invalidateAll, so the first pass fills every view. The static
 * inflate and bind methods create instances, and bind rejects any view whose tag does not mark
 * this layout.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.operations.WorkoutHelper;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.widgets.AdoRecyclerView;
import com.belretec.activity.widgets.BindingAdapters;
import com.belretec.activity.widgets.HistoryNavigator;

import me.grantland.widget.AutofitTextView;

public class FragmentWorkoutDetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by resource id rather than by binding tag, mapped to their slots in the bindings
     * array (21 to 24); these four get no tag clearing in the constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.stepsBadge, 21);
        sViewsWithIds.put(R.id.distanceBadge, 22);
        sViewsWithIds.put(R.id.energyBadge, 23);
        sViewsWithIds.put(R.id.adoRecyclerView, 24);
    }
    // views
    public final AdoRecyclerView adoRecyclerView;
    public final AutofitTextView distanceBadge;
    private final TextView distanceText;
    private final TextView distanceUnitsText;
    public final LinearLayout mainLayout;
    public final AutofitTextView energyBadge;
    private final TextView energyText;
    private final ImageView chronoOnlyIcon1;
    private final ImageView chronoOnlyIcon2;
    private final TextView chronoOnlyText1;
    private final TextView chronoOnlyText2;
    private final TextView chronoOnlyText3;
    private final AutofitTextView chronoOnlyTitle;
    public final ImageView nextButton;
    public final ImageView prevButton;
    public final TextView stepsBadge;
    private final TextView stepsText;
    private final TextView elapsedTimeText;
    private final TextView paceUnitsText;
    private final TextView paceText;
    private final TextView lapsRepsLabel;
    private final TextView splitsCount;
    public final LinearLayout titleLayout;
    public final TextView workoutName;
    public final TextView workoutTimeDate;
    /**
     * Bound inputs, read only as local snapshots at the start of executeBindings, so a setter
     * called mid-pass takes effect on the next pass.
     */
    private HistoryNavigator mNavigator;
    /**
     * Click listener wrappers, created on first use and then reused by pointing them at the
     * current navigator, so rebinding does not allocate new listeners.
     */
    private OnClickListenerImpl mNavigatorOnNextClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mNavigatorOnPrevClickedAndroidViewViewOnClickListener;
    private Workout mWorkout;
    private WorkoutType mWorkoutType;
    private Formatter mFormatter;
    private WorkoutHelper mHelper;
    /**
     * Bits: 0x1 formatter, 0x2 workout, 0x4 helper, 0x10 navigator, 0x20 full refresh. Starting at
     * -1 keeps hasPendingBindings true until the first pass clears it.
     */
    private long mDirtyFlags = -1L;

    /**
     * The 0 passed to super means no observable fields are tracked, which is why onFieldChange
     * always returns false.
     */
    public FragmentWorkoutDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Walks the layout into 25 slots, filling them from binding tags and from sViewsWithIds;
        // slot 0 is the root layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
        this.adoRecyclerView = (AdoRecyclerView) bindings[24];
        this.distanceBadge = (AutofitTextView) bindings[22];
        this.energyBadge = (AutofitTextView) bindings[23];
        this.mainLayout = (LinearLayout) bindings[0];
        // Clears the binding tag once the view has been captured, so the view's own tag is free
        // for other use.
        this.mainLayout.setTag(null);
        this.stepsText = (TextView) bindings[10];
        this.stepsText.setTag(null);
        this.distanceText = (TextView) bindings[11];
        this.distanceText.setTag(null);
        this.distanceUnitsText = (TextView) bindings[12];
        this.distanceUnitsText.setTag(null);
        this.energyText = (TextView) bindings[13];
        this.energyText.setTag(null);
        this.chronoOnlyTitle = (AutofitTextView) bindings[15];
        this.chronoOnlyTitle.setTag(null);
        this.chronoOnlyText1 = (TextView) bindings[16];
        this.chronoOnlyText1.setTag(null);
        this.chronoOnlyText2 = (TextView) bindings[17];
        this.chronoOnlyText2.setTag(null);
        this.chronoOnlyText3 = (TextView) bindings[18];
        this.chronoOnlyText3.setTag(null);
        this.chronoOnlyIcon1 = (ImageView) bindings[19];
        this.chronoOnlyIcon1.setTag(null);
        this.chronoOnlyIcon2 = (ImageView) bindings[20];
        this.chronoOnlyIcon2.setTag(null);
        this.lapsRepsLabel = (TextView) bindings[5];
        this.lapsRepsLabel.setTag(null);
        this.splitsCount = (TextView) bindings[6];
        this.splitsCount.setTag(null);
        this.elapsedTimeText = (TextView) bindings[7];
        this.elapsedTimeText.setTag(null);
        this.paceText = (TextView) bindings[8];
        this.paceText.setTag(null);
        this.paceUnitsText = (TextView) bindings[9];
        this.paceUnitsText.setTag(null);
        this.nextButton = (ImageView) bindings[4];
        this.nextButton.setTag(null);
        this.prevButton = (ImageView) bindings[1];
        this.prevButton.setTag(null);
        this.stepsBadge = (TextView) bindings[21];
        this.titleLayout = (LinearLayout) bindings[14];
        this.titleLayout.setTag(null);
        this.workoutName = (TextView) bindings[2];
        this.workoutName.setTag(null);
        this.workoutTimeDate = (TextView) bindings[3];
        this.workoutTimeDate.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills every view rather than only
        // the ones a setter touched.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns 0x20 instead of OR-ing it in, since 0x20 is part of every mask tested in
        // executeBindings and so already forces every block to run.
        synchronized(this) {
                mDirtyFlags = 0x20L;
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
        // Routes each known variable id to its setter; unknown ids leave the state untouched and
        // return false, so the caller can tell the variable does not belong to this layout.
        boolean variableSet = true;
            if (31 == variableId) {
                setFormatter((Formatter) variable);
            }
            else if (93 == variableId) {
                setWorkout((Workout) variable);
            }
            else if (94 == variableId) {
                setWorkoutType((WorkoutType) variable);
            }
            else if (39 == variableId) {
                setHelper((WorkoutHelper) variable);
            }
            else if (54 == variableId) {
                setNavigator((HistoryNavigator) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setFormatter(Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized(this) {
            // Sets the bit under the same lock that executeBindings uses to read and clear the
            // flags, so a change made during a pass is not lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    public Formatter getFormatter() {
        return mFormatter;
    }
    /**
     * Marks bit 0x2, which touches every block that depends on the workout: visibility, laps or
     * reps, split count, every dimension text, and the title.
     */
    public void setWorkout(Workout Workout) {
        this.mWorkout = Workout;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(93);
        super.requestRebind();
    }
    public Workout getWorkout() {
        return mWorkout;
    }
    /**
     * Bit 0x4 is tested only in the 0x26 mask, so a new helper recomputes the workout name and
     * nothing else.
     */
    public void setHelper(WorkoutHelper Helper) {
        this.mHelper = Helper;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }
    public WorkoutHelper getHelper() {
        return mHelper;
    }
    /**
     * Stores the value only: it sets no dirty bit and requests no rebind, and executeBindings
     * takes the type from the workout instead.
     */
    public void setWorkoutType(WorkoutType WorkoutType) {
        this.mWorkoutType = WorkoutType;
    }
    public WorkoutType getWorkoutType() {
        return mWorkoutType;
    }
    /**
     * Bit 0x10 is part only of the 0x30 mask, which drives the two arrow buttons' tint and click
     * listeners.
     */
    public void setNavigator(HistoryNavigator Navigator) {
        this.mNavigator = Navigator;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }
    public HistoryNavigator getNavigator() {
        return mNavigator;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so changes inside a bound object reach the views only when its
        // setter is called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the bits and clears them atomically, so this pass works from a fixed
        // set while new setter calls start a fresh set.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Formatter formatter = mFormatter;
        Workout workout = mWorkout;
        WorkoutHelper helper = mHelper;
        HistoryNavigator navigator = mNavigator;
        Double pace = null;
        long totalTime = 0;
        CanonicalTime startTime = null;
        CharSequence paceUnitsLabel = null;
        CharSequence dateTimeShortMWorkoutStartTime = null;
        String rtnValWorkoutNameAndroidIntLabelLaps = null;
        int rtnValVisibilityMWorkoutType = 0;
        WorkoutType workoutType = null;
        String name = null;
        int numberSplits = 0;
        CharSequence rtnValWorkoutTitle = null;
        boolean hasNamedWorkoutMName = false;
        CharSequence distanceUnitsLabel = null;
        int rtnValVisibilityHasNamedWorkout = 0;
        int valueInt = 0;
        boolean isChrono = false;
        CharSequence elapsedTimeMWorkoutTotalTime = null;
        CharSequence energyMWorkoutLiteralEnergy = null;
        CharSequence stepsMWorkoutLiteralSteps = null;
        int valueColor = 0;
        boolean mNavigatorIsPrevAvailable = false;
        CharSequence distanceMWorkoutLiteral = null;
        CharSequence paceFormatterPaceMWorkoutPaceSecondsTrue = null;
        View.OnClickListener nextClickListener = null;
        boolean mNavigatorIsNextAvailable = false;
        View.OnClickListener prevClickListener = null;
        String StringValueOfMWorkoutNumberSplits = null;

        // Runs for a formatter change or a full refresh: 0x21 is 0x1 | 0x20. For example, after
        // setWorkout alone the flags are 0x2, 0x2 & 0x21 is 0, and the units labels are left as
        // they were.
        if ((dirtyFlags & 0x21L) != 0) {
                if (formatter != null) {
                    // read formatter.paceUnits
                    paceUnitsLabel = formatter.getPaceUnitsLabel();
                    // read formatter.units(ActivityDimension.DISTANCE)
                    distanceUnitsLabel = formatter.getUnitsLabel(ActivityDimension.DISTANCE);
                }
        }
        // With a null workout the defaults stay: the type is null, so isChrono is false, the name
        // is null, so the time and date are hidden, and the split count becomes "0".
        if ((dirtyFlags & 0x22L) != 0) {
                if (workout != null) {
                    // read workout.workoutType
                    workoutType = workout.getWorkoutType();
                    // read workout.name
                    name = workout.getWorkoutName();
                    // read workout.numberSplits
                    numberSplits = workout.getNumberSplits();
                }


                // read (workout.workoutType == WorkoutType.CHRONO)
                isChrono = (workoutType) == (WorkoutType.CHRONO);
                // read (workout.name != null)
                hasNamedWorkoutMName = (name) != (null);
                // read Integer.toString(workout.numberSplits)
                StringValueOfMWorkoutNumberSplits = Integer.toString(numberSplits);
            // These extra bits go only into the local copy and are discarded at the end of the
            // pass.
            if ((dirtyFlags & 0x22L) != 0) {
                if(isChrono) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x1000L;
                }
            }
            if ((dirtyFlags & 0x22L) != 0) {
                if(hasNamedWorkoutMName) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
                // read isChrono ? @string/label_laps : @string/label_reps
                rtnValWorkoutNameAndroidIntLabelLaps = ((isChrono) ? (lapsRepsLabel.getResources().getString(R.string.label_laps)) : (lapsRepsLabel.getResources().getString(R.string.label_reps)));
                // read isChrono ? View.VISIBLE : View.GONE
                rtnValVisibilityMWorkoutType = ((isChrono) ? (View.VISIBLE) : (View.GONE));
                // read hasNamedWorkout ? View.VISIBLE : View.GONE
                rtnValVisibilityHasNamedWorkout = ((hasNamedWorkoutMName) ? (View.VISIBLE) : (View.GONE));
        }
        // The 0x23 mask covers a change to either the formatter or the workout. If the formatter
        // is null, every text computed here stays null and is cleared from its view below.
        if ((dirtyFlags & 0x23L) != 0) {
                if (formatter != null) {
                    // read formatter.dimension(ActivityDimension.ENERGY, workout, false)
                    energyMWorkoutLiteralEnergy = formatter.dimension(ActivityDimension.ENERGY, workout, false);
                    // read formatter.dimension(ActivityDimension.DISTANCE, workout, false)
                    distanceMWorkoutLiteral = formatter.dimension(ActivityDimension.DISTANCE, workout, false);
                    // read formatter.dimension(ActivityDimension.STEPS, workout, false)
                    stepsMWorkoutLiteralSteps = formatter.dimension(ActivityDimension.STEPS, workout, false);
                }
                // Read only when the workout is present; otherwise startTime and pace stay null
                // and totalTime stays 0 before they are handed to the formatter.
                if (workout != null) {
                    // read workout.startTime
                    startTime = workout.getStartTime();
                    // read workout.pace
                    pace = workout.getPace();
                    // read workout.totalTime
                    totalTime = workout.getTotalTime();
                }
                // Pace is shown to whole seconds and elapsed time to hundredths of a second.
                if (formatter != null) {
                    // read formatter.dateTimeShort(workout.startTime)
                    dateTimeShortMWorkoutStartTime = formatter.dateTimeShort(startTime);
                    // read formatter.pace(workout.pace, TimePrecision.SECONDS, true)
                    paceFormatterPaceMWorkoutPaceSecondsTrue = formatter.pace(pace, Formatter.TimePrecision.SECONDS, true);
                    // read formatter.elapsedTime(workout.totalTime, TimePrecision.HUNDREDTHS, true)
                    elapsedTimeMWorkoutTotalTime = formatter.elapsedTime(totalTime, Formatter.TimePrecision.HUNDREDTHS, true);
                }
        }
        // The title needs both the helper and the workout, hence 0x26 (0x2 | 0x4 | 0x20). With no
        // helper the title text is cleared.
        if ((dirtyFlags & 0x26L) != 0) {
                if (helper != null) {
                    // read helper.getWorkoutName(workout)
                    rtnValWorkoutTitle = helper.getWorkoutName(workout);
                }
        }
        // With a null navigator both listeners stay null, which removes any earlier click
        // handlers, and both availability flags stay false, so both arrows get the disabled tint.
        if ((dirtyFlags & 0x30L) != 0) {
                if (navigator != null) {
                    // read navigator.onNextClicked
                    nextClickListener = ((mNavigatorOnNextClickedAndroidViewViewOnClickListener == null) ? (mNavigatorOnNextClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mNavigatorOnNextClickedAndroidViewViewOnClickListener).setValue(navigator);
                    // read navigator.onPrevClicked
                    prevClickListener = ((mNavigatorOnPrevClickedAndroidViewViewOnClickListener == null) ? (mNavigatorOnPrevClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mNavigatorOnPrevClickedAndroidViewViewOnClickListener).setValue(navigator);
                    // read navigator.prevAvailable
                    mNavigatorIsPrevAvailable = navigator.isPrevAvailable();
                    // read navigator.nextAvailable
                    mNavigatorIsNextAvailable = navigator.isNextAvailable();
                }
            // These bits also go only into the local copy, like those set for the workout above.
            if ((dirtyFlags & 0x30L) != 0) {
                if(mNavigatorIsPrevAvailable) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            if ((dirtyFlags & 0x30L) != 0) {
                if(mNavigatorIsNextAvailable) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
                // read prevAvailable ? @color/button_symbol_dark_enabled : @color/button_symbol_dark_disabled
                valueColor = ((mNavigatorIsPrevAvailable) ? (getColorFromResource(prevButton, R.color.button_symbol_dark_enabled)) : (getColorFromResource(prevButton, R.color.button_symbol_dark_disabled)));
                // read nextAvailable ? @color/button_symbol_dark_enabled : @color/button_symbol_dark_disabled
                valueInt = ((mNavigatorIsNextAvailable) ? (getColorFromResource(nextButton, R.color.button_symbol_dark_enabled)) : (getColorFromResource(nextButton, R.color.button_symbol_dark_disabled)));
        }
        // The chrono-only icons, texts, title and the title layout appear only for CHRONO
        // workouts, and the start time and date appear only when the workout has a name.
        if ((dirtyFlags & 0x22L) != 0) {
            this.chronoOnlyIcon1.setVisibility(rtnValVisibilityMWorkoutType);
            this.chronoOnlyIcon2.setVisibility(rtnValVisibilityMWorkoutType);
            this.chronoOnlyText1.setVisibility(rtnValVisibilityMWorkoutType);
            this.chronoOnlyText2.setVisibility(rtnValVisibilityMWorkoutType);
            this.chronoOnlyText3.setVisibility(rtnValVisibilityMWorkoutType);
            this.chronoOnlyTitle.setVisibility(rtnValVisibilityMWorkoutType);
            this.titleLayout.setVisibility(rtnValVisibilityMWorkoutType);
            this.workoutTimeDate.setVisibility(rtnValVisibilityHasNamedWorkout);
        }
        // Tint and listener change together, so an arrow's colour always matches the navigator
        // state it was bound with.
        if ((dirtyFlags & 0x30L) != 0) {
            BindingAdapters.setTint(this.nextButton, valueInt);
            this.nextButton.setOnClickListener(nextClickListener);
            BindingAdapters.setTint(this.prevButton, valueColor);
            this.prevButton.setOnClickListener(prevClickListener);
        }
        // Writes the texts computed under the same 0x23 mask, so a null formatter or workout
        // clears them rather than leaving stale values.
        if ((dirtyFlags & 0x23L) != 0) {
            TextViewBindingAdapter.setText(this.distanceText, distanceMWorkoutLiteral);
            TextViewBindingAdapter.setText(this.elapsedTimeText, elapsedTimeMWorkoutTotalTime);
            TextViewBindingAdapter.setText(this.energyText, energyMWorkoutLiteralEnergy);
            TextViewBindingAdapter.setText(this.paceText, paceFormatterPaceMWorkoutPaceSecondsTrue);
            TextViewBindingAdapter.setText(this.stepsText, stepsMWorkoutLiteralSteps);
            TextViewBindingAdapter.setText(this.workoutTimeDate, dateTimeShortMWorkoutStartTime);
        }
        // Units labels depend only on the formatter, so a change of workout leaves them alone.
        if ((dirtyFlags & 0x21L) != 0) {
            TextViewBindingAdapter.setText(this.distanceUnitsText, distanceUnitsLabel);
            TextViewBindingAdapter.setText(this.paceUnitsText, paceUnitsLabel);
        }
        // Shows "laps" or "reps" by workout type, beside the split count that was turned into a
        // string above.
        if ((dirtyFlags & 0x22L) != 0) {
            TextViewBindingAdapter.setText(this.lapsRepsLabel, rtnValWorkoutNameAndroidIntLabelLaps);
            TextViewBindingAdapter.setText(this.splitsCount, StringValueOfMWorkoutNumberSplits);
        }
        // The workout name comes from the helper rather than straight from the workout, so it can
        // show a title even when the workout has no name of its own.
        if ((dirtyFlags & 0x26L) != 0) {
            TextViewBindingAdapter.setText(this.workoutName, rtnValWorkoutTitle);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener{
        private HistoryNavigator value;
        /**
         * Returns null for a null navigator, so the caller binds no listener instead of one that
         * would call a null navigator.
         */
        public OnClickListenerImpl setValue(HistoryNavigator value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Forwards the click, with its view, to the navigator held at the last bind.
            this.value.onNextClicked(arg0);
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, but forwards clicks to onPrevClicked for the previous
     * button.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener{
        private HistoryNavigator value;
        public OnClickListenerImpl1 setValue(HistoryNavigator value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onPrevClicked(arg0);
        }
    }

    /**
     * Inflates through DataBindingUtil with the default component, attaching to root when
     * attachToRoot is true.
     */
    public static FragmentWorkoutDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentWorkoutDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentWorkoutDetailBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_workout_detail, root, attachToRoot, bindingComponent);
    }
    public static FragmentWorkoutDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and then binds the result, so the new view's layout parameters are
     * not taken from any container.
     */
    public static FragmentWorkoutDetailBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_workout_detail, null, false), bindingComponent);
    }
    public static FragmentWorkoutDetailBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentWorkoutDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's binding tag; any other view, including one with no
        // tag, fails here before any field is mapped.
        if (!"layout/fragment_workout_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentWorkoutDetailBinding(bindingComponent, view);
    }
}
