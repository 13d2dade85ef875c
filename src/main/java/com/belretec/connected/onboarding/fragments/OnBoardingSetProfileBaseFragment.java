/*
 * Loads the stored user activity profile into a subclass's input view and writes the subclass's
 * edits back when the fragment stops. When the view is created, or when a database arrives after
 * the view exists, the profile is read asynchronously and passed to setProfile. A default instance
 * is used when nothing is stored. Subclasses call setDirty as the user edits. onStop then seeds a
 * builder from the loaded profile, lets getProfileUpdate apply the edits, stamps the update time
 * and puts the result. The _changed flag is shared state: it blocks reloads that would overwrite
 * pending edits and is cleared on create, on view-state restore and after each save attempt.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.dialogs.SimpleMessageDialogFragment;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.connected.onboarding.R;

/**
 * Base class for user profile attributes entry
 */
public abstract class OnBoardingSetProfileBaseFragment extends OnBoardingBaseFragment
{
    private static final String LOG_TAG = OnBoardingSetProfileBaseFragment.class.getSimpleName();
    /**
     * Profile from the last completed load. onStop builds its update from it, so nothing is
     * written until a load has completed.
     */
    private UserActivityProfile _userProfile;
    /**
     * True once the user has edited a value since the last load or save. While set,
     * startDatabaseLoad does nothing.
     */
    private boolean _changed = false;
    private CharSequence _fragmentTitle;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _changed = false;
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        _changed = false;
        super.onViewStateRestored(savedInstanceState);
    }


    /**
     * Subclasses call this on each user edit. It makes onStop write the profile and keeps further
     * database loads from replacing the edited values.
     */
    protected void setDirty()
    {
        _changed = true;
    }


    /**
     * Subclasses set this in onCreateView from a string resource.
     */
    public void setFragmentTitle(CharSequence fragmentTitle)
    {
        _fragmentTitle = fragmentTitle;
    }


    @Keep
    public CharSequence getFragmentTitle()
    {
        return _fragmentTitle;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The database may not be connected yet. In that case onDatabaseAvailable starts the load
        // when it arrives.
        if (getActivityDatabase() != null)
        {
            startDatabaseLoad(getActivityDatabase());
        }
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }


    @Override
    protected void onDatabaseAvailable(ActivityDatabase activityDatabase)
    {
        // Loading only after the view exists matters because subclass setProfile implementations
        // write into their view bindings.
        if (isViewCreated())
        {
            this.startDatabaseLoad(activityDatabase);
        }
    }


    private void startDatabaseLoad(final ActivityDatabase database)
    {
        Log.i(LOG_TAG, "startDatabaseLoad, changed=" + _changed + " frag=" + this.getTag());
        // Skipping the read while edits are pending stops the asynchronous result from overwriting
        // what the user just entered.
        if (!_changed)
        {
            Log.i(LOG_TAG, "loading frag=" + this.getTag());
            database.getDataObject(UserActivityProfile.class,
                                   new ActivityDatabase.TypedDataObjectCallback<UserActivityProfile>()
            {
                @Override
                public void onCompleted(UserActivityProfile profile)
                {
                    Log.i(LOG_TAG, "Profile read: " + profile + " frag=" + OnBoardingSetProfileBaseFragment.this.getTag());

                    // A missing profile becomes a default instance, so setProfile always gets a
                    // non-null profile and onStop has a base to build on.
                    @Nullable
                    UserActivityProfile userProfile = (profile != null) ? profile : UserActivityProfile
                        .createDefaultInstance();
                    _userProfile = userProfile;
                    setProfile(userProfile);
                }


                @Override
                public void onFailure(String descr, int errorCode)
                {
                    // On failure _userProfile keeps its previous value, which is null if no load
                    // ever completed, and in that case onStop writes nothing.
                    Log.e(LOG_TAG, "Error reading profile from DB: " + descr);
                }
            });
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // Hide the keyboard
        final View view = getActivity().getCurrentFocus();
        // The keyboard is closed through the focused view's window token. With no focused view
        // there is nothing to hide.
        if (view != null)
        {
            final InputMethodManager imm = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void onStop()
    {
        super.onStop();

        // Propagate profile changes to the database
        if (_changed && getActivityDatabase() != null && _userProfile != null)
        {
            // The builder starts from the last loaded profile, and getProfileUpdate sets only this
            // screen's fields on it.
            UserActivityProfile.Builder profileBuilder = new UserActivityProfile.Builder(_userProfile);

            // False means the subclass has no value to store, for example a height still at 0, and
            // then no write is made.
            if (getProfileUpdate(profileBuilder))
            {
                // Set the time last updated
                profileBuilder.setTimeLastUpdated(CanonicalTime.createFromNow());

                // Build the user profile to save in the database
                UserActivityProfile profile = profileBuilder.build();

                // Update Database
                getActivityDatabase().putDataObject(profile, true, new ActivityDatabase.DataObjectCallback()
                {
                    @Override
                    public void onCompleted(final ActivityDataObject result)
                    {
                        Log.i(LOG_TAG, "profile written, frag=" + OnBoardingSetProfileBaseFragment.this.getTag());
                    }


                    @Override
                    public void onFailure(final String errorDescription)
                    {
                        Log.e(LOG_TAG, "Failed to save profile: " + errorDescription);
                    }
                });
            }
            // The flag is cleared whether or not a write was issued, and before the write
            // completes, so a later view creation reloads from the database.
            _changed = false;
            Log.i(LOG_TAG, "--- profile write started, changed=" + _changed + " frag=" + getTag());
        }
    }


    @SuppressWarnings("unused")
    public void onInfoClicked(View view)
    {
        final SimpleMessageDialogFragment dialogFragment = SimpleMessageDialogFragment
            .createFragment(getString(R.string.on_boarding_why_info_needed),
                            getString(R.string.message_user_info_disclaimer));
        dialogFragment.show(getChildFragmentManager(), "USER_INFO_DISCLAIMER");
    }


    /**
     * Make the necessary updates to a user profile from a profile builder.
     * @param profileBuilder An empty or current profile
     * @return Returns 'true' if any changes were made.
     */
    protected abstract boolean getProfileUpdate(UserActivityProfile.Builder profileBuilder);

    /**
     * Called from the database callback with the loaded or default profile, never null.
     * Implementations fill their input views from it.
     */
    protected abstract void setProfile(UserActivityProfile userProfile);
}
