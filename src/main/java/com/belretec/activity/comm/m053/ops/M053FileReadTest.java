/*
 * Reads a list of named files from the watch one at a time, as a state machine run by Sequencer.
 * onStart stores the names and sends a session-start command. Each reply then goes to
 * onResponseReceived, which acts on the current State, sends the next command and returns the
 * state that should handle the following reply, or null on error or after finishing. For each file
 * the steps are open, get size, read in chunks, then close, and after that either the next file or
 * the session end, which hands the collected FileImage list to finish. The name, handle, size,
 * buffer and byte count of the current file are kept in fields between replies.
 */
package com.belretec.activity.comm.m053.ops;

import android.support.annotation.NonNull;
import android.util.Log;

import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine.ProtocolState;
import com.belretec.activity.comm.packets.PCCResponseFile;
import com.belretec.activity.comm.packets.PccommPacket;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * This operation reads files from the watch, one by one. The file names are specified as a list of strings.
 * The result, of course, is a list of {@link FileImage objects}.
 * <p/>
 */
public class M053FileReadTest extends Sequencer<List<String>, List<FileImage>> {
    private final static String LOG_TAG = M053FileReadTest.class.getSimpleName();

    /**
     * Copy of the requested names. _fileBeingRead indexes into it and also drives the progress
     * percentage.
     */
    private final List<String> _fileNamesToRead = new ArrayList<>();
    private int _fileBeingRead;
    private final List<FileImage> _resultList = new ArrayList<>();
    private PCCFileCategory _currentCategory = null;
    private String _fileName;
    /**
     * Handle from the open reply. It is sent as the first payload byte of the size, read and close
     * commands for the same file.
     */
    private byte _fileHandle;
    private int _fileSize;
    /**
     * Sized exactly to the reported file size. _bytesRead is the offset where the next chunk is
     * copied, and the file is complete once it reaches _fileSize.
     */
    private byte[] _readBuffer;
    private int _bytesRead;
    /**
     * Only true is supported; onStart throws IllegalStateException otherwise, after it has already
     * reset its fields.
     */
    private final boolean _singleSession;


    /**
     * Runs a fresh M053FileReadTest against the given device address and broadcast ID through
     * BaseBleServiceTask.
     */
    public static class Task extends BaseBleServiceTask<List<String>, List<FileImage>> {

        public Task(MacAddress deviceAddress, int broadcastID) {
            super(new M053FileReadTest(), deviceAddress, broadcastID);
        }
    }

    // Default constructor uses single session mode
    public M053FileReadTest() {
        this(true);
    }

    // I've allowed "not single session" to be specified, but it is not tested or supported yet.

    private M053FileReadTest(boolean bSingleSession) {
        _singleSession = bSingleSession;
    }

    @Override
    public String getName() {
        return "File Reader";
    }

    /**
     * Resets all per-run state so an instance can be started again, then starts the file session
     * before any file command is sent.
     */
    @Override
    protected ProtocolState onStart(List<String> fileNames, BleScanResult initiatingScan) {
        _fileNamesToRead.clear();
        _fileNamesToRead.addAll(fileNames);
        _fileBeingRead = 0;
        _resultList.clear();
        _currentCategory = null;
        // fileNames must not be empty: get(0) on an empty list throws IndexOutOfBoundsException.
        _fileName = _fileNamesToRead.get(_fileBeingRead);


        // User Single Session is used for the M053.
        if (!_singleSession) {
            throw new IllegalStateException("Not Implemented");
        }
        sendCommand(new PccommPacket.Builder()
                .setCommand(PCCCommand.BTMX_FILE_SESSION_START)  // session begin
                .setInfoSinglePacketCmd()
                .build());

        return State.STARTING_SESSION;
    }



