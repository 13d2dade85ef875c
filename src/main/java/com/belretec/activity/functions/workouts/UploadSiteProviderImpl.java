/*
 * Connects stored workouts to several external upload sites: it fetches user profiles,
 * disconnects, and uploads workouts by dispatching on UploadSiteFunction to each site's client,
 * which reports back through the UploadSiteProvider callbacks here. One shared instance from
 * getInstance holds the database, the latest Context and the latest listeners, and each entry call
 * overwrites them, so callbacks reach whichever caller came last. A manual upload converts the
 * given workouts into site-specific requests. Auto-sync reads the stored tokens and per-site
 * auto-sync flags, loads matching workouts from the database and uploads them. A successful upload
 * callback ORs the site's bit into the workout's uploaded mask and saves the workout.
 */
package com.belretec.activity.functions.workouts;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.milaro.oauth2.dialymile.DailyMileMisaVan;
import com.milaro.oauth2.dialymile.workouts.request.DailyMileWorkoutsRequest;
import com.milaro.oauth2.dialymile.workouts.request.Distance;
import com.milaro.oauth2.mapmyfitness.MapMyFitnessMisaVan;
import com.milaro.oauth2.mapmyfitness.workouts.request.WorksOutsRequest;
import com.milaro.oauth2.runkeeper.RunKeeperMisaVan;
import com.milaro.oauth2.runkeeper.workouts.RunKeeperWorksoutsRequest;
import com.milaro.oauth2.strava.StravaWorkoutsProvider;
import com.milaro.oauth2.strava.workout.StravaWorkoutRequest;
import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.filters.UploadSiteFilter;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.utilities.UploadSitePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

import misavan.UploadSiteProvider;
import misavan.UserDetails;

public class UploadSiteProviderImpl implements UploadSiteProvider {
    /**
     * Set by initializeDatabase; while it is null, auto-sync loads nothing and successful uploads
     * are not recorded on the workout.
     */
    private ActivityDatabase _database;
    /**
     * Receives profile, disconnect and error callbacks; it is replaced on each getUserProfile call
     * and is not set by the disconnect or upload paths.
     */
    private UploadSiteResponseProvider responseProvider;
    /**
     * Receives upload results; it is replaced by performManualUpload only, so auto-sync results go
     * to the listener from the last manual upload, if there was one.
     */
    private WorkoutUploadResponseProvider workoutUploadResponseProvider;
    private static UploadSiteProviderImpl impl;
    /**
     * Stored by every entry method and read later by isDisconnect and by the site calls, so a
     * callback uses whichever Context was stored last.
     */
    private Context context;
    public static final String LOG_TAG = UploadSiteProviderImpl.class
            .getSimpleName();
    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized UploadSiteProviderImpl getInstance(){
        if (impl == null){
            impl = new UploadSiteProviderImpl();
        }
        return impl;
    }

    public void initializeDatabase(ActivityDatabase database) {
       this._database = database;
    }

    /**
     * Context and listener are stored before dispatching so that the site client's getUser or
     * isError callback reaches this listener; TRAININGPEAKS and unmatched values send nothing.
     */
    public void getUserProfile(Context context,UploadSiteFunction siteType, String accessToken,
                               UploadSiteResponseProvider responseProvider) {
        this.context = context;
        this.responseProvider = responseProvider;
        if (siteType == UploadSiteFunction.STRAVA) {
            StravaWorkoutsProvider.getStravaUserCredentials(context,accessToken,this);
        } else if (siteType == UploadSiteFunction.RUNKEEPER) {
            RunKeeperMisaVan.getRunKeeperUserCredentials(context,accessToken,this);
        } else if (siteType == UploadSiteFunction.DAILYMILE) {
            DailyMileMisaVan.getDailyMileUserCredentials(context,accessToken,this);
        } else if (siteType == UploadSiteFunction.TRAININGPEAKS) {
        } else if (siteType == UploadSiteFunction.MAPMYFITNESS_SITE) {
            MapMyFitnessMisaVan.getMapMyFitnessUserCredentials(context,accessToken,this);
        }
    }


