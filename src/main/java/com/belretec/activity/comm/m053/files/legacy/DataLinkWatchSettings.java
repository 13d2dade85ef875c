/*
 * Holds a watch settings block and converts it between a fixed 57-byte array and typed fields.
 * setWatchSettings(byte[]) decodes fixed offsets into status, clock, timer, alarm, profile and
 * goal fields and marks the object valid. toByteArray writes the same offsets back and can add a
 * checksum, which Util.calculateTimexM053Checksum computes from the array and a length of 53. The
 * time zone, interval timer and alarm arrays hold null entries until one of the two
 * setWatchSettings methods fills them, so one of those must run before toByteArray. The private
 * accessors decode flags from the three general settings bytes.
 */
package com.belretec.activity.comm.m053.files.legacy;

public class DataLinkWatchSettings {
	
	/**
	 * Bytes 0 to 52 carry the settings and bytes 53 to 56 the checksum, so 53 bytes is the
	 * shortest input that setWatchSettings(byte[]) accepts.
	 */
	public static final int M053_WATCH_SETTINGS_SIZE = 57;

	public static final int M053_WATCH_SETTINGS_CHECKSUM_SIZE= 4;
	
	public static final int NUM_TIME_ZONES = 2;
	public static final int NUM_ALARMS = 3;
	public static final int NUM_INTERVAL_TIMERS = 2;
	public static final byte DEFAULT_GENERAL_SETTINGS2 = 0x52;
	
	// M53 watch settings fields
	private boolean mValid = false;
	private byte mDataStatus = (byte)0;
	private byte mGeneralSettings1 = (byte)0x00; // General Set up Status bit 7: 0 - Primary time zone 1
																		// 1 - Primary time zone 2
																			// bit 4: Night mode
																			// bit 3: Date format TZ2 - 0 - MM/DD 1 - DD/MM
																			// bit 2: Hour format TZ2 - 0 - 12 hr
																			// bit 1: Date format TZ1 - 0 - MM/DD 1 - DD/MM
																			// bit 0: Hour format TZ1 - 0 - 12 hr
	private byte mGeneralSettings2 = (byte)0x00; // General Set up Status: bit 2: Movement Sensor 1 - On
																		// bit 1: Button beep 1 - On
																		// bit 0: Hourly chime 1 - On
	private byte mGeneralSettings3 = (byte)0x00; // General Set up Status value
	private byte mActivityStatusFlag = (byte)0;
	private byte mSeconds = (byte)0;
	/**
	 * This array, mIntervalTimes and mAlarms hold nulls until a setWatchSettings call fills them;
	 * toByteArray reads the entries without a null check, so calling it first throws
	 * NullPointerException.
	 */
	private DataLinkTimeZone[] mTimeZones = new DataLinkTimeZone[NUM_TIME_ZONES];	
	private byte mDisplayClear = (byte)0; // bit 0: 0 = Standard Display, 1 = Lap-Split; bit 1: 'Clear Workout'
	/**
	 * Unlike the arrays, the timer exists from construction and parsing writes into this same
	 * object. After the private copy it is the source's timer, so a later parse also changes the
	 * source.
	 */
	private DataLinkTimer mTimer = new DataLinkTimer();
	private DataLinkTimer [] mIntervalTimes = new DataLinkTimer[NUM_INTERVAL_TIMERS];
	private DataLinkAlarm []mAlarms = new DataLinkAlarm[NUM_ALARMS];
	
	private byte mAge = 0; // User profile age
	private int mHeight = 0; // User profile height
	/**
	 * Held as a char, so the two bytes at offsets 39 and 40 give an unsigned value from 0 to
	 * 65535.
	 */
	private char mWeight = 0; // User profile weight
	private int mStepGoal = 0; // Activity step goal
	private char mDistanceGoal = 0; // Activity distance goal
	private int mCalorieGoal = 0; // Activity calorie goal
	private byte mBondOptionStatus = (byte)0; // Bond option status
	
	/**
	 * Read from bytes 53 to 56 only when the input has all 57 bytes, and replaced whenever
	 * toByteArray is asked to include the checksum.
	 */
	private int mChecksum = 0;
	
	
	public boolean isValid() {
		return mValid;
	}
	
