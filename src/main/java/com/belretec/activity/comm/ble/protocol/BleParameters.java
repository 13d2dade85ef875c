/*
 * Holds an immutable set of BLE timing, retry and device-identity values and reports them through
 * the CommParameters interface, with BLE as the modality. Instances come only from the nested
 * Builder. The Builder starts from the class constants or from an existing instance, can overlay
 * per-level values read from integer array resources, and takes setter overrides; build() then
 * copies every builder field into the final instance fields. The order of setFromResources and
 * setter calls matters, because each resource lookup falls back to the builder's current value and
 * a later call overwrites an earlier one.
 */
package com.belretec.activity.comm.ble.protocol;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ArrayRes;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.packets.CommParameters;
import com.belretec.utility.os.AppInfo;
import com.belretec.utility.resources.ResourceUtil;

/**
 * Stores the BLE timing and retry parameters used for watch communication.
 */
public class BleParameters implements CommParameters {

    /**
     * Filled from AppInfo by Builder(Context), copied by Builder(BleParameters), or replaced
     * through setDeviceModel; returned unchanged by getDeviceModel.
     */
    private final String _deviceModel;

    private final String _deviceManufacturer;

    /**
     * Builder(Context) takes this from Build.VERSION.SDK_INT at the moment the builder is created,
     * so it is the running platform's API level unless setAndroidAPI overrides it.
     */
    private final int    _androidAPI;

    /**
     * The index that setFromResources used to pick entries from the resource arrays. It stays at
     * the int default of 0 when the builder came from a Context and neither setCompatibilityLevel
     * nor setFromResources was called.
     */
    private final int    _compatibilityLevel;

    /**
     * The DEFAULT constants are never read by the instance directly; they only seed the Builder
     * fields. Changing one therefore affects builders created from a Context, but not builders
     * copied from an existing instance.
     */
    private static final long DEFAULT_ADAPTER_RESTART_POST_DELAY = 4000;

    private static final long DEFAULT_ADAPTER_RESTART_INTERMEDIATE_DELAY = 100;

    private static final long DEFAULT_ADAPTER_STATE_CHANGE_TIMEOUT = 10000;

    /**
     * The three adapter values below can each be replaced per compatibility level by
     * setFromResources, as well as through their setters.
     */
    private final long _adapterResetPostDelay;

    private final long _adapterResetIntermediateDelay;

    private final long _adapterStateChangeTimeout;

    private static final long DEFAULT_WATCH_ADVERTISEMENT_STALE_TIME = 30000;

    private static final long DEFAULT_BLE_POST_CLOSE_INHIBIT_TIME = 12000;

    private static final long DEFAULT_POST_SYNC_ERROR_INHIBIT_TIME = 4000;

    private static final long DEFAULT_TDLS_DEFAULT_STATE_TIMEOUT = 10000;

    private static final long DEFAULT_WATCH_SEARCH_RESTART_TIMEOUT = 15000;

    private static final long DEFAULT_WATCH_SEARCH_TIMEOUT = 45000;

    /**
     * These three search values are also read per level by setFromResources, falling back to the
     * builder's current value when the resource array is missing or empty.
     */
    private final long _watchAdvertisementStaleTime;

    private final long _watchSearchTimeout;

    private final long _watchSearchRestartTimeout;

    private static final long DEFAULT_GATT_CONNECTION_RETRY_DELAY = 50;

    private final long _gattConnectRetryDelay;

    /**
     * Filled from the builder field _tdlsStateDefaultTimeout, whose words are in a different
     * order, and set through setTdlsStateDefaultTimeout; it is also read per level from resources.
     */
    private final long _tdlsDefaultStateTimeout;

    private static final long DEFAULT_CONNECT_TIMEOUT = 15000;

    private final long _connectTimeout;

    private static final long DEFAULT_COMMAND_WRITE_RETRY_DELAY = 2000;

    private static final int DEFAULT_MAX_COMMAND_WRITE_RETRIES = 5;

    private static final long DEFAULT_CONNECTION_DISCOVER_SERVICES_DELAY = 800;

