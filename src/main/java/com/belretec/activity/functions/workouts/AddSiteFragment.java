/*
 * Lets the user link a workout upload site. onCreate loads the saved site-to-token map once, and
 * onCreateView shows a button only for each site that has no token yet. A click on a button goes
 * to the inner Handler. Handler records the site, starts that site's authentication and asks
 * WorkOutActivity for the site's fragment to put in the main frame. Database callbacks and back
 * presses are not handled here.
 */
package com.belretec.activity.functions.workouts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milaro.oauth2.dialymile.DailyMileMisaVan;
import com.milaro.oauth2.mapmyfitness.MapMyFitnessMisaVan;
import com.milaro.oauth2.runkeeper.RunKeeperMisaVan;
import com.milaro.oauth2.strava.StravaWorkoutsProvider;
import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.databinding.FragmentAddSiteBinding;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.utilities.UploadSitePreferences;

import java.util.HashMap;

import timber.log.Timber;

import misavan.UploadSiteProvider;

public class AddSiteFragment extends Fragment implements ActivityDatabaseConsumer, BackHandler {
    private FragmentAddSiteBinding _binding;
    /**
     * Each click handler sets this to the site the user picked last.
     */
    private UploadSiteProvider.UploadSiteFunction uploadSiteType;
    /**
     * Maps an UploadSiteFunction name to its stored access token; a missing or empty value means
     * the site is not linked.
     */
    private HashMap<String, String> uploadSiteAccessTokenMap;

    public AddSiteFragment() {
    }

    public static AddSiteFragment createInstance() {
        return new AddSiteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so the map exists before onCreateView reads it.
        initializeUploadSiteAccessTokenMap();
    }

    private void initializeUploadSiteAccessTokenMap() {
            uploadSiteAccessTokenMap = UploadSitePreferences.getSiteMap(getActivity(),
                    getString(R.string.pref_key_upload_site_tokens));
            // A null map from preferences becomes an empty one, so lookups in onCreateView do not
            // throw and every supported site's button is shown.
            if (uploadSiteAccessTokenMap == null)
                uploadSiteAccessTokenMap = new HashMap<String, String>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        _binding = FragmentAddSiteBinding.inflate(inflater, container, false);
        // The layout's click bindings call into this Handler instance.
        _binding.setHandler(new Handler());

        // A button is visible only when its site's token is null or empty; for example, a stored
        // STRAVA token hides the Strava button while the others stay visible.
        _binding.mapmyfitness.setVisibility((TextUtils.isEmpty(uploadSiteAccessTokenMap.get(UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE.name()))) ? View.VISIBLE : View.GONE);
        _binding.runkeeper.setVisibility((TextUtils.isEmpty(uploadSiteAccessTokenMap.get(UploadSiteProvider.UploadSiteFunction.RUNKEEPER.name()))) ? View.VISIBLE : View.GONE);
        // TrainingPeaks stays hidden whether or not a token exists.
        _binding.trainingpeaks.setVisibility(View.GONE);
        _binding.dailymile.setVisibility((TextUtils.isEmpty(uploadSiteAccessTokenMap.get(UploadSiteProvider.UploadSiteFunction.DAILYMILE.name()))) ? View.VISIBLE : View.GONE);
        _binding.strava.setVisibility((TextUtils.isEmpty(uploadSiteAccessTokenMap.get(UploadSiteProvider.UploadSiteFunction.STRAVA.name()))) ? View.VISIBLE : View.GONE);

        return _binding.getRoot();
    }

    /**
     * The three database callbacks do nothing; this screen does not use database events.
     */
    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview dataOverview) {

    }

    @Override
    public void onActivityDatabaseConnectionFailed(String errorMessage, int errorCode) {

    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview dataOverview, Class<?>[] changeSpecs) {

    }

    /**
     * Each click follows the same steps: store the chosen site, start its authentication with the
     * host activity, then swap in its site fragment.
     */
    private class Handler implements UploadSiteClickHandler {

        @Override
        public void onMapMyFitnessClicked(final View view) {
            uploadSiteType = UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE;

            //Login through MapMyFitness Provider
            MapMyFitnessMisaVan.authenticateToMapMyFitness(getActivity());
            addFragment(UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE);

        }

        @Override
        public void onRunKeeperClicked(final View view) {
            uploadSiteType = UploadSiteProvider.UploadSiteFunction.RUNKEEPER;
            //Login through RunKeeper Provider
            RunKeeperMisaVan.authenticateToRunKeeper(getActivity());
            addFragment(UploadSiteProvider.UploadSiteFunction.RUNKEEPER);

        }

        /**
         * No action on this click; its button is always hidden in onCreateView.
         */
        @Override
        public void onTrainingPeaksClicked(View view) {
        }

        @Override
        public void onDailyMileClicked(final View view) {
            uploadSiteType = UploadSiteProvider.UploadSiteFunction.DAILYMILE;
            //Login through Daily Mile Provider
              DailyMileMisaVan.authenticateToDialyMile(getActivity());
            addFragment(UploadSiteProvider.UploadSiteFunction.DAILYMILE);

        }

        @Override
        public void onStravaClicked(final View view) {
            uploadSiteType = UploadSiteProvider.UploadSiteFunction.STRAVA;
            //Login through Strava Provider
               StravaWorkoutsProvider.authenticateToStrava(getActivity());
            addFragment(UploadSiteProvider.UploadSiteFunction.STRAVA);

        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false so the host handles the back press itself.
        return false;
    }

    /**
     * Only a WorkOutActivity host can supply the fragment; with any other host, or a null result,
     * nothing is replaced and an error is logged.
     */
    private void addFragment(UploadSiteProvider.UploadSiteFunction uploadSiteFunction){
        Fragment siteFragment = null;
        Activity activity = getActivity();
        if(activity instanceof WorkOutActivity){
            siteFragment = ((WorkOutActivity)activity).getSiteFragment(getActivity(), uploadSiteFunction);
        }

        if( siteFragment != null)
        {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Replaces the main contents under the tag SITE_FRAGMENT without adding to the back
            // stack, so Back does not return to this list.
            ft.replace( R.id.main_contents_frame, siteFragment, "SITE_FRAGMENT").commit();
        }
        else
        {
            Timber.e( "no fragment specified");
        }

    }
}
