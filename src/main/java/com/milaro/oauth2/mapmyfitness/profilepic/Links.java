package com.milaro.oauth2.mapmyfitness.profilepic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class Links {

    /**
     * Links to the medium-size picture; the first one is used.
     */
    @Expose
    @SerializedName("medium")
    private List<Medium> medium;

    /**
     * @return The medium
     */
    public List<Medium> getMedium() {
        return medium;
    }

    /**
     * @param medium The medium
     */
    public void setMedium(List<Medium> medium) {
        this.medium = medium;
    }

}
