package com.belretec.activity.firmware;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.belretec.activity.R;
import com.belretec.activity.config.FeatureManager;
import com.belretec.utility.io.FileUtilities;
import com.belretec.utility.network.WebReadException;
import com.belretec.utility.network.WebReader;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Coordinates retrieval and management of Firmware update files
 */

public abstract class FirmwareManager {
    public static final String ACTION_FIRMWARE_AVAILABLE = "com.belretec.activity.firmware.FirmwareHelp.ACTION_FIRMWARE_AVAILABLE";

    public static final String EXTRA_MODEL_NUMBER = "com.belretec.activity.firmware.FirmwareHelp.EXTRA_MODEL_NAME";

    public static final String MODULE_FIRMWARE = "firmware";
    public static final String MODULE_RADIO = "radio";
    public static final String MODULE_ACTIVITY = "activity";
    public static final String MODULE_CODEPLUG = "codeplug";
    public static final String MODULE_ALL = "all";  // used internally for testing only

    private final Context _applicationContext;
    private static FirmwareManager s_firmwareManager;

    @NonNull
    public static FirmwareManager getInstance(Context context) {
        if (s_firmwareManager == null) {
            if (context == null) {
                throw new IllegalArgumentException("Context is null, must be set on at least first call to get Instance");
            }
            s_firmwareManager = new DefaultFirmwareManager(context.getApplicationContext());
        }
        return s_firmwareManager;
    }

    protected FirmwareManager(Context applicationContext) {
        _applicationContext = applicationContext.getApplicationContext();
    }

    protected Context getContext() {
        return _applicationContext;
    }

    /**
     * Enables or disables firmware test mode.
     * @param testMode - if true, enable testing
     * @param testModule - if not null, module to use for testing
     */
    public abstract void setTestMode(boolean testMode, String testModule);

    public abstract boolean isTestMode();

    /**
     * Returns true if version information has been retrieved from the server at some time.
     * If version information is missing or older than the minimum check interval, will
     * cause a background download request for newer version info.
     * @return true if version info is available, false if not.
     */
    public abstract boolean isVersionInfoAvailable();

    /**
     * Returns true if no module of the watch has a newer version available.
     * If the version information is not available, returns true.
     * @param encodedVersion - the version information of the current firmware in the format
     *     of ##.##.##.##.##
     * @return true if the specified firmware version is the latest version available.
     */
    public abstract boolean isVersionCurrent(@NonNull String encodedVersion);

    /**
     * Returns true if the specified firmware version needs updating and is ready to be sent to the
     * watch, otherwise returns false.
     * This is similar to {@link #isVersionCurrent(String)}, but also checks to see if the
     * new version is available.
     * @param encodedVersion - the version information of the current firmware in the format
     * of ##.##.##.##.##
     * @return true if an update is needed and a newer firmware file is available.
     */
    public abstract boolean isUpdatedNeededAndAvailable(@NonNull String encodedVersion);

    /**
     * Returns a map of the available versions of all modules belonging to a given model number.
     * @param modelNumber - model number of the watch.
     * @return a VersionMap with versions of all modules belonging to given watch.
     */
    @Nullable
    public abstract ModuleVersionMap getCurrentVersions(@NonNull String modelNumber);

    /**
     * Returns a module's firmware as an array of bytes.
     * If no file exists for the specified parameters, returns null.
     * @param moduleInfo - a ModuleInfo spec describing the firmware file.
     * @return a byte[] containing the firmware file.
     */
    @Nullable
    public abstract byte[] getFirmware(ModuleInfo moduleInfo);

    /**
     * Returns a module's firmware file, or null if not found.
     * If no file exists for the specified parameters, returns null.
     * @param modelNumber - the model number of the watch associated with the module.
     * @param moduleName - the moduleName name.
     * @param version - the version number of the firmware.
     * @return a byte[] containing the firmware file.
     */
    @Nullable
    public abstract byte[] getFirmware(@NonNull String modelNumber, @NonNull String moduleName, @NonNull String version);

    /**
     * Returns the filename associated with the given module and version.
     * @param modelNumber - the model number of the watch associated with the module.
     * @param moduleName - the module name.
     * @param version - the version of the firmware.
     * @return - the filename for the firmware version.
     */
    @Nullable
    public abstract String getFirmwareFileName(@NonNull String modelNumber, @NonNull String moduleName, @NonNull String version);

