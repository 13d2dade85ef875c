/*
 * An abstract NavigationProvider that supplies the two findNavItem lookups on top of the
 * subclass's getNavItems. It also gives subclasses helpers that load text and drawables from the
 * Context passed in. Each lookup calls getNavItems again and scans the list in order.
 */
package com.belretec.activity.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * Base NavigationProvider implementation.
 */
public abstract class BaseNavigationProvider implements NavigationProvider {
    private static final String LOG_TAG = BaseNavigationProvider.class.getSimpleName();

    private final Context _context;

    public BaseNavigationProvider(Context context) {
        _context = context;
    }

    @Override
    public NavItem findNavItem(int id) {
        // Does a linear scan and returns the first item whose id matches. If the list is null or
        // nothing matches, it returns null.
        NavItem foundItem = null;
        List<NavItem> items = getNavItems();
        if (items != null) {
            for (NavItem navItem : items) {
                if (id == navItem.getId()) {
                    foundItem = navItem;
                    break;
                }
            }
        }

        return foundItem;
    }

    @Override
    public NavItem findNavItem(String name) {
        // A null name returns null without calling getNavItems. Otherwise the first item whose
        // name equals the given one wins.
        NavItem foundItem = null;

        if (name != null) {
            List<NavItem> items = getNavItems();
            if (items != null) {
                for (NavItem navItem : items) {
                    if (name.equals(navItem.getName())) {
                        foundItem = navItem;
                        break;
                    }
                }
            }
        }

        return foundItem;
    }

    protected CharSequence loadText(@StringRes int sid) {
        // Context.getText returns a CharSequence, so styled text in the resource keeps its
        // styling.
        return getContext().getText(sid);
    }

    protected Context getContext() {
        return _context;
    }

    protected Drawable getDrawable(@DrawableRes int resid) {
        // ContextCompat.getDrawable loads the drawable through the support library rather than
        // calling Context directly.
        return ContextCompat.getDrawable(getContext(), resid);
    }
}
