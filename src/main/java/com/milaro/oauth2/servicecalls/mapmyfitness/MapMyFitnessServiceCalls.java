/*
 * Declares the Retrofit endpoints for the MapMyFitness API: reading the signed-in user, reading a
 * user's profile photo and posting a workout. Each method returns an unstarted Call, which the
 * caller must execute or enqueue. Every request sends the caller's access token in the
 * Authorization header and an api key in its own header.
 */
package com.milaro.oauth2.servicecalls.mapmyfitness;

import com.milaro.oauth2.mapmyfitness.profilepic.MapMyFitnessProfilePicResponse;
import com.milaro.oauth2.mapmyfitness.userdetails.MapMyFitnessUserDetails;
import com.milaro.oauth2.mapmyfitness.workouts.request.WorksOutsRequest;
import com.milaro.oauth2.mapmyfitness.workouts.response.MapMyFitnessWorksOutsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MapMyFitnessServiceCalls {

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @GET("user/self/")
    Call<MapMyFitnessUserDetails> getMapMyFitnessUserDetails(@Header("Authorization") String accessToken,
                                                             @Header("api-key") String apiKey);

    /**
     * The int userId replaces {userid} in the relative path. The key header is spelled Api-key
     * here but api-key above; HTTP header names are case-insensitive, so both send the same
     * header.
     */
    @GET("user_profile_photo/{userid}/")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Call<MapMyFitnessProfilePicResponse> getProfilePic(@Header("Authorization") String accessToken,
                                                       @Header("Api-key") String apiKey,
                                                       @Path("userid") int userId);

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("workout/")
    Call<MapMyFitnessWorksOutsResponse> uploadWorkoutToMapMyFintess(@Header("Authorization") String accessToken,
                                                                    @Header("Api-key") String apiKey,
                                                                    @Body WorksOutsRequest worksOutsRequest);
}
