package com.belretec.activity;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.belretec.activity.config.FeatureManager;
import com.belretec.utility.io.FileUtilities;

import java.io.File;

import timber.log.Timber;

@SuppressWarnings("unused")
public class FilesConst {
    private static final String LOG_TAG = FilesConst.class.getSimpleName();
    public static final String FIRMWARE_BASE_DIRECTORY = "firmware";
    public static final String TEST_SYNC_FILES_SUB_PATH = "testSync";
    public static final String LOG_FILES_SUB_DIRECTORY = "commLog";
    public static final String EXPORT_FILES_SUB_DIRECTORY = "export";
    public static final String FILE_PROVIDER_NAME_SUFFIX = ".fileprovider";
    public static final String CACHE_MANAGER_PATH_ROOT = "Watch";

    /**
     * The authority is the package name plus ".fileprovider", for example
     * "com.belretec.activity.fileprovider", and must match the declared FileProvider. The method
     * returns null when getUriForFile rejects the file.
     */
    public static Uri getFileUri(Context ctx, File fh) {
        // Acquire correct auth for file sharing
        String authority = ctx.getPackageName() + FILE_PROVIDER_NAME_SUFFIX;

        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(ctx, authority, fh);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Sharing exception for file " + fh.getAbsolutePath());
        }
        return uri;
    }

    /**
     * Retrieve a fully initialized file for use.
     *
     * @param subFolder    Name of subfolder
     * @param fileName     Name of file to create
     * @param deleteExists If true, will delete existing file.
     * @return The resulting file handle is fully initialized including path creation and old file deletion.
     */
    @Nullable
    public static File getAppFile(@NonNull String subFolder, @NonNull String fileName, boolean deleteExists) {

        // The base folder comes from FeatureManager, and subFolder is created beneath it.
        FeatureManager featureManager = FeatureManager.getInstance();

        // Create a management directory for exports.
        File dirForFiles = new File(featureManager.getFilesDirectory(),
                subFolder);

        File exportFile = null;

        // Returns null when the directory cannot be created.
        if (!FileUtilities.ensureDirExists(dirForFiles)) {
            Timber.e("Unable to create export directory " + dirForFiles);
        } else {
            // With the directory created above, create the file handle.
            exportFile = new File(dirForFiles, fileName);

            // Delete an old results file if it exists
            if (deleteExists && exportFile.exists()) {
                // Returns null rather than a handle to a stale file when deletion fails. With
                // deleteExists false, an existing file is returned untouched. Only the handle is
                // made, never the file itself.
                if (!exportFile.delete()) {
                    Timber.e("Unable to delete old file: %s", exportFile);
                    exportFile = null;
                }
            }
        }
        return exportFile;
    }
}
