package com.milaro.oauth2.dialymile.workouts.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DailyMileWorkoutsResponse {

    /**
     * Id of the created entry.
     */
    @Expose
    @SerializedName("id")
    private int id;

    /**
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(int id) {
        this.id = id;
    }

}
