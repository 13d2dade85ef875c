/*
 * Describes which activity dimensions, summary periods and sync technologies a watch model
 * reports, as three read-only enum sets. The nested Builder gathers values into mutable EnumSets
 * (directly or by merging other instances with accumulate) and build() copies them into a new
 * immutable instance. Instances travel through a Parcel as three string lists in a fixed order,
 * and through JSON as one object holding three string arrays. toJson and fromJson share the key
 * constants, and writeToParcel and the Parcel constructor share the list order.
 */
package com.belretec.activity.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.SyncTechnology;
import com.belretec.utility.lang.EnumUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a set of reported dimension and period capabilities of a model watch.
 */
public class ModelCapabilities implements Parcelable {
    /**
     * Tag used only by the error log in toJson.
     */
    private static final String LOG_TAG = ModelCapabilities.class.getSimpleName();

    /**
     * Android calls this to rebuild an instance from a Parcel written by writeToParcel, through
     * the private Parcel constructor.
     */
    public static final Parcelable.Creator<ModelCapabilities> CREATOR = new Parcelable.Creator<ModelCapabilities>() {
        @Override
        public ModelCapabilities createFromParcel(Parcel in) {
            return new ModelCapabilities(in);
        }

        @Override
        public ModelCapabilities[] newArray(int size) {
            return new ModelCapabilities[size];
        }
    };

    // Serialization
    private static final String JSON_MEASURED_DIMENSIONS = "dimensions";
    /**
     * Keys are shared by toJson and fromJson; renaming one makes fromJson throw on JSON written
     * with the old key, because getJSONArray throws JSONException when a key is absent.
     */
    private static final String JSON_MEASURED_PERIODS = "periods";
    private static final String JSON_SYNC_TECHNOLOGIES = "syncTech";

    /**
     * Each field holds an unmodifiable view over a private EnumSet, so the getters can hand it out
     * directly.
     */
    private final Set<ActivityDimension> _measuredDimensions;
    private final Set<SummaryPeriod> _measuredPeriods;
    private final Set<SyncTechnology> _supportedSyncTechnologies;


    /**
     * Gets a set of dimensions supported by a watch.
     */
    public Set<ActivityDimension> getMeasuredDimensions() {
        // Callers get the read-only view; add or remove on it throws
        // UnsupportedOperationException.
        return _measuredDimensions;
    }

    /**
     * Gets a set of summary periods by a watch.
     */
    public Set<SummaryPeriod> getMeasuredPeriods() {
        return _measuredPeriods;
    }


    public Set<SyncTechnology> getSupportedSyncTechnologies() {
        return _supportedSyncTechnologies;
    }

    /**
     * The builder's fields are EnumSets, so EnumSet.copyOf accepts them even when empty; copying
     * also keeps later builder calls from changing this instance.
     */
    private ModelCapabilities(Builder builder) {
        _measuredDimensions = Collections.unmodifiableSet(EnumSet.copyOf(builder._measuredDimensions));
        _measuredPeriods = Collections.unmodifiableSet(EnumSet.copyOf(builder._measuredPeriods));
        _supportedSyncTechnologies = Collections.unmodifiableSet(EnumSet.copyOf(builder._supportedSyncTechnologies));
    }

    /**
     * Reads must follow the order writeToParcel uses (dimensions, periods, sync technologies), or
     * values land in the wrong set.
     */
    private ModelCapabilities(Parcel in) {
        List<String> strings = new ArrayList<>();
        in.readStringList(strings);
        // Goes through toEnumSet because the list from toEnumList is not an EnumSet and may be
        // empty.
        _measuredDimensions = Collections.unmodifiableSet(toEnumSet(ActivityDimension.class,
                EnumUtilities.toEnumList(ActivityDimension.class, strings)));
        // One list is reused, so it is cleared before each read to keep the next set built only
        // from its own section.
        strings.clear();
        in.readStringList(strings);
        _measuredPeriods = Collections.unmodifiableSet(toEnumSet(SummaryPeriod.class,
                EnumUtilities.toEnumList(SummaryPeriod.class, strings)));
        strings.clear();
        in.readStringList(strings);
        _supportedSyncTechnologies = Collections.unmodifiableSet(toEnumSet(SyncTechnology.class,
                EnumUtilities.toEnumList(SyncTechnology.class, strings)));
    }

    // EnumSet.copyOf() rejects an empty collection that is not an EnumSet.
    private static <E extends Enum<E>> EnumSet<E> toEnumSet(Class<E> enumClass, Collection<? extends E> values) {
        // Starting from noneOf yields a valid empty set for empty input; duplicates collapse, so a
        // list with one period twice gives a one-element set.
        EnumSet<E> set = EnumSet.noneOf(enumClass);
        set.addAll(values);
        return set;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The sized array fills toArray without reallocation; the three writes mirror the read
        // order in the Parcel constructor.
        dest.writeStringList(EnumUtilities.toStringList(_measuredDimensions.toArray(
                new ActivityDimension[_measuredDimensions.size()])));
        dest.writeStringList(EnumUtilities.toStringList(_measuredPeriods.toArray(
                new SummaryPeriod[_measuredPeriods.size()])));
        dest.writeStringList(EnumUtilities.toStringList(_supportedSyncTechnologies.toArray(
                new SyncTechnology[_supportedSyncTechnologies.size()])));
    }