    private static final long DEFAULT_RECONNECTION_DISCOVER_SERVICES_DELAY = 3000;

    private static final long DEFAULT_RECONNECT_SCAN_DELAY = 25000;

    private static final long DEFAULT_WRITE_COMMAND_TIMEOUT = 1000;

    /**
     * Unlike the adapter and search values, setFromResources does not touch this timeout, so only
     * the default or setCommandWriteTimeout decides it.
     */
    private final long _commandWriteTimeout;

    /**
     * Despite lacking the DEFAULT prefix, this constant plays the same role as the others: it is
     * only the builder's starting value for _errorDisconnectTimeout.
     */
    private static final long ERROR_DISCONNECT_TIMEOUT = 5000;

    private final long _errorDisconnectTimeout;

    private static final long DEFAULT_RESPONSE_RETRY_TIMEOUT = 4000;

    private final long _responseRetryTimeout;

    /**
     * Maximum number of times to send a request message without a response
     */
    private static final int DEFAULT_MISSING_RESPONSE_RETRIES = 2;

    /**
     * Starting value for the builder's _maxConnectionRetires; setFromResources does not read a
     * replacement for it.
     */
    private static final int MAX_CONNECTION_RETRIES = 5;

    private static final long DEFAULT_DESCRIPTOR_RETRY_DELAY = 4000;

    private static final int DEFAULT_DESCRIPTOR_RETIRES = 30;

    /**
     * Neither descriptor value is read from resources; they come from the defaults, a copied
     * instance or the setters.
     */
    private final long _descriptorRetryDelay;

    private final int _maxDescriptorRetries;

    /**
     * Both reseek limits start at 5 and are the only int counts that setFromResources can replace
     * per level, through readIntParameter.
     */
    private static final int MAX_FILE_READ_RESEEKS  = 5;

    private static final int MAX_FILE_WRITE_RESEEKS = 5;

    /**
     * Starting value for _maxScanStartRetries; only setMaxScanStartRetries or a copy changes it.
     */
    private static final int MAX_SCAN_START_RETREIS = 2;

    /**
     * Both inhibit times can be replaced per level from resources, in addition to their setters.
     */
    private final long _postBleConnectionCloseInhibitTime;

    private final long _postSyncErrorInhibitTime;

    /**
     * Not read from resources; the default of 2 comes from DEFAULT_MISSING_RESPONSE_RETRIES.
     */
    private final int _maxMissingResponseRetries;

    private final int _maxConnectionRetires;


    private final int _maxCommandWriteRetries;

    private final int _maxFileReadReseeks;

    private final int _maxFileWriteReseeks;

    private final int _maxScanStartRetries;

    /**
     * This and the three delays that follow are not read by setFromResources.
     */
    private final long _commandWriteRetryDelay;

    private final long _connectionDiscoverServicesDelay;

    private final long _reconnectScanDelay;

    /**
     * Reachable through two builder setters, setReconnectDiscoverServicesDelay and
     * setReconnectionDiscoverServicesDelay, which both write the same builder field.
     */
    private final long _reconnectDiscoverServicesDelay;

    /**
     * Fixed at BLE whatever values the builder held.
     */
    @Override public CommModality getCommModality() {
        return CommModality.BLE;
    }

    @Override public String getDeviceModel() {
        return _deviceModel;
    }

    @Override public String getDeviceManufacturer() {
        return _deviceManufacturer;
    }

    @Override public int getAndroidAPI() {
        return _androidAPI;
    }

    /**
     * Returns the level last given to setFromResources or setCompatibilityLevel, which need not
     * match the values if setters ran afterwards.
     */
    @Override public int getCompatibilityLevel() {
        return _compatibilityLevel;
    }

    public long getAdapterResetPostDelay() {
        return _adapterResetPostDelay;
    }

    public long getAdapterResetIntermediateDelay() {
        return _adapterResetIntermediateDelay;
    }

    public long getAdapterStateChangeTimeout() {
        return _adapterStateChangeTimeout;
    }

    public long getWatchAdvertisementStaleTime() {
        return _watchAdvertisementStaleTime;
    }

