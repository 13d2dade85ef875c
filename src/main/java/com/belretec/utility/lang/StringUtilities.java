/*
 * String helpers for hex dumps, lenient number parsing, int list splitting and joining, and NUL
 * trimming. The hex methods share one lowercase digit table indexed by nibble value.
 */
package com.belretec.utility.lang;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class StringUtilities {

    private static final String LOG_TAG = StringUtilities.class.getSimpleName();

    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    private StringUtilities() {
    }

    /**
     * Hex of the UTF-8 bytes; a null input or an encoding failure both yield an empty string.
     */
    public static String toHex(String arg) {
        String s = "";

        try {
            s = toHex(arg, "UTF8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        return s;
    }

    public static String toHex(String input, String charsetName) throws UnsupportedEncodingException {
        return input == null ? "" : asHex(input.getBytes(charsetName));
    }

    /**
     * Masking before the shift stops negative bytes from sign-extending: 0xA3 gives 0xA0 >>> 4 =
     * 10, which is 'a', and 0x03 gives '3', so the output is a3. Null yields [null].
     */
    public static String asHex(byte[] buf) {
        String s = "[null]";

        if (buf != null) {
            char[] chars = new char[2 * buf.length];
            for (int i = 0; i < buf.length; ++i) {
                chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
                chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
            }

            s = new String(chars);
        }

        return s;
    }

    public static String asDebugHex(byte[] buf) {
        String s = "[null]";

        if (buf != null) {
            // Two digits per byte plus a space between neighbours: {0x01, 0xFF} needs 3*2-1 = 5
            // chars, giving 01 ff; max keeps an empty array at length 0 instead of -1.
            char[] chars = new char[Math.max(0, 3 * buf.length - 1)];
            for (int i = 0; i < buf.length; ++i) {
                if (i > 0) {
                    chars[3 * i - 1] = ' ';
                }

                chars[3 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
                chars[3 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
            }

            s = new String(chars);
        }

        return s;
    }

    @NonNull
    public static String trimTrailingNulls(@NonNull String arg) {
        if (arg == null) {
            throw new IllegalArgumentException("null string argument not supported.");
        }

        // Works on the bytes in the platform default charset, so ab followed by two NUL characters
        // becomes ab, and a string of only NULs becomes empty.
        byte[] bytes = arg.getBytes();
        int len = bytes.length;

        while (len > 0 && bytes[len - 1] == 0) {
            len--;
        }

        return new String(bytes, 0, len);
    }

    /**
     * Any parse failure, such as 12a or an overflowing value, leaves dflt as the result.
     */
    public static int quietlyParseInt(String arg, int dflt) {
        int i = dflt;

        if (arg != null) {
            try {
                i = Integer.parseInt(arg);
            } catch (Exception e) {
                // eat it
            }
        }

        return i;
    }

    public static double quietlyParseDouble(String arg, double dflt) {
        double x = dflt;

        if (arg != null) {
            try {
                x = Double.parseDouble(arg);
            } catch (Exception e) {
                //  eat it
            }
        }

        return x;
    }

    public static long quietlyParseLong(String arg, int dflt) {
        long x;

        try {
            x = arg == null ? dflt : Long.parseLong(arg);
        } catch (Exception e) {
            x = dflt;
        }

        return x;
    }

    /**
     * Every space becomes a line break; null stays null.
     */
    public static String toMultiLine(CharSequence text) {
        return text == null ? null : text.toString().replace(' ', '\n');
    }

    /**
     * A null string yields null, not an empty array; each piece that fails to parse takes
     * defaultValue, so 1,x,3 split on a comma with -1 gives {1, -1, 3}.
     */
    public static int[] quietlySplitInt(@Nullable String delimitedString, @NonNull String delimiter, int defaultValue){
        int[] result = null;

        if ( delimitedString != null ) {
            String[] values = TextUtils.split(delimitedString, delimiter);
            result = new int[values.length];

            for ( int i = 0; i < values.length; ++i){
                result[i] = quietlyParseInt(values[i], defaultValue);
            }
        }

        return result;
    }

    /**
     * Boxes the ints into a list so TextUtils.join can format them: {1, 2} joined with a comma
     * gives 1,2.
     */
    public static String join(String delimiter, int[] values){
        List<Integer> list = new ArrayList<>();
        for ( int v : values ){
            list.add(v);
        }

        return TextUtils.join(delimiter, list);
    }

    public static boolean isNullOrEmpty(@Nullable String string){
        return string == null || string.length() == 0;
    }

}
