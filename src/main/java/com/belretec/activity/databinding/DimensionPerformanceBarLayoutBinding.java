/*
 * Binds a DimensionPerformanceView to a row layout that holds an icon, a formatted value with its
 * units label, a horizontal progress bar and an expand button. Calling setWidget or setVariable
 * sets a dirty bit and requests a rebind. Later, executeBindings snapshots and clears the bits
 * under the object lock, reads each displayed property from the widget once and pushes the values
 * to the views. The static inflate and bind methods build an instance from the
 * dimension_performance_bar_layout resource, and the constructor maps the views and schedules the
 * first full bind.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.widgets.BindingAdapters;
import com.belretec.activity.widgets.DimensionPerformanceView;

public class DimensionPerformanceBarLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout barStackLayout;
    public final ImageView dimensionIcon;
    public final ImageView expandButton;
    public final ProgressBar progressBar;
    public final TextView value;
    public final TextView valueLabel;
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
        // The bar stack layout is found by id rather than by binding tag and fills the last of the
        // 7 slots in the bindings array.
        sViewsWithIds.put(R.id.bar_stack_layout, 6);
    }

    public DimensionPerformanceBarLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots 0 to 5 hold the tagged views, whose tags are cleared once they are found; slot 6
        // holds the id-only bar stack layout, which is left untouched.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.barStackLayout = (LinearLayout) bindings[6];
        this.dimensionIcon = (ImageView) bindings[1];
        this.dimensionIcon.setTag(null);
        this.expandButton = (ImageView) bindings[5];
        this.expandButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[3];
        this.progressBar.setTag(null);
        this.value = (TextView) bindings[2];
        this.value.setTag(null);
        this.valueLabel = (TextView) bindings[4];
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
        int widgetProgress = 0;
        int widgetProgressProgressMax = 0;
        Drawable widgetDimensionIcon = null;
        android.view.View.OnClickListener widgetOnExpandClickHandlerAndroidViewViewOnClickListener = null;
        CharSequence widgetUnitsLabel = null;
        CharSequence widgetFormattedValue = null;
        DimensionPerformanceView widget = mWidget;
        int widgetIconColor = 0;

        // With a null widget every local keeps its default, so the views get no drawable, tint 0,
        // no listener, max and progress 0, and null texts.
        if ((dirtyFlags & 0x3L) != 0) {

            if (widget != null) {
                // read widget.progress
                widgetProgress = widget.getProgress();
                // read widget.progressMax
                widgetProgressProgressMax = widget.getProgressMax();
                // read widget.dimensionIcon
                widgetDimensionIcon = widget.getDimensionIcon();
                // read widget::onExpandClickHandler
                widgetOnExpandClickHandlerAndroidViewViewOnClickListener = ((mWidgetOnExpandClickHandlerAndroidViewViewOnClickListener == null) ? (mWidgetOnExpandClickHandlerAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mWidgetOnExpandClickHandlerAndroidViewViewOnClickListener).setValue(widget);
                // read widget.unitsLabel
                widgetUnitsLabel = widget.getUnitsLabel();
                // read widget.formattedValue
                widgetFormattedValue = widget.getFormattedValue();
                // read widget.iconColor
                widgetIconColor = widget.getIconColor();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.dimensionIcon, widgetDimensionIcon);
            BindingAdapters.setTint(this.dimensionIcon, widgetIconColor);
            this.expandButton.setOnClickListener(widgetOnExpandClickHandlerAndroidViewViewOnClickListener);
            // Max is set before progress because ProgressBar clamps progress to the current max;
            // with an old max of 100, a new max of 500 and progress 300, the reverse order would
            // leave the bar at 100.
            this.progressBar.setMax(widgetProgressProgressMax);
            this.progressBar.setProgress(widgetProgress);
            TextViewBindingAdapter.setText(this.value, widgetFormattedValue);
            TextViewBindingAdapter.setText(this.valueLabel, widgetUnitsLabel);

        }
    }


    public static DimensionPerformanceBarLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Overloads without a component fall back to DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DimensionPerformanceBarLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (DimensionPerformanceBarLayoutBinding) DataBindingUtil.inflate(inflater, com.belretec.connected.R.layout.dimension_performance_bar_layout, root, attachToRoot, bindingComponent);
    }

    public static DimensionPerformanceBarLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static DimensionPerformanceBarLayoutBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root is not attached to a container, and bind then
        // checks its tag.
        return bind(inflater.inflate(com.belretec.connected.R.layout.dimension_performance_bar_layout, null, false), bindingComponent);
    }

    public static DimensionPerformanceBarLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DimensionPerformanceBarLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view from another layout, or one with no tag, fails this check and raises a
        // RuntimeException before any child is cast.
        if (!"layout/dimension_performance_bar_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DimensionPerformanceBarLayoutBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private DimensionPerformanceView value;
        public OnClickListenerImpl setValue(DimensionPerformanceView value) {
            this.value = value;
            // Returning null for a null widget removes the expand button's listener instead of
            // leaving one with nothing to call.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view to the widget's expand handler.
            this.value.onExpandClickHandler(arg0); 
        }
    }
    /* flag mapping
        flag 0 (0x1L): widget
        flag 1 (0x2L): null
    flag mapping end*/
}
