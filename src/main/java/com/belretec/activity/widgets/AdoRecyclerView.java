/*
 * A recycler list of activity data objects that chooses an item layout for each object and binds
 * it through data binding. The per-class map is tried first, then a single item layout, then a
 * built-in layout for each known type. Each bind pushes the item plus the shared goals, scales,
 * formatter, a reveal value and the list itself. Constructors read XML attributes first, so the
 * scroll orientation is known before the base list is initialized, and then obtain a formatter.
 */
package com.belretec.activity.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.ViewDataBinding;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.belretec.activity.BR;
import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataRecord;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.CalibrationRecord;
import com.belretec.activity.data.objects.ConnectionMetadata;
import com.belretec.activity.data.objects.MaintenanceRecord;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.MeasuredHourlyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchResetRecord;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.graphing.ActivityDimensionScales;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdoRecyclerView extends ArrayRecyclerView<ActivityDataObject> {

    /**
     * 0 means no single item layout has been set.
     */
    private int _layoutId;
    private int _scrollOrientation = LinearLayoutManager.VERTICAL;
    /**
     * Keyed by exact runtime class and created on first use.
     */
    private Map<Class<? extends ActivityDataObject>, Integer> _typeToLayoutMap;
    private ActivityDataRecord _activityGoals;
    private float _reveal = 1.0f;
    private ActivityDimension _dimensions[];
    private ActivityDimensionScales _scales;
    private Formatter _formatter;

    public AdoRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AdoRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdoRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public float getReveal() {
        return _reveal;
    }

    /**
     * Pushes the value straight into the bindings of the children currently attached, casting each
     * child's holder to ThisViewHolder.
     */
    public void setReveal(float reveal) {
        _reveal = reveal;
        for(int i = 0; i < getChildCount(); i++) {
            ThisViewHolder vh = (ThisViewHolder) getChildViewHolder(getChildAt(i));
            if(vh != null) {
                vh.getBinding().setVariable(com.belretec.activity.BR.reveal, _reveal);
            }
        }
    }
    public ActivityDimension[] getDimensions() {
        return _dimensions;
    }

    public void setDimensions(ActivityDimension[] dimensions) {
        _dimensions = dimensions;
    }

    public ActivityDataRecord getActivityGoals() {
        return _activityGoals;
    }

    public void setActivityGoals(ActivityDataRecord activityGoals) {
        _activityGoals = activityGoals;
    }

    public ActivityDimensionScales getScales() {
        return _scales;
    }

    public void setScales(ActivityDimensionScales scales) {
        _scales = scales;
    }

    public void setLayoutId(@LayoutRes int id) {
        _layoutId = id;
    }

    public void setLayoutId(Class<? extends ActivityDataObject> type, @LayoutRes int layoutId) {
        // The map is created lazily, so it stays null until a per-type layout is registered.
        if(_typeToLayoutMap == null)
            _typeToLayoutMap = new HashMap<>();
        _typeToLayoutMap.put(type, layoutId);
    }


    @Override
    protected int getLayoutId(ActivityDataObject data) {
        // A null item gets the single item layout if one is set, else the unknown-type layout.
        if(data == null)
            return _layoutId != 0 ? _layoutId : R.layout.list_item_unknown_type;
        else if(_typeToLayoutMap !=null && _typeToLayoutMap.containsKey(data.getClass()))
            return _typeToLayoutMap.get(data.getClass());
        else if(_layoutId !=0)
            return _layoutId;

        else if(data instanceof SleepEvent)
            return R.layout.list_item_simple_sleep_event;
        else if(data instanceof MeasuredDailyActivity)
            return R.layout.list_item_simple_measured_daily_activity;
        else if(data instanceof MeasuredHourlyActivity)
            return R.layout.list_item_simple_measured_hourly_activity;
        else if(data instanceof WatchInfo)
            return R.layout.list_item_simple_watch_info;
        else if(data instanceof SynchronizationMetadata)
            return R.layout.list_item_simple_synchronizaton_metadata;
        else if(data instanceof ActivityGoals)
            return R.layout.list_item_simple_activity_goals;
        else if(data instanceof Workout)
            return R.layout.list_item_simple_workout;
        else if(data instanceof Split)
            return R.layout.list_item_simple_split;
        else if(data instanceof MaintenanceRecord)
            return R.layout.list_item_simple_maintenance_record;
        else if(data instanceof CalibrationRecord)
            return R.layout.list_item_simple_calibration_record;
        else if(data instanceof WatchResetRecord)
            return R.layout.list_item_simple_watch_reset_record;
        else if(data instanceof ConnectionMetadata)
            return R.layout.list_item_simple_connection_metadata;
        else
            return R.layout.list_item_unknown_type;
    }

    @Override
    protected void bindItem(ViewDataBinding binding, ActivityDataObject item) {
        // Goals, scales and formatter are read at bind time, so new values from the setters reach
        // rows as they are bound.
        binding.setVariable(BR.item, item);
        binding.setVariable(BR.goals, _activityGoals);
        binding.setVariable(BR.scales, _scales);
        binding.setVariable(BR.formatter, _formatter);
        binding.setVariable(BR.reveal, 1.0f);
        // Gives item layouts a reference back to this list.
        binding.setVariable(com.belretec.activity.BR.adoList, this);

    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes come first so the scroll orientation read from XML is passed to the base
        // init.
        readAttributes(attrs);
        super.init(context, _scrollOrientation);
        _formatter = FormatManager.getInstance().getFormatter(context, isInEditMode());
    }

    protected void readAttributes(AttributeSet attrs) {
        // In the layout editor attributes are not read, leaving no item layout and vertical
        // scrolling.
        if(!isInEditMode()) {
            TypedArray attrArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.AdoRecyclerView, 0, 0);
            try {
                // Defaults to 0, meaning layouts come from the map or the built-in defaults for
                // each type.
                _layoutId = attrArray.getResourceId(R.styleable.AdoRecyclerView_itemLayout, 0);
                _scrollOrientation = attrArray.getInt(R.styleable.AdoRecyclerView_scrollOrientation, LinearLayoutManager.VERTICAL);
            } finally {
                attrArray.recycle();
            }
        }
    }

    public List<ActivityDataObject> getItems() {
        return super.getItemList();
    }
}
