/*
 * Each test stores workouts in a fresh database that UploadSiteProviderImpl is pointed at, and
 * connects sites by writing their tokens and auto-upload switches to the preferences. It then runs
 * performAutoSync and reads what the local UploadSiteServer received. connect and storeToken only
 * edit the two preference maps, so the sync sees exactly what each test set. upload waits for a
 * site's first request and requires it to be the only one. The checks show the units and times
 * each site gets and which workouts are skipped.
 */
package com.belretec.activity.functions.workouts;

import android.app.Application;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.utilities.UploadSitePreferences;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.RetrofitOnMainThread;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import misavan.UploadSiteProvider.UploadSiteFunction;
import server.UploadSiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The rules of workout upload: how a workout is turned into each site's request, and which
 * workouts go to which connected site (token, auto-upload switch, sites already uploaded to).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadSiteRulesTest {
    /**
     * 08:15 on 10 March 2024 in the system zone, as epoch milliseconds.
     */
    private static final long START = LocalDateTime.of(2024, 3, 10, 8, 15, 0)
            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

    private UploadSiteServer _server;
    private Application _app;
    private ActivityDatabase _db;

    @Before
    public void setUp() throws Exception {
        RetrofitOnMainThread.install();
        _server = new UploadSiteServer("Ada", "Runner", "Springfield");
        _server.start();
        _app = RuntimeEnvironment.getApplication();
        _db = AppDatabaseAccess.openEmpty();
        // Points the provider at this test's database, so the sync reads the workouts stored here.
        UploadSiteProviderImpl.getInstance().initializeDatabase(_db);
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    @Test
    public void eachSiteGetsTheWorkoutInItsUnits() {
        // Laps of 60.5 s and 59.8 s (120.3 s); the watch's total time is 125 s.
        AppDatabaseAccess.put(_db, workout(START, WorkoutType.CHRONO, new long[] {60500, 59800}, 125000, 0));
        // Every site is connected with auto-upload on, each with a token of its own.
        connect(UploadSiteFunction.STRAVA, true);
        connect(UploadSiteFunction.RUNKEEPER, true);
        connect(UploadSiteFunction.DAILYMILE, true);
        connect(UploadSiteFunction.MAPMYFITNESS_SITE, true);

        UploadSiteProviderImpl.getInstance().performAutoSync(_app, true);

        JsonObject strava = upload(UploadSiteServer.STRAVA);
        // Strava gets the local wall time with a Z suffix. Its elapsed time is the lap sum, 120.3
        // s, cut to 120 rather than the 125 s total, and distance goes as 5200 m.
        assertEquals("2024-03-10T08:15:00Z", strava.get("start_date_local").getAsString());
        assertEquals(120, strava.get("elapsed_time").getAsInt());
        assertEquals(5200.0, strava.get("distance").getAsDouble(), 1e-6);
        assertEquals(250.0, strava.get("calories").getAsDouble(), 1e-6);

        JsonObject runKeeper = upload(UploadSiteServer.RUNKEEPER);
        // RunKeeper's duration is also the lap sum in whole seconds. Its start time is the local
        // time in this format, ending in a space.
        assertEquals(120, runKeeper.get("duration").getAsInt());
        assertEquals(5200.0, runKeeper.get("total_distance").getAsDouble(), 1e-6);
        assertEquals("Sun, 10 Mar 2024 08:15:00 ", runKeeper.get("start_time").getAsString());

        JsonObject dailyMile = upload(UploadSiteServer.DAILYMILE).getAsJsonObject("workout");
        // DailyMile keeps the fraction, 120.3 s, and its completion time is the start plus 120300
        // ms, written in UTC.
        assertEquals(120.3, dailyMile.get("duration").getAsDouble(), 1e-6);
        assertEquals(5200.0, dailyMile.getAsJsonObject("distance").get("value").getAsDouble(), 1e-6);
        assertEquals("meters", dailyMile.getAsJsonObject("distance").get("units").getAsString());
        assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").format(
                Instant.ofEpochMilli(START + 120300).atOffset(ZoneOffset.UTC)), dailyMile.get("completed_at").getAsString());

        JsonObject mapMyFitness = upload(UploadSiteServer.MAPMYFITNESS).getAsJsonObject("aggregates");
        // MapMyFitness takes the watch's 125 s total, and its energy in joules as a string: 250
        // kcal × 4184 = 1046000.
        assertEquals(125, mapMyFitness.get("active_time_total").getAsLong());
        assertEquals(5200.0, mapMyFitness.get("distance_total").getAsDouble(), 1e-6);
        assertEquals(250 * 4184.0, Double.parseDouble(mapMyFitness.get("metabolic_energy_total").getAsString()), 1e-6);
    }

    @Test
    public void intervalWorkoutSendsItsTotalTime() {
        // An interval workout's laps add up to 60 s, but its total is 95.5 s.
        AppDatabaseAccess.put(_db, workout(START, WorkoutType.INTERVAL, new long[] {30000, 30000}, 95500, 0));
        connect(UploadSiteFunction.STRAVA, true);

        UploadSiteProviderImpl.getInstance().performAutoSync(_app, true);

        // For an interval workout, Strava gets the total time, 95.5 s cut to 95.
        assertEquals(95, upload(UploadSiteServer.STRAVA).get("elapsed_time").getAsInt());
    }

    @Test
    public void onlyConnectedAutoSitesGetWorkoutsTheyLack() {
        // This workout already carries mask bit 8, which the fresh workout gains once sent to
        // Strava, so it must not be sent again.
        Workout onStrava = workout(START, WorkoutType.CHRONO, new long[] {60000}, 60000, 8);
        // A day later, nothing uploaded yet, with a single 90 s lap.
        Workout fresh = workout(START + 86400000L, WorkoutType.CHRONO, new long[] {90000}, 90000, 0);
        AppDatabaseAccess.put(_db, onStrava);
        AppDatabaseAccess.put(_db, fresh);
        connect(UploadSiteFunction.STRAVA, true);
        // DailyMile has a token but auto-upload off, and RunKeeper has auto-upload on but an empty
        // token; neither may receive anything.
        connect(UploadSiteFunction.DAILYMILE, false);
        storeToken(UploadSiteFunction.RUNKEEPER, "");
        HashMap<String, Boolean> auto = UploadSitePreferences.getSiteAutoSyncMap(_app, _app.getString(R.string.pref_key_upload_site_auto_Sync));
        // storeToken leaves the auto-upload map alone, so RunKeeper's switch is set here.
        auto.put(UploadSiteFunction.RUNKEEPER.name(), true);
        UploadSitePreferences.setSiteAutoSyncMap(_app, auto, _app.getString(R.string.pref_key_upload_site_auto_Sync));

        UploadSiteProviderImpl.getInstance().performAutoSync(_app, true);

        // Waits until the fresh workout's stored mask is exactly 8.
        Workout marked = AppDatabaseAccess.waitFor(() -> {
            for (Workout w : AppDatabaseAccess.list(_db, Workout.class)) {
                if (w.getWorkoutId().equals(fresh.getWorkoutId()) && w.getUploaded() == 8) {
                    return w;
                }
            }
            return null;
        });
        assertNotNull("new workout marked uploaded to Strava", marked);
        List<JsonObject> strava = _server.getUploads(UploadSiteServer.STRAVA);
        assertEquals(1, strava.size());
        // The one Strava upload is the fresh workout's 90 s.
        assertEquals(90, strava.get(0).get("elapsed_time").getAsInt());
        assertEquals(0, _server.getUploads(UploadSiteServer.DAILYMILE).size());
        assertEquals(0, _server.getUploads(UploadSiteServer.RUNKEEPER).size());
    }

    @Test
    public void workoutRunKeeperRefusesIsNotMarked() {
        AppDatabaseAccess.put(_db, workout(START, WorkoutType.CHRONO, new long[] {60000}, 60000, 0));
        // connect turns auto-upload on with a valid token, which the revoked token stored after it
        // then replaces.
        connect(UploadSiteFunction.RUNKEEPER, true);
        // A token the site no longer honours (revoked): it answers 401.
        storeToken(UploadSiteFunction.RUNKEEPER, "runkeeper-token-revoked");

        UploadSiteProviderImpl.getInstance().performAutoSync(_app, true);

        // RunKeeper logs the item once it has handled the reply, refused or not.
        assertNotNull("RunKeeper answered", AppDatabaseAccess.waitFor(
                () -> ShadowLog.getLogsForTag("RunKeeperMisaVan").isEmpty() ? null : true));
        // The first read lets a mark begun by that reply queue its write; the second sees it.
        AppDatabaseAccess.list(_db, Workout.class);
        // Bit 32 stays clear, so a refused upload does not mark the workout.
        assertEquals("RunKeeper bit", 0, AppDatabaseAccess.list(_db, Workout.class).get(0).getUploaded() & 32);
        // The server keeps no upload for a refused request.
        assertEquals(0, _server.getUploads(UploadSiteServer.RUNKEEPER).size());
    }

    /** Stores a token the site issued, as a completed sign-in does, and the site's auto-upload switch. */
    private void connect(UploadSiteFunction site, boolean autoUpload) {
        // MapMyFitness has its own server name; the other sites use their enum names in lower
        // case.
        String serverSite = site == UploadSiteFunction.MAPMYFITNESS_SITE ? UploadSiteServer.MAPMYFITNESS : site.name().toLowerCase();
        storeToken(site, _server.issueToken(serverSite));
        String autoKey = _app.getString(R.string.pref_key_upload_site_auto_Sync);
        HashMap<String, Boolean> auto = UploadSitePreferences.getSiteAutoSyncMap(_app, autoKey);
        // A null map is replaced by an empty one before the site's switch is put in.
        auto = auto == null ? new HashMap<String, Boolean>() : auto;
        auto.put(site.name(), autoUpload);
        UploadSitePreferences.setSiteAutoSyncMap(_app, auto, autoKey);
    }

    /** Stores the site's token, as the app keeps it. */
    private void storeToken(UploadSiteFunction site, String token) {
        String tokenKey = _app.getString(R.string.pref_key_upload_site_tokens);
        HashMap<String, String> tokens = UploadSitePreferences.getSiteMap(_app, tokenKey);
        tokens = tokens == null ? new HashMap<String, String>() : tokens;
        tokens.put(site.name(), token);
        UploadSitePreferences.setSiteMap(_app, tokens, tokenKey);
    }

    private JsonObject upload(String site) {
        // Polls until the site has recorded an upload, then requires exactly one.
        List<JsonObject> uploads = AppDatabaseAccess.waitFor(() -> _server.getUploads(site).isEmpty() ? null : _server.getUploads(site));
        assertNotNull(site + " received the workout", uploads);
        assertEquals(1, uploads.size());
        return uploads.get(0);
    }

    /** A 5.2 km, 250 kcal workout with the given laps (durations) and uploaded mask. */
    private static Workout workout(long start, WorkoutType type, long[] laps, long totalTime, int uploaded) {
        Workout.Builder builder = new Workout.Builder();
        builder.setDeviceId("M053-RULES")
                .setStartTime(CanonicalTime.createInstance(start, TimeZone.getDefault()))
                .setTotalTime(totalTime)
                .setWorkoutType(type)
                .setNumberSplits(laps.length)
                .setUploaded(uploaded);
        builder.setDimension(ActivityDimension.STEPS, 6000)
                .setDimension(ActivityDimension.DISTANCE, 5.2)
                .setDimension(ActivityDimension.ENERGY, 250);
        // Split times accumulate while lap durations stay per lap: laps of 60500 and 59800 ms give
        // split times 60500 and 120300. Splits take the builder's global id before build, so they
        // belong to the workout built here.
        long time = 0;
        for (int i = 0; i < laps.length; i++) {
            time += laps[i];
            builder.addSplit(new Split.Builder().setSplitNumber(i + 1).setSplitTime(time).setLapDuration(laps[i])
                    .setWorkoutId(builder.getGlobalId()).build());
        }
        return builder.build();
    }
}
