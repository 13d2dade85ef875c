/*
 * Reads a list of files from the connected watch as a state machine: onStart sends the first
 * command, and onResponseReceived reads each reply according to the current State, sends the next
 * command and returns the state to wait in. Each file may be wrapped in an optional file session
 * and a per-category session. It is opened read-only, its size is queried, it is seeked to offset
 * 0, it is read in chunks into a buffer of the reported size, and then it is closed before moving
 * on. A FileImage for each processed file is collected in _resultList, which is handed to finish
 * once the last boundary has been acknowledged. The constructor flags choose single-session
 * wrapping, aborting on open errors, or a size-only check, and the two nested Task classes wrap
 * the sequencer with preset flags.
 */
package com.belretec.activity.comm.ble.protocol.sequencers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.BleParameters;
import com.belretec.activity.comm.ble.protocol.BleParametersManager;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.packets.PCCResponseFile;
import com.belretec.activity.comm.packets.PccommPacket;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A sequence class for Reading a list of files. This sequence handles all the details of a
 * file transfer including sessions and categories.
 */
public class FileReadingSequencer extends Sequencer<List<PCCFileSpec>, List<FileImage>> {

    /**
     * A flag for running a single session incorporating all files in the list.
     */
    @SuppressWarnings("unused")
    public static final int FLAG_SINGLE_SESSION = 0x01;
    /**
     * A flag which tells the sequence to abort as soon as any error occurs.
     */
    @SuppressWarnings("unused")
    public static final int FLAG_ABORT_ON_ERROR = 0x02;
    /**
     * A flag which tells the sequence to only check the files by opening them up and determining their size and then
     * closing them.
     */
    @SuppressWarnings("unused")
    public static final int FLAG_CHECK_ONLY = 0x04;

    /**
     * This enumeration defines all the states associated with this operation.
     */
    @SuppressWarnings("unused")
    public enum State implements TDLSProtocolEngine.ProtocolState {
        /**
         * Each constant names the reply being awaited, and onResponseReceived switches on it to
         * interpret that reply. STARTING_SESSION is entered only when FLAG_SINGLE_SESSION is set.
         */
        STARTING_SESSION,
        STARTING_CATEGORY,
        OPENING_FILE,
        READING_FILE_SIZE,
        SEEKING_FILE,
        READING_CONTENTS,
        CLOSING_FILE,
        ENDING_CATEGORY,
        ENDING_SESSION;

    }


    /**
     * An class that can be used as an extended task to read files.
     */
    @SuppressWarnings("unused")
    public static class TaskExtended extends BaseBleServiceTask<List<PCCFileSpec>, List<FileImage>> {
        /**
         * Initializes a new instance of the TaskExtended class.
         *
         * @param address      Address of the target device.
         * @param responseCode The response code, >= 0 if used, else < 0
         * @param flags        A set of flags from FLAG_ options.
         */
        public TaskExtended(@NonNull MacAddress address, int responseCode, int flags) {
            // The caller's flags go straight to the sequencer, so any mix of the FLAG_ constants
            // can be chosen here.
            super(new FileReadingSequencer(flags), address, responseCode);
        }
    }


    /**
     * An class that can be used as an basic task to read files.
     */
    @SuppressWarnings("unused")
    public static class Task extends BaseBleServiceTask<List<PCCFileSpec>, List<FileImage>> {
        /**
         * Initializes a new instance of the Task class.
         *
         * @param address      Address of the target device.
         * @param responseCode The response code, >= 0 if used, else < 0
         */
        public Task(@NonNull MacAddress address, int responseCode) {
            // The basic task stops the run on the first open failure and puts all files in one
            // session; check-only is not set, so file contents are read.
            super(new FileReadingSequencer(FLAG_ABORT_ON_ERROR | FLAG_SINGLE_SESSION), address, responseCode);
        }
    }


    /**
     * Filled from the argument in onStart, so indexing by _fileBeingRead does not depend on later
     * changes to the caller's list.
     */
    private final List<PCCFileSpec> _filesToRead = new ArrayList<>();

    /**
     * Entries are added in processing order. This same list instance is passed to finish and is
     * cleared only at the next onStart.
     */
    private final List<FileImage> _resultList = new ArrayList<>();

    private final boolean _singleSession;

