/*
 * Runs the remove flow against a local UploadSiteServer that is started before each test and
 * stopped after it, with RetrofitOnMainThread installed first. disconnect stores a token the
 * server issued and opens WorkOutActivity for that site. It waits until the screen shows the
 * server's user, presses disconnect, waits for the screen to finish and checks that the stored
 * token has become an empty string.
 */
package com.belretec.activity.functions.workouts;

import android.app.Application;
import android.view.View;

import com.belretec.activity.R;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.utilities.UploadSitePreferences;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.RetrofitOnMainThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import misavan.UploadSiteProvider;
import server.UploadSiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Remove site: on a site's screen the user disconnects the site; once the site has
 * answered, the app forgets the token and leaves the screen. Strava is called through Retrofit,
 * RunKeeper through Ion.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadSiteRemoveTest {
    private UploadSiteServer _server;

    @Before
    public void startSites() throws Exception {
        RetrofitOnMainThread.install();
        _server = new UploadSiteServer("Ada", "Runner", "Springfield");
        _server.start();
    }

    @After
    public void stopSites() {
        _server.stop();
    }

    @Test
    public void disconnectStrava() {
        disconnect(UploadSiteProvider.UploadSiteFunction.STRAVA, UploadSiteServer.STRAVA);
    }

    @Test
    public void disconnectRunKeeper() {
        disconnect(UploadSiteProvider.UploadSiteFunction.RUNKEEPER, UploadSiteServer.RUNKEEPER);
    }

    private void disconnect(UploadSiteProvider.UploadSiteFunction function, String site) {
        Application app = RuntimeEnvironment.getApplication();
        // The watch goes into a fresh empty database and is passed on in the start intent.
        WatchInfo watch = AppDatabaseAccess.registerWatch(AppDatabaseAccess.openEmpty(), "M053", "M053-NFC-01", "00:00:00:00:05:53");
        // The site added earlier: its token is stored.
        HashMap<String, String> tokens = new HashMap<>();
        // Tokens are keyed by the enum's name, the same key that is read back at the end.
        tokens.put(function.name(), _server.issueToken(site));
        UploadSitePreferences.setSiteMap(app, tokens, app.getString(R.string.pref_key_upload_site_tokens));

        ActivityController<WorkOutActivity> screen = Robolectric.buildActivity(WorkOutActivity.class,
                WorkOutActivity.createStartIntent(app, watch, function, null)).setup();
        View container = screen.get().findViewById(R.id.container);
        // Polls until the container is visible and shows the first and last names the server was
        // created with. The lambda gives null until then, so waitFor keeps trying.
        assertNotNull("user shown", AppDatabaseAccess.waitFor(() -> container.getVisibility() == View.VISIBLE
                && PhoneHost.visibleTexts(container).contains("Ada Runner") ? true : null));

        screen.get().findViewById(R.id.disconnect).performClick();
        assertNotNull("screen left", AppDatabaseAccess.waitFor(() -> screen.get().isFinishing() ? true : null));
        // The entry must read as an empty string; a removed entry would read as null from the map
        // and fail.
        assertEquals("", UploadSitePreferences.getSiteMap(app, app.getString(R.string.pref_key_upload_site_tokens))
                .get(function.name()));
    }
}
