/*
 * Parses HTML into a Spanned, passing FROM_HTML_MODE_LEGACY on Android N and later and using the
 * older one-argument fromHtml on earlier releases.
 */
package com.belretec.utility.lang;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class TextUtilities {

    public static Spanned fromHtml(String source) {
        Spanned result = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            result = Html.fromHtml(source);
        }

        return result;
    }

}