    private final boolean _abortOnError;

    private final boolean _checkOnly;

    /**
     * Loaded on first use by getEngineParameters and then kept for the life of the sequencer.
     */
    private BleParameters _parameters;

    /**
     * The category whose start command has been sent and whose end has not; null when no category
     * is open. beginNextFileOrWrapUp uses it to decide whether a category end must be sent.
     */
    @Nullable
    private PCCFileCategory _currentCategory;

    /**
     * Index into _filesToRead of the current file; also the numerator of the progress percentage.
     */
    private int _fileBeingRead;

    /**
     * Sized to the reported file size, and set to null once its contents are handed to a
     * FileImage.
     */
    private byte[] _readBuffer;

    /**
     * Offset of the next byte to fill in _readBuffer; also the offset used when re-seeking.
     */
    private int _bytesRead;

    private int _fileSize;

    /**
     * Handle from the open reply, sent as the first payload byte of the size, seek, read and close
     * commands.
     */
    private byte _fileHandle;

    /**
     * Set to null once the last file is processed; ENDING_CATEGORY relies on that to choose
     * between starting another category and wrapping up.
     */
    private PCCFileSpec _fileSpec;

    /**
     * Reset on each successful open, so the re-seek limit applies per file.
     */
    private int _numReSeeks;

    /**
     * Initializes a new instance of the FileReadingSequencer class.
     * A set of flags from FLAG_ constants.
     *
     * @param flags The initialization flags.
     */
    public FileReadingSequencer(int flags) {
        // For example, flags 0x03 set both single-session and abort-on-error while leaving
        // check-only off.
        _singleSession = (flags & FLAG_SINGLE_SESSION) != 0;
        _abortOnError = (flags & FLAG_ABORT_ON_ERROR) != 0;
        _checkOnly = (flags & FLAG_CHECK_ONLY) != 0;
    }

    @NonNull
    @Override
    public BleParameters getEngineParameters() {
        if (_parameters == null)
            _parameters = BleParametersManager.getDeviceParameters(getContext());
        return _parameters;
    }

