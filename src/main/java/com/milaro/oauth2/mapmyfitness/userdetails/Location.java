package com.milaro.oauth2.mapmyfitness.userdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    /**
     * The city.
     */
    @Expose
    @SerializedName("locality")
    private String locality;
    /**
     * The state or region.
     */
    @Expose
    @SerializedName("region")
    private String region;

    /**
     * @return The locality
     */
    public String getLocality() {
        return locality;
    }

    /**
     * @param locality The locality
     */
    public void setLocality(String locality) {
        this.locality = locality;
    }

    /**
     * @return The region
     */
    public String getRegion() {
        return region;
    }

    /**
     * @param region The region
     */
    public void setRegion(String region) {
        this.region = region;
    }

}
