/*
 * Drives one NFC exchange with a watch tag, a read that may be followed by a write, keeping the
 * sync state in static NfcUtilities fields that the tag code and this screen share. onCreate
 * resets that state, registers the progress, error and done callbacks, and loads the stored sync
 * setting. Foreground dispatch then routes each tag intent through onNewIntent into
 * internalNewIntent. The first tag seen in STANDBY starts a read of all sectors, and a tag
 * arriving later while the status is no longer STANDBY starts a write. When a read completes,
 * setSyncAction chooses the next step from the sync setting, possibly by asking through a dialog,
 * and onDestroy restores the stored setting and clears the tag.
 */
package com.belretec.activity.comm.m053.m053nfc.activity;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belretec.activity.comm.m053.R;
import com.belretec.activity.comm.m053.files.M053FullFile;
import com.belretec.activity.comm.m053.m053nfc.M053Tag;
import com.belretec.activity.comm.m053.m053nfc.NfcUtilities;
import com.belretec.activity.comm.m053.m053nfc.protocol.M053NfcDatabase;
import com.belretec.activity.comm.m053.m053nfc.protocol.NfcCommProtocol;

public class NfcViewActivity extends AppCompatActivity {

   /**
    * Default adapter, used to switch foreground dispatch on in onResume and off in onPause.
    */
   private NfcAdapter nfcAdapter;
   /**
    * Relaunches this same activity with SINGLE_TOP, so tag intents reach onNewIntent of the
    * running instance instead of creating a new screen.
    */
   private PendingIntent nfcPendingIntent;
   /**
    * Together with runnable this forms the delayed close: the progress callback posts runnable
    * after 3000 ms, and onDestroy removes it again.
    */
   Handler handler;
   Runnable runnable;
   public ProgressBar progressbar;
   /**
    * The sync-setting dialog built by askSyncSetting; it stays null until the dialog is first
    * shown, which is why the error handler checks it.
    */
   AlertDialog dialog;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Shared state is reset first so every opening starts in STANDBY with an empty file and no
      // dialog flag; a status left over from an earlier session would otherwise make the first tag
      // start a write instead of a read.
      NfcUtilities.SetCurrentSyncStatus(NfcUtilities.NFCSyncStatus.STANDBY);
      NfcUtilities.SetCurrentSyncM053FullFile(new M053FullFile());
      NfcUtilities.SetSyncSettingDialogShownStatus(false);

      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_nfc_tag);

      final Intent intent = getIntent();

      progressbar = (ProgressBar) findViewById(R.id.syncProgressBar);

      // Reaching 100 schedules the close only when the phase that just finished is the last one: a
      // read under READ, or a write under KEEP_APP or KEEP_WATCH. A read under PROMPT, KEEP_APP or
      // KEEP_WATCH leaves the screen open so the write can follow.
      NfcUtilities.SetProgressCallback(new ProgressNotify() {
         @Override
         public void onProgressChanged(int progress){
            progressbar.setProgress(progress);
            // close screen after delay time
            if(100 == progress) {
               if( (
                  NfcUtilities.GetCurrentSyncStatus().equals(NfcUtilities.NFCSyncStatus.READING)
                        && NfcUtilities.GetCurrentSyncSetting().equals(NfcUtilities.NFCSyncSetting.READ)
               ) || (
                  NfcUtilities.GetCurrentSyncStatus().equals(NfcUtilities.NFCSyncStatus.WRITING)
                        && (NfcUtilities.GetCurrentSyncSetting().equals(NfcUtilities.NFCSyncSetting.KEEP_APP) ||
                     NfcUtilities.GetCurrentSyncSetting().equals(NfcUtilities.NFCSyncSetting.KEEP_WATCH))
               )){
                  // start delay
                  handler.postDelayed(runnable, 3000);
               }
            }
         }
      });

      NfcUtilities.SetCurrentSyncProgress(0);
      progressbar.setProgress(NfcUtilities.GetCurrentSyncProgress());

      // On an NFC failure the tag is released and the status returns to STANDBY, so the next tag
      // presented starts a fresh read rather than continuing a half-done exchange.
      NfcUtilities.SetNfcErrorHandler(new NfcErrorHandler() {
         @Override
         public void onError(){
            NfcUtilities.SetCurrentSyncStatus(NfcUtilities.NFCSyncStatus.STANDBY);
            if (NfcUtilities.GetCurrentTag() != null) {
               NfcUtilities.GetCurrentTag().resetSyncingStatus();
            }
            NfcUtilities.SetCurrentTag(null);

            // If the dialog flag is not set, the screen stays open.
            if(NfcUtilities.GetSyncSettingDialogShownStatus()) {
               Toast.makeText(getApplicationContext(), R.string.nfc_error_position_device, Toast.LENGTH_LONG).show();

               if (dialog != null) {
                  // Dismissing also triggers the dismiss listener, which clears the dialog-shown
                  // flag.
                  dialog.dismiss();
               }

               finish();
            }
         }
      });

      // Releases the tag and returns to STANDBY before finishing; onDestroy repeats the same
      // cleanup.
      NfcUtilities.SetNfcDoneHandler(new NfcDoneHandler() {
         @Override
         public void onFinished() {
            if(NfcUtilities.GetCurrentTag() != null) {
               NfcUtilities.GetCurrentTag().resetSyncingStatus();
            }
            NfcUtilities.SetCurrentSyncStatus(NfcUtilities.NFCSyncStatus.STANDBY);
            NfcUtilities.SetCurrentTag(null);

            finish();
         }
      });


      // Initialize NFC
      nfcAdapter = NfcAdapter.getDefaultAdapter(this);
      nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

      // handler for delay
      handler = new Handler();
      runnable = new Runnable() {
         @Override
         public void run() {
            finish();
         }
      };


      // The stored setting is read with 0 as the default, so a key that was never written gives
      // whatever fromInt maps 0 to.
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      NfcUtilities.SetCurrentSyncSetting(
         NfcUtilities.NFCSyncSetting.fromInt(
            pref.getInt(getString(R.string.pref_key_nfc_sync), 0)
         )
      );

      // The launching intent is handled like any later one, so a tag that opened this screen
      // starts its read straight away.
      internalNewIntent(intent);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      internalNewIntent(intent);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Null filters and null tech lists send every discovered tag to this activity while it is in
      // the foreground.
      nfcAdapter.enableForegroundDispatch(
         this,
         nfcPendingIntent,
         null,
         null);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Foreground dispatch may only be active while the activity is resumed, so it is turned off
      // here.
      nfcAdapter.disableForegroundDispatch(this);
   }

   /**
    * Acts only on TECH_DISCOVERED or TAG_DISCOVERED intents that carry a tag whose watch ID
    * matches, ignoring case; any other intent is ignored. Any exception thrown while wrapping or
    * processing the tag is passed to NfcUtilities.HandleGenericNfcError, so it does not escape the
    * lifecycle callback.
    */
   private void internalNewIntent(Intent intent) {
      if (intent != null) {
         try {
            String action = intent.getAction();
            if (action != null && (
               NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                     || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))) {
               // we have NFC tag
               Tag rawTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
               if (rawTag != null) {
                  M053Tag tmpTag = new M053Tag(rawTag);
                  // if proper TimeX item detected
                  if (tmpTag.getWatchID() != null && tmpTag.getWatchID().equalsIgnoreCase("TIMEX053")) {
                     // if currentTag not assigned
                     if (NfcUtilities.GetCurrentTag() == null) {
                        // Only a tag arriving while no tag is held claims the shared slot and
                        // starts an operation. When a tag is already held, the start logic is
                        // skipped, but processNFCPendingCommands still runs on the new wrapper.
                        NfcUtilities.SetCurrentTag(tmpTag);
                        // STANDBY means nothing has been read yet, so a read starts. Any other
                        // status means a read already ran, because setSyncAction releases the tag
                        // but leaves the status alone. Example: a read ends under KEEP_APP, the
                        // tag is cleared and the status stays READING; the next tag therefore
                        // switches the status to WRITING.
                        if (NfcUtilities.NFCSyncStatus.STANDBY == NfcUtilities.GetCurrentSyncStatus()) {
                           // start reading process
                           NfcUtilities.SetCurrentSyncStatus(NfcUtilities.NFCSyncStatus.READING);
                           tmpTag.sendReadRequest(M053NfcDatabase.ALL_SECTORS);
                        } else {
                           // start writing process
                           NfcUtilities.SetCurrentSyncStatus(NfcUtilities.NFCSyncStatus.WRITING);
                           tmpTag.sendWriteRequest(M053NfcDatabase.ALL_SECTORS);
                        }
                     }
                     // process current tag with new findings
                     tmpTag.processNFCPendingCommands(getApplicationContext());

                     // Runs after every accepted tag, checking whether the held tag has reached a
                     // final state.
                     operationIsDone();
                  }
               }
            }
         } catch (Exception ex) {
            NfcUtilities.HandleGenericNfcError();
         }
      }
   }

   /**
    * Acts only when the held tag reports READ_WRITE_COMPLETE. A final packet of
    * PCCOMM_READ_ACCESS_DONE means the read phase just ended, and setSyncAction decides what
    * follows. Any other final packet ends the exchange, so the state is reset and the screen
    * closes.
    */
   private void operationIsDone(){
      // syncing status 5: operation done; packet type 2: sync settings sent
      if(NfcUtilities.GetCurrentTag().getSyncingStatus() == M053Tag.READ_WRITE_COMPLETE){
         if(NfcUtilities.GetCurrentTag().getPacketTypeSent() == NfcCommProtocol.PCCOMM_READ_ACCESS_DONE){
            setSyncAction();


         }else{
            NfcUtilities.GetCurrentTag().resetSyncingStatus();
            NfcUtilities.SetCurrentSyncStatus(NfcUtilities.NFCSyncStatus.STANDBY);
            NfcUtilities.SetCurrentTag(null);
            finish();
         }
      }
   }

   /**
    * During onboarding the saved setting is ignored. The tag is released, progress is reset and
    * KEEP_APP is forced, so the next tag starts the write phase. In every path the status is left
    * unchanged except READ and a cancelled dialog, both of which return to STANDBY.
    */
   private void setSyncAction(){
      if( NfcUtilities.GetIsOnboarding() ) {
         NfcUtilities.SetCurrentSyncProgress(0);
         if (NfcUtilities.GetCurrentTag() != null) {
            NfcUtilities.GetCurrentTag().resetSyncingStatus();
            NfcUtilities.SetCurrentTag(null);
         }
         Toast.makeText(getApplicationContext(), R.string.nfc_position_device_write, Toast.LENGTH_LONG).show();
         NfcUtilities.SetCurrentSyncSetting(NfcUtilities.NFCSyncSetting.KEEP_APP);
      }else{
         // PROMPT shares its branch with default, so any value without its own case also asks the
         // user.
         switch(NfcUtilities.GetCurrentSyncSetting()){
            default:
            case PROMPT:
               // The flag keeps a second dialog from opening when another completed read arrives
               // while one is already showing.
               if(!NfcUtilities.GetSyncSettingDialogShownStatus()) {
                  askSyncSetting();
               }
               break;
            case READ:
               // READ stops after the read: the status returns to STANDBY and the screen closes
               // without any write.
               NfcUtilities.SetCurrentSyncStatus(NfcUtilities.NFCSyncStatus.STANDBY);
               if(NfcUtilities.GetCurrentTag() != null) {
                  NfcUtilities.GetCurrentTag().resetSyncingStatus();
                  NfcUtilities.SetCurrentTag(null);
               }

               finish();
               break;
            case KEEP_APP:
               // Progress restarts at 0 so the bar tracks the coming write. The status is left as
               // READING so the next tag starts WRITING, and when that write reaches 100 the
               // delayed close runs.
               NfcUtilities.SetCurrentSyncProgress(0);
               if(NfcUtilities.GetCurrentTag() != null) {
                  NfcUtilities.GetCurrentTag().resetSyncingStatus();
                  NfcUtilities.SetCurrentTag(null);
               }
               Toast.makeText(getApplicationContext(), R.string.nfc_position_device_write, Toast.LENGTH_LONG).show();
               break;
            case KEEP_WATCH:
               // The steps match KEEP_APP; the two differ only in the setting value that the write
               // and the progress callback later see.
               NfcUtilities.SetCurrentSyncProgress(0);
               if(NfcUtilities.GetCurrentTag() != null) {
                  NfcUtilities.GetCurrentTag().resetSyncingStatus();
                  NfcUtilities.SetCurrentTag(null);
               }
               Toast.makeText(getApplicationContext(), R.string.nfc_position_device_write, Toast.LENGTH_LONG).show();
               break;
         }
      }
   }

   /**
    * Each option button stores its setting, dismisses the dialog, reruns setSyncAction so the
    * matching branch releases the tag and prompts for the write, and then saves preferences.
    * Cancelling instead sets the setting back to PROMPT, drops the tag, saves and closes the
    * screen.
    */
   private void askSyncSetting() {
      AlertDialog.Builder mBuilder = new AlertDialog.Builder(NfcViewActivity.this);
      View mView = getLayoutInflater().inflate(R.layout.nfc_sync_settings_dialog, null);
      LinearLayout keepApp = (LinearLayout) mView.findViewById(R.id.keepAppSettingsButton);
      LinearLayout keepWatch = (LinearLayout) mView.findViewById(R.id.keepWatchSettingsButton);

      mBuilder.setView(mView);
      dialog = mBuilder.create();

      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialogInterface) {
            NfcUtilities.SetCurrentSyncSetting(NfcUtilities.NFCSyncSetting.PROMPT);
            NfcUtilities.SetCurrentSyncStatus(NfcUtilities.NFCSyncStatus.STANDBY);
            if(NfcUtilities.GetCurrentTag() != null) {
               NfcUtilities.GetCurrentTag().resetSyncingStatus();
               NfcUtilities.SetCurrentTag(null);
            }
            dialog.dismiss();
            saveToPreferenceFile();
            finish();
         }
      });
      // Runs on every dismissal, including the button paths, cancel and the error handler, so a
      // later completed read can open the dialog again.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialogInterface) {
            NfcUtilities.SetSyncSettingDialogShownStatus(false);
         }
      });



      keepApp.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The setting is assigned before setSyncAction so that the switch takes the KEEP_APP
            // branch instead of reopening the dialog.
            NfcUtilities.SetCurrentSyncSetting(NfcUtilities.NFCSyncSetting.KEEP_APP);
            dialog.dismiss();
            setSyncAction();
            saveToPreferenceFile();
         }
      });
      keepWatch.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            NfcUtilities.SetCurrentSyncSetting(NfcUtilities.NFCSyncSetting.KEEP_WATCH);
            dialog.dismiss();
            setSyncAction();
            saveToPreferenceFile();
         }
      });
      // The flag is set before show so that setSyncAction and the error handler can tell a dialog
      // is open; on error the handler dismisses it and closes the screen.
      NfcUtilities.SetSyncSettingDialogShownStatus(true);
      dialog.show();
   }

   /**
    * Writes only when the first-sync key exists; with no such key nothing is stored. If that key
    * is still true, it is staged as false and the current setting is staged under the sync key. An
    * existing sync key is also staged for removal, and commit applies the batch synchronously.
    */
   private void saveToPreferenceFile(){
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      SharedPreferences.Editor editor = pref.edit();

      // store in watch modified settings
      if(pref.contains(getString(R.string.pref_key_nfc_first_sync))) {
         if(pref.getBoolean(getString(R.string.pref_key_nfc_first_sync), true)) {
            editor.remove(getString(R.string.pref_key_nfc_first_sync));
            editor.putBoolean(getString(R.string.pref_key_nfc_first_sync), false);
            editor.putInt(getString(R.string.pref_key_nfc_sync), (NfcUtilities.GetCurrentSyncSetting()).getIntValue());

         }
         if(pref.contains(getString(R.string.pref_key_nfc_sync))) {
            editor.remove(getString(R.string.pref_key_nfc_sync));
         }
         editor.commit();
      }
   }

   @Override
   protected void onDestroy(){
      // Cancels any pending delayed close so the runnable does not call finish after the activity
      // is gone.
      handler.removeCallbacks(runnable);

      // restore the sync setting stored in preferences
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      // Restores the setting from preferences, undoing a KEEP_APP forced during onboarding or a
      // PROMPT set by a cancelled dialog before the next session.
      NfcUtilities.SetCurrentSyncSetting(
         NfcUtilities.NFCSyncSetting.fromInt(
            pref.getInt(getString(R.string.pref_key_nfc_sync), 0)
         )
      );
      // The shared state is cleared here as well, because the activity can be destroyed mid-sync
      // without the done or error handler running.
      NfcUtilities.SetCurrentSyncStatus(NfcUtilities.NFCSyncStatus.STANDBY);
      if(NfcUtilities.GetCurrentTag() != null) {
         NfcUtilities.GetCurrentTag().resetSyncingStatus();
         NfcUtilities.SetCurrentTag(null);
      }

      super.onDestroy();
   }
}
