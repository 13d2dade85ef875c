package com.belretec.activity.operations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.ActivityDataObjectWriter;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SleepIntensity;
import com.belretec.activity.data.SleepMath;
import com.belretec.activity.data.SleepTime;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataRecord;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.DateRange;
import com.belretec.activity.time.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Helper class for sleep and activity data operations.
 */
public class SleepProcessingHelper
{
	private SleepProcessingHelper() {}  // not instantiable

	public interface ProcessingCallback {
		void onSuccess();
		void onFailure(String message, int type);
	}

	/**
	 * Update the daily activity records and sleep event records to account for deleting an entry.
	 *
	 * @param database A valid ActivityDatabase object.
	 * @param eventToDelete The sleep event to delete.
	 *
	 */
	public static void deleteSleepEvent(@NonNull final ActivityDatabase database,
	                                    @NonNull final SleepEvent eventToDelete,
	                                    @NonNull final ActivitySystemParameters parameters,
	                                    final ProcessingCallback callback)
	{
		// check if the sleep event is validly in the database
		database.getSleepEvents(eventToDelete.getOriginalStartTime(),
				eventToDelete.getOriginalStartTime(), true, new ActivityDatabase.SleepEventCallback() {
					@Override
					public void onFailure(String message, int type) {
						Timber.e("Failed to read sleep event: " + message);
						if (callback != null) {
							callback.onFailure(message, type);
						}
					}

					@Override
					public void onSuccess(List<SleepEvent> sleepEvents) {
						// The lookup uses the original start time as both ends of the range, so
						// only events stored at that exact start are found.
						if (sleepEvents.size() == 0) {
							Timber.e("deleteSleepEvent: SleepEvent to be deleted not found in DB: " +
									eventToDelete.getGlobalId());
							if (callback != null) {
								callback.onFailure("Sleep event not found", -1);
							}
						} else {
							// Only the first match is examined.
							SleepEvent existingEvent = sleepEvents.get(0);
							// A repeat delete of an already flagged event reports success, so
							// deleting twice has no further effect.
							if (existingEvent.isDeleted()) {
								// event already deleted, nothing to do
								Timber.i("deleteSleepEvent: SleepEvent already deleted");
								if (callback != null) {
									callback.onSuccess();
								}
							} else {
								// The sleep day is shifted back by the offset before dating. With
								// an offset of 6 h, an event starting at 03:00 on the 5th becomes
								// 21:00 on the 4th and is dated the 4th.
								long offsetMillis = -parameters.getSleepDayOffsetHrs() * DateUtils.HOUR_IN_MILLIS;
								CanonicalDate startDate = eventToDelete.getStartTime().addOffset(offsetMillis).getDate();
								CanonicalDate endDate = eventToDelete.getEndTime().addOffset(offsetMillis).getDate();

								// get the daily activity records that we will need to update
								database.getMeasuredDailyActivity(eventToDelete.getDeviceId(),
										startDate,
										endDate,
										new ActivityDatabase.MeasuredDailyActivityCallback() {
											@Override
											public void onFailure(String message, int type) {
												Timber.e("Unable to read DailyActivity data from sleep event");
												if (callback != null) {
													callback.onFailure("Unable to ready activity data", 0);
												}
											}

											@Override
											public void onSuccess(List<MeasuredDailyActivity> dailyActivityList) {
												// sumSleepTime skips events flagged deleted.
												// eventToDelete itself must therefore still be
												// unflagged here, or nothing is subtracted.
												List<SleepEvent> sleepEventList = Collections.singletonList(eventToDelete);
												List<ActivityDataObject> updateList = new ArrayList<>();

												for (MeasuredDailyActivity daily : dailyActivityList) {
													long dayStartTime = daily.getActivityDate().getLocalMidnight();
													SleepTime subtract = sumSleepTime(dayStartTime,
															dayStartTime + DateUtils.DAY_IN_MILLIS, sleepEventList,
															parameters);
													// Days the event does not touch are not rewritten.
													if (subtract.getTotalTime() > 0) {
														MeasuredDailyActivity.Builder builder =
																new MeasuredDailyActivity.Builder(daily);
														// The event's share is subtracted from the stored
														// totals rather than recomputed from all events.
														SleepTime remaining = daily.getSleepTime().subtract(subtract);
														builder.setSleepTime(remaining);
														updateList.add(builder.build());
													}
												}

												// add the updated deleted event to the list
												updateList.add(new SleepEvent.Builder(eventToDelete)
														.setIsDeleted(true)
														.buildFromCopy());

												// The event is kept and flagged deleted, not
												// removed. It is written after the adjusted daily
												// records.
												ActivityDataObjectWriter writer = new ActivityDataObjectWriter(database, null);
												writer.start(updateList, new ActivityDataObjectWriter.Callback() {
													@Override
													public void onCompleted(int numObjectsWritten) {
														Timber.i("SleepEvent delete objects written, num=" + numObjectsWritten);
														if (callback != null) {
															callback.onSuccess();
														}
													}

													@Override
													public void onFailure(String message, int type) {
														if (callback != null) {
															callback.onFailure(message, type);
														}
													}
												});
											}
										});
							}
						}
					}
				});
	}

