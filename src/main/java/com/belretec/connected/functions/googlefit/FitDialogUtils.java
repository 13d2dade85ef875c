/*
 * Builds and displays the dialog telling the user a Google Fit connection could not be
 * established, routing its two buttons to a ConnectionCannotEstablishCallback. Creation and
 * display are separate steps, so a caller can keep one dialog instance and show it again; showing
 * also restyles it, which only works once its views exist.
 */
package com.belretec.connected.functions.googlefit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.connected.R;

public class FitDialogUtils {
    public interface ConnectionCannotEstablishCallback {
        void onRemindMeLater();

        void onRetry();
    }

    /**
     * show() must come first, because alignDialogTitleAndMessage looks up the message view and
     * buttons, which are not available before the dialog is shown.
     */
    public static void showConnectionCannotEstablishedDialog(AlertDialog alertDialog) {
        alertDialog.show();
        alignDialogTitleAndMessage(alertDialog);
    }

    public static AlertDialog createConnectionCannotEstablishedDialog(Context context,
                                                                      final ConnectionCannotEstablishCallback callback) {
        // Non-cancelable, so back presses and outside taps cannot close it; the only exits are the
        // negative button for remind-me-later and the positive button for retry.
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(Html.fromHtml(context.getString(R.string.gf_dialog_title_enable)))
                .setMessage(R.string.gf_dialog_message_establish_connection)
                .setIcon(R.drawable.ic_google_fit)
                .setNegativeButton(R.string.gf_dialog_button_remind_me_later,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callback.onRemindMeLater();
                            }
                        })
                .setPositiveButton(R.string.gf_dialog_button_try_again,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callback.onRetry();
                            }
                        })
                .create();
    }

    public static void alignDialogTitleAndMessage(final AlertDialog dialog) {
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        // Null when the dialog has no message view, for example before show(); then no styling is
        // applied at all, buttons included.
        if (messageText != null) {
            messageText.setTextColor(messageText.getContext().getResources().getColor(android.R.color.tab_indicator_text));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
            // Converts 40 dp to pixels for the current screen, e.g. 80 px at density 2.0, and adds
            // it to the message's existing left margin, so calling this twice on one dialog
            // indents by 80 dp in total.
            float leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    messageText.getContext().getResources().getDisplayMetrics());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageText.getLayoutParams();
            layoutParams.leftMargin += (int) leftMargin;
        }
    }
}
