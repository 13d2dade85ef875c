package com.milaro.oauth2.oauth;

import com.milaro.oauth2.R;

import java.util.HashMap;
import java.util.Map;

/**
 * An OAuth identity provider: its authorization and token endpoints (string resources, resolved
 * when the flow starts), its scope and the client credentials the caller sets.
 */
public class SdkIdentityProvider {

    private static Map<String, SdkIdentityProvider> sIdentityProviders;

    private final int authorizationEndpointRes;
    private final int tokenEndpointRes;
    private final String scope;
    private String clientId;
    private String clientSecret;

    private SdkIdentityProvider(int authorizationEndpointRes, int tokenEndpointRes, String scope) {
        this.authorizationEndpointRes = authorizationEndpointRes;
        this.tokenEndpointRes = tokenEndpointRes;
        this.scope = scope;
    }

    /**
     * The providers by name: "OAuthRunKeeper", "OAuthStrava", "OAuthMapMyFitness" and
     * "OAuthDailyMile". The same instances are returned on every call.
     */
    public static synchronized Map<String, SdkIdentityProvider> getAllIdentityProviders() {
        if (sIdentityProviders == null) {
            sIdentityProviders = new HashMap<>();
            sIdentityProviders.put("OAuthRunKeeper", new SdkIdentityProvider(
                    R.string.runkeeper_oauth_authorize_url, R.string.runkeeper_oauth_token_url, null));
            sIdentityProviders.put("OAuthStrava", new SdkIdentityProvider(
                    R.string.strava_oauth_authorize_url, R.string.strava_oauth_token_url, "activity:write,read"));
            sIdentityProviders.put("OAuthMapMyFitness", new SdkIdentityProvider(
                    R.string.mapmyfitness_oauth_authorize_url, R.string.mapmyfitness_oauth_token_url, null));
            sIdentityProviders.put("OAuthDailyMile", new SdkIdentityProvider(
                    R.string.dailymile_oauth_authorize_url, R.string.dailymile_oauth_token_url, null));
        }
        return sIdentityProviders;
    }

    public int getAuthorizationEndpointRes() {
        return authorizationEndpointRes;
    }

    public int getTokenEndpointRes() {
        return tokenEndpointRes;
    }

    /**
     * @return The scope, or null when the site takes none
     */
    public String getScope() {
        return scope;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }
}
