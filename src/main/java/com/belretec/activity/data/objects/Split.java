/*
 * Represents one split of a workout. Split time, number and workout id are kept as fields, while
 * lap duration is stored in the record's WORKOUT_TIME dimension. The Builder derives the global id
 * from the workout id and split number, and the period is always EVENT.
 */
package com.belretec.activity.data.objects;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;

import java.util.Locale;

public class Split extends ActivityDataRecord
{
    private static final String LOG_TAG = Split.class.getSimpleName();
    private final long _splitTime;
    private final int _splitNumber;
    private final String _workoutId;

    public long getSplitTime() { return _splitTime; }

    /**
     * Reads the lap time back from the WORKOUT_TIME dimension; the long cast drops any fraction.
     */
    public long getLapDuration()
    { return (long)getDimension( ActivityDimension.WORKOUT_TIME ); }

    public int getSplitNumber() { return _splitNumber; }

    public String getWorkoutId() { return _workoutId; }

    public SummaryPeriod getPeriod() { return SummaryPeriod.EVENT; }

    protected Split( Builder builder )
    {
        // Calls getGlobalId, so building without a workout id throws IllegalStateException.
        super( builder.getGlobalId(), builder.getValues() );
        _splitTime = builder._splitTime;
        _splitNumber = builder._splitNumber;
        _workoutId = builder._workoutId;
    }

    @Override
    public String toString()
    {
        return "Split{" +
            "_splitTime=" + _splitTime +
            ", _splitNumber=" + _splitNumber +
            ", _workoutId='" + _workoutId + '\'' +
            ", base: " + super.toString() +
            '}';
    }

    public static class Builder
        extends ActivityDataRecord.Builder<Split>
    {
        private long _splitTime;
        private int _splitNumber;
        private String _workoutId;

        public Builder()
        {
            super( new double[4] );
        }

        public Builder setSplitTime( long splitTime )
        { _splitTime = splitTime; return this; }

        public Builder setLapDuration( long laptime )
        {
            setDimension( ActivityDimension.WORKOUT_TIME, laptime );
            return this;
        }

        public Builder setSplitNumber( int lapNumber )
        { _splitNumber = lapNumber; return this; }

        public Builder setWorkoutId( String workoutId )
        { _workoutId = workoutId; return this; }

        /**
         * Throws IllegalStateException when no workout id is set. Otherwise it returns the workout
         * id, a dash and the split number padded to at least two digits under Locale.US: "run42"
         * with 3 gives "run42-03", and with 125 gives "run42-125".
         */
        public String getGlobalId()
        {
            if ( _workoutId != null )
            {}
            else
            { throw new IllegalStateException( "WorkingID must be set in split" ); }

            return String.format( Locale.US, "%1$s-%2$02d", _workoutId, _splitNumber );
        }

        @Override
        public Split build() { return new Split( this ); }
    }
}
