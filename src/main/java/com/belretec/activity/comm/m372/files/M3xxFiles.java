/*
 * Maps each supported watch model and file Type to its on-watch file names and to the classes that
 * parse them, and builds PCCFileSpec lists from those names. The static block runs in a fixed
 * order. First it fills MODEL_2_TYPE_2_NAME_MAP. Next it rejects any name given to two different
 * types. Last it builds NAME_2_CLASS_MAP through Type.getFileClass, which needs the per-model map
 * already filled. getFileSpecs picks names by type or by capability bits, and each spec takes its
 * category from the name's extension and its expected length from a fresh instance of the mapped
 * class.
 */
package com.belretec.activity.comm.m372.files;

import android.support.annotation.NonNull;
import android.util.ArrayMap;

import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.m372.M3xxCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Facility class to manage friendly names of M-series files.
 *
 */
public class M3xxFiles {

    /**
     * The position of a model here is the index into every Type's class list, so the models and
     * the classes must stay in the same order.
     */
    private static final String[] M3xxModelNumbers = new String[]{
            "M328",
            "M329",
            "M372"};

    /**
     * Each constant holds one category plus one file class per entry of M3xxModelNumbers.
     */
    public enum Type {

        // Files on all watches.
        SETTINGS(PCCFileCategory.SETTINGS,
                M328SettingsFile.class,
                M329SettingsFile.class,
                M372SettingsFile.class),
        DAILY_ACTIVITY(PCCFileCategory.ACTIVITY,
                M3xxDailyActivityFile.class,
                M3xxDailyActivityFile.class,
                M3xxDailyActivityFile.class),

        // Sleep files on M328/M329/M372 watches.
        ACTIGRAPHY_KEY(PCCFileCategory.SLEEP,
                M372ActigraphyKeyFile.class,
                M372ActigraphyKeyFile.class,
                M372ActigraphyKeyFile.class),
        ACTIGRAPHY_DATA(PCCFileCategory.SLEEP,
                M372ActigraphyDataFile.class,
                M372ActigraphyDataFile.class,
                M372ActigraphyDataFile.class),
        SLEEP_SUMMARY(PCCFileCategory.SLEEP,
                M372SleepSummaryFile.class,
                M372SleepSummaryFile.class,
                M372SleepSummaryFile.class),
        ACTIGRAPHY_STEP(PCCFileCategory.SLEEP,
                M372ActigraphyStepFile.class,
                M372ActigraphyStepFile.class,
                M372ActigraphyStepFile.class),

        // Files on only M328/M329 watches.
        SYS_BLOCK(PCCFileCategory.DIAGNOSTIC,
                M328SysBlockFile.class,
                M328SysBlockFile.class,
                null);

        // NOTE!  The file classes above MUST be listed in the model number order
        // of M3xxModelNumbers!

        private final PCCFileCategory _fileCategory;
        /**
         * The M372 slot of SYS_BLOCK holds null. It is never looked up, because the M372 name map
         * has no SYS_BLOCK entry.
         */
        private final Class<? extends WatchSynchronizationFile>[] _filesClass;

        @SafeVarargs
        Type(PCCFileCategory fileCategory, Class<? extends WatchSynchronizationFile>... filesClass) {
            _fileCategory = fileCategory;
            _filesClass = filesClass;
        }

        public PCCFileCategory category() {
            return _fileCategory;
        }

        /**
         * This is a linear search by position; for example, "M329" is at index 1 and returns the
         * second class. An unknown or null model throws instead of returning null.
         */
        public Class<? extends WatchSynchronizationFile> getFileClass(String model) {
            for(int i = 0; i < M3xxModelNumbers.length; i++) {
                if (M3xxModelNumbers[i].equals(model)) {
                    return _filesClass[i];
                }
            }
            throw new IllegalArgumentException("invalid model number: " + model);
        }
    }

    /**
     * Maps model to file type to name(s).
     */
    private final static Map<String, Map<Type, String[]>> MODEL_2_TYPE_2_NAME_MAP = new ArrayMap<>();

    /**
     * This map is filled and read only by the duplicate-name check in the static block.
     */
    private final static Map<String, Type> NAME_2_TYPE_MAP = new ArrayMap<>();
    /**
     * The key is a file name and the value is its parsing class. It is filled last in the static
     * block and read by getFileClass and getExpectedFileLength.
     */
    private final static Map<String, Class<? extends WatchSynchronizationFile>> NAME_2_CLASS_MAP = new ArrayMap<>();
    private final static Pattern FIRMWARE_CHECK;
    private final static Pattern RADIO_FIRMWARE_CHECK;

