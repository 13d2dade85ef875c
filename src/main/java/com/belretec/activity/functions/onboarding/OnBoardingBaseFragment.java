/*
 * Base fragment for one onboarding step. It reads its progress and tag from arguments and keeps
 * next-button enabled and visible flags that data binding reads. It passes a next click to the
 * attached OnBoardingHost. On attach it picks up the host and the activity database, and it calls
 * onDatabaseAvailable for subclasses either from onViewStateRestored or from the connection
 * callback, with a flag keeping the restore path from repeating a delivery the callback already
 * made. Helpers report location permission, Bluetooth LE support and whether location and
 * Bluetooth are switched on.
 */
package com.belretec.activity.functions.onboarding;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.databinding.ViewDataBinding;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.ActivityDatabaseProvider;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.utility.resources.ResourceUtil;

import timber.log.Timber;

/**
 * Base fragment for onboarding screens.
 */

public class OnBoardingBaseFragment extends Fragment implements ActivityDatabaseConsumer, OnBoardingScreen, BackHandler, OnBoardingContextProvider {
    /**
     * Saved-state keys for the two button flags, which onCreate reads back on recreation.
     */
    private static final String STATE_NEXT_BTN_ENABLED = "com.belretec.activity.functions.onboarding.OnBoardingBaseFragment.STATE_NEXT_BUTTON_ENABLED";
    private static final String STATE_NEXT_BTN_VISIBLE = "com.belretec.activity.functions.onboarding.OnBoardingBaseFragment.STATE_NEXT_BUTTON_VISIBLE";

    private Formatter _formatter;
    private OnBoardingHost _onBoardingHost;
    private ViewDataBinding _viewDataBinding;
    private boolean _nextButtonEnabled;
    private boolean _nextButtonVisible;
    private ActivityDatabase _activityDatabase;
    /**
     * True only after a connection callback delivered the database. onViewStateRestored and onStop
     * clear it.
     */
    private boolean _databaseAvailableCalled;
    private boolean _viewCreated;
    /**
     * Set in onSaveInstanceState and cleared in onResume, so subclasses can tell whether state has
     * been saved since the last resume.
     */
    private boolean _instanceStateSaved;

    /**
     * Granted fine-location permission is what this class treats as the BLE permission.
     */
    protected boolean checkBlePermission(Context context) {
        int rc = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return (rc == PackageManager.PERMISSION_GRANTED);
    }

