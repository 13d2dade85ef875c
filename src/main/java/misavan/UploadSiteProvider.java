/*
 * Callbacks through which upload-site operations report disconnect, upload, error, authentication
 * and fetched-user results, with UploadSiteFunction naming the site or action involved.
 */
package misavan;

/*
* Callbacks for upload site operations
* */
public interface UploadSiteProvider {

    void isDisconnect(boolean status, UploadSiteFunction function);
    void isUploaded(boolean status, String succsMsg, UploadSiteFunction function);
    void isError(String errorMessage);
    void isAuthenticated(boolean status);
    void getUser(UserDetails userDetails);

    /**
     * CreateUserDetails stores these values in UserDetails.siteType to record which service a
     * profile came from.
     */
    enum UploadSiteFunction {
        ADD_SITE,
        MAPMYFITNESS_SITE,
        RUNKEEPER,
        DAILYMILE,
        STRAVA,
        TRAININGPEAKS
    }
}
