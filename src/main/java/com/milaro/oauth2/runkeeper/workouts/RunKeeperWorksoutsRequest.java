package com.milaro.oauth2.runkeeper.workouts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RunKeeperWorksoutsRequest {

    @Expose
    @SerializedName("type")
    private String type;
    /**
     * Local start time as text, e.g. "Sat, 1 Jun 2018 07:30:00".
     */
    @Expose
    @SerializedName("start_time")
    private String startTime;
    /**
     * Meters.
     */
    @Expose
    @SerializedName("total_distance")
    private double totalDistance;
    /**
     * Seconds.
     */
    @Expose
    @SerializedName("duration")
    private int duration;
    @Expose
    @SerializedName("total_calories")
    private double totalCalories;
    /**
     * Id of the stored workout, reported back after the upload; transient, so it is not sent.
     */
    private transient String workoutId;

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return The startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @param startTime The start_time
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * @return The totalDistance
     */
    public double getTotalDistance() {
        return totalDistance;
    }

    /**
     * @param totalDistance The total_distance
     */
    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    /**
     * @return The duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * @return The totalCalories
     */
    public double getTotalCalories() {
        return totalCalories;
    }

    /**
     * @param totalCalories The total_calories
     */
    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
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
