/*
 * Supplies the app's main navigation menu as five NavItem entries: activities overview, goals,
 * settings, help and about. getNavItems builds the list on its first call through createItemList
 * and keeps it in _navItems, so titles and icons are loaded from the context once and every later
 * call returns that same list. getHome picks the activities entry out of that list by its id.
 */
package com.belretec.connected.navigation;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.belretec.activity.navigation.BaseNavigationProvider;
import com.belretec.activity.navigation.NavItem;
import com.belretec.activity.settings.GoalsSettingsWrapperFragment;
import com.belretec.connected.R;
import com.belretec.connected.functions.about.AboutFragment;
import com.belretec.connected.functions.about.HelpFragment;
import com.belretec.connected.functions.browse.ActivitiesOverviewFragment;
import com.belretec.connected.functions.settings.CombinedSettingsFragment;

import java.util.ArrayList;
import java.util.List;

public class DefaultMainNavigationProvider extends BaseNavigationProvider {

    private static final String LOG_TAG = DefaultMainNavigationProvider.class.getSimpleName();

    /**
     * Null until the first getNavItems call, then the cached menu list.
     */
    private List<NavItem> _navItems;

    public DefaultMainNavigationProvider(Context context) {
        super(context);
    }

    @Override
    public List<NavItem> getNavItems() {
        // Building lazily means getContext and the string and drawable resources are only touched
        // when the menu is first requested.
        if (_navItems == null) {
            _navItems = createItemList();
        }
        return _navItems;
    }

    @Override
    public NavItem getHome() {
        // Resolved through the inherited findNavItem with the id given to the first entry built in
        // createItemList, so changing that entry's id breaks the home lookup.
        return findNavItem(R.id.navigation_home);
    }

    /**
     * Entries are added in menu order. Each gets an id, an uppercase name, a title loaded from a
     * string resource, an icon drawable from the context, the fragment class to show and the
     * shared main-menu row layout.
     */
    private List<NavItem> createItemList() {
        List<NavItem> navList = new ArrayList<>();

        navList.add(new NavItem.Builder().setId(R.id.navigation_home).setName("ACTIVITIES")
                .setTitle(loadText(R.string.menu_title_home)).setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_home_black_24dp))
                .setFragmentClass(ActivitiesOverviewFragment.class)
                .setLayoutID(R.layout.list_item_main_menu).build());

        navList.add(new NavItem.Builder().setId(R.id.navigation_goals).setName("GOALS")
                .setTitle(loadText(R.string.menu_title_set_daily_goals)).setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_goals_black_24dp))
                .setFragmentClass(GoalsSettingsWrapperFragment.class)
                .setLayoutID(R.layout.list_item_main_menu).build());

        navList.add(new NavItem.Builder().setId(R.id.navigation_app_settings).setName("SETTINGS")
                .setTitle(loadText(R.string.menu_title_settings)).setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_settings_24dp))
                .setFragmentClass(CombinedSettingsFragment.class)
                .setLayoutID(R.layout.list_item_main_menu).build());

        navList.add(new NavItem.Builder().setId(R.id.navigation_help).setName("HELP")
                .setTitle(loadText(R.string.menu_title_help)).setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_help_24dp))
                .setFragmentClass(HelpFragment.class)
                .setLayoutID(R.layout.list_item_main_menu).build());

        navList.add(new NavItem.Builder().setId(R.id.navigation_about).setName("ABOUT")
                .setTitle(loadText(R.string.menu_title_about)).setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_message_black_24dp))
                .setFragmentClass(AboutFragment.class)
                .setLayoutID(R.layout.list_item_main_menu)
                .setFunctionFlags(NavItem.FLAG_INHIBIT_SYNC)
                .build());

        return navList;
    }
}
