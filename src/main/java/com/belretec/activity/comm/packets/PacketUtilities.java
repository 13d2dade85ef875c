/*
 * Static helpers for packet bytes: a negated-sum checksum, big-endian conversions between byte
 * arrays and primitives, byte-order swaps, and UTF-8 string decoding. The ByteBuffer readers use
 * ByteBuffer's default big-endian order and start reading at the first byte of the array.
 */
package com.belretec.activity.comm.packets;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Some utility functions for use with packets
 */
public class PacketUtilities {
    private PacketUtilities() {

    }

    /**
     * Calculates the checksum for the M053 requests.
     *
     * @param inBytes  array of input bytes
     * @param inLength number of the input bytes to use, starting at index 0
     * @return value of the checksum
     */
    public static int calculateTimexM053Checksum(byte[] inBytes, int inLength) {
        char temp;
        int checksum = 0;
        for (int count = 0; count < inLength; count++) {
            // Masking with 0xFF adds each byte as an unsigned value from 0 to 255. The
            // two's-complement negation then makes the sum plus the checksum come to zero; for
            // example, bytes 0x01 and 0xFF sum to 256 and yield -256.
            temp = (char) ((int) inBytes[count] & 0x000000FF);
            checksum += temp;
        }
        checksum = ~checksum + 1;

        return checksum;
    }

    public static int byteArrayToInt(byte[] b) {
        return ByteBuffer.wrap(b).getInt();
    }

    /**
     * If fewer than four bytes follow start, the zeroed buffer is decoded and 0 is returned
     * instead of reading past the array; byteArrayToChar with a start index does the same with two
     * bytes.
     */
    public static int byteArrayToInt(byte[] array, int start) {
        final byte[] temp = new byte[4];
        if ((start + 4) <= array.length) {
            System.arraycopy(array, start, temp, 0, 4);
        }
        return PacketUtilities.byteArrayToInt(temp);
    }

    public static char byteArrayToChar(byte[] b) {
        return ByteBuffer.wrap(b).getChar();
    }

    public static short byteArrayToShort(byte[] b) {
        return ByteBuffer.wrap(b).getShort();
    }

    public static float byteArrayToFloat(byte[] data) {
        return ByteBuffer.wrap(data).getFloat();
    }

    public static char byteArrayToChar(byte[] array, int start) {
        final byte[] temp = new byte[2];
        if ((start + 2) <= array.length) {
            System.arraycopy(array, start, temp, 0, 2);
        }
        return PacketUtilities.byteArrayToChar(temp);
    }

    public static byte[] charToByteArray(char i) {
        final byte[] result = new byte[2];

        result[0] = (byte) (i >> 8);
        result[1] = (byte) (i);

        return result;
    }

    /**
     * Writes the most significant byte first, matching the big-endian byteArrayToInt; for example,
     * 0x01020304 becomes 01 02 03 04.
     */
    public static byte[] intToByteArray(int i) {
        final byte[] result = new byte[4];

        result[0] = (byte) (i >> 24);
        result[1] = (byte) (i >> 16);
        result[2] = (byte) (i >> 8);
        result[3] = (byte) (i);

        return result;
    }

    public static long byteArrayToLong(byte[] b) {
        return ByteBuffer.wrap(b).getLong();
    }


    /**
     * Reverses the byte order, so 0x11223344 becomes 0x44332211; the masks drop the sign bits that
     * the right shifts copy in.
     */
    public static int swapInt(int value) {
        int b1 = (value >> 0) & 0xff;
        int b2 = (value >> 8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;

        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }

    public static short swapShort(short inSwap) {
        return (short) (((inSwap & 0xff) << 8) | ((inSwap >> 8) & 0xff));
    }

    public static char swapChar(char inSwap) {
        return (char) (((inSwap & 0xff) << 8) | ((inSwap >> 8) & 0xff));
    }


    /**
     * Swaps the raw IEEE bits rather than the numeric value, so a float decoded with the other
     * byte order can be corrected.
     */
    public static float swapFloat(float value) {
        int intValue = Float.floatToIntBits(value);
        intValue = swapInt(intValue);
        return Float.intBitsToFloat(intValue);
    }

    /**
     * Returns an empty string only if UTF-8 is reported as unsupported; otherwise every byte,
     * including any zero padding, becomes part of the string.
     */
    public static String byteArrayToString(byte[] bytes) {
        String str = "";
        try {
            str = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        return str;
    }


}
