package com.belretec.activity.comm.m372.ops;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belretec.TimexConnected.v3.Utilities;
import com.belretec.activity.comm.DailyActivityFile;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.files.M328SysBlockFile;
import com.belretec.activity.comm.m372.files.M372ActigraphyDataFile;
import com.belretec.activity.comm.m372.files.M372ActigraphyStepFile;
import com.belretec.activity.comm.m372.files.M372SleepSummaryFile;
import com.belretec.activity.comm.m372.files.M3xxDailyActivityFile;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SleepTime;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataRecord;
import com.belretec.activity.data.objects.ActivitySnapshot;
import com.belretec.activity.data.objects.DailyActigraphyData;
import com.belretec.activity.data.objects.MaintenanceRecord;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.MeasuredHourlyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchResetRecord;
import com.belretec.activity.firmware.FirmwareVersionHelper;
import com.belretec.activity.operations.BaseSyncDataProcessor;
import com.belretec.activity.operations.SleepProcessingHelper;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.lang.DoubleUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

public class M3xxSyncProcessor extends BaseSyncDataProcessor
{
	public M3xxSyncProcessor(Context context)
	{
		super(context);
	}

	@Override
	protected List<ActivityDataObject> process(SyncFileSet syncFileSet)
	{
		Timber.i("process..., syncId=" + syncFileSet.getResultMetadata().getGlobalId());
		Timber.i("syncOptions=%s", syncFileSet.getSyncProcessingOptions());
		// Figure out what timezone the watch is in
		TimeZone watchTZ = determineWatchTimeZone(syncFileSet.getResultMetadata());
		// record timezone that entity was created with to detect changes in default timezone between sync
		TimeZone reifyTZ = getDisplayTimeZone();

		CanonicalTime watchSyncTime = syncFileSet.getResultMetadata().getWatchSyncTime();
		// Without a recorded watch sync time, the current time becomes the cutoff for hourly
		// records.
		if (watchSyncTime == null)
			watchSyncTime = CanonicalTime.createFromNow();
		// if timezone has changed since sync start was recorded, reset watch sync time to proper timezone
		if (!reifyTZ.equals(getDisplayTimeZone()))
			watchSyncTime = CanonicalTime.createInstance(watchSyncTime.getTime(), getDisplayTimeZone());

		// new list to hold resulting list of Activity Data Objects
		ArrayList<ActivityDataObject> adoList = new ArrayList<>();

		CanonicalTime now = CanonicalTime.createFromNow();
		CanonicalDate earliestAllowedDate = now.getDate().offsetDays(-getContext().getResources().getInteger(R.integer.m3xx_max_days_before_today_to_import));
		Timber.i("----------- default earliest allowed date" + earliestAllowedDate);
		// On a first sync the watch ID is not yet a WatchInfo, so one is created. The default
		// cutoff is today minus the configured number of days, unless previous sync metadata
		// overrides it.
		if (!(syncFileSet.getWatchID() instanceof WatchInfo))
		{
			WatchModelProvider modelProvider = null;
			if (null != syncFileSet.getWatchID().getModelNumber())
				modelProvider = FeatureManager.getInstance().getModelProvider(syncFileSet.getWatchID().getModelNumber());
			if (syncFileSet.getPreviousMetadata() != null)
			{
				// The same watch keeps its recorded earliest date. A different watch starts the
				// day after the previous watch's last imported date, if there is one, so dates
				// already imported from the former watch are not imported again.
				if (syncFileSet.getPreviousMetadata().getDeviceId().equals(syncFileSet.getWatchID().getDeviceId()))
				{
					// if we are talking to same watch
					// keep the previously recorded earliest sync date
					earliestAllowedDate = syncFileSet.getPreviousMetadata().getEarliestSyncDate();
				}
				else if (syncFileSet.getPreviousMetadata().getLastDateImported() != null)
				{
					// otherwise we are talking to a new watch
					// start the day after the previous watch's last date imported
					earliestAllowedDate = syncFileSet.getPreviousMetadata().getLastDateImported().getNext();
				}
			}

			WatchInfo newInfo = new WatchInfo.Builder(syncFileSet.getWatchID())
					.setActive(true)
					.setFirmwareVersion(syncFileSet.getCommonDeviceInfo().getFirmwareRevision())
					.setNickName(syncFileSet.getWatchID().getWatchName())
					.setSerialNumber(syncFileSet.getCommonDeviceInfo().getSerialNumber())
					.setModelName(modelProvider != null ? modelProvider.getModelName() : null)
					.setEarliestSyncDate(earliestAllowedDate)
					.setTimeFirstPaired(now)
					.setTimeUpdated(syncFileSet.getResultMetadata().getSyncTime())
					.setPairingComplete(true)
					.build();
			adoList.add(newInfo);

		}
		else
		{
			// we are doing incremental sync
			// See if the firmware version has changed.
			WatchInfo oldInfo = (WatchInfo)syncFileSet.getWatchID();
			WatchInfo newInfo = oldInfo;
			// A firmware change adds a MaintenanceRecord ahead of the updated WatchInfo, with 0.0
			// as the fallback battery voltage. When the firmware is the same, the existing
			// WatchInfo is re-added unchanged.
			if (!FirmwareVersionHelper.isSameVersion(oldInfo.getFirmwareVersion(), syncFileSet.getCommonDeviceInfo().getFirmwareRevision()))
			{
				newInfo = new WatchInfo.Builder(oldInfo)
						.setFirmwareVersion(syncFileSet.getCommonDeviceInfo().getFirmwareRevision())
						.setTimeUpdated(syncFileSet.getResultMetadata().getSyncTime())
						.build();
				MaintenanceRecord mr = new MaintenanceRecord.Builder()
						.setInitialFirmwareVersion(oldInfo.getFirmwareVersion())
						.setFinalFirmwareVersion(syncFileSet.getCommonDeviceInfo().getFirmwareRevision())
						.setEventTime(syncFileSet.getResultMetadata().getSyncTime())
						.setWatchId(newInfo.getDeviceId())
						.setBatteryVoltage(DoubleUtilities.valueOf(syncFileSet.getResultMetadata().getBatteryVoltage(), 0.0))
						.setEventType("external_firmware_change")
						.build();
				adoList.add(mr);
			}
			adoList.add(newInfo);
			// On an incremental sync the stored WatchInfo always supplies the earliest date, and
			// the configured default is discarded.
			earliestAllowedDate = ((WatchInfo)syncFileSet.getWatchID()).getEarliestSyncDate();
		}
		List<ActivityDataObject> allDataItems = new ArrayList<ActivityDataObject>();
		allDataItems.addAll(processActigraphyData(syncFileSet, reifyTZ));
		// Cancellation is checked after each stage. A cancelled run returns null rather than an
		// empty list, and no SynchronizationMetadata is produced.
		if (isCancelled())
		{
			adoList = null;
		}
		else
		{
			// Now the sleep event...
			List<SleepEvent> sleepRecords = processSleepSummaryRecords(syncFileSet, reifyTZ);
			// sleep events can change the daily activity totals for days,
			// so process them first, and pass the list to the activity collector
			allDataItems.addAll(sleepRecords);
			if (isCancelled())
			{
				adoList = null;
			}
			else
			{
				// Stage order matters. Daily totals need the sleep events, and the final partial
				// hour needs the daily totals.
				List<MeasuredDailyActivity> dailyRecords = processDailyActivityRecords(syncFileSet, sleepRecords, reifyTZ);
				allDataItems.addAll(dailyRecords);
				if (isCancelled())
				{
					adoList = null;
				}
				else
				{
					List<ActivityDataRecord> hourlyRecords = processHourlyActivityRecords(syncFileSet, reifyTZ, watchSyncTime, dailyRecords);
					allDataItems.addAll(hourlyRecords);
					if (isCancelled())
					{
						adoList = null;
					}
					else
					{
						// Figure out what the earliest allowed date is and set up to remove items with
						// a date before that date from the list of things to be stored
						CanonicalTime earliestAllowedTime = null;
						CanonicalTime syncAllowedTime = null;
						// The cutoff is the later of the previous sync time and midnight of
						// earliestAllowedDate in reifyTZ. If neither exists, nothing is filtered
						// out.
						if (syncFileSet.getPreviousMetadata() != null)
						{
							syncAllowedTime = syncFileSet.getPreviousMetadata().getSyncTime();
						}
						if (earliestAllowedDate != null)
						{
							earliestAllowedTime = CanonicalTime.createInstance(earliestAllowedDate, 0, 0, 0, reifyTZ, getLocale());
							if (syncAllowedTime != null)
							{
								if (earliestAllowedTime.compareTo(syncAllowedTime) > 0)
									syncAllowedTime = earliestAllowedTime;
							}
							else
								syncAllowedTime = earliestAllowedTime;
						}
						// Loop through list, and only add objects that meet criteria to the list
						CanonicalDate firstDateImported = null;
						CanonicalDate lastDateImported = null;
						int numDailyActivityRecords = 0;
						for (ActivityDataObject ado : allDataItems)
						{
							// Objects with no latest time are always kept, and so is an object
							// whose latest time equals the cutoff exactly.
							if (syncAllowedTime != null && ado.getLatestTime() != null && ado.getLatestTime().compareTo(syncAllowedTime) < 0)
							{
								// skip objects that are too old
								continue;
							}
							// First and last dates are taken only from kept objects that have a
							// principle date.
							if (ado.getPrincipleDate() != null)
							{
								if (firstDateImported == null || firstDateImported.compareTo(ado.getPrincipleDate()) > 0)
									firstDateImported = ado.getPrincipleDate();
								if (lastDateImported == null || lastDateImported.compareTo(ado.getPrincipleDate()) < 0)
									lastDateImported = ado.getPrincipleDate();
							}

							// Keep a count of the number of daily records that we ended up storing...
							if (ado instanceof MeasuredDailyActivity)
								numDailyActivityRecords += 1;
							adoList.add(ado);
						}
						// if we got no daily records
						if (numDailyActivityRecords == 0)
						{
							Timber.w("No daily records in sync. Creating zero daily record");
							// There should be at least one daily activity record, regardless of whether there is Activity data or not
							// Use the last date imported, or today if nothing was imported
							CanonicalDate today = lastDateImported != null ? lastDateImported : CanonicalDate.fromToday();
							// create the zero record for that date
							adoList.add(new MeasuredDailyActivity.Builder()
									.setSynchronizationId(syncFileSet.getResultMetadata().getGlobalId())
									.setActivityDate(today)
									.setStartTime(CanonicalTime.createInstance(today.getLocalMidnight(), getDisplayTimeZone()))
									.setWatchDeviceID(syncFileSet.getResultMetadata().getDeviceId())
									.setSleepTime(SleepTime.ZERO)
									.setDimension(ActivityDimension.STEPS, 0.0)
									.setDimension(ActivityDimension.DISTANCE, 0.0)
									.setDimension(ActivityDimension.ENERGY, 0.0)
									.build());
						}

						// process any diagnostic files found in sync
						List<ActivityDataObject> diagRecords = processDiagnosticFiles(syncFileSet);
						adoList.addAll(diagRecords);
						// Create the synchronizationRecord
						adoList.add(new SynchronizationMetadata.Builder(syncFileSet.getResultMetadata())
								.setHostIdAndAppVersion(getContext())
								.setLastDateImported(lastDateImported)
								.setFirstDateImported(firstDateImported)
								.setObjectsStored(adoList.size())
								.setSyncState(SynchronizationMetadata.SyncState.PROCESSED)
								.setWatchSyncTime(watchSyncTime)
								.setWatchTimeZone(watchTZ.getID())
								.setStatus("OK")
								.setElapsedTimeSyncing(System.currentTimeMillis() - syncFileSet.getResultMetadata().getTimeStamp())
								.build());
					}
				}
			}
		}
		return adoList;
	}

