/*
 * Dialog telling the user that the watch battery is too low. "Go back" and cancelling both restart
 * the app through its launch intent. "Learn more" opens the repair URL from the string resources
 * with ACTION_VIEW and then finishes the current activity.
 */
package com.belretec.connected.onboarding.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.belretec.connected.onboarding.R;

/**
 * Dialog informing that the battery of the watch is too low and requesting to replace the battery.
 */
public class OnBoardingBatteryLowDialogFragment extends DialogFragment {
    private static final String LOG_TAG = OnBoardingBatteryLowDialogFragment.class.getSimpleName();

    private Bundle _savedInstanceState;

    /**
     * Needs no arguments; every instance shows the same fixed texts.
     */
    public static OnBoardingBatteryLowDialogFragment createInstance() {
        return new OnBoardingBatteryLowDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_watch_battery_low)
                .setMessage(R.string.error_battery_replacement)
                .setIcon(com.belretec.activity.R.drawable.ic_error_red_24dp)
                .setNegativeButton(R.string.label_go_back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        restartApp();
                    }
                })
                .setPositiveButton(R.string.label_learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Whichever installed app handles ACTION_VIEW for this URI opens it.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.watch_repair_url)));
                        getContext().startActivity(i);
                        // The fragment may already be detached, so the activity is null-checked
                        // before it is finished.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }).create();
    }

    private void restartApp() {
        // restart the app through its launch intent
        Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
        // The launch activity starts before this activity finishes, so the app reopens at its
        // entry screen.
        getContext().startActivity(launchIntent);
        getActivity().finish();
    }

    /**
     * Cancelling with back or an outside tap must not leave the user on a dialog that has no
     * result.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // same actions as "go back button"
        restartApp();
    }
}
