package com.belretec.activity.navigation;

import java.util.List;

/**
 * Common methods that a navigation provider implementation should provide.
 */
public interface NavigationProvider {
    /**
     * May return null. findNavItem in BaseNavigationProvider treats null as an empty list.
     */
    List<NavItem> getNavItems();

    NavItem getHome();

    NavItem findNavItem(int id);

    NavItem findNavItem(String name);
}
