package com.belretec.activity;

import android.content.Context;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

/**
 * Loads images from the web into image views.
 */
public class LoadImageUtils {

    private LoadImageUtils() {
    }

    /**
     * Starts loading the image at url and shows it in imageView once it arrives. The image view
     * keeps what it shows until then; a failed load leaves it unchanged.
     */
    public static void loadImage(String url, Context context, ImageView imageView) {
        Ion.with(context)
                .load(url)
                .intoImageView(imageView);
    }
}
