/*
 * Holds the fixed request templates for the NFC link and computes the two-byte checksum each
 * outgoing packet ends with. Header fields sit at fixed offsets, with the payload length at offset
 * 2, which calculatePCCommChecksum uses to size the span it covers. The getters hand out the
 * static template arrays themselves, so the subclass copies them before patching.
 */
package com.belretec.activity.comm.m053.m053nfc.protocol;

public class NfcCommProtocol {
	// Communications Packet* -- descriptor block defenitions
	static final byte LINK_ADDRESS_HI = 0;
	static final byte LINK_ADDRESS_LO = 1;
	static final byte PACKET_LENGTH = 2;
	static final byte PACKET_NUMBER = 3;
	static final byte SOURCE = 4;
	static final byte COMMAND = 5;
	static final byte INFORMATION = 6;
	static final byte RESERVED = 7;

	// /CommsCommands
	// /////////////////////////////////////////////////
	public static final byte COMM_REQUEST_NONE = 0x00;
	public static final byte COMM_READ_ACCESS_REQUEST = 0x01;
	public static final byte COMM_READ_ACCCESS_COMPLETE = 0x02;
	public static final byte COMM_WRITE_ACCESS_REQUEST = 0x03;
	public static final byte COMM_WRITE_ACCESS_COMPLETE = 0x04;
	public static final byte COMM_READ_ACCESS_FULL = 0x05;
	public static final byte COMM_WRITE_ACCESS_FULL = 0x06;
	/**
	 * Sits at index COMMAND in every template.
	 */
	static final byte PC_RX_CMD_DATALINK = (byte) 0x89;
	static final byte ERROR_INCORRECT_LINK_ADDRESS = 0x00;
	static final byte ERROR_INCORRECT_PACKET_LENGTH = 0x01;
	static final byte ERROR_INCORRECT_SOURCE = 0x02;
	static final byte ERROR_COMMAND_UNSUPPORTED = 0x03;
	// /////////////////////////////////////////////////////////////////////////

	// PC Comm Packet
	// ///////////////////////////////////////////////////////////
	// / PC Comm Commands
	// ////////////////////////////////////////////////
	public static final byte PCCOMM_READ_ACCESS_REQ = 0x01;
	public static final byte PCCOMM_READ_ACCESS_DONE = 0x02;
	public static final byte PCCOMM_WRITE_ACCESS_REQ = 0x03;
	public static final byte PCCOMM_WRITE_ACCESS_DONE = 0x04;
	public static final byte PCCOMM_READ_ACCESS_FULL_REQ = 0x05;
	public static final byte PCCOMM_WRITE_ACCESS_FULL_REQ = 0x06;
	// ///////////////////////////////////////////////////////////////////////

	private static final byte PCCOMM_HEADER_SIZE = 8; // This is the actual
														// header size.
	private static final byte PCCOMM_CHECKSUM_SIZE = 2;
	/**
	 * A computed packet size of 64 or more makes calculatePCCommChecksum leave the array
	 * unchanged.
	 */
	public static final byte PCCOMM_MAX_SIZE = 64;

	public final byte PCCOMM_PACKET_TX = 1;
	public final byte PCCOMM_PACKET_RX = 2;
	private static int Status;
	/**
	 * M053NfcDatabase copies, patches and checksums these templates; calculatePCCommChecksum
	 * replaces their last two bytes, and a sector table replaces bytes 9 to 12 of the partial
	 * requests.
	 */
	private static byte[] commDatalinkReadAccessRequest = { 0x00, 0x01, 0x05, 0x00, 0x02, PC_RX_CMD_DATALINK,
			(byte) 0x81, 0x00, 0x01,

			0x00, 0x01, 0x00, 0x02, (byte) 0x88, (byte) 0x84 };

	// This array is used to send a full dump packet. No partial dumps.
	private static final byte[] commDatalinkReadAccessFullRequest = { 0x00, 0x01, 0x01, 0x00, 0x02,
			PC_RX_CMD_DATALINK, (byte) 0x81, 0x00, 0x05,

			(byte) 0x88, (byte) 0x87 };
	private static byte[] commDatalinkWriteAccessRequest = { 0x00, 0x01, 0x05, 0x00, 0x02, PC_RX_CMD_DATALINK,
			(byte) 0x81, 0x00, 0x03,

			0x00, 0x01, 0x00, 0x02, (byte) 0x88, (byte) 0x86 };

