/*
 * Turns the files gathered by a watch sync into data objects to be stored: a watch record, the
 * user profile and daily goals from the watch settings when the model asks to keep them, daily
 * activity records, chrono and interval workouts, and a closing SynchronizationMetadata summary.
 * process reads all watch data from the "FullFile.bin" entry of the SyncFileSet. An earliest
 * allowed date, taken from a resource limit or the previous sync's metadata, decides which daily
 * records and workouts are kept. Workouts are built before the daily records so each day's workout
 * time can be summed from them. The info field is set at the start of process and read again later
 * in the same call.
 */
package com.belretec.activity.comm.m053.ops;

import android.content.Context;
import android.util.Log;

import com.belretec.activity.comm.DailyActivityFile;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.m053.R;
import com.belretec.activity.comm.m053.config.M053ModelProvider;
import com.belretec.activity.comm.m053.files.M053DailyActivityFile;
import com.belretec.activity.comm.m053.files.M053FullFile;
import com.belretec.activity.comm.m053.files.M053IntervalTimerFile;
import com.belretec.activity.comm.m053.files.M053SettingsFile;
import com.belretec.activity.comm.m053.files.M053WorkoutFile;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.operations.BaseSyncDataProcessor;
import com.belretec.activity.operations.WorkoutHelper;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Synchronization data processor for the M053 watch.
 * <p/>
 */
public class M053SyncProcessor extends BaseSyncDataProcessor {
    /**
     * The locale and time zone are read once at construction. Later changes to the device defaults
     * are not seen by this instance.
     */
    private final Locale _locale;

    private final static String LOG_TAG = M053SyncProcessor.class.getSimpleName();

    private final TimeZone  _displayTimeZone;

    private final ActivitySystemParameters _parameters;
    /**
     * Replaced on every process call. Its model number selects the provider that decides whether
     * watch settings are imported.
     */
    private WatchID info ;


    public M053SyncProcessor(Context context) {
        super(context);
        _displayTimeZone = TimeZone.getDefault();
        _locale = Locale.getDefault();
        _parameters = ActivitySystemParameters.getInstance(getContext());
    }




