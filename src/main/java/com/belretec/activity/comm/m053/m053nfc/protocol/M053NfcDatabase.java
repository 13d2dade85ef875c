/*
 * Builds the request packets sent to the watch over NFC to read or write its database sectors, and
 * computes the four-byte checksum of a database block. Each request method copies a template from
 * NfcCommProtocol and, for a partial request, patches bytes from offset 9 with a per-sector table.
 * It records the chosen sector in a static array shared by all instances, then has
 * calculatePCCommChecksum fill the packet's last two bytes. sendWriteRequestDone places a
 * four-byte database checksum, as produced by calculateDBChecksum or setChecksumToByteArray, at
 * the same offset.
 */
package com.belretec.activity.comm.m053.m053nfc.protocol;

public class M053NfcDatabase extends NfcCommProtocol
{
	/**
	 * READ and WRITE are indices into accessedSector, not sector codes; getAccessedSector expects
	 * one of them.
	 */
	public static final byte  WRITE = 1;
	public static final byte READ = 0;
	/**
	 * Sector codes accepted by SendReadRequest and SendWriteRequest; ALL_SECTORS selects the full
	 * templates instead of a patched partial request.
	 */
	public static final byte WATCH_SETTINGS_SECTOR = 0;
	public static final byte CHRONO_SECTOR = 2;
	public static final byte ACTIVITY_SECTOR = 3;
	public static final byte INTERVAL_SECTOR = 4;
	public static final byte APPOINTMENT_SECTOR = 1;
	
	public static final byte ALL_SECTORS = 5;
	public static final byte MAX_SECTOR = 6;
	
	// M053<->Application definitions
	public static final int WATCH_SETTINGS_ADDR 		= 0x0080;
	public static final int WATCH_SETTINGS_SIZE 		= 0x0035;
	public static final int APPOINTMENT_ADDR			= 0x0100;
	public static final int APPOINTMENT_SIZE 			= 0x012D;
	public static final int CHRONOWORKOUTS_ADDR 		= 0x0280;
	public static final int CHRONOWORKOUTS_SIZE 		= 0x0274;
	public static final int ACTIVITY_ADDR 				= 0x0500;
	public static final int ACTIVITY_SIZE 				= 0x0061;
	public static final int INTERVALWORKOUTS_ADDR 		= 0x0580;
	public static final int INTERVALWORKOUTS_SIZE 		= 0x005C;
	public static final byte DB_CHECKSUM_SIZE = 0x04; // Size in bytes of a checksum at the end of the database block
	
	// DataLink Header
	static final int RESERVED_INDEX = 20;
	static final int RESERVED_SIZE = 8;
	static final int NORMAL_SIZE = 0x04;
	
	// DataLink Headers* -- descriptor block defenitions
	static final int DESCRIPTOR_START_INDEX = 0;
	static final int DB_START_ADDR_INDEX = 12;
	static final int DB_SIZE_INDEX = 16;
	// WATCH ID
	static final int WATCH_ID_INDEX = 0;
	static final int WATCH_ID_SIZE = 8;
	// MEMORY SIZE
	static final int MEMORY_SIZE_INDEX = 8;
	// Communications* -- descriptor block defenitions
	static final int COMM_RX_START_ADDR_INDEX = 28;
	static final int COMM_RX_SIZE_INDEX = 32;
	static final int COMM_TX_START_ADDR_INDEX = 36;
	static final int COMM_TX_SIZE_INDEX = 40;
	static final int COMM_STAT_START_ADDR_INDEX = 44;
	static final int COMM_STAT_SIZE_INDEX = 48;
		
	/**
	 * Offset where the four-byte sector table is copied in a partial request, and where the
	 * database checksum goes in the write-done packet.
	 */
	private static final byte 	SECTOR_START			= 9;
	/**
	 * Each table overwrites bytes 9 to 12 of the copied request template and is passed to the
	 * watch as it stands.
	 */
	private static final byte[] WatchSettingsSector 	= { 0, 1, 0, 2 };	
	private static final byte[] AppointmentSector 		= { 0, 2, 0, 5 };
	private static final byte[] ChronoSector 			= { 0, 5, 0, 10 };
	private static final byte[] ActivitySector 			= { 0, 10, 0, 12 };
	private static final byte[] IntervalSector        = { 0, 12, 0, 13 };
	
