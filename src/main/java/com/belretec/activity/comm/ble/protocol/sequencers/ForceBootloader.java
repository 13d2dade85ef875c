/*
 * Puts the watch into the requested mode, normal or bootloader, and reboots it. It sends a
 * WHOSTHERE query, reads the mode status (0 for normal, 1 for bootloader), and only when the watch
 * is in the other mode sends FORCEBOOTLOADER with the target mode byte, followed by REBOOT.
 * Because the watch reboots without answering, a timeout while waiting on the reboot counts as
 * success. The state returned from each step selects the branch of onResponseReceived that handles
 * the next packet.
 */
package com.belretec.activity.comm.ble.protocol.sequencers;

import android.util.Log;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.packets.PCCResponseFile;
import com.belretec.activity.comm.packets.PCCResponseWhosThere;
import com.belretec.activity.comm.packets.PccommPacket;

public class ForceBootloader extends Sequencer<Boolean, Boolean>
{
   private static final String LOG_TAG = ForceBootloader.class.getSimpleName();

   private boolean _forceIntoBootloader;

   public ForceBootloader()
   {
   }

   @Override
   public String getName()
   {
      return "Force Bootloader";
   }

   @Override
   protected TDLSProtocolEngine.ProtocolState onStart(Boolean forceIntoBootloader, BleScanResult initiatingScan)
   {
      // Kept for the mode comparison once the reply arrives; a null start argument fails on
      // unboxing.
      _forceIntoBootloader = forceIntoBootloader;
      // who's there query
      PccommPacket packet = new PccommPacket.Builder()
         .setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
         .setInfoSinglePacketCmd()
         .build();
      sendCommand(packet);
      return State.READING_WHOS_THERE;
   }

   @Override
   protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket packet)
   {
      State newState = null;
      switch((State)getState())
      {

         case READING_WHOS_THERE:
         {
            PCCResponseWhosThere whoResponse = new PCCResponseWhosThere(packet.getPayload());
            Byte modeStatus = whoResponse.getModeStatus();
            // mode status: 0 = normal, 1 = bootloader
            if(modeStatus != null && modeStatus >= 0 && modeStatus <= 1)
            {
               // Example: forcing into the bootloader (true) acts only on status 0, and forcing
               // out (false) acts only on status 1.
               if(modeStatus == (_forceIntoBootloader ? 0 : 1))
               {
                  // switch to the requested mode
                  byte[] payload = { (byte)(_forceIntoBootloader ? 1 : 0) };
                  // The payload byte is 1 to enter the bootloader and 0 to leave it.
                  PccommPacket forceBootloaderPacket = new PccommPacket.Builder()
                     .setCommand(PCCCommand.PC_RX_CMD_FORCEBOOTLOADER)
                     .setInfoSinglePacketCmd()
                     .setPayload(payload)
                     .build();
                  sendCommand(forceBootloaderPacket);
                  newState = State.SENDING_FORCE_BOOTLOADER;
               }
               else
               {
                  // watch is already in the requested bootloader state
                  Log.e(LOG_TAG, "Watch is already in requested bootloader mode: " + modeStatus);
                  // No switch or reboot is sent; the sequencer finishes with false as its second
                  // argument, unlike the true used after a reboot.
                  finish(true, false);
               }
            }
            else
            {
               // A missing status or one outside 0 to 1 is reported as an error, and no new state
               // is returned.
               reportError(R.string.error_pccomm_whosthere_mode_status_not_recognized,
                  modeStatus == null ? "null" : "0x" + Integer.toHexString(modeStatus));
            }
            break;
         }

         case SENDING_FORCE_BOOTLOADER:
         {
            // The reply payload is parsed but not inspected before the reboot is sent.
            new PCCResponseFile(packet.getPayload());
            // Kept short because onTimeout treats a timeout in SENDING_REBOOT as success.
            long timeoutMs = 1000;  // no response is expected
            PccommPacket rebootPacket = new PccommPacket.Builder()
               .setCommand(PCCCommand.PC_RX_CMD_REBOOT)
               .setInfoSinglePacketCmd()
               .build();
            sendCommand(rebootPacket, timeoutMs);
            newState = State.SENDING_REBOOT;
            break;
         }

         case SENDING_REBOOT:
         {
            new PCCResponseFile(packet.getPayload());
            finish(true, true);
            break;
         }


         default:
            reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name());
            break;
      }

      return newState;
   }

   @Override
   protected TDLSProtocolEngine.ProtocolState onTimeout(int errorCode)
   {
      Log.i(LOG_TAG, "-- Timeout");
      TDLSProtocolEngine.ProtocolState newState = null;
      if(State.SENDING_REBOOT.equals(getState()))
      {
         // the watch reboots without answering, so a timeout here counts as success
         finish(true, true);
      }
      else
         newState = super.onTimeout(errorCode);
      return newState;
   }

   //----------------------------------------------------------------------------------------------
   public enum State implements TDLSProtocolEngine.ProtocolState
   {
      READING_WHOS_THERE,
      SENDING_FORCE_BOOTLOADER,
      SENDING_REBOOT,
   }

   //----------------------------------------------------------------------------------------------
   public static class Task extends BaseBleServiceTask<Boolean, Boolean>
   {
      public Task(MacAddress address, int responseCode)
      {
         super(new ForceBootloader(), address, responseCode);
      }
   }
}