    /**
     * Passes false as the auto-sync flag; the list is not checked, so an empty list reaches the
     * site client as an empty request list.
     */
    public void performManualUpload(Context context, UploadSiteFunction uploadSiteFunction,
                                    List<Workout> workOuts, String accessToken,
                                    WorkoutUploadResponseProvider responseProvider) {

        this.context = context;
        this.workoutUploadResponseProvider = responseProvider;

        uploadWorkoutToSite(uploadSiteFunction, accessToken, workOuts, false);
    }



    /**
     * When autoSync is false, only the context is stored and nothing is uploaded.
     */
    public void performAutoSync(Context context,boolean autoSync) {
        this.context = context;
        if (autoSync) {
            UploadWorkoutsToConnectedSites();
        }
    }

    @Override
    public void isAuthenticated(boolean status) {

    }


    /**
     * On success the site's key stays in the token map with an empty token, which
     * UploadWorkoutsToConnectedSites then skips as not connected. This needs a context stored by
     * an earlier call, and the listener hears the status either way.
     */
    @Override
    public void isDisconnect(boolean status, UploadSiteFunction siteFunction) {
        if (status) {
            HashMap<String,String> uploadSiteAccessTokenMap = UploadSitePreferences.getSiteMap(context,context.getString(R.string.pref_key_upload_site_tokens));
            uploadSiteAccessTokenMap.put(siteFunction.name(),"");
            UploadSitePreferences.setSiteMap(context,uploadSiteAccessTokenMap,context.getString(R.string.pref_key_upload_site_tokens));
        }
        if (responseProvider != null) {
            responseProvider.onDisconnect(status);
        }
    }

    @Override
    public void getUser(UserDetails userProfileResponse) {

        if(responseProvider != null){
            responseProvider.onUserDetails(userProfileResponse);
        }
    }


    /**
     * The workout is updated only for a successful upload with an initialized database, while the
     * upload listener is told the result in every case.
     */
    @Override
    public void isUploaded(boolean isUploaded, String workoutId, UploadSiteFunction uploadFunc) {
        if(isUploaded && _database != null) {
            updateWorkout(workoutId,uploadFunc);
        }
        if (workoutUploadResponseProvider != null) {
            workoutUploadResponseProvider.onWorkOutUploaded(isUploaded);
        }
    }

    /**
     * Errors go to the profile listener set by getUserProfile, not to the upload listener.
     */
    @Override
    public void isError(String errorMessage) {

        if(responseProvider != null){
            responseProvider.onError(errorMessage);
        }

    }

    // Bit flag of the site in a workout's uploaded mask
    private int getUploadSite(UploadSiteFunction uploadFunc) {
        // Any value not matched below returns -1.
        int uploadSiteType = -1;
        if (uploadFunc == UploadSiteFunction.STRAVA) {
            uploadSiteType = 8;
        } else if (uploadFunc == UploadSiteFunction.RUNKEEPER) {
            uploadSiteType = 32;
        } else if (uploadFunc == UploadSiteFunction.DAILYMILE) {
            uploadSiteType = 4;
        } else if (uploadFunc == UploadSiteFunction.TRAININGPEAKS) {
            uploadSiteType = 16;
        } else if (uploadFunc == UploadSiteFunction.MAPMYFITNESS_SITE) {
            uploadSiteType = 2;
        }
        return uploadSiteType;
    }

