/*
 * Gson model of the totals block that WorksOutsRequest sends under aggregates, with each field in
 * the unit its own comment gives.
 */
package com.milaro.oauth2.mapmyfitness.workouts.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Primitive fields that were never set are still sent, as 0 or 0.0, since they cannot be null;
 * only metabolicEnergyTotal can be left null.
 */
public class Aggregates {

    /**
     * Seconds.
     */
    @Expose
    @SerializedName("active_time_total")
    private long activeTimeTotal;
    /**
     * Meters.
     */
    @Expose
    @SerializedName("distance_total")
    private double distanceTotal;
    /**
     * Joules, as text.
     */
    @Expose
    @SerializedName("metabolic_energy_total")
    private String metabolicEnergyTotal;
    /**
     * A double, so Gson writes a count such as 1200 as 1200.0.
     */
    @Expose
    @SerializedName("steps_total")
    private double stepsTotal;

    /**
     * @return The activeTimeTotal
     */
    public long getActiveTimeTotal() {
        return activeTimeTotal;
    }

    /**
     * @param activeTimeTotal The active_time_total
     */
    public void setActiveTimeTotal(long activeTimeTotal) {
        // No range check is made; the value is sent as given, in seconds.
        this.activeTimeTotal = activeTimeTotal;
    }

    /**
     * @return The distanceTotal
     */
    public double getDistanceTotal() {
        return distanceTotal;
    }

    /**
     * @param distanceTotal The distance_total
     */
    public void setDistanceTotal(double distanceTotal) {
        this.distanceTotal = distanceTotal;
    }

    /**
     * @return The metabolicEnergyTotal
     */
    public String getMetabolicEnergyTotal() {
        return metabolicEnergyTotal;
    }

    /**
     * @param metabolicEnergyTotal The metabolic_energy_total
     */
    public void setMetabolicEnergyTotal(String metabolicEnergyTotal) {
        this.metabolicEnergyTotal = metabolicEnergyTotal;
    }

    /**
     * @return The stepsTotal
     */
    public double getStepsTotal() {
        return stepsTotal;
    }

    /**
     * @param stepsTotal The steps_total
     */
    public void setStepsTotal(double stepsTotal) {
        this.stepsTotal = stepsTotal;
    }

}
