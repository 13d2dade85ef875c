package com.milaro.oauth2.strava.workout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StravaWorkoutRequest {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("type")
    private String type;
    /**
     * ISO 8601 local start time, e.g. 2018-06-01T07:30:00Z.
     */
    @Expose
    @SerializedName("start_date_local")
    private String startDateLocal;
    /**
     * Seconds.
     */
    @Expose
    @SerializedName("elapsed_time")
    private int elapsedTime;
    /**
     * Meters.
     */
    @Expose
    @SerializedName("distance")
    private double distance;
    @Expose
    @SerializedName("calories")
    private double calories;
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
     * @return The startDateLocal
     */
    public String getStartDateLocal() {
        return startDateLocal;
    }

    /**
     * @param startDateLocal The start_date_local
     */
    public void setStartDateLocal(String startDateLocal) {
        this.startDateLocal = startDateLocal;
    }

    /**
     * @return The elapsedTime
     */
    public int getElapsedTime() {
        return elapsedTime;
    }

    /**
     * @param elapsedTime The elapsed_time
     */
    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * @return The distance
     */
    public double getDistance() {
        return distance;
    }

    /**
     * @param distance The distance
     */
    public void setDistance(double distance) {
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
