/*
 * Checks, with no phone, screen or watch, which stored appointments the M053 model provider puts
 * into an appointments file and in what order. Each test builds appointments at offsets from the
 * current time and passes them to write, which asks the provider for the file and decodes its
 * bytes through a new file object, as the watch would read them. The tests tell the resulting
 * records apart by their alert minutes, so each test gives the appointments it expects to keep
 * minute values that the others don't share.
 */
package com.belretec.activity.comm.m053;

import com.belretec.activity.comm.m053.files.M053AppointmentsFile;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.time.CanonicalTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Which of the stored appointments the M053's appointments file takes, and in what order.
 */
@RunWith(RobolectricTestRunner.class)
public class M053AppointmentRulesTest {
    /**
     * One hour in milliseconds, so offsets such as 5 * HOUR can go straight into
     * CanonicalTime.addOffset.
     */
    private static final long HOUR = 3600 * 1000L;

    @Test
    public void onlyComingAppointmentsWithAnAlarmEarliestFirst() {
        List<Appointment> stored = new ArrayList<>();
        stored.add(appointment(1, 5 * HOUR, 30, false));
        stored.add(appointment(2, -2 * HOUR, 15, false));      // past
        stored.add(appointment(3, 3 * HOUR, 60, true));        // excluded by the user
        stored.add(appointment(4, 1 * HOUR, 120, false));

        List<M053AppointmentsFile.AppointmentRecord> records = write(stored);

        // Of the four, the past appointment 2 and the excluded appointment 3 are expected to drop.
        // Appointment 4, one hour ahead with 120 minutes, comes before appointment 1, five hours
        // ahead with 30 minutes, so the order follows event time rather than insertion order or
        // id.
        assertEquals("records: " + records, 2, records.size());
        assertEquals(120, records.get(0).getAlertMinutes());
        assertEquals(30, records.get(1).getAlertMinutes());
    }

    @Test
    public void theWatchHoldsTheFiftyEarliest() {
        List<Appointment> stored = new ArrayList<>();
        // Added latest first: sixty appointments from one to sixty hours ahead. The fifty earliest
        // carry 15 minutes and the ten latest carry 60, so any 60 in the output means a later
        // appointment was kept over an earlier one.
        for (int i = 60; i >= 1; i--) {
            stored.add(appointment(i, i * HOUR, i <= 50 ? 15 : 60, false));
        }

        List<M053AppointmentsFile.AppointmentRecord> records = write(stored);

        // The expected count is the file's own cap. The loop below only holds if that cap is at
        // most fifty, because every appointment past the fiftieth hour carries 60.
        assertEquals(M053AppointmentsFile.MAX_APPOINTMENT_RECORDS, records.size());
        for (M053AppointmentsFile.AppointmentRecord r : records) {
            assertEquals(15, r.getAlertMinutes());
        }
    }

    /** The appointments file the M053 model builds from the stored appointments, read back. */
    private static List<M053AppointmentsFile.AppointmentRecord> write(List<Appointment> stored) {
        WatchID watch = new WatchID.Builder().setModelNumber("M053").setWatchName("TDLS-53A2B3")
                .setMacAddress("58:FC:DB:53:A2:B3").build();
        M053AppointmentsFile written = (M053AppointmentsFile) FeatureManager.getInstance().getModelProvider("M053")
                .createAppointmentsFile(RuntimeEnvironment.getApplication(), watch, stored);
        // Decoding from the raw bytes through a fresh object checks the encoded form, not state
        // the writing object holds in memory.
        M053AppointmentsFile onWatch = new M053AppointmentsFile();
        onWatch.setData(written.getData());
        return onWatch.getAppointmentRecords();
    }

    private static Appointment appointment(long eventId, long fromNow, int alarmMinutes, boolean excluded) {
        // Event times are computed at call time, so whether an appointment is past or coming
        // depends on when the test runs.
        return new Appointment.Builder()
                .setEventID(eventId)
                .setCalenderID(3L)
                .setTitle("Event " + eventId)
                .setEventTime(CanonicalTime.createFromNow().addOffset(fromNow))
                .setAlarmMinutes(alarmMinutes)
                .setExcluded(excluded)
                .build();
    }
}
