package com.belretec.TimexConnected.v3;

/**
 * One activity sample of the previous app version's database, or a daily record or workout total
 * read from the watch: when it was taken, its steps, distance and calories, and the watch's stored
 * flag for it.
 */
public class ActivityData
{
	private long timeStamp;
	private int stored;
	private int steps;
	private float distance;
	private float calories;

	/**
	 * Milliseconds since the epoch.
	 */
	public long getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	/**
	 * The record's stored byte as the watch sent it.
	 */
	public void setStored(int stored)
	{
		this.stored = stored;
	}

	public int getSteps()
	{
		return steps;
	}

	public void setSteps(int steps)
	{
		this.steps = steps;
	}

	public float getDistance()
	{
		return distance;
	}

	public void setDistance(float distance)
	{
		this.distance = distance;
	}

	public float getCalories()
	{
		return calories;
	}

	public void setCalories(float calories)
	{
		this.calories = calories;
	}
}
