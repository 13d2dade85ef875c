/*
 * Runs the on-boarding flow as a series of fragments in one container, asking a choreographer for
 * each next screen until it returns null and then opening the main activity. The choreographer and
 * the shared on-boarding context are parcelled into the saved state, along with any search
 * scanner's state, so a recreated activity resumes where it was. Leaving the screen tagged
 * "SET_GOALS" first connects a Google API client; if the Fitness history API is not connected, the
 * flow runs an internet check, a permission prompt, a Google Fit install check and sign-in before
 * advancing. The activity also owns the watch search scanner and forwards its callbacks to the
 * current screen, and it prepares the watch ID, parameters and sync file set for an M053 NFC
 * session.
 */
package com.belretec.connected.functions.onboarding;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.belretec.activity.BaseSupportActivity;
import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.ble.admin.BluetoothResetActivity;
import com.belretec.activity.comm.m053.files.M053SyncFileSet;
import com.belretec.activity.comm.m053.m053nfc.NfcUtilities;
import com.belretec.activity.comm.m053.onboarding.M053OnBoardingInterface;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.errors.DefaultErrorMapper;
import com.belretec.activity.errors.ErrorMapper;
import com.belretec.activity.functions.onboarding.OnBoardingChoreographer;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.functions.onboarding.OnBoardingHost;
import com.belretec.activity.functions.onboarding.OnBoardingScreen;
import com.belretec.activity.operations.SyncProcessingHelper;
import com.belretec.activity.operations.WatchSearchScanner;
import com.belretec.activity.operations.WatchSearchScannerHost;
import com.belretec.activity.utilities.Helpers;
import com.belretec.activity.utilities.LocationUtilities;
import com.belretec.connected.BuildConfig;
import com.belretec.connected.R;
import com.belretec.connected.TimexActivityApplication;
import com.belretec.connected.activities.MainActivity;
import com.belretec.connected.functions.googlefit.ConnectionCheckingAsyncTask;
import com.belretec.connected.functions.googlefit.FitDialogUtils;
import com.belretec.connected.functions.googlefit.GoogleApiHelper;
import com.belretec.connected.onboarding.fragments.OnBoardingFindWatchFragment;
import com.belretec.connected.onboarding.fragments.OnBoardingWelcomeFragment;
import com.belretec.utility.lang.StringUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

public class OnBoardingActivity extends BaseSupportActivity implements OnBoardingHost, WatchSearchScannerHost, M053OnBoardingInterface {
	private String LOG_TAG = OnBoardingActivity.class.getSimpleName();
	/** intent argument, used when exiting the on-boarding process to indicate that the User has completed on-boarding. **/
	public static final String EXTRA_IS_FROM_ONBOARDING = ".extra.isFromOnBoarding";
	/**
	 * This key and CHECK_FLAG are written together on save. On restore in debug builds, a bundle
	 * without the matching value throws, since getLong returns 0 for a missing key.
	 */
	private static final String STATE_CHECK_FLAG = "com.belretec.connected.functions.onBoarding.OnBoardingActivity.STATE_CHECK";
	private static final long CHECK_FLAG = 123456789L;
	private static final String STATE_CHOREOGRAPHER = "com.belretec.connected.functions.onBoarding.OnBoardingActivity.STATE_CHOREOGRAPHER";
	private static final String STATE_ON_BOARDING_CONTEXT = "com.belretec.connected.functions.onBoarding.OnBoardingActivity.ON_BOARDING_CONTEXT";
	/**
	 * This key is only present when a scanner existed at save time, and onCreate rebuilds a
	 * scanner only when it finds it.
	 */
	private static final String STATE_SCANNER_STATE = "com.belretec.connected.functions.onBoarding.OnBoardingActivity.STATE_SCANNER_STATE";
	/**
	 * Chooses which fragment follows the current one. It is parcelled with the saved state so the
	 * restored activity keeps the same choreographer data.
	 */
	private OnBoardingChoreographer _choreographer;
	/**
	 * Shared on-boarding data that is handed to the choreographer and to screens through
	 * getOnBoardingContext. It is either restored from the saved state or created by the
	 * choreographer.
	 */
	private OnBoardingContext _onBoardingContext;

