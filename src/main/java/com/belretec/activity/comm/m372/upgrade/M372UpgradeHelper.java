/*
 * Migrates a legacy M372 installation by reading its legacy settings objects and rebuilding them
 * as the current app's watch ID, watch info, user profile, goals, parameters and last-sync record.
 * Each public getter builds its object on the first call and caches it in a field. Several getters
 * go through getWatchID, so the watch name derived from the MAC address feeds the watch info, the
 * parameters and the database conversion. The legacy settings objects are also created lazily and
 * shared between getters. Activity history is handled separately by upgradeActivityData, which
 * runs PreRev38m372DatabaseConverter and passes its completion or failure on to the caller's
 * callback.
 */
package com.belretec.activity.comm.m372.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.support.annotation.StringRes;
import android.util.Log;

import com.belretec.TimexConnected.v3.M372DeviceManager;
import com.belretec.TimexConnected.v3.M372FirmwareVersionInfo;
import com.belretec.TimexConnected.v3.M372WatchSettings;
import com.belretec.TimexConnected.v3.RegisterWatchSettings;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.data.M328WatchParameters;
import com.belretec.activity.comm.m372.data.M372WatchParameters;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.LegacyInstallationInfo;
import com.belretec.activity.config.UpgradeHelper;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.UserProfileDimension;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.firmware.FirmwareVersionHelper;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.lang.EnumUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class M372UpgradeHelper implements UpgradeHelper {
	private static final String LOG_TAG = M372UpgradeHelper.class.getSimpleName();

	/**
	 * These are the legacy preference files that logOldPrefs dumps.
	 */
	private static final String[] LEGACY_PREFERENCES_NAMES = new String[] {
			"DEVICE_MANAGER", "M372_WATCH_SETTINGS", "M372_FIRMWARE_SETTINGS", "REGISTER_WATCH_SETTINGS"
	};

	/**
	 * Matches, from the start of the string, six colon-separated uppercase hex octets and captures
	 * the last three. Lowercase hex or dash separators do not match.
	 */
	private static final Pattern MAC_NAME_REGEX = Pattern.compile("^[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:([0-9A-F]{2}):" +
			"([0-9A-F]{2}):([0-9A-F]{2})");

	private final Context _context;
	private final ActivitySystemParameters _systemParameters;
	private WatchModelProvider _modelProvider;

	private M372DeviceManager _legacyDeviceManager;
	private M372WatchSettings _legacySettings;
	private RegisterWatchSettings _legacyRegistrationSettings;

	/**
	 * These fields cache the getters' results, and null means the object has not been built yet.
	 */
	private WatchID _watchID;
	private WatchInfo _watchInfo;
	private UserActivityProfile _userActivityProfile;
	private ActivityGoals _activityGoals;
	private WatchParameters _watchParameters;
	private SynchronizationMetadata _synchronizationMetadata;

	@Keep
	public M372UpgradeHelper(Context context) {
		_context = context;
		_systemParameters = ActivitySystemParameters.getInstance(_context);
	}

	@Override
	public List<String> getSupportedModels() {
		return Collections.singletonList("M372");
	}

	@Override
	public boolean isPreviousInstallationPresent() {
		SharedPreferences m372Preferences = _context.getSharedPreferences("DEVICE_MANAGER", Context.MODE_PRIVATE);
		// Both the key and a value that resolves to the M372 watch type are required; any other
		// stored watch type gives false.
		return m372Preferences.contains("WATCH_TYPE") && M372DeviceManager.WatchType.M372.equals(
				EnumUtilities.fromName(m372Preferences.getString("WATCH_TYPE", null), M372DeviceManager.WatchType.class));
	}

	@Override
	public boolean isSyncRequired() {
		return true;
	}

	@Override
	public boolean isUpgraded() {
		return false;
	}

	@Override
	public CanonicalTime getUpgradeTime() {
		return null;
	}

	@Override
	public void logOldPrefs() {
		// Every key and value of each legacy file is written to the info log.
		for (String prefName : LEGACY_PREFERENCES_NAMES) {
			SharedPreferences preferences = _context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			Log.i(LOG_TAG, "Pref: " + prefName);
			Map<String, ?> prefMap = preferences.getAll();
			for (String k : prefMap.keySet()) {
				Log.i(LOG_TAG, "   k=" + k + "  v=" + prefMap.get(k));
			}
		}
	}

	@Override
	public WatchModelProvider getModelProvider() {
		if (_modelProvider == null) {
			_modelProvider = FeatureManager.getInstance().getModelProvider("M372");
		}
		return _modelProvider;
	}

	@Override
	public CharSequence getUpgradeDescription() {
		return getContext().getText(R.string.m372_upgrade_description);
	}

	@Override
	public WatchID getWatchID() {
		if (_watchID == null) {
			M372DeviceManager legacyManager = getLegacyDeviceManager();
			String watchName = constructWatchName(legacyManager.getMacAddress());
			// A missing or malformed MAC yields null without caching anything, so the next call
			// reads the MAC again.
			if (watchName == null) {
				return null;
			}
			_watchID = new WatchID.Builder()
					.setMacAddress(legacyManager.getMacAddress())
					.setModelNumber(getModelProvider().getModelNumber())
					.setModelName(getModelProvider().getModelName())
					.setWatchName(watchName)
					.build();
		}
		return _watchID;
	}

	@Override
	public WatchInfo getWatchInfo() {
		if (_watchInfo == null) {
			M372WatchSettings settings = getLegacyWatchSettings();
			// One instant is used for both the updated time and the registered time.
			CanonicalTime now = CanonicalTime.createFromNow();
			_watchInfo = new WatchInfo.Builder(getWatchID())
					.setTimeUpdated(now)
					.setTimeRegistered(now)
					.setActive(true)
					.setNickName(settings.getWatchNickname())
					.setFirmwareVersion(getFirmwareVersion())
					.build();
		}
		return _watchInfo;
	}

	@Override
	public UserActivityProfile getUserProfile() {
		if (_userActivityProfile == null) {
			M372WatchSettings settings = getLegacyWatchSettings();
			RegisterWatchSettings registrationSettings = getLegacyRegistrationSettings();
			CanonicalTime now = CanonicalTime.createFromNow();
			// The birthday is approximated from the stored age as January 1 of the year that many
			// years before the current one; an age of 30 gives January 1, 30 years back.
			CanonicalDate birthDate = CanonicalDate.createInstance(
					now.getDate().getYear() - settings.getAge(), 1, 1);

			// Building starts from the default profile, so fields not set here keep their
			// defaults. Height and weight are clamped by the system parameters.
			_userActivityProfile = new UserActivityProfile.Builder(UserActivityProfile.createDefaultInstance())
					.setUserName(registrationSettings.getFirstName())
					.setHeight(_systemParameters.constrainUserProfile(UserProfileDimension.HEIGHT, settings.getHeight()))
					.setWeight(_systemParameters.constrainUserProfile(UserProfileDimension.WEIGHT, settings.getWeight()))
					.setGender((settings.getGender() == 1 ? UserActivityProfile.Gender.FEMALE : UserActivityProfile.Gender.MALE))
					.setBirthday(birthDate)
					.setUnitsSystem(settings.getUnits() == 1 ? UnitsSystem.METRIC : UnitsSystem.IMPERIAL)
					.setTimeLastUpdated(now)
					.build();
		}
		return _userActivityProfile;
	}

	@Override
	public ActivityGoals getGoals() {
		if (_activityGoals == null) {
			M372WatchSettings settings = getLegacyWatchSettings();

			// Each legacy daily goal is clamped to the range allowed for its dimension before it
			// replaces the default.
			_activityGoals = new ActivityGoals.Builder(ActivityGoals.createDefaultInstance(_systemParameters))
					.setDimension(ActivityDimension.STEPS,
							_systemParameters.constrainDailyGoal(ActivityDimension.STEPS, settings.getDailyStepGoal()))
					.setDimension(ActivityDimension.DISTANCE,
							_systemParameters.constrainDailyGoal(ActivityDimension.DISTANCE, settings.getDailyDistanceGoal()))
					.setDimension(ActivityDimension.ENERGY,
							_systemParameters.constrainDailyGoal(ActivityDimension.ENERGY, settings.getDailyCalorieGoal()))
					.build();
		}
		return _activityGoals;
	}

	@Override
	public WatchParameters getWatchParameters() {
		if (_watchParameters == null) {
			M372WatchSettings legacySettings = getLegacyWatchSettings();
			M372DeviceManager legacyDeviceManager = getLegacyDeviceManager();
			WatchID watchID = getWatchID();

			// The parameters start from the defaults for this watch name and override the distance
			// adjustment, sensitivity, name, model and times. The sensitivity is converted with
			// the M328 helper from the settings-file encoding.
			_watchParameters = new M372WatchParameters.Builder(M372WatchParameters.createDefaultInstance(watchID.getWatchName()))
					.setDistanceAdjustment(legacySettings.getDistanceAdjustment())
					.setAcelSensitivity(M328WatchParameters.fromSettingsFileSensitivity(legacySettings.getAccelSensitivity()))
					.setWatchName(watchID.getWatchName())
					.setModelNumber(getModelProvider().getModelNumber())
					.setTimeLastModified(CanonicalTime.createFromNow())
					.setTimeLastSynced(CanonicalTime.createInstance(legacyDeviceManager.getLastSync(),
							TimeZone.getDefault()))
					.build();
		}
		return _watchParameters;
	}

	@Override
	public SynchronizationMetadata getLastSyncMetadata() {
		if (_synchronizationMetadata == null) {
			// Fetching the watch info builds it, and so the watch ID, if neither exists yet; only
			// its device id is used here.
			WatchInfo watchInfo = getWatchInfo();
			M372DeviceManager legacyDeviceManager = getLegacyDeviceManager();
			CanonicalTime syncTime = CanonicalTime.createInstance(legacyDeviceManager.getLastSync(), TimeZone.getDefault());

			// The record is marked as a manual sync with the status IMPORTED. The legacy battery
			// level is stored in the battery voltage field as a double, and the sync time doubles
			// as the watch sync time and the last imported date.
			_synchronizationMetadata = new SynchronizationMetadata.Builder()
					.setSyncType(SynchronizationMetadata.SyncType.MANUAL)
					.setAppVersion("3.0.35")
					.setStatus("IMPORTED")
					.setSyncTime(syncTime)
					.setFirmwareVersion(getFirmwareVersion())
					.setBatteryVoltage((double)legacyDeviceManager.getBatteryLevel())
					.setDeviceId(watchInfo.getDeviceId())
					.setLastDateImported(syncTime.getDate())
					.setTimeStamp(legacyDeviceManager.getLastSync())
					.setWatchSyncTime(syncTime)
					.setWatchTimeZone(TimeZone.getDefault().getID())
					.build();
		}
		return _synchronizationMetadata;
	}

	@Override
	public boolean isEulaAccepted() {
		return getLegacyDeviceManager().getDidAcceptEula();
	}

	@Override
	public boolean isRegistrationCompleted() {
		return getLegacyRegistrationSettings().isSuccessfullyRegistered();
	}

	@Override
	public LegacyInstallationInfo getLegacyInfo() {
		return null;
	}

	@Override
	public void upgradeActivityData(ActivityDatabase database, final ActivityDataUpgradeCallback callback) {
		// The converter gets the same watch ID as the other records, so the imported activity is
		// tied to the same watch name.
		PreRev38m372DatabaseConverter converter = new PreRev38m372DatabaseConverter(getContext(), getWatchID(), database);
		converter.convertDatabase(new PreRev38m372DatabaseConverter.LoadingCallback() {
			@Override
			public void onLoadingProgress(int progress, int total, @StringRes int stringId) {}

			@Override
			public void onLoadingCompleted(int recordsWritten) {
				callback.onCompleted(recordsWritten);
			}

			@Override
			public void onLoadingFailed(String message, int code) {
				callback.onFailure(message, code);
			}
		});
	}

	private M372WatchSettings getLegacyWatchSettings() {
		if (_legacySettings == null) {
			_legacySettings = M372WatchSettings.getInstance(getContext());
		}
		return _legacySettings;
	}

	private M372DeviceManager getLegacyDeviceManager() {
		if (_legacyDeviceManager == null) {
			_legacyDeviceManager = new M372DeviceManager(getContext());
		}
		return _legacyDeviceManager;
	}

	private RegisterWatchSettings getLegacyRegistrationSettings() {
		if (_legacyRegistrationSettings == null) {
			_legacyRegistrationSettings = new RegisterWatchSettings(getContext());
		}
		return _legacyRegistrationSettings;
	}

	/**
	 * The result is not cached, so each call to getWatchInfo or getLastSyncMetadata reads the
	 * legacy version info again.
	 */
	private String getFirmwareVersion() {
		M372FirmwareVersionInfo versionInfo = new M372FirmwareVersionInfo(getContext());
		List<String> fileNames = Arrays.asList(
				versionInfo.getActivityName(),
				versionInfo.getCodeplugName(),
				versionInfo.getFirmwareName(),
				versionInfo.getRadioName()
		);
		String version;
		try {
			version = FirmwareVersionHelper.encodeVersionFromFiles(fileNames, getModelProvider().getModelNumber());
		} catch (Exception e) {
			Log.e(LOG_TAG, "error parsing legacy firmware: " + versionInfo);
			version = null;
		}
		return version;
	}

	// Builds the watch name from the last three octets of the MAC address.
	private String constructWatchName(String macAddress) {
		String watchName = null;
		if (macAddress != null) {
			Matcher matcher = MAC_NAME_REGEX.matcher(macAddress);
			if (matcher.find()) {
				// For example, the MAC 00:11:22:AB:CD:EF gives MetroABCDEF. Because find() is
				// used, text after the sixth octet does not stop the match.
				watchName = "Metro" + matcher.group(1) + matcher.group(2) + matcher.group(3);
			}
		}
		return watchName;
	}

	private Context getContext() {
		return _context;
	}
}
