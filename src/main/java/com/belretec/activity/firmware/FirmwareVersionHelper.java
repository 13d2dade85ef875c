package com.belretec.activity.firmware;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * static helpers for making sense out of firmware version strings and file names
 */
public final class FirmwareVersionHelper
{
    // the types of firmware modules in one place
    public static final String MODULE_FIRMWARE = "firmware";
    public static final String MODULE_ACTIVITY = "activity";
    public static final String MODULE_CODEPLUG = "codeplug";
    public static final String MODULE_RADIO = "radio";

    // types that have no letter code in the tables below
    public static final String MODULE_FIRMWARE_GPS = "firmware_gps";
    public static final String MODULE_FIRMWARE_RECOVERY = "firmware_recovery";

    // firmware module type names and letter codes,
    // names are used as module types,
    // codes are used in parsing firmware version/file strings
    private static final String[] TYPE_NAMES =
        new String[] {MODULE_FIRMWARE, MODULE_ACTIVITY, MODULE_CODEPLUG, MODULE_RADIO};
    /**
     * This array runs parallel to TYPE_NAMES: index i here is the letter for index i there. A new
     * type must go in both arrays at the same index. This order is also the module order in
     * encoded strings.
     */
    private static final char[] TYPE_CODES =
        new char[] {'F',             'A',              'C',             'R'};

    // Extract model, firmware module type and version from the filename
    // The filename pattern is MNNNLVVV.BIN -- where
    //     MNNN is the model.
    //     L is a letter that identifies the module (Firmware = F, activity = A, etc.)
    //     VVV is the 3 character version.
    private static final Pattern FIRMWARE_FILENAME_PATTERN =
        Pattern.compile("(M[0-9]{3})([A-Z])([A-Z0-9]{3})\\.(BIN|bin)");

    // Find the model number at the start of a full firmware version string
    private static final Pattern MODEL_PATTERN = Pattern.compile("\\A(M[0-9]{3})-");

    // matches various modules, each having 1 to 3 characters
    private static final Pattern MODULE_PATTERN = Pattern.compile("-([A-Z])([0-9A-Z]{1,3})");

    /**
     * Picks the first run of digits, so "v12b" yields 12.
     */
    private static final Pattern INT_EXTRACTOR_PATTERN = Pattern.compile("([0-9]+)");

    /**
     * Holds only static helpers and is never instantiated.
     */
    private FirmwareVersionHelper() {}

