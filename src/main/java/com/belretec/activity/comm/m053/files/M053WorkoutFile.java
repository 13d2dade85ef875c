/*
 * Reads a watch file of workout records, each followed by its split records, from a chrono area
 * that comes after a header of workout type, workout count and size. A cursor walks that area:
 * resetRecordPointer starts it, and each readNextWorkout or readNextSplit call takes one record
 * and moves the cursor past it. After each read, checkNextRecordType decides what comes next from
 * the remaining split and workout counts. Callers should check getNextRecordType or hasNextRecord
 * before reading, because a read of the wrong kind returns null and leaves the cursor where it
 * was.
 */
package com.belretec.activity.comm.m053.files;

import android.support.annotation.Nullable;
import android.util.Log;

import com.belretec.activity.comm.BaseWatchSynchronizationFile;
import com.belretec.activity.comm.ByteFieldRecord;
import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.time.WatchDateTime;

/**
 * Represents the "Chrono.bin" file on the watch.
 * 
 * Workout records and their associated splits appear consecutively
 * in the chrono record area of the file.
 */
public class M053WorkoutFile extends BaseWatchSynchronizationFile
{
	private static final String LOG_TAG = M053WorkoutFile.class.getSimpleName();
	
	/**
	 * Values that getWorkoutType can return, matching the TYPE_OF_WORKOUT codes.
	 */
	public static final int WORKOUT_TYPE_MULTIPLE	= 0;
	public static final int WORKOUT_TYPE_SINGLE		= 1;
	public static final int WORKOUT_TYPE_CAT		= 2;
	
	/**
	 * Byte offset of the next record, counted from the start of the chrono area and not from the
	 * start of the file.
	 */
	private int _recordPointer;
	/**
	 * Absolute offset of the chrono area in the file; adding it to _recordPointer gives the file
	 * position of the next record.
	 */
	private int _chronoRecordsStart;
	
	private RecordType _nextRecordType;
	
	/**
	 * Workouts not yet read; this is loaded from NUMBER_WORKOUTS only when resetRecordPointer
	 * runs.
	 */
	private int _remainingWorkouts;
	/**
	 * Splits still to read for the workout read last, taken from that workout's NUMBER_SPLITS.
	 */
	private int _remainingSplits;
	
	public enum RecordType { WORKOUT, SPLIT, EOF, ERROR }

	@Override
	public String getFileName() { return "Chrono.bin"; }

	public M053WorkoutFile() 
	{
		// FileField.COMPILATION sets the file layout, and the cursor is reset at once so the read
		// state is always defined.
		super(FileField.COMPILATION, null);
		resetRecordPointer();
	}
	
	public int getWorkoutType()
	{
		return this.readIntegerField(FileField.TYPE_OF_WORKOUT, 0);
	}
	
	public int getNumberWorkouts()
	{
		return this.readIntegerField(FileField.NUMBER_WORKOUTS, 0);
	}
	
	public int getTotalChronoSize()
	{
		return this.readIntegerField(FileField.FILE_SIZE, 0);			
	}
	
	/**
	 * Rewinds reading to the first workout record.
	 */
	public void resetRecordPointer()
	{
		// The counts are captured here, so a change to the file bytes takes effect only after
		// another reset.
		_chronoRecordsStart = this.getFieldStart(FileField.CHRONO_RECORD, 0);
		
		_recordPointer = 0;
		_remainingWorkouts = this.getNumberWorkouts();
		_remainingSplits = 0;
		
		// With no workouts, the state goes straight to EOF and both read methods return null.
		_nextRecordType = ( _remainingWorkouts > 0 ) ? RecordType.WORKOUT : RecordType.EOF;		
	}
	
	public RecordType getNextRecordType()
	{
		return _nextRecordType;
	}
	
	public boolean hasNextRecord()
	{
		// EOF and ERROR both give false, so a caller looping on this stops at an overrun as well
		// as at the end.
		return RecordType.WORKOUT.equals(_nextRecordType) ||
		       RecordType.SPLIT.equals(_nextRecordType);
	}
	
	@Nullable
	public WorkoutRecord readNextWorkout()
	{
		WorkoutRecord r = null;
		
		// Only a WORKOUT state reads; otherwise null is returned and the cursor and counters are
		// not touched.
		if ( RecordType.WORKOUT.equals(_nextRecordType) )
		{
			r = new WorkoutRecord();
			int workoutLength = r.getExpectedLength();
			
			/* make sure we are not walking off the end of the chrono records */
			if (_recordPointer + workoutLength + _chronoRecordsStart > this.getExpectedLength())
			{
				throw new IllegalStateException("Walking off end of chrono buffer");
			}
			
			r.setData(getData(), _chronoRecordsStart + _recordPointer, workoutLength);
			_recordPointer += workoutLength;
			
			// Splits must be counted before checkNextRecordType runs, so the splits of this
			// workout are read before the next workout.
			_remainingSplits = r.getNumberSplits();
			_remainingWorkouts--;
			
			checkNextRecordType();
		}

		return r;
	}
	
