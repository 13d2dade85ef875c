/*
 * Stores what a watch sync produced on the file system and reads it back. saveSyncFileSet writes
 * each file into a cache folder, a timestamped mirror folder and a diagnostics folder, depending
 * on the file's read status. It then records cache metadata as JSON and prunes old mirror folders
 * and diagnostic files to configured limits. loadSyncFileSet feeds cached files back into a later
 * set as READ_FROM_CACHE. Every public method that reads or writes files, except
 * isTestSyncAvailable, runs under one static lock, so separate instances still serialize. On
 * external storage, folders are keyed by watch name and written or deleted paths go to the media
 * scanner.
 */
package com.belretec.activity.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.FileSerializable;
import com.belretec.activity.FilesConst;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.utilities.JsonHelper;
import com.belretec.utility.io.FileUtilities;
import com.belretec.utility.os.AppInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class SyncFileSetCacheManager {
    /**
     * Child folder names passed to getDirectory; on external storage they sit under a per-watch
     * folder, otherwise directly under the base path.
     */
    public static final String CACHE_FILE_DIRECTORY = "syncCache";
    public static final String MIRROR_FILE_DIRECTORY = "syncMirror";

    public static final String DIAGNOSTICS_DIRECTORY = "diagnostics";
    public static final String SYNC_TIME_FILE_NAME = "sync_time.txt";
    /**
     * saveFiles puts this between the watch name and a yyyyMMdd folder, so exports land under a
     * per-watch folder even on internal storage.
     */
    public static final String EXPORTED_FILES_SUB_PATH = "/exported/";
    /**
     * Written in the cache folder by updateCacheMetadata and read back by getCacheMetadata.
     */
    public static final String CACHE_METADATA_FILE_NAME = "cache_metadata.json";

    private final int _appVersionCode;
    private final Context _context;
    private final File _storeBasePath;
    /**
     * True when the base path lies under the external storage root; it selects the per-watch
     * folder layout and turns on media scanning of written and deleted files.
     */
    private final boolean _external;
    /**
     * Static, so every instance shares it; getInstance builds a new instance on each call, and
     * this lock is what keeps their file operations from interleaving.
     */
    private static final Object _monitor = new Object();
    private final File _filesDir;
    private final JsonHelper _jsonHelper;

    @NonNull
    public static SyncFileSetCacheManager getInstance(Context context){
        // Nothing is reused: each call makes a fresh manager rooted at the files directory from
        // FeatureManager.
        return new SyncFileSetCacheManager(context, FeatureManager.getInstance().getFilesDirectory());
    }

    public SyncFileSetCacheManager(Context context, File filesDir) {
        _filesDir = filesDir;
        _context = context;
        _storeBasePath = new File(filesDir, "Watch");
        _external = _storeBasePath.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
        Timber.i("Storage path: " + _storeBasePath.getPath());

        AppInfo appInfo = new AppInfo(_context);
        // The version code is stamped into each cache metadata file written by
        // updateCacheMetadata.
        _appVersionCode = appInfo.getVersionCode();
        _jsonHelper = new JsonHelper();
    }

    public File getBasePath() {
        return _storeBasePath;
    }

    /**
     * Any IOException from a write propagates, and files already written stay in place.
     */
    public void saveSyncFileSet(@NonNull SyncFileSet syncFileSet) throws IOException {
        Timber.i("---- saveSyncFileSet");

        synchronized (_monitor){
            FeatureManager fm = FeatureManager.getInstance();

            // A limit of zero or less turns off writing to the mirror or the diagnostic archive.
            int maxArchivedSets = fm.getMaxArchivedSyncSets();
            int maxDiagnosticFiles = fm.getMaxArchivedDiagnosticFiles();

            File cacheDestinationDirectory = getDirectory(syncFileSet.getWatchID(), CACHE_FILE_DIRECTORY, true);
            File diagnosticsDestinationDirectory = getDirectory(syncFileSet.getWatchID(), DIAGNOSTICS_DIRECTORY, true);

            // Each sync gets its own mirror subfolder named by sync time to the second, such as
            // syncMirror/yyyyMMdd_HHmmss; two syncs within the same second share one folder.
            String subDirMirrorName = MIRROR_FILE_DIRECTORY + File.separator + getDateTimePathPrefix(syncFileSet);

            // A null mirror folder makes every later mirror write a no-op, since writeWatchFile
            // and writeMetaFile skip a null parent.
            File mirrorDestinationDirectory = (maxArchivedSets > 0) ? getDirectory(syncFileSet, subDirMirrorName, true) : null;

            // Null on internal storage, which turns off both path collection and the scan.
            List<String> fileScannerList = (_external) ? new ArrayList<String>() : null;
            boolean storeDiagnostics = false;

            for(String fileName : syncFileSet.getSyncFileNames()){
                WatchSynchronizationFile wsf = syncFileSet.getSyncFile(fileName);

                Timber.i("File: " + fileName + " status=" + syncFileSet.getFileReadStatus(fileName).name() + " errorCode=" + wsf.getReadErrorCode());

                // Persistable watch data goes to cache and mirror. Volatile data goes to the
                // mirror only. Argument and cache-sourced files also go to the mirror only, so the
                // cache never rewrites what it supplied. Statuses not listed here write nothing.
                switch (syncFileSet.getFileReadStatus(fileName)){
                    case READ_FROM_WATCH_PERSISTABLE:
                        writeWatchFile(wsf, fileName, cacheDestinationDirectory, fileScannerList);
                        writeWatchFile(wsf, fileName, mirrorDestinationDirectory, fileScannerList);
                        break;
                    case READ_FROM_WATCH_VOLATILE:
                        writeWatchFile(wsf, fileName, mirrorDestinationDirectory, fileScannerList);
                        // invalidate cache copy - it's in mirror
                        File file = new File(cacheDestinationDirectory, fileName);
                        // Removing the old cached copy keeps a later loadSyncFileSet from
                        // returning outdated volatile data; a failed delete is only logged.
                        if(file.exists()){
                            if(!file.delete()){
                                Timber.e("unable to delete stale cached file: " + file.getAbsolutePath());
                            }
                        }
                        break;
                    case ARGUMENT_FILE:
                    case READ_FROM_CACHE:
                        writeWatchFile(wsf, fileName, mirrorDestinationDirectory, fileScannerList);
                        break;

                }

                // Diagnostic files are archived if diagnostic archiving is enabled
                if(maxDiagnosticFiles > 0 && PCCFileCategory.DIAGNOSTIC.equals(wsf.getFileCategory())) {
                    // The sync-time prefix makes names sort by time for pruning; a file named diag
                    // becomes yyyyMMdd_HHmmss_diag.
                    writeWatchFile(wsf, getDateTimePathPrefix(syncFileSet) + "_" + wsf.getFileName(), diagnosticsDestinationDirectory, fileScannerList);
                    storeDiagnostics = true;
                }
            }

            if(syncFileSet.getSyncProcessingOptions() != null){
                // The same options JSON goes to both mirror and cache, so a later cache load can
                // return it if sync_options.json is among the set's meta file names.
                String optionFile = syncFileSet.getSyncProcessingOptions().getJson();
                writeMetaFile(optionFile, "sync_options.json", mirrorDestinationDirectory, fileScannerList);
                writeMetaFile(optionFile, "sync_options.json", cacheDestinationDirectory, fileScannerList);
            }
            // Device info, like the sync time below, is kept only in the mirror.
            if(syncFileSet.getCommonDeviceInfo() != null){
                writeMetaFile(syncFileSet.getCommonDeviceInfo().toJson().toString(), "device_info.json", mirrorDestinationDirectory, fileScannerList);
            }
            writeMetaFile(syncFileSet.getResultMetadata().getSyncTime().toEncodedString(), SYNC_TIME_FILE_NAME, mirrorDestinationDirectory, fileScannerList);
            // The metadata is stamped with the current time, not the sync time.
            updateCacheMetadata(syncFileSet.getWatchID().getWatchName(), CanonicalTime.createFromNow(), fileScannerList);

            // Keep only the newest entries; older ones are deleted
            if(storeDiagnostics) {
                // Names start with yyyyMMdd_HHmmss, so reverse name order is newest first; with a
                // limit of 3 and five files, indexes 3 and 4, the two oldest, are deleted.
                limitNumberItemsStored(diagnosticsDestinationDirectory, maxDiagnosticFiles, fileScannerList, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        return rhs.getName().compareTo(lhs.getName());
                    }
                });
            }
            if (mirrorDestinationDirectory != null) {
                File mirrorParentDirectory = getDirectory(syncFileSet, MIRROR_FILE_DIRECTORY, true);
                // Same ordering over the mirror subfolders; pruning runs after this sync's folder
                // is written, so that folder counts toward the limit.
                limitNumberItemsStored(mirrorParentDirectory, maxArchivedSets, fileScannerList, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        return rhs.getName().compareTo(lhs.getName());
                    }
                });
            }
            if(fileScannerList != null) {
                // One scan request covers every path written or deleted during the save.
                haveFilesScanned(fileScannerList);
            }
        }
    }

    public void addObjectToCache(@NonNull String watchName, @NonNull FileSerializable object) throws IOException {
        // The null test turns a null object into a no-op, despite the non-null annotation.
        if(object != null) {
            synchronized (_monitor) {
                File cacheDestinationDirectory = getDirectory(watchName, CACHE_FILE_DIRECTORY, true);
    
                List<String> fileScannerList = (_external) ? new ArrayList<String>() : null;
    
                // Settings files are written as watch files, everything else as text
                if (object instanceof WatchSettingsFile) {
                    writeWatchFile((WatchSynchronizationFile) object, object.getFileName(), cacheDestinationDirectory, fileScannerList);
                } else {
                    // The bytes are decoded with the platform default charset and rewritten as
                    // text.
                    writeMetaFile(new String(object.getData()), object.getFileName(), cacheDestinationDirectory, fileScannerList);
                }
    
                updateCacheMetadata(watchName, CanonicalTime.createFromNow(), fileScannerList);
                // haveFilesScanned accepts the null list used on internal storage.
                haveFilesScanned(fileScannerList);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private String getDateTimePathPrefix(@NonNull SyncFileSet syncFileSet) {
        String dateTimeString;
        if(syncFileSet.getResultMetadata() == null){
            dateTimeString = "";
        }
        else {
            Calendar calendar = syncFileSet.getResultMetadata().getSyncTime().getCalendar();
            // Calendar.MONTH counts from 0, hence the +1; month index 0, day 5, 07:05:09 formats
            // its tail as 0105_070509.
            dateTimeString = String.format("%1$04d%2$02d%3$02d_%4$02d%5$02d%6$02d", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
        }
        return dateTimeString;
    }

    /**
     * Writes the raw bytes of wsf under fileName; a null parent folder means that destination is
     * switched off and nothing happens.
     */
    private void writeWatchFile(@NonNull WatchSynchronizationFile wsf, String fileName, @Nullable File parentDir,
                                @Nullable List<String> fileScannerList) throws IOException {
        if(parentDir != null) {
            File file = new File(parentDir, fileName);
            FileUtilities.writeFile(file, wsf.getData());
            if (fileScannerList != null) {
                fileScannerList.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Text counterpart of writeWatchFile, used for JSON and the sync time.
     */
    private void writeMetaFile(@NonNull String data, @NonNull String metaFileName, @Nullable File parentDir,
                               @Nullable List<String> fileScannerList) throws IOException {
        if(parentDir != null) {
            File file = new File(parentDir, metaFileName);
            FileUtilities.writeFile(file, data);
            if (fileScannerList != null) {
                fileScannerList.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Fills syncFileSet from the cache without creating the folder; returns how many files were
     * found, 0 when the folder is missing.
     */
    public int loadSyncFileSet(@NonNull SyncFileSet syncFileSet) throws IOException {
        synchronized (_monitor) {
            Timber.i("---- load cache");

            File cacheDirectory = getDirectory(syncFileSet, CACHE_FILE_DIRECTORY, false);
    
            int numberLoaded = 0;
    
            if (cacheDirectory.isDirectory()) {
                // Copied into a new list so that adding the meta names leaves the set's own
                // collection unchanged.
                List<String> fileNames = new ArrayList<>(syncFileSet.getStandardSyncFileNames());
                fileNames.addAll(syncFileSet.getMetaFileNames());
    
                for (String fileName : fileNames) {
                    File file = new File(cacheDirectory, fileName);
                    Timber.i(" checking " + file.getAbsolutePath() + " exists=" + file.exists());
                    if (file.exists()) {
                        byte[] fileData = FileUtilities.readFileBytes(file);
                        // Because these are marked READ_FROM_CACHE, a later saveSyncFileSet sends
                        // them to the mirror only.
                        syncFileSet.addFile(fileName, fileData, SyncFileSet.FileReadStatus.READ_FROM_CACHE);
                        numberLoaded += 1;
                    }
                }
            }
    
            return numberLoaded;
        }
    }

    /**
     * Deletes every regular file in the cache folder, metadata included, then rewrites the
     * metadata with no update time, so the folder normally ends up holding only
     * cache_metadata.json. Does nothing if the folder is missing.
     */
    public void invalidateCache(@NonNull String watchName) throws IOException {

        synchronized (_monitor) {
            Timber.i("--- invalidate cache");
            File cacheDirectory = getDirectory(watchName, CACHE_FILE_DIRECTORY, false);

            if (cacheDirectory.isDirectory()) {

                List<String> fileScannerList = (_external) ? new ArrayList<String>() : null;

                for (File file : cacheDirectory.listFiles()) {
                    if (file.isFile() && file.exists()) {
                        if (file.delete()) {
                            if (fileScannerList != null) {
                                // Deleted paths are scanned too, so the media index drops them.
                                fileScannerList.add(file.getPath());
                            }
                        } else {
                            Timber.e("Unable to delete file: " + file.getPath());
                        }
                    }
                }
                updateCacheMetadata(watchName, null, fileScannerList);
                if(fileScannerList != null) {
                    haveFilesScanned(fileScannerList);
                }
            }
        }
    }

    /**
     * Writes error-free images under base/watchName/exported/date; the month is formatted exactly
     * as CanonicalDate returns it. Scanning runs whether or not storage is external.
     */
    public File saveFiles(@NonNull String watchName, @NonNull CanonicalDate date, List<FileImage> images) throws IOException {
        synchronized (_monitor) {
            String dateStr = String.format("%1$04d%2$02d%3$02d", date.getYear(), date.getMonth(), date.getDayOfMonth());
            File destinationDir = new File(getBasePath(), watchName + EXPORTED_FILES_SUB_PATH + dateStr);

            // A folder left from an earlier export on the same day is reused.
            if (!destinationDir.mkdirs() && !destinationDir.isDirectory()) {
                throw new IOException("Unable to create directory: " + destinationDir.getPath());
            }

            List<String> imagesSaved = new ArrayList<>();
            for (FileImage image : images) {
                // Images with a nonzero error code or no data are skipped silently, so the folder
                // may hold fewer files than the list.
                if ((image.getErrorCode() == 0) && (image.getData() != null)) {
                    File file = new File(destinationDir, image.getFileName());
                    FileUtilities.writeFile(file, image.getData());
                    imagesSaved.add(file.getAbsolutePath());
                }
            }
            haveFilesScanned(imagesSaved);
            return destinationDir;
        }
    }

    @NonNull
    public List<FileImage> readFiles(String fullPath, FileInfoProvider categorizer) throws IOException {
        synchronized (_monitor) {
            File dir = new File(_filesDir, fullPath);
            File[] files = dir.listFiles();
            Timber.i("Dir=" + dir.getPath() + " files=" + Arrays.toString(files));

            List<FileImage> fileImages = new ArrayList<>();

            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        PCCFileCategory category = categorizer.getCategoryFromFileName(file.getName());
                        fileImages.add(new FileImage.Builder()
                                .setFileName(file.getName())
                                .setFileCategory(category)
                                .setData(FileUtilities.readFileBytes(file)).build());
                    }
                }
                // The categorizer also serves as the comparator, so its ordering decides the
                // returned order.
                Collections.sort(fileImages, categorizer);
                for (FileImage fileImage : fileImages) {
                    Timber.i("File: " + fileImage.getFileName());
                }
            }
            return fileImages;
        }
    }

    @NonNull
    public List<Uri> getDiagnosticFileUris(@NonNull WatchID watchID) throws IOException {
        synchronized (_monitor) {
            File diagnosticsDirectory = getDirectory(watchID, DIAGNOSTICS_DIRECTORY, false);
            List<Uri> diagnosticFileUris;
            if (diagnosticsDirectory == null) {
                diagnosticFileUris = Collections.emptyList();
            } else {
                File[] files = diagnosticsDirectory.listFiles();
                if (files == null) {
                    diagnosticFileUris = Collections.emptyList();
                } else {
                    diagnosticFileUris = new ArrayList<>();
                    for (File file : files) {
                        Uri uri = FilesConst.getFileUri(_context, file);
                        if (uri != null) {
                            diagnosticFileUris.add(uri);
                        }
                    }
                    Timber.i("Diagnostic files: " + diagnosticFileUris);
                }
            }
            return diagnosticFileUris;
        }
    }

    public boolean isExternal() {
        return _external;
    }

    public File getSyncTestDirectory() {
        // Sits directly under the files directory, not under the Watch base path.
        return new File(_filesDir, "testSync");
    }

    /**
     * True only on external storage with a testSync folder holding at least one regular file; this
     * check takes no lock.
     */
    public boolean isTestSyncAvailable() {
        File directory = getSyncTestDirectory();
        return isExternal() && directory.exists() && directory.isDirectory()
                && (directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        }).length > 0);
    }

    /**
     * Skips null or empty lists. The scan runs asynchronously, and each completed path is logged,
     * with a null URI marking failure.
     */
    private void haveFilesScanned(@Nullable List<String> scannedFileNames) {

        if(scannedFileNames != null && scannedFileNames.size() != 0) {
            MediaScannerConnection.scanFile(_context, scannedFileNames.toArray(new String[scannedFileNames.size()]), null, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Timber.i("Media scan completed, path=" + path + ", success=" + ((uri == null) ? "false" : "true"));
                }
            });
        }
    }

    /**
     * Sorts the entries with fileComparator and recursively deletes everything after the first
     * maxDirectories; a limit at or above the count deletes nothing. Deleted paths are added to
     * scannedFileNames.
     */
    private void limitNumberItemsStored(File parentDirectory, int maxDirectories, List<String> scannedFileNames,
                                        Comparator<File> fileComparator)
    {
        File[] dirList = parentDirectory.listFiles();
        if(dirList != null) {

            List<File> directories = Arrays.asList(parentDirectory.listFiles());
            Collections.sort(directories, fileComparator);
            for (int index = maxDirectories; index < directories.size(); index += 1) {
                File directory = directories.get(index);
    
                FileUtilities.recursivelyDelete(directory, scannedFileNames);
            }
        }
    }

    @NonNull
    private File getDirectory(SyncFileSet syncFileSet, String childDirectory, boolean writable) throws IOException {
        return getDirectory(syncFileSet.getWatchID(), childDirectory, writable);
    }

    @NonNull
    private File getDirectory(WatchID watchID, String childDirectory, boolean writable) throws IOException {
        if(watchID == null) {
            throw new IllegalArgumentException("WatchInfo is null in SyncFileSet");
        }
        return getDirectory(watchID.getWatchName(), childDirectory, writable);
    }

    /**
     * On internal storage the watch name is ignored, so every watch shares the same cache, mirror
     * and diagnostics folders. With writable false nothing is created, and the returned folder may
     * not exist.
     */
    private File getDirectory(String watchName, String childDirectory, boolean writable) throws IOException {
        File directory;
        if (isExternal()) {
            directory = new File(getBasePath(), watchName + File.separatorChar + childDirectory);
        } else {
            directory = new File(getBasePath(), childDirectory);
        }
        // mkdirs fails when the directory already exists, so check again
        if (writable && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Can't create directory: " + directory.getAbsolutePath());
        }
        return directory;
    }

    /**
     * Rewrites the metadata file; a null time marks an invalidated cache. Write failures are
     * logged and swallowed, so they never fail the caller's save or invalidation.
     */
    private void updateCacheMetadata(@NonNull String watchName, @Nullable CanonicalTime timeUpdated, List<String> fileScannerList) {

        SyncCacheMetadata metadata = new SyncCacheMetadata.Builder()
                .setAppVersion(_appVersionCode)
                .setTimeLastUpdated(timeUpdated)
                .setWatchName(watchName)
                .build();
        Timber.w("Metadata updated: %s", metadata);
        try {
            String json = _jsonHelper.toJson(metadata);
            writeMetaFile(json, CACHE_METADATA_FILE_NAME, getDirectory(watchName, CACHE_FILE_DIRECTORY, true), fileScannerList);
        } catch (IOException ex) {
            Timber.e(ex, "Exception when writing cache metadata");
        }
    }

    /**
     * Get metadata stored along with current cache.
     *
     * @param watchName name of the watch that the metadata corresponds to
     * @return metadata object or null if something goes wrong (no metadata file: cache is not initialized).
     */
    public SyncCacheMetadata getCacheMetadata(String watchName) {
        SyncCacheMetadata result = null;
        if(watchName != null) {
            synchronized (_monitor) {
                try {
                    // writable is true here, so reading metadata creates the cache folder if it is
                    // missing; any IOException from that or from the read is logged, and null is
                    // returned.
                    File metadataFile = new File(getDirectory(watchName, CACHE_FILE_DIRECTORY, true), CACHE_METADATA_FILE_NAME);
                    String contents = FileUtilities.readFileString(metadataFile);
                    result = _jsonHelper.fromJson(contents, SyncCacheMetadata.class);

                } catch (IOException ex) {
                    Timber.w("Exception when reading SyncCacheMetadata json: %s", ex.getMessage());
                }
            }
        }
        return result;
    }
}
