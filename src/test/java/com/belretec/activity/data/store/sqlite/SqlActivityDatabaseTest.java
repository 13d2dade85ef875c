/*
 * Exercises the SQLite store through its callback API, on a fresh empty database for each test.
 * Every read or delete follows one path: the callback puts either its result or the failure
 * details into an AtomicReference, and AppDatabaseAccess.await hands back whatever was put there.
 * The read helpers assert the result is a List, so a failure shows its details string as the
 * message. Dates begin at 30 December 2020 so that ranges cross into 2021.
 */
package com.belretec.activity.data.store.sqlite;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.DailyActigraphyData;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.connected.AppDatabaseAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The SQLite store the app's database manager opens: what is put comes back, range queries take
 * both bounds and nothing past them (also across a year's end), soft-deleted sleep events stay
 * out of normal reads, and deletes remove rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SqlActivityDatabaseTest {
    /**
     * Base date: offsetDays(2) is 1 January 2021 and offsetDays(3) is 2 January.
     */
    private static final CanonicalDate DEC_30 = CanonicalDate.createInstance(2020, 12, 30);
    private ActivityDatabase _db;

    @Before
    public void setUp() {
        _db = AppDatabaseAccess.openEmpty();
        // Confirms that the store under test is the SQLite implementation.
        assertTrue(_db instanceof SqlActivityDatabase);
    }

    /**
     * Builds a sleep event of 210 epochs of 120000 ms each, 7 hours, starting at the given hour in
     * the default zone. replaces is the global id of the event it stands in for, and is null for a
     * sensor event.
     */
    private static SleepEvent sleep(CanonicalDate date, int hour, SleepEvent.Source source, String replaces) {
        byte[] epochs = new byte[210];
        for (int i = 0; i < epochs.length; i++) {
            // In each run of 30 epochs the first 20 are 0 and the last 10 are 12; the 210 epochs
            // hold seven such runs.
            epochs[i] = (byte) (i % 30 < 20 ? 0 : 12);
        }
        CanonicalTime start = CanonicalTime.createInstance(date, hour, 0, 0, TimeZone.getDefault(), Locale.US);
        return new SleepEvent.Builder().setStartTime(start).setOriginalStartTime(start).setSynchronizationId("S1")
                .setSource(source).setOriginalEventId(replaces).setEpochData(epochs, 120000)
                .buildFromRaw(ActivitySystemParameters.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void sleepEventsByStartTimeWithBothBoundsAndSoftDeletes() {
        List<SleepEvent> nights = new ArrayList<>();
        for (int d = 0; d < 3; d++) {
            // Nights start at 22:00 on 30 and 31 December and on 1 January.
            nights.add(sleep(DEC_30.offsetDays(d), 22, SleepEvent.Source.SENSOR, null));
            AppDatabaseAccess.put(_db, nights.get(d));
        }
        // An editor event on 2 January at 21:00 that names the third night as the one it replaces.
        SleepEvent edited = sleep(DEC_30.offsetDays(3), 21, SleepEvent.Source.EDITOR, nights.get(2).getGlobalId());
        AppDatabaseAccess.put(_db, edited);

        CanonicalTime second = nights.get(1).getStartTime();
        CanonicalTime third = nights.get(2).getStartTime();
        // Both bounds are inclusive. The second and third start times give 2; pulling the end back
        // 1 s drops the third, and pushing the start on 1 s drops the second.
        assertEquals(2, sleepEvents(second, third, false).size());
        assertEquals(1, sleepEvents(second, third.addOffset(-1000), false).size());
        assertEquals(1, sleepEvents(second.addOffset(1000), third, false).size());

        // A null end leaves the range open above, so starting at the edited event returns that
        // event alone, since it has the latest start.
        SleepEvent stored = sleepEvents(edited.getStartTime(), null, false).get(0);
        assertEquals(edited.getGlobalId(), stored.getGlobalId());
        assertEquals(SleepEvent.Source.EDITOR, stored.getSource());
        assertEquals(nights.get(2).getGlobalId(), stored.getOriginalEventId());
        assertEquals(edited.getStartTime().getTime(), stored.getStartTime().getTime());
        assertEquals(edited.getEndTime().getTime(), stored.getEndTime().getTime());
        assertEquals(edited.getDuration(), stored.getDuration(), 1e-9);

        // The editor marks the replaced event deleted: normal reads skip it, full reads keep it.
        AppDatabaseAccess.put(_db, new SleepEvent.Builder(nights.get(2)).setIsDeleted(true).buildFromCopy());
        // Storing the third night again with the deleted flag replaces its row. Normal reads now
        // see the first two nights and the edited event, while full reads still see all four.
        assertEquals(3, sleepEvents(null, null, false).size());
        assertEquals(4, sleepEvents(null, null, true).size());

        AtomicReference<Object> deleted = new AtomicReference<>();
        // The callback records the count of removed rows, or the failure details, for await to
        // return.
        _db.deleteObject(nights.get(0), new ActivityDatabase.DeleteObjectCallback() {
            @Override
            public void onDeleted(int count) {
                deleted.set(count);
            }

            @Override
            public void onFailure(String details, int errorCode) {
                deleted.set(details);
            }
        });
        assertEquals(1, AppDatabaseAccess.await(deleted));
        // The deleted row is gone even from the full read that includes soft-deleted events.
        assertEquals(3, sleepEvents(null, null, true).size());
    }

    @Test
    public void dailyRecordsByDateRangeAndWatch() {
        // Four days, 30 December to 2 January, each get a row for watch A and one for watch B,
        // eight in all. Steps are 1000 × d plus 1 for A or 2 for B, and distance is 0.7 × d, so
        // watch A on 1 January (d = 2) has 2001 steps and 1.4 km.
        for (int d = 0; d < 4; d++) {
            for (String watch : new String[] {"A", "B"}) {
                CanonicalDate date = DEC_30.offsetDays(d);
                AppDatabaseAccess.put(_db, new MeasuredDailyActivity.Builder().setActivityDate(date)
                        .setStartTime(CanonicalTime.createInstance(date, 0, 0, 0, TimeZone.getDefault(), Locale.US))
                        .setWatchDeviceID(watch).setSynchronizationId("S1").setPeriodComplete(true)
                        .setDimension(ActivityDimension.STEPS, 1000 * d + (watch.equals("A") ? 1 : 2))
                        .setDimension(ActivityDimension.DISTANCE, 0.7 * d).build());
            }
            // One actigraphy record per day, with three epochs: the day index d, then 9, then 200,
            // which is -56 as a signed byte.
            AppDatabaseAccess.put(_db, new DailyActigraphyData.Builder().setDate(DEC_30.offsetDays(d)).setSynchronizationId("S1")
                    .setStartTime(CanonicalTime.createInstance(DEC_30.offsetDays(d).getLocalMidnight(), TimeZone.getDefault()))
                    .setEpochInterval(120000).setEpochs(new byte[] {(byte) d, 9, (byte) 200}).build());
        }

        // 31 December to 1 January, one watch: both days, oldest first, values as stored.
        List<MeasuredDailyActivity> days = daily("A", DEC_30.getNext(), DEC_30.offsetDays(2));
        // Both range ends are kept: 31 December and 1 January for watch A give two rows.
        assertEquals(2, days.size());
        assertEquals(DEC_30.getNext(), days.get(0).getActivityDate());
        assertEquals(CanonicalDate.createInstance(2021, 1, 1), days.get(1).getActivityDate());
        assertEquals(2001, days.get(1).getDimension(ActivityDimension.STEPS), 0);
        assertEquals(1.4, days.get(1).getDimension(ActivityDimension.DISTANCE), 1e-9);
        // A null watch reads both watches; making the dates null as well reads all eight rows.
        assertEquals(4, daily(null, DEC_30.getNext(), DEC_30.offsetDays(2)).size());
        assertEquals(8, daily(null, null, null).size());

        AtomicReference<Object> found = new AtomicReference<>();
        // 1 and 2 January give the records for d = 2 and d = 3.
        _db.getActigraphyData(DEC_30.offsetDays(2), DEC_30.offsetDays(3), new ActivityDatabase.DailyActigraphyDataCallback() {
            @Override
            public void onSuccess(List<DailyActigraphyData> list) {
                found.set(list);
            }

            @Override
            public void onFailure(String details, int errorCode) {
                found.set(details);
            }
        });
        @SuppressWarnings("unchecked")
        List<DailyActigraphyData> epochs = (List<DailyActigraphyData>) AppDatabaseAccess.await(found);
        assertEquals(2, epochs.size());
        for (DailyActigraphyData day : epochs) {
            assertEquals(3, day.getEpochs().length);
            assertEquals(120000, day.getEpochInterval());
            // The first epoch equals the day's distance from DEC_30, so each record is checked
            // against its own date.
            assertEquals((byte) day.getDate().getDaysFrom(DEC_30), day.getEpochs()[0]);
            assertEquals((byte) 200, day.getEpochs()[2]);
        }
    }

    @Test
    public void watchWithoutMacAddressComesBackWithout() {
        // An M053 onboarded over NFC has no MAC address.
        AppDatabaseAccess.registerWatch(_db, "M053", "M053Classic", null);
        // A watch registered with a null MAC address must read back with a null address.
        WatchInfo stored = AppDatabaseAccess.list(_db, WatchInfo.class).get(0);
        assertEquals("M053Classic", stored.getWatchName());
        assertNull(stored.getMacAddress());
    }

    @Test
    public void exportDoublesQuotesInsideTextFields() throws Exception {
        // A watch name that holds double quotes, so the export's quoting can be checked.
        AppDatabaseAccess.registerWatch(_db, "M053", "The \"Runner\"", null);
        File zip = File.createTempFile("export", ".zip");
        AtomicReference<Object> done = new AtomicReference<>();
        _db.exportDatabase(zip, new ActivityDatabase.ExportCallback() {
            @Override
            public void onSuccess(File file) {
                done.set(file);
            }

            @Override
            public void onFailure(String details, int errorCode) {
                done.set(details);
            }
        });
        assertEquals(zip, AppDatabaseAccess.await(done));
        StringBuilder csv = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Every entry in the zip is read as UTF-8 and appended, so the check below finds the
            // name in whichever entry holds it.
            while (in.getNextEntry() != null) {
                csv.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // CSV quoting wraps the field in quotes, doubles each inner quote and follows it with a
        // comma; the full text serves as the failure message.
        assertTrue(csv.toString(), csv.toString().contains("\"The \"\"Runner\"\"\","));
    }

    /**
     * Reads sleep events from start to end, with a null bound leaving that side open; setting all
     * includes soft-deleted events. A store failure fails the test with its details.
     */
    private List<SleepEvent> sleepEvents(CanonicalTime start, CanonicalTime end, boolean all) {
        AtomicReference<Object> found = new AtomicReference<>();
        _db.getSleepEvents(start, end, all, new ActivityDatabase.SleepEventCallback() {
            @Override
            public void onSuccess(List<SleepEvent> events) {
                found.set(events);
            }

            @Override
            public void onFailure(String details, int errorCode) {
                found.set(details);
            }
        });
        Object result = AppDatabaseAccess.await(found);
        assertTrue(String.valueOf(result), result instanceof List);
        @SuppressWarnings("unchecked")
        List<SleepEvent> events = (List<SleepEvent>) result;
        return events;
    }

    /**
     * Reads daily records for one watch, or for every watch when watch is null, from start to end,
     * with null bounds leaving that side open. A store failure fails the test with its details.
     */
    private List<MeasuredDailyActivity> daily(String watch, CanonicalDate start, CanonicalDate end) {
        AtomicReference<Object> found = new AtomicReference<>();
        _db.getMeasuredDailyActivity(watch, start, end, new ActivityDatabase.MeasuredDailyActivityCallback() {
            @Override
            public void onSuccess(List<MeasuredDailyActivity> list) {
                found.set(list);
            }

            @Override
            public void onFailure(String details, int errorCode) {
                found.set(details);
            }
        });
        Object result = AppDatabaseAccess.await(found);
        assertTrue(String.valueOf(result), result instanceof List);
        @SuppressWarnings("unchecked")
        List<MeasuredDailyActivity> list = (List<MeasuredDailyActivity>) result;
        return list;
    }
}
