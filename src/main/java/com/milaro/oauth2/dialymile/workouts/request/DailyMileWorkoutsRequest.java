package com.milaro.oauth2.dialymile.workouts.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DailyMileWorkoutsRequest {

    @Expose
    @SerializedName("workout")
    private Workout workout;
    /**
     * Id of the stored workout, reported back after the upload; transient, so it is not sent.
     */
    private transient String workoutId;

    /**
     * @return The workout
     */
    public Workout getWorkout() {
        return workout;
    }

    /**
     * @param workout The workout
     */
    public void setWorkout(Workout workout) {
        this.workout = workout;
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
