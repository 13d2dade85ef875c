/*
 * Captures a snapshot of one user's activity data source: provider info, user id, available data
 * range, last synchronization, and the current goals, profile, watch info and watch parameters.
 * Values are gathered in the mutable Builder and copied into final fields by build. The global id
 * derives from the creation time, and a settings time is computed once from the update times of
 * the four optional settings parts. Equality and hashing rest on a subset of the fields, with the
 * creation time shared by both.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.Nullable;

import com.belretec.activity.data.DataRange;
import com.belretec.activity.time.CanonicalTime;

public class ActivityDataOverview extends ActivityDataObject
{


    public CanonicalTime getTimeOverviewCreated() {
        return _timeOverviewCreated;
    }

    public String getProviderInfo() {
        return _providerInfo;
    }

    public String getUserId() {
        return _userId;
    }

    public DataRange getAvailableRange() {
        return _availableRange;
    }

    public SynchronizationMetadata getLastSync() { return _lastSync; }

    /**
     * Returns null when the builder never received goals, and goals then contribute no time to the
     * settings time.
     */
    @Nullable
    public ActivityGoals getCurrentGoals() {
        return _currentGoals;
    }

    @Nullable
    public UserActivityProfile getCurrentProfile() {
        return _currentProfile;
    }

    @Nullable
    public WatchInfo getCurrentWatchInfo() {
        return _currentWatchInfo;
    }

    @Nullable
    public WatchParameters getCurrentWatchParameters() {
        return _currentWatchParameters;
    }

    @Nullable public CanonicalTime getTimeSettingsLastUpdated()
    {
        return _timeSettingsLastUpdated;
    }

    private final String _providerInfo;
    private final String _userId;
    private final DataRange _availableRange;
    private final ActivityGoals _currentGoals;
    private final UserActivityProfile _currentProfile;
    private final WatchInfo _currentWatchInfo;
    private final WatchParameters _currentWatchParameters;
    private final CanonicalTime _timeOverviewCreated;
    private final CanonicalTime _timeSettingsLastUpdated;
    private final SynchronizationMetadata _lastSync;

    protected ActivityDataOverview(Builder builder) {
        // Dereferences the creation time, so setTimeOverviewCreated must be called with a non-null
        // value before build.
        super(builder._timeOverviewCreated.getApparentIdentityString());
        _availableRange = builder._availableRange;
        _lastSync = builder._lastSync;
        _providerInfo = builder._providerInfo;
        _timeOverviewCreated = builder._timeOverviewCreated;
        _userId = builder._userId;
        _currentGoals = builder._currentGoals;
        _currentProfile = builder._currentProfile;
        _currentWatchInfo = builder._currentWatchInfo;
        _currentWatchParameters = builder._currentWatchParameters;

        // Each absent settings part contributes null to the four times handed to
        // CanonicalTime.latest. The result is stored here rather than recomputed by the getter.
        _timeSettingsLastUpdated = CanonicalTime.latest(
                        _currentGoals != null ? _currentGoals.getTimeUpdated() : null,
                        _currentProfile != null ? _currentProfile.getTimeLastUpdated() : null,
                        _currentWatchInfo != null ? _currentWatchInfo.getTimeUpdated() : null,
                        _currentWatchParameters != null ? _currentWatchParameters.getTimeLastModified() : null
                );

    }

    /**
     * Lists every field except the current watch info.
     */
    @Override
    public String toString() {
        return "ActivityDatabaseOverview{" +
                "_timeOverviewCreated=" + _timeOverviewCreated +
                ", _timeSettingsLastUpdated=" + _timeSettingsLastUpdated +
                ", _providerInfo='" + _providerInfo + '\'' +
                ", _userId='" + _userId + '\'' +
                ", _availableRange=" + _availableRange +
                ", _lastSync=" + _lastSync +
                ", _currentGoals=" + _currentGoals +
                ", _currentProfile=" + _currentProfile +
                ", _curentWatchParameters=" + _currentWatchParameters +
                '}';
    }

    /**
     * Compares the creation time, provider info, user id, available range, watch parameters and
     * last sync. Goals, profile, watch info and the settings time are not compared, so overviews
     * that differ only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityDataOverview that = (ActivityDataOverview) o;

        if (_timeOverviewCreated != null ? !_timeOverviewCreated.equals(that._timeOverviewCreated) : that._timeOverviewCreated != null)
            return false;
        if (_providerInfo != null ? !_providerInfo.equals(that._providerInfo) : that._providerInfo != null)
            return false;
        if (_userId != null ? !_userId.equals(that._userId) : that._userId != null) return false;
        if (_availableRange != null ? !_availableRange.equals(that._availableRange) : that._availableRange != null)
            return false;
        if (_currentWatchParameters != null ? !_currentWatchParameters.equals(that._currentWatchParameters) : that._currentWatchParameters != null)
            return false;
        return _lastSync != null ? _lastSync.equals(that._lastSync) : that._lastSync == null;

    }

    /**
     * Uses only the creation time, which equals also compares, so equal overviews always hash
     * alike.
     */
    @Override
    public int hashCode() {
        return _timeOverviewCreated != null ? _timeOverviewCreated.hashCode() : 0;
    }

    /**
     * Every setter accepts null and returns the builder for chaining. Only the creation time is
     * required, and build may be called more than once, each call producing a new overview from
     * the current values.
     */
    public static class Builder {
        private CanonicalTime _timeOverviewCreated;
        private String _providerInfo;
        private String _userId;
        private DataRange _availableRange;
        private ActivityGoals _currentGoals;
        private UserActivityProfile _currentProfile;
        private WatchInfo _currentWatchInfo;
        private WatchParameters _currentWatchParameters;
        private SynchronizationMetadata _lastSync;

        public Builder setTimeOverviewCreated(CanonicalTime timeOverviewCreated) {
            _timeOverviewCreated = timeOverviewCreated;
            return this;
        }

        public Builder setProviderInfo(String providerInfo) {
            _providerInfo = providerInfo;
            return this;
        }

        public Builder setUserId(String userId) {
            _userId = userId;
            return this;
        }

        public Builder setAvailableRange(DataRange availableRange) {
            _availableRange = availableRange;
            return this;
        }

        public Builder setLastSync(SynchronizationMetadata lastSync) {
            _lastSync = lastSync;
            return this;
        }

        public Builder setCurrentGoals(ActivityGoals goals) {
            _currentGoals = goals;
            return this;
        }

        public Builder setCurrentProfile(UserActivityProfile profile) {
            _currentProfile = profile;
            return this;
        }
        public Builder setCurrentWatchInfo(WatchInfo info) {
            _currentWatchInfo = info;
            return this;
        }

        public Builder setCurrentWatchParameters(WatchParameters parameters) {
            _currentWatchParameters = parameters;
            return this;
        }

        /**
         * Constructs through the protected constructor, which derives the global id and the
         * settings time.
         */
        public ActivityDataOverview build()
        {
            return new ActivityDataOverview(this);
        }
    }
}
