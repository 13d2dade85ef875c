package com.belretec.activity.comm.m053.files;

import com.belretec.activity.comm.ValidationException;
import com.belretec.activity.comm.m053.files.legacy.DataLinkWatchSettings;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The M053 Settings Representation.
 */
public class M053SettingsFileLegacyWrapper extends LegacyFileWrapper {

    public static final int GENDER_MALE = 0x00;
    public static final int GENDER_FEMALE = 0x01;

    private static final String LOG_TAG = M053SettingsFileLegacyWrapper.class.getSimpleName();

    public static final int UNITS_IMPERIAL = 0x00;
    public static final int UNITS_METRIC = 0x01;
    public static final int ACEL_SENSITIVITY_LOW = 0x00;
    public static final int ACEL_SENSITIVITY_MEDIUM = 0x01;
    public static final int ACEL_SENSITIVITY_HIGH = 0x02;

    /**
     * Holds the parsed settings that both setLegacyData and getLegacyData go through.
     */
    private final DataLinkWatchSettings _legacyFile;

    /**
     * Factory method to instantiate an M053 settings file.
     *
     * @param modelNumber the model number of the target M053 watch.
     * @return an instance of the M053 settings file.
     */
    public static M053SettingsFileLegacyWrapper newInstance(final String modelNumber) {
        return new M053SettingsFileLegacyWrapper();
    }

    /**
     * Private, so instances come only from newInstance.
     */
    private M053SettingsFileLegacyWrapper() {
        // Settings use a fixed 57-byte buffer. Longer input is cut to 57 bytes by setData.
        super(DataLinkWatchSettings.M053_WATCH_SETTINGS_SIZE);
        _legacyFile = new DataLinkWatchSettings();
    }

    @Override
    protected void setLegacyData(final byte[] dataBytes) {
        // Receives the whole 57-byte buffer, including any bytes beyond the length last set.
        _legacyFile.setWatchSettings(dataBytes);
    }

    @Override
    protected byte[] getLegacyData() {
        // getData copies at most 57 of these bytes back into the wrapper buffer.
        return _legacyFile.toByteArray(true);
    }

    /**
     * Gets the gender.
     *
     * @return the gender.
     */
    public int getGender() {
        return GENDER_MALE;
    }

    /**
     * Sets the gender.
     *
     * @param gender the gender.
     * @return the updated m053 settings file.
     */
    public M053SettingsFileLegacyWrapper setGender(final int gender) {
        return this;
    }

    @Override
    public String getFileName() {
        return M053Files.M053_SETTINGS_FILENAME;
    }

    /**
     * Return true if the file is valid.
     *
     * @return true if the file is valid.
     */
    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Validate the file.
     */
    @Override
    public void validate() throws ValidationException {

    }

    /**
     * Return the watch time.
     *
     * @param tz     the time zone to use.
     * @param locale the locale to use.
     * @return the watch time.
     */
    public long getWatchTime(TimeZone tz, Locale locale) {
        return 0;
    }
}