    /**
     * Requests updates information for a set of watches to be downloaded in the background.  Will
     * check for changes to the relevant watch firmware information.  If the watch information changes,
     * schedules the download of new firmware files from the server if necessary.
     *
     * Should be called whenever a watch is associated with the application and connected, to guarantee
     * that the latest firmware version information will be available.
     */
    public abstract void requestUpdates(@NonNull List<String> modelNumbers);

    /**
     * Updates version information right now.  Updates only if the local information is older than
     * the minimum check interval, unless force is true.
     *
     * @return false.
     */
    public abstract boolean backgroundUpdate(boolean force);

    private static class DefaultFirmwareManager extends FirmwareManager {
        private static final String JSON_MODULES = "modules";
        private static final String JSON_MODEL_NAME = "name";
        private static final String JSON_MODEL_FILES = "files";
        private static final String JSON_FILE_TYPE = "type";
        private static final String JSON_FILE_VERSION = "version";
        private static final String JSON_FILE_URI = "uri";

        private static final String STATUS_FILE_NAME = "status.json";

        private final File _filesDir;
        private final boolean _filesAreExternal;
        private boolean _testMode;
        private String _testModuleName;

        // this map is only valid while the current status is valid, hence should probably be built
        // as it is loaded.
        private final Map<String,ModuleVersionMap> _moduleInfoCache = new HashMap<>();
        private FirmwareVersionStatus _currentStatus;
        private long _minStatusCheckInterval;
        private final List<String> _activeFilesList = new ArrayList<>();

        private final Object _monitor = new Object();

        private static final Pattern EXTRACT_FILENAME_FROM_URI = Pattern.compile("(\\w{1,8}\\.BIN)$");

        private DefaultFirmwareManager(Context applicationContext) {
            super(applicationContext);
            FeatureManager featureManager = FeatureManager.getInstance();
            _filesDir = new File(featureManager.getFilesDirectory(), "firmware");
            _filesAreExternal = featureManager.isFilesDirExternal();
        }

        @Override
        public void setTestMode(boolean testMode, String testModule) {
            _testMode = testMode && getContext().getResources().getBoolean(R.bool.allow_firmware_test_mode);
            _testModuleName = testModule;
            if (_testMode) {
                Timber.i("---- test mode active");
            }
        }

        @Override
        public boolean isTestMode() {
            return _testMode;
        }

        @Override
        public boolean isVersionInfoAvailable() {
            boolean success = true;
            FirmwareVersionStatus status = getCurrentStatus();
            if (status == null || status.getTimeUpdated() <= System.currentTimeMillis() - getMinCheckInterval()) {
                // schedule a background update request
                getContext().startService(new Intent(getContext(), FirmwareRetrieveService.class)
                        .setAction(FirmwareRetrieveService.ACTION_UPDATE));
                if (status == null || status.getTimeUpdated() == 0L) {
                    success = false;
                }
            }
            return success;
        }

        @Override
        public boolean isVersionCurrent(@NonNull String encodedVersion) {
            return !isUpdateNeededAndAvailableImpl(encodedVersion, false);
        }

        @Override
        public boolean isUpdatedNeededAndAvailable(@NonNull String encodedVersion) {
            return isUpdateNeededAndAvailableImpl(encodedVersion, true);
        }

        /**
         * Returns true if there is a module with a newer version level than the encoded version and,
         * if checkAvailable==true, a newer file must also be available for download and update.
         * If the file is not available for download (and checkAvailable==true) returns false.
         * @param encodedVersion - encoded version number from watch
         * @param checkAvailable - check if new update file is available?
         * @return true if update available and ready (or if available file!=null, false otherwise)
         */
        private boolean isUpdateNeededAndAvailableImpl(@NonNull String encodedVersion, boolean checkAvailable) {
            boolean result = false;
            try {
                ModuleVersionMap mvWatch = FirmwareVersionHelper.decodeVersion(encodedVersion);
                ModuleVersionMap mvCurnt = getCurrentVersions(mvWatch.getModelNumber());
                if (mvCurnt == null) {
                    Timber.e("Current firmware version info not available for " + encodedVersion);
                } else {
                    List<ModuleInfo> mvNewer = mvCurnt.getNewerModules(mvWatch);
                    result = mvNewer.size() > 0;
                    Timber.i(">>> Watch version=" + encodedVersion);
                    Timber.i(">>> Curnt version=" + FirmwareVersionHelper.encodeVersion(mvCurnt));
                    Timber.i(">>> Newer=" + result);
                    if (result && checkAvailable) {
                        // is update available?
                        for (ModuleInfo mi : mvNewer) {
                            byte[] firmwareFile = getFirmware(mi);
                            if (firmwareFile != null && firmwareFile.length > 0) {
                                result = true;
                                break;
                            }
                            result = false;
                        }
                    }
                }
            } catch (ParseException ex) {
                Timber.e("Error parsing firmware: " + encodedVersion, ex);
            }
            return result;
        }


