/*
 * Uploads a list of file images to a connected device over the PCComm packet protocol as a state
 * machine: each reply handed to onResponseReceived is judged against the current State, the next
 * command is sent, and the new State is returned. A null State means the run has ended, either
 * through finish or through a reported error. Files are written in list order: each is opened,
 * seeked to its write offset, sent in chunks of at most 48 bytes with one chunk awaiting a reply
 * at a time, then closed. Consecutive files of the same category share one category session, and
 * the whole run may be wrapped in a file session start and end. The instance fields carry the
 * position in the list and in the current file between replies, so onStart must run before any
 * reply is handled.
 */
package com.belretec.activity.comm.ble.protocol.sequencers;

import android.support.annotation.Nullable;
import android.util.Log;

import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.packets.PCCResponseFile;
import com.belretec.activity.comm.packets.PccommPacket;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class FileWritingSequencer extends Sequencer<List<FileImage>,Integer>
{
    private static final String LOG_TAG = FileWritingSequencer.class.getSimpleName();

    /**
     * Multiplier on the host's response retry timeout, used only when waiting for the reply to an
     * end-category command; if the retry timeout were 2000, that reply would get 6000.
     */
    private static final long END_CATEGORY_TIMEOUT_FACTOR = 3;

    /**
     * Service task that runs a sequencer wrapping the upload in a file session, without bootloader
     * mode and without skipping unrecognized files, for the given device and response code.
     */
    public static class Task extends BaseBleServiceTask<List<FileImage>, Integer>
    {
        public Task(MacAddress device, int responseCode) {
            super(new FileWritingSequencer(true), device, responseCode);
        }
    }

    public enum State implements TDLSProtocolEngine.ProtocolState
    {
        STARTING_SESSION, STARTING_CATEGORY, OPENING_FILE, SEEKING_FILE, WRITING_CONTENTS, CLOSING_FILE, ENDING_CATEGORY, ENDING_SESSION;
    }

    /**
     * When true, a session start command precedes the first file and a session end command follows
     * the last.
     */
    private final boolean _singleSession;
    /**
     * In bootloader mode no category start is ever sent, so every file is opened directly.
     */
    private final boolean _bootloaderMode;
    /**
     * When true, a file the device reports as not existing on open is logged and passed over
     * instead of ending the run.
     */
    private final boolean _skipUnrecognizedFiles;
    /**
     * Index into _argumentList of the file in progress; it equals the list size once every file
     * has been handled.
     */
    private int _fileIndexBeingWritten;
    /**
     * Category of the open category session, or null if none; it is set when the start command is
     * sent, so it already reads as open while that reply is awaited.
     */
    private PCCFileCategory _currentCategory;
    /**
     * Handle from the open-file reply, sent first in every seek, write and close payload.
     */
    private byte _fileHandle;
    /**
     * Bytes of the current file the device has acknowledged; a reseek rewinds to this offset.
     */
    private int _fileBytesAcknowledged;
    /**
     * Bytes of the current file sent so far, acknowledged or not; it exceeds
     * _fileBytesAcknowledged by _outstandingWriteLength while a write awaits its reply.
     */
    private int _fileBytesWritten;
    private int _outstandingWriteLength;
    /**
     * Error replies while writing the current file; it is reset only when a file is opened, so it
     * counts across all chunks of that file.
     */
    private int _writeErrorRetries;
    /**
     * The caller's own list, which onStart edits in place.
     */
    private List<FileImage> _argumentList;
    /**
     * Largest data payload per write packet; each write packet carries this plus one handle byte.
     */
    private static final int MAX_WRITE_DATA_BYTES = 48;

    /**
     * Bytes sent over all files, reduced again when a reseek discards unacknowledged bytes; it is
     * the value passed to finish.
     */
    private int _totalBytesWritten;
    /**
     * Sum of the data lengths of the images kept in the list, the base for the progress
     * percentage.
     */
    private int _totalBytesToWrite;

    public FileWritingSequencer(boolean singleSession)
    {
        this(singleSession, false, false);
    }

    public FileWritingSequencer(boolean singleSession, boolean bootloaderMode, boolean skipUnrecognizedFiles)
    {
        _singleSession = singleSession;
        _bootloaderMode = bootloaderMode;
        _skipUnrecognizedFiles = skipUnrecognizedFiles;
    }

    public FileWritingSequencer()
    {
        this(true);
    }

    @Override
    public String getName()
    {
        return "File Writer";
    }


    /**
     * Drops images whose data is null, sums the remaining lengths and sends the first command. A
     * null or empty list, or one holding only null-data images, finishes at once with 0 and
     * returns null. Otherwise the first command is a session start when _singleSession is set, an
     * open-file in bootloader mode or when the first file has no category, and a category start in
     * every other case.
     */
    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(List<FileImage> argument, final BleScanResult initiatingScan)
    {
        State state = null;
        _argumentList = argument;

        if (_argumentList != null && _argumentList.size() != 0)
        {
            _totalBytesWritten = 0;
            _totalBytesToWrite = 0;
            Iterator<FileImage> iterator = _argumentList.iterator();
            while( iterator.hasNext() )
            {
                FileImage fileImage = iterator.next();
                if( fileImage.getData() == null )
                {
                    // Removing through the iterator keeps the loop valid while editing, and the
                    // removed images are gone from the caller's list as well.
                    iterator.remove();
                }
                else
                {
                    _totalBytesToWrite += fileImage.getData().length;
                }
            };

            if (_argumentList.size() == 0) {
                finish(0, false);
            } else {
                _fileIndexBeingWritten = 0;
                _currentCategory = null;

                if (_singleSession) {
                    sendCommand(new PccommPacket.Builder()
                            .setCommand(PCCCommand.BTMX_FILE_SESSION_START)
                            .build());
                    state = State.STARTING_SESSION;
                } else if (_bootloaderMode || _argumentList.get(_fileIndexBeingWritten).getFileCategory() == null) {
                    sendOpenFileCommand(_fileIndexBeingWritten);
                    state = State.OPENING_FILE;
                } else {
                    sendStartCategoryCommand(_fileIndexBeingWritten);
                    state = State.STARTING_CATEGORY;
                }
            }
        }
        else
        {
            finish(0, false);
        }

        return state;
    }


    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket response)
    {
        PCCResponseFile resp = new PCCResponseFile(response.getPayload());
        TDLSProtocolEngine.ProtocolState state;

        switch ((State)getState())
        {
        case STARTING_SESSION:
            if (isError(resp, true)) {
                state = null;
            } else if( _bootloaderMode || _argumentList.get(_fileIndexBeingWritten).getFileCategory() == null ) {
                sendOpenFileCommand(_fileIndexBeingWritten);
                state = State.OPENING_FILE;
            } else {
                sendStartCategoryCommand(_fileIndexBeingWritten);
                state = State.STARTING_CATEGORY;
            }
            break;

        case STARTING_CATEGORY:
            // A busy error while starting a firmware category is treated like success, and the
            // file is opened anyway; any other error ends the run.
            if (isError(resp, false) && (_currentCategory != PCCFileCategory.FIRMWARE || resp.getErrorCode() != PCCCommand.ERROR_SYSTEM_BUSY ) ) {
                isError(resp, true); // just for the error reporting
                state = null;
            } else {
                sendOpenFileCommand(_fileIndexBeingWritten);
                // Progress is reported when a category starts, naming the file about to be opened.
                reportProgress(_fileIndexBeingWritten);
                state = State.OPENING_FILE;
            }
            break;

        case OPENING_FILE:
            if (isError(resp, false)) {
                // A skipped file sends no data, so its bytes are never added to
                // _totalBytesWritten.
                if( _skipUnrecognizedFiles && resp.getErrorCode() == PCCCommand.ERROR_INVALID_FILE_DOES_NOT_EXIST ) {
                    Timber.w("Skipping unrecognized file: %s", _argumentList.get(_fileIndexBeingWritten).getFileName() );
                    state = beginNextFileOrFinish();
                    break;
                }
                if( resp.getErrorCode() != PCCCommand.ERROR_FILE_ALREADY_OPEN ) {
                    isError(resp, true); // just for the error reporting
                    state = null;
                    break;
                }
                // error code 3 still carries a usable handle, so writing goes on
            }
            // Per-file counters restart here, so the first seek for a file goes to offset 0.
            _fileHandle = resp.getFileHandle();
            _fileBytesWritten = 0;
            _fileBytesAcknowledged = 0;
            _outstandingWriteLength = 0;
            _writeErrorRetries = 0;
            sendSeekCommand();
            state = State.SEEKING_FILE;
            break;

        case SEEKING_FILE:
            // Any reply to a seek leads to writing from _fileBytesWritten; sendNextWrite returns
            // false only when nothing of the file is left, as for a zero-length image, which is
            // then closed at once.
            if (!sendNextWrite()) {
                Log.e(LOG_TAG, "no bytes to write after seek");
                sendCloseFileCommand();
                state = State.CLOSING_FILE;
            } else {
                state = State.WRITING_CONTENTS;
            }
            break;

        case WRITING_CONTENTS:
            // On an error reply the unacknowledged chunk is rolled back and resent after a reseek,
            // up to the engine's reseek limit; with 96 bytes acknowledged and 144 sent, the total
            // drops by 48 and the seek goes to offset 96.
            if (isError(resp, false)) {
                if (++_writeErrorRetries <= getEngineParameters().getMaxFileWriteReseeks()) {
                    _totalBytesWritten -= _fileBytesWritten - _fileBytesAcknowledged;
                    _fileBytesWritten = _fileBytesAcknowledged;
                    sendSeekCommand();
                    state = State.SEEKING_FILE;
                } else {
                    isError(resp, true); // just for the error reporting
                    state = null;
                }
            } else {
                // Only one write is ever outstanding, so an ack confirms exactly the last chunk
                // sent.
                _fileBytesAcknowledged += _outstandingWriteLength;
                reportProgress(_fileIndexBeingWritten);

                if (sendNextWrite()) {
                    state = State.WRITING_CONTENTS;
                } else {
                    sendCloseFileCommand();
                    state = State.CLOSING_FILE;
                }
            }
            break;

        case CLOSING_FILE:
            if( isError(resp, true) ) {
                state = null;
            } else {
                state = beginNextFileOrFinish();
            }
            break;

        case ENDING_CATEGORY:
            if (isError(resp, true)) {
                state = null;
            } else {
                // This reply comes either after the last file or before a file whose category
                // differs; in the second case that file starts its own category, or is opened with
                // none when it has none.
                if (_fileIndexBeingWritten < _argumentList.size()) {
                    if( _argumentList.get(_fileIndexBeingWritten).getFileCategory() != null ) {
                        sendStartCategoryCommand(_fileIndexBeingWritten);
                        state = State.STARTING_CATEGORY;
                    } else {
                        _currentCategory = null;
                        sendOpenFileCommand(_fileIndexBeingWritten);
                        state = State.OPENING_FILE;
                    }
                } else if( _singleSession ) {
                    sendCommand(new PccommPacket.Builder()
                            .setCommand(PCCCommand.BTMX_FILE_SESSION_END)
                                    .setInfoSinglePacketCmd()
                            .build());
                    state = State.ENDING_SESSION;
                } else {
                    finish(_totalBytesWritten, false);
                    state = null;
                }
            }
            break;

        case ENDING_SESSION:
            if( isError(resp, true) ) {
                state = null;
            } else {
                finish(_totalBytesWritten, false);
                state = null;
            }
            break;

        default:
            reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name() );
            state = null;
            break;
        }

        return state;
    }

    /**
     * Advances to the next file and picks the command that leads to it. Past the end, it closes an
     * open category, then the session, then finishes. Otherwise it ends the current category if
     * the next file's category differs, starts a category if the next file has one not yet open,
     * or opens the file directly. For files A and B in category X and C with none, closing A opens
     * B directly, while closing B first ends X, and the end-category reply then opens C.
     */
    @Nullable
    private TDLSProtocolEngine.ProtocolState beginNextFileOrFinish()
    {
        State state;
        ++_fileIndexBeingWritten;
        if (_fileIndexBeingWritten >= _argumentList.size()) {
            // With the index equal to the list size, progress is reported with an empty file name.
            reportProgress( _fileIndexBeingWritten);
            if( _currentCategory != null )
            {
                sendEndCategoryCommand();
                state = State.ENDING_CATEGORY;
            }
            else if( _singleSession ) {
                sendCommand(new PccommPacket.Builder()
                        .setCommand(PCCCommand.BTMX_FILE_SESSION_END)
                                .setInfoSinglePacketCmd()
                        .build());
                state = State.ENDING_SESSION;
            } else {
                finish(_totalBytesWritten, false);
                state = null;
            }
        } else {
            PCCFileCategory newCategory = _argumentList.get(_fileIndexBeingWritten).getFileCategory();

            if (_currentCategory != null && newCategory != _currentCategory) {
                sendEndCategoryCommand();
                state = State.ENDING_CATEGORY;
            } else if (!_bootloaderMode && newCategory != null && newCategory != _currentCategory) {
                sendStartCategoryCommand(_fileIndexBeingWritten);
                state = State.STARTING_CATEGORY;
            } else {
                sendOpenFileCommand(_fileIndexBeingWritten);
                state = State.OPENING_FILE;
            }
        }
        return state;
    }


    /**
     * A timeout while a write awaits its reply rewinds to the acknowledged offset and reseeks,
     * like an error reply, but does not add to _writeErrorRetries; other states use the base
     * timeout handling.
     */
    @Override
    protected TDLSProtocolEngine.ProtocolState onTimeout(int errorCode)
    {
        TDLSProtocolEngine.ProtocolState state;

        if (State.WRITING_CONTENTS.equals(getState())) {
            Log.e(LOG_TAG, "------ Timeout while writing contents");
            _totalBytesWritten -= _fileBytesWritten - _fileBytesAcknowledged;
            _fileBytesWritten = _fileBytesAcknowledged;
            sendSeekCommand();
            state = State.SEEKING_FILE;
        } else {
            state = super.onTimeout(errorCode);
        }

        return state;
    }

    /**
     * The payload is five bytes: the handle, then the offset _fileBytesWritten as a big-endian
     * int, the default byte order of ByteBuffer.
     */
    private void sendSeekCommand()
    {
        sendCommand(new PccommPacket.Builder()
                .setCommand(PCCCommand.BTMX_PC_FILE_SEEK)
                .setInfoSinglePacketCmd()
                .setPayload(ByteBuffer.allocate(5)
                        .put(_fileHandle)
                        .putInt(_fileBytesWritten)
                        .array())
                .build());
    }

    /**
     * Sends the next chunk from _fileBytesWritten and advances the counters, or returns false
     * without sending once the file is fully sent. A 100-byte file goes as 48, 48 and 4 bytes, all
     * with the multi-packet flag and only the last with the last-packet flag; a 30-byte file goes
     * as one chunk with only the last-packet flag.
     */
    private boolean sendNextWrite()
    {
        boolean written = false;
        byte[] data = _argumentList.get(_fileIndexBeingWritten).getData();

        if( _fileBytesWritten < data.length )
        {
            int bytesToWrite = Math.min(MAX_WRITE_DATA_BYTES, data.length - _fileBytesWritten);
            int infFlags = PccommPacket.INF_COMMAND;

            // 2: data spans more than one packet, 128: last packet of the file
            if( bytesToWrite < data.length ) {
                infFlags |= PccommPacket.INF_MULTI_PACKET;
            }
            if( _fileBytesWritten + bytesToWrite >= data.length ) {
                infFlags |= PccommPacket.INF_LAST_PACKET;
            }

            sendCommand(new PccommPacket.Builder()
                    .setCommand(PCCCommand.BTMX_PC_WRITE_FILE)
                    .setInformation(infFlags)
                    .setPayload(ByteBuffer.allocate(bytesToWrite + 1)
                            .put(_fileHandle)
                            .put(data, _fileBytesWritten, bytesToWrite)
                            .array())
                    .build());
            // Counters advance when a chunk is sent, not when it is acknowledged; a reseek undoes
            // this for the outstanding chunk.
            _outstandingWriteLength = bytesToWrite;
            _fileBytesWritten += bytesToWrite;
            _totalBytesWritten += bytesToWrite;
            written = true;
            Timber.i("-- Writing " + _fileBytesWritten + "  of " + data.length);
        }

        return written;
    }

    private void sendCloseFileCommand()
    {
        sendCommand(new PccommPacket.Builder()
                .setCommand(PCCCommand.BTMX_PC_CLOSE_FILE)
                .setInfoSinglePacketCmd()
                .setPayload(new byte[]{_fileHandle})
                .build());
    }

    /**
     * Records the file's category before sending its start command, so later choices see that
     * category as open while the reply is awaited.
     */
    private void sendStartCategoryCommand(int fileIndex)
    {
        _currentCategory = _argumentList.get(fileIndex).getFileCategory();
        sendCommand(new PccommPacket.Builder()
                .setCommand(PCCCommand.getSessionStartCommand(_currentCategory))
                .setInfoSinglePacketCmd()
                .build());
    }

    /**
     * Ends the category named by _currentCategory, which stays set until a later choice replaces
     * or clears it.
     */
    private void sendEndCategoryCommand()
    {
        long timeout = END_CATEGORY_TIMEOUT_FACTOR * getHost().getParameters().getResponseRetryTimeout();
        sendCommand(new PccommPacket.Builder()
                .setCommand(PCCCommand.getSessionEndCommand(_currentCategory))
                .build(), timeout);
    }

    /**
     * The payload is a 13-byte buffer holding the create flag and then the UTF-8 file name, so a
     * name longer than 12 UTF-8 bytes makes put throw BufferOverflowException, and a shorter one
     * leaves zero bytes after it.
     */
    private void sendOpenFileCommand(final int fileIndex)
    {
        Timber.i("opening file for write: " + _argumentList.get(fileIndex).getFileName());
        sendCommand(new PccommPacket.Builder()
                .setCommand(PCCCommand.BTMX_PC_OPEN_FILE)
                .setInfoSinglePacketCmd()
                .setPayload(ByteBuffer.allocate(13)
                        .put(PCCCommand.OPEN_FILE_CREATE)
                        .put(_argumentList.get(fileIndex).getFileName().getBytes(Charset.forName("UTF-8")))
                        .array())
                .build());
    }

    /**
     * Any reply that is not an ack counts as an error and is always logged; with report set it is
     * also reported, naming the state, the current file and the code in hex. Callers that can
     * tolerate some codes call it first with false, and then with true only once the error is
     * final.
     */
    private boolean isError(PCCResponseFile response, boolean report)
    {
        boolean error = false;
        if (!response.isAck())
        {
            Timber.e("Watch returned error during file write, state=" + getState().name() + "  code=" + (int) response.getErrorCode() );
            if (report)
                reportError(R.string.error_pccomm_returned_during_file_write, "State=" + getState().name() +
                        " File=" + _argumentList.get(_fileIndexBeingWritten).getFileName() + " err=0x" + Integer.toHexString(response.getErrorCode()) );
            error = true;
        }
        return error;
    }


    /**
     * Turns the byte totals into a whole percentage by integer division, so 150 of 400 bytes gives
     * 37, and gives 0 when there is nothing to write; an index past the end of the list reports an
     * empty file name.
     */
    private void reportProgress(final int fileIndexBeingWritten)
    {
        int percent;
        if(_totalBytesToWrite != 0)
        {
            percent = (_totalBytesWritten * 100) / _totalBytesToWrite;
        }
        else
        {
            percent = 0;
        }
        reportProgress(percent, fileIndexBeingWritten < _argumentList.size() ? _argumentList.get(fileIndexBeingWritten).getFileName() : "");
    }

}