    public long getWatchSearchTimeout() {
        return _watchSearchTimeout;
    }

    public long getWatchSearchRestartTimeout() {
        return _watchSearchRestartTimeout;
    }

    public long getTdlsDefaultStateTimeout() {
        return _tdlsDefaultStateTimeout;
    }

    /**
     * Returns the same field as getMaxDescriptorsReties further down.
     */
    public int getMaxDescriptorRetries() {
        return _maxDescriptorRetries;
    }

    public long getGattConnectRetryDelay() {
        return _gattConnectRetryDelay;
    }

    public long getPostBleConnectionCloseInhibitTime() {
        return _postBleConnectionCloseInhibitTime;
    }

    public long getPostSyncErrorInhibitTime() {
        return _postSyncErrorInhibitTime;
    }

    public long getConnectTimeout() {
        return _connectTimeout;
    }

    public long getCommandWriteTimeout() {
        return _commandWriteTimeout;
    }

    public long getErrorDisconnectTimeout() {
        return _errorDisconnectTimeout;
    }

    public long getResponseRetryTimeout() {
        return _responseRetryTimeout;
    }

    public int getMaxMissingResponseRetries() {
        return _maxMissingResponseRetries;
    }

    /**
     * Counts only; the waiting between connection attempts is a separate value, from
     * getGattConnectRetryDelay.
     */
    public int getMaxConnectionRetires() {
        return _maxConnectionRetires;
    }

    public long getDescriptorRetryDelay() {
        return _descriptorRetryDelay;
    }

    /**
     * Reads _maxDescriptorRetries, exactly like getMaxDescriptorRetries, so both always agree.
     */
    public int getMaxDescriptorsReties() {
        return _maxDescriptorRetries;
    }

    public long getConnectionDiscoverServicesDelay() {
        return _connectionDiscoverServicesDelay;
    }

    public long getReconnectDiscoverServicesDelay() {
        return _reconnectDiscoverServicesDelay;
    }

    public long getCommandWriteRetryDelay() {
        return _commandWriteRetryDelay;
    }

    public int getMaxCommandWriteRetries() {
        return _maxCommandWriteRetries;
    }

    public long getReconnectScanDelay() {
        return _reconnectScanDelay;
    }

    public int getMaxFileReadReseeks() {
        return _maxFileReadReseeks;
    }

    public int getMaxFileWriteReseeks() {
        return _maxFileWriteReseeks;
    }

    public int getMaxScanStartRetries() {
        return _maxScanStartRetries;
    }

    /**
     * Private, so the only path to an instance is Builder.build(). Each field is copied by value,
     * and the fields are final, so later builder changes never reach an instance that has already
     * been built, and one builder can build several instances.
     */
    private BleParameters(Builder builder) {
        _deviceManufacturer = builder._deviceManufacturer;
        _deviceModel = builder._deviceModel;
        _androidAPI = builder._androidAPI;
        _compatibilityLevel = builder._compatibilityLevel;

        _adapterResetPostDelay = builder._adapterResetPostDelay;
        _adapterStateChangeTimeout = builder._adapterStateChangeTimeout;
        _adapterResetIntermediateDelay = builder._adapterResetIntermediateDelay;
        _watchAdvertisementStaleTime = builder._watchAdvertisementStaleTime;
        _watchSearchTimeout = builder._watchSearchTimeout;
        _watchSearchRestartTimeout = builder._watchSearchRestartTimeout;
        _gattConnectRetryDelay = builder._gattConnectRetryDelay;
        // The builder's field name has its words in a different order from this field; both refer
        // to the same value.
        _tdlsDefaultStateTimeout = builder._tdlsStateDefaultTimeout;
        _commandWriteTimeout = builder._commandWriteTimeout;
        _errorDisconnectTimeout = builder._errorDisconnectTimeout;
        _responseRetryTimeout = builder._responseRetryTimeout;
        _connectTimeout = builder._connectTimeout;
        _maxMissingResponseRetries = builder._maxMissingResponseRetries;
        _maxConnectionRetires = builder._maxConnectionRetires;
        _descriptorRetryDelay = builder._descriptorRetryDelay;
        _maxDescriptorRetries = builder._maxDescriptorRetries;
        _connectionDiscoverServicesDelay = builder._connectionDiscoverServicesDelay;
        _reconnectDiscoverServicesDelay = builder._reconnectDiscoverServicesDelay;
        _commandWriteRetryDelay = builder._commandWriteRetryDelay;
        _maxCommandWriteRetries = builder._maxCommandWriteRetries;
        _reconnectScanDelay = builder._reconnectScanDelay;
        _postBleConnectionCloseInhibitTime = builder._postBleConnectionCloseInhibitTime;
        _postSyncErrorInhibitTime = builder._postSyncErrorInhibitTime;
        _maxFileReadReseeks = builder._maxFileReadReseeks;
        _maxFileWriteReseeks = builder._maxFileWriteReseeks;
        _maxScanStartRetries = builder._maxScanStartRetries;
    }

