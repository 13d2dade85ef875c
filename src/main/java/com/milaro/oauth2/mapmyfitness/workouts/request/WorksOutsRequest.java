package com.milaro.oauth2.mapmyfitness.workouts.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorksOutsRequest {

    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Path of the activity type resource, e.g. /v7.1/activity_type/16/.
     */
    @Expose
    @SerializedName("activity_type")
    private String activityType;
    @Expose
    @SerializedName("start_datetime")
    private String startDatetime;
    /**
     * Time zone ID, e.g. America/New_York.
     */
    @Expose
    @SerializedName("start_locale_timezone")
    private String startLocaleTimezone;
    @Expose
    @SerializedName("created_datetime")
    private String createdDatetime;
    @Expose
    @SerializedName("aggregates")
    private Aggregates aggregates;
    /**
     * Id of the stored workout, reported back after the upload; transient, so it is not sent.
     */
    private transient String workoutId;

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The activityType
     */
    public String getActivityType() {
        return activityType;
    }

    /**
     * @param activityType The activity_type
     */
    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    /**
     * @return The startDatetime
     */
    public String getStartDatetime() {
        return startDatetime;
    }

    /**
     * @param startDatetime The start_datetime
     */
    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    /**
     * @return The startLocaleTimezone
     */
    public String getStartLocaleTimezone() {
        return startLocaleTimezone;
    }

    /**
     * @param startLocaleTimezone The start_locale_timezone
     */
    public void setStartLocaleTimezone(String startLocaleTimezone) {
        this.startLocaleTimezone = startLocaleTimezone;
    }

    /**
     * @return The createdDatetime
     */
    public String getCreatedDatetime() {
        return createdDatetime;
    }

    /**
     * @param createdDatetime The created_datetime
     */
    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    /**
     * @return The aggregates
     */
    public Aggregates getAggregates() {
        return aggregates;
    }

    /**
     * @param aggregates The aggregates
     */
    public void setAggregates(Aggregates aggregates) {
        this.aggregates = aggregates;
    }

    /**
     * @return The workoutId
     */
    public String getWorkoutId() {
        return workoutId;
    }

    /**
     * @param workoutId The workoutId
     */
    public void setWorkoutId(String workoutId) {
        this.workoutId = workoutId;
    }

}