        @Nullable
        @Override
        public ModuleVersionMap getCurrentVersions(@NonNull String modelNumber) {
            ModuleVersionMap result = null;
            FirmwareVersionStatus status = getCurrentStatus();
            if (status != null) {
                ModuleVersionMap mvm = getModuleInfo(modelNumber);
                if (mvm != null) {
                    if (_testMode) {
                        // if test mode, return a version number that is one greater than the current
                        // to allow testing.
                        boolean allModules = MODULE_ALL.equals(_testModuleName);
                        Map<String,ModuleInfo> map = new HashMap<>();
                        for (String moduleName : mvm.getModuleNames()) {
                            ModuleInfo mi = mvm.getModuleInfo(moduleName);
                            if (allModules || _testModuleName != null && _testModuleName.equals(moduleName)) {
                                Integer intVersion = mi.getVersionInteger();
                                String version = intVersion != null ? Integer.toString(intVersion+1) : mi.getVersion();
                                mi = new ModuleInfo(mi.getModel(), mi.getType(), version, mi.getFileName(), true);
                            }
                            map.put(moduleName, mi);
                        }
                        mvm = new ModuleVersionMap(mvm.getModelNumber(), map);
                        Timber.e("Returning fake version: " + mvm);
                    }
                    result = mvm;
                }
            }
            return result;
        }

        @Override
        @Nullable
        public byte[] getFirmware(ModuleInfo moduleInfo) {
            return moduleInfo == null ? null : getFirmware(
                        moduleInfo.getModel(), moduleInfo.getType(), moduleInfo.getVersion());
        }

        @Override
        @Nullable
        public byte[] getFirmware(@NonNull String modelNumber, @NonNull String moduleName, String version) {
            byte[] result = null;
            File firmwareFile = getFirmwareFilePath(modelNumber, moduleName, version);
            if (firmwareFile != null && firmwareFile.exists() && firmwareFile.isFile()) {
                Timber.i("reading firmware file " + firmwareFile.getPath());
                try {
                    result = FileUtilities.readFileBytes(firmwareFile);
                } catch (IOException ex) {
                    Timber.e("IO Error reading firmware file " + firmwareFile.getPath(), ex);
                }
            }
            return result;
        }

        @Override
        @Nullable
        public String getFirmwareFileName(@NonNull String modelNumber, @NonNull String moduleName, @NonNull String version) {
            ModuleVersionMap mvm = getModuleInfo(modelNumber);
            return mvm == null || !mvm.getModuleNames().contains(moduleName) ? null :
                    mvm.getModuleFileName(moduleName);
        }

        @Override
        public void requestUpdates(@NonNull List<String> modelNumbers) {
            Timber.i("requestUpdate, models=" + modelNumbers);

            // make sure the currently active models are known
            synchronized (_monitor) {
                FirmwareVersionStatus status = loadStatus();
                Timber.i("---- Loaded status from file: " + status);
                if (!status.getActiveModels().containsAll(modelNumbers)) {
                    status = new FirmwareVersionStatus.Builder(status)
                            .addAllActiveModels(modelNumbers)
                            .build();
                    storeStatus(status);
                }
            }

            getContext().startService(new Intent(getContext(), FirmwareRetrieveService.class)
                    .setAction(FirmwareRetrieveService.ACTION_UPDATE)
                    .putExtra(FirmwareRetrieveService.EXTRA_FORCE, true));
        }

        public FirmwareVersionStatus getCurrentStatus() {
            synchronized (_monitor) {
                if (_currentStatus == null) {
                    _currentStatus = loadStatus();
                }
                return _currentStatus;
            }
        }

