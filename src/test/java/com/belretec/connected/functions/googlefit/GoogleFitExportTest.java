package com.belretec.connected.functions.googlefit;

import android.app.Application;
import android.content.Intent;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.MeasuredHourlyActivity;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.connected.AppDatabaseAccess;
import com.belretec.connected.PhoneHost;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 14: with an hour of M372 activity in the database and the user signed in to Google, the
 * Google Fit service writes that hour's steps, distance (m) and calories to the Fit history.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitExportTest {
    @After
    public void signOut() {
        Auth.GoogleSignInApi.signOut();
    }

    @Test
    public void hourlyActivityWrittenToFitHistory() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityDatabase db = AppDatabaseAccess.openEmpty();
        long hourStart = (System.currentTimeMillis() / 3600000L - 3) * 3600000L;
        AppDatabaseAccess.put(db, new MeasuredHourlyActivity.Builder()
                .setDeviceId("M372-DEVICE")
                .setStartTime(CanonicalTime.createInstance(hourStart, TimeZone.getDefault()))
                .setPeriodLength(3600000L)
                .setPeriodComplete(true)
                .setDimension(ActivityDimension.STEPS, 1234)
                .setDimension(ActivityDimension.DISTANCE, 0.9)
                .setDimension(ActivityDimension.ENERGY, 56)
                .build());
        // The Google account chooser answered OK.
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent());
        int before = Fitness.HistoryApi.getDataSets().size();

        app.startService(new Intent(app, GoogleFitService.class).putExtra(GoogleFitService.EXTRA_WATCH_MODEL, "M372"));
        new PhoneHost().runServices();
        List<DataSet> written = AppDatabaseAccess.waitFor(() -> {
            List<DataSet> sets = Fitness.HistoryApi.getDataSets();
            return sets.size() >= before + 3 ? sets.subList(before, sets.size()) : null;
        });

        assertNotNull("data sets written", written);
        Map<DataType, DataPoint> byType = new HashMap<>();
        for (DataSet set : written) {
            byType.put(set.getDataSource().getDataType(), set.getDataPoints().get(0));
        }
        DataPoint steps = byType.get(DataType.TYPE_STEP_COUNT_DELTA);
        assertEquals(1234, steps.getValue(Field.FIELD_STEPS).asInt());
        assertEquals(hourStart, steps.getStartTime(TimeUnit.MILLISECONDS));
        assertEquals(hourStart + 3600000L, steps.getEndTime(TimeUnit.MILLISECONDS));
        assertEquals(900f, byType.get(DataType.TYPE_DISTANCE_DELTA).getValue(Field.FIELD_DISTANCE).asFloat(), 0.01f);
        assertEquals(56f, byType.get(DataType.TYPE_CALORIES_EXPENDED).getValue(Field.FIELD_CALORIES).asFloat(), 0.01f);
    }
}