    /**
     * Every one of the thirty instance fields appears in the output, which makes it possible to
     * log which per-level and overridden values were actually in effect.
     */
    @Override
    public String toString() {
        return "BleParameters{" +
               "_deviceModel='" + _deviceModel + '\'' +
               ", _deviceManufacturer='" + _deviceManufacturer + '\'' +
               ", _androidAPI=" + _androidAPI +
               ", _compatibilityLevel=" + _compatibilityLevel +
               ", _adapterResetPostDelay=" + _adapterResetPostDelay +
               ", _adapterResetIntermediateDelay=" + _adapterResetIntermediateDelay +
               ", _adapterStateChangeTimeout=" + _adapterStateChangeTimeout +
               ", _watchAdvertisementStaleTime=" + _watchAdvertisementStaleTime +
               ", _watchSearchTimeout=" + _watchSearchTimeout +
               ", _watchSearchRestartTimeout=" + _watchSearchRestartTimeout +
               ", _gattConnectRetryDelay=" + _gattConnectRetryDelay +
               ", _tdlsDefaultStateTimeout=" + _tdlsDefaultStateTimeout +
               ", _commandWriteTimeout=" + _commandWriteTimeout +
               ", _errorDisconnectTimeout=" + _errorDisconnectTimeout +
               ", _responseRetryTimeout=" + _responseRetryTimeout +
               ", _descriptorRetryDelay=" + _descriptorRetryDelay +
               ", _connectTimeout=" + _connectTimeout +
               ", _maxDescriptorRetries=" + _maxDescriptorRetries +
               ", _maxMissingResponseRetries=" + _maxMissingResponseRetries +
               ", _maxConnectionRetires=" + _maxConnectionRetires +
               ", _connectionDiscoverServicesDelay=" + _connectionDiscoverServicesDelay +
               ", _reconnectDiscoverServicesDelay=" + _reconnectDiscoverServicesDelay +
               ", _commandWriteRetryDelay=" + _commandWriteRetryDelay +
               ", _maxCommandWriteRetries=" + _maxCommandWriteRetries +
               ", _reconnectScanDelay=" + _reconnectScanDelay +
               ", _postBleConnectionCloseInhibitTime=" + _postBleConnectionCloseInhibitTime +
               ", _postSyncErrorInhibitTime=" + _postSyncErrorInhibitTime +
               ", _maxFileReadReseeks=" + _maxFileReadReseeks +
               ", _maxFileWriteReseeks=" + _maxFileWriteReseeks +
               ", _maxScanStartRetries=" + _maxScanStartRetries +
               '}';
    }

    /**
     * Builder to simplify BleParameters construction.
     */
    public static class Builder {