	/**
	 * Update the daily activity records and sleep event records to account for adding and deleting entries.
	 *
	 * @param database A valid ActivityDatabase object.
	 * @param addedEvents The sleep events to add.
	 * @param deletedEvents The sleep events to delete.
	 * @param parameters The activity system parameters.
	 * @param callback Return status callback method for the update operation.
	 *
	 * @return true if the input arguments are valid, false if they aren't.
	 */
	public static boolean addAndDeleteSleepEvents(@NonNull final ActivityDatabase database,
	                                              @NonNull final List<SleepEvent> addedEvents,
	                                              @NonNull final List<SleepEvent> deletedEvents,
	                                              @NonNull final ActivitySystemParameters parameters,
	                                              final ProcessingCallback callback)
	{
		boolean result;

		// With both lists empty this returns false and the callback is never called.
		if (addedEvents.size() == 0 && deletedEvents.size() == 0) {
			result = false;
		} else {
			// The range spans both lists. At least one is non-empty here, so the range and its
			// times are non-null.
			TimeRange reviseTimeRange = findEventTimeRange(addedEvents, null);
			reviseTimeRange = findEventTimeRange(deletedEvents, reviseTimeRange);
			CanonicalTime startTime = reviseTimeRange.getStartTime();
			CanonicalTime endTime = reviseTimeRange.getEndTime();

			long offsetMillis = -parameters.getSleepDayOffsetHrs() * DateUtils.HOUR_IN_MILLIS;
			CanonicalDate startDate = startTime.addOffset(offsetMillis).getDate();
			// The daily query below uses the device of the first added event, or else the first
			// deleted one. All events are taken to belong to that one device.
			CanonicalDate endDate = endTime.addOffset(offsetMillis).getDate();

			// get the daily activity records that we will need to update
			database.getMeasuredDailyActivity(addedEvents.size() > 0 ? addedEvents.get(0).getDeviceId() :
							(deletedEvents.size() > 0 ? deletedEvents.get(0).getDeviceId() : null),
					startDate,
					endDate,
					new ActivityDatabase.MeasuredDailyActivityCallback() {
				@Override
				public void onFailure(String message, int type) {
					Timber.e("Unable to read DailyActivity data from sleep event");
					if (callback != null) {
						callback.onFailure("Unable to ready activity data", 0);
					}
				}

				@Override
				public void onSuccess(List<MeasuredDailyActivity> dailyActivityList) {
					List<ActivityDataObject> updateList = new ArrayList<>();

					for (MeasuredDailyActivity daily : dailyActivityList) {
						long dayStartTime = daily.getActivityDate().getLocalMidnight();
						SleepTime addTime = sumSleepTime(dayStartTime,
								dayStartTime + DateUtils.DAY_IN_MILLIS,
								addedEvents,
								parameters);
						SleepTime subTime = sumSleepTime(dayStartTime,
								dayStartTime + DateUtils.DAY_IN_MILLIS,
								deletedEvents,
								parameters);
						if (addTime.getTotalTime() > 0 || subTime.getTotalTime() > 0) {
							MeasuredDailyActivity.Builder builder = new MeasuredDailyActivity.Builder(daily);

							// This is an incremental update: added time is summed onto the stored
							// totals and deleted time is taken off.
							SleepTime remaining = daily.getSleepTime().add(addTime).subtract(subTime);
							builder.setSleepTime(remaining);
							updateList.add(builder.build());
						}
					}

					// Catch and remove any 'updated' events that are being marked as deleted in the db.
					for (SleepEvent addEvent : addedEvents) {
						for (SleepEvent deletedEvent : deletedEvents) {
							// Matching here is by original start time, not by global id as
							// elsewhere. An event present on both lists is an update. It is
							// removed from the caller's deletedEvents so the added version is not
							// also flagged deleted. Sleep time above was already computed with it
							// on the deleted list, so its old share is still subtracted.
							if (addEvent.getOriginalStartTime().equals(deletedEvent.getOriginalStartTime())) {
								deletedEvents.remove(deletedEvent);
								// The break is required. Removing from the list and then letting
								// the for-each advance would throw
								// ConcurrentModificationException. Only the first match per added
								// event is removed.
								break;
							}
						}
					}

					// append deleted events with request to delete them
					for (SleepEvent deletedEvent : deletedEvents) {
						updateList.add(new SleepEvent.Builder(deletedEvent)
								.setIsDeleted(true)
								.buildFromCopy());
					}

					// add the new sleep events after the modified daily records
					updateList.addAll(addedEvents);

					ActivityDataObjectWriter writer = new ActivityDataObjectWriter(database, null);
					writer.start(updateList, new ActivityDataObjectWriter.Callback() {
						@Override
						public void onCompleted(int numObjectsWritten) {
							Timber.i("SleepEvent update objects written, num=" + numObjectsWritten);
							if (callback != null) {
								callback.onSuccess();
							}
						}

						@Override
						public void onFailure(String message, int type) {
							if (callback != null) {
								callback.onFailure(message, type);
							}
						}
					});
				}
			});

			// true means the work was started. The outcome arrives later through the callback.
			result = true;
		}

		return result;
	}