    /**
     * Builds the full object list for one sync. The watch record comes first and the
     * SynchronizationMetadata last. If the full file is missing, only those two are returned.
     */
    @Override
    protected List<ActivityDataObject> process(SyncFileSet fileSet) {

        // The watch's own zone is only recorded, by its ID, in the final metadata. Record times
        // are interpreted in reifyTZ.
        TimeZone watchTimeZone = determineWatchTimeZone(fileSet.getResultMetadata());
        TimeZone reifyTZ = _displayTimeZone;
        List<ActivityDataObject> adoList = new ArrayList<>();
        // The default limit is today minus a configured number of days. For example, with 30, a
        // record dated 31 days ago is skipped and one dated 30 days ago is kept.
        CanonicalDate earliestAllowedDate = CanonicalDate.fromToday()
                .offsetDays(-getContext().getResources().getInteger(R.integer.m053_max_days_before_today_to_import));

        // An ID that is not yet a WatchInfo is turned into a new, active WatchInfo. An existing
        // WatchInfo is added unchanged.
        if(!(fileSet.getWatchID() instanceof WatchInfo)) {
            WatchModelProvider provider=null;
            // The provider stays null when there is no model number or no provider is found, and
            // the model name is then set to null.
            if( fileSet.getWatchID().getModelNumber()!=null)
               provider = FeatureManager.getInstance().getModelProvider(fileSet.getWatchID().getModelNumber());


            if ( fileSet.getPreviousMetadata() != null) {


             // Same device as the last sync: keep its earliest sync date. A different device
             // starts the day after the last imported date, if there is one, so days already
             // imported are not imported again.
             if (fileSet.getPreviousMetadata().getDeviceId().equals(fileSet.getWatchID().getDeviceId())) {
                 // If the previous metadata has no earliest sync date, this becomes null. A null
                 // date disables the date filter below, so every record is imported.
                 earliestAllowedDate = fileSet.getPreviousMetadata().getEarliestSyncDate();
             }
             else if (fileSet.getPreviousMetadata().getLastDateImported() != null) {
                 // For example, if the last imported day was day D, the earliest allowed date
                 // becomes the day after D.
                 earliestAllowedDate =fileSet.getPreviousMetadata().getLastDateImported().getNext();
             }

            }


            // The first-paired time is set to now each time a plain WatchID arrives.
            info = new WatchInfo.Builder(fileSet.getWatchID())
                    .setActive(true)
                    .setNickName(fileSet.getWatchID().getWatchName())
                    .setEarliestSyncDate(earliestAllowedDate)
                    .setModelName(provider != null ? provider.getModelName() : null)
                    .setTimeFirstPaired(CanonicalTime.createFromNow())
                    .build();

            adoList.add(info);
        }
        else {

            info=fileSet.getWatchID();
            adoList.add(info);
        }

        // The cast assumes this name always maps to an M053FullFile; any other type throws
        // ClassCastException. A missing entry yields null.
        M053FullFile fullFile = (M053FullFile)fileSet.getSyncFile("FullFile.bin");
        CanonicalDate lastDateImported = null;
        CanonicalDate firstDateImported = null;
        int dailyRecordsFound = 0;

        if (fullFile != null ) {


            M053DailyActivityFile activityFile = fullFile.getActivityFile();
            //save setting to DB


            if(info!=null && info.getModelNumber()!=null) {


                WatchModelProvider provider = FeatureManager.getInstance().getModelProvider(info.getModelNumber());

                // Settings from the watch are imported only for an M053ModelProvider whose sync
                // setting is KEEP_WATCH_SETTINGS. Otherwise the stored profile and goals are left
                // untouched.
                if (provider != null && provider instanceof M053ModelProvider
                        && ((M053ModelProvider) provider).getSyncSetting() == WatchModelProvider.KEEP_WATCH_SETTINGS) {

                    M053SettingsFile settingFile = fullFile.getSettingsFile();

                    Log.i(LOG_TAG, " settingFile process write to db =" + settingFile.toString());
                    // Converts the height to whole scale steps, keeps the low 8 bits, then scales
                    // back. For example, with a factor of 1.0 a height of 170.4 rounds to 170
                    // steps and becomes 170.0.
                    int newheight = (int) Math.round(settingFile.getHeight() / M053SettingsFile.HEIGHT_SCALE_FACTOR);
                    double height = (newheight & 0xFF) * M053SettingsFile.HEIGHT_SCALE_FACTOR;
                    CanonicalDate today = CanonicalDate.fromToday();
                    UserActivityProfile basis = UserActivityProfile.createDefaultInstance();

                    // Starts from the default profile. Any gender value other than GENDER_FEMALE
                    // maps to MALE, and any units value other than UNITS_METRIC maps to IMPERIAL.
                    adoList.add(new UserActivityProfile.Builder(basis)
                            .setTimeLastUpdated(CanonicalTime.createFromNow())
                            .setGender(settingFile.getGender() == M053SettingsFile.GENDER_FEMALE ?
                                    UserActivityProfile.Gender.FEMALE : UserActivityProfile.Gender.MALE)
                            .setHeight(height).setBirthday(CanonicalDate.fromYearMonthDay(today.getYear() - settingFile.getAge(), 1, 1))
                            .setWeight(settingFile.getWeight())
                            .setUnitsSystem(settingFile.getUnits() == M053SettingsFile.UNITS_METRIC ?
                                    UnitsSystem.METRIC : UnitsSystem.IMPERIAL)
                            .build());



                    // The daily goals come from the distance, steps and calories goals in the same
                    // settings file.
                    adoList.add(new ActivityGoals.Builder()
                            .setTimeUpdated(CanonicalTime.createFromNow())
                            .setPeriod(SummaryPeriod.DAY)
                            .setDimension(ActivityDimension.DISTANCE, settingFile.getDistanceGoal())
                            .setDimension(ActivityDimension.STEPS, settingFile.getStepsGoal())
                            .setDimension(ActivityDimension.ENERGY, settingFile.getCaloriesGoal())
                            .build());
                }
            }


            // ================================================================
            // Parse the chrono and interval workout records.
            // ================================================================

            M053WorkoutFile workoutFile = fullFile.getWorkoutFile();
            Log.i(LOG_TAG, " ================ WorkoutFile: Len=" + workoutFile.getExpectedLength() +
                    "  Num chrono workouts=" + workoutFile.getNumberWorkouts() +
                    "  type=" + workoutFile.getWorkoutType());

            // Chrono and interval workouts are merged into one list. That list feeds both the
            // per-day workout time sums and the stored workout objects.
            List<Workout> workouts = buildChronoWorkouts(workoutFile, getDisplayTimeZone(),fileSet.getWatchID());
            Log.i(LOG_TAG, " Number chrono workouts found=" + workouts.size());


            List<Workout> iworkouts = buildIntervalWorkouts(fullFile.getIntervalFile(), getDisplayTimeZone(), fileSet.getWatchID());
            Log.i(LOG_TAG, " Number interval workouts found=" + iworkouts.size());

            workouts.addAll(iworkouts);



            // ================================================================
            // Parse the Daily Activity records
            // ================================================================

            CanonicalDate activityDate = null;
            // Each record's date is taken in the display zone. Its workout window runs from that
            // date's midnight to the next date's midnight.
            for (DailyActivityFile.ActivityRecord record : activityFile.getPeriodRecords(reifyTZ, _locale)) {
                activityDate = CanonicalDate.createInstance(record.getTime(), _displayTimeZone, _locale);
                CanonicalTime windowStartDateTime = CanonicalTime.createInstance(activityDate, 0, 0, 0, _displayTimeZone, _locale);
                CanonicalTime windowEndDateTime = CanonicalTime.createInstance(activityDate.getNext(), 0, 0, 0, _displayTimeZone, _locale);

                // Only import dates on or after the earliest allowed date.
                if (earliestAllowedDate == null || earliestAllowedDate.compareTo(activityDate) <= 0) {

                //Add workout total time to activity record.
                adoList.add(new MeasuredDailyActivity.Builder()
                        .setSynchronizationId(fileSet.getResultMetadata().getGlobalId())
                        .setActivityDate(activityDate)
                        .setWatchDeviceID(fileSet.getResultMetadata().getDeviceId())
                        .setDimension(ActivityDimension.STEPS, record.getSteps())
                        .setDimension(ActivityDimension.DISTANCE, record.getDistance())
                        .setDimension(ActivityDimension.ENERGY, record.getEnergy())
                        .setDimension(ActivityDimension.WORKOUT_TIME,
                                WorkoutHelper.sumWorkoutTime(windowStartDateTime, windowEndDateTime, workouts))
                        .build());
                dailyRecordsFound++;
                lastDateImported = activityDate; // note assumes always in order.
                // The first date is kept as a running minimum, so it does not depend on record
                // order.
                if (firstDateImported == null || firstDateImported.compareTo(activityDate) > 0) {
                    firstDateImported = activityDate;
                }

               }

            }

            // Workouts are filtered by the date of their start time. A kept workout can lower
            // firstDateImported but never changes lastDateImported or dailyRecordsFound.
            for (Workout workout : workouts) {
                CanonicalDate date = workout.getStartTime().getDate();
                if (earliestAllowedDate == null || earliestAllowedDate.compareTo(date) <= 0) {
                    adoList.add(workout);
                    if (firstDateImported == null || firstDateImported.compareTo(date) > 0) {
                        firstDateImported = date;
                    }
                }
            }


        } else {
            Log.e(LOG_TAG, "M053 full file not in file set.");
        }


        // -------------------------------------------------
        // Attach the synchronization results object
        // -------------------------------------------------
        CanonicalTime watchTime = fileSet.getResultMetadata().getWatchSyncTime();
        // The watch sync time is rebuilt in the display zone only when the decoding zone differs
        // from it.
        if (!reifyTZ.equals(_displayTimeZone)) {
            watchTime = CanonicalTime.createInstance(watchTime.getTime(),_displayTimeZone);
        }

        // objectsStored counts only imported daily records, not workouts. The elapsed sync time is
        // the current time in milliseconds minus the metadata timestamp.
        adoList.add(new SynchronizationMetadata.Builder(fileSet.getResultMetadata())
                .setHostIdAndAppVersion(getContext())
                .setFirstDateImported(firstDateImported)
                .setLastDateImported(lastDateImported)
                .setObjectsStored(dailyRecordsFound)
                .setSyncState(SynchronizationMetadata.SyncState.PROCESSED)
                .setWatchSyncTime(watchTime)
                .setWatchTimeZone(watchTimeZone.getID())
                .setStatus("OK")
                .setElapsedTimeSyncing(System.currentTimeMillis() - fileSet.getResultMetadata().getTimeStamp())
                .build());

        return adoList;
    }

