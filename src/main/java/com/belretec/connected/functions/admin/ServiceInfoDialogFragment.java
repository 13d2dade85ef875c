/*
 * Shows service details for the current watch: its WatchInfo plus the first reset and calibration
 * records returned. It also offers to email diagnostic files. The database connection and view
 * creation may happen in either order. Each stores or checks the other's state, so loadData runs
 * once both the database and the binding exist. Closing dismisses the dialog when shown as one, or
 * finishes the activity when embedded.
 */
package com.belretec.connected.functions.admin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.comm.SyncFileSetCacheManager;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.CalibrationRecord;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchResetRecord;
import com.belretec.connected.R;
import com.belretec.connected.databinding.FragmentServiceInfoBinding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ServiceInfoDialogFragment extends DialogFragment implements ActivityDatabaseConsumer {
    private static final String LOG_TAG = ServiceInfoDialogFragment.class.getSimpleName();

    private FragmentServiceInfoBinding _binding;
    private ActivityDatabase _activityDatabase;
    private ActivityDataOverview _activityDataOverview;
    private SyncFileSetCacheManager _cacheMgr;

    /*
    Fragment events
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentServiceInfoBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        _cacheMgr = SyncFileSetCacheManager.getInstance(getContext());

        return _binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // data might have been loaded before view was displayed
        if (_activityDatabase != null) {
            loadData(_activityDatabase, _activityDataOverview);
        }
    }

    @Keep
    public void onOkClick(View view) {
        exitDialog();
    }

    public void onSendLogsClick(View view) {
        Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The mailto selector limits the choice to email apps, while the outer SEND_MULTIPLE
        // action still carries several attachments.
        mailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        mailIntent.setType("*/*");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{FeatureManager.getInstance().getServiceEmailAddress()});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.service_email_subject));
        mailIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.service_email_body));

        List<Uri> uris = getDiagnosticFiles();
        // Null when there is no current watch or the file listing failed; the email is then sent
        // without attachments.
        if (uris != null) {
            ArrayList<Uri> alist = new ArrayList<Uri>(uris);
            mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, alist);
            Log.i(LOG_TAG, "attached uris: " + alist);
        }
        // The read-URI grant is added only when the cache manager reports that its storage is not
        // external.
        if (!_cacheMgr.isExternal()) {
            mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Checking for a handler avoids an ActivityNotFoundException; with no email app the dialog
        // stays open and only a log line records it.
        if (mailIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(mailIntent);
            exitDialog();
        } else {
            Log.e(LOG_TAG, "no email activity available");
        }
    }

    @Nullable
    private List<Uri> getDiagnosticFiles(){
        List<Uri> uris = null;
        // Without a current watch no lookup is tried and null is returned.
        if((_activityDataOverview != null) && (_activityDataOverview.getCurrentWatchInfo() != null)){
            WatchInfo watchInfo = _activityDataOverview.getCurrentWatchInfo();

            // get the list of files with diagnostics data
            try {
                uris = _cacheMgr.getDiagnosticFileUris(watchInfo);
            } catch(IOException ex){
                Log.e(LOG_TAG, "IOException when getting diagnostic files list: "+ex.getMessage(), ex);
            }
        }

        return uris;
    }

     /*
     {@link com.belretec.activity.data.ActivityDatabaseConsumer} methods
     */
    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview dataOverview) {
        _activityDatabase = database;
        _activityDataOverview = dataOverview;

        if (_binding != null) {
            loadData(database, dataOverview);
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String message, int code) {
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview dataOverview, Class<?>[] affectedTables) {
    }

    private void loadData(final ActivityDatabase database, ActivityDataOverview dataOverview) {
        // dataOverview must be non-null here. The calibration query starts only inside the reset
        // query's completion, so the two results arrive in that order.
        _binding.setWatchInfo(dataOverview.getCurrentWatchInfo());
        database.getTypedDataObjectsList(WatchResetRecord.class, 1, new ActivityDatabase.TypedDataObjectListCallback<WatchResetRecord>() {
            @Override
            public void onCompleted(List<WatchResetRecord> objects) {
                // An empty list leaves the reset field unset, and only the first record is shown.
                if (objects.size() > 0) {
                    _binding.setResetRecord(objects.get(0));
                    Log.i(LOG_TAG, "Reset: " + String.valueOf(objects.get(0)));
                }

                database.getTypedDataObjectsList(CalibrationRecord.class, 1, new ActivityDatabase.TypedDataObjectListCallback<CalibrationRecord>() {
                    @Override
                    public void onCompleted(List<CalibrationRecord> objects) {
                        if (objects.size() > 0) {
                            _binding.setCalibrationRecord(objects.get(0));
                            Log.i(LOG_TAG, "Calib: " + String.valueOf(objects.get(0)));
                        }

                        // Runs only after both queries complete; a failure in either one skips it
                        // and leaves the calibration and reset fields unset.
                        _binding.executePendingBindings();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                    }
                });
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    private void exitDialog() {
        // getShowsDialog is true when shown as a dialog; otherwise the fragment is embedded, so
        // its activity is finished instead.
        if (getShowsDialog()) {
            dismiss();
        } else {
            getActivity().finish();
        }
    }
}
