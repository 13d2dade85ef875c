package com.milaro.oauth2.dialymile.workouts.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Workout {

    @Expose
    @SerializedName("activity_type")
    private String activityType;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * UTC completion time, e.g. 2018-06-01T08:00:00Z.
     */
    @Expose
    @SerializedName("completed_at")
    private String completedAt;
    /**
     * Seconds.
     */
    @Expose
    @SerializedName("duration")
    private double duration;
    @Expose
    @SerializedName("distance")
    private Distance distance;
    @Expose
    @SerializedName("calories")
    private double calories;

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
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The completedAt
     */
    public String getCompletedAt() {
        return completedAt;
    }

    /**
     * @param completedAt The completed_at
     */
    public void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }

    /**
     * @return The duration
     */
    public double getDuration() {
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * @return The distance
     */
    public Distance getDistance() {
        return distance;
    }

    /**
     * @param distance The distance
     */
    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    /**
     * @return The calories
     */
    public double getCalories() {
        return calories;
    }

    /**
     * @param calories The calories
     */
    public void setCalories(double calories) {
        this.calories = calories;
    }

}
