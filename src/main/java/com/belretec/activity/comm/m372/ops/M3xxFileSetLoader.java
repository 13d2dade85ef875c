/*
 * Builds a sync file set from files in a local directory instead of from a watch. spoofFileSet
 * reads the directory into a new set that keeps the original set's watch and initial-sync flag,
 * then copies the original's device info and previous metadata onto it. readFileSet adds every
 * regular file whose name the model's file info provider maps to a file class. On success it
 * derives the result metadata from the passed metadata, the directory path and a sync time read
 * from an optional sync_time.txt.
 */
package com.belretec.activity.comm.m372.ops;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.belretec.activity.comm.FileInfoProvider;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.m372.files.M3xxSyncFileSet;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.io.FileUtilities;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * For the purpose of simulating watch file reads, this class is used
 * to "spoof" the reading of the file set using files in a local directory.
 */
public class M3xxFileSetLoader {
    private static final String LOG_TAG = M3xxFileSetLoader.class.getSimpleName();
    private final Context _context;

    public M3xxFileSetLoader(final Context context) {
        _context = context;
    }

    /**
     * Returns a file set read from the passed directory, carrying over the device info
     * and previous metadata of the original file set, or null if the file set cannot be read.
     */
    @Nullable
    public SyncFileSet spoofFileSet(@NonNull final SyncFileSet originalFileSet, @NonNull final File sourceDir) {
        SyncFileSet replacement =
                readFileSet(
                        originalFileSet.getWatchID(),
                        originalFileSet.isInitialSync(),
                        originalFileSet.getResultMetadata(),
                        sourceDir);
        // A null replacement means the directory could not be read. Device info and previous
        // metadata are copied only onto a replacement that succeeded.
        if (replacement != null) {
            replacement.setCommonDeviceInfo(originalFileSet.getCommonDeviceInfo());
            replacement.setPreviousMetadata(originalFileSet.getPreviousMetadata());
        }
        return replacement;
    }

    @Nullable
    public SyncFileSet readFileSet(
            @NonNull final WatchID watchID,
            final boolean isInitialSync,
            @NonNull final SynchronizationMetadata metadata,
            @NonNull final File sourceDir) {

        Log.e(LOG_TAG, "reading file set from " + sourceDir.getPath());

        SyncFileSet rets = new M3xxSyncFileSet(watchID, isInitialSync);
        // The provider's constructor throws IllegalArgumentException unless the model number is
        // M328 or M372, and that exception is not caught here.
        FileInfoProvider infoProvider = new M3xxFileInfoProvider(watchID.getModelNumber());
        int count = readFiles(rets, infoProvider, sourceDir);

        // -1 means the directory could not be listed or a file read failed. Zero recognized files
        // still counts as success and yields an empty set.
        if (count < 0) {
            rets = null;
        } else {
            // The same time is used for both the host sync time and the watch sync time.
            CanonicalTime syncTime = getSyncTime(sourceDir);
            rets.setResultMetadata(
                    new SynchronizationMetadata.Builder(metadata)
                            .setFileSetPath(sourceDir.getPath())
                            .setSyncTime(syncTime)
                            .setWatchSyncTime(syncTime)
                            .build());
        }
        return rets;
    }

    private CanonicalTime getSyncTime(final File sourceDir) {
        CanonicalTime rets;
        try {
            File syncTimeFile = new File(sourceDir, "sync_time.txt");
            rets = CanonicalTime.createFromNow();
            // The time falls back to now when the file is absent, or when reading or decoding it
            // throws.
            if (syncTimeFile.exists() && syncTimeFile.isFile()) {
                String content = FileUtilities.readFileString(syncTimeFile);
                rets = CanonicalTime.fromEncodedString(content);
            } else {
                rets = CanonicalTime.createFromNow();
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error reading sync time file: " + ex.getMessage());
            rets = CanonicalTime.createFromNow();
        }
        return rets;
    }

    /**
     * Read files in the passed directory and, using the FileInfoProvider, add
     * each recognized file into the passed file set.
     *
     * RETURNS:
     * The number of files successfully read, or -1 on error
     */
    protected int readFiles(SyncFileSet set, FileInfoProvider infoProvider, File dir) {
        int rets = 0;
        try {
            // Only regular files are accepted, so subdirectories are skipped.
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile();
                }
            };

            File[] files = dir.listFiles(filter);
            // listFiles returns null when the path is not a directory or an I/O error occurs.
            if (files == null) {
                // directory missing or unreadable
                return -1;
            }
            for (File each : files) {
                // A name the provider does not map to a class gives null, and that file is neither
                // added nor counted.
                Class<? extends WatchSynchronizationFile> fileClass = infoProvider.getFileClass(each.getName());
                if (fileClass != null) {
                    byte[] fileBytes =
                            FileUtilities.readFileBytes(each);

                    // Raw bytes are added without validation, under the same volatile read status
                    // used for real watch reads.
                    set.addFile(each.getName(), fileBytes, SyncFileSet.FileReadStatus.READ_FROM_WATCH_VOLATILE);
                    ++rets;
                }
            }

        } catch (IOException ioExcept) {
            // One IOException aborts the whole directory. Files already added stay in the set, but
            // readFileSet then discards that set.
            Log.e(LOG_TAG, "Error reading file set: " + ioExcept.getMessage());
            rets = -1;
        }
        return rets;
    }

}