    @Override
    protected ProtocolState onResponseReceived(PccommPacket response) {
        ProtocolState nextState;
        // Every reply payload is parsed as a file response, whatever the state, before the switch
        // picks how to use it.
        final PCCResponseFile resp = new PCCResponseFile(response.getPayload());

        switch ((State) getState()) {
            // A successful session start opens the first file. An error is reported and null is
            // returned.
            case STARTING_SESSION:
                // User Single Session is used for the M053.
                if (_singleSession) {
                    if (isError(resp, true)) {
                        nextState = null;
                    } else {
                        nextState = beginOpenFile(_fileName);
                    }
                } else {
                    if (isError(resp, true)) {
                        nextState = null;
                    } else {
                        nextState = beginOpenFile(_fileName);
                    }
                }
                break;
            case OPENING_FILE:
                // A failed open is not reported (report=false). Instead it is recorded as a
                // FileImage carrying the hex error code, and the run moves on, so one missing file
                // does not stop the batch.
                if (isError(resp, false)) {
                    // File Not Found special case
                    _resultList.add(new FileImage.Builder()
                            .setFileName(_fileName)
                            .setErrorCode(R.string.error_pccomm_watch_returned_file_open_error)
                            .setErrorMessage(Integer.toHexString(resp.getErrorCode()))
                            .setData(_readBuffer)
                            .build());
                    nextState = beginNextFileOrWrapUp();
                } else {
                    _fileHandle = resp.getFileHandle();
                    sendCommand(new PccommPacket.Builder()
                            .setCommand(PCCCommand.BTMX_PC_GET_FILE_SIZE)   // Get File Size
                            .setInfoSinglePacketCmd()
                            .setPayload(new byte[]{_fileHandle})
                            .build());
                    nextState = State.READING_FILE_SIZE;
                }
                break;
            case READING_FILE_SIZE:
                if (isError(resp, true)) {
                    nextState = null;
                } else {
                    // The first read asks for min(MAX_READ_SIZE, size) bytes. For example, a
                    // 10-byte file asks for all 10 whenever MAX_READ_SIZE is larger than 10.
                    _fileSize = resp.getFileSize();
                    _readBuffer = new byte[_fileSize];
                    _bytesRead = 0;
                    byte requested = (byte) Math.min(PCCCommand.MAX_READ_SIZE, _fileSize);
                    sendCommand(new PccommPacket.Builder()
                            .setCommand(PCCCommand.BTMX_PC_READ_FILE)  // Read File
                            .setInfoSinglePacketCmd()
                            .setPayload(new byte[]{_fileHandle, requested})
                            .build());
                    nextState = State.READING_CONTENTS;
                }
                break;
            case READING_CONTENTS:
                if (isError(resp, true)) {
                    nextState = null;
                } else {
                    // copyData is limited to the space left in the buffer, and its return value is
                    // treated as the number of bytes appended at _bytesRead.
                    _bytesRead += resp.copyData(_readBuffer, _bytesRead, _readBuffer.length - _bytesRead);
                    if (_bytesRead < _fileSize) {
                        // We're in the middle of reading a file.
                        byte requested = (byte) Math.min(PCCCommand.MAX_READ_SIZE, _fileSize - _bytesRead);
                        sendCommand(new PccommPacket.Builder()
                                .setCommand(PCCCommand.BTMX_PC_READ_FILE)   // Still more bytes to get in read file
                                .setInfoSinglePacketCmd()
                                .setPayload(new byte[]{_fileHandle, requested})
                                .build());
                        nextState = State.READING_CONTENTS;
                    } else {
                        // File is finished.
                        Log.i(LOG_TAG, "completed file, name=" + _fileName + " len=" + _readBuffer.length);
                        // Got whole file.
                        _resultList.add(new FileImage.Builder()
                                .setFileName(_fileName)
                                .setData(_readBuffer)
                                .build());
                        // The finished FileImage keeps the array. The field is cleared so the next
                        // file gets its own buffer.
                        _readBuffer = null;
                        sendCommand(new PccommPacket.Builder()
                                .setCommand(PCCCommand.BTMX_PC_CLOSE_FILE)  // close file
                                .setInfoSinglePacketCmd()
                                .setPayload(new byte[]{_fileHandle})
                                .build());
                        nextState = State.CLOSING_FILE;
                    }
                }
                break;
            case CLOSING_FILE:
                if (isError(resp, true)) {
                    nextState = null;
                } else {
                    // The close succeeded, so either the next name is opened or the session is
                    // ended.
                    nextState = beginNextFileOrWrapUp();  // there may be another..
                }
                break;
            case ENDING_SESSION:
                if (isError(resp, true)) {
                    nextState = null;
                } else {
                    Log.i(LOG_TAG, "Read Files completed, num=" + _resultList.size());
                    // The result list includes both fully read files and entries for files that
                    // failed to open.
                    finish(_resultList, false);
                    nextState = null;
                }
                break;
            default:
                // States that have no case here, such as STARTING_CATEGORY and ENDING_CATEGORY,
                // are reported as unrecognized and stop the run.
                reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name());
                nextState = null;
                break;
        }

