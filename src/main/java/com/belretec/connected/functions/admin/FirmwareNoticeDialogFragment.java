/*
 * Shows a notice that new firmware is available for a watch whose WatchInfo is passed as a
 * parcelable fragment argument. createInstance writes the argument and onCreateDialog reads it
 * back under the same key. When it is present, the positive button opens the admin screen set to
 * the firmware-update function. When it is absent, only the postpone button is offered. Taps
 * outside the dialog do not close it.
 */
package com.belretec.connected.functions.admin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.connected.R;

public class FirmwareNoticeDialogFragment extends DialogFragment {
    private static final String LOG_TAG = FirmwareNoticeDialogFragment.class.getSimpleName();

    public static FirmwareNoticeDialogFragment createInstance(WatchInfo watchInfo) {
        Bundle args = new Bundle();
        // The key must match the one read in onCreateDialog; arguments stored in the Bundle
        // survive fragment re-creation, which constructor parameters would not.
        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_INFO", watchInfo);

        FirmwareNoticeDialogFragment fragment = new FirmwareNoticeDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final WatchInfo watchInfo = getArguments().getParcelable("com.belretec.activity.FragmentArgs.WATCH_INFO");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_firmware_available)
                .setMessage(R.string.message_firmware_update_needed)
                .setIcon(R.drawable.ic_information_24dp)
                .setNegativeButton(R.string.button_label_update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FirmwareNoticeDialogFragment.this.dismiss();
                    }
                });

        // With a null WatchInfo, for example after createInstance(null), no positive button is
        // added, so the user can only postpone and no update screen is started without a watch to
        // pass along.
        if (watchInfo != null) {
            builder.setPositiveButton(R.string.button_label_update_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getContext().startActivity(AdminActivity.createStartIntent(
                            getContext(),
                            watchInfo,
                            WatchModelProvider.AdminFunction.FIRMWARE_UPDATE,
                            null));

                    FirmwareNoticeDialogFragment.this.dismiss();
                }
            });
        }

        Dialog dialog = builder.create();
        // Only outside touches are blocked; the dialog stays cancelable otherwise, so the back key
        // can still close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
