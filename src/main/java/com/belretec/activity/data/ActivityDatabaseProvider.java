package com.belretec.activity.data;

import com.belretec.activity.data.objects.ActivityDataOverview;

/**
 * Interface for an object capable of providing an ActivityDatabase and/or ActivityDataOverview.
 *
 */
public interface ActivityDatabaseProvider {

    /**
     *
     * @return the ActivityDatabase
     */
    ActivityDatabase getActivityDatabase();

    /**
     * Returns the current activity data overview.
     *
     * @return the ActivityDataOverview
     */
    ActivityDataOverview getActivityDataOverview();
}
