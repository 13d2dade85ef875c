package com.belretec.activity.comm.m053.files.legacy;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Contains the interval timer data as read from the watch.
 * 
 * <pre>
 * - db number of workouts (1 byte)
 * - db data size (1 byte)
 * - workout data (n byte)
 *   -  W0 - workout 0
 *   -  [minutes] [hours] [day] [month] [year] [number of repetitions] [Statistics (1byte)] [Steps (3 byte)] [Distance (2 byte)] [Calories (3 byte)] [Running total hours (1 byte)] [Running total minutes (1 byte)] [Running total seconds (1 byte)] 
 *   
 *    statistics is a bit field:
 *      bit 0 (steps, distance and calories present)
 *      bit 1 (greater than 99 laps) 
 *      bit 2 (repeat)
 *      bit 3 (not used)
 *      bit 4 (not used)
 *      bit 5 (not used)
 *      bit 6 (not used)
 *      bit 7 (not used)
 * - Checksum (4 byte) 
 * </pre>
 */
public class TimexM053IntervalTimerDatabase implements TimexChronoDatabase
{
	/**
	 * One record is 18 bytes: seven single-byte fields, then 3 + 2 + 3 bytes of steps, distance
	 * and calories, then three bytes of running total time.
	 */
	private final static int INTERVAL_TIMER_RECORD_SIZE = 18;
	private final static int INTERVAL_TIMER_HEADER_SIZE = 2;
	public final static int INTERVAL_TIMER_DATABASE_SIZE = 96;

	private int mNumWorkouts = 0;
	private int mDataSizeBytes = 0;
	private int mChecksum = 0;
	public class IntervalTimerRecord
	{
		byte minute;
		byte hour;
		byte day;
		byte month;
		byte year;
		byte repetitions;
		byte statistics;
		int steps;
		char distance;
		int calories;
		byte totalhours;
		byte totalminutes;
		byte totalseconds;
	}
	private ArrayList<IntervalTimerRecord> mIntervalTimers;

	public TimexM053IntervalTimerDatabase()
	{

	}

	/**
	 * Deserialize the interval timer data
	 * 
	 * @param data byte array of the interval timer database
	 */
	public TimexM053IntervalTimerDatabase(byte[] data)
	{
		setData(data);
	}

	/**
	 * Deserialize the interval timer data
	 * 
	 * @param data byte array of the interval timer database
	 */
	public void setData(byte[] data)
	{ 
		int curIdx = 0;

		/**
		 * Any multi-byte items must be swapped before written to the watch or read from the watch. This
		 * is due to the byte ordering. The Java environment uses big-endian byte order while the watch uses
		 * little-endian byte order.
		 */
		byte[] numIntTemp = new byte[4]; // create a byte array to hold the expected result
		byte[] numCharTmp = new byte[2];

		// Both header counts are signed bytes, so a value above 0x7F reads as negative and the
		// loop below then runs zero times.
		mNumWorkouts = data[curIdx++];
		mDataSizeBytes = data[curIdx++];

		mIntervalTimers = new ArrayList<IntervalTimerRecord>();
		
		IntervalTimerRecord workout;
		
		// Nothing checks the length of data. An array shorter than 2 + workouts * 18 + 4 bytes
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < mNumWorkouts; i++)
		{
			workout = new IntervalTimerRecord();
			workout.minute = data[curIdx++];
			workout.hour = data[curIdx++];
			workout.day = data[curIdx++];
			workout.month = data[curIdx++];
			workout.year = data[curIdx++];
			workout.repetitions = data[curIdx++];
			workout.statistics = data[curIdx++];
			// Only three bytes are copied. Byte 3 of numIntTemp stays zero until the checksum copy
			// after the loop, so the swapped value has a zero top byte: 0x10 0x27 0x00 gives
			// 10000.
			System.arraycopy(data, curIdx, numIntTemp, 0, 3);
			workout.steps = Util.swapInt(Util.byteArrayToInt(numIntTemp));
			curIdx += 3;
			System.arraycopy(data, curIdx, numCharTmp, 0, 2);
			// The two distance bytes are little-endian, so 0xE8 0x03 gives 1000.
			workout.distance = Util.swapChar(Util.byteArrayToChar(numCharTmp));
			curIdx += 2;
			System.arraycopy(data, curIdx, numIntTemp, 0, 3);
			workout.calories = Util.swapInt(Util.byteArrayToInt(numIntTemp));
			curIdx += 3;
			workout.totalhours = data[curIdx++];
			workout.totalminutes = data[curIdx++];
			workout.totalseconds = data[curIdx++];
			
			mIntervalTimers.add(workout);
		}

		System.arraycopy(data, curIdx, numIntTemp, 0, 4);
		// Unlike the fields above, the checksum is not swapped, so it holds the four wire bytes in
		// big-endian order.
		mChecksum = Util.byteArrayToInt(numIntTemp);
	}

	public ArrayList<IntervalTimerRecord> getRecords()
	{
		return mIntervalTimers;
	}

	@Override
	public int getNumWorkouts()
	{
		return mNumWorkouts;
	}

	public int getDataSizeBytes()
	{
		return mDataSizeBytes;
	}

	public int getChecksum()
	{
		return mChecksum;
	}
	
	public boolean hasMoreThan99Laps(int index)
	{
		return ((mIntervalTimers.get(index).statistics & 0x02) == 0x02);
	}

	public boolean repeats(int index)
	{
		return ((mIntervalTimers.get(index).statistics & 0x04) == 0x04);
	}

	@Override
	public WorkoutData toWorkoutData(int index)
	{
		WorkoutData wd = null;
		// Returns null when there are no records. An index outside the list still throws.
		if ((mIntervalTimers != null) && (mIntervalTimers.size() > 0))
		{
			IntervalTimerRecord timer = mIntervalTimers.get(index);

			Calendar START = Calendar.getInstance();
			START.clear();
			// The wire year is an offset from 2000 and the month is 1-based, while Calendar months
			// start at 0. clear() leaves seconds and milliseconds at zero, and the time is in the
			// default zone.
			START.set(timer.year + 2000, timer.month - 1, timer.day, timer.hour, timer.minute);
			
			wd = new WorkoutData();
			wd.setWorkoutType(WorkoutData.WORKOUT_TYPE_TIMER);
			wd.setWorkoutStartTime(START.getTimeInMillis());
			
			// This is computed in int before widening. It cannot overflow because the fields are
			// signed bytes: 127 hours is 457,200,000 ms.
			long totalTimeInMS = (timer.totalhours * 3600 * 1000) + (timer.totalminutes * 60 * 1000) + (timer.totalseconds * 1000);
			wd.setWorkoutTotalTime(totalTimeInMS);
			
			int repetitions = timer.repetitions;
			if (hasMoreThan99Laps(index))
				repetitions++;
			
			wd.setCompleteRepetitions(repetitions);
			wd.setScheduledRepetitions(repetitions);
			wd.setNumLaps(repetitions);
			if ((timer.statistics & 0x01) == 0x01)
			{
				wd.addLapSteps(timer.steps);
				// Integer division truncates before widening to float, so distance 1234 becomes 12
				// and calories 1234 becomes 123.
				wd.addLapDistance(timer.distance / 100);
				wd.addLapCalories(timer.calories / 10);
			}
		}
		
		return wd;
	}

}
