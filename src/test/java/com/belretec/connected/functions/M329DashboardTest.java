/*
 * Registers an M329 and launches. The main screen's content must be the activities overview,
 * holding exactly one child fragment: the M329 dashboard, shown and carrying the "Main dial"
 * label.
 */
package com.belretec.connected.functions;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belretec.activity.comm.m372.ui.M329DashboardFragment;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.RegisteredWatch;
import com.belretec.connected.Screen;
import com.belretec.connected.functions.browse.ActivitiesOverviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** With an M329 registered, the activities overview carries the M329 dashboard. */
@RunWith(RobolectricTestRunner.class)
public class M329DashboardTest {
    @Test
    public void m329OverviewShowsItsDashboard() {
        RegisteredWatch.register("M329");
        PhoneHost phone = new PhoneHost();
        Activity main = phone.launch();
        Fragment overview = Screen.content(main);
        assertTrue(String.valueOf(overview), overview instanceof ActivitiesOverviewFragment);
        List<Fragment> children = overview.getChildFragmentManager().getFragments();
        // The size check fails the test on an extra child fragment of any kind, not only on a
        // wrong one.
        assertTrue(children.toString(), children.size() == 1 && children.get(0) instanceof M329DashboardFragment);
        View dashboard = children.get(0).getView();
        // isShown also needs every ancestor to be visible, so a dashboard that is attached but
        // hidden by a parent fails here.
        assertTrue(dashboard.isShown());
        assertTrue(PhoneHost.visibleTexts(dashboard).contains("Main dial"));
    }
}
