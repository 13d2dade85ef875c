/*
 * Hosts the drawer navigation and swaps screens in and out of the main content frame. onCreate
 * reads the launch intent (target nav id, sync command) or the saved model and menu selection, and
 * starts with the default navigation provider. When the activity database first connects, the
 * current watch's model provider replaces the navigation provider, the first screen is chosen, and
 * M053 watches get NFC foreground dispatch plus NFC watch and sync-file state. onResume and
 * onPause turn NFC dispatch on and off, tracked by _nfcDispatchEnabled. After each sync, database
 * changes trigger low battery and firmware warnings, rate-limited by timestamps kept in
 * SharedPreferences.
 */
package com.belretec.connected.activities;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceManager;
import android.view.Gravity;

import com.belretec.activity.background.BackgroundProcessingService;
import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.m053.config.M053ModelProvider;
import com.belretec.activity.comm.m053.files.M053SyncFileSet;
import com.belretec.activity.comm.m053.m053nfc.NfcUtilities;
import com.belretec.activity.comm.m053.m053nfc.activity.NfcViewActivity;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.navigation.FragmentSwitcher;
import com.belretec.activity.navigation.NavItem;
import com.belretec.activity.navigation.NavigationProvider;
import com.belretec.activity.operations.SyncProcessingHelper;
import com.belretec.connected.R;
import com.belretec.connected.functions.admin.BatteryLowDialogFragment;
import com.belretec.connected.functions.admin.FirmwareNoticeDialogFragment;
import com.belretec.connected.functions.browse.SleepEventDetailFragment;
import com.belretec.connected.navigation.DefaultMainNavigationProvider;

import java.util.Arrays;
import java.util.Collections;

import timber.log.Timber;

/**
 * MainActivity drives the drawer/navigation UI and manages the fragment views.
 */