	private List<MeasuredDailyActivity> processDailyActivityRecords(SyncFileSet syncFileSet, final List<SleepEvent> sleepEvents, TimeZone reifyTZ)
	{
		List<MeasuredDailyActivity> results = null;
		List<WatchSynchronizationFile> files = syncFileSet.getFiles(M3xxDailyActivityFile.class);
		if (files.size() < 1)
		{
			Timber.e("No Daily Activity Files");
			results = Collections.emptyList();
		}
		else
		{
			// Sort sleep events into chronological order
			Collections.sort(sleepEvents, new Comparator<SleepEvent>()
			{
				@Override
				public int compare(SleepEvent lhs, SleepEvent rhs)
				{
					return lhs.getStartTime().compareTo(rhs.getStartTime());
				}
			});
			results = new ArrayList<MeasuredDailyActivity>();
			for (WatchSynchronizationFile wsf : files)
			{
				if (wsf instanceof M3xxDailyActivityFile)
				{
					M3xxDailyActivityFile df = (M3xxDailyActivityFile) wsf;
					List<DailyActivityFile.ActivityRecord> records = df.getPeriodRecords(reifyTZ, getLocale());
					for (DailyActivityFile.ActivityRecord record : records)
					{
						long sleepStart = record.getTime();
						long sleepEnd = sleepStart + record.getInterval();
						// Sleep time is totalled over this record's window [time, time + interval)
						// from the sorted sleep events.
						SleepTime sleepTime = SleepProcessingHelper.sumSleepTime(sleepStart, sleepEnd, sleepEvents, getSystemParameters());
						CanonicalDate createdDate = CanonicalDate.createInstance(record.getTime(), getDisplayTimeZone(), getLocale());
						CanonicalDate currentDate = CanonicalDate.getCurrentDayDate(getDisplayTimeZone(), getLocale());
						CanonicalDate previous7thDate = CanonicalDate.getprevious7thDayDate(getDisplayTimeZone(), getLocale());
						// Only days inside the window from the seventh previous day to today, as
						// judged by Utilities.isDateInBetween, become daily records. Older days
						// are dropped here, before the earliest-allowed-date filter in process
						// runs.
						boolean isInBetween = Utilities.isDateInBetween(createdDate.getTimeStamp(), currentDate.getTimeStamp(), previous7thDate.getTimeStamp());
						if (isInBetween)
						{
							results.add(new MeasuredDailyActivity.Builder()
									.setSynchronizationId(syncFileSet.getResultMetadata().getGlobalId())
									.setActivityDate(createdDate)
									.setStartTime(CanonicalTime.createInstance(record.getTime(), getDisplayTimeZone()))
									.setWatchDeviceID(syncFileSet.getResultMetadata().getDeviceId())
									.setSleepTime(sleepTime)
									.setDimension(ActivityDimension.STEPS, record.getSteps())
									.setDimension(ActivityDimension.DISTANCE, record.getDistance())
									.setDimension(ActivityDimension.ENERGY, record.getEnergy())
									.build());
							Timber.i("Daily: " + results.get(results.size() - 1).toString());
						}
					}
				}
			}
		}
		return results;
	}

