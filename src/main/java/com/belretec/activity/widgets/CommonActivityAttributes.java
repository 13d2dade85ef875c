/*
 * Reads the styled attributes that activity views share: which dimensions to show, their highlight
 * colors and a reveal fraction. readAttributes fills the three public fields from a view's XML
 * attributes. Dimensions come from a bit-flag attribute, or from a single index attribute when no
 * flag is set. Colors come from an array resource outside edit mode, and from the built-in
 * defaults otherwise. An exception while reading is logged, fields already set keep their values,
 * and the TypedArray is recycled in all cases.
 */
package com.belretec.activity.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;

import java.util.ArrayList;
import java.util.List;

public class CommonActivityAttributes {

  /**
   * Each flag is one bit, so flags combine by OR: 5 selects STEPS and ENERGY.
   */
  public static final int ACTIVITY_DIMENSION_FLAG_STEPS = 1;
  public static final int ACTIVITY_DIMENSION_FLAG_DISTANCE = 2;
  public static final int ACTIVITY_DIMENSION_FLAG_ENERGY = 4;
  public static final int ACTIVITY_DIMENSION_FLAG_SLEEP_TIME = 8;
  public static final int ACTIVITY_DIMENSION_FLAG_SLEEP_EFFICIENCY = 16;

  /**
   * Five colors, used when no color array was loaded.
   */
  public static final int[] DEFAULT_DIMENSION_COLORS =
          new int[]{-8550671, -11480382, -19880, -2725939, -12285657};

  private static final String LOG_TAG = CommonActivityAttributes.class.getSimpleName();

  public ActivityDimension[] dimensions;
  public int[] dimensionColors;
  /**
   * Set to 1 when the attribute is absent.
   */
  public float reveal;

  public void readAttributes(AttributeSet attrs, View view) {
    Context context = view.getContext();
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
            R.styleable.CommonActivityAttributes, 0, 0);
    try {
      dimensions = decodeDimensionFlags(
              a.getInt(R.styleable.CommonActivityAttributes_activityDimensions, 0));
      // When no flag is set, an index within ActivityDimension.values() picks one dimension, so 2
      // selects values()[2]. An index outside that range leaves the array empty.
      if (dimensions.length == 0) {
        int dim = a.getInt(R.styleable.CommonActivityAttributes_activityDimension, -1);
        if ((dim >= 0) && (dim < ActivityDimension.values().length)) {
          dimensions = new ActivityDimension[]{ActivityDimension.values()[dim]};
        }
      }

      if (!view.isInEditMode()) {
        int highlightColorsArray =
                a.getResourceId(R.styleable.CommonActivityAttributes_dimensionColors,
                        R.array.activity_highlight_colors);
        try {
          dimensionColors = view.getResources().getIntArray(highlightColorsArray);
        } catch (Resources.NotFoundException e) {
          Log.e(LOG_TAG, "Highlight color array resource not found: " + highlightColorsArray);
        }
      }

      // Covers edit mode, where the resource is not read, and a missing resource, which only logs.
      if (dimensionColors == null) {
        dimensionColors = DEFAULT_DIMENSION_COLORS;
      }

      reveal = a.getFloat(R.styleable.CommonActivityAttributes_reveal, 1f);

    } catch (Exception e) {
      Log.e(LOG_TAG, "Error reading attributes: " + e.getMessage());
    } finally {
      a.recycle();
    }
  }

  /**
   * The order follows the bits from lowest to highest, whatever order they were set in. For
   * example, 10 gives DISTANCE then SLEEP_TIME, and 0 gives an empty array.
   */
  private ActivityDimension[] decodeDimensionFlags(int flags) {

    List<ActivityDimension> list = new ArrayList<>();
    if ((flags & ACTIVITY_DIMENSION_FLAG_STEPS) == ACTIVITY_DIMENSION_FLAG_STEPS) {
      list.add(ActivityDimension.STEPS);
    }
    if ((flags & ACTIVITY_DIMENSION_FLAG_DISTANCE) == ACTIVITY_DIMENSION_FLAG_DISTANCE) {
      list.add(ActivityDimension.DISTANCE);
    }
    if ((flags & ACTIVITY_DIMENSION_FLAG_ENERGY) == ACTIVITY_DIMENSION_FLAG_ENERGY) {
      list.add(ActivityDimension.ENERGY);
    }
    if ((flags & ACTIVITY_DIMENSION_FLAG_SLEEP_TIME) == ACTIVITY_DIMENSION_FLAG_SLEEP_TIME) {
      list.add(ActivityDimension.SLEEP_TIME);
    }
    if ((flags & ACTIVITY_DIMENSION_FLAG_SLEEP_EFFICIENCY) ==
            ACTIVITY_DIMENSION_FLAG_SLEEP_EFFICIENCY) {
      list.add(ActivityDimension.SLEEP_EFFICIENCY);
    }
    return list.toArray(new ActivityDimension[list.size()]);
  }
}
