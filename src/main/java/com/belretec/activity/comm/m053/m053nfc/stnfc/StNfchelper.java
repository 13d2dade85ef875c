package com.belretec.activity.comm.m053.m053nfc.stnfc;

/**
 * Byte helpers shared by the ST tag handlers.
 */
public class StNfchelper {

	/**
	 * Two hex digits per byte, either case: "A1b2" gives A1 B2. An odd last digit is dropped and a
	 * non-hex digit counts as 0.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length() / 2;
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			int hi = Character.digit(s.charAt(i * 2), 16);
			int lo = Character.digit(s.charAt(i * 2 + 1), 16);
			data[i] = (byte) (((hi < 0 ? 0 : hi) << 4) + (lo < 0 ? 0 : lo));
		}
		return data;
	}

	/**
	 * Big-endian 16-bit value at the index: bytes 01 F6 give 502.
	 */
	static int toUnsignedShort(byte[] buffer, int index) {
		return ((buffer[index] & 0xFF) << 8) | (buffer[index + 1] & 0xFF);
	}
}
