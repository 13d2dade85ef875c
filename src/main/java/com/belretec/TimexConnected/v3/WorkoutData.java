/*
 * Holds one workout and its derived lap statistics. Lap durations enter through
 * addLapExecutionTime, which also appends a running split total, while per-lap steps, distance,
 * calories and interval IDs sit in lists filled separately. Total time, best lap time, best lap
 * index and average lap are computed lazily: a stored 0 means not yet known, so the first getter
 * call fills the field and later calls reuse it until a setter replaces it. Best and average lap
 * values have the default zone's raw offset subtracted so a GregorianCalendar in that zone shows
 * the duration in its hour, minute and second fields for the string getters to format.
 */
package com.belretec.TimexConnected.v3;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WorkoutData {
	//Unique ID for the workout
	private long uniqueID;
	//Name of the workout
	private String workoutName;
	//Time that the workout was started
	private Long workoutStart;
	//Total workout time
	private Long workoutTotal;
	//Index for quickest lap recorded
	private int mBestLapIndex;
	//Length of time of quickest lap
	private long mBestLapTime;
	//Average lap time for the workout
	private long mAverageLap;
	//Total number of laps for the workout
	private int mNumLaps;
	//step count for each lap
	private List<Integer> mLapSteps;
	//distance for each lap
	private List<Float> mLapDistance;
	//calories for each lap
	private List<Float> mLapCalories;
	//Total Steps
	private int mTotalSteps;
	//Total Distance
	private float mTotalDistance;
	//Total Calories
	private float mTotalCalories;
	//Flag to save activity data
	private boolean mActivityStatsSaved;
	
	//Whether or not the workout has been uploaded
	private SparseBooleanArray uploaded;
	//The timestamp from the upload recieved from the web site
	private SparseArray<Long> uploadTimestamp;
	//A list of lap times
	private List<Long> mLapsTimeData;
	//A list of split times. This is the cumilative of lap times
	private List<Long> mSplitsTimeData;
	// an interval ID of 0 corresponds to not an interval workout, a number higher than zero indicates which interval this data is for. 
	private List<Integer> mIntervalId;
	//Type of workout CHRONO(0)/TIMER(1)
	private int mWorkoutType;
	//Completeed number of repetitions
	private int mCompleteRepetitions;
	//Total Scheduled number of repetitions
	private int mScheduledRepetitions;
	
	public static final int WORKOUT_TYPE_CHRONO = 0;
	public static final int WORKOUT_TYPE_TIMER = 1;
	
	/**
	 * mWorkoutType stays 0, so a new workout reports chrono until setWorkoutType is called, and
	 * every cached statistic starts at 0, the compute-on-demand marker.
	 */
	public WorkoutData()
	{
		workoutName = "";
		workoutStart = Long.valueOf(0);
		workoutTotal = Long.valueOf(0);
		uniqueID = 0;
		mBestLapIndex = 0;
		mBestLapTime = 0;
		mAverageLap = 0;
		mNumLaps = 0;
		uploaded = new SparseBooleanArray();
		uploadTimestamp = new SparseArray<Long>();
		mLapsTimeData = new ArrayList<Long>();
		mLapSteps = new ArrayList<Integer>();
		mLapDistance = new ArrayList<Float>();
		mLapCalories = new ArrayList<Float>();
		mSplitsTimeData = new ArrayList<Long>();
		mIntervalId = new ArrayList<Integer>();
	}
	
	
	public boolean isUploaded(int inSiteCode)
	{
		// A site code never set returns false, the SparseBooleanArray default.
		return uploaded.get(inSiteCode);
	}
	
	public void setUploaded(int inSiteCode,  boolean inUpload)
	{
		uploaded.put(inSiteCode, inUpload);
	}
	
	public long getUploadTimestamp(int inSiteCode)
	{
		// SparseArray.get returns null for a code never set, and unboxing that null to long throws
		// NullPointerException, so setUploadTimestamp must come first for the code.
		return uploadTimestamp.get(inSiteCode);
	}
	
	public void setUploadTimestamp(int inSiteCode, Long time)
	{
		uploadTimestamp.put(inSiteCode, time);
	}
	
	
	public void setUniqueID(long uniqueId)
	{
		uniqueID = uniqueId;
	}
	
	public long getUniqueID()
	{
		return uniqueID;
	}

	public void setWorkoutName(String name)
	{
		workoutName = name;
	}
	
	public String getWorkoutName(boolean twoLineDefault)
	{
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
		return workoutStart;
	}
	
	public void setWorkoutTotalTime(Long value)
	{
		workoutTotal = value;
	}
	
	public int getNumLaps()
	{
		return mNumLaps;
	}
	
	public void setNumLaps(int laps)
	{
		this.mNumLaps = laps;
	}
	
	@SuppressLint("SimpleDateFormat")
    public String getWorkoutTotalTime()
	{
		String totalTime;
		// With no stored total the laps are summed here without caching, unlike
		// getWorkoutTotalTimeMS, which stores the sum and so switches later calls to the numeric
		// branch below.
		if (0 == workoutTotal)
		{
			GregorianCalendar totalWorkoutTime = new GregorianCalendar();
			TimeZone tz = TimeZone.getDefault();
			long offsetInMS = tz.getRawOffset();
			Long mils;
			Long totalLapTime = Long.valueOf(0);
			for (int i = 0; i < mLapsTimeData.size(); i++)
			{
				Long currentLapTime = getLapExecutionTime(i);
				totalLapTime += currentLapTime;
			}
			mils = totalLapTime - offsetInMS;
			totalWorkoutTime.setTimeInMillis(mils);
			String format;
			// The pattern keeps only units present: laps totalling 65,000 ms read minute 1, second
			// 5 and format as "1.05.000"; the last two cases share "ss.SSS", so 500 ms gives
			// "00.500".
			if(totalWorkoutTime.get(Calendar.HOUR_OF_DAY) > 0){
				format = new String("H:mm.ss.SSS");
			}else if(totalWorkoutTime.get(Calendar.MINUTE) > 0){
				format = new String("m.ss.SSS");
			}else if(totalWorkoutTime.get(Calendar.SECOND) > 0){
				format = new String("ss.SSS");
			}else{
				format = new String("ss.SSS");
			}
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			totalTime = sdf.format(totalWorkoutTime.getTime());
		}
		else
		{
			final int hourInMS = 60*60*1000;
			final int minuteInMS = 60*1000;
			final int secondsInMS = 1000;
			// The hour bound is strict: 3,725,000 ms gives "1:02.05", 65,000 gives "1.05", exactly
			// 60,000 gives "1.00", 45,000 gives "45", and exactly 3,600,000 falls to the minute
			// form as "60.00".
			if(workoutTotal > hourInMS)
			{
				totalTime = String.format(Locale.getDefault(), "%d:%02d.%02d", workoutTotal / hourInMS, (workoutTotal % hourInMS) / minuteInMS, ((workoutTotal % minuteInMS) / secondsInMS));
			}else if(workoutTotal >= minuteInMS){
				totalTime = String.format(Locale.getDefault(), "%d.%02d", workoutTotal / minuteInMS, (workoutTotal % minuteInMS) / secondsInMS);
			}else{
				totalTime = String.format(Locale.getDefault(), "%d", (workoutTotal % minuteInMS) / secondsInMS);
			}
			
		}
		return totalTime;
	}
	
	public long getWorkoutTotalTimeMS()
	{
		// Caches the lap sum into workoutTotal, after which getWorkoutTotalTime takes its numeric
		// branch; a sum of 0 cannot be told from unknown and is recomputed on each call.
		if(0 == workoutTotal)
		{
			for (int i = 0; i < mLapsTimeData.size(); i++)
			{
				workoutTotal += getLapExecutionTime(i);
			}
		}
		return workoutTotal;
	}
	
	public String getRecordedLaps()
	{
		// Counts lap times actually added, which can differ from mNumLaps as set by setNumLaps.
		return String.valueOf(mLapsTimeData.size());
	}
	
	public int getNumRecordedLaps()
	{
		return mLapsTimeData.size();
	}
	
	public String getTotalLaps()
	{
		String numLaps = "";
		// Counts above 99 get a plus sign, e.g. 120 becomes "120+" while 99 stays "99".
		if(mNumLaps > 99)
		{
			numLaps = String.valueOf(mNumLaps) + "+";
		}else{
			numLaps = String.valueOf(mNumLaps);
		}
		return numLaps;
	}
	
	@SuppressLint("SimpleDateFormat")
    public String getBestLapString()
	{
		GregorianCalendar bestLapTime = new GregorianCalendar();
		long mils = getBestLapTime();
		bestLapTime.setTimeInMillis(mils);
		String format;
		if(bestLapTime.get(Calendar.HOUR_OF_DAY) > 0){
			format = new String("H:mm.ss.SSS");
		}else if(bestLapTime.get(Calendar.MINUTE) > 0){
			format = new String("m.ss.SSS");
		}else if(bestLapTime.get(Calendar.SECOND) > 0){
			format = new String("s.SSS");
		}else{
			format = new String("s.SSS");
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String best = sdf.format(bestLapTime.getTime());
		// getBestLapTime already removed the zone offset. Dropping the last character turns
		// milliseconds into hundredths: a 2,345 ms lap formats as "2.345" and returns "2.34",
		// truncated, not rounded.
		return best.substring(0, best.length() - 1);
	}
	
	public int getBestLapIndex()
	{
		// Index 0 doubles as not computed, so a best lap at index 0 is rescanned on every call.
		// The scan runs from the last lap down, so among tied laps the latest wins; each raw lap
		// has the offset removed to match getBestLapTime, and if none matches, e.g. after
		// setBestLapTime stored another value, the index stays 0.
		if (mBestLapIndex == 0)
		{
			TimeZone tz = TimeZone.getDefault();
			long offsetInMS = tz.getRawOffset();
			Long bestLap = getBestLapTime();
			Long lapTime = Long.valueOf(0);
			for (int i = mLapsTimeData.size() -1; i >= 0; i--)
			{
				lapTime = mLapsTimeData.get(i);
				Long mils = lapTime - offsetInMS;
				if(bestLap.compareTo(mils) == 0)
				{
					mBestLapIndex = i;
					break;
				}
			}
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
			Long lowestLap = Long.valueOf(0);
			for(int i = 0; i < mLapsTimeData.size(); ++i)
			{
				Long currentLapTime = getLapExecutionTime(i);
				if(currentLapTime <= currentLowest)
				{
					currentLowest = currentLapTime;
				}
			}
			lowestLap = currentLowest - offsetInMS;
			// Cached in offset-adjusted form, so a value passed to setBestLapTime must use the
			// same form for getBestLapString and getBestLapIndex to agree.
			mBestLapTime = lowestLap;
		}
		return mBestLapTime;
	}
	
	@SuppressLint("SimpleDateFormat")
    public String getAverageLapString()
	{
		GregorianCalendar averageLapTime = new GregorianCalendar();
		// Formats like getBestLapString: getAverageLapTime is already offset-adjusted, and the
		// final character is cut to leave hundredths.
		averageLapTime.setTimeInMillis(getAverageLapTime());
		String format;
		if(averageLapTime.get(Calendar.HOUR_OF_DAY) > 0){
			format = new String("H:mm.ss.SSS");
		}else if(averageLapTime.get(Calendar.MINUTE) > 0){
			format = new String("m.ss.SSS");
		}else if(averageLapTime.get(Calendar.SECOND) > 0){
			format = new String("s.SSS");
		}else{
			format = new String("s.SSS");
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String avg = sdf.format(averageLapTime.getTime());
		return avg.substring(0, avg.length() - 1);
	}
	
	//details about the lap times
	public void addLapExecutionTime(Long time)
	{
		//add the time to the list of lap times
		mLapsTimeData.add(time);
		//add a split for the lap time
		addSplitTime(time);
	}
	
	
	public Long getLapExecutionTime(int index) 
	{
		Long lap = Long.valueOf(0);
		// An index at or past the end gives 0, but a negative index reaches List.get and throws
		// IndexOutOfBoundsException.
		if (mLapsTimeData.size() > index)
		{
			lap = mLapsTimeData.get(index);
		}
		return lap;
	}
	
	//add split times for the workout
	public void addSplitTime(Long time)
	{
		/*
		 * With the "time" value being the time difference between the current and last split,
		 * add the new value to the last split to get the overall workout time
		 */
		if (mSplitsTimeData.size() == 0)
		{
			mSplitsTimeData.add(time);
		}
		else
		{
			// Example: laps of 30,000 and 32,000 ms give splits 30,000 and 62,000, so split i is
			// the elapsed time at the end of lap i.
			mSplitsTimeData.add(time + mSplitsTimeData.get(mSplitsTimeData.size() - 1));
		}
	}
	
	public Long getSplitTime(int index)
	{
		// Indexes outside the list, negative included, return 0 instead of throwing.
		if (index < mSplitsTimeData.size() && index >= 0)
		{
			return mSplitsTimeData.get(index).longValue();
		}
		return Long.valueOf(0);
	}
	
	public void setBestLapIndex(int bestLap) {
		this.mBestLapIndex = bestLap;
	}

	public void setBestLapTime(long mBestLapTime) {
		this.mBestLapTime = mBestLapTime;
	}
	
	public long getAverageLapTime()
	{
		if (0 == mAverageLap)
		{
			TimeZone tz = TimeZone.getDefault();
			long offsetInMS = tz.getRawOffset();
			Long totalLapTime = Long.valueOf(0);
			for (int i = 0; i < mLapsTimeData.size(); i++)
			{
				Long currentLapTime = getLapExecutionTime(i);
				totalLapTime += currentLapTime;
			}
			if (mLapsTimeData.size() > 0)
			{
				// Integer division truncates: laps of 1,000, 1,001 and 1,001 ms total 3,002 and
				// average 1,000. With no laps the division is skipped and the cached value becomes
				// minus the raw offset.
				mAverageLap = totalLapTime / mLapsTimeData.size();
			}
			mAverageLap -=  offsetInMS;
		}
		return mAverageLap;
	}
	
	public void setAverageLapTime(long inAverageLap) {
		this.mAverageLap = inAverageLap;
	}

	public void addIntervalId(byte inIntervalId)
	{
		// The byte is sign-extended, so 0x7F stays 127 but 0xFF becomes -1.
		this.mIntervalId.add((int) inIntervalId);
	}
	
	public int getIntervalId(int i)
	{
		int id = 0;
		// The 0 default applies only while no IDs have been added; once the list has entries, an
		// index outside it throws IndexOutOfBoundsException.
		if (mIntervalId.size() > 0)
		{
			id = mIntervalId.get(i);
		}
		return id;
	}
	
	public boolean isChrono()
	{
		// A type other than 0 or 1 makes both isChrono and isTimer false.
		return mWorkoutType == WORKOUT_TYPE_CHRONO;
	}
	
	public boolean isTimer()
	{
		return mWorkoutType == WORKOUT_TYPE_TIMER;
	}
	
	public void setCompleteRepetitions(int inReps)
	{
		mCompleteRepetitions = inReps;
	}
	
	public int getCompleteRepetitions()
	{
		return mCompleteRepetitions;
	}
	
	public void setScheduledRepetitions(int inReps)
	{
		mScheduledRepetitions = inReps;
	}
	
	public int getScheduledRepetitions()
	{
		return mScheduledRepetitions;
	}
	
	public void setWorkoutType(int type)
	{
		mWorkoutType = type;
	}
	
	public int getWorkoutType()
	{
		return mWorkoutType;
	}

	public int getTotalSteps() {
		return mTotalSteps;
	}

	public void setTotalSteps(int mTotalSteps) {
		this.mTotalSteps = mTotalSteps;
	}

	public float getTotalDistance() {
		return mTotalDistance;
	}

	public void setTotalDistance(float mTotalDistance) {
		this.mTotalDistance = mTotalDistance;
	}

	public float getTotalCalories() {
		return mTotalCalories;
	}

	public void setTotalCalories(float mTotalCalories) {
		this.mTotalCalories = mTotalCalories;
	}

	public int getLapSteps(int i) {
		int stepCount = 0;
		// Out-of-range indexes return 0, as in getLapDistance and getLapCalories, since these
		// lists are filled apart from the lap times and may be shorter.
		if(i >= 0 && i < mLapSteps.size())
		{
			stepCount = mLapSteps.get(i);
		}
		return stepCount;
	}

	public void addLapSteps(int lapSteps) {
		this.mLapSteps.add(lapSteps);
	}

	public float getLapDistance(int i) {
		float distance = 0.0f;
		if(i >= 0 && i < mLapDistance.size())
		{
			distance = mLapDistance.get(i);
		}
		return distance;
	}

	public void addLapDistance(float lapDistance) {
		this.mLapDistance.add(lapDistance);
	}

	public float getLapCalories(int i) {
		float calories = 0.0f;
		if(i >= 0 && i < mLapCalories.size())
		{
			calories = mLapCalories.get(i);
		}
		return calories;
	}

	public void addLapCalories(float lapCalories) {
		this.mLapCalories.add(lapCalories);
	}

	public boolean isActivityStatsSaved() {
		return mActivityStatsSaved;
	}

	public void setActivityStatsSaved(boolean mActivityStatsSaved) {
		this.mActivityStatsSaved = mActivityStatsSaved;
	}
	
	public ActivityData getTotalActivity()
	{
		ActivityData currentData = new ActivityData();
		currentData.setTimeStamp(workoutStart);
		currentData.setSteps(getTotalSteps());
		currentData.setCalories(getTotalCalories());
		currentData.setDistance(getTotalDistance());
		return currentData;
	}
	
	public ActivityData getLapActivity(int i)
	{
		ActivityData currentData = new ActivityData();
		// Every lap gets the workout start as its timestamp, the same one getTotalActivity uses,
		// not a per-lap time.
		currentData.setTimeStamp(workoutStart);
		currentData.setSteps(getLapSteps(i));
		currentData.setCalories(getLapCalories(i));
		currentData.setDistance(getLapDistance(i));
		return currentData;
	}
}
