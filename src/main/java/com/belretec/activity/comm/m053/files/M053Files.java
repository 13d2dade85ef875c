/*
 * Maps M053 file names to the classes that parse them and lists the names expected in a
 * synchronization. getFileClass resolves a name through a switch on the string constants, and
 * getFileNames returns exactly the three names that switch accepts, so every listed name resolves
 * to a class.
 */
package com.belretec.activity.comm.m053.files;

import com.belretec.activity.comm.WatchSynchronizationFile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Common names and utility methods for M053 files.
 */
public class M053Files {

    private static final String LOG_TAG = M053Files.class.getSimpleName();

    public final static String M053_FULL_FILENAME = "FullFile.bin";
    public final static String M053_SETTINGS_FILENAME = "Settings.bin";
    public final static String M053_ACTIVITY_FILENAME = "Dailyact.bin";
    public final static String M053_INTERVAL_FILENAME = "Interval.bin";
    public final static String M053_CHRONOS_FILENAME = "Chrono.bin";
    public final static String M053_APPTS_FILENAME = "Apptment.bin";

    /**
     * Returns null for a null name but throws IllegalArgumentException for any other unmatched
     * name; for example "Dailyact.bin" throws even though it has a constant here.
     */
    public static Class<? extends WatchSynchronizationFile> getFileClass(final String fileName) {

        Class<? extends WatchSynchronizationFile> clazz;
        if (fileName == null) {
            clazz = null;
        } else {
            switch (fileName) {
                case M053_FULL_FILENAME:
                    clazz = M053FullFile.class;
                    break;
                case M053_SETTINGS_FILENAME:
                    clazz = M053SettingsFile.class;
                    break;
                case M053_APPTS_FILENAME:
                    clazz = M053AppointmentsFile.class;
                    break;
                default:
                    throw new IllegalArgumentException("Unrecognized M053 file name: " + fileName);

            }
        }

        return clazz;

    }

    /**
     * The list is read-only, so callers that add to it get UnsupportedOperationException.
     */
    public static List<String> getFileNames() {
        return Collections.unmodifiableList(Arrays.asList(M053_FULL_FILENAME, M053_SETTINGS_FILENAME, M053_APPTS_FILENAME));
    }


}
