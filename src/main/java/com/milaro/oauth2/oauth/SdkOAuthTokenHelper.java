package com.milaro.oauth2.oauth;

import android.app.Activity;
import android.content.Intent;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.TokenResponse;

/**
 * Handles the authorization result delivered to the activity: exchanges the code for a token and
 * tells the activity through TokenResponseListener.
 */
public class SdkOAuthTokenHelper {

    private static SdkOAuthTokenHelper sInstance;

    /**
     * Implemented by the activity that receives the authorization result. The exception is null
     * when the token was received; the token is then in SdkOAuthHelper.getAuthState().
     */
    public interface TokenResponseListener {
        void onReceivedTokenResponse(AuthorizationException e);
    }

    private SdkOAuthTokenHelper() {
    }

    public static synchronized SdkOAuthTokenHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SdkOAuthTokenHelper();
        }
        return sInstance;
    }

    /**
     * An intent that carries neither an authorization response nor an error is ignored. An error
     * is passed to the listener at once; a response is first exchanged for a token.
     */
    public void processTokenCallback(final Activity activity, Intent intent) throws SdkException {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException exception = AuthorizationException.fromIntent(intent);
        if (response == null && exception == null) {
            return;
        }
        SdkOAuthHelper helper = SdkOAuthHelper.getInstance();
        final AuthState authState = SdkOAuthHelper.getAuthState();
        authState.update(response, exception);
        if (response == null) {
            notifyListener(activity, exception);
            return;
        }
        helper.getAuthorizationService().performTokenRequest(response.createTokenExchangeRequest(),
                new ClientSecretPost(helper.getIdentityProvider().getClientSecret()),
                new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException e) {
                        authState.update(tokenResponse, e);
                        notifyListener(activity, e);
                    }
                });
    }

    private static void notifyListener(Activity activity, AuthorizationException e) {
        if (activity instanceof TokenResponseListener) {
            ((TokenResponseListener) activity).onReceivedTokenResponse(e);
        }
    }
}