    @NonNull
    @Override
    public String getName() {
        return "File Reader";
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(List<PCCFileSpec> fileNames, BleScanResult initiatingScan) {

        // Every field of the previous run is reset, so one instance can be started again.
        _filesToRead.clear();
        _filesToRead.addAll(fileNames);
        _fileBeingRead = 0;
        _resultList.clear();
        _currentCategory = null;

        TDLSProtocolEngine.ProtocolState newState;

        // Nothing to read.
        if (_filesToRead.size() == 0) {
            // An empty list finishes at once with an empty result and no next state.
            returnResultAndFinish();
            newState = null;
        } else {
            _fileSpec = _filesToRead.get(_fileBeingRead);
            if (_singleSession) {
                // In single-session mode the category start waits until the session start is
                // acknowledged in STARTING_SESSION.
                sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_FILE_SESSION_START).setInfoSinglePacketCmd().build());
                newState = State.STARTING_SESSION;
            } else {
                // Without a session the first file's category is opened directly; a file with no
                // category is opened with no boundary at all.
                _currentCategory = _fileSpec.getFileCategory();
                if (_currentCategory != null) {
                    sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.getSessionStartCommand(_currentCategory)).setInfoSinglePacketCmd().build());
                    newState = State.STARTING_CATEGORY;
                } else {
                    newState = beginOpenFile(_fileSpec);
                }
            }
        }
        return newState;
    }


    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket response) {

        TDLSProtocolEngine.ProtocolState newState = null;
        // Every reply is parsed as a file response, whatever the current state.
        PCCResponseFile resp = new PCCResponseFile(response.getPayload());

        switch ((State) getState()) {

            case STARTING_SESSION:

                // On a non-ack, isError has already reported the error and newState stays null,
                // which ends the sequence.
                if (isError(resp, R.string.ble_error_watch_returned_file_session_start_error)) {
                } else {
                    // Same category-or-open choice as the non-session path of onStart.
                    _currentCategory = _fileSpec.getFileCategory();
                    if (_currentCategory != null) {
                        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.getSessionStartCommand(_currentCategory)).setInfoSinglePacketCmd().build());
                        newState = State.STARTING_CATEGORY;
                    } else {
                        newState = beginOpenFile(_fileSpec);
                    }
                }
                break;

            case STARTING_CATEGORY:

                if (isError(resp, R.string.ble_error_watch_returned_file_category_start_error)) {
                } else {
                    newState = beginOpenFile(_fileSpec);
                }
                break;

            case OPENING_FILE:

                if (!resp.isAck())
                    Timber.e("Watch returned error during file open, state=" + getState().name() + "  code=" + resp.getErrorCode());

                // Error code 3 is not treated as a failure; the file is used as opened.
                if (!resp.isAck() && resp.getErrorCode() != PCCCommand.ERROR_FILE_ALREADY_OPEN) {
                    // The failed file is recorded with its open error code, a hex message and no
                    // data, so the caller can tell which file failed.
                    _resultList.add(new FileImage.Builder()
                            .setFileName(_fileSpec.getFileName())
                            .setOpenError(resp.getErrorCode())
                            .setErrorCode(R.string.error_pccomm_watch_returned_file_open_error)
                            .setErrorMessage(Integer.toHexString(resp.getErrorCode()))
                            .setData(null)
                            .build());

                    // With abort-on-error the error is reported and newState stays null; otherwise
                    // the run moves on without sending a close, since no handle was obtained.
                    if (_abortOnError) {
                        if (resp.getErrorCode() == PCCCommand.ERROR_SYSTEM) {
                            reportError(R.string.ble_error_file_open_system_error, _fileSpec.getFileName());
                        } else {
                            reportError(R.string.ble_error_watch_returned_error, Integer.toString(resp.getErrorCode()));
                        }
                    } else {
                        newState = beginNextFileOrWrapUp();
                    }
                } else {
                    _numReSeeks = 0;
                    _fileHandle = resp.getFileHandle();
                    // Payload is the single handle byte.
                    sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_GET_FILE_SIZE).setInfoSinglePacketCmd().setPayload(new byte[]{_fileHandle}).build());
                    newState = State.READING_FILE_SIZE;
                }
                break;


            case READING_FILE_SIZE:

                if (isError(resp, R.string.ble_error_watch_returned_file_size_error)) {
                } else {
                    _fileSize = resp.getFileSize();
                    _bytesRead = 0;

                    // Check-only records the size without data and closes at once, skipping the
                    // seek and the reads.
                    if (_checkOnly) {
                        Timber.i("completed checked, name=" + _fileSpec + " len=" + _fileSize);

                        _resultList.add(new FileImage.Builder()
                                .setFileName(_fileSpec.getFileName())
                                .setReportedSize(_fileSize)
                                .build());

                        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_CLOSE_FILE).setInfoSinglePacketCmd().setPayload(new byte[]{_fileHandle}).build());
                        newState = State.CLOSING_FILE;
                    } else if (_fileSize < 0) {
                        Timber.e("Watch reported an invalid file size, name=" + _fileSpec + " len=" + _fileSize);
                        reportError(R.string.ble_error_watch_returned_file_size_error, Integer.toHexString(_fileSize));
                    } else {
                        _readBuffer = new byte[_fileSize];
                        // Payload is 5 bytes: the handle, then a 4-byte big-endian offset (the
                        // ByteBuffer default), here 0.
                        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_FILE_SEEK).setInfoSinglePacketCmd().setPayload(ByteBuffer.allocate(5).put(_fileHandle).putInt(0).array()).build());
                        newState = State.SEEKING_FILE;
                    }
                }
                break;

            case SEEKING_FILE:

                // A positive error code is reported through the two-argument isError and stops the
                // run. A zero or negative code is only logged, and the read proceeds as if the
                // seek succeeded.
                if (isError(resp)) {
                    if (resp.getErrorCode() > 0) {
                        isError(resp, R.string.ble_error_watch_returned_file_seek_error);
                        break;
                    } else
                        Timber.e("watch didn't understand seek to 0 command, ignoring error");
                }
                // Fall through for any non-(value > 0) case
                byte bytesToRead = (byte) Math.min(PCCCommand.MAX_READ_SIZE, _fileSize);
                // The chunk length travels as one byte after the handle.
                sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_READ_FILE).setInfoSinglePacketCmd().setPayload(new byte[]{_fileHandle, bytesToRead}).build());
                newState = State.READING_CONTENTS;

                break;

            case READING_CONTENTS:

                boolean forceReseek = false;
                if (forceReseek)
                    Timber.e("------ forcing a re-seek");

                // ERROR_INVALID_LENGTH triggers a re-seek until the engine's limit is reached; any
                // other error is reported and ends the run.
                if (isError(resp) || forceReseek) {
                    int error = resp.getErrorCode();
                    if (forceReseek || error == PCCCommand.ERROR_INVALID_LENGTH) {
                        if (_numReSeeks < getEngineParameters().getMaxFileReadReseeks()) {
                            _numReSeeks++;
                            Timber.w("Reseeking back on read");
                            // Steps back one full chunk and clamps at 0. For example, with 100
                            // bytes read and a chunk size above 100, the re-seek goes to offset 0.
                            _bytesRead = Math.max(0, _bytesRead - PCCCommand.MAX_READ_SIZE);
                            // The seek reply returns to SEEKING_FILE, which issues a fresh read
                            // from the new offset.
                            sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_FILE_SEEK).setInfoSinglePacketCmd().setPayload(ByteBuffer.allocate(5).put(_fileHandle).putInt(_bytesRead).array()).build());
                            newState = State.SEEKING_FILE;
                        } else {
                            Timber.e("Max re-seeks exceeded");
                            reportError(R.string.ble_error_max_read_reseeks_exceeded, Integer.toString(_numReSeeks));
                        }
                    } else {
                        reportError(R.string.ble_error_watch_returned_file_read_error, Integer.toString(resp.getErrorCode()));
                    }
                } else {
                    // copyData is limited to the space left in the buffer, and its return value is
                    // added as the number of bytes received.
                    _bytesRead += resp.copyData(_readBuffer, _bytesRead, _readBuffer.length - _bytesRead);
                    if (_bytesRead < _fileSize) {
                        // Requests the remainder, capped at MAX_READ_SIZE. For example, a 300-byte
                        // file with a 128-byte cap is read as 128, 128, then 44.
                        byte bytes = (byte) Math.min(PCCCommand.MAX_READ_SIZE, _fileSize - _bytesRead);
                        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_READ_FILE).setInfoSinglePacketCmd().setPayload(new byte[]{_fileHandle, bytes}).build());
                        newState = State.READING_CONTENTS;
                    } else {
                        Timber.i("completed file, name=" + _fileSpec + " len=" + _readBuffer.length);

                        _resultList.add(new FileImage.Builder()
                                .setFileName(_fileSpec.getFileName())
                                .setReportedSize(_fileSize)
                                .setData(_readBuffer)
                                .build());

                        // The buffer now belongs to the FileImage, and the next file allocates its
                        // own.
                        _readBuffer = null;
                        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_CLOSE_FILE).setInfoSinglePacketCmd().setPayload(new byte[]{_fileHandle}).build());
                        newState = State.CLOSING_FILE;
                    }
                }
                break;


            case CLOSING_FILE:

                if (isError(resp, R.string.ble_error_watch_returned_file_close_error)) {
                } else {
                    // Only a successful close advances to the next file; a close error ends the
                    // run.
                    newState = beginNextFileOrWrapUp();
                }
                break;

            case ENDING_CATEGORY:

                if (isError(resp, R.string.ble_error_watch_returned_file_category_end_error)) {
                } else {
                    // A non-null _fileSpec means another file remains whose category differed, so
                    // its category is started, or the file is opened directly if it has none.
                    if (_fileSpec != null) {
                        _currentCategory = _fileSpec.getFileCategory();
                        if (_currentCategory != null) {
                            sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.getSessionStartCommand(_currentCategory)).setInfoSinglePacketCmd().build());
                            newState = State.STARTING_CATEGORY;
                        } else {
                            newState = beginOpenFile(_fileSpec);
                        }
                    } else if (_singleSession) {
                        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_FILE_SESSION_END).setInfoSinglePacketCmd().build());
                        newState = State.ENDING_SESSION;
                    } else {
                        returnResultAndFinish();
                    }
                }
                break;

            case ENDING_SESSION:

                if (isError(resp, R.string.ble_error_watch_returned_file_session_end_error)) {
                } else {
                    // The session end is the last exchange in single-session mode, so the results
                    // are delivered here.
                    returnResultAndFinish();
                }
                break;

            default:

                // Reached only for a state with no case here, which is reported as an error.
                reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name());
                break;
        }

        return newState;
    }


    @Override
    protected TDLSProtocolEngine.ProtocolState onTimeout(int errorCode) {

        // Only READING_CONTENTS logs extra detail; every state then gets the superclass timeout
        // handling.
        switch ((State) getState()) {
            case READING_CONTENTS:
                // A seek-based retry is not implemented; the timeout is handled normally.
                Timber.e("--- time to do a seek to retry (not implemented)");
                break;
            default:
                break;
        }

        return super.onTimeout(errorCode);
    }

    @Nullable
    private TDLSProtocolEngine.ProtocolState beginNextFileOrWrapUp() {
        // Moves to the next index; a pending abort stops further files even if some remain.
        _fileBeingRead++;
        PCCFileCategory newCategory = null;
        _fileSpec = null;
        if (_fileBeingRead < _filesToRead.size() && !isAbortPending()) {
            _fileSpec = _filesToRead.get(_fileBeingRead);
            newCategory = _fileSpec.getFileCategory();
        } else {
            // Progress jumps to 100 when no file remains or an abort is pending.
            reportProgress(100, null);
        }

        TDLSProtocolEngine.ProtocolState newState;
        // The open category must be closed when the next file's category differs by reference or
        // no file remains. For example, with A and B in category X and C in Y, B opens directly
        // after A, while after B, X is ended and ENDING_CATEGORY starts Y for C.
        if (_currentCategory != null && (_currentCategory != newCategory || _fileSpec == null)) {
            sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.getSessionEndCommand(_currentCategory)).setInfoSinglePacketCmd().build());
            // Cleared now so ENDING_CATEGORY takes the next category from _fileSpec instead.
            _currentCategory = null;
            newState = State.ENDING_CATEGORY;
        } else if (_fileSpec != null) {
            newState = beginOpenFile(_fileSpec);
        } else if (_singleSession) {
            sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_FILE_SESSION_END).setInfoSinglePacketCmd().build());
            newState = State.ENDING_SESSION;
        } else {
            returnResultAndFinish();
            newState = null;
        }
        return newState;
    }

    /**
     * Logs a non-ack without reporting it, leaving the caller to decide; the seek and read states
     * use this because some of their errors are tolerated.
     */
    private boolean isError(PCCResponseFile response) {
        return isError(response, false, R.string.error_pccomm_returned_during_file_read);
    }

    private boolean isError(PCCResponseFile response, @StringRes int errorSid) {
        return isError(response, true, errorSid);
    }

    /**
     * Any non-ack counts as an error. When report is true the hex code goes to reportError, which
     * is why the two-argument callers just leave newState null.
     */
    private boolean isError(PCCResponseFile response, boolean report, @StringRes int errorSid) {
        boolean error = false;
        if (!response.isAck()) {
            Timber.e("Watch returned error during file read, state=" + getState().name() + "  code=" + response.getErrorCode());
            if (report) {
                reportError(errorSid, Integer.toHexString(response.getErrorCode()));
            }
            error = true;
        }
        return error;
    }

    @NonNull
    private TDLSProtocolEngine.ProtocolState beginOpenFile(@NonNull PCCFileSpec fileSpec) {
        Timber.i("Opening file: " + fileSpec);
        // Integer percentage of files started, e.g. index 2 of 4 files gives 50.
        reportProgress(_fileBeingRead * 100 / _filesToRead.size(), _fileSpec.getFileName());
        // 13-byte payload: the read-only mode byte, then the UTF-8 name, leaving room for at most
        // 12 name bytes; unused trailing bytes stay zero.
        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_OPEN_FILE).setInfoSinglePacketCmd().setPayload(ByteBuffer.allocate(13)
                .put(PCCCommand.OPEN_FILE_READ_ONLY)
                .put(fileSpec.getFileName().getBytes(Charset.forName("UTF-8")))
                .array()).build());
        return State.OPENING_FILE;
    }

    private void returnResultAndFinish() {
        Timber.i("Read Files completed, num=" + _resultList.size());
        // Delivers every FileImage gathered so far, including failed opens that were skipped when
        // abort-on-error was off.
        finish(_resultList, false);
    }

}
