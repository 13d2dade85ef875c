package com.belretec.activity.comm;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.parameters.AutoSyncParamsSource;
import com.belretec.activity.data.parameters.BackgroundSyncMode;
import com.belretec.activity.time.WatchTime;
import com.belretec.activity.utilities.ParcelUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container for holding the details of a sync that will occur later.
 */
public class PendingSyncSpec implements Parcelable
{
    /**
     * These keys are shared by toJson and fromJson. Renaming one breaks reading JSON that was
     * stored earlier.
     */
    private static final String JSON_WATCH_ID = "watchID";
    private static final String JSON_REPORT_ACTIVITY = "reportActivity";
    private static final String JSON_ZONE_IDS = "zoneIds";
    private static final String JSON_AUTO_UPDATE_TIMES = "autoUpdateTimes";


    /**
     * Builder class to facilitate construction of {@link PendingSyncSpec} objects.
     */
    public static class Builder
    {
        private WatchID _watchId;
        private boolean _reportCurrentActivity;
        private final List<String> _timeZoneIds = new ArrayList<>();
        private final List<WatchTime> _autoUpdateTimes = new ArrayList<>();


        /**
         * Sets the builder's state based on the given parameter-source and WatchID: the watch id,
         * a single {@code null} time zone id, reporting of current activity and every enabled
         * auto-sync time of the source.
         *
         * @param params parameters
         * @param id watch id
         * @return this builder
         */
        public Builder setFromParamsSource(final AutoSyncParamsSource params, final WatchID id)
        {
            setWatchID(id);
            // The time zone list starts with one null entry, so getTimeZoneIds can hold null. This
            // call appends, so any ids already in the builder stay ahead of it.
            setTimeZoneIds(Collections.<String>singletonList(null));
            setReportCurrentActivity(true);
            // Only enabled slots are copied, in index order. Calling this method twice on one
            // builder appends a second copy of the ids and times.
            for (int i = 0; i < params.getNumAutoSyncTimes(); ++i)
            {
                if (params.getAutoSyncTimeEnabled(i))
                {
                    addAutoSyncTime(params.getAutoSyncTime(i));
                }
            }

            return this;
        }

        /**
         * Sets the watch id described by the built PendingSyncSpec.
         *
         * @param id watch id
         * @return builder
         */
        public Builder setWatchID(@NonNull final WatchID id)
        {
            _watchId = id;
            return this;
        }

        /**
         * Sets the flag indicating whether a sync originating from the built PendingSyncSpec should
         * report the watch's current activity data.
         *
         * @param report true iff current activity data should be reported
         * @return this builder
         */
        public Builder setReportCurrentActivity(final boolean report)
        {
            _reportCurrentActivity = report;
            return this;
        }

        /**
         * Adds the given time zones to the list described by this PendingSyncSpec.
         *
         * @param ids time zone ids
         * @return this builder
         */
        public Builder setTimeZoneIds(@NonNull final List<String> ids)
        {
            // This appends to the ids already held; it does not clear them first.
            _timeZoneIds.addAll(ids);
            return this;
        }

        /**
         * Adds a time zone to the list described by this PendingSyncSpec.
         *
         * @param id time zone id
         * @return this builder
         */
        public Builder addTimeZoneId(final String id)
        {
            _timeZoneIds.add(id);
            return this;
        }

        /**
         * Adds an auto-sync time to the list described by this PendingSyncSpec.
         *
         * @param time time
         * @return this builder
         */
        public Builder addAutoSyncTime(final WatchTime time)
        {
            _autoUpdateTimes.add(time);
            return this;
        }

        /**
         * Returns a new PendingSyncSpec object described by this builder.
         *
         * @return PendingSyncSpec object
         */
        public PendingSyncSpec build()
        {
            return new PendingSyncSpec(this);
        }
    }

    private final WatchID _watchID;
    private final boolean _reportCurrentActivity;
    private final List<String> _timeZoneIds;
    private final List<WatchTime> _autoUpdateTimes;


    /**
     * This and the next two getters return null when the spec has no watch id.
     */
    public MacAddress getMacAddress()
    {
        return _watchID != null ? _watchID.getMacAddress() : null;
    }

    public String getModelNumber()
    {
        return _watchID != null ? _watchID.getModelNumber() : null;
    }

    public String getWatchName()
    {
        return _watchID != null ? _watchID.getWatchName() : null;
    }

    public WatchID getWatchID()
    {
        return _watchID;
    }

    public boolean isReportCurrentActivity()
    {
        return _reportCurrentActivity;
    }

    /**
     * Returns the list of auto-sync times described by this {@code PendingSyncSpec}.
     *
     * @return time list
     */
    @NonNull
    public List<WatchTime> getAutoUpdateTimes()
    {
        return _autoUpdateTimes;
    }

    /**
     * Returns the list of timezones described by this {@code PendingSyncSpec}.
     * Note: entries of this list may be {@code null}.
     *
     * @return time zone list
     */
    @NonNull
    public List<String> getTimeZoneIds()
    {
        return _timeZoneIds;
    }

    /**
     * Creates a PendingSyncSpec object according to the given auto-sync parameters
     * and watch id. Returns null if the background sync mode of the parameters is
     * {@link BackgroundSyncMode#APP_OPEN_ONLY}.
     *
     * @param params autoSync params
     * @param watchID watch id
     * @return spec
     */
    public static PendingSyncSpec createFromParamsSource(final AutoSyncParamsSource params, final WatchID watchID)
    {
        final PendingSyncSpec spec;
        // APP_OPEN_ONLY yields null, so callers must check the result before use.
        if (BackgroundSyncMode.APP_OPEN_ONLY.equals(params.getBackgroundSyncMode()))
        {
            spec = null;
        }
        else
        {
            spec = new Builder().setFromParamsSource(params, watchID).build();
        }

        return spec;
    }

