/*
 * Declares the Retrofit endpoints for DailyMile: reading the signed-in user's profile and posting
 * a workout entry. Both calls take an Authorization header value and an oauth_token query
 * parameter, and Retrofit builds the implementation from these annotations.
 */
package com.milaro.oauth2.servicecalls.dailymile;

import com.milaro.oauth2.dialymile.userdetails.DailyMileUserDetails;
import com.milaro.oauth2.dialymile.workouts.request.DailyMileWorkoutsRequest;
import com.milaro.oauth2.dialymile.workouts.response.DailyMileWorkoutsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DailyMileServiceCalls {

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @GET("people/me.json")
    Call<DailyMileUserDetails> getDailyMileUserDetails(@Header("Authorization") String Authorization,
                                                       @Query("oauth_token") String oauthToken);

    /**
     * Sends the workout object as the request body and returns the response parsed as
     * DailyMileWorkoutsResponse.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("entries.json?")
    Call<DailyMileWorkoutsResponse> uploadWorkoutToDailyMile(@Header("Authorization") String Authorization,
                                                             @Query("oauth_token") String oauthToken,
                                                             @Body DailyMileWorkoutsRequest dailyMileWorkoutsRequest);
}
