/*
 * Walks the main screen after RegisteredWatch stores an M372 and its days: the overview's figures,
 * the Week tab, a day picked in the calendar dialog, the steps details over week, month and year,
 * and then each drawer item. Expected step totals come from steps, which groups the stored days
 * with the app's own CanonicalDateHelper, so they hold on whatever day the test runs. Each click
 * is followed by settle so the screen change lands before views are read.
 */
package com.belretec.connected.functions;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belretec.activity.data.CanonicalDateHelper;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.settings.GoalsSettingsWrapperFragment;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.R;
import com.belretec.connected.RegisteredWatch;
import com.belretec.connected.Screen;
import com.belretec.connected.activities.MainActivity;
import com.belretec.connected.functions.about.AboutFragment;
import com.belretec.connected.functions.about.HelpFragment;
import com.belretec.connected.functions.browse.ActivitiesOverviewFragment;
import com.belretec.connected.functions.browse.DetailsTabFragment;
import com.belretec.connected.functions.settings.CombinedSettingsFragment;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * With a watch registered as onboarding leaves it, the app opens the main screen; the
 * overview shows the stored days, its period tabs, calendar picker and dimension details work, and
 * each drawer item opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void overviewShowsStoredDaysAndDrawerOpensEachScreen() {
        RegisteredWatch.register("M372");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Screen.content(main) instanceof ActivitiesOverviewFragment);
        List<String> texts = Screen.texts(main);
        // Texts are compared exactly, so each figure must carry the thousands separator and
        // decimals the cards show.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("12,050", "8,640", "4,210", "8.44", "km", "6.5")));

        Screen.click(main.findViewById(R.id.tabs), "Week");
        phone.settle();
        // The newest card (at 0) is this week's: the stored days that fall in it.
        CanonicalDateHelper dates = CanonicalDateHelper.getInstance(main);
        // findViewHolderForAdapterPosition gives null for a position not laid out, so this needs
        // the newest card on screen.
        View week = ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(steps(dates, CanonicalDate.fromToday(), SummaryPeriod.WEEK),
                ((TextView) week.findViewById(R.id.performanceViewSteps).findViewById(R.id.value)).getText().toString());

        Screen.click(main.findViewById(R.id.tabs), "Day");
        phone.settle();
        main.findViewById(R.id.action_show_calendar).performClick();
        phone.settle();
        DialogFragment picker = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("DATE_PICKER");
        assertNotNull("no calendar picker", picker);
        View calendar = picker.getDialog().getWindow().getDecorView();
        CanonicalDate day = CanonicalDate.fromToday().offsetDays(-2);
        // Two days back can fall in the previous month, as on the 1st, when it is the 30th or 31st
        // before; the calendar then steps back a month so the day number clicked is that month's.
        if (day.getMonth() != CanonicalDate.fromToday().getMonth()) {
            ((MaterialCalendarView) calendar.findViewById(R.id.calendarView)).goToPrevious();
            phone.settle();
        }
        // Screen.click takes the first visible text equal to the day number, so the day is matched
        // by its label alone.
        Screen.click(calendar, String.valueOf(day.getDayOfMonth()));
        phone.settle();
        String label = ((TextView) main.findViewById(R.id.current_date)).getText().toString();
        // The leading space keeps day 2 from matching the end of 12 in the label.
        assertTrue(label, label.contains(" " + day.getDayOfMonth()));

        // The picked day's card (the newest is at 0) opens the details; the day is the first one
        // stored, so each tab opens on the first record of its list: the period holding the day.
        View card = ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(2).itemView;
        card.findViewById(R.id.performanceViewSteps).findViewById(R.id.expand_button).performClick();
        phone.settle();
        assertTrue(String.valueOf(Screen.content(main)), Screen.content(main) instanceof DetailsTabFragment);
        // The details open on the picked day and must show 4,210, a figure the overview also
        // showed.
        assertTrue(Screen.texts(main).toString(), Screen.texts(main).contains("4,210"));
        for (SummaryPeriod period : new SummaryPeriod[]{SummaryPeriod.WEEK, SummaryPeriod.MONTH, SummaryPeriod.YEAR}) {
            // Tab titles come from each period's title resource, so the click matches whatever
            // text the tab shows.
            Screen.click(main.findViewById(R.id.tabs), main.getString(period.getTitle()));
            phone.settle();
            // The period name is the assertion message, so a failure names the tab.
            assertEquals(period.name(), steps(dates, day, period), ((TextView) main.findViewById(R.id.centerDimensionValue)).getText().toString());
        }

        // Each row holds the drawer title, the fragment class it must open and a text that screen
        // must show; Home comes last so the walk ends back on the overview.
        Object[][] items = {{"Set Daily Goals", GoalsSettingsWrapperFragment.class, "10,000 steps"},
                {"Settings", CombinedSettingsFragment.class, RegisteredWatch.USER},
                {"Help", HelpFragment.class, "Help"}, {"About", AboutFragment.class, "M372-F112-A101"},
                {"Home", ActivitiesOverviewFragment.class, "12,050"}};
        for (Object[] item : items) {
            Screen.clickDrawerItem(main, (String) item[0]);
            phone.settle();
            // The classes are compared for equality, so a subclass of the expected fragment fails
            // too.
            assertEquals(item[1], Screen.content(main).getClass());
            assertTrue(Screen.texts(main).toString(), Screen.texts(main).contains(item[2]));
        }
    }

    /** The steps of the stored days (RegisteredWatch.STEPS, ending today) in the period holding date, as shown. */
    private static String steps(CanonicalDateHelper dates, CanonicalDate date, SummaryPeriod period) {
        // first is the oldest stored day: index i of STEPS is first plus i days, so the last index
        // lands on today; with 3 entries, first is two days ago.
        CanonicalDate first = CanonicalDate.fromToday().offsetDays(1 - RegisteredWatch.STEPS.length);
        long steps = 0;
        for (int i = 0; i < RegisteredWatch.STEPS.length; i++) {
            // A day counts when its period starts on the same day as the period holding date,
            // using the helper the app uses for period bounds.
            if (dates.getFirstDayInPeriod(first.offsetDays(i), period).equals(dates.getFirstDayInPeriod(date, period))) {
                // The cast makes each addition long, so the total cannot overflow int.
                steps += (long) RegisteredWatch.STEPS[i];
            }
        }
        // %,d groups thousands with the default locale's separator: 12050 gives 12,050 in an
        // English locale, as the screen shows it.
        return String.format("%,d", steps);
    }
}
