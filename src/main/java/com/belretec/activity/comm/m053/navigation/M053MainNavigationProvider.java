/*
 * Builds the main navigation menu for the M053 watch by taking the default provider's items and
 * placing three extra entries (workouts, appointments and watch settings) directly after the home
 * entry. The list is built once in the constructor, and getNavItems returns that same list each
 * time. getHome looks up the home id through the base class's findNavItem.
 */
package com.belretec.activity.comm.m053.navigation;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.belretec.activity.comm.m053.R;
import com.belretec.activity.comm.m053.settings.M053SettingsFragment;
import com.belretec.activity.functions.browse.AppointmentListFragment;
import com.belretec.activity.functions.browse.WorkoutListFragment;
import com.belretec.activity.navigation.BaseNavigationProvider;
import com.belretec.activity.navigation.NavItem;
import com.belretec.activity.navigation.NavigationProvider;

import java.util.ArrayList;
import java.util.List;

public class M053MainNavigationProvider extends BaseNavigationProvider {
    @SuppressWarnings("unused")
    private final static String LOG_TAG = M053MainNavigationProvider.class.getSimpleName();

    private final List<NavItem> _navItems;

    public M053MainNavigationProvider(Context context, NavigationProvider defaultProvider) {
        super(context);

        // The default provider's items are read only once, here, so later changes to the default
        // provider are not reflected in this menu.
        _navItems = createItemList(defaultProvider.getNavItems());
    }

    @Override
    public List<NavItem> getNavItems() {
        return _navItems;
    }

    @Override
    public NavItem getHome() {
        return findNavItem(R.id.navigation_home);
    }

    /**
     * Copies the default items in their original order. Each time the home id appears, the three
     * extra items are inserted right after it. For example, defaults [home, A, B] give [home,
     * workouts, appointments, watch settings, A, B]. If there is no home item, no extras are
     * added.
     */
    private List<NavItem> createItemList(List<NavItem> defaultItems) {
        List<NavItem> navList = new ArrayList<>();

        for (NavItem ni : defaultItems) {
            // Items are matched by id rather than by position, so home can be anywhere in the
            // default list.
            if (ni.getId() == R.id.navigation_home) {
                navList.add(ni);
                navList.add(new NavItem.Builder()
                        .setId(R.id.navigation_workouts)
                        .setName("WORKOUTS")
                        .setTitle(loadText(R.string.menu_title_workouts))
                        .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_content_paste_black_24dp))
                        .setFragmentClass(WorkoutListFragment.class)
                        .setLayoutID(R.layout.list_item_main_menu)
                        .build());
                navList.add(new NavItem.Builder()
                        .setId(R.id.navigation_appointments)
                        .setName("APPOINTMENTS")
                        .setTitle(loadText(R.string.menu_title_appointments))
                        .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_event_black_24dp))
                        .setFragmentClass(AppointmentListFragment.class)
                        .setLayoutID(R.layout.list_item_main_menu)
                        .build());
                navList.add(new NavItem.Builder()
                        .setId(R.id.navigation_watch_settings)
                        .setName("WATCH_SETTINGS")
                        .setTitle(loadText(R.string.menu_title_watch_control))
                        .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_watch_24dp_black))
                        .setFragmentClass(M053SettingsFragment.class)
                        .setLayoutID(R.layout.list_item_main_menu)
                        .build());
            } else {
                navList.add(ni);
            }
        }

        return navList;
    }
}
