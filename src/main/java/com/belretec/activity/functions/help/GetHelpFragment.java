package com.belretec.activity.functions.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseProvider;
import com.belretec.activity.data.objects.ConnectionStats;
import com.belretec.activity.databinding.FragmentGetHelpBinding;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.dialogs.ButtonClickHandler;
import com.belretec.activity.logging.CommLog;
import com.belretec.activity.logging.CommLogHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Fragment that shows help hints and lets the user email the comm logs.
 */
public class GetHelpFragment extends Fragment implements BackHandler {
    // Request codes
    private static final int REQUEST_EMAIL_COMM_LOGS = 34;

    // Views
    private FragmentGetHelpBinding _binding;

    /**
     * Fills the list from resources and binds the button handler before returning the root view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentGetHelpBinding.inflate(inflater, container, false);
        _binding.setHandler(new Handler());
        _binding.helpRecyclerView.setData(loadHints());

        return (_binding.getRoot());
    }

    /* Implementation of BackHandler interface */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Pairs titles with details by index, numbering them from 1. Extra entries in the longer array
     * are dropped: 5 titles and 4 details give hints 1 to 4.
     */
    private List<Hint> loadHints() {
        List<Hint> ret = new ArrayList<>();

        CharSequence[] titles = getResources().getTextArray(R.array.help_hints_titles);
        CharSequence[] details = getResources().getTextArray(R.array.help_hints_details);

        for (int i = 0; i < Math.min(titles.length, details.length); ++i) {
            ret.add(new Hint(i + 1, titles[i], details[i]));
        }

        return (ret);
    }

    // Starts an activity so the user can choose what app to send the comm log with.
    private void emailCommLogs() {
        // Both the success and failure paths of the stats computation still open the email
        // chooser, so a stats error never blocks sending logs.
        Timber.i("Email Comm Logs");

        // If we have an activity db, compute the connection stats and log them before emailing
        ActivityDatabase db = null;
        // Stats are only computed when the host activity provides a database; a null database from
        // the provider also skips straight to emailing.
        if (getActivity() instanceof ActivityDatabaseProvider) {
            db = ((ActivityDatabaseProvider) getActivity()).getActivityDatabase();
        }

        if (db != null) {
            ConnectionStats.computeConnectionStats(db, new ConnectionStats.ComputeConnectionStatsCallback() {
                @Override
                public void onSuccess(ConnectionStats stats) {
                    // The stats can arrive after the fragment is detached. In that case nothing
                    // is logged or emailed.
                    if (isAdded()) {
                        // Stats are written to the comm log before the email intent is built.
                        CommLog.getInstance(getContext()).logImmediate(stats);
                        startEmailActivity();
                    }
                }

                @Override
                public void onFailure(String msg, int code) {
                    Timber.e("Error computing comm logs, msg=%s, code=%d", msg, code);
                    startEmailActivity();
                }
            });

        } else {
            // Go ahead and start the activity
            startEmailActivity();
        }
    }

    private void startEmailActivity() {
        Intent intent = CommLogHelper.getEmailCommLogsIntent(getContext(), "");
        // A null intent means nothing is launched, and the button stays enabled.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_EMAIL_COMM_LOGS);
        }
    }

    /**
     * Any return from the email request disables the button, whatever the result code. Other
     * request codes go to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EMAIL_COMM_LOGS) {
            Timber.i("email send returned, result=%d", resultCode);

            // Assume it was sent, even though we can't tell for sure
            if (_binding.sendLogs != null) {
                _binding.sendLogs.setText(R.string.button_label_logs_sent);
                _binding.sendLogs.setEnabled(false);
                _binding.sendLogs.setTextColor(ContextCompat.getColor(getContext(), R.color.link_disabled_color));
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Button callbacks for the layout. Cancel goes through the activity's back handling, OK does
     * nothing, and the function button emails the logs.
     */
    private class Handler implements ButtonClickHandler {
        /* Implementation of ButtonClickHandler */
        @Override
        public void onCancelClicked(View view) {
            getActivity().onBackPressed();
        }

        @Override
        public void onOkClicked(View view) {
        }

        @Override
        public void onFunctionClicked(View view) {
            emailCommLogs();
        }
    }
}