	@Nullable
	public SplitRecord readNextSplit()
	{
		SplitRecord r = null;
		
		// Only a SPLIT state reads; otherwise null is returned and the state is unchanged.
		if ( RecordType.SPLIT.equals(_nextRecordType) )
		{
			r = new SplitRecord();
			int splitLength = r.getExpectedLength();
			
			/* make sure we are not walking off the end of the chrono records */
			if ( _recordPointer + splitLength + _chronoRecordsStart > this.getExpectedLength() )
			{
				throw new IllegalStateException("Walking of end of chrono buffer");
			}
			
			r.setData(getData(), _chronoRecordsStart + _recordPointer, splitLength);
			_recordPointer += splitLength;
			
			_remainingSplits--;
			
			checkNextRecordType();
		}
		
		return r;
	}
	
	private void checkNextRecordType()
	{
		// Splits come first, so each workout's splits are read before the following workout,
		// matching the order they sit in the area.
		if ( _remainingSplits > 0 )
		{
			_nextRecordType = RecordType.SPLIT;
			// This compares against the chrono area length only, because _recordPointer is
			// relative to that area; a record that would not fit gives ERROR.
			if ( _recordPointer + SplitRecord.SplitDataField.COMPILATION.length() > FileField.CHRONO_RECORD.field().length() )
			{
				Log.e(LOG_TAG, "next split overruns end of chrono records");
				_nextRecordType = RecordType.ERROR;
			}
		}
		else if ( _remainingWorkouts > 0 )
		{
			_nextRecordType = RecordType.WORKOUT;
			if ( _recordPointer + WorkoutRecord.WorkoutHeaderField.COMPILATION.length() > FileField.CHRONO_RECORD.field().length() )
			{
				Log.e(LOG_TAG, "next split overruns end of chrono records");
				_nextRecordType = RecordType.ERROR;
			}
		}
		else
		{
			// With no splits or workouts left, reading ends and hasNextRecord becomes false.
			_nextRecordType = RecordType.EOF;
		}
	}
	
	/**
	 * Top-level layout of the file: type of workouts, number of workouts,
	 * file size, the chrono record area and a 4 byte checksum.
	 * 
	 * Type of workouts: 00=multiple, 01=single session, 02=CAT
	 */
	private enum FileField implements FieldContainer.FieldDef
	{
		/**
		 * Declaration order gives the order of the fields in the file, because COMPILATION is
		 * built from values().
		 */
		TYPE_OF_WORKOUT(M053WorkoutFile.aSingleByteIntegerField(0, 2)),
		NUMBER_WORKOUTS(M053WorkoutFile.aSingleByteIntegerField(0, 17)),
		FILE_SIZE(M053WorkoutFile.aTwoByteNullableIntegerField(0, 624)),
		CHRONO_RECORD(M053WorkoutFile.aPaddingField(624)),
		CHECKSUM(M053WorkoutFile.aSimpleChecksum(4)),
		;
		
		private static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(FileField.values());
		
		private final FieldContainer.Field _field;
		FileField(FieldContainer.Field f) { _field = f; }
		@Override public FieldContainer.Field field() { return _field; }
	}
	
	public static class WorkoutRecord extends ByteFieldRecord
	{
		public WorkoutRecord()
		{
			super(WorkoutHeaderField.COMPILATION);
		}
		
		public int getNumberSplits()
		{
			return this.readIntegerField(WorkoutHeaderField.NUMBER_SPLITS, 0);
		}
		
		public long getTotalTime()
		{
			
			// The total is built up in milliseconds; for example 1 h, 2 min, 3 s and 45 hundredths
			// gives 3600000 + 120000 + 3000 + 450 = 3723450.
			long totalTime = (long)readIntegerField(WorkoutHeaderField.TOTAL_HOURS, 0) * 3600000;		// hrs
			totalTime += (long)readIntegerField(WorkoutHeaderField.TOTAL_MINUTES, 0) * 60000;			// min of hr
			totalTime += (long)readIntegerField(WorkoutHeaderField.TOTAL_SECONDS, 0) * 1000;			// sec of min
			totalTime += (long)readIntegerField(WorkoutHeaderField.TOTAL_HUNDREDTHS, 0) * 10; 			// ms of sec
			
			return totalTime;
			
		}
		
		public WatchDateTime getDateTime()
		{
			// The header holds the start time only to the minute, so seconds are passed as 0.
			return WatchDateTime.createInstance(
				readIntegerField(WorkoutRecord.WorkoutHeaderField.YEAR, 0),
				readIntegerField(WorkoutRecord.WorkoutHeaderField.MONTH, 0),
				readIntegerField(WorkoutRecord.WorkoutHeaderField.DAY, 0),
				readIntegerField(WorkoutRecord.WorkoutHeaderField.HOUR, 0),
				readIntegerField(WorkoutRecord.WorkoutHeaderField.MINUTE, 0),
				0
			);			
		}
		