    /**
     * Walks the workout file in order from its start. Each WORKOUT record is followed by its SPLIT
     * records, and the file must then end on EOF. A null record where the type promised one, or
     * any other trailing type, throws IllegalStateException and aborts process.
     */
    private List<Workout> buildChronoWorkouts(M053WorkoutFile workoutFile, TimeZone reifyTimeZone,WatchID  watchId) {
        Log.i(LOG_TAG, "decoding workout file, numWorkouts=" + workoutFile.getNumberWorkouts());

        List<Workout> results = new ArrayList<>();

        // The read position is reset first so the walk always starts from the first record, even
        // if the file was read before.
        workoutFile.resetRecordPointer();

        while (M053WorkoutFile.RecordType.WORKOUT.equals(workoutFile.getNextRecordType())) {
            M053WorkoutFile.WorkoutRecord wkr = workoutFile.readNextWorkout();
            if (wkr == null) {
                throw new IllegalStateException("Workout file returned null record when reported workout next");
            }

            Workout.Builder workout = new Workout.Builder();
            workout.setStartTime(wkr.getDateTime().toCanonicalTime(reifyTimeZone, getLocale()))
                    .setDeviceId(watchId.getDeviceId())
                    .setTotalTime(wkr.getTotalTime())
                    .setWorkoutType(WorkoutType.CHRONO)
                    .setDimension(ActivityDimension.STEPS, wkr.getTotalSteps())
                    .setDimension(ActivityDimension.DISTANCE, wkr.getTotalDistance())
                    .setDimension(ActivityDimension.ENERGY,wkr.getTotalCalories());


            // Read associated splits now.
            long previousTime = 0;
            double accumSteps = 0.0;
            double accumMeters = 0.0;
            int splitNumber = 0;
            while (M053WorkoutFile.RecordType.SPLIT.equals(workoutFile.getNextRecordType())) {
                M053WorkoutFile.SplitRecord split = workoutFile.readNextSplit();
                if (split == null) {
                    throw new IllegalStateException("Workout file return null record when report split next");
                }
                final long cumulativeSplitTime = split.getSplitTime();
                final double splitSteps = split.getSteps();
                final double splitDistance = split.getDistance();
                final Split.Builder sp = new Split.Builder();

                // Split numbers start at 1. Each split is tied to the workout through the global
                // ID the builder holds before it is built.
                sp.setSplitNumber(splitNumber + 1)
                        .setSplitTime(cumulativeSplitTime)
                        .setLapDuration(cumulativeSplitTime - previousTime)
                        .setWorkoutId(workout.getGlobalId())
                        .setDimension(ActivityDimension.STEPS, splitSteps)
                        .setDimension(ActivityDimension.DISTANCE, splitDistance);

                workout.addSplit(sp.build());


                splitNumber++;
                previousTime = cumulativeSplitTime;
                accumSteps += splitSteps;
                accumMeters += splitDistance;

            }
            results.add(workout.build());
            Log.i(LOG_TAG, "Workout: " + results.get(results.size() - 1));
        }

        // Checked after the last workout: anything other than EOF means the file did not decode as
        // expected.
        if (!M053WorkoutFile.RecordType.EOF.equals(workoutFile.getNextRecordType())) {
            Log.e(LOG_TAG, "workout file decode did not end on EOF, type=" + workoutFile.getNextRecordType());
            throw new IllegalStateException("Workout out file EOF error");
        }

        return results;


    }

