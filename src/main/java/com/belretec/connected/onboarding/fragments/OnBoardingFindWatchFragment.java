package com.belretec.connected.onboarding.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.belretec.activity.config.BrandProvider;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.databinding.ListItemWatchSearchBinding;
import com.belretec.activity.dialogs.ConfirmationDialogFragment;
import com.belretec.activity.functions.help.GetHelpActivity;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.CommLog;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.logging.ScannedDevicesLogItem;
import com.belretec.activity.operations.WatchSearchScanner;
import com.belretec.activity.operations.WatchSearchScannerHost;
import com.belretec.activity.utilities.Helpers;
import com.belretec.activity.utilities.LocationUtilities;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardFindWatchBinding;
import com.belretec.utility.lang.EnumUtilities;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The find watch fragment manages the process to scan for smart watches via BLE.
 * The scan records the advertised information from the watch including address,
 * model identifier, and name of the watch. The list of watches is displayed
 * before the user can select the watch of choice.
 * <p/>If no supported watches are found host activity notifies the user. User
 * may elect to setup a different watch model.
 * <p/>Handle at least the cases:
 * <ul>
 *     <li>BLE disabled - prompts user to enable the BLE adapter</li>
 *     <li>Location disabled - prompts user to enable location</li>
 * </ul>
 */
