/*
 * Records one watch synchronization session as an immutable value: the device and host involved,
 * phone and watch times, the range of dates imported, firmware and app versions, outcome status,
 * processing state and connection timings. Objects are made only through the nested Builder. At
 * construction the Builder's getGlobalId turns its timestamp into the identity passed to the base
 * class, so the timestamp should be set before build. A Builder seeded from an existing object
 * copies every field, letting a caller change some values and build a new object, but the
 * timestamp can be written only once per builder. equals and hashCode compare values field by
 * field, and a null field matches only another null.
 */
package com.belretec.activity.data.objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.TimeZone;

/**
 * Satisfies DeviceIdKey by returning the stored device id from getDeviceId.
 */
public class SynchronizationMetadata extends ActivityDataObject implements DeviceIdKey {

	public enum SyncState {
		READING,
		FILE_SET_READ,								//File set has been read from watch by Sync Manager
		PROCESSED,									//File set has been processed to create objects
		ABORTED										//Process was interrupted and has no data
	}
	
	public enum SyncType {
		MANUAL,
		AUTO
	}
	
	/**
	 * Only STATUS_OK is checked by isStatusOK. Any other string can still be stored, such as
	 * STATUS_ERROR or the "TEST" used by createTestInstance.
	 */
	public static final String STATUS_OK = "OK";
	public static final String STATUS_ERROR = "ERROR";
	
	private final String _deviceId;
	private final String _hostID;
    private final CanonicalTime _syncTime;
    private final CanonicalTime _watchSyncTime;
    private final CanonicalDate _firstDateImported;
    private final CanonicalDate _lastDateImported;
    private final CanonicalDate _earliestSyncDate;
    private final String _firmwareVersion;
    private final String _appVersion;
    private final Double _batteryVoltage;			//May be null.
    private final String _status;					//May be null. 
    private final Integer _objectsStored;			//May be null.
    /**
     * Set through Builder.setTimeStamp, which refuses a second non-zero write, and read by
     * Builder.getGlobalId to form the base-class identity.
     */
    private final long _timeStamp;					//The true points-in-time value of the synchronization event. Used as part of the unique key for storage.
    private final String _fileSetPath;
    private final SyncState _syncState;
    private final String _watchTimeZone;
    private final SyncType _syncType;				//Nullable, may not always be known.
    private final String _alert;							//Nullable, may not always be present.
    private final CanonicalTime _alertDisplayedTime;		//Nullable, may not always be present.
    private final Long _elapsedTimeConnecting;		//The time to connect (and disconnect) to the watch during this session, ms
    private final Long _elapsedTimeCommunicating;	//The time spent transfering data (and performing alarm related operations) during this session, ms
    private final Long _elapsedTimeSyncing;			//The full time spent during this synchronization session (connect + communicate + data processing). Nullable,  may not always be present.
    private final Double _averageRssi;				//The average measured dbm signal level during synchronization. Nullable, may not always be present.
    private final String _connectionMetadataId;		//The globalId of corresponding ConnectionMetadata object.  Could be null for older objects.
    
	@Override
	public String getDeviceId(){ return _deviceId; }
	public String getHostID(){ return _hostID; }
	public CanonicalTime getSyncTime(){ return _syncTime; }
	public CanonicalTime getWatchSyncTime(){ return _watchSyncTime; }
	public CanonicalDate getFirstDateImported(){ return _firstDateImported; }
	public CanonicalDate getLastDateImported(){ return _lastDateImported; }
	public CanonicalDate getEarliestSyncDate(){ return _earliestSyncDate; }
	public String getFirmwareVersion(){ return _firmwareVersion; }
	public String getAppVersion(){ return _appVersion; }
	@Nullable public Double getBatteryVoltage(){ return _batteryVoltage; }
	public String getStatus(){ return _status; }
	/**
	 * Written with the constant as receiver so a null status gives false instead of throwing;
	 * "ERROR", "TEST" and null all return false.
	 */
	public boolean isStatusOK(){ return STATUS_OK.equals(_status); }
	@Nullable public Integer getObjectsStored(){ return _objectsStored; }
	public String getFileSetPath(){ return _fileSetPath; }
	public SyncState getSyncState(){ return _syncState; }
	public long getTimeStamp(){ return _timeStamp; }
	public String getWatchTimeZone(){ return _watchTimeZone; }
	@Nullable public SyncType getSyncType(){ return _syncType; }
	@Nullable public String getAlert(){ return _alert; }
	@Nullable public CanonicalTime getAlertDisplayedTime(){ return _alertDisplayedTime; }
	@Nullable public Long getElapsedTimeConnecting(){ return _elapsedTimeConnecting; }
	@Nullable public Long getElapsedTimeCommunicating(){ return _elapsedTimeCommunicating; }
	@Nullable public Long getElapsedTimeSyncing() { return _elapsedTimeSyncing; }
	@Nullable public Double getAverageRssi() { return _averageRssi; }
	@Nullable public String getConnectionMetadataId() { return _connectionMetadataId; }