	/**
	 * Revise the sleep data affected by the change in the sleep diary.
	 *
	 * @param database A valid ActivityDatabase to read and write the data.
	 * @param deletedEvents A list of SleepEvents that were deleted in the diary.
	 * @param addedEvents A list of SleepEvents that were added in the diary.
	 *
	 * @return true if the revision operation was started successfully.
	 */
	public static boolean reviseSleepData(@NonNull final ActivityDatabase database,
	                                      @NonNull final List<SleepEvent> addedEvents,
	                                      @NonNull final List<SleepEvent> deletedEvents,
	                                      @NonNull final ActivitySystemParameters parameters,
	                                      final ProcessingCallback callback)
	{
		boolean result;

		Timber.i("Changed Events");
		for (SleepEvent se : addedEvents) {
			Timber.i("Add: " + se);
		}
		for (SleepEvent se : deletedEvents) {
			Timber.i("Delete: " + se);
		}

		// With both lists empty this returns false and the callback is never called.
		if (addedEvents.size() == 0 && deletedEvents.size() == 0) {
			result = false;
		} else {
			long offsetMillis = -parameters.getSleepDayOffsetHrs() * DateUtils.HOUR_IN_MILLIS;

			// get the range of dates that are affected by any sleep event changes
			DateRange reviseDateRange = computeReviseDateRange(addedEvents, deletedEvents, offsetMillis);

			// The query reaches one day before and one day after the revise range, shifted forward
			// by the sleep-day offset. Example: revise range 4th–5th with a 6 h offset gives 06:00
			// on the 3rd to 06:00 on the 6th.
			TimeZone timeZone = TimeZone.getDefault();

			// compute the range used to query DB for existing events to check that the event
			// wasn't previously added.
			TimeRange eventExaminationRange = TimeRange.createRange(
					CanonicalTime.createInstance(
							reviseDateRange.getStartdate().getPrev().getLocalMidnight(), timeZone)
							.addOffset(-offsetMillis),
					CanonicalTime.createInstance(
							reviseDateRange.getEnddate().getNext().getLocalMidnight(), timeZone)
							.addOffset(-offsetMillis));

			// The device id comes from the first added event, or else the first deleted one.
			final String deviceId = addedEvents.size() > 0 ? addedEvents.get(0).getDeviceId() :
					(deletedEvents.size() > 0 ? deletedEvents.get(0).getDeviceId() : null);

			Timber.i("revise date range=" + reviseDateRange);
			Timber.i("event examination range=" + eventExaminationRange);

			// get sleep events within the effected date range that overlap 'deletedEvents' list
			database.getSleepEvents(eventExaminationRange.getStartTime(), eventExaminationRange.getEndTime(), true,
					new ActivityDatabase.SleepEventCallback() {
				@Override
				public void onFailure(String message, int type) {
					reportFailure("Reading existing events", message, type, callback);
				}

				@Override
				public void onSuccess(List<SleepEvent> existingSleepEvents) {
					Timber.i("num existing events found=" + existingSleepEvents.size() +
							" time range=" + findEventTimeRange(existingSleepEvents, null));

					// Drop any added 'SENSOR' events whose existing copy is already
					// marked deleted in the db.
					Iterator<SleepEvent> addedIterator = addedEvents.iterator();
					while (addedIterator.hasNext()) {
						SleepEvent added = addedIterator.next();
						// Only SENSOR-sourced additions are dropped when their stored copy is
						// already flagged deleted, so such an event is not written again. This
						// modifies the caller's addedEvents list.
						if (SleepEvent.Source.SENSOR.equals(added.getSource())) {
							SleepEvent existing = findMatchingEvent(existingSleepEvents, added);
							if (existing != null && existing.isDeleted()) {
								addedIterator.remove();
							}
						}
					}

					// need to get the new revise date range now that the events have been modified
					DateRange updatedDateRange = computeReviseDateRange(addedEvents, deletedEvents, offsetMillis);

					// get the daily activity records that we will need to update
					if (updatedDateRange != null) {
						database.getMeasuredDailyActivity(deviceId,
								updatedDateRange.getStartdate(),
								updatedDateRange.getEnddate(),
								new ActivityDatabase.MeasuredDailyActivityCallback() {
							@Override
							public void onFailure(String message, int type) {
								reportFailure("Reading existing daily activity records", message, type, callback);
							}

							@Override
							public void onSuccess(List<MeasuredDailyActivity> dailyActivityList) {
								updateImpl(dailyActivityList, existingSleepEvents, addedEvents, deletedEvents,
										parameters, database, callback);
							}
						});
					} else {
						// With no range there are no daily records to adjust. updateImpl still
						// writes any remaining events and reports through the callback.
						updateImpl(null, existingSleepEvents, addedEvents, deletedEvents,
								parameters, database, callback);
					}
				}
			});

			result = true;
		}

		return result;
	}

