/*
 * Stores and reads activity data objects in a local SQLite database and hands every result back
 * asynchronously. Each database task is posted to one dedicated worker thread as a WorkerRunnable,
 * which runs it while holding _monitor, so tasks run one at a time in posting order. Results and
 * failures are normally passed to callbacks through postToMainThread. connect() must finish
 * opening the shared _db before any other task can use it, and disconnect() queues a task that
 * closes it and sets it back to null. Queries are built from DbStructure specs by SqlStmtHelper,
 * and rows are decoded through each spec's transformer. Export writes every table as a CSV entry
 * in a zip file and adds a metadata entry that holds a SHA-256 hash of all the CSV bytes.
 */
package com.belretec.activity.data.store.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import com.belretec.activity.R;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDataObjectWriter;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseMetadata;
import com.belretec.activity.data.BaseActivityDatabase;
import com.belretec.activity.data.DataRange;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.UserCredentials;
import com.belretec.activity.data.filters.DataObjectFilter;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.ActivitySummary;
import com.belretec.activity.data.objects.DailyActigraphyData;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.utilities.JsonHelper;
import com.belretec.utility.io.FileUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

/**
 * Implements the {@link ActivityDatabase} interface on SQLite
 */
@Keep
public class SqlActivityDatabase extends BaseActivityDatabase {

    /**
     * Text written into an exported CSV cell for a SQL NULL, and also for any storage class the
     * export switch does not handle, such as a BLOB, so that such cells carry no value between
     * their delimiters.
     */
    private static final String NULL_FILE_VALUE = "";

    /**
     * Digest algorithm for the export. Every CSV byte written, covering each table's header and
     * rows in table order, goes into one SHA-256 digest, and its Base64 form is stored in the
     * metadata entry.
     */
    private static final String EXPORT_HASH_ALOGORITHM = "SHA-256";

    /**
     * Appended to each table name to form its zip entry name, so a table named T is exported as
     * the entry T.csv.
     */
    private static final String TABLE_FILE_EXT = ".csv";

    /**
     * Character set used to encode *.csv files in the exported zipfile.
     */
    private static final String EXPORT_CHARSET_NAME = "UTF-8";

    /**
     * Separates columns in both the header line and each record. String cells are wrapped in
     * double quotes, so commas inside them stay within one field.
     */
    private static final String VALUE_DELIMITER = ",";

    /**
     * Line separator used in *.csv file for exported database.  Note that the "unix" line separator
     * is used regardless of the conventions of the underlying OS.
     */
    private static final String LINE_TERMINATOR = "\n";

    /**
     * Factory method
     */
    public static SqlActivityDatabase newInstance(Context ctx) {
        // Each call creates a separate instance, and each instance starts its own worker thread
        // and keeps its own connection state.
        return new SqlActivityDatabase(ctx);
    }


    /**
     * Open connection, or null while disconnected. It is assigned and cleared only inside tasks on
     * the worker thread, while connect(), isConnected(), getUserLoginId() and getProviderInfo()
     * read it directly on the calling thread.
     */
    private SQLiteDatabase _db;

    /*
     * These variables require synchronized access via the _monitor.
     */
    private final Object _monitor = new Object();
    /**
     * True from the moment connect() schedules an open until that open task finishes. A second
     * connect() that arrives in between returns at once, without scheduling another open and
     * without calling its own callback.
     */
    private boolean _openPending = false;
    /**
     * User name decoded from the credentials given to connect(). getUserLoginId() returns it only
     * while a connection exists.
     */
    private String _userName;

    /**
     * Handler for the single worker thread. Tasks posted here run one after another in posting
     * order, so database operations execute in the order they were requested.
     */
    private final Handler _workerHandler;

    /**
     * Private constructor; instances are created via newInstance().
     */
    private SqlActivityDatabase(Context ctx) {
        super(ctx);
        // The thread has to be started before getLooper() is called, because getLooper() waits for
        // the looper of a running thread.
        HandlerThread workerThread = new HandlerThread("SQL_WORKER");
        workerThread.start();
        _workerHandler = new Handler(workerThread.getLooper());
    }


