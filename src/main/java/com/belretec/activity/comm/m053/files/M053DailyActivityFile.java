/*
 * Ties the inherited daily activity file layout to the M053 activity file name; all other
 * behaviour comes from the parent class.
 */
package com.belretec.activity.comm.m053.files;

import com.belretec.activity.comm.DailyActivityFile;

/**
 * The M053 DAILYACT.BIN representation.
 */
public class M053DailyActivityFile extends DailyActivityFile {

    private static final String LOG_TAG = M053DailyActivityFile.class.getSimpleName();

    @Override
    public String getFileName() {
        return M053Files.M053_ACTIVITY_FILENAME;
    }
}
