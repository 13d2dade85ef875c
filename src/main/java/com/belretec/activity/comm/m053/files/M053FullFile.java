package com.belretec.activity.comm.m053.files;

import com.belretec.activity.comm.ValidationException;

/**
 * The M053 FULLFILE.BIN file representation.
 */
public class M053FullFile extends LegacyFileWrapper {

    private static final String LOG_TAG = M053FullFile.class.getSimpleName();

    /**
     * Fixed buffer size. The sub-files below are read at byte offsets inside these 1191 bytes.
     */
    public static final int M053_FULL_FILE_SIZE = 1191;

    public M053FullFile() {
        super(M053_FULL_FILE_SIZE);
    }

    @Override
    public String getFileName() {
        return M053Files.M053_FULL_FILENAME;
    }

    @Override
    protected void setLegacyData(final byte[] dataBytes) {
    }

    @Override
    protected byte[] getLegacyData() {
        // Because this is empty, getData copies nothing and returns the buffer exactly as last
        // set.
        return new byte[0];
    }

    @Override
    public void validate() throws ValidationException {
    }

    @Override
    public boolean isValid() {
        return true;
    }


    /**
     * Return the name of this watch synchronization file.
     *
     * @return the name of this watch synchronization file.
     */
    @Override
    public String getName() {
        return getFileName();
    }

    /**
     * Return the M053 Settings file equivalent.
     *
     * @return the settings file equivalent.
     */
    public M053SettingsFile getSettingsFile() {
        M053SettingsFile file = M053SettingsFile.newInstance("M053");
        file.setData(getData(), 0, file.getExpectedLength());
        return file;
    }

    /**
     * Return the M053 Workout file equivalent.
     *
     * @return the workout file equivalent.
     */
    public M053WorkoutFile getWorkoutFile() {
        M053WorkoutFile file = new M053WorkoutFile();
        // 0x16A is 362, the start of the workout data within the full file.
        file.setData(getData(), 0x16A, file.getExpectedLength());
        return file;
    }

    /**
     * Return the M053 Daily Activity file equivalent.
     *
     * @return the daily activity file equivalent.
     */
    public M053DailyActivityFile getActivityFile() {
        M053DailyActivityFile file = new M053DailyActivityFile();
        // 0x3E2 is 994, the start of the daily activity data.
        file.setData(getData(), 0x3E2, file.getExpectedLength());
        return file;
    }

    /**
     * Return the M053 Interval Timer file equivalent.
     *
     * @return the interval timer file equivalent.
     */
    public M053IntervalTimerFile getIntervalFile() {
        M053IntervalTimerFile file = new M053IntervalTimerFile();
        // 0x447 is 1095, which leaves 96 bytes of the 1191-byte buffer from this point.
        file.setData(getData(), 0x447, file.getExpectedLength());
        return file;
    }
}
