/*
 * Binds a DimensionPerformanceView to a layout with two progress bars, a small and a large
 * dimension icon, value and goal texts, and three images whose visibility the widget sets one by
 * one. Calling setWidget or setVariable sets a dirty bit and requests a rebind. Then
 * executeBindings snapshots and clears the bits under the lock, reads each property from the
 * widget once, turns the booleans into VISIBLE or GONE and applies everything in one pass. The
 * goal flag picks between two arrangements: with a goal, both progress bars, the small icon and
 * the goal texts show; without one, those are hidden and the large icon shows instead. A click
 * anywhere on the root layout reaches the widget's expand handler.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.widgets.BindingAdapters;
import com.belretec.activity.widgets.DimensionPerformanceView;

import me.grantland.widget.AutofitTextView;

public class DimensionPerformanceRingLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ProgressBar backgroundProgressBar;
    public final ImageView dimensionIcon;
    public final ImageView expandButton;
    public final AutofitTextView goal;
    public final TextView goalLabel;
    public final ImageView ivPb4;
    public final ImageView ivSecondHand;
    public final ImageView ivSubdial;
    public final ImageView largeDimensionIcon;
    public final ProgressBar progressBar;
    public final FrameLayout progressFrame;
    public final RelativeLayout textLayout;
    public final TextView value;
    public final AutofitTextView valueLabel;
    /**
     * Bit 0x1 means the widget changed and 0x2 means a full rebind; starting at -1 sets every bit
     * until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1;
    /**
     * Click listener created on the first bind that has a widget, then reused and pointed at the
     * current widget on each later bind.
     */
    private OnClickListenerImpl mWidgetOnExpandClickHandlerAndroidViewViewOnClickListener;
    private final LinearLayout rootLayout;
    private DimensionPerformanceView mWidget;

    static {
        // The progress frame, text layout and expand button are found by id rather than by binding
        // tag, take slots 12 to 14 and are never written during a bind.
        sViewsWithIds.put(R.id.progress_frame, 12);
        sViewsWithIds.put(R.id.textLayout, 13);
        sViewsWithIds.put(R.id.expand_button, 14);
    }

    public DimensionPerformanceRingLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots 0 to 11 hold tagged views whose tags are cleared once they are found; the id-only
        // views in slots 12 to 14 keep their tags.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.backgroundProgressBar = (ProgressBar) bindings[1];
        this.backgroundProgressBar.setTag(null);
        this.dimensionIcon = (ImageView) bindings[3];
        this.dimensionIcon.setTag(null);
        // The expand button gets no listener here, because the click handler is set on the root
        // layout instead.
        this.expandButton = (ImageView) bindings[14];
        this.goal = (AutofitTextView) bindings[8];
        this.goal.setTag(null);
        this.goalLabel = (TextView) bindings[7];
        this.goalLabel.setTag(null);
        this.ivPb4 = (ImageView) bindings[11];
        this.ivPb4.setTag(null);
        this.ivSecondHand = (ImageView) bindings[10];
        this.ivSecondHand.setTag(null);
        this.ivSubdial = (ImageView) bindings[9];
        this.ivSubdial.setTag(null);
        this.largeDimensionIcon = (ImageView) bindings[4];
        this.largeDimensionIcon.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.progressFrame = (FrameLayout) bindings[12];
        this.textLayout = (RelativeLayout) bindings[13];
        this.value = (TextView) bindings[5];
        this.value.setTag(null);
        this.valueLabel = (AutofitTextView) bindings[6];
        this.valueLabel.setTag(null);
        setRootTag(root);
        // Sets the full-rebind bit so the first pending bind fills every view even if no widget is
        // ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 91 is accepted, and its value must be a DimensionPerformanceView or the
        // cast throws ClassCastException; any other id returns false to report that it was not
        // consumed.
        switch (variableId) {
            case 91:
                setWidget((DimensionPerformanceView) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setWidget(DimensionPerformanceView Widget) {
        this.mWidget = Widget;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners hear of the change at once, but the rebind runs later, so the views show the
        // old widget until then.
        notifyPropertyChanged(91);
        super.requestRebind();
    }

    public DimensionPerformanceView getWidget() {
        return mWidget;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a change inside the widget does not refresh the
        // views; setWidget or invalidateAll must be called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags inside the lock means a setWidget that arrives during this
        // bind sets a fresh bit and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean widgetIsPb4Visible = false;
        int widgetProgress = 0;
        int widgetProgressMax = 0;
        int widgetSecondaryProgress = 0;
        android.view.View.OnClickListener widgetOnExpandClickHandlerAndroidViewViewOnClickListener = null;
        DimensionPerformanceView widget = mWidget;
        int widgetIsPb4VisibleViewVISIBLEViewGONE = 0;
        boolean widgetShowGoal = false;
        int widgetShowGoalViewVISIBLEViewGONE = 0;
        int widgetNotShowGoalViewVISIBLEViewGONE = 0;
        boolean widgetNotShowGoal = false;
        CharSequence widgetFormattedGoal = null;
        Drawable widgetDimensionIcon = null;
        CharSequence widgetUnitsLabel = null;
        CharSequence widgetFormattedValue = null;
        boolean widgetIsSubDialVisible = false;
        int widgetIsSubDialVisibleViewVISIBLEViewGONE = 0;
        int widgetIconColor = 0;
        boolean widgetIsSecondHandVisible = false;
        int widgetIsSecondHandVisibleViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {

            // With a null widget all booleans stay false, so the pb4, second hand and sub-dial
            // images and every goal-gated view become GONE. The negated goal flag is then true, so
            // the large icon shows. The texts are null, and both bars get max and progress 0.
            if (widget != null) {
                // read widget.isPb4Visible
                widgetIsPb4Visible = widget.isPb4Visible();
                // read widget.isSecondHandVisible
                widgetIsSecondHandVisible = widget.isSecondHandVisible();
                // read widget.secondaryProgress
                widgetSecondaryProgress = widget.getSecondaryProgress();
                // read widget.progress
                widgetProgress = widget.getProgress();
                // read widget.progressMax
                widgetProgressMax = widget.getProgressMax();
                // read widget.showGoal
                widgetShowGoal = widget.isShowGoal();
                // read widget.formattedGoal
                widgetFormattedGoal = widget.getFormattedGoal();
                // read widget.dimensionIcon
                widgetDimensionIcon = widget.getDimensionIcon();
                // read widget::onExpandClickHandler
                widgetOnExpandClickHandlerAndroidViewViewOnClickListener = ((mWidgetOnExpandClickHandlerAndroidViewViewOnClickListener == null) ? (mWidgetOnExpandClickHandlerAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mWidgetOnExpandClickHandlerAndroidViewViewOnClickListener).setValue(widget);
                // read widget.unitsLabel
                widgetUnitsLabel = widget.getUnitsLabel();
                // read widget.formattedValue
                widgetFormattedValue = widget.getFormattedValue();
                // read widget.isSubDialVisible
                widgetIsSubDialVisible = widget.isSubDialVisible();
                // read widget.iconColor
                widgetIconColor = widget.getIconColor();
            }
            // Each of these branches records the chosen side of a boolean in the local flag copy
            // only, because the field was already cleared; the views below are set from the
            // booleans themselves.
            if ((dirtyFlags & 0x3L) != 0) {
                if (widgetIsPb4Visible) {
                    dirtyFlags |= 0x200L;
                }
                else {
                    dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (widgetIsSecondHandVisible) {
                    dirtyFlags |= 0x800L;
                }
                else {
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (widgetShowGoal) {
                    dirtyFlags |= 0x8L;
                }
                else {
                    dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (widgetIsSubDialVisible) {
                    dirtyFlags |= 0x20L;
                }
                else {
                    dirtyFlags |= 0x10L;
                }
            }

                // read widget.isPb4Visible ? View.VISIBLE : View.GONE
                widgetIsPb4VisibleViewVISIBLEViewGONE = ((widgetIsPb4Visible) ? (View.VISIBLE) : (View.GONE));
                // read widget.isSecondHandVisible ? View.VISIBLE : View.GONE
                widgetIsSecondHandVisibleViewVISIBLEViewGONE = ((widgetIsSecondHandVisible) ? (View.VISIBLE) : (View.GONE));
                // read widget.showGoal ? View.VISIBLE : View.GONE
                widgetShowGoalViewVISIBLEViewGONE = ((widgetShowGoal) ? (View.VISIBLE) : (View.GONE));
                // read !widget.showGoal
                widgetNotShowGoal = !widgetShowGoal;
                // read widget.isSubDialVisible ? View.VISIBLE : View.GONE
                widgetIsSubDialVisibleViewVISIBLEViewGONE = ((widgetIsSubDialVisible) ? (View.VISIBLE) : (View.GONE));
            // Only the large icon uses the negated goal flag, so exactly one of the large icon and
            // the goal group is visible: showGoal true makes the goal views VISIBLE and the large
            // icon GONE, and false gives the reverse.
            if ((dirtyFlags & 0x3L) != 0) {
                if (widgetNotShowGoal) {
                    dirtyFlags |= 0x80L;
                }
                else {
                    dirtyFlags |= 0x40L;
                }
            }
                // read !widget.showGoal ? View.VISIBLE : View.GONE
                widgetNotShowGoalViewVISIBLEViewGONE = ((widgetNotShowGoal) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Both bars share one max, but the background bar shows the secondary progress: with
            // max 100, secondary 80 and progress 50, the background reaches 80 and the foreground
            // 50. Each bar gets its max first because ProgressBar clamps progress to the current
            // max.
            this.backgroundProgressBar.setMax(widgetProgressMax);
            this.backgroundProgressBar.setProgress(widgetSecondaryProgress);
            this.backgroundProgressBar.setVisibility(widgetShowGoalViewVISIBLEViewGONE);
            // Both icons get the same drawable and tint, and only their visibility differs.
            ImageViewBindingAdapter.setImageDrawable(this.dimensionIcon, widgetDimensionIcon);
            BindingAdapters.setTint(this.dimensionIcon, widgetIconColor);
            this.dimensionIcon.setVisibility(widgetShowGoalViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.goal, widgetFormattedGoal);
            this.goal.setVisibility(widgetShowGoalViewVISIBLEViewGONE);
            this.goalLabel.setVisibility(widgetShowGoalViewVISIBLEViewGONE);
            // These three images each follow their own widget flag, independent of the goal flag
            // and of each other.
            this.ivPb4.setVisibility(widgetIsPb4VisibleViewVISIBLEViewGONE);
            this.ivSecondHand.setVisibility(widgetIsSecondHandVisibleViewVISIBLEViewGONE);
            this.ivSubdial.setVisibility(widgetIsSubDialVisibleViewVISIBLEViewGONE);
            ImageViewBindingAdapter.setImageDrawable(this.largeDimensionIcon, widgetDimensionIcon);
            BindingAdapters.setTint(this.largeDimensionIcon, widgetIconColor);
            this.largeDimensionIcon.setVisibility(widgetNotShowGoalViewVISIBLEViewGONE);
            // Tapping anywhere on the root row calls the expand handler; with a null widget the
            // listener is null and clicks are dropped.
            this.rootLayout.setOnClickListener(widgetOnExpandClickHandlerAndroidViewViewOnClickListener);
            this.progressBar.setMax(widgetProgressMax);
            this.progressBar.setProgress(widgetProgress);
            this.progressBar.setVisibility(widgetShowGoalViewVISIBLEViewGONE);
            // Value and units texts have no visibility binding and stay shown in both goal
            // arrangements.
            TextViewBindingAdapter.setText(this.value, widgetFormattedValue);
            TextViewBindingAdapter.setText(this.valueLabel, widgetUnitsLabel);

        }
    }


    public static DimensionPerformanceRingLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Overloads without a component fall back to DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DimensionPerformanceRingLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (DimensionPerformanceRingLayoutBinding) DataBindingUtil.inflate(inflater, com.belretec.connected.R.layout.dimension_performance_ring_layout, root, attachToRoot, bindingComponent);
    }

    public static DimensionPerformanceRingLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static DimensionPerformanceRingLayoutBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root is not attached to a container, and bind then
        // checks its tag.
        return bind(inflater.inflate(com.belretec.connected.R.layout.dimension_performance_ring_layout, null, false), bindingComponent);
    }

    public static DimensionPerformanceRingLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DimensionPerformanceRingLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view from another layout, or one with no tag, fails this check and raises a
        // RuntimeException before any child is cast.
        if (!"layout/dimension_performance_ring_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DimensionPerformanceRingLayoutBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private DimensionPerformanceView value;
        public OnClickListenerImpl setValue(DimensionPerformanceView value) {
            this.value = value;
            // Returning null for a null widget removes the root layout's listener instead of
            // leaving one with nothing to call.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked root view to the widget's expand handler.
            this.value.onExpandClickHandler(arg0); 
        }
    }
    /* flag mapping
        flag 0 (0x1L): widget
        flag 1 (0x2L): null
    flag mapping end*/
}
