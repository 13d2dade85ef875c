/*
 * Connects the app to the fitness site through four separate flows that share only the constants
 * below. authenticateToMapMyFitness starts the browser sign-in off the caller's thread. The token
 * then reaches the activity bound in SdkOAuthHelper, which must be initialized first. The other
 * methods take an access token from the caller and send it as a Bearer header. Fetching
 * credentials chains the user request into the picture request and passes one progress dialog
 * along, so it closes just before getUser fires; uploads chain one request per list item through
 * their callbacks; disconnecting issues a DELETE through Ion rather than Retrofit.
 */
package com.milaro.oauth2.mapmyfitness;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.milaro.oauth2.R;
import com.milaro.oauth2.mapmyfitness.profilepic.Links;
import com.milaro.oauth2.mapmyfitness.profilepic.MapMyFitnessProfilePicResponse;
import com.milaro.oauth2.mapmyfitness.userdetails.MapMyFitnessUserDetails;
import com.milaro.oauth2.mapmyfitness.workouts.request.WorksOutsRequest;
import com.milaro.oauth2.mapmyfitness.workouts.response.MapMyFitnessWorksOutsResponse;
import com.milaro.oauth2.oauth.SdkException;
import com.milaro.oauth2.oauth.SdkIdentityProvider;
import com.milaro.oauth2.oauth.SdkOAuthHelper;
import com.milaro.oauth2.servicecalls.RestApi;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavan.CreateUserDetails;
import misavan.UploadSiteProvider;
import misavan.UserDetails;

/**
 * Static helpers to sign in to MapMyFitness, fetch the user, upload workouts and disconnect.
 * Results go back only through the UploadSiteProvider callbacks. Every call sends the client id
 * as its API key.
 */
public class MapMyFitnessMisaVan {

    /**
     * Log tag for the per-item upload trace.
     */
    private static final String TAG = MapMyFitnessMisaVan.class.getSimpleName();
    /**
     * Also set as the provider's OAuth client id before sign-in, so the token and the API calls
     * name the same client.
     */
    private static final String MAPMYFITNESS_CLIENT_ID = "YOUR_MAPMYFITNESS_CLIENT_ID";