    protected boolean checkBleSupport(Context context) {
        return (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
    }

    /**
     * True when, from Android M on, fine location is not granted, or on any version when the
     * device lacks BLE. Below M only the BLE feature check applies, since runtime grants start at
     * M.
     */
    protected boolean checkIfPermissionsAreInvalid(Context context) {
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkBlePermission(context)) || !checkBleSupport(context));
    }

    protected boolean isBleSupported(Context context) {
        return (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
    }

    /**
     * Below M it reports true without asking LocationManager. From M on, either the GPS or the
     * network provider must be enabled.
     */
    protected boolean isLocationEnabled(Context context) {
        boolean ret = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            ret = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        return (ret);
    }

    /**
     * False when BLE is unsupported or no adapter is found; otherwise the adapter's on/off state.
     */
    protected boolean isBleEnabled(Context context) {
        boolean ret = false;

        if (isBleSupported(context)) {
            BluetoothAdapter adapter = getAdapter(context);
            if (adapter != null) {
                ret = adapter.isEnabled();
            }
        }

        return (ret);
    }

    private BluetoothAdapter getAdapter(Context context) {
        BluetoothAdapter ret = null;

        if (isBleSupported(context)) {
            // Up to API 17 the static default adapter is used. Later releases go through the
            // BluetoothManager system service, which may be null.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ret = BluetoothAdapter.getDefaultAdapter();
            } else {
                BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (manager != null) {
                    ret = manager.getAdapter();
                }
            }
        }

        return (ret);
    }

    private static final String ARG_PROGRESS = "com.belretec.activity.functions.onboarding.OnBoardingBaseFragment.PROGRESS";
    private static final String ARG_TAG = "com.belretec.activity.functions.onboarding.OnBoardingBaseFragment.TAG";

    /**
     * Builds the bundle that getProgress and getTagString read back. For example,
     * createArguments(3, "intro") makes getProgress return 3 and getTagString return "intro".
     */
    public static Bundle createArguments(int progress, String tag) {
        Bundle ret = new Bundle();

        ret.putInt(ARG_PROGRESS, progress);
        ret.putString(ARG_TAG, tag);

        return (ret);
    }

    /* OnBoardingScreen interface */
    @Override
    public String getTagString() {
        Bundle args = getArguments();
        return (args != null ? args.getString(ARG_TAG) : null);
    }

    @Override
    public int getProgress() {
        Bundle args = getArguments();
        // Falls back to 0 when there are no arguments or the progress key is missing.
        return (args != null ? args.getInt(ARG_PROGRESS, 0) : 0);
    }

    @Override
    public boolean needsToRun(OnBoardingContext onBoardingContext, Context applicationContext) {
        // Default
        return (true);
    }

    @Override
    public boolean canGoBack(OnBoardingContext onBoardingContext, Context applicationContext) {
        // Default
        return (true);
    }

    @Override
    public int getAppBarColor() {
        // Use default
        return (R.color.on_boarding_header_gray);
    }

    /* Implementation of BackHandler interface.  */
    @Override
    public boolean onBackPressed() {
        // Inverts canGoBack, so with the default canGoBack of true this returns false.
        return !canGoBack(getOnBoardingContext(), getContext());
    }

    /* Non-interface functions */
    protected void setViewDataBinding(ViewDataBinding viewDataBinding) {
        _viewDataBinding = viewDataBinding;
    }

    public Formatter getFormatter() {
        return (_formatter);
    }

    public OnBoardingHost getOnBoardingHost() {
        return (_onBoardingHost);
    }

    @Override
    public OnBoardingContext getOnBoardingContext() {
        // Null whenever no host is attached: before onAttach, when the context is not an
        // OnBoardingHost, and after onDetach.
        return ((getOnBoardingHost() == null) ? null : getOnBoardingHost().getOnBoardingContext());
    }

    protected void moveToNextScreen(boolean noHistory) {
        // With no host attached the request is dropped silently.
        if (getOnBoardingHost() != null) {
            getOnBoardingHost().moveToNextScreen(this, noHistory);
        }
    }

    protected boolean isViewCreated() {
        return (_viewCreated);
    }

    protected void setNextButtonEnabled(boolean nextButtonEnabled) {
        // Only an actual change calls invalidateAll, which makes the binding re-evaluate its
        // expressions. Before setViewDataBinding the flag is just stored.
        if (nextButtonEnabled != _nextButtonEnabled) {
            _nextButtonEnabled = nextButtonEnabled;
            if (_viewDataBinding != null) {
                _viewDataBinding.invalidateAll();
            }
        }
    }

    protected void setNextButtonVisible(boolean nextButtonVisible) {
        if (nextButtonVisible != _nextButtonVisible) {
            _nextButtonVisible = nextButtonVisible;
            if (_viewDataBinding != null) {
                _viewDataBinding.invalidateAll();
            }
        }
    }

    // Override to receive notification that the database is available.
    protected void onDatabaseAvailable(ActivityDatabase db) {
    }

    // Returns the database instance
    protected ActivityDatabase getActivityDatabase() {
        return (_activityDatabase);
    }

    // Called when the user clicks the next button while it is disabled.
    // Default behavior is to do nothing.
    protected void onDisabledNextButtonClicked() {
    }

    /* Implementation of Fragment interface */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        _instanceStateSaved = true;
        outState.putBoolean(STATE_NEXT_BTN_ENABLED, _nextButtonEnabled);
        outState.putBoolean(STATE_NEXT_BTN_VISIBLE, _nextButtonVisible);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation starts with no delivery recorded. Fresh screens default to next disabled
        // but visible, and recreated ones take the saved flags.
        _databaseAvailableCalled = false;
        if (savedInstanceState != null) {
            _nextButtonEnabled = savedInstanceState.getBoolean(STATE_NEXT_BTN_ENABLED);
            _nextButtonVisible = savedInstanceState.getBoolean(STATE_NEXT_BTN_VISIBLE);
        } else {
            _nextButtonEnabled = false;
            _nextButtonVisible = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _viewCreated = true;
        // The formatter is set only here, so getFormatter returns null until the view exists.
        _formatter = FormatManager.getInstance().getFormatter(getContext(), view.isInEditMode());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host and database are taken only if the activity implements the matching interfaces;
        // otherwise they stay null and moveToNextScreen does nothing.
        if (context instanceof OnBoardingHost) {
            _onBoardingHost = (OnBoardingHost)context;
        }

        if (getActivity() instanceof ActivityDatabaseProvider) {
            _activityDatabase = ((ActivityDatabaseProvider)getActivity()).getActivityDatabase();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _onBoardingHost = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing here lets the next connection callback after a restart deliver the database
        // again.
        _databaseAvailableCalled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        _instanceStateSaved = false;
    }

    protected boolean isInstanceStateSaved() {
        return (_instanceStateSaved);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Timber.i("onViewStateRestored, dbCalled=" + _databaseAvailableCalled + " db=" + _activityDatabase + " frag=" + getTag());
        // Delivers the database from onAttach when no connection callback has done so yet. The
        // flag is then cleared, so a later connection callback delivers again.
        if (!_databaseAvailableCalled && _activityDatabase != null) {
            onDatabaseAvailable(_activityDatabase);
        }

        _databaseAvailableCalled = false;
    }

    /* Implementation of ActivityDatabaseConsumer interface */
    @Override
    public void onActivityDatabaseConnected(ActivityDatabase activityDatabase, ActivityDataOverview overview) {
        Timber.i("onDb connected, flag=" + _databaseAvailableCalled + " db=" + _activityDatabase + " frag=" + getTag());
        // A null database, or a second callback before the flag is cleared, is ignored. Otherwise
        // the new instance replaces the field and is passed on.
        if (activityDatabase != null && !_databaseAvailableCalled) {
            _activityDatabase = activityDatabase;
            onDatabaseAvailable(activityDatabase);
            _databaseAvailableCalled = true;
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String errorMsg, int errorCode) {
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase activityDatabase, ActivityDataOverview overview, Class<?>[] changeList) {
    }

    /* Callbacks and properties for data bindings */
    @SuppressWarnings("unused")
    @Keep
    public void onNextButtonClicked(View view) {
        // A disabled button still receives clicks. These go to onDisabledNextButtonClicked instead
        // of advancing, and an enabled click advances with history kept.
        if (_nextButtonEnabled) {
            moveToNextScreen(false);
        } else {
            onDisabledNextButtonClicked();
        }
    }

    @SuppressWarnings("unused")
    @Keep
    public CharSequence getNextButtonLabel() {
        return (getString(R.string.on_boarding_next_label));
    }

    @SuppressWarnings("unused")
    @Keep
    public boolean isNextButtonEnabled() {
        return (_nextButtonEnabled);
    }

    @SuppressWarnings("unused")
    @Keep
    public boolean isNextButtonVisible() {
        return (_nextButtonVisible);
    }

    protected CharSequence loadText(@StringRes int resId) {
        // Loads the string resource as HTML-formatted text through ResourceUtil, passing null as
        // the third argument.
        return ResourceUtil.loadHtmlText(getContext(), resId, null);
    }
}
