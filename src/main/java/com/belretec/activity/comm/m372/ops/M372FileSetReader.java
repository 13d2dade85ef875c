/*
 * Reads a fixed sequence of watch files into a new sync file set in one blocking call and reports
 * the outcome through a callback. The settings file is read first because its watch time feeds the
 * result metadata. Then come the daily activity file, the actigraphy key file, one data file and
 * one step file for each non-null key record, and finally the sleep summary. Each file passes
 * through the private readFile, which gets its bytes from the subclass's abstract readFile,
 * validates them and adds them to the set. Any exception stops the sequence, and the failure
 * status names the file being read.
 */
package com.belretec.activity.comm.m372.ops;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.belretec.activity.comm.BaseSyncFileSet;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.ValidationException;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.m372.files.M372ActigraphyDataFile;
import com.belretec.activity.comm.m372.files.M372ActigraphyKeyFile;
import com.belretec.activity.comm.m372.files.M372ActigraphyStepFile;
import com.belretec.activity.comm.m372.files.M372SleepSummaryFile;
import com.belretec.activity.comm.m372.files.M3xxDailyActivityFile;
import com.belretec.activity.comm.m372.files.M3xxFiles;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.comm.m372.files.M3xxSyncFileSet;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.operations.FileSetReader;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base class for reading the M372 file set.  Subclasses supply the raw
 * reads of the individual files.
 */