    /**
     * Only the MapMyFitness client also receives userDetails. The result arrives through
     * isDisconnect, whose onDisconnect goes to the listener from the last getUserProfile, because
     * this method does not replace it.
     */
    void disconnectToSite(Context context,UploadSiteFunction siteType, String accessToken,UserDetails userDetails){
        this.context = context;
        if (siteType == UploadSiteFunction.MAPMYFITNESS_SITE) {
            MapMyFitnessMisaVan.disconnectFromMapMyFitness(context,accessToken,userDetails,siteType,this);
        } else if (siteType == UploadSiteFunction.STRAVA) {
            StravaWorkoutsProvider.disconnectFromStrava(context,accessToken,siteType,this);
        } else if (siteType == UploadSiteFunction.RUNKEEPER) {
            RunKeeperMisaVan.disconnectFromRunKeeper(context,accessToken,siteType,this);
        } else if (siteType == UploadSiteFunction.DAILYMILE) {
            DailyMileMisaVan.disconnectFromDailyMile(context,accessToken,siteType,this);
        } else if (siteType == UploadSiteFunction.TRAININGPEAKS) {
        }

    }
    /**
     * Each branch converts the whole list with that site's request builder and forwards isAutosync
     * to the client; TRAININGPEAKS builds nothing.
     */
    private void uploadWorkoutToSite(UploadSiteFunction uploadFunc, String accessToken, List<Workout> workouts,boolean isAutosync) {

        if (uploadFunc == UploadSiteFunction.MAPMYFITNESS_SITE) {
            MapMyFitnessMisaVan.uploadWorkoutsToMapMyFitness(context,accessToken,getMapMyFintessWorkoutRequestList(workouts),this,isAutosync);
        } else if (uploadFunc == UploadSiteFunction.STRAVA) {
            StravaWorkoutsProvider.uploadWorkoutsToSrava(context,accessToken,getStravaWorkoutRequestList(workouts),this,isAutosync);
        } else if (uploadFunc == UploadSiteFunction.RUNKEEPER) {
            RunKeeperMisaVan.uploadWorkoutsToRunKeeper(context,accessToken,getRunKeeperWorksoutsRequestList(workouts),this,isAutosync);
        } else if (uploadFunc == UploadSiteFunction.DAILYMILE) {
            DailyMileMisaVan.uploadWorkoutsToDailyMile(context,accessToken,getDailyMileWorkoutsRequestList(workouts),this,isAutosync);
        } else if (uploadFunc == UploadSiteFunction.TRAININGPEAKS) {
        }
    }

    /**
     * The filter is built from the site's bit and passed to the database query. The returned list
     * is then filtered again, keeping only workouts the filter does not accept. A null or fully
     * accepted result leaves the list empty, and no upload follows.
     */
    private void loadWorkouts(final UploadSiteFunction uploadFunc,final String accessToken) {
        if (_database != null) {
            final int uploadSite = getUploadSite(uploadFunc);
            //Only need not uploaded workout for upload as it's auto sync
            final UploadSiteFilter uploadSiteFilter = new UploadSiteFilter(uploadSite);
            _database.getTypedDataObjectsList(Workout.class, 0, uploadSiteFilter, new ActivityDatabase.TypedDataObjectListCallback<Workout>() {
                @Override
                public void onCompleted(List<Workout> list) {
                    ArrayList<Workout> uploadWorkouList = new ArrayList<>();
                    if (list != null) {
                        for (Workout workout : list) {
                            if (!uploadSiteFilter.accept(workout)) {
                                uploadWorkouList.add(workout);
                            }
                        }
                    }

                    Timber.i("uploader filtered upload workout list size " + uploadWorkouList.size());
                    // Skips the site call entirely when nothing is left to upload.
                    if (uploadWorkouList.size() > 0) {
                        uploadWorkoutToSite(uploadFunc,accessToken,uploadWorkouList, true);
                    }

                }

                // A read failure is only logged; no listener is told.
                @Override
                public void onFailure(String message, int code) {
                    Log.e(LOG_TAG, "uploader Error reading workouts, msg=" + message + " code=" + code);
                }
            });

        }
    }

