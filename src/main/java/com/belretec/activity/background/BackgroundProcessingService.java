/*
 * Runs an IntentService that drains a process-wide queue of pending items one at a time and writes
 * each to the activity database. Callers add items through enqueueItemToProcess, which starts the
 * service only when the queue was empty. Each ACTION_PROCESS intent takes the first item that has
 * data and passes it to a helper chosen by the item's type. Each helper calls wakeService from
 * both its success and failure callbacks, so the next item is handled only after the previous
 * asynchronous write has finished. When the database is not connected, no item is taken; DbOpener
 * opens the database and its success callback restarts the service. Writes can end by posting a
 * summary notice, which may schedule an alarm that sends ACTION_CLEAR_NOTIFICATION back here.
 */
package com.belretec.activity.background;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.belretec.activity.R;
import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.ActivityDatabaseOpener;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.DataRange;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataRecord;
import com.belretec.activity.data.objects.ActivitySummary;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.operations.SyncProcessingHelper;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.List;

import timber.log.Timber;

public class BackgroundProcessingService extends IntentService
	{
	/**
	 * Action that makes the service handle exactly one queued item per intent.
	 */
	public static final String ACTION_PROCESS = "com.belretec.activity.background.BackgroundProcessingService.ACTION_PROCESS";
	/**
	 * Action delivered by the alarm from scheduleClearNotification to remove the summary notice.
	 */
	public static final String ACTION_CLEAR_NOTIFICATION = "com.belretec.activity.background.BackgroundProcessingService.ACTION_CLEAR_NOTIFICATION";

	/**
	 * Optional parameter: [boolean] - automatically display a notice after processing
	 */
	public static final String ARG_DISPLAY_NOTIFICATION = "com.belretec.activity.background.BackgroundProcessingService.ARG_DISPLAY_NOTIFICATION";

	/**
	 * Every summary notice uses this one ID, so a new notice replaces the one showing and a single
	 * cancel removes it; it is also handed to the main activity as an extra.
	 */
	private static final int NOTIFICATION_ID_BACKGROUND_SYNC_ACTIVITY = 293;
	/**
	 * Fixed request code for the clear-notice PendingIntent, so each scheduling resolves to the
	 * same PendingIntent and AlarmManager.cancel can drop an earlier alarm.
	 */
	private static final int CLEAR_NOTICE_INTENT = 39;



	/**
	 * Enqueue an item
	 *
	 * @param context app context
	 * @param tag descriptor string
	 * @param data item to store
	 * @param serviceArgs optional service start args/control data
	 */
	public static void enqueueItemToProcess(Context context, String tag, Object data, Bundle serviceArgs)
		{
		ObjectCache objCache = ObjectCache.getInstance();
		// Locking the shared cache makes the emptiness check and the add one step with respect to
		// other enqueue calls, so two concurrent first enqueues start the service only once.
		synchronized(objCache)
			{
			// The service is started only for the first item in an empty queue. With items already
			// queued, nothing is started here, and the new item waits for the next ACTION_PROCESS
			// that a finishing helper sends.
			boolean wakeService = !objCache.hasData();
			// data must be non-null, since getClass is called on it here.
			Timber.w("Adding object, tag=%s, type=%s", tag, data.getClass()
				.getSimpleName());
			objCache.addObject(tag, data, serviceArgs);

			if(wakeService)
				{
				Intent intentNext = new Intent(context, BackgroundProcessingService.class);
				intentNext.setAction(ACTION_PROCESS);
				context.startService(intentNext);
				}
			}
		}



	public BackgroundProcessingService()
		{
		// The name labels the IntentService worker thread, on which onHandleIntent runs the queued
		// intents one after another.
		super("BACKGROUND_PROCESSOR");
		}



	@Override
	protected void onHandleIntent(Intent intent)
		{
		Timber.i("onHandleIntent, action=" + intent.getAction());
		if(ACTION_PROCESS.equals(intent.getAction()))
			{
			processQueueTop();
			}
		else if(ACTION_CLEAR_NOTIFICATION.equals(intent.getAction()))
			{
			// Removes the notice posted by displayActivityNotice; if no notice is showing, the
			// cancel has no effect.
			NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			mgr.cancel(NOTIFICATION_ID_BACKGROUND_SYNC_ACTIVITY);
			}
		}



	@Override
	public void onDestroy()
		{
		Timber.i("------- Destroy");

		super.onDestroy();
		}



	/**
	 * Get the object on the top of the queue and process it. The priority of objects is implied by the call order to
	 * {@link #enqueueItemToProcess} so the head of the queue is always the right thing to do. The component doing that
	 * enqueueing will control the priorities.
	 */
	private void processQueueTop()
		{

		ObjectCache objectCache = ObjectCache.getInstance();
		if(!objectCache.hasData())
			Timber.i("queue empty");
		else
			{
			// The database is fetched before anything is dequeued, so a closed database leaves the
			// item in the queue for the restart that DbOpener triggers.
			ActivityDatabase adb = getDatabase();
			ObjectCache.Item queueItem = null;
			if(adb != null)
				{
				// skip over items without data
				while(objectCache.hasData())
					{
					// getNextItem removes the head, so an item without data is dropped. If every
					// remaining item lacks data, the queue ends empty and no helper runs.
					ObjectCache.Item item = objectCache.getNextItem();
					if(item.getData() != null)
						{
						queueItem = item;
						break;
						}
					}

				// Only one item is handled per intent; the chosen helper's callbacks call
				// wakeService to bring the service back for the next item.
				if(queueItem != null)
					{
					if(queueItem.getData() instanceof MeasuredDailyActivity)
						{
						// write MDA when possible
						MeasuredDailyActivity mdaToDb = (MeasuredDailyActivity)queueItem.getData();
						new DailyActivityWriter(this, adb).start(mdaToDb, queueItem.getArgs());
						}
					else if(queueItem.getData() instanceof SyncFileSet)
						{
						// we write all the derived data when available
						SyncFileSet sfs = (SyncFileSet)queueItem.getData();
						new SyncPostProcessor(this, adb).start(sfs, queueItem.getArgs());
						}
					else if(queueItem.getData() instanceof ActivityDataObject)
						{
						ActivityDataObject ado = (ActivityDataObject)queueItem.getData();
						new ActivityDataObjectWriter(this, adb).start(ado);
						}
					else
						Timber.e("unrecognized data type from cache, key=" + queueItem.getTag() + " object=" + queueItem.getData());
					}
				}
			}
		}



	/**
	 * Returns the shared database only when it is connected. Otherwise it starts an asynchronous
	 * open and returns null, so the caller skips work this time and relies on DbOpener to restart
	 * the service.
	 */
	private ActivityDatabase getDatabase()
		{
		ActivityDatabaseManager mgr = ActivityDatabaseManager.getInstance();
		ActivityDatabase db = mgr.getActivityDatabase();

		if(db == null || !db.isConnected())
			{
			Timber.i("---- db not open");
			// this is an initial start condition. Open the DB.
			new DbOpener(this).start();
			// A database object that exists but is disconnected is also reported as null, so the
			// caller never writes to it.
			db = null;
			}

		return db;
		}



	/**
	 * Send a notification for the given day data
	 *
	 * @param context app context
	 * @param activityData daily activity data
	 * @param goals my goals, or null for none
	 * @param autoClear true to self-clear after a period of time
	 */
	private static void displayActivityNotice(Context context, ActivityDataRecord activityData, ActivityDataRecord goals, boolean autoClear)
		{
		Formatter fmtr = FormatManager.getInstance()
			.getFormatter(context, false);

		// Builds the collapsed text as steps, distance and energy separated by a comma and two
		// spaces, with sleep time added only when the record has it.
		StringBuilder tempSb = new StringBuilder();
		tempSb.append(fmtr.dimension(ActivityDimension.STEPS, activityData, true))
			.append(",  ")
			.append(fmtr.dimension(ActivityDimension.DISTANCE, activityData, true))
			.append(",  ")
			.append(fmtr.dimension(ActivityDimension.ENERGY, activityData, true));
		if(activityData.hasDimension(ActivityDimension.SLEEP_TIME))
			tempSb.append(",  ")
				.append(fmtr.dimension(ActivityDimension.SLEEP_TIME, activityData, true));

		Intent launchMainIntent = context.getPackageManager()
			.getLaunchIntentForPackage(context.getPackageName());
		// The launch intent is redirected to an explicit MainActivity component that opens on the
		// home navigation item.
		launchMainIntent.setComponent(new ComponentName(context.getPackageName(), "com.belretec.connected.activities.MainActivity"));
		launchMainIntent.setAction(Intent.ACTION_VIEW);
		launchMainIntent.putExtra("com.belretec.activity.FragmentArgs.EXTRA_NAV_ID", R.id.navigation_home);
		launchMainIntent.putExtra("com.belretec.activity.FragmentArgs.EXTRA_NOTIFICATION_ID", NOTIFICATION_ID_BACKGROUND_SYNC_ACTIVITY);
		// NEW_TASK is required to start an activity from a non-activity context. SINGLE_TOP reuses
		// an existing top instance of the activity instead of stacking another.
		launchMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT means each new notice refreshes the extras of
		// the same PendingIntent.
		PendingIntent mainAppPendingIntent = PendingIntent.getActivity(context, 0, launchMainIntent, PendingIntent.FLAG_UPDATE_CURRENT);


		NotificationCompat.Builder noticeBuilder = new NotificationCompat.Builder(context).setContentTitle(context.getString(R.string.notification_title_activity_today))
			.setContentText(tempSb.toString())
			.setSmallIcon(R.drawable.ic_run_24dp_black)
			.setContentIntent(mainAppPendingIntent);

		RemoteViews bigRv = new RemoteViews(context.getPackageName(), R.layout.notification_sync_update);
		bigRv.setTextViewText(R.id.stepsText, fmtr.dimension(ActivityDimension.STEPS, activityData, true));
		bigRv.setTextViewText(R.id.distanceText, fmtr.dimension(ActivityDimension.DISTANCE, activityData, true));
		bigRv.setTextViewText(R.id.energyText, fmtr.dimension(ActivityDimension.ENERGY, activityData, true));
		if(activityData.hasDimension(ActivityDimension.SLEEP_TIME))
			bigRv.setTextViewText(R.id.sleepText, fmtr.dimension(ActivityDimension.SLEEP_TIME, activityData, true));
		else
			{
			// When there is no sleep data, both the sleep text and its icon are hidden, so no
			// empty row remains.
			bigRv.setViewVisibility(R.id.sleepText, View.GONE);
			bigRv.setViewVisibility(R.id.sleepIcon, View.GONE);
			}
		bigRv.setTextViewText(R.id.time, fmtr.timeOfDay(CanonicalTime.createFromNow()));

		// Only steps are compared, and null goals never show the award. For example, 10500 steps
		// against a goal of 10000 shows it. DailyActivityWriter always passes null goals, so only
		// the sync path can show the award.
		boolean goalsMet = goals != null && activityData.getDimension(ActivityDimension.STEPS) >= goals.getDimension(ActivityDimension.STEPS);
		bigRv.setViewVisibility(R.id.goalAwardLayout, goalsMet ? View.VISIBLE : View.GONE);

		// Below Lollipop the text colors are set to white and light gray explicitly.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
			bigRv.setTextColor(R.id.title, Color.WHITE);
			bigRv.setTextColor(R.id.stepsText, Color.LTGRAY);
			bigRv.setTextColor(R.id.distanceText, Color.LTGRAY);
			bigRv.setTextColor(R.id.energyText, Color.LTGRAY);
			bigRv.setTextColor(R.id.sleepText, Color.LTGRAY);
			bigRv.setTextColor(R.id.time, Color.LTGRAY);
			bigRv.setTextColor(R.id.congratulationsText, Color.LTGRAY);
			}

		noticeBuilder.setContent(bigRv);

		NotificationManager nmgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification not = noticeBuilder.build();
		nmgr.notify(NOTIFICATION_ID_BACKGROUND_SYNC_ACTIVITY, not);

		if(autoClear)
			{
			// When autoClear is true, the notice removes itself after a configured time.
			scheduleClearNotification(context);
			}
		}



	/**
	 * Starts the service with ACTION_PROCESS so it handles the next queued item. If the queue is
	 * empty, the intent only logs.
	 */
	private static void wakeService(Context context)
		{
		Timber.w("--- waking service");
		Intent intentNext = new Intent(context, BackgroundProcessingService.class);
		intentNext.setAction(ACTION_PROCESS);
		context.startService(intentNext);
		}



	/**
	 * Schedule an alarm to self-clear the notification after a period of time
	 *
	 * @param context app context
	 */
	private static void scheduleClearNotification(Context context)
		{
		Intent clearNoticeIntent = new Intent(context, BackgroundProcessingService.class);
		clearNoticeIntent.setAction(ACTION_CLEAR_NOTIFICATION);
		PendingIntent pi = PendingIntent.getService(context, CLEAR_NOTICE_INTENT, clearNoticeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(ALARM_SERVICE);

		// Cancelling first drops any pending clear alarm, so the timer restarts from the latest
		// notice. For example, with a 30 s setting, a second notice posted 10 s into the first
		// window clears 30 s after the second notice.
		alarmMgr.cancel(pi);
		int duration = context.getResources()
			.getInteger(R.integer.background_sync_notice_display_time_sec);
		// The resource value is in seconds and is converted to milliseconds. ELAPSED_REALTIME does
		// not wake a sleeping device, so the clear can arrive late.
		alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + duration * 1000, pi);
		}



	/**
	 * Opens the database and, once it is open, restarts the service so the item left in the queue
	 * gets handled. A failed open does nothing, so the queue waits for the next start.
	 */
	private static class DbOpener extends ActivityDatabaseOpener
		{
		private final Context _context;



		DbOpener(Context context)
			{
			// Keeps the application context because the callbacks can arrive after the
			// IntentService has stopped itself.
			_context = context.getApplicationContext();
			}



		@Override
		protected void onDatabaseOpened(ActivityDatabase db)
			{
			BackgroundProcessingService.wakeService(_context);
			}



		@Override
		protected void onOpenFailed(String msg, int code)
			{ // no action
			}
		}



	/**
	 * Prepares and processes a synced file set, optionally showing a notice with today's summary afterwards.
	 */
	private static class SyncPostProcessor
		{
		private final Context _context;
		private final ActivityDatabase _database;



		SyncPostProcessor(Context context, ActivityDatabase adb)
			{
			_context = context.getApplicationContext();
			_database = adb;
			}



		/**
		 * Prepares the file set, then processes the prepared set. If ARG_DISPLAY_NOTIFICATION is
		 * set, it reads today's summary for the watch's device and posts a notice. Every success
		 * and failure branch ends in wakeService.
		 */
		public void start(final SyncFileSet sfs, @Nullable final Bundle args)
			{
			Timber.i("---- Post process sync file: " + sfs);
			/*
			 * First have the sync helper prepare the file set, then process the prepared set.
			 */
			final WatchID watchID = sfs.getWatchID();
			Timber.i("watchID=" + watchID);
			final SyncProcessingHelper syncHelper = SyncProcessingHelper.createInstance(_context, _database, watchID, CommModality.BLE);
			syncHelper.prepareSyncFileSetForProcessing(sfs, new SyncProcessingHelper.ProcessingCallback<SyncFileSet>()
			{
			@Override
			public void onSuccess(SyncFileSet sfs)
				{
				syncHelper.processSyncFileSet(sfs, new SyncProcessingHelper.ProcessingCallback<SynchronizationMetadata>()
				{
				@Override
				public void onSuccess(SynchronizationMetadata syncMeta)
					{
					// Here the notice flag defaults to false, so null args or an absent flag mean
					// no notice.
					if(args != null && args.getBoolean(ARG_DISPLAY_NOTIFICATION, false))
						{
						final CanonicalDate today = CanonicalDate.fromToday();
						// The range covers a single day, with today as both its start and its end.
						DataRange range = new DataRange.Builder().setComponentPeriod(SummaryPeriod.DAY).setStartingDate(today).setEndingDate(today).build();
						_database.getActivitySummaries(range, watchID.getDeviceId(), new ActivityDatabase.ActivityDataCallback()
							{
							@Override
							public void onSuccess(List<ActivitySummary> list)
								{
								// An empty result posts no notice but still wakes the service.
								// Only the first summary is used, and its own period goals decide
								// whether the award is shown.
								if(list.size() > 0)
									{
									ActivitySummary activitySummary = list.get(0);
									BackgroundProcessingService.displayActivityNotice(_context, activitySummary, activitySummary.getPeriodGoals(), false);
									}

								BackgroundProcessingService.wakeService(_context);
								}



							@Override
							public void onFailure(int reason)
								{
								Timber.e("error reading back daily activity data for notice");
								BackgroundProcessingService.wakeService(_context);
								}
							});
						}
					else
						BackgroundProcessingService.wakeService(_context);
					}



				@Override
				public void onFailure(String msg, int code)
					{
					Timber.e("error rprocesssing sync file set, msg=%s, code=%d", msg, code);
					BackgroundProcessingService.wakeService(_context);
					}
				});
				}



			@Override
			public void onFailure(String msg, int code)
				{
				// error preparing file set for processing
				Timber.e("error preparing file set for processing, msg=%s, code=%d", msg, code);
				BackgroundProcessingService.wakeService(_context);
				}
			});
			}
		}



	private static class ActivityDataObjectWriter
		{
		private final Context _context;
		private final ActivityDatabase _database;



		ActivityDataObjectWriter(Context context, ActivityDatabase adb)
			{
			_context = context.getApplicationContext();
			_database = adb;
			}



		/**
		 * Stores the object unchanged, then wakes the service whether or not the write succeeded.
		 */
		public void start(final ActivityDataObject dbObject)
			{
			_database.putDataObject(dbObject, true, new ActivityDatabase.DataObjectCallback()
			{
			@Override
			public void onCompleted(ActivityDataObject adObject)
				{
				Timber.i("Object written: %s", dbObject);
				BackgroundProcessingService.wakeService(_context);
				}



			@Override
			public void onFailure(String msg)
				{
				Timber.e("Error writing ADO to db, msg=" + msg);
				BackgroundProcessingService.wakeService(_context);
				}
			});
			}
		}



	/**
	 * Writes daily activity to the DB, updating existing as necessary
	 */
	private static class DailyActivityWriter
		{
		private final Context _context;
		private final ActivityDatabase _database;



		DailyActivityWriter(Context context, ActivityDatabase adb)
			{
			_context = context.getApplicationContext();
			_database = adb;
			}



		/**
		 * Reads any stored record for the same device and date, overlays the new values on it,
		 * writes the result and posts a self-clearing notice.
		 */
		public void start(final MeasuredDailyActivity newMDA, @Nullable final Bundle args)
			{
			final boolean argsNotNull = args != null;
			_database.getMeasuredDailyActivity(newMDA.getDeviceId(), newMDA.getActivityDate(), newMDA.getActivityDate(), new ActivityDatabase.MeasuredDailyActivityCallback()
			{
			@Override
			public void onSuccess(List<MeasuredDailyActivity> mdaList)
				{
				MeasuredDailyActivity dataToWrite = newMDA;
				Timber.i(" read daily data for " + newMDA.getActivityDate() + " numFound=" + mdaList.size());
				// Only dimensions present in the new record replace stored ones. For example,
				// stored steps 5000 and distance 3.2 merged with new steps 6000 are written as
				// steps 6000 and distance 3.2. Only the first stored record is used.
				if(mdaList.size() > 0)
					{
					MeasuredDailyActivity.Builder bldr = new MeasuredDailyActivity.Builder(mdaList.get(0));

					// merge new data with what we got from the DB
					for(ActivityDimension dim : ActivityDimension.values())
						{
						if(newMDA.hasDimension(dim))
							bldr.setDimension(dim, newMDA.getDimension(dim));
						}

					dataToWrite = bldr.build();
					}

				_database.putDataObject(dataToWrite, true, new ActivityDatabase.DataObjectCallback()
				{
				@Override
				public void onCompleted(ActivityDataObject adObject)
					{
					Timber.i("MDA written");
					BackgroundProcessingService.wakeService(_context);
					}



				@Override
				public void onFailure(String msg)
					{
					Timber.e("Error writing MDA to db, msg=" + msg);
					BackgroundProcessingService.wakeService(_context);
					}
				});

				// The notice is posted right after the write starts, without waiting for its
				// result. It is shown when args is null or when the flag is absent or true,
				// because the default here is true.
				if(argsNotNull)
					{
					if(args.getBoolean(ARG_DISPLAY_NOTIFICATION, true))
						BackgroundProcessingService.displayActivityNotice(_context, dataToWrite, null, true);
					}
				else
					BackgroundProcessingService.displayActivityNotice(_context, dataToWrite, null, true);
				}



			@Override
			public void onFailure(String msg, int code)
				{
				Timber.e("error reading current MDA from DB,msg=" + msg);
				BackgroundProcessingService.wakeService(_context);
				}
			});
			}
		}
	}
