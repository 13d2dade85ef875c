package com.milaro.oauth2.dialymile.workouts.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Distance {

    @Expose
    @SerializedName("value")
    private double value;
    @Expose
    @SerializedName("units")
    private String units;

    /**
     * @return The value
     */
    public double getValue() {
        return value;
    }

    /**
     * @param value The value
     */
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * @return The units
     */
    public String getUnits() {
        return units;
    }

    /**
     * @param units The units
     */
    public void setUnits(String units) {
        this.units = units;
    }

}