    /**
     * takes a map of all the modules and generates a text string representing the version
     * that could be used to set the version string in the watch.
     *
     * @param moduleVersions a fully populated module by module version map
     * @return null when the map is null, otherwise the version string
     */
    @Nullable
    public static String encodeVersion(ModuleVersionMap moduleVersions)
    {
        // watch version strings start with the model number
        // and then list each module as 'Xnnn' where X is the letter
        // code that corresponds to that module type, and
        // 'nnn' is the version number (some number of characters)
        // delimit the modules with '-'

        if (moduleVersions == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(moduleVersions.getModelNumber());

        // modules might not return in an order we would like
        // these loops in order will force the order that the
        // strings are printed out as
        String modType;
        // Walks TYPE_NAMES instead of the map so the output order is fixed. Model "M054" with
        // firmware "2B" and activity "7" gives "M054-F2B-A7". Types with no letter code are left
        // out.
        for (int i = 0; i < TYPE_NAMES.length; i += 1)
        {
            modType = TYPE_NAMES[i];

            if (moduleVersions.getModuleNames().contains(modType))
            {
                sb.append('-')
                    .append(TYPE_CODES[i])
                    .append(moduleVersions.getModuleVersion(modType));
            }
        }
        return sb.toString();
    }

    /**
     * create a map of the individual module types and versions.
     *
     * @param version a string formed with {@link #encodeVersion}
     * @return a map object that can be used
     */
    public static ModuleVersionMap decodeVersion(@NonNull String version) throws ParseException
    {

        // extract the model number at the front of the string
        Matcher m = MODEL_PATTERN.matcher(version);
        // The \A anchor requires the model at the very start, followed by '-'.
        boolean found = m.find();
        if (!found)
        {
            throw new ParseException("Firmware version string missing model number", 0);
        }
        String modelNumber = m.group(1);

        // create the map
        Map<String, ModuleInfo> map = new HashMap<>();
        String modName;

        // now check for each of the individual modules
        m = MODULE_PATTERN.matcher(version);
        int moduleCount = 0;
        while (m.find())
        {
            // Each module is '-', a code letter and 1 to 3 characters. If a code letter appears
            // twice, the later one replaces the earlier in the map.
            char code = m.group(1).charAt(0);
            modName = findModuleName(code);
            if (null == modName)
            {
                // The error offset points at the unknown code letter.
                throw new ParseException("Unrecognized module code char: " + code, m.start(1));
            }
            // Decoded modules never carry a file name, and their forceUpdate is false.
            map.put(modName, new ModuleInfo(modelNumber, modName, m.group(2), null, false));
            moduleCount += 1;
        }
        if (moduleCount < 1)
        {
            throw new ParseException("Missing module information", version.length());
        }

        return new ModuleVersionMap(modelNumber, map);
    }

    /**
     * Create a ModuleInfo object from a firmware file.
     *
     * @param filename firmware filename
     * @return the ModuleInfo object for the file, or null if unrecognized firmware format
     */
    @Nullable
    public static ModuleInfo parseFileName(String filename)
    {
        ModuleInfo moduleInfo = null;

        Matcher m = FIRMWARE_FILENAME_PATTERN.matcher(filename);
        // Uses find() rather than matches(), so the name may sit inside a longer string, for
        // example after a directory prefix.
        if (!m.find())
        {
            Timber.e("Firmware filename pattern match failed: '" + filename + "'");
        }
        else
        {
            // Pattern code group
            String modelNumber = m.group(1);

            // Pattern code group
            String moduleType = findModuleName(m.group(2).charAt(0));

            if (moduleType == null)
            {
                Timber.e("Unrecognized firmware module code letter: " + m.group(2));
            }
            else
            {
                String version = m.group(3);

                // convert "02B" version to "2B"
                int pos = 0;
                while (pos < version.length() - 1 && version.charAt(pos) == '0') pos += 1;
                version = version.substring(pos);

                moduleInfo = new ModuleInfo(modelNumber, moduleType, version, filename, false);
            }
        }

        return moduleInfo;
    }

    /**
     * helper method to parse a list of all the file names and use that list to
     * generate a text string for updating the version.
     *
     * @param fileNames names of all the firmware files that make update
     * @param modelNumber the model number this firmware is for
     * @return the version code as a string
     * @throws java.text.ParseException any parse problems are returned as string issues
     */
    public static String encodeVersionFromFiles(
        @NonNull List<String> fileNames,
        @NonNull String modelNumber)
        throws ParseException
    {
        // An empty list is rejected here. Otherwise it would produce a version string with no
        // modules, which decodeVersion refuses.
        if (0 == fileNames.size())
        {
            throw new ParseException("no files listed", 0);
        }
        ModuleInfo mi;
        Map<String, ModuleInfo> map = new HashMap<>();
        for (int i = 0; i < fileNames.size(); i += 1)
        {
            mi = parseFileName(fileNames.get(i));
            if (null == mi)
            {
                // The error offset is the index of the file in the list, not a character position.
                throw new ParseException("file name parse failed: "
                        + fileNames.get(i), i);
            }
            // If two files share a module type, the later file wins.
            map.put(mi.getType(), mi);
        }
        // The model comes from the argument. The model prefixes in the file names are not checked
        // against it.
        ModuleVersionMap mvm = new ModuleVersionMap(modelNumber, map);

        // finally can encode the version to a string
        return encodeVersion(mvm);
    }

    /**
     * Returns true only when both strings decode and compare equal under ModuleVersionMap.equals.
     * A null or unparseable input returns false instead of throwing.
     */
    public static boolean isSameVersion(@Nullable String versionV0, @Nullable String versionV1)
    {
        if (null == versionV0 || null == versionV1)
        {
            return false;
        }
        try
        {
            ModuleVersionMap mv0 = decodeVersion(versionV0);
            ModuleVersionMap mv1 = decodeVersion(versionV1);
            return mv0.equals(mv1);
        }
        catch (ParseException e)
        {
            Timber.e("version parse error");
            e.printStackTrace();
            return false;
        }
    }

    // maps a module letter code to its type name, null when unknown
    private static String findModuleName(char code)
    {
        for (int i = 0; i < TYPE_CODES.length; i += 1)
        {
            if (code == TYPE_CODES[i])
            {
                return TYPE_NAMES[i];
            }
        }
        return null;
    }

    /**
     * helper to get an integer from a string that may have surrounding non-digit chars.
     *
     * @return the first integer found, or the given default if number extraction fails. fails silently
     */
    public static int silentlyParseInt(@NonNull String numCarringString, int failParsePurposeValue)
    {
        int retVal = failParsePurposeValue;
        Matcher m = INT_EXTRACTOR_PATTERN.matcher(numCarringString);
        if (m.find())
        {
            try
            {
                // A digit run too large for an int, such as "99999999999", throws here, and the
                // default is kept.
                retVal =  Integer.parseInt(m.group(1));
            }
            catch (Exception e) { } // the purpose of this method - do nothing
        }
        return retVal;
    }
}
