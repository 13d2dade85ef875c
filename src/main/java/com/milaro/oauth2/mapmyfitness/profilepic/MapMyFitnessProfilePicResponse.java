/*
 * Gson model of the profile-picture reply; only _links is read, and a null value means no picture.
 */
package com.milaro.oauth2.mapmyfitness.profilepic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MapMyFitnessProfilePicResponse {

    @Expose
    @SerializedName("_links")
    private Links links;

    /**
     * @return The links
     */
    public Links getLinks() {
        return links;
    }

    /**
     * @param links The _links
     */
    public void setLinks(Links links) {
        this.links = links;
    }

}
