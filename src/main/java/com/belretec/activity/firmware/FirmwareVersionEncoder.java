package com.belretec.activity.firmware;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParseException;
import java.util.List;

/**
 * Contract for turning module versions into a watch version string and back, and for reading
 * module data from firmware file names.
 */
public interface FirmwareVersionEncoder
{
    // bitmask flags
    int UPLOAD_MODE_BOOT = 1;
    /**
     * These are separate bits, so a module flagged for both modes reports 3 (UPLOAD_MODE_BOOT |
     * UPLOAD_MODE_NORMAL). Test each flag with a bitwise AND rather than comparing for equality.
     */
    int UPLOAD_MODE_NORMAL = 1 << 1;

    /**
     * takes a map of all the modules and generates a text string representing the version
     * that could be used to set the version string in the watch.
     *
     * @param moduleVersions a fully populated module by module version map
     * @return the version string
     */
    String encodeVersion(@NonNull ModuleVersionMap moduleVersions);

    /**
     * helper method to parse a list of all the file names and use that list to
     * generate a text string for updating the version.
     *
     * @param fileNames names of all the firmware files that make update
     * @param modelNumber the model number this firmware is for
     * @return the version code as a string
     * @throws java.text.ParseException any parse problems are returned as string issues
     */
    String encodeVersionFromFiles(@NonNull List<String> fileNames, @NonNull String modelNumber)
        throws ParseException;

    /**
     * create a map of the individual module types and versions.
     *
     * @param version a string formed with {@link #encodeVersion}
     * @return a map object that can be used
     */
    @NonNull
    ModuleVersionMap decodeVersion(@NonNull String version) throws ParseException;

    /**
     * Create a ModuleInfo object from a firmware file.
     *
     * @param filename firmware filename
     * @return the ModuleInfo object for the file, or null if unrecognized firmware format
     */
    @Nullable ModuleInfo parseFileName(String filename);

    /**
     * Determines whether an update for the specified module is flagged as a boot or normal (or both)
     *
     * @param moduleName the name of the module
     * @return a combination of {@link #UPLOAD_MODE_BOOT} and {@link #UPLOAD_MODE_NORMAL}
     */
    int getUploadModeFlags(String moduleName);
}