    /**
     * Walks every site stored in the token map and starts loadWorkouts for a site only when its
     * token is non-empty and its auto-sync flag is true. Both preference maps must be non-null, or
     * nothing happens. Each loadWorkouts call runs asynchronously through the database callback.
     */
    private void UploadWorkoutsToConnectedSites() {
        HashMap<String, String> uploadSiteAccessTokenMap = UploadSitePreferences.getSiteMap(context,context.getString(R.string.pref_key_upload_site_tokens));
        HashMap<String, Boolean> uploadSiteAutoSyncMap = UploadSitePreferences.getSiteAutoSyncMap(context,context.getString(R.string.pref_key_upload_site_auto_Sync));
        if (uploadSiteAccessTokenMap != null && uploadSiteAutoSyncMap != null) {
            Set<String> connectedSitesSet = uploadSiteAccessTokenMap.keySet();
            Iterator connectedSitesIterator = connectedSitesSet.iterator();
            while (connectedSitesIterator.hasNext()) {
                String siteName = (String)connectedSitesIterator.next();
                String accessToken = uploadSiteAccessTokenMap.get(siteName);
                // A site with no auto-sync entry counts as off, which also keeps a null Boolean
                // from being unboxed.
                boolean autoSyncStatus = uploadSiteAutoSyncMap.get(siteName) == null ? false : uploadSiteAutoSyncMap.get(siteName);
                if(!TextUtils.isEmpty(accessToken) && autoSyncStatus) {
                    Timber.i("---------uploader auto sync enabled for  " + siteName, true);
                    // Stored keys are compared with enum names, so a key that matches no constant
                    // is skipped.
                    if(UploadSiteFunction.RUNKEEPER.name().equals(siteName)) {
                        loadWorkouts(UploadSiteFunction.RUNKEEPER,accessToken);
                    }
                    if(UploadSiteFunction.MAPMYFITNESS_SITE.name().equals(siteName)) {
                        loadWorkouts(UploadSiteFunction.MAPMYFITNESS_SITE,accessToken);
                    }
                    if(UploadSiteFunction.DAILYMILE.name().equals(siteName)) {
                        loadWorkouts(UploadSiteFunction.DAILYMILE,accessToken);
                    }
                    if(UploadSiteFunction.STRAVA.name().equals(siteName)) {
                        loadWorkouts(UploadSiteFunction.STRAVA,accessToken);
                    }
                    if(UploadSiteFunction.TRAININGPEAKS.name().equals(siteName)) {
                        loadWorkouts(UploadSiteFunction.TRAININGPEAKS,accessToken);
                    }
                }
            }
        }
    }

    /**
     * Reads the workout by the id from the upload callback, merges the site bit into its mask,
     * stamps the upload time and writes it back. A null workout or a failed read or write is only
     * logged or ignored.
     */
    private void updateWorkout(String id, final UploadSiteFunction uploadFunc) {

        _database.getWorkout(id, new ActivityDatabase.DataObjectCallback() {
            @Override
            public void onCompleted(ActivityDataObject activityDataObject) {
                Workout workout = (Workout) activityDataObject;
                if(workout != null) {

                    int uploadsite = getUploadSite(uploadFunc);


                    // The OR keeps earlier sites' bits: a mask of 8 from STRAVA plus RUNKEEPER's
                    // 32 gives 40.
                    uploadsite |= workout.getUploaded();

                    // Copies every other field through the Builder and changes only the mask and
                    // the upload time.
                    workout = new Workout.Builder(workout).setUploaded(uploadsite).setUploadedTime(CanonicalTime.createFromNow()).build();
                    _database.putDataObject(workout, true, new ActivityDatabase.DataObjectCallback() {
                        @Override
                        public void onCompleted(ActivityDataObject activityDataObject) {
                            Timber.i("uploader success updating workout");
                        }

                        @Override
                        public void onFailure(String message) {
                            Timber.e("uploader Error updating workout");
                        }
                    });
                }
            }

            @Override
            public void onFailure(String message) {
                Timber.e("uploader Error updating workout");
            }
        });
    }


