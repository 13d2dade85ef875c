/*
 * Describes a 1024-byte diagnostic block as a fixed sequence of byte fields, then reads the reset
 * counters and the board serial number out of it. The FileField compilation fixes the layout, and
 * the constructor hands it to the base class with the diagnostic category. Each getter then reads
 * its value by field from the data held by the base class.
 */
package com.belretec.activity.comm.m372.files;

import com.belretec.activity.comm.BaseWatchSynchronizationFile;
import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.utility.lang.StringUtilities;

public class M328SysBlockFile extends BaseWatchSynchronizationFile {
	private static final String LOG_TAG = M328SysBlockFile.class.getSimpleName();
	private static final boolean TEST_MODE = false;
	private static final int FILE_LENGTH = 1024;
	private static int s_TestResetCounter = 0;
	
	public enum FileField implements FieldContainer.FieldDef {
		CHECKSUM(aSimpleChecksum(4)),
		BOOT_LOADER_STATE(aPaddingField(4)),
		MODEL_NUMBER(aPaddingField(8)),
		REVISION(aTwoByteNonnullIntegerField(0, 65535)),
		BOARD_SERIAL_NUMBER(aPaddingField(8)),
		BOOT_LOADER_REVISION(aPaddingField(4)),
		SYSTEM_HEALTH_REVISION(aTwoByteNonnullIntegerField(0, 65535)),
		WATCH_DOG_RESETS(aTwoByteNonnullIntegerField(0, 65535)),
		POWER_ON_RESETS(aTwoByteNonnullIntegerField(0, 65535)),
		LOW_POWER_RESETS(aTwoByteNonnullIntegerField(0, 65535)),
		SYSTEM_RESETS(aTwoByteNonnullIntegerField(0, 65535)),
		/**
		 * The fields above take 40 bytes (4+4+8+2+8+4+2+4×2), so this padding brings the total to
		 * FILE_LENGTH of 1024; resizing any earlier field means changing the 40 as well.
		 */
		REST_OF_FILE(aPaddingField(FILE_LENGTH - 40));
		
		/** Compilation of all file fields. */
		public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

		/** Field instance for this field. */
		private final FieldContainer.Field _field;

		// Private constructor for enum
		private FileField(FieldContainer.Field field) {
			_field = field;
		}

		@Override
		public FieldContainer.Field field() {
			return _field;
		}
	};

	public M328SysBlockFile() {
		super(FileField.COMPILATION, PCCFileCategory.DIAGNOSTIC);
	}

	public int getWatchdogResets() {
		return readIntegerField(FileField.WATCH_DOG_RESETS, 0);
	}

	public int getPowerOnResets() {
		return readIntegerField(FileField.POWER_ON_RESETS, 0);
	}

	public int getLowPowerResets() {
		return readIntegerField(FileField.LOW_POWER_RESETS, 0);
	}

	public int getSystemResets() {
		return readIntegerField(FileField.SYSTEM_RESETS, 0);
	}

	public String getBoardSerialNumber() {
		// The serial number is a padding field, not an integer, so its eight raw bytes are pulled
		// out and returned as one hex string.
		byte[] sn = extractField(FileField.BOARD_SERIAL_NUMBER, 0);
		return StringUtilities.asHex(sn);
	}
}