    // Build Model type>name map.  Note that each individual "type" is an array of names because
    // some of our data is split across multiple files (like M328 / M329 actigraphy data).
    static {
        // M372 files.
        Map<Type, String[]> m372t2nMap = new ArrayMap<>();
        m372t2nMap.put(Type.DAILY_ACTIVITY, new String[]{"M372A001.ACT"});
        // There are eight data names and eight step names per model, all of one type, so callers
        // receive them together as a list.
        m372t2nMap.put(Type.ACTIGRAPHY_DATA, new String[]{
                "M372A001.SLP",
                "M372A101.SLP",
                "M372A201.SLP",
                "M372A301.SLP",
                "M372A401.SLP",
                "M372A501.SLP",
                "M372A601.SLP",
                "M372A701.SLP"});
        m372t2nMap.put(Type.ACTIGRAPHY_KEY, new String[]{"M372K001.SLP"});
        m372t2nMap.put(Type.ACTIGRAPHY_STEP, new String[]{
                "M372R001.SLP",
                "M372R101.SLP",
                "M372R201.SLP",
                "M372R301.SLP",
                "M372R401.SLP",
                "M372R501.SLP",
                "M372R601.SLP",
                "M372R701.SLP"});
        m372t2nMap.put(Type.SLEEP_SUMMARY, new String[]{"M372S002.SLP"});
        m372t2nMap.put(Type.SETTINGS, new String[]{"M372S001.SET"});
        MODEL_2_TYPE_2_NAME_MAP.put("M372", m372t2nMap);

        // M328 files.
        Map<Type, String[]> m328t2nMap = new ArrayMap<>();
        m328t2nMap.put(Type.DAILY_ACTIVITY, new String[]{"M328A001.ACT"});
        m328t2nMap.put(Type.ACTIGRAPHY_DATA, new String[]{
                "M328A001.SLP",
                "M328A101.SLP",
                "M328A201.SLP",
                "M328A301.SLP",
                "M328A401.SLP",
                "M328A501.SLP",
                "M328A601.SLP",
                "M328A701.SLP"});
        m328t2nMap.put(Type.ACTIGRAPHY_KEY, new String[]{"M328K001.SLP"});
        m328t2nMap.put(Type.ACTIGRAPHY_STEP, new String[]{
                "M328R001.SLP",
                "M328R101.SLP",
                "M328R201.SLP",
                "M328R301.SLP",
                "M328R401.SLP",
                "M328R501.SLP",
                "M328R601.SLP",
                "M328R701.SLP"});
        m328t2nMap.put(Type.SLEEP_SUMMARY, new String[]{"M328S002.SLP"});
        m328t2nMap.put(Type.SETTINGS, new String[]{"M328S003.SET"});
        // SYSBLOCK.BIN is listed for both M328 and M329; the duplicate check allows this because
        // both entries have type SYS_BLOCK.
        m328t2nMap.put(Type.SYS_BLOCK, new String[]{"SYSBLOCK.BIN"});
        MODEL_2_TYPE_2_NAME_MAP.put("M328", m328t2nMap);

        // M329 files.
        Map<Type, String[]> m329t2nMap = new ArrayMap<>();
        m329t2nMap.put(Type.DAILY_ACTIVITY, new String[]{"M329A001.ACT"});
        m329t2nMap.put(Type.ACTIGRAPHY_DATA, new String[]{
                "M329A001.SLP",
                "M329A101.SLP",
                "M329A201.SLP",
                "M329A301.SLP",
                "M329A401.SLP",
                "M329A501.SLP",
                "M329A601.SLP",
                "M329A701.SLP"});
        m329t2nMap.put(Type.ACTIGRAPHY_KEY, new String[]{"M329K001.SLP"});
        m329t2nMap.put(Type.ACTIGRAPHY_STEP, new String[]{
                "M329R001.SLP",
                "M329R101.SLP",
                "M329R201.SLP",
                "M329R301.SLP",
                "M329R401.SLP",
                "M329R501.SLP",
                "M329R601.SLP",
                "M329R701.SLP"});
        m329t2nMap.put(Type.SLEEP_SUMMARY, new String[]{"M329S002.SLP"});
        m329t2nMap.put(Type.SETTINGS, new String[]{"M329S004.SET"});
        m329t2nMap.put(Type.SYS_BLOCK, new String[]{"SYSBLOCK.BIN"});
        MODEL_2_TYPE_2_NAME_MAP.put("M329", m329t2nMap);

        // Build a check map to right away know the fallout of assigning the same name to different
        // types between models.
        for(Map<Type, String[]> typeMap : MODEL_2_TYPE_2_NAME_MAP.values()) {
            for (Type ft : typeMap.keySet()) {
                for (String n : typeMap.get(ft)) {
                    // When a name is seen again, it passes only if its type matches the type
                    // stored first. A throw here aborts class initialization, so the mismatch
                    // shows up at the first use of the class.
                    if (NAME_2_TYPE_MAP.containsKey(n)) {
                        if (!NAME_2_TYPE_MAP.get(n).equals(ft)) {
                            throw new IllegalArgumentException("Same file name assigned to different types: " + n + " " + ft + " and " + NAME_2_TYPE_MAP.get(n));
                        }
                    } else {
                        NAME_2_TYPE_MAP.put(n, ft);
                    }
                }
            }
        }

        // Build the name to class map from all types of all models.
        for(String model :M3xxModelNumbers) {
            // Every model in M3xxModelNumbers has an entry in the name map, so this lookup returns
            // a map for each of them.
            Map<Type, String[]> type2NameMap = MODEL_2_TYPE_2_NAME_MAP.get(model);
            for (Type t : Type.values()) {
                if (type2NameMap.containsKey(t)) {
                    for (String fn : type2NameMap.get(t))
                        if (fn != null) {
                            // A name shared between models is put once per model, and the later
                            // put wins. For SYSBLOCK.BIN both puts store M328SysBlockFile, so the
                            // result is the same.
                            NAME_2_CLASS_MAP.put(fn, t.getFileClass(model));
                        }
                }
            }
        }

        // Case-insensitive firmware file name patterns.
        FIRMWARE_CHECK = Pattern.compile("(?i:M[0-9]{3}[ACFR][0-9A-Z]{3}\\.BIN)");
        // Both patterns accept a case-insensitive name of the form M, three digits, one letter,
        // three characters, then .BIN; RADIO_FIRMWARE_CHECK accepts only R as the letter. For
        // example, "M372F123.BIN" matches the first pattern only, and "m372r123.bin" matches both.
        RADIO_FIRMWARE_CHECK = Pattern.compile("(?i:M[0-9]{3}R[0-9A-Z]{3}\\.BIN)");
    }