	/**
	 * The base identity is computed from the builder's timestamp before any field is assigned.
	 * Field values are copied as references, so objects passed to the builder end up shared with
	 * this instance.
	 */
	protected SynchronizationMetadata(Builder builder){
		super(builder.getGlobalId());
		_deviceId = builder._deviceId;
		_hostID = builder._hostID;
		_syncTime = builder._syncTime;
		_watchSyncTime = builder._watchSyncTime;
		_firstDateImported = builder._firstDateImported;
		_lastDateImported = builder._lastDateImported;
		_earliestSyncDate = builder._earliestSyncDate;
		_firmwareVersion = builder._firmwareVersion;
		_appVersion = builder._appVersion;
		_batteryVoltage = builder._batteryVoltage;
		_status = builder._status;
		_objectsStored = builder._objectsStored;
		_timeStamp = builder._timeStamp;
		_fileSetPath = builder._fileSetPath;
		_syncState = builder._syncState;
		_watchTimeZone = builder._watchTimeZone;
		_syncType = builder._syncType;
		_alert = builder._alert;
		_alertDisplayedTime = builder._alertDisplayedTime;
		_elapsedTimeConnecting = builder._elapsedTimeConnecting;
		_elapsedTimeCommunicating = builder._elapsedTimeCommunicating;
		_elapsedTimeSyncing = builder._elapsedTimeSyncing;
		_averageRssi = builder._averageRssi;
		_connectionMetadataId = builder._connectionMetadataId;

	}
	
	/**
	 * Mutable and chainable: each setter returns this. Fields never set stay null, except
	 * _timeStamp, which stays 0. Nothing is checked at build time, so every field except the
	 * timestamp may be left unset.
	 */
	public static class Builder {
		
		private String _deviceId;
		private String _hostID;
	    private CanonicalTime _syncTime;
	    private CanonicalTime _watchSyncTime;
	    private CanonicalDate _firstDateImported;
	    private CanonicalDate _lastDateImported;
	    private CanonicalDate _earliestSyncDate;
	    private String _firmwareVersion;
	    private String _appVersion;
	    private Double _batteryVoltage;
	    private String _status;
	    private Integer _objectsStored;
	    private long _timeStamp;
	    private String _fileSetPath;
	    private SyncState _syncState;
	    private String _watchTimeZone;
	    private SyncType _syncType;
	    private String _alert;
	    private CanonicalTime _alertDisplayedTime;
	    private Long _elapsedTimeConnecting;
	    private Long _elapsedTimeCommunicating;
	    private Long _elapsedTimeSyncing;
	    private Double _averageRssi;
	    private String _connectionMetadataId;
		
		public Builder(){ /* Nothing to do */ }
		
		/**
		 * Also copies _timeStamp, so calling setTimeStamp on a builder copied from an object whose
		 * timestamp is non-zero throws IllegalStateException. The copy therefore keeps the
		 * source's global id unless the source timestamp was 0.
		 */
		public Builder(SynchronizationMetadata toCopy){
			_deviceId = toCopy._deviceId;
			_hostID = toCopy._hostID;
			_syncTime = toCopy._syncTime;
			_watchSyncTime = toCopy._watchSyncTime;
			_firstDateImported = toCopy._firstDateImported;
			_lastDateImported = toCopy._lastDateImported;
			_earliestSyncDate = toCopy._earliestSyncDate;
			_firmwareVersion = toCopy._firmwareVersion;
			_appVersion = toCopy._appVersion;
			_batteryVoltage = toCopy._batteryVoltage;
			_status = toCopy._status;
			_objectsStored = toCopy._objectsStored;
			_timeStamp = toCopy._timeStamp;
			_fileSetPath = toCopy._fileSetPath;
			_syncState = toCopy._syncState;
			_watchTimeZone = toCopy._watchTimeZone;
			_syncType = toCopy._syncType;
			_alert = toCopy._alert;
			_alertDisplayedTime = toCopy._alertDisplayedTime;
			_elapsedTimeConnecting = toCopy._elapsedTimeConnecting;
			_elapsedTimeCommunicating = toCopy._elapsedTimeCommunicating;
			_elapsedTimeSyncing = toCopy._elapsedTimeSyncing;
			_averageRssi = toCopy._averageRssi;
			_connectionMetadataId = toCopy._connectionMetadataId;
			
		}
		
