/*
 * Switches the watch into or out of bootloader mode by rebooting it, and returns a
 * CommonDeviceInfo built from the watch's who's-there answers. onStart reads who's there; if the
 * watch is not already in the requested mode, a force-bootloader command carrying the target mode
 * is sent, followed by a reboot. When bootloader mode was requested, the sequencer asks the engine
 * to reconnect and ticks a progress value on the main thread until onReconnect fires. It then
 * reads who's there again before finishing; otherwise it finishes right after the reboot step. The
 * info builder created in onStart is shared by every step and filled in by setWhosThereInfo.
 */
package com.belretec.activity.comm.ble.protocol.sequencers;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.util.Log;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.BleParameters;
import com.belretec.activity.comm.ble.protocol.BleParametersManager;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine.ProtocolState;
import com.belretec.activity.comm.packets.PCCResponseWhosThere;
import com.belretec.activity.comm.packets.PccommPacket;
import com.belretec.utility.resources.ResourceUtil;

import java.lang.ref.WeakReference;

/**
 * Sequencer intended to reboot the watch, and then attempt to reconnect to the watch.
 */
public class RebootAndReconnectSequencer extends Sequencer<Boolean, CommonDeviceInfo> {

    private static final String LOG_TAG = RebootAndReconnectSequencer.class.getSimpleName();
    /**
     * Reconnect timeout in milliseconds passed to requestReconnect when bootloader mode was
     * requested.
     */
    private static final long BOOTLOADER_MODE_TIMEOUT = 60000;
    private static final long NORMAL_MODE_TIMEOUT = 0;
    /**
     * Progress ticks every second while awaiting reconnect, each adding REBOOT_PROGRESS_INCREMENT
     * percent.
     */
    private static final long PROGRESS_UPDATE_PERIOD = 1000;
    private static final int REBOOT_PROGRESS_INCREMENT = 2;

    /**
     * Handler on the main looper, so progress ticks run on the main thread whichever thread
     * schedules them.
     */
    private final Handler _mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * A single runnable instance is kept so that removeCallbacks in REREADING_WHOS_THERE cancels
     * the exact pending tick.
     */
    private final Runnable _progressRunnable = new RebootingProgressRunnable(this);

    /**
     * Created in onStart from the initiating scan's address and name, then filled from who's-there
     * data; built as the result.
     */
    private CommonDeviceInfo.Builder _infoBuilder;
    /**
     * Lazily built by getEngineParameters and kept for the lifetime of this instance.
     */
    private BleParameters _engineParameters;
    private boolean _forceIntoBootloader;
    /**
     * Last reported percentage: set from each State's value, then raised by the reboot ticker.
     */
    private int _progress;
    private String _rebootingMessage;

    RebootAndReconnectSequencer() {

    }

    /**
     * Each state carries the percent and message reported on entering it; between
     * AWAITING_RECONNECT at 15 and REREADING_WHOS_THERE at 95, the ticker adds 2 per second.
     */
    public enum State implements TDLSProtocolEngine.ProtocolState {
        READING_WHOS_THERE(4, R.string.ble_progress_reading_watch_state),
        SENDING_FORCE_BOOTLOADER(7, R.string.ble_progress_entering_bootloader_mode),
        SENDING_REBOOT(10, R.string.ble_progress_entering_bootloader_mode),
        AWAITING_RECONNECT(15, R.string.ble_progress_rebooting),
        REREADING_WHOS_THERE(95, R.string.ble_progress_reading_watch_state);

        private final int _percentComplete;
        private final int _progressMessageId;

        State(int percentComplete, @StringRes int progressMessageId) {
            _percentComplete = percentComplete;
            _progressMessageId = progressMessageId;
        }

        public int getPercentComplete() {
            return _percentComplete;
        }

        public int getProgressMessageId() {
            return _progressMessageId;
        }
    }

    @Override
    public String getName() {
        return "Reboot And Reconnect";
    }

    @Override
    public BleParameters getEngineParameters() {
        // override this method to provide an extended reconnect period
        if (_engineParameters == null) {
            // Starts from the device parameters and replaces only the reconnect scan delay with
            // the watch_reboot_ble_scan_delay resource, passing 22000 as the default.
            _engineParameters = new BleParameters.Builder(
                    BleParametersManager.getDeviceParameters(getContext())).setReconnectScanDelay(ResourceUtil.loadInt(
                    getContext(), R.integer.watch_reboot_ble_scan_delay, 22000)).build();
        }
        return _engineParameters;
    }

