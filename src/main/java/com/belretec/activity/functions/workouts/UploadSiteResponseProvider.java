/*
 * Callback contract for the profile, disconnect and error results of UploadSiteProviderImpl.
 */
package com.belretec.activity.functions.workouts;

import misavan.UserDetails;

public interface UploadSiteResponseProvider {
    void onUserDetails(UserDetails userProfileResponse);
    void onDisconnect(boolean status);
    void onError(String error);
}