public class OnBoardingFindWatchFragment extends OnBoardingBaseFragment
    implements ConfirmationDialogFragment.ConfirmationClickListener,
        WatchSearchScanner.ScanCallback
{
    public static final int REQUEST_CHECK_SETTINGS = 100;

    /**
     * Request code used to ask the user to enable the Bluetooth adapter.
     */
    public static final int REQUEST_CODE_SCANNER = 1394;

    /**
     * Launches the system Bluetooth settings.
     */
    public static final int REQUEST_BLUETOOTH_SETUP = 1494;

    /**
     * Request code for the confirmation dialog that guides the user
     * to the Bluetooth settings when a found watch cannot be paired.
     */
    public static final int REQUEST_WATCH_ERROR_CONFIRMATION = 1493;

    /**
     * Request code for restarting the watch scanner.
     */
    private static final int REQUEST_BLUETOOTH_RESTART = 1495;

    /**
     * Request code to launch the {@link GetHelpActivity}.
     */
    private static final int REQUEST_GET_HELP = 1496;

    /**
     * Display state constant to ensure orientation and hosting doesn't lose the target
     * display after a scan has completed.
     */
    private static final String STATE_DISPLAY_STATE = "com.belretec.connected.onboarding.fragments.OnBoardingFindWatchFragment.STATE_DISPLAY)STATE";

    /**
     * The possible states a fragment can be in.  Determines the display of &quot;now scanning&quot;
     * image, a "not found" image, or the list of seen devices.
     */
    public enum DisplayState
    {
        /**
         * Set at the start of every scan, including each resume.
         */
        SEARCHING,
        /**
         * Shown when a scan ends with no candidates and no foreign watches, or on an error while
         * the list is empty.
         */
        NOT_FOUND_ADVICE,
        SCAN_DONE_FOUND,
        /**
         * Shown when only watches of another model were seen; only the first one's model is
         * offered.
         */
        SCAN_DONE_FOREIGN_MODEL,
    }

    private FragmentOnBoardFindWatchBinding _binding;
    /**
     * -1 means no row has been picked yet.
     */
    private int _selectedPosition = -1;
    private WatchModelProvider _foreignProvider;
    /**
     * Null on first creation; only set by a restored bundle or a later call to setDisplayState.
     */
    private DisplayState _displayState;
    private WatchIDAdapter _infoAdapter;

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext)
    {
        // Always runs on a fresh on-boarding; during an upgrade it runs only when no watch is
        // known yet.
        return !onBoardingContext.isUpgrading() || onBoardingContext.getWatchID() == null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The restored state is applied in onCreateView. onResume then starts a scan and switches
        // back to SEARCHING.
        if(null != savedInstanceState)
        {
            _displayState = EnumUtilities.fromName(
                    savedInstanceState.getString(STATE_DISPLAY_STATE), DisplayState.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {

        _binding = FragmentOnBoardFindWatchBinding.inflate(inflater, container, false);
        setViewDataBinding(_binding);
        _binding.setFragment(this);
        // May pass null on first creation, before any scan state exists.
        setDisplayState(_displayState);
        _binding.setBrand(BrandProvider.getInstance().getBrandName());
        _binding.setModelName(getOnBoardingContext().getModelProvider().getModelName());
        _infoAdapter = new WatchIDAdapter(getContext(), getOnBoardingHost().getOnBoardingContext().getModelProvider());
        // Logs the whole candidate list on every change, including the clear at the start of each
        // scan.
        _infoAdapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                List<String[]> scanResultDevices = new ArrayList<>();
                for (int i = 0; i < _infoAdapter.getCount(); i++)
                {
                    CandidateWatchInfo info = _infoAdapter.getItem(i);
                    if ((info != null) && (info.getWatchID() != null))
                    {
                        // "" + forces a String whatever the model name's type, giving "null" when
                        // the name is absent.
                        scanResultDevices.add(new String[]{info.getWatchID().getDeviceId(), "" + info.getWatchID().getModelName(), info.getWatchID().getWatchName()});
                    }
                }
                CommLog
                        .getInstance(getContext())
                        .log(new ScannedDevicesLogItem(scanResultDevices));
            }
        });
        _binding.deviceInfoListView.setAdapter(_infoAdapter);
        _binding.deviceInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                _selectedPosition = position;
                // Guards against a negative position before it is used as an adapter index.
                if (_selectedPosition >= 0)
                {
                    validateWatchSelection(_infoAdapter.getItem(_selectedPosition));
                }
            }
        });

        // Next stays disabled and hidden; the fragment advances itself from setWatchSelection once
        // the choice is stored.
        setNextButtonEnabled(false);
        setNextButtonVisible(false);
        return _binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DISPLAY_STATE, EnumUtilities.toName(_displayState));

    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        Timber.i("onResume");
        super.onResume();
        // Runs on every resume, so returning from the Bluetooth, location or settings screens
        // starts a fresh search.
        startWatchScan();
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    private void startWatchScan()
    {
        setDisplayState(DisplayState.SEARCHING);
        // The list is rebuilt from the host's report, so entries never carry over from an earlier
        // pass.
        _infoAdapter.clear();
        // A scan is started only when the host has neither finished nor is running one; otherwise
        // the existing results are just re-reported.
        if(!getScannerHost().isScanFinished())
        {
            if (!getScannerHost().isScanning())
            {
                getScannerHost().startScan(getResources().getInteger(R.integer.watch_search_scan_timeout));
            }
        }
        // Always asks for results, so a scan that finished while this fragment was paused still
        // fills the list.
        requestScanResults();
    }

    /**
     * The fragment can be in one of the display states. The fragment sets the appropriate
     * state in the data binding model which in turn handles disabling or enabling the UI
     * components.
     *
     * @param state The display state to assign to this fragment's view.
     */
    private void setDisplayState(DisplayState state)
    {
        _binding.setState(state);
        _displayState = state;
    }

    private void requestScanResults()
    {
        if(null != getView())
        {
            // Posting defers the report until the current lifecycle callback returns. Without a
            // view, nothing is reported.
            getView().post(new Runnable()
            {
                @Override
                public void run()
                {
                    getScannerHost().reportResults();
                }
            });
        }
    }

    private WatchSearchScannerHost getScannerHost()
    {
        // The host activity must implement WatchSearchScannerHost, or this cast throws
        // ClassCastException.
        return ((WatchSearchScannerHost) getActivity());
    }

    @Override
    public void onWatchFound(WatchID watchID, int errorCode)
    {
        Timber.i("onWatchFound, watchID=%s", watchID);
        // The scanner can report the same watch more than once; duplicates are dropped here.
        if(!isInList(watchID))
        {
            _infoAdapter.add(new CandidateWatchInfo(watchID, errorCode));
        }
    }

    @Override
    public void onScanFinished()
    {
        Timber.w("------- onScanFinished");

        if (_infoAdapter.getCount() > 0)
        {
            setDisplayState(DisplayState.SCAN_DONE_FOUND);
        }
        else
        {
            // Only checked when no supported watch was found.
            List<WatchID> foreignWatches = getScannerHost().getForeignWatches();
            Timber.w("Foreign watches: %s", foreignWatches);
            if(foreignWatches.size() > 0)
            {
                setDisplayState(DisplayState.SCAN_DONE_FOREIGN_MODEL);
                _foreignProvider =  FeatureManager
                        .getInstance()
                        .getModelProvider(foreignWatches.get(0).getModelNumber());
                _binding.setForeignModelName(_foreignProvider.getModelName());
                _binding.foreignModelImage.setImageDrawable(_foreignProvider.getIdImage(getContext()));
            }
            else
            {
                setDisplayState(DisplayState.NOT_FOUND_ADVICE);
            }
        }

    }


    @Override
    public void onError(String message, int code)
    {
        // Declining to enable Bluetooth leads to the location settings request instead of an error
        // display.
        if(R.string.error_user_denied_bluetooth_enable==code)
        {
            LocationUtilities.displayLocationSettingsRequest(getActivity());
        }
        else
        {
            // Other errors keep the list visible if it has entries and show the advice otherwise.
            setDisplayState((_infoAdapter.getCount()==0)?
                    DisplayState.NOT_FOUND_ADVICE:
                    DisplayState.SCAN_DONE_FOUND);
        }
    }

    @Override
    public boolean canGoBack(OnBoardingContext onBoardingContext, Context applicationContext)
    {
        return true;
    }

    @Override
    public void onCallStartActivityForResult(Intent launchIntent)
    {
    }

    /**
     * Bluetooth is checked first. With Bluetooth on and location off, nothing happens here.
     */
    @Override
    public void enableLocation()
    {
        // if bluetooth is off, then prompt the user to turn it on
        if(!isBleEnabled(getContext()))
        {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, REQUEST_CODE_SCANNER);
        }
        else if(isLocationEnabled(getContext()))
        {
            // restart bluetooth if location services is enabled
            Intent restartIntent = getScannerHost().getRestartIntent();
            startActivityForResult(restartIntent, REQUEST_BLUETOOTH_RESTART);
        }
    }

    /**
     * Determines whether the watch already found and presented in the find watch fragment UI.
     * This mechanism is necessary as the scanner may still present watch IDs that have already
     * been found.
     *
     * @param watchID Possible candidate watch ID to displayed in candidate list.
     *
     * @return {@code true} if the watch ID is in the list, {@code false} if not.
     */
    private boolean isInList(WatchID watchID)
    {
        // A null ID is reported as not in the list, so onWatchFound adds it.
        boolean alreadyFound = false;
        if(null != watchID)
        {
            for(int i=0; i < _infoAdapter.getCount(); i++)
            {
                CandidateWatchInfo info = _infoAdapter.getItem(i);
                if((null != info) && watchID.equals(info.getWatchID()))
                {
                    alreadyFound = true;
                    break;
                }
            }
        }
        return alreadyFound;
    }

    private void stopWatchScan()
    {
        // The two stop calls differ only in the flag passed to the host: back navigation passes
        // true, a valid selection passes false.
        getScannerHost().stopScan(true);
    }

    private void releaseWatchScan()
    {
        getScannerHost().stopScan(false);
    }

    @Override
    public boolean onBackPressed()
    {
        stopWatchScan();
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        Timber.i("onActivityResult, request=%d, result=%d", requestCode, resultCode);
        switch(requestCode)
        {
            // A declined prompt is shown again right away, so this loop ends only when the user
            // accepts or leaves the screen.
            case REQUEST_CODE_SCANNER:
                // request to enable bluetooth
                if(Activity.RESULT_OK==resultCode)
                {
                    if(isLocationEnabled(getContext()))
                    {
                        startActivityForResult(getScannerHost().getRestartIntent(), REQUEST_BLUETOOTH_RESTART);
                    }
                    else
                    {
                        LocationUtilities.displayLocationSettingsRequest(getActivity());
                    }
                }
                else
                {
                    // ask the user to enable bluetooth again
                    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetoothIntent, REQUEST_CODE_SCANNER);
                }
                break;
            case REQUEST_BLUETOOTH_SETUP:
                getActivity().onBackPressed();
                break;
            case REQUEST_BLUETOOTH_RESTART:
                Timber.i("---- restarting scan after reset");
                // Any result other than a cancel pops the back stack.
                if (Activity.RESULT_CANCELED != resultCode)
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case REQUEST_GET_HELP:
                Timber.i("------------ GetHelp Activity returned, code=%d", resultCode);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Seek user confirmation before validating watch ID selection.
     * <p/>If scan/connectivity error is present, the user is advised how to handle
     * the exception to proceed with the on-boarding process.
     * @param info The candidate watch information from search results.
     */
    private void validateWatchSelection(CandidateWatchInfo info)
    {
        // Error codes are string resource ids, and 0 means the watch can be paired. Each such
        // string is formatted with the model name and the watch name as its two arguments.
        if(null != info)
        {
            if(info.getErrorCode() > 0)
            {
                stopWatchScan();
                ConfirmationDialogFragment
                    .createFragment(
                            REQUEST_WATCH_ERROR_CONFIRMATION,
                            com.belretec.activity.R.drawable.ic_warning_red_24dp,
                            getText(R.string.user_error_title_settings),
                            getString(
                                info.getErrorCode(),
                                info.getWatchID().getModelName(),
                                info.getWatchID().getWatchName()),
                            getText(R.string.button_label_settings),
                            getText(R.string.button_label_exit),
                            ConfirmationDialogFragment.FLAG_BLOCK_TOUCH_OUTSIDE)
                    .show(getChildFragmentManager(), "PAIRING_NOT_ALLOWED");
            }
            else
            {
                // The scanner is let go before the selection is stored and the fragment advances.
                releaseWatchScan();
                setWatchSelection(info.getWatchID());
            }
        }
    }

    /**
     * Sets the user watch selection confirmation on the on-boarding context and activity database.
     * The next button is enabled and next button is clicked.
     *
     * @param watchID The selected watch ID from found candidates that matches the model family
     *                presented in this fragment.
     */
    private void setWatchSelection(WatchID watchID)
    {
        getOnBoardingContext().setWatchID(watchID);
        Timber.w("Watch parameters at end of on-boarding: %s",
                getOnBoardingContext().getWatchParameters());

        // fall back to the model's default watch parameters when none are set
        WatchParameters watchParameters = Helpers.ifNotNull(
                getOnBoardingContext().getWatchParameters(),
                getOnBoardingContext().getModelProvider().getDefaultWatchParameters(
                        getContext(),
                        watchID.getWatchName()));

        // Model number and watch name always come from the scanned ID, overriding whatever the
        // parameters held.
        WatchParameters params = new WatchParameters.Builder(watchParameters)
                .setModelNumber(watchID.getModelNumber())
                .setWatchName(watchID.getWatchName())
                .build();

        // The fragment moves on only after the write succeeds. On failure it just logs, leaving
        // next disabled and the user on this screen.
        getActivityDatabase().putDataObject(params, true, new ActivityDatabase.DataObjectCallback()
        {
            @Override
            public void onCompleted(ActivityDataObject dataObject)
            {
                setNextButtonEnabled(true);
                onNextButtonClicked(null);
            }

            @Override
            public void onFailure(String errorMsg)
            {
                Timber.i("error saving watch parameters, msg=" + errorMsg);
            }
        });
    }
    //region UI event handlers

    // launch help
    @Keep
    public void onHelpButtonClicked(View view)
    {
        startActivityForResult(GetHelpActivity.getStartIntent(getContext()), REQUEST_GET_HELP);
    }

    // retry scan
    @Keep
    public void onRetryButtonClicked(final View view)
    {
        // Retry order: enable Bluetooth, then location, then restart the scanner. Each step needs
        // the previous one in place.
        if(!isBleEnabled(getContext()))
        {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, REQUEST_CODE_SCANNER);
        }
        else if(!isLocationEnabled(getContext()))
        {
            LocationUtilities.displayLocationSettingsRequest(getActivity());
        }
        else
        {
            Intent restartIntent = getScannerHost().getRestartIntent();
            startActivityForResult(restartIntent, REQUEST_BLUETOOTH_RESTART);
        }
    }

    // setup foreign watch model
    @Keep
    public void onSetupForeignClicked(View view)
    {
        Timber.i("set up foreign watch model");
        if(null != _foreignProvider)
        {
            // Relaunches the host activity with the foreign model number. The onboarding then
            // restarts for that model in a new task that returns to home when it finishes.
            Intent resetWithParam = new Intent(getContext(), getActivity().getClass());
            resetWithParam.setAction(Intent.ACTION_VIEW);
            resetWithParam.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME | Intent.FLAG_ACTIVITY_NEW_TASK);
            resetWithParam.putExtra("com.belretec.activity.FragmentArgs.EXTRA_MODEL_NUMBER", _foreignProvider.getModelNumber());
            getActivity().startActivity(resetWithParam);
        }
    }
    //endregion


    @Override
    public void onConfirmationClicked(int requestId, boolean confirmed)
    {
        Timber.i("onConfirmationClicked, code="+requestId+" positive="+confirmed);
        switch(requestId)
        {
            case REQUEST_WATCH_ERROR_CONFIRMATION:
                if(confirmed)
                {
                    Intent btSettings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivityForResult(btSettings, REQUEST_BLUETOOTH_SETUP);
                }
                else
                {
                    // Choosing exit here ends the whole host activity, not just this step.
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onConfirmationCancelled(int requestId)
    {
        Timber.i("onConfirmationCancelled, code="+requestId);
    }

    /**
     * This class manages the UI for the found watches during a watch search.
     * The WatchIDAdapter manages the display of the WatchID data object,
     * which contains the watch MAC address, watch model number, and the watch name.
     * The adapter contains layout configuration passed in as a WatchModelProvider type.
     */
    private static class WatchIDAdapter extends ArrayAdapter<CandidateWatchInfo>
    {
        private final WatchModelProvider _modelProvider;

        WatchIDAdapter(Context context, WatchModelProvider modelProvider)
        {
            super(context, R.layout.list_item_watch_search);
            _modelProvider = modelProvider;
        }

        /**
         * The item binding is kept in the row's tag so recycled rows reuse it instead of inflating
         * again.
         */
        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            ListItemWatchSearchBinding binding;
            if (convertView == null)
            {
                binding = ListItemWatchSearchBinding.inflate(LayoutInflater.from(getContext()));
                convertView = binding.getRoot();
                convertView.setTag(binding);
            }
            else
            {
                binding = (ListItemWatchSearchBinding) convertView.getTag();
            }
            CandidateWatchInfo info = getItem(position);
            if (null != info)
            {
                binding.setInfo(info.getWatchID());
            }
            // The provider is bound even when the item is null, so the row layout still gets its
            // model configuration.
            binding.setProvider(_modelProvider);
            return convertView;
        }

        @Override
        public long getItemId(int position)
        {
            // The id is the watch's MAC address as a long, matching hasStableIds. Out-of-range
            // positions and null items get 0.
            return (position >= 0 && position < getCount() && getItem(position) != null)
                    ? getItem(position).getWatchID().getMacAddress().asLong()
                    : 0;
        }

        @Override
        public boolean hasStableIds()
        {
            // bluetooth device address used as item id.
            return true;
        }
    }

    /**
     * Pairs a found watch with its scan error code; 0 means no error, and above 0 is a message
     * resource id.
     */
    private static class CandidateWatchInfo
    {
        private final WatchID _watchID;
        private final int _errorCode;

        CandidateWatchInfo(WatchID watchID, int errorCode)
        {
            _watchID = watchID;
            _errorCode = errorCode;
        }

        public WatchID getWatchID()
        {
            return _watchID;
        }

        public int getErrorCode()
        {
            return _errorCode;
        }
    }
}
