/*
 * Decodes a daily activity block into a list of ActivityData records, at construction or on each
 * setData call. Byte 0 gives the record count, capped at eight, and twelve-byte records follow;
 * parsing stops early when the array cannot hold a whole record. setData appends without clearing
 * the list, so a second call adds to the records already held.
 */
package com.belretec.activity.comm.m053.files.legacy;

import com.belretec.TimexConnected.v3.ActivityData;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class TimexM053ActivityDatabase {


	public static final int DAILY_ACTIVITY_DATABASE_SIZE = 101;
	private static final int DAILY_ACTIVITY_HEADER_SIZE = 1;
	private static final int DAILY_ACTIVITY_RECORD_SIZE = 12;

	private static final int MAXIMUM_NUMBER_OF_RECORDS = 8;

	// M053 watch activity fields
	private ArrayList<ActivityData> activityDataArrayList = new ArrayList<ActivityData>();

	public TimexM053ActivityDatabase(byte[] data) {
		
		setData(data);
	}

	public void setData(byte[] data) {

		if (data == null || data.length < DAILY_ACTIVITY_HEADER_SIZE) {
			return;
		}

		// The count byte is signed, so values from 0x80 up are negative, pass the cap and yield no
		// records.
		int numberOfActivities = (((int)data[0])<=MAXIMUM_NUMBER_OF_RECORDS)? ((int)data[0]):MAXIMUM_NUMBER_OF_RECORDS;

		Log.d("TAG", "Found "+numberOfActivities+" activity records");

		int activityOffset = DAILY_ACTIVITY_HEADER_SIZE;

		for (int i=0; i<numberOfActivities; i++) {
			if (activityOffset + DAILY_ACTIVITY_RECORD_SIZE > data.length) {
				break;
			}
			byte[] intByteArray = new byte[4];
			byte[] shortByteArray = new byte[2];

			ActivityData activityData = new ActivityData();
			Calendar calendar = Calendar.getInstance();
			calendar.clear();

			// Record bytes 0, 1 and 2 are day, month and two-digit year. The month is made
			// zero-based for Calendar, and the cleared fields give midnight in the default time
			// zone.
			calendar.set(data[activityOffset+2] + 2000, data[activityOffset+1] - 1, data[activityOffset]);

			activityData.setTimeStamp(calendar.getTimeInMillis());
			activityData.setStored((int) data[activityOffset + 3]);
			System.arraycopy(data, (activityOffset + 4), intByteArray, 0, 3);
			activityData.setSteps(Util.swapInt(Util.byteArrayToInt(intByteArray)));
			System.arraycopy(data, (activityOffset + 7), shortByteArray, 0, 2);
			// Distance is stored in hundredths and calories in tenths, so a raw 1234 becomes 12.34
			// and 123.4.
			activityData.setDistance(((float) Util.swapChar(Util.byteArrayToChar(shortByteArray)))/100);
			System.arraycopy(data, (activityOffset + 9), intByteArray, 0, 3);
			activityData.setCalories(((float)Util.swapInt(Util.byteArrayToInt(intByteArray)))/10);
			activityOffset += DAILY_ACTIVITY_RECORD_SIZE;
			activityDataArrayList.add(activityData);

			Log.d("TAG", "Record "+i+": "+activityData.toString());
		}
	}

	public ArrayList<ActivityData> getActivityDataArrayList() {
		return activityDataArrayList;
	}


}
