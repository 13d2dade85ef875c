/*
 * Declares the Retrofit calls for the Strava API: reading the athlete, creating an activity and
 * deauthorizing the app. Unlike the other services here, the access token travels as the
 * access_token query parameter, not in a header.
 */
package com.milaro.oauth2.servicecalls.strava;

import com.milaro.oauth2.strava.deauthorize.StravaDeAuthorizeResponse;
import com.milaro.oauth2.strava.userdetails.StravaUserDetails;
import com.milaro.oauth2.strava.workout.StravaWorkoutRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StravaServiceCalls {

    @GET("api/v3/athlete")
    Call<StravaUserDetails> getStravaUserDetails(@Query("access_token") String accessToken);

    @POST("api/v3/activities")
    Call<ResponseBody> uploadWorkoutToStrava(@Query("access_token") String accessToken, @Body StravaWorkoutRequest request);

    @POST("oauth/deauthorize")
    Call<StravaDeAuthorizeResponse> disconnectFromstrava(@Query("access_token") String accessToken);
}
