/*
 * Holds the app's brand logo, name and link, resolved once from resource ids and published as a
 * process-wide singleton. Builder.build must run before getInstance, which otherwise throws
 * IllegalStateException, and a later build replaces the stored instance.
 */
package com.belretec.activity.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

public class BrandProvider
{
    private final Drawable _appBarLogo;
    private final CharSequence _brandName;
    private final Uri _brandUri;

    /**
     * Set only by Builder.build and read by getInstance.
     */
    private static BrandProvider s_instance;

    @NonNull
    public static BrandProvider getInstance() {
        if (s_instance == null) {
            throw new IllegalStateException("BrandProvider not set");
        }
        return s_instance;
    }

    public Drawable getAppBarLogo() {
        return _appBarLogo;
    }

    public CharSequence getBrandName() {
        return _brandName;
    }

    public Uri getBrandUri() {
        return _brandUri;
    }

    /**
     * All three resources are looked up right here, so each builder id should name a real resource
     * before build; an id never set keeps its default of 0 and is passed straight to the lookup.
     */
    private BrandProvider(Context context, Builder builder) {
        _appBarLogo = ContextCompat.getDrawable(context, builder._appBarLogoRes);
        _brandName = context.getText(builder._brandNameRes);
        // The link string is parsed once, so every getBrandUri call returns the same Uri object.
        _brandUri = Uri.parse(context.getString(builder._brandUriRes));
    }

    public static class Builder {
        @DrawableRes
        private int _appBarLogoRes;
        @StringRes
        private int _brandNameRes;
        @StringRes
        private int _brandUriRes;

        public Builder setAppBarLogoRes(@DrawableRes int appBarLogoRes) {
            _appBarLogoRes = appBarLogoRes;
            return this;
        }

        public Builder setBrandNameRes(@StringRes int brandNameRes) {
            _brandNameRes = brandNameRes;
            return this;
        }

        public Builder setBrandUriRes(@StringRes int brandUriRes) {
            _brandUriRes = brandUriRes;
            return this;
        }

        /**
         * Returns nothing; the new instance is reachable only through getInstance.
         */
        public void build(Context context) {
            s_instance = new BrandProvider(context, this);
        }
    }
}
