/*
 * Byte-order and checksum helpers for data exchanged with the watch, plus two small platform
 * helpers. The converters read and write big-endian arrays through ByteBuffer or shifts, and the
 * swap methods reverse byte order so little-endian values from the watch can be read with them.
 * Two checksum routines work on raw buffers: a nibble-table CRC over whole 32-bit little-endian
 * words, and a negated byte sum.
 */
package com.belretec.activity.comm.m053.files.legacy;

import android.os.Build;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.zip.Checksum;

public class Util
{

	/**
	 * ByteBuffer reads big-endian by default, so the first four bytes {0x11,0x22,0x33,0x44} give
	 * 0x11223344. An array shorter than four bytes throws BufferUnderflowException.
	 */
	public static int byteArrayToInt(byte[] b)
	{

		return ByteBuffer.wrap(b).getInt();
	}

	public static int byteArrayToInt(byte[] array, int offset)
	{
		byte[] temp = new byte[4];

		// When fewer than four bytes remain after offset, nothing is copied and the zero-filled
		// buffer makes the result 0 rather than an exception.
		if ((offset + 4) <= array.length)
			System.arraycopy(array, offset, temp, 0, 4);
		
		return byteArrayToInt(temp);
	}

	public static char byteArrayToChar(byte[] b)
	{
		return ByteBuffer.wrap(b).getChar();
	}

	public static char byteArrayToChar(byte[] array, int offset)
	{
		byte[] temp = new byte[2];

		if ((offset + 2) <= array.length)
			System.arraycopy(array, offset, temp, 0, 2);
		
		return byteArrayToChar(temp);
	}

	/**
	 * The high byte goes first (big-endian), matching byteArrayToChar, so the two methods are
	 * inverses.
	 */
	public static byte[] charToByteArray(char i)
	{
		byte[] result = new byte[2];

		result[0] = (byte) (i >> 8);
		result[1] = (byte) (i);

		return result;
	}

	public static byte[] intToByteArray(int i)
	{
		byte[] result = new byte[4];

		result[0] = (byte) (i >> 24);
		result[1] = (byte) (i >> 16);
		result[2] = (byte) (i >> 8);
		result[3] = (byte) (i);

		return result;
	}

	public static long byteArrayToLong(byte[] b)
	{

		return ByteBuffer.wrap(b).getLong();
	}

	/**
	 * Reverses all four bytes, for example 0x11223344 becomes 0x44332211. Masking each byte with
	 * 0xff stops sign extension from the arithmetic shift.
	 */
	public static int swapInt(int v)
	{
		int b1 = (v >> 0) & 0xff;
		int b2 = (v >> 8) & 0xff;
		int b3 = (v >> 16) & 0xff;
		int b4 = (v >> 24) & 0xff;

		return (b1 << 24) | (b2 << 16) | (b3 << 8) | (b4 << 0);
	}

	public static short swapShort(short inSwap)
	{
		return (short) (((inSwap & 0xFF) << 8) | ((inSwap >> 8) & 0xFF));
	}

	public static char swapChar(char inSwap)
	{
		return (char) (((inSwap & 0xFF) << 8) | ((inSwap >> 8) & 0xFF));
	}

	/**
	 * Swaps the raw IEEE bit pattern rather than the numeric value, so a float read in the wrong
	 * byte order can be repaired.
	 */
	public static float swapFloat(float v)
	{
		int intValue = Float.floatToIntBits(v);

		int swapped = swapInt(intValue);

		return Float.intBitsToFloat(swapped);
	}

	public static String byteArrayToString(byte[] bytes)
	{
		String str = "";
		try
		{
			str = new String(bytes, "UTF-8");
		}
		catch (UnsupportedEncodingException unsupportedEncodingException)
		{
		}
		return str;
	}

	public static void setVisibility(View v, int inVisibility)
	{
		if (v != null) v.setVisibility(inVisibility);
	}

	/**
	 * A table-driven CRC that shifts right and consumes each byte low bits first. The field crc
	 * holds the complement of the working register, so the first update starts from 0 and each
	 * update complements it again on the way out.
	 */
	private static class TimexCRC32 implements Checksum
	{
		private final static int INITIAL_CRC = 0xffffffff;
		private static int[] crc_table = make_crc_table();

		private static int[] make_crc_table()
		{
			int[] crc_table = new int[256];
			for (int n = 0; n < 256; n++)
			{
				int c = n;
				int k = 8;
				while (--k >= 0)
				{
					if ((c & 1) != 0)
						c = 0x04c11db7 ^ (c >>> 1);
					else
						c = c >>> 1;
				}
				crc_table[n] = c;
			}
			return crc_table;
		}