		public Builder setDeviceId(String deviceId){
			_deviceId = deviceId;
			return this;
		}
		
		public Builder setHostID(String hostID){
			_hostID = hostID;
			return this;
		}
		
		public Builder setSyncTime(CanonicalTime syncTime){
			_syncTime = syncTime;
			return this;
		}
		
		public Builder setWatchSyncTime(CanonicalTime watchSyncTime){
			_watchSyncTime = watchSyncTime;
			return this;
		}
		
		public Builder setFirstDateImported(CanonicalDate firstDateImported){
			_firstDateImported = firstDateImported;
			return this;
		}
		
		public Builder setLastDateImported(CanonicalDate lastDateImported){
			_lastDateImported = lastDateImported;
			return this;
		}
		
		public Builder setEarliestSyncDate(CanonicalDate earliestSyncDate){
			_earliestSyncDate = earliestSyncDate;
			return this;
		}
		
		public Builder setFirmwareVersion(String firmwareVersion){
			_firmwareVersion = firmwareVersion;
			return this;
		}
		
		public Builder setAppVersion(String appVersion){
			_appVersion = appVersion;
			return this;
		}
		
		public Builder setBatteryVoltage(Double batteryVoltage){
			_batteryVoltage = batteryVoltage;
			return this;
		}
		
		public Builder setStatus(String status){
			_status = status;
			return this;
		}
		
		public Builder setObjectsStored(Integer objectsStored){
			_objectsStored = objectsStored;
			return this;
		}
		
		/**
		 * A zero field means "not yet set". For example, setTimeStamp(1000) succeeds, and a later
		 * setTimeStamp(2000) throws because the field already holds 1000. Passing 0 leaves the
		 * field at 0, so a later call still succeeds.
		 */
		public Builder setTimeStamp(long timeStamp){
			if(_timeStamp == 0l){
				_timeStamp = timeStamp;
			} else {
				throw new IllegalStateException("Attempt to overwrite existing metadata timestamp.");
			}
			return this;
		}
		
		public Builder setFileSetPath(String fileSetPath){
			_fileSetPath = fileSetPath;
			return this;
		}
		
		public Builder setSyncState(SyncState syncState){
			_syncState = syncState;
			return this;
		}
		
		public Builder setWatchTimeZone(String timeZoneId){
			_watchTimeZone = timeZoneId;
			return this;
		}
		
		public Builder setSyncType(SyncType syncType){
			_syncType = syncType;
			return this;
		}
		
		public Builder setAlert(String alert){
			_alert = alert;
			return this;
		}
		
		public Builder setAlertDisplayedTime(CanonicalTime time){
			_alertDisplayedTime = time;
			return this;
		}
		
		public Builder setElapsedTimeConnecting(Long elapsedTimeConnecting){
			_elapsedTimeConnecting = elapsedTimeConnecting;
			return this;
		}
		
		public Builder setElapsedTimeCommunicating(Long elapsedTimeCommunicating){
			_elapsedTimeCommunicating = elapsedTimeCommunicating;
			return this;
		}
		
		public Builder setElapsedTimeSyncing(Long elapsedTimeSyncing){
			_elapsedTimeSyncing = elapsedTimeSyncing;
			return this;
		}
		
		public Builder setAverageRssi(Double averageRssi) {
			_averageRssi = averageRssi;
			return this;
		}
		
		public Builder setConnectionMetadataId(String id) {
			_connectionMetadataId = id;
			return this;
		}
		
