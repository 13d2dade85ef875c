/*
 * Binds the units-system onboarding layout to a fragment and an isMetric flag. Each setter stores
 * its value, sets a bit in mDirtyFlags and requests a rebind. executeBindings later reads and
 * clears those bits to decide which views to update. The isMetric bit drives the text colors of
 * the metric and imperial buttons and labels; the fragment bit drives their click listeners, the
 * progress bar and the fragment handed to the two included bindings. invalidateAll sets the bit
 * that makes every block run, and the constructor calls it so the first pass fills all views.
 */
package com.belretec.connected.onboarding.databinding;

import android.view.View;

import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.connected.onboarding.R;

public class FragmentOnBoardSelectUnitsSystemBinding extends android.databinding.ViewDataBinding  {

    /**
     * Include table sized to the 10 view slots: the root (index 0) holds the next-button layout in
     * slot 8, and the title pane container (index 1) holds the title pane layout in slot 7.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that are found by id rather than by a binding tag; contents lands in slot 9 of the
     * mapped array.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, 
            new String[] {"on_board_next_button"},
            new int[] {8},
            new int[] {R.layout.on_board_next_button});
        sIncludes.setIncludes(1, 
            new String[] {"layout_on_boarding_title_pane"},
            new int[] {7},
            new int[] {R.layout.layout_on_boarding_title_pane});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 9);
    }
    // views
    public final android.widget.LinearLayout contents;
    public final android.widget.Button imperial;
    private final android.widget.LinearLayout rootLayout;
    private final OnBoardNextButtonBinding nextButtonBinding;
    private final android.widget.FrameLayout titlePaneContainer;
    private final LayoutOnBoardingTitlePaneBinding titlePaneBinding;
    private final android.widget.TextView imperialText;
    private final android.widget.TextView metricText;
    public final android.widget.Button metric;
    public final android.widget.ProgressBar progressBar;
    // variables
    private com.belretec.connected.onboarding.fragments.OnBoardingSelectUnitsSystemFragment mFragment;
    /**
     * Nullable; executeBindings treats null the same as false because only Boolean.TRUE counts as
     * metric.
     */
    private Boolean mIsMetric;
    private OnClickListenerImpl imperialClickListener;
    private OnClickListenerImpl1 metricClickListener;
    /**
     * Bit 0x1 marks an isMetric change, 0x2 a fragment change and 0x4 a full invalidation. It
     * starts as all ones until the constructor's invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = -1L;
    public FragmentOnBoardSelectUnitsSystemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Walks the inflated tree once and returns views and include bindings in a 10-slot array
        // indexed as the static tables describe; slots 0 to 6 are the tagged views cast below.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.contents = (android.widget.LinearLayout) bindings[9];
        this.imperial = (android.widget.Button) bindings[3];
        // Clears the tag used for mapping now that the view is held in a field.
        this.imperial.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nextButtonBinding = (OnBoardNextButtonBinding) bindings[8];
        // Registers the included binding as a child of this one.
        setContainedBinding(this.nextButtonBinding);
        this.titlePaneContainer = (android.widget.FrameLayout) bindings[1];
        this.titlePaneContainer.setTag(null);
        this.titlePaneBinding = (LayoutOnBoardingTitlePaneBinding) bindings[7];
        setContainedBinding(this.titlePaneBinding);
        this.imperialText = (android.widget.TextView) bindings[4];
        this.imperialText.setTag(null);
        this.metricText = (android.widget.TextView) bindings[6];
        this.metricText.setTag(null);
        this.metric = (android.widget.Button) bindings[5];
        this.metric.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass sets colors, listeners and
        // progress even if no variable is ever set.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR: 0x4 alone is enough because it overlaps both the 0x5
                // and 0x6 masks in executeBindings.
                mDirtyFlags = 0x4L;
        }
        // Included bindings keep their own dirty flags, so they are invalidated separately.
        titlePaneBinding.invalidateAll();
        nextButtonBinding.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either include also counts, because both are executed as part of this
        // binding's pass.
        if (titlePaneBinding.hasPendingBindings()) {
            return true;
        }
        if (nextButtonBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 45 and 33 are routed to the typed setters, and any other id returns false. A value
        // of the wrong type throws ClassCastException at the cast.
        if (45 == variableId) {
            setIsMetric((Boolean) variable);
        }
        else if (33 == variableId) {
            setFragment((com.belretec.connected.onboarding.fragments.OnBoardingSelectUnitsSystemFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setIsMetric(Boolean IsMetric) {
        this.mIsMetric = IsMetric;
        synchronized(this) {
            // The bit is set under the lock so it is not lost while executeBindings is
            // snapshotting and clearing the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }
    public Boolean getIsMetric() {
        return mIsMetric;
    }
    public void setFragment(com.belretec.connected.onboarding.fragments.OnBoardingSelectUnitsSystemFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public com.belretec.connected.onboarding.fragments.OnBoardingSelectUnitsSystemFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields (it passes 0), so there is never a field
        // change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock. A setter that runs during this pass sets fresh
            // bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isMetric = mIsMetric;
        int fragmentProgress = 0;
        android.view.View.OnClickListener fragmentOnImperialClickedAndroidViewViewOnClickListener = null;
        boolean isMetricTrue = false;
        int isMetricBooleanFalseImperialTextAndroidColorBlackImperialTextAndroidColorMediumGray = 0;
        com.belretec.connected.onboarding.fragments.OnBoardingSelectUnitsSystemFragment fragment = mFragment;
        android.view.View.OnClickListener fragmentOnMetricClickedAndroidViewViewOnClickListener = null;
        int isMetricBooleanFalseImperialAndroidColorBlackImperialAndroidColorMediumGray = 0;
        int isMetricMetricTextAndroidColorBlackMetricTextAndroidColorMediumGray = 0;
        int isMetricMetricAndroidColorBlackMetricAndroidColorMediumGray = 0;
        boolean isMetricBooleanFalse = false;

        // Runs when isMetric changed or on full invalidation (0x1 | 0x4).
        if ((dirtyFlags & 0x5L) != 0) {


                // read Boolean.TRUE.equals(isMetric)
                isMetricTrue = java.lang.Boolean.TRUE.equals(isMetric);
            if((dirtyFlags & 0x5L) != 0) {
                if(isMetricTrue) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x200L;
                }
            }


                // read isMetric ? @color/black : @color/mediumGray
                isMetricMetricTextAndroidColorBlackMetricTextAndroidColorMediumGray = ((isMetricTrue) ? (getColorFromResource(metricText, R.color.black)) : (getColorFromResource(metricText, R.color.mediumGray)));


                // read !isMetric
                isMetricBooleanFalse = !isMetricTrue;
                // Example: isMetric true gives black for metric and metricText and mediumGray for
                // imperial and imperialText; false or null gives the reverse.
                isMetricMetricAndroidColorBlackMetricAndroidColorMediumGray = ((isMetricTrue) ? (getColorFromResource(metric, R.color.black)) : (getColorFromResource(metric, R.color.mediumGray)));
            if((dirtyFlags & 0x5L) != 0) {
                if(isMetricBooleanFalse) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
            }
                // read !isMetric ? @color/black : @color/mediumGray
                isMetricBooleanFalseImperialAndroidColorBlackImperialAndroidColorMediumGray = ((isMetricBooleanFalse) ? (getColorFromResource(imperial, R.color.black)) : (getColorFromResource(imperial, R.color.mediumGray)));
                isMetricBooleanFalseImperialTextAndroidColorBlackImperialTextAndroidColorMediumGray = ((isMetricBooleanFalse) ? (getColorFromResource(imperialText, R.color.black)) : (getColorFromResource(imperialText, R.color.mediumGray)));
        }
        // Runs on a fragment change or full invalidation (0x2 | 0x4), but only for a non-null
        // fragment. With null, the listeners stay null and progress stays 0, so the apply block
        // below removes the click listeners and resets the bar.
        if ((dirtyFlags & 0x6L) != 0 && fragment != null) {

                    // read fragment::getProgress
                    fragmentProgress = fragment.getProgress();
                // Listener objects are created once and reused; setValue only swaps the fragment
                // they forward to.
                if(imperialClickListener == null) {
                    imperialClickListener = new OnClickListenerImpl();
                }
                fragmentOnImperialClickedAndroidViewViewOnClickListener = imperialClickListener.setValue(fragment);
                if(metricClickListener == null) {
                    metricClickListener = new OnClickListenerImpl1();
                }
                fragmentOnMetricClickedAndroidViewViewOnClickListener = metricClickListener.setValue(fragment);
        }
        // Colors are applied only after all four values have been computed above.
        if ((dirtyFlags & 0x5L) != 0) {
                    this.imperial.setTextColor(isMetricBooleanFalseImperialAndroidColorBlackImperialAndroidColorMediumGray);
                    this.imperialText.setTextColor(isMetricBooleanFalseImperialTextAndroidColorBlackImperialTextAndroidColorMediumGray);
                    this.metricText.setTextColor(isMetricMetricTextAndroidColorBlackMetricTextAndroidColorMediumGray);
                    this.metric.setTextColor(isMetricMetricAndroidColorBlackMetricAndroidColorMediumGray);
        }
        if ((dirtyFlags & 0x6L) != 0) {
                    // The imperial button and its label share one listener, and the metric pair
                    // shares another, so tapping either view of a pair calls the same fragment
                    // method.
                    this.imperial.setOnClickListener(fragmentOnImperialClickedAndroidViewViewOnClickListener);
                // Both included layouts receive the same fragment, including null.
                this.nextButtonBinding.setFragment(fragment);
                this.titlePaneBinding.setFragment(fragment);
                this.imperialText.setOnClickListener(fragmentOnImperialClickedAndroidViewViewOnClickListener);
                this.metricText.setOnClickListener(fragmentOnMetricClickedAndroidViewViewOnClickListener);
                this.metric.setOnClickListener(fragmentOnMetricClickedAndroidViewViewOnClickListener);
                this.progressBar.setProgress(fragmentProgress);
        }
        // Only a full invalidation sets showWhy, so it is forced to false once per invalidateAll
        // and not on later variable changes.
        if ((dirtyFlags & 0x4L) != 0) {
            this.titlePaneBinding.setShowWhy(false);
        }
        // Includes run last so they see the fragment just passed to them.
        executeBindingsOn(titlePaneBinding);
        executeBindingsOn(nextButtonBinding);
    }
    public static FragmentOnBoardSelectUnitsSystemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSelectUnitsSystemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Delegates to DataBindingUtil, which can attach the inflated layout to root.
        return android.databinding.DataBindingUtil.<FragmentOnBoardSelectUnitsSystemBinding>inflate(inflater, R.layout.fragment_on_board_select_units_system, root, attachToRoot, bindingComponent);
    }
    public static FragmentOnBoardSelectUnitsSystemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSelectUnitsSystemBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then routes through bind so the root tag is still checked.
        return bind(inflater.inflate(R.layout.fragment_on_board_select_units_system, null, false), bindingComponent);
    }
    public static FragmentOnBoardSelectUnitsSystemBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSelectUnitsSystemBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag generated for this layout. A view from another layout throws
        // here, before the constructor casts any slot.
        if (!"layout/fragment_on_board_select_units_system_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardSelectUnitsSystemBinding(bindingComponent, view);
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private com.belretec.connected.onboarding.fragments.OnBoardingSelectUnitsSystemFragment value;
        /**
         * Returns null for a null fragment, so no listener that would dereference it gets
         * installed; otherwise returns this for reuse.
         */
        public OnClickListenerImpl1 setValue(com.belretec.connected.onboarding.fragments.OnBoardingSelectUnitsSystemFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Forwards to onMetricClicked on the fragment stored by the last setValue.
            this.value.onMetricClicked(view);
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private com.belretec.connected.onboarding.fragments.OnBoardingSelectUnitsSystemFragment value;
        public OnClickListenerImpl setValue(com.belretec.connected.onboarding.fragments.OnBoardingSelectUnitsSystemFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Forwards to onImperialClicked on the fragment stored by the last setValue.
            this.value.onImperialClicked(view);
        }
    }
}