    /**
     * Builds one MapMyFitness request per workout, summing steps over the splits and formatting
     * the start time several ways.
     */
    private List<WorksOutsRequest> getMapMyFintessWorkoutRequestList(List<Workout> workouts){
        List<WorksOutsRequest> worksOutsRequestList = new ArrayList<>();
        for (Workout workout: workouts) {
            WorksOutsRequest worksOutsRequest = new WorksOutsRequest();

            com.milaro.oauth2.mapmyfitness.workouts.request.Aggregates aggregates = new com.milaro.oauth2.mapmyfitness.workouts.request.Aggregates();
            // Total time is treated as milliseconds: 95000 becomes 95 seconds, with integer
            // division dropping any remainder.
            long timeInSeconds = workout.getTotalTime() / DateUtils.SECOND_IN_MILLIS;
            aggregates.setActiveTimeTotal(timeInSeconds);
            double energy = workout.getEnergy();
            // Energy is scaled by 4184 and sent as text: 300 becomes "1255200.0".
            aggregates.setMetabolicEnergyTotal(String.valueOf(energy*4184));
            List<Split> splits = workout.getSplits();
            // Steps stay 0 when the workout has no splits.
            double stepsTotal = 0;
            double distance = 0;
            if ((splits != null) && (!splits.isEmpty())) {
                for (Split item: splits) {
                    stepsTotal += item.getSteps();
                    distance += item.getDimension(ActivityDimension.DIM_DISTANCE);
                }
            }
            aggregates.setStepsTotal(stepsTotal);
            // Uses the workout's own distance dimension times 1000, so 5.2 becomes 5200.0.
            aggregates.setDistanceTotal(workout.getDimension(ActivityDimension.DIM_DISTANCE)*1000.0);
            worksOutsRequest.setAggregates(aggregates);
            worksOutsRequest.setActivityType("/v7.1/activity_type/16/");
            long startTime = workout.getStartTime().getApparentTimeMilliseconds();
            String createdDateTime = CanonicalDate.getSpecifiedDateFormatInString(startTime, "yyyy-MM-dd");
            // The 'Z' is a literal in the pattern and is appended to the apparent start time as
            // CanonicalDate formats it.
            String startDateTime = CanonicalDate.getSpecifiedDateFormatInString(startTime, "yyyy-MM-dd'T'HH:mm:ss'Z'");
            String nameValue = CanonicalDate.getSpecifiedDateFormatInString(startTime, "MM/dd/yyyy hh:mm a");
            String timeZoneName = workout.getStartTime().getTimeZone().getID();
            Log.d("DATE VALUES",createdDateTime);
            Log.d("DATE VALUES",startDateTime);
            Log.d("DATE VALUES",nameValue);
            worksOutsRequest.setStartDatetime(startDateTime);
            worksOutsRequest.setCreatedDatetime(CanonicalDate.getSpecifiedDateFormatInString(startTime,"yyyy-MM-dd"));
            worksOutsRequest.setName(nameValue);
            worksOutsRequest.setStartLocaleTimezone(timeZoneName);
            // The global id travels with each request, and isUploaded later looks up a workout by
            // the id it receives.
            worksOutsRequest.setWorkoutId(workout.getGlobalId());
            worksOutsRequestList.add(worksOutsRequest);
        }
        return worksOutsRequestList;
    }


    /**
     * Builds one RunKeeper request per workout, with distance times 1000 and duration taken from
     * the splits or from the total time.
     */
    private List<RunKeeperWorksoutsRequest> getRunKeeperWorksoutsRequestList(List<Workout> workouts){
        List<RunKeeperWorksoutsRequest> runKeeperWorksoutsRequestList = new ArrayList<>();
        for (Workout workout : workouts) {
            RunKeeperWorksoutsRequest runKeeperWorksoutsRequest = new RunKeeperWorksoutsRequest();
            runKeeperWorksoutsRequest.setType("Running");
            runKeeperWorksoutsRequest.setTotalCalories(workout.getEnergy());
            double distance = workout.getDistance()*1000;
            runKeeperWorksoutsRequest.setTotalDistance(distance);
            long startTime = workout.getStartTime().getApparentTimeMilliseconds();
            String sentStartTime = CanonicalDate.getSpecifiedDateFormatInString(startTime,"E, dd MMM yyyy HH:mm:ss ");
            runKeeperWorksoutsRequest.setStartTime(sentStartTime);
            // Lap durations are summed as milliseconds, so laps of 60000 and 65500 give 125500.
            int durationValue = 0;
            List<Split> splitList = workout.getSplits();
            if ((splitList != null) && (!splitList.isEmpty())) {
                for (Split  split : splitList) {
                    durationValue += split.getLapDuration();
                }
            }
            // Interval workouts ignore the split sum and use the workout's total time.
            if (workout.getWorkoutType() == WorkoutType.INTERVAL) {
                durationValue = (int)workout.getTotalTime();
            }
            // Integer division sends whole seconds: 125500 becomes 125.
            runKeeperWorksoutsRequest.setDuration(durationValue/1000);
            runKeeperWorksoutsRequest.setWorkoutId(workout.getGlobalId());
            runKeeperWorksoutsRequestList.add(runKeeperWorksoutsRequest);
        }
        return runKeeperWorksoutsRequestList;
    }

