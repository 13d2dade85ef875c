/*
 * Binds a sleep-session detail card to six nullable variables: a sleep average, activity goals, a
 * formatter, a sleep event, a detail fragment and a history navigator. Each setter stores its
 * value, sets one bit in mDirtyFlags and requests a rebind. executeBindings later takes and clears
 * those bits under the object lock and rewrites only the views whose inputs changed. Bits above
 * 0x40 record, for the current pass only, which side of a null or boolean test was taken. Clicks
 * go through small reusable listener classes that forward to the fragment or navigator, and static
 * inflate and bind methods build instances from the layout.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SleepIntensity;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.widgets.BindingAdapters;
import com.belretec.activity.widgets.HistoryNavigator;
import com.belretec.activity.widgets.SleepEventArcView;
import com.belretec.connected.R;
import com.belretec.connected.functions.browse.SleepEventDetailFragment;
import com.belretec.connected.widgets.AutoSizingFrameLayout;

/**
 * Holds every view reference as a final field, so a new instance is needed for each inflated
 * layout. The variable fields are read only in executeBindings, after the dirty bits say they
 * changed.
 */
public class FragmentSleepSessionDetailBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card, 19);
        sViewsWithIds.put(R.id.dimensions_layout, 20);
        sViewsWithIds.put(R.id.sleepIntensityNameDeep, 21);
        sViewsWithIds.put(R.id.sleepIntensityNameLight, 22);
        sViewsWithIds.put(R.id.sleepIntensityNameAwake, 23);
        sViewsWithIds.put(R.id.sleepEfficiencyTile, 24);
        sViewsWithIds.put(R.id.sleepEfficiencyTileLabel, 25);
        sViewsWithIds.put(R.id.sleepGoalTile, 26);
        sViewsWithIds.put(R.id.sleepGoalTileLabel, 27);
        sViewsWithIds.put(R.id.sleepGoalUnitsLabel, 28);
        sViewsWithIds.put(R.id.sleepAverageTile, 29);
        sViewsWithIds.put(R.id.sleepAverageTileLabel, 30);
        sViewsWithIds.put(R.id.sleepAverageUnitsLabel, 31);
    }
    // views
    @NonNull
    public final CardView card;
    @NonNull
    public final LinearLayout dimensionsLayout;
    @NonNull
    private final RelativeLayout mboundView1;
    @NonNull
    public final ImageView nextButton;
    @NonNull
    public final ImageView prevButton;
    @NonNull
    public final LinearLayout sleepAverageTile;
    @NonNull
    public final TextView sleepAverageTileLabel;
    @NonNull
    public final TextView sleepAverageUnitsLabel;
    @NonNull
    public final TextView sleepAverageView;
    @NonNull
    public final TextView sleepEfficiency;
    @NonNull
    public final LinearLayout sleepEfficiencyTile;
    @NonNull
    public final TextView sleepEfficiencyTileLabel;
    @NonNull
    public final TextView sleepEfficiencyUnitsLabel;
    @NonNull
    public final SleepEventArcView sleepEventView;
    @NonNull
    public final TextView sleepGoal;
    @NonNull
    public final LinearLayout sleepGoalTile;
    @NonNull
    public final TextView sleepGoalTileLabel;
    @NonNull
    public final TextView sleepGoalUnitsLabel;
    @NonNull
    public final LinearLayout sleepIntensityBadgeAwake;
    @NonNull
    public final LinearLayout sleepIntensityBadgeDeep;
    @NonNull
    public final LinearLayout sleepIntensityBadgeLight;
    @NonNull
    public final TextView sleepIntensityDurationAwake;
    @NonNull
    public final TextView sleepIntensityDurationDeep;
    @NonNull
    public final TextView sleepIntensityDurationLight;
    @NonNull
    public final TextView sleepIntensityDurationUnitsAwake;
    @NonNull
    public final TextView sleepIntensityDurationUnitsDeep;
    @NonNull
    public final TextView sleepIntensityDurationUnitsLight;
    @NonNull
    public final TextView sleepIntensityNameAwake;
    @NonNull
    public final TextView sleepIntensityNameDeep;
    @NonNull
    public final TextView sleepIntensityNameLight;
    @NonNull
    public final AutoSizingFrameLayout sleepSessionLayout;
    @NonNull
    public final TextView title;
    // variables
    private Double mSleepAverage;
    /**
     * Used only to build the sleep goal text; it is passed to the formatter even when null.
     */
    private ActivityGoals mGoals;
    /**
     * Nearly every text depends on this. While it is null those texts are set to null, though the
     * arc view still gets the null formatter.
     */
    private Formatter mFormatter;
    /**
     * When null, the durations and efficiency fall back to 0.0 and the card uses the normal
     * background color.
     */
    private SleepEvent mSleepEvent;
    /**
     * Target of the three intensity badge click listeners; null leaves those badges without
     * listeners.
     */
    private SleepEventDetailFragment mFragment;
    /**
     * Drives the prev and next buttons: their click targets and their enabled or disabled tint.
     */
    private HistoryNavigator mNavigator;
    // listeners
    private OnClickListenerImpl3 mFragmentOnAwakeClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mFragmentOnDeepSleepClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl4 mFragmentOnLightSleepClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl mNavigatorOnNextClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mNavigatorOnPrevClickedAndroidViewViewOnClickListener;

    /**
     * The super call passes 0 because no observable fields are watched; onFieldChange matches this
     * by ignoring every field change.
     */
    public FragmentSleepSessionDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings fills a 32-slot array. Slots 0 to 18 are the views tagged for binding in the
        // layout, and slots 19 to 31 are the ID-mapped views from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds);
        this.card = (CardView) bindings[19];
        this.dimensionsLayout = (LinearLayout) bindings[20];
        this.mboundView1 = (RelativeLayout) bindings[1];
        // Tagged views have their binding tags cleared once captured. Views found only by ID, such
        // as card, keep whatever tag they had.
        this.mboundView1.setTag(null);
        this.nextButton = (ImageView) bindings[5];
        this.nextButton.setTag(null);
        this.prevButton = (ImageView) bindings[4];
        this.prevButton.setTag(null);
        this.sleepAverageTile = (LinearLayout) bindings[29];
        this.sleepAverageTileLabel = (TextView) bindings[30];
        this.sleepAverageUnitsLabel = (TextView) bindings[31];
        this.sleepAverageView = (TextView) bindings[18];
        this.sleepAverageView.setTag(null);
        this.sleepEfficiency = (TextView) bindings[15];
        this.sleepEfficiency.setTag(null);
        this.sleepEfficiencyTile = (LinearLayout) bindings[24];
        this.sleepEfficiencyTileLabel = (TextView) bindings[25];
        this.sleepEfficiencyUnitsLabel = (TextView) bindings[16];
        this.sleepEfficiencyUnitsLabel.setTag(null);
        this.sleepEventView = (SleepEventArcView) bindings[3];
        this.sleepEventView.setTag(null);
        this.sleepGoal = (TextView) bindings[17];
        this.sleepGoal.setTag(null);
        this.sleepGoalTile = (LinearLayout) bindings[26];
        this.sleepGoalTileLabel = (TextView) bindings[27];
        this.sleepGoalUnitsLabel = (TextView) bindings[28];
        this.sleepIntensityBadgeAwake = (LinearLayout) bindings[12];
        this.sleepIntensityBadgeAwake.setTag(null);
        this.sleepIntensityBadgeDeep = (LinearLayout) bindings[6];
        this.sleepIntensityBadgeDeep.setTag(null);
        this.sleepIntensityBadgeLight = (LinearLayout) bindings[9];
        this.sleepIntensityBadgeLight.setTag(null);
        this.sleepIntensityDurationAwake = (TextView) bindings[13];
        this.sleepIntensityDurationAwake.setTag(null);
        this.sleepIntensityDurationDeep = (TextView) bindings[7];
        this.sleepIntensityDurationDeep.setTag(null);
        this.sleepIntensityDurationLight = (TextView) bindings[10];
        this.sleepIntensityDurationLight.setTag(null);
        this.sleepIntensityDurationUnitsAwake = (TextView) bindings[14];
        this.sleepIntensityDurationUnitsAwake.setTag(null);
        this.sleepIntensityDurationUnitsDeep = (TextView) bindings[8];
        this.sleepIntensityDurationUnitsDeep.setTag(null);
        this.sleepIntensityDurationUnitsLight = (TextView) bindings[11];
        this.sleepIntensityDurationUnitsLight.setTag(null);
        this.sleepIntensityNameAwake = (TextView) bindings[23];
        this.sleepIntensityNameDeep = (TextView) bindings[21];
        this.sleepIntensityNameLight = (TextView) bindings[22];
        this.sleepSessionLayout = (AutoSizingFrameLayout) bindings[0];
        this.sleepSessionLayout.setTag(null);
        this.title = (TextView) bindings[2];
        this.title.setTag(null);
        // Stores this binding on the root view, so a later lookup from that view can find it.
        setRootTag(root);
        // Runs after the field initializer has set mDirtyFlags to all ones, and narrows it to the
        // single 0x40 bit. Every check in executeBindings includes 0x40, so the first pass fills
        // every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the one bit found in every mask that executeBindings tests, so setting
                // it alone forces a full refresh. The bits of each earlier variable change are
                // dropped at the same time.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, from a setter or from invalidateAll, means executeBindings still has
            // work to do.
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
        case 31 :
            setFormatter((Formatter) variable);
            break;
        case 33 :
            setFragment((SleepEventDetailFragment) variable);
            break;
        case 34 :
            setGoals((ActivityGoals) variable);
            break;
        case 54 :
            setNavigator((HistoryNavigator) variable);
            break;
        case 73 :
            setSleepAverage((Double) variable);
            break;
        case 74 :
            setSleepEvent((SleepEvent) variable);
            break;
        default:
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 touches only sleepAverageView, through the 0x45 mask that also includes the
     * formatter and full-refresh bits.
     */
    public void setSleepAverage(@Nullable Double sleepAverage) {
        this.mSleepAverage = sleepAverage;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(73);
        super.requestRebind();
    }
    @Nullable
    public Double getSleepAverage() {
        return mSleepAverage;
    }
    /**
     * Bit 0x2 affects only the sleep goal text, through the 0x46 mask that also includes the
     * formatter bit.
     */
    public void setGoals(@Nullable ActivityGoals goals) {
        this.mGoals = goals;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    @Nullable
    public ActivityGoals getGoals() {
        return mGoals;
    }
    /**
     * Bit 0x4 is part of masks 0x44, 0x45, 0x46, 0x4c and 0x4e. Changing the formatter therefore
     * re-renders unit labels, the average, the goal, the durations, the efficiency and the title.
     */
    public void setFormatter(@Nullable Formatter formatter) {
        this.mFormatter = formatter;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    @Nullable
    public Formatter getFormatter() {
        return mFormatter;
    }
    /**
     * Bit 0x8 falls under masks 0x48 and 0x4c. It refreshes the background color, the arc view,
     * the duration texts, the efficiency and the title.
     */
    public void setSleepEvent(@Nullable SleepEvent sleepEvent) {
        this.mSleepEvent = sleepEvent;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(74);
        super.requestRebind();
    }
    @Nullable
    public SleepEvent getSleepEvent() {
        return mSleepEvent;
    }
    /**
     * Bit 0x10 touches only the three intensity badge click listeners.
     */
    public void setFragment(@Nullable SleepEventDetailFragment fragment) {
        this.mFragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    @Nullable
    public SleepEventDetailFragment getFragment() {
        return mFragment;
    }
    /**
     * Bit 0x20 refreshes both navigation buttons. The availability flags are read again on that
     * pass, so their tint only changes when the navigator is set again or all bindings are
     * invalidated.
     */
    public void setNavigator(@Nullable HistoryNavigator navigator) {
        this.mNavigator = navigator;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }
    @Nullable
    public HistoryNavigator getNavigator() {
        return mNavigator;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a setter that runs during this pass sets fresh
        // bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fields are read once into locals, so every expression in this pass uses the same
        // values even if a setter runs meanwhile.
        Double sleepAverage = mSleepAverage;
        ActivityGoals goals = mGoals;
        Formatter formatter = mFormatter;
        SleepEvent sleepEvent = mSleepEvent;
        SleepEventDetailFragment fragment = mFragment;
        HistoryNavigator navigator = mNavigator;

        boolean sleepAverageBoolean = false;
        double sleepAverageUnboxed = 0.0;
        CharSequence goalsSleepTimeString = null;
        boolean sleepEventBoolean = false;
        double sleepEventIntensityDurationSleepIntensityNULLUnboxed = 0.0;
        CanonicalTime endTime = null;
        View.OnClickListener fragmentOnDeepSleepClickAndroidViewViewOnClickListener = null;
        CharSequence formatterSleepTimeUnitsLabelString = null;
        View.OnClickListener fragmentOnAwakeClickAndroidViewViewOnClickListener = null;
        double sleepEventIntensityDurationSleepIntensityAWAKEUnboxed1 = 0.0;
        CanonicalDate sleepEventEndTimeDate = null;
        View.OnClickListener navigatorOnPrevClickedAndroidViewViewOnClickListener = null;
        View.OnClickListener navigatorOnNextClickedAndroidViewViewOnClickListener = null;
        double sleepEventIntensityDurationSleepIntensityDEEPUnboxed = 0.0;
        CharSequence formatterSleepEfficiencyUnitsLabelString = null;
        int sleepEventDeletedBooleanMboundView1AndroidColorDeleted_sleep_event_backgroundMboundView1AndroidColorData_card_background_color = 0;
        boolean navigatorNextAvailableBoolean = false;
        double sleepEventSleepEfficiencyUnboxed = 0.0;
        CharSequence formattedSleepEffiencyString = null;
        View.OnClickListener fragmentOnLightSleepClickAndroidViewViewOnClickListener = null;
        boolean sleepEventDeleted = false;
        CharSequence sleepTimeString = null;
        int navigatorPrevAvailableColor = 0;
        CharSequence sleepEventFormattedDurationSleepEventIntensityDurationSleepIntensityNULLString = null;
        double sleepEventIntensityDurationSleepIntensityLIGHTUnboxed = 0.0;
        boolean navigatorPrevAvailableBoolean = false;
        CharSequence sleepEventFormattedDurationSleepEventIntensityDurationSleepIntensityAWAKEString = null;
        CharSequence sleepAverageValueString = null;
        CharSequence sleepAverageString = null;
        int navigatorNextAvailableColor = 0;
        CharSequence sleepEventFormattedDurationSleepEventIntensityDurationSleepIntensityLIGHTString = null;

        // The 0x4000 or 0x2000 bit records whether the average is present. The 0x4000 block below
        // only unboxes and formats when it is non-null, which avoids unboxing a null Double.
        if ((dirtyFlags & 0x45L) != 0) {
                if(sleepAverage != null) {
                    sleepAverageBoolean = true;
                            }
                if((dirtyFlags & 0x45L) != 0) {
                    if(sleepAverageBoolean) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
        }
        // Outer gate combining goals, formatter and sleep event bits; the two inner checks below
        // narrow it to the formatter-only and goal texts.
        if ((dirtyFlags & 0x4eL) != 0) {

                // One time-units label is read here and shared by all three duration unit views,
                // along with the separate efficiency label.
                if ((dirtyFlags & 0x44L) != 0) {

                        if(formatter != null) {
                            // read formatter.getUnitsLabel(ActivityDimension.SLEEP_TIME)
                            formatterSleepTimeUnitsLabelString = formatter.getUnitsLabel(ActivityDimension.SLEEP_TIME);
                            // read formatter.getUnitsLabel(ActivityDimension.SLEEP_EFFICIENCY)
                            formatterSleepEfficiencyUnitsLabelString = formatter.getUnitsLabel(ActivityDimension.SLEEP_EFFICIENCY);
                        }
                }
                // The goal text needs the formatter; a null formatter leaves goalsSleepTimeString
                // null, which clears the goal view.
                if ((dirtyFlags & 0x46L) != 0) {

                        if(formatter != null) {
                            // read formatter.dimension(ActivityDimension.SLEEP_TIME, goals, false)
                            goalsSleepTimeString = formatter.dimension(ActivityDimension.SLEEP_TIME, goals, false);
                        }
                }
        }
        // Each sleep event value falls back to null or 0.0 when the event is null. With a
        // formatter present, a null event therefore still shows formatted zero durations and
        // efficiency, while the title is formatted from a null date.
        if ((dirtyFlags & 0x4cL) != 0) {


                        // read sleepEvent.getEndTime()
                        endTime = (sleepEvent != null) ? sleepEvent.getEndTime() : null;
                       // read sleepEvent.getIntensityDuration(SleepIntensity.NULL)
                        sleepEventIntensityDurationSleepIntensityNULLUnboxed = (sleepEvent != null) ? sleepEvent.getIntensityDuration(SleepIntensity.NULL) : 0.0;
                       // read sleepEvent.getSleepEfficiency()
                        sleepEventSleepEfficiencyUnboxed = (sleepEvent != null) ? sleepEvent.getSleepEfficiency() : 0.0;
                       // read sleepEvent.getIntensityDuration(SleepIntensity.AWAKE)
                        sleepEventIntensityDurationSleepIntensityAWAKEUnboxed1 = (sleepEvent != null) ? sleepEvent.getIntensityDuration(SleepIntensity.AWAKE) : 0.0;
                       // read sleepEvent.getIntensityDuration(SleepIntensity.LIGHT)
                        sleepEventIntensityDurationSleepIntensityLIGHTUnboxed = (sleepEvent != null) ? sleepEvent.getIntensityDuration(SleepIntensity.LIGHT) : 0.0;
                       // read sleepEvent.getIntensityDuration(SleepIntensity.DEEP)
                        sleepEventIntensityDurationSleepIntensityDEEPUnboxed = (sleepEvent != null) ? sleepEvent.getIntensityDuration(SleepIntensity.DEEP) : 0.0;

                        // A null end time leaves sleepEventEndTimeDate null, so the title is
                        // formatted from null instead of failing on getDate.
                        if(endTime != null) {
                            // read sleepEvent.getEndTime().getDate()
                            sleepEventEndTimeDate = endTime.getDate();
                        }
                // Each formatter call is guarded separately. A null formatter leaves the matching
                // text null, so the view is cleared.
                if(formatter != null) {
                    // read formatter.dimensionValue(ActivityDimension.SLEEP_EFFICIENCY, sleepEvent.getSleepEfficiency(), false)
                    formattedSleepEffiencyString = formatter.dimensionValue(ActivityDimension.SLEEP_EFFICIENCY, sleepEventSleepEfficiencyUnboxed, false);
                }
                if(formatter != null) {
                    // read formatter.duration(sleepEvent.getIntensityDuration(SleepIntensity.AWAKE))
                    sleepEventFormattedDurationSleepEventIntensityDurationSleepIntensityAWAKEString = formatter.duration(sleepEventIntensityDurationSleepIntensityAWAKEUnboxed1);
                }
                if(formatter != null) {
                    // read formatter.duration(sleepEvent.getIntensityDuration(SleepIntensity.LIGHT))
                    sleepEventFormattedDurationSleepEventIntensityDurationSleepIntensityLIGHTString = formatter.duration(sleepEventIntensityDurationSleepIntensityLIGHTUnboxed);
                }
                        // The deep badge shows deep plus NULL-intensity time, so NULL time counts
                        // as deep sleep. For example DEEP 3600.0 and NULL 600.0 give 4200.0 for
                        // formatter.duration.
                        double sleepEventFormattedDurationSleepEventIntensityDurationSleepIntensityNULLUnboxed = sleepEventIntensityDurationSleepIntensityDEEPUnboxed + sleepEventIntensityDurationSleepIntensityNULLUnboxed;

                // The title shows only the date part of the event end time, in the formatter's
                // casual date style.
                if(formatter != null) {
                    // read formatter.dateCasual(sleepEvent.getEndTime().getDate())
                    sleepTimeString = formatter.dateCasual(sleepEventEndTimeDate);
                }
                if (formatter != null) {
                    // read formatter.duration(sleepEvent.getIntensityDuration(SleepIntensity.DEEP) + sleepEvent.getIntensityDuration(SleepIntensity.NULL))
                    sleepEventFormattedDurationSleepEventIntensityDurationSleepIntensityNULLString = formatter.duration(sleepEventFormattedDurationSleepEventIntensityDurationSleepIntensityNULLUnboxed);
                }
                // Only a sleep event change or a full refresh records the presence bit: 0x1000
                // when non-null, 0x800 when null. The 0x1000 test below depends on it to call
                // isDeleted safely.
                if ((dirtyFlags & 0x48L) != 0) {

                        if(sleepEvent != null) {
                            // read sleepEvent != null
                            sleepEventBoolean = true;
                        }
                        if((dirtyFlags & 0x48L) != 0) {
                            if(sleepEventBoolean) {
                                    dirtyFlags |= 0x1000L;
                            }
                            else {
                                    dirtyFlags |= 0x800L;
                            }
                        }
                }
        }
        // The three badge listeners are built only when the fragment is non-null. Otherwise the
        // locals stay null and the badges lose their listeners further down.
        if ((dirtyFlags & 0x50L) != 0) {


                        if(fragment != null) {
                            // The listener object is created once and kept; setValue then swaps in
                            // the current fragment and returns the listener itself.
                            if (mFragmentOnDeepSleepClickAndroidViewViewOnClickListener == null) {
                                mFragmentOnDeepSleepClickAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                            }
                            fragmentOnDeepSleepClickAndroidViewViewOnClickListener = mFragmentOnDeepSleepClickAndroidViewViewOnClickListener.setValue(fragment);
                        }
                        if(fragment != null) {
                            if (mFragmentOnAwakeClickAndroidViewViewOnClickListener == null) {
                                mFragmentOnAwakeClickAndroidViewViewOnClickListener = new OnClickListenerImpl3();
                            }
                            fragmentOnAwakeClickAndroidViewViewOnClickListener = mFragmentOnAwakeClickAndroidViewViewOnClickListener.setValue(fragment);
                        }
                        if(fragment != null) {
                            if (mFragmentOnLightSleepClickAndroidViewViewOnClickListener == null) {
                                mFragmentOnLightSleepClickAndroidViewViewOnClickListener = new OnClickListenerImpl4();
                            }
                            fragmentOnLightSleepClickAndroidViewViewOnClickListener = mFragmentOnLightSleepClickAndroidViewViewOnClickListener.setValue(fragment);
                        }
        }
        // Navigation tint and listeners are computed together. A null navigator leaves both
        // availability flags false, so both buttons get the disabled color and null listeners.
        if ((dirtyFlags & 0x60L) != 0) {



                        if(navigator != null) {
                            if (mNavigatorOnNextClickedAndroidViewViewOnClickListener == null) {
                                mNavigatorOnNextClickedAndroidViewViewOnClickListener = new OnClickListenerImpl();
                            }
                            navigatorOnNextClickedAndroidViewViewOnClickListener = mNavigatorOnNextClickedAndroidViewViewOnClickListener.setValue(navigator);
                        }
                        // Prev availability is read only here, when the navigator bit or the
                        // full-refresh bit is set, so later availability changes need the
                        // navigator set again to update the tint.
                        if(navigator != null) {
                            // read navigator.isPrevAvailable()
                            navigatorPrevAvailableBoolean = navigator.isPrevAvailable();
                            if (mNavigatorOnPrevClickedAndroidViewViewOnClickListener == null) {
                                mNavigatorOnPrevClickedAndroidViewViewOnClickListener = new OnClickListenerImpl2();
                            }
                            navigatorOnPrevClickedAndroidViewViewOnClickListener = mNavigatorOnPrevClickedAndroidViewViewOnClickListener.setValue(navigator);
                        }
                        if(navigator != null) {
                            // read navigator.isNextAvailable()
                            navigatorNextAvailableBoolean = navigator.isNextAvailable();
                        }
                // The prev and next availability bits are recorded for this pass. The tint colors
                // are chosen right after from the booleans themselves, with getColorFromResource
                // on each button.
                if((dirtyFlags & 0x60L) != 0) {
                    if(navigatorPrevAvailableBoolean) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                if((dirtyFlags & 0x60L) != 0) {
                    if(navigatorNextAvailableBoolean) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                        // read navigator.isPrevAvailable() ? @color/button_symbol_dark_enabled : @color/button_symbol_dark_disabled
                        navigatorPrevAvailableColor = navigatorPrevAvailableBoolean ? getColorFromResource(prevButton, R.color.button_symbol_dark_enabled) : getColorFromResource(prevButton, R.color.button_symbol_dark_disabled);
                        // read navigator.isNextAvailable() ? @color/button_symbol_dark_enabled : @color/button_symbol_dark_disabled
                        navigatorNextAvailableColor = navigatorNextAvailableBoolean ? getColorFromResource(nextButton, R.color.button_symbol_dark_enabled) : getColorFromResource(nextButton, R.color.button_symbol_dark_disabled);
        }
        // Set only when the 0x48 block found a non-null event, so isDeleted is never called on
        // null. With no event, sleepEventDeleted stays false.
        if ((dirtyFlags & 0x1000L) != 0) {

                if(sleepEvent != null) {
                    // read sleepEvent.isDeleted()
                    sleepEventDeleted = sleepEvent.isDeleted();
                }
        }
        // Reached only when the average is non-null, so safeUnbox always receives a real value
        // here.
        if ((dirtyFlags & 0x4000L) != 0) {


                        // read safeUnbox(sleepAverage)
                        sleepAverageUnboxed = DynamicUtil.safeUnbox(sleepAverage);

                // Average formatting needs the formatter too; a non-null average with a null
                // formatter gives null text rather than "----".
                if(formatter != null) {
                    // read formatter.dimensionValue(ActivityDimension.SLEEP_TIME, safeUnbox(sleepAverage), false)
                    sleepAverageValueString = formatter.dimensionValue(ActivityDimension.SLEEP_TIME, sleepAverageUnboxed, false);
                }
        }
        // Chooses the card background: the deleted-event color only for a non-null event that
        // reports isDeleted, and the normal card color in every other case, including a null
        // event.
        if ((dirtyFlags & 0x48L) != 0) {

                // read sleepEvent != null ? sleepEvent.isDeleted() : false
                boolean sleepEventDeletedBoolean = sleepEventBoolean ? sleepEventDeleted : false;
                // The 0x100 or 0x80 bit records the deleted outcome for this pass; the color
                // choice itself is made from the boolean that follows.
                if((dirtyFlags & 0x48L) != 0) {
                    if(sleepEventDeletedBoolean) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // read sleepEventDeletedBoolean ? @color/deleted_sleep_event_background : @color/data_card_background_color
                sleepEventDeletedBooleanMboundView1AndroidColorDeleted_sleep_event_backgroundMboundView1AndroidColorData_card_background_color = sleepEventDeletedBoolean ? getColorFromResource(mboundView1, R.color.deleted_sleep_event_background) : getColorFromResource(mboundView1, R.color.data_card_background_color);
        }
        // Example: average null gives "----"; average 7.5 with a formatter gives
        // formatter.dimensionValue(SLEEP_TIME, 7.5, false).
        if ((dirtyFlags & 0x45L) != 0) {

                // read sleepAverage != null ? formatter.dimensionValue(ActivityDimension.SLEEP_TIME, safeUnbox(sleepAverage), false) : "----"
                sleepAverageString = sleepAverageBoolean ? sleepAverageValueString : "----";
        }
        // View writes start here and use the same masks as the calculations above, so each view is
        // written only when its inputs were recomputed in this pass.
        if ((dirtyFlags & 0x45L) != 0) {

            TextViewBindingAdapter.setText(this.sleepAverageView, sleepAverageString);
        }
        // The color int is wrapped into a drawable so it can be applied as the RelativeLayout
        // background.
        if ((dirtyFlags & 0x48L) != 0) {

            ViewBindingAdapter.setBackground(this.mboundView1, Converters.convertColorToDrawable(sleepEventDeletedBooleanMboundView1AndroidColorDeleted_sleep_event_backgroundMboundView1AndroidColorData_card_background_color));
            // The arc view gets the event reference itself, including null, whenever the event or
            // full-refresh bit is set.
            this.sleepEventView.setSleepEvent(sleepEvent);
        }
        // A button with an unavailable direction keeps its click listener; availability only
        // affects the tint.
        if ((dirtyFlags & 0x60L) != 0) {

            BindingAdapters.setTint(this.nextButton, navigatorNextAvailableColor);
            this.nextButton.setOnClickListener(navigatorOnNextClickedAndroidViewViewOnClickListener);
            BindingAdapters.setTint(this.prevButton, navigatorPrevAvailableColor);
            this.prevButton.setOnClickListener(navigatorOnPrevClickedAndroidViewViewOnClickListener);
        }
        // These five texts all depend on the sleep event and the formatter, so a change to either
        // rewrites them together.
        if ((dirtyFlags & 0x4cL) != 0) {

            TextViewBindingAdapter.setText(this.sleepEfficiency, formattedSleepEffiencyString);
            TextViewBindingAdapter.setText(this.sleepIntensityDurationAwake, sleepEventFormattedDurationSleepEventIntensityDurationSleepIntensityAWAKEString);
            TextViewBindingAdapter.setText(this.sleepIntensityDurationDeep, sleepEventFormattedDurationSleepEventIntensityDurationSleepIntensityNULLString);
            TextViewBindingAdapter.setText(this.sleepIntensityDurationLight, sleepEventFormattedDurationSleepEventIntensityDurationSleepIntensityLIGHTString);
            TextViewBindingAdapter.setText(this.title, sleepTimeString);
        }
        // The arc view gets its formatter here, separately from its sleep event, so the two may be
        // updated in different passes.
        if ((dirtyFlags & 0x44L) != 0) {

            TextViewBindingAdapter.setText(this.sleepEfficiencyUnitsLabel, formatterSleepEfficiencyUnitsLabelString);
            this.sleepEventView.setFormatter(formatter);
            TextViewBindingAdapter.setText(this.sleepIntensityDurationUnitsAwake, formatterSleepTimeUnitsLabelString);
            TextViewBindingAdapter.setText(this.sleepIntensityDurationUnitsDeep, formatterSleepTimeUnitsLabelString);
            TextViewBindingAdapter.setText(this.sleepIntensityDurationUnitsLight, formatterSleepTimeUnitsLabelString);
        }
        // Goal text is rewritten when the goals or the formatter change.
        if ((dirtyFlags & 0x46L) != 0) {

            TextViewBindingAdapter.setText(this.sleepGoal, goalsSleepTimeString);
        }
        // Passing the null listeners of a null fragment removes any earlier badge click handlers.
        if ((dirtyFlags & 0x50L) != 0) {

            this.sleepIntensityBadgeAwake.setOnClickListener(fragmentOnAwakeClickAndroidViewViewOnClickListener);
            this.sleepIntensityBadgeDeep.setOnClickListener(fragmentOnDeepSleepClickAndroidViewViewOnClickListener);
            this.sleepIntensityBadgeLight.setOnClickListener(fragmentOnLightSleepClickAndroidViewViewOnClickListener);
        }
    }

    @NonNull
    public static FragmentSleepSessionDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSleepSessionDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentSleepSessionDetailBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_sleep_session_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSleepSessionDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSleepSessionDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_sleep_session_detail, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentSleepSessionDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSleepSessionDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag, set when the view was inflated. Any other tag, or
        // none, throws a RuntimeException naming the tag that was found.
        if (!"layout/fragment_sleep_session_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSleepSessionDetailBinding(bindingComponent, view);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener{
        /**
         * The fragment to call back; it stays whatever setValue last received.
         */
        private SleepEventDetailFragment value;
        /**
         * Returning null for a null fragment means the caller hands setOnClickListener null, so
         * the view never keeps a listener whose target is null.
         */
        public OnClickListenerImpl4 setValue(SleepEventDetailFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the fragment's light sleep handler.
            this.value.onLightSleepClick(arg0);
        }
    }
    /**
     * Same pattern as the light sleep listener, but forwards to the fragment's awake handler.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private SleepEventDetailFragment value;
        public OnClickListenerImpl3 setValue(SleepEventDetailFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onAwakeClick(arg0);
        }
    }
    /**
     * Holds the navigator for the prev button; returns null from setValue when given null, so the
     * button is left without a listener.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private HistoryNavigator value;
        public OnClickListenerImpl2 setValue(HistoryNavigator value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onPrevClicked(arg0);
        }
    }
    /**
     * Listener for the deep sleep badge, which also covers the NULL-intensity time shown there.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private SleepEventDetailFragment value;
        public OnClickListenerImpl1 setValue(SleepEventDetailFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDeepSleepClick(arg0);
        }
    }
    /**
     * Holds the navigator for the next button; the same instance is reused across passes with only
     * its target replaced.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private HistoryNavigator value;
        public OnClickListenerImpl setValue(HistoryNavigator value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onNextClicked(arg0);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