        /**
         * Each builder field starts at its class default; Builder(Context) keeps these values,
         * while Builder(BleParameters) overwrites all of them with the source instance's values.
         */
        private long    _adapterResetPostDelay          = DEFAULT_ADAPTER_RESTART_POST_DELAY;
        private long    _adapterResetIntermediateDelay  = DEFAULT_ADAPTER_RESTART_INTERMEDIATE_DELAY;
        private long    _adapterStateChangeTimeout      = DEFAULT_ADAPTER_STATE_CHANGE_TIMEOUT;
        private long    _watchAdvertisementStaleTime    = DEFAULT_WATCH_ADVERTISEMENT_STALE_TIME;
        private long    _watchSearchTimeout             = DEFAULT_WATCH_SEARCH_TIMEOUT;
        private long    _watchSearchRestartTimeout      = DEFAULT_WATCH_SEARCH_RESTART_TIMEOUT;
        private long    _gattConnectRetryDelay          = DEFAULT_GATT_CONNECTION_RETRY_DELAY;
        private long    _tdlsStateDefaultTimeout        = DEFAULT_TDLS_DEFAULT_STATE_TIMEOUT;
        private long    _commandWriteTimeout            = DEFAULT_WRITE_COMMAND_TIMEOUT;
        private long    _errorDisconnectTimeout         = ERROR_DISCONNECT_TIMEOUT;
        private long    _responseRetryTimeout           = DEFAULT_RESPONSE_RETRY_TIMEOUT;
        private long    _connectTimeout                 = DEFAULT_CONNECT_TIMEOUT;
        private int     _maxMissingResponseRetries      = DEFAULT_MISSING_RESPONSE_RETRIES;
        private int     _maxConnectionRetires           = MAX_CONNECTION_RETRIES;
        private long    _descriptorRetryDelay           = DEFAULT_DESCRIPTOR_RETRY_DELAY;
        private int     _maxDescriptorRetries           = DEFAULT_DESCRIPTOR_RETIRES;
        /**
         * Wrapped across two lines only for length; the builder starts with the connection default
         * here and the reconnection default on the next field.
         */
        private long    _connectionDiscoverServicesDelay =
                                                        DEFAULT_CONNECTION_DISCOVER_SERVICES_DELAY;
        private long    _reconnectDiscoverServicesDelay =
                                                        DEFAULT_RECONNECTION_DISCOVER_SERVICES_DELAY;
        private long    _commandWriteRetryDelay         = DEFAULT_COMMAND_WRITE_RETRY_DELAY;
        private int     _maxCommandWriteRetries         = DEFAULT_MAX_COMMAND_WRITE_RETRIES;
        private long    _reconnectScanDelay             = DEFAULT_RECONNECT_SCAN_DELAY;
        private long    _postBleConnectionCloseInhibitTime     = DEFAULT_BLE_POST_CLOSE_INHIBIT_TIME;
        private long    _postSyncErrorInhibitTime       = DEFAULT_POST_SYNC_ERROR_INHIBIT_TIME;
        private int     _maxFileReadReseeks             = MAX_FILE_READ_RESEEKS;
        private int     _maxFileWriteReseeks            = MAX_FILE_WRITE_RESEEKS;
        private int     _maxScanStartRetries            = MAX_SCAN_START_RETREIS;

        /**
         * The identity fields have no constant defaults. Builder(Context) fills all but
         * _compatibilityLevel, which stays 0 until set.
         */
        private String  _deviceManufacturer;

        private String  _deviceModel;

        private int     _androidAPI;

        private int     _compatibilityLevel;

        /**
         * AppInfo supplies the manufacturer and model strings, and Build.VERSION.SDK_INT supplies
         * the API level; all timing values remain at their defaults until setFromResources or a
         * setter changes them.
         */
        public Builder(Context context) {
            final AppInfo appInfo = new AppInfo(context);
            _deviceManufacturer = appInfo.getDeviceManufacturer();
            _deviceModel = appInfo.getDeviceModel();
            _androidAPI = Build.VERSION.SDK_INT;
        }

