/*
 * Builds one Retrofit client per upload site and hands them out through a single lazily created
 * instance. init keeps the application context in a static field, and the first get() passes that
 * context to the private constructor, which reads each base URL from a string resource and creates
 * all four services with a Gson converter. Later get() calls return the same instance, so every
 * caller shares the same four service objects.
 */
package com.milaro.oauth2.servicecalls;

import android.content.Context;

import com.milaro.oauth2.R;
import com.milaro.oauth2.servicecalls.dailymile.DailyMileServiceCalls;
import com.milaro.oauth2.servicecalls.mapmyfitness.MapMyFitnessServiceCalls;
import com.milaro.oauth2.servicecalls.runkeeper.RunKeeperServiceCalls;
import com.milaro.oauth2.servicecalls.strava.StravaServiceCalls;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the upload sites. Each base URL is a string resource, so init must have
 * been called with a context before the first get().
 */
public class RestApi {

    /**
     * Set only by init. If get() runs before init, this is null and the constructor fails on its
     * first getString call.
     */
    private static Context sContext;
    private static RestApi sInstance;

    private final RunKeeperServiceCalls runKeeperServiceCalls;
    private final StravaServiceCalls stravaServiceCalls;
    private final MapMyFitnessServiceCalls mapMyFitnessServiceCalls;
    private final DailyMileServiceCalls dailyMileServiceCalls;

    private RestApi(Context context) {
        runKeeperServiceCalls = create(context, R.string.runkeeper_base_url, RunKeeperServiceCalls.class);
        stravaServiceCalls = create(context, R.string.strava_base_url, StravaServiceCalls.class);
        mapMyFitnessServiceCalls = create(context, R.string.mapmyfitness_base_url, MapMyFitnessServiceCalls.class);
        dailyMileServiceCalls = create(context, R.string.dailymile_base_url, DailyMileServiceCalls.class);
    }

    /**
     * Keeps the application context for reading the base URLs.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads calling at once build only one instance. Once built, the
     * instance is kept, and a later init with another context does not rebuild the services.
     */
    public static synchronized RestApi get() {
        if (sInstance == null) {
            sInstance = new RestApi(sContext);
        }
        return sInstance;
    }

    /**
     * Each service gets its own Retrofit instance. The only settings are the resource text used as
     * the base URL and the Gson converter.
     */
    private static <T> T create(Context context, int baseUrlRes, Class<T> serviceCalls) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(baseUrlRes))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceCalls);
    }

    public RunKeeperServiceCalls getRunKeeperServiceCalls() {
        return runKeeperServiceCalls;
    }

    public StravaServiceCalls getStravaServiceCalls() {
        return stravaServiceCalls;
    }

    public MapMyFitnessServiceCalls getMapMyFitnessServiceCalls() {
        return mapMyFitnessServiceCalls;
    }

    public DailyMileServiceCalls getDailyMileServiceCalls() {
        return dailyMileServiceCalls;
    }
}
