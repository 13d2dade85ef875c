/*
 * Runs the onboarding step that connects to the watch over BLE and performs its first sync.
 * onCreateView builds the data binding and a progress smoother, then embeds a model-specific
 * synchronizer child fragment and restarts it. The child reports back through this fragment's
 * listener methods: device info is evaluated, progress and state drive the visible page, and
 * completion either registers the model and advances or launches a firmware update activity. The
 * update's result comes back in onActivityResult, which either restarts the sync or shows an exit
 * dialog. Failures are mapped to retry, ignore or dialog actions, and the dialogs' answers return
 * through the click callbacks.
 */
package com.belretec.connected.onboarding.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchCriticism;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.dialogs.ConfirmationDialogFragment;
import com.belretec.activity.dialogs.ErrorConfirmationDialogFragment;
import com.belretec.activity.errors.ErrorInfo;
import com.belretec.activity.errors.ErrorMapper;
import com.belretec.activity.firmware.FirmwareManager;
import com.belretec.activity.firmware.FirmwareUpdaterConst;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.functions.onboarding.OnBoardingBaseFragment;
import com.belretec.activity.functions.onboarding.OnBoardingContext;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.operations.BaseSynchronizerFragment;
import com.belretec.activity.operations.SynchronizationCompleteListener;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.databinding.FragmentOnBoardSyncWatchBinding;
import com.belretec.utility.stats.ProgressSmoother;

import java.util.EnumSet;
import java.util.List;

import timber.log.Timber;

/**
 * Fragment that displays UI and connects to the watch.
 */
