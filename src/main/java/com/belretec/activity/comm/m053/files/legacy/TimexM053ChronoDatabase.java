/*
 * Decodes a chrono block of recorded workouts and exposes each one as WorkoutData through
 * TimexChronoDatabase. The constructor or setChrono(byte[]) parses a 4-byte preamble, then, for
 * each workout, a 24-byte header followed by one 12-byte split per lap into the inner Chrono,
 * Workout, WorkoutHeader and Split objects. Counts are trimmed when the data runs short, so
 * mNumWorkouts and each header's mLaps never exceed what was parsed, and toWorkoutData indexes by
 * them. toWorkoutData then turns the split times into per-lap durations by subtracting each split
 * from the next.
 */
package com.belretec.activity.comm.m053.files.legacy;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimexM053ChronoDatabase implements TimexChronoDatabase {

	public static final int M053_CHRONO_PREAMBLE_SIZE = 4;
	public static final int M053_CHRONO_HEADER_SIZE = 24;
	public static final int M053_CHRONO_SPLITS_SIZE = 12;
	/**
	 * Upper bound on stored workouts; larger counts from the data are cut to this value.
	 */
	public static final int MAX_M053_WORKOUTS = 17;
	public static final int M053_CHRONO_DATABASE_SIZE = 632;
	
	/**
	 * Replaced whole by each setChrono call. toWorkoutData and getNumWorkouts read it without a
	 * null check.
	 */
	private Chrono mChronos;

	public TimexM053ChronoDatabase(byte[] inData) {

		setChrono(inData);

	}

	public void setChrono(byte[] inData) {

		mChronos = new Chrono(inData);
	}

	public void setChrono(Chrono in) {

		mChronos = new Chrono(in);
	}

	public Chrono getChrono() {

		return mChronos;
	}

	private class Chrono {

		protected byte mWorkoutType = 0;
		protected byte mNumWorkouts = 0;
		private short mSize = 0;
		private Workout[] mWorkouts;

		/**
		 * Copies the counts and size but shares the Workout objects themselves with the source.
		 */
		Chrono(Chrono in) {

			mWorkoutType = in.mWorkoutType;
			setNumWorkouts(in.mNumWorkouts);
			mSize = in.mSize;
			mWorkouts = new Workout[MAX_M053_WORKOUTS];

			for (int i = 0; (i <  mNumWorkouts && i < in.mWorkouts.length); i++) {
				mWorkouts[i] = in.mWorkouts[i];
			}
		}

		Chrono(byte[] in) {

			setData(in);
		}

		private void setData(byte[] in) {

			mWorkouts = new Workout[MAX_M053_WORKOUTS];
			int w = 0;

			// Input shorter than the preamble yields an empty chrono with every workout slot null.
			if (in.length < M053_CHRONO_PREAMBLE_SIZE) {
				mNumWorkouts = 0;
				return;
			}

			mWorkoutType = in[0];
			setNumWorkouts(in[1]);

			// Byte 2 is the low half and byte 3 the high half of a 16-bit size: 0x10 and 0x01 give
			// 0x0110, which is 272.
			int tmp = (((0x00ff & (int)in[2] ) | (0xff00 & ((int)in[3]<<8))));
			mSize = (short)tmp;

			byte[] intArray = new byte[4];
			byte[] charArray = new byte[2];

			int inOffset = M053_CHRONO_PREAMBLE_SIZE;

			for (int i = 0; i < mNumWorkouts; i++)
			{
				// A header that does not fit stops parsing, and the count is trimmed after the
				// loop.
				if (inOffset + M053_CHRONO_HEADER_SIZE > in.length) {
					break;
				}

				Workout workout = new Workout();

				workout.mHeader.setMinute(in[inOffset]);
				workout.mHeader.setHour(in[inOffset + 1]);
				workout.mHeader.setDay(in[inOffset + 2]);
				workout.mHeader.setMonth(in[inOffset + 3]);
				workout.mHeader.setYear(in[inOffset + 4]);
				workout.mHeader.setLaps(in[inOffset + 5]);
				workout.mHeader.setStatistics(in[inOffset + 6]);
				workout.mHeader.setTotalHours(in[inOffset + 7]);
				workout.mHeader.setTotalMinutes(in[inOffset + 8]);
				workout.mHeader.setTotalSeconds(in[inOffset + 9]);
				workout.mHeader.setTotalHundreths(in[inOffset + 10]);
				// Header byte 11 is skipped; steps take bytes 12 to 14, distance 15 to 16 and
				// calories 17 to 19, and bytes 20 to 23 are not read.
				System.arraycopy(in, inOffset + 12, intArray, 0, 3);
				workout.mHeader.setTotalSteps(Util.swapInt(Util.byteArrayToInt(intArray)));
				System.arraycopy(in, inOffset + 15, charArray, 0, 2);
				workout.mHeader.setTotalDistance(Util.swapChar(Util.byteArrayToChar(charArray)));
				System.arraycopy(in, inOffset + 17, intArray, 0, 3);
				workout.mHeader.setTotalCalories(Util.swapInt(Util.byteArrayToInt(intArray)));

				inOffset += M053_CHRONO_HEADER_SIZE;

				// Laps are clamped to the whole splits left in the array. A header claiming 10
				// laps with 40 bytes left keeps 40 / 12 = 3, and mLaps is rewritten so
				// toWorkoutData's loop stays within mSplits.
				int laps = workout.mHeader.mLaps;
				int availableLaps = (in.length - inOffset) / M053_CHRONO_SPLITS_SIZE;
				if (laps > availableLaps) {
					laps = availableLaps;
					workout.mHeader.mLaps = (byte)laps;
				}
				workout.mSplits = new Split[laps];

				for (int s = 0; s < laps; s++)
				{

					workout.mSplits[s] = new Split();

					workout.mSplits[s].setHours(in[inOffset]);
					workout.mSplits[s].setMinutes(in[inOffset + 1]);
					workout.mSplits[s].setSeconds(in[inOffset + 2]);
					workout.mSplits[s].setHundredths(in[inOffset + 3]);
					System.arraycopy(in, inOffset + 4, intArray, 0, 3);
					workout.mSplits[s].setSteps(Util.swapInt(Util.byteArrayToInt(intArray)));
					System.arraycopy(in, inOffset + 7, charArray, 0, 2);
					workout.mSplits[s].setDistance(Util.swapChar(Util.byteArrayToChar(charArray)));
					System.arraycopy(in, inOffset + 9, intArray, 0, 3);
					workout.mSplits[s].setCalories(Util.swapInt(Util.byteArrayToInt(intArray)));

					inOffset += M053_CHRONO_SPLITS_SIZE;
				}

				mWorkouts[w++] = workout;
			}

			// w counts the workouts actually stored, so a break above lowers the count to match.
			if (w < mNumWorkouts) {
				mNumWorkouts = (byte)w;
			}
		}

		/**
		 * Caps the count at 17. A negative byte is kept, so loops bounded by it run zero times and
		 * getNumWorkouts returns it unchanged.
		 */
		private void setNumWorkouts(byte inWorkouts) {

			mNumWorkouts = inWorkouts;

			if (mNumWorkouts > MAX_M053_WORKOUTS) {

				mNumWorkouts = MAX_M053_WORKOUTS;
			}
		}

		public byte getNumWorkouts() {
			return mNumWorkouts;
		}
	}

	private class Workout {

		private WorkoutHeader mHeader;
		private Split[] mSplits;

		Workout() {

			mHeader = new WorkoutHeader();
		}

	}

	private class WorkoutHeader {

		public byte mMinute;
		public byte mHour;
		public byte mStatistics;
		public byte mDay;
		public byte mMonth;
		public byte mYear;
		public byte mLaps;
		public int mTotalSteps;
		public char mTotalDistance;
		public int mTotalCalories;
		public byte mTotalHours;
		public byte mTotalMinutes;
		public byte mTotalSeconds;
		public byte mTotalHundredths;

		public WorkoutHeader() {
			;
		}

		public void setMinute(byte in) {

			mMinute = in;
		}

		public void setHour(byte in) {

			mHour = in;
		}

		public void setStatistics(byte in) {

			mStatistics = in;
		}

		public void setDay(byte in) {

			mDay = in;
		}

		public void setMonth(byte in) {

			mMonth = in;
		}

		public void setYear(byte in) {

			mYear = in;
		}

		/**
		 * Zero and negative bytes, including raw values 0x80 and above, become 0 laps, so mSplits
		 * never gets a negative length.
		 */
		public void setLaps(byte in) {

			mLaps = 0;
			if (in > 0) {
				mLaps = in;
			}			
		}

		public void setTotalSteps(int step) {
			mTotalSteps = step;
		}

		public void setTotalDistance(char distance) {
			mTotalDistance = distance;
		}
		
		public void setTotalCalories(int calories) {
			mTotalCalories = calories;
		}
		
		public void setTotalHours(byte hours) {

			mTotalHours = hours;
		}

		public void setTotalMinutes(byte minutes) {

			mTotalMinutes = minutes;
		}

		public void setTotalSeconds(byte seconds) {

			mTotalSeconds = seconds;
		}

		public void setTotalHundreths(byte hunds) {

			mTotalHundredths = hunds;
		}

	}

	private class Split {

		public byte mHours;
		public byte mMinutes;
		public byte mSeconds;
		public byte mHundredths;
		public int mSteps;
		public char mDistance;
		public int mCalories;

		public Split() {
			;
		}

		public void setHundredths(byte in) {

			mHundredths = in;			
		}
		
		public void setSeconds(byte in) {

			mSeconds = in;			
		}
		
		public void setMinutes(byte in) {

			mMinutes = in;			
		}
		
		public void setHours(byte in) {

			mHours = in;			
		}
		
		public void setSteps(int in) {

			mSteps = in;			
		}
		
		public void setDistance(char in) {

			mDistance = in;			
		}
		
		public void setCalories(int in) {

			mCalories = in;			
		}
	}
	
	/**
	 * Returns null for an index outside the parsed workouts.
	 */
	@Override
	public WorkoutData toWorkoutData(int inIndex) {
		

		WorkoutData wod = null;

		if ((inIndex >= 0) && (inIndex < mChronos.mNumWorkouts) && (inIndex < mChronos.mWorkouts.length)) {

			wod = new WorkoutData();

			// The header date and time are read in the default time zone, with the year offset
			// from 2000 and the month made zero-based.
			GregorianCalendar datetime = new GregorianCalendar(TimeZone.getDefault());
			datetime.clear();
			datetime.set(mChronos.mWorkouts[inIndex].mHeader.mYear + 2000,
					mChronos.mWorkouts[inIndex].mHeader.mMonth - 1,
					mChronos.mWorkouts[inIndex].mHeader.mDay, 
					mChronos.mWorkouts[inIndex].mHeader.mHour,
					mChronos.mWorkouts[inIndex].mHeader.mMinute);

			wod.setWorkoutStartTime(datetime.getTimeInMillis());
			// Sums the total fields in milliseconds: 1 h 2 min 3 s 45 hundredths gives 3,600,000 +
			// 120,000 + 3,000 + 450 = 3,723,450.
			long total = 
				3600000*mChronos.mWorkouts[inIndex].mHeader.mTotalHours +
				60000*mChronos.mWorkouts[inIndex].mHeader.mTotalMinutes +
				1000*mChronos.mWorkouts[inIndex].mHeader.mTotalSeconds +
				10*mChronos.mWorkouts[inIndex].mHeader.mTotalHundredths;
			

			// The M053 workout header carries no workout type
			wod.setWorkoutType(WorkoutData.WORKOUT_TYPE_CHRONO);
			wod.setWorkoutTotalTime(total);
			wod.setWorkoutName("");
			// Only bit 0 of the statistics byte is used.
			wod.setActivityStatsSaved((mChronos.mWorkouts[inIndex].mHeader.mStatistics & 0x01)== 1 );
			wod.setTotalSteps(mChronos.mWorkouts[inIndex].mHeader.mTotalSteps);
			wod.setTotalDistance(mChronos.mWorkouts[inIndex].mHeader.mTotalDistance/100.0F);
			wod.setTotalCalories((mChronos.mWorkouts[inIndex].mHeader.mTotalCalories)/10.0F);

			// The first lap's time is its split as stored, and later laps subtract the previous
			// split: splits of 90,000 and 185,500 ms give laps of 90,000 and 95,500 ms. Steps,
			// distance (hundredths) and calories (tenths) are taken per split without subtraction.
			if (mChronos.mWorkouts[inIndex].mSplits.length > 0) {
				wod.addLapExecutionTime(getSplitInMillisec(mChronos.mWorkouts[inIndex].mSplits[0]));			
				wod.addLapSteps(mChronos.mWorkouts[inIndex].mSplits[0].mSteps);
				wod.addLapDistance(mChronos.mWorkouts[inIndex].mSplits[0].mDistance/100.0F);
				wod.addLapCalories((mChronos.mWorkouts[inIndex].mSplits[0].mCalories)/10.0F);
			}

			wod.setNumLaps(mChronos.mWorkouts[inIndex].mHeader.mLaps);

			// After parsing, mLaps equals mSplits.length, so indexing by it stays in bounds.
			for (int i = 1; i < mChronos.mWorkouts[inIndex].mHeader.mLaps; i++) {

				Split split1 = mChronos.mWorkouts[inIndex].mSplits[i];
				Split split2 = mChronos.mWorkouts[inIndex].mSplits[i-1];

				Long splitms1 = getSplitInMillisec(split1);
				Long splitms2 = getSplitInMillisec(split2);

				Long time= splitms1- splitms2;
				wod.addLapExecutionTime(time);

				wod.addLapSteps(mChronos.mWorkouts[inIndex].mSplits[i].mSteps);
				wod.addLapDistance(mChronos.mWorkouts[inIndex].mSplits[i].mDistance/100.0F);
				wod.addLapCalories((mChronos.mWorkouts[inIndex].mSplits[i].mCalories)/10.0F);
			}

		}
		return wod;
	}

	@Override
	public int getNumWorkouts() {
		return mChronos.getNumWorkouts();
	}

	/**
	 * Adds the four split fields as milliseconds; they are signed bytes, so a raw byte above 0x7F
	 * counts as negative.
	 */
	public long getSplitInMillisec(Split inSplit) {

		long ms = 0;

		ms += inSplit.mHours * 3600000;
		ms += inSplit.mMinutes * 60000;
		ms += inSplit.mSeconds * 1000;
		ms += inSplit.mHundredths * 10;

		return ms;
	}

}
