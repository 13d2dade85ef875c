/*
 * Probes network reachability by fetching a configured URL on a background thread and reports the
 * outcome through ConnectionCheckingCallback on the UI thread. Unless the action type is
 * TYPE_BEFORE_GET_APP, a non-cancelable progress dialog stays up for the whole check, and its
 * neutral button lets the user abandon it, which also detaches the listeners on the application's
 * GoogleApiHelper. Success means only that the request and a full read of the response body raised
 * no exception; the body itself is discarded. The mIsClickedSetupLater flag is shared between the
 * dialog button and the delayed result delivery so that only one of the two callback paths reaches
 * the caller.
 */
package com.belretec.connected.functions.googlefit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belretec.connected.R;
import com.belretec.connected.TimexActivityApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionCheckingAsyncTask extends AsyncTask<Void, Void, Boolean> {
    public interface ConnectionCheckingCallback {
        void onPostExecuteAction(final boolean isSuccess);
        void onClickSetupLater();
    }

    public static final String TYPE_BEFORE_GET_APP = ".typeBeforeGetApp";
    public static final String TYPE_BEFORE_DIALOG = ".typeBeforeDialog";
    public static final int REQUEST_CODE_GET_APP = 245;

    private static final String REQUEST_METHOD = "GET";
    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 3000;

    /**
     * Overwritten by the constructor, which must receive a non-null value because onPreExecute
     * calls equalsIgnoreCase on it.
     */
    private String mActionType = TYPE_BEFORE_DIALOG;
    private Context mContext;
    private ProgressDialog mWaitingAlertDialog;
    private ConnectionCheckingCallback mCallback;
    /**
     * Set by the neutral button; once true, a pending delayed result in onPostExecute is dropped,
     * so the callback only hears onClickSetupLater.
     */
    private boolean mIsClickedSetupLater;

    public ConnectionCheckingAsyncTask(Context context, final String actionType,
                                       final ConnectionCheckingCallback callback) {
        mContext = context;
        mActionType = actionType;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The comparison is case-insensitive; any other value, including TYPE_BEFORE_DIALOG, shows
        // the dialog and leaves mWaitingAlertDialog non-null, which later selects the delayed
        // delivery path.
        if (!mActionType.equalsIgnoreCase(TYPE_BEFORE_GET_APP)) {
            mWaitingAlertDialog = new ProgressDialog(mContext);
            mWaitingAlertDialog.setIcon(R.drawable.ic_google_fit);
            mWaitingAlertDialog.setCancelable(false);
            mWaitingAlertDialog.setTitle(Html.fromHtml(mContext.getString(R.string.gf_dialog_title_enable)));
            mWaitingAlertDialog.setMessage(mContext.getString(R.string.gf_dialog_message_wait));
            mWaitingAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    mContext.getString(R.string.gf_dialog_button_setup),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            TimexActivityApplication.getGoogleApiHelper().setOnConnectedListener(null);
                            TimexActivityApplication.getGoogleApiHelper().setOnConnectedFailedListener(null);
                            // cancel(true) may interrupt the blocking network read; if
                            // cancellation lands before completion, AsyncTask calls onCancelled
                            // instead of onPostExecute.
                            ConnectionCheckingAsyncTask.this.cancel(true);
                            mIsClickedSetupLater = true;
                            mCallback.onClickSetupLater();
                        }
                    });
            mWaitingAlertDialog.show();
            // getButton only returns the view once show() has built the dialog layout, so the
            // width change must follow show(); MATCH_PARENT makes the single neutral button span
            // the dialog.
            Button neutral = mWaitingAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            LinearLayout.LayoutParams neutralBtnLL = (LinearLayout.LayoutParams) neutral.getLayoutParams();
            neutralBtnLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
            neutral.setLayoutParams(neutralBtnLL);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = true;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // Connecting may wait up to 15 s and each read up to 3 s; a timeout throws and is
            // reported as failure.
            URL myUrl = new URL(mContext.getString(R.string.gf_connection_url));
            connection = (HttpURLConnection) myUrl.openConnection();
            connection.setRequestMethod(REQUEST_METHOD);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.connect();

            // getInputStream throws IOException for HTTP error statuses, so a 4xx or 5xx answer
            // counts as failure just like an unreachable host.
            InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
            reader = new BufferedReader(streamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String inputString;
            // The content is read to the end but never used; reading it means a stalled response
            // fails through the read timeout.
            while ((inputString = reader.readLine()) != null) {
                stringBuilder.append(inputString);
            }
            reader.close();
            streamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            // Runs on both paths; closing an already closed reader is harmless, and any
            // IOException here is ignored so it cannot change the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(final Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if (mWaitingAlertDialog != null) {
            // Keeps the dialog visible for a further 1500 ms before dismissing it; if the user
            // pressed the neutral button meanwhile, neither dismiss nor onPostExecuteAction
            // happens.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (!mIsClickedSetupLater) {
                                mWaitingAlertDialog.dismiss();
                                mCallback.onPostExecuteAction(isSuccess);
                            }
                        }
                    },
                    1500);
        } else {
            // No dialog was shown for TYPE_BEFORE_GET_APP, so the result goes straight to the
            // callback.
            mCallback.onPostExecuteAction(isSuccess);
        }
    }
}
