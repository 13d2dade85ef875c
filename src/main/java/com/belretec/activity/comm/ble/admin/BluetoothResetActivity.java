/*
 * Shows a dialog-styled screen that asks the BLE scan service to restart and waits until the
 * service reports it is ready to sync. onCreate styles the window, inflates the binding, registers
 * itself as the button handler and then sends the restart action to the service. Between onStart
 * and onStop a local broadcast receiver passes service notifications to
 * handleBleServiceNotifications. A ready status report finishes with RESULT_OK, and Cancel
 * finishes with RESULT_CANCELED. The receiver and the runnable reach the activity only through
 * weak references, so neither keeps a destroyed activity in memory.
 */
package com.belretec.activity.comm.ble.admin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.belretec.activity.R;
import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.ble.databinding.ActivityBluetoothResetBinding;
import com.belretec.activity.dialogs.ButtonClickHandler;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class BluetoothResetActivity extends AppCompatActivity implements ButtonClickHandler {

  private ActivityBluetoothResetBinding _binding;
  /**
   * Finishes with RESULT_OK when run; Cancel removes any pending post of it from the root view, so
   * a queued run cannot set RESULT_OK after the user cancelled.
   */
  private final Runnable _finishedRunnable = new FinishedRunnable(this);
  /**
   * One instance per activity, so the object unregistered in onStop is the same one registered in
   * onStart.
   */
  private final BroadcastReceiver _bleServiceReceiver = new ServiceReceiver(this);



  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The dialog theme is applied before the layout is inflated below, so the views pick it up.
    setTheme(R.style.AppDialogTheme);
    // Android only accepts window features before content is added, so this has to come before
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    // Tapping outside cannot close the dialog; only Cancel or a ready report ends it.
    setFinishOnTouchOutside(false);
    setTitle(null);

    _binding = ActivityBluetoothResetBinding.inflate(getLayoutInflater(), null, false);
    // The binding wires the cancel button to onCancelClicked on this activity.
    _binding.setHandler(this);
    setContentView(_binding.getRoot());

    // restart the scan service
    startService(new Intent(this, BleScanService.class)
                     .setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_RESTART"));
  }

  @Override
  protected void onStart() {
    super.onStart();
    Timber.i("--- onStart");

    // register broadcast receiver to handle updates from the scan service
    IntentFilter filter = new IntentFilter();
    // Only the status report is acted on; the other three actions reach the default branch and are
    // only logged.
    filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_STATUS_REPORT");
    filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_STARTED");
    filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_COMPLETE");
    filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_PROGRESS");
    // Registration is tied to the visible lifetime, so a report sent while the activity is stopped
    // is not received.
    LocalBroadcastManager.getInstance(this).registerReceiver(_bleServiceReceiver, filter);
  }

  @Override
  protected void onStop() {
    super.onStop();
    Timber.i("onStop");
    LocalBroadcastManager.getInstance(this).unregisterReceiver(_bleServiceReceiver);
  }

  @Override
  public void onCancelClicked(View view) {
    Timber.i("onCancelClicked");
    _binding.getRoot().removeCallbacks(_finishedRunnable);
    // finish the activity
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  public void onOkClicked(View view) {

  }

  @Override
  public void onFunctionClicked(View view) {

  }


  /**
   * Process the notifications sent by the service when it is processing requests.
   *
   * @param intent Notification intent with some information from the service.
   */
  private void handleBleServiceNotifications(final Intent intent) {
    Timber.i("service notification: %s", intent);
    switch(intent.getAction()) {
    case "com.belretec.activity.comm.ble.BleScanService.ACTION_STATUS_REPORT":
      // A report without this extra counts as not ready, and the dialog stays open.
      final boolean readyToSync = intent.getBooleanExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_READY_TO_SYNC", false);
      final int serviceStatus = intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_SERVICE_STATUS", 0);
      // The status is only logged, in hex; for example, 26 appears as 0x1a.
      Timber.w("Service Status Report, ready=%b status=0x%x", readyToSync, serviceStatus);
      if (readyToSync) {
        // finish the activity
        setResult(Activity.RESULT_OK);
        finish();
      }
      break;

    default:
      break;
    }
  }

  private static class ServiceReceiver extends BroadcastReceiver {
    private final WeakReference<BluetoothResetActivity> _refActivity;

    ServiceReceiver(final BluetoothResetActivity activity) {
      _refActivity = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // If the activity has already been collected, the notification is dropped.
      final BluetoothResetActivity activity = _refActivity.get();
      if (activity != null) {
        activity.handleBleServiceNotifications(intent);
      }
    }
  }

  private static class FinishedRunnable implements Runnable {
    private final WeakReference<BluetoothResetActivity> _refActivity;

    FinishedRunnable(final BluetoothResetActivity activity) {
      _refActivity = new WeakReference<>(activity);
    }

    @Override
    public void run() {
      // Does nothing if the activity is gone; otherwise it finishes the activity with the same
      // result as a ready report.
      final BluetoothResetActivity activity = _refActivity.get();
      if (activity != null) {
        activity.setResult(RESULT_OK);
        activity.finish();
      }
    }
  }
}
