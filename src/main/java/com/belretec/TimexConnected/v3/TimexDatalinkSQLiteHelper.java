package com.belretec.TimexConnected.v3;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimexDatalinkSQLiteHelper extends SQLiteOpenHelper 
{
    public static final String LOG_TAG = TimexDatalinkSQLiteHelper.class.getSimpleName();
	private static final String ROW_ID = "_id";

	/**
	 * Column names must match the stored schema, since queries filter on them by name.
	 */
	private static final String 
	//workout table data
	 KEY_WORKOUT_NAME = "wrk_nickname", KEY_WORKOUT_DATE = "date", KEY_WORKOUT_TYPE = "workout_type", KEY_LAPS = "laps", 
              KEY_REPS_SCHEDULE = "reps_scheduled", KEY_WORKOUT_WATCHID = "watchID", KEY_ALARM_TIME_MINUTES = "cal_alarm_time", KEY_REPS_COMPLETE = "reps_complete", KEY_WATCH_NAME = "watch_name", KEY_WATCH_TYPE = "watch_style", KEY_WORKOUT_TOTAL_TIME = "workout_time_total";
	//laps table data
	private static final String KEY_LAP_WRK_ID = "workoutID", KEY_LAP_TIME = "lap_Time", KEY_LAP_TYPE_ID = "lap_type_ID";
	//upload table data
	private static final String KEY_UPLOAD_WORKOUT_ID = "upload_workout_id", KEY_UPLOAD_SITE = "upload_site_name", KEY_UPLOAD_TIMESTAMP = "upload_timestamp";
	//calendar table data
	private static final String KEY_CALENDAR_EVENT_ID = "cal_event_id", KEY_CALENDAR_EVENT_START_TIME = "cal_event_start_time", KEY_CALENDAR_EVENT_END_TIME = "cal_event_end_time";
	//activity and profile data
	private static final String KEY_ID_WATCH = "watch_id", KEY_ACTIVITY_DATE = "date_activity", KEY_ACTIVITY_STEPS = "steps_activity", KEY_ACTIVITY_DISTANCE = "distance_activity", KEY_ACTIVITY_CALORIES = "calories_activity", KEY_ACTIVITY_TYPE = "type_activity";
	//lap summary data
	private static final String KEY_AVG_LAP = "avg_lap", KEY_BEST_LAP = "best_lap", KEY_BEST_LAP_INDEX = "best_lap_index";
	//identify activity samples linked to workouts
	private static final String KEY_ACTIVITY_WORKOUT_ID = "activity_workout_id_reference";
	private static final String KEY_ACTIVITY_LAP_ID = "activity_lap_id_reference";
	//lookup tables (event filters, alarm offset, profile)
	private static final String KEY_EXCLUDED_CALENDAR_EVENT_ID = "ex_cal_event_id", KEY_EXCLUDED_CALENDAR_EVENT_START_TIME = "ex_cal_event_start_time", KEY_EXCLUDED_CALENDAR_EVENT_END_TIME = "ex_cal_event_end_time";
    //notifications
    private static final String KEY_NOTIFICATION_UID = "notification_uid", KEY_NOTIFICATION_TIMESTAMP = "notification_timestamp", KEY_NOTIFICATION_APP_SELECTED = "notification_app_selected", KEY_NOTIFICATION_APP_ADVANCED = "notification_app_standard", KEY_NOTIFICATION_APP_NAME = "notification_app_name", KEY_NOTIFICATION_PKG_NAME = "notification_pkg_name", KEY_NOTIFICATION_PKG_SYSTEM = "notification_pkg_system_installed", KEY_NOTIFICATION_HISTORY = "notification_history", KEY_NOTIFICATION_INSTALLED = "notification_app_installed";

	private static final String DATABASE_NAME = "TimexDatalinkDB";
	
	//	table names
	private static final String WORKOUTS_TABLE_NAME = "workouts";
	private static final String LAPS_TABLE_NAME = "laps";
	private static final String ACTIVITY_TABLE_NAME = "activity";
	private static final String UPLOADS_TABLE_NAME = "uploads";
	private static final String ALARMS_CALENDAR_EVENTS_TABLE_NAME = "events";
	private static final String PROFILES_TABLE_NAME = "profiles";
	private static final String EXCLUDED_CALENDAR_EVENTS_TABLE_NAME = "exclued_events";
	private static final String NOTIFICATION_HISTORY_TABLE_NAME = "notification_history";
	private static final String NOTIFICATION_APP_TABLE_NAME = "notification_app";

	private static final int CURRENT_DATABASE_VERSION = 1;
	@SuppressWarnings("unused")
	private static final int DATABASE_VERSION_1 = 1;
	
	/**
	 * Opens the fixed database file at version 1; tables are never created by this helper, so
	 * every query relies on tables already present in that file.
	 */
	public TimexDatalinkSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
	}

    /**
     * This legacy database does not create any tables; it only logs the call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(LOG_TAG, "Legacy SQLite onCreate called");
    }

    /**
     * With the version fixed at 1 no upgrade path runs; raising the version would call this empty
     * method and leave the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

	/**
	 * Workout APIs
	 */
	//returns the number of rows in the workouts table, 0 on failure
	public int getNumberOfWorkouts()
	{
		int num = 0;
		try
		{
			// Every row id is fetched just to count the rows; a missing table or any other error
			// is caught and gives 0.
			String select = "SELECT " + ROW_ID + " FROM " + WORKOUTS_TABLE_NAME + ";";
			Cursor cursor = this.getReadableDatabase().rawQuery(select, null);
			num = cursor.getCount();
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return num;
	}
	
	//get workout by row identifier
	public WorkoutData getWorkoutByID(long uniqueID)
	{
		// The id is a long concatenated into the SQL, and a missing row gives null.
		String selectQuery = "SELECT  * FROM " + WORKOUTS_TABLE_NAME + " WHERE " + ROW_ID + " = " + uniqueID + ";";
		WorkoutData retrievedWorkout = null;

		Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
      
		if (cursor.moveToFirst())
			retrievedWorkout = loadWorkoutFromCursor(cursor);
		
		cursor.close();
		
		return retrievedWorkout;
	}
	
	//returns a collection of workouts within the specified range
	public List<WorkoutData> getWorkoutsByDate(String profileID, long startDate, long endDate)
	{
		List<WorkoutData> workoutList = new ArrayList<WorkoutData>();
      	
		// Both bounds are inclusive and compared against the stored workout date.
		String selectQuery = "SELECT  * FROM " + WORKOUTS_TABLE_NAME + " WHERE " + KEY_WORKOUT_DATE  + " >= " + startDate + " AND " + KEY_WORKOUT_DATE + " <= " + endDate + ";";
		
		Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
	      
      	if (cursor.moveToFirst())
      	{
      		do
      		{
      			WorkoutData retrievedWorkout = loadWorkoutFromCursor(cursor);
      			workoutList.add(retrievedWorkout);
      		} while (cursor.moveToNext());
      	}
		cursor.close();
		
		return workoutList;
	}
	
	/**
	 * Activity History APIs
	 */
	//collects all daily (not linked to workout) activity data from the database that is contained within the arguments startDate and endDate
	public List<ActivityData> getDailyActivity(long startDate, long endDate)
	{
		List<ActivityData> activity = null;
		
		Calendar debugStart = Calendar.getInstance();
		debugStart.setTimeInMillis(startDate);
		Calendar debugEnd = Calendar.getInstance();
		debugEnd.setTimeInMillis(endDate);
		
		// Both ends of the range are inclusive, and only samples linked to neither a workout nor a
		// lap count as daily activity.
		String selectQuery = "SELECT * FROM " + ACTIVITY_TABLE_NAME + 
								" WHERE " + KEY_ACTIVITY_WORKOUT_ID + " IS NULL AND "  + 
								KEY_ACTIVITY_LAP_ID + " IS NULL AND " + 
								KEY_ACTIVITY_DATE  + " >= " + startDate + " AND " + 
								KEY_ACTIVITY_DATE + " <= " + endDate + ";";
		
		final SQLiteDatabase readDB = this.getReadableDatabase();
		
		Cursor cursor = readDB.rawQuery(selectQuery, null);
		
		// No matching rows give null, not an empty list, so callers must check for null.
		if (cursor.getCount() > 0)
		{
			activity = new ArrayList<ActivityData>();
			
			if (cursor.moveToFirst())
			{
				do
				{
					activity.add(loadActivityFromCursor(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		
		cursor.close();
		
		return activity;
	}
	
	//returns the number of activity samples not linked to a workout, 0 on failure
	public int getNumberDailyActivityRecords()
	{
		int count;
		try
		{
			// Only the workout reference is tested here, while getDailyActivity also requires the
			// lap reference to be null, so the two can count different rows.
			String selectQuery = "SELECT COUNT(*) FROM " + ACTIVITY_TABLE_NAME + " WHERE " + KEY_ACTIVITY_WORKOUT_ID + " IS NULL;";
			SQLiteStatement stmt = this.getReadableDatabase().compileStatement(selectQuery);
			count = (int)stmt.simpleQueryForLong();
		}
		catch (SQLException e)
		{
			Log.i(LOG_TAG, "SQLException getting record count: " + e.getMessage());
			count = 0;
		}
		return count;
	}
	
	//returns the timestamp of the oldest activity sample, 0 on failure
	public long getEarliestActivityDate()
	{
		long date;
		try
		{
			String selectQuery = "SELECT " + KEY_ACTIVITY_DATE + " FROM " + ACTIVITY_TABLE_NAME + " ORDER BY " + KEY_ACTIVITY_DATE + " ASC LIMIT 1";
			SQLiteStatement stmt = this.getReadableDatabase().compileStatement(selectQuery);
			// On an empty table simpleQueryForLong throws SQLiteDoneException, which is an
			// SQLException, so this returns 0.
			date = stmt.simpleQueryForLong();
		}
		catch (SQLException e)
		{
			Log.i(LOG_TAG, "SQLException getting earliest date: " + e.getMessage());
			date = 0L;
		}
		return date;
	}
	
	//returns the timestamp of the newest activity sample, 0 on failure
	public long getLatestActivityDate()
	{
		long date;
		try
		{
			String selectQuery = "SELECT " + KEY_ACTIVITY_DATE + " FROM " + ACTIVITY_TABLE_NAME + " ORDER BY " + KEY_ACTIVITY_DATE + " DESC LIMIT 1";
			SQLiteStatement stmt = this.getReadableDatabase().compileStatement(selectQuery);
			// As with the earliest date, an empty table ends in the catch and gives 0.
			date = stmt.simpleQueryForLong();
		}
		catch (SQLException e)
		{
			Log.i(LOG_TAG, "SQLException getting latest date: " + e.getMessage());
			date = 0L;
		}
		return date;
	}
	
	//returns the first activity sample recorded at the given timestamp
	public ActivityData getActivityByTimestamp(long timestamp)
	{
		// Several samples can share a timestamp; only the first row returned is used, and no match
		// gives null.
		String selectQuery = "SELECT  * FROM " + ACTIVITY_TABLE_NAME + " WHERE " + KEY_ACTIVITY_DATE + " = " + timestamp + ";";
		ActivityData retrievedActivity = null;

		Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
      
		if (cursor.moveToFirst())
		{
			retrievedActivity = loadActivityFromCursor(cursor);
		}
		
		cursor.close();
		
		return retrievedActivity;
	}
	
	/**
	 * ALARMS APIs
	 */
	//checks database if a given event instance has a custom alarm record
	public boolean eventHasCustomAlarm(long eventID, String startTime, String endTime)
	{
		boolean hasCustomAlarm = false;
		
		// The event id is a long and is concatenated directly, while the start and end times are
		// bound as text and must match the stored strings exactly.
		String selectQuery = "SELECT  * FROM " + ALARMS_CALENDAR_EVENTS_TABLE_NAME + " WHERE " + KEY_CALENDAR_EVENT_ID + " = " + eventID + " AND " + KEY_CALENDAR_EVENT_START_TIME + " = ? AND " +
				KEY_CALENDAR_EVENT_END_TIME + " = ?;";
		
		Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[] { String.valueOf(startTime), String.valueOf(endTime) });
		
		if (cursor.getCount() > 0)
			if (cursor.moveToFirst())
				hasCustomAlarm = true;
		
		cursor.close();
		
		return hasCustomAlarm;
	}
	
	//returns the alarm offset in minutes stored for a given event instance, -1 if none
	public int getCustomAlarmForEvent(long eventID, String startTime, String endTime)
	{
		int retValue = -1;
		
		String selectQuery = "SELECT * FROM " + ALARMS_CALENDAR_EVENTS_TABLE_NAME + " WHERE " + KEY_CALENDAR_EVENT_ID + " = " + eventID + " AND " + KEY_CALENDAR_EVENT_START_TIME + " = ? AND " +
				KEY_CALENDAR_EVENT_END_TIME + " = ?;";
		
		SQLiteDatabase readDB = this.getReadableDatabase();
		
		Cursor cursor = readDB.rawQuery(selectQuery, new String[] { String.valueOf(startTime), String.valueOf(endTime) });
		
		//if the event instance is found, parse the stored alarm offset (possibly followed by a unit after a space)
		if (cursor.getCount() > 0)
		{
			if (cursor.moveToFirst())
			{
				// The alarm offset is read from column 4 by position, as text.
				String alarm = cursor.getString(4);
				try
				{
					retValue = Integer.valueOf(alarm);
				}
				catch (NumberFormatException e)
				{
					// A non-numeric value is cut at its first space and parsed again, so "15 min"
					// gives 15; if the second parse fails the result stays -1.
					alarm = alarm.substring(0, Math.max(alarm.indexOf(' '), 0)).trim();
					try
					{
						retValue = Integer.valueOf(alarm);
					}
					catch (NumberFormatException ex)
					{
						//do nothing here
					}
				}
			}
		}
		
		cursor.close();
		
		return retValue;
	}
	
	/**
	 * EVENT FILTER APIs
	 */
	//returns true is a recurring calendar event (matched by ID) is excluded from notification at the instance specified by the start time
	//and end time string, false otherwise
	public boolean isEventExcluded(long eventID, String startTime, String endTime)
	{
		boolean exists = false;
		
		// Exclusion is per instance: the same event id with other start or end strings is not
		// excluded.
		String selectExcludedEventQuery = "SELECT * FROM " + EXCLUDED_CALENDAR_EVENTS_TABLE_NAME + 
										" WHERE " + KEY_EXCLUDED_CALENDAR_EVENT_ID + " = " + eventID + 
										" AND " + KEY_EXCLUDED_CALENDAR_EVENT_START_TIME + " = ?" + 
										" AND " + KEY_EXCLUDED_CALENDAR_EVENT_END_TIME + " = ?;";
		Cursor cursor = this.getReadableDatabase().rawQuery(selectExcludedEventQuery, new String[] { String.valueOf(startTime), String.valueOf(endTime) });
		
		if (cursor.getCount() > 0)
			if (cursor.moveToFirst())
				exists = true;
		
		cursor.close();
		
		return exists;
	}
	
	
	/**
	 * WATCH PROFILE APIs
	 */
	//checks if a given watch profile is present or not in database
	public boolean checkProfilePresence(String profileID)
	{
		boolean present = false;
		
		// The profile id is bound as a parameter, so any text compares as a literal.
		String selectQuery = "SELECT  * FROM " + PROFILES_TABLE_NAME + " WHERE " + KEY_ID_WATCH + " = ?;";
		
		Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[] { String.valueOf(profileID) });
		
		if (cursor.getCount() > 0)
			if (cursor.moveToFirst())
				present = true;
		
		cursor.close();
		
		return present;
	}
	
	//returns the number of different watch profiles present in the database
	public int getProfilesCount()
	{
		String countQuery = "SELECT  * FROM " + PROFILES_TABLE_NAME + ";";
		
		Cursor cursor = this.getReadableDatabase().rawQuery(countQuery, null);
		
		int count = cursor.getCount();
		
		cursor.close();
		
		return count;
	}
	
	//return all workouts for a given watch
	public List<WorkoutData> getAllWorkouts(String profileID)
	{

		List<WorkoutData> workoutList = new ArrayList<WorkoutData>();
		// Workouts are matched on the stored watch id text; no match gives an empty list.
		String selectQuery = "SELECT  * FROM " + WORKOUTS_TABLE_NAME + " WHERE " + KEY_WORKOUT_WATCHID + " = ?;";
 
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(profileID) });
 
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) 
		{
			do 
			{
				WorkoutData retrievedWorkout = loadWorkoutFromCursor(cursor);
				workoutList.add(retrievedWorkout);
			} while (cursor.moveToNext());
		}
 
		cursor.close();
		return workoutList;
	}
	
	//returns the number of workouts present in the database for a given watch
	public int getWorkoutsCount(String profileID)
	{
		String countQuery = "SELECT  * FROM " + WORKOUTS_TABLE_NAME + " WHERE " + KEY_WORKOUT_WATCHID + " = ?;";
		Cursor cursor = this.getReadableDatabase().rawQuery(countQuery, new String[] { String.valueOf(profileID) });
		
		int count = cursor.getCount();
		
		cursor.close();
		
		return count;
	}
	
	public String getProfileIdByIndex(int idx)
	{
		String id = null;
		
		String selectQuery = "SELECT  * FROM " + PROFILES_TABLE_NAME + ";";
		
		Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
		
		int count = cursor.getCount();
		
		if (cursor.moveToFirst())
		{
			// The result is null when the table is empty or idx is negative or not below the row
			// count.
			for (int i = 0; i < count; i++)
				if (i == idx && cursor.moveToPosition(i))
					id = cursor.getString(1);
		}
		
		cursor.close();
		
		return id;
	}

	/**
	 * Builds a workout from the current cursor row, along with its laps, uploads and linked activity.
	 */
	private WorkoutData loadWorkoutFromCursor(Cursor dbCursor)
	{		  
		WorkoutData retrievedWorkout = new WorkoutData();
	      
      	int workoutRowId = dbCursor.getInt(0);
		retrievedWorkout.setUniqueID(workoutRowId);						//row id
		retrievedWorkout.setWorkoutName(dbCursor.getString(1));						//nickname
		retrievedWorkout.setWorkoutStartTime(dbCursor.getLong(2));							//start time
		retrievedWorkout.setWorkoutType(dbCursor.getInt(3));   									//type
	  	retrievedWorkout.setNumLaps(dbCursor.getInt(4));									//total number of laps
	  	retrievedWorkout.setScheduledRepetitions(dbCursor.getInt(5));						//total number of intended laps
	  	retrievedWorkout.setWorkoutTotalTime(dbCursor.getLong(6));							//total time
	  	
	  	// Column 10 is read by position, so the workouts table's column order must match the order
	  	// these reads expect.
	  	int compReps = dbCursor.getInt(10);
	  	retrievedWorkout.setCompleteRepetitions(compReps);
	  	
	  	// Laps are joined to the workout by its row id.
	  	String selectQueryLaps = "SELECT  * FROM " + LAPS_TABLE_NAME + " WHERE " + KEY_LAP_WRK_ID + " = " + retrievedWorkout.getUniqueID() + ";";
	  	final SQLiteDatabase readDB = this.getReadableDatabase();
	  	Cursor cursorLaps = readDB.rawQuery(selectQueryLaps, null);
	      
	  	// With zero complete reps the lap rows are still read once, so a workout without
	  	// repetitions still gets its laps.
	  	if (compReps == 0)
	  		compReps = 1;
	  	// Each pass rewinds the laps cursor and adds every lap again, so 3 complete reps and 4 lap
	  	// rows add 12 lap times, interval ids and matching lap activity entries.
	  	for (int i=0; i<compReps; i++)
	  	{
	  		if (cursorLaps.moveToFirst())
	  		{
	  			do
	  			{
	  				retrievedWorkout.addLapExecutionTime(cursorLaps.getLong(1));
	  				retrievedWorkout.addIntervalId((byte)cursorLaps.getInt(3));
	  				
	  				// Lap activity is found by both the workout row id and the lap row id, and
	  				// only the first matching sample is used per lap.
	  				String selectLapActivity = "SELECT * FROM " + ACTIVITY_TABLE_NAME + 
	  							" WHERE " + KEY_ACTIVITY_WORKOUT_ID + " = " + workoutRowId + 
	  							" AND " + KEY_ACTIVITY_LAP_ID + " = " + cursorLaps.getInt(0) + ";";
	  				Cursor lapActivity = readDB.rawQuery(selectLapActivity, null);
	  				
	  				if (lapActivity.moveToFirst())
	  				{
	  					retrievedWorkout.addLapSteps(lapActivity.getInt(2));
	  					// Distance is stored in hundredths and calories in tenths, so stored
	  					// values 1234 and 456 become 12.34 and 45.6.
	  					retrievedWorkout.addLapDistance((float)lapActivity.getInt(3) / 100);
	  					retrievedWorkout.addLapCalories((float)lapActivity.getInt(4) / 10);
	  				}
	  				lapActivity.close();
	  			} while (cursorLaps.moveToNext());
	  		}
	  	}

	  	String selectQueryUploads  = "SELECT  * FROM " + UPLOADS_TABLE_NAME + " WHERE " + KEY_UPLOAD_WORKOUT_ID + " = " + retrievedWorkout.getUniqueID() + ";";
	  	Cursor cursorUploads = this.getReadableDatabase().rawQuery(selectQueryUploads, null);
	  	
	  	if (cursorUploads.moveToFirst())
	  	{
	  		do
	  		{
	  			// Column 1 of an upload row serves as the site key for both the uploaded flag and
	  			// its timestamp, so several uploads to different sites each set their own entry.
	  			retrievedWorkout.setUploaded(cursorUploads.getInt(1), true);
	  			retrievedWorkout.setUploadTimestamp(cursorUploads.getInt(1), cursorUploads.getLong(2));
	  		} while (cursorUploads.moveToNext());
	  	}

	  	cursorLaps.close();
	  	cursorUploads.close();
	  	
		// The workout total is the activity row linked to the workout with no lap reference, which
		// keeps it apart from per-lap rows.
		String selectTotalActivity = "SELECT * FROM " + ACTIVITY_TABLE_NAME + 
				" WHERE " + KEY_ACTIVITY_WORKOUT_ID + " = " + workoutRowId + " AND " + KEY_ACTIVITY_LAP_ID + " IS NULL;";
		Cursor totalActivity = readDB.rawQuery(selectTotalActivity, null);
		if (totalActivity.moveToFirst())
		{
			retrievedWorkout.setTotalSteps(totalActivity.getInt(2));
			retrievedWorkout.setTotalDistance((float)totalActivity.getInt(3) / 100);
			retrievedWorkout.setTotalCalories((float)totalActivity.getInt(4) / 10);
		}
		totalActivity.close();
	  	return retrievedWorkout;
	   }
	   
	   //deserializes data from database
	   private ActivityData loadActivityFromCursor(Cursor dbCursor)
	   {
	   	ActivityData activity = new ActivityData();
	   	
	   	long date = dbCursor.getLong(1);
		// The calendar round trip returns the same milliseconds it was given, so the stored
		// timestamp passes through unchanged whatever the default time zone.
		GregorianCalendar timestamp = new GregorianCalendar(TimeZone.getDefault());
		timestamp.clear();
		timestamp.setTimeInMillis(date);
		
		activity.setTimeStamp(timestamp.getTimeInMillis());
		activity.setSteps(dbCursor.getInt(2));
		int distance = dbCursor.getInt(3);
		// Stored distance is in hundredths and calories in tenths, e.g. 250 becomes 2.5 and 75
		// becomes 7.5.
		activity.setDistance((float)distance / 100);
		activity.setCalories((float)dbCursor.getInt(4) / 10);
	   	
	   	return activity;
	   }
    /**
     * Tries to locate a particular tuple in the notification application database.
     *
     * @param pkgName the application package name.
     * @return the unique identifier for the application, 0 if not found.
     */
    public int getNotificationAppUid(String pkgName)
    {
        int uid = 0;
        try
        {
            final SQLiteDatabase db = this.getReadableDatabase();
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT %s FROM %s WHERE %s = ?;");
            String selectQuery = String.format(builder.toString(), ROW_ID, NOTIFICATION_APP_TABLE_NAME, KEY_NOTIFICATION_PKG_NAME);
            Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(pkgName) });
            // Stays 0 when no row has the package name or when the query throws.
            if (cursor != null && cursor.moveToFirst())
            {
                uid = cursor.getInt(0);
            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Returns all rows of the notification application table.
     *
     * @return the cursor over the rows, or null on failure.
     */
    public Cursor getNotificationApps()
    {
        // The caller owns the returned cursor and must close it; null means the query failed.
        Cursor cursor = null;
        try
        {
            String selectQuery = "SELECT * FROM " + NOTIFICATION_APP_TABLE_NAME;
            final SQLiteDatabase db = this.getReadableDatabase();
            if (db != null)
                cursor = db.rawQuery(selectQuery, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Checks whether the first stored notification history of a package contains
     * the given text.
     *
     * @param pkgName is the package name that the notification came from.
     * @param msg is the notification text.
     * @return true if we can find the notification, otherwise false.
     */
    public boolean hasNotificationByString(String pkgName, String msg)
    {
        boolean hasNotification = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT * FROM %s WHERE %s = ?;");
            // Locale.US keeps the format independent of the device locale.
            String countQuery = String.format(Locale.US, builder.toString(), NOTIFICATION_HISTORY_TABLE_NAME, KEY_NOTIFICATION_PKG_NAME);

            db = this.getReadableDatabase();
            cursor = db.rawQuery(countQuery, new String[] { String.valueOf(pkgName) });

            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                // Only the first stored history row for the package is checked, with a
                // case-sensitive substring match; a null history or msg throws and is caught,
                // giving false.
                String history = cursor.getString(2);

                if (history.contains(msg))
                    hasNotification = true;
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            if (cursor != null)
                cursor.close();
        }
        return hasNotification;
    }

}
