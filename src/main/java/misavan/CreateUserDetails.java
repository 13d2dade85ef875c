/*
 * Converts user profiles fetched from four fitness services into the shared UserDetails model.
 * Each static method creates a new UserDetails, marks it connected, tags it with the matching
 * UploadSiteFunction value and copies over the source fields that are non-empty, leaving the
 * others at their defaults. Names and locations are built by joining parts with a single space.
 * The class keeps no state, so the methods can be called in any order.
 */
package misavan;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.milaro.oauth2.dialymile.userdetails.DailyMileUserDetails;
import com.milaro.oauth2.mapmyfitness.userdetails.Location;
import com.milaro.oauth2.mapmyfitness.userdetails.MapMyFitnessUserDetails;
import com.milaro.oauth2.runkeeper.userdetails.RunKeeperUserDetails;
import com.milaro.oauth2.strava.userdetails.StravaUserDetails;

public class CreateUserDetails {
    // region constructors
    public CreateUserDetails() {
    }
    // endregion

    // region public methods

    public static UserDetails getUserDetailsFromMapMyFitnessUserDetails(@NonNull MapMyFitnessUserDetails userDetails) {
        // The result stays null when userDetails is null, so callers must handle a null return.
        UserDetails userDetailsGlobal = null;
        if (userDetails != null) {
            userDetailsGlobal = new UserDetails();
            userDetailsGlobal.setConncted(true);
            String email = userDetails.getEmail();
            if (!TextUtils.isEmpty(email))
                userDetailsGlobal.setEmail(email);
            userDetailsGlobal.setSiteType(UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE);
            // Only a positive id is stored; zero or a negative id leaves userId at its default of
            // 0.
            int userId = userDetails.getId();
            if (userId > 0)
                userDetailsGlobal.setUserId(userDetails.getId());
            // Built as first name plus a space plus last name: "Ann" and "Lee" give "Ann Lee",
            // while a first name alone gives "Ann " with a trailing space.
            String userName = "";
            String firstName = userDetails.getFirstName();
            if (!TextUtils.isEmpty(firstName))
                userName = userName + firstName + " ";
            String lastName = userDetails.getLastName();
            if (!TextUtils.isEmpty(lastName)) {
                userName = userName + lastName;
            }
            // The display name is used only when the first and last names produce nothing but
            // blanks. In that case userName holds only those blanks, so the result is essentially
            // the display name.
            if (TextUtils.isEmpty(userName.trim())) {
                String displayName = userDetails.getDisplayName();
                if (!TextUtils.isEmpty(displayName)) {
                    userName = userName + displayName;
                }
            }
            if (!TextUtils.isEmpty(userName)) {
                userDetailsGlobal.setUserName(userName);
            }
            // Location is "city region": "Austin TX", or "Austin " with a trailing space when the
            // region is missing. It is set only when the result is not blank.
            Location location = userDetails.getLocation();
            String locationStr = "";
            if (location != null) {
                String city = location.getLocality();
                if (!TextUtils.isEmpty(city)) {
                    locationStr = locationStr + city + " ";
                }
                String state = location.getRegion();
                if(!TextUtils.isEmpty(state)) {
                    locationStr += state;
                }
                if(!TextUtils.isEmpty(locationStr.trim())) {
                    userDetailsGlobal.setLocation(locationStr);
                }
            }
        }
        return userDetailsGlobal;
    }

    /**
     * userDetails is dereferenced without a check, so a null argument throws a
     * NullPointerException. Only a medium picture URL is taken from this source.
     */
    public static UserDetails getUserDetailsFromDailyMileUserDetails(DailyMileUserDetails userDetails) {
        UserDetails userDetailsGlobal = new UserDetails();

        String location = userDetails.getLocation();
        if(!TextUtils.isEmpty(location)){
            userDetailsGlobal.setLocation(location);
        }
        String displayName = userDetails.getDisplayName();
        if(!TextUtils.isEmpty(displayName)) {
            userDetailsGlobal.setUserName(displayName);
        }
        userDetailsGlobal.setConncted(true);
        userDetailsGlobal.setSiteType(UploadSiteProvider.UploadSiteFunction.DAILYMILE);
        String photoUrl = userDetails.getPhotoUrl();
        if(!TextUtils.isEmpty(photoUrl)) {
            userDetailsGlobal.setProfilePicMediumUrl(photoUrl);
        }

        return userDetailsGlobal;
    }


    /**
     * The name comes from one combined field, and all three picture sizes are copied when present.
     * A null argument throws at the first getter.
     */
    public static UserDetails getUserDetailsFromRunKeeper(RunKeeperUserDetails runkeeperUserDetails) {
        UserDetails userDetails = new UserDetails();
        String location = runkeeperUserDetails.getLocation();
        if(!TextUtils.isEmpty(location))
            userDetails.setLocation(location);
        String name = runkeeperUserDetails.getName();
        if(!TextUtils.isEmpty(name)) {
            userDetails.setUserName(name);
        }
        userDetails.setConncted(true);
        userDetails.setSiteType(UploadSiteProvider.UploadSiteFunction.RUNKEEPER);

        String small_picture_url = runkeeperUserDetails.getSmallPicture();
        if(!TextUtils.isEmpty(small_picture_url)) {
            userDetails.setProfilePicSmallUrl(small_picture_url);
        }

        String medium_picture_url = runkeeperUserDetails.getMediumPicture();
        if(!TextUtils.isEmpty(medium_picture_url)) {
            userDetails.setProfilePicMediumUrl(medium_picture_url);
        }

        String large_picture_url = runkeeperUserDetails.getLargePicture();
        if(!TextUtils.isEmpty(large_picture_url)) {
            userDetails.setProfilePicLargeUrl(large_picture_url);
        }
        return userDetails;
    }


    /**
     * City and state are joined like the MapMyFitness location.
     */
    public static UserDetails getUserDetailsFromStrava(@NonNull StravaUserDetails stravaUserDetails) {
        UserDetails userDetails = new UserDetails();
        String addressStr = "";
        String city = stravaUserDetails.getCity();
        if (!TextUtils.isEmpty(city)) {
            addressStr = addressStr + city + " ";
        }
        String state = stravaUserDetails.getState();
        if(!TextUtils.isEmpty(state)) {
            addressStr += state;
        }
        // The location is set unconditionally, so it is the empty string, not null, when both city
        // and state are missing.
        userDetails.setLocation(addressStr);

        String userName = "";
        String firstName = stravaUserDetails.getFirstname();
        if (!TextUtils.isEmpty(firstName))
            userName = userName + firstName + " ";
        String lastName = stravaUserDetails.getLastname();
        if (!TextUtils.isEmpty(lastName)) {
            userName = userName + lastName;
        }

        // There is no display-name fallback here. A missing first and last name leaves userName
        // null, and a first name alone keeps its trailing space.
        if (!TextUtils.isEmpty(userName)) {
            userDetails.setUserName(userName);
        }

        userDetails.setConncted(true);
        userDetails.setSiteType(UploadSiteProvider.UploadSiteFunction.STRAVA);
        String profile_medium = stravaUserDetails.getProfileMedium();
        if (!TextUtils.isEmpty(profile_medium)) {
            userDetails.setProfilePicMediumUrl(profile_medium);
        }

        return userDetails;
    }

    // endregion

}
