/*
 * Handles the Strava side of the app: starting the OAuth sign-in, loading the athlete profile,
 * uploading a list of workouts and deauthorizing. Results are reported through the
 * UploadSiteProvider callbacks. Network work goes through the Strava Retrofit calls obtained from
 * RestApi and is enqueued asynchronously, so outcomes arrive in callbacks rather than as return
 * values. The profile, upload and disconnect operations show a please-wait ProgressDialog first
 * and dismiss it when their work ends; uploads skip the dialog when auto-syncing. Uploads run
 * strictly one at a time, and each response passes the current index on to the next request.
 */
package com.milaro.oauth2.strava;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.milaro.oauth2.R;
import com.milaro.oauth2.oauth.SdkException;
import com.milaro.oauth2.oauth.SdkIdentityProvider;
import com.milaro.oauth2.oauth.SdkOAuthHelper;
import com.milaro.oauth2.servicecalls.RestApi;
import com.milaro.oauth2.strava.deauthorize.StravaDeAuthorizeResponse;
import com.milaro.oauth2.strava.userdetails.StravaUserDetails;
import com.milaro.oauth2.strava.workout.StravaWorkoutRequest;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavan.CreateUserDetails;
import misavan.UploadSiteProvider;
import misavan.UserDetails;

public class StravaWorkoutsProvider {

    private static final String TAG = StravaWorkoutsProvider.class.getSimpleName();