		/**
		 * Fills two fields from the running app: the host id from the device's ANDROID_ID secure
		 * setting, and the app version from the package manager. Both overwrite any values set
		 * earlier. The annotation silences the lint warning about reading hardware identifiers.
		 */
		@SuppressLint("HardwareIds")
		public Builder setHostIdAndAppVersion(Context context){
			// TODO: The host id may come back null, which could cause problems when later storing to the database.
			_hostID = Settings.Secure.getString(context.getContentResolver(), 
	                Settings.Secure.ANDROID_ID);
			String appVersion;
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// Joins package name, version name and version code with colons. For example,
				// package "com.example.app" with versionName "2.1" and versionCode 21 gives
				// "com.example.app:2.1:21".
				appVersion = pInfo.packageName + ":" + pInfo.versionName + ":" + pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// Looking up the app's own package failed, so a marker string is stored and the
				// builder still completes instead of passing the exception on.
				appVersion = "-error-";
			}
			_appVersion = appVersion;
			return this;
		}
		
		/**
		 * The identity depends only on _timeStamp, so two sessions with the same millisecond
		 * timestamp get the same id. A fixed zone is used so the string does not vary with the
		 * phone's default zone. It is public, so a caller can learn the id before calling build.
		 */
		public String getGlobalId(){
			//NOTE: All that we need to use from the created timezone is the equivalent time data, 
			//so using the Greenwich standard time is simple and appropriate for any nation's locale.
			CanonicalTime tst = CanonicalTime.createInstance(_timeStamp, TimeZone.getTimeZone("GCT"));
			return tst.getGlobalIdentityString();
		}
		