		public double getTotalSteps()
		{
			return readScaledField(WorkoutHeaderField.TOTAL_STEPS, 0);			
		}
		
		public double getTotalDistance()
		{
			return readScaledField(WorkoutHeaderField.TOTAL_DISTANCE, 0);			
		}
		
		public double getTotalCalories()
		{
			return readScaledField(WorkoutHeaderField.TOTAL_CALORIES, 0);						
		}
		
		/**
		 * Workout header layout: start date and time, number of splits,
		 * activity data flag, total time, total steps, distance and calories.
		 * The header is followed by its splits.
		 */		
		public enum WorkoutHeaderField implements FieldContainer.FieldDef
		{
			/**
			 * Declaration order is the byte order of each header, because COMPILATION is built
			 * from values().
			 */
			MINUTE((aSingleByteIntegerField(0, 59))),
			HOUR((aSingleByteIntegerField(0, 23))),
			DAY((aSingleByteIntegerField(1, 31))),
			MONTH((aSingleByteIntegerField(1, 12))),
			YEAR((aSingleByteYearField(2000))),
			/**
			 * This count tells the outer file how many split records follow this header.
			 */
			NUMBER_SPLITS((aSingleByteIntegerField(0, 50))),
			ACTIVITY_DATA_SAVED((aSingleByteIntegerField(0, 1))),
			TOTAL_HOURS((aSingleByteIntegerField(0, 99))),						// hours
			TOTAL_MINUTES((aSingleByteIntegerField(0, 59))),					// minutes of hour
			TOTAL_SECONDS((aSingleByteIntegerField(0, 59))),					// seconds of minute
			TOTAL_HUNDREDTHS((aSingleByteIntegerField(0, 99))),					// hundredths of second
			RESERVED_1(aPaddingField(1)),
			TOTAL_STEPS(aScaledField(3, 0, 99999, 1.0, 0)),
			TOTAL_DISTANCE(aScaledField(2, 0, 9999, 0.01, 2)),
			TOTAL_CALORIES(aScaledField(3, 0, 99990, 0.1, 1)),
			RESERVED_2(aPaddingField(4)),
		    ;
			
			private static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(WorkoutHeaderField.values());
			
			private final FieldContainer.Field _field;
			WorkoutHeaderField(FieldContainer.Field f) { _field = f; }
			@Override public FieldContainer.Field field() { return _field; }	
		}		
	}
	
	public static class SplitRecord extends ByteFieldRecord
	{
		public SplitRecord()
		{
			super(SplitRecord.SplitDataField.COMPILATION);
		}
		
		public long getSplitTime()
		{
			// Same arithmetic as getTotalTime: 0 h, 5 min, 30 s and 7 hundredths gives 300000 +
			// 30000 + 70 = 330070 ms.
			long totalSplitTime = (long)readIntegerField(SplitDataField.HOURS, 0).intValue() * 3600000;		// hrs
			totalSplitTime += (long)readIntegerField(SplitDataField.MINUTES, 0).intValue() * 60000;			// min of hr
			totalSplitTime += (long)readIntegerField(SplitDataField.SECONDS, 0).intValue() * 1000;			// sec of min
			totalSplitTime += (long)readIntegerField(SplitDataField.HUNDREDTHS, 0).intValue() * 10; 			// ms of sec
			
			return totalSplitTime;
		}
		
		public double getSteps()
		{
			return readScaledField(SplitDataField.STEPS, 0);
		}
		
		public double getDistance()
		{
			return readScaledField(SplitDataField.DISTANCE, 0);
		}
		
		/**
		 * Split layout: split time, steps and distance, followed by reserved bytes.
		 */
		public static enum SplitDataField implements FieldContainer.FieldDef
		{
			/**
			 * Declaration order is the byte order of each split record, because COMPILATION is
			 * built from values().
			 */
			HOURS(aSingleByteIntegerField(0, 99)), // hours
			MINUTES(aSingleByteIntegerField(0, 59)), // minutes of hour
			SECONDS(aSingleByteIntegerField(0, 59)), // seconds of minute
			HUNDREDTHS(aSingleByteIntegerField(0, 99)), // hundredths of second
			STEPS(aScaledField(3, 0, 99999, 1.0, 0)),
			DISTANCE(aScaledField(2, 0, 9999, 0.01, 2)),
			RESERVED(aPaddingField(3))
			;
			
			private static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(SplitDataField.values());
			
			private final FieldContainer.Field _field;
			SplitDataField(FieldContainer.Field f) { _field = f; }
			@Override public FieldContainer.Field field() { return _field; }
		}
	}	
}
