/*
 * Holds the three fields Gson reads from a DailyMile user reply (display name, location and photo
 * URL), each mapped from its snake_case JSON key.
 */
package com.milaro.oauth2.dialymile.userdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DailyMileUserDetails {

    @Expose
    @SerializedName("display_name")
    private String displayName;
    @Expose
    @SerializedName("location")
    private String location;
    @Expose
    @SerializedName("photo_url")
    private String photoUrl;

    /**
     * @return The displayName
     */
    public String getDisplayName() {
        // Null when the reply has no display_name key, because Gson leaves missing fields unset.
        return displayName;
    }

    /**
     * @param displayName The display_name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return The location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location The location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @return The photoUrl
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * @param photoUrl The photo_url
     */
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

}
