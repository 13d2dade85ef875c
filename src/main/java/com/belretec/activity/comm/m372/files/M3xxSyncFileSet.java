/*
 * Collects the files read from an M3xx watch during one sync. `addFile` offers each file to the
 * base class first. If the base class declines it, a `sync_options.json` file is parsed as JSON
 * into processing options. Any other name is mapped to a `WatchSynchronizationFile` subclass,
 * wrapped, and passed to the typed `addFile` overload. `getStandardSyncFileNames` derives the file
 * list from the model number and firmware capabilities, and `getMetaFileNames` adds the options
 * file to the base list.
 */
package com.belretec.activity.comm.m372.files;

import com.belretec.activity.comm.BaseSyncFileSet;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.m372.M3xxCapabilities;
import com.belretec.activity.comm.m372.ops.M3xxSyncProcessingOptions;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.utilities.JsonHelper;

import java.util.List;

import timber.log.Timber;

public class M3xxSyncFileSet extends BaseSyncFileSet {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = M3xxSyncFileSet.class.getSimpleName();

    public M3xxSyncFileSet(final WatchID watchID, final boolean initialSync) {
        super(watchID, initialSync);
    }

    @Override
    public boolean addFile(final String fileName, final byte[] data, final SyncFileSet.FileReadStatus readStatus) {
        // Only files the base class does not handle (it returns false) are interpreted here.
        if (!super.addFile(fileName, data, readStatus)) {
            if ("sync_options.json".equals(fileName)) {
                try {
                    // The bytes are decoded with the platform default charset; a parse failure is
                    // only logged, so the processing options are left as they were.
                    final String jsonOptions = new String(data);
                    final JsonHelper jsonHelper = new JsonHelper();
                    final M3xxSyncProcessingOptions options = jsonHelper.fromJson(jsonOptions, M3xxSyncProcessingOptions.class);
                    setSyncProcessingOptions(options);
                }
                catch (final Exception e) {
                    Timber.e(e,"Error reading json Sync Processing options");
                }
            } else {
                // A name that maps to no class throws `IllegalArgumentException` out to the
                // caller.
                final Class<? extends WatchSynchronizationFile> fileClass = M3xxFiles.getFileClass(fileName);
                if (fileClass == null) {
                    throw new IllegalArgumentException("Unrecognized file name");
                } else {
                    try {
                        // Any failure here, including one from `setData` or the inner `addFile`,
                        // becomes a `RuntimeException` whose text carries the original message.
                        final WatchSynchronizationFile newInstance = fileClass.newInstance();
                        newInstance.setData(data);
                        newInstance.setFileName(fileName);

                        addFile(fileName, newInstance, readStatus);
                    }
                    catch (final Exception ex) {
                        throw new RuntimeException("Unable to instantiate class" + ex.getMessage());
                    }
                }
            }
        }
        // Every path that does not throw reports the file as accepted.
        return true;
    }

    @Override
    public List<String> getStandardSyncFileNames() {
        // Stays null unless the watch ID is a `WatchInfo`, in which case the capability lookup
        // gets no firmware version.
        String fwVersion = null;
        if (getWatchID() instanceof WatchInfo) {
            fwVersion = ((WatchInfo) getWatchID()).getFirmwareVersion();
        }
        final int firmwareCapabilities = M3xxCapabilities.getCapabilities(getWatchID().getModelNumber(), fwVersion);

        return M3xxFiles.getFileNames(getWatchID().getModelNumber(), firmwareCapabilities);
    }

    @Override
    public List<String> getMetaFileNames() {
        // Appends to the list returned by the base class, so that list must be modifiable.
        final List<String> names = super.getMetaFileNames();
        names.add("sync_options.json");
        return names;
    }
}
