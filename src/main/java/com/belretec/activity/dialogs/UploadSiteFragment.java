/*
 * Presents a dialog listing workout upload sites; when the user picks one, it dismisses itself and
 * starts a manual upload of the given workouts to that site. createFragment packs the workouts
 * into the arguments and keeps the two optional callbacks as plain fields. onCreateView loads the
 * site-to-token map from preferences and gives the UploadSiteProviderImpl instance the activity's
 * database when the activity can supply one. It then shows only the sites with a non-empty token.
 * Each ClickHandler method looks up its site's token in the same map and passes it, with the
 * workouts and the upload callback, to the provider.
 */
package com.belretec.activity.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDatabaseProvider;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.databinding.FragmentUploadSiteBinding;
import com.belretec.activity.functions.workouts.DialogResponseProvider;
import com.belretec.activity.functions.workouts.UploadSiteClickHandler;
import com.belretec.activity.functions.workouts.UploadSiteProviderImpl;
import com.belretec.activity.functions.workouts.WorkoutUploadResponseProvider;
import com.belretec.activity.utilities.UploadSitePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import misavan.UploadSiteProvider;

public class UploadSiteFragment extends DialogFragment {
   private static final String ARG_WORKOUTS = "workouts";
   private FragmentUploadSiteBinding _binding;
   /**
    * Maps an UploadSiteFunction constant name to its stored access token; filled in onCreateView
    * and read by setVisibilityForSites and ClickHandler.
    */
   private HashMap<String, String> uploadSiteAccessTokenMap;
   private UploadSiteProviderImpl uploadSiteProviderImpl;
   private DialogResponseProvider responseProvider;
   private WorkoutUploadResponseProvider workoutUploadResponseProvider;
   private List<Workout> mWorkouts;

   /**
    * The framework re-creates fragments through this public no-argument constructor, so it must
    * stay.
    */
   public UploadSiteFragment() {
   }