public class MainActivity
	extends BaseDrawerActivity
	implements FragmentManager.OnBackStackChangedListener, FragmentSwitcher
{
    /**
     * Bundle key for the name of the current nav item; onCreate maps the name back to an id to
     * restore the screen.
     */
    private static final String STATE_CURRENT_MENU_SELECTION = "com.belretec.connected.activities.MainActivity.CURRENT_MENU_SELECTION";
    /**
     * Bundle key for the watch model number, so onCreate can restore the model-specific navigation
     * provider before the database reconnects.
     */
    private static final String STATE_CURRENT_MODEL = "com.belretec.connected.activities.MainActivity.STATE_CURRENT_MODEL";


    /**
     * Model number taken from the model provider on first database connect, or restored from saved
     * state; it picks the sync path in switchToInitialFragmentIfReady.
     */
    private String _watchModel;

    /**
     * Becomes true at the end of the first onActivityDatabaseConnected; it limits first-connect
     * setup to one run and gates the pending screen switch on resume.
     */
    private boolean _dbConnected;
    /**
     * True when the system recreated the activity; it skips intent parsing, BLE scan init and the
     * first-connect firmware warning, and it keeps an already shown screen.
     */
    private boolean _restarted;

    /**
     * Nav id of a screen waiting to be shown; 0 means none. It is reset to 0 once used, so each
     * request fires only once.
     */
    private int _initialNavId = 0;
    /**
     * Sync command from the intent; any value above 0 starts a sync right after the pending screen
     * switch, then it is cleared.
     */
    private int _syncCmd = 0;

    private NavigationProvider _defaultNavigationProvider;

    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;
    /**
     * Lets enable and disable of foreground dispatch run only on a real state change across
     * onResume, onPause and database connect.
     */
    private boolean _nfcDispatchEnabled = false;
    /**
     * True between onResume and onPause; the first database connect switches screens only while
     * this is set.
     */
    private boolean _isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A non-null bundle means recreation, so the saved menu selection is used instead of the
        // intent extras.
        _restarted = savedInstanceState != null;
        Timber.i("onCreate, restarted=%b, intent=%s", _restarted, getIntent());


        if(!_restarted)
        {
            unpackIntent(getIntent());
        }

        Timber.i("onCreate, restarted=%b, initialNavId=%d", _restarted, _initialNavId);


        // The listener keeps the drawer selection in step with the fragment left showing after a
        // back press.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Start with the default nav provider; a model specific one replaces it once the model is known.
        _defaultNavigationProvider = new DefaultMainNavigationProvider(this);
        NavigationProvider navProvider = _defaultNavigationProvider;


        // Restoring the model here lets the model-specific menu be used at once; an unknown model
        // keeps the default provider.
        if(savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_MODEL))
        {
            _watchModel = savedInstanceState.getString(STATE_CURRENT_MODEL);
            WatchModelProvider provider = FeatureManager.getInstance().getModelProvider(_watchModel);

            if(provider != null)
            {
                navProvider = provider.getMainNavigationProvider(_defaultNavigationProvider);
            }
        }
        setNavigationProvider(navProvider);

        // The saved name is looked up in the provider chosen just above, so this must follow
        // setNavigationProvider; a name with no match leaves _initialNavId at 0.
        if(savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_MENU_SELECTION))
        {
            NavItem selectedItem = getNavigationProvider().findNavItem(savedInstanceState.getString(STATE_CURRENT_MENU_SELECTION));
            if(selectedItem != null)
            {
                _initialNavId = selectedItem.getId();
            }
        }



        if(!_restarted)
        {
            // BLE scanning is initialized on first creation only, not on recreation.
            BleScanService.init(this);
        }


        showSyncStatusBar(true);



        // look for Nfc adapter
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
        {
            // The adapter stays null on devices without NFC, and every later use checks for null.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }

    }

    /**
     * Copies the nav id and sync command extras into fields for switchToInitialFragmentIfReady;
     * returns true only when the nav id extra is present.
     */
    private boolean unpackIntent(Intent intent)
    {
        boolean rv = false;

        if(intent.hasExtra("com.belretec.activity.FragmentArgs.EXTRA_NAV_ID"))
        {
            // Missing extras default to 0, which means no screen and no sync.
            _initialNavId = intent.getIntExtra("com.belretec.activity.FragmentArgs.EXTRA_NAV_ID", 0);
            _syncCmd = intent.getIntExtra("com.belretec.activity.fragmentArgs.EXTRA_SYNC_CMD", 0);

            int notificationId = intent.getIntExtra("com.belretec.activity.FragmentArgs.EXTRA_NOTIFICATION_ID", -1);
            Timber.i("Notification id=%d nav id=%d", notificationId, _initialNavId);
            // -1 is the default when no notification id was passed; any other value means the app
            // was opened from a notification, so the background service is asked to clear it.
            if(notificationId != -1)
            {
                startService(new Intent(this, BackgroundProcessingService.class).setAction("com.belretec.activity.background.BackgroundProcessingService.ACTION_CLEAR_NOTIFICATION"));
            }
            rv = true;
        }
        return rv;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        Timber.i("onSaveInstanceState");
        // Only the item's name is saved; onCreate resolves it through the restored navigation
        // provider.
        if(getCurrentNavItem() != null)
        {
            outState.putString(STATE_CURRENT_MENU_SELECTION, getCurrentNavItem().getName());
        }
        if(_watchModel != null)
        {
            outState.putString(STATE_CURRENT_MODEL, _watchModel);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Timber.w("onNewIntent: %s", intent);
        // For a running activity the new extras are not acted on here; they take effect at the
        // next onResume through switchToInitialFragmentIfReady.
        unpackIntent(intent);
    }

    /**
     * Consumes a pending nav id once the database is connected. Example: an intent with nav id 5
     * and sync command 1 arrives; on resume, item 5 is shown, both fields go to 0, and then a sync
     * starts.
     */
    private void switchToInitialFragmentIfReady()
    {
        if(_dbConnected && _initialNavId != 0)
        {
            NavItem ni = getNavigationProvider().findNavItem(_initialNavId);
            if(ni != null)
            {
                switchToScreen(ni);
            }
            // Cleared even when no item matched, so a stale id is never retried.
            _initialNavId = 0;

            // The sync command is only honored inside this branch, so it needs a nonzero nav id
            // too.
            if(_syncCmd > 0)
            {
                _syncCmd = 0;
                WatchModelProvider provider = FeatureManager.getInstance().getModelProvider(_watchModel);
                // M053 models sync with their model's sync setting; other or unknown models use
                // startSync.
                if(provider != null && provider instanceof M053ModelProvider)
                {
                    SyncSettings(((M053ModelProvider) provider).getSyncSetting());
                }
                else
                {
                    startSync();
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _isResumed = true;

        // enable Nfc foreground dispatch for M053 watches
        if(_dbConnected)
        {
            ActivityDataOverview overview = getActivityDataOverview();
            if(overview != null && overview.getCurrentWatchInfo() != null)
            {
                WatchInfo watchInfo = overview.getCurrentWatchInfo();
                if(watchInfo.getModelNumber()
                    .equals("M053"))
                {
                    // Built once and reused; while this activity is in front, scanned tags are
                    // delivered to NfcViewActivity, with SINGLE_TOP reusing an existing top
                    // instance.
                    if(nfcPendingIntent == null)
                    {
                        nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                            NfcViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                    }


                    if(nfcAdapter != null && nfcAdapter.isEnabled())
                    {
                        if(!_nfcDispatchEnabled)
                        {
                            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
                            _nfcDispatchEnabled = true;
                        }
                    }
                }
            }
        }

        // Runs on every resume but does nothing unless the database is connected and a nav id is
        // pending.
        switchToInitialFragmentIfReady();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        _isResumed = false;

        // Dispatch is switched off whenever the activity leaves the foreground; clearing the flag
        // lets onResume switch it back on.
        if(nfcAdapter != null && nfcAdapter.isEnabled())
        {
            if(_nfcDispatchEnabled)
            {
                nfcAdapter.disableForegroundDispatch(this);
                _nfcDispatchEnabled = false;
            }
        }
    }

    @Override
    public void startActivity(Intent intent)
    {
        // On API 21 and later every activity started from here gets a scene transition animation;
        // older versions start it normally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Timber.i("------------------------- startActivity");
            super.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        }
        else
        {
            super.startActivity(intent);
        }
    }

    @Override
    public void onBackStackChanged()
    {
        // Go through the top fragment in the back stack and find the NavItem that matches. Use
        // the name of the nav item as the tag of the fragment

        FragmentManager fm = getSupportFragmentManager();
        Fragment topFragment = fm.findFragmentById(R.id.main_contents_frame);

        Timber.i("stack popped, frag=" + topFragment);
        if (topFragment != null)
        {
            Timber.i(" tag=" + topFragment.getTag());
        }

        // switchToScreen tags fragments with their nav item name, so the tag maps back to a drawer
        // item; an empty frame or untagged fragment clears the selection.
        if (topFragment != null && topFragment.getTag() != null)
        {
            NavItem screen = getNavigationProvider().findNavItem(topFragment.getTag());

            // The sleep event detail screen hides the drawer and leaves the current menu selection
            // unchanged.
            if(topFragment instanceof SleepEventDetailFragment)
            {
                hideNavigationDrawer(true);
            }
            else
            {
                // The lookup result is passed on as is, including when the tag matched no nav
                // item.
                setCurrentMenuSelection(screen);
            }
        }
        else
        {
            setCurrentMenuSelection(null);
        }
    }

    @Override
    public void switchToFragment(Class<?> fragmentClass, Bundle args, boolean addToBackStack, String fragmentTag)
    {
        // Unlike createFragment, the caller's args are used as given, with no watch id added.
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_contents_frame, fragment, fragmentTag);
        if(addToBackStack)
        {
            // The back stack entry is named after the class, while the tag is what
            // onBackStackChanged maps to a nav item.
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commit();
    }

    @Override
    public void switchToNavigationID(int navId)
    {
        Timber.i("------------ switch to nav ID: %d", navId);
        NavItem ni = getNavigationProvider().findNavItem(navId);
        if(ni != null)
        {
            switchToScreen(ni);
        }
    }

    /**
     * Example: with stack [A, child of A], choosing A pops through the A entry and then adds a
     * fresh A entry, leaving [A]; choosing home empties the stack and adds no entry for home.
     */
    private void switchToScreen(NavItem screen)
    {
        Timber.i("---- Switch to screen: %s", screen);

        Fragment fragment = createFragment(screen);
        // Nav items without a fragment class give null, and nothing changes.
        if (fragment != null)
        {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.replace(R.id.main_contents_frame, fragment, screen.getName());
            // Compared by identity, so only the exact home instance from the current provider
            // counts as home.
            if (getNavigationProvider().getHome() == screen)
            {
                // If the selected item is the "home" item, then pop the entire backstack
                // and replace it with the home menu item.
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            else
            {
                // Otherwise pop backstack back to the named fragment. We pop back first so that
                // re-selecting an item takes you to a fresh view of that fragment (if they had
                // been browsing child fragments)

                manager.popBackStack(screen.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The pop is queued before this transaction is committed, so it runs first and the
                // new entry lands on the trimmed stack.
                transaction.addToBackStack(screen.getName());
            }
            transaction.commit();

            // The drawer selection is set right away rather than left to the back stack listener.
            setCurrentMenuSelection(screen);

        }
    }

    @Override
    protected boolean onNavigationItemSelected(NavItem navItem)
    {
        switchToScreen(navItem);

        // The drawer view is looked up each time and closed only if it is present in the layout.
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        if(drawer != null)
        {
            drawer.closeDrawer(Gravity.START);
        }
        return true;
    }

    /**
     * Builds the fragment for a nav item and adds the current watch info to its arguments under
     * the WATCH_ID key.
     */
    private Fragment createFragment(NavItem screen)
    {
        Fragment fragment = null;

        if (screen.getFragmentClass() != null)
        {
            Bundle args = screen.getFragmentArgs();
            // Items without args get a new bundle; items with args have the watch info written
            // into their own bundle.
            if(args == null)
            {
                args = new Bundle();
            }
            if(getActivityDataOverview() != null)
            {
                // If the overview has no current watch, a null parcelable is stored under the key.
                args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", getActivityDataOverview().getCurrentWatchInfo());
            }

            fragment = Fragment.instantiate(this, screen.getFragmentClass().getName(), args);
        }
        return fragment;
    }

    /**
     * The first call does all setup: M053 NFC state, the model's navigation provider, the first
     * screen and the firmware check; later calls only keep _dbConnected true.
     */
    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview overview)
    {
        super.onActivityDatabaseConnected(database, overview);


        Timber.i("onActivityDatabaseConnected,  already connected=" + _dbConnected);

        // Guards the setup so it runs once per activity instance even if this callback repeats.
        if(!_dbConnected)
        {
            if (overview != null && overview.getCurrentWatchInfo() != null)
            {
                WatchInfo watchInfo = overview.getCurrentWatchInfo();
                // Looked up before the M053 branch; a null provider keeps the default navigation
                // and leaves _watchModel unchanged.
                WatchModelProvider provider = FeatureManager.getInstance().getModelProvider(watchInfo.getModelNumber());

                if(watchInfo.getModelNumber().equals("M053"))
                {

                    if(nfcPendingIntent == null)
                    {
                        nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                            NfcViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                    }
                    if(nfcAdapter != null && nfcAdapter.isEnabled())
                    {
                        if(!_nfcDispatchEnabled)
                        {
                            // An exception while enabling is swallowed and the flag stays false,
                            // so the next onResume tries again.
                            try
                            {
                                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null,
                                    null);
                                _nfcDispatchEnabled = true;
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }

                    // initialize nfc with current watch data
                    WatchID nfcWatchId = new WatchID.Builder().setWatchName(watchInfo.getWatchName())
                        .setMacAddress(watchInfo.getMacAddress())
                        .setModelName(watchInfo.getModelName())
                        .setModelNumber(watchInfo.getModelNumber())
                        .build();

                    // The watch identity is handed to NfcUtilities, and the sync helper below is
                    // built from the value read back from it.
                    NfcUtilities.SetCurrentWatchID(nfcWatchId);

                    SyncProcessingHelper syncProcessingHelper =
                        SyncProcessingHelper.createInstance(this, database,
                            NfcUtilities.GetCurrentWatchID(), CommModality.BLE);

                    boolean showNotificationOnSuccess = false;
                    SyncFileSet syncFileSet =
                        syncProcessingHelper.createSyncFileSet(showNotificationOnSuccess);

                    // The file set is prepared asynchronously; on success it is cast to the M053
                    // type and stored in NfcUtilities, while a failure stores nothing.
                    syncProcessingHelper.initializeSyncFileSet(syncFileSet,
                        new SyncProcessingHelper.ProcessingCallback<SyncFileSet>()
                        {
                            @Override
                            public void onSuccess(SyncFileSet data)
                            {
                                M053SyncFileSet syncFileSet = (M053SyncFileSet) data;
                                NfcUtilities.SetCurrentSyncFileSet(syncFileSet);
                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode)
                            {
                            }
                        });
                }


                if(provider != null)
                {
                    // Stored here so onSaveInstanceState can save it and onCreate can restore the
                    // matching provider.
                    _watchModel = provider.getModelNumber();

                    SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // The saved NFC sync preference defaults to 0 when unset and is converted
                    // through fromInt.
                    NfcUtilities.NFCSyncSetting setting = NfcUtilities.NFCSyncSetting.fromInt(
                        prefs.getInt(getString(R.string.pref_key_nfc_sync), 0));
                    NfcUtilities.SetCurrentSyncSetting(setting);

                    // Now that we know the model associated with this watch id, tell the
                    // model provider to get a navigation provider for it.
                    setNavigationProvider(provider.getMainNavigationProvider(_defaultNavigationProvider));
                }

                // A fresh start always shows a screen and a restart only when none is selected.
                // When not resumed, _initialNavId stays set and onResume shows it, since
                // _dbConnected is true by then. Example: nav id 7 matching no item falls back to
                // home.
                if(_isResumed && (!_restarted || getCurrentNavItem() == null))
                {
                    NavItem ni;
                    // See if the initial screen is defined. If not, go to the home screen

                    if(_initialNavId != 0)
                    {
                        ni = getNavigationProvider().findNavItem(_initialNavId);
                        if(ni == null)
                        {
                            ni = getNavigationProvider().getHome();
                        }
                    }
                    else
                    {
                        ni = getNavigationProvider().getHome();
                    }
                    _initialNavId = 0;
                    switchToScreen(ni);
                }
            }

            // The firmware warning is only checked on a fresh start, not after recreation.
            if(!_restarted) // After the initial connect, don't present warnings
            {
                checkForFirmwareUpdateNeeded(overview);
            }
        }

        // Set last, so the code above still sees the first connect; it is set even when the
        // overview is null.
        _dbConnected = true;
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview overview, Class<?>[] updateItems)
    {
        super.onActivityDatabaseChanged(database, overview, updateItems);

        // Warnings are only checked when sync metadata is among the changed items, which means
        // after a sync.
        if(updateItems.length > 0 && Arrays.asList(updateItems).contains(SynchronizationMetadata.class))
        {
            checkForLowBatteryWarning(overview);
            checkForFirmwareUpdateNeeded(overview);
        }

        // On every change for an M053 watch, the NFC watch identity and sync file set are rebuilt,
        // so NFC state follows the current watch.
        WatchInfo watchInfo = overview.getCurrentWatchInfo();
        if(watchInfo != null && watchInfo.getModelNumber().equals("M053"))
        {
            // initialize nfc with current watch data
            WatchID nfcWatchId = new WatchID.Builder().setWatchName(watchInfo.getWatchName())
                .setMacAddress(watchInfo.getMacAddress())
                .setModelName(watchInfo.getModelName())
                .setModelNumber(watchInfo.getModelNumber())
                .build();

            NfcUtilities.SetCurrentWatchID(nfcWatchId);

            SyncProcessingHelper syncProcessingHelper =
                SyncProcessingHelper.createInstance(this, database,
                    NfcUtilities.GetCurrentWatchID(), CommModality.BLE);

            boolean showNotificationOnSuccess = false;
            SyncFileSet syncFileSet =
                syncProcessingHelper.createSyncFileSet(showNotificationOnSuccess);

            syncProcessingHelper.initializeSyncFileSet(syncFileSet,
                new SyncProcessingHelper.ProcessingCallback<SyncFileSet>()
                {
                    @Override
                    public void onSuccess(SyncFileSet data)
                    {
                        M053SyncFileSet syncFileSet = (M053SyncFileSet) data;
                        NfcUtilities.SetCurrentSyncFileSet(syncFileSet);
                    }

                    @Override
                    public void onFailure(String errorMessage, int errorCode)
                    {
                    }
                });
        }
    }

    /**
     * If version info is not loaded yet, it is only requested and no dialog is shown this time;
     * later calls compare versions. Example: with a 60 minute interval resource, the interval is
     * 60 × 60 × 1000 = 3,600,000 ms, and a notice shown 30 minutes ago is skipped.
     */
    private void checkForFirmwareUpdateNeeded(ActivityDataOverview overview)
    {
        WatchInfo watch = overview == null ? null : overview.getCurrentWatchInfo();
        if(watch != null && watch.getFirmwareVersion() != null)
        {
            FirmwareManager manager = FirmwareManager.getInstance(this);
            if(!manager.isVersionInfoAvailable())
            {
                // Request a firmware check for the watch model
                manager.requestUpdates(Collections.singletonList(watch.getModelNumber()));
            }
            else
            {
                String curVersion = watch.getFirmwareVersion();
                if(curVersion != null && manager.isVersionCurrent(curVersion))
                {
                    // Resetting to 0 means a later outdated version warns at once instead of
                    // waiting out the interval.
                    setLastFirmwareWarningTime(0); // For current version
                }
                else
                {
                    // Check the warning interval before displaying a notice
                    long lastTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(getString(R.string.pref_key_firmware_update_warning_shown_time), 0);
                    long interval = ((long) (getResources().getInteger(R.integer.firmware_min_warning_interval_min))) * 60L * 1000L;

                    // A stored time of 0 is always older than now minus the interval, so a
                    // never-shown notice appears.
                    if(lastTime > System.currentTimeMillis() - interval)
                    {
                        Timber.i("skipping firmware working, was already shown recently");
                    }
                    else
                    {
                        FirmwareNoticeDialogFragment dialog = FirmwareNoticeDialogFragment.createInstance(overview.getCurrentWatchInfo());
                        dialog.show(getSupportFragmentManager(), "FIRMWARE_NOTICE");
                        setLastFirmwareWarningTime(System.currentTimeMillis());
                    }
                }
            }
        }
    }

    /**
     * The timestamp is written with apply, which saves it in the background.
     */
    private void setLastFirmwareWarningTime(long lastTime)
    {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putLong(getString(R.string.pref_key_firmware_update_warning_shown_time), lastTime)
            .apply();
    }

    /**
     * After a sync, shows the low battery dialog when the last sync's voltage for the current
     * watch is below the model's warning level, at most once per interval.
     */
    private void checkForLowBatteryWarning(ActivityDataOverview overview)
    {
        Timber.i("Low battery check");
        if(overview == null || overview.getLastSync() == null ||
            overview.getCurrentWatchInfo() == null)
        {
            return;
        }
        long lastTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(getString(R.string.pref_key_low_battery_warning_shown_time), 0);
        long interval = ((long) (getResources().getInteger(R.integer.low_battery_min_warning_interval_min))) * 60L * 1000L;

        // 0 means never shown, so the dialog is allowed at once.
        if(lastTime > 0 && lastTime > System.currentTimeMillis() - interval)
        {
            // Already shown recently
            Timber.i("-- low battery dialog recently shown.");
            return;
        }

        SynchronizationMetadata synchronizationMetadata = overview.getLastSync();
        WatchInfo watchInfo = overview.getCurrentWatchInfo();

        // The reading must come from the current watch; metadata with no device id is ignored.
        if (synchronizationMetadata.getDeviceId() == null || !synchronizationMetadata.getDeviceId()
            .equals(watchInfo.getDeviceId()))
        {
            // If the sync metadata doesn't match the current watch, then don't do anything
            Timber.e("Current watch id doesn't match last sync id: watch=%s, sync=%s",
                watchInfo.getDeviceId(), synchronizationMetadata.getDeviceId());
            return;
        }

        WatchModelProvider provider =
            FeatureManager.getInstance().getModelProvider(watchInfo.getModelNumber());

        if(provider == null)
        {
            Timber.e("Provider not found for model: %s", watchInfo.getModelNumber());
            return;
        }

        // Show low battery warnings
        if (synchronizationMetadata.getBatteryVoltage() != null && synchronizationMetadata
            .getBatteryVoltage() > 0 && synchronizationMetadata
            .getBatteryVoltage() < provider.getLowBatteryWarningVoltage(
            WatchModelProvider.BatteryVoltageCondition.WARNING))
        {
            BatteryLowDialogFragment dialog =
                BatteryLowDialogFragment.createInstance();

            dialog.show(getSupportFragmentManager(), "LOW_BATTERY_WARNING");
            // The time is recorded only when the dialog is shown, which starts the next quiet
            // interval.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong(getString(R.string.pref_key_low_battery_warning_shown_time),
                    System.currentTimeMillis())
                .apply();
        }
    }
}
