package com.milaro.oauth2.mapmyfitness.workouts.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MapMyFitnessWorksOutsResponse {

    /**
     * Name of the created workout.
     */
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

}