        return nextState;
    }

    /**
     * Advances to the next name. While _currentCategory is null, the choice depends only on
     * whether a name remains: if one does, it is opened; if not, 100% progress is reported and the
     * session-end command is sent. If a category is set, its end command is sent first and the
     * category is cleared.
     */
    @NonNull
    private ProtocolState beginNextFileOrWrapUp() {
        ProtocolState nextState;

        _fileBeingRead++;

        _fileName = null;
        if (_fileBeingRead < _fileNamesToRead.size()) {
            _fileName = _fileNamesToRead.get(_fileBeingRead);
        } else {
            reportProgress(100, null);
        }

        if (_fileName == null && _currentCategory == null) {
            // We're done reading all files.  End the session.
            sendCommand(new PccommPacket.Builder()
                    .setCommand(PCCCommand.BTMX_FILE_SESSION_END)   // end session
                    .setInfoSinglePacketCmd()
                    .build());
            nextState = State.ENDING_SESSION;
        } else if (_currentCategory == null && _fileName != null) {
            // Open the next file.
            nextState = beginOpenFile(_fileName);
        } else {
            // A category is still selected; end it first.
            sendCommand(new PccommPacket.Builder()
                    .setCommand(PCCCommand.getSessionEndCommand(_currentCategory))
                    .setInfoSinglePacketCmd()
                    .build());
            _currentCategory = null;  // next one is default fs if there is another.
            nextState = State.ENDING_CATEGORY;
        }
        return nextState;
    }

    /**
     * A reply counts as an error only when it is not an ACK. It is always logged, but passed to
     * reportError only when report is true.
     */
    private boolean isError(PCCResponseFile response, boolean report) {
        boolean error = false;

        if (!response.isAck()) {
            Log.e(LOG_TAG, "Watch returned error during file read, state=" + getState().name() +
                    "  code=" + (int) response.getErrorCode());
            if (report) {
                reportError(R.string.error_pccomm_returned_during_file_read,
                        "State=" + getState().name() + " File=" + _fileName + " err=0x" + Integer.toHexString(response.getErrorCode()));
            }
            error = true;
        }
        return error;
    }

    /**
     * Reports progress as index*100/count before opening. For example, the second of four files
     * (index 1) reports 25.
     */
    @NonNull
    private ProtocolState beginOpenFile(@NonNull String name) {
        Log.i(LOG_TAG, "Opening file: " + name);
        reportProgress((_fileBeingRead * 100) / _fileNamesToRead.size(), _fileName);
        // Assume default fs
        sendCommand(new PccommPacket.Builder()
                .setCommand(PCCCommand.BTMX_PC_OPEN_FILE)  // Open File
                .setInfoSinglePacketCmd()  // always single packet command
                .setPayload(ByteBuffer.allocate(13)
                        .put(PCCCommand.OPEN_FILE_READ_ONLY)
                        .put(name.getBytes(Charset.forName("UTF-8")))
                        .array())
                .build());
        return State.OPENING_FILE;
    }


    /**
     * Each value names the reply being awaited. The value returned from a handler decides which
     * case handles the next response.
     */
    public enum State implements ProtocolState {
        STARTING_SESSION,
        STARTING_CATEGORY,
        OPENING_FILE,
        READING_FILE_SIZE,
        READING_CONTENTS,
        CLOSING_FILE,
        ENDING_CATEGORY,
        ENDING_SESSION,
    }
}
