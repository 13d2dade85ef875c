/*
 * Declares the two Retrofit calls made against the RunKeeper API: reading the user profile and
 * posting a new fitness activity. Both authenticate only through the Authorization header value
 * that the caller passes in.
 */
package com.milaro.oauth2.servicecalls.runkeeper;

import com.milaro.oauth2.runkeeper.userdetails.RunKeeperUserDetails;
import com.milaro.oauth2.runkeeper.workouts.RunKeeperWorksoutsRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RunKeeperServiceCalls {

    @GET("profile")
    @Headers({"Accept: application/vnd.com.runkeeper.Profile+json",
            "Content-Type: application/x-www-form-urlencoded"})
    Call<RunKeeperUserDetails> getRunKeeperUserDetails(@Header("Authorization") String authorization);

    /**
     * The raw ResponseBody is returned, so success has to be judged from the HTTP status and not
     * from a parsed model.
     */
    @Headers("Content-Type: application/vnd.com.runkeeper.NewFitnessActivity+json")
    @POST("fitnessActivities")
    Call<ResponseBody> uploadWorkoutToRunKeeper(@Header("Authorization") String accessToken, @Body RunKeeperWorksoutsRequest request);

}
