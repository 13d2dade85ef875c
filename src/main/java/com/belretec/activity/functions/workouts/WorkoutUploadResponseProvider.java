/*
 * Callback that reports whether a workout upload succeeded.
 */
package com.belretec.activity.functions.workouts;

public interface WorkoutUploadResponseProvider {

    void onWorkOutUploaded(boolean result);
}