    @Override
    protected ProtocolState onStart(Boolean forceIntoBootLoaderMode, BleScanResult initiatingScan) {

        _progress = 0;
        _rebootingMessage = getContext().getString(R.string.ble_progress_rebooting);
        // The Boolean argument is unboxed here, so null throws NullPointerException;
        // initiatingScan must also be non-null because its address and name are read next.
        _forceIntoBootloader = forceIntoBootLoaderMode;

        _infoBuilder = CommonDeviceInfo.newBuilder()
                .setMacAddress(initiatingScan.getMacAddress())
                .setName(initiatingScan.getDeviceName());

        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
                .setInfoSinglePacketCmd().build());

        reportProgress(State.READING_WHOS_THERE);

        return State.READING_WHOS_THERE;
    }

    @Override
    protected ProtocolState onResponseReceived(PccommPacket response) {

        State nextState = null;
        PCCResponseWhosThere whosThere;
        Byte modeStatus;

        switch ((State) getState()) {
            case READING_WHOS_THERE:

                whosThere = new PCCResponseWhosThere(response.getPayload());
                modeStatus = whosThere.getModeStatus();

                // Only mode status 0 or 1 is accepted. Null or any other value reports an error
                // before any info is recorded.
                if (modeStatus == null || modeStatus.byteValue() < 0 || modeStatus.byteValue() > 1) {
                    reportError(R.string.error_pccomm_whosthere_mode_status_not_recognized,
                            modeStatus == null ? "null" : "0x" + Integer.toHexString(modeStatus));
                } else {

                    setWhosThereInfo(_infoBuilder, whosThere);

                    // Acts only when the current mode differs from the target. With force true and
                    // status 0 it sends payload 1, and with force false and status 1 it sends
                    // payload 0. Any other pairing finishes at once with the info read so far.
                    if (modeStatus == (_forceIntoBootloader ? 0 : 1)) {
                        byte[] entryPayload = new byte[1];
                        entryPayload[0] = (byte) (_forceIntoBootloader ? 1 : 0);
                        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.PC_RX_CMD_FORCEBOOTLOADER)
                                .setInfoSinglePacketCmd().setPayload(entryPayload).build());
                        reportProgress(State.SENDING_FORCE_BOOTLOADER);
                        nextState = State.SENDING_FORCE_BOOTLOADER;
                    } else {
                        Log.e(LOG_TAG,
                                "Watch is already in requested bootloader mode: " + modeStatus);
                        finish(_infoBuilder.build(), false);
                    }
                }
                break;

            case SENDING_FORCE_BOOTLOADER:

                // The force-bootloader answer is not inspected. The reboot goes out with a 1000 ms
                // timeout, and onTimeout handles a timeout in SENDING_REBOOT like an answer when
                // bootloader mode was requested.
                sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.PC_RX_CMD_REBOOT).setInfoSinglePacketCmd()
                        .build(), 1000L);
                reportProgress(State.SENDING_REBOOT);
                nextState = State.SENDING_REBOOT;
                break;

            case SENDING_REBOOT:

                // Only the bootloader path waits for the watch to come back; the other path
                // finishes with the info from the first who's there.
                if (_forceIntoBootloader) {
                    Log.i(LOG_TAG, " forcing bootloader, requesting reconnect");
                    requestReconnect(getReconnectTimeout(), null);
                    reportProgress(State.AWAITING_RECONNECT);
                    startRebootProgressUpdater();
                    nextState = State.AWAITING_RECONNECT;
                } else {
                    finish(_infoBuilder.build(), true);
                }
                break;

            case AWAITING_RECONNECT:
                // this state is transitioned by an asynchronous callback method for reconnect
                break;

            case REREADING_WHOS_THERE:

                // Stops the progress ticker before finishing so no further ticks are posted.
                _mainThreadHandler.removeCallbacks(_progressRunnable);

                // Sets model, serial and mode on the shared builder again, this time from the
                // post-reboot answer.
                whosThere = new PCCResponseWhosThere(response.getPayload());
                setWhosThereInfo(_infoBuilder, whosThere);

                finish(_infoBuilder.build(), false);
                break;

            default:
                reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name());
                break;
        }

        return nextState;
    }

    @Override
    protected ProtocolState onTimeout(int errorCode) {

        ProtocolState nextState = null;

        Log.i(LOG_TAG, "-- Timeout");

        // Checked before the switch, because switching on a null enum would throw
        // NullPointerException.
        if (getState() == null) {
            return super.onTimeout(errorCode);
        }

        switch ((State) getState()) {

            // On the bootloader path a reboot timeout starts the same reconnect as a reboot answer
            // would.
            case SENDING_REBOOT:
                if (_forceIntoBootloader) {
                    requestReconnect(getReconnectTimeout(), null);
                    reportProgress(State.AWAITING_RECONNECT);
                    startRebootProgressUpdater();
                    nextState = State.AWAITING_RECONNECT;
                } else {
                    finish(_infoBuilder.build(), false);
                }
                break;

            default:
                // All other states use the base class timeout handling.
                nextState = super.onTimeout(errorCode);
        }

        return nextState;
    }

    @Override
    protected ProtocolState onReconnect(BleScanResult deviceScanResult, Object identifier) {

        ProtocolState nextState = null;

        // Reconnects outside AWAITING_RECONNECT are ignored and return null.
        if (State.AWAITING_RECONNECT.equals(getState())) {
            Log.i(LOG_TAG, "------ reconnected, sending whosThere");
            sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
                    .setInfoSinglePacketCmd().build());
            nextState = State.REREADING_WHOS_THERE;
        }

        return nextState;
    }

    /**
     * The serial is formatted as hex (255 becomes "ff") and left null when absent. Bootloader mode
     * is true only for a status of exactly 1, so a null status gives false.
     */
    private CommonDeviceInfo.Builder setWhosThereInfo(CommonDeviceInfo.Builder infoBldr,
                                                     PCCResponseWhosThere whosThere) {

        return infoBldr
                .setModelNumber(whosThere.getModelNumber())
                .setSerialNumber(whosThere.getSerialNumber() != null ? Long.toHexString(whosThere.getSerialNumber()) : null)
                .setBootloaderMode(Byte.valueOf((byte) 1).equals(whosThere.getModeStatus()));
    }

    private long getReconnectTimeout() {
        return _forceIntoBootloader ? BOOTLOADER_MODE_TIMEOUT : NORMAL_MODE_TIMEOUT;
    }

    /**
     * Stores the state's percent in _progress so the ticker continues from there, then reports it
     * with the state's localized message; a null state is ignored.
     */
    private void reportProgress(State state) {
        if (state != null) {
            _progress = state.getPercentComplete();
            reportProgress(state.getPercentComplete(), getContext().getString(state.getProgressMessageId()));
        }
    }

    /**
     * Schedules the first tick one second out; each tick reschedules itself.
     */
    private void startRebootProgressUpdater() {
        _mainThreadHandler.postDelayed(_progressRunnable, PROGRESS_UPDATE_PERIOD);
    }

    private static class RebootingProgressRunnable implements Runnable {

        /**
         * A weak reference, so a queued tick does not keep the sequencer reachable; once the
         * sequencer has been collected, the tick does nothing.
         */
        private final WeakReference<RebootAndReconnectSequencer> _sequencerRef;

        private RebootingProgressRunnable(RebootAndReconnectSequencer sequencer) {
            _sequencerRef = new WeakReference<RebootAndReconnectSequencer>(sequencer);
        }

        @Override
        public void run() {

            RebootAndReconnectSequencer sequencer = _sequencerRef.get();

            // The new value is reported first, and the next tick is scheduled only while
            // AWAITING_RECONNECT; from 15%, ten ticks reach 35%.
            if (sequencer != null) {
                sequencer._progress += REBOOT_PROGRESS_INCREMENT;
                sequencer.reportProgress(sequencer._progress, sequencer._rebootingMessage);
                if (State.AWAITING_RECONNECT.equals(sequencer.getState())) {
                    sequencer._mainThreadHandler.postDelayed(sequencer._progressRunnable, PROGRESS_UPDATE_PERIOD);
                }
            }
        }
    }


    /**
     * Service task wrapping a new RebootAndReconnectSequencer; its start value is the
     * force-into-bootloader flag and its result the CommonDeviceInfo.
     */
    public static class Task extends BaseBleServiceTask<Boolean, CommonDeviceInfo> {

        public Task(MacAddress address, int responseCode) {
            super(new RebootAndReconnectSequencer(), address, responseCode);
        }
    }
}