	/**
	 * Handles processing the collected step data and creates the
	 * hourly activity records
	 */
	private List<ActivityDataRecord> processHourlyActivityRecords(SyncFileSet syncFileSet,
																  TimeZone reifyTZ,
																  @NonNull CanonicalTime watchSyncTime,
																  List<MeasuredDailyActivity> dailyActivities)

	{
		List<ActivityDataRecord> results = null;
		List<WatchSynchronizationFile> files = syncFileSet.getFiles(M372ActigraphyStepFile.class);
		if (files.size() == 0)
		{
			Timber.e("No ActigraphyStepFiles available");
			results = Collections.emptyList();
		}
		else
		{
			results = new ArrayList<ActivityDataRecord>();
			for (WatchSynchronizationFile wsf : files)
			{
				if (wsf instanceof M372ActigraphyStepFile)
				{
					M372ActigraphyStepFile sf = (M372ActigraphyStepFile) wsf;
					if (!sf.isValid())
					{
						Timber.e("Skipping invalid actigraphy step file, fn=" + sf.getFileName());
						continue;
					}
					// The source date comes from the file's own year, month and day fields, not
					// from the record times.
					CanonicalDate sourceDate = CanonicalDate.createInstance(sf.getYear(), sf.getMonth(), sf.getDay());
					List<DailyActivityFile.ActivityRecord> period_records = sf.getPeriodRecords(reifyTZ, getLocale());
					// These running totals are reset for each file, so deltas are computed only
					// within one file's records.
					long thisInterval = 0;
					long previousInterval = 0;
					double cumulativeSteps = 0.0;
					double cumulativeDistance = 0.0;
					double cumulativeEnergy = 0.0;
					boolean createDeltas = FeatureManager.getInstance().isDisplayHourlyDeltas();
					for (DailyActivityFile.ActivityRecord record : period_records)
					{
						// Create the deltas for the snapshots
						CanonicalTime snapShotTime = CanonicalTime.createInstance(record.getTime(), reifyTZ);
						// Snapshots taken before the watch sync time are complete hours. The first
						// snapshot at or after the sync time ends processing for this file; the
						// rest of its records are ignored, and the next file starts fresh.
						if (watchSyncTime.compareTo(snapShotTime) > 0)
						{
							if (createDeltas)
							{
								// Records carry cumulative values, and each delta is the
								// difference from the previous record. For example, intervals of
								// 3,600,000 and 7,200,000 with 500 and 1,200 steps give two
								// one-hour periods of 500 and 700 steps. Math.max clamps a drop in
								// the cumulative count to 0.
								thisInterval = record.getInterval() - previousInterval;
								results.add(new MeasuredHourlyActivity.Builder()
										.setSynchronizationId(syncFileSet.getResultMetadata().getGlobalId())
										.setStartTime(snapShotTime.addOffset(-thisInterval))
										.setPeriodLength(thisInterval)
										.setPeriodComplete(true)
										.setDeviceId(syncFileSet.getResultMetadata().getDeviceId())
										.setDimension(ActivityDimension.STEPS, Math.max(0, record.getSteps() - cumulativeSteps))
										.setDimension(ActivityDimension.DISTANCE, Math.max(0, record.getDistance() - cumulativeDistance))
										.setDimension(ActivityDimension.ENERGY, Math.max(0, record.getEnergy() - cumulativeEnergy))
										.build());
								cumulativeSteps = record.getSteps();
								cumulativeDistance = record.getDistance();
								cumulativeEnergy = record.getEnergy();
								previousInterval = record.getInterval();
							}
							else
							{
								results.add(new ActivitySnapshot.Builder()
										.setSynchronizationId(syncFileSet.getResultMetadata().getGlobalId())
										.setSnapshotTime(snapShotTime)
										.setPeriod(SummaryPeriod.HOUR)
										.setAccumulationTime(record.getInterval())
										.setDeviceId(syncFileSet.getResultMetadata().getDeviceId())
										.setSourceDate(sourceDate)
										.setDimension(ActivityDimension.STEPS, record.getSteps())
										.setDimension(ActivityDimension.DISTANCE, record.getDistance())
										.setDimension(ActivityDimension.ENERGY, record.getEnergy())
										.build());
							}
						}
						else
						{
							MeasuredDailyActivity todaysActivity = findActivityForDate(dailyActivities, snapShotTime.getDate());
							if (todaysActivity != null)
							{
								if (createDeltas)
								{
									// The final partial hour takes its totals from the daily
									// record, so daily records must be built before hourly ones.
									// When no daily record exists for this date, nothing is added
									// for the partial hour.
									Timber.i("creating final partial hourly record, steps=%f", todaysActivity.getSteps() - cumulativeSteps);
									thisInterval = record.getInterval() - previousInterval;
									results.add(new MeasuredHourlyActivity.Builder()
											.setSynchronizationId(syncFileSet.getResultMetadata().getGlobalId())
											.setStartTime(snapShotTime.addOffset(-thisInterval))
											.setPeriodLength(watchSyncTime.getTime() - snapShotTime.getTime() + 60 * 60 * 1000L)
											.setPeriodComplete(false)
											.setDeviceId(syncFileSet.getResultMetadata().getDeviceId())
											.setDimension(ActivityDimension.STEPS, Math.max(0, todaysActivity.getSteps() - cumulativeSteps))
											.setDimension(ActivityDimension.DISTANCE, Math.max(0, todaysActivity.getDistance() - cumulativeDistance))
											.setDimension(ActivityDimension.ENERGY, Math.max(0, todaysActivity.getEnergy() - cumulativeEnergy))
											.build());
								}
								else
								{
									results.add(new ActivitySnapshot.Builder()
											.setSynchronizationId(syncFileSet.getResultMetadata().getGlobalId())
											.setSnapshotTime(snapShotTime)
											.setPeriod(SummaryPeriod.HOUR)
											.setAccumulationTime(record.getInterval() + watchSyncTime.getTime() - snapShotTime.getTime())
											.setDeviceId(syncFileSet.getResultMetadata().getDeviceId())
											.setSourceDate(sourceDate)
											.setDimension(ActivityDimension.STEPS, todaysActivity.getSteps())
											.setDimension(ActivityDimension.DISTANCE, todaysActivity.getDistance())
											.setDimension(ActivityDimension.ENERGY, todaysActivity.getEnergy())
											.build());
								}
							}
							Timber.w("Terminating hourly processing at %s", watchSyncTime);
							break;
						}
					}
				}
			}
		}
		return results;
	}