    @Override
    public void connect(@NonNull String userCredentials, @NonNull final ConnectionCallback callback) {
        // An existing connection is still reported through a posted Runnable, so in this branch
        // onConnected() arrives after connect() has returned, never during the call.
        if (_db != null) {
            // Already connected.
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onConnected();
                }
            });
        } else {
            synchronized (_monitor) {
                // Returns without calling this callback. Only the callback given to the connect()
                // that scheduled the pending open is notified.
                if (_openPending) return;   // an Open already in progress
                // The user name is stored before the open is scheduled. OpenHelper is built from
                // the context alone, so the name plays no part in which database is opened here.
                _userName = UserCredentials.createFromEncoded(userCredentials)
                        .getUserName().toString();

                /*
                 * This is the first time opening the database.
                 */
                _openPending = true;
                // Because the open runs as a worker task under _monitor, any task posted after it
                // finds _db already assigned.
                postToWorkerThread(new WorkerRunnable() {
                    @Override
                    public void runSynchronized() {
                        OpenHelper openHelper = new OpenHelper(getContext());
                        _db = openHelper.getWritableDatabase();
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onConnected();
                            }
                        });

                        // Reset inside the same synchronized task that set _db. This lets a later
                        // connect(), for example one made after disconnect(), schedule a new open.
                        _openPending = false;
                    }
                });
            }
        }
    }

    /**
     * Calls back synchronously on the calling thread. Most other callbacks in this class are
     * posted to the main thread instead.
     */
    @Override
    public void createUser(@NonNull String userCredentials, @NonNull CreateUserCallback callback) {
        /* This is a no-op */
        callback.onUserCreated();
    }

    @Override
    public boolean isConnected() {
        // Reads _db without taking _monitor, so the answer can lag behind a queued connect() or
        // disconnect() task.
        return _db != null;
    }

    /**
     * @param userCredentials - ignored
     */
    @Override
    public boolean isConnected(String userCredentials) {
        return isConnected();
    }


    @Override
    public void disconnect() {
        // The close is queued behind every earlier worker task, so operations already posted still
        // run against the open database. Tasks posted after this one see _db as null.
        _workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Takes _monitor itself because this task is a plain Runnable rather than a
                // WorkerRunnable.
                synchronized (_monitor) {
                    if ( _db != null) {
                        _db.close();
                        _db = null;
                    }
                }
            }
        });
    }


    @Override
    public boolean requiresAuthentication() {
        return false;
    }

    @Override
    public String getUserLoginId() {
        // Returns a placeholder instead of the stored name whenever no connection is open, even if
        // _userName still holds a name from an earlier connect().
        return (_db == null? "[null]" : _userName);
    }

    @Override
    public String getProviderInfo() {
        // Reads the schema version of the open database. _db is dereferenced without a check, so
        // this must only be called while connected.
        return "SQLite V:" + _db.getVersion();
    }

    @Override
    public void deleteData(@NonNull final DeleteExtent extent, final DeleteDataCallback callback) {
        // Each extent reports its result through the callback. Only the ACTIVITY branch checks the
        // callback for null, and the other branches invoke it unconditionally.
        switch (extent) {
            case NONE: {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataDeleted(DeleteExtent.NONE);
                    }
                });

                break;
            }

            // Removes every row from each table whose type DbStructure lists under the ACTIVITY or
            // ADMIN category, issuing one statement per table on the worker thread.
            case ACTIVITY:
                postToWorkerThread(new WorkerRunnable() {
                    @Override
                    void runSynchronized() {
                        /*
                         * Delete all activity and Admin data.
                         */
                        ArrayList<Class<? extends ActivityDataObject>> deleteList = new ArrayList<>();
                        // The ACTIVITY types are added first and the ADMIN types after them, and
                        // the tables are cleared in that order.
                        deleteList.addAll(DbStructure.getAvailableTypes(DbStructure.DataCategory.ACTIVITY));
                        deleteList.addAll(DbStructure.getAvailableTypes(DbStructure.DataCategory.ADMIN));

                        for (Class<? extends ActivityDataObject> t : deleteList) {
                            DbStructure.DbObjectSpec spec = DbStructure.getObjectSpec(t);
                            // A type that has no spec is skipped without logging.
                            if (spec != null) {
                                String deleteSql = SqlStmtHelper.buildDeleteAllStatement(spec);
                                // A failure on one table is logged and the loop moves on to the
                                // next table. The callback still reports ACTIVITY as deleted once
                                // the loop ends.
                                try {
                                    _db.execSQL(deleteSql);

                                } catch(SQLException e) {
                                    Timber.e("SQL exception while deleting all records from " +
                                            spec.getNodeName() + " msg=" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (callback != null) {
                            postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDataDeleted(DeleteExtent.ACTIVITY);
                                }
                            });
                        }
                    }
                });

                break;

            // Watches are not removed. Instead, each active WatchInfo is rewritten as inactive
            // through ActivityDataObjectWriter, and every write is allowed to replace the stored
            // record.
            case WATCHES_ONLY:
                /*
                 * Walk through the watches and set 'isActive' false.
                 */
                getWatchInfos(true, new WatchInfosCallback() {
                    @Override
                    public void onSuccess(List<WatchInfo> watchInfos) {
                        List<ActivityDataObject> writeList = new ArrayList<>();
                        // Only active watches go into the write list. For example, three stored
                        // watches with one of them active produce a one-item list.
                        for (WatchInfo wi : watchInfos) {
                            if (wi.isActive()) {
                                writeList.add(new WatchInfo.Builder(wi).setActive(false).build());
                            }
                        }

                        if (writeList.size() > 0) {
                            ActivityDataObjectWriter writer = new ActivityDataObjectWriter(SqlActivityDatabase.this,
                                    new ActivityDataObjectWriter.ShouldReplaceListener() {
                                        @Override
                                        public boolean shouldReplace(ActivityDataObject ado) {
                                            // Returning true for every object lets the writer
                                            // overwrite each stored record with its inactive copy.
                                            return true;
                                        }
                                    });

                            writer.start(writeList, new ActivityDataObjectWriter.Callback() {
                                @Override
                                public void onCompleted(int numObjectsWritten) {
                                    callback.onDataDeleted(DeleteExtent.WATCHES_ONLY);
                                }

                                @Override
                                public void onFailure(String msg, int status) {
                                    callback.onDeleteFailed(msg, status);
                                }
                            });
                        } else {
                            // Having nothing to rewrite still counts as success. This call is made
                            // directly on the thread that ran onSuccess and is not posted again.
                            callback.onDataDeleted(DeleteExtent.WATCHES_ONLY);
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        callback.onDeleteFailed(msg, code);
                    }
                });
                break;

            case ALL:
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        /* Not implemented */
                        callback.onDeleteFailed("NOT-IMPLEMENTED", 0);
                    }
                });

                break;

            default:
                /* Above should be exhaustive. */
                break;
        }
    }


    @Override
    protected void deleteObject(final DbStructure.DbObjectSpec spec, String globalId, final DeleteObjectCallback callback) {
        postToWorkerThread(new WorkerRunnable() {
            @Override
            void runSynchronized() {
                // The global id is passed to the statement builder, and the statement is then
                // compiled, executed and closed within this single task.
                SQLiteStatement stmt = _db.compileStatement(SqlStmtHelper.buildDeleteObjectStatement(spec, globalId));
                final int num;
                try {
                    // executeUpdateDelete returns the number of rows removed, for example 0 when
                    // no row matches the id. The finally block releases the compiled statement
                    // even if execution throws.
                    num = stmt.executeUpdateDelete();
                } finally {
                    stmt.close();
                }
                if (callback != null) {
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDeleted(num);
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void computeActivitySummaries(
            final DataRange dataRange,
            final ActivityGoals goals,
            final String deviceId,
            final ActivityDataCallback callback) {

        // The spec is looked up on the caller's thread. If it is missing, an error is logged and
        // the callback is not called.
        final DbStructure.DbObjectSpec spec = DbStructure.getObjectSpec(MeasuredDailyActivity.class);
        if (spec == null) {
            Timber.e("MeasuredDailyActivity spec missing");
            return;
        }

        postToWorkerThread(new WorkerRunnable() {
            @Override
            public void runSynchronized() {
                Cursor cursor = null;

                /*
                 * The accumulator builds up the data during an accumulation period and rolls it
                 * up into an ActivitySummary when that period ends.
                 */
                ActivitySummary.Accumulator accumulator = null;

                try {
                    List<ActivitySummary> summaryList = new ArrayList<>();

                    // Reads the MeasuredDailyActivity rows for the range and watch. The loop below
                    // needs the rows in non-decreasing activity-date order, and it throws if a row
                    // falls before the current period.
                    String sql = buildMeasuredDailyActivitySelectStmt(
                            spec, deviceId,
                            dataRange.getStartingDate(), dataRange.getEndingDate());

                    cursor = _db.rawQuery(sql, null);

                    /*
                     * Read the daily activity data records, accumulating them into a summary.
                     */
                    while (cursor.moveToNext()) {
                        MeasuredDailyActivity mda = SqlStmtHelper.buildFromCursor(spec.getTransformer(), cursor);
                        // The accumulator is created from the first row's date. An empty result
                        // set therefore leaves it null, and the callback receives an empty summary
                        // list.
                        if (accumulator == null) {
                            accumulator = new ActivitySummary.Accumulator(
                                    null, dataRange, mda.getActivityDate(), getContext());
                            accumulator.setGoals(goals);
                        }
                        // This is a loop rather than an if. While a row's date lies outside the
                        // current period, that period is built and added and the accumulator is
                        // reset, so each pass adds one summary, including for periods that
                        // contained no rows.
                        while (!accumulator.isInPeriod(mda.getActivityDate())) {
                            /*
                             * At the end of each period (day, week, etc.) build the ActivitySummary using these calculations.
                             */
                            if (accumulator.isBeforePeriod(mda.getActivityDate())) {
                                throw new IllegalStateException("Daily data in reverse date order");

                            } else {
                                /* If the incoming data is after the period */

                                /* Add completed period to the list, and move to the next */
                                summaryList.add(accumulator.build());
                                accumulator.resetToNextPeriod();
                                // Goals are applied again after each reset, so every built period
                                // uses the goals passed in.
                                accumulator.setGoals(goals);
                            }
                        }

                        accumulator.accumulate(mda);
                    }

                    // The last period, which is still open, is added only if at least one row was
                    // accumulated into it.
                    if ((accumulator != null) && accumulator.hasContents()) {
                        summaryList.add(accumulator.build());
                    }

                    if (callback != null) {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(summaryList);
                            }
                        });
                    }

                } catch (Exception ex) {
                    // Any exception, including the reverse-order IllegalStateException, ends the
                    // read with a single read-error report, and summaries already built are
                    // dropped.
                    Timber.e("exception while accumulating daily data: " + ex.getMessage(), ex);
                    if (callback != null) {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(R.string.error_db_read_error);
                            }
                        });
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        });
    }

    /**
     * @param startTime - inclusive min value for SleepEvent start time.  If null, reads from beginning.
     * @param endTime - max value for SleepEvent start time.  If null, reads to end
     * @param readAll - if true, also reads soft-deleted records.  Else does not.
     * @param callback
     */
    @Override
    public void getSleepEvents(@Nullable final CanonicalTime startTime,
                               @Nullable final CanonicalTime endTime,
                               final boolean readAll,
                               @NonNull final SleepEventCallback callback) {
        final DbStructure.DbObjectSpec spec = DbStructure.getObjectSpec(SleepEvent.class);
        if (spec == null) {
            Timber.e("SleepEvent DbObjectSpec missing");
            return;
        }

        postToWorkerThread(new WorkerRunnable() {
            @Override
            public void runSynchronized() {
                Cursor cursor = null;
                try {
                    // Query, decoding and cursor close all happen in one worker task. The decoded
                    // list is handed to the main thread only after every row has been read.
                    String sql = buildSleepEventSelectStmt(spec, startTime, endTime, readAll);
                    cursor = _db.rawQuery(sql, null);

                    final List<SleepEvent> adoList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        SleepEvent se = SqlStmtHelper.buildFromCursor(spec.getTransformer(), cursor);
                        adoList.add(se);
                    }

                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(adoList);
                        }
                    });

                } catch (Exception ex) {
                    Timber.e(ex, "Exception on SQLite query ");
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("Database error", R.string.sqlite_query_exception);
                        }
                    });

                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        });
    }

    /**
     * Builds a SQLite query to read the SleepEvents
     *
     * @param spec - object spec
     * @param startTime - minimum start time.  Null for "beginning"
     * @param endTime - max start time.  Null for "end"
     * @param readAll - if true, also reads soft-deleted records.  Else does not.
     * @return -
     */
    private String buildSleepEventSelectStmt(DbStructure.DbObjectSpec spec,
                                             @Nullable CanonicalTime startTime, @Nullable CanonicalTime endTime,
                                             boolean readAll) {

        /* endTime is incremented by 1 second */
        CanonicalTime endTime1 = (endTime != null? endTime.addOffset(DateUtils.SECOND_IN_MILLIS) : endTime);
        // Both bounds are converted into global-id keys through SleepEvent.getDbKey and compared
        // against the GLOBAL_ID column rather than a time column. Unless readAll is set, an extra
        // condition keeps only rows whose deleted flag equals 0.
        return SqlStmtHelper.buildRangeSelectStatement(spec,
                DbStructure.Field.GLOBAL_ID,
                SleepEvent.getDbKey(startTime),
                SleepEvent.getDbKey(endTime1),
                (readAll?
                        null :
                        DbStructure.Field.IS_DELETED.dbName() + "==" + 0),
                0, false);
    }

    /**
     * @param deviceId - if non-null, limits to just data from this watch
     * @param startDate - inclusive min value for activityDate.  If null, reads from beginning.
     * @param endDate - inclusive max value for activityDate, or null for latest time
     * @param callback
     */
    @Override
    public void getMeasuredDailyActivity(@Nullable final String deviceId,
                                         @Nullable final CanonicalDate startDate,
                                         @Nullable final CanonicalDate endDate,
                                         @NonNull final MeasuredDailyActivityCallback callback) {

        final DbStructure.DbObjectSpec spec = DbStructure.getObjectSpec(MeasuredDailyActivity.class);
        if (spec == null) {
            Timber.e("MeasuredDailyActivity DbObjectSpec missing");
            return;
        }

        postToWorkerThread(new WorkerRunnable() {
            @Override
            public void runSynchronized() {
                Cursor cursor = null;
                try {
                    // Same query builder and arguments that computeActivitySummaries uses, but
                    // here the rows are returned as they are instead of being rolled into
                    // summaries.
                    String sql = buildMeasuredDailyActivitySelectStmt( spec, deviceId, startDate, endDate);
                    cursor = _db.rawQuery(sql, null);

                    final List<MeasuredDailyActivity> adoList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        MeasuredDailyActivity mda = SqlStmtHelper.buildFromCursor(spec.getTransformer(), cursor);
                        adoList.add(mda);
                    }

                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(adoList);
                        }
                    });

                } catch (Exception ex) {
                    Timber.e(ex, "Exception on SQLite query ");
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("Database error", R.string.sqlite_query_exception);
                        }
                    });

                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        });
    }


    /**
     * Builds a SQLite query to read the MeasuredDailyActivity records
     *
     * @param spec - object spec
     * @param deviceId - if non-null, constraints to just data from this watch
     * @param startDate - min activity date, or null for "begining"
     * @param endDate - max activity date, or null for "end of time"
     * @return -
     */
    private String buildMeasuredDailyActivitySelectStmt(
            DbStructure.DbObjectSpec spec,
            @Nullable String deviceId,
            @Nullable CanonicalDate startDate,
            @Nullable CanonicalDate endDate) {

        // Dates are compared in their encoded string form on ACTIVITY_DATE. A device id is
        // embedded as a quoted literal after its single quotes are doubled, so ab'c becomes
        // 'ab''c'.
        return SqlStmtHelper.buildRangeSelectStatement(spec,
                DbStructure.Field.ACTIVITY_DATE,
                startDate != null ? startDate.toEncodedString() : null,
                endDate != null ? endDate.toEncodedString() : null,
                deviceId != null ?
                    (DbStructure.Field.WATCH_DEVICE_ID.dbName() + "=='" + escapeStringLiteral(deviceId) + "'") : null,
                0,
                true);
    }


    @Override
    public void getWatchParameters(@NonNull final String watchName, final WatchParametersCallback callback) {
        postToWorkerThread(new WorkerRunnable() {
            @Override
            void runSynchronized() {
                // A null watchName, despite the @NonNull annotation, is reported as a failure
                // through a callback posted from the worker thread.
                if (watchName == null) {
                    if (callback != null) {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("Null watchName", 0);
                            }
                        });
                    }
                    return;     // nothing to do
                }

                /*  SELECT * FROM table WHERE <param_watchId>="parameters:1:ba_series" */
                String sql = "SELECT * FROM watchParameters" +
                        " WHERE " +
                        DbStructure.Field.PARAMETER_WATCH_ID.dbName() + "=='" + escapeStringLiteral(watchName) + "';";

                Cursor cursor = null;
                try {
                    // Each parameter is stored as a separate row keyed by the watch id, so this
                    // one query fetches every parameter of this watch.
                    cursor = _db.rawQuery(sql, null);
                    // A watch with no rows is treated as success with a null result, not as a
                    // failure.
                    if (cursor.getCount() == 0) {
                        if (callback != null) {
                            postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(null);
                                }
                            });
                        }
                        return;
                    }

                    int valueCol = cursor.getColumnIndex(DbStructure.Field.PARAMETER_VALUE.dbName());
                    int nameCol = cursor.getColumnIndex(DbStructure.Field.PARAMETER_NAME.dbName());
                    // getColumnIndex returns -1 for a missing column, so a table that lacks either
                    // column makes the request fail.
                    if ((valueCol < 0) || (nameCol < 0)) {
                        if (callback != null) {
                            postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure("invalid SQL table structure", 0);
                                }
                            });
                        }
                        return;
                    }

                    // Sized to the row count, because each row adds at most one entry. A repeated
                    // name keeps the value from the last such row.
                    Map<String, Object> valueMap = new HashMap<>(cursor.getCount());
                    while (cursor.moveToNext()) {

                        String parameterName = SqlStmtHelper.getString(cursor, DbStructure.Field.PARAMETER_NAME.dbName(), null);
                        // Rows whose name is null are skipped and add nothing to the map.
                        if (parameterName == null) continue;

                        // Each value's Java type follows the SQLite storage class of its cell:
                        // INTEGER becomes Long, REAL becomes Double and TEXT becomes String. These
                        // are the same types putWatchParameters accepts.
                        switch (cursor.getType(valueCol)) {
                            case Cursor.FIELD_TYPE_NULL:
                                valueMap.put(parameterName, null);
                                break;

                            case Cursor.FIELD_TYPE_FLOAT:
                                valueMap.put(parameterName, cursor.getDouble(valueCol));
                                break;

                            case Cursor.FIELD_TYPE_INTEGER:
                                valueMap.put(parameterName, cursor.getLong(valueCol));
                                break;

                            case Cursor.FIELD_TYPE_STRING:
                                valueMap.put(parameterName, cursor.getString(valueCol));
                                break;

                            default:
                                // BLOB cells reach this branch. The exception leaves the task
                                // after the finally block has closed the cursor.
                                throw new UnsupportedOperationException("unrecognized date type in sql table");
                        }
                    }

                    WatchParameters watchParameters = new WatchParameters.Builder(watchName, valueMap).build();

                    /*
                     * If the WatchParams object has a recognizable 'modelId' then create a
                     * "wrapped" version that can provide better services.
                     */
                    final WatchParameters returnParams;
                    // The wrapping is chosen by model number. Both fallbacks return the unwrapped
                    // object, so the callback always receives a WatchParameters once the rows have
                    // been read.
                    if (watchParameters.getModelNumber() != null)  {
                        WatchModelProvider provider = FeatureManager.getInstance().getModelProvider(watchParameters.getModelNumber());
                        if (provider != null) {
                            returnParams = provider.wrapWatchParameters(watchParameters);
                        } else {
                            returnParams = watchParameters;
                        }
                    } else {
                        returnParams = watchParameters;
                    }

                    if (callback != null) {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(returnParams);
                            }
                        });
                    }

                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        });
    }

    /**
     * Returns actigraphy data records within the specified date range, inclusive.
     *
     * @param startDate - start date, inclusive.  null for beginning of time.
     * @param endDate - end date, inclusive.  null for end of time.
     * @param callback - callback object
     */
    @Override
    public void getActigraphyData(@Nullable final CanonicalDate startDate, @Nullable final CanonicalDate endDate, final DailyActigraphyDataCallback callback) {
        final DbStructure.DbObjectSpec spec = DbStructure.getObjectSpec(DailyActigraphyData.class);
        if (spec == null) {
            return;
        }

        postToWorkerThread(new WorkerRunnable() {
            @Override
            void runSynchronized() {
                Cursor cursor = null;
                try {
                    // Encoded dates are compared against GLOBAL_ID here, not against
                    // ACTIVITY_DATE, and no extra condition or row limit is added.
                    String sql = SqlStmtHelper.buildRangeSelectStatement(spec,
                            DbStructure.Field.GLOBAL_ID,
                            (startDate != null? startDate.toEncodedString() : null),
                            (endDate != null? endDate.toEncodedString() : null),
                            null,
                            0,
                            false);

                    cursor = _db.rawQuery(sql, null);

                    final List<DailyActigraphyData> results = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        DailyActigraphyData sad = SqlStmtHelper.buildFromCursor(spec.getTransformer(), cursor);
                        results.add(sad);
                    }

                    if (callback != null) {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(results);
                            }
                        });
                    }

                } catch (Exception ex) {
                    Timber.e("Exception when reading DailyActigraphyData: " + ex.getMessage(), ex);
                    if (callback != null) {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("DB read error", R.string.error_db_read_error);
                            }
                        });
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        });
    }


    @Override
    protected void getAvailableRange(final SummaryPeriod period, final GetAvailableRangeCallback callback) {
        // checkConnection is given the callback, and no work is scheduled when it returns false.
        if (checkConnection(callback)) {
            final DbStructure.DbObjectSpec spec = DbStructure.getObjectSpec(MeasuredDailyActivity.class);
            if (spec == null) {
                return;
            }

            postToWorkerThread(new WorkerRunnable() {
                @Override
                public void runSynchronized() {
                    Cursor cursor = null;
                    try {
                        /*
                         * Read 1st rec, then last rec and get its date, to return the range.
                         */
                        {
                            // The two selects use the same spec and a limit of 1 and differ only
                            // in the boolean flag, so each one fetches a single row from an
                            // opposite end. The first row's date becomes the range start and the
                            // second row's date becomes the range end.
                            String sql = SqlStmtHelper.buildSelectStatement(spec, 1, true);
                            cursor = _db.rawQuery(sql, null);

                            // A first query with no row means the table is empty. This is reported
                            // as the null range for the period rather than as a failure.
                            if (!cursor.moveToFirst()) {
                                postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onAvailableRange(DataRange.getNullRange(period));
                                    }
                                });
                                return;
                            }

                            MeasuredDailyActivity mda = SqlStmtHelper.buildFromCursor(spec.getTransformer(), cursor);
                            // The first cursor is closed before the variable is reused, so the
                            // finally block only has to close the second cursor.
                            cursor.close();

                            sql = SqlStmtHelper.buildSelectStatement(spec, 1, false);
                            cursor = _db.rawQuery(sql, null);

                            // The result of moveToFirst is not checked here, because the first
                            // query has already shown that the table holds at least one row.
                            cursor.moveToFirst();
                            MeasuredDailyActivity lastMda = SqlStmtHelper.buildFromCursor(spec.getTransformer(), cursor);
                            final DataRange range = new DataRange.Builder().
                                    setStartingDate(mda.getActivityDate()).
                                    setEndingDate(lastMda.getActivityDate()).
                                    setComponentPeriod(period).build();

                            if (callback != null) {
                                postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onAvailableRange(range);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        Timber.e("Exception while querying available range: " + ex.getMessage(), ex);
                        if (callback != null) {
                            postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure("Db read error", R.string.error_db_read_error);
                                }
                            });
                        }
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                }
            });
        }
    }


    /**
     * Reads all records from the indicated table, decodes them and passes them to the
     * callback on the UI thread.  If the db can't be read, calls the onFailure method
     * of the callback.
     *
     * @param spec - specifies type and table for the records to read from
     * @param maxObjects - maximum result list size, or 0 for all
     * @param callback - callback to return data to the caller.
     */
    @Override
    protected <T extends ActivityDataObject> void getTypedDataObjectList(
            final DbStructure.DbObjectSpec spec,
            final int maxObjects,
            @Nullable final DataObjectFilter<T> filter,
            @NonNull final TypedDataObjectListCallback<T> callback) {

        postToWorkerThread(new WorkerRunnable() {
            @Override
            public void runSynchronized() {
                Cursor cursor = null;
                try {
                    // The SQL limit counts rows before the filter runs. For example, with
                    // maxObjects set to 10 and a filter that rejects 4 of those rows, the callback
                    // receives 6 objects, not 10.
                    String sql = SqlStmtHelper.buildSelectStatement(spec, maxObjects, false);
                    cursor = _db.rawQuery(sql, null);

                    final List<T> adoList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        T ado = SqlStmtHelper.buildFromCursor(spec.getTransformer(), cursor);

                        // A null filter accepts every decoded object.
                        if ((filter == null) || (filter.accept(ado))) {
                            adoList.add(ado);
                        }
                    }

                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(adoList);
                        }
                    });

                } catch (Exception ex) {
                    Timber.e(ex, "Exception on SQLite query ");
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("Database error", R.string.sqlite_query_exception);
                        }
                    });

                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        });
    }


    /**
     * Writes a data object record to the indicated table in the db.
     *
     * @param ado - data object to write
     * @param spec - generator spec to write to
     * @param replace - if true then already-existing records are replaced.  Else
     *                they are left unchanged.
     * @param callback - callback for writer to send status back to caller.
     */
    @Override
    protected <T extends ActivityDataObject> void putDataObject(
            final T ado,
            final DbStructure.DbObjectSpec spec,
            final boolean replace,
            final DataObjectCallback callback)
    {
        // A spec without a node name is ignored: nothing is written and the callback is not
        // called.
        if (spec.getNodeName() != null) {
            postToWorkerThread(new WorkerRunnable() {
                @Override
                public void runSynchronized() {
                    commonInsertOrReplace( ado, spec, replace, callback);
                }
            });
        }
    }


    @Override
    protected void putWatchParameters(final WatchParameters parameters, final DataObjectCallback callback) {
        Timber.i("putWatchParameters, params=" + parameters);

        /* Sanity check */
        if ((parameters == null) || (parameters.getDeviceId() == null)) {
            // A null object, or one without a device id, is reported as completed even though
            // nothing was written.
            if (callback != null) {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(parameters);
                    }
                });
            }
            return;
        }

        if (parameters.getDeviceId() == null) {
            throw new IllegalArgumentException("WatchName must not be null");
        }

        postToWorkerThread(new WorkerRunnable() {
            @Override
            void runSynchronized() {
                String watchName = parameters.getDeviceId();

                // Each property becomes its own row, and its global id is the device id and
                // property name joined by a colon, so device W1 with property p gives W1:p. Stored
                // rows for properties missing from this object are left in place.
                for (String f : parameters.getPropertyNames()) {
                    ContentValues cv = new ContentValues();

                    cv.put(DbStructure.Field.GLOBAL_ID.dbName(), watchName + ":" + f);
                    cv.put(DbStructure.Field.PARAMETER_WATCH_ID.dbName(), watchName);
                    cv.put(DbStructure.Field.PARAMETER_NAME.dbName(), f);

                    Object v = parameters.getProperty(f);

                    if (v == null) {
                        cv.putNull(DbStructure.Field.PARAMETER_VALUE.dbName());

                    } else if (v instanceof String) {
                        cv.put(DbStructure.Field.PARAMETER_VALUE.dbName(), (String) v);

                    } else if (v instanceof Long) {
                        cv.put(DbStructure.Field.PARAMETER_VALUE.dbName(), (Long) v);

                    } else if (v instanceof Double) {
                        cv.put(DbStructure.Field.PARAMETER_VALUE.dbName(), (Double) v);

                    } else {
                        throw new IllegalArgumentException("Unrecognized data type for watchParameters field '" +
                                f + "', type=" + v.getClass().getName());
                    }

                    // CONFLICT_REPLACE makes a new row overwrite any existing row that conflicts
                    // with it, so writing a property again replaces its earlier value.
                    long id = _db.insertWithOnConflict("watchParameters", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    // insertWithOnConflict returns -1 on failure. The properties are not written
                    // inside a transaction, so rows already written for earlier properties remain.
                    if (id < 0) {
                        Timber.e("Error writing watchParameter " + f);
                        if (callback != null) {
                            postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure("DB Write error");
                                }
                            });
                        }

                        /* exit on the first error */
                        return;
                    }
                }

                if (callback != null) {
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The change broadcast is sent from the main thread, and only when a
                            // callback was supplied and the spec is monitored.
                            DbStructure.DbObjectSpec spec = getDbObjectSpec(WatchParameters.class);
                            if ((spec != null) && spec.isMonitored()) {
                                sendChangeBroadcast(WatchParameters.class);
                            }

                            callback.onCompleted(parameters);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void putActivityGoals(final ActivityGoals goals, final DataObjectCallback callback) {
        final DbStructure.DbObjectSpec spec = getDbObjectSpec(ActivityGoals.class);
        if (spec == null) {
            return;
        }

        /*
         * We set the last date of the "current" goals to the day before the effective date
         * of the new goals.
         */
        postToWorkerThread(new WorkerRunnable() {
            @Override
            public void runSynchronized() {
                Cursor cur = null;
                try {
                    // Reads one goals record using the same arguments as the second query in
                    // getAvailableRange, and treats that record as the current goals.
                    String sql = SqlStmtHelper.buildSelectStatement(spec, 1, false);
                    cur = _db.rawQuery(sql, null);
                    if (cur.moveToFirst()) {
                        ActivityGoals prevGoals = SqlStmtHelper.buildFromCursor(spec.getTransformer(), cur);
                        // When the goal ids differ, the old record gets a last date one day before
                        // the new effective date and is written back with replace. For example,
                        // new goals effective on the 10th close the old goals on the 9th.
                        if (!prevGoals.getGoalId().equals(goals.getGoalId())) {
                            ActivityGoals revised = new ActivityGoals.Builder(prevGoals).
                                    setLastDate(goals.getEffectiveDate().getPrev()).
                                    build();
                            _db.replace(spec.getNodeName(), null,
                                    SqlStmtHelper.mapToSqlValues(spec.getTransformer(), revised));
                        } else {
                            /*
                             * Since both sets of goals have the same identifier, simply replace
                             * the currently using "current" goals with the new values.
                             */
                        }
                    } else {
                        /*
                         * This is the first time activity goals were entered.
                         */
                    }

                    // The new goals are always written with replace, whether they follow different
                    // goals, share the current id, or are the first goals stored.
                    commonInsertOrReplace(goals, spec, true, callback);

                } finally {
                    if (cur != null) cur.close();
                }
            }
        });
    }



    @Override
    protected void putWorkout(final Workout workout, final boolean replace, final DataObjectCallback callback) {
        Timber.i("--- Put Workout: " + workout);
        final DbStructure.DbObjectSpec workoutSpec = getDbObjectSpec(Workout.class);
        final DbStructure.DbObjectSpec splitSpec = getDbObjectSpec(Split.class);

        if ((workoutSpec == null) || (splitSpec == null))
            return ;
        postToWorkerThread(new WorkerRunnable() {
            @Override
            void runSynchronized() {
                Timber.d("writing splits");
                // Splits are written before the workout. A failed split write, which
                // rawInsertOrReplace reports only when replace is true, prevents the workout from
                // being written. With null splits, the workout is written directly.
                if(workout.getSplits() != null && !rawInsertOrReplace(workout.getSplits(), splitSpec, replace))
                {
                    if (callback != null) {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("Error writing splits to db");
                            }
                        });
                    }
                }
                else{
                    Timber.i("Writing workout");
                    // The workout's own write sends the change broadcast and calls the callback.
                    // Splits written above produce neither.
                    commonInsertOrReplace(workout, workoutSpec, replace, callback);
                }
            }
        });
    }

    @Override
    public void getWorkout(final String workoutId, final DataObjectCallback callback) {
        Timber.i("--- get Workout: " + workoutId);
        final DbStructure.DbObjectSpec workoutSpec = getDbObjectSpec(Workout.class);
        final DbStructure.DbObjectSpec splitSpec = getDbObjectSpec(Split.class);

        if ((workoutSpec == null) || (splitSpec == null))
            return ;
        postToWorkerThread(new WorkerRunnable() {
            @Override
            void runSynchronized() {

                // Looks up a single workout row by global id, with the id quoted after its single
                // quotes are doubled.
                String query = "select * from "+ workoutSpec.getNodeName() +" where " +DbStructure.Field.GLOBAL_ID.dbName() +" = '"+escapeStringLiteral(workoutId)+"'";
                Cursor cursor = _db.rawQuery(query,null);
                // Only the first matching row is decoded into a Workout.
                if(cursor != null && cursor.moveToNext()){
                    final Workout ado = SqlStmtHelper.buildFromCursor(workoutSpec.getTransformer(), cursor);
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {callback.onCompleted(ado);}
                    });

                } else if (callback != null) {
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(" fetching workout not availbale in db");
                        }
                    });
                }
                if (cursor != null) cursor.close();
            }
        });

    }

    /**
     * Posts a runnable to the worker thread
     * @param runnable
     */
    private void postToWorkerThread(WorkerRunnable runnable) {
        // Work that must hold _monitor and keep its order relative to other database tasks has to
        // be posted through this method.
        _workerHandler.post(runnable);
    }


    /**
     * Writes a list of data objects to the db on the calling thread, stopping at the first
     * failed write.
     *
     * @param adoList - list of records to write
     * @param spec - spec for record insertion
     * @param replace - if true, then replace records with the same index and report a failed
     *                write as an error. Else, records whose index already exists are skipped.
     * @return false if a write failed while replacing, else true
     */
    private <T extends ActivityDataObject> boolean rawInsertOrReplace(final List<T> adoList, final DbStructure.DbObjectSpec spec, final boolean replace) {
        boolean ok = true;
        for (T ado : adoList) {
            // Each object is converted into column values through the spec's transformer before it
            // is inserted.
            ContentValues values = SqlStmtHelper.mapToSqlValues(spec.getTransformer(), ado);
            long rowId = _db.insertWithOnConflict(spec.getNodeName(), null,
                    values,
                    (replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE));

            if (rowId < 0 && replace) {
                // With replace a negative row id ends the loop and the method reports false.
                // Without replace (CONFLICT_IGNORE) an existing row is skipped and later items in
                // the list are still attempted.
                ok = false;
                break;
            }
        }

        return ok;
    }

    /**
     * Writes a single data object and reports the result to the callback on the main thread.
     *
     * @param ado - record to write
     * @param spec - spec for record insertion
     * @param replace - if true, then replace records with the same index. Else, records whose
     *                index already exists are skipped.
     * @param callback - callback for UI updates
     *
     */
    private <T extends ActivityDataObject> void commonInsertOrReplace(final T ado, final DbStructure.DbObjectSpec spec, final boolean replace, final DataObjectCallback callback) {
        // Wraps the object in a one-element list so that single writes take the same path as list
        // writes. With replace false, a row skipped under CONFLICT_IGNORE is still reported as
        // completed.
        if (rawInsertOrReplace(Collections.singletonList(ado), spec, replace)) {
            if (callback != null) {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The broadcast is sent before onCompleted, so listeners get the change
                        // notice before the caller learns the write succeeded.
                        if (spec.isMonitored()) {
                            Class<?> nodeType = spec.getTransformer().getSupportedType();
                            sendChangeBroadcast(nodeType);
                        }
                        callback.onCompleted(ado);
                    }
                });
            }
        } else {
            Timber.e("Insert error");
            if (callback != null) {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("DB write error");
                    }
                });
            }
        }
    }


    /**
     * Escapes single quotes for use inside a SQL string literal.  Null becomes an empty string.
     */
    @NonNull
    private String escapeStringLiteral(@Nullable String literal)
    {
        // For example, it's becomes it''s. Callers add the surrounding quotes themselves.
        return (literal == null ? "" :
                literal.replace("'", "''"));
    }

    @Override
    public void exportDatabase(final File target, final ExportCallback callback) {
        Timber.i("------------------- Export DB");

        postToWorkerThread(new WorkerRunnable() {
            @Override
            void runSynchronized() {
                try {
                    // Opening the target file can throw FileNotFoundException, which is an
                    // IOException and is handled by the catch below.
                    FileOutputStream fos = new FileOutputStream(target);
                    ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
                    MessageDigest digest =  MessageDigest.getInstance(EXPORT_HASH_ALOGORITHM);
                    try {

                        // Tables are exported in the order SQLiteUtilities returns them. Because
                        // every table feeds the same digest, that order also determines the final
                        // hash.
                        List<String> tableNames = SQLiteUtilities.getAllTableNames(_db);

                        Timber.i("Tables: ");
                        for (String tn : tableNames) {
                            String fileName = tn + TABLE_FILE_EXT;
                            ZipEntry ze = new ZipEntry(fileName);
                            // putNextEntry closes any entry that is still open, so each table's
                            // entry ends when the next entry begins.
                            zos.putNextEntry(ze);
                            writeTableInCsv(tn, zos, digest);
                        }

                        // The hash covers only the CSV bytes written before this point and not the
                        // metadata JSON. Calling digest() also resets the digest.
                        ActivityDatabaseMetadata metadata = new ActivityDatabaseMetadata.Builder(
                                getContext(), _db).
                                setHash(Base64.encodeToString(digest.digest(), Base64.NO_WRAP)).
                                build();

                        JsonHelper jsonHelper = new JsonHelper();
                        ZipEntry ze = new ZipEntry("database_metadata.json");
                        zos.putNextEntry(ze);
                        String metadataJson = jsonHelper.toJson(metadata);
                        // The metadata JSON uses the same UTF-8 encoding as the CSV entries.
                        zos.write(metadataJson.getBytes(Charset.forName(EXPORT_CHARSET_NAME)));
                        zos.flush();
                        zos.closeEntry();

                        // finish() writes the zip's central directory. Without it the archive
                        // cannot be read, even though the entry data is already in the file.
                        zos.finish();

                    } finally {
                        // Closing in the finally block also releases the file stream when a write
                        // throws, in which case the target may be left holding partial output.
                        FileUtilities.silentlyClose(zos);
                    }

                    if (callback != null){
                        postToMainThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onSuccess(target);
                            }
                        });
                    }
                } catch (IOException e) {
                    Timber.e("IO Exception while exporting db: %s", e.getMessage());
                    // Failures are reported directly on the worker thread, whereas success is
                    // posted to the main thread.
                    if (callback != null) callback.onFailure(e.getMessage(), R.string.error_database_export_error);
                } catch (NoSuchAlgorithmException ex) {
                    Timber.e("No such algorithm exception: %s", ex.getMessage());
                    if (callback != null) callback.onFailure(ex.getMessage(), R.string.error_database_export_error);
               }
            }
        });
    }

    /**
     * Writes the contents of a table in CSV format into the output stream.
     *
     * @param tableName
     * @param outStream
     * @param md
     */
    private void writeTableInCsv(String tableName, OutputStream outStream, MessageDigest md)
        throws IOException
    {
        Cursor cur = null;
        try {
            Charset charSet = Charset.forName(EXPORT_CHARSET_NAME);

            // Queries every column and every row of the table, with no ordering clause.
            cur = _db.query(tableName, null, null, null, null, null, null);
            // The header lists the column names as they are, without quotes.
            String header = TextUtils.join(VALUE_DELIMITER, cur.getColumnNames()) + LINE_TERMINATOR;

            Timber.i(tableName);
            Timber.i("   Num rows=" + cur.getCount());

            /*
             * Write the column names
             */
            byte[] bytes = header.getBytes(charSet);
            outStream.write(bytes);
            // The digest is optional: passing null writes the CSV without hashing it.
            if (md != null) md.update(bytes);

            /*
             * Write the values line-by-line
             */
            if (cur.moveToFirst()) {

                // One array is reused for every row, and each cell is overwritten before the row
                // is joined.
                String[] values = new String[cur.getColumnCount()];
                do {
                    for (int i = 0; i < cur.getColumnCount(); i++) {
                        switch (cur.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                values[i] = NULL_FILE_VALUE;
                                break;

                            case Cursor.FIELD_TYPE_FLOAT:
                                // Double.toString gives text such as 1.5 for 1.5 and 1.0E7 for ten
                                // million.
                                values[i] = Double.toString(cur.getDouble(i));
                                break;

                            case Cursor.FIELD_TYPE_INTEGER:
                                values[i] = Long.toString(cur.getLong(i));
                                break;

                            case Cursor.FIELD_TYPE_STRING:
                                // Strings are wrapped in double quotes, quotes inside are doubled
                                // and newlines are removed so each record stays on one line. For
                                // example a\nb is written as "ab", and a"b as "a""b".
                                values[i] = "\"" + cur.getString(i).replace("\n","").replace("\"", "\"\"") + "\"";
                                break;

                            default:
                                // BLOB cells land here and are exported with no value.
                                values[i] = NULL_FILE_VALUE;
                        }
                    }

                    // For example, a row with the values 7, NULL and abc is written as 7,,"abc"
                    // followed by a newline.
                    String rec = TextUtils.join(VALUE_DELIMITER, values) + LINE_TERMINATOR;
                    bytes = rec.getBytes(charSet);
                    outStream.write(bytes);
                    if (md != null) md.update(bytes);

                } while (cur.moveToNext());
            }

            // Flushes after each table. The zip entry stays open until the next putNextEntry or
            // closeEntry call.
            outStream.flush();

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    public void importDatabase(final File source, final ImportCallback callback) {
        Timber.i("-------------------- Import DB");
    }

    /**
     * Perform an operation against the db in the worker thread by extending
     * Runnable and  passing this runnable to the WorkerThread's Handler.
     * Use this class when performing any significant  work against the db.
     * This is especially true for any batch operations.
     *
     * Example: <br/>
     * <code><pre>
     *  public void someMethod(List<Something>things) {
     *      WorkerRunnable workerRunnable = new WorkerRunnable() {
     *          @Override
     *          void runSynchronized() {
     *              for (Something thing: things) {
     *                  // perform some heavy lifting for each thing in things
     *                  db.insert(..)
     *              }
     *          }
     *      }
     *      _workerHandler.post(workerRunnable);
     *  }
     * </pre></code>
     */
    private abstract class WorkerRunnable implements Runnable {
        @Override
        public void run() {
            // Holding _monitor for the whole task makes the body atomic with respect to
            // connect()'s pending check and disconnect()'s close.
            synchronized (_monitor) {
                runSynchronized();
            }
        }

        /**
         * Subclasses put their database work here. It runs on the worker thread with _monitor
         * already held, so it must not wait on another task from the same queue.
         */
        abstract void runSynchronized();
    }
}
