/*
 * Declares a named collection of watch synchronization files. Each file is added by name, either
 * as a file object or as raw bytes, and is tagged with a read status. Files can then be looked up
 * by name, removed, or filtered by file class, alongside the sync metadata, device info and
 * processing options.
 */
package com.belretec.activity.comm;

import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;

import java.util.List;

/**
 * Base interface of FileSet variations.
 */
public interface SyncFileSet
{
    static final String DEVICE_INFO_FILE_NAME = "device_info.json";
    static final String SYNC_OPTIONS_FILE_NAME = "sync_options.json";

    /**
     * Records the source of each stored file's contents, looked up per file name through
     * getFileReadStatus.
     */
    enum FileReadStatus
    {
        NOT_AVAILABLE,
        READ_FROM_WATCH_PERSISTABLE,
        READ_FROM_WATCH_VOLATILE,
        READ_FROM_CACHE,
        ARGUMENT_FILE,
        ERROR;
    }

    WatchID getWatchID();

    boolean isInitialSync();

    WatchSynchronizationFile getSyncFile(final String name);

    void addFile(
        final String name,
        final WatchSynchronizationFile file,
        final FileReadStatus readStatus);

    /**
     * Unlike the object overload above, this variant takes raw bytes and reports its outcome as a
     * boolean.
     */
    boolean addFile(
        final String name,
        final byte[] data,
        final FileReadStatus readStatus);

    boolean removeFile(final String name);

    List<WatchSynchronizationFile> getFiles(final Class<? extends WatchSynchronizationFile> fileType);

    FileReadStatus getFileReadStatus(final String fileName);

    Class<? extends WatchSynchronizationFile> getFileType(final String fileName);

    List<String> getMetaFileNames();

    SynchronizationMetadata getResultMetadata();

    CommonDeviceInfo getCommonDeviceInfo();

    SynchronizationMetadata getPreviousMetadata();

    SyncProcessingOptions getSyncProcessingOptions();

    List<String> getStandardSyncFileNames();

    List<String> getSyncFileNames();

    /**
     * Each setter returns a SyncFileSet, so calls can be chained.
     */
    SyncFileSet setResultMetadata(final SynchronizationMetadata metadata);

    SyncFileSet setCommonDeviceInfo(final CommonDeviceInfo deviceInfo);

    SyncFileSet setPreviousMetadata(final SynchronizationMetadata metadata);

    SyncFileSet setSyncProcessingOptions(final SyncProcessingOptions syncProcessingOptions);
}
