/*
 * Registers an M329 with its default parameters and creates a large M329 widget through
 * Robolectric's ShadowAppWidgetManager. It then polls until the widget's main dial names the
 * default display zone. Finally it checks the model name and that the unsupported-model message is
 * not visible.
 */
package com.belretec.activity.comm.m372.ui;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M329WatchParameters;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.time.DisplayTimeZone;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * With an M329 registered, the user adds the M329 widget to the home screen; the update
 * service reads the watch and its time zones from the database and fills the widget's dials.
 */
@RunWith(RobolectricTestRunner.class)
public class M329WidgetTest {
    @Test
    public void addedWidgetShowsWatchTimeZones() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityDatabase db = AppDatabaseAccess.openEmpty();
        AppDatabaseAccess.registerWatch(db, "M329", "M329-WIDGET", "00:00:00:00:03:29");
        // The parameters are stored under the same watch name that was used at registration.
        AppDatabaseAccess.put(db, M329WatchParameters.createDefaultInstance("M329-WIDGET"));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(M329AppWidgetProvider.class, R.layout.widget_layout_m329_large);
        PhoneHost phone = new PhoneHost();
        String zone = DisplayTimeZone.getDefault().getDisplayName().toString();
        TextView zoneName = AppDatabaseAccess.waitFor(() -> {
            // Each poll first runs pending services, so the widget update gets its chance, and
            // returns the text view only once its text equals the expected zone name.
            phone.runServices();
            TextView text = widgets.getViewFor(id).findViewById(R.id.mainDialZoneName);
            return zone.contentEquals(text.getText()) ? text : null;
        });

        assertNotNull("main dial shows the watch's first time zone", zoneName);
        View widget = widgets.getViewFor(id);
        assertEquals("M329", ((TextView) widget.findViewById(R.id.modelName)).getText().toString());
        // This passes whether the message is GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, widget.findViewById(R.id.unsupportedModelMessage).getVisibility());
    }
}