	/**
	 * Copies only the status, general settings, seconds, time zones, display, timers and alarms.
	 * Profile, goal, bond, activity-flag and checksum fields keep their values. Array entries and
	 * the timer are shared, not copied.
	 */
	private void setWatchSettings(DataLinkWatchSettings inWatchSettings) {
		
		mDataStatus = inWatchSettings.mDataStatus; 
		mGeneralSettings1 = inWatchSettings.mGeneralSettings1; 
		mGeneralSettings2 = inWatchSettings.mGeneralSettings2; 
		mGeneralSettings3 = inWatchSettings.mGeneralSettings3; 
		mSeconds = inWatchSettings.mSeconds; 
		
		for (int i=0; i  < NUM_TIME_ZONES; i++) {
			mTimeZones[i] = inWatchSettings.mTimeZones[i];	
		}
		
		mDisplayClear = inWatchSettings.mDisplayClear;
		mTimer = inWatchSettings.mTimer;
		
		for (int i=0; i  < NUM_INTERVAL_TIMERS; i++) {
			mIntervalTimes[i] = inWatchSettings.mIntervalTimes[i];
		}
		
		for (int i=0; i<NUM_ALARMS; i++) {
			mAlarms[i] = inWatchSettings.mAlarms[i];
		}
				
		mValid = true;		
	}
	