public class OnBoardingSyncFragment
		extends OnBoardingBaseFragment
		implements SynchronizationCompleteListener, BackHandler, ErrorConfirmationDialogFragment.ClickListener,
		ConfirmationDialogFragment.ConfirmationClickListener
{
	//-----------------------------------------------------------------------------------
	private static final int EXIT_CONFIRMATION_DIALOG = 45;
	/**
	 * Request code given to the generic error dialog and its target link, and the only code
	 * onErrorConfirmationClicked acts on.
	 */
	private static final int ERROR_DIALOG_REQUEST_CODE = 47;
	/**
	 * Request code for the firmware update activity; onActivityResult handles only this code
	 * itself and passes every other code to the base class.
	 */
	private static final int FIRMWARE_UPDATE_REQUEST_CODE = 27;
	/** Page index for the sync page. */
	public static final int	PAGE_SYNC = 0;
	/** Page index for the search page. */
	public static final int	PAGE_SEARCH = 1;
	/** Page index for the wait. */
	public static final int	PAGE_WAIT = 2;

	/**
	 * Bundle key under which onSaveInstanceState stores the synchronizer child fragment, so
	 * onCreateView can fetch it back after recreation.
	 */
	private static final String STATE_MODEL_SYNC_FRAG = "OnBoardingSyncFragment.MODEL_SYNC_FRAG";
	/**
	 * Static, so shared by every instance and kept across fragment recreation; both fields are set
	 * only in showErrorDialog.
	 */
	private static int _errorCode = 0;
	private static int _originalErrorCode = 0;

	//-----------------------------------------------------------------------------------
	private ProgressSmoother _smoother;
	/**
	 * Kept so onSyncStateChange can start or stop the image when it is an AnimationDrawable.
	 */
	private Drawable _syncInstructionsDrawable;
	/**
	 * Null when the model provider supplies no synchronizer; onCreateView, onSaveInstanceState,
	 * onRequestPermissionsResult, onDatabaseAvailable, showErrorExitDialog and onBackPressed check
	 * for that.
	 */
	private BaseSynchronizerFragment _syncFragment;
	private FragmentOnBoardSyncWatchBinding  _binding;
	/**
	 * Captured in onEvaluateDeviceInfo and consulted later by onSyncCompleted to decide on, and
	 * configure, a firmware update.
	 */
	private CommonDeviceInfo	_commonDeviceInfo;
	/**
	 * Set by restartAfterFirmwareUpdate and never cleared in this class, so from then on
	 * onBackPressed swallows every back press.
	 */
	private boolean _isBackpressDisabled = false;

	//-----------------------------------------------------------------------------------
	@Override
	public boolean needsToRun(@NonNull OnBoardingContext onBoardingContext, @NonNull Context applicationContext)
	{
		// The step is skipped only when both flags are set: upgrading with skipSync false still
		// runs it, and a fresh install runs it whatever skipSync says.
		return !onBoardingContext.isUpgrading() || !onBoardingContext.isSkipSync();
	}

	// Lifecycle.
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	// OS
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Inflated without attaching to the container; the bindings below start on the sync page
		// with zero progress and an empty message.
		_binding = FragmentOnBoardSyncWatchBinding.inflate(inflater, container,false);
		_binding.setFragment(this);
		_binding.setPage(PAGE_SYNC);
		_binding.setSyncProgress( 0 );
		_binding.setSyncMessage("");
		_binding.setContext(getContext());
		setViewDataBinding(_binding);

		// Smoother needs to be initialized.
		_smoother = new ProgressSmoother( _binding.getRoot(), new ProgressSmoother.ProgressChangeListener(){
			// onSyncProgress feeds the smoother progress / 100.0, so a reported 42 eventually
			// arrives here as 0.42 and is bound as 420.
			@Override
			public void onProgressChange(final double value){
				// Progress is shown on a 0..1000 scale.
				_binding.setSyncProgress( (int) (1000 * value) );
			}
		});

		// Set up the instructional visual for the watch connection.
		_syncInstructionsDrawable = getOnBoardingContext().getModelProvider().getSyncInstructionsImage( getContext() );
		// The null check lets layouts without this image view still work.
		ImageView syncInstructionsView = (ImageView) _binding.getRoot().findViewById(R.id.syncInstructionsImage);
		if (syncInstructionsView != null)
		{
			syncInstructionsView.setImageDrawable(_syncInstructionsDrawable);
		}
		// The next button stays disabled until onSyncCompleted receives metadata.
		setNextButtonEnabled(false);

		WatchModelProvider provider = getOnBoardingHost().getOnBoardingContext().getModelProvider();

		// The Synchronizer fragment is programmatically inserted into the placeholder to handle
		// the actual sync operation.

		_binding.setProvider(provider);
		// After recreation the child fragment manager has already restored the synchronizer, so it
		// is fetched by the saved key instead of being created and added again.
		if ( savedInstanceState != null )
		{
			_syncFragment = (BaseSynchronizerFragment)
					getChildFragmentManager().getFragment(savedInstanceState, STATE_MODEL_SYNC_FRAG);
		}
		else
		{
			Timber.i("WatchID=%s", getOnBoardingContext().getWatchID());
			// Asks the model provider for a BLE synchronizer configured for device-info checking,
			// a kept connection and an initial sync; the provider may return null.
			_syncFragment = provider.getSynchronizerFragment(getContext(), getOnBoardingContext().getWatchID(), CommModality.BLE, BaseSynchronizerFragment.OPTION_CHECK_DEVICE_INFO | BaseSynchronizerFragment.OPTION_KEEP_CONNECTION | BaseSynchronizerFragment.OPTION_INITIAL_SYNC );
			if ( _syncFragment != null )
			{
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				// The child goes into the R.id.contents container, replacing whatever it already
				// holds.
				ft.replace( R.id.contents, _syncFragment, "SYNC_FRAGMENT" );
				ft.commit();
			}
			else
			{
				Timber.e( "Model SynchronizerFragment not available");
			}
		}
		// The database may already be available here; if it only arrives later,
		// onDatabaseAvailable forwards it instead.
		if (getActivityDatabase() != null && _syncFragment != null) {
			_syncFragment.onActivityDatabaseAvailable(getActivityDatabase());
		}

		// Begin connecting.
		if ( _syncFragment != null )
		{
			// Restart runs for new and restored synchronizers alike, so a recreated screen starts
			// connecting again with the same three options.
			_syncFragment.restart( BaseSynchronizerFragment.OPTION_CHECK_DEVICE_INFO | BaseSynchronizerFragment.OPTION_KEEP_CONNECTION | BaseSynchronizerFragment.OPTION_INITIAL_SYNC );
		}
		LogAppState.Log(getContext(), this.getClass().getSimpleName());
		return _binding.getRoot();
	}

	@Override
	public void onSaveInstanceState( Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// If sync fragment exists, save it so it can be restored.
		if ( _syncFragment != null )
		{
			// The child manager stores a reference that getFragment can resolve when onCreateView
			// runs with the saved state.
			getChildFragmentManager().putFragment(outState, STATE_MODEL_SYNC_FRAG, _syncFragment);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if ( _smoother != null )
		{
			// The smoother is started and stopped with the fragment, so it runs only between
			// onStart and onStop.
			_smoother.start();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if ( _smoother != null )
		{
			_smoother.stop();
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode,  String[] permissions,  int[] grantResults)
	{
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		// Chain result to the sync fragment.
		if ( _syncFragment != null )
		{
			// Forwarded so the synchronizer also sees permission results delivered to this
			// fragment.
			_syncFragment.onRequestPermissionsResult( requestCode, permissions, grantResults );
		}
	}

	// Database
	@Override
	protected void onDatabaseAvailable( ActivityDatabase activityDatabase )
	{
		if ( _syncFragment != null )
		{
			// Covers a database that becomes available after the synchronizer already exists.
			_syncFragment.onActivityDatabaseAvailable( activityDatabase );
		}
	}

	//-----------------------------------------------------------------------------------
	// Synchronizer listener
	@Override
	public SynchronizationCompleteListener.EvaluationResults onEvaluateDeviceInfo( CommonDeviceInfo commonDeviceInfo )
	{
		EvaluationResults returnResults;

		// Without device info the sync is aborted with an internal error.
		if (commonDeviceInfo == null)
		{
			// No device info means an internal error with no message argument.
			returnResults = new EvaluationResults( EvaluationAction.ABORT, R.string.error_internal, null );
		}
		else
		{
			// Stored before the criticisms are checked, so onSyncCompleted has it even when this
			// evaluation aborts.
			_commonDeviceInfo = commonDeviceInfo;

			EnumSet<WatchCriticism> criticisms = commonDeviceInfo.getWatchCriticism();
			Timber.i(">>>> onDeviceInfoAvailable, criticisms: %s",  criticisms);
			if (criticisms.isEmpty())
			{
				// No criticisms means the sync continues, with 0 as the message id.
				returnResults = new EvaluationResults(EvaluationAction.CONTINUE, 0, null );
			}
			else
			{
				// Only the first criticism in priority order decides the result; the rest of the
				// set is ignored here.
				List<WatchCriticism> priorityList = WatchCriticism.getInPriorityOrder( criticisms );
				switch (priorityList.get(0))
				{
					case WRONG_MODEL:
						Timber.e( "Wrong model number in device info: %s, expected %s", commonDeviceInfo.getModelNumber(), getOnBoardingContext().getModelProvider().getModelNumber() );
						// The message argument is the model number the watch reported.
						returnResults = new EvaluationResults( EvaluationAction.ABORT, R.string.error_wrong_watch_model, commonDeviceInfo.getModelNumber());
						break;

					case FIRMWARE_UPDATE_REQUIRED:
						Timber.e( "firmware update required" );
						// Sync stops but the connection is kept; if completion is then reported
						// without metadata, onSyncCompleted uses the stored device info to decide
						// on a firmware update.
						returnResults = new EvaluationResults(EvaluationAction.STOP_KEEP_CONNECTION, 0, null );
						break;

					case RESET_REQUIRED:
						Timber.e( "Watch requires resetting" );
						returnResults = new EvaluationResults(EvaluationAction.RESET, 0, null );
						break;

					case BATTERY_WEAK:
					case BATTERY_REPLACEMENT_REQUIRED:
					{
						Timber.e( "battery replacement required, voltage=%f",commonDeviceInfo.getVoltage()  );
						// Both battery criticisms give the same error string, with the formatted
						// voltage as its argument; showErrorDialog checks for this string id to
						// show the low-battery dialog.
						returnResults = new EvaluationResults( EvaluationAction.ABORT, R.string.error_battery_replacement, getString(R.string.format_battery_voltage, commonDeviceInfo.getVoltage()));
						break;
					}

					default:
						// Any criticism not handled above is treated as a programming error.
						throw new IllegalStateException( "Unrecognized WatchCriticism: " + priorityList.get(0));
				}
			}
		}
		return returnResults;
	}

	@Override
	public void onSyncCompleted(SynchronizationMetadata metadata){
	// If there is no metadata, then there is possibly an error or firmware issue.
		if ( metadata != null)
		{
			// A sync operation was completed, so register the model.
			WatchModelProvider modelProvider = getOnBoardingContext().getModelProvider();
			FeatureManager featureManager = FeatureManager.getInstance();
			// The model's capabilities are registered and installation is marked complete before
			// advancing.
			featureManager.addModel( getContext(), modelProvider.getModelCapabilities() );
			featureManager.setInstallationComplete( getContext() );

			// Go for next screen.
			setNextButtonEnabled(true);
			// The button is enabled first, then the click is simulated so the flow moves on
			// without user input.
			onNextButtonClicked( null );
		}
		else
		{
			Timber.i( " sync not complete, metadata==null" );
			// No metadata means sync operation couldn't be performed, could possibly be because of service needed, reset, or firmware
			if ( _commonDeviceInfo != null && isFirmwareUpdateNeeded(_commonDeviceInfo) )
			{
				// Arguments for the admin activity are passed under fixed string keys. The force
				// flag is true only when the stored criticisms include RESET_REQUIRED.
				WatchID watchId = getOnBoardingContext().getWatchID();
				Bundle args = new Bundle();
				args.putParcelable( "com.belretec.activity.FragmentArgs.DEVICE_INFO", _commonDeviceInfo );
				args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", watchId );
				args.putInt("com.belretec.activity.FragmentArgs.CONTEXT_PROGRESS", getProgress() );
				args.putBoolean( "com.belretec.activity.FragmentArgs.ARG_FORCE", _commonDeviceInfo.getWatchCriticism() != null && _commonDeviceInfo.getWatchCriticism().contains(WatchCriticism.RESET_REQUIRED) );
				Intent startIntent = AdminActivity.createStartIntent( getContext(), watchId, WatchModelProvider.AdminFunction.FIRMWARE_UPDATE, args );
				// The outcome returns to onActivityResult under FIRMWARE_UPDATE_REQUEST_CODE.
				startActivityForResult(startIntent, FIRMWARE_UPDATE_REQUEST_CODE );
			}
		}
	}

	/**
	 * Progress is divided by 100 before smoothing, so a reported 75 becomes 0.75 and ends up as
	 * 750 on the bar.
	 */
	@Override
	public void onSyncProgress(String message, int progress)
	{
		//This will smoothen out the display of progress.
		_smoother.setProgressIn( progress / 100.0 );
		_binding.setSyncMessage(message);
	}

	@Override
	public boolean canGoBack(@NonNull OnBoardingContext onBoardingContext,@NonNull  Context applicationContext)
	{
		// Going back from this page is never allowed.
		return false;
	}

	// Failure.
	@Override
	public void onSyncFailure(boolean cancelled, @StringRes int errorSid,  String errorMsgArg)
	{
		// Cancelled failures are ignored entirely; otherwise the error mapper chooses the
		// response.
		if ( !cancelled )
		{
			ErrorMapper mapper = getOnBoardingHost().getErrorMapper();
			ErrorInfo errorInfo = mapper.mapError( errorSid, errorMsgArg, getOnBoardingContext().getWatchID() );
			switch (errorInfo.getResponseAction())
			{
				case IGNORE:
					Timber.e( "Error flagged as ignore");
					break;
				// An automatic retry resets the smoother so the bar restarts from zero, then
				// reconnects with the same options as the first attempt.
				case RETRY_AUTO:
					Toast.makeText(getContext(), "Retrying....", Toast.LENGTH_SHORT).show();
					_smoother.reset();
					_syncFragment.restart( BaseSynchronizerFragment.OPTION_CHECK_DEVICE_INFO | BaseSynchronizerFragment.OPTION_KEEP_CONNECTION | BaseSynchronizerFragment.OPTION_INITIAL_SYNC );
					break;
				// Both querying and aborting show a dialog; the user's choice comes back through
				// onErrorConfirmationClicked.
				case RETRY_QUERY:
					showErrorDialog(errorInfo);
					break;
				case ABORT:
					showErrorDialog(errorInfo);
					break;
			}
		}
	}

	private void showErrorDialog(ErrorInfo errorInfo)
	{
		Timber.i("Show error dialog, isResumed=%b", isResumed());
		// The dialog is shown only while the fragment is resumed; otherwise nothing is shown and
		// the error codes are not recorded.
		if ( isResumed() )
		{
			_errorCode = ERROR_DIALOG_REQUEST_CODE;
			_originalErrorCode = errorInfo.getOriginalCode();
			// A battery-replacement error gets its own dialog on the activity's fragment manager
			// instead of the generic error dialog.
			if ( errorInfo.getOriginalCode() == R.string.error_battery_replacement )
			{
				OnBoardingBatteryLowDialogFragment dialogFragment = OnBoardingBatteryLowDialogFragment.createInstance();
				dialogFragment.show(getActivity().getSupportFragmentManager(), "LOW_BATTERY_WARNING");
			}
			else
			{
				// The dialog may not be created, and then nothing is shown.
				ErrorConfirmationDialogFragment errorDialog = ErrorConfirmationDialogFragment.createFragment(ERROR_DIALOG_REQUEST_CODE, errorInfo, true);
				if (errorDialog != null)
				{
					errorDialog.setTargetFragment(this, ERROR_DIALOG_REQUEST_CODE);
					errorDialog.show(getFragmentManager(), "ERROR_DIALOG");
					super.onBackPressed();
				}
			}
		}
	}

	@Override
	public void onErrorConfirmationClicked( int requestCode, ErrorInfo.Action action )
	{
		// Only answers from the generic error dialog are handled.
		if ( requestCode == ERROR_DIALOG_REQUEST_CODE )
		{
			switch (action)
			{
				case RETRY_QUERY:
					Toast.makeText( getContext(), R.string.toast_retrying, Toast.LENGTH_SHORT ).show();
					_smoother.reset();
					// Same restart as an automatic retry, but only after the user chose to retry.
					_syncFragment.restart( BaseSynchronizerFragment.OPTION_CHECK_DEVICE_INFO | BaseSynchronizerFragment.OPTION_KEEP_CONNECTION | BaseSynchronizerFragment.OPTION_INITIAL_SYNC );
					break;
				case ABORT:
					// Aborting closes the hosting activity when the fragment is still attached to
					// one.
					if (getActivity() != null) getActivity().finish();
					break;
				case IGNORE:
					break;
			}
		}
	}

	@Override
	public void onSyncStateChange(SynchronizationCompleteListener.SyncState state)
	{
		Timber.i( "---------------------- Sync state change=%s", state);
		// Each state selects a page index for the layout, and executePendingBindings applies it at
		// once; the instruction animation runs only on the search page.
		switch ( state )
		{
			case WAITING:
				_binding.setPage(PAGE_WAIT);
				_binding.setSyncMessage(getString(R.string.message_initializing_adapter));
				_binding.executePendingBindings();
				if (_syncInstructionsDrawable != null && _syncInstructionsDrawable instanceof AnimationDrawable)
				{
					((AnimationDrawable) _syncInstructionsDrawable).stop();
				}
				break;
			case SEARCHING:
				_binding.setPage(PAGE_SEARCH);
				_binding.executePendingBindings();
				if (_syncInstructionsDrawable != null && _syncInstructionsDrawable instanceof AnimationDrawable)
				{
					((AnimationDrawable) _syncInstructionsDrawable).start();
				}
				break;
			case SYNCING:
				_binding.setPage(PAGE_SYNC);
				_binding.executePendingBindings();
				if (_syncInstructionsDrawable != null && _syncInstructionsDrawable instanceof AnimationDrawable)
				{
					((AnimationDrawable) _syncInstructionsDrawable).stop();
				}
				break;
		}
	}

//-----------------------------------------------------------------------------------
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		Timber.i("onActivityResult, resultCode=%d", resultCode);
		if ( requestCode == FIRMWARE_UPDATE_REQUEST_CODE )
		{
			switch (resultCode) {
				// No break here: a successful update (RESULT_OK) also sets forced calibration and
				// then falls through to the restart of RESULT_UPDATE_NOT_NEEDED.
				case FirmwareUpdaterConst.RESULT_SUCCEEDED:
					// The forced-calibration flag is set before falling into the restart below.
					getOnBoardingContext().setForceCalibrate(true);

				case FirmwareUpdaterConst.RESULT_UPDATE_NOT_NEEDED: restartAfterFirmwareUpdate();
					break;
				case FirmwareUpdaterConst.RESULT_CANCELED:
					Timber.i( "--- user cancelled firmware update" );
					// A resource flag decides whether cancelling ends onboarding or the sync
					// simply restarts.
					if (getResources().getBoolean(R.bool.require_firmware_update_during_on_boarding))
					{
						showErrorExitDialog(getString( R.string.on_boarding_message_update_firmware_later));
					}
					else
					{
						// Firmware update isn't required, so go on normally.
						restartAfterFirmwareUpdate();
					}
					break;

				case FirmwareUpdaterConst.RESULT_FAILED:
				case FirmwareUpdaterConst.RESULT_FAILED_FATAL:
				{
					// A fatal failure always ends onboarding; a non-fatal one does only when the
					// resource flag requires the update, and otherwise the sync restarts.
					if (resultCode==FirmwareUpdaterConst.RESULT_FAILED_FATAL || getResources().getBoolean(R.bool.require_firmware_update_during_on_boarding))
					{
						// If the update activity supplied an error message, it is put before the
						// standard text with a space between them.
						CharSequence prefixMessage = data != null ? data.getCharSequenceExtra("com.belretec.activity.FragmentArgs.EXTRA_ERROR_MESSAGE") : null;
						CharSequence msg = getText(R.string.on_boarding_message_update_firmware_later);
						if ( prefixMessage != null )
						{
							msg = prefixMessage + " " + msg;
						}
						showErrorExitDialog( msg );
					}
					else
					{
						// Firmware update isn't required, so go on normally.
						restartAfterFirmwareUpdate();
					}
					break;
				}

				// Unknown result codes are only logged; nothing is restarted and no dialog is
				// shown.
				default: Timber.e( "-- Unrecognized response code" );
			}
		}
		else
		{
			super.onActivityResult( requestCode, resultCode, data );
		}
	}

	private void restartAfterFirmwareUpdate()
	{
		Timber.i("---- restarting");
		// Back presses are disabled first; the restart then uses only the kept-connection option,
		// leaving out the device-info check and the initial-sync option.
		_isBackpressDisabled = true;
		_syncFragment.restart( BaseSynchronizerFragment.OPTION_KEEP_CONNECTION );
	}

	// Button handlers.
	@Override
	public boolean onBackPressed()
	{
		// Returns true only while back is disabled. Otherwise it asks the synchronizer, if any, to
		// cancel and returns false.
		boolean keepHandling = false;
		// Allow synchronizer fragment first shot on cancelling operation before performing back.
		if ( _syncFragment != null)
		{
			if (_isBackpressDisabled) {
				return true;
			}
			_syncFragment.onCancel();
		}
		return keepHandling;
	}

	//-----------------------------------------------------------------------------------
	private boolean isFirmwareUpdateNeeded( CommonDeviceInfo commonDeviceInfo )
	{
		boolean firmwareUpdateNeeded = false;
		if ( commonDeviceInfo != null )
		{
			// Boolean.TRUE.equals also copes with a null answer. A watch in bootloader mode always
			// needs the update, whatever its battery level.
			if (Boolean.TRUE.equals(commonDeviceInfo.isInBootloaderMode()))
			{
				firmwareUpdateNeeded = true;
			}
			else
			{
				FirmwareManager firmwareManager = FirmwareManager.getInstance( getContext() );
				Timber.i( "watch firmware=%s", commonDeviceInfo.getFirmwareRevision() );
				// Otherwise an update must be needed and available, and the voltage must be known
				// and not below the model's firmware-update threshold; for example, 2.6 against a
				// threshold of 2.8 skips the update.
				if ( firmwareManager.isUpdatedNeededAndAvailable( commonDeviceInfo.getFirmwareRevision() ))
				{
					if ((commonDeviceInfo.getVoltage() == null) || (commonDeviceInfo.getVoltage() < getOnBoardingContext().getModelProvider().getLowBatteryWarningVoltage( WatchModelProvider.BatteryVoltageCondition.FIRMWARE_UPDATE)) )
					{
						Timber.e( "Skipping firmware update because battery voltage is too low: %f", commonDeviceInfo.getVoltage() );
					}
					else
					{
						firmwareUpdateNeeded = true;
					}
				}
			}

		}
		return  firmwareUpdateNeeded;
	}

	/** Show failure dialog with the specified message. */
	private void showErrorExitDialog( CharSequence errorMessage)
	{
		DialogFragment frag;
		if ( _syncFragment != null )
		{
			// The synchronizer closes everything before the exit dialog appears.
			_syncFragment.closeAll();
		}
		// There is only an OK button, since the second label is null, and touches outside the
		// dialog are blocked; the answer returns to onConfirmationClicked.
		frag = ConfirmationDialogFragment.createFragment( EXIT_CONFIRMATION_DIALOG, 0,
				getString(R.string.title_unable_complete_on_boarding), errorMessage, getString(R.string.button_label_ok),
				null, ConfirmationDialogFragment.FLAG_BLOCK_TOUCH_OUTSIDE );
		// Add the complete listener and show.
		frag.setTargetFragment( this, EXIT_CONFIRMATION_DIALOG );
		frag.show( getFragmentManager(), "good-by" );
	}

	@Override
	public void onConfirmationClicked( int requestCode, boolean userConfirmed )
	{
		if ( requestCode == EXIT_CONFIRMATION_DIALOG)
		{
			// Any answer to the exit dialog closes the activity, whatever userConfirmed says.
			if (getActivity() != null) getActivity().finish();
		}
	}

	/**
	 * Cancelling a confirmation dialog has no effect here.
	 */
	@Override
	public void onConfirmationCancelled(int requestCode) {

	}
}