	/**
	 * Builds one write list: deletions flagged, then all added events, then every given daily
	 * record. Each record's sleep time is recomputed from scratch from the remaining existing
	 * events plus the added ones. existingSleepEvents is modified in place. A null deletedEvents
	 * skips the deletion step, and a null dailyActivityList skips the daily step.
	 */
	private static void updateImpl(final List<MeasuredDailyActivity> dailyActivityList,
	                               final List<SleepEvent> existingSleepEvents,
	                               @NonNull final List<SleepEvent> addedEvents,
	                               final List<SleepEvent> deletedEvents,
	                               @NonNull final ActivitySystemParameters parameters,
	                               @NonNull final ActivityDatabase database,
	                               final ProcessingCallback callback)
	{
		List<ActivityDataObject> updateList = new ArrayList<>();

		if (deletedEvents != null) {
			for (SleepEvent se : deletedEvents) {
				// checked for deleted event in the existing set, mark for deletion
				SleepEvent existingEvent = findMatchingEvent(existingSleepEvents, se);
				if (existingEvent != null) {
					// Taking it out of the existing list keeps its time out of the recompute, even
					// when no deleted flag is written below.
					existingSleepEvents.remove(existingEvent);
					// check if same item is on added list
					if (findMatchingEvent(addedEvents, existingEvent) == null) {
						Timber.i("-- deleting event: " + existingEvent.getGlobalId());
						// An event already flagged deleted is not written again.
						if (!existingEvent.isDeleted()) {
							updateList.add(new SleepEvent.Builder(existingEvent)
									.setIsDeleted(true)
									.buildFromCopy());
						}
					}
				} else {
					Timber.e("Sleep event to be deleted not found in existing list: " + se);
				}
			}
		}

		// add any data in the addedEvents list
		updateList.addAll(addedEvents);

		// indiscriminately clear out any deleted sleep events marked from the existing events list
		// so that they don't get counted.
		Iterator<SleepEvent> existingIterator = existingSleepEvents.iterator();
		while (existingIterator.hasNext()) {
			if (existingIterator.next().isDeleted()) {
				existingIterator.remove();
			}
		}

		if (dailyActivityList != null) {
			for (MeasuredDailyActivity daily : dailyActivityList) {
				long dayStartTime = daily.getActivityDate().getLocalMidnight();
				long dayEndTime = dayStartTime + DateUtils.DAY_IN_MILLIS;

				// Added events must not also remain in existingSleepEvents, either pruned
				// beforehand or listed in deletedEvents. Otherwise both copies are summed.
				SleepTime totalTime = sumSleepTime(dayStartTime, dayEndTime, existingSleepEvents,
						parameters).add(
						sumSleepTime(dayStartTime, dayEndTime, addedEvents, parameters));

				// The recomputed sleep time replaces whatever the record carried, including a
				// freshly arrived record's own value. Every given day is rewritten, changed or
				// not.
				updateList.add(new MeasuredDailyActivity.Builder(daily).setSleepTime(totalTime).build());
			}
		}

		Timber.i("writing to db:");
		for (ActivityDataObject ado : updateList) {
			Timber.i("ADO: " + ado);
		}

		final ActivityDataObjectWriter writer = new ActivityDataObjectWriter(database, null);
		writer.start(updateList, new ActivityDataObjectWriter.Callback() {
			@Override
			public void onCompleted(int numObjectsWritten) {
				Timber.i("update objects written, num=" + numObjectsWritten);
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onFailure(String message, int type) {
				reportFailure("Writing revised data", message, type, callback);
			}
		});
	}

	/**
	 * Revise the activity and sleep data based on new data that has arrived.
	 *
	 * @param database The database to read and write data
	 * @param newSleepEvents A List of new sleep events to insert.
	 * @param newDailyActivities A List of new daily activity records to insert.
	 * @param parameters The system parameters.
	 *
	 */
	static boolean updateActivityAndSleepData(@NonNull final ActivityDatabase database,
	                                          @NonNull final List<SleepEvent> newSleepEvents,
	                                          @NonNull final List<MeasuredDailyActivity> newDailyActivities,
	                                          @NonNull final ActivitySystemParameters parameters,
	                                          final ProcessingCallback callback)
	{
		boolean result;
		// With both lists empty this returns false and the callback is never called.
		if (newSleepEvents.size() == 0 && newDailyActivities.size() == 0) {
			result = false;
		} else {
			long offsetMillis = -parameters.getSleepDayOffsetHrs() * DateUtils.HOUR_IN_MILLIS;

			// get the range of dates that are affected by the changes in the input data
			DateRange inputSleepDateRange = computeReviseDateRange(newSleepEvents, null, offsetMillis);
			DateRange inputActivityDateRange = computeReviseDateRange(newDailyActivities);

			final DateRange netDateRange;
			if (inputActivityDateRange != null) {
				// The net range is the union of the dates of the new daily records and of the new
				// sleep events.
				netDateRange = inputActivityDateRange.include(inputSleepDateRange);
			} else {
				netDateRange = inputSleepDateRange;
			}

			if (netDateRange != null && !netDateRange.isNull()) {
				Timber.i("Activity date range: " + inputActivityDateRange +
						" sleep range: " + inputSleepDateRange +
						" net date range: " + netDateRange);

				// If there are no new daily records, the not-both-empty check guarantees
				// newSleepEvents has an element here.
				final String deviceId = (newDailyActivities.size() > 0) ? newDailyActivities.get(0).getDeviceId() : newSleepEvents.get(0).getDeviceId();

				TimeZone timeZone = TimeZone.getDefault();

				// get sleep events within the effected date range that overlap 'newSleepEvents'
				TimeRange eventExaminationRange = TimeRange.createRange(
						CanonicalTime.createInstance(
								netDateRange.getStartdate().getPrev().getLocalMidnight(), timeZone)
								.addOffset(-offsetMillis),
						CanonicalTime.createInstance(
								netDateRange.getEnddate().getNext().getLocalMidnight(), timeZone)
								.addOffset(-offsetMillis));

				database.getSleepEvents(eventExaminationRange.getStartTime(), eventExaminationRange.getEndTime(), true,
						new ActivityDatabase.SleepEventCallback() {
					@Override
					public void onFailure(String message, int type) {
						reportFailure("Reading existing events", message, type, callback);
					}

					@Override
					public void onSuccess(List<SleepEvent> existingSleepEvents) {
						Timber.i("-- found existing sleep events, num=" + existingSleepEvents.size());

						// no need to update 'existing' sleep events, only new events, so
						// trim out any new events that match existing events.
						Iterator<SleepEvent> newSleepIterator = newSleepEvents.iterator();
						// New events whose global id already exists are dropped from the caller's
						// list. updateImpl then adds only genuinely new sleep time.
						while (newSleepIterator.hasNext()) {
							SleepEvent newSleep = newSleepIterator.next();
							SleepEvent existing = findMatchingEvent(existingSleepEvents, newSleep);
							if (existing != null) {
								newSleepIterator.remove();
							}
						}

						// need to get the new revised date range based on which sleep events remain.
						DateRange prunedSleepDateRange = computeReviseDateRange(newSleepEvents, null, offsetMillis);

						// get the daily activity records that we will need to update
						database.getMeasuredDailyActivity(deviceId,
								netDateRange.getStartdate(),
								netDateRange.getEnddate(),
								new ActivityDatabase.MeasuredDailyActivityCallback() {
							@Override
							public void onFailure(String message, int type) {
								reportFailure("Reading existing daily activity records", message, type, callback);
							}

							@Override
							public void onSuccess(List<MeasuredDailyActivity> existingDays) {
								// find the set of *updated* existing days from the input days
								// and the existing days.
								List<MeasuredDailyActivity> daysToUpdate = new ArrayList<>();

								// compute list of daily records to update
								for (CanonicalDate date = netDateRange.getStartdate();
									 date != null && netDateRange.contains(date);
									 date = date.getNext()) {

									// For each date in the net range: a new record with no stored
									// day is written; a new record differing from the stored day
									// is written; otherwise the stored day is rewritten only if
									// remaining new sleep falls on that date. A stored day with no
									// change is left alone.
									MeasuredDailyActivity existingDay = findDay(existingDays, date);
									MeasuredDailyActivity newDay = findDay(newDailyActivities, date);

									if (existingDay == null) {
										// add new days that have no existing record
										if (newDay != null) {
											daysToUpdate.add(newDay);
										}
									} else if (newDay != null && !activityDataMatches(newDay, existingDay)) {
										// if new data doesn't match existing, then add it
										daysToUpdate.add(newDay);
									} else if (prunedSleepDateRange != null && prunedSleepDateRange.contains(date)) {
										// add the existing day if its date lies within the range of
										// the remaining new sleep events, so its sleep time gets recomputed.
										daysToUpdate.add(existingDay);
									}
								}

								// deletedEvents is null because this path never deletes events.
								updateImpl(daysToUpdate, existingSleepEvents, newSleepEvents, null,
										parameters, database, callback);
							}
						});
					}
				});
				result = true;
			} else {
				Timber.e("Net date range is null, nothing to update.");
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns the first record dated date. A null list yields null.
	 */
	@Nullable
	private static MeasuredDailyActivity findDay(List<MeasuredDailyActivity> dailies,
	                                             @NonNull CanonicalDate date)
	{
		if (dailies != null) {
			for (MeasuredDailyActivity activity : dailies) {
				if (activity.getActivityDate().equals(date)) {
					return activity;
				}
			}
		}
		return null;
	}

	/**
	 * Null when both lists are null or empty. Otherwise it covers the dates of the earliest start
	 * and the latest end after the day offset is applied.
	 */
	@Nullable
	private static DateRange computeReviseDateRange(List<SleepEvent> addedEvents,
	                                                List<SleepEvent> deletedEvents,
	                                                long offsetMillis)
	{
		// compute the range of revised data from the added and deleted event lists.
		DateRange reviseDateRange = null;
		TimeRange reviseTimeRange = findEventTimeRange(addedEvents, null);
		reviseTimeRange = findEventTimeRange(deletedEvents, reviseTimeRange);
		Timber.i("event revise time range=" + reviseTimeRange);
		if (reviseTimeRange != null) {
			Timber.i("offsetMillis=" + offsetMillis);
			reviseDateRange = DateRange.createRange(
					reviseTimeRange.getStartTime().addOffset(offsetMillis).getDate(),
					reviseTimeRange.getEndTime().addOffset(offsetMillis).getDate());
		}
		return reviseDateRange;
	}

	/**
	 * Computes the range of activity dates spanned by the records in 'dailyActivities'.
	 * @param dailyActivities The list of daily activity records.
	 *
	 * @return The DateRange of days spanned by the records, or null if the input list is null or empty.
	 */
	private static DateRange computeReviseDateRange(List<MeasuredDailyActivity> dailyActivities)
	{
		// Walks the records for the earliest and latest activity dates. Their order in the list
		// does not matter.
		DateRange dateRange;
		if (dailyActivities == null || dailyActivities.size() == 0) {
			dateRange = null;
		} else {
			CanonicalDate earliest = null, latest = null;
			for (MeasuredDailyActivity mda : dailyActivities) {
				if (earliest == null || earliest.compareTo(mda.getActivityDate()) > 0) {
					earliest = mda.getActivityDate();
				}
				if (latest == null || latest.compareTo(mda.getActivityDate()) < 0) {
					latest = mda.getActivityDate();
				}
			}
			dateRange = DateRange.createRange(earliest, latest);
		}
		return dateRange;
	}

	/**
	 * Search method to locate a matching SleepEvent instance in the input list 'events'.
	 * The search is based on a simple identical global id matching, no comparisons on values
	 * are performed.
	 *
	 * @param events A list of SleepEvent instances to compare.
	 * @param queryEvent The SleepEvent to compare in the 'events' list.
	 *
	 * @return The matching SleepEvent instance if located, null otherwise.
	 */
	private static SleepEvent findMatchingEvent(List<SleepEvent> events,
	                                            @NonNull SleepEvent queryEvent) {
		// The events list must be non-null and each event's global id non-null. A null query id
		// matches nothing.
		String id = queryEvent.getGlobalId();
		for (SleepEvent event : events) {
			if (event.getGlobalId().equals(id)) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Compare the input MeasuredDailyActivity object against the input list 'dailies' for a matching date.
	 * If an entry exists with a matching date then the entry is returned, else null.
	 * @param dailies  Input list to search.
	 * @param queryDay Daily activity record to search for.
	 * @return Matching entry if found, otherwise null.
	 */
	@Nullable
	private static MeasuredDailyActivity findMatchingDay(List<MeasuredDailyActivity> dailies,
	                                                     @NonNull MeasuredDailyActivity queryDay)
	{
		// Unlike findDay, dailies must be non-null here.
		for (MeasuredDailyActivity daily : dailies) {
			if (queryDay.getActivityDate().equals(daily.getActivityDate())) {
				return daily;
			}
		}
		return null;
	}

	private static void reportFailure(String debugMessage, String responseMessage, int code,
	                                  ProcessingCallback callback)
	{
		// The response message and code reach the callback unchanged. debugMessage only goes to
		// the log.
		Timber.e("Error when " + debugMessage + " msg=" + responseMessage);
		if (callback != null) {
			callback.onFailure(responseMessage, code);
		}
	}

	/**
	 * Spans the earliest start to the latest end, gaps included. Example: events 22:00–06:00 and
	 * 13:00–14:00 the next day give 22:00–14:00. Null or empty input returns initialRange as is,
	 * which may be null.
	 */
	private static TimeRange findEventTimeRange(@Nullable Collection<SleepEvent> sleepEvents,
	                                            TimeRange initialRange)
	{
		// returns the total range of the combined events and the initial range
		if (sleepEvents == null || sleepEvents.size() == 0) {
			return initialRange;
		} else {
			CanonicalTime earliest, latest;
			earliest = initialRange != null ? initialRange.getStartTime() : null;
			latest = initialRange != null ? initialRange.getEndTime() : null;
			for (SleepEvent se : sleepEvents) {
				if (earliest == null || earliest.compareTo(se.getStartTime()) > 0) {
					earliest = se.getStartTime();
				}
				if (latest == null || latest.compareTo(se.getEndTime()) < 0) {
					latest = se.getEndTime();
				}
			}
			return TimeRange.createRange(earliest, latest);
		}
	}

	/**
	 * startTime and endTime are a day's local-midnight bounds before the sleep-day offset. Returns
	 * asleep time (DEEP plus LIGHT) and total event time.
	 */
	public static SleepTime sumSleepTime(long startTime, long endTime,
	                                      List<SleepEvent> events,
	                                      ActivitySystemParameters parameters) {
		double totalSleepTime = 0;
		double totalTime = 0;
		// The day window moves forward by the offset, matching the backward shift used when dating
		// events. With 6 h, the 4th covers 06:00 on the 4th to 06:00 on the 5th.
		long offset = parameters.getSleepDayOffsetHrs() * DateUtils.HOUR_IN_MILLIS;
		long localStartTime = startTime + offset;
		long localEndTime = endTime + offset;
		for (SleepEvent se : events) {
			// Flagged-deleted events never count. The strict comparisons exclude an event that
			// only touches a window edge.
			if (!se.isDeleted() &&
					se.getStartTime().getTime() < localEndTime &&
					se.getEndTime().getTime() > localStartTime) {
				double percentIncluded = 0;
				// A sum mode other than these three leaves percentIncluded at 0, so the event adds
				// nothing.
				switch (parameters.getSleepSumMode()) {
					case START: {
						long evtStart = se.getStartTime().getTime();
						// The whole event goes to the day holding its start. Since the overlap
						// test needs start < localEndTime, it is never counted twice.
						if (evtStart >= localStartTime && evtStart <= localEndTime) {
							percentIncluded = 1;
						}

						break;
					}
					case END: {
						long evtEnd = se.getEndTime().getTime();
						// The whole event goes to the day holding its end. An end exactly on the
						// boundary belongs to the earlier day only.
						if (evtEnd >= localStartTime && evtEnd <= localEndTime) {
							percentIncluded = 1;
						}

						break;
					}
					case SPLIT: {
						// fraction of the event that lies within the day
						if (se.getStartTime().getTime() >= localStartTime) {
							if (se.getEndTime().getTime() <= localEndTime) {
								percentIncluded = 1;
							} else {
								percentIncluded = (localEndTime - se.getStartTime().getTime()) /
										(double) (se.getEndTime().getTime() - se.getStartTime().getTime());
							}
						} else {
							if (se.getEndTime().getTime() >= localEndTime) {
								// The event covers the whole window, so only the window's length
								// counts.
								percentIncluded = (localEndTime - localStartTime) /
										(double) (se.getEndTime().getTime() - se.getStartTime().getTime());
							} else {
								percentIncluded = (se.getEndTime().getTime() - localStartTime) /
										(double) (se.getEndTime().getTime() - se.getStartTime().getTime());
							}
						}
						break;
					}
				}

				// DEEP is scaled without rounding. LIGHT is scaled and rounded on its own, then
				// the sum is rounded again.
				double eventSleepTime = se.getIntensityDuration(SleepIntensity.DEEP) * percentIncluded +
						SleepMath.roundSleepTime(se.getIntensityDuration(SleepIntensity.LIGHT) * percentIncluded);
				totalSleepTime += SleepMath.roundSleepTime(eventSleepTime);
				totalTime += SleepMath.roundSleepTime(se.getDuration() * percentIncluded);
			}
		}
		return new SleepTime(totalSleepTime, totalTime);
	}

	/**
	 * Compare method for two ActivityDataRecord instances.
	 * If any dimension differs in value, then the method returns false.
	 * Null pointer arguments always yield 'false'.
	 *
	 * @param first The first record to compare.
	 * @param second The second record to compare.
	 * @return true if all 4 dimension values match as reported by the 'dimension' accessor.
	 */
	private static boolean activityDataMatches(ActivityDataRecord first, ActivityDataRecord second) {
		boolean matches = false;
		if (first != null && second != null) {
			matches = true; // set to true before comparisons
			// Only the first four ActivityDimension constants in declaration order are compared.
			// Reordering that enum changes what counts as a match.
			for (int i = 0; i < 4; i++) {
				ActivityDimension dim = ActivityDimension.values()[i];
				if (first.getDimension(dim) != second.getDimension(dim)) {
					matches = false;
					break;
				}
			}
		}
		return matches;
	}
}
