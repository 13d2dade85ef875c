/*
 * Gives read access to parsed chrono workouts and their count.
 */
package com.belretec.activity.comm.m053.files.legacy;

public interface TimexChronoDatabase {
	
	public WorkoutData toWorkoutData(int inIndex);	
	public int getNumWorkouts();

}
