/*
 * Binds a daily activity summary card by pushing four variables (a formatter, an expand-click
 * handler, a feature binder and an activity summary) into a date label and five dimension
 * performance views. Each setter stores its value, ORs one bit into mDirtyFlags under the instance
 * lock and asks for a rebind. executeBindings later takes and clears those bits and touches only
 * the views whose inputs changed. The feature binder decides which dimensions are shown, and the
 * formatter and summary together build the card's date text. Instances come from the static
 * inflate and bind factories, and bind checks the root view's tag before constructing.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.connected.R;

public class CardDailyActivitySummaryBinding extends android.databinding.ViewDataBinding  {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that carry an id but no binding expression are mapped to fixed slots in the bindings
     * array.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The card and dimensions layout take slots 11 and 12, after the tagged views in slots 0
        // to 10.
        sViewsWithIds.put(R.id.card, 11);
        sViewsWithIds.put(R.id.dimensions_layout, 12);
    }
    // views
    public final android.support.v7.widget.CardView card;
    public final android.widget.TextView cardDate;
    public final android.widget.LinearLayout dimensionsLayout;
    /**
     * The root view of the layout sits at slot 0 of the bindings array.
     */
    private final com.belretec.connected.widgets.AutoSizingFrameLayout sizingLayout;
    private final android.widget.FrameLayout distanceContainer;
    private final android.widget.FrameLayout energyContainer;
    private final android.widget.FrameLayout sleepTimeContainer;
    private final android.widget.FrameLayout workoutTimeContainer;
    public final com.belretec.activity.widgets.DimensionPerformanceView performanceViewDistance;
    public final com.belretec.activity.widgets.DimensionPerformanceView performanceViewEnergy;
    public final com.belretec.activity.widgets.DimensionPerformanceView performanceViewSleepTime;
    public final com.belretec.activity.widgets.DimensionPerformanceView performanceViewSteps;
    public final com.belretec.activity.widgets.DimensionPerformanceView performanceViewWorkouts;
    // variables
    private com.belretec.activity.format.Formatter mFormat;
    private com.belretec.activity.widgets.DimensionPerformanceView.OnExpandClickHandler mHandler;
    private com.belretec.activity.widgets.FeatureBinder mFeatureBinder;
    private com.belretec.activity.data.objects.ActivitySummary mSummary;
    // dirty bits: 0x1 format, 0x2 handler, 0x4 featureBinder, 0x8 summary, 0x10 rebind everything
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated tree into a 13-slot array, placing tagged views at their tag
     * index and id-only views at the slots from sViewsWithIds. Each bound view's tag is cleared to
     * null after the cast, and the root then receives the binding's own tag. Calling invalidateAll
     * at the end makes the first executeBindings write every view.
     */
    public CardDailyActivitySummaryBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observable local fields, which matches onFieldChange tracking
        // none.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.card = (android.support.v7.widget.CardView) bindings[11];
        this.cardDate = (android.widget.TextView) bindings[1];
        this.cardDate.setTag(null);
        this.dimensionsLayout = (android.widget.LinearLayout) bindings[12];
        this.sizingLayout = (com.belretec.connected.widgets.AutoSizingFrameLayout) bindings[0];
        this.sizingLayout.setTag(null);
        this.distanceContainer = (android.widget.FrameLayout) bindings[3];
        this.distanceContainer.setTag(null);
        this.energyContainer = (android.widget.FrameLayout) bindings[5];
        this.energyContainer.setTag(null);
        this.sleepTimeContainer = (android.widget.FrameLayout) bindings[7];
        this.sleepTimeContainer.setTag(null);
        this.workoutTimeContainer = (android.widget.FrameLayout) bindings[9];
        this.workoutTimeContainer.setTag(null);
        this.performanceViewDistance = (com.belretec.activity.widgets.DimensionPerformanceView) bindings[4];
        this.performanceViewDistance.setTag(null);
        this.performanceViewEnergy = (com.belretec.activity.widgets.DimensionPerformanceView) bindings[6];
        this.performanceViewEnergy.setTag(null);
        this.performanceViewSleepTime = (com.belretec.activity.widgets.DimensionPerformanceView) bindings[8];
        this.performanceViewSleepTime.setTag(null);
        this.performanceViewSteps = (com.belretec.activity.widgets.DimensionPerformanceView) bindings[2];
        this.performanceViewSteps.setTag(null);
        this.performanceViewWorkouts = (com.belretec.activity.widgets.DimensionPerformanceView) bindings[10];
        this.performanceViewWorkouts.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * This sets only the 0x10 bit, which every mask in executeBindings includes, so the next pass
     * rewrites all views. Any variable bits already pending are replaced, but 0x10 covers them
     * anyway.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * This returns true while any bit is set, including the initial -1 before the first pass has
     * run.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches a generic variable id to its typed setter: 30 to format, 37 to handler, 26 to
     * feature binder and 78 to summary. An unknown id returns false and changes nothing. A value
     * of the wrong type fails at the cast with ClassCastException. The same ids are sent by each
     * setter's notifyPropertyChanged.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (30 == variableId) {
            setFormat((com.belretec.activity.format.Formatter) variable);
        }
        else if (37 == variableId) {
            setHandler((com.belretec.activity.widgets.DimensionPerformanceView.OnExpandClickHandler) variable);
        }
        else if (26 == variableId) {
            setFeatureBinder((com.belretec.activity.widgets.FeatureBinder) variable);
        }
        else if (78 == variableId) {
            setSummary((com.belretec.activity.data.objects.ActivitySummary) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is written outside the lock, and only the bit update is synchronized.
     * executeBindings reads the field later, so the last value set before the pass is the one that
     * gets bound.
     */
    public void setFormat(com.belretec.activity.format.Formatter Format) {
        this.mFormat = Format;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    public com.belretec.activity.format.Formatter getFormat() {
        return mFormat;
    }
    /**
     * Bit 0x2 affects only the click handler given to the five performance views.
     */
    public void setHandler(com.belretec.activity.widgets.DimensionPerformanceView.OnExpandClickHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    public com.belretec.activity.widgets.DimensionPerformanceView.OnExpandClickHandler getHandler() {
        return mHandler;
    }
    /**
     * Setting the feature binder, even to null, marks bit 0x4 and reruns the visibility logic. A
     * null binder leaves every dimension unavailable.
     */
    public void setFeatureBinder(com.belretec.activity.widgets.FeatureBinder FeatureBinder) {
        this.mFeatureBinder = FeatureBinder;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    public com.belretec.activity.widgets.FeatureBinder getFeatureBinder() {
        return mFeatureBinder;
    }
    /**
     * Bit 0x8 drives both the date text and the summary handed to each performance view.
     */
    public void setSummary(com.belretec.activity.data.objects.ActivitySummary Summary) {
        this.mSummary = Summary;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(78);
        super.requestRebind();
    }
    public com.belretec.activity.data.objects.ActivitySummary getSummary() {
        return mSummary;
    }

    /**
     * This always returns false because the binding observes no fields, so no outside change
     * triggers a rebind on its own.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Copies and zeros mDirtyFlags inside the lock, so setters called during the pass set fresh
     * bits for a later rebind instead of being lost. Each block below tests a mask that ORs the
     * 0x10 full-rebind bit with the bits of the variables it depends on.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The variables are read once into locals, so every view in this pass sees the same
        // values.
        com.belretec.activity.format.Formatter format = mFormat;
        com.belretec.activity.widgets.DimensionPerformanceView.OnExpandClickHandler handler = mHandler;
        boolean dimensionAvailableWorkoutTime = false;
        com.belretec.activity.data.objects.ActivitySummary summary = mSummary;
        int workoutTimeVisibility = 0;
        com.belretec.activity.time.CanonicalDate startingDate = null;
        com.belretec.activity.data.SummaryPeriod period = null;
        com.belretec.activity.widgets.FeatureBinder featureBinder = mFeatureBinder;
        int sleepTimeVisibility = 0;
        java.lang.CharSequence formatPeriodNameSummaryStartingDateSummaryPeriod = null;
        boolean dimensionAvailableSleepTime = false;
        int energyVisibility = 0;
        int stepsVisibility = 0;
        boolean dimensionAvailableDistance = false;
        boolean dimensionAvailableEnergy = false;
        boolean dimensionAvailableSteps = false;
        int distanceVisibility = 0;

        // 0x19 covers format (0x1), summary (0x8) or a full rebind (0x10), because the date text
        // depends on both variables. For example, after setSummary alone dirtyFlags is 0x8, and
        // 0x8 & 0x19 is nonzero, so the text is rebuilt. After setHandler alone, 0x2 & 0x19 is 0,
        // so this block is skipped.
        if ((dirtyFlags & 0x19L) != 0) {


                // A null summary leaves period and startingDate null, and they are still passed to
                // periodName whenever a formatter is set.
                if (summary != null) {
                    // read summary.startingDate
                    startingDate = summary.getStartingDate();
                    // read summary.period
                    period = summary.getPeriod();
                }
            // Without a formatter the text stays null, and the label is then set to null.
            if (format != null) {
                // read format.periodName(summary.period, summary.startingDate)
                formatPeriodNameSummaryStartingDateSummaryPeriod = format.periodName(period, startingDate);
            }
        }
        // 0x14 covers the feature binder (0x4) or a full rebind. Each availability check asks the
        // binder about one dimension.
        if ((dirtyFlags & 0x14L) != 0) {


                // With a null binder all five flags stay false, so every dimension below resolves
                // to View.GONE.
                if (featureBinder != null) {
                    // read featureBinder.isDimensionAvailable(com.belretec.activity.data.ActivityDimension.WORKOUT_TIME)
                    dimensionAvailableWorkoutTime = featureBinder.isDimensionAvailable(ActivityDimension.WORKOUT_TIME);
                    // read featureBinder.isDimensionAvailable(com.belretec.activity.data.ActivityDimension.DISTANCE)
                    dimensionAvailableDistance = featureBinder.isDimensionAvailable(ActivityDimension.DISTANCE);
                    // read featureBinder.isDimensionAvailable(com.belretec.activity.data.ActivityDimension.SLEEP_TIME)
                    dimensionAvailableSleepTime = featureBinder.isDimensionAvailable(ActivityDimension.SLEEP_TIME);
                    // read featureBinder.isDimensionAvailable(com.belretec.activity.data.ActivityDimension.ENERGY)
                    dimensionAvailableEnergy = featureBinder.isDimensionAvailable(ActivityDimension.ENERGY);
                    // read featureBinder.isDimensionAvailable(com.belretec.activity.data.ActivityDimension.STEPS)
                    dimensionAvailableSteps = featureBinder.isDimensionAvailable(ActivityDimension.STEPS);
                }
            if((dirtyFlags & 0x14L) != 0) {
                if(dimensionAvailableWorkoutTime) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(dimensionAvailableDistance) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(dimensionAvailableSleepTime) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(dimensionAvailableEnergy) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(dimensionAvailableSteps) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
                // read dimensionAvailableWorkoutTime ? View.VISIBLE : View.GONE
                workoutTimeVisibility = ((dimensionAvailableWorkoutTime) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read dimensionAvailableDistance ? View.VISIBLE : View.GONE
                distanceVisibility = ((dimensionAvailableDistance) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read dimensionAvailableSleepTime ? View.VISIBLE : View.GONE
                sleepTimeVisibility = ((dimensionAvailableSleepTime) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read dimensionAvailableEnergy ? View.VISIBLE : View.GONE
                energyVisibility = ((dimensionAvailableEnergy) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read dimensionAvailableSteps ? View.VISIBLE : View.GONE
                stepsVisibility = ((dimensionAvailableSteps) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The label is written only under the same mask that computed its text. When the mask is
        // clear, the label keeps its previous text.
        if ((dirtyFlags & 0x19L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.cardDate, formatPeriodNameSummaryStartingDateSummaryPeriod);
        }
        // Each container and its performance view receive the same visibility, so a hidden
        // dimension hides both its frame and its view. Steps has no container here, so only its
        // performance view is toggled. The workouts view follows the workout time flag.
        if ((dirtyFlags & 0x14L) != 0) {

            this.distanceContainer.setVisibility(distanceVisibility);
            this.energyContainer.setVisibility(energyVisibility);
            this.sleepTimeContainer.setVisibility(sleepTimeVisibility);
            this.workoutTimeContainer.setVisibility(workoutTimeVisibility);
            // Each view receives the binder itself as well, even when it is null.
            this.performanceViewDistance.setFeatureBinder(featureBinder);
            this.performanceViewDistance.setVisibility(distanceVisibility);
            this.performanceViewEnergy.setFeatureBinder(featureBinder);
            this.performanceViewEnergy.setVisibility(energyVisibility);
            this.performanceViewSleepTime.setFeatureBinder(featureBinder);
            this.performanceViewSleepTime.setVisibility(sleepTimeVisibility);
            this.performanceViewSteps.setFeatureBinder(featureBinder);
            this.performanceViewSteps.setVisibility(stepsVisibility);
            this.performanceViewWorkouts.setFeatureBinder(featureBinder);
            this.performanceViewWorkouts.setVisibility(workoutTimeVisibility);
        }
        // 0x11 covers the formatter or a full rebind. The same formatter instance, possibly null,
        // goes to all five views.
        if ((dirtyFlags & 0x11L) != 0) {

                this.performanceViewDistance.setFormatter(format);
                this.performanceViewEnergy.setFormatter(format);
                this.performanceViewSleepTime.setFormatter(format);
                this.performanceViewSteps.setFormatter(format);
                this.performanceViewWorkouts.setFormatter(format);
        }
        // 0x18 covers the summary or a full rebind. A null summary is passed through to every view
        // unchanged.
        if ((dirtyFlags & 0x18L) != 0) {

                this.performanceViewDistance.setActivitySummary(summary);
                this.performanceViewEnergy.setActivitySummary(summary);
                this.performanceViewSleepTime.setActivitySummary(summary);
                this.performanceViewSteps.setActivitySummary(summary);
                this.performanceViewWorkouts.setActivitySummary(summary);
        }
        // 0x12 covers the handler or a full rebind. All five views share a single handler
        // instance.
        if ((dirtyFlags & 0x12L) != 0) {

                this.performanceViewDistance.setOnExpandClickHandler(handler);
                this.performanceViewEnergy.setOnExpandClickHandler(handler);
                this.performanceViewSleepTime.setOnExpandClickHandler(handler);
                this.performanceViewSteps.setOnExpandClickHandler(handler);
                this.performanceViewWorkouts.setOnExpandClickHandler(handler);
        }
    }
    /**
     * This overload uses the default DataBindingComponent and passes root and attachToRoot through
     * to DataBindingUtil.
     */
    public static CardDailyActivitySummaryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static CardDailyActivitySummaryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (CardDailyActivitySummaryBinding)DataBindingUtil.<CardDailyActivitySummaryBinding>inflate(inflater, com.belretec.connected.R.layout.card_daily_activity_summary, root, attachToRoot, bindingComponent);
    }
    public static CardDailyActivitySummaryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This inflates with no parent and attaches nothing, so no parent layout params apply. The
     * result then goes through bind and its tag check.
     */
    public static CardDailyActivitySummaryBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.belretec.connected.R.layout.card_daily_activity_summary, null, false), bindingComponent);
    }
    public static CardDailyActivitySummaryBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The tag check refuses a view that was not inflated from this layout's root. A mismatch,
     * including a null tag, throws RuntimeException with the tag it found.
     */
    public static CardDailyActivitySummaryBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/card_daily_activity_summary_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CardDailyActivitySummaryBinding(bindingComponent, view);
    }
}
