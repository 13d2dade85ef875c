/*
 * Defines summary periods, each with a title and its length in days used as a scale factor. Only
 * EVENT is marked not continuous.
 */
package com.belretec.activity.data;

import com.belretec.activity.R;

public enum SummaryPeriod implements DescriptionProvider {
    EVENT(R.string.title_period_event, 0.0, false),
    HOUR(R.string.title_period_hour, (1.0 / 24.0), true),
    DAY(R.string.title_period_day, 1.0, true),
    WEEK(R.string.title_period_week, 7.0, true),
    /**
     * Average month length: 365.25 / 12 = 30.4375 days.
     */
    MONTH(R.string.title_period_month, 30.4375, true),
    YEAR(R.string.title_period_year, 365.25, true),
    /**
     * LIFETIME and EVENT both carry 0 as day scaler.
     */
    LIFETIME(R.string.title_period_lifetime, 0.0, true)
    ;

    private final int _titleSid;
    private final int _descriptionSid;
    private final double _dayScaler;

    private final boolean _continuous;


    SummaryPeriod(int title, double dayScaler, boolean continuous) {
        _titleSid = title;
        // Every constant gets description id 0.
        _descriptionSid = 0;
        _dayScaler = dayScaler;
        _continuous = continuous;
    }

    public int getTitle() {
        return _titleSid;
    }

    public int getDescription() {
        return _descriptionSid;
    }


    public double getDayScaler() {
        return _dayScaler;
    }

    public boolean isContinuous() {
        return _continuous;
    }
}
