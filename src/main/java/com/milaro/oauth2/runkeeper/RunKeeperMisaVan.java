/*
 * Connects the app to a RunKeeper account. It starts the OAuth login on a background thread,
 * fetches the user profile, uploads a list of workouts and revokes the token. Every network call
 * completes asynchronously, so results go back through the UploadSiteProvider callbacks (getUser,
 * isUploaded, isDisconnect) rather than as return values. Workout uploads run one at a time: each
 * request's callback starts the next index, and the chain ends by dismissing the shared progress
 * dialog. The user-details call uses the Retrofit service from RestApi, while the upload and
 * disconnect calls go through Ion directly.
 */
package com.milaro.oauth2.runkeeper;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.milaro.oauth2.R;
import com.milaro.oauth2.oauth.SdkException;
import com.milaro.oauth2.oauth.SdkIdentityProvider;
import com.milaro.oauth2.oauth.SdkOAuthHelper;
import com.milaro.oauth2.runkeeper.userdetails.RunKeeperUserDetails;
import com.milaro.oauth2.runkeeper.workouts.RunKeeperWorksoutsRequest;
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

public class RunKeeperMisaVan {

    private static final String TAG = RunKeeperMisaVan.class.getSimpleName();

    /**
     * Looks up the RunKeeper provider by its registry key, sets its client credentials, then runs
     * the three-legged OAuth flow on a new thread. An SdkException is printed and swallowed, so
     * this method reports no failure to its caller.
     */
    public static void authenticateToRunKeeper(final Context context) {
        new Thread(new Runnable() {

            public void run() {
                SdkIdentityProvider RunKeeperProvider = SdkIdentityProvider.getAllIdentityProviders().get("OAuthRunKeeper");
                RunKeeperProvider.setClientId("YOUR_RUNKEEPER_CLIENT_ID");
                RunKeeperProvider.setClientSecret("YOUR_RUNKEEPER_CLIENT_SECRET");

                try {
                    SdkOAuthHelper.getInstance().doOAuth3Legged(RunKeeperProvider, context);
                } catch (SdkException e) {
                    e.printStackTrace();

                }
            }

        }).start();
    }

    /**
     * Fetches the profile for the given token with a Bearer header and reports it through
     * uploadSiteProvider.getUser. It passes null on a network failure, a null response or an empty
     * body, and the progress dialog shown here is dismissed on every path.
     */
    public static void getRunKeeperUserCredentials(@NonNull final Context context, @NonNull String mAccessToken,
                                                   final UploadSiteProvider uploadSiteProvider) {
        final String authHeader = "Bearer " + mAccessToken;
        final ProgressDialog progressDialog = showProgressDialog(context, context.getResources().getString(R.string.please_wait));

        Call<RunKeeperUserDetails> serviceCall = RestApi.get().getRunKeeperServiceCalls()
                .getRunKeeperUserDetails(authHeader);
        serviceCall.enqueue(new Callback<RunKeeperUserDetails>() {
            @Override
            public void onResponse(Call<RunKeeperUserDetails> call, Response<RunKeeperUserDetails> response) {
                // Retrofit calls onResponse for any HTTP status, and for a non-2xx status the body
                // is null, which validateRunKeeperUserDetails turns into getUser(null).
                validateRunKeeperUserDetails(context, response, uploadSiteProvider, progressDialog);
            }

            @Override
            public void onFailure(Call<RunKeeperUserDetails> call, Throwable t) {
                dismissProgressDialog(context, progressDialog);
                uploadSiteProvider.getUser(null);
            }
        });
    }


    private static void validateRunKeeperUserDetails(Context context, Response<RunKeeperUserDetails> response,
                                                     UploadSiteProvider uploadSiteProvider, ProgressDialog progressDialog) {
        // The dialog is dismissed before any branch, so it never stays up whichever result reaches
        // the provider.
        dismissProgressDialog(context, progressDialog);

        if (response == null) {
            uploadSiteProvider.getUser(null);
        } else {
            RunKeeperUserDetails runKeeperUserDetails = response.body();
            if (runKeeperUserDetails == null) {
                uploadSiteProvider.getUser(null);
            } else {
                UserDetails userDetails = CreateUserDetails.getUserDetailsFromRunKeeper(runKeeperUserDetails);
                uploadSiteProvider.getUser(userDetails);
            }
        }

    }

