/*
 * Provides the abstract base for screens that carry the navigation drawer, the toolbar title or
 * logo, and a sync floating action button with a sync footer, and drives a BLE sync service
 * through started-service intents and local broadcasts. A tap on the button calls startSync, which
 * only asks the service for its status; the ACTION_STATUS_REPORT broadcast that comes back decides
 * whether to start a scan, ask for Bluetooth or location, or show a settings dialog. Task-started,
 * progress, RSSI and task-complete broadcasts then move the footer's progress display and the
 * button through the FabState values. Database callbacks rebuild the watch sync cache, refresh the
 * last-sync time and staleness, and start the Google Fit service. The flags _isStarted,
 * _stateSaved and _startScanQueued are shared by the lifecycle methods so that a scan requested
 * too early is held until the activity is started, its state is not saved and the data overview
 * exists.
 */
package com.belretec.connected.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.belretec.activity.FileSerializable;
import com.belretec.activity.comm.CommTaskFunction;
import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PendingSyncSpec;
import com.belretec.activity.comm.SyncCacheMetadata;
import com.belretec.activity.comm.SyncFileSetCacheManager;
import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.ble.BleUtilities;
import com.belretec.activity.comm.m053.config.M053ModelProvider;
import com.belretec.activity.config.BrandProvider;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.control.SyncHost;
import com.belretec.activity.control.TitleHost;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.BaseDbActivity;
import com.belretec.activity.data.DatabaseConnectionFragment;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.ConnectionMetadata;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.parameters.AutoSyncParamsSource;
import com.belretec.activity.dialogs.DelayActivity;
import com.belretec.activity.errors.ErrorInfo;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.functions.workouts.UploadSiteProviderImpl;
import com.belretec.activity.navigation.NavItem;
import com.belretec.activity.navigation.NavRecyclerView;
import com.belretec.activity.navigation.NavigationProvider;
import com.belretec.activity.operations.SynchronizationCompleteListener;
import com.belretec.activity.operations.SynchronizationController;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.utilities.DailyGoalsChangingHelper;
import com.belretec.activity.utilities.LocationUtilities;
import com.belretec.connected.BuildConfig;
import com.belretec.connected.R;
import com.belretec.connected.TimexActivityApplication;
import com.belretec.connected.functions.googlefit.ConnectionCheckingAsyncTask;
import com.belretec.connected.functions.googlefit.FitDialogUtils;
import com.belretec.connected.functions.googlefit.GoogleApiHelper;
import com.belretec.connected.functions.googlefit.GoogleFitService;
import com.belretec.connected.functions.settings.CombinedSettingsFragment;
import com.belretec.connected.functions.settings.Preferences;
import com.belretec.connected.functions.sync.SyncErrorDialogScreenFragment;
import com.belretec.connected.functions.sync.SyncInstructionsDialogFragment;
import com.belretec.connected.functions.sync.SyncSetting;
import com.belretec.connected.functions.sync.SyncSettingsDialogFragment;
import com.belretec.utility.lang.ArrayUtilities;
import com.belretec.utility.lang.EnumUtilities;
import com.belretec.utility.stats.ProgressSmoother;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Base for activities that use the navigation drawer
 */

