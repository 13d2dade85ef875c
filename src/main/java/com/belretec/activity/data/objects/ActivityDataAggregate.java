/*
 * Folds many ActivityDataRecords into one record, dimension by dimension, over value arrays sized
 * to ActivityDimension. A Builder is created for MAX, MIN, SUM or AVERAGE and fed records through
 * add or its collection variants. build then produces a result whose global id is the type name
 * and which also records how many source records were counted.
 */
package com.belretec.activity.data.objects;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;

import java.util.Collection;

public class ActivityDataAggregate extends ActivityDataRecord
{
    private final int _numberSourceRecords;
    private final AggregateType _aggregateType;

    private ActivityDataAggregate(ActivityDataAggregate.Builder builder) {
        super(builder.getGlobalId(), builder.getValues());
        _aggregateType = builder._aggregateType;
        _numberSourceRecords = builder._numberSourceRecords;

    }

    public int getNumberSourceRecords() {
        return _numberSourceRecords;
    }

    public AggregateType getAggregateType() {
        return _aggregateType;
    }

    /**
     * Returns null: an aggregate carries no summary period.
     */
    @Override
    public SummaryPeriod getPeriod() {
        return null;
    }

    @Override
    public String toString() {
        return "ActivityDataAggregate{" +
                "_numberSourceRecords=" + _numberSourceRecords +
                ", _aggregateType=" + _aggregateType + ", " +
                super.toString() +
                '}';
    }

    public static class Builder extends ActivityDataRecord.Builder<ActivityDataAggregate>
    {
        private final AggregateType _aggregateType;
        private int _numberSourceRecords;

        public Builder(AggregateType type)
        {
            // Starts with one zero per dimension; MAX and MIN overwrite these with the first
            // record's values.
            super(new double[ActivityDimension.values().length]);
            _aggregateType = type;

        }

        public Builder add(ActivityDataRecord activityData)
        {
            if (activityData != null) {
                for (int d = 0; d < _values.length; d++) {
                    // Dimensions beyond a shorter record's array are left untouched, yet the
                    // record still counts toward the number of sources.
                    if (d < activityData.getValues().length) {
                        switch (_aggregateType) {
                            case SUM:
                            case AVERAGE:
                                _values[d] += activityData.getValues()[d];
                                break;
                            case MAX:
                                // The count is zero only for the first record, so its values seed
                                // the maximum instead of the initial zeros, which would otherwise
                                // win over negative values.
                                if (_numberSourceRecords == 0) {
                                    _values[d] = activityData.getValues()[d];
                                } else {
                                    _values[d] = Math.max(activityData.getValues()[d], _values[d]);
                                }
                                break;
                            case MIN:
                                if (_numberSourceRecords == 0) {
                                    _values[d] = activityData.getValues()[d];
                                } else {
                                    _values[d] = Math.min(activityData.getValues()[d], _values[d]);
                                }
                                break;
                        }
                    }
                }
                // Null records are skipped and not counted.
                _numberSourceRecords++;
            }
            return this;
        }

        public Builder addAll(Collection<ActivityDataRecord> activityRecords)
        {
            for (ActivityDataRecord ar : activityRecords) {
                add(ar);
            }
            return this;
        }

        /**
         * Takes a raw collection and adds only the non-null elements that are ActivityDataRecords,
         * ignoring everything else.
         */
        public Builder addAllChecked(Collection activityDataRecords)
        {
            for (Object o: activityDataRecords) {
                if (o != null && o instanceof ActivityDataRecord) {
                    add((ActivityDataRecord) o);
                }
            }
            return this;
        }

        protected String getGlobalId() {
            return _aggregateType.name();
        }

        @Override
        public ActivityDataAggregate build()
        {
            // AVERAGE divides each summed dimension by the record count. For example, records [2,
            // 4] and [6, 0] sum to [8, 4] and become [4, 2]. With no records the zeros stay as
            // they are and no division by zero occurs.
            if (_numberSourceRecords > 0
                && AggregateType.AVERAGE.equals(_aggregateType))
            {
                for (int d = 0; d < _values.length; d++) {
                    _values[d] = _values[d] / _numberSourceRecords;
                }
            }
            return new ActivityDataAggregate(this);
        }
    }

    public enum AggregateType
    {
        MAX,
        MIN,
        SUM,
        AVERAGE
    }
}
