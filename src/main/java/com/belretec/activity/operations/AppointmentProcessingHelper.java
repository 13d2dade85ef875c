/*
 * Reconciles stored appointments with calendar provider instances, saves appointment lists, and
 * maps reminder lead times onto fixed buckets. The reconcile step indexes stored appointments by
 * global ID and walks each calendar instance in the time window. For each one it reuses a matching
 * appointment, or builds a replacement when the time or alarm differs. Stored appointments that no
 * instance matched are returned as the removal list. Saving writes a list through the data object
 * writer and reports back through its own callback.
 */
package com.belretec.activity.operations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.Pair;

import com.belretec.activity.data.ActivityDataObjectWriter;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.time.CanonicalTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AppointmentProcessingHelper {
    private final static String LOG_TAG = AppointmentProcessingHelper.class.getSimpleName();


    private AppointmentProcessingHelper() {
    }





    public static Pair<List<Appointment>, List<Appointment>> updateAppointmentsFromCalendarProvider(
            Context context,
            List<Appointment> sourceList,
            List<CalendarHelper.CalendarInfo> calendarInfos,
            CanonicalTime earliestTime,
            CanonicalTime latestTime) {

        // A null source list is treated as empty. In that case every calendar instance yields a
        // new appointment and the removal list is empty.
        ArrayMap<String, Appointment> sourceMap = new ArrayMap<>(sourceList != null ? sourceList.size() : 0);
        if (sourceList != null) {
            for (Appointment a : sourceList) {
                sourceMap.put(a.getGlobalId(), a);
            }
        }
        Log.i(LOG_TAG, " sourceArray, size=" + sourceMap.size());

        // loops through calendar events and creates new appointments where time or alarm has changed
        List<Appointment> resultList = new ArrayList<>();
        CalendarHelper.InstanceCursorWrapper wrapper = null;
        try {
            // Keying calendar info by ID lets each instance take its calendar's color. It falls
            // back to the event's own color when the calendar is not in the list.
            LongSparseArray<CalendarHelper.CalendarInfo> calendarInfoMap = new LongSparseArray<>(calendarInfos.size());
            for (CalendarHelper.CalendarInfo ci : calendarInfos) {
                calendarInfoMap.put(ci.getId(), ci);
            }
            wrapper = CalendarHelper.getInstances(context, calendarInfos, earliestTime, latestTime);
            Log.i(LOG_TAG, "Num events from calendar provider=" + wrapper.getCursor().getCount());

            int numNew = 0;
            while (wrapper.moveToNext()) {
                boolean isApptAllDay = wrapper.isAllDay();

                // if all-day, set the time to 9:00 local time
                CanonicalTime apptEventTime = wrapper.getStartTime();
                TimeZone tz = Calendar.getInstance().getTimeZone();
                if (isApptAllDay) {
                    // All-day events are pinned to 9:00:00 in the device's default time zone, on
                    // the event's UTC start date. That pinned time is used both for the lookup key
                    // and for the new appointment.
                    apptEventTime = CanonicalTime.createInstance(wrapper.getUTCStartTime().getDate(), 9, 0, 0, tz, Locale.getDefault());
                }

                Appointment existing = sourceMap.get(Appointment.getGlobalId(isApptAllDay ? apptEventTime : wrapper.getStartTime(), wrapper.getEventID()));
                // A new appointment is built when there is no stored match, when its event time
                // differs, or when its stored alarm minutes differ from the bucketed instance
                // alarm time. The rebuilt appointment's alarm comes from the reminders query
                // instead.
                if (existing == null || !existing.getEventTime().equals(apptEventTime) || existing.getAlarmMinutes() != thresholdAlarmTime(wrapper.getAlarmTime())) {
                    if (existing != null) {
                        Log.i(LOG_TAG, "time changed on event, id=" + wrapper.getEventID() + " title=" + wrapper.getTitle() + "  oldTime=" + existing.getEventTime() + "  newTime=" + wrapper.getStartTime());
                    }
                    int alarmMinutes = 0;
                    if (wrapper.hasAlarm()) {
                        List<CalendarHelper.ReminderInfo> reminders = CalendarHelper.getReminders(context, wrapper.getEventID());
                        if (reminders.size() > 0) {
                            CalendarHelper.ReminderInfo ri = reminders.get(0);
                            // Only the first reminder counts, and only when its method is alert or
                            // default; otherwise the alarm stays 0.
                            if (ri.getMethod() == CalendarContract.Reminders.METHOD_ALERT || ri.getMethod() == CalendarContract.Reminders.METHOD_DEFAULT) {
                                alarmMinutes = thresholdAlarmTime(ri.getMinutes());
                            }
                        }
                    }

                    boolean isEventExcluded;
                    // A stored appointment keeps its excluded flag. A brand-new event starts
                    // excluded exactly when it has no alarm.
                    if (existing != null) {
                        isEventExcluded = existing.isExcluded();
                    } else {
                        isEventExcluded = !wrapper.hasAlarm();
                    }

                    numNew++;
                    CalendarHelper.CalendarInfo ci = calendarInfoMap.get(wrapper.getCalenderID());
                    resultList.add(new Appointment.Builder()
                            .setTitle(wrapper.getTitle())
                            .setEventTime(apptEventTime)
                            .setEventColor(ci != null ? ci.getColor() : wrapper.getColor())
                            .setEventID(wrapper.getEventID())
                            .setUID_2445(wrapper.getUID_2445())
                            .setCalenderID(wrapper.getCalenderID())
                            .setAlarmMinutes(alarmMinutes)
                            .setAllDay(isApptAllDay)
                            .setExcluded(isEventExcluded)
                            .build());
                } else {
                    // An unchanged stored appointment is kept only if it starts at or after the
                    // window start.
                    if (existing.getEventTime().compareTo(earliestTime) >= 0) {
                        resultList.add(existing);
                    }
                }

                if (existing != null) {
                    // Every matched stored appointment leaves the map, whether it was reused,
                    // rebuilt or dropped for starting too early. What remains afterward is exactly
                    // the stored entries that no instance matched.
                    sourceMap.remove(existing.getGlobalId());
                }
            }

            Log.i(LOG_TAG,  "Update done, numNew=" + numNew + " num in results=" + resultList.size());
        } finally {
            if (wrapper != null) {
                // The cursor wrapper is closed even when the query or the loop throws.
                wrapper.close();
            }
        }


        List<Appointment> removeList = new ArrayList<>();
        for (int i = 0; i < sourceMap.size(); ++i) {
            removeList.add(sourceMap.valueAt(i));
        }
        return new Pair<>(resultList, removeList);
    }


    public static void saveAppointments(final ActivityDatabase database, final List<Appointment> updates, final SaveAppointmentsCompleteCallback callback) {
        Log.i(LOG_TAG, "saveAppointments, num=" + (updates != null ? updates.size() : 0));
        if (updates != null && updates.size() > 0) {
            final ActivityDataObjectWriter writer = new ActivityDataObjectWriter(database, null);
            writer.start(new ArrayList<ActivityDataObject>(updates), new ActivityDataObjectWriter.Callback() {
                @Override
                public void onCompleted(int numObjectsWritten) {
                    Log.i(LOG_TAG, "Num appointments written=" + numObjectsWritten);
                    if (callback != null) {
                        callback.onComplete(numObjectsWritten);
                    }
                }

                @Override
                public void onFailure(String errorMessage, int failingObjectIndex) {
                    Log.e(LOG_TAG, "Error writing appointments to DB:" + errorMessage);
                    if (callback != null) {
                        // The writer reports message then index, while this callback takes index
                        // then message.
                        callback.onFailure(failingObjectIndex, errorMessage);
                    }
                }
            });
        } else if (callback != null) {
            // With nothing to write, the writer is skipped and onComplete(0) is posted to the main
            // looper. The callback therefore runs after this method returns rather than inside it.
            Handler mainLoopHandler = new Handler(Looper.getMainLooper());
            mainLoopHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(0);
                }
            });
        }
    }


    /**
     * Snaps a reminder lead time to 0, 15, 30, 60 or 120 minutes. Zero or less gives 0, 1 to 22
     * gives 15, 23 to 45 gives 30, 46 to 90 gives 60, and anything above gives 120. For example,
     * 40 becomes 30 and 100 becomes 120.
     */
    private static int thresholdAlarmTime(int alarmMinutes) {
        if (alarmMinutes <= 0) {
            return 0;
        } else if (alarmMinutes <= 22) {
            return 15;
        } else if (alarmMinutes <= 45) {
            return 30;
        } else if (alarmMinutes <= 90) {
            return 60;
        } else {
            return 120;
        }
    }




    public interface SaveAppointmentsCompleteCallback {
        void onComplete(int numObjectsWritten);
        void onFailure(int errorIndex, String errorMessage);
    }

}
