/*
 * Holds the files gathered in one watch synchronization, keyed by file name, together with the
 * watch ID, an initial-sync flag, and the metadata, processing options and device info that a
 * caller attaches through chaining setters. Each added file is wrapped with its name and read
 * status in a private holder and stored in one map. Every lookup method reads that map: the names,
 * the class of a stored file, the file itself, its read status, or every file of a given type.
 * Subclasses supply only the list of standard file names.
 */
package com.belretec.activity.comm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSyncFileSet implements SyncFileSet {
    /**
     * One entry per file name; adding a name that is already present replaces its entry, because
     * HashMap.put overwrites.
     */
    private final Map<String, FileInfo> _fileMap = new HashMap<>();
    private final WatchID _watchID;
    private final boolean _initialSync;

    /**
     * This field and the three below start as null and are set and read only through the chaining
     * accessors.
     */
    private SynchronizationMetadata _synchronizationRecord;
    private SynchronizationMetadata _previousSyncMetadata;
    private SyncProcessingOptions _syncProcessingOptions;
    private CommonDeviceInfo _commonDeviceInfo;

    public BaseSyncFileSet(WatchID watchID, boolean initialSync) {
        _watchID = watchID;
        _initialSync = initialSync;
    }

    /**
     * Returns this so calls can be chained; the two metadata setters return the interface type,
     * while the other setters return this class.
     */
    @Override
    public SyncFileSet setResultMetadata(SynchronizationMetadata info) {
        _synchronizationRecord = info;
        return this;
    }

    @Override
    public SyncFileSet setPreviousMetadata(SynchronizationMetadata metadata) {
        _previousSyncMetadata = metadata;
        return this;
    }

    @Override
    public BaseSyncFileSet setSyncProcessingOptions(SyncProcessingOptions options) {
        _syncProcessingOptions = options;
        return this;
    }

    @Override
    public CommonDeviceInfo getCommonDeviceInfo() {
        return _commonDeviceInfo;
    }

    @Override
    public BaseSyncFileSet setCommonDeviceInfo(CommonDeviceInfo info) {
        _commonDeviceInfo = info;
        return this;
    }

    @Override
    public boolean isInitialSync() {
        return _initialSync;
    }

    @Override
    public SynchronizationMetadata getResultMetadata() {
        return _synchronizationRecord;
    }

    @Override
    public SynchronizationMetadata getPreviousMetadata() {
        return _previousSyncMetadata;
    }

    @Override
    public SyncProcessingOptions getSyncProcessingOptions() {
        return _syncProcessingOptions;
    }

    @Override
    public WatchID getWatchID() {
        return _watchID;
    }

    /**
     * Builds a new list on each call, so callers may change it without touching the map; its order
     * follows the HashMap, not the order in which files were added.
     */
    @Override
    public List<String> getSyncFileNames() {
        return new ArrayList<>(_fileMap.keySet());
    }

    /**
     * Gives the runtime class of the stored file, or null when the name is absent or was added
     * with a null file.
     */
    @Override
    @Nullable
    public Class<? extends WatchSynchronizationFile> getFileType(String fileName) {
        Class<? extends WatchSynchronizationFile> rv = null;
        if (_fileMap.containsKey(fileName)) {
            FileInfo fileInfo = _fileMap.get(fileName);

            if (fileInfo != null && fileInfo.getFile() != null) {
                rv = fileInfo.getFile().getClass();
            }
        }
        return rv;
    }

    @Override
    @Nullable
    public WatchSynchronizationFile getSyncFile(String fileName) {
        // The containsKey check stops an unknown name from dereferencing a missing entry; a known
        // name whose file is null also yields null.
        return !(_fileMap.containsKey(fileName)) ? null : _fileMap.get(fileName).getFile();
    }

    /**
     * Never null: a name with no entry reports NOT_AVAILABLE, otherwise the status that was passed
     * to addFile.
     */
    @Override
    @NonNull
    public FileReadStatus getFileReadStatus(String fileName) {
        FileInfo fileInfo = _fileMap.get(fileName);

        return fileInfo == null ? FileReadStatus.NOT_AVAILABLE : _fileMap.get(fileName).getFileReadStatus();
    }

    /**
     * Collects every stored non-null file that is an instance of fileClass, so asking for a
     * supertype also returns files of its subclasses; the list is empty when nothing matches.
     */
    @Override
    public List<WatchSynchronizationFile> getFiles(Class<? extends WatchSynchronizationFile> fileClass) {
        List<WatchSynchronizationFile> rv = new ArrayList<>();

        for (FileInfo fileInfo : _fileMap.values()) {
            if (fileInfo.getFile() != null && fileClass.isInstance(fileInfo.getFile())) {
                rv.add(fileInfo.getFile());
            }
        }

        return rv;
    }

    /**
     * With files a and b this gives BaseSyncFileSet{ numFiles=2 files{a,b}}, in map order; with no
     * files it gives BaseSyncFileSet{ numFiles=0 files{}}, since there is no comma to drop.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BaseSyncFileSet{");
        builder.append(" numFiles=").append(_fileMap.size());
        builder.append(' ').append("files{");

        for (String name : getSyncFileNames()) {
            builder.append(name).append(',');
        }
        // drop the trailing separator, if any
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.setLength(builder.length() - 1);
        }
        builder.append("}}");

        return builder.toString();
    }

    /**
     * True only when the name had an entry that was removed; false for an unknown name.
     */
    @Override
    public boolean removeFile(String fileName) {
        boolean rv = false;
        if (_fileMap.containsKey(fileName)) {
            _fileMap.remove(fileName);
            rv = true;
        }

        return rv;
    }

    /**
     * Replaces any earlier entry for the same name; the file and status are stored as given,
     * including null.
     */
    @Override
    public void addFile(String fileName, WatchSynchronizationFile syncFile, FileReadStatus fileReadStatus) {
        _fileMap.put(fileName, new FileInfo(fileName, fileReadStatus, syncFile));
    }

    @Override
    public boolean addFile(String fileName, byte[] fileContents, FileReadStatus fileReadStatus) {

        return false;
    }

    /**
     * Returns a new one-element list holding the device info file name on each call.
     */
    @Override
    public List<String> getMetaFileNames() {
        List<String> rv = new ArrayList<>();
        rv.add("device_info.json");
        return rv;
    }

    /**
     * Each concrete set lists the file names it expects.
     */
    @Override
    public abstract List<String> getStandardSyncFileNames();

    /**
     * Immutable pairing of a file with the name and read status it was added under.
     */
    private static class FileInfo {
        final String _fileName;
        final FileReadStatus _fileReadStatus;
        final WatchSynchronizationFile _file;

        FileInfo(String fileName, FileReadStatus fileReadStatus, WatchSynchronizationFile file) {
            _fileName = fileName;
            _fileReadStatus = fileReadStatus;
            _file = file;
        }

        String getFileName() {
            return _fileName;
        }

        FileReadStatus getFileReadStatus() {
            return _fileReadStatus;
        }

        WatchSynchronizationFile getFile() {
            return _file;
        }

    }


}