	private ErrorMapper _errorMapper;
	/**
	 * Null until startScan runs and again after stopScan, so every use checks for null first.
	 */
	private WatchSearchScanner _searchScanner;
	/**
	 * These three fields hold a pending transition while the Google Fit dialogs, async checks and
	 * sign-in run. The later callbacks and onActivityResult resume from them rather than from
	 * parameters.
	 */
	private GoogleApiClient _client;
	private boolean _noHistory;
	private Fragment _curFrag;

	/**
	 * Settings collected through M053AddSyncSettings; a repeated setting name overwrites the
	 * earlier value.
	 */
	private Hashtable<String, String> m053OnboardingSyncSettingParams;

	private AlertDialog mPermissionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Timber.i("---- onCreate, savedState=%s", savedInstanceState);
		_errorMapper = DefaultErrorMapper.getInstance(this);

		setTitleToLogo();

		if (savedInstanceState != null) {
			if ((FeatureManager.getInstance().isDebugBuild()) && (CHECK_FLAG != savedInstanceState.getLong(STATE_CHECK_FLAG))) {
				throw new IllegalStateException("invalid check flag in saveInstanceState");
			}
			// The context must be restored before the scanner below, because the scanner is built
			// from the context's model provider.
			_onBoardingContext = savedInstanceState.getParcelable(STATE_ON_BOARDING_CONTEXT);
			Timber.i("OnBoardingContext restored: %s", _onBoardingContext);
			_choreographer = savedInstanceState.getParcelable(STATE_CHOREOGRAPHER);
			if (savedInstanceState.containsKey(STATE_SCANNER_STATE)) {
				_searchScanner = _onBoardingContext.getModelProvider().getSearchScanner(this, _scanCallback);
				// Rebuilds a scanner with the shared callback and then loads its saved state into
				// it.
				_searchScanner.restoreState(savedInstanceState.getBundle(STATE_SCANNER_STATE));
			}
		} else {
			// Fresh start: a new choreographer, and any background BLE sync is cancelled before
			// on-boarding begins.
			_choreographer = new DefaultChoreographer2();

			BleScanService.cancelBackgroundSync(this);
		}