        /**
         * Updates the status only if the current status is null or older than min interval.
         * Can also update status even if not older than the interval if the force parameter is true.
         *
         * @param force - if true, update status even if not older than minimum update interval.
         * @return false.
         */
        @Override
        public boolean backgroundUpdate(boolean force) {
            synchronized (_monitor) {
                FirmwareVersionStatus status = loadStatus();
                if (force || status == null || status.getTimeUpdated() < System.currentTimeMillis() - getMinCheckInterval()) {
                    _currentStatus = updatedStatus(status);
                    storeStatus(_currentStatus);
                }
            }
            return false;
        }

        /**
         * Returns the minimum time between updates to the online version status, in msec.  Requests
         * more often than this will be ignored.  Once this much time has passed, requests will
         * be honored.
         * @return the minimum time between updates to the online version status.
         */
        private long getMinCheckInterval() {
            if (_minStatusCheckInterval == 0) {
                int minutes = getContext().getResources().getInteger(R.integer.firmware_min_check_interval_min);
                if (minutes == 0) {
                    minutes = 20 * 60;
                }
                _minStatusCheckInterval = minutes * DateUtils.MINUTE_IN_MILLIS;
            }
            return _minStatusCheckInterval;
        }

        private FirmwareVersionStatus loadStatus() {
            FirmwareVersionStatus result;
            _moduleInfoCache.clear();
            File file = new File(_filesDir, STATUS_FILE_NAME);
            if (file.exists() && file.isFile()) {
                try {
                    String string = FileUtilities.readFileString(file);
                    JSONObject json = new JSONObject(string);
                    result = FirmwareVersionStatus.fromJson(json);
                } catch (Exception ex) {
                    Timber.e("Error when reading FirmwareVersionStatus: " + ex.getMessage());
                    result = new FirmwareVersionStatus.Builder().build();
                }
            } else {
                result = new FirmwareVersionStatus.Builder().build();
            }
            return result;
        }

        private void storeStatus(FirmwareVersionStatus status) {
            try {
                ensureDir(_filesDir);
                File file = new File(_filesDir, STATUS_FILE_NAME);
                FileUtilities.writeFile(file, status.toJson().toString());
                if (_filesAreExternal)
                    FileUtilities.haveFileScanned(getContext(), file);
            } catch (IOException ex) {
                Timber.e("error writing status file: " + ex.getMessage());
            }
        }

        private void ensureDir(File dir) throws IOException {
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("Unable to create directory: " + dir.getPath());
            }
        }

        /**
         * Updates the status, contacting the server if possible.  The update time is set in any case.
         * @param oldStatus the current status.
         * @return the new status.
         */
        private FirmwareVersionStatus updatedStatus(FirmwareVersionStatus oldStatus) {
            Timber.i("updateStatus, active models=" + oldStatus.getActiveModels());
            FirmwareVersionStatus.Builder builder = new FirmwareVersionStatus.Builder(oldStatus);

            builder.setTimeUpdated(System.currentTimeMillis());
            try {
                JSONObject json = downloadVersionInfo();
                JSONArray modules = json.getJSONArray(JSON_MODULES);
                _activeFilesList.clear();
                for (int i = 0; i < modules.length(); i++) {
                    JSONObject module = modules.getJSONObject(i);
                    String modelNumber = module.getString(JSON_MODEL_NAME);
                    boolean modelActive = oldStatus.getActiveModels().contains(modelNumber);
                    JSONArray files = module.getJSONArray(JSON_MODEL_FILES);
                    Map<String,ModuleInfo> fileMap = new HashMap<>();
                    for (int f = 0; f < files.length(); f++) {
                        JSONObject file = files.getJSONObject(f);
                        String type = file.getString(JSON_FILE_TYPE);
                        String version = file.getString(JSON_FILE_VERSION);
                        String uri = file.getString(JSON_FILE_URI);
                        String filename = extractFilenameFromUri(uri);
                        if (filename != null) {
                            ModuleInfo moduleInfo = new ModuleInfo(modelNumber, type, version, filename, false);
                            fileMap.put(type, moduleInfo);
                            if (modelActive) {
                                scheduleFileDownload(modelNumber, filename, uri);
                            }
                        }
                    }
                    builder.addModelVersions(new ModuleVersionMap(modelNumber, fileMap));
                }
                cleanUpFirmwareCache();
            } catch (JSONException ex) {
                Timber.e("JSON exception parsing server status: " + ex);
            } catch (IOException ex) {
                Timber.e("IO Exception getting server status");
            } catch (WebReadException we) {
                Timber.e("Web Read Exception when getting server status: " + we);
            }
            return builder.build();
        }