    /**
     * Runs the OAuth flow on a new background thread. An SdkException is only printed.
     */
    public static void authenticateToMapMyFitness(final Context context) {
        // The thread lets the caller return at once; no result comes back here, since the
        // authorization result is delivered to the activity bound by
        // SdkOAuthHelper.initializeOAuth.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getAllIdentityProviders returns shared instances, so the id and secret set here
                // stay on this provider for the later code exchange, where SdkOAuthTokenHelper
                // reads the secret.
                SdkIdentityProvider idp = SdkIdentityProvider.getAllIdentityProviders().get("OAuthMapMyFitness");
                idp.setClientId(MAPMYFITNESS_CLIENT_ID);
                idp.setClientSecret("YOUR_MAPMYFITNESS_CLIENT_SECRET");
                try {
                    // getInstance throws SdkException when initializeOAuth has not run yet, so
                    // sign-in needs an initialized helper.
                    SdkOAuthHelper.getInstance().doOAuth3Legged(idp, context);
                } catch (SdkException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches the user, then the user's profile picture. getUser gets the mapped details, with the
     * picture when it could be read, or null when the user could not be read.
     */
    public static void getMapMyFitnessUserCredentials(@NonNull final Context context, @NonNull String accessToken,
                                                      final UploadSiteProvider uploadSiteProvider) {
        final String authHeader = "Bearer " + accessToken;
        // Every path below dismisses this dialog once, right before getUser is called.
        final ProgressDialog progressDialog = showProgressDialog(context, context.getResources().getString(R.string.please_wait));
        Call<MapMyFitnessUserDetails> userDetailsCall = RestApi.get().getMapMyFitnessServiceCalls()
                .getMapMyFitnessUserDetails(authHeader, MAPMYFITNESS_CLIENT_ID);
        userDetailsCall.enqueue(new Callback<MapMyFitnessUserDetails>() {
            @Override
            public void onResponse(Call<MapMyFitnessUserDetails> call, Response<MapMyFitnessUserDetails> response) {
                // Retrofit gives a null body for a non-2xx status, so an error reply is reported
                // like a network failure, as getUser(null).
                MapMyFitnessUserDetails mapMyFitnessUserDetails = response.body();
                if (mapMyFitnessUserDetails == null) {
                    dismissProgressDialog(context, progressDialog);
                    uploadSiteProvider.getUser(null);
                } else {
                    // The dialog is handed on; getProfilePic closes it in both of its callbacks.
                    getProfilePic(context, authHeader, mapMyFitnessUserDetails, uploadSiteProvider, progressDialog);
                }
            }

            @Override
            public void onFailure(Call<MapMyFitnessUserDetails> call, Throwable t) {
                dismissProgressDialog(context, progressDialog);
                uploadSiteProvider.getUser(null);
            }
        });
    }

    /**
     * Maps the details before the picture request, so a failed picture request still yields a full
     * UserDetails; the reply can only add the medium picture URL.
     */
    private static void getProfilePic(final Context context, String authHeader, MapMyFitnessUserDetails mapMyFitnessUserDetails,
                                      final UploadSiteProvider uploadSiteProvider, final ProgressDialog progressDialog) {
        final UserDetails userDetails = CreateUserDetails.getUserDetailsFromMapMyFitnessUserDetails(mapMyFitnessUserDetails);
        // The picture is looked up by the numeric id from the user reply.
        Call<MapMyFitnessProfilePicResponse> profilePicCall = RestApi.get().getMapMyFitnessServiceCalls()
                .getProfilePic(authHeader, MAPMYFITNESS_CLIENT_ID, mapMyFitnessUserDetails.getId());
        profilePicCall.enqueue(new Callback<MapMyFitnessProfilePicResponse>() {
            @Override
            public void onResponse(Call<MapMyFitnessProfilePicResponse> call, Response<MapMyFitnessProfilePicResponse> response) {
                MapMyFitnessProfilePicResponse profilePicResponse = response.body();
                // A missing body, or one without _links, leaves the URL unset.
                Links links = profilePicResponse == null ? null : profilePicResponse.getLinks();
                // Example: a medium list that is empty or null leaves no URL; a list [a, b] sets
                // the href of a, which may itself be null.
                if (links != null && links.getMedium() != null && !links.getMedium().isEmpty()) {
                    userDetails.setProfilePicMediumUrl(links.getMedium().get(0).getHref());
                }
                dismissProgressDialog(context, progressDialog);
                uploadSiteProvider.getUser(userDetails);
            }

            @Override
            public void onFailure(Call<MapMyFitnessProfilePicResponse> call, Throwable t) {
                // The user is still reported, only without a picture.
                dismissProgressDialog(context, progressDialog);
                uploadSiteProvider.getUser(userDetails);
            }
        });
    }

    /**
     * Uploads the list in order from index 0, one request at a time. With isAutoSync no dialog is
     * shown.
     */
    public static void uploadWorkoutsToMapMyFitness(Context context, @NonNull String accessToken, List<WorksOutsRequest> worksOutsRequestList,
                                                    UploadSiteProvider uploadSiteProvider, boolean isAutoSync) {
        // Stays null for auto-sync; dismissProgressDialog accepts null.
        ProgressDialog progressDialog = null;
        if (!isAutoSync) {
            progressDialog = showProgressDialog(context, context.getResources().getString(R.string.please_wait));
        }
        // Index 0 starts the chain; an empty list goes straight to the else branch, which closes
        // the dialog.
        initializeWorkoutUploadRequest(context, "Bearer " + accessToken, worksOutsRequestList, uploadSiteProvider, 0, progressDialog);
    }

    /**
     * Sends item workoutUploadItem and starts the next one from its callback; past the last item
     * the dialog is closed.
     */
    private static void initializeWorkoutUploadRequest(final Context context, final String authHeader, final List<WorksOutsRequest> worksOutsRequestList,
                                                       final UploadSiteProvider uploadSiteProvider, final int workoutUploadItem, final ProgressDialog progressDialog) {
        // Example: with 3 items, the calls for 0, 1 and 2 each send a request, and the call for 3
        // closes the dialog.
        if (workoutUploadItem < worksOutsRequestList.size()) {
            final WorksOutsRequest worksOutsRequest = worksOutsRequestList.get(workoutUploadItem);
            Call<MapMyFitnessWorksOutsResponse> uploadCall = RestApi.get().getMapMyFitnessServiceCalls()
                    .uploadWorkoutToMapMyFintess(authHeader, MAPMYFITNESS_CLIENT_ID, worksOutsRequest);
            uploadCall.enqueue(new Callback<MapMyFitnessWorksOutsResponse>() {
                @Override
                public void onResponse(Call<MapMyFitnessWorksOutsResponse> call, Response<MapMyFitnessWorksOutsResponse> response) {
                    // Counts as uploaded only for a 2xx status with a parsed body; a 204 reply,
                    // which gets a null body, is reported as failed.
                    if (response.isSuccessful() && response.body() != null) {
                        // The id comes from the request, not from the server reply.
                        uploadSiteProvider.isUploaded(true, worksOutsRequest.getWorkoutId(), UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE);
                    } else {
                        // Failed items carry no workout id, so isUploaded(false, ...) does not say
                        // which item failed.
                        uploadSiteProvider.isUploaded(false, null, null);
                    }
                    Log.i(TAG, "Item:\t" + workoutUploadItem);
                    // The next item starts only from this callback, so requests never overlap; a
                    // failed item does not stop the ones after it.
                    initializeWorkoutUploadRequest(context, authHeader, worksOutsRequestList, uploadSiteProvider, workoutUploadItem + 1, progressDialog);
                }

                @Override
                public void onFailure(Call<MapMyFitnessWorksOutsResponse> call, Throwable t) {
                    // Network or parsing failure; reported and skipped like an error status.
                    uploadSiteProvider.isUploaded(false, null, null);
                    Log.i(TAG, "Item:\t" + workoutUploadItem);
                    initializeWorkoutUploadRequest(context, authHeader, worksOutsRequestList, uploadSiteProvider, workoutUploadItem + 1, progressDialog);
                }
            });
        } else {
            // Reached when workoutUploadItem equals the list size.
            dismissProgressDialog(context, progressDialog);
        }
    }

    /**
     * Deletes the app's connection to the user's account; the result goes to isDisconnect with
     * siteType passed back unchanged.
     */
    public static void disconnectFromMapMyFitness(@NonNull final Context context, @NonNull String accessToken, @NonNull UserDetails userDetails,
                                                  final UploadSiteProvider.UploadSiteFunction siteType, final UploadSiteProvider uploadSiteProvider) {
        final ProgressDialog progressDialog = showProgressDialog(context, context.getResources().getString(R.string.please_wait));
        // The base URL resource is joined without a separator, so it must end with a slash; user
        // id 42 gives <base>oauth2/connection/?user_id=42.
        String disconnectUrl = context.getString(R.string.mapmyfitness_base_url) + "oauth2/connection/?user_id=" + userDetails.getUserId();
        // The Authorization and Api-Key headers carry the token and the client id; withResponse
        // exposes the status code checked below.
        Ion.with(context).load("DELETE", disconnectUrl)
                .setHeader("Authorization", "Bearer " + accessToken)
                .setHeader("Api-Key", MAPMYFITNESS_CLIENT_ID)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<com.koushikdutta.ion.Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, com.koushikdutta.ion.Response<String> result) {
                        dismissProgressDialog(context, progressDialog);
                        // Success needs no exception and a status in 200–299: 204 counts, while
                        // 401 or 404 report false.
                        boolean disconnected = e == null && result != null && result.getHeaders() != null
                                && result.getHeaders().code() >= 200 && result.getHeaders().code() < 300;
                        // siteType is only echoed back, so the caller knows which site the result
                        // is for.
                        uploadSiteProvider.isDisconnect(disconnected, siteType);
                    }
                });
    }

    /**
     * Shown at once; the caller keeps the instance and must close it through
     * dismissProgressDialog.
     */
    private static ProgressDialog showProgressDialog(@NonNull Context context, @NonNull String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Accepts a null dialog for auto-sync uploads and skips one that is already closed.
     */
    private static void dismissProgressDialog(@NonNull Context context, ProgressDialog progressDialog) {
        // The isShowing check makes a second dismiss of the same dialog a no-op.
        if (context != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