	/**
	 * Static, so one record is shared by every instance: index READ holds the sector of the last
	 * read request, index WRITE that of the last write request.
	 */
	private static byte[] accessedSector = { 0, 0 };
	
	/**
	 * Builds a new packet from a copy of the template, so the shared template is left unmodified
	 * here. A code matched by no branch, say 6, keeps the template's own bytes at offset 9 and
	 * leaves accessedSector[READ] at ALL_SECTORS.
	 */
	public byte[] SendReadRequest(byte DatalinkSector)
	{
		byte[] M053NfcCommPacket;
		// Preset so that the full request, and any code matched by no branch below, is recorded as
		// ALL_SECTORS.
		accessedSector[READ] = ALL_SECTORS;
		if (ALL_SECTORS != DatalinkSector)
		{
			M053NfcCommPacket = new byte[super.getCommReadAccessRequest().length];
			System.arraycopy(super.getCommReadAccessRequest(), 0, M053NfcCommPacket, 0, super.getCommReadAccessRequest().length);
			if (DatalinkSector == M053NfcDatabase.WATCH_SETTINGS_SECTOR)
			{
				accessedSector[READ] = M053NfcDatabase.WATCH_SETTINGS_SECTOR;
				System.arraycopy(WatchSettingsSector, 0, M053NfcCommPacket, SECTOR_START, WatchSettingsSector.length);
			}
			else if (DatalinkSector == M053NfcDatabase.APPOINTMENT_SECTOR)
			{
				accessedSector[READ] = M053NfcDatabase.APPOINTMENT_SECTOR;
				System.arraycopy(AppointmentSector, 0, M053NfcCommPacket, SECTOR_START, AppointmentSector.length);
			}
			else if (DatalinkSector == M053NfcDatabase.CHRONO_SECTOR)
			{
				accessedSector[READ] = M053NfcDatabase.CHRONO_SECTOR;
				System.arraycopy(ChronoSector, 0, M053NfcCommPacket, SECTOR_START, ChronoSector.length);
			}
			else if (DatalinkSector == M053NfcDatabase.ACTIVITY_SECTOR)
			{
				accessedSector[READ] = M053NfcDatabase.ACTIVITY_SECTOR;
				System.arraycopy(ActivitySector, 0, M053NfcCommPacket, SECTOR_START, ActivitySector.length);
			}
			else if (DatalinkSector == M053NfcDatabase.INTERVAL_SECTOR)
			{
				accessedSector[READ] = M053NfcDatabase.INTERVAL_SECTOR;
				System.arraycopy(IntervalSector, 0, M053NfcCommPacket, SECTOR_START, IntervalSector.length);
			}
		}
		else
		{
			M053NfcCommPacket = new byte[super.getCommReadAccessFullRequest().length];
			System.arraycopy(super.getCommReadAccessFullRequest(), 0, M053NfcCommPacket, 0, super.getCommReadAccessFullRequest().length);
		}
		// Must run after the sector bytes are patched, since the checksum covers them; it
		// overwrites the last two bytes of the packet.
		calculatePCCommChecksum(M053NfcCommPacket);
		return (M053NfcCommPacket);
	}
	
