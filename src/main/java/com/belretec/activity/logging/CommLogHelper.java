/*
 * Builds and launches a send intent carrying the zipped comm logs, addressed to the service email
 * address from FeatureManager.
 */
package com.belretec.activity.logging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.belretec.activity.R;
import com.belretec.activity.config.FeatureManager;

import timber.log.Timber;

public class CommLogHelper {
    private CommLogHelper() {
    }

    public static void emailCommLogs(Context context, String deviceName) {
        Intent emailDataIntent = getEmailCommLogsIntent(context, deviceName);
        if (emailDataIntent != null) {
            context.startActivity(emailDataIntent);
        }
    }

    /**
     * Returns null after showing a toast when no zip is available, or when no installed app can
     * handle the intent.
     */
    public static Intent getEmailCommLogsIntent(Context context, String deviceName) {
        Intent emailDataIntent = null;
        CommLog commLog = CommLog.getInstance(context);
        // Written synchronously, so the current app info is in the log file before it is zipped.
        commLog.logImmediate(new AppInfoLogItem(context));

        Uri fileUri = commLog.getZippedLogFileUri();
        if (fileUri == null) {
            Toast.makeText(context, "Log files not available", Toast.LENGTH_SHORT).show();
        } else {
            emailDataIntent = new Intent(Intent.ACTION_SEND);
            emailDataIntent.setData(Uri.parse("mailto:"));
            emailDataIntent.setType("*/*");
            emailDataIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getServiceEmailAddress()});
            // A null or empty name leaves the subject as a leading space followed by the resource
            // string.
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = "";
            }
            deviceName += (" " + context.getString(R.string.email_subject_comm_logs));
            emailDataIntent.putExtra(Intent.EXTRA_SUBJECT, deviceName);
            Timber.i("zip file uri=" + fileUri);
            emailDataIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // The read grant is added only when logs are not on external storage, letting the
            // receiving app open a URI into app storage.
            if (!commLog.isExternal()) {
                emailDataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Returning null keeps emailCommLogs from calling startActivity with no handler, which
            // would throw ActivityNotFoundException.
            if (emailDataIntent.resolveActivity(context.getPackageManager()) == null) {
                // No email app available?
                emailDataIntent = null;
            }
        }
        return emailDataIntent;
    }

    private static String getServiceEmailAddress() {
        return FeatureManager.getInstance().getServiceEmailAddress();
    }
}
