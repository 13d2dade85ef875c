/*
 * Click callbacks for the five upload-site buttons; AddSiteFragment's inner Handler implements
 * them and is passed to the layout binding.
 */
package com.belretec.activity.functions.workouts;

import android.view.View;

public interface UploadSiteClickHandler{
    void onMapMyFitnessClicked(View view);
    void onRunKeeperClicked(View view);
    void onTrainingPeaksClicked(View view);
    void onDailyMileClicked(View view);
    void onStravaClicked(View view);
}
