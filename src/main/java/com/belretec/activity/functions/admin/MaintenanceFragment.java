/*
 * An admin screen where the user picks a stored data-object type from a spinner and sees every
 * object of that type read from the activity database. Tapping an object opens AdoDisplayFragment
 * on it. The list loads when the spinner selection changes and again when the database connects,
 * because startLoad does nothing until _activityDatabase is set. The options menu toggles firmware
 * test mode, emails the communication logs after logging fresh connection statistics, exports the
 * database as a zip through a send intent, and shows computed connection statistics in a dialog.
 */
package com.belretec.activity.functions.admin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.belretec.activity.FilesConst;
import com.belretec.activity.R;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseArchiver;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.ConnectionStats;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.databinding.FragmentMaintenanceBinding;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.logging.CommLog;
import com.belretec.activity.logging.CommLogHelper;
import com.belretec.activity.widgets.ArrayRecyclerView;
import com.belretec.utility.io.FileUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * This fragment lists the stored activity data objects by type and offers maintenance functions
 */
public class MaintenanceFragment extends DialogFragment implements ActivityDatabaseConsumer
{
    /**
     * Recipient put into the export email only on debug builds.
     */
    private static final String DEBUG_EMAIL_ADDRESS = "debug@mail.example";
    /**
     * The type the spinner starts on. If DbStructure does not list it, the spinner keeps its
     * default first entry.
     */
    private static final Class<? extends ActivityDataObject> INITIAL_TYPE = SynchronizationMetadata.class;

    private FragmentMaintenanceBinding _binding;
    /**
     * Null until onActivityDatabaseConnected runs; startLoad does nothing while it is null.
     */
    private ActivityDatabase _activityDatabase;
    private ArrayAdapter<AdoType> _spinnerAdapter;
    /**
     * Index of INITIAL_TYPE in the sorted adapter, or -1. It is set by createSpinnerAdapter, so it
     * is only meaningful after that call in onCreateView.
     */
    private int _initialPosition;


    public static MaintenanceFragment createInstance(WatchID watchID)
    {
        return new MaintenanceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Without this, the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected would not be called.
        setHasOptionsMenu(true);

        _binding = FragmentMaintenanceBinding.inflate(inflater, container, false);
        _binding.setFragment(this);

        _spinnerAdapter = createSpinnerAdapter();
        _binding.typeSpinner.setAdapter(_spinnerAdapter);
        // Each selection reloads the list for the chosen type. A selection made before the
        // database connects is picked up later by onActivityDatabaseConnected.
        _binding.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                AdoType type = _spinnerAdapter.getItem(position);
                if (type != null)
                {
                    startLoad(type.getType());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Selecting INITIAL_TYPE makes the item-selected listener load that type instead of
        // whichever class sorts first.
        if (_initialPosition >= 0)
        {
            _binding.typeSpinner.setSelection(_initialPosition);
        }

        // The detail dialog uses the child fragment manager, so it belongs to this fragment rather
        // than to the host activity.
        _binding.adoList.setOnItemClickListener(
                new ArrayRecyclerView.OnItemClickListener<ActivityDataObject>()
                {
                    @Override
                    public void onItemClick(ActivityDataObject selectedItem, View v)
                    {
                        Timber.i("Item: " + selectedItem);
                        AdoDisplayFragment frag = AdoDisplayFragment.createInstance(selectedItem);
                        frag.show(getChildFragmentManager(), "ADO_DISPLAY");
                    }
                });

        getActivity().setTitle(R.string.title_maintenance);

        return _binding.getRoot();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.maintenance_fragment_menu, menu);
    }