    /**
     * Produces one INTERVAL workout per record, with no splits, copying the repetition settings
     * and the summary totals.
     */
    private List<Workout> buildIntervalWorkouts(M053IntervalTimerFile intervalFile, TimeZone reifyTimeZone, WatchID watchId) {

        List<Workout> results = new ArrayList<>();

        for (M053IntervalTimerFile.WorkoutRecord wkr : intervalFile.getWorkoutRecords()) {

            Workout.Builder workout = new Workout.Builder();
            workout.setStartTime(wkr.getDateTime().toCanonicalTime(reifyTimeZone, getLocale()))
                    .setDeviceId(watchId.getDeviceId())
                    .setTotalTime(wkr.getTotalTime())
                    .setWorkoutType(WorkoutType.INTERVAL)
                            // Interval workout fields
                    .setNumberRepetitions(wkr.getNumberRepetitions())
                    .setTotalRepsOver99(wkr.isTotalRepsOver99())
                    .setRepeatAtEnd(wkr.isRepeatAtEnd())
                            // Summary Records
                    .setDimension(ActivityDimension.STEPS, wkr.getTotalSteps())
                    .setDimension(ActivityDimension.DISTANCE, wkr.getTotalDistance())
                    .setDimension(ActivityDimension.ENERGY, wkr.getTotalCalories());

            results.add(workout.build());
         }

        return results;
    }


}