		/**
		 * Each call creates a new object from the builder's current values, so one builder can
		 * produce several objects.
		 */
		public SynchronizationMetadata build(){
			return new SynchronizationMetadata(this);
		}
		
	}

	/**
	 * Lists every stored field, printing unset nullable fields as "null". The base-class identity
	 * is not included.
	 */
	@Override
	public String toString() {
		return "SynchronizationMetadata{" +
				"_deviceId='" + _deviceId + '\'' +
				", _hostID='" + _hostID + '\'' +
				", _syncTime=" + _syncTime +
				", _watchSyncTime=" + _watchSyncTime +
				", _watchTimeZone=" + _watchTimeZone +
				", _firstDateImported=" + _firstDateImported +
				", _lastDateImported=" + _lastDateImported +
				", _earliestSyncDate=" + _earliestSyncDate +
				", _firmwareVersion='" + _firmwareVersion + '\'' +
				", _appVersion='" + _appVersion + '\'' +
				", _batteryVoltage=" + _batteryVoltage +
				", _status='" + _status + '\'' +
				", _objectsStored='" + _objectsStored + '\'' +
				", _fileSetPath='" + _fileSetPath + '\'' +
				", _syncState='" + _syncState + '\'' +
				", _syncType='" + _syncType + '\'' +
				", _alert='" + _alert + '\'' +
				", _alertDisplayedTime=" + _alertDisplayedTime +
				", _elapsedTimeConnecting=" + _elapsedTimeConnecting +
				", _elapsedTimeCommunicating=" + _elapsedTimeCommunicating +
				", _elapsedTimeSyncing=" + _elapsedTimeSyncing +
				", _averageRssi=" + _averageRssi +
				", _connectionMetadataId=" + _connectionMetadataId +
				'}';
	}

	/**
	 * getClass equality means an instance of a subclass never equals an instance of this class.
	 * The primitive timestamp is compared first as the cheapest check, and each object field is
	 * compared null-safely.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SynchronizationMetadata that = (SynchronizationMetadata) o;

		if (_timeStamp != that._timeStamp) return false;
		if (_deviceId != null ? !_deviceId.equals(that._deviceId) : that._deviceId != null)
			return false;
		if (_hostID != null ? !_hostID.equals(that._hostID) : that._hostID != null) return false;
		if (_syncTime != null ? !_syncTime.equals(that._syncTime) : that._syncTime != null)
			return false;
		if (_watchSyncTime != null ? !_watchSyncTime.equals(that._watchSyncTime) : that._watchSyncTime != null)
			return false;
		if (_lastDateImported != null ? !_lastDateImported.equals(that._lastDateImported) : that._lastDateImported != null)
			return false;
		if (_firstDateImported != null ? !_firstDateImported.equals(that._firstDateImported) : that._firstDateImported != null)
			return false;
		if (_earliestSyncDate != null ? !_earliestSyncDate.equals(that._earliestSyncDate) : that._earliestSyncDate != null)
			return false;
		if (_firmwareVersion != null ? !_firmwareVersion.equals(that._firmwareVersion) : that._firmwareVersion != null)
			return false;
		if (_appVersion != null ? !_appVersion.equals(that._appVersion) : that._appVersion != null)
			return false;
		if (_batteryVoltage != null ? !_batteryVoltage.equals(that._batteryVoltage) : that._batteryVoltage != null)
			return false;
		if (_status != null ? !_status.equals(that._status) : that._status != null)
			return false;
		if (_objectsStored != null ? !_objectsStored.equals(that._objectsStored) : that._objectsStored != null)
			return false;
		if (_fileSetPath != null ? !_fileSetPath.equals(that._fileSetPath) : that._fileSetPath != null)
			return false;
		if (_syncState != null ? !_syncState.equals(that._syncState) : that._syncState != null)
			return false;
		if (_syncType != null ? !_syncType.equals(that._syncType) : that._syncType != null)
			return false;
		if (_alert != null ? !_alert.equals(that._alert) : that._alert != null)
			return false;
		if (_alertDisplayedTime != null ? !_alertDisplayedTime.equals(that._alertDisplayedTime) : that._alertDisplayedTime != null)
			return false;
		return _watchTimeZone != null ? _watchTimeZone.equals(that._watchTimeZone) : that._watchTimeZone == null;

	}
	//TODO: Remaining fields?

	@Override
	public int hashCode() {
		// Mixes fields with the multiplier 31, starting from the device id. Every field hashed
		// here is also compared in equals, so equal objects always produce equal hashes.
		int result = _deviceId != null ? _deviceId.hashCode() : 0;
		result = 31 * result + (_hostID != null ? _hostID.hashCode() : 0);
		result = 31 * result + (_syncTime != null ? _syncTime.hashCode() : 0);
		result = 31 * result + (_watchSyncTime != null ? _watchSyncTime.hashCode() : 0);
		result = 31 * result + (_lastDateImported != null ? _lastDateImported.hashCode() : 0);
		result = 31 * result + (_firmwareVersion != null ? _firmwareVersion.hashCode() : 0);
		result = 31 * result + (_appVersion != null ? _appVersion.hashCode() : 0);
		result = 31 * result + (_batteryVoltage != null ? _batteryVoltage.hashCode() : 0);
		result = 31 * result + (_status != null ? _status.hashCode() : 0);
		result = 31 * result + (_objectsStored != null ? _objectsStored.hashCode() : 0);
		// Folds the 64-bit timestamp into an int by XORing its high and low 32 bits, the same
		// result Long.hashCode gives.
		result = 31 * result + (int) (_timeStamp ^ (_timeStamp >>> 32));
		result = 31 * result + (_fileSetPath != null ? _fileSetPath.hashCode() : 0);
		result = 31 * result + (_syncState != null ? _syncState.hashCode() : 0);
		result = 31 * result + (_watchTimeZone != null ? _watchTimeZone.hashCode() : 0);
		return result;
	}

	/**
	 * Fills every field with fixed sample values and builds. The first imported date is three days
	 * before today through three getPrev calls, and the last is today. The timestamp comes from
	 * System.currentTimeMillis, so instances made in different milliseconds get different global
	 * ids. The alert and connection metadata id are set to null explicitly.
	 */
	public static SynchronizationMetadata createTestInstance(){
		return new Builder()
			.setAppVersion("1.0")
			.setBatteryVoltage(2.8)
			.setDeviceId("Development")
			.setFileSetPath("/TIMEX/FILES")
			.setFirmwareVersion("M000-A1-C2-F3-R4")
			.setHostID("host-id")
			.setFirstDateImported(CanonicalDate.fromToday().getPrev().getPrev().getPrev())
			.setLastDateImported(CanonicalDate.fromToday())
			.setObjectsStored(0)
			.setStatus("TEST")
			.setSyncState(SyncState.PROCESSED)
			.setSyncTime(CanonicalTime.createFromNow())
			.setTimeStamp(System.currentTimeMillis())
			.setWatchSyncTime(CanonicalTime.createFromNow())
			.setWatchTimeZone("local")
			.setSyncType(SynchronizationMetadata.SyncType.MANUAL)
			.setAlert(null)
			.setElapsedTimeConnecting(3000L)
			.setElapsedTimeCommunicating(15000L)
			.setElapsedTimeSyncing(25000L)
			.setAverageRssi(75.0)
			.setConnectionMetadataId(null)
			.build();
	}

}