	private MeasuredDailyActivity findActivityForDate(List<MeasuredDailyActivity> activities, CanonicalDate date)
	{
		MeasuredDailyActivity rc = null;
		for (MeasuredDailyActivity a : activities)
		{
			// The first daily record with a matching date wins, and null is returned when none
			// matches.
			if (a.getActivityDate().equals(date))
			{
				rc = a;
				break;
			}
		}
		return rc;
	}

	private List<SleepEvent> processSleepSummaryRecords(SyncFileSet syncFileSet, TimeZone reifyTZ)
	{
		List<SleepEvent> results = null;
		// lookup the AutoSleep merge options
		M3xxSyncProcessingOptions syncOptions = null;
		if (null != syncFileSet.getSyncProcessingOptions() && syncFileSet.getSyncProcessingOptions() instanceof M3xxSyncProcessingOptions)
		{
			syncOptions = (M3xxSyncProcessingOptions)syncFileSet.getSyncProcessingOptions();
		}
		// Find the files used to create the epoch array for sleep...
		List<WatchSynchronizationFile> dataFiles = syncFileSet.getFiles(M372ActigraphyDataFile.class);
		Map<CanonicalDate, M372ActigraphyDataFile.ActigraphyData> dataRecordMap = new HashMap<CanonicalDate, M372ActigraphyDataFile.ActigraphyData>();
		for (WatchSynchronizationFile wsf : dataFiles)
		{
			M372ActigraphyDataFile df = (M372ActigraphyDataFile) wsf;
			M372ActigraphyDataFile.ActigraphyData ad = df.getActigraphyData(reifyTZ, getLocale());
			if (null != ad)
			{
				CanonicalDate date = CanonicalDate.createInstance(ad.getDayStartTime(), getDisplayTimeZone(), getLocale());
				// Files that resolve to the same display-zone date overwrite one another, and the
				// last one read wins.
				dataRecordMap.put(date, ad);
			}
		}
		if (dataRecordMap.size() == 0)
		{
			// can't do much with sleep data if we have no epoch data for it to reference
			Timber.e("No valid ActigraphyDataFiles");
			results = new ArrayList<>();
		}
		else
		{
			// This uses the interval of whichever entry the HashMap iterator returns first, so
			// every data file is treated as sharing one epoch interval.
			long epochInterval = dataRecordMap.values().iterator().next().getInterval();
			List<WatchSynchronizationFile> summaryFiles = syncFileSet.getFiles(M372SleepSummaryFile.class);
			results = new ArrayList<SleepEvent>();
			if (summaryFiles.size() > 0)
			{
				// Only the first sleep summary file is read, even if several are present.
				M372SleepSummaryFile ssf = (M372SleepSummaryFile) summaryFiles.get(0); // take first sleep summary file, only 1 expected
				int nunInvalidSummaryRecs = 0;
				SleepEvent previousSleepEvent = null;

				for (M372SleepSummaryFile.SleepSummaryRecord ssr : ssf.getSummaryRecords(reifyTZ, getLocale(), true))
				{
					if (ssr.isValid())
					{
						CanonicalTime eventStartTime = CanonicalTime.createInstance(ssr.getStartTime(), getDisplayTimeZone());
						// find corresponding epoch data for this record's interval...
						byte[] epochData = getEpochData(eventStartTime, ssr.getDuration(), dataRecordMap, epochInterval);

						// A record with too few epochs is dropped, so it never becomes the
						// previous event for a later merge.
						if (null == epochData)
							// if couldn't find epoch data, abandon the record
							Timber.e(" abandon sleep record, missing epoch data");
						else
						{
							SleepEvent.Builder b = new SleepEvent.Builder();
							b.setStartTime(eventStartTime)
									.setOriginalStartTime(eventStartTime)
									.setSynchronizationId(syncFileSet.getResultMetadata().getGlobalId())
									.setDeviceId(syncFileSet.getResultMetadata().getDeviceId())
									.setSource(SleepEvent.Source.SENSOR)
									.setEpochData(epochData, (int) epochInterval);
							SleepEvent currentSleepEvent = b.buildFromRaw(getSystemParameters());
							if (shouldSleepEventsBeMerged(previousSleepEvent, currentSleepEvent, syncOptions, dataRecordMap, epochInterval))
							{
								Timber.w("Need to merge events: \n%s\n%s", previousSleepEvent, currentSleepEvent);
								// Ok, we need to merge the previous sleep event, with the current one
								// Find interval based on previousSleepEvent start and currentSleepEvent end
								long mergeDuration = currentSleepEvent.getEndTime().getTime() - previousSleepEvent.getStartTime().getTime();
								byte[] mergedEpochData = getEpochData(previousSleepEvent.getStartTime(), mergeDuration, dataRecordMap, epochInterval);
								if (mergedEpochData != null)
								{
									// Yea, we found the epoch data for it.
									SleepEvent mergeSleepEvent = new SleepEvent.Builder()
											.setStartTime(previousSleepEvent.getStartTime())
											.setOriginalStartTime(previousSleepEvent.getStartTime())
											.setSynchronizationId(syncFileSet.getResultMetadata().getGlobalId())
											.setDeviceId(syncFileSet.getResultMetadata().getDeviceId())
											.setSource(SleepEvent.Source.MERGE)
											.setEpochData(mergedEpochData, (int) epochInterval)
											.buildFromRaw(getSystemParameters());

									// Set delete flag on the old events, the merged event replaces them
									results.add(new SleepEvent.Builder(previousSleepEvent)
											.setIsDeleted(true)
									        .buildFromCopy());
									results.add(new SleepEvent.Builder(currentSleepEvent)
											.setIsDeleted(true)
											.buildFromCopy());
									currentSleepEvent = mergeSleepEvent;
									previousSleepEvent = null; // no previous, we replaced it with the merge!!!
								}
							}
							// If we are limiting sleep to the nominal interval, and the event is outside that interval,
							// delete this event
							if (syncOptions != null && syncOptions.isLimitSleepToNominalInterval())
							{
								if (!syncOptions.getNominalSleepInterval().doesIntersect(
										currentSleepEvent.getStartTime().getTime(),
										currentSleepEvent.getDurationMilliseconds(),
										reifyTZ, Locale.getDefault()))
								{
									// still need to add earlier previousEvent ( if there is one)
									Timber.w("Deleting sleep event, outside of sleep time: %s", currentSleepEvent);
									// The pending earlier event is written out unchanged and the
									// current one is written as deleted. Nothing is left pending,
									// so the next record cannot merge with either of them.
									if (previousSleepEvent != null)
									{
										results.add(previousSleepEvent);
									}
									previousSleepEvent = null;
									results.add(new SleepEvent.Builder(currentSleepEvent).setIsDeleted(true).buildFromCopy());
									continue;
								}
							}
							// Each event is held back by one step so the following record can
							// still merge into it. The held event is written out when the next
							// event replaces it, or after the loop ends.
							if (previousSleepEvent != null)
							{
								results.add(previousSleepEvent);
							}
							previousSleepEvent = currentSleepEvent;
						}
					}
					else
					{
						nunInvalidSummaryRecs++;
						if (ssr.isInvalidData())
						{
							Timber.e("Invalid Sleep Summary Record, error=" + ssr.getErrorMessage());
						}
					}
				}
				// Make sure to include last record considered.
				if (previousSleepEvent != null)
				{
					results.add(previousSleepEvent);
				}
				Timber.i("Num invalid summary recs=" + nunInvalidSummaryRecs);
			}
			else
				Timber.e("No Sleep Summary file found");
		}
		return results;
	}

