/*
 * Hosts one upload-site screen in main_contents_frame and passes OAuth results to it. The start
 * intent from createStartIntent names a site and a watch ID. onCreate sets up the OAuth helper
 * with a Chrome-only browser whitelist, then getSiteFragment turns the intent into a fragment and
 * a title and keeps the fragment in currentFragment. New intents go to the token helper, and
 * onReceivedTokenResponse reads the token from the shared auth state and forwards it, or an error
 * message, to an UploadSiteUserFragment. Pressing back finishes the activity.
 */
package com.belretec.activity.functions.workouts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.milaro.oauth2.oauth.SdkException;
import com.milaro.oauth2.oauth.SdkOAuthHelper;
import com.milaro.oauth2.oauth.SdkOAuthTokenHelper;
import com.belretec.activity.BaseSupportActivity;
import com.belretec.activity.R;
import com.belretec.activity.data.objects.WatchID;

import java.security.GeneralSecurityException;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.browser.BrowserWhitelist;
import net.openid.appauth.browser.VersionedBrowserMatcher;

import timber.log.Timber;

import misavan.UploadSiteProvider;

public class WorkOutActivity extends BaseSupportActivity implements
        SdkOAuthTokenHelper.TokenResponseListener {

    /**
     * Holds the enum name, not the enum itself; getSiteFragment turns it back with valueOf.
     */
    public static final String EXTRA_UPLOADSITE_FUNCTION =
            "com.belretec.activity.functions.admin.WorkOutActivity.EXTRA_ADMIN_FUNCTION";
    private static final String EXTRA_WATCH_ID = "com.belretec.activity.functions.admin.WorkOutActivity.EXTRA_WATCH_ID";
    private static final String EXTRA_FRAGMENT_ARGS = "com.belretec.activity.functions.admin.WorkOutActivity.EXTRA_FRAGMENT_ARGS";
    /**
     * The fragment that receives token results. It is set when the fragment is created, or found
     * again by tag after recreation.
     */
    protected Fragment currentFragment;
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackAffordance(true); // show navigation back style button
        // Initialization failures are only printed; the screen is still built.
        try {
            BrowserWhitelist browserWhitelist = new BrowserWhitelist(
                    VersionedBrowserMatcher.CHROME_BROWSER);
            SdkOAuthHelper.initializeOAuth(this, browserWhitelist);
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        Timber.i("Intent=" + intent);
        // Only on first creation. After recreation the manager restores "SITE_FRAGMENT", and
        // currentFragment is looked up by that tag, so token responses still reach it.
        if (savedInstanceState == null) {
            Fragment fragment = getSiteFragment(this, intent);
            if (fragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.main_contents_frame, fragment, "SITE_FRAGMENT").commit();
            } else {
                Timber.e("no fragment specified");
            }
        } else {
            currentFragment = getSupportFragmentManager().findFragmentByTag("SITE_FRAGMENT");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // New intents delivered to the running activity go to the token helper together with
            // this activity; failures are only printed.
            SdkOAuthTokenHelper.getInstance().processTokenCallback(this, intent);
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedTokenResponse(AuthorizationException e) {
        // The access token is read before e is checked. A null e passes the token on.
        // "access_denied" sends the user back. Any other error is reported to the fragment.
        try {
            // If reading the auth state throws, the empty catch swallows it and the fragment is
            // not told anything.
            accessToken = SdkOAuthHelper.getAuthState().getAccessToken();
            Log.d("Main Activity", e + "- Access Token received");
            // Only UploadSiteUserFragment takes token results; for AddSiteFragment the response is
            // dropped.
            if (currentFragment instanceof UploadSiteUserFragment) {
                if (e == null) {
                    ((UploadSiteUserFragment) currentFragment).setAccessToken(accessToken);
                } else if ("access_denied".equals(e.error)) {
                    ((UploadSiteUserFragment) currentFragment).authDeniedOrError("Authentication Denied");
                } else {
                    ((UploadSiteUserFragment) currentFragment).authDeniedOrError("Authentication Error");
                }
            }
        } catch (SdkException ex) {

        }
    }

    /**
     * create start intent with default argument
     *
     * @param context   application context
     * @param watchID   watch id
     * @param function  upload site function to show
     * @param arguments fragment arguments
     * @return Intent to start this view
     */
    public static Intent createStartIntent(@NonNull Context context, @NonNull WatchID watchID,
                                           @NonNull UploadSiteProvider.UploadSiteFunction function, @Nullable Bundle arguments) {
        // The site travels as its name string and the watch ID as a parcelable; the fragment
        // bundle is added only when one is given.
        Intent intent = new Intent(context, WorkOutActivity.class)
                .putExtra(EXTRA_UPLOADSITE_FUNCTION, function.name())
                .putExtra(EXTRA_WATCH_ID, watchID);
        if (arguments != null) {
            intent.putExtra(EXTRA_FRAGMENT_ARGS, arguments);
        }
        return intent;
    }

    /**
     * get Upload site fragment from intent
     *
     * @param context application context
     * @param intent  Intent to start the activity
     * @return Fragment associated with the site, or null for invalid intent
     */
    @Nullable
    Fragment getSiteFragment(Context context, @Nullable Intent intent) {
        Fragment fragment = null;
        if (intent != null) {
            // The class loader lets the WatchID extra be unparcelled.
            intent.setExtrasClassLoader(WatchID.class.getClassLoader());
            if (intent.hasExtra(EXTRA_UPLOADSITE_FUNCTION)) {
                // valueOf throws IllegalArgumentException for a name that is not a constant of the
                // enum.
                UploadSiteProvider.UploadSiteFunction site = UploadSiteProvider.UploadSiteFunction.valueOf(
                        intent.getStringExtra(EXTRA_UPLOADSITE_FUNCTION));
                WatchID watchID = intent.getParcelableExtra(EXTRA_WATCH_ID);
                // Without a watch ID no fragment is made, so onCreate logs an error and leaves the
                // frame empty.
                if (watchID == null) {
                    Timber.e("missing watchID in start intent)");
                } else {
                    fragment = getSiteFragment(context, site);
                    Timber.i("Fragment: %s", fragment);
                }
            }
        }
        return fragment;
    }

    /**
     * Besides returning the fragment, this sets the title and currentFragment. Each of the five
     * named sites gets an UploadSiteUserFragment for that same site, and ADD_SITE gets
     * AddSiteFragment. Any other value returns null and leaves currentFragment unchanged.
     */
    public Fragment getSiteFragment(Context context, UploadSiteProvider.UploadSiteFunction site) {
        // start selected fragment
        switch (site) {
            case DAILYMILE:
                setTitle(getText(R.string.parameter_upload_sites_dailymile));
                currentFragment = UploadSiteUserFragment.createInstance(UploadSiteProvider.UploadSiteFunction.DAILYMILE);
                return currentFragment;
            case MAPMYFITNESS_SITE:
                setTitle(getText(R.string.parameter_upload_sites_mapmyfitness));
                currentFragment = UploadSiteUserFragment.createInstance(UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE);
                return currentFragment;
            case TRAININGPEAKS:
                setTitle(getText(R.string.parameter_upload_sites_trainingpeaks));
                currentFragment = UploadSiteUserFragment.createInstance(UploadSiteProvider.UploadSiteFunction.TRAININGPEAKS);
                return currentFragment;
            case RUNKEEPER:
                setTitle(getText(R.string.parameter_upload_sites_runkeeper));
                currentFragment = UploadSiteUserFragment.createInstance(UploadSiteProvider.UploadSiteFunction.RUNKEEPER);
                return currentFragment;
            case STRAVA:
                setTitle(getText(R.string.parameter_upload_sites_strava));
                currentFragment = UploadSiteUserFragment.createInstance(UploadSiteProvider.UploadSiteFunction.STRAVA);
                return currentFragment;
            case ADD_SITE:
                setTitle(getText(R.string.pref_category_title_upload_sites));
                currentFragment = AddSiteFragment.createInstance();
                return currentFragment;
            default:
                return null;
        }
    }

    /**
     * Finishes instead of popping a back stack, so fragments that call
     * getActivity().onBackPressed() close the whole activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