    /**
     * Runs each time the menu is prepared, so the check mark follows the firmware manager's
     * current test-mode state.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.set_firmware_test_mode);
        if (item != null)
        {
            FirmwareManager fm = FirmwareManager.getInstance(getContext());
            item.setChecked(fm.isTestMode());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Unknown items return false, so other handlers in the chain can still process them.
        boolean handled = true;
        if (item.getItemId() == R.id.set_firmware_test_mode)
        {
            FirmwareManager fm = FirmwareManager.getInstance(getContext());
            // The check state before the tap decides the new mode: checked turns test mode off and
            // unchecked turns it on. The check mark is refreshed by onPrepareOptionsMenu the next
            // time the menu is prepared.
            boolean turnOn = !item.isChecked();
            fm.setTestMode(turnOn, "codeplug");
        }
        else if (item.getItemId() == R.id.email_comm_logs)
        {
            emailCommLogs();
        }
        else if (item.getItemId() == R.id.export_database)
        {
            exportDatabase();
        }
        else if (item.getItemId() == R.id.compute_comm_stats)
        {
            computeCommStats();
        }
        else
        {
            handled = false;
        }
        return handled;
    }


    /**
     * Reloads the current spinner selection, because a selection made before the connection found
     * no database and loaded nothing.
     */
    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview overview)
    {
        _activityDatabase = database;

        // The database can connect before onCreateView has built the binding or before the spinner
        // has a selection; in that case the spinner listener does the loading later.
        if (_binding != null &&
                _binding.typeSpinner != null &&
                _binding.typeSpinner.getSelectedItem() != null)
        {
            AdoType type = _spinnerAdapter.getItem(_binding.typeSpinner.getSelectedItemPosition());
            if (type != null)
            {
                startLoad(type.getType());
            }
        }
    }


    @Override
    public void onActivityDatabaseConnectionFailed(String msg, int errorCode)
    {
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview overview, Class<?>[] modifiedTypes)
    {
    }


    /**
     * On success the results replace the list contents; on failure the previous list stays. The
     * copy into an ActivityDataObject list is needed because the callback yields List<T>.
     */
    private <T extends ActivityDataObject> void startLoad(Class<T> type)
    {
        if (_activityDatabase != null)
        {
            _activityDatabase.getTypedDataObjectsList(type, 0,
                    new ActivityDatabase.TypedDataObjectListCallback<T>()
                    {
                        @Override
                        public void onCompleted(List<T> results)
                        {
                            _binding.adoList.setData(new ArrayList<ActivityDataObject>(results));
                        }

                        @Override
                        public void onFailure(String errorMsg, int errorCode)
                        {
                        }
                    });
        }
    }


    /**
     * Closes the whole host activity, not just this fragment.
     */
    public void onCloseClicked(View view)
    {
        getActivity().finish();
    }


    /**
     * Builds one entry per type from DbStructure, sorted by simple class name, and records where
     * INITIAL_TYPE ends up. Example: classes named Gamma, Alpha and SynchronizationMetadata sort
     * to Alpha, Gamma, SynchronizationMetadata, giving _initialPosition 2.
     */
    private ArrayAdapter<AdoType> createSpinnerAdapter()
    {
        List<AdoType> types = new ArrayList<>();
        for (Class<? extends ActivityDataObject> t : DbStructure.getAvailableTypes())
        {
            types.add(new AdoType(t));
        }

        // Reset before the search, so when INITIAL_TYPE is missing the value stays -1 and
        // onCreateView skips setSelection.
        _initialPosition = -1;

        Collections.sort(types);
        for (int i=0; i<types.size(); i++)
        {
            if (INITIAL_TYPE.equals(types.get(i).getType()))
            {
                _initialPosition = i;
                break;
            }
        }

        ArrayAdapter<AdoType> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        return adapter;
    }


    /**
     * The statistics are computed first and written to the comm log, so they are part of the
     * emailed logs. If computing fails, the logs are still emailed without them.
     */
    private void emailCommLogs()
    {
        ConnectionStats.computeConnectionStats(
                _activityDatabase,
                new ConnectionStats.ComputeConnectionStatsCallback()
                {
                    @Override
                    public void onSuccess(ConnectionStats connectionStats)
                    {
                        // The stats can arrive after the fragment is detached. In that case
                        // nothing is logged or emailed.
                        if (isAdded())
                        {
                            CommLog commLog = CommLog.getInstance(getContext());
                            commLog.logImmediate(connectionStats);

                            // email the logs
                            CommLogHelper.emailCommLogs(getContext(), "");
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode)
                    {
                        Timber.e("Error computing comm logs, msg=%s, code=%d", errorMsg, errorCode);

                        // email the logs anyway
                        CommLogHelper.emailCommLogs(getContext(), "");
                    }
                }
        );
    }


    /**
     * Archives the database into ActivityDatabase.zip. On success it shows a toast naming the file
     * and offers the zip through an ACTION_SEND intent with the file as its stream.
     */
    private void exportDatabase()
    {
        Timber.i("------------- export database");
        String fileName = "ActivityDatabase.zip";

        ActivityDatabaseArchiver.archiveDatabase(_activityDatabase, fileName,
                new ActivityDatabaseArchiver.ArchiveCallback()
                {
                    @Override
                    public void onSuccess(File archiveFile)
                    {
                        Context context = getContext();
                        // getContext returns null once the fragment is detached, so a callback
                        // that arrives late does nothing.
                        if (context != null)
                        {
                            FileUtilities.haveFileScanned(context, archiveFile);
                            Toast.makeText(context, "Archive " + archiveFile.getName() + " created", Toast.LENGTH_SHORT).show();

                            Uri fileUri = FilesConst.getFileUri(context, archiveFile);
                            // If no URI can be made for the file, nothing is sent; the toast has
                            // already been shown.
                            if (fileUri != null)
                            {
                                FeatureManager featureManager = FeatureManager.getInstance();
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setData(Uri.parse("mailto:"));
                                intent.setType("*/*");
                                if (featureManager.isDebugBuild())
                                {
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{DEBUG_EMAIL_ADDRESS});
                                }
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Timex Connected for Android database");
                                intent.putExtra(Intent.EXTRA_STREAM, fileUri);

                                if (featureManager.isFilesDirExternal())
                                {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                // The intent starts only if some app can handle it, which avoids
                                // ActivityNotFoundException.
                                if (intent.resolveActivity(context.getPackageManager()) != null)
                                {
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int error, String errorMessage)
                    {
                        Timber.e("Error archiving file");
                    }
                }
        );
    }


    private void computeCommStats()
    {
        ConnectionStats.computeConnectionStats(
                _activityDatabase,
                new ConnectionStats.ComputeConnectionStatsCallback()
                {
                    @Override
                    public void onSuccess(ConnectionStats connectionStats)
                    {
                        // The stats can arrive after the user left the screen: once the fragment
                        // is detached they are dropped; while it is stopped the dialog is added
                        // without the state check and shows when the screen returns.
                        if (isAdded())
                        {
                            // setAdo is used instead of createInstance, so the statistics live
                            // only in the dialog's field and are not restored if the dialog is
                            // recreated.
                            AdoDisplayFragment frag = new AdoDisplayFragment();
                            frag.setAdo(connectionStats);
                            getChildFragmentManager().beginTransaction().add(frag, "STATS_DISPLAY").commitAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode)
                    {
                    }
                }
        );
    }


    /**
     * A spinner entry that wraps a data-object class. The ArrayAdapter shows toString, which is
     * the simple class name, and sorting compares that same text.
     */
    private static class AdoType implements Comparable<AdoType>
    {
        private final Class<? extends ActivityDataObject> _type;

        public AdoType(Class<? extends ActivityDataObject> type)
        {
            _type = type;
        }

        public Class<? extends ActivityDataObject> getType()
        {
            return _type;
        }

        @Override
        public String toString()
        {
            return _type != null ? _type.getSimpleName() : "-null-";
        }

        @Override
        public int compareTo(@NonNull AdoType o)
        {
            // Orders entries alphabetically by simple class name; a null entry compares as equal.
            return o == null ? 0 : this.toString().compareTo(o.toString());
        }
    }
}
