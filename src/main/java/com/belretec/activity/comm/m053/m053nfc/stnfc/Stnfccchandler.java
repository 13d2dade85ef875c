package com.belretec.activity.comm.m053.m053nfc.stnfc;

/**
 * Parses the Capability Container file (E103) of an NFC Forum Type 4 tag: CCLEN (2 bytes),
 * mapping version (1), MLe (2), MLc (2), then the NDEF File Control TLV: T = 04, L = 06, file
 * identifier (2), maximum NDEF file size (2), read access (1), write access (1).
 */
public class Stnfccchandler {

	private static final int CC_TLV_INDEX = 7;
	private static final int CC_TLV_TYPE_NDEF = 0x04;
	private static final int CC_TLV_NDEF_LENGTH = 0x06;

	private final int _ndefFileId;

	/**
	 * Throws IllegalArgumentException when the content is too short or holds no NDEF File Control
	 * TLV, so a file that is not a CC never yields an NDEF file identifier.
	 */
	public Stnfccchandler(byte[] ccFile) {
		if (ccFile == null || ccFile.length < CC_TLV_INDEX + 2 + CC_TLV_NDEF_LENGTH) {
			throw new IllegalArgumentException("CC file too short");
		}
		if ((ccFile[CC_TLV_INDEX] & 0xFF) != CC_TLV_TYPE_NDEF
				|| (ccFile[CC_TLV_INDEX + 1] & 0xFF) != CC_TLV_NDEF_LENGTH) {
			throw new IllegalArgumentException("No NDEF file control TLV in CC file");
		}
		_ndefFileId = StNfchelper.toUnsignedShort(ccFile, CC_TLV_INDEX + 2);
	}

	/**
	 * Identifier of the NDEF file, 0x0001 on M24SR tags.
	 */
	public int getNdefFileId() { return _ndefFileId; }
}