	// This array is used to send a full write packet. No partial writes.
	private static final byte[] commDatalinkWriteAccessFull = { 0x00, 0x01, 0x01, 0x00, 0x02,
			PC_RX_CMD_DATALINK, (byte) 0x81, 0x00, 0x06,

			(byte) 0x88, (byte) 0x84 };

	private static final byte[] commDatalinkReadAccessDone = { 0x00, 0x01, 0x01, 0x00, 0x02,
			PC_RX_CMD_DATALINK, (byte) 0x81, 0x00, 0x02,

			(byte) 0x88, (byte) 0x80 };
	
	/**
	 * The four zero bytes at offsets 9 to 12 are placeholders that sendWriteRequestDone overwrites
	 * with the database checksum.
	 */
	private static final byte[] commDatalinkWriteAccessDone = { 0x00, 0x01, 0x05, 0x00, 0x02,
		PC_RX_CMD_DATALINK, (byte) 0x81, 0x00, 0x04, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00};
	
	public NfcCommProtocol() {
		Status = 0;
	}

	public int getCommReadAccessRequestSize() {
		return commDatalinkReadAccessRequest.length;
	}

	/**
	 * Returns the shared static array itself; writing to it would change the template for every
	 * later request, which is why M053NfcDatabase copies it first.
	 */
	public byte[] getCommReadAccessRequest() {
		return commDatalinkReadAccessRequest;
	}

	public byte[] getCommWriteAccessRequest() {
		return commDatalinkWriteAccessRequest;
	}

	public byte[] getCommReadAccessFullRequest() {
		return commDatalinkReadAccessFullRequest;
	}

	public byte[] getCommWriteAccessFullRequest() {
		return commDatalinkWriteAccessFull;
	}

	public byte[] getCommReadAccessRequestDone() {
		return commDatalinkReadAccessDone;
	}

	public byte[] getCommWriteAccessRequestDone() {
		return commDatalinkWriteAccessDone;
	}

	public void sendPCCommPacket(byte[] CommPacket) {
		byte[] CommPacketSend = new byte[CommPacket.length + 2];
		System.arraycopy(CommPacket, 0, CommPacketSend, 0, CommPacket.length);
	}

	/**
	 * Covers header plus payload, size = 8 + commArray[2] + 2, XORing even-indexed bytes into one
	 * accumulator and odd-indexed bytes into the other. The odd one goes to the second-last byte,
	 * the even one to the last. Example: a 15-byte read request with length 5 gives size 15, XORs
	 * bytes 0 to 12 and writes bytes 13 and 14. Arrays of 10 bytes or fewer are left unchanged.
	 */
	public void calculatePCCommChecksum(byte[] commArray) {
		int Count;
		byte[] CommChecksum = { 0, 0 };
		int PacketSize = 0;
		
		if (commArray.length - PCCOMM_CHECKSUM_SIZE > PCCOMM_HEADER_SIZE) {
			// commArray[2] is read as a signed byte, so a value above 127 shrinks the size rather
			// than growing it.
			PacketSize = PCCOMM_HEADER_SIZE + (int) commArray[PACKET_LENGTH] + PCCOMM_CHECKSUM_SIZE; // commArray[2]
																							// =
																							// Packet
																							// Length
			if (PacketSize < PCCOMM_MAX_SIZE) {
				for (Count = 0; Count < (PacketSize - PCCOMM_CHECKSUM_SIZE); Count++) {
					CommChecksum[Count % 2] ^= commArray[Count];
				}

				// The checksum goes at the end of the array, not at PacketSize, so the two agree
				// only when the array length equals 8 + length + 2, as it does for each template
				// here.
				commArray[commArray.length - 2] = CommChecksum[0x01];
				commArray[commArray.length - 1] = CommChecksum[0x00];
			}
		}
	}
}
