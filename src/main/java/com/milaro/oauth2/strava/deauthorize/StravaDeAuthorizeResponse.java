package com.milaro.oauth2.strava.deauthorize;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StravaDeAuthorizeResponse {

    /**
     * The token that was revoked.
     */
    @Expose
    @SerializedName("access_token")
    private String accessToken;

    /**
     * @return The accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param accessToken The access_token
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

}
