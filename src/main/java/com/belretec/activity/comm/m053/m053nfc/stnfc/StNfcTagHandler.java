package com.belretec.activity.comm.m053.m053nfc.stnfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * Sends the ISO 7816-4 commands of an ST M24SR dynamic tag (NFC Forum Type 4) over IsoDep.
 * Methods returning int give 0x01 when the tag answered with status word 90 00 and 0x00 otherwise;
 * boolean methods give true for 90 00. The connection is opened by the first command and stays
 * open until closeConnection; a command after that opens it again. Each select command first
 * selects the NDEF tag application, since a new connection starts with nothing selected. A lost
 * tag or other transport failure throws IllegalStateException.
 */
public class StNfcTagHandler {

	/** NDEF tag application, version 2.0 of the Type 4 tag mapping. */
	private static final byte[] NDEF_APPLICATION_ID = { (byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01 };
	private static final int CC_FILE_ID = 0xE103;
	private static final int SYSTEM_FILE_ID = 0xE101;

	private static final byte CLA_ISO = 0x00;
	private static final byte CLA_ST = (byte) 0xA2;
	private static final byte INS_SELECT = (byte) 0xA4;
	private static final byte INS_READ_BINARY = (byte) 0xB0;
	private static final byte INS_UPDATE_BINARY = (byte) 0xD6;
	private static final byte INS_VERIFY = 0x20;

	/** Verify P2 values: the NDEF file read and write passwords. */
	private static final byte PASSWORD_READ = 0x01;
	private static final byte PASSWORD_WRITE = 0x02;
	private static final int PASSWORD_LENGTH = 16;

	/** Largest data field of one ReadBinary answer or UpdateBinary command (MLe and MLc of the M24SR). */
	private static final int MAX_DATA_LENGTH = 0xF6;

	private final IsoDep _isoDep;

	public StNfcTagHandler(Tag tag) {
		_isoDep = IsoDep.get(tag);
	}

	/**
	 * Android runs the RATS/ATS exchange when it activates the tag, so this connects and checks the
	 * tag is still there.
	 */
	public int requestATS() {
		ensureConnected();
		return _isoDep.isConnected() ? 0x01 : 0x00;
	}

	/** Selects the Capability Container file E103. */
	public int requestCCSelect() {
		return selectApplicationAndFile(CC_FILE_ID);
	}

	/** CCLEN, the first two bytes of the selected CC file, or 0 when they can't be read. */
	public int requestCCReadLength() {
		byte[] length = new byte[2];
		if (readBinary(0, length) != 0x01) {
			return 0;
		}
		return StNfchelper.toUnsignedShort(length, 0);
	}

	/** Reads the first len bytes of the selected CC file into buffer. */
	public int requestCCRead(int len, byte[] buffer) {
		return requestReadBinary(len, 0, buffer);
	}

	/** Selects the NDEF file with the identifier given in the CC file, 0x0001 on the M24SR. */
	public int selectNdef(int fileId) {
		return selectApplicationAndFile(fileId);
	}

	/** Selects the ST system file E101, needed before SendInterrupt. */
	public int requestSysSelect() {
		return selectApplicationAndFile(SYSTEM_FILE_ID);
	}

	/** Reads the first len bytes of the file currently selected into buffer. */
	public int requestSysRead(int len, byte[] buffer) {
		return requestReadBinary(len, 0, buffer);
	}

	/**
	 * Reads len bytes at offset of the selected file into the start of buffer, in commands of at
	 * most MAX_DATA_LENGTH bytes. On failure the buffer keeps what was read before it.
	 */
	public int requestReadBinary(int len, int offset, byte[] buffer) {
		byte[] data = new byte[len];
		int result = readBinary(offset, data);
		if (result == 0x01) {
			System.arraycopy(data, 0, buffer, 0, len);
		}
		return result;
	}

	/** NLEN, the first two bytes of the selected NDEF file, or 0 when they can't be read. */
	public int readNdeflength() {
		byte[] length = new byte[2];
		if (readBinary(0, length) != 0x01) {
			return 0;
		}
		return StNfchelper.toUnsignedShort(length, 0);
	}

	/** Fills buffer from offset 0 of the selected NDEF file. */
	public int readNdefBinary(byte[] buffer) {
		return readBinary(0, buffer);
	}

	/**
	 * A Verify with no password asks whether reading needs one: 90 00 means it doesn't. Otherwise
	 * the 16-byte read password is presented, and true means it was accepted.
	 */
	public boolean isNDEFReadUnLocked(byte[] password) {
		if (isSuccess(transceive(new byte[] { CLA_ISO, INS_VERIFY, 0x00, PASSWORD_READ, 0x00 }))) {
			return true;
		}
		return verify(PASSWORD_READ, password);
	}

	/** Writes data at offset 0 of the selected file. */
	public boolean m24srupdateBinary(byte[] data) {
		return m24srupdateBinary(0, data);
	}

	/** Writes data at offset of the selected file, in commands of at most MAX_DATA_LENGTH bytes. */
	public boolean m24srupdateBinary(int offset, byte[] data) {
		int done = 0;
		while (done < data.length) {
			int chunk = Math.min(MAX_DATA_LENGTH, data.length - done);
			int address = offset + done;
			byte[] command = new byte[5 + chunk];
			command[0] = CLA_ISO;
			command[1] = INS_UPDATE_BINARY;
			command[2] = (byte) ((address >> 8) & 0xFF);
			command[3] = (byte) (address & 0xFF);
			command[4] = (byte) chunk;
			System.arraycopy(data, done, command, 5, chunk);
			if (!isSuccess(transceive(command))) {
				return false;
			}
			done += chunk;
		}
		return true;
	}

	/**
	 * Presents the 16-byte write password of the selected file, then writes data at offset. The
	 * tag keeps the right until another file or the application is selected or the connection ends.
	 */
	public boolean m24srupdateBinarywithPassword(int offset, byte[] data, byte[] password) {
		if (!verify(PASSWORD_WRITE, password)) {
			return false;
		}
		return m24srupdateBinary(offset, data);
	}

	/**
	 * ST's SendInterrupt command (A2 D6 00 1E 00): the tag pulses its GPO pin, which tells the
	 * watch a packet is waiting. The system file must be selected.
	 */
	public boolean m24srSTSendInterrupt() {
		return isSuccess(transceive(new byte[] { CLA_ST, INS_UPDATE_BINARY, 0x00, 0x1E, 0x00 }));
	}

	/** Ends the connection; a tag already gone is ignored. */
	public void closeConnection() {
		try {
			_isoDep.close();
		} catch (IOException e) {
			// the tag has left the field: nothing to close
		}
	}

	private int selectApplicationAndFile(int fileId) {
		byte[] selectApplication = new byte[6 + NDEF_APPLICATION_ID.length];
		selectApplication[0] = CLA_ISO;
		selectApplication[1] = INS_SELECT;
		selectApplication[2] = 0x04; // by name
		selectApplication[3] = 0x00; // first or only occurrence
		selectApplication[4] = (byte) NDEF_APPLICATION_ID.length;
		System.arraycopy(NDEF_APPLICATION_ID, 0, selectApplication, 5, NDEF_APPLICATION_ID.length);
		selectApplication[selectApplication.length - 1] = 0x00; // Le
		if (!isSuccess(transceive(selectApplication))) {
			return 0x00;
		}
		byte[] selectFile = { CLA_ISO, INS_SELECT, 0x00, 0x0C, 0x02,
				(byte) ((fileId >> 8) & 0xFF), (byte) (fileId & 0xFF) };
		return isSuccess(transceive(selectFile)) ? 0x01 : 0x00;
	}

	private boolean verify(byte passwordId, byte[] password) {
		byte[] command = new byte[5 + PASSWORD_LENGTH];
		command[0] = CLA_ISO;
		command[1] = INS_VERIFY;
		command[2] = 0x00;
		command[3] = passwordId;
		command[4] = PASSWORD_LENGTH;
		System.arraycopy(password, 0, command, 5, PASSWORD_LENGTH);
		return isSuccess(transceive(command));
	}

	/**
	 * Fills buffer from offset of the selected file. Each answer must carry the bytes asked for
	 * followed by 90 00.
	 */
	private int readBinary(int offset, byte[] buffer) {
		int done = 0;
		while (done < buffer.length) {
			int chunk = Math.min(MAX_DATA_LENGTH, buffer.length - done);
			int address = offset + done;
			byte[] response = transceive(new byte[] { CLA_ISO, INS_READ_BINARY,
					(byte) ((address >> 8) & 0xFF), (byte) (address & 0xFF), (byte) chunk });
			if (!isSuccess(response) || response.length - 2 != chunk) {
				return 0x00;
			}
			System.arraycopy(response, 0, buffer, done, chunk);
			done += chunk;
		}
		return 0x01;
	}

	private static boolean isSuccess(byte[] response) {
		return response != null && response.length >= 2
				&& response[response.length - 2] == (byte) 0x90
				&& response[response.length - 1] == 0x00;
	}

	private void ensureConnected() {
		if (!_isoDep.isConnected()) {
			try {
				_isoDep.connect();
			} catch (IOException e) {
				throw new IllegalStateException("NFC tag connection failed", e);
			}
		}
	}

	private byte[] transceive(byte[] command) {
		ensureConnected();
		try {
			return _isoDep.transceive(command);
		} catch (IOException e) {
			throw new IllegalStateException("NFC tag lost", e);
		}
	}
}