    /**
     * Starts the sequential upload at index 0. With isAutoSync true no dialog is shown and null is
     * passed down, which dismissProgressDialog tolerates.
     */
    public static void uploadWorkoutsToRunKeeper(Context context, @NonNull String mAccessToken, List<RunKeeperWorksoutsRequest> runKeeperWorksoutsRequestList,
                                                 UploadSiteProvider uploadSiteProvider, boolean isAutoSync) {
        ProgressDialog progressDialog = null;
        if (!isAutoSync) {
            progressDialog = showProgressDialog(context, context.getResources().getString(R.string.please_wait));
        }
        int workoutUploadItem = 0;
        initializeWorkoutUploadRequest(context, mAccessToken, runKeeperWorksoutsRequestList, uploadSiteProvider,
                workoutUploadItem, progressDialog);
    }


    private static void initializeWorkoutUploadRequest(final Context context, final String mAccessToken, final List<RunKeeperWorksoutsRequest> runKeeperWorksoutsRequestList, final UploadSiteProvider uploadSiteProvider,
                                                       final int workoutUploadItem, final ProgressDialog progressDialog) {
        final String authHeader = "Bearer " + mAccessToken;
        // Holds the last valid index, so an empty list gives -1 and the first call goes straight
        // to the else branch and only dismisses the dialog. For three workouts, indices 0, 1 and 2
        // are sent and index 3 ends the chain.
        final int numberOfWorkOutsToBeUploaded = runKeeperWorksoutsRequestList.size() - 1;
        if (workoutUploadItem <= numberOfWorkOutsToBeUploaded) {
            RunKeeperWorksoutsRequest runKeeperWorksoutsRequest = runKeeperWorksoutsRequestList.get(workoutUploadItem);
            JsonObject jsonObject = new JsonObject();
            try {
                jsonObject.addProperty("duration", runKeeperWorksoutsRequest.getDuration());
                jsonObject.addProperty("start_time", runKeeperWorksoutsRequest.getStartTime());
                jsonObject.addProperty("total_distance", Double.valueOf(runKeeperWorksoutsRequest.getTotalDistance()));
                jsonObject.addProperty("type", runKeeperWorksoutsRequest.getType());
                jsonObject.addProperty("workoutId", runKeeperWorksoutsRequest.getWorkoutId());
            } catch (JsonIOException e) {
                e.printStackTrace();
            }
            String RUNKEEPER_SERVICE_URL = context.getString(R.string.runkeeper_base_url) + "fitnessActivities";

            // Posts the activity with RunKeeper's NewFitnessActivity media type and the Bearer
            // token; the response is read as a string only to reach its status code.
            Ion.with(context)
                    .load("POST", RUNKEEPER_SERVICE_URL)
                    .setLogging("MyLogs", Log.ERROR)
                    .setHeader("Content-Type", "application/vnd.com.runkeeper.NewFitnessActivity+json")
                    .setHeader("Authorization", authHeader)
                    .setJsonObjectBody(jsonObject).asString().withResponse()
                    .setCallback(new FutureCallback<com.koushikdutta.ion.Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, com.koushikdutta.ion.Response<String> result) {
                            // Success means a 2xx status: 201 / 100 is 2, while 401 / 100 is 4.
                            // The e != null test comes first so result is not dereferenced when
                            // the request threw. A failed item is reported with no id, and the
                            // chain still moves on to the next index.
                            if (e != null || result.getHeaders().code() / 100 != 2) {
                                uploadSiteProvider.isUploaded(false, null,
                                        null);
                                navigateToNextWorkOutUpload(context, runKeeperWorksoutsRequestList, uploadSiteProvider, mAccessToken,
                                        workoutUploadItem, progressDialog);

                            } else {
                                validateRunKeeperWorkoutResponse(context, runKeeperWorksoutsRequestList, uploadSiteProvider, workoutUploadItem,
                                        mAccessToken, progressDialog);
                            }
                        }
                    });
        } else {
            // Reached once the index passes the end of the list, which is the only place an upload
            // run dismisses its dialog.
            dismissProgressDialog(context, progressDialog);
        }
    }

    /**
     * Advances past a failed item. This method and validateRunKeeperWorkoutResponse both re-enter
     * initializeWorkoutUploadRequest with index + 1, so each upload starts only after the previous
     * one completes.
     */
    private static void navigateToNextWorkOutUpload(Context context, List<RunKeeperWorksoutsRequest> runKeeperWorksoutsRequestList, UploadSiteProvider uploadSiteProvider,
                                                    String mAccessToken, int workoutUploadItem, ProgressDialog progressDialog) {
        Log.i(TAG, "Item:\t" + workoutUploadItem);
        initializeWorkoutUploadRequest(context, mAccessToken, runKeeperWorksoutsRequestList, uploadSiteProvider, workoutUploadItem + 1,
                progressDialog);
    }

    /**
     * Reports the uploaded item's own workout id, tagged as RUNKEEPER, so the provider can mark
     * that workout, then moves on to the next index.
     */
    private static void validateRunKeeperWorkoutResponse(Context context, List<RunKeeperWorksoutsRequest> runKeeperWorksoutsRequestList, UploadSiteProvider uploadSiteProvider,
                                                         int workoutUploadItem, String mAccessToken, ProgressDialog progressDialog) {
        String workOutID = runKeeperWorksoutsRequestList.get(workoutUploadItem).getWorkoutId();
        uploadSiteProvider.isUploaded(true, workOutID, UploadSiteProvider.UploadSiteFunction.RUNKEEPER);
        Log.i(TAG, "Item:\t" + workoutUploadItem);
        initializeWorkoutUploadRequest(context, mAccessToken, runKeeperWorksoutsRequestList, uploadSiteProvider, workoutUploadItem + 1, progressDialog);
    }

    /**
     * Revokes the token by POSTing to the de-authorize endpoint with the token as a query
     * parameter. The outcome goes to isDisconnect with the given siteType, and any exception or
     * non-2xx status counts as not disconnected.
     */
    public static void disconnectFromRunKeeper(@NonNull final Context context, @NonNull String mAccessToken,
                                               final UploadSiteProvider.UploadSiteFunction siteType, final UploadSiteProvider uploadSiteProvider) {

        final ProgressDialog mProgressDialog = showProgressDialog(context, context.getResources().getString(R.string.please_wait));
        String RUNKEEPER_SERVICE_DE_AUTHORIZE_URL = context.getString(R.string.runkeeper_base_url) + "apps/de-authorize?access_token=" + mAccessToken;
        Ion.with(context).load("POST", RUNKEEPER_SERVICE_DE_AUTHORIZE_URL).asString().withResponse().setCallback(new FutureCallback<com.koushikdutta.ion.Response<String>>() {
            @Override
            public void onCompleted(Exception e, com.koushikdutta.ion.Response<String> result) {
                Log.e(TAG, "" + e);
                if (e != null || result.getHeaders().code() / 100 != 2) {
                    dismissProgressDialog(context, mProgressDialog);
                    uploadSiteProvider.isDisconnect(false, siteType);
                } else {
                    dismissProgressDialog(context, mProgressDialog);
                    uploadSiteProvider.isDisconnect(true, siteType);
                }
            }

        });
    }


    /**
     * Creates and shows the dialog at once; callers must keep the returned instance to dismiss it
     * later.
     */
    private static ProgressDialog showProgressDialog(@NonNull Context context, @NonNull String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Skips the dismiss when there is no context or dialog, or when the dialog is already hidden,
     * so a second call or an auto-sync null dialog does nothing.
     */
    private static void dismissProgressDialog(@NonNull Context context, ProgressDialog progressDialog) {
        if (context != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
