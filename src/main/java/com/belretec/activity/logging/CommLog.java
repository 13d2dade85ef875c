/*
 * Appends log items as JSON lines to comm.log in a commLog directory, and zips that directory for
 * export. log queues items on an AsyncTask, while logImmediate writes on the calling thread. All
 * file writes and zipping lock the static s_monitor, so the separate instances from getInstance
 * still serialize file access. Each new log file starts with an AppInfoLogItem line. Once the file
 * grows past MAX_LOG_FILE_SIZE it rolls to a single backup, comm.log.001, and on external storage
 * changed files are passed to the media scanner.
 */
package com.belretec.activity.logging;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.belretec.activity.FilesConst;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.utilities.JsonHelper;
import com.belretec.utility.io.FileUtilities;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * Simple, lightweight communications logger.
 * Log items added asynchronously via log() method.
 */
public class CommLog {
    /**
     * Static so that every instance, including ones created per call, shares one lock.
     */
    public static final Object s_monitor = new Object();
    private static final String LOG_FILE_NAME = "comm.log";
    private static final String LOG_FILE_MIME_TYPE = "text/*";
    /**
     * Rollover threshold in bytes; it is checked before each append, so a file can pass it by up
     * to one item.
     */
    private static final int MAX_LOG_FILE_SIZE = 250000;
    private static final String LINE_TERMINATOR = "\n";
    private static final String ZIP_FILE_NAME = "commlogs.zip";
    private final File _logFileDirectory;
    private final Context _applicationContext;
    private final boolean _dirIsExternal;
    private final JsonHelper _jsonHelper;

    private CommLog(Context context) {
        // Keeps the application context rather than the caller's, so an instance does not hold on
        // to an activity.
        _applicationContext = context.getApplicationContext();
        FeatureManager fm = FeatureManager.getInstance();
        _logFileDirectory = new File(FeatureManager.getInstance().getFilesDirectory(), "commLog");
        _dirIsExternal = fm.isFilesDirExternal();
        _jsonHelper = new JsonHelper();
    }

    public static CommLog getInstance(Context context) {
        // Builds a new instance on every call; the only state shared between instances is the
        // static lock.
        return new CommLog(context);
    }

    /*
     * Queue the items so they can be logged asynchronously.
     */
    public void log(LogItem... logItems) {
        Timber.i("queuing log items");
        // Items passed in one call are written in order by a single background task.
        AsyncTask<LogItem, Void, Void> logTask =
                new AsyncTask<LogItem, Void, Void>() {
                    @Override
                    protected Void doInBackground(LogItem... params) {
                        for (LogItem li : params) {
                            logImmediate(li);
                        }
                        return null;
                    }
                };
        logTask.execute(logItems);
    }

    /*
     * Log item immediately (in current thread)
     */
    public void logImmediate(LogItem logItem) {
        if (logItem != null) {
            // The measured duration includes time spent waiting for the lock.
            long startNs = SystemClock.elapsedRealtimeNanos();
            synchronized (s_monitor) {
                Timber.i("Logging Item=" + logItem);
                try {
                    File logFile = getLogFile();
                    appendLogItem(logFile, logItem);
                    // Rescanning lets the updated file appear to tools browsing external storage.
                    if (_dirIsExternal) {
                        FileUtilities.haveFileScanned(_applicationContext, logFile, LOG_FILE_MIME_TYPE);
                    }
                } catch (IOException ex) {
                    Timber.e("IOException when writing to comm log: " + ex.getMessage());
                }
            }
            long endNs = SystemClock.elapsedRealtimeNanos();
            // Nanoseconds divided by 1,000,000 give milliseconds, so 2,500,000 ns is logged as
            // 2.5.
            Timber.i("Log duration: %f", (endNs - startNs) / 1000000.0);
        }
    }

    /**
     * @return A zip file that contains all log files
     */
    public File getZippedLogFiles() {
        File zipFile;
        synchronized (s_monitor) {
            // A null result means no export file is available, and null is returned to the caller.
            zipFile = FilesConst.getAppFile("export", ZIP_FILE_NAME, true);
            if (zipFile == null) {
                zipFile = null;
            } else {
                // Zipping under the lock keeps a half-written item out of the archive.
                FileUtilities.zipFolder(_logFileDirectory.getPath(), zipFile.getPath());
                Timber.i("------------- zipped files, len=" + zipFile.length());
                if (_dirIsExternal) {
                    FileUtilities.haveFileScanned(_applicationContext, zipFile);
                }
            }
        }
        return zipFile;
    }

    /**
     * Null when no zip could be made; otherwise the URI FilesConst builds for the zip file.
     */
    public Uri getZippedLogFileUri() {
        File zipFile = getZippedLogFiles();
        return (zipFile == null) ? null : FilesConst.getFileUri(_applicationContext, zipFile);
    }

    public boolean isExternal() {
        return _dirIsExternal;
    }

    /**
     * Opens the log file, creating it if necessary.  Creates with an AppInfo log item.
     *
     * @return log file
     * @throws IOException
     */
    private File getLogFile() throws IOException {
        // The directory is only ensured when the file is missing; an existing file implies the
        // directory exists.
        File logFile = new File(_logFileDirectory, LOG_FILE_NAME);
        if (!logFile.exists()) {
            FileUtilities.ensureDirExists(_logFileDirectory);
            initializeLogFile(logFile);
        } else {
            // create new file - but save any last history
            long size = logFile.length();
            // A 250,001-byte file rolls over, while one of exactly 250,000 bytes does not.
            if (size > MAX_LOG_FILE_SIZE) {
                Timber.i("------- Creating new log file");
                String oldFileName = LOG_FILE_NAME + ".001";
                File oldLogFile = new File(_logFileDirectory, oldFileName);
                // The previous backup is deleted first; if that delete fails, no rollover happens
                // and appends continue in the oversized file.
                if (!oldLogFile.exists() || (oldLogFile.delete())) {
                    // If the rename fails, the current file is kept and appended to.
                    if (!logFile.renameTo(oldLogFile)) {
                        Timber.e("unable to rename log file " + logFile);
                    } else {
                        if (_dirIsExternal) {
                            FileUtilities.haveFileScanned(_applicationContext, oldLogFile, LOG_FILE_MIME_TYPE);
                        }
                        // The fresh file starts with an AppInfo line, just like a first-time file.
                        initializeLogFile(logFile);
                    }
                } else {
                    Timber.e("Unable to delete old log file " + oldLogFile);
                }
            }
        }
        return logFile;
    }

    /**
     * When creating log, will begin with an AppInfoLogItem so it's clear when each
     * rollover log file was created.
     */
    private void initializeLogFile(File log) throws IOException {
        FileUtilities.writeFile(log, getJson(new AppInfoLogItem(_applicationContext)) + LINE_TERMINATOR);
    }

    private void appendLogItem(File file, LogItem logItem) throws IOException {
        String s = getJson(logItem);
        // A null JSON result appends nothing.
        if (s != null) {
            FileUtilities.appendToFile(file, s + LINE_TERMINATOR);
            Timber.e("data: " + s);
            Timber.i("log file size=" + file.length());
        }
    }

    private String getJson(LogItem logItem) {
        return _jsonHelper.toJson(logItem);
    }
}