        /**
         * Copies every field, including the compatibility level, so build() on an untouched copy
         * yields the same values as toCopy. This allows an instance to be adjusted by changing a
         * few settings and building again.
         */
        public Builder(BleParameters toCopy) {
            _deviceManufacturer = toCopy._deviceManufacturer;
            _deviceModel = toCopy._deviceModel;
            _androidAPI = toCopy._androidAPI;
            _compatibilityLevel = toCopy._compatibilityLevel;

            _gattConnectRetryDelay = toCopy._gattConnectRetryDelay;
            _adapterResetPostDelay = toCopy._adapterResetPostDelay;
            _adapterStateChangeTimeout = toCopy._adapterStateChangeTimeout;
            _adapterResetIntermediateDelay = toCopy._adapterResetIntermediateDelay;
            _watchAdvertisementStaleTime = toCopy._watchAdvertisementStaleTime;
            _watchSearchTimeout = toCopy._watchSearchTimeout;
            _watchSearchRestartTimeout = toCopy._watchSearchRestartTimeout;
            _tdlsStateDefaultTimeout = toCopy._tdlsDefaultStateTimeout;
            _commandWriteTimeout = toCopy._commandWriteTimeout;
            _errorDisconnectTimeout = toCopy._errorDisconnectTimeout;
            _responseRetryTimeout = toCopy._responseRetryTimeout;
            _connectTimeout = toCopy._connectTimeout;
            _maxMissingResponseRetries = toCopy._maxMissingResponseRetries;
            _maxConnectionRetires = toCopy._maxConnectionRetires;
            _descriptorRetryDelay = toCopy._descriptorRetryDelay;
            _maxDescriptorRetries = toCopy._maxDescriptorRetries;
            _connectionDiscoverServicesDelay = toCopy._connectionDiscoverServicesDelay;
            _reconnectDiscoverServicesDelay = toCopy._reconnectDiscoverServicesDelay;
            _commandWriteRetryDelay = toCopy._commandWriteRetryDelay;
            _maxCommandWriteRetries = toCopy._maxCommandWriteRetries;
            _reconnectScanDelay = toCopy._reconnectScanDelay;
            _postBleConnectionCloseInhibitTime = toCopy._postBleConnectionCloseInhibitTime;
            _postSyncErrorInhibitTime = toCopy._postSyncErrorInhibitTime;
            _maxFileReadReseeks = toCopy._maxFileReadReseeks;
            _maxFileWriteReseeks = toCopy._maxFileWriteReseeks;
            _maxScanStartRetries = toCopy._maxScanStartRetries;
        }

        public Builder setDeviceModel(String deviceModel) {
            _deviceModel = deviceModel;
            return this;
        }

        public Builder setDeviceManufacturer(String deviceManufacturer) {
            _deviceManufacturer = deviceManufacturer;
            return this;
        }

        public Builder setAndroidAPI(int androidAPI) {
            _androidAPI = androidAPI;
            return this;
        }

        /**
         * Only records the level; it does not reload any resource values. setFromResources sets
         * the level itself before reading.
         */
        public Builder setCompatibilityLevel(int compatibilityLevel) {
            _compatibilityLevel = compatibilityLevel;
            return this;
        }

        public Builder setAdapterResetPostDelay(long adapterResetPostDelay) {
            _adapterResetPostDelay = adapterResetPostDelay;
            return this;
        }

        /**
         * The adapter setters replace values that setFromResources would otherwise fill, so a
         * setter call after setFromResources wins over the resource entry.
         */
        public Builder setAdapterResetIntermediateDelay(long adapterResetIntermediateDelay) {
            _adapterResetIntermediateDelay = adapterResetIntermediateDelay;
            return this;
        }

        public Builder setAdapterStateChangeTimeout(long adapterStateChangeTimeout) {
            _adapterStateChangeTimeout = adapterStateChangeTimeout;
            return this;
        }

        /**
         * Writes the same field as setReconnectionDiscoverServicesDelay; whichever of the two runs
         * last decides the value.
         */
        public Builder setReconnectDiscoverServicesDelay(long reconnectDiscoverServicesDelay) {
            _reconnectDiscoverServicesDelay = reconnectDiscoverServicesDelay;
            return this;
        }

        public Builder setWatchAdvertisementStaleTime(long watchAdvertisementStaleTime) {
            _watchAdvertisementStaleTime = watchAdvertisementStaleTime;
            return this;
        }

        public Builder setWatchSearchTimeout(long watchSearchTimeout) {
            _watchSearchTimeout = watchSearchTimeout;
            return this;
        }

        public Builder setWatchSearchRestartTimeout(long watchSearchRestartTimeout) {
            _watchSearchRestartTimeout = watchSearchRestartTimeout;
            return this;
        }

