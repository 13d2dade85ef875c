/*
 * Builds the M328 main menu from a base provider's items, inserting an Alarm entry and a Timer
 * entry directly after the goals entry. The list is built once in the constructor and the same
 * instance is returned on every call. `getHome` resolves the home entry through `findNavItem` by
 * its id.
 */
package com.belretec.activity.comm.m372.navigation;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.AlarmSetFragment;
import com.belretec.activity.comm.m372.admin.CountdownTimerSetDialogFragment;
import com.belretec.activity.navigation.BaseNavigationProvider;
import com.belretec.activity.navigation.NavItem;
import com.belretec.activity.navigation.NavigationProvider;

import java.util.ArrayList;
import java.util.List;

public class M328MainNavigationProvider extends BaseNavigationProvider {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = M328MainNavigationProvider.class.getSimpleName();

    /**
     * Built once; later changes to the base provider's items are not reflected.
     */
    private final List<NavItem> _navItems;

    public M328MainNavigationProvider(final Context context, final NavigationProvider base) {
        super(context);

        _navItems = createItemList(base.getNavItems());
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
     * Keeps the base order and inserts after each goals entry, so `[home, goals, settings]`
     * becomes `[home, goals, alarm, timer, settings]`; with no goals entry, nothing is added.
     */
    private List<NavItem> createItemList(final List<NavItem> baseItems) {
        final List<NavItem> items = new ArrayList<NavItem>();
        for (final NavItem item : baseItems) {
            items.add(item);
            if (item.getId() == R.id.navigation_goals) {
                items.add(new NavItem.Builder()
                                .setId(R.id.navigation_alarm)
                                .setName("ALARM")
                                .setTitle(loadText(R.string.menu_title_set_alarm))
                                .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_alarm_black_24dp))
                                .setFragmentClass(AlarmSetFragment.class)
                                .setLayoutID(R.layout.list_item_main_menu)
                                .build());

                // Only the timer entry carries `FLAG_INHIBIT_SYNC_FAB`.
                items.add(new NavItem.Builder()
                        .setId(R.id.navigation_timer)
                        .setName("TIMER")
                        .setTitle(loadText(R.string.menu_title_set_timer))
                        .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_timer_black_24dp))
                        .setFragmentClass(CountdownTimerSetDialogFragment.class)
                        .setLayoutID(R.layout.list_item_main_menu)
                        .setFunctionFlags(NavItem.FLAG_INHIBIT_SYNC_FAB)
                        .build());
            }
        }

        return items;
    }
}