		final FragmentManager fragmentManager = getSupportFragmentManager();
		// Keeps the back arrow and toolbar color matched to whatever screen is shown after each
		// back-stack change, including pops made by the system back key.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				final FragmentManager fm = getSupportFragmentManager();
				final Fragment frag = fm.findFragmentById(R.id.main_contents_frame);
				if ((frag != null) && (frag instanceof OnBoardingScreen)) {
					final boolean canGoBack;
					// For one specific application ID, the welcome screen never shows a back
					// affordance.
					if (frag instanceof OnBoardingWelcomeFragment && BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.guess.Connected")) {
						canGoBack = false;
					} else {
						// Back is offered only when there is an entry to pop and the screen itself
						// allows it for the current context.
						canGoBack = (fm.getBackStackEntryCount() > 0) && ((OnBoardingScreen) frag).canGoBack(getOnBoardingContext(), OnBoardingActivity.this);
					}

					showBackAffordance(canGoBack);
					setToolbarColor(((OnBoardingScreen) frag).getAppBarColor());
				}
			}
		});

		// Happens on a fresh start, or when no context came back from the bundle. Intent extras
		// are applied only then.
		if (_onBoardingContext == null) {
			_onBoardingContext = _choreographer.createInitialContext(this);

			final Intent intent = getIntent();
			if (intent != null) {
				final String modelNumber = intent.getStringExtra("com.belretec.activity.FragmentArgs.EXTRA_MODEL_NUMBER");
				// A known model number presets its provider and default parameters; an unknown one
				// leaves the choreographer's initial context unchanged.
				if (!StringUtilities.isNullOrEmpty(modelNumber)) {
					Timber.w("starting model=%s", modelNumber);
					WatchModelProvider provider = FeatureManager.getInstance().getModelProvider(modelNumber);
					if (provider != null) {
						_onBoardingContext.setModelProvider(provider);
						_onBoardingContext.setWatchParameters(provider.getDefaultWatchParameters(this, null));
					}
				}
			}
		}

		// On a restore the fragment manager brings back the shown fragment itself, so the first
		// screen is only created on a fresh start.
		if (savedInstanceState == null) {
			runScreenMachine(null);
		}

		// Created anew on every onCreate, so settings collected before a recreation are not kept.
		m053OnboardingSyncSettingParams = new Hashtable<String, String>();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_searchScanner != null) {
			_searchScanner.close();
		}

		// Disconnects the application-wide Google API helper that moveToNextScreen connects.
		TimexActivityApplication.getGoogleApiHelper().disconnect();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(STATE_ON_BOARDING_CONTEXT, _onBoardingContext);
		outState.putParcelable(STATE_CHOREOGRAPHER, _choreographer);
		outState.putLong(STATE_CHECK_FLAG, CHECK_FLAG);

		// The scanner bundle is saved only when a scanner exists, which is the condition restore
		// checks.
		if (_searchScanner != null) {
			outState.putBundle(STATE_SCANNER_STATE, _searchScanner.saveState());
		}
	}

	@Override
	public void onActivityDatabaseConnected(ActivityDatabase db, ActivityDataOverview overview) {
		super.onActivityDatabaseConnected(db, overview);
		Timber.i("---- db connected");
	}

	@Override
	public void moveToNextScreen(final Fragment currFragment, final boolean noHistory) {
		Timber.i("-- move to next screen, frag=%s", currFragment.getTag());
		// Only the screen tagged "SET_GOALS" (matched case-insensitively) detours through the
		// Google Fit setup. All other screens advance at once.
		if (currFragment.getTag().equalsIgnoreCase("SET_GOALS")) {
			_curFrag = currFragment;
			_noHistory = noHistory;
			// The client is stored before connecting because the listeners and the sign-in intents
			// read it later.
			_client = TimexActivityApplication.getGoogleApiHelper().getGoogleApiClient();
			TimexActivityApplication.getGoogleApiHelper().connect();
			TimexActivityApplication.getGoogleApiHelper().setOnConnectedListener(new GoogleApiHelper.OnConnectedListener() {
				@Override
				public void onConnectedAction() {
					// If the history API is already connected, the flow advances directly.
					// Otherwise it checks the internet before prompting.
					if (!_client.hasConnectedApi(Fitness.HISTORY_API)) {
						checkInternetBeforeGoogleFitDialog(currFragment, noHistory);
					}
					else {
						jumpToNextFragment(currFragment,noHistory);
					}
				}
			});
			TimexActivityApplication.getGoogleApiHelper().setOnConnectedFailedListener(new GoogleApiHelper.OnConnectedFailedListener() {
				@Override
				public void onConnectedFailedAction() {
					showConnectionFailedDialog();
				}
			});
		}
		else {
			jumpToNextFragment(currFragment, noHistory);
		}
	}

	private void jumpToNextFragment(Fragment currFragment, boolean noHistory){
		// With noHistory, the current screen's back-stack entry is popped before the next screen
		// is added, so going back from the next screen skips the current one.
		if (noHistory) {
			final FragmentManager fm = getSupportFragmentManager();
			fm.popBackStack();
		}
		runScreenMachine(currFragment);
	}

	private void checkInternetBeforeGoogleFitDialog(final Fragment currFragment, final boolean noHistory){
		// Stored again because the retry button of the failed-connection dialog calls back into
		// this method.
		_curFrag = currFragment;
		_noHistory = noHistory;
		new ConnectionCheckingAsyncTask(this, ".typeBeforeDialog", new ConnectionCheckingAsyncTask.ConnectionCheckingCallback() {
			@Override
			public void onClickSetupLater() {
				jumpToNextFragment(currFragment, noHistory);
			}

			@Override
			public void onPostExecuteAction(boolean isWorking) {
				// A working connection leads to the permission prompt. A failed one shows the
				// retry dialog, and retrying loops back here until the user picks remind-me-later.
				if(isWorking){
					promptPermission();
				}
				else{
					showConnectionFailedDialog();
				}
			}
		}).execute();
	}

	private void showConnectionFailedDialog() {

		// Uses the stored fields rather than parameters, so it resumes whichever transition was
		// last recorded.
		AlertDialog alertDialog = FitDialogUtils.createConnectionCannotEstablishedDialog(this, new FitDialogUtils.ConnectionCannotEstablishCallback() {
			@Override
			public void onRemindMeLater() {
				jumpToNextFragment(_curFrag, _noHistory);
			}

			@Override
			public void onRetry() {
				checkInternetBeforeGoogleFitDialog(_curFrag, _noHistory);
			}
		});

		FitDialogUtils.showConnectionCannotEstablishedDialog(alertDialog);
	}

	private void promptPermission() {

		// Not cancelable, so the user must choose: allow goes on to the install check, and cancel
		// advances without Google Fit.
		mPermissionDialog = new AlertDialog.Builder(this)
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
				.setNegativeButton(R.string.gf_dialog_button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						jumpToNextFragment(_curFrag, _noHistory);
					}
				})
				.create();
		mPermissionDialog.show();
		FitDialogUtils.alignDialogTitleAndMessage(mPermissionDialog);
	}

	private void checkIsGoogleFitInstalled() {
		try {
			PackageManager pm = this.getPackageManager();
			// getPackageInfo throws NameNotFoundException when the Google Fit app is not
			// installed; that exception is how absence is detected.
			pm.getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);

			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(_client);
			// Request code 123 is the sign-in result that onActivityResult handles while _curFrag
			// is set.
			startActivityForResult(signInIntent, 123);
		} catch (PackageManager.NameNotFoundException e) {
			// The app is missing, so connectivity is checked before offering a store download. The
			// setup-later callback does nothing on this path.
			new ConnectionCheckingAsyncTask(this, ".typeBeforeGetApp", new ConnectionCheckingAsyncTask.ConnectionCheckingCallback() {
				@Override
				public void onClickSetupLater() {

				}
				@Override
				public void onPostExecuteAction(boolean isWorking) {
					if(isWorking){
						AlertDialog getGoogleFitDialog = new AlertDialog.Builder(OnBoardingActivity.this)
								.setCancelable(false)
								.setTitle(Html.fromHtml(getString(R.string.gf_dialog_title_enable)))
								.setMessage(R.string.gf_dialog_message_download_google_fit)
								.setIcon(R.drawable.ic_google_fit)
								.setPositiveButton(R.string.gf_dialog_button_get_app, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										try {
											// Tries the market: scheme first and falls back to the
											// web store URL when no activity handles it. Both use
											// REQUEST_CODE_GET_APP, so returning from the store
											// leads to sign-in.
											startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.fitness")), ConnectionCheckingAsyncTask.REQUEST_CODE_GET_APP);
										} catch (ActivityNotFoundException anfe) {
											startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.fitness")), ConnectionCheckingAsyncTask.REQUEST_CODE_GET_APP);
										}
									}
								})
								.setNegativeButton(R.string.gf_dialog_button_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// Declining the download still goes on to sign-in.
										Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(_client);
										startActivityForResult(signInIntent, 123);
									}
								})
								.create();
						getGoogleFitDialog.show();
						FitDialogUtils.alignDialogTitleAndMessage(getGoogleFitDialog);
					}
					else{
						showConnectionFailedDialog();
					}
				}
			}).execute();

		}

	}

	@Override
	public OnBoardingContext getOnBoardingContext() {
		return _onBoardingContext;
	}

	@Override
	public ErrorMapper getErrorMapper() {
		return _errorMapper;
	}

	private void runScreenMachine(Fragment currFragment) {
		// A null currFragment asks the choreographer for the first screen. A null result means the
		// flow is finished.
		final Fragment nextFragment = _choreographer.createNextFragment(currFragment, _onBoardingContext, this);
		if (nextFragment != null) {
			// START THE NEXT SCREEN
			final FragmentManager fragmentManager = getSupportFragmentManager();
			final FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

			// The next fragment is cast to OnBoardingScreen, so the choreographer must only return
			// fragments that implement it.
			final String tag = ((OnBoardingScreen) nextFragment).getTagString();
			ft.replace(R.id.main_contents_frame, nextFragment, tag);
			// The first screen is not added to the back stack, so there is no entry to pop back to
			// from it.
			if (currFragment != null) {
				ft.addToBackStack(tag);
			}
			try {
				// commit throws if the state has already been saved. The failure is logged, and
				// the back arrow and toolbar are left as they were.
				ft.commit();
			} catch (Exception e) {
				Timber.e(e, "unable to commit next on-boarding screen, tag=%s", tag);
				return;
			}

			// Uses currFragment rather than the back-stack count because the commit above runs
			// asynchronously and has not yet updated the stack.
			final boolean canGoBack =
					(currFragment != null) &&
							((OnBoardingScreen) nextFragment).canGoBack(_onBoardingContext, OnBoardingActivity.this);
			showBackAffordance(canGoBack);

			setToolbarColor(((OnBoardingScreen) nextFragment).getAppBarColor());
		} else {
			// Flow complete: opens the main activity with EXTRA_IS_FROM_ONBOARDING set and
			// finishes this activity.
			final Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(OnBoardingActivity.EXTRA_IS_FROM_ONBOARDING, true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Timber.i("onRequestPermissionResult, code=%d. result=%s", requestCode, Arrays.toString(grantResults));
		// Permission results requested through the activity land here, so they are forwarded to
		// the screen in the container.
		final Fragment childFragment = getSupportFragmentManager().findFragmentById(R.id.main_contents_frame);
		if (childFragment != null) {
			childFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("123", "123");
		Timber.i("onActivityResult, request=%d, result=%d", requestCode, resultCode);
		// Results from the scanner's enable request or from the location-settings request go to
		// the scanner first, and then the current screen is asked to enable location.
		if ((requestCode == OnBoardingFindWatchFragment.REQUEST_CODE_SCANNER) || (requestCode == LocationUtilities.REQUEST_CHECK_SETTINGS)) {
			// Handle the result of the request to turn BLE on
			LocationUtilities.disconnectGoogleApiClient();

			if (_searchScanner != null) {
				_searchScanner.onActivityResult(requestCode, resultCode, data);
			}

			final WatchSearchScanner.ScanCallback client = getScannerClient();
			if (client != null) {
				client.enableLocation();
			}
		} else if (requestCode == 123 && _curFrag!=null) {
			if (resultCode == RESULT_OK) {
				// Posting defers the fragment transition to a later message-loop pass instead of
				// running it inside onActivityResult.
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						jumpToNextFragment(_curFrag, _noHistory);
					}
				};
				handler.post(r);
			}
			else {
				showConnectionFailedDialog();
			}
		} else if (requestCode == ConnectionCheckingAsyncTask.REQUEST_CODE_GET_APP) {
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(_client);
			startActivityForResult(signInIntent, 123);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// ---- WatchSearchScannerHost ----

	@Override
	public void startScan(long scanLen) {
		// check and see if we have a running search scan
		if ((_searchScanner == null) || (!_searchScanner.isScanRunning())) {
			// Each new scan gets a fresh scanner from the current model provider. A running scan
			// is left to continue, and its length is not changed.
			_searchScanner = getOnBoardingContext().getModelProvider().getSearchScanner(this, _scanCallback);
			_searchScanner.startScan(scanLen);
		} else {
			// a scan is already running; let the existing search continue
		}
	}

	@Override
	public boolean isScanning() {
		// With no scanner, this and isScanFinished both return false.
		return ((_searchScanner != null) && (!_searchScanner.isScanFinished()));
	}

	@Override
	public void stopScan(final boolean clearForeign) {
		if (_searchScanner != null) {
			if (clearForeign) {
				_searchScanner.stopScan();
			} else {
				_searchScanner.releaseScan();
			}
			_searchScanner = null;
		}
	}

	@Override
	public void restartAdapter() {
		if (_searchScanner != null) {
			_searchScanner.restartAdapter();
		}
	}

	@Override
	public Intent getRestartIntent() {
		return new Intent(this, BluetoothResetActivity.class);
	}

	@Override
	public boolean reportResults() {
		// Returns whether a scanner existed to report results, not whether any watch was found.
		boolean rv = false;

		if (_searchScanner != null) {
			rv = true;
			_searchScanner.reportResults();
		} else {
			// no searcher
		}

		return rv;
	}

	@NonNull
	@Override
	public List<WatchID> getForeignWatches() {
		// Never null: an empty list stands in when no scanner exists.
		return _searchScanner == null ? Collections.<WatchID>emptyList() : _searchScanner.getForeignWatches();
	}

	@Override
	public boolean isScanFinished() {
		return (_searchScanner != null) && _searchScanner.isScanFinished();
	}

	// ---- scanner callback ----

	private final WatchSearchScanner.ScanCallback _scanCallback = new WatchSearchScanner.ScanCallback() {
		@Override
		public void onWatchFound(WatchID wid, int errorCode) {
			final WatchSearchScanner.ScanCallback scb = getScannerClient();
			if (scb != null) {
				scb.onWatchFound(wid, errorCode);
			}
		}

		@Override
		public void onScanFinished() {
			final WatchSearchScanner.ScanCallback scb = getScannerClient();
			if (scb != null) {
				scb.onScanFinished();
			}
		}

		@Override
		public void onError(String errorMsg, final int errCode) {
			final WatchSearchScanner.ScanCallback scb = getScannerClient();
			if (scb != null) {
				scb.onError(errorMsg, errCode);
			}
		}

		@Override
		public void onCallStartActivityForResult(Intent intent) {
			// Uses REQUEST_CODE_SCANNER so the result reaches the scanner branch of
			// onActivityResult.
			startActivityForResult(intent, OnBoardingFindWatchFragment.REQUEST_CODE_SCANNER);
		}

		/**
		 * Google API client was connected, we need to enable location services
		 */
		@Override
		public void enableLocation() {
			LocationUtilities.displayLocationSettingsRequest(OnBoardingActivity.this);
		}
	};

	// ---- scanner callback helpers ----

	private Fragment getActiveFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.main_contents_frame);
	}

	private WatchSearchScanner.ScanCallback getScannerClient() {
		final Fragment active = getActiveFragment();
		// instanceof is already false for null, so the null check adds nothing to the result.
		return ((active != null) && (active instanceof WatchSearchScanner.ScanCallback)) ? (WatchSearchScanner.ScanCallback) active : null;
	}

	@Override
	public void M053AddSyncSettings(String setting, String value) {
		// A null setting or value is ignored silently.
		if ((setting != null) && (value != null)) {
			m053OnboardingSyncSettingParams.put(setting, value);
		}
	}

	@Override
	public void M053ClearSyncSettings() {
		if (m053OnboardingSyncSettingParams != null) {
			m053OnboardingSyncSettingParams.clear();
		}
	}

	@Override
	public Hashtable<String, String> M053GetSyncSettings() {
		// Returns the live map, so changes made by callers affect the stored settings.
		return m053OnboardingSyncSettingParams;
	}

	@Override     // required parameters for starting an NFC onboarding session
	public void M053NfcSetWatchDetails() {
		// Sets a fixed watch ID on the context and then publishes the same ID to NfcUtilities for
		// the NFC session.
		_onBoardingContext.setWatchID(new WatchID.Builder()
				.setModelNumber("M053")
				.setModelName(getString(R.string.m053_model_name))
				.setWatchName("TimexM053Classic")
				.build());

		NfcUtilities.SetCurrentWatchID(_onBoardingContext.getWatchID());


		// Both arguments are evaluated before the call, so the model provider must be set even
		// when watch parameters already exist.
		final WatchParameters defaultParms = Helpers.ifNotNull(getOnBoardingContext().getWatchParameters(),
				getOnBoardingContext().getModelProvider().getDefaultWatchParameters(getApplicationContext(), _onBoardingContext.getWatchID().getWatchName()));

		// Create Initial Watch Parameters
		final WatchParameters newParms = (new WatchParameters.Builder(defaultParms))
				.setModelNumber(_onBoardingContext.getWatchID().getModelNumber())
				.setWatchName(_onBoardingContext.getWatchID().getWatchName())
				.build();

		// Put Watch Parameters in database so that they're available
		getActivityDatabase().putDataObject(newParms, true,
				new ActivityDatabase.DataObjectCallback() {
					@Override
					public void onCompleted(ActivityDataObject data) {
					}

					@Override
					public void onFailure(String errorMsg) {
						Timber.i("error saving watch parameters, msg=" + errorMsg);
					}
				});

		// Builds the sync helper for the NFC watch ID using BLE modality. The file set is
		// published only on success; on failure, nothing is set.
		final SyncProcessingHelper syncHelper = SyncProcessingHelper.createInstance(getApplicationContext(), getActivityDatabase(), NfcUtilities.GetCurrentWatchID(), CommModality.BLE);
		final SyncFileSet fileSet = syncHelper.createSyncFileSet(false);
		syncHelper.initializeSyncFileSet(fileSet, new SyncProcessingHelper.ProcessingCallback<SyncFileSet>() {
			@Override
			public void onSuccess(SyncFileSet data) {
				// The cast requires the helper to produce an M053SyncFileSet for this watch ID.
				NfcUtilities.SetCurrentSyncFileSet((M053SyncFileSet) data);
			}

			@Override
			public void onFailure(String msg, int errorCode) {
			}
		});
	}
}