        public Builder setGattConnectRetryDelay(long gattConnectRetryDelay) {
            _gattConnectRetryDelay = gattConnectRetryDelay;
            return this;
        }

        /**
         * Stores into _tdlsStateDefaultTimeout, which the BleParameters constructor copies into
         * _tdlsDefaultStateTimeout.
         */
        public Builder setTdlsStateDefaultTimeout(long tdlsStateDefaultTimeout) {
            _tdlsStateDefaultTimeout = tdlsStateDefaultTimeout;
            return this;
        }

        public Builder setCommandWriteTimeout(long commandWriteTimeout) {
            _commandWriteTimeout = commandWriteTimeout;
            return this;
        }

        public Builder setErrorDisconnectTimeout(long errorDisconnectTimeout) {
            _errorDisconnectTimeout = errorDisconnectTimeout;
            return this;
        }

        public Builder setResponseRetryTimeout(long responseRetryTimeout) {
            _responseRetryTimeout = responseRetryTimeout;
            return this;
        }

        public Builder setConnectTimeout(long connectTimeout) {
            _connectTimeout = connectTimeout;
            return this;
        }

        /**
         * These counts are not read by setFromResources, so a value set here survives a later
         * setFromResources call.
         */
        public Builder setMaxMissingResponseRetries(int maxMissingResponseRetries) {
            _maxMissingResponseRetries = maxMissingResponseRetries;
            return this;
        }

        public Builder setMaxConnectionRetires(int maxConnectionRetires) {
            _maxConnectionRetires = maxConnectionRetires;
            return this;
        }

        public Builder setDescriptorRetryDelay(long descriptorRetryDelay) {
            _descriptorRetryDelay = descriptorRetryDelay;
            return this;
        }

        public Builder setMaxDescriptorRetries(int maxDescriptorRetries) {
            _maxDescriptorRetries = maxDescriptorRetries;
            return this;
        }

        public Builder setConnectionDiscoverServicesDelay(long connectionDiscoverServicesDelay) {
            _connectionDiscoverServicesDelay = connectionDiscoverServicesDelay;
            return this;
        }

        /**
         * Same field as setReconnectDiscoverServicesDelay; the two are interchangeable.
         */
        public Builder setReconnectionDiscoverServicesDelay(long delay) {
            _reconnectDiscoverServicesDelay = delay;
            return this;
        }

        public Builder setCommandWriteRetryDelay(long commandWriteRetryDelay) {
            _commandWriteRetryDelay = commandWriteRetryDelay;
            return this;
        }

        public Builder setMaxCommandWriteRetries(int maxCommandWriteRetries) {
            _maxCommandWriteRetries = maxCommandWriteRetries;
            return this;
        }

        /**
         * The scan start retry count has no resource array, so this setter and the copy
         * constructor are its only sources besides the default.
         */
        public Builder setMaxScanStartRetries(int maxScanStartRetries) {
            _maxScanStartRetries = maxScanStartRetries;
            return this;
        }

        public Builder setReconnectScanDelay(long reconnectScanDelay) {
            _reconnectScanDelay = reconnectScanDelay;
            return this;
        }

        public Builder setPostBleConnectionCloseInhibitTime(long postBleConnectionCloseInhibitTime) {
            _postBleConnectionCloseInhibitTime = postBleConnectionCloseInhibitTime;
            return this;
        }

        public Builder setPostSyncErrorInhibitTime(long postSyncErrorInhibitTime) {
            _postSyncErrorInhibitTime = postSyncErrorInhibitTime;
            return this;
        }

        public Builder setMaxFileReadReseeks(int maxFileReadReseeks) {
            _maxFileReadReseeks = maxFileReadReseeks;
            return this;
        }

        public Builder setMaxFileWriteReseeks(int maxFileWriteReseeks) {
            _maxFileWriteReseeks = maxFileWriteReseeks;
            return this;
        }

