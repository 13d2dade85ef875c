package com.belretec.activity.functions.workouts;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.utilities.UploadSitePreferences;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;
import com.belretec.connected.RetrofitOnMainThread;
import com.google.gson.JsonObject;
import com.milaro.oauth2.oauth.SdkException;
import com.milaro.oauth2.oauth.SdkOAuthHelper;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.ResponseTypeValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import misavan.UploadSiteProvider;
import server.UploadSiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The user adds Strava as an upload site (Add site, Strava, sign-in redirect back to the
 * app), turns on auto upload, and after the next sync the M053 workout goes to the site and is
 * marked uploaded in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutSiteUploadTest {
    private UploadSiteServer _server;
    private Thread.UncaughtExceptionHandler _appHandler;

    @Before
    public void startSites() throws Exception {
        RetrofitOnMainThread.install();
        // The sign-in thread fails to find a browser (the test answers for it). An EntryActivity
        // of an earlier test in this JVM may have installed the app's handler, which exits.
        _appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        _server = new UploadSiteServer("Ada", "Runner", "Springfield");
        _server.start();
    }

    @After
    public void stopSites() {
        _server.stop();
        Thread.setDefaultUncaughtExceptionHandler(_appHandler);
    }

    @Test
    public void addStravaThenAutoUploadAfterSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityDatabase db = AppDatabaseAccess.openEmpty();
        WatchInfo watch = AppDatabaseAccess.registerWatch(db, "M053", "M053-NFC-01", "00:00:00:00:05:53");
        Workout workout = chronoWorkout(watch.getDeviceId());
        AppDatabaseAccess.put(db, workout);

        // Add site: pick Strava, which starts the sign-in and shows the site's user screen.
        ActivityController<WorkOutActivity> screen = Robolectric.buildActivity(WorkOutActivity.class,
                WorkOutActivity.createStartIntent(app, watch, UploadSiteProvider.UploadSiteFunction.ADD_SITE, null)).setup();
        AuthState before = authState();
        View strava = screen.get().findViewById(R.id.strava);
        assertEquals(View.VISIBLE, strava.getVisibility());
        strava.performClick();
        AuthState started = AppDatabaseAccess.waitFor(() -> authState() != before ? authState() : null);
        assertNotNull("sign-in started", started);

        // The sign-in service redirects back with a code; the app exchanges it at the site.
        screen.newIntent(signInRedirect(app, started));
        String token = AppDatabaseAccess.waitFor(() -> tokens(app).get(UploadSiteProvider.UploadSiteFunction.STRAVA.name()));
        assertNotNull("Strava token stored", token);
        View container = screen.get().findViewById(R.id.container);
        assertTrue("user shown", AppDatabaseAccess.waitFor(() -> container.getVisibility() == View.VISIBLE
                && PhoneHost.visibleTexts(container).contains("Ada Runner") ? true : null) != null);

        CompoundButton autoSync = screen.get().findViewById(R.id.autoSync);
        autoSync.performClick();
        assertTrue(autoSync.isChecked());

        // The main screen hears that a sync finished and uploads what the site lacks.
        new PhoneHost().launch();
        // The launch's EntryActivity installed the app's handler, which exits; the sign-in thread
        // still finds no browser.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_COMPLETE")
                .putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_TASK_FUNCTION", "SYNC"));
        Workout marked = AppDatabaseAccess.waitFor(() -> {
            for (Workout w : AppDatabaseAccess.list(db, Workout.class)) {
                if (w.getUploaded() == 8) {
                    return w;
                }
            }
            return null;
        });
        assertNotNull("workout marked uploaded to Strava", marked);
        List<JsonObject> uploads = _server.getUploads(UploadSiteServer.STRAVA);
        assertEquals(1, uploads.size());
        assertEquals(2500.0, uploads.get(0).get("distance").getAsDouble(), 0.001);
        assertEquals(150, uploads.get(0).get("elapsed_time").getAsInt());
    }

    /** A 2.5 km chrono workout of two laps, 60 s and 90 s. */
    static Workout chronoWorkout(String deviceId) {
        Workout.Builder builder = new Workout.Builder();
        builder.setDeviceId(deviceId)
                .setStartTime(CanonicalTime.createInstance(System.currentTimeMillis() - 3600000L, TimeZone.getDefault()))
                .setTotalTime(150000)
                .setWorkoutType(WorkoutType.CHRONO)
                .setNumberSplits(2);
        builder.setDimension(ActivityDimension.STEPS, 3000)
                .setDimension(ActivityDimension.DISTANCE, 2.5)
                .setDimension(ActivityDimension.ENERGY, 150);
        long[] laps = {60000, 90000};
        long time = 0;
        for (int i = 0; i < laps.length; i++) {
            time += laps[i];
            Split.Builder split = new Split.Builder().setSplitNumber(i + 1).setSplitTime(time).setLapDuration(laps[i])
                    .setWorkoutId(builder.getGlobalId());
            builder.addSplit(split.build());
        }
        return builder.build();
    }

    private static AuthState authState() {
        try {
            return SdkOAuthHelper.getAuthState();
        } catch (SdkException e) {
            return null;
        }
    }

    /** What the browser would deliver: the site's authorize page answers with a redirect carrying a code. */
    private static Intent signInRedirect(Application app, AuthState state) throws Exception {
        AuthorizationRequest request = new AuthorizationRequest.Builder(state.getAuthorizationServiceConfiguration(),
                "YOUR_STRAVA_CLIENT_ID", ResponseTypeValues.CODE,
                Uri.parse(app.getString(com.milaro.oauth2.R.string.upload_site_oauth_redirect_uri))).build();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.toUri().toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return new AuthorizationResponse.Builder(request).fromUri(Uri.parse(location)).build().toIntent();
    }

    private static Map<String, String> tokens(Application app) {
        Map<String, String> map = UploadSitePreferences.getSiteMap(app, app.getString(R.string.pref_key_upload_site_tokens));
        return map == null ? java.util.Collections.<String, String>emptyMap() : map;
    }
}
