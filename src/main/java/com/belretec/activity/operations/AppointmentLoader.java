/*
 * Loads stored appointments and reconciles them with the device calendar provider. The database
 * read is asynchronous. Its callback first deletes appointments tied to calendars not in the given
 * list, then hands the rest to a background task that compares them with calendar instances over
 * the next 180 days. The task reports the current appointments to the listener and deletes stale
 * ones from the database.
 */
package com.belretec.activity.operations;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.time.CanonicalTime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppointmentLoader {
    private final static String LOG_TAG = AppointmentLoader.class.getSimpleName();
    private final ActivityDatabase _activityDatabase;
    private final Context _context;

    public AppointmentLoader(Context context, ActivityDatabase database) {
        _activityDatabase = database;
        _context = context;
    }



    public void onStartLoad(final List<CalendarHelper.CalendarInfo> calendarInfos, final LoadCompleteListener callback) {
        final ArrayList<Long> calendarIDs = new ArrayList<>(calendarInfos.size());
        for (CalendarHelper.CalendarInfo ci : calendarInfos) {
            calendarIDs.add(ci.getId());
        }

        _activityDatabase.getTypedDataObjectsList(Appointment.class, 0, new ActivityDatabase.TypedDataObjectListCallback<Appointment>() {
            @Override
            public void onCompleted(List<Appointment> dbAppointments) {
                Log.i(LOG_TAG, "appointments loaded: " + dbAppointments.size());
                // Removal goes through the iterator so the list can shrink while it is walked. The
                // same list then goes to the task, so dropped appointments are not reconciled
                // again.
                Iterator<Appointment> iterator = dbAppointments.iterator();
                while (iterator.hasNext()) {
                    Appointment a = iterator.next();
                    // An appointment with no calendar ID is kept. One whose calendar is absent
                    // from the list is removed locally and deleted from the database with no
                    // completion callback.
                    if (a.getCalenderID() != null && !calendarIDs.contains(a.getCalenderID())) {
                        iterator.remove();
                        _activityDatabase.deleteObject(a, null);
                    }
                }

                LoaderTask loaderTask = new LoaderTask(calendarInfos, callback);
                loaderTask.execute(dbAppointments);
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                Log.e(LOG_TAG, "Error reading appointments from DB: " + errorMessage);
                // The database reports message then code, while the listener takes code then
                // message, so the arguments are swapped here.
                callback.onFailure(errorCode, errorMessage);
            }
        });
    }


    private class LoaderTask extends AsyncTask<List<Appointment>, Void, Pair<List<Appointment>, List<Appointment>>> {
        private final List<CalendarHelper.CalendarInfo> _calendarInfos;
        private final LoadCompleteListener _callback;


        public LoaderTask(List<CalendarHelper.CalendarInfo> calendarInfos, LoadCompleteListener callback) {
            _calendarInfos = calendarInfos;
            _callback = callback;
        }


        @SafeVarargs
        @Override
        protected final Pair<List<Appointment>, List<Appointment>> doInBackground(List<Appointment>... params) {
            List<Appointment> persistedApts = params[0];
            CanonicalTime earliestTime = CanonicalTime.createFromNow();
            // The window is 180 days in milliseconds: 60 × 60 × 24 × 180 × 1000 = 15,552,000,000.
            // That is beyond the int range, so long literals are needed.
            CanonicalTime latestTime = earliestTime.addOffset(60L * 60L * 24L * 180L * 1000L);
            return AppointmentProcessingHelper.updateAppointmentsFromCalendarProvider(_context, persistedApts, _calendarInfos, earliestTime, latestTime);
        }


        /**
         * Runs on the main thread after doInBackground. pair.first holds the appointments to
         * report, and pair.second holds stored ones that no calendar instance matched. Only the
         * latter are deleted here; new appointments are not saved by this task.
         */
        @Override
        protected void onPostExecute(Pair<List<Appointment>, List<Appointment>> pair) {
            // remove appointments that are no longer valid
            for (Appointment a : pair.second) {
                _activityDatabase.deleteObject(a, null);
            }

            _callback.onComplete(pair.first);
        }
    }





    public interface LoadCompleteListener {
        void onComplete(List<Appointment> loadedAppointments);
        void onFailure(int errorCode, String errorMessage);
    }
}
