/*
 * Serializable holder for one user's profile on an upload site, with plain getters and setters and
 * no validation. Fields keep Java defaults (null, 0, false) until set. The CreateUserDetails
 * builders fill only the fields their source service supplies.
 */
package misavan;

import java.io.Serializable;

// This class used for hold user details
public class UserDetails implements Serializable {

    // region declaration
    private int userId;

    /**
     * This may end in a space when it is built from a first name without a last name.
     */
    private String userName ;

    /**
     * This records which service supplied the profile.
     */
    private UploadSiteProvider.UploadSiteFunction siteType ;

    /**
     * Every CreateUserDetails builder sets this to true.
     */
    private boolean isConncted ;

    private String email;

    /**
     * Only the RunKeeper builder fills the small and large picture URLs.
     */
    private String profilePicSmallUrl ;

    /**
     * Free text that has no fixed format. For Strava it can be the empty string.
     */
    private String location;

    /**
     * DailyMile, RunKeeper and Strava fill this field; the MapMyFitness builder does not.
     */
    private String profilePicMediumUrl;

    private String profilePicLargeUrl;

    // endregion

    // region  public methods
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public UploadSiteProvider.UploadSiteFunction getSiteType() {
        return siteType;
    }

    public void setSiteType(UploadSiteProvider.UploadSiteFunction siteType) {
        this.siteType = siteType;
    }

    public boolean isConncted() {
        return isConncted;
    }

    public void setConncted(boolean conncted) {
        isConncted = conncted;
    }

    @Override
    public String toString() {
        // The output leaves out location and the picture URLs.
        return "UserDetails{" +
                "userName='" + userName + '\'' +
                ", userId=" + userId +
                ", siteType=" + siteType +
                ", isConncted=" + isConncted +
                ", email=" + email +
                '}';
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilePicSmallUrl() {
        return profilePicSmallUrl;
    }

    public void setProfilePicSmallUrl(String profilePicSmallUrl) {
        this.profilePicSmallUrl = profilePicSmallUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProfilePicMediumUrl() {
        return profilePicMediumUrl;
    }

    public void setProfilePicMediumUrl(String profilePicMediumUrl) {
        this.profilePicMediumUrl = profilePicMediumUrl;
    }

    public String getProfilePicLargeUrl() {
        return profilePicLargeUrl;
    }

    public void setProfilePicLargeUrl(String profilePicLargeUrl) {
        this.profilePicLargeUrl = profilePicLargeUrl;
    }

    // endregion
}