	private byte[] getEpochData(CanonicalTime startTime,
								long duration,
								Map<CanonicalDate, M372ActigraphyDataFile.ActigraphyData> dataRecordMap,
								long epochInterval)
	{
		// get starting date
		CanonicalDate date = startTime.getDate();
		// first, create and fill array with epochs from date its the starting date
		int epochsExpected = (int) ((duration + epochInterval - 1) / epochInterval);
		byte[] temp = new byte[epochsExpected];
		int epochsFound = 0;
		// first starting date
		M372ActigraphyDataFile.ActigraphyData ad = dataRecordMap.get(date);
		if (ad != null)
		{
			epochsFound = ad.getEpochDataForInterval(startTime.getTime(), duration, temp, 0, temp.length);
			if (epochsFound < temp.length)
			{
				// try next day
				M372ActigraphyDataFile.ActigraphyData adNext = dataRecordMap.get(date.getNext());
				if (adNext != null)
				{
					// The start day yielded nothing, so the event is assumed to straddle midnight.
					// The tail of the start day's epoch array fills the front of temp, and the
					// next day's epochs follow. For example, with 6 expected and 4 found on the
					// next day, maxPrevEpochs is 2: the last 2 epochs of the start day go to
					// temp[0..1] and the next day's 4 go to temp[2..5]. The bounds check keeps the
					// source offset of the first copy non-negative.
					if (epochsFound == 0)
					{
						// none for starting date, get all from next date
						// determine the epochs missing from start date, and partial amount from next date
						// first get epochs from next day
						byte[] tempNext = new byte[epochsExpected];
						int epochsFoundNext = adNext.getEpochDataForInterval(startTime.getTime(), duration, tempNext, 0, tempNext.length);
						byte[] tempPrev = ad.getEpochData();
						int maxPrevEpochs = tempNext.length - epochsFoundNext;
						if (maxPrevEpochs >= 0 && maxPrevEpochs < tempPrev.length)
						{
							// we can account for all epochs with data from previous day
							System.arraycopy(tempPrev, tempPrev.length - maxPrevEpochs, temp, 0, maxPrevEpochs);
							System.arraycopy(tempNext, 0, temp, maxPrevEpochs, epochsFoundNext);
							epochsFound = maxPrevEpochs + epochsFoundNext; // reflect epochs read...
						}
					}
					else
						epochsFound += adNext.getEpochDataForInterval(startTime.getTime(), duration, temp, epochsFound, temp.length - epochsFound);
				}
			}
		}
		Timber.i("--- Sleep event, start=" + startTime.getAbsoluteTimeString() + "  epochs=" + epochsExpected + " num found=" + epochsFound);
		if(epochsFound < epochsExpected)
		{
			// Check to see if we are only short 1 epoch.   This can happen if device run time was adjusted, or daylight savings time boundary
			// crossed.
			// We will allow up to 1 epochs to be short without marking the event as missing epochs...
			if ((epochsExpected - epochsFound) == 1 && epochsExpected > 2)
			{
				temp = Arrays.copyOf(temp, epochsExpected - 1); // just ignore last epoch if its missing
			}
			else // more than 1 epoch was missing
			{
				if (getSystemParameters().getAttemptSleepEventsMissingEpochs())// system config indicates to fill with impossible level epochs
					Arrays.fill(temp, epochsFound, temp.length, (byte)0xFF);		// each epoch missing becomes impossible level, make sure we process it...
				else
					temp = null;							// epochs missing, this event will be abandoned.
			}
		}
		return temp;
	}

