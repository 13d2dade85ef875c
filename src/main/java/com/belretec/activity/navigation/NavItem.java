/*
 * Describes one navigation destination: id, name, title, icon, row layout, fragment class with its
 * argument Bundle, and int function flags. The fields are final and are set only from a Builder.
 * The Builder is used with chained setters and then build(). Its second constructor seeds the
 * builder from an existing item so that a variant can be built. FunctionFlags is a source-only
 * IntDef, so the allowed constants are checked by tooling, not at run time.
 */
package com.belretec.activity.navigation;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NavItem {
    private static final String LOG_TAG = NavItem.class.getSimpleName();
    public static final String ARG_WATCH_ID = "com.belretec.activity.FragmentArgs.WATCH_ID";

    @IdRes
    private final int _id;

    private final String _name;
    private final CharSequence _title;
    private final Drawable _icon;
    @LayoutRes
    private final int _layoutID;
    private final Class<? extends Fragment> _fragmentClass;
    /**
     * The Bundle reference is shared, not copied, so changes made through getFragmentArgs reach
     * every holder of this item.
     */
    private final Bundle _fragmentArgs;
    private final int _functionFlags;

    public static final int FLAG_INHIBIT_SYNC = 0x01;
    public static final int FLAG_INHIBIT_DRAWER = 0x02;
    public static final int FLAG_INHIBIT_SYNC_FOOTER = 0x03;
    public static final int FLAG_INHIBIT_SYNC_FAB = 0x04;

    /**
     * The annotation is retained only in source. It lets lint limit annotated ints to the four
     * constants and adds nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {FLAG_INHIBIT_SYNC, FLAG_INHIBIT_DRAWER, FLAG_INHIBIT_SYNC_FOOTER, FLAG_INHIBIT_SYNC_FAB})
    public @interface FunctionFlags {
    };


    /**
     * Copies each builder field into the final fields. Later builder calls do not change an item
     * that is already built, except through the shared Bundle.
     */
    protected NavItem(Builder builder) {
        _id = builder._id;
        _name = builder._name;
        _title = builder._title;
        _icon = builder._icon;
        _layoutID = builder._layoutID;
        _fragmentClass = builder._fragmentClass;
        _functionFlags = builder._functionFlags;
        _fragmentArgs = builder._fragmentArgs;
    }

    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public CharSequence getTitle() {
        return _title;
    }

    public Drawable getIcon() {
        return _icon;
    }

    public int getLayoutID() {
        return _layoutID;
    }

    public int getFunctionFlags() {
        return _functionFlags;
    }

    public Bundle getFragmentArgs() {
        return _fragmentArgs;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return _fragmentClass;
    }

    @Override
    public String toString() {
        return "NavItem{" +
                "_id=" + _id +
                ", _name='" + _name + '\'' +
                ", _title=" + _title +
                ", _icon=" + _icon +
                ", _layoutID=" + _layoutID +
                ", _fragmentClass=" + _fragmentClass +
                ", _functionFlags=" + _functionFlags +
                ", _fragmentArgs=" + _fragmentArgs +
                '}';
    }

    /**
     * A mutable builder. Fields that are never set stay at 0 or null, and the built item keeps
     * those defaults.
     */
    public static class Builder {
        @IdRes
        private int _id;
        private String _name;
        private CharSequence _title;
        private Drawable _icon;
        @LayoutRes
        private int _layoutID;
        private Class<? extends Fragment> _fragmentClass;
        private int _functionFlags;
        private Bundle _fragmentArgs;

        public Builder() {
        }

        /**
         * Seeds the builder from srcNav's id, name, title, icon, layout, fragment class and flags.
         */
        public Builder(NavItem srcNav) {
            _id = srcNav._id;
            _name = srcNav._name;
            _title = srcNav._title;
            _icon = srcNav._icon;
            _layoutID = srcNav._layoutID;
            _fragmentClass = srcNav._fragmentClass;
            _functionFlags = srcNav._functionFlags;
        }

        public Builder setId(int id) {
            _id = id;
            return this;
        }

        public Builder setName(String name) {
            _name = name;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            _title = title;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            _icon = icon;
            return this;
        }

        public Builder setLayoutID(int layoutID) {
            _layoutID = layoutID;
            return this;
        }

        public Builder setFragmentClass(Class<? extends Fragment> fragmentClass) {
            _fragmentClass = fragmentClass;
            return this;
        }

        /**
         * The int is stored as passed. Nothing here checks it against the FunctionFlags constants.
         */
        public Builder setFunctionFlags(int functionFlags) {
            _functionFlags = functionFlags;
            return this;
        }

        public Builder setFragmentArgs(Bundle fragmentArgs) {
            _fragmentArgs = fragmentArgs;
            return this;
        }

        /**
         * Each call makes a new NavItem from the current values, so one builder can produce
         * several items.
         */
        public NavItem build() {
            return new NavItem(this);
        }
    }
}
