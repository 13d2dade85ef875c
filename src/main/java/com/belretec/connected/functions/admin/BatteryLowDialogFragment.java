/*
 * Shows an alert that the watch battery needs replacing, with a button to postpone and a button
 * that opens a web address held in a string resource. Both buttons close the fragment after
 * acting, and it takes no arguments, so createInstance only constructs it.
 */
package com.belretec.connected.functions.admin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.belretec.connected.R;

public class BatteryLowDialogFragment extends DialogFragment {
    private static final String LOG_TAG = BatteryLowDialogFragment.class.getSimpleName();

    public static BatteryLowDialogFragment createInstance() {
        return new BatteryLowDialogFragment();
    }

    /*
     Events
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_watch_battery_low)
                .setMessage(R.string.message_watch_battery_needs_replacing)
                .setIcon(R.drawable.ic_battery_alert_black_24dp)
                .setNegativeButton(R.string.label_remind_me_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BatteryLowDialogFragment.this.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_learn_more, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW hands the parsed address to whatever app handles it; the
                        // dialog is dismissed only after the launch call returns.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.watch_repair_url)));
                        getContext().startActivity(intent);
                        BatteryLowDialogFragment.this.dismiss();
                    }
                })
                .create();
    }
}