	/**
	 * Returns with nothing changed for null input or input shorter than 53 bytes. Any exception
	 * during decoding is printed and skips setting mValid, but fields assigned before the failure
	 * keep their new values.
	 */
	public void setWatchSettings(byte[] inData) {
		
		try {
			
			if ((inData == null) ||
				(inData.length < (M053_WATCH_SETTINGS_SIZE - M053_WATCH_SETTINGS_CHECKSUM_SIZE))) {
				return;	
			}
								
			mDataStatus = inData[0];
			mGeneralSettings1 = inData[1];
			mSeconds = inData[2];
			
			// Each parse allocates fresh time zone, interval and alarm objects, so objects shared
			// by an earlier copy are replaced rather than changed.
			mTimeZones[0] = new DataLinkTimeZone();
			
			mTimeZones[0].mMinute = inData[3];
			mTimeZones[0].mHour = inData[4];
			mTimeZones[0].mDay = inData[5];
			mTimeZones[0].mMonth = inData[6];
			mTimeZones[0].mYear = inData[7];
			
			mTimeZones[1] = new DataLinkTimeZone();
			
			mTimeZones[1].mMinute = inData[8];
			mTimeZones[1].mHour = inData[9];
			mTimeZones[1].mDay = inData[10];
			mTimeZones[1].mMonth = inData[11];
			mTimeZones[1].mYear = inData[12];
			
			mActivityStatusFlag= inData[13];
			mDisplayClear = inData[14];
			mTimer.mHour = inData[15];
			mTimer.mMinute = inData[16];
			mTimer.mSecond = inData[17];
			mTimer.mEndAction = inData[18];
			
			mIntervalTimes[0] = new DataLinkTimer();
			
			mIntervalTimes[0].mHour = inData[19];
			mIntervalTimes[0].mMinute = inData[20];			
			mIntervalTimes[0].mSecond = inData[21];
			
			mIntervalTimes[1] = new DataLinkTimer();
			
			mIntervalTimes[1].mHour = inData[22];
			mIntervalTimes[1].mMinute = inData[23];			
			mIntervalTimes[1].mSecond = inData[24];
			// One byte holds the end action of both interval timers. toByteArray writes back only
			// the first timer's value, so a different value on the second timer does not reach the
			// array.
			mIntervalTimes[0].mEndAction = inData[25];
			mIntervalTimes[1].mEndAction = inData[25];
			
			mAlarms[0] = new DataLinkAlarm();
			
			mAlarms[0].mHour = inData[26];
			mAlarms[0].mMinute = inData[27];
			mAlarms[0].mFrequency = inData[28];
			mAlarms[0].mStatus = inData[29];
			
			mAlarms[1] = new DataLinkAlarm();
			
			mAlarms[1].mHour = inData[30];
			mAlarms[1].mMinute = inData[31];
			mAlarms[1].mFrequency = inData[32];
			mAlarms[1].mStatus = inData[33];
			
			mAlarms[2] = new DataLinkAlarm();
			
			mAlarms[2].mHour = inData[34];
			mAlarms[2].mMinute = inData[35];
			mAlarms[2].mFrequency = inData[36];
			mAlarms[2].mStatus = inData[37];
			
			mAge = inData[38];
			
			// shortByteArray is reused for weight and distance and is fully overwritten each time;
			// intByteArray is reused for both three-byte goals, and only its first three bytes are
			// ever written.
			byte[] shortByteArray = new byte[2];
			System.arraycopy(inData, 39, shortByteArray, 0, 2);			
			mWeight = Util.swapChar(Util.byteArrayToChar(shortByteArray));
			
			// Masking with 0xff reads the byte as unsigned, so 0xB4 gives 180 rather than -76;
			// toByteArray's cast keeps only the low eight bits.
			mHeight = 0xff & (int)inData[41];
			
			// 3-byte little-endian values are copied into a zero-padded
			// 4-byte array before conversion.
			byte[] intByteArray = new byte[4];
			
			System.arraycopy(inData,42, intByteArray, 0, 3);
			mStepGoal = Util.swapInt(Util.byteArrayToInt(intByteArray));
			
			System.arraycopy(inData, 45, shortByteArray, 0, 2);
			mDistanceGoal = Util.swapChar(Util.byteArrayToChar(shortByteArray));
			
			System.arraycopy(inData,47, intByteArray, 0, 3);
			mCalorieGoal = Util.swapInt(Util.byteArrayToInt(intByteArray));
			
			mGeneralSettings2 = inData[50];
			mGeneralSettings3 = inData[51];
			mBondOptionStatus = inData[52];
		    // Input of 53 to 56 bytes decodes every setting but keeps the previous mChecksum.
		    if (inData.length >= M053_WATCH_SETTINGS_SIZE){
		        mChecksum = Util.swapInt(Util.byteArrayToInt(inData, 53));
		    }
			mValid = true;

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		}
	
	/**
	 * Builds a new 57-byte array at the offsets setWatchSettings(byte[]) reads. Without the
	 * checksum, bytes 53 to 56 stay zero; with it, the result is also stored in mChecksum.
	 */
	public byte [] toByteArray(boolean inIncludeChecksum) {
		
		byte[] outData = new byte[M053_WATCH_SETTINGS_SIZE];
		
		outData[0]  = mDataStatus;
		outData[1]  = mGeneralSettings1;
		outData[2]  = mSeconds;
		outData[3]  = mTimeZones[0].mMinute;
		outData[4]  = mTimeZones[0].mHour;
		outData[5]  = mTimeZones[0].mDay;
		outData[6]  = mTimeZones[0].mMonth;
		outData[7]  = mTimeZones[0].mYear;
		outData[8]  = mTimeZones[1].mMinute;
		outData[9] = mTimeZones[1].mHour;
		outData[10] = mTimeZones[1].mDay;
		outData[11] = mTimeZones[1].mMonth;
		outData[12] = mTimeZones[1].mYear;
		outData[13] = mActivityStatusFlag;
		outData[14] = mDisplayClear;
		outData[15] = mTimer.mHour;
		outData[16] = mTimer.mMinute;
		outData[17] = mTimer.mSecond;
		outData[18] = mTimer.mEndAction;
		outData[19] = mIntervalTimes[0].mHour;
		outData[20] = mIntervalTimes[0].mMinute;
		outData[21] = mIntervalTimes[0].mSecond;
		outData[22] = mIntervalTimes[1].mHour;
		outData[23] = mIntervalTimes[1].mMinute;
		outData[24] = mIntervalTimes[1].mSecond;
		outData[25] = mIntervalTimes[0].mEndAction;
		outData[26] = mAlarms[0].mHour;
		outData[27] = mAlarms[0].mMinute;
		outData[28] = mAlarms[0].mFrequency;
		outData[29] = mAlarms[0].mStatus;
		outData[30] = mAlarms[1].mHour;
		outData[31] = mAlarms[1].mMinute;
		outData[32] = mAlarms[1].mFrequency;
		outData[33] = mAlarms[1].mStatus;
		outData[34] = mAlarms[2].mHour;
		outData[35] = mAlarms[2].mMinute;
		outData[36] = mAlarms[2].mFrequency;
		outData[37] = mAlarms[2].mStatus;
		outData[38] = mAge;
		
		System.arraycopy(Util.charToByteArray(Util.swapChar(mWeight)), 0, outData, 39, 2);
		
		outData[41] = (byte)mHeight;
		
		// Only the first three bytes of each four-byte conversion go into a goal slot, matching
		// the three bytes read back at offsets 42 and 47.
		System.arraycopy(Util.intToByteArray(Util.swapInt(mStepGoal)), 0, outData, 42, 3);
		System.arraycopy(Util.charToByteArray(Util.swapChar(mDistanceGoal)), 0, outData, 45, 2);
		System.arraycopy(Util.intToByteArray(Util.swapInt(mCalorieGoal)), 0, outData, 47, 3);
		
		outData[50] = mGeneralSettings2;
		outData[51] = mGeneralSettings3;
		outData[52] = mBondOptionStatus;
		
		if (inIncludeChecksum) {
			mChecksum = Util.calculateTimexM053Checksum(outData, outData.length - M053_WATCH_SETTINGS_CHECKSUM_SIZE);
		    System.arraycopy(Util.intToByteArray(Util.swapInt(mChecksum)), 0, outData, 53, M053_WATCH_SETTINGS_CHECKSUM_SIZE);
			
		}
				
		return outData;
	}
	
	/**
	 * For mGeneralSettings1 = 0x91, these accessors give 24-hour time and MM/DD for zone 1, night
	 * mode on and zone 2 as primary; the int mask keeps the bit 7 test correct for negative bytes.
	 */
	private boolean isTimeZone1Time12Hr() {
		return ((mGeneralSettings1& 0x01)==0);	
	}
	
	private boolean isTimeZone1DateMMDD() {
		return ((mGeneralSettings1 & 0x02)==0);
	}
	
	private boolean isTimeZone2Time12Hr() {
		return ((mGeneralSettings1 & 0x04)==0);
	}
	
	private boolean isTimeZone2DateMMDD() {
		return ((mGeneralSettings1 & 0x08)==0);
	}
	
	private boolean isNightModeEnabled() {
		return ((mGeneralSettings1  & 0x010)==0x010);
	}
	
	private boolean isPrimaryTimeZone1() {
		return ((mGeneralSettings1  & 0x080)==0);
	}
	
	private boolean isHourlyChimeEnabled() {
		return ((mGeneralSettings2 & 0x01)==0x01);
	}

	private boolean isButtonBeepEnabled() {
		return ((mGeneralSettings2 & 0x02)==0x02);
	}
	
	private boolean isSensorOn() {
		return ( (mGeneralSettings2&0x04) == 0x04);
	}

	/**
	 * mGeneralSettings3 mixes single flags (bits 0, 2 and 3 count when clear, bit 1 when set) with
	 * the two 2-bit fields read below.
	 */
	private boolean isSyncModeShown() {
		return ((mGeneralSettings3 & 0x01)==0);
	}
		
	private boolean isNFCOn() {
		return ( (mGeneralSettings3&0x02) == 0x02);
	}
	
	private boolean isImperial() {
		return ( (mGeneralSettings3&0x04) == 0);
	}

	private boolean isMale() {
		return ( (mGeneralSettings3&0x08) == 0);
	}
	
	private int getSensorSensitivity() {
		return ( (mGeneralSettings3&0x30) >> 4);
	}
	
	/**
	 * The byte is sign-extended before masking, but the mask still leaves 0 to 3: 0xC5 becomes int
	 * 0xFFFFFFC5, masks to 0xC0 and shifts to 3.
	 */
	private int getGoalTracking() {
		return ((mGeneralSettings3&0xc0) >> 6);
	}
	
	/**
	 * Returns the masked bit, 0 or 1, as an int.
	 */
	public int isLapSplitDisplay() {
		return (mDisplayClear & 0x01);
	}
	
	/**
	 * Returns 0 or 2, since bit 1 is not shifted down, so only a non-zero test tells whether it is
	 * set.
	 */
	public int isClearWorkout() {
		return (mDisplayClear & 0x02);
	}
	
	public int getChecksum() {
        return mChecksum;
    }
}
