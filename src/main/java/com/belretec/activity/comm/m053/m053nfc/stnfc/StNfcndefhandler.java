package com.belretec.activity.comm.m053.m053nfc.stnfc;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the content of an NDEF file: the 2-byte NLEN field followed by an NDEF message of NLEN
 * bytes. The message is split into its records so that serialize can rebuild the file.
 */
public class StNfcndefhandler {

	private static final int FLAG_MB = 0x80;
	private static final int FLAG_ME = 0x40;
	private static final int FLAG_CF = 0x20;
	private static final int FLAG_SR = 0x10;
	private static final int FLAG_IL = 0x08;
	private static final int TNF_MASK = 0x07;

	/**
	 * One NDEF record: the TNF, the chunk flag and its three byte fields.
	 */
	private static final class NdefRecord {
		tnf _tnf;
		boolean _chunked;
		byte[] _type;
		byte[] _id;
		byte[] _payload;
	}

	private final byte[] _fileContent;
	private final List<NdefRecord> _records = new ArrayList<NdefRecord>();
	private ndefError _parseResult;

	/**
	 * The buffer is the whole NDEF file as read from offset 0, NLEN included.
	 */
	public StNfcndefhandler(byte[] ndefFile) {
		_fileContent = ndefFile;
		_parseResult = parse();
	}

	/**
	 * The NDEF file image to write at offset 0: NLEN, then each record with MB on the first, ME on
	 * the last, SR when the payload is under 256 bytes and IL when it has an ID. A file that did not
	 * parse is given back unchanged.
	 */
	public byte[] serialize() {
		if (_parseResult != ndefError.ERR_NDEF_OK) {
			return _fileContent == null ? new byte[0] : Arrays.copyOf(_fileContent, _fileContent.length);
		}
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		for (int i = 0; i < _records.size(); i++) {
			NdefRecord record = _records.get(i);
			boolean shortRecord = record._payload.length < 256;
			int header = record._tnf.ordinal();
			if (i == 0) header |= FLAG_MB;
			if (i == _records.size() - 1) header |= FLAG_ME;
			if (record._chunked) header |= FLAG_CF;
			if (shortRecord) header |= FLAG_SR;
			if (record._id.length > 0) header |= FLAG_IL;
			message.write(header);
			message.write(record._type.length);
			if (shortRecord) {
				message.write(record._payload.length);
			} else {
				message.write((record._payload.length >> 24) & 0xFF);
				message.write((record._payload.length >> 16) & 0xFF);
				message.write((record._payload.length >> 8) & 0xFF);
				message.write(record._payload.length & 0xFF);
			}
			if (record._id.length > 0) message.write(record._id.length);
			message.write(record._type, 0, record._type.length);
			message.write(record._id, 0, record._id.length);
			message.write(record._payload, 0, record._payload.length);
		}
		byte[] body = message.toByteArray();
		byte[] file = new byte[body.length + 2];
		file[0] = (byte) ((body.length >> 8) & 0xFF);
		file[1] = (byte) (body.length & 0xFF);
		System.arraycopy(body, 0, file, 2, body.length);
		return file;
	}

	/**
	 * An NLEN of 0 is a valid empty message. Any record that cannot be read whole stops the parse.
	 */
	private ndefError parse() {
		if (_fileContent == null || _fileContent.length < 2) {
			return ndefError.ERR_NDEF_UNINTIALIZED_BUFFER;
		}
		int messageLength = StNfchelper.toUnsignedShort(_fileContent, 0);
		if (messageLength > _fileContent.length - 2) {
			return ndefError.ERR_NDEF_HEADER_CORRUPTED;
		}
		int index = 2;
		int end = 2 + messageLength;
		while (index < end) {
			NdefRecord record = new NdefRecord();
			int next = parseRecord(index, end, record);
			if (next < 0) {
				_records.clear();
				return ndefError.ERR_NDEF_PARSING;
			}
			_records.add(record);
			index = next;
		}
		return ndefError.ERR_NDEF_OK;
	}

	/**
	 * Returns the index after the record, or -1 when its status is not STATE_NDEFREC_OK.
	 */
	private int parseRecord(int index, int end, NdefRecord record) {
		stndefrecstatus status = stndefrecstatus.STATE_NDEFREC_UNSET;
		int header = _fileContent[index] & 0xFF;
		boolean shortRecord = (header & FLAG_SR) != 0;
		boolean hasId = (header & FLAG_IL) != 0;
		int fixedLength = 2 + (shortRecord ? 1 : 4) + (hasId ? 1 : 0);
		if (index + fixedLength > end) {
			status = stndefrecstatus.STATE_NDEFREC_DATA_MISSED;
		} else {
			record._tnf = tnf.values()[header & TNF_MASK];
			record._chunked = (header & FLAG_CF) != 0;
			int typeLength = _fileContent[index + 1] & 0xFF;
			int pos = index + 2;
			long payloadLength;
			if (shortRecord) {
				payloadLength = _fileContent[pos++] & 0xFF;
			} else {
				payloadLength = ((long) (_fileContent[pos] & 0xFF) << 24) | ((_fileContent[pos + 1] & 0xFF) << 16)
						| ((_fileContent[pos + 2] & 0xFF) << 8) | (_fileContent[pos + 3] & 0xFF);
				pos += 4;
			}
			int idLength = hasId ? (_fileContent[pos++] & 0xFF) : 0;

			if (record._tnf == tnf.rfu) {
				status = stndefrecstatus.STATE_NDEFREC_TNF_RFU_USED;
			} else if ((typeLength == 0) != (record._tnf == tnf.empty
					|| record._tnf == tnf.unknow || record._tnf == tnf.unchanged)) {
				// empty, unknown and unchanged records carry no type; all the others must
				status = stndefrecstatus.STATE_NDEFREC_TYPE_LEN_INVALID;
			} else if (pos + typeLength + idLength + payloadLength > end) {
				status = stndefrecstatus.STATE_NDEFREC_DATA_MISSED;
			} else {
				record._type = Arrays.copyOfRange(_fileContent, pos, pos + typeLength);
				pos += typeLength;
				record._id = Arrays.copyOfRange(_fileContent, pos, pos + idLength);
				pos += idLength;
				record._payload = Arrays.copyOfRange(_fileContent, pos, pos + (int) payloadLength);
				pos += (int) payloadLength;
				status = stndefrecstatus.STATE_NDEFREC_OK;
				index = pos;
			}
		}
		return status == stndefrecstatus.STATE_NDEFREC_OK ? index : -1;
	}
}
