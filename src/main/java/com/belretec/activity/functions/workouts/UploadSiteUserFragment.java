/*
 * Shows the account of the user on one upload site, picked by the site value in the fragment
 * arguments. On creation it loads the stored per-site access token and auto-sync maps from
 * preferences. With a token it asks for the user's profile at once. Without one it shows a
 * progress dialog and waits for the hosting activity to pass a token to setAccessToken. Profile,
 * error and disconnect results come back through the response callbacks, which fill the bound
 * layout or leave the screen by pressing back. While the dialog is up, a 10-second timer armed in
 * onResume dismisses it and goes back; onStop and setAccessToken cancel that timer.
 */
package com.belretec.activity.functions.workouts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.belretec.activity.LoadImageUtils;
import com.belretec.activity.R;
import com.belretec.activity.databinding.FragmentUploadSiteUserBinding;
import com.belretec.activity.utilities.UploadSitePreferences;

import java.util.HashMap;

import misavan.UploadSiteProvider;
import misavan.UserDetails;

/**
 * UploadSiteUserFragment: user connected to upload site
 *      <li>displays information about the user</li>
 *      <li>provide parameter options for the connected upload site (e.g. auto sync)</li>
 *      <li>offers the possibility to disconnect from the site</li>
 * This fragment is created from {@link WorkOutActivity}
 */
public class UploadSiteUserFragment extends Fragment implements UploadSiteResponseProvider {

    /**
     * Bundle key under which createInstance stores the site and onCreate reads it back.
     */
    private static final String ARG_SITE_TYPE = "site_type";
    /**
     * Being static, this flag is shared by every instance of the class. showProgressDialog sets
     * it, dismissing a showing dialog clears it, and onResume and onStop read it to decide whether
     * the timeout runs.
     */
    private static boolean progressDialogShown;
    private FragmentUploadSiteUserBinding _binding;
    /**
     * Maps the site's enum name to its access token and is saved under
     * pref_key_upload_site_tokens; onCreate makes sure it is never null afterwards.
     */
    private HashMap<String, String> uploadSiteAccessTokenMap;
    /**
     * Maps the site's enum name to its auto-sync choice and is saved under
     * pref_key_upload_site_auto_Sync; onCreate makes sure it is never null afterwards.
     */
    private HashMap<String, Boolean> uploadSiteAutoSyncMap;
    private UploadSiteProvider.UploadSiteFunction mSiteType;
    private ProgressDialog progressDialog;
    private UserDetails userDetails;
    Handler handler;
    Runnable runnable;
    /**
     * Set while the timeout runnable is posted, so repeated onResume calls do not post it twice.
     */
    boolean isCounting;
    private String USER_FRAGMENT_TAG = UploadSiteUserFragment.class.getName();