public abstract class M372FileSetReader
        implements FileSetReader {

    private static final String LOG_TAG =
            M372FileSetReader.class.getSimpleName();

    private final Context _context;
    private final CanonicalDate _overwriteDate;

    protected M372FileSetReader(final Context context, final CanonicalDate overwriteDate) {
        _context = context;
        _overwriteDate = overwriteDate;
    }

    /**
     * Reads file set and returns result in callback. This method may block.
     */
    @Override
    public void beginRead(@NonNull WatchID watchID, final ReadCompleteCallback callback) {
        // create file set
        BaseSyncFileSet fileSet = new M3xxSyncFileSet(watchID, false);
        // Reassigned before every read so that the catch block can report which file failed.
        String fileName = "";

        // Timestamped on entry. The builder collects metadata across all steps and is built once,
        // on either the success path or the failure path.
        SynchronizationMetadata.Builder resultBuilder =
                new SynchronizationMetadata.Builder()
                        .setTimeStamp(System.currentTimeMillis());
        // A single try covers every read, so the first failing file skips all later ones. Files
        // that were already added stay in the set handed to onFailure.
        try {

            // Settings File (gets sync time)
            {
                // The settings file object is chosen by the model number reported in the WatchID.
                M3xxSettingsFile settingsFile =
                        M3xxSettingsFile.newInstance(watchID.getModelNumber());
                fileName = settingsFile.getFileName();
                readFile(settingsFile, fileName, fileSet);

                // assemble synchronization metadata from settings file data
                final TimeZone timeZone = TimeZone.getDefault();
                // The watch time is decoded with the device's default time zone and locale, and it
                // is wrapped as a CanonicalTime in that same zone.
                CanonicalTime watchSyncTime =
                        CanonicalTime
                                .createInstance(settingsFile.getWatchTime(timeZone, Locale.getDefault()), timeZone);
                // Host sync time comes from the current clock, while watch sync time comes from
                // the settings file. The state is READING because this metadata is built before
                // the remaining files are read.
                resultBuilder
                        .setSyncTime(CanonicalTime.createFromNow())
                        .setHostIdAndAppVersion(_context)
                        .setBatteryVoltage(2.8)
                        .setWatchSyncTime(watchSyncTime)
                        .setDeviceId(watchID.getDeviceId())
                        .setSyncState(SynchronizationMetadata.SyncState.READING)
                        .setFirmwareVersion("firmware-rev");
            }

            // Daily Activity File
            {
                M3xxDailyActivityFile dailyActivityFile = new M3xxDailyActivityFile();
                // Only the first name in this type's list is read.
                fileName = M3xxFiles.getFileNames(watchID.getModelNumber(), M3xxFiles.Type.DAILY_ACTIVITY).get(0);
                readFile(dailyActivityFile, fileName, fileSet);
            }

            // Actigraphy Key File and Activity files
            {
                M372ActigraphyKeyFile keyFile = new M372ActigraphyKeyFile();
                fileName = M3xxFiles.getFileNames(watchID.getModelNumber(), M3xxFiles.Type.ACTIGRAPHY_KEY).get(0);
                readFile(keyFile, fileName, fileSet);
                // Key records are decoded with the default time zone and locale. Null entries in
                // the list are skipped below.
                List<M372ActigraphyKeyFile.KeyFileRecord> keyFileRecordList =
                        keyFile.getKeyRecords(TimeZone.getDefault(), Locale.getDefault());

                for (M372ActigraphyKeyFile.KeyFileRecord keyRec : keyFileRecordList) {
                    if (keyRec != null) {
                        // Activity Data File
                        {
                            M372ActigraphyDataFile dataFile = new M372ActigraphyDataFile();
                            // The record's file number picks the entry in both the data list and
                            // the step list, so the data and step files that share a number are
                            // read as a pair. Any exception from the lookup ends up in the catch
                            // below.
                            fileName = M3xxFiles.getFileNames(watchID.getModelNumber(), M3xxFiles.Type.ACTIGRAPHY_DATA).get(keyRec.getFileNum());
                            readFile(dataFile, fileName, fileSet);
                        }
                        // Step File
                        {
                            M372ActigraphyStepFile stepFile = new M372ActigraphyStepFile();
                            fileName = M3xxFiles.getFileNames(watchID.getModelNumber(), M3xxFiles.Type.ACTIGRAPHY_STEP).get(keyRec.getFileNum());
                            readFile(stepFile, fileName, fileSet);
                        }
                    }
                }
            }

            // Sleep Summary
            {
                M372SleepSummaryFile sleepSummaryFile = new M372SleepSummaryFile();
                fileName = M3xxFiles.getFileNames(watchID.getModelNumber(), M3xxFiles.Type.SLEEP_SUMMARY).get(0);
                readFile(sleepSummaryFile, fileName, fileSet);
            }

        } catch (Exception ex) {
            // The message includes the last file name assigned, which is the file whose lookup,
            // read or validation failed.
            Log.e(LOG_TAG, "Exception when reading file " + fileName + " ex=" + ex.getMessage());
            ex.printStackTrace();
            // set sync results and return set
            resultBuilder.setStatus("Error reading " + fileName + " - " + ex.getMessage());
            SynchronizationMetadata result = resultBuilder.build();
            // Metadata is attached to the partial set before the callback runs, so the receiver
            // also finds the error status on the set.
            fileSet.setResultMetadata(result);
            // A null callback is tolerated. The read then ends without notifying anyone.
            if (callback != null) {
                callback.onFailure(result.getStatus(), fileSet);
            }
            return;
        }

        // set sync results and return set
        resultBuilder.setStatus("OK");
        fileSet.setResultMetadata(resultBuilder.build());
        if (callback != null) {
            callback.onReadComplete(fileSet);
        }
    }

    /**
     * Order matters here. The data and the name must be set before validate(), and only a file
     * that passes validation is added, under the name the file object reports. The subclass's
     * IOException and validate's ValidationException both propagate to beginRead's catch.
     */
    private void readFile(WatchSynchronizationFile watchFile, String fileName, BaseSyncFileSet fileSet)
            throws IOException, ValidationException {
        // The subclass receives the length the file object expects, along with the name to read.
        byte[] data = readFile(fileName, watchFile.getExpectedLength());
        watchFile.setData(data);
        watchFile.setFileName(fileName);
        watchFile.validate();
        fileSet.addFile(watchFile.getFileName(), watchFile, SyncFileSet.FileReadStatus.READ_FROM_WATCH_VOLATILE);
    }


    /* protected methods */

    protected abstract byte[] readFile(final String fileName, final int expectedLength) throws IOException;

    /**
     * Gives subclasses access to the context passed at construction.
     */
    protected Context getContext() { return _context; }
}
