/*
 * Static data binding adapters that layouts call to tint an image, load a text font from assets,
 * and color an image for an activity dimension.
 */
package com.belretec.activity.widgets;

import android.content.res.ColorStateList;
import android.databinding.BindingAdapter;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.format.FormatManager;

@Keep
public class BindingAdapters {

  private static final String LOG_TAG = BindingAdapters.class.getSimpleName();

  @BindingAdapter("android:tint")
  public static void setTint(ImageView view, int color) {
    // Tint lists exist from API 21 on; older versions use a color filter, whose default mode is
    // SRC_ATOP.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      view.setImageTintList(ColorStateList.valueOf(color));
    } else {
      view.setColorFilter(color);
    }
  }

  @BindingAdapter("font")
  public static void setFont(TextView textView, String fontName) {
    // fontName is a file under assets/fonts, so "a.ttf" loads "fonts/a.ttf", and a new Typeface is
    // created on every binding.
    textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(),
            "fonts/" + fontName));
  }

  @BindingAdapter("colorFromDimension")
  public static void setColorForDimension(ImageView imageView, ActivityDimension dim) {
    imageView.setColorFilter(FormatManager.getInstance()
            .getFormatter(imageView.getContext(), imageView.isInEditMode())
            .getDimensionHighlightColor(dim));
  }
}