	/**
	 * Only the watch settings and appointment sectors are patched here; for chrono, activity or
	 * interval the write template keeps its own bytes at offset 9 and accessedSector[WRITE] stays
	 * ALL_SECTORS.
	 */
	public byte[] SendWriteRequest(byte DatalinkSector)
	{
		byte[] M053NfcCommPacket;
		accessedSector[WRITE] = ALL_SECTORS;
		
		if (ALL_SECTORS != DatalinkSector)
		{
			M053NfcCommPacket = new byte[super.getCommWriteAccessRequest().length];
			System.arraycopy(super.getCommWriteAccessRequest(), 0, M053NfcCommPacket, 0, super.getCommWriteAccessRequest().length);
			if (DatalinkSector == M053NfcDatabase.WATCH_SETTINGS_SECTOR)
			{
				accessedSector[WRITE] = M053NfcDatabase.WATCH_SETTINGS_SECTOR;
				System.arraycopy(WatchSettingsSector, 0, M053NfcCommPacket, SECTOR_START, WatchSettingsSector.length);
			}
			else if (DatalinkSector == M053NfcDatabase.APPOINTMENT_SECTOR)
			{
				accessedSector[WRITE] = M053NfcDatabase.APPOINTMENT_SECTOR;
				System.arraycopy(AppointmentSector, 0, M053NfcCommPacket, SECTOR_START, AppointmentSector.length);
			}
		}
		else
		{
			M053NfcCommPacket = new byte[super.getCommWriteAccessFullRequest().length];
			System.arraycopy(super.getCommWriteAccessFullRequest(), 0, M053NfcCommPacket, 0, super.getCommWriteAccessFullRequest().length);
		}
		calculatePCCommChecksum(M053NfcCommPacket);
		return (M053NfcCommPacket);
	}

	/**
	 * dbChecksum must hold at least four bytes, most significant first; they replace the zero
	 * placeholders at offsets 9 to 12 before the packet checksum is computed over them.
	 */
	public byte[] sendWriteRequestDone(byte[] dbChecksum)
	{
		byte[] M053NfcCommPacket;
		// Sized from the write-access template, which has the same 15 bytes as the write-done
		// template copied into it.
		M053NfcCommPacket = new byte[super.getCommWriteAccessRequest().length];
		System.arraycopy(super.getCommWriteAccessRequestDone(), 0, M053NfcCommPacket, 0, super.getCommWriteAccessRequestDone().length);
		System.arraycopy(dbChecksum, 0, M053NfcCommPacket, SECTOR_START, DB_CHECKSUM_SIZE);
		calculatePCCommChecksum(M053NfcCommPacket);
		return (M053NfcCommPacket);
	}

	/**
	 * Sums every byte but the last four, negates the total and stores it big-endian in the last
	 * four bytes, so the summed bytes plus the returned int come to zero modulo 2^32. The array
	 * must hold at least four bytes. Example: {1, 2, 0, 0, 0, 0} sums to 3, giving -3, stored as
	 * FF FF FF FD and returned.
	 */
	public int calculateDBChecksum(byte[] commArray) {
		int CommChecksum = 0;
		int loopsize = commArray.length - DB_CHECKSUM_SIZE;

		for (int Count = 0; Count < loopsize; Count++) {
			// Masking with 0xFF keeps negative Java bytes, such as 0x88 read as -120, from
			// lowering the sum.
			CommChecksum += commArray[Count] & 0x00FF;
		}

		CommChecksum = -CommChecksum;
		CommChecksum -= 1;
		CommChecksum = CommChecksum + 1;
		commArray[loopsize + 0] = (byte) ((CommChecksum >> 24) & 0x000000FF);
		commArray[loopsize + 1] = (byte) ((CommChecksum >> 16) & 0x000000FF);
		commArray[loopsize + 2] = (byte) ((CommChecksum >> 8) & 0x000000FF);
		commArray[loopsize + 3] = (byte) ((CommChecksum >> 0) & 0x000000FF);

		return CommChecksum;
	}

	/**
	 * Splits value into four bytes, most significant first, the same order calculateDBChecksum
	 * writes, so a stored checksum can be turned back into bytes for sendWriteRequestDone.
	 */
	public byte[] setChecksumToByteArray(int value) {
		byte[] dbchecksum = new byte[DB_CHECKSUM_SIZE];
		dbchecksum[0] = ((byte) ((value >> 24) & 0x000000FF));
		dbchecksum[1] = ((byte) ((value >> 16) & 0x000000FF));
		dbchecksum[2] = ((byte) ((value >> 8) & 0x000000FF));
		dbchecksum[3] = ((byte) ((value >> 0) & 0x000000FF));
		return dbchecksum;
	}

	/**
	 * access must be READ or WRITE; any other index falls outside the two-element array and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte getAccessedSector(byte access) {
		return accessedSector[access];
	}
}
