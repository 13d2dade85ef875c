/*
 * Holds one workout's timing, lap and activity figures, plus per-site upload flags and timestamps.
 * Callers fill it through setters and the add methods; each lap time also extends a running list
 * of cumulative splits. Best lap time, best lap index, average lap and total time are computed
 * from the lap list on first use and cached, and a stored zero means "not computed yet". Best and
 * average lap values, and the lap-derived total time display, subtract the default time zone's raw
 * offset before being formatted through a calendar, so all laps should be added before those
 * getters are first called.
 */
package com.belretec.activity.comm.m053.files.legacy;

import com.belretec.TimexConnected.v3.ActivityData;
import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WorkoutData
{
	public static final int WORKOUT_TYPE_CHRONO = 0;
	public static final int WORKOUT_TYPE_TIMER = 1;

	private long uniqueID; // database identifier
	private String workoutName; // workout user assigned name
	private Long workoutStart; // workout start
	private Long workoutTotal; // workout elapsed time
	private int mNumLaps; // number of laps
	private int mBestLapIndex; // index of best lap [0..mNumLaps-1]
	private long mBestLapTime; // duration of best lap in milliseconds
	private long mAverageLap; // duration of average lap in milliseconds
	private int mWorkoutType; // type of workout
	private int mCompleteRepetitions;
	private int mScheduledRepetitions;
	/**
	 * One entry per added interval, read back by position through getIntervalId.
	 */
	private List<Integer> mIntervalId; // identifies which interval timer
	// this is for the Activity save and display
	private int mTotalSteps; // total steps for workout
	private float mTotalDistance; // total distance for workout
	private float mTotalCalories; // total calories for workout
	private List<Integer> mLapSteps; // total steps for every lap of workout(starting from lap[0])
	private List<Float> mLapDistance; // total distance for every lap of workout (starting from lap[0])
	private List<Float> mLapCalories; // total calories for every lap of workout (starting from lap[0])

	/**
	 * Keyed by site code. SparseBooleanArray returns false for a code that was never set.
	 */
	private SparseBooleanArray uploaded;
	private SparseArray<Long> uploadTimestamp;
	/**
	 * Lap durations in milliseconds, in the order they were added. The best, average and total
	 * computations all iterate this list.
	 */
	private List<Long> mLapsTimeData;
	/**
	 * Running totals of mLapsTimeData, kept in step with it by addLapExecutionTime.
	 */
	private List<Long> mSplitsTimeData;
	private boolean mActivityStatsSaved;

	/**
	 * Every list and sparse array is created here, so the add and get methods never meet a null
	 * collection. mWorkoutType stays 0, which is WORKOUT_TYPE_CHRONO, until setWorkoutType is
	 * called.
	 */
	public WorkoutData()
	{
		uniqueID = 0;
		workoutName = "";
		workoutStart = 0L;
		workoutTotal = 0L;
		mBestLapIndex = 0;
		mBestLapTime = 0L;
		mAverageLap = 0L;
		mNumLaps = 0;
		mLapSteps = new ArrayList<Integer>();
		mLapDistance = new ArrayList<Float>();
		mLapCalories = new ArrayList<Float>();
		uploaded = new SparseBooleanArray();
		uploadTimestamp = new SparseArray<Long>();
		mLapsTimeData = new ArrayList<Long>();
		mSplitsTimeData = new ArrayList<Long>();
		mIntervalId = new ArrayList<Integer>();
	}

	public boolean isUploaded(int inSiteCode)
	{
		return (uploaded.get(inSiteCode));
	}

	public void setUploaded(int inSiteCode, boolean inUpload)
	{
		uploaded.put(inSiteCode, inUpload);

	}

	public long getUploadTimestamp(int inSiteCode)
	{
		return (uploadTimestamp.get(inSiteCode));
	}

	public void setUploadTimestamp(int inSiteCode, Long time)
	{
		uploadTimestamp.put(inSiteCode, time);
	}

	public void setUniqueID(long id)
	{
		uniqueID = id;
	}

	public long getUniqueID()
	{
		return (uniqueID);
	}

	public void setWorkoutName(String name)
	{
		workoutName = name;
	}

	public String getWorkoutName(boolean inToLine)
	{
		String workoutName = this.workoutName;
		// A null or empty name falls back to the formatted start time, so the result is never
		// blank.
		if (this.workoutName == null || this.workoutName.isEmpty())
		{
			workoutName = getWorkoutStartTimeString(inToLine);
		}

		return workoutName;
	}

	public String getWorkoutName()
	{
		return workoutName;
	}

	public void setWorkoutStartTime(Long value)
	{
		workoutStart = value;
	}

	public Long getWorkoutStartTime()
	{
		return (workoutStart);
	}

	public void setWorkoutTotalTime(Long value)
	{
		workoutTotal = value;
	}

	public int getNumLaps()
	{
		return (mNumLaps);
	}

	public void setNumLaps(int laps)
	{
		mNumLaps = laps;
	}

	@SuppressLint("SimpleDateFormat")
	public String getWorkoutStartTimeString(boolean inToLine)
	{
		String total;
		Date workoutStartDate = new Date(workoutStart);

		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy");
		String reportDate = sdf.format(workoutStartDate);

		SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a");
		String reportTime = sdfTime.format(workoutStartDate);
		// The date "MM-dd-yy" and the time "h:mm a" are joined by a newline when inToLine is true,
		// otherwise by a space.
		if(inToLine)
		{
			total = reportDate.concat("\n");
			total = total.concat(reportTime);
		}
		else
		{
			total = reportDate.concat(" ");
			total = total.concat(reportTime);
		}
		return total;
	}

	@SuppressLint("SimpleDateFormat")
	public String getWorkoutTotalTime()
	{

		String totalTime;
		
		/* No stored total time: derive it from the recorded lap times */
		if(0 == workoutTotal)
		{
			// workout total time, not calculated
			GregorianCalendar totalWorkoutTime = new GregorianCalendar();
			TimeZone tz = TimeZone.getDefault();
	        long offsetInMS = tz.getRawOffset();
			Long totalLapTime = 0L;
			for (int i = 0; i < mLapsTimeData.size(); i++)
				totalLapTime += getLapExecutionTime(i);
			// The raw offset is subtracted because GregorianCalendar applies the default zone when
			// it splits millis into fields, so HOUR_OF_DAY, MINUTE and SECOND show the summed
			// duration.
			long mils = totalLapTime - offsetInMS;
			totalWorkoutTime.setTimeInMillis(mils);
			SimpleDateFormat sdf;
			if (totalWorkoutTime.get(Calendar.HOUR_OF_DAY) > 0)
				sdf = new SimpleDateFormat("H:mm.ss.SSS");
			else if (totalWorkoutTime.get(Calendar.MINUTE) > 0)
				sdf = new SimpleDateFormat("m.ss.SSS");
			else if (totalWorkoutTime.get(Calendar.SECOND) > 0)
				sdf = new SimpleDateFormat("ss.SSS");
			else
				sdf = new SimpleDateFormat("ss.SSS");
			totalTime = sdf.format(totalWorkoutTime.getTime());
		} 
		else
		{
			// workout total time, calculated
			
			final int hour = (60 * 60 * 1000);
			final int minute = (60 * 1000);
			final int second = 1000;
			// The first branch needs strictly more than an hour. 3,725,000 ms gives "1:02.05",
			// while exactly 3,600,000 ms falls to the next branch and gives "60.00". 125,000 ms
			// gives "2.05" and 45,000 ms gives "45".
			if (workoutTotal > hour)
			{
				totalTime = String.format(Locale.getDefault(), "%d:%02d.%02d", (workoutTotal / hour), (workoutTotal % hour) / minute, (workoutTotal % minute) / second);
			} 
			else if (workoutTotal >= minute)
			{
				totalTime = String.format(Locale.getDefault(), "%d.%02d", (workoutTotal / minute), (workoutTotal % minute) / second);
			} 
			else
			{
				totalTime = String.format(Locale.getDefault(), "%d", (workoutTotal % minute) / second);
			}
		}

		return totalTime;
	}

	public long getWorkoutTotalTimeMS()
	{

		if(0 == workoutTotal)
		{
			Long totalLapTime = 0L;
			for (int i = 0; i < mLapsTimeData.size(); i++)
				totalLapTime += getLapExecutionTime(i);

			// Caches the plain lap sum, without the offset. After this call getWorkoutTotalTime
			// takes its formatted-total branch instead of the calendar path.
			workoutTotal = totalLapTime;
		}

		return workoutTotal;
	}

	public String getRecordedLaps()
	{
		return (String.valueOf(mLapsTimeData.size()));
	}
	
	public int getNumRecordedLaps()
	{
		return (mLapsTimeData.size());
	}

	public String getTotalLaps()
	{
		// Counts above 99 get a trailing "+", for example 100 becomes "100+".
		return ((mNumLaps > 99) ? ((String.valueOf(mNumLaps)) + "+") : (String.valueOf(mNumLaps)));
	}

	@SuppressLint("SimpleDateFormat")
	public String getBestLapString()
	{
		GregorianCalendar bestLapTime = new GregorianCalendar();
		long mils = getBestLapTime();
		bestLapTime.setTimeInMillis(mils);
		SimpleDateFormat sdf;
		if (bestLapTime.get(Calendar.HOUR_OF_DAY) > 0)
			sdf = new SimpleDateFormat("H:mm.ss.SSS");
		else if (bestLapTime.get(Calendar.MINUTE) > 0)
			sdf = new SimpleDateFormat("m.ss.SSS");
		else if (bestLapTime.get(Calendar.SECOND) > 0)
			sdf = new SimpleDateFormat("s.SSS");
		else
			sdf = new SimpleDateFormat("s.SSS");

		final String best = sdf.format(bestLapTime.getTime());
		// Drops the last millisecond digit, so "1.234" is shown as "1.23".
		return best.substring(0, best.length() - 1);
	}

	public int getBestLapIndex()
	{
		// The search repeats whenever the stored index is 0, which is also a valid result. It
		// scans from the last lap down and stops at the first lap whose offset-adjusted time
		// equals getBestLapTime, so among equal fastest laps the highest index wins.
		if (mBestLapIndex == 0)
		{
			TimeZone tz = TimeZone.getDefault();
			long offsetInMS = tz.getRawOffset();

			final Long bestLap = getBestLapTime();
			Long lapTime;
			Long mils;

			int bestIndex = 0;
			for (int i = (mLapsTimeData.size() - 1 ); i >=0; i--)
			{
				lapTime = mLapsTimeData.get(i);
				mils = lapTime - offsetInMS;

				if (bestLap.compareTo(mils) == 0)
				{
					bestIndex = i;
					break;
				}
			}
			mBestLapIndex = bestIndex;
		}

		return mBestLapIndex;
	}

	public Long getBestLapTime()
	{
		if(0 == mBestLapTime)
		{
			long currentLowest = Long.MAX_VALUE;
			TimeZone tz = TimeZone.getDefault();
			long offsetInMS = tz.getRawOffset();
			Long lapTime = 0L;
			for (int i = 0; i < mLapsTimeData.size(); i++)
			{
				lapTime = getLapExecutionTime(i);
				// Finds the minimum lap time; the offset is subtracted only once after the loop.
				// With no laps the result is Long.MAX_VALUE minus the offset, and that nonzero
				// value stays cached.
				if (lapTime <= currentLowest)
				{
					currentLowest = lapTime;
				}
			}
			lapTime = currentLowest - offsetInMS;

			mBestLapTime = lapTime;
		}
		
		return mBestLapTime;
	}

	@SuppressLint("SimpleDateFormat")
	public String getAverageLapString()
	{

		GregorianCalendar averageLapTime = new GregorianCalendar();
		averageLapTime.setTimeInMillis(getAverageLapTime());
		final SimpleDateFormat sdf;
		if (averageLapTime.get(Calendar.HOUR_OF_DAY) > 0)
			sdf = new SimpleDateFormat("H:mm.ss.SSS");
		else if (averageLapTime.get(Calendar.MINUTE) > 0)
			sdf = new SimpleDateFormat("m.ss.SSS");
		else if (averageLapTime.get(Calendar.SECOND) > 0)
			sdf = new SimpleDateFormat("s.SSS");
		else
			sdf = new SimpleDateFormat("s.SSS");

		String avg = sdf.format(averageLapTime.getTime());
		return avg.substring(0, avg.length()-1);
	}

	public void addLapExecutionTime(Long time)
	{
		mLapsTimeData.add(time);
		addSplitTime(time);
	}

	public Long getLapExecutionTime(int index)
	{
		Long lap = 0L;
		if (mLapsTimeData.size() > index)
			lap = mLapsTimeData.get(index);

		return lap;
	}

	public void addSplitTime(Long time)
	{
		if (mSplitsTimeData.size() == 0)
			mSplitsTimeData.add(time);
		else
		{
			// Each split is the previous split plus this lap. Laps of 30,000 and 32,000 ms give
			// splits of 30,000 and 62,000.
			mSplitsTimeData.add(time + mSplitsTimeData.get(mSplitsTimeData.size() - 1));
		}
	}

	public Long getSplitTime(int index)
	{
		long split = 0L;
		// An index outside the list returns 0 instead of throwing.
		if (index >= 0 && index < mSplitsTimeData.size())
		{
			split = mSplitsTimeData.get(index);
		}

		return split;
	}

	public void setBestLapIndex(int bestLap)
	{
		mBestLapIndex = bestLap;
	}

	public void setBestLapTime(long mBestLapTime)
	{
		this.mBestLapTime = mBestLapTime;
	}

	public long getAverageLapTime()
	{
		if(0 == mAverageLap)
		{
			TimeZone tz = TimeZone.getDefault();
			long offsetInMS = tz.getRawOffset();
			Long totalLapTime = 0L;
			for (int i = 0; i < mLapsTimeData.size(); i++)
				totalLapTime += getLapExecutionTime(i);
			// Integer division truncates: laps of 30,000 and 31,001 ms average 30,500. With no
			// laps avg stays 0, and after the offset is subtracted it is cached only if the offset
			// is nonzero.
			long avg = mAverageLap;
			if (mLapsTimeData.size() > 0)
				avg = totalLapTime / mLapsTimeData.size();
			
			avg = avg - offsetInMS;

			mAverageLap = avg;
		}

		return mAverageLap;
	}

	public void setAverageLapTime(long inAverageLap)
	{
		this.mAverageLap = inAverageLap;
	}

	public void addIntervalId(byte inIntervalId)
	{
		mIntervalId.add(Integer.valueOf(inIntervalId));
	}

	public int getIntervalId(int i)
	{
		int id = 0;
		// Returns 0 when no interval ids were added. A non-empty list is indexed directly.
		if (mIntervalId.size() > 0)
		{
			id = mIntervalId.get(i);
		}

		return id;
	}

	public boolean isChrono()
	{
		return (mWorkoutType == WORKOUT_TYPE_CHRONO);
	}

	public boolean isTimer()
	{
		return (mWorkoutType == WORKOUT_TYPE_TIMER);
	}

	public void setCompleteRepetitions(int inReps)
	{
		mCompleteRepetitions = inReps;
	}

	public int getCompleteRepetitions()
	{
		return (mCompleteRepetitions);
	}

	public void setScheduledRepetitions(int inReps)
	{
		mScheduledRepetitions = inReps;
	}

	public int getScheduledRepetitions()
	{
		return (mScheduledRepetitions);
	}

	public void setWorkoutType(int type)
	{
		mWorkoutType = type;
	}

	public int getWorkoutType()
	{
		return (mWorkoutType);
	}

	public int getTotalSteps()
	{
		return mTotalSteps;
	}

	public void setTotalSteps(int mTotalSteps)
	{
		this.mTotalSteps = mTotalSteps;
	}

	public float getTotalDistance()
	{
		return mTotalDistance;
	}

	public void setTotalDistance(float mTotalDistance)
	{
		this.mTotalDistance = mTotalDistance;
	}

	public float getTotalCalories()
	{
		return mTotalCalories;
	}

	public void setTotalCalories(float mTotalCalories)
	{
		this.mTotalCalories = mTotalCalories;
	}

	public int getLapSteps(int i)
	{
		int steps = 0;
		// Out-of-range indices give 0. The lap distance and lap calorie getters follow the same
		// rule.
		if ((i >= 0) && (i < mLapSteps.size()))
		{
			steps = mLapSteps.get(i);
		}
		return steps;
	}

	public void addLapSteps(int mLapSteps)
	{
		this.mLapSteps.add(Integer.valueOf(mLapSteps));
	}

	public float getLapDistance(int i)
	{
		float distance = 0f;
		if ((i >= 0) && (i < mLapDistance.size()))
		{
			distance = mLapDistance.get(i);
		}
		return distance;
	}

	public void addLapDistance(float mLapDistance)
	{
		this.mLapDistance.add(Float.valueOf(mLapDistance));
	}

	public float getLapCalories(int i)
	{
		float calories = 0f;
		if ((i >= 0) && (i < mLapCalories.size()))
		{
			calories = mLapCalories.get(i);
		}
		return calories;
	}

	public void addLapCalories(float mLapCalories)
	{
		this.mLapCalories.add(Float.valueOf(mLapCalories));
	}

	public boolean isActivityStatsSaved()
	{
		return mActivityStatsSaved;
	}

	public void setActivityStatsSaved(boolean mActivityStatsSaved)
	{
		this.mActivityStatsSaved = mActivityStatsSaved;
	}

	public ActivityData getTotalActivity()
	{
		// Pairs the workout start time with the totals; getLapActivity does the same with one
		// lap's figures, which default to 0 for a missing lap.
		ActivityData retValue = new ActivityData();

		retValue.setTimeStamp(workoutStart);
		retValue.setSteps(getTotalSteps());
		retValue.setCalories(getTotalCalories());
		retValue.setDistance(getTotalDistance());

		return retValue;
	}

	public ActivityData getLapActivity(int i)
	{
		ActivityData retValue = new ActivityData();

		retValue.setTimeStamp(workoutStart);
		retValue.setSteps(getLapSteps(i));
		retValue.setCalories(getLapCalories(i));
		retValue.setDistance(getLapDistance(i));

		return retValue;
	}
}
