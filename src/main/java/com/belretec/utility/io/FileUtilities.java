/*
 * Static helpers that write, append and read whole files, ask the media scanner to index files,
 * delete directory trees, zip a folder's direct children and create directories. Streams are
 * closed in finally blocks through silentlyClose, which logs close IOExceptions instead of
 * throwing, so an earlier read or write error still reaches the caller.
 */
package com.belretec.utility.io;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

public final class FileUtilities {

    private FileUtilities() {

    }

    /**
     * Replaces the file's contents with text, encoded in OutputStreamWriter's default charset; the
     * whole text is also written to the debug log.
     */
    public static void writeFile(File to, String text) throws IOException {
        Timber.d("writing to: %s text=%s", to.getAbsolutePath(), text);

        OutputStreamWriter outputStream = null;

        try {
            outputStream = new OutputStreamWriter(new FileOutputStream(to));
            outputStream.write(text);
            outputStream.flush();
        } finally {
            if (outputStream != null) {
                silentlyClose(outputStream);
            }
        }
    }

    /**
     * Opening FileOutputStream with append set to true keeps the existing contents and adds text
     * at the end, creating the file if it is absent.
     */
    public static void appendToFile(File to, String text) throws IOException {
        Timber.i("appending to: " + to.getAbsolutePath() + "  text=" + text);

        OutputStreamWriter outputStream = null;

        try {
            outputStream = new OutputStreamWriter(new FileOutputStream(to, true));
            outputStream.write(text);
            outputStream.flush();
        } finally {
            if (outputStream != null) {
                silentlyClose(outputStream);
            }
        }
    }

    /**
     * Replaces the file's contents with the raw bytes; open or write failures propagate as
     * IOException after the stream is closed.
     */
    public static void writeFile(File to, byte[] bytes) throws IOException {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(to);
            fos.write(bytes);
        } finally {
            if (fos != null) {
                silentlyClose(fos);
            }
        }
    }

    /**
     * Decodes the whole file with the platform default charset; a missing file raises
     * FileNotFoundException from readFileBytes.
     */
    @NonNull
    public static String readFileString(@NonNull File file) throws IOException {
        return new String(readFileBytes(file));
    }

    @NonNull
    public static byte[] readFileBytes(@NonNull File file) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException("Not found: " + file.getPath());
        }

        int len = 0;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;

        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            // Copies in 1024-byte chunks until read reports end of stream with -1, so a 2500-byte
            // file takes reads of 1024, 1024 and 452 bytes, then -1.
            for (; ; ) {
                len = fis.read(buffer, 0, buffer.length);
                if (len <= 0) {
                    break;
                }

                baos.write(buffer, 0, len);
            } // end of for(;;)

            return baos.toByteArray();
        } finally {
            if (fis != null) {
                silentlyClose(fis);
            }

            if (baos != null) {
                silentlyClose(baos);
            }
        } // end of try..finally
    }

    /**
     * Scans all paths in one MediaScannerConnection request; null MIME types let the scanner infer
     * each type from the file extension, and onScanCompleted logs once per scanned path.
     */
    public static void haveFilesScanned(Context context, List<String> paths) {
        MediaScannerConnection.scanFile(
                context.getApplicationContext(),
                paths.toArray(new String[paths.size()]),
                null,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Timber.i("Media scan completed: " + path);
                    }
                }
        );
    }

    /**
     * Same as haveFilesScanned for a single file, but passes the caller's MIME type instead of
     * letting the scanner infer it.
     */
    public static void haveFileScanned(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(
                context.getApplicationContext(),
                new String[]{file.getPath()},
                new String[]{mimeType},
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Timber.i("Media scan completed: " + path);
                    }
                }
        );
    }

    /**
     * Requests a scan through the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast with a file Uri instead
     * of a scanner connection, so no completion is reported back.
     */
    public static void haveFileScanned(Context context, File file) {
        Intent mediaScanerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanerIntent.setData(Uri.fromFile(file));
        context.getApplicationContext().sendBroadcast(mediaScanerIntent);
    }

    /**
     * Depth-first: children go first because File.delete cannot remove a non-empty directory. Each
     * successful deletion adds its absolute path to deletedFiles when that list is non-null, so
     * dir/a.txt is recorded before dir. Failures are only logged, and null does nothing.
     */
    public static void recursivelyDelete(File fileOrDirectory, List<String> deletedFiles) {
        if (fileOrDirectory != null) {
            File[] children = fileOrDirectory.isDirectory() ? fileOrDirectory.listFiles() : null;
            if (children != null) {
                for (File child : children) {
                    recursivelyDelete(child, deletedFiles);
                }
            }

            if (!fileOrDirectory.delete()) {
                Timber.i("unable to delete " + fileOrDirectory.getPath());
            } else if (deletedFiles != null) {
                deletedFiles.add(fileOrDirectory.getAbsolutePath());
            }
        }
    }

    /**
     * Writes each direct child of inputFolderPath as a zip entry named by its file name alone,
     * copying in 1024-byte chunks. IOExceptions are logged rather than thrown, so callers cannot
     * tell from this method whether the archive was written.
     */
    public static void zipFolder(String inputFolderPath, String outZipPath) {
        try {
            FileOutputStream fos = new FileOutputStream(outZipPath);
            ZipOutputStream zos = new ZipOutputStream(fos);

            try {
                File srcFile = new File(inputFolderPath);
                File[] files = srcFile.listFiles();

                Timber.i("Zip directory: " + srcFile.getPath());
                Timber.i("zip output file: " + outZipPath);

                if (files != null && files.length > 0) {
                    byte[] buffer = new byte[1024];
                    int len = 0;

                    for (File file : files) {

                        FileInputStream fis = new FileInputStream(file);
                        Timber.d("Adding file: " + file.getPath());

                        try {
                            zos.putNextEntry(new ZipEntry(file.getName()));

                            while ((len = fis.read(buffer)) > 0) {
                                zos.write(buffer, 0, len);
                            }

                            zos.closeEntry();

                        } finally {
                            silentlyClose(fis);
                        }
                    }
                }

                // finish writes the zip's central directory; the finally block then closes the zip
                // stream along with the FileOutputStream beneath it.
                zos.finish();
            } finally {
                silentlyClose(zos);
            } // end of try..finally
        } catch (IOException ioe) {
            Timber.e(ioe.getMessage());
        }
    }

    /**
     * Returns true when the directory already exists as a directory or mkdirs creates it with any
     * missing parents; returns false for null, for an existing plain file, or when creation fails.
     */
    public static boolean ensureDirExists(File dir) {
        boolean success = false;

        if (dir != null) {
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Timber.e("unable to create directory %s", dir.getPath());
                } else {
                    success = true;
                }
            } else {
                success = dir.isDirectory();
            }
        } // end of if (dir != null)

        return success;
    }

    public static void silentlyClose(Closeable closable){
        try{
            closable.close();
        }catch(IOException ex){
            Timber.e(ex);
        }
    }

}
