package com.belretec.activity.data.objects;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

/**
 * Represents the data headings for various dimensions in the activity application
 */
@SuppressWarnings({"DuplicateStringLiteralInspection", "unused"})
public class HeadingDataObject extends ActivityDataObject {
    /**
     * Type-safe builder class for creating instances of the heading class
     */
    public static class Builder {
        /**
         * Every field defaults to null, and no setter validates its argument. A heading can
         * therefore carry any mix of date, time, dimension, period and title.
         */
        private String _globalId;
        private CanonicalDate _date;
        private CanonicalTime _time;
        private ActivityDimension _activityDimension;
        private SummaryPeriod _summaryPeriod;
        private String _title;

        /**
         * Builder constructor
         */
        public Builder() {}

        /**
         * @param date Date associated with the heading
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setDate(final CanonicalDate date) {
            _date = date;
            return this;
        }

        /**
         * @param time Time associated with the heading
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setTime(final CanonicalTime time) {
            _time = time;
            return this;
        }

        /**
         * @param activityDimension @code{ActivityDimension} to be associated with the heading
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setActivityDimension(final ActivityDimension activityDimension) {
            _activityDimension = activityDimension;
            return this;
        }

        /**
         * @param summaryPeriod @code{SummaryPeriod} to be associated with the heading
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setSummaryPeriod(final SummaryPeriod summaryPeriod) {
            _summaryPeriod = summaryPeriod;
            return this;
        }

        /**
         * @param title Title String to be associated with the heading
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setTitle(final String title) {
            _title = title;
            return this;
        }

        /**
         * @param globalId Optional globalId to use for the object
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setGlobalId(final String globalId) {
            _globalId = globalId;
            return this;
        }

        /**
         * Every heading builder eventually must call this method to create an instance of the heading
         *
         * @return Instance of the heading with the values set by the Builder
         */
        public HeadingDataObject build() {
            // Never fails on missing values, since nothing here is required. Each call creates a
            // new instance from the Builder's current state.
            return new HeadingDataObject(this);
        }
    }

    /**
     * @return date value associated with the {@code HeadingDataObject}
     */
    public CanonicalDate getDate() {
        return _date;
    }

    /**
     * @return time value associated with the {@code HeadingDataObject}
     */
    public CanonicalTime getTime() {
        return _time;
    }

    /**
     * @return dimension associated with the {@code HeadingDataObject}
     */
    public ActivityDimension getActivityDimension() {
        return _activityDimension;
    }

    /**
     * @return summary period associated with the {@code HeadingDataObject}
     */
    public SummaryPeriod getSummaryPeriod()  {
        return _summaryPeriod;
    }

    /**
     * @return title associated with the {@code HeadingDataObject}
     */
    public String getTitle() {
        return _title;
    }

    @Override
    public String toString() {
        // The global ID is not part of this text, so two headings that differ only by ID print the
        // same.
        return (new StringBuilder())
            .append("HeadingDataObject{")
            .append("_date=")
            .append(_date)
            .append(", _time=")
            .append(_time)
            .append(", _activityDimension=")
            .append(_activityDimension)
            .append(", _summaryPeriod=")
            .append(_summaryPeriod)
            .append(", _title='")
            .append(_title)
            .append('\'')
            .append('}')
            .toString();
    }

    /**
     * Protected constructor for creating all heading objects. Use the Builder to create instances.
     *
     * @param builder Builder to obtain the values required to build the object
     */
    protected HeadingDataObject(final Builder builder) {
        // The global ID is optional and is passed on as-is, so it is null when setGlobalId() was
        // never called.
        super(builder._globalId);
        _activityDimension = builder._activityDimension;
        _date = builder._date;
        _time = builder._time;
        _summaryPeriod = builder._summaryPeriod;
        _title = builder._title;
    }

    @SuppressWarnings("unused")
    private static final String LOG_TAG = HeadingDataObject.class.getSimpleName();

    private final ActivityDimension _activityDimension;
    private final CanonicalDate _date;
    private final CanonicalTime _time;
    private final SummaryPeriod _summaryPeriod;
    private final String _title;
}