        /**
         * Records the level, then replaces thirteen values with entries from their integer array
         * resources. Each lookup uses the builder's current value as its fallback, so a value set
         * before this call survives only when its array is missing or empty. For example, if
         * setConnectTimeout(20000) runs first and the gatt_connect_timeout array is empty, 20000
         * is kept; if the array has entries, the resource entry replaces it. Values with no array,
         * such as _commandWriteTimeout, are left unchanged.
         */
        public Builder setFromResources(Context context, int level) {
            _compatibilityLevel = level;
            _adapterResetPostDelay = readLongParameter(context, R.array.adapter_reset_post_delay,
                    level, _adapterResetPostDelay);
            _adapterResetIntermediateDelay = readLongParameter(context,
                    R.array.adapter_reset_intermediate_delay, level, _adapterResetIntermediateDelay);
            _adapterStateChangeTimeout = readLongParameter(context,
                    R.array.adapter_state_change_timeout, level, _adapterStateChangeTimeout);
            _watchAdvertisementStaleTime = readLongParameter(context,
                    R.array.watch_advertisement_stale_time, level, _watchAdvertisementStaleTime);
            _watchSearchTimeout = readLongParameter(context, R.array.watch_search_timeout, level,
                    _watchSearchTimeout);
            _watchSearchRestartTimeout = readLongParameter(context,
                    R.array.watch_search_restart_timeout, level, _watchSearchRestartTimeout);
            _gattConnectRetryDelay = readLongParameter(context,
                    R.array.gatt_connection_retry_delay, level, _gattConnectRetryDelay);
            _tdlsStateDefaultTimeout = readLongParameter(context,
                    R.array.tdls_default_state_change_timeout, level, _tdlsStateDefaultTimeout);
            // This value's resource array is named connection_post_close_inhibit_time, which
            // differs from the field name.
            _postBleConnectionCloseInhibitTime = readLongParameter(context,
                    R.array.connection_post_close_inhibit_time, level,
                    _postBleConnectionCloseInhibitTime);
            _postSyncErrorInhibitTime = readLongParameter(context,
                    R.array.post_sync_error_inhibit_time, level, _postSyncErrorInhibitTime);
            // The reseek counts go through readIntParameter because the fields are ints; the other
            // lookups widen the int entries to long.
            _maxFileReadReseeks = readIntParameter(context,
                    R.array.max_file_read_reseeks, level, _maxFileReadReseeks);
            _maxFileWriteReseeks = readIntParameter(context,
                    R.array.max_file_write_reseeks, level, _maxFileWriteReseeks);
            // Read from the array named gatt_connect_timeout into _connectTimeout, the value
            // returned by getConnectTimeout.
            _connectTimeout = readLongParameter(context, R.array.gatt_connect_timeout,
                    level, _connectTimeout);
            return this;
        }

        /**
         * Returns the array entry for the compatibility level, or the last entry when the level
         * is beyond the array; falls back to dflt when the array is missing or empty.
         */
        private long readLongParameter(Context context, @ArrayRes int id, int level, long dflt) {
            // The array is loaded as int[] with null as the fallback, so resource values for long
            // parameters are limited to the int range before widening.
            final int[] params = ResourceUtil.loadIntArray(context, id, null);
            if (params != null && params.length >= 1) {
                // A level past the end falls back to the last entry. With entries {5000, 8000,
                // 12000}, level 1 gives 8000 and level 7 gives 12000; a null or zero-length array
                // keeps dflt unchanged.
                dflt = (level >= params.length) ? params[params.length - 1] : params[level];
            }
            return dflt;
        }

        /**
         * Same selection rule as readLongParameter, but it returns the int entry without widening.
         */
        private int readIntParameter(Context context, @ArrayRes int id, int level, int dflt) {
            final int[] params = ResourceUtil.loadIntArray(context, id, null);
            if (params != null && params.length >= 1) {
                // With entries {3, 6}, level 0 gives 3 and any level of 2 or more gives 6.
                dflt = (level >= params.length) ? params[params.length - 1] : params[level];
            }
            return dflt;
        }

        /**
         * Each call produces a new instance from the builder's current fields; the builder itself
         * stays usable and unchanged.
         */
        public BleParameters build() {
            return new BleParameters(this);
        }
    }
}
