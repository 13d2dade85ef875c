package com.belretec.activity.comm.m372.files;

import com.belretec.activity.comm.DailyActivityFile;

// This is to group together the different subclasses of daily activity file.
@SuppressWarnings("WeakerAccess")
public class M3xxDailyActivityFile extends DailyActivityFile {

    /**
     * Not referenced in this class; the suppression keeps the warning quiet.
     */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = M3xxDailyActivityFile.class.getSimpleName();
}
