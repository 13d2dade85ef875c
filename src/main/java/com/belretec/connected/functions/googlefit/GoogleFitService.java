/*
 * Started service that copies the last week of locally stored watch activity into Google Fit
 * history. On start it computes a cutoff at local midnight seven days back and connects the shared
 * GoogleApiClient through the application's GoogleApiHelper. Once connected, it loads daily or
 * hourly records from the activity database, depending on the watch model passed in the intent.
 * Records older than the cutoff are dropped, and the rest go to a background task that writes
 * steps, distance and calories for each record's time span with blocking History API calls. The
 * service stops itself after the upload or when there is nothing to send, and on destroy releases
 * the updating flag so the helper may disconnect.
 */
package com.belretec.connected.functions.googlefit;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.CanonicalDateHelper;
import com.belretec.activity.data.objects.ActivityDataRecord;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.MeasuredHourlyActivity;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.TimeUtilities;
import com.belretec.connected.TimexActivityApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class GoogleFitService extends Service {
    public static final String EXTRA_WATCH_MODEL = ".extra.watchModel";

    private GoogleApiClient mGoogleApiClient;
    /**
     * Cutoff in epoch milliseconds; records before it are not uploaded. Written in onStartCommand
     * and read by the database callbacks.
     */
    private long mTimestampLimit;
    /**
     * Kept so updateData can cancel the running upload when the client has lost its connection.
     */
    private UpdateDataAsyncTask mAsyncTask;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Truncates now to local midnight and steps back one week: at 15:00 on a Wednesday, the
        // cutoff is 00:00 on the previous Wednesday, a span that touches eight calendar dates
        // including today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mTimestampLimit = calendar.getTimeInMillis() - DateUtils.WEEK_IN_MILLIS; // 7 days ago
        Timber.i("timestamp 8 days ago: " + mTimestampLimit);

        // The intent must be non-null and carry EXTRA_WATCH_MODEL, since the connected callback
        // calls equalsIgnoreCase on the value.
        final String modelNumber = intent.getStringExtra(EXTRA_WATCH_MODEL);
        Timber.i("watch model number: " + modelNumber);

        // The client reference is captured before connecting; the listener registered next fires
        // at once if the client is already connected, otherwise on the first successful
        // connection.
        mGoogleApiClient = TimexActivityApplication.getGoogleApiHelper().getGoogleApiClient();
        TimexActivityApplication.getGoogleApiHelper().connect();
        TimexActivityApplication.getGoogleApiHelper().setOnConnectedListener(
                new GoogleApiHelper.OnConnectedListener() {
                    @Override
                    public void onConnectedAction() {
                        // A case-insensitive match on this one model selects daily records; every
                        // other value uses hourly records.
                        if (modelNumber.equalsIgnoreCase("M053")) {
                            getDailyActivities();
                        } else {
                            getHourlyActivities();
                        }
                        // Set right after the query is started, since the database replies through
                        // a callback; it keeps disconnect() from closing the client until
                        // onDestroy clears it.
                        TimexActivityApplication.getGoogleApiHelper().setUpdatingData(true);
                    }
                });
        // Not restarted by the system if killed; a new start is needed to upload again.
        return START_NOT_STICKY;
    }

    private void getHourlyActivities() {
        ActivityDatabase activityDatabase = ActivityDatabaseManager.getInstance().getActivityDatabase();
        activityDatabase.getTypedDataObjectsList(MeasuredHourlyActivity.class,
                192,
                new ActivityDatabase.TypedDataObjectListCallback<MeasuredHourlyActivity>() {
                    @Override
                    public void onCompleted(List<MeasuredHourlyActivity> measuredDataList) {
                        int arrayLength = measuredDataList != null ? measuredDataList.size() : 0;
                        Timber.i("hourly measured objects length: " + arrayLength);

                        if (arrayLength > 0) {
                            // Walks backwards so that removing an element does not shift indices
                            // still to be visited; every hourly record older than the cutoff is
                            // removed wherever it sits.
                            for (int index = arrayLength - 1; index >= 0; index--) {
                                MeasuredHourlyActivity measuredData = measuredDataList.get(index);
                                if (measuredData.getStartTime().getTime() < mTimestampLimit) {
                                    measuredDataList.remove(index);
                                }
                            }
                            // Sized to the count before filtering; toArray fills the front with
                            // the remaining records and the rest stays null, e.g. 10 fetched and 3
                            // removed gives 7 records followed by 3 nulls, which doInBackground
                            // skips.
                            MeasuredHourlyActivity[] measuredDataArray = new MeasuredHourlyActivity[arrayLength];
                            measuredDataList.toArray(measuredDataArray);

                            Timber.i("adjusted hourly measured objects length: " + measuredDataList.size());

                            mAsyncTask = new UpdateDataAsyncTask();
                            mAsyncTask.execute(measuredDataArray);
                        } else {
                            // Nothing to upload, so the service ends without starting a task.
                            GoogleFitService.this.stopSelf();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, int statusCode) {
                        Timber.e("get hourly activity data from database failed: " + errorMessage);
                        // A database error also ends the service, and no upload is attempted.
                        GoogleFitService.this.stopSelf();
                    }
                });
    }

    private void getDailyActivities() {
        ActivityDatabase activityDatabase = ActivityDatabaseManager.getInstance().getActivityDatabase();
        activityDatabase.getTypedDataObjectsList(MeasuredDailyActivity.class,
                8,
                new ActivityDatabase.TypedDataObjectListCallback<MeasuredDailyActivity>() {
                    @Override
                    public void onCompleted(List<MeasuredDailyActivity> measuredDataList) {
                        int arrayLength = measuredDataList != null ? measuredDataList.size() : 0;
                        Timber.i("daily measured objects length: " + arrayLength);

                        if (arrayLength > 0) {
                            // Scans from the end and stops at the first record not older than the
                            // cutoff, so only a trailing run of old daily records is removed and
                            // earlier entries are not examined.
                            for (int index = arrayLength - 1; index >= 0; index--) {
                                MeasuredDailyActivity measuredData = measuredDataList.get(index);
                                if (measuredData.getActivityDate().getTimeStamp() < mTimestampLimit) {
                                    measuredDataList.remove(index);
                                } else {
                                    break;
                                }
                            }
                            // As in the hourly path, the array keeps its original length and any
                            // slots freed by removal end up null.
                            MeasuredDailyActivity[] measuredDataArray = new MeasuredDailyActivity[arrayLength];
                            measuredDataList.toArray(measuredDataArray);

                            Timber.i("adjusted hourly measured objects length: " + measuredDataList.size());

                            mAsyncTask = new UpdateDataAsyncTask();
                            mAsyncTask.execute(measuredDataArray);
                        } else {
                            GoogleFitService.this.stopSelf();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, int statusCode) {
                        Timber.e("get daily activity data from database failed: " + errorMessage);
                        GoogleFitService.this.stopSelf();
                    }
                });
    }

    private class UpdateDataAsyncTask extends AsyncTask<ActivityDataRecord, Void, Void> {
        @Override
        protected Void doInBackground(ActivityDataRecord... dataRecords) {
            // Each record is handled on its own, and a null slot is skipped.
            for (ActivityDataRecord dataRecord : dataRecords) {
                if (dataRecord != null) {
                    // The defaults, now to one hour later, only remain for a record that is
                    // neither hourly nor daily.
                    long startTime = System.currentTimeMillis();
                    long endTime = startTime + TimeUtilities.HOUR_MILLIS;
                    if (dataRecord instanceof MeasuredHourlyActivity) {
                        // Hourly records supply their own start and end in milliseconds.
                        startTime = ((MeasuredHourlyActivity) dataRecord).getStartTime().getApparentTimeMilliseconds();
                        endTime = ((MeasuredHourlyActivity) dataRecord).getEndingTime().getApparentTimeMilliseconds();
                    } else if (dataRecord instanceof MeasuredDailyActivity) {
                        CanonicalDate canonicalDate = ((MeasuredDailyActivity) dataRecord).getActivityDate();
                        // A daily record covers its local calendar day from the start; the end is
                        // clipped to the current time, so at 09:30 today's record spans midnight
                        // to 09:30.
                        Calendar calendar = CanonicalDateHelper.getInstance(GoogleFitService.this).getThisDaysCalendar(canonicalDate);
                        startTime = calendar.getTimeInMillis();
                        endTime = startTime + 86399000; // one day's milliseconds minus 1 second
                        if (endTime > System.currentTimeMillis()) {
                            endTime = System.currentTimeMillis();
                        }
                    }
                    // Checked once per record, before its three writes, so a cancellation from
                    // updateData stops the loop at the next record.
                    if (isCancelled()) {
                        return null;
                    }

                    // A zero or negative interval is skipped, for example a daily record whose day
                    // starts after the current time.
                    if (endTime > startTime) {
                        updateData("step count", startTime, endTime, DataType.TYPE_STEP_COUNT_DELTA,
                                Field.FIELD_STEPS, dataRecord.getSteps());
                        updateData("distance", startTime, endTime, DataType.TYPE_DISTANCE_DELTA,
                                Field.FIELD_DISTANCE, dataRecord.getDistance() * 1000); // convert km to m
                        updateData("energy", startTime, endTime, DataType.TYPE_CALORIES_EXPENDED,
                                Field.FIELD_CALORIES, dataRecord.getEnergy());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);

            // Stops the service once every record has been processed, which leads to onDestroy
            // releasing the client.
            GoogleFitService.this.stopSelf();
        }
    }

    /**
     * Writes one data point covering startTimeMS to endTimeMS for one metric into a raw data
     * source named by streamName and owned by this app's package. It must run off the main thread
     * because it blocks for up to 10 s waiting on the History API.
     */
    private void updateData(final String streamName,
                            long startTimeMS,
                            long endTimeMS,
                            final DataType dataType,
                            final Field field,
                            double value) {
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(this)
                .setDataType(dataType)
                .setStreamName(streamName)
                .setType(DataSource.TYPE_RAW)
                .build();
        final DataSet dataSet = DataSet.create(dataSource);
        DataPoint dataPoint = dataSet.createDataPoint()
                .setTimeInterval(startTimeMS, endTimeMS, TimeUnit.MILLISECONDS);
        // setInt throws IllegalStateException when the field's format is not integer, so float
        // fields such as distance and calories fall through to setFloat; the int cast truncates,
        // e.g. 123.9 steps becomes 123.
        try {
            dataPoint.getValue(field).setInt((int) value);
        } catch (IllegalStateException e) {
            dataPoint.getValue(field).setFloat((float) value);
        }
        dataSet.add(dataPoint);
        DataUpdateRequest updateRequest = new DataUpdateRequest.Builder()
                .setDataSet(dataSet)
                .setTimeInterval(startTimeMS, endTimeMS, TimeUnit.MILLISECONDS)
                .build();

        // await blocks the background thread for at most 10 s, and a timeout comes back as a
        // non-success status.
        com.google.android.gms.common.api.Status updateStatus =
                Fitness.HistoryApi.updateData(mGoogleApiClient, updateRequest)
                        .await(10, TimeUnit.SECONDS);
        if (updateStatus.isSuccess()) {
            Timber.i(streamName + " data update was successful!");
        } else {
            Timber.i("There was a problem updating the dataset: %s: %s", streamName,
                    updateStatus.toString());
            // A failure with the client disconnected cancels the whole upload; a failure while
            // still connected is only logged, and the next metric is still attempted.
            if (!mGoogleApiClient.isConnected()) {
                mAsyncTask.cancel(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag must be cleared first, otherwise disconnect() would skip the disconnect.
        TimexActivityApplication.getGoogleApiHelper().setUpdatingData(false);
        TimexActivityApplication.getGoogleApiHelper().disconnect();
        Timber.i("onDestroy GoogleFitService!");
    }
}