   /**
    * Either provider may be null; non-null providers are stored on the fragment.
    */
   public static UploadSiteFragment createFragment(ArrayList<Workout> workouts,
                                           DialogResponseProvider dialogResponseProvider,
                                           WorkoutUploadResponseProvider uploadResponseProvider) {
      UploadSiteFragment fragment = new UploadSiteFragment();
      // The providers live only in fields, not in the bundle, so a fragment re-created by the
      // system has both set to null.
      if(dialogResponseProvider != null) {
         fragment.responseProvider = dialogResponseProvider;
      }

      if(uploadResponseProvider != null) {
         fragment.workoutUploadResponseProvider = uploadResponseProvider;
      }
      Bundle args = new Bundle();
      // Stored as Serializable, which needs Workout to be serializable whenever the bundle is
      // saved.
      args.putSerializable(ARG_WORKOUTS, workouts);
      fragment.setArguments(args);

      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      uploadSiteProviderImpl = UploadSiteProviderImpl.getInstance();

      // Read again each time the view is created, so tokens saved since the dialog was last shown
      // are picked up.
      uploadSiteAccessTokenMap = UploadSitePreferences.getSiteMap(getActivity(), getString(R.string.pref_key_upload_site_tokens));
      // The provider is given a database only when the hosting activity implements
      // ActivityDatabaseProvider; otherwise this step is skipped.
      if(getActivity() instanceof ActivityDatabaseProvider) {
         // tell the UploadSiteProviderImpl about the db
         uploadSiteProviderImpl.initializeDatabase( ((ActivityDatabaseProvider)getActivity()).getActivityDatabase());
      }

      _binding = FragmentUploadSiteBinding.inflate(inflater, container, false);
      _binding.setHandler(new ClickHandler());

      // Must follow the inflate because it changes the visibility of views in _binding; sites
      // without a token keep the layout's own visibility.
      setVisibilityForSites();

      if (getArguments() != null) {
         // Unchecked cast back to the list that createFragment stored; mWorkouts stays null when
         // there are no arguments.
         mWorkouts = (List<Workout>) getArguments().getSerializable(ARG_WORKOUTS);
      }
      _binding.cancel.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            // Cancel goes through dismissDailog so the dialog callback is told about it, just as
            // it is for a site choice.
            dismissDailog();
         }
      });

      return _binding.getRoot();
   }

   /* Show the sites that have a stored access token. */
   private void setVisibilityForSites() {
      if(uploadSiteAccessTokenMap != null) {
         Set<String> keys = uploadSiteAccessTokenMap.keySet();
         for (String key : keys) {
            String value = uploadSiteAccessTokenMap.get(key);
            // Null or empty tokens change nothing; a non-empty token makes the matching site
            // visible, and keys matching none of the five names are ignored.
            if(!TextUtils.isEmpty(value)) {
               if(UploadSiteProvider.UploadSiteFunction.RUNKEEPER.name().equals(key)) {
                  _binding.runkeeper.setVisibility(View.VISIBLE);
               }
               if(UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE.name().equals(key)) {
                  _binding.mapmyfitness.setVisibility(View.VISIBLE);
               }
               if(UploadSiteProvider.UploadSiteFunction.DAILYMILE.name().equals(key)) {
                  _binding.dailymile.setVisibility(View.VISIBLE);
               }
               if(UploadSiteProvider.UploadSiteFunction.STRAVA.name().equals(key)) {
                  _binding.strava.setVisibility(View.VISIBLE);
               }
               if(UploadSiteProvider.UploadSiteFunction.TRAININGPEAKS.name().equals(key)) {
                  _binding.trainingpeaks.setVisibility(View.VISIBLE);
               }
            }
         }
      }
   }

   /**
    * Notifies the optional dialog callback before dismissing, so it runs for Cancel and for every
    * site choice alike.
    */
   private void dismissDailog() {
      if(responseProvider != null) {
         responseProvider.onDismiss();
      }
      dismiss();
   }

   private class ClickHandler implements UploadSiteClickHandler {
      @Override
      public void onMapMyFitnessClicked(View view) {
         dismissDailog();
         // The token comes from the same map that decided whether this button is visible, and the
         // upload callback may be null.
         uploadSiteProviderImpl.performManualUpload(getActivity(),
               UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE,
               mWorkouts,
               uploadSiteAccessTokenMap.get(UploadSiteProvider.UploadSiteFunction.MAPMYFITNESS_SITE.name()),
               workoutUploadResponseProvider);
      }

      @Override
      public void onRunKeeperClicked(View view) {
         // Same sequence as onMapMyFitnessClicked, with the RUNKEEPER constant for both the site
         // and the token lookup.
         dismissDailog();
         uploadSiteProviderImpl.performManualUpload(getActivity(),
               UploadSiteProvider.UploadSiteFunction.RUNKEEPER,
               mWorkouts,
               uploadSiteAccessTokenMap.get(UploadSiteProvider.UploadSiteFunction.RUNKEEPER.name()),
               workoutUploadResponseProvider);
      }

      @Override
      public void onTrainingPeaksClicked(View view) {
         // Same sequence, with TRAININGPEAKS as site and token key.
         dismissDailog();
         uploadSiteProviderImpl.performManualUpload(getActivity(),
               UploadSiteProvider.UploadSiteFunction.TRAININGPEAKS,
               mWorkouts,
               uploadSiteAccessTokenMap.get(UploadSiteProvider.UploadSiteFunction.TRAININGPEAKS.name()),
               workoutUploadResponseProvider);
      }

      @Override
      public void onDailyMileClicked(View view) {
         // Same sequence, with DAILYMILE as site and token key.
         dismissDailog();
         uploadSiteProviderImpl.performManualUpload(getActivity(),
               UploadSiteProvider.UploadSiteFunction.DAILYMILE,
               mWorkouts,
               uploadSiteAccessTokenMap.get(UploadSiteProvider.UploadSiteFunction.DAILYMILE.name()),
               workoutUploadResponseProvider);
      }

      @Override
      public void onStravaClicked(View view) {
         // Same sequence, with STRAVA as site and token key.
         dismissDailog();
         uploadSiteProviderImpl.performManualUpload(getActivity(),
               UploadSiteProvider.UploadSiteFunction.STRAVA,
               mWorkouts,
               uploadSiteAccessTokenMap.get(UploadSiteProvider.UploadSiteFunction.STRAVA.name()),
               workoutUploadResponseProvider);
      }
   }
}
