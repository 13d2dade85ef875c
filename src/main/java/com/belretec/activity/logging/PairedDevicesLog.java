/*
 * Writes LogItems as one JSON text line each to "paired.log" in a "commLog" subdirectory of the
 * FeatureManager files directory. log queues the items on a background AsyncTask, while
 * logImmediate writes them on the calling thread. Every write, from any instance, holds the static
 * s_monitor. When the file grows past the size cap it becomes the single ".001" backup, replacing
 * any earlier backup. Each new file starts with an app-info line. If the directory is external,
 * FileUtilities.haveFileScanned is called on each file that is written or rotated.
 */
package com.belretec.activity.logging;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.utilities.JsonHelper;
import com.belretec.utility.io.FileUtilities;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class PairedDevicesLog {

    private static final String LOG_FILE_NAME = "paired.log";
    private static final String LOG_FILE_MIME_TYPE = "text/*";
    /**
     * 250 * 1000 = 250,000 bytes. Rotation needs the length to be strictly greater than this, so a
     * file of exactly 250,000 bytes still takes the next item.
     */
    private static final int MAX_LOG_FILE_SIZE = 250 * 1000;  // A real byte kilobyte!
    private static final String LINE_TERMINATOR = "\n";

    private final Context _applicationContext;
    private final JsonHelper _jsonHelper;
    private final File _logFileDirectory;
    private final boolean _dirIsExternal;

    // Intentional Object class synchronization monitor/lock to coordinate accessing files
    public static final Object s_monitor = new Object();

    private PairedDevicesLog(Context context) {
        _applicationContext = context.getApplicationContext();
        FeatureManager fm = FeatureManager.getInstance();
        _logFileDirectory = new File(FeatureManager.getInstance().getFilesDirectory(), "commLog");
        _dirIsExternal = fm.isFilesDirExternal();
        _jsonHelper = new JsonHelper();
    }

    /**
     * Builds a new instance on every call, so callers do not share state. Concurrent writers are
     * kept apart only by the static monitor.
     */
    public static PairedDevicesLog getInstance(Context context) {
        return new PairedDevicesLog(context);
    }

    /**
     * Returns before anything is written. The one background task writes the items in argument
     * order, and logImmediate skips any null entries.
     */
    public void log(LogItem... logItems) {
        Timber.i("queuing log items");
        AsyncTask<LogItem, Void, Void> logTask = new AsyncTask<LogItem, Void, Void>() {
            @Override
            protected Void doInBackground(LogItem... logItems) {
                for (LogItem li : logItems) {
                    logImmediate(li);
                }
                return null;
            }
        };
        logTask.execute(logItems);
    }

    /**
     * Blocks the caller until the item is written. A null item does nothing, and IOExceptions are
     * logged, not thrown, so the caller never learns that a write failed.
     */
    public void logImmediate(LogItem logItem) {
        if (logItem != null) {
            // The clock starts before the lock is taken, so the logged duration includes time
            // spent waiting for other writers.
            long intervalStartNanos = SystemClock.elapsedRealtimeNanos();
            synchronized (s_monitor) {
                Timber.i("Logging Item=" + logItem);
                try {
                    File logFile = getLogFile();
                    appendLogItem(logFile, logItem);

                    // The appended file is passed to haveFileScanned only when the directory is
                    // external.
                    if (_dirIsExternal) {
                        FileUtilities.haveFileScanned(_applicationContext, logFile, LOG_FILE_MIME_TYPE);
                    }
                } catch (IOException ex) {
                    Timber.e("IOException when writing to comm log: " + ex.getMessage());
                }
            }
            long elapsedNanos = SystemClock.elapsedRealtimeNanos() - intervalStartNanos;
            // Converts nanoseconds to milliseconds, e.g. 2,500,000 ns becomes 2.5 ms.
            double elapsedMS = elapsedNanos / 1000000.0;
            Timber.i("Log duration: %f", elapsedMS);
        }
    }

    public boolean isExternal() {
        return _dirIsExternal;
    }

    /**
     * Returns the current log file after preparing it. If it is missing, the directory is created
     * and the app-info header is written. If it is over the cap, the file is rotated first.
     */
    private File getLogFile() throws IOException {
        File logFile = new File(_logFileDirectory, LOG_FILE_NAME);

        if (!logFile.exists()) {
            FileUtilities.ensureDirExists(_logFileDirectory);
            initializeLogFile(logFile);
        } else if (logFile.length() > MAX_LOG_FILE_SIZE) {
            // Rotation deletes any existing backup, renames the current file to "paired.log.001"
            // and then starts a fresh file with a header.
            Timber.i("------- Creating new log file");
            String oldFileName = LOG_FILE_NAME + ".001";
            File oldFile = new File(_logFileDirectory, oldFileName);
            boolean success = true;
            // If the old backup cannot be deleted, the rename is not tried.
            if (oldFile.exists() && !oldFile.delete()) {
                success = false;
                Timber.e("Unable to delete old log file " + oldFile);
            }
            if (success && !logFile.renameTo(oldFile)) {
                success = false;
                Timber.e("unable to rename log file " + logFile);
            }
            // If any step failed, the oversized file stays in place and keeps taking appends, and
            // rotation is tried again on the next write.
            if (success) {
                if (_dirIsExternal) {
                    FileUtilities.haveFileScanned(_applicationContext, oldFile, LOG_FILE_MIME_TYPE);
                }
                initializeLogFile(logFile);
            }
        }
        return logFile;
    }

    /**
     * Writes the app-info item as the first JSON line of a new log file.
     */
    private void initializeLogFile(File logFile) throws IOException {
        LogItem appInfoItem = new AppInfoLogItem(_applicationContext);
        String appInfoJsonString = getJson(appInfoItem);
        FileUtilities.writeFile(logFile, appInfoJsonString + LINE_TERMINATOR);
    }

    private void appendLogItem(File logFile, LogItem logItem) throws IOException {
        String jsonString = getJson(logItem);
        // If an item's JSON is null, nothing is appended for it.
        if (jsonString != null) {
            FileUtilities.appendToFile(logFile, jsonString + LINE_TERMINATOR);
            Timber.e("data: " + jsonString);
            long lfSize = logFile.length();
            Timber.i("log file size=" + lfSize);
        }
    }

    private String getJson(LogItem logItem) {
        return _jsonHelper.toJson(logItem);
    }
}