    /**
     * Static method to wrap construction of this fragment
     *
     * @param site             UploadSite
     * @return new UploadSiteUserFragment
     */
    public static UploadSiteUserFragment createInstance(UploadSiteProvider.UploadSiteFunction site) {
        UploadSiteUserFragment fragment = new UploadSiteUserFragment();
        Bundle args = new Bundle();
        // Passing the site through the arguments lets the framework restore it when it recreates
        // the fragment.
        args.putSerializable(ARG_SITE_TYPE, site);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance starts with no dialog counted as shown until showProgressDialog sets
        // the flag.
        progressDialogShown = false;
        // Timeout action: it closes the waiting dialog and leaves the screen, and it does nothing
        // if the fragment is no longer attached when it fires.
        runnable = new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null) {
                    dismissProgressDialog(getActivity(), progressDialog);
                    getActivity().onBackPressed();
                }
            }
        };
        // Created without a looper argument, so the timeout runs on the thread that called
        // onCreate.
        handler = new Handler();
        if (getArguments() != null) {
            mSiteType = (UploadSiteProvider.UploadSiteFunction) getArguments().getSerializable(ARG_SITE_TYPE);
        }
        // A missing preference map is replaced by an empty one, so later get and put calls need no
        // null checks.
        uploadSiteAccessTokenMap = UploadSitePreferences.getSiteMap(getActivity(),
                    getString(R.string.pref_key_upload_site_tokens));
        if (uploadSiteAccessTokenMap == null) {
            uploadSiteAccessTokenMap = new HashMap<>();
        }
        uploadSiteAutoSyncMap = UploadSitePreferences.getSiteAutoSyncMap(getActivity(),
                getString(R.string.pref_key_upload_site_auto_Sync));
        if (uploadSiteAutoSyncMap == null) {
            uploadSiteAutoSyncMap = new HashMap<>();
        }
        // A null or empty token means authorization is still pending, so the dialog is shown and
        // the token arrives later through setAccessToken. With a token, the profile request starts
        // at once and is answered in onUserDetails.
        if (TextUtils.isEmpty(uploadSiteAccessTokenMap.get(mSiteType.name()))) {
            progressDialog = showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.please_wait));
            Log.i(USER_FRAGMENT_TAG, "No access token for this site.");
        } else {
            getUserDetails(mSiteType, uploadSiteAccessTokenMap.get(mSiteType.name()));
        }
    }

    /**
     * INVISIBLE hides the content but keeps its layout space.
     */
    private void setVisibilityForView(boolean visible) {
        _binding.container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _binding = FragmentUploadSiteUserBinding.inflate(inflater, container, false);
        // A site with no entry counts as off; the map's Boolean is unboxed only after the null
        // check.
        boolean autoSync = false;
        if (uploadSiteAutoSyncMap != null) {
            autoSync = (uploadSiteAutoSyncMap.get(mSiteType.name()) == null) ? false :
                    uploadSiteAutoSyncMap.get(mSiteType.name());
            _binding.autoSync.setChecked(autoSync);
        } else {
            _binding.autoSync.setChecked(autoSync);
        }
        // Every toggle stores the new value and writes the whole map back to preferences.
        _binding.autoSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean autoSync) {
                uploadSiteAutoSyncMap.put(mSiteType.name(), autoSync);
                UploadSitePreferences.setSiteAutoSyncMap(getActivity(), uploadSiteAutoSyncMap,
                        getString(R.string.pref_key_upload_site_auto_Sync));
            }
        });
        // disconnect user
        _binding.disconnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // userDetails stays null until onUserDetails has received a profile.
                UploadSiteProviderImpl.getInstance().disconnectToSite(getActivity(), mSiteType, uploadSiteAccessTokenMap.get(mSiteType.name()), userDetails);
            }
        });
        // The content stays hidden until onUserDetails gets a profile.
        setVisibilityForView(false);
        return _binding.getRoot();
    }

    /**
     * Called by the activity with a fresh token. While the activity is active, it closes the
     * dialog, cancels the timeout and saves the token. The profile request then runs in either
     * case, with whatever token the map holds for this site.
     */
    public void setAccessToken(String accessToken) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            dismissProgressDialog(getActivity(), progressDialog);
            handler.removeCallbacks(runnable);
            isCounting = false;
            uploadSiteAccessTokenMap.put(mSiteType.name(), accessToken);
            UploadSitePreferences.setSiteMap(getActivity(), uploadSiteAccessTokenMap,
                    getString(R.string.pref_key_upload_site_tokens));
        }
        getUserDetails(mSiteType, uploadSiteAccessTokenMap.get(mSiteType.name()));
    }

    @Override
    public void onError(String error) {
        if (getContext() != null) {
            Toast.makeText(getContext(), "on error : " + error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the message and leaves the screen; does nothing once the activity is gone or
     * finishing.
     */
    public void authDeniedOrError(String errorMsg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onUserDetails(UserDetails userDetails) {
        // A null profile is treated as an authorization failure.
        if (userDetails != null) {
            setVisibilityForView(true);
            this.userDetails = userDetails;
            _binding.setUser(userDetails);
            String url = userDetails.getProfilePicMediumUrl();
            // The profile picture is loaded only when a URL is given.
            if (!TextUtils.isEmpty(url)) {
                LoadImageUtils.loadImage(url, getActivity(), _binding.userImage);
            }
        } else {
            authDeniedOrError("Unable to get user details");
        }
    }

    @Override
    public void onDisconnect(boolean isDisconnected) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // On success the screen is left; on failure the user stays here and can press
            // disconnect again.
            if (isDisconnected) {
                Log.i("UploadSiteUserFragment", "disconnected from site " + isDisconnected);
                getActivity().onBackPressed();
            } else {
                Toast.makeText(getActivity(), "Unable to disconnect from site. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The fragment passes itself as the response provider, so its callbacks receive the result.
     */
    public void getUserDetails(UploadSiteProvider.UploadSiteFunction uploadSiteFunction, String token) {
        UploadSiteProviderImpl.getInstance().getUserProfile(getActivity(), uploadSiteFunction, token, this);
    }

    /**
     * show Progress dialog
     *
     * @param context current context
     * @param message message
     * @return progress dialog
     */
    private static ProgressDialog showProgressDialog(@NonNull Context context, @NonNull String message) {
        ProgressDialog progressDialog = null;
        // The context is cast to Activity. When it is finishing, null is returned and the flag
        // stays false, so no timeout is armed.
        if (context != null && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.show();
            progressDialogShown = true;
        }
        return progressDialog;
    }

    /**
     * dismiss and existing progress dialog
     *
     * @param context current context
     * @param dialog  dialog to dismiss
     */
    private static void dismissProgressDialog(@NonNull Context context, ProgressDialog dialog) {
        // Only a dialog that is still showing clears the shared flag.
        if (context != null && !((Activity) context).isFinishing() && dialog != null) {
            if (dialog.isShowing()) {
                progressDialogShown = false;
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        // Posts the 10000 ms timeout only while a dialog is up and no timeout is pending.
        if (progressDialogShown && !isCounting) {
            handler.postDelayed(runnable, 10000);
            isCounting = true;
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Leaving the screen cancels the timeout, and the next onResume starts a full 10 seconds
        // again.
        if (progressDialogShown && isCounting) {
            isCounting = false;
            handler.removeCallbacks(runnable);
        }
        super.onStop();
    }
}