    /**
     * All members are static, so the constructor is private.
     */
    private M3xxFiles() {
        super();
    }

    public static Class<? extends WatchSynchronizationFile> getFileClass(String fileName) {
        // Returns null for any name not listed for a model, such as firmware names.
        return NAME_2_CLASS_MAP.get(fileName);
    }

    /**
     * @param model   - generic family model number (e.g. M329).
     * @param type    - type of file to collect (e.g. actigraphy logs)
     * @return All files having this type for the associated model.
     */
    @NonNull
    public static List<PCCFileSpec> getFileSpecs(String model, Type type) {
        List<String> fileNames = getFileNames(model, type);
        return getPccFileSpecs(fileNames);
    }

    @NonNull
    public static List<PCCFileSpec> getFileSpecs(String model, int capabilities) {
        List<String> fileNames = getFileNames(model, capabilities);
        return getPccFileSpecs(fileNames);
    }

    @NonNull
    public static List<PCCFileSpec> getPccFileSpecs(List<String> fileNames) {
        ArrayList<PCCFileSpec> fileSpecs = new ArrayList<>();
        // A null list gives an empty result rather than a null one.
        if (fileNames != null) {
            for(String fn : fileNames) {
                // The category can be null and the length can be -1 when the name has no known
                // extension or class.
                fileSpecs.add(new PCCFileSpec(getCategoryFromFileName(fn),fn, getExpectedFileLength(fn)));
            }
        }
        return fileSpecs;
    }

    /**
     * @param model  - the model number.
     * @param type   - the type of file(s) we want.
     * @return The names of the files having this type, empty list if none exist.
     */
    @NonNull
    public static List<String> getFileNames(String model, Type type) {
        // An unknown model is logged and gives an empty list. A known model without that type,
        // such as M372 with SYS_BLOCK, gives an empty list without logging.
        if (!MODEL_2_TYPE_2_NAME_MAP.containsKey(model)) {
            Timber.e("Unrecognized model number: " + model);
            return Collections.emptyList();
        }
        if (!MODEL_2_TYPE_2_NAME_MAP.get(model).containsKey(type)) {
            return Collections.emptyList();
        }
        // The result is a fixed-size list backed by the stored array.
        return Arrays.asList(MODEL_2_TYPE_2_NAME_MAP.get(model).get(type));
    }