		private int crc = INITIAL_CRC;

		public long getValue()
		{
			// Masking with 0xffffffffL returns the 32-bit register as a non-negative long.
			return crc & 0xffffffffL;
		}

		public void reset()
		{
			crc = INITIAL_CRC;
		}

		public void update(int bval)
		{
			int c = ~crc;
			c = crc_table[(c ^ bval) & 0xff] ^ (c >>> 8);
			crc = ~c;
		}

		public void update(byte[] buf, int off, int len)
		{
			int c = ~crc;
			while (--len >= 0)
				c = crc_table[(c ^ buf[off++]) & 0xff] ^ (c >>> 8);
			crc = ~c;
		}

		public void update(byte[] buf)
		{
			update(buf, 0, buf.length);
		}
	}

	public static long calculateTimexCRC32(byte[] inBytes, int inLen)
	{
		final int ref_table[] =
		{ 0x00000000, 0x04C11DB7, 0x09823B6E, 0x0D4326D9, 0x130476DC, 0x17C56B6B, 0x1A864DB2, 0x1E475005, 0x2608EDB8, 0x22C9F00F, 0x2F8AD6D6,
				0x2B4BCB61, 0x350C9B64, 0x31CD86D3, 0x3C8EA00A, 0x384FBDBD };

		// First 32 bits of CRC register (32-bit hex value 0xFFFFFFFF) are inverted (Ones Complement).
		long crc32 = 0xFFFFFFFF;

		// For each four bytes of data:
		int len = inLen / 4;
		int i = 0; // index into array
		byte[] unsignedint = new byte[4];

		// Only inLen / 4 whole words are processed, so trailing bytes beyond a multiple of four do
		// not affect the result.
		while (len-- != 0)
		{
			System.arraycopy(inBytes, i, unsignedint, 0, 4);
			i += 4;
	
			Integer swap = Util.swapInt(Util.byteArrayToInt(unsignedint));
			// Bitwise 32-bit XOR of data and CRC value results in a temporary value.
			int temp = (int) (swap ^ crc32);

			// The table contains 16 elements (0-F in hex).
			// Bitwise right shift of the temporary value by 28 bits results in a table index (0-F).

			int idx = (temp >> 28) & 0xF;

			// Bitwise left shift of the temporary value by 4 bits.
			int a = temp << 4;

			// The table element corresponding to the index calculated above is XORed with the result of this shift.
			a = a ^ ref_table[idx];
			// Each of the eight steps consumes the top 4 bits: the nibble picks a table entry and
			// the value is shifted left by 4 and XORed with it. Eight steps cover all 32 bits of
			// the word.
			idx = (a >> 28) & 0xF;
			int b = a << 4;
			b = b ^ ref_table[idx];
			idx = (b >> 28) & 0xF;

			int c = (b) << 4;
			c = c ^ ref_table[idx];
			idx = (c >> 28) & 0xF;

			int d = (c) << 4;
			d = d ^ ref_table[idx];
			idx = (d >> 28) & 0xF;

			int e = (d) << 4;
			e = e ^ ref_table[idx];
			idx = (e >> 28) & 0xF;

			int f = (e) << 4;
			f = f ^ ref_table[idx];
			idx = (f >> 28) & 0xF;

			int g = (f) << 4;
			g = g ^ ref_table[idx];
			idx = (g >> 28) & 0xF;

			int h = (g) << 4;
			crc32 = h ^ ref_table[idx];
		}
		
		// The register is swapped back to the watch's byte order. Parsing its hex form as a long
		// yields a non-negative value in 0..0xFFFFFFFF instead of a negative int.
		String tmp = Integer.toHexString(Util.swapInt((int)crc32));

		return Long.parseLong(tmp, 16);
	}

	/**
	 * Sums the bytes as unsigned values and returns the negated sum, so sum plus checksum is 0
	 * modulo 2^32. For example, bytes 0x01 and 0xFF sum to 256 and give -256.
	 */
	public static int calculateTimexM053Checksum(byte[] inBytes, int inLength)
	{
		int checksum = 0; // accrued sum
		char temp;

		for (int count = 0; count < inLength; count++)
		{
			temp = (char) (inBytes[count] & 0xFF);
			checksum += temp;
		}

		// two's complement of the sum
		return ~(checksum) + 1;
	}
	
    /**
     * Returns the device model name
     * 
     * @return String representing model
     */
    public static String getModelName()
    {
        return Build.MODEL;
    }

}
