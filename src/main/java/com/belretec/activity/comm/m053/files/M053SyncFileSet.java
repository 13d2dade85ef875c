package com.belretec.activity.comm.m053.files;

import com.belretec.activity.comm.BaseSyncFileSet;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.data.objects.WatchID;

import java.util.List;

/**
 * M053 Synchronization file set.
 */
public class M053SyncFileSet extends BaseSyncFileSet {

    private static final String LOG_TAG = M053SyncFileSet.class.getSimpleName();

    public M053SyncFileSet(final WatchID watchID, final boolean inialSync) {
        super(watchID, inialSync);
    }

    @Override
    public boolean addFile(final String fileName, final byte[] data, final SyncFileSet.FileReadStatus status) {
        // The base set is tried first. M053-specific files are built only when it does not accept
        // the name.
        if (!super.addFile(fileName, data, status)) {
            // Unknown non-null names throw IllegalArgumentException here, outside the try block,
            // so they are not wrapped.
            Class<? extends WatchSynchronizationFile> clazz = M053Files.getFileClass(fileName);
            if (clazz != null) {
                try {
                    // Needs a public no-argument constructor on the mapped class.
                    WatchSynchronizationFile file = clazz.newInstance();
                    // Data is set before the name. Exceptions from setData or the nested addFile
                    // are also wrapped in RuntimeException below.
                    file.setData(data);
                    file.setFileName(fileName);
                    addFile(fileName, file, status);
                } catch (Exception ex) {
                    throw new RuntimeException("Unable to instantiate class" + ex.getMessage());
                }
            } else {
                // Reached only for a null file name, since getFileClass returns null only then.
                throw new IllegalArgumentException("Unrecognized file name");
            }
        }
        // Every path that does not throw returns true.
        return true;
    }

    /**
     * Return the list of file names that have to be synchronized for this particular syncFileSet.
     *
     * @return the list of file names that should be expected in the set.
     */
    @Override
    public List<String> getStandardSyncFileNames() {
        return M053Files.getFileNames();
    }
}