    /**
     * Collects names for every Type whose category is enabled, in Type.values() order. For M372
     * with both the activity and sleep bits set, this is 1 settings + 1 activity + 1 key + 8 data
     * + 1 summary + 8 step = 20 names. For M328 with the same bits, SYSBLOCK.BIN makes 21.
     */
    public static List<String> getFileNames(String model, int capabilities) {
        if (!MODEL_2_TYPE_2_NAME_MAP.containsKey(model)) {
            Timber.e("Unrecognized model number: " + model);
            return Collections.emptyList();
        }
        List<String> names = new ArrayList<>();
        for(Type type : Type.values()) {
            boolean add = false;
            switch (type.category()) {
                case ACTIVITY:
                    add = ((capabilities & M3xxCapabilities.CAPABILITY_ACTIVITY) == M3xxCapabilities.CAPABILITY_ACTIVITY);
                    break;
                case SETTINGS:
                    // Settings files are always included.
                    add = true;
                    break;
                case SLEEP:
                    add = ((capabilities & M3xxCapabilities.CAPABILITY_SLEEP) == M3xxCapabilities.CAPABILITY_SLEEP);
                    break;
                case DIAGNOSTIC:
                    // Diagnostic files depend on the model, not on a capability bit, so M372 never
                    // gets one.
                    add = (MODEL_2_TYPE_2_NAME_MAP.get(model).get(Type.SYS_BLOCK)!=null);
                    break;
                default:
                    break;
            }
            if (add) {
                // Every Type in the SETTINGS, ACTIVITY and SLEEP categories has names in all three
                // model maps, and DIAGNOSTIC is added only when present, so this get finds an
                // array.
                names.addAll(Arrays.asList(MODEL_2_TYPE_2_NAME_MAP.get(model).get(type)));
            }
        }
        // The returned list is read-only, unlike the list from the by-type overload.
        return Collections.unmodifiableList(names);
    }

    public static PCCFileCategory getCategoryFromFileName(String fileName) {
        // The extension is the text after the last dot; a name without a dot uses the whole name.
        // The match is case-sensitive, so "m372a001.slp" gets a null category.
        String extension = fileName.substring(fileName.lastIndexOf('.')+1);
        PCCFileCategory category = null;
        switch(extension) {
            case "SET":
                category = PCCFileCategory.SETTINGS;
                break;
            case "ACT":
                category = PCCFileCategory.ACTIVITY;
                break;
            case "SLP":
                category = PCCFileCategory.SLEEP;
                break;
            case "BIN":
                // A .BIN name that fails the pattern keeps a null category; for example,
                // "SYSBLOCK.BIN" has no category.
                if (FIRMWARE_CHECK.matcher(fileName).matches()) {
                    category = PCCFileCategory.FIRMWARE;
                }
                break;
            default:
                break;
        }
        return category;
    }

    public static boolean isBootloaderModeOnlyFile(String model, String fileName) {
        boolean result = false;
        if (fileName != null) {
            // For example, "M372F001.BIN" on M372 gives true, "M372R001.BIN" gives false, and any
            // name on M328 or M329 gives false.
            PCCFileCategory category = getCategoryFromFileName(fileName);
            // Firmware files, except radio firmware, on watches other than the M328 and M329.
            result = PCCFileCategory.FIRMWARE.equals(category)
                    && !"M328".equals(model)
                    && !"M329".equals(model)
                    && !RADIO_FIRMWARE_CHECK.matcher(fileName).matches();
        }
        return result;
    }

    // Returns -1 if the file class is unknown or cannot be instantiated.
    private static int getExpectedFileLength(String fileName) {
        // The expected length is obtained by creating an instance through its no-argument
        // constructor. Any exception during creation or the length call leaves the result at -1.
        int length = -1;
        Class<? extends WatchSynchronizationFile> clz = getFileClass(fileName);
        if (clz != null) {
            try {
                WatchSynchronizationFile file = clz.newInstance();
                length = file.getExpectedLength();
            } catch (Exception ignored) {
            }
        }
        return length;
    }
}