	/**
	 * Merge condition rules:
	 *  1.  If no previous sleep, no current sleep or no options, no merge
	 *  2.  If the merge period is NONE, no merge
	 *  3.  If the merge period is any time and the merge mode is Always, no merge
	 *  4.  If duration of current merged sleep event would reach 23:59 hours, no merge
	 *  5.  If the merge period is any time, or both events intersect the nominal sleep time interval then
	 *		If options allow for Always          - return merge.
	 *		If options allow for Gap Time Only   - return merge if gap time <= max gap
	 *		If options allow for Gap/Activity Only, Gap And Activity, or Gap Or Activity
	 *			Compute average Activity Level for gap.
	 *			if Gap and Activity, then return merge if gap <= max gap and AVG <=  max average level.
	 *			if Gap or Activity, then return merge if gap <= max gap or AVG <=  max average level.
	 *			if Gap/Activity Only,then return merge if AVG <=  max average level.
	 * 	    else no merge
	 *
	 */
	private boolean shouldSleepEventsBeMerged(SleepEvent firstEvent,
											  SleepEvent secondEvent,
											  M3xxSyncProcessingOptions syncOptions,
											  Map<CanonicalDate, M372ActigraphyDataFile.ActigraphyData> dataRecordMap,
											  long epochInterval)
	{
		boolean doMerge = false;
		if (firstEvent == null
				|| secondEvent == null ||
				null == syncOptions)				// if we have no specified auto-merge options
			doMerge = false;
		else if(M3xxSyncProcessingOptions.AutoSleepMergePeriod.NONE.equals(syncOptions.getAutoSleepMergePeriod()))
			doMerge = false;
		else if (M3xxSyncProcessingOptions.AutoSleepMergePeriod.ANY_TIME.equals(syncOptions.getAutoSleepMergePeriod())
				&&	M3xxSyncProcessingOptions.AutoSleepMergeMode.ALWAYS.equals(syncOptions.getAutoSleepMergeMode()))
			doMerge = false;
		else if (secondEvent.getEndTime().getTime() - firstEvent.getStartTime().getTime() >= 23 * 60 * 60 * 1000L + 59 * 60 * 1000L) // 23:59 hours
			doMerge = false;
		else
		{
			// This is negative when the events overlap, and a negative gap always satisfies a
			// gap-time limit check.
			long gapDuration = secondEvent.getStartTime().getTime() - firstEvent.getEndTime().getTime();
			if (M3xxSyncProcessingOptions.AutoSleepMergePeriod.ANY_TIME.equals(syncOptions.getAutoSleepMergePeriod())
					|| (syncOptions.getNominalSleepInterval().doesIntersect(firstEvent.getStartTime(), firstEvent.getDurationMilliseconds()) &&
					    syncOptions.getNominalSleepInterval().doesIntersect(secondEvent.getStartTime(), secondEvent.getDurationMilliseconds())))
			{
				// ok, we want to merge if gap duration or gap average activity level allow it
				if (syncOptions.getAutoSleepMergeMode() == null)
				{
					Timber.e("options AutoSleepMergeMode is null.");
					return false;
				}
				switch(syncOptions.getAutoSleepMergeMode())
				{
					case ALWAYS:
						doMerge = true;
						break;
					case GAP_TIME_ONLY:
						doMerge = gapDuration <= syncOptions.getAutoMergeMaxGap();
						break;
					default:
						// We need to compute average activity level for gap
						Double averageActivityScore = computeAverageActigraphyLevel(firstEvent.getEndTime(),
																			 gapDuration,
																			 dataRecordMap,
																			 epochInterval);
						if(averageActivityScore == null)			// if epoch data not available
							return false;							// no, do not merge
						switch(syncOptions.getAutoSleepMergeMode())
						{
							case GAP_ACTIGRAPHY_ONLY:
								doMerge = averageActivityScore <= syncOptions.getMaxAverageActigraphyLevelToMerge();
								break;
							case GAP_TIME_AND_ACTIGRAPHY:
								doMerge = averageActivityScore <= syncOptions.getMaxAverageActigraphyLevelToMerge() && gapDuration <= syncOptions.getAutoMergeMaxGap();
								break;
							case GAP_TIME_OR_ACTIGRAPHY:
								doMerge = averageActivityScore <= syncOptions.getMaxAverageActigraphyLevelToMerge() ||  gapDuration <= syncOptions.getAutoMergeMaxGap();
								break;
						}
				}
			}

		}

		return doMerge;
	}