    private PendingSyncSpec(final Builder builder)
    {
        _watchID = builder._watchId;
        _reportCurrentActivity = builder._reportCurrentActivity;
        // unmodifiableList wraps the builder's own list without copying it. Adding to the builder
        // after build() therefore shows up in this spec.
        _timeZoneIds = Collections.unmodifiableList(builder._timeZoneIds);
        _autoUpdateTimes = Collections.unmodifiableList(builder._autoUpdateTimes);
    }

    private PendingSyncSpec(final Parcel parcel)
    {
        // The read order must mirror writeToParcel exactly: presence flag, watch id, report flag,
        // zone ids, encoded times.
        _watchID = ParcelUtilities.readBooleanNotNull(parcel) ? WatchID.CREATOR.createFromParcel(parcel) : null;
        _reportCurrentActivity = ParcelUtilities.readBooleanNotNull(parcel);
        final List<String> tzIds = new ArrayList<>();
        parcel.readStringList(tzIds);
        _timeZoneIds = Collections.unmodifiableList(tzIds);
        // Times travel as encoded strings, one per entry, so list positions are kept.
        final List<String> times = new ArrayList<>();
        parcel.readStringList(times);
        _autoUpdateTimes = new ArrayList<>();
        for (final String s : times)
        {
            _autoUpdateTimes.add(WatchTime.fromEncodedString(s));
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags)
    {
        // The presence flag goes first so the reader knows whether a WatchID follows.
        ParcelUtilities.writeBoolean(dest, _watchID != null);
        if (_watchID != null)
        {
            _watchID.writeToParcel(dest, flags);
        }
        ParcelUtilities.writeBoolean(dest, _reportCurrentActivity);
        dest.writeStringList(_timeZoneIds);
        final List<String> times = new ArrayList<>();
        for (final WatchTime t : _autoUpdateTimes)
        {
            // Null times are written as null strings so the list keeps its size and order.
            times.add(t != null ? t.toEncodedString() : null);
        }
        dest.writeStringList(times);
    }

    public JSONObject toJson()
    {
        JSONObject jObj;
        try
        {
            jObj = new JSONObject();
            // The watch id is nested as its own object. fromJson reads it with getJSONObject, so
            // this key is required there.
            jObj.put(JSON_WATCH_ID, _watchID != null ? _watchID.toJson() : null);
            jObj.put(JSON_REPORT_ACTIVITY, _reportCurrentActivity);

            JSONArray idArray = new JSONArray();
            for (final String id : _timeZoneIds)
            {
                // Null ids are kept as null array entries; fromJson turns them back into null
                // through isNull.
                idArray.put(id);
            }
            jObj.put(JSON_ZONE_IDS, idArray);

            JSONArray timeArray = new JSONArray();
            for (final WatchTime t : _autoUpdateTimes)
            {
                timeArray.put(t != null ? t.toEncodedString() : null);
            }
            jObj.put(JSON_AUTO_UPDATE_TIMES, timeArray);
        }
        catch (final JSONException e)
        {
            // Any JSON failure makes this return null instead of throwing.
            e.printStackTrace();
            jObj = null;
        }

        return jObj;
    }

    public static PendingSyncSpec fromJson(final String jsonString)
    {
        // This stays null when the string is malformed or the watchID, zoneIds or autoUpdateTimes
        // key is missing. A missing reportActivity is allowed and reads as false.
        PendingSyncSpec result = null;

        try
        {
            final JSONObject jObj = new JSONObject(jsonString);
            final Builder builder = new Builder();
            builder.setWatchID(WatchID.fromJson(jObj.getJSONObject(JSON_WATCH_ID)));
            builder.setReportCurrentActivity(jObj.optBoolean(JSON_REPORT_ACTIVITY, false));

            final JSONArray idArray = jObj.getJSONArray(JSON_ZONE_IDS);
            for (int i = 0; i < idArray.length(); ++i)
            {
                // The isNull check keeps null entries null instead of reading them as strings.
                builder.addTimeZoneId(idArray.isNull(i) ? null : idArray.getString(i));
            }

            final JSONArray timesArray = jObj.getJSONArray(JSON_AUTO_UPDATE_TIMES);
            for (int i = 0; i < timesArray.length(); ++i)
            {
                builder.addAutoSyncTime(WatchTime.fromEncodedString(timesArray.isNull(i) ? null : timesArray.getString(i)));
            }

            result = builder.build();
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static final Parcelable.Creator<PendingSyncSpec> CREATOR = new Parcelable.Creator<PendingSyncSpec>()
    {
        @Override
        public PendingSyncSpec createFromParcel(final Parcel in)
        {
            return new PendingSyncSpec(in);
        }

        @Override
        public PendingSyncSpec[] newArray(final int size)
        {
            return new PendingSyncSpec[size];
        }
    };


    @Override
    public String toString()
    {
        //noinspection StringBufferReplaceableByString
        final StringBuilder sb = new StringBuilder();
        sb.append("PendingSyncSpec{");
        sb.append("_watchID=").append(_watchID);
        sb.append(", _reportCurrentActivity=").append(_reportCurrentActivity);
        sb.append(", _timeZoneIds=").append(_timeZoneIds);
        sb.append(", _autoUpdateTimes=").append(_autoUpdateTimes);
        sb.append('}');
        return sb.toString();
    }
}
