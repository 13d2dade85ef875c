package com.belretec.activity.comm.ble.protocol.sequencers;

import android.support.annotation.NonNull;

import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.packets.PCCResponseFile;
import com.belretec.activity.comm.packets.PccommPacket;

import timber.log.Timber;

/**
 * A sequencer which sends the file session start or end to the connected watch.
 */
public class FileSessionBoundary extends Sequencer<Void, Void> {

    private static long END_SESSION_TIMEOUT = 1500;
    private static long POST_SESSION_END_DELAY = 500;

    private static final String LOG_TAG = FileSessionBoundary.class.getSimpleName();

    /**
     * This enumeration defines all the states associated with this operation.
     */
    @SuppressWarnings("unused")
    public enum State implements TDLSProtocolEngine.ProtocolState {
        STARTING_SESSION,
        ENDING_SESSION,
        POST_SESSION_END_DELAY;
    }

    private final Side _side;
    private final boolean _lenientEnd;
    private final boolean _forceConnectionClosed;

    /**
     * Creates an engine instance to send the file session half boundary message.
     *
     * @param side                    Which boundary the watch is crossing.
     * @param lenientEnd              If true then a watch's absence of response on an end session will be ignored.
     * @param forceConnectionClosed   Set to true to have the connection forcibly closed when the sequence finishes.
     */
    public FileSessionBoundary(@NonNull Side side, boolean lenientEnd, boolean forceConnectionClosed) {
        _side = side;
        _lenientEnd = lenientEnd;
        _forceConnectionClosed = forceConnectionClosed;
    }

    /**
     * Creates an engine instance to send the file session half boundary message.
     *
     * @param side Which boundary the watch is crossing.
     */
    public FileSessionBoundary(@NonNull Side side) {
        this(side, false, false);
    }

    @NonNull
    @Override
    public String getName() {
        return "File Session Boundary";
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(Void argument, BleScanResult initiatingScan) {

        TDLSProtocolEngine.ProtocolState newState;

        switch (_side) {
            case START:
                sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_FILE_SESSION_START).setInfoSinglePacketCmd().build());
                newState = State.STARTING_SESSION;
                break;

            case END:
                PccommPacket command = new PccommPacket.Builder().setCommand(PCCCommand.BTMX_FILE_SESSION_END).setInfoSinglePacketCmd().build();

                if (_lenientEnd)
                    sendCommand(command, END_SESSION_TIMEOUT);
                else
                    sendCommand(command);

                newState = State.ENDING_SESSION;
                break;

            default:
                throw new IllegalStateException("Unrecognized file session boundary side: " + _side);
        }

        return newState;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket response) {

        State newState = null;
        PCCResponseFile resp = new PCCResponseFile(response.getPayload());

        if (!resp.isAck()) {
            Timber.e("Watch returned error during session boundary, side=" + _side.name() + "  code=" + resp.getErrorCode());
            // An error code of -1 is not treated as a failure.
            if (resp.getErrorCode() != -1) {
                reportError(R.string.error_pccomm_returned_during_session_boundary, "State=" + getState().name() + " err=0x" + Integer.toHexString(resp.getErrorCode()));
                return null;
            }
        }

        if (Side.END.equals(_side)) {
            // Wait a short while after the session end before finishing.
            startDelay(POST_SESSION_END_DELAY);
            newState = State.POST_SESSION_END_DELAY;
        } else {
            this.finish(null, _forceConnectionClosed);
        }

        return newState;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onDelayComplete() {
        finish(null, _forceConnectionClosed);
        return null;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onTimeout(int errorCode) {

        // Ignore the timeout if the expectation is "lenient" and we are currently
        // ending the session - otherwise handle normally as per superclass.
        if (Side.END.equals(_side) && _lenientEnd) {
            Timber.e("ignoring file session end timeout");
            finish(null, true);
            return null;
        } else {
            return super.onTimeout(errorCode);
        }
    }

    public enum Side {
        START,
        END
    }
}
