package com.belretec.activity.comm;

import android.content.Context;

import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.os.AppInfo;

/**
 * All three fields are optional and may be null. isCurrent treats a missing time or version as not
 * current.
 */
public class SyncCacheMetadata
{
    public static class Builder
    {
        private String _watchName;
        private CanonicalTime _timeLastUpdated;
        private Integer _appVersion;


        /**
         * Sets the owner's watch name which described by the built SyncCacheMetadata object.
         *
         * @param name watch name
         * @return builder
         */
        public Builder setWatchName(final String name)
        {
            _watchName = name;

            return this;
        }
        /**
         * Sets the time last updated for the built SyncCacheMetadata object.
         *
         * @param time time last updated
         * @return builder
         */
        public Builder setTimeLastUpdated(final CanonicalTime time)
        {
            _timeLastUpdated = time;
            return this;
        }

        /**
         * Sets the app version for the built SyncCacheMetadata object.
         *
         * @param appVersion app version
         * @return builder
         */
        public Builder setAppVersion(final Integer appVersion)
        {
            _appVersion = appVersion;
            return this;
        }

        /**
         * Returns a new SyncCacheMetadata object described by this builder.
         *
         * @return SyncCacheMetadata object
         */
        public SyncCacheMetadata build()
        {
            return new SyncCacheMetadata(this);
        }
    }

    private final String _watchName;
    private final CanonicalTime _timeLastUpdated;
    private final Integer _appVersion;


    /**
     * Returns the watch name for this SyncCacheMetadata object.
     *
     * @return owner's watch name
     */
    public String getWatchName()
    {
        return _watchName;
    }

    /**
     * Returns the time last updated for this SyncCacheMetadata object.
     *
     * @return time last updated
     */
    public CanonicalTime getTimeLastUpdated()
    {
        return _timeLastUpdated;
    }

    /**
     * Returns the application version for this SyncCacheMetadata object.
     */
    public Integer getAppVersion()
    {
        return _appVersion;
    }

    /**
     * Returns whether the data is valid for this particular version of app.
     * The stored app version must be at least the current one and, if a test time
     * is given, the last updated time must be later than it.
     *
     * @param context context
     * @param testTime test time to check against the last updated time
     * @return true iff the data is valid for this version of the app
     */
    public boolean isCurrent(final Context context, final CanonicalTime testTime)
    {
        boolean isCurrent = false;
        // If either the time or the version is missing, the data is never current.
        if (_timeLastUpdated != null && _appVersion != null)
        {
            final AppInfo appInfo = new AppInfo(context);
            // The stored version must be at least the running version code. For example, stored 41
            // against installed 42 gives false, while 42 against 42 gives true.
            isCurrent = _appVersion >= appInfo.getVersionCode();

            // A null testTime skips the time check, so only the version decides.
            if (isCurrent && testTime != null)
            {
                // The last update must be strictly later; a time equal to testTime is not current.
                isCurrent = _timeLastUpdated.compareTo(testTime) > 0;
            }
        }

        return isCurrent;
    }


    private SyncCacheMetadata(final Builder builder)
    {
        _watchName = builder._watchName;
        _timeLastUpdated = builder._timeLastUpdated;
        _appVersion = builder._appVersion;
    }


    @Override
    public String toString()
    {
        //noinspection StringBufferReplaceableByString
        final StringBuilder sb = new StringBuilder();
        sb.append("SyncCacheMetadata{");
        sb.append("_watchName='").append(_watchName).append('\'');
        sb.append(", _timeLastUpdated=").append(_timeLastUpdated);
        sb.append(", _appVersion=").append(_appVersion);
        sb.append('}');
        return sb.toString();
    }
}