    /**
     * The Strava provider is looked up by its key, given client credentials and handed to the
     * shared SdkOAuthHelper on a new thread, so this method returns at once with no result. An
     * SdkException is only printed, and the caller gets no signal about it.
     */
    public static void authenticateToStrava(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkIdentityProvider idp = SdkIdentityProvider.getAllIdentityProviders().get("OAuthStrava");
                idp.setClientId("YOUR_STRAVA_CLIENT_ID");
                idp.setClientSecret("YOUR_STRAVA_CLIENT_SECRET");
                SdkOAuthHelper authHelper = null;
                try {
                    authHelper = SdkOAuthHelper.getInstance();
                    authHelper.doOAuth3Legged(idp, context);
                } catch (SdkException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Passes the mapped UserDetails to uploadSiteProvider.getUser, or null when the call fails or
     * yields no parsed body. The dialog is shown before the call is enqueued and is dismissed in
     * either callback.
     */
    public static void getStravaUserCredentials(@NonNull final Context context, @NonNull final String accessToken, final UploadSiteProvider uploadSiteProvider) {
        final ProgressDialog progressDialog = showProgressDialog(context, context.getResources().getString(R.string.please_wait));
        Call<StravaUserDetails> stravaUserDetailsCall = RestApi.get().getStravaServiceCalls().getStravaUserDetails(accessToken);

        stravaUserDetailsCall.enqueue(new Callback<StravaUserDetails>() {
            @Override
            public void onResponse(Call<StravaUserDetails> call, Response<StravaUserDetails> response) {
                validateStravaUserDetails(context, response, uploadSiteProvider, progressDialog);
            }

            @Override
            public void onFailure(Call<StravaUserDetails> call, Throwable t) {
                dismissProgressDialog(context, progressDialog);
                uploadSiteProvider.getUser(null);
            }
        });
    }

    /**
     * Dismisses the dialog first so that it closes on every path. No isSuccessful check is needed,
     * because Retrofit's body() is null for a non-2xx status, and that case falls into the null
     * branch below.
     */
    private static void validateStravaUserDetails(Context context, Response<StravaUserDetails> response, UploadSiteProvider uploadSiteProvider, ProgressDialog progressDialog) {
        dismissProgressDialog(context, progressDialog);
        if (response == null) {
            uploadSiteProvider.getUser(null);
            return;
        }

        StravaUserDetails stravaUserDetails = response.body();
        if (stravaUserDetails == null) {
            uploadSiteProvider.getUser(null);
            return;
        }

        // Converts the Strava model into the UserDetails type that getUser accepts.
        UserDetails userDetails = CreateUserDetails.getUserDetailsFromStrava(stravaUserDetails);
        uploadSiteProvider.getUser(userDetails);
    }

    /**
     * Starts a sequential upload at index 0. With isAutoSync true no dialog is created, and
     * dismissProgressDialog tolerates the null. The list must not be null, since its size is read
     * at once.
     */
    public static void uploadWorkoutsToSrava(Context context, @NonNull final String accessToken, List<StravaWorkoutRequest> stravaWorkoutRequestList, UploadSiteProvider uploadSiteProvider, boolean isAutoSync) {
        ProgressDialog progressDialog = null;
        if (!isAutoSync) {
            progressDialog = showProgressDialog(context, context.getResources().getString(R.string.please_wait));
        }
        int workoutUploadItem = 0;
        initializeWorkoutUploadRequest(context, accessToken, stravaWorkoutRequestList, uploadSiteProvider, workoutUploadItem, progressDialog);
    }

    // Uploads the workouts one after another; each response triggers the next item until the list is exhausted.
    private static void initializeWorkoutUploadRequest(final Context context, final String accessToken, final List<StravaWorkoutRequest> stravaWorkoutRequestList, final UploadSiteProvider uploadSiteProvider, final int workoutUploadItem, ProgressDialog progressDialog) {
        // Holds the last valid index, so an empty list gives -1 and the dialog is dismissed
        // straight away. With three workouts the last index is 2: items 0, 1 and 2 are sent, then
        // the call with item 3 fails the test and ends the chain.
        int numberOfWorkOutsToBeUploaded = stravaWorkoutRequestList.size() - 1;
        if (workoutUploadItem <= numberOfWorkOutsToBeUploaded) {
            StravaWorkoutRequest stravaWorkoutRequest = stravaWorkoutRequestList.get(workoutUploadItem);
            Call<ResponseBody> stravaWorkOutRequestServiceCall = RestApi.get().getStravaServiceCalls().uploadWorkoutToStrava(accessToken, stravaWorkoutRequest);
            // The next upload is issued only from inside this callback, so at most one request
            // from the list is in flight at a time and the list order is kept.
            stravaWorkOutRequestServiceCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    validateStravaWorkoutResponse(context, stravaWorkoutRequestList, response, uploadSiteProvider, workoutUploadItem, accessToken, progressDialog);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure skips the item without calling isUploaded, so the
                    // provider hears nothing about that workout.
                    navigateToNextWorkOutUpload(context, stravaWorkoutRequestList, uploadSiteProvider, accessToken, workoutUploadItem, progressDialog);
                }
            });

        } else {
            dismissProgressDialog(context, progressDialog);
        }
    }

    private static void navigateToNextWorkOutUpload(Context context, List<StravaWorkoutRequest> stravaWorkoutRequestList, UploadSiteProvider uploadSiteProvider, String accessToken, int workoutUploadItem, ProgressDialog progressDialog) {
        Log.i(TAG, "Item:\t" + workoutUploadItem);
        initializeWorkoutUploadRequest(context, accessToken, stravaWorkoutRequestList, uploadSiteProvider, workoutUploadItem + 1, progressDialog);
    }

    /**
     * Each failure case (no response, non-2xx status, missing body) reports isUploaded(false,
     * null, null) and moves on, so one bad workout never stops the rest of the list. Only a 2xx
     * response with a body reports success, tagged with that workout's id and the STRAVA site.
     */
    private static void validateStravaWorkoutResponse(Context context, List<StravaWorkoutRequest> stravaWorkoutRequestList, Response<ResponseBody> response, UploadSiteProvider uploadSiteProvider, int workoutUploadItem, String accessToken, ProgressDialog progressDialog) {
        if (response == null) {
            uploadSiteProvider.isUploaded(false, null, null);
            Log.i(TAG, "Item:\t" + workoutUploadItem);
            initializeWorkoutUploadRequest(context, accessToken, stravaWorkoutRequestList, uploadSiteProvider, workoutUploadItem + 1, progressDialog);
            return;
        }
        if (!response.isSuccessful()) {
            uploadSiteProvider.isUploaded(false, null, null);
            Log.i(TAG, "Item:\t" + workoutUploadItem);
            initializeWorkoutUploadRequest(context, accessToken, stravaWorkoutRequestList, uploadSiteProvider, workoutUploadItem + 1, progressDialog);
            return;
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            uploadSiteProvider.isUploaded(false, null, null);
            Log.i(TAG, "Item:\t" + workoutUploadItem);
            initializeWorkoutUploadRequest(context, accessToken, stravaWorkoutRequestList, uploadSiteProvider, workoutUploadItem + 1, progressDialog);
            return;
        }

        // The id comes from the request at the current index, not from Strava's reply, which is
        // never parsed.
        String workoutId = stravaWorkoutRequestList.get(workoutUploadItem).getWorkoutId();
        uploadSiteProvider.isUploaded(true, workoutId, UploadSiteProvider.UploadSiteFunction.STRAVA);
        Log.i(TAG, "Item:\t" + workoutUploadItem);
        initializeWorkoutUploadRequest(context, accessToken, stravaWorkoutRequestList, uploadSiteProvider, workoutUploadItem + 1, progressDialog);
    }

    /**
     * Revokes the Strava token and reports through isDisconnect, passing siteType back only on
     * success. Transport failures report false with a null site.
     */
    public static void disconnectFromStrava(@NonNull final Context context, @NonNull String accessToken, final UploadSiteProvider.UploadSiteFunction siteType, final UploadSiteProvider uploadSiteProvider) {

        final ProgressDialog progressDialog = showProgressDialog(context, context.getResources().getString(R.string.please_wait));
        Call<StravaDeAuthorizeResponse> stravaDeAuthorizeResponseCall = RestApi.get().getStravaServiceCalls().disconnectFromstrava(accessToken);
        stravaDeAuthorizeResponseCall.enqueue(new Callback<StravaDeAuthorizeResponse>() {
            @Override
            public void onResponse(Call<StravaDeAuthorizeResponse> call, Response<StravaDeAuthorizeResponse> response) {
                validateStravaDisconnectResponse(context, response, siteType, uploadSiteProvider, progressDialog);
            }

            @Override
            public void onFailure(Call<StravaDeAuthorizeResponse> call, Throwable t) {
                dismissProgressDialog(context, progressDialog);
                uploadSiteProvider.isDisconnect(false, null);
            }
        });
    }

    /**
     * Closes the dialog before any check so that it never stays open. Success needs both a 2xx
     * status and a parsed body.
     */
    private static void validateStravaDisconnectResponse(@NonNull Context context, @NonNull Response<StravaDeAuthorizeResponse> response, @NonNull UploadSiteProvider.UploadSiteFunction siteType, @NonNull UploadSiteProvider uploadSiteProvider, ProgressDialog progressDialog) {
        dismissProgressDialog(context, progressDialog);
        if (response == null) {
            uploadSiteProvider.isDisconnect(false, null);
            return;
        }

        if (!response.isSuccessful()) {
            uploadSiteProvider.isDisconnect(false, null);
            return;
        }

        StravaDeAuthorizeResponse stravaDeAuthorizeResponse = response.body();
        if (stravaDeAuthorizeResponse == null) {
            uploadSiteProvider.isDisconnect(false, null);
            return;
        }

        uploadSiteProvider.isDisconnect(true, siteType);
    }

    private static ProgressDialog showProgressDialog(@NonNull Context context, @NonNull String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Does nothing when the context or the dialog is null, as in auto-sync uploads, or when the
     * dialog is already closed, so several paths can call it safely.
     */
    private static void dismissProgressDialog(@NonNull Context context, ProgressDialog progressDialog) {
        if (context != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