    /**
     * Serialize this model capabilities object into a JSONObject.
     *
     * @return JSON representation.
     */
    public JSONObject toJson() {
        // Stays null if any put fails, so callers must handle a null result.
        JSONObject jso = null;

        try {
            jso = new JSONObject();

            // Dimensions
            List<String> strs = EnumUtilities.toStringList(_measuredDimensions.toArray(
                    new ActivityDimension[_measuredDimensions.size()]));
            jso.put(JSON_MEASURED_DIMENSIONS, new JSONArray(strs));

            // Summary periods
            strs = EnumUtilities.toStringList(_measuredPeriods.toArray(
                    new SummaryPeriod[_measuredPeriods.size()]));
            jso.put(JSON_MEASURED_PERIODS, new JSONArray(strs));

            // Sync technologies
            strs = EnumUtilities.toStringList(_supportedSyncTechnologies.toArray(
                    new SyncTechnology[_supportedSyncTechnologies.size()]));
            jso.put(JSON_SYNC_TECHNOLOGIES, new JSONArray(strs));

        } catch (JSONException e) {
            // The failure is logged and reported only through the null return, not rethrown.
            Log.e(LOG_TAG, "JSONExceptio when serializing, msg="+e.getMessage() );
            e.printStackTrace();
            jso = null;
        }

        return jso;
    }

    /**
     * Read a JSONObject into a ModelCapabilities object or null if no object can be made.
     *
     * @param jso JSONObject.
     * @return ModelCapabilities parameters.
     * @throws JSONException Thrown when there is a serialization error.
     */
    public static ModelCapabilities fromJson(JSONObject jso) throws JSONException {
        // A null argument gives a null result rather than an exception.
        ModelCapabilities mp = null;

        if (jso != null) {
            Builder b = new Builder();

            // A missing or non-array value throws JSONException out of this method; no partial
            // object is returned.
            JSONArray ja = jso.getJSONArray(JSON_MEASURED_DIMENSIONS);
            for (int i = 0; i < ja.length(); ++i) {
                // Each element is converted and added through the varargs overload; repeated names
                // collapse into one set entry.
                b.addMeasuredDimension(EnumUtilities.fromName(ja.get(i), ActivityDimension.class));
            }

            ja = jso.getJSONArray(JSON_MEASURED_PERIODS);
            for (int i = 0; i < ja.length(); ++i) {
                b.addMeasuredPeriod(EnumUtilities.fromName(ja.get(i), SummaryPeriod.class));
            }

            ja = jso.getJSONArray(JSON_SYNC_TECHNOLOGIES);
            for (int i = 0; i < ja.length(); ++i) {
                b.addSyncTechnology(EnumUtilities.fromName(ja.get(i), SyncTechnology.class));
            }
            // Built only after all three arrays have been read, so a failure in any section
            // produces no object.
            mp = b.build();
        }
        return mp;
    }

    @Override
    public String toString() {
        // Enum sets print in declaration order, so equal capabilities produce equal strings
        // whatever order they were added in.
        return "ModelCapabilities{" +
                "_measuredDimensions=" + _measuredDimensions +
                ", _measuredPeriods=" + _measuredPeriods +
                ", _supportedSyncTechnologies=" + _supportedSyncTechnologies +
                '}';
    }

    /**
     * Builder for creating ModelCapabilities objects.
     */
    public static class Builder {
        /**
         * Start empty; a build() with no add calls yields three empty sets.
         */
        private final EnumSet<ActivityDimension> _measuredDimensions =
                EnumSet.noneOf(ActivityDimension.class);
        private final EnumSet<SummaryPeriod> _measuredPeriods = EnumSet.noneOf(SummaryPeriod.class);
        private final EnumSet<SyncTechnology> _supportedSyncTechnologies =
                EnumSet.noneOf(SyncTechnology.class);

        /**
         * Collections.addAll with no arguments adds nothing, so an empty call is harmless.
         */
        public Builder addMeasuredDimension(ActivityDimension... dimension) {
            Collections.addAll(_measuredDimensions, dimension);
            return this;
        }

        public Builder addMeasuredDimension(Collection<ActivityDimension> dims) {
            _measuredDimensions.addAll(dims);
            return this;
        }

        public Builder addMeasuredPeriod(SummaryPeriod... period) {
            Collections.addAll(_measuredPeriods, period);
            return this;
        }

        public Builder addMeasuredPeriod(Collection<SummaryPeriod> prds) {
            _measuredPeriods.addAll(prds);
            return this;
        }

        public Builder addSyncTechnology(SyncTechnology... technology) {
            Collections.addAll(_supportedSyncTechnologies, technology);
            return this;
        }

        public Builder addSyncTechnology(Collection<SyncTechnology> technologies) {
            _supportedSyncTechnologies.addAll(technologies);
            return this;
        }

        /**
         * Accumulate the capabilities of c into this Builder.
         *
         * @param c ModelCapabilities.
         * @return This builder.
         */
        public Builder accumulate(final ModelCapabilities c) {
            // Merges by set union: if c has dimensions {A} and the builder already has {B}, the
            // builder ends with {A, B}. c must not be null.
            _measuredDimensions.addAll(c.getMeasuredDimensions());
            _measuredPeriods.addAll(c.getMeasuredPeriods());
            _supportedSyncTechnologies.addAll(c.getSupportedSyncTechnologies());
            return this;
        }

        public ModelCapabilities build() {
            // Each call snapshots the current sets, so the builder can keep accumulating and build
            // again without changing earlier results.
            return new ModelCapabilities(this);
        }
    }
}
