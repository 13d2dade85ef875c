/*
 * Listener for database connection results and change reports. Each success call gets the database
 * and an ActivityDataOverview, and each change report names the updated object classes.
 */
package com.belretec.activity.data;

import com.belretec.activity.data.objects.ActivityDataOverview;

public interface ActivityDatabaseConsumer {

	public static final int ERROR_NO_CREDENTIALS = -1;


	public void onActivityDatabaseConnected(ActivityDatabase db, ActivityDataOverview adov);


	public void onActivityDatabaseChanged(ActivityDatabase db, ActivityDataOverview adov, Class<?>[] updatedObjectClasses);


	public void onActivityDatabaseConnectionFailed(String details, int errorCode);

}