	private Double computeAverageActigraphyLevel(CanonicalTime startTime,
												 long duration,
												 Map<CanonicalDate, M372ActigraphyDataFile.ActigraphyData> dataRecordMap,
												 long epochInterval)
	{
		Double average = null;
		// A zero or negative duration, such as when two events touch or overlap, yields null. In
		// the actigraphy merge modes that means no merge.
		if (startTime != null && duration > 0)
		{
			byte[] interval_epochs = getEpochData(startTime, duration, dataRecordMap, epochInterval);
			if (interval_epochs == null)
				return null;			// if we don't have data, we can't compute average
			long  sum = 0;
			int   num = 0;
			for (byte epoch : interval_epochs)
			{
				// do not add non-worn or illegal levels into average calculation
				if (epoch < 0x78 && epoch >= 0)
				{
					sum += (long) epoch;
					num++;
				}
			}
			average = (double) sum / num;
		}
		return average;

	}

	/**
	 * Handle processing the raw Actigraphy Epoch files and creates ActigraphyData
	 */
	private List<DailyActigraphyData> processActigraphyData(SyncFileSet syncFileSet,
															TimeZone reifyTZ)

	{
		List<DailyActigraphyData> results = new ArrayList<>();
		List<WatchSynchronizationFile> dataFiles = syncFileSet.getFiles(M372ActigraphyDataFile.class);
		for (WatchSynchronizationFile wsf : dataFiles)
		{
			// Invalid data files are skipped here.
			if (!wsf.isValid())
			{
				Timber.e("skipping invalid actigraphy data file, fn=" + wsf.getFileName());
				continue;
			}
			M372ActigraphyDataFile df = (M372ActigraphyDataFile) wsf;
			M372ActigraphyDataFile.ActigraphyData ad = df.getActigraphyData(reifyTZ, getLocale());
			if (null != ad)
			{
				// The date and start time use the display zone, even though the epochs were read
				// with reifyTZ.
				results.add(new DailyActigraphyData.Builder()
						.setDate(CanonicalDate.createInstance(ad.getDayStartTime(), getDisplayTimeZone(), getLocale()))
						.setStartTime(CanonicalTime.createInstance(ad.getDayStartTime(), getDisplayTimeZone()))
						.setSynchronizationId(syncFileSet.getResultMetadata().getGlobalId())
						.setEpochInterval(ad.getInterval())
						.setEpochs(ad.getEpochData())
						.build());
			}
		}
		return results;
	}

	/**
	 * method to call object to process events found in sync.
	 * @param syncFileSet		- the sync file set.
	 * @return					- returns ActivityDataObjects (reset counter records ) created from sync files.
	 */
	private List<ActivityDataObject> processDiagnosticFiles(SyncFileSet syncFileSet)
	{
		List<ActivityDataObject> adoList = new ArrayList<>();
		List<WatchSynchronizationFile> systemBlockFiles;
		systemBlockFiles = syncFileSet.getFiles(M328SysBlockFile.class);
		for (WatchSynchronizationFile f : systemBlockFiles)
		{

			Timber.i("--- FileName=" + f.getFileName() + " fileReadStatus=" + syncFileSet.getFileReadStatus(f.getFileName()));
			if (f instanceof M328SysBlockFile)
			{
				M328SysBlockFile sbf = (M328SysBlockFile)f;
				WatchResetRecord rec = M328ResetDiagnosticsHelper.createResetRecord(sbf, syncFileSet.getResultMetadata());
				// Files for which no reset record is created contribute nothing.
				if (rec != null)
					adoList.add(rec);
			}
		}
		return adoList;
	}
}
