/*
 * Gson model of one picture link; getProfilePic copies the first entry's href into the user
 * details.
 */
package com.milaro.oauth2.mapmyfitness.profilepic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Medium {

    @Expose
    @SerializedName("href")
    private String href;

    /**
     * @return The href
     */
    public String getHref() {
        return href;
    }

    /**
     * @param href The href
     */
    public void setHref(String href) {
        this.href = href;
    }

}
