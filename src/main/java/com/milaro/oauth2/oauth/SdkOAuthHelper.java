package com.milaro.oauth2.oauth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.milaro.oauth2.R;
import com.milaro.oauth2.servicecalls.RestApi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.browser.BrowserWhitelist;
import net.openid.appauth.connectivity.ConnectionBuilder;

/**
 * Runs the three-legged OAuth flow on AppAuth: the authorization request goes to the browser, and
 * its result comes back to the activity that initialized the helper, where
 * SdkOAuthTokenHelper.processTokenCallback exchanges the code for a token.
 */
public class SdkOAuthHelper {

    /**
     * Opens plain URL connections, so token endpoints set to local http addresses work too.
     */
    private static final ConnectionBuilder CONNECTION_BUILDER = new ConnectionBuilder() {
        @NonNull
        @Override
        public HttpURLConnection openConnection(@NonNull Uri uri) throws IOException {
            return (HttpURLConnection) new URL(uri.toString()).openConnection();
        }
    };

    private static SdkOAuthHelper sInstance;
    private static AuthState sAuthState;

    private AuthorizationService mAuthService;
    private Class<? extends Activity> mActivityClass;
    private SdkIdentityProvider mIdentityProvider;

    private SdkOAuthHelper() {
    }

    /**
     * Binds the helper to this activity, which receives the authorization result through
     * onNewIntent. Called again by each new activity instance, which replaces the previous one.
     *
     * @throws GeneralSecurityException declared for callers; not thrown by this implementation
     */
    public static synchronized void initializeOAuth(Activity activity, BrowserWhitelist browserWhitelist)
            throws SdkException, GeneralSecurityException {
        if (activity == null) {
            throw new SdkException("OAuth needs an activity");
        }
        RestApi.init(activity);
        if (sInstance == null) {
            sInstance = new SdkOAuthHelper();
        } else if (sInstance.mAuthService != null) {
            sInstance.mAuthService.dispose();
        }
        AppAuthConfiguration configuration = new AppAuthConfiguration.Builder()
                .setBrowserMatcher(browserWhitelist)
                .setConnectionBuilder(CONNECTION_BUILDER)
                .build();
        sInstance.mAuthService = new AuthorizationService(activity, configuration);
        sInstance.mActivityClass = activity.getClass();
    }

    public static synchronized SdkOAuthHelper getInstance() throws SdkException {
        if (sInstance == null) {
            throw new SdkException("OAuth is not initialized");
        }
        return sInstance;
    }

    /**
     * The state of the last flow started by doOAuth3Legged; it holds the access token once the
     * token response has been processed.
     */
    public static AuthState getAuthState() throws SdkException {
        if (sAuthState == null) {
            throw new SdkException("No OAuth flow started");
        }
        return sAuthState;
    }

    /**
     * Starts the authorization request of this provider in the browser. The result is delivered
     * to the initializing activity with CLEAR_TOP and SINGLE_TOP, so it reaches its onNewIntent.
     */
    public void doOAuth3Legged(SdkIdentityProvider provider, Context context) throws SdkException {
        mIdentityProvider = provider;
        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse(context.getString(provider.getAuthorizationEndpointRes())),
                Uri.parse(context.getString(provider.getTokenEndpointRes())));
        sAuthState = new AuthState(serviceConfiguration);

        AuthorizationRequest request = new AuthorizationRequest.Builder(serviceConfiguration,
                provider.getClientId(), ResponseTypeValues.CODE,
                Uri.parse(context.getString(R.string.upload_site_oauth_redirect_uri)))
                .setScope(provider.getScope())
                .build();
        Intent completionIntent = new Intent(context, mActivityClass)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mAuthService.performAuthorizationRequest(request,
                PendingIntent.getActivity(context, 0, completionIntent, 0));
    }

    AuthorizationService getAuthorizationService() {
        return mAuthService;
    }

    /**
     * @return The provider of the last flow started, whose client secret the token request uses
     */
    SdkIdentityProvider getIdentityProvider() {
        return mIdentityProvider;
    }
}