    /**
     * Builds one DailyMile request per workout, deriving the completion time from the start time
     * plus the duration.
     */
    private List<DailyMileWorkoutsRequest> getDailyMileWorkoutsRequestList(List<Workout> workouts){
        List<DailyMileWorkoutsRequest> dailyMileWorkoutsRequestList = new ArrayList<>();
        for (Workout workout : workouts) {
            DailyMileWorkoutsRequest dailyMileWorkoutsRequest = new DailyMileWorkoutsRequest();
            dailyMileWorkoutsRequest.setWorkoutId(workout.getGlobalId());
            com.milaro.oauth2.dialymile.workouts.request.Workout workoutItem = new com.milaro.oauth2.dialymile.workouts.request.Workout();
            workoutItem.setActivityType("running");

            double durationValue = 0;
            List<Split> splitList = workout.getSplits();
            if ((splitList != null) && (!splitList.isEmpty())) {
                for (Split  split : splitList) {

                    // The running total is truncated to int on each step, so fractional lap
                    // durations are dropped.
                    durationValue = (int) (split.getLapDuration() + durationValue);
                }
                // Duration is set only when there are splits or the workout is an interval, so a
                // non-interval workout without splits leaves it unset.
                workoutItem.setDuration(durationValue/1000);
            }
            if (workout.getWorkoutType() == WorkoutType.INTERVAL) {
                durationValue = (int)workout.getTotalTime();
                workoutItem.setDuration(durationValue/1000);
            }
            long startTime = workout.getStartTime().getApparentTimeMilliseconds();
            // The completion time adds the millisecond duration to the start: a start time S with
            // 125500 ms of laps gives S + 125500. With no splits it equals the start time.
            long completedTime = startTime+(long)durationValue;

            // Unlike the other patterns, this one is formatted in the UTC time zone.
            String completedAt = CanonicalDate.getSpecifiedDateFormatInStringInUTCTimeZone(completedTime,"yyyy-MM-dd'T'HH:mm:ss'Z'");
            workoutItem.setCompletedAt(completedAt);
            workoutItem.setTitle(workout.getWorkoutType().name());
            workoutItem.setCalories(workout.getEnergy());

            Distance distance = new Distance();
            distance.setValue(workout.getDistance()*1000.0); //In Meters
            distance.setUnits("meters");
            workoutItem.setDistance(distance);
            dailyMileWorkoutsRequest.setWorkout(workoutItem);
            dailyMileWorkoutsRequestList.add(dailyMileWorkoutsRequest);
        }
        return dailyMileWorkoutsRequestList;
    }

    /**
     * Builds one Strava request per workout, reusing the same duration rules as RunKeeper, with
     * the start date formatted with a literal 'Z'.
     */
    private List<StravaWorkoutRequest> getStravaWorkoutRequestList(List<Workout> workouts){
        List<StravaWorkoutRequest> stravaWorkoutRequestList = new ArrayList<>();
        for (Workout workout : workouts) {
            StravaWorkoutRequest stravaWorkoutRequest = new StravaWorkoutRequest();
            long startTime = workout.getStartTime().getApparentTimeMilliseconds();
            String apparentStartTime = CanonicalDate.getSpecifiedDateFormatInString(startTime,"yyyy-MM-dd'T'HH:mm:ss'Z'");
            stravaWorkoutRequest.setStartDateLocal(apparentStartTime);
            stravaWorkoutRequest.setType("Run");
            stravaWorkoutRequest.setWorkoutId(workout.getGlobalId());
            int durationValue = 0;
            List<Split> splitList = workout.getSplits();
            if ((splitList != null) && (!splitList.isEmpty())) {
                for (Split split : splitList) {

                    durationValue += split.getLapDuration();
                }
            }
            if (workout.getWorkoutType() == WorkoutType.INTERVAL) {
                durationValue = (int)workout.getTotalTime();

            }
            // Elapsed time is whole seconds, so 125500 ms sends 125.
            stravaWorkoutRequest.setElapsedTime(durationValue/1000);
            double distance = workout.getDistance() * 1000.0; // To Meters
            stravaWorkoutRequest.setDistance(distance);
            double energy = workout.getEnergy();
            stravaWorkoutRequest.setCalories(energy);
            String nameValue = CanonicalDate.getSpecifiedDateFormatInString(startTime,"MM/dd/yyyy hh:mm a");
            stravaWorkoutRequest.setName(nameValue);
            stravaWorkoutRequestList.add(stravaWorkoutRequest);
        }
        return stravaWorkoutRequestList;
    }
}
