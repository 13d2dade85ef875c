package com.belretec.activity.comm.m372.ops;

import android.content.Context;
import android.util.Log;

import com.belretec.activity.time.CanonicalDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads file sets from disk (instead of BLE).
 */
public class M372DiskFileSetReader extends M372FileSetReader {
    private static final String LOG_TAG = M372DiskFileSetReader.class.getSimpleName();

    private final File _directory;

    public M372DiskFileSetReader(Context context, CanonicalDate overwriteDate, File directory) {
        super(context, overwriteDate);
        _directory = directory;
    }

    /**
     * Read up to {@code len} bytes of the named file from the directory.
     * @return a buffer of {@code len} bytes holding the file contents
     */
    @Override
    protected byte[] readFile(String filename, int len)
            throws IOException {
        Log.i(LOG_TAG, "read: " + filename + " len=" + len);
        File file = new File(_directory, filename);
        // A missing file throws before any stream is opened.
        if (!file.exists()) {
            throw new FileNotFoundException("Not found: " + file.getPath());
        }

        FileInputStream in = null;
        // Always len bytes: a shorter file leaves the tail zero, and a longer one is cut at len.
        byte[] ret = new byte[len];
        try {
            in = new FileInputStream(file);
            int totalRead = 0;
            int read = 0;
            // Ends at end of file (-1) or when the buffer is full, where a zero-length read
            // returns 0. A len of 0 yields an empty array.
            while ((read = in.read(ret, totalRead, ret.length - totalRead)) > 0) {
                totalRead += read;
            }
        } finally {
            // Closed even when a read throws.
            if (in != null) {
                in.close();
            }
        }

        return ret;
    }
}
