package com.milaro.oauth2.dialymile;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.milaro.oauth2.R;
import com.milaro.oauth2.dialymile.userdetails.DailyMileUserDetails;
import com.milaro.oauth2.dialymile.workouts.request.DailyMileWorkoutsRequest;
import com.milaro.oauth2.dialymile.workouts.response.DailyMileWorkoutsResponse;
import com.milaro.oauth2.oauth.SdkException;
import com.milaro.oauth2.oauth.SdkIdentityProvider;
import com.milaro.oauth2.oauth.SdkOAuthHelper;
import com.milaro.oauth2.servicecalls.RestApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import misavan.CreateUserDetails;
import misavan.UploadSiteProvider;
import misavan.UserDetails;

/**
 * Static helpers to sign in to DailyMile, fetch the user, upload workouts and disconnect. Results
 * go back only through the UploadSiteProvider callbacks. Each call sends the token both as
 * Authorization header and as oauth_token parameter.
 */
public class DailyMileMisaVan {

    private static final String TAG = DailyMileMisaVan.class.getSimpleName();

    /**
     * Runs the OAuth flow on a new background thread. An SdkException is only printed.
     */
    public static void authenticateToDialyMile(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkIdentityProvider idp = SdkIdentityProvider.getAllIdentityProviders().get("OAuthDailyMile");
                idp.setClientId("YOUR_DAILYMILE_CLIENT_ID");
                idp.setClientSecret("YOUR_DAILYMILE_CLIENT_SECRET");
                try {
                    SdkOAuthHelper.getInstance().doOAuth3Legged(idp, context);
                } catch (SdkException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows a progress dialog, then fetches the user. getUser gets the mapped details or null.
     */
    public static void getDailyMileUserCredentials(@NonNull final Context context, @NonNull String accessToken,
                                                   final UploadSiteProvider uploadSiteProvider) {
        final ProgressDialog progressDialog = showProgressDialog(context, context.getResources().getString(R.string.please_wait));
        Call<DailyMileUserDetails> userDetailsCall = RestApi.get().getDailyMileServiceCalls()
                .getDailyMileUserDetails("Bearer " + accessToken, accessToken);
        userDetailsCall.enqueue(new Callback<DailyMileUserDetails>() {
            @Override
            public void onResponse(Call<DailyMileUserDetails> call, Response<DailyMileUserDetails> response) {
                dismissProgressDialog(context, progressDialog);
                DailyMileUserDetails dailyMileUserDetails = response.body();
                if (dailyMileUserDetails == null) {
                    uploadSiteProvider.getUser(null);
                } else {
                    UserDetails userDetails = CreateUserDetails.getUserDetailsFromDailyMileUserDetails(dailyMileUserDetails);
                    uploadSiteProvider.getUser(userDetails);
                }
            }

            @Override
            public void onFailure(Call<DailyMileUserDetails> call, Throwable t) {
                dismissProgressDialog(context, progressDialog);
                uploadSiteProvider.getUser(null);
            }
        });
    }

    /**
     * Uploads the list in order from index 0, one request at a time. With isAutoSync no dialog is
     * shown.
     */
    public static void uploadWorkoutsToDailyMile(Context context, @NonNull String accessToken, List<DailyMileWorkoutsRequest> dailyMileWorkoutsRequestList,
                                                 UploadSiteProvider uploadSiteProvider, boolean isAutoSync) {
        ProgressDialog progressDialog = null;
        if (!isAutoSync) {
            progressDialog = showProgressDialog(context, context.getResources().getString(R.string.please_wait));
        }
        initializeWorkoutUploadRequest(context, accessToken, dailyMileWorkoutsRequestList, uploadSiteProvider, 0, progressDialog);
    }

    /**
     * Sends item workoutUploadItem and starts the next one from its callback; past the last item
     * the dialog is closed.
     */
    private static void initializeWorkoutUploadRequest(final Context context, final String accessToken, final List<DailyMileWorkoutsRequest> dailyMileWorkoutsRequestList,
                                                       final UploadSiteProvider uploadSiteProvider, final int workoutUploadItem, final ProgressDialog progressDialog) {
        if (workoutUploadItem < dailyMileWorkoutsRequestList.size()) {
            final DailyMileWorkoutsRequest dailyMileWorkoutsRequest = dailyMileWorkoutsRequestList.get(workoutUploadItem);
            Call<DailyMileWorkoutsResponse> uploadCall = RestApi.get().getDailyMileServiceCalls()
                    .uploadWorkoutToDailyMile("Bearer " + accessToken, accessToken, dailyMileWorkoutsRequest);
            uploadCall.enqueue(new Callback<DailyMileWorkoutsResponse>() {
                @Override
                public void onResponse(Call<DailyMileWorkoutsResponse> call, Response<DailyMileWorkoutsResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // The id comes from the request, not from the server reply.
                        uploadSiteProvider.isUploaded(true, dailyMileWorkoutsRequest.getWorkoutId(), UploadSiteProvider.UploadSiteFunction.DAILYMILE);
                    } else {
                        uploadSiteProvider.isUploaded(false, null, null);
                    }
                    Log.i(TAG, "Item:\t" + workoutUploadItem);
                    initializeWorkoutUploadRequest(context, accessToken, dailyMileWorkoutsRequestList, uploadSiteProvider, workoutUploadItem + 1, progressDialog);
                }

                @Override
                public void onFailure(Call<DailyMileWorkoutsResponse> call, Throwable t) {
                    uploadSiteProvider.isUploaded(false, null, null);
                    Log.i(TAG, "Item:\t" + workoutUploadItem);
                    initializeWorkoutUploadRequest(context, accessToken, dailyMileWorkoutsRequestList, uploadSiteProvider, workoutUploadItem + 1, progressDialog);
                }
            });
        } else {
            dismissProgressDialog(context, progressDialog);
        }
    }

    /**
     * DailyMile has no call to revoke a token, so disconnecting only reports success; the caller
     * then forgets the token.
     */
    public static void disconnectFromDailyMile(@NonNull Context context, @NonNull String accessToken,
                                               UploadSiteProvider.UploadSiteFunction siteType, UploadSiteProvider uploadSiteProvider) {
        uploadSiteProvider.isDisconnect(true, siteType);
    }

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
        if (context != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