        /**
         * Schedules a background download of the specified file if it is not already downloaded.
         * If the file already exists locally, no action is taken.
         */
        private void scheduleFileDownload(@NonNull String modelNumber, @NonNull String filename, @NonNull String uri) {
            File file = createFirmwareFilePath(modelNumber, filename);
            if (file != null) {
                _activeFilesList.add(file.getPath());
                if (!file.exists()) {
                    Intent intent = new Intent(getContext(), FirmwareRetrieveService.class)
                            .setAction(FirmwareRetrieveService.ACTION_DOWNLOAD)
                            .putExtra(FirmwareRetrieveService.EXTRA_SOURCE_URI, uri)
                            .putExtra(FirmwareRetrieveService.EXTRA_DESTINATION_PATH, file.getPath());
                    getContext().startService(intent);
                }
            }
        }

        /**
         * Removes firmware files from the firmware directory that are not known to be active.
         * The full paths of the active files are tracked.  This routine removes all files but those
         * listed.  If a directory becomes empty, that is also deleted.
         */
        private void cleanUpFirmwareCache() {
            deleteUnlisted(_filesDir, true);
        }

        /**
         * See {@link #cleanUpFirmwareCache()}.
         * This method is called recursively to clean up directories, but is maintained invisible
         * so as to simplify method signature.  "isRoot" is not meaningful in recursive calls.
         *
         * @param isRoot - if true, we are at the root path. see {@link #cleanUpFirmwareCache()}.
         */
        private void deleteUnlisted(File dir, boolean isRoot) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            if (!isRoot || !STATUS_FILE_NAME.equals(file.getName())) {
                                if (!_activeFilesList.contains(file.getPath())) {
                                    file.delete();
                                }
                            }
                        }
                        if (file.isDirectory()) {
                            // recursive
                            deleteUnlisted(file, false);
                            // remove directory if empty
                            if (file.listFiles().length == 0) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns the path of the firmware file with this name for this model, or null if that path
         * would lie outside the firmware directory.
         */
        private File createFirmwareFilePath(String modelNumber, String filename) {
            File file = null;
            File dir = new File(_filesDir + File.separator + modelNumber);
            File candidate = new File(dir, filename);
            if (isWithinDirectory(_filesDir, candidate)) {
                file = candidate;
            } else {
                Timber.e("Firmware path outside of firmware directory: " + candidate.getPath());
            }
            return file;
        }

        private static boolean isWithinDirectory(File baseDir, File file) {
            try {
                String basePath = baseDir.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                return filePath.startsWith(prefix);
            } catch (IOException ex) {
                return false;
            }
        }

        /**
         * Returns a fully-specified path name for the given module+version, or null if this information
         * is not known.
         */
        private File getFirmwareFilePath(@NonNull String modelNumber, @NonNull String moduleName, @NonNull String version) {
            File file = null;
            String filename = getFirmwareFileName(modelNumber, moduleName, version);
            if (filename != null) {
                file = createFirmwareFilePath(modelNumber, filename);
            }
            return file;
        }

        /**
         * Downloads the server status file.
         *
         * @return JSONObject containing version information.
         */
        private JSONObject downloadVersionInfo() throws IOException, JSONException, WebReadException {
            String uri = getContext().getString(R.string.firmware_version_rest_url);
            final WebReader.Parameters webReaderParams = new WebReader.Parameters();
            final WebReader webReader = WebReader.createInstance(webReaderParams, null);
            return webReader.loadJSON(uri);
        }

        @Nullable
        private ModuleVersionMap getModuleInfo(@NonNull String modelNumber) {
            ModuleVersionMap result = null;
            synchronized (_monitor) {
                if (!_moduleInfoCache.containsKey(modelNumber)) {
                    FirmwareVersionStatus status = getCurrentStatus();
                    if (status == null) {
                        return result;
                    }
                    ModuleVersionMap mvm = status.getModelVersions(modelNumber);
                    if (mvm == null) {
                        return result;
                    }
                    _moduleInfoCache.put(modelNumber, mvm);
                }
                result = _moduleInfoCache.get(modelNumber);
            }
            return result;
        }

        private static String extractFilenameFromUri(String uri) {
            String result = null;
            Matcher matcher = EXTRACT_FILENAME_FROM_URI.matcher(uri);
            if (matcher.find()) {
                result = matcher.group(1);
            }
            return result;
        }

    }
}
