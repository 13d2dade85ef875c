package com.belretec.activity.comm.m372.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;
import android.util.SparseArray;

import com.belretec.activity.data.ActivityDataObjectWriter;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Converts the old m372 data base scheme to the new one.
 *
 * To use this class, create a new instance and use {@link #convertDatabase(LoadingCallback)}.
 *
 * Use {@link #legacyDatabaseExists(Context)} to determine if the old data base legacy preferences exist and need
 * migration.
 */
public class PreRev38m372DatabaseConverter {
    /** Logging tag */
    private final static String LOG_TAG = PreRev38m372DatabaseConverter.class.getSimpleName();

    /** Key for the preferences that stores the legacy data base */
    private final static String KEY_SHARED_PREFERENCES_FILE_master = "M372_ACTIVITY_DATABASE";
    /** Key for the preferences that stores the legacy data base */
    private final static String KEY_SHARED_PREFERENCES_FILE_record = "M372_ACTIVITY_DATA";
    /** Key for the value in the shared preferences that store if there is an old data base */
    private final static String KEY_ACTIVITY_DATA_ARRAY_LIST_SIZE = "ACTIVITY_DATA_ARRAY_LIST_SIZE";
    /** Key for timestamp information */
    private final static String KEY_TIMESTAMP = "TIMESTAMP";
    /** Key for "stored" information */
    private final static String KEY_STORED = "STORED";
    /** Key for steps information */
    private final static String KEY_STEPS = "STEPS";
    /** Key for distance information */
    private final static String KEY_DISTANCE = "DISTANCE";
    /** Key for calories information */
    private final static String KEY_CALORIES = "CALORIES";

    /** The canonical date of the first valid date */
    private final static CanonicalDate FIRST_VALID_DATA_DATE = CanonicalDate.fromUSShort("4/1/15");

    /** Nominal number of callbacks for progress updates */
    private final static int NOMINAL_NUMBER_CALLBACKS = 20;
    /** Minimum number of records between callbacks */
    private final static int MINIMUM_RECORDS_BETWEEN_CALLBACKS = 5;

    /** Application context */
    private final Context _context;
    /** Object store to write records to */
    private final ActivityDatabase _target;
    /** The date we are migrating the data as of (used to throw away records dated in the future) */
    private final CanonicalDate _conversionDate;
    /** The device ID for this watch */
    private final WatchID _watchID;

    /**
     * Callback used to report on the progress of loading the persisted data
     */
    public interface LoadingCallback {
        /**
         * Called whenever the progress bar is updated.
         *
         * @param recordsLoaded    records loaded so far
         * @param recordsToLoad    total number of records to load
         * @param messageTextResId text to update the associated message with
         */
        void onLoadingProgress(int recordsLoaded, int recordsToLoad, final @StringRes int messageTextResId);

        /**
         * Called after everything has been loaded.
         *
         * @param totalRecords total number of records that were written to the object store
         */
        void onLoadingCompleted(int totalRecords);

        /**
         * Called if something went wrong initializing the object store.  This doesn't indicate the data was lost, it
         * simply means a new record could not be created for some reason, and there is a valid error message and
         * code to this effect.
         *
         * @param errorMsg  error message
         * @param errorCode error code
         */
        void onLoadingFailed(String errorMsg, int errorCode);
    }

    /**
     * Determine if the legacy database exists (i.e., we can find a positive value for the
     * {@link #KEY_ACTIVITY_DATA_ARRAY_LIST_SIZE} preference, and thus it exists and can be migrated.
     *
     * @param context app context
     * @return true if old legacy data base exists, false otherwise
     */
    public static boolean legacyDatabaseExists(@NonNull Context context) {
        // Both a missing preference (-1) and a stored count of zero mean there is nothing to
        // migrate.
        return getOldArraySizeValue(context) > 0;
    }

    /**
     * Instantiates a new instance of the converter.
     *
     * @param context  app context
     * @param watchID  the device ID of the watch.  The data extracted from this database doesn't preserve this
     *                 in a standard way that this migrator class can obtain without sending bt messages, which we
     *                 should not do inside of this class, so the device ID must be passed in if migration will occur.
     * @param database object store to write the legacy data into
     */
    public PreRev38m372DatabaseConverter(@NonNull Context context, @NonNull WatchID watchID, @NonNull ActivityDatabase database) {
        _context = context;
        _target = database;
        // The cut-off date is fixed once here, so a converter kept alive past midnight still
        // rejects records dated the new day.
        _conversionDate = CanonicalDate.fromToday();
        _watchID = watchID;
    }

    /**
     * Convert and migrate the database.
     *
     * @param callback receives callbacks as the conversion progresses
     */
    public void convertDatabase(@Nullable final LoadingCallback callback) {
        // A count of zero or less, including the -1 returned when the preference is absent, skips
        // everything and fires no callback at all.
        final int oldArraySize = getOldArraySizeValue(_context);

        if (oldArraySize > 0) {

            Log.d(LOG_TAG, "Beginning database conversion---");

            final SharedPreferences recordPrefs =
                    _context.getSharedPreferences(KEY_SHARED_PREFERENCES_FILE_record, Context.MODE_PRIVATE);

            // first, build a sparse array of the old activity records so we can iterate through it and sort out
            // duplicates---two entries for the same day.  we know the number of records might be erroneously
            // low, but it is not worth the CPU to run this twice just to get a count.

            final int recsToSearchFor = oldArraySize + 8;
            // The scan covers eight slots past the stored count to catch records beyond a size
            // that is too low. With a callback, progress is reported every max(total / 20, 5)
            // slots; for example, 192 stored gives 200 slots and a report every 10. Without a
            // callback the interval is larger than the loop, so it never fires.
            final int progressUpdateAt =
                    callback == null ? recsToSearchFor + 1 : Math.max(recsToSearchFor / NOMINAL_NUMBER_CALLBACKS, MINIMUM_RECORDS_BETWEEN_CALLBACKS);
            // Keying by the encoded activity date collapses every day to one entry. The size given
            // is only an initial capacity.
            final SparseArray<MeasuredDailyActivity> recSparseArray = new SparseArray<>(recsToSearchFor);

            int numOldRecordsFound = 0;

            for (int recNum = 0; recNum < recsToSearchFor; recNum++) {
                final MeasuredDailyActivity rec = readOldActivityRecord(recordPrefs, recNum);
                if (rec != null) {
                    numOldRecordsFound += 1;
                    // When a day appears twice, the stored entry is replaced only if the new one
                    // is better. On a tie the record read first stays.
                    int existingIndex = recSparseArray.indexOfKey(rec.getActivityDate().getEncodedInt());
                    if (existingIndex >= 0) {
                        if (isBetter(rec, recSparseArray.valueAt(existingIndex))) {
                            recSparseArray.setValueAt(existingIndex, rec);
                        }
                    } else {
                        // append also accepts keys lower than existing ones, so records need not
                        // arrive in date order.
                        recSparseArray.append(rec.getActivityDate().getEncodedInt(), rec);
                    }
                }

                // This fires on the last slot of each interval. The reported count is the
                // zero-based slot index, and the string resource is always 0.
                if (recNum % progressUpdateAt == (progressUpdateAt - 1)) {
                    reportProgress(callback, recNum, recsToSearchFor, 0);
                }
            }

            Log.d(LOG_TAG, "old db read, oldArraySize=" + oldArraySize + "  actually found="
                    + numOldRecordsFound + " new records created=" + recSparseArray.size());


            // finally, write the translated objects to the new ActivityDatabase

            final List<ActivityDataObject> translatedRecs = new ArrayList<>();
            // SparseArray iterates in ascending key order, so the writer receives records sorted
            // by encoded date, one per day.
            for (int i = 0; i < recSparseArray.size(); i++) {
                translatedRecs.add(recSparseArray.valueAt(i));
            }

            // Completion reports the writer's count, which can be lower than the number of records
            // found because duplicate days were merged.
            final ActivityDataObjectWriter writer = new ActivityDataObjectWriter(_target, null);

            writer.start(translatedRecs, new ActivityDataObjectWriter.Callback() {
                @Override
                public void onCompleted(int numObjectsWritten) {
                    if (callback != null) {
                        callback.onLoadingCompleted(numObjectsWritten);
                    }
                }

                @Override
                public void onFailure(String message, int code) {
                    Log.e(LOG_TAG, "Error writing translated daily records, msg=" + message);
                    if (callback != null) {
                        callback.onLoadingFailed(message, code);
                    }
                }
            });
        }
    }

    /**
     * Return true if the new record has more data than the old one.  This is used to prefer the better of two rec
     * objects for the same activity date.  Error logs (in production mode!) if the input records dates do not match.
     * The new record is considered better if it has more steps; otherwise if it has more energy; otherwise if it has
     * more distance.
     *
     * @param newRec new objects
     * @param oldRec old objects
     * @return true if and only if the newRec objects carries more data than the old one
     */
    private boolean isBetter(final @NonNull MeasuredDailyActivity newRec, @NonNull final MeasuredDailyActivity oldRec) {
        // Each field is checked only when the one before it is not greater. The new record wins on
        // any of them, even if it loses on an earlier field. For example, old 5000 steps / 200
        // energy versus new 4000 steps / 250 energy keeps the new one. Mismatched dates or full
        // ties return false.
        boolean result = false;

        if (newRec != null) {
            if (!newRec.getActivityDate().equals(oldRec.getActivityDate())) {
                Log.e(LOG_TAG, "Two records with different dates passed to isBetter");
            } else if (newRec.getSteps() > oldRec.getSteps()) {
                result = true;
            } else if (newRec.getEnergy() > oldRec.getEnergy()) {
                result = true;
            } else if (newRec.getDistance() > oldRec.getDistance()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Reports progress to io ops.  This is passed to the registered data management callback if it exists.
     *
     * @param callback         callback used to report progress
     * @param progress         progress so far
     * @param total            total progress
     * @param stringId         resource ID of the string to report
     */
    private void reportProgress(@Nullable LoadingCallback callback, int progress, int total, @StringRes int stringId) {
        // Every progress update is logged, even when there is no callback.
        Log.i(LOG_TAG, "-- progress " + progress + " out of " + total);
        if (callback != null) {
            callback.onLoadingProgress(progress, total, stringId);
        }
    }

    /**
     * Gets the number of records in the old activity data base, or -1 if the preference holding it does not exist.
     *
     * @param parent must be a non-null context
     * @return number of records in the old data base, or -1 if there is none.
     */
    private static int getOldArraySizeValue(@NonNull Context parent) {
        final SharedPreferences activityDBPrefs = parent.getSharedPreferences(KEY_SHARED_PREFERENCES_FILE_master, Context.MODE_PRIVATE);
        // -1 stands for a missing preference, which callers treat the same as an empty database.
        return activityDBPrefs.getInt(KEY_ACTIVITY_DATA_ARRAY_LIST_SIZE, -1);
    }

    /**
     * Gets the activity record from preferences along with the date of the record, if there is a record for the given
     * index of zero or more.  Returns null if the timestamp of the preference at the given index is out of range.
     *
     * @param prefs       Shared Preferences
     * @param recordIndex index (array number) from 0 to array size - 1 depending on how many records you want.
     * @return a new instance of MeasuredDailyActivity with the date and information from the specified record, or null if this cannot be read
     */
    private MeasuredDailyActivity readOldActivityRecord(final SharedPreferences prefs, final int recordIndex) {
        // Keys are the field name plus the slot index, e.g. "TIMESTAMP12". A missing or zero
        // timestamp marks an empty slot and yields null.
        final long timeStamp = prefs.getLong(KEY_TIMESTAMP + recordIndex, 0);

        MeasuredDailyActivity result = null;

        if (timeStamp != 0) {
            // skip records dated before the first valid date or after today

            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeStamp);
            // The day is taken in the device's current default time zone, so the same stored
            // timestamp can fall on different dates after a zone change.
            final CanonicalDate cd = CanonicalDate.fromDefaultLocal(timeStamp);

            // Both bounds are inclusive: records dated on the first valid date or on the
            // conversion date are kept.
            if ((cd.compareTo(FIRST_VALID_DATA_DATE) >= 0) && (cd.compareTo(_conversionDate) <= 0)) {
                Log.d(LOG_TAG, "CD: " + cd + "  Y=" + cal.get(Calendar.YEAR) + " M=" +
                        (cal.get(Calendar.MONTH) + 1) + " D=" + cal.get(Calendar.DAY_OF_MONTH) + "  DofY=" + cal.get(Calendar.DAY_OF_YEAR));

                // Only bit 0 of the STORED flag decides whether the slot is imported; other bits
                // are ignored. A missing flag reads as 0 and the record is dropped.
                final boolean storedToSavedStep = (prefs.getInt(KEY_STORED + recordIndex, 0) & 0x01) == 0x01;

                if (!storedToSavedStep) {
                    result = null;
                } else {
                    // Stored distance is divided by 100 and calories by 10. For example, 152
                    // becomes 1.52 and 4315 becomes 431.5. The date and start time both come from
                    // the same timestamp in the default zone.
                    result = new MeasuredDailyActivity.Builder(false)
                            .setActivityDate(CanonicalDate.fromDefaultLocal(timeStamp))
                            .setStartTime(CanonicalTime.createInstance(timeStamp, TimeZone.getDefault()))
                            .setDimension(ActivityDimension.STEPS, prefs.getInt(KEY_STEPS + recordIndex, 0))
                            .setDimension(ActivityDimension.DISTANCE, prefs.getFloat(KEY_DISTANCE + recordIndex, 0) / 100.0f)
                            .setDimension(ActivityDimension.ENERGY, prefs.getFloat(KEY_CALORIES + recordIndex, 0) / 10.0f)
                            .setWatchDeviceID(_watchID.getDeviceId())
                            .build();
                }
            } else {
                Log.d(LOG_TAG, "invalid date found in old prefs data time stamp: " + cd);
                result = null;
            }
        }

        return result;
    }
}
