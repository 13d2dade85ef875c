/*
 * Displays one activity dimension's value against its goal as a bar or a ring. It inflates one of
 * two data-bound layouts and binds the view itself as the layout's widget variable, so the layout
 * reads its text and progress from the getters. An explicit value set in XML or through a setter
 * wins over what is derived from the ActivitySummary, ActivityDimension and Formatter, and the
 * getters fall back to those only when the explicit field is null. Most setters store their value
 * and call update(), which runs the bindings again at once. The progress style must be known
 * before init() inflates, because it picks both the layout and the ring tint.
 */
package com.belretec.activity.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belretec.activity.BR;
import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivitySummary;
import com.belretec.activity.format.Formatter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DimensionPerformanceView extends FrameLayout
{
    private static final String LOG_TAG = DimensionPerformanceView.class.getSimpleName();

    /**
     * Progress runs on a 0 to PROGRESS_BAR_MAX scale in which PROGRESS_100_PERCENT stands for a
     * met goal, so getProgress() never returns more than 750 of the 1000.
     */
    public static final int PROGRESS_BAR_MAX = 1000;
    public static final int PROGRESS_100_PERCENT = 750;

    public static final int PROGRESS_STYLE_BAR = 1;
    public static final int PROGRESS_STYLE_RING = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProgressStyle {}

    // NOTE: We track attribute values for dimension, as well as the _value, and _goal. We use the former to implement
    // default, and for calculations, and we use the later to track explicit values passed in at the XML level or
    // through the initializer.

    private Double _value;
    private Double _goal;
    private CharSequence _dimensionTitle;
    private CharSequence _unitsLabel;
    private Drawable _dimensionIcon;
    /**
     * Every constructor sets this to PROGRESS_STYLE_BAR, and init() uses it once to choose the
     * layout, so a later setProgressStyle() only rebinds the layout already inflated.
     */
    private @ProgressStyle int _progressStyle;
    private int _iconColor;
    private boolean _showGoal;

    private OnExpandClickHandler _expandClickHandler;

    private ActivitySummary _activitySummary;
    private ActivityDimension _activityDimension;
    private Formatter _formatter;
    private FeatureBinder _featureBinder;

    public DimensionPerformanceView(Context context) {
        super(context);
        // Defaults are set before init() because readAttributes() keeps them as fallbacks when the
        // XML leaves the progress style or showGoal out.
        _progressStyle = PROGRESS_STYLE_BAR;
        _showGoal = true;
        init(context, null);
    }

    public DimensionPerformanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _progressStyle = PROGRESS_STYLE_BAR;
        _showGoal = true;
        init(context, attrs);
    }

    public DimensionPerformanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _progressStyle = PROGRESS_STYLE_BAR;
        _showGoal = true;
        init(context, attrs);
    }

    public void setOnExpandClickHandler(OnExpandClickHandler expandClickHandler){
        _expandClickHandler = expandClickHandler;
    }

    public Formatter getFormatter() {
        return _formatter;
    }

    public void setFormatter(Formatter formatter) {
        _formatter = formatter;
    }

    public void setFeatureBinder(FeatureBinder featureBinder){
        _featureBinder = featureBinder;
    }

    public void setActivitySummary(ActivitySummary activitySummary) {
        _activitySummary = activitySummary;
        update();
    }

    public ActivitySummary getActivitySummary() {
        return _activitySummary;
    }

    public FeatureBinder getFeatureBinder() {
        return _featureBinder;
    }

    /**
     * Does not call update(), so the bindings only see the new dimension the next time update()
     * runs.
     */
    public void setActivityDimension(ActivityDimension activityDimension) {
        _activityDimension = activityDimension;
    }

    public ActivityDimension getActivityDimension() {
        return _activityDimension;
    }

    public boolean isShowGoal(){
        return _showGoal;
    }

    /**
     * True only when a FeatureBinder is set and it has assigned this view's dimension to the pb4
     * slot; the next two methods test the second-hand and sub-dial slots the same way.
     */
    public boolean isPb4Visible(){
        return _featureBinder != null && _activityDimension != null && _activityDimension.equals(_featureBinder.getPb4Dim());
    }

    public boolean isSecondHandVisible(){
        return _featureBinder != null && _activityDimension != null && _activityDimension.equals(_featureBinder.getSecondHandDim());
    }

    public boolean isSubDialVisible(){
        return _featureBinder != null && _activityDimension != null && _activityDimension.equals(_featureBinder.getSubDialDim());
    }

    public void setShowGoal(boolean showGoal){
        _showGoal = showGoal;
    }

    public void setValue(@Nullable Double value) {
        _value = value;
        update();
    }

    /**
     * A value from setValue() or the XML value attribute wins; otherwise it is looked up in the
     * summary for this dimension, and the result is null when either the dimension or the summary
     * is missing.
     */
    public Double getValue() {
        return _value != null
                ? _value
                :
                (_activityDimension != null && _activitySummary != null
                ? _activitySummary.getDimension(_activityDimension)
                : null);
    }

    public CharSequence getFormattedValue(){
        return formatValue(getValue());
    }

    public void setGoal(Double goal) {
        _goal = goal;
        update();
    }

    /**
     * Same precedence as getValue(), but the fallback is read from the summary's period goals
     * instead of its totals.
     */
    public Double getGoal() {
        return  _goal != null
                ? _goal
                :
                    (_activityDimension != null && _activitySummary != null
                    ? _activitySummary.getPeriodGoals().getDimension(_activityDimension)
                    : null);
    }

    public CharSequence getFormattedGoal(){
        return formatValue(getGoal());
    }

    /**
     * An explicit label wins; otherwise the formatter supplies the units for the dimension, and
     * the result is null without both.
     */
    public CharSequence getUnitsLabel() {
        return _unitsLabel != null
                ? _unitsLabel
                :
                (_activityDimension != null && _formatter != null
                ? _formatter.getUnitsLabel(_activityDimension)
                : null);
    }

    public void setUnitsLabel(CharSequence unitsLabel) {
        _unitsLabel = unitsLabel;
        update();
    }

    public CharSequence getDimensionTitle() {
        return _dimensionTitle;
    }

    public void setDimensionTitle(CharSequence dimensionTitle) {
        _dimensionTitle = dimensionTitle;
        update();
    }

    public Drawable getDimensionIcon() {
        return _dimensionIcon;
    }

    public void setDimensionIcon(Drawable dimensionIcon) {
        _dimensionIcon = dimensionIcon;
        update();
    }

    public @ProgressStyle int getProgressStyle() {
        return _progressStyle;
    }

    public void setProgressStyle(@ProgressStyle int progressStyle) {
        _progressStyle = progressStyle;
        update();
    }

    public int getIconColor() {
        return _iconColor;
    }

    public void setIconColor(int iconColor) {
        _iconColor = iconColor;
        update();
    }

    /**
     * Maps value/goal onto 0..PROGRESS_100_PERCENT: no value gives 0, while no goal or a met goal
     * gives 750, and otherwise the ratio is scaled and rounded. For example, value 4000 and goal
     * 10000 give pct 0.4 and so 300. A zero goal with a positive value gives an infinite ratio and
     * so 750, while 0/0 gives NaN, which fails the >= test and rounds to 0.
     */
    public int getProgress(){
        int ret;
        Double value = getValue();
        if (value == null){
            ret = 0;
        }
        else{
            Double goal = getGoal();
            if (goal == null){
                ret = PROGRESS_100_PERCENT;
            }else{
                double pct = value / goal;
                if (pct >= 1.0) {
                    ret = PROGRESS_100_PERCENT;
                }
                else{
                    ret = (int) Math.round(PROGRESS_100_PERCENT * pct);
                }
            }
        }
        return ret;
    }

    /**
     * Always PROGRESS_100_PERCENT, so a secondary track drawn by the layout ends exactly where a
     * met goal ends.
     */
    public int getSecondaryProgress(){
        return PROGRESS_100_PERCENT;
    }

    public int getProgressMax() {
        return PROGRESS_BAR_MAX;
    }

    /**
     * The View argument is ignored; this view is passed as the sender, together with a dimension
     * and summary that may still be null.
     */
    public void onExpandClickHandler(View v){
        if (_expandClickHandler != null){
            _expandClickHandler.onExpandButtonClick(this, _activityDimension, _activitySummary);
        }
    }

    /**
     * Attributes are read before inflating because getLayoutId() depends on _progressStyle.
     */
    private void init(Context context, AttributeSet attrs){
        if (attrs != null){
            readAttributes(attrs);
        }
        // The plain inflate in the layout editor leaves _viewBinding null, so update() skips
        // binding there.
        if (isInEditMode()){
            // viewBinding issue w/ preview. this breaks data binding, so our best option is to inflate the old fashion way.
            inflate(getContext(), getLayoutId(), this);
        }
        else{
            try{
                _viewBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), getLayoutId(), this, true);
            }
            catch (Exception e){
                Log.e(LOG_TAG, "Error inflating contents: " + e.getMessage());
                // Rethrown after logging, so a layout that fails to inflate fails construction
                // instead of leaving an empty view.
                throw e;
            }
        }
        // The ring is tinted with the icon color only here, so a later setIconColor() does not
        // retint it through this code.
        if (_progressStyle == PROGRESS_STYLE_RING){
            ProgressBar progress = (ProgressBar) findViewById(R.id.progress_bar);
            if (progress != null){
                // Newer devices use a tint list; older ones mutate the drawable first so the color
                // filter does not spread to other views sharing the same drawable state.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    progress.setProgressTintList(ColorStateList.valueOf(getIconColor()));
                }
                else{
                    Drawable progressDrawable = progress.getProgressDrawable();
                    progressDrawable.mutate();
                    progressDrawable.setColorFilter(getIconColor(), PorterDuff.Mode.SRC_IN);
                    progress.setProgressDrawable(progressDrawable);
                }
            }
        }
        // Pushes the attribute values into the freshly inflated binding.
        update();
    }

    private int getLayoutId(){
        return _progressStyle==PROGRESS_STYLE_BAR
                ? R.layout.dimension_performance_bar_layout
                : R.layout.dimension_performance_ring_layout;
    }

    private ViewDataBinding _viewBinding;

    /**
     * Rebinds this view as the widget variable and runs the bindings synchronously, so every
     * getter is read again before the method returns; binding errors are logged and rethrown.
     */
    private void update(){
        try {
            if (_viewBinding != null) {
                _viewBinding.setVariable(BR.widget, this);
                _viewBinding.executePendingBindings();
            }
        }
        catch (Exception e){
            Log.e(LOG_TAG, "error executing bindings: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        invalidate();
        // For workout time in ring style the goal label is forced visible with the workout title,
        // set after binding so it overrides whatever the binding wrote.
        if (ActivityDimension.WORKOUT_TIME.equals(_activityDimension) && _progressStyle == PROGRESS_STYLE_RING){
            // TODO - find a way to do this w/ binding, remove findViewById()
            findViewById(R.id.goal_label).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.goal_label)).setText(R.string.title_workout);
        }
    }

    @SuppressLint("DefaultLocale")
    private CharSequence formatValue(Double value){
        CharSequence ret;
        if (value == null){
            ret = "";
        }
        else{
            if (_activityDimension != null && _formatter != null) {
                ret = _formatter.dimensionValue(_activityDimension, value, false);
            } else {
                ret = String.format("%.1f", value);
            }
        }
        return ret;
    }

    private void readAttributes(AttributeSet attrs) {
        // Attributes are resolved through the theme, and the TypedArray is recycled in finally
        // whatever happens.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.DimensionPerformanceView, 0, 0);
        try {
            _dimensionTitle = typedArray.getString(R.styleable.DimensionPerformanceView_dimensionTitle);
            _unitsLabel = typedArray.getString(R.styleable.DimensionPerformanceView_units);
            // value and goal are set only when present, so a missing attribute leaves them null
            // and the getters fall back to the summary.
            if (typedArray.hasValue(R.styleable.DimensionPerformanceView_value)){
                _value = (double) typedArray.getFloat(R.styleable.DimensionPerformanceView_value, 0);
            }
            if (typedArray.hasValue(R.styleable.DimensionPerformanceView_goal)) {
                _goal = (double) typedArray.getFloat(R.styleable.DimensionPerformanceView_goal, 0);
            }
            // A style number that matches neither case leaves the constructor default in place.
            @ProgressStyle int progressStyle = typedArray.getInt(R.styleable.DimensionPerformanceView_progressStyle, _progressStyle);
            switch (progressStyle){
                case PROGRESS_STYLE_BAR:
                    _progressStyle = PROGRESS_STYLE_BAR;
                    break;
                case PROGRESS_STYLE_RING:
                    _progressStyle = PROGRESS_STYLE_RING;
                    break;
            }
            _dimensionIcon = typedArray.getDrawable(R.styleable.DimensionPerformanceView_dimensionIcon);
            // The attribute is an index into ActivityDimension.values(); -1 or any out-of-range
            // index leaves the view with no dimension.
            int dimensionInt = typedArray.getInt(R.styleable.DimensionPerformanceView_activityDimension, -1);
            if (dimensionInt >= 0 && dimensionInt < ActivityDimension.values().length){
                _activityDimension = ActivityDimension.values()[dimensionInt];
            }
            else{
                _activityDimension = null;
            }
            // The icon color defaults to black, and showGoal keeps the constructor's true when
            // absent.
            _iconColor = typedArray.getColor(R.styleable.DimensionPerformanceView_iconColor, Color.BLACK);
            _showGoal = typedArray.getBoolean(R.styleable.DimensionPerformanceView_showGoal, _showGoal);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error reading attributes: " + e.getMessage());
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Receives expand clicks from onExpandClickHandler(); either data argument is null when it was
     * never set on the view.
     */
    public interface OnExpandClickHandler{
        void onExpandButtonClick(View sender, @Nullable ActivityDimension dimension, @Nullable ActivitySummary summary);
    }
}