public abstract class BaseDrawerActivity extends BaseDbActivity implements
        SyncHost, TitleHost, SynchronizationCompleteListener, SynchronizationController, SyncInstructionsDialogFragment.SyncInstructionsClickListener, SyncSetting, SyncErrorDialogScreenFragment.SyncErrorListener {
    /**
     * Intent action handled in onNewIntent: it logs the database connection out and sets
     * _userIdChangePending, and the next onActivityDatabaseConnected consumes that flag.
     */
    public static final String ACTION_LOG_OUT 		    = "com.belretec.activity.ACTION_LOG_OUT";
    /**
     * 18 * 60 * 60 * 1000 = 64,800,000 ms, or 18 hours. The product is computed in int arithmetic
     * and fits well below the int limit before it is widened to long. isSyncStale treats a last
     * sync older than now minus this value as stale.
     */
    public static final long SYNC_FRESHNESS_LIMIT		= 18 * 60 * 60 * 1000;
    private static final String LOG_TAG 			    = BaseDrawerActivity.class.getSimpleName();
    /**
     * Response code that startSync sends with the status query. A status report that carries it
     * back tells the handler that the user asked for a sync, so it may start a scan rather than
     * only refresh the button.
     */
    private static final int	RESPONSE_CODE_SYNC		= 51;
    /**
     * Response code used by onPostResume and by cancelling the instructions. Its report refreshes
     * the button but skips the idle check that hides the whole progress display.
     */
    private static final int	RESPONSE_FORCE_UPDATE	= 52;
    /**
     * Request codes for a two-step chain in onActivityResult: a granted Bluetooth enable request
     * opens a delay screen, and a successful delay screen starts or queues the scan.
     */
    private static final int	REQUEST_CODE_BLUETOOTH_ENABLE_REQUEST = 53;
    private static final int	REQUEST_CODE_BLUETOOTH_ENABLE_DELAY   = 54;

    /**
     * Image levels for the button's level-list drawable. setFabState picks one per state, and
     * setFabIsStale switches between the sync and stale levels.
     */
    private static final int	FAB_LEVEL_SYNC			  = 0;
    private static final int	FAB_LEVEL_STALE			  = 2;
    private static final int	FAB_LEVEL_BLUETOOTH_OFF	  = 3;
    private static final int	FAB_LEVEL_SYNC_DISABLED   = 4;
    private static final int	FAB_LEVEL_WAIT		      = 5;
    private static final int	FAB_LEVEL_LOCATION_OFF    = 6;

    /**
     * Permission checked by checkPermissions before a deferred scan runs in onPostResume. Its
     * request code is matched in onRequestPermissionsResult, which starts a queued scan after a
     * grant.
     */
    private static final String LOCATION_PERMISSION			 = "android.permission.ACCESS_FINE_LOCATION";
    private static final int	LOCATION_PERMISSION_REQUEST_CODE = 21;
    /**
     * Fragment tags used with findFragmentByTag, so the progress display can update an
     * instructions dialog already on screen instead of adding a second one, and can dismiss the
     * error screen once a connection is made.
     */
    private static final String FRAGMENT_LABEL_SYNC_INSTRUCTIONS = "SYNC_INSTRUCTIONS_DIALOG";
    private static final String FRAGMENT_LABEL_SYNC_ERROR_DIALOG_SCREEN = "FRAGMENT_LABEL_SYNC_ERROR_DIALOG_SCREEN";



    /**
     * RSSI range in dBm that scaleRssi maps onto 0..1000. The benchmark is drawn as the bar's
     * secondary progress: -80 gives (-80 + 110) / 80 * 1000 = 375.
     */
    private static final int RSSI_BENCHMARK_VALUE  = -80;
    private static final int	MIN_RSSI_DISPLAY_VALUE    = -110;
    private static final int	MAX_RSSI_DISPLAY_VALUE	= -30;
    /**
     * Layout inflated by onCreate; subclasses choose it through the protected constructor.
     */
    private final int			_mainLayoutId;
    private AlertDialog locationAlertDialog;

    /**
     * UI state of the sync button. setFabState applies the icon, enabled flag, tint and cross-fade
     * of a new state only when it differs from the current one.
     */
    private enum FabState {
        READY_TO_SYNC, SYNCING, CHECK, BLUETOOTH_OFF, SYNC_DISABLED, WAIT, LOCATION_OFF
    }
    /** Set by onNewIntent after a log out; handled in onActivityDatabaseConnected */
    private boolean 				_userIdChangePending;

    /**
     * Can be set before or after onCreate: onCreate loads its items if it is already set, and
     * setNavigationProvider loads them if the list view already exists.
     */
    private NavigationProvider	_navigationProvider;
    /**
     * Last item passed to setCurrentMenuSelection; cleared to null whenever the navigation
     * provider is replaced.
     */
    private NavItem				_currentNavItem;

    private NavRecyclerView		_navRecyclerView;

    /**
     * Smooths RSSI readings for the signal bar. It runs between startRssiIndicator and
     * stopRssiIndicator, and scan RSSI broadcasts feed it only while it runs.
     */
    private ProgressSmoother	_rssiSmoother;

    private Toolbar				_toolbar;

    private FloatingActionButton _fab;
    /**
     * Last visibility requested through showSyncFab; the NFC sync-mode preference can override the
     * requested value with FOOTER_ONLY.
     */
    private SyncHost.ShowFab   _fabRequestOption = SyncHost.ShowFab.ALWAYS;
    /**
     * True when the button should show the stale icon. onDestroy writes it to the "is_synced"
     * preference, which other methods read as meaning that a sync is needed.
     */
    public boolean 			  _fabShowStale;
    /**
     * Null until setupFAB sets READY_TO_SYNC during onCreate; the image level of the stale flag
     * only applies while this is READY_TO_SYNC.
     */
    private FabState			_fabState;

    // Sync status layout
    private ViewGroup 			_syncFooterLayout;
    private TextView 			_lastSyncTimeView;
    /**
     * Time of the last sync known to the footer. isSyncStale uses it for the WHEN_SYNC_NEEDED
     * option, and getLastSyncTime and schedulePendingSync use it as a fallback.
     */
    private CanonicalTime 		_lastSyncTime;
    private ViewGroup			_syncStatusLayout;
    private TextView			_watchNameView;

    // Sync progress layout
    private ViewGroup			_syncProgressLayout;
    private TextView			_progressMessageView;
    private ProgressBar			_progressBarView;
    private ProgressBar			_rssiLevelBarView;
    private TextView			_batteryVoltageFooterView;

    /**
     * Obtained in onCreate; its change listener calls onFormatterChange so subclasses can redraw
     * formatted values.
     */
    private Formatter			_formatter;

    /** Scan deferred until the activity is started and the data overview is present */
    private boolean				_startScanQueued;
    /** Listens for service action broadcasts */
    private final BroadcastReceiver _bleServiceReceiver = new BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so the handler can change views
        // directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onStart and unregistered in onStop, so service broadcasts reach this
            // handler only while the activity is started.
            handleBleServiceNotifications(intent);
        }
    };

    /**
     * Singleton captured at construction and used throughout to look up the model provider for a
     * watch's model number.
     */
    private final FeatureManager _featureManager;

    /**
     * True from onSaveInstanceState until onPostResume. Showing a dialog fragment after state is
     * saved throws IllegalStateException, so onActivityResult queues the scan instead of starting
     * it while this is set.
     */
    private boolean _stateSaved;
    /**
     * True between onStart and onStop; checked before any scan is started or a pending sync is
     * scheduled.
     */
    private boolean _isStarted;
    /**
     * Taken from the onboarding extra in onCreate and cleared the first time the Google Fit
     * history API is found connected, so that path starts the Fit service at most once per
     * creation.
     */
    private boolean _shouldSyncNow;
    /**
     * Google API client taken from the application's helper when the database connects; the
     * sign-in intents in the Google Fit flow are built from it.
     */
    private GoogleApiClient _client;

    /**
     * Subclasses pass their layout and the auto-login flag; the flag goes to the database base
     * activity.
     */
    protected BaseDrawerActivity(@LayoutRes int mainLayoutId, boolean autoLoginEnabled) {
        super(autoLoginEnabled);
        _featureManager = FeatureManager.getInstance();
        _mainLayoutId = mainLayoutId;
    }

    /**
     * Default form: the main activity layout with auto-login enabled.
     */
    protected BaseDrawerActivity() {
        this(R.layout.activity_main, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(LOG_TAG, "onDestroy()");
        // Persists the stale flag so the next setLastSyncTime(overview) can force the stale icon
        // when it reads "is_synced" back as true.
        Preferences.getIns().storeBoolean("is_synced", _fabShowStale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the daily-goal priority changes and the helper reports a true state, the watch
        // needs the new goals, so a sync is marked as needed.
        DailyGoalsChangingHelper.getInstance().setListener(new DailyGoalsChangingHelper.OnDailyGoalPriorityListener()
        {
            @Override
            public void onPriorityChanged() {
                if (DailyGoalsChangingHelper.getInstance().getState()) {
                    Preferences.getIns().storeBoolean("is_synced", true);
                    // Sets the stale image and READY_TO_SYNC directly, bypassing setFabState, so
                    // no cross-fade, tint or enabled change happens here; setFabIsStale then
                    // reapplies the same level.
                    _fab.setImageLevel(FAB_LEVEL_STALE);
                    _fabState = FabState.READY_TO_SYNC;
                    setFabIsStale(true);
                }
            }
        });
        Timber.i("--- onCreate");

        // Both flags start false on every creation; a queued scan or saved state from an earlier
        // instance does not carry over.
        _startScanQueued = false;
        _stateSaved = false;

        // The layout must be in place before any findViewById below. Clearing the platform title
        // lets the toolbar's own title view or logo show instead.
        setContentView(_mainLayoutId);
        super.setTitle(null);

        // If there is a logo, load it from the brand provider
        ImageView logo = (ImageView) findViewById(R.id.toolbar_logo);
        // The logo view is optional in the layout; when it exists, the brand provider supplies its
        // image and accessibility text.
        if (logo != null) {
            BrandProvider brandProvider = BrandProvider.getInstance();
            logo.setImageDrawable(brandProvider.getAppBarLogo());
            logo.setContentDescription(brandProvider.getBrandName());
        }

        // On API 23 and later the status bar gets light icons, and its background is drawn by the
        // window in a color chosen by the build's application ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Configure the status bar to use a suitably light color
            View contents = findViewById(R.id.main_contents_frame);
            if (contents != null) {
                contents.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                );
            }
            Window window = getWindow();
            // We need to allow drawing the status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.guess.Connected")){
                window.setStatusBarColor(ContextCompat.getColor(this,R.color.on_boarding_header_gray));
            }else {
                window.setStatusBarColor(ContextCompat.getColor(this,R.color.main_background_color));
            }
        }

        // The toolbar becomes the action bar, so setTitle and the drawer toggle below act on it.
        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);

        // Footer and button views must exist before showSyncFab, setFabState or any status
        // broadcast touches them.
        setupFooter();
        setupFAB();

        // The drawer is optional; when present, the toggle links it to the toolbar and syncState
        // draws the menu icon to match the drawer's open state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, _toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
        }
        
        _navRecyclerView = (NavRecyclerView) findViewById(R.id.nav_recycler_view);
        // Items are loaded here only if a provider was set before onCreate; otherwise
        // setNavigationProvider loads them later.
        if (_navigationProvider != null) _navRecyclerView.setData(_navigationProvider.getNavItems());
        // Clicks go to the abstract onNavigationItemSelected, which each subclass implements.
        _navRecyclerView.setOnItemClickedListener (new NavRecyclerView.OnItemClickedListener() {
            @Override
            public void onItemClicked(View v, NavItem selectedItem) {
                onNavigationItemSelected(selectedItem);
            }
        });

        // Subclasses get this formatter through getFormatter, and the change listener reaches them
        // through onFormatterChange.
        _formatter = FormatManager.getInstance().getFormatter(this, false);
        _formatter.addOnChangeListener (new Formatter.OnChangeListener() {
            @Override
            public void onChange() {
                onFormatterChange();
            }
        });

        // Provide a link to the brand website
        ImageView brandButton = (ImageView) findViewById(R.id.brand_website_button);
        // The brand button is optional; a tap opens the brand URI string resource with an
        // ACTION_VIEW intent.
        if (brandButton != null) {
            brandButton.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(getString(R.string.brand_uri)));
                    startActivity(browserIntent);
                }
            });
        }
        // Read only from the intent that created the activity; onNewIntent does not update it.
        _shouldSyncNow = getIntent().getBooleanExtra(".extra.isFromOnBoarding", false);
    }

    @Override
    protected void onNewIntent (Intent intent) {
        Timber.i("--------------- New Intent, action=%s", intent.getAction());
        // Only the log-out action is handled here, and it is not passed to the superclass. The
        // pending flag is set only when a database connection fragment exists to log out.
        if (ACTION_LOG_OUT.equals(intent.getAction())) {
            DatabaseConnectionFragment dbcf = getDatabaseConnectionFragment();
            if (dbcf != null) {
                dbcf.logout(true);
                _userIdChangePending = true;
            }
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.i("-- onSaveInstanceState");
        // Marks that dialog fragments can no longer be shown until onPostResume clears the flag.
        _stateSaved = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.i("--- onStart");

        // The five service actions this activity reacts to; handleBleServiceNotifications switches
        // on the same action strings.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_STATUS_REPORT");
        filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_STARTED");
        filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_COMPLETE");
        filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_PROGRESS");
        filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_REPORT_SCAN_RSSI");
        LocalBroadcastManager.getInstance(this).registerReceiver(_bleServiceReceiver, filter);

        // The overview is null before the database connects; in that case
        // onActivityDatabaseConnected schedules the pending sync once it sees _isStarted.
        ActivityDataOverview data = getActivityDataOverview();
        if (data != null) {
            schedulePendingSync(data);
        }

        _isStarted = true;

        // Response code 0 makes the reply only refresh the button and, if the service is idle,
        // hide the progress display.
        queryServiceStatus(0, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.i("onStop");
        // Broadcasts stop arriving here. The UI-inactive notice carries inhibit-background false,
        // so the service is not held from background sync while the activity is stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_bleServiceReceiver);

        //  Notify the intent service that the UI is not visible
        startService(new Intent(this, BleScanService.class)
                .setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_UI_ACTIVE")
                .putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_INHIBIT_BACKGROUND", false));

        _isStarted = false;
        // Stops the RSSI smoother so it does not keep running while no scan RSSI broadcasts can
        // reach it.
        stopRssiIndicator();

        //Google stuff
        TimexActivityApplication.getGoogleApiHelper().disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.i("--onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.i("--onResume");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Timber.i("-- onPostResume");

        // Fragment transactions are allowed again from this point, so the flag is cleared before
        // any dialog may be shown below.
        _stateSaved = false;
        // A forced update refreshes the button after resume; a pending user sync is not restarted
        // by it.
        queryServiceStatus(RESPONSE_FORCE_UPDATE, false);

        //  Perform the deferred start scan
        if (checkPermissions() && _isStarted && getActivityDataOverview() != null && _startScanQueued) {
            startScanRaw();
            _startScanQueued = false;
        }
    }

    /**
     * Replacing the provider reloads the list only when the view already exists, and clears the
     * current item so the next setCurrentMenuSelection sets it afresh.
     */
    public void setNavigationProvider(NavigationProvider provider) {
        this._navigationProvider = provider;
        if (_navRecyclerView != null) _navRecyclerView.setData(_navigationProvider.getNavItems());
        _currentNavItem = null;
    }
    
    public NavigationProvider getNavigationProvider() {
        return _navigationProvider;
    }
    
    public NavItem getCurrentNavItem() {
        return _currentNavItem;
    }

    /**
     * If a menu is present, update the highlight, then determine the appropriate FAB setting.
     * @param checkedItem Newly selected menu item
     */
    protected void setCurrentMenuSelection(NavItem checkedItem) {
        if (_navRecyclerView != null) _navRecyclerView.setCheckedItem(checkedItem);
        _currentNavItem = checkedItem;
        try {
            if ((checkedItem.getFunctionFlags() & NavItem.FLAG_INHIBIT_SYNC) != 0) {
                showSyncFab(SyncHost.ShowFab.NEVER);
            } else if ((checkedItem.getFunctionFlags() & NavItem.FLAG_INHIBIT_SYNC_FAB) != 0) {
                showSyncFab(SyncHost.ShowFab.FOOTER_ONLY);
            } else {
                showSyncFab(SyncHost.ShowFab.ALWAYS);
            }
            // The item named "WORKOUTS" gets a back arrow and a locked drawer; any other item
            // enables the drawer unless it carries FLAG_INHIBIT_DRAWER.
            if (checkedItem != null && !checkedItem.getName().equals("WORKOUTS")) {
                enableDrawer ((checkedItem.getFunctionFlags() & NavItem.FLAG_INHIBIT_DRAWER) == 0);
            } else{
                hideNavigationDrawer(true);
            }
        }
        catch (Exception e)
        {
            Timber.i("Null navItem");
        }
    }


    /***
     * Enable or disable the navigation drawer
     * @param enabled <code>true</code> to enable the drawer
     */
    public void enableDrawer(boolean enabled) {
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null)
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (_toolbar != null)
            _toolbar.setNavigationIcon(
                    enabled ? ContextCompat.getDrawable(this, R.drawable.ic_menu_black_24dp) : null);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    /**
     * Hook called by the formatter's change listener; the base does nothing.
     */
    protected void onFormatterChange() {
        //  Implemented by derived classes if needed
    }

    protected Formatter getFormatter() {
        return _formatter;
    }

    /***
     * Method invoked by BaseDbActivity once the database connection has been established.
     * @param database ActivityDatabase reference
     * @param data Overview data
     */
    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, final ActivityDataOverview data) {
        super.onActivityDatabaseConnected(database, data);
        Timber.i("> DB Connected, time settings last updated %s", data.getTimeSettingsLastUpdated());

        if (_userIdChangePending) {
            Toast.makeText(this, getString(R.string.toast_user_id_changed, data.getUserId()), Toast.LENGTH_LONG).show();

            if (data.getAvailableRange() == null || data.getAvailableRange().isNull()) {
                //  If there is no data available for the selected user, restart
                //  the entry activity in a new task

                Intent intent = new Intent(BaseDrawerActivity.this, EntryActivity.class);
                // NEW_TASK with CLEAR_TASK starts the entry activity in a new task and removes the
                // existing task's activities, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            // Consumed here, so only the first database connection after a log out takes this
            // path.
            _userIdChangePending = false;
        } else {
            // Passing null changes means a full rebuild only when the cache is not current; a
            // current cache is left alone.
            WatchID watchInfo = data.getCurrentWatchInfo();
            updateSyncCacheIfNeeded(watchInfo, database, data, null);

            //  Get the pending sync spec, and notify the service if needed

            if (_isStarted) {
                schedulePendingSync(data);
                if (_startScanQueued) {
                    startScanRaw();
                }
            }
            setLastSyncTime(data);
            // Cleared in this branch whether or not the activity was started, so a scan queued
            // before the connection runs here or not at all.
            _startScanQueued = false;
        }

        //Google Stuff
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The listener below reads this field when it runs, so it must be set before connect is
        // called.
        _client = TimexActivityApplication.getGoogleApiHelper().getGoogleApiClient();

        TimexActivityApplication.getGoogleApiHelper().connect();
        TimexActivityApplication.getGoogleApiHelper().setOnConnectedListener(new GoogleApiHelper.OnConnectedListener() {
            @Override
            public void onConnectedAction() {
                // Already logged in
                if (_client.hasConnectedApi(Fitness.HISTORY_API)) {
                    if (_shouldSyncNow) {
                        _shouldSyncNow = false;
                        Intent serviceIntent = new Intent(BaseDrawerActivity.this, GoogleFitService.class);
                        WatchParameters parameters = getActivityDataOverview().getCurrentWatchParameters();

                        if (parameters != null) {
                            serviceIntent.putExtra(".extra.watchModel", parameters.getModelNumber());
                        }
                        startService(serviceIntent);
                    }
                } else {
                    // The preference is written before the internet check, so the Google Fit
                    // prompt path starts only while the key is absent.
                    if(!preferences.contains(getString(R.string.pref_key_google_fit))) {

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(getString(R.string.pref_key_google_fit), true);
                        editor.apply();
                        checkInternetBeforeGoogleFitDialog();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview data, Class<?>[] changes) {
        super.onActivityDatabaseChanged(database, data, changes);
        Timber.i(">> DB Changed, time settings last updated %s, changes: %s", data.getTimeSettingsLastUpdated(), Arrays.toString(changes));

        // check if it was a sync
        if (ArrayUtilities.contains(changes, SynchronizationMetadata.class)) {
            SynchronizationMetadata syncMetadata =  data.getLastSync();
            Timber.w("----------------->> sync md change ");
            if (syncMetadata != null && (SynchronizationMetadata.SyncState.PROCESSED.equals(syncMetadata.getSyncState()) || SynchronizationMetadata.SyncState.ABORTED.equals(syncMetadata.getSyncState()))) {
                Timber.i(data.getLastSync().toString());
                doOnSyncCompleted(syncMetadata);
            }
        }

        // Reads the activity's current overview rather than the data argument.
        WatchID watchInfo = getActivityDataOverview().getCurrentWatchInfo();
        updateSyncCacheIfNeeded(watchInfo, database, data, changes);

        // The Fit service is started on every change notification, not only after a sync, with the
        // model number when watch parameters exist.
        Intent serviceIntent = new Intent(this, GoogleFitService.class);
        WatchParameters parameters = getActivityDataOverview().getCurrentWatchParameters();

        if (parameters != null) {
            serviceIntent.putExtra(".extra.watchModel", parameters.getModelNumber());
        }
        startService(serviceIntent);
    }

    /**
     * Update the sync cache, if needed
     * @param wid WatchInfo
     * @param db ActivityDatabase
     * @param data Overview data
     * @param changes Changes from database, used in determining modified objects
     */
    private void updateSyncCacheIfNeeded(WatchID wid, ActivityDatabase db, ActivityDataOverview data, Class<?>[] changes) {
        // With no current watch nothing happens, including the background-sync update. A cache
        // that is missing or not current for the time-settings timestamp is rebuilt in full; a
        // current cache gets an incremental update only when changes are given. Auto-sync is then
        // pushed to the service when the watch parameters support it.
        if (wid == null)
            return;
        SyncFileSetCacheManager syncFileSetCacheManager = SyncFileSetCacheManager.getInstance(this);
        //  Check to see if the watch sync cache needs to be initialized
        final SyncCacheMetadata cacheMetadata = syncFileSetCacheManager.getCacheMetadata(wid.getWatchName());
        boolean cacheCurrent = cacheMetadata != null && cacheMetadata.isCurrent(this, data.getTimeSettingsLastUpdated());
        Timber.i("sync cache: current=%b, metadata=%s", cacheCurrent, cacheMetadata);
        if (!cacheCurrent) {
            //  If the sync cache is not current, rebuild it
            updateSyncCache(syncFileSetCacheManager, wid, db, null);

        } else if (changes != null) {
            //  The cache is current.  If there has been a change, update it
            updateSyncCache(syncFileSetCacheManager, wid, db, changes);
        }
        //  Update the service auto-sync spec to match the current watch parameters, if auto-sync is supported
        if (data.getCurrentWatchParameters() instanceof AutoSyncParamsSource) {
            // The spec is built from the parameters and watch info, and enableBackgroundSync hands
            // it to the BLE service.
            PendingSyncSpec autoSyncSpec = PendingSyncSpec.createFromParamsSource((AutoSyncParamsSource)data.getCurrentWatchParameters(), data.getCurrentWatchInfo());
            Timber.w("autoSyncSpec: %s", autoSyncSpec);
            BleScanService.enableBackgroundSync(this, autoSyncSpec);
        }
    }

    /**
     * @param syncFileSetCacheManager Sync cache manager
     * @param wid WatchInfo
     * @param db ActivityDatabase
     * @param changes Changes from database
     */
    private void updateSyncCache(final SyncFileSetCacheManager syncFileSetCacheManager, final WatchID wid, ActivityDatabase db, Class<?>[] changes) {
        // The watch's model provider builds cache updates for the given changes, or for everything
        // when changes is null. Each non-null update is added under the watch name; an IOException
        // is printed and the rest continue, and a failure callback changes nothing.
        Timber.i("Updating sync cache");
        final WatchModelProvider provider = _featureManager.getModelProvider(wid.getModelNumber());
        provider.createCacheUpdates (this, db, wid, changes, new WatchModelProvider.CreateCacheUpdatesCallback() {
            @Override
            public void onUpdateCreated(FileSerializable fileSerializable) {
                Timber.i("cache update: %s", fileSerializable);
                if (fileSerializable != null) {
                    try {
                        syncFileSetCacheManager.addObjectToCache (wid.getWatchName(), fileSerializable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errMsg, int errorSid) {
                //  TODO handle this
            }
        });
    }

    @Override
    public void showSyncFab(SyncHost.ShowFab showFab) {
        Timber.i("----- showFab: %s", showFab);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        if(pref.contains(getString(R.string.pref_key_sync_mode_nfc)) && pref.getBoolean(getString(R.string.pref_key_sync_mode_nfc),true)){
            showFab = SyncHost.ShowFab.FOOTER_ONLY;
        }
        _fabRequestOption = showFab;
        if (showFab == SyncHost.ShowFab.FOOTER_ONLY) {

            // The footer is shown and the status queried before the button hides, so the footer
            // reflects the service state even without the button.
            _syncFooterLayout.setVisibility(View.VISIBLE);
            queryServiceStatus(0,false);
            _fab.hide();
        } else
            if((_fabRequestOption == SyncHost.ShowFab.ALWAYS) || ((_fabRequestOption == SyncHost.ShowFab.WHEN_SYNC_NEEDED) && isSyncStale(_lastSyncTime))) {
                showFabImpl(true);
            } else {
                showFabImpl(false);
            }

    }

    @Override
    public void SyncSettings(int setting) {
        if (getActivityDataOverview()!=null && getActivityDataOverview().getCurrentWatchInfo()!=null) {
            WatchModelProvider provider = _featureManager.getModelProvider(getActivityDataOverview().getCurrentWatchInfo().getModelNumber());
            if (provider != null && provider instanceof M053ModelProvider) {
                ((M053ModelProvider) provider).setSyncSetting(setting);
                startScanRaw();
                setFabState(FabState.SYNCING);
                final PendingSyncSpec syncSpec = new PendingSyncSpec.Builder()
                        .setWatchID(getActivityDataOverview().getCurrentWatchInfo())
                        .build();
                    startService(new Intent(this, BleScanService.class)
                        .setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_UI_ACTIVE")
                        .putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_INHIBIT_BACKGROUND", true)
                        .putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_PENDING_SYNC", syncSpec)
                            .putExtra("com.belretec.activity.comm.ble.BleScanService.SCAN_REPORT_DELAY", 1500L));
            }
        }
    }

    // Check if need to sync setting as well before start scan
    @Override
    public void startSync() {
        // Starts no scan itself: the status report returned with RESPONSE_CODE_SYNC decides
        // whether to scan, ask for Bluetooth or location, or show the settings dialog.
        queryServiceStatus(RESPONSE_CODE_SYNC, false);
    }

    /**
     * Send a QUERY_STATUS request to the BLE service, passing a response code which specifies the action that should be taken
     * based on the service report
     * @param responseCode Action to be taken based on the response
     * @param inhibitBackground True to disable background sync scheduling
     */
    private void queryServiceStatus(int responseCode, boolean inhibitBackground) {
        // Every query goes through the service; the reply comes as an ACTION_STATUS_REPORT
        // broadcast, from which handleBleServiceNotifications reads the response code back.
        startService(new Intent(this, BleScanService.class)
            .setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_QUERY_STATUS")
            .putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_RESPONSE_CODE", responseCode)
            .putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_INHIBIT_BACKGROUND", inhibitBackground));
    }

    /**
     * Evaluates the device info obtained when a sync starts; overrides handled by activities as needed.
     * @param deviceInfo Device information obtained from querying the Bluetooth device
     * @return Evaluation results specifying the action to be taken
     */
    @Override
    public SynchronizationCompleteListener.EvaluationResults onEvaluateDeviceInfo(CommonDeviceInfo deviceInfo) {
        // Default evaluation continues the sync with no extra data; activities override it to act
        // on device info.
        return new SynchronizationCompleteListener.EvaluationResults (SynchronizationCompleteListener.EvaluationAction.CONTINUE, 0, null);
    }

    /**
     * Called when sync has completed
     * @param metadata Sync metadata
     */
    @Override
    public void onSyncCompleted(SynchronizationMetadata metadata) {}

    /**
     * Runs when a sync reaches PROCESSED or ABORTED. It clears the needs-sync preference, shows
     * the new sync time without forcing staleness, and clears the stale icon. When the metadata
     * has an alert, every watch whose device ID matches opens the admin activity's post-sync alert
     * with the alert and sync time.
     */
    private void doOnSyncCompleted(final SynchronizationMetadata metadata) {
        Log.e(LOG_TAG, "sync compeleted");
        Preferences.getIns().storeBoolean("is_synced", false);
        setLastSyncTime(metadata, false);
        setFabIsStale(false);

        if (metadata.getAlert() != null) {
            getActivityDatabase().getWatchInfos(false, new ActivityDatabase.WatchInfosCallback() {
                @Override
                public void onSuccess(List<WatchInfo> result) {
                    for (WatchInfo wi : result) {
                        // Objects.equals allows either device ID to be null without throwing; two
                        // nulls count as a match.
                        if (Objects.equals(metadata.getDeviceId(), wi.getDeviceId())) {
                            WatchModelProvider modelProvider = _featureManager.getModelProvider(wi.getModelNumber());
                            if (modelProvider != null) {
                                Bundle args = new Bundle();
                                args.putString("com.belretec.activity.FragmentArgs.ALERT", metadata.getAlert());
                                args.putParcelable("com.belretec.activity.FragmentArgs.EVENT_TIME", metadata.getSyncTime());
                                startActivity(AdminActivity.createStartIntent(BaseDrawerActivity.this, wi, WatchModelProvider.AdminFunction.POST_SYNC_ALERT, args));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String errMsg, int errorSid) {
                }
            });
        }
    }

    /**
     * Called when the sync state changes.
     * @param stateChange New state
     */
    @Override
    public void onSyncStateChange(SynchronizationCompleteListener.SyncState stateChange) {}

    /**
     * Notifies an activity of sync progress.
     * @param progressMessage Progress message
     * @param percentComplete Percent complete
     */
    @Override
    public void onSyncProgress(String progressMessage, int percentComplete) {}

    /**
     * Notifies an activity that the sync process has failed.
     * @param isUserCancel True if the sync was cancelled by the user
     * @param errorMsgId String ID of the message to be displayed
     * @param argMessage Argument message, substituted into the formatted message
     */
    @Override
    public void onSyncFailure(boolean isUserCancel, @StringRes int errorMsgId, String argMessage) {
        Timber.i("--------- onSyncFailure, canceled=%b", isUserCancel);
        // A failure disables the button until a later status report moves it to another state.
        setFabState(FabState.SYNC_DISABLED);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showSyncStatusBar(boolean visible) {
        _syncFooterLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Show a communication error through the admin activity, using the error mapper of the watch's model provider
     * @param watchInfo Watch the error applies to
     * @param errorSid  Error string ID
     * @param messageArg Message argument provided by the service
     */
    private void showCommErrorDialog(WatchInfo watchInfo, int errorSid, String messageArg) {
        // If we have a watch accessible, allow the applicable admin activity to handle the error and provide appropriate actions
        if (watchInfo != null) {
            WatchModelProvider wmp = _featureManager.getModelProvider(watchInfo.getModelNumber());
            ErrorInfo errorInfo = wmp.getErrorMapper(this, watchInfo).mapError(errorSid, messageArg, watchInfo);
            if (ErrorInfo.Action.EXECUTE_ADMIN.equals(errorInfo.getResponseAction()) && errorInfo.getResolutionLabel() == null) {
                Bundle args = new Bundle();
                args.putParcelable ("com.belretec.activity.FragmentArgs.ARG_ERROR_INFO", errorInfo);
                if (errorInfo.getAdminArgs() != null) args.putAll (errorInfo.getAdminArgs());
                startActivity(AdminActivity.createStartIntent(this, watchInfo, errorInfo.getAdminFunction(), args));
            } else {
                Bundle args = new Bundle();
                args.putParcelable ("com.belretec.activity.FragmentArgs.ARG_ERROR_INFO", errorInfo);
                if (errorInfo.getAdminArgs() != null) args.putAll (errorInfo.getAdminArgs());
                startActivity(AdminActivity.createStartIntent(this, watchInfo, WatchModelProvider.AdminFunction.ERROR_DIALOG, args));
            }
        }
    }

    /***
     * For M053 watches, mark the sync as stale if the watch parameters were modified after the last sync;
     * otherwise notify the service that the UI is active and pass the pending sync spec.
     * @param data Overview data
     */
    private void schedulePendingSync (ActivityDataOverview data) {
        if (data != null && data.getCurrentWatchInfo() != null) {
            WatchModelProvider provider = _featureManager.getModelProvider (data.getCurrentWatchInfo().getModelNumber());
            if (provider != null && provider instanceof M053ModelProvider) {
                if (data.getCurrentWatchParameters() != null) {
                    CanonicalTime lastModifiedTime = data.getCurrentWatchParameters().getTimeLastModified();
                    // getLastSyncTime returns null only when _lastSyncTime is null, and then the
                    // fallback is null too, so the comparison below is skipped.
                    CanonicalTime lastSynced = getLastSyncTime(data) != null ? getLastSyncTime(data) : _lastSyncTime;
                    if (lastModifiedTime != null && lastSynced != null) {
                        boolean isModifiedAfterSynced = lastModifiedTime.compareTo(lastSynced) > 0;
                        if (isModifiedAfterSynced) {
                            Preferences.getIns().storeBoolean("is_synced", true);
                            setFabIsStale(true);
                        } else {
                            Preferences.getIns().storeBoolean("is_synced", false);
                        }
                    }
                }
            } else {
                PendingSyncSpec pss = new PendingSyncSpec.Builder()
                        .setWatchID(data.getCurrentWatchInfo())
                        .build();

                //  Notify the intent service that the UI is active, and start any pending sync action
                startService(new Intent(this, BleScanService.class)
                    .setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_UI_ACTIVE")
                    .putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_INHIBIT_BACKGROUND", true)
                    .putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_PENDING_SYNC", pss));
            }
        }
    }

    @Nullable
    private CanonicalTime getLastSyncTime(ActivityDataOverview data) {
        CanonicalTime lastSynced = null;
        if (_lastSyncTime != null) {
            if (data.getCurrentWatchParameters () != null) {
                lastSynced = data.getLastSync().getSyncTime()
                        .compareTo(data.getCurrentWatchParameters().getTimeLastSynced()) > 0 ? data.getLastSync().getSyncTime()
                        : data.getCurrentWatchParameters().getTimeLastSynced();
                if (_lastSyncTime.compareTo(lastSynced) > 0) lastSynced = _lastSyncTime;
            } else {
                lastSynced = _lastSyncTime;
            }
        }
        return lastSynced;
    }

    /**
     * Looks up the footer views and starts with the status layout shown and the progress layout
     * and signal bar hidden, ready for the progress display to swap them.
     */
    private void setupFooter() {
        _lastSyncTimeView = (TextView)findViewById(R.id.last_sync_time);
        _syncFooterLayout = (ViewGroup)findViewById(R.id.syncFooterLayout);
        _watchNameView = (TextView)findViewById(R.id.watch_name);
        _syncStatusLayout = (ViewGroup)findViewById(R.id.syncFooterStatusLayout);
        _syncProgressLayout = (ViewGroup)findViewById(R.id.syncProgressFooterLayout);
        _progressMessageView = (TextView)findViewById(R.id.progressMessageView);
        _progressBarView = (ProgressBar)findViewById(R.id.syncPercentProgressBar);
        _batteryVoltageFooterView = (TextView)findViewById(R.id.batteryVoltage);
        _syncStatusLayout.setVisibility(View.VISIBLE);
        _syncProgressLayout.setVisibility(View.INVISIBLE);

        _rssiLevelBarView = (ProgressBar) findViewById(R.id.syncRssiLevelBar);
        _rssiLevelBarView.setVisibility(View.INVISIBLE);
        final int progressMax = 1000; // specify large max to get fine resolution on the RSSI indicator
        // The smoother's output range of 0..1000 matches the scale used by scaleRssi, so scaled
        // readings can be fed to it and drawn without conversion.
        _rssiSmoother = new ProgressSmoother(_rssiLevelBarView, new ProgressSmoother.ProgressChangeListener() {
            @Override
            public void onProgressChange(double value) {
                _rssiLevelBarView.setProgress((int)(Math.round(value)));
            }
        }, 0.0, progressMax);
        _rssiSmoother.setGain(0.20);
        _rssiSmoother.init();

    }

    /**
     * Resets the requested visibility and wires the button to startSync; the first state is
     * READY_TO_SYNC with the plain sync image.
     */
    private void setupFAB() {
        _fabRequestOption = SyncHost.ShowFab.ALWAYS;
        _fab = (FloatingActionButton) findViewById(R.id.fab);
        _fab.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               startSync();
            }
        });
        _fab.setImageLevel(FAB_LEVEL_SYNC);
        _fabState = FabState.READY_TO_SYNC;
    }

    /**
     * Showing the button also shows the footer and queries status with code 0 to refresh the icon;
     * hiding removes both, unlike FOOTER_ONLY, which keeps the footer.
     */
    private void showFabImpl(boolean show) {
        if (show) {
            _fab.show();
            _syncFooterLayout.setVisibility(View.VISIBLE);
            queryServiceStatus(0,false);
        } else {
            _fab.hide();
            _syncFooterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is always recorded, but the image changes only in READY_TO_SYNC; in other states
     * the icon stays, and the next move to READY_TO_SYNC applies the flag.
     */
    private void setFabIsStale(boolean stale) {
        Log.e(LOG_TAG, "stale :\t" + stale);
        _fabShowStale = stale;
        if (FabState.READY_TO_SYNC.equals(_fabState)) {
            _fab.setImageLevel(_fabShowStale ? FAB_LEVEL_STALE : FAB_LEVEL_SYNC);
        }
    }

    /**
     * Does nothing when the state is unchanged. The image level is set before setFabTransition so
     * the transition acts on the new level's drawable. Leaving CHECK for READY_TO_SYNC or WAIT
     * reverses the cross-fade, entering CHECK starts it, and other moves reset it.
     */
    private void setFabState(FabState newState) {
        Timber.i("setFabState: %s, current state: %s", newState, _fabState);
        if (_fabState != newState) {
            switch (newState) {
                case READY_TO_SYNC:
                    _fab.setImageLevel (_fabShowStale ? FAB_LEVEL_STALE : FAB_LEVEL_SYNC);
                    if (FabState.CHECK.equals(_fabState)) {
                        setFabTransition(-1);
                    } else {
                        setFabTransition(0);
                    }
                    _fab.setEnabled(true);
                    setFabColorHighlighted (true);
                    break;
                case SYNCING:
                    _fab.setImageLevel (FAB_LEVEL_SYNC);
                    setFabTransition(0);
                    _fab.setEnabled(true);
                    setFabColorHighlighted (true);
                    // Syncing shows the live signal bar; the Bluetooth-off and location-off states
                    // stop it.
                    startRssiIndicator();
                    break;
                case CHECK:
                    _fab.setImageLevel (FAB_LEVEL_SYNC);
                    setFabTransition(1);
                    _fab.setEnabled (false);
                    setFabColorHighlighted(true);
                    // CHECK follows a finished sync, so the progress layout stays visible with its
                    // done message until a status report restores the footer.
                    _syncProgressLayout.setVisibility(View.VISIBLE);
                    _syncStatusLayout.setVisibility(View.INVISIBLE);
                    break;
                case BLUETOOTH_OFF:
                    _fab.setImageLevel(FAB_LEVEL_BLUETOOTH_OFF);
                    setFabTransition(0);
                    _fab.setEnabled(true);
                    setFabColorHighlighted(false);
                    stopRssiIndicator();
                    break;
                case LOCATION_OFF:
                    _fab.setImageLevel(FAB_LEVEL_LOCATION_OFF);
                    setFabTransition(0);
                    _fab.setEnabled(true);
                    setFabColorHighlighted(false);
                    stopRssiIndicator();
                    break;
                case SYNC_DISABLED:
                    _fab.setImageLevel (FAB_LEVEL_SYNC_DISABLED);
                    setFabTransition(0);
                    _fab.setEnabled(false);
                    setFabColorHighlighted(false);
                    break;
                case WAIT:
                    _fab.setImageLevel(FAB_LEVEL_WAIT);
                    if (FabState.CHECK.equals(_fabState)) {
                        setFabTransition(-1);
                    } else {
                        setFabTransition(0);
                    }
                    _fab.setEnabled(false);
                    setFabColorHighlighted(false);
                    break;
            }
            _fabState = newState;
        }
    }

    /**
     * Start the display of the RSSI indicator in the progress display
     */
    private void startRssiIndicator() {
        if (_rssiLevelBarView != null && !_rssiSmoother.isRunning() && _featureManager.isShowRssiIndicator()) {
            _rssiLevelBarView.setVisibility(View.VISIBLE);
            _rssiSmoother.reset();
            _rssiSmoother.start();
            _rssiLevelBarView.setSecondaryProgress(scaleRssi(RSSI_BENCHMARK_VALUE));
        }
    }

    /**
     * Stop (and hide) the RSSI indicator
     */
    private void stopRssiIndicator() {
        // Stops the smoother before hiding the bar, so no further readings move it.
        if (_rssiLevelBarView != null) {
            _rssiSmoother.stop();
            _rssiLevelBarView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Acts only when the button's drawable is a level list whose current level is a
     * TransitionDrawable. A positive direction fades forward in 250 ms, a negative one reverses in
     * 800 ms, and zero resets to the first layer.
     */
    private void setFabTransition (int direction) {
        Drawable fabDrawable = _fab.getDrawable();
        if (fabDrawable != null && fabDrawable instanceof LevelListDrawable) {
            Drawable currentDrawable = fabDrawable.getCurrent();
            if (currentDrawable instanceof TransitionDrawable) {
                TransitionDrawable transDrawable = (TransitionDrawable) fabDrawable.getCurrent();
                transDrawable.setCrossFadeEnabled (true);
                if (direction > 0) {
                    transDrawable.startTransition (250);
                } else if (direction < 0){
                    transDrawable.reverseTransition (800);
                } else {
                    transDrawable.resetTransition();
                }
            }
        }
    }


    /**
     * Set the color of the FAB to normal (highlighted) or dimmed, depending on whether or not the service is ready for a sync
     * @param enableSync The enable status of the FAB; true to signify that the fab represents Sync-Now
     */
    private void setFabColorHighlighted (boolean enableSync) {
        // Only the background tint changes; the button's enabled flag is set separately in
        // setFabState.
        _fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,
                enableSync ? R.color.floating_action_button_background : R.color.floating_action_button_background_disabled)));
    }

    /**
     * A null item or a null sync time changes nothing. Otherwise the time is stored, shown in the
     * footer, and the stale flag becomes forceStale or older than 18 hours: a sync 2 hours ago
     * with forceStale false clears the stale icon.
     */
    private void setLastSyncTime(SynchronizationMetadata item, boolean forceStale) {
        Timber.i("setLastSyncTime, metadata=%s", item);
        if (item != null) {
            _lastSyncTime = item.getSyncTime();
            if (_lastSyncTime != null) {
                if (_lastSyncTimeView != null) {
                    _lastSyncTimeView.setText(getFormatter().dateTimeCasual(_lastSyncTime));
                    _lastSyncTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                }

                // The FAB shows as stale if the last sync is too old or a stale state is forced
                boolean isDirty = isSyncStale(_lastSyncTime);
                setFabIsStale((forceStale||isDirty));
            }
        }
    }

    private void setLastSyncTime(ActivityDataOverview data) {
        // Needs a last sync with a time. forceStale holds when a watch exists and the profile or
        // goals are missing or were updated after that sync, such as goals changed at 12:10 after
        // a sync at 12:00.
        if (data != null && data.getLastSync() != null && data.getLastSync().getSyncTime() != null) {
            CanonicalTime syncLastSync = data.getLastSync().getSyncTime();
            boolean forceStale = data.getCurrentWatchInfo() != null && (data.getCurrentProfile() == null
                    || data.getCurrentProfile().getTimeLastUpdated().compareTo(syncLastSync) > 0
                    || data.getCurrentGoals() == null || data.getCurrentGoals().getTimeUpdated().compareTo(syncLastSync) > 0);

                Log.e(LOG_TAG, "Checking value 2 :\t" + (data.getCurrentWatchParameters() != null && data.getCurrentWatchParameters().isNeedsSyncing()));
                Log.e(LOG_TAG, "forceStale :\t" + forceStale);
                // The stored needs-sync preference can raise forceStale to true but never lowers
                // it.
                boolean isSyncNeeded = Preferences.getIns().getStoredBoolean("is_synced");

                if(isSyncNeeded) {
                    forceStale = isSyncNeeded;
                }
                Log.e(LOG_TAG, "Preference Value : \t" + isSyncNeeded);

            if (_watchNameView != null && data.getCurrentWatchInfo() != null) {
                // Debug builds show the watch's own name; other builds show its model name.
                _watchNameView.setText(_featureManager.isDebugBuild() ? data.getCurrentWatchInfo().getWatchName() : data.getCurrentWatchInfo().getModelName());
                _watchNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
            setLastSyncTime (data.getLastSync(), forceStale);
        }
    }

    private boolean isSyncStale (CanonicalTime lastSync) {
        // No sync at all counts as stale. At 20:00, a last sync at 01:00 is 19 hours old and past
        // the 18-hour limit, so it is stale; one at 03:00 is 17 hours old and is not.
        boolean isStale = lastSync == null || lastSync.getTime() < (System.currentTimeMillis() - SYNC_FRESHNESS_LIMIT);
        Log.e(LOG_TAG, "isChanged:\t" + isStale);
        return isStale;
    }

    @Override
    public void showSyncDirty() {
        // Lets hosted screens mark the data as needing a sync; only the icon in READY_TO_SYNC
        // changes at once.
        setFabIsStale (true);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles without a color use the default title color resource.
        setTitle (title, ContextCompat.getColor(this, R.color.default_title_text_color));
    }

    @Override
    public void setTitle(CharSequence title, int color) {
        // With a toolbar title view, the platform title is cleared and the view shows the text in
        // the given color, hiding the logo. Builds with one particular application ID also enlarge
        // the text. Without the view, the platform title is used.
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        if (textView != null) {
            super.setTitle(null);
            textView.setText(title);
            textView.setTextColor(color);
            textView.setVisibility(View.VISIBLE);
            if(BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.guess.Connected")){
                ((TextView)findViewById(R.id.toolbar_title)).setTextSize(28);
            }
            ImageView logo = (ImageView) findViewById(R.id.toolbar_logo);
            if (logo != null) logo.setVisibility(View.GONE);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitleToLogo() {
        // The reverse of setTitle: hides the text title, shows the logo when present, and clears
        // the platform title.
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        ImageView logo = (ImageView) findViewById(R.id.toolbar_logo);
        if (logo != null) logo.setVisibility(View.VISIBLE);
        super.setTitle(null);
    }

    @Override
    public void showBackAffordance(boolean back) {
    }

    @Override
    public void setToolbarColor(int colorResource) {
    }

    /**
     * Called when the service reports a SYNC task started. The battery line uses the last sync's
     * voltage: 2.5 shows the low-level caution, 2.65 or more shows OK, and zero, negative or
     * missing hides it. The button goes to SYNCING and spins once every 2 seconds without end.
     */
    private void showProgressDisplay(CharSequence message, int progressPercent) {
        Timber.i("showProgressDisplay, msg=%s, pct=%d", message, progressPercent);

        _syncProgressLayout.setVisibility(View.VISIBLE);
        _syncStatusLayout.setVisibility(View.INVISIBLE);

        //  Get the battery status
        Double batteryVoltage = null;
        if (getActivityDataOverview() != null && getActivityDataOverview().getLastSync() != null) {
            batteryVoltage = getActivityDataOverview().getLastSync().getBatteryVoltage();
        }
        if (batteryVoltage != null) {
            _batteryVoltageFooterView.setVisibility(View.VISIBLE);
            if (batteryVoltage > 0.0 && batteryVoltage < 2.65) {
                //  Set message from string resource: Caution - Level low
                _batteryVoltageFooterView.setText(R.string.syncing_battery_status_bad);
            } else if (batteryVoltage >= 2.65) {
                //Set message from string resource: OK
                _batteryVoltageFooterView.setText(R.string.syncing_battery_status_good);
            } else {
                _batteryVoltageFooterView.setVisibility(View.GONE);
            }
        } else {
            _batteryVoltageFooterView.setVisibility(View.GONE);
        }
        _progressMessageView.setText(message);
        _progressMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        _progressBarView.setProgress(progressPercent);
        setFabState(FabState.SYNCING);
        RotateAnimation ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(2000);
        ra.setInterpolator(new LinearInterpolator());
        ra.setRepeatCount(Animation.INFINITE);
        _fab.startAnimation(ra);
        // An instructions dialog already showing is switched to its connected state and made
        // non-cancelable, so it is not dismissed during transfer.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_LABEL_SYNC_INSTRUCTIONS);
        if(frag!=null && frag instanceof SyncInstructionsDialogFragment){
            ((SyncInstructionsDialogFragment)frag).setConnected(true);
            ((SyncInstructionsDialogFragment)frag).setCancelable(false);
        }else {
            // No instructions dialog is showing, so show one in the connected state
            try{

                // With no dialog showing, a new one is created and shown; the connected flag is
                // set 10 ms later on the main looper, after show has been posted. Any exception
                // here is caught and dropped.
                final SyncInstructionsDialogFragment syncDialog = SyncInstructionsDialogFragment.createInstance(getActivityDataOverview().getCurrentWatchInfo());
                if(syncDialog!=null){
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            syncDialog.setConnected(true);
                        }
                    },10);
                }
                syncDialog.show(getSupportFragmentManager(),FRAGMENT_LABEL_SYNC_INSTRUCTIONS);
                syncDialog.setCancelable(false);

            }catch (Exception e){

            }
        }
        // A connection has now been made, so an error screen left by the 45-second timeout is
        // dismissed.
        Fragment syncErrorDialogScreenFrag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_LABEL_SYNC_ERROR_DIALOG_SCREEN);
        if(syncErrorDialogScreenFrag!=null){
            ((DialogFragment)syncErrorDialogScreenFrag).dismiss();
        }
    }

    /**
     * Puts the footer back to its status layout, stops the signal bar and the spin, and dismisses
     * the instructions dialog.
     */
    private void hideProgressDisplay() {
        Timber.i("hideProgressDisplay()");
        _syncProgressLayout.setVisibility(View.INVISIBLE);
        _syncStatusLayout.setVisibility(View.VISIBLE);
        stopRssiIndicator();
        Animation ra = _fab.getAnimation ();
        if (ra != null) ra.cancel();
        dismissInstruction();

    }

    /**
     * Cancelable is restored after dismissing because the progress display may have turned it off.
     */
    private void dismissInstruction(){
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_LABEL_SYNC_INSTRUCTIONS);
        if(frag!=null && frag instanceof DialogFragment){
            ((DialogFragment) frag).dismiss();
            ((DialogFragment) frag).setCancelable(true);
        }
    }

    /**
     * Updates only the text and bar; the button state and dialogs stay as they are.
     */
    private void updateProgressDisplay(CharSequence message, int progressPercent){
        _progressMessageView.setText(message);
        _progressMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        _progressBarView.setProgress(progressPercent);
    }

    /**
     * Service status broadcast receiver
     * @param intent Broadcast intent from the BLE service
     */
    void handleBleServiceNotifications(Intent intent) {
        int responseCode = intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_RESPONSE_CODE", 0);
        Timber.i("Received intent, action=%s, response code=%d", intent.getAction(), responseCode);
        switch (intent.getAction()) {
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_STATUS_REPORT":
                boolean serviceReady = intent.getBooleanExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_READY_TO_SYNC", false);
                int serviceStatus = intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_SERVICE_STATUS", 0);
                Timber.w("Service Status Report, ready=%b status=0x%x", serviceReady, serviceStatus);
                // For a user request with the service ready, M053 watches first get the
                // sync-settings dialog, whose SyncSettings callback starts the scan; other watches
                // scan at once. With no overview yet, the scan is queued for the database
                // connection.
                if (responseCode == RESPONSE_CODE_SYNC) {
                    if (serviceReady) {
                        //if need to sync setting, ask before start scan
                        if(getActivityDataOverview() != null && getActivityDataOverview().getCurrentWatchInfo() !=null){
                            WatchModelProvider provider = _featureManager.getModelProvider(getActivityDataOverview().getCurrentWatchInfo().getModelNumber());
                            if(provider != null && provider instanceof M053ModelProvider){
                                    SyncSettingsDialogFragment syncSettingsDialogFragment = SyncSettingsDialogFragment.createInstance(getActivityDataOverview().getCurrentWatchInfo());
                                    syncSettingsDialogFragment.setting = this;
                                    syncSettingsDialogFragment.show(getSupportFragmentManager(), "SYNC_SETTINGS_DIALOG");
                            } else {
                                startScanRaw();
                                setFabState(FabState.SYNCING);
                            }
                        } else if (getActivityDataOverview() != null) {
                            startScanRaw();
                            setFabState(FabState.SYNCING);
                        } else {
                            //  No overview yet: defer the start scan until the database connects
                            _startScanQueued = true;
                        }
                    } else if ((serviceStatus & BleScanService.STATUS_BLUETOOTH_DISABLED) != 0) {
                        Toast.makeText(this, getString(R.string.toast_bluetooth_needed_for_sync), Toast.LENGTH_SHORT).show();
                        Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult (enableBluetooth, REQUEST_CODE_BLUETOOTH_ENABLE_REQUEST);
                        setFabState(FabState.BLUETOOTH_OFF);
                    } else if ((serviceStatus & BleScanService.STATUS_LOCATION_DISABLED) != 0) {
                        LocationUtilities.displayLocationSettingsRequest(this);
                        setFabState(FabState.LOCATION_OFF);
                    } else {
                        // A background task that is running is asked to stop; a busy service
                        // otherwise gets a toast, and the button shows SYNCING.
                        if ((serviceStatus & BleScanService.STATUS_BACKGROUND_ACTIVE) != 0 && (serviceStatus & BleScanService.STATUS_TASK_EXECUTING) != 0) {
                            //  Stop the background task
                            startService(new Intent(this, BleScanService.class).setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_STOP_SYNC"));
                        } else {
                            Toast.makeText(this,R.string.toast_background_sync_busy,Toast.LENGTH_SHORT).show();
                            setFabState(FabState.SYNCING);
                        }
                    }
                } else { // Update the FAB from the reported service status
                    // For other reports, the first match wins: ready, Bluetooth off, location off,
                    // task executing, then busy, delayed or connection not ready giving WAIT, else
                    // SYNC_DISABLED. A status with both the Bluetooth-disabled and task-executing
                    // bits gives BLUETOOTH_OFF.
                    if (serviceReady) {
                        setFabState(FabState.READY_TO_SYNC);
                    } else if ((serviceStatus & BleScanService.STATUS_BLUETOOTH_DISABLED) != 0) {
                        setFabState(FabState.BLUETOOTH_OFF);
                    } else if ((serviceStatus & BleScanService.STATUS_LOCATION_DISABLED) != 0) {
                        setFabState(FabState.LOCATION_OFF);
                    } else if ((serviceStatus & BleScanService.STATUS_TASK_EXECUTING) != 0) {
                        setFabState(FabState.SYNCING);
                    } else if ((serviceStatus & (BleScanService.STATUS_ADAPTER_BUSY |
                                    BleScanService.STATUS_BACKGROUND_SYNC_START_DELAYED | BleScanService.STATUS_CONNECTION_NOT_READY)) != 0) {
                        setFabState(FabState.WAIT);
                    } else {
                        setFabState(FabState.SYNC_DISABLED);
                    }
                    // Apart from forced updates, an idle service, neither executing nor scanning,
                    // returns the footer to its status view. A forced update only stops the spin
                    // and swaps the layouts when ready, leaving the instructions dialog alone.
                    if (responseCode != RESPONSE_FORCE_UPDATE) {
                        //  Not a forced update, and not syncing, so restore background status
                        if ((serviceStatus & BleScanService.STATUS_TASK_EXECUTING) == 0 && (serviceStatus & BleScanService.STATUS_SCANNING) == 0) {
                            hideProgressDisplay();
                            _syncProgressLayout.setVisibility(View.INVISIBLE);
                            _syncStatusLayout.setVisibility (View.VISIBLE);
                        }
                    } else if (serviceReady) {
                        //  Forced update while ready: stop the FAB spinning, hide the progress display, and show the balance of the footer
                        Animation ra = _fab.getAnimation ();
                        if (ra != null) ra.cancel();
                        _syncProgressLayout.setVisibility(View.INVISIBLE);
                        _syncStatusLayout.setVisibility (View.VISIBLE);
                    }
                }
                break;

            // A null or non-SYNC function is ignored. For a sync, the progress display opens with
            // the function's title, and when the MAC address is known the watch is looked up to
            // toast its model and display name.
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_STARTED":
                CommTaskFunction function = EnumUtilities.fromName(
                        intent.getStringExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_TASK_FUNCTION"), CommTaskFunction.class);
                Timber.i("--------------- task started: fn=%s, name=%s", function, intent.getStringExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_TASK_NAME"));
                if (CommTaskFunction.SYNC.equals(function)) {
                    showProgressDisplay(getText(function.getTitle()), 0);
                    MacAddress macAddress = intent.getParcelableExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_MAC_ADDRESS");
                    if (macAddress != null) {
                        getActivityDatabase().findWatchInfo(macAddress, new ActivityDatabase.WatchInfoCallback() {
                            @Override
                            public void onSuccess(WatchInfo result) {
                                if (result != null) {
                                    Toast.makeText(BaseDrawerActivity.this, getString(R.string.toast_syncing_watch,
                                        result.getModelName(), result.getDisplayName()), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(String errMsg, int errorSid) {

                            }
                        });
                    }

                }
                break;

            // Every completed task hides the progress display first. Only background SYNC tasks
            // get error handling, a reset of the UI-active notice, and the result display from the
            // connection metadata.
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_COMPLETE":
                Timber.i("-------------- task complete, errorCode=%d", intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_SID", 0));
                hideProgressDisplay();
                boolean isBackgroundTask = intent.getBooleanExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_BACKGROUND_TASK", false);
                final CommTaskFunction taskFunction = EnumUtilities.fromName(intent.getStringExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_TASK_FUNCTION"),
                        CommTaskFunction.class);

                if (isBackgroundTask && CommTaskFunction.SYNC.equals(taskFunction)) {
                    final int errorCode = intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_SID", 0);
                    // The error extra is a string resource ID; the sync-cancel ID shows the
                    // service's argument as a toast, and any other ID goes to showCommErrorDialog
                    // with the looked-up watch.
                    if (errorCode > 0) {
                        final String messageArg = intent.getStringExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_ARG");
                        final MacAddress macAddress = intent.getParcelableExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_MAC_ADDRESS");
                        getActivityDatabase().findWatchInfo(macAddress, new ActivityDatabase.WatchInfoCallback() {
                            @Override
                            public void onSuccess(WatchInfo result) {
                                if(errorCode == R.string.sync_cancel){
                                    Toast.makeText(BaseDrawerActivity.this, messageArg , Toast.LENGTH_SHORT).show();
                                }else {
                                    showCommErrorDialog(result, errorCode, messageArg);
                                }
                            }

                            @Override
                            public void onFailure(String errMsg, int errorSid) {
                                Timber.e("Error when getting WatchInfo, msg=%s, code=%d", errMsg, errorSid);
                            }
                        });

                    } else {
                        //  Restart UI active after task complete
                        if (getActivityDataOverview() != null && getActivityDataOverview().getCurrentWatchInfo() != null) {
                            WatchModelProvider provider = _featureManager.getModelProvider(getActivityDataOverview().getCurrentWatchInfo().getModelNumber());
                            if (provider != null && provider instanceof M053ModelProvider) {
                                //  Notify the intent service that the UI is not visible
                                startService(new Intent(this, BleScanService.class)
                                    .setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_UI_ACTIVE")
                                    .putExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_INHIBIT_BACKGROUND", false));
                            }
                        }
                    }
                    // With connection metadata, the bar freezes at the mean RSSI: a mean of -70
                    // dBm draws (-70 + 110) / 80 * 1000 = 500. The button then enters CHECK with
                    // the done message, until a status report moves it on.
                    ConnectionMetadata cxnMd = intent.getParcelableExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_CONNECTION_METADATA");
                    if (cxnMd != null) {
                        Timber.w("Connection Metadata: %s", cxnMd);
                        _rssiSmoother.stop();
                        _rssiLevelBarView.setProgress(scaleRssi((int)cxnMd.getRssiDistribution().getMean()));
                        if (_featureManager.isDebugBuild()) {
                            Toast.makeText(this, String.format("Average RSSI=%.1f dbm", cxnMd.getRssiDistribution().getMean()), Toast.LENGTH_SHORT).show();
                        }
                        setFabIsStale(false);
                        setFabState(FabState.CHECK);

                        _progressMessageView.setText(R.string.ble_progress_sync_done);
                        _progressMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        _batteryVoltageFooterView.setVisibility(View.GONE);
                        _syncProgressLayout.setVisibility(View.VISIBLE);
                        _syncStatusLayout.setVisibility(View.INVISIBLE);
                    }
                }
                // Runs after every completed task, whatever its function or whether it ran in the
                // background.
                UploadSiteProviderImpl uploadSiteProvider = UploadSiteProviderImpl.getInstance();
                uploadSiteProvider.initializeDatabase(getActivityDatabase());
                uploadSiteProvider.performAutoSync(this, true);

                break;

            // The display uses 0 when no percent is sent; -1 only appears in the log.
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_PROGRESS":
                Timber.i("---------- progress: %d", intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_PROGRESS_PERCENT", -1));
                updateProgressDisplay(intent.getStringExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_PROGRESS_MESSAGE"),
                        intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_PROGRESS_PERCENT", 0));
                break;

            case "com.belretec.activity.comm.ble.BleScanService.ACTION_REPORT_SCAN_RSSI":
                // A reading of 0 is treated as no reading, and readings reach the smoother only
                // while it runs, which starts with the SYNCING state.
                final int rssi = intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_RSSI", 0);
                if (rssi != 0) {
                    if (_rssiSmoother.isRunning()) {
                        _rssiSmoother.setProgressIn (scaleRssi(rssi));
                    }
                }
                break;
        }
    }

    /**
     * Clamps to -110..-30 dBm and scales linearly to 0..1000: -120 becomes -110 and gives 0, -30
     * gives 1000, and -50 gives 60 / 80 * 1000 = 750.
     */
    private int scaleRssi (final int rssi) {
        int clampedRssi = rssi < MIN_RSSI_DISPLAY_VALUE ? MIN_RSSI_DISPLAY_VALUE : rssi > MAX_RSSI_DISPLAY_VALUE ? MAX_RSSI_DISPLAY_VALUE : rssi;
        return (int)(1000 * ((clampedRssi - MIN_RSSI_DISPLAY_VALUE) / (double)(MAX_RSSI_DISPLAY_VALUE - MIN_RSSI_DISPLAY_VALUE)));
    }

    /**
     * Show the sync instructions and the searching progress; if no connection is made within 45 seconds,
     * show the sync error screen.
     */
    private void startScanRaw() {
        final SyncInstructionsDialogFragment instruction =  SyncInstructionsDialogFragment.createInstance(getActivityDataOverview().getCurrentWatchInfo());
        instruction.show(getSupportFragmentManager(), FRAGMENT_LABEL_SYNC_INSTRUCTIONS);
        _syncProgressLayout.setVisibility(View.VISIBLE);
        _syncStatusLayout.setVisibility(View.INVISIBLE);
                _batteryVoltageFooterView.setVisibility(View.GONE);

                _progressMessageView.setText(R.string.ble_progress_searching);
                _progressMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                RotateAnimation ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                ra.setDuration(2000);
                ra.setInterpolator(new LinearInterpolator());
                ra.setRepeatCount(Animation.INFINITE);
                _fab.startAnimation(ra);
        // The handler is bound to the calling thread's looper, the main thread for every call made
        // from lifecycle or broadcast code.
        Handler handler = new Handler();
        try{
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if(instruction.isVisible() && !instruction.isConnected()){
                        instruction.dismiss();
                        try {
                            SyncErrorDialogScreenFragment syncDialog = SyncErrorDialogScreenFragment.createInstance(getActivityDataOverview().getCurrentWatchInfo());
                            syncDialog.show(getSupportFragmentManager(), FRAGMENT_LABEL_SYNC_ERROR_DIALOG_SCREEN);
                        }catch (Exception e){

                        }
                    }
                }
            };
            // After 45,000 ms the runnable acts only if the dialog is still visible and not marked
            // connected; a dialog already dismissed by hideProgressDisplay, or switched to
            // connected by showProgressDisplay, is left alone.
            handler.postDelayed(r,45 * 1000);
        }catch (Exception e){}


    }

    @Override
    public void retryClicked() {
        // Retry from the error screen goes through the status query again rather than scanning
        // directly.
        startSync();
    }

    @Override
    public void cancelClicked() {
        onSyncInstructionsCancelled();
    }

    @Override
    public void onSyncInstructionsCancelled() {
        boolean m053Model = false;
        if (getActivityDataOverview()!=null && getActivityDataOverview().getCurrentWatchInfo()!=null) {
            WatchModelProvider provider = _featureManager.getModelProvider(getActivityDataOverview().getCurrentWatchInfo().getModelNumber());
            if (provider != null && provider instanceof M053ModelProvider) {
                m053Model = true;
            }
        }
        queryServiceStatus(RESPONSE_FORCE_UPDATE, m053Model);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Timber.i("--- onActivityResult, request=%d, result=%d", requestCode, resultCode);
        if (requestCode == REQUEST_CODE_BLUETOOTH_ENABLE_REQUEST) {
            if (resultCode == RESULT_OK) {
                //  Add a delay dialog to leave time for BLE to initialize
                startActivityForResult(DelayActivity.createIntent(this, BleUtilities.getBleEnableDelaySeconds(this),
                                getText(R.string.title_please_wait), getText(R.string.message_getting_ble_ready)),
                        REQUEST_CODE_BLUETOOTH_ENABLE_DELAY);
            }
        } else if (requestCode == REQUEST_CODE_BLUETOOTH_ENABLE_DELAY) {
            if (resultCode == RESULT_OK) {
                if (_isStarted && !_stateSaved && getActivityDataOverview() != null) {
                    //  After the above, activity is visible, and data overview is present, so start the scan now
                    startScanRaw();
                } else {
                    //  Defer the start scan until the activity is started
                    _startScanQueued = true;
                }
            }

        } else 	if(requestCode==LocationUtilities.REQUEST_CHECK_SETTINGS)
        {
            LocationUtilities.disconnectGoogleApiClient();

        } else if (requestCode == REQUEST_GSO_SIGN_IN) {
            CombinedSettingsFragment settingsFragment = (CombinedSettingsFragment) getSupportFragmentManager().findFragmentByTag("SETTINGS");
            if (settingsFragment != null) {
                settingsFragment.onActivityResult(requestCode, resultCode, intent);
            } else {
                if (resultCode != RESULT_OK) {
                    showConnectionFailedDialog();
                }
            }
        } else if (requestCode == REQUEST_CHECK_GOOGLE_FIT) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(_client);
            startActivityForResult(signInIntent, REQUEST_GSO_SIGN_IN);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermissions() {
        boolean hasPermission = true;
        Log.i(LOG_TAG, "--- Permission: " + ContextCompat.checkSelfPermission(this, LOCATION_PERMISSION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, LOCATION_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;
            if (shouldShowRequestPermissionRationale(LOCATION_PERMISSION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Needs location permission");
                builder.setNeutralButton(R.string.button_label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        requestPermissions(new String[] { LOCATION_PERMISSION }, LOCATION_PERMISSION_REQUEST_CODE);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
        return hasPermission;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (_isStarted && getActivityDataOverview() != null && _startScanQueued) {
                    startScanRaw();
                    _startScanQueued = false;
                }
            }
        }
    }


    /**
     * Locks the drawer closed and turns the toolbar's navigation icon into a back arrow that acts
     * like the back key.
     */
    public void hideNavigationDrawer(boolean hide) {
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (_toolbar != null) {
            _toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp));
            _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Subclasses open the screen for the chosen item; the returned flag is not read by this class.
     */
    protected abstract boolean onNavigationItemSelected(NavItem selectedItem);

    /*******************
     *  Google Fit
     ********************/

    private static final int REQUEST_CHECK_GOOGLE_FIT = 245;

    /**
     * Request code for the Google sign-in intent; onActivityResult routes its result to the
     * settings fragment or the failure dialog.
     */
    private static final int REQUEST_GSO_SIGN_IN = 123;

    /**
     * Checks connectivity in the background before prompting. Success opens the Google Fit prompt;
     * failure opens the connection-failed dialog, whose retry comes back here.
     */
    private void checkInternetBeforeGoogleFitDialog() {
        new ConnectionCheckingAsyncTask(this, ".typeBeforeDialog", new ConnectionCheckingAsyncTask.ConnectionCheckingCallback() {
            @Override
            public void onPostExecuteAction(boolean isSuccess) {
                if (isSuccess) {
                    promptPermission();
                } else {
                    showConnectionFailedDialog();
                }
            }

            @Override
            public void onClickSetupLater() {

            }
        }).execute();
    }

    /**
     * A non-cancelable prompt: Allow goes on to the installation check, and Cancel just closes it.
     * The styling comes after show because the message view and buttons exist only once the dialog
     * is shown.
     */
    private void promptPermission() {
        android.support.v7.app.AlertDialog gfDialog = new android.support.v7.app.AlertDialog.Builder(BaseDrawerActivity.this)
                .setCancelable(false)
                .setTitle(Html.fromHtml(getString(R.string.gf_dialog_title_enable)))
                .setMessage(R.string.gf_dialog_message_enable)
                .setIcon(R.drawable.ic_google_fit)
                .setPositiveButton(R.string.gf_dialog_button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        checkIsGoogleFitInstalled();
                    }
                })
                .setNegativeButton(R.string.gf_dialog_button_cancel, null)
                .create();
        gfDialog.show();

        TextView messageTextView = (TextView)gfDialog.findViewById(android.R.id.message);
        if (messageTextView != null) {
            messageTextView.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
            gfDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
            gfDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
            float width = 40.0f;
            // 40 dp converted to pixels for the current density, such as 120 px at a density of
            // 3.0, and added to the message's left margin.
            int widthOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
            ((LinearLayout.LayoutParams)messageTextView.getLayoutParams()).leftMargin += widthOffset;
        }
    }

    /**
     * When the Fit app is installed, sign-in starts at once. Otherwise, after a connectivity
     * check, a dialog offers to get the app: the store's market URI is tried first, then the web
     * page if nothing handles it, and both return with the code that starts sign-in. Cancel starts
     * sign-in without installing.
     */
    private void checkIsGoogleFitInstalled() {
        try {
            getPackageManager().getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);

            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(_client);
            startActivityForResult(signInIntent, REQUEST_GSO_SIGN_IN);
        } catch (PackageManager.NameNotFoundException e) {
            new ConnectionCheckingAsyncTask(this, ".typeBeforeGetApp", new ConnectionCheckingAsyncTask.ConnectionCheckingCallback() {
                @Override
                public void onPostExecuteAction(boolean isSuccess) {
                    if (isSuccess) {
                        android.support.v7.app.AlertDialog getGoogleFitDialog = new android.support.v7.app.AlertDialog.Builder(BaseDrawerActivity.this)
                                .setCancelable(false)
                                .setTitle(Html.fromHtml(getString(R.string.gf_dialog_title_enable)))
                                .setMessage(R.string.gf_dialog_message_download_google_fit)
                                .setIcon(R.drawable.ic_google_fit)
                                .setPositiveButton(R.string.gf_dialog_button_get_app, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            startActivityForResult(new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.google.android.apps.fitness")),
                                                    REQUEST_CHECK_GOOGLE_FIT);
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivityForResult(new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.fitness")),
                                                    REQUEST_CHECK_GOOGLE_FIT);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.gf_dialog_button_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(_client);
                                        startActivityForResult(signInIntent, REQUEST_GSO_SIGN_IN);
                                    }
                                })
                                .create();
                        getGoogleFitDialog.show();
                        FitDialogUtils.alignDialogTitleAndMessage(getGoogleFitDialog);
                    } else {
                        showConnectionFailedDialog();
                    }
                }

                @Override
                public void onClickSetupLater() {

                }
            }).execute();
        }
    }

    /**
     * Retry reruns the connectivity check and prompt; remind-me-later does nothing.
     */
    private void showConnectionFailedDialog() {
        android.support.v7.app.AlertDialog connectionCannotEstablishedDialog = FitDialogUtils.createConnectionCannotEstablishedDialog(BaseDrawerActivity.this, new FitDialogUtils.ConnectionCannotEstablishCallback() {
            @Override
            public void onRetry() {
                checkInternetBeforeGoogleFitDialog();
            }

            @Override
            public void onRemindMeLater() {

            }
        });
        FitDialogUtils.showConnectionCannotEstablishedDialog(connectionCannotEstablishedDialog);
    }
}
