/*
 * Holds a 48-bit hardware address as one long, converts it to and from text, and carries it across
 * Android Parcels. Parsing tries colon-separated, then dash-separated, then twelve bare hex
 * digits. Formatting writes uppercase with colons, lowercase with dashes, or uppercase bare, and
 * every form goes through one shared digit writer. Equality and hashing use only the long value,
 * and NULL is the zero address that the silent parser returns on bad input.
 */
package com.belretec.activity.comm;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacAddress implements Parcelable {

    private static final String LOG_TAG = MacAddress.class.getSimpleName();

    private static final String HEX_CHARS_STRING = "0123456789ABCDEFabcdef";

    private static final Pattern REGEX_PURE_NUMERIC = Pattern.compile("^[0-9a-fA-F]{12}$");
    private static final Pattern REGEX_COLON_FORMAT = Pattern.compile("^([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2})$");
    private static final Pattern REGEX_DASH_FORMAT = Pattern.compile("^([0-9a-fA-F]{2})-([0-9a-fA-F]{2})-([0-9a-fA-F]{2})-([0-9a-fA-F]{2})-([0-9a-fA-F]{2})-([0-9a-fA-F]{2})$");

    /**
     * This is address 0, so fromLong(0) and a parse of 00:00:00:00:00:00 are both equal to it.
     */
    public static final MacAddress NULL = new MacAddress(0);

    private static final char[] HEX_CHARS_UPPER = "0123456789ABCDEF".toCharArray();
    private static final char[] HEX_CHARS_LOWER = "0123456789abcdef".toCharArray();

    private final long _address;

    protected MacAddress(final long val) {
        _address = val;
    }

    /**
     * Throws ParseException for text that matches no format, and IllegalArgumentException for null
     * or empty input.
     */
    public static MacAddress fromString(final String arg) throws ParseException {
        return new MacAddress(parseMacString(arg));
    }

    /**
     * Null input returns null, while empty or malformed input returns NULL; only the
     * ParseException cases are logged.
     */
    public static MacAddress fromStringSilently(final String arg) {
        MacAddress address = null;
        try {
            address = arg == null ? null : new MacAddress(parseMacString(arg));
        } catch (final ParseException ex) {
            Log.e(LOG_TAG, "Bad mac address string: " + ex.getMessage() + " @ " + ex.getErrorOffset());

            // Fall through
            address = NULL;
        } catch (final IllegalArgumentException iae) {
            // Fall through
            address = NULL;
        }

        return address;
    }

    public static MacAddress fromLong(final long val) {
        return new MacAddress(val);
    }

    public String formatBle() {
        return rawFormatter(_address, HEX_CHARS_UPPER, ':');
    }

    public String formatWeb() {
        return rawFormatter(_address, HEX_CHARS_LOWER, '-');
    }

    public String formatBare() {
        return rawFormatter(_address, HEX_CHARS_UPPER, (char)0);
    }

    public long asLong() {
        return _address;
    }

    @Override
    public String toString() {
        return formatBle();
    }

    /**
     * Fills a 17-char buffer from the right, writing two digits per octet with the low nibble
     * first. With a separator all 17 slots fill and cOut ends at -1; with none, only 12 fill and
     * the text starts at index 5. Only the low 48 bits are read. Example: 0x0123456789AB puts B at
     * 16, A at 15 and ':' at 14, giving 01:23:45:67:89:AB.
     */
    private static String rawFormatter(long val, final char[] charSet, final char octetseperator) {
        char[] chars = new char[17];
        int cOut = chars.length - 1;
        for (int i = 0; i < 6; ++i) {
            chars[cOut--] = charSet[(int)(val & 0x0F)];
            val >>>= 4;
            chars[cOut--] = charSet[(int)(val & 0x0F)];
            val >>>= 4;
            // The i < 5 test leaves out a separator to the left of the top octet, and a zero char
            // means no separator at all.
            if (octetseperator != 0 && (i < 5)) {
                chars[cOut--] = octetseperator;
            }
        }
        return new String(chars, cOut + 1, chars.length - (cOut + 1));
    }

    private static long parseMacString(final String arg) throws ParseException {
        // This check runs before trimming, so a whitespace-only string gets past it and fails
        // later with ParseException.
        if (arg == null || arg.length() == 0) {
            throw new IllegalArgumentException("argument string is null or blank");
        }

        final String s = arg.trim();
        Matcher matcher = REGEX_COLON_FORMAT.matcher(s);
        if (!matcher.find()) {
            matcher = REGEX_DASH_FORMAT.matcher(s);
            if (!matcher.find()) {
                final boolean matched = REGEX_PURE_NUMERIC.matcher(s).find();
                if (!matched) {
                    throw new ParseException("Unrecognized format", s.length());
                }

                // Adds one nibble per digit, and 12 digits fill exactly 48 bits: 0123456789AB
                // gives 0x0123456789AB.
                long result = 0;
                for (int i = 0; i < s.length(); ++i) {
                    result <<= 4;
                    result += fromHexChar(s, i);
                }
                return result;
            }
        }

        // Reached when either separated pattern matched; matcher is then whichever one succeeded,
        // and its six groups each add one octet, most significant first.
        long result = 0;
        for (int i = 1; i <= matcher.groupCount(); ++i) {
            String byteStr = matcher.group(i);
            int byteVal = (fromHexChar(byteStr, 0) << 4) + fromHexChar(byteStr, 1);
            result <<= 8;
            result += byteVal & 0xff;
        }
        return result;
    }

    /**
     * Maps the character's index in HEX_CHARS_STRING to a nibble. Indexes 0-15 cover the digits
     * and uppercase letters; lowercase a-f sit at 16-21, so 'f' at 21 becomes 15. The error offset
     * counts within s.
     */
    private static int fromHexChar(final String s, final int index) throws ParseException {
        int result = HEX_CHARS_STRING.indexOf(s.charAt(index));
        if (result < 0) {
            throw new ParseException("Invalid character", index);
        }

        if (result > 15) {
            result -= 6;
        }

        return result;
    }

    @Override
    public boolean equals(final Object o) {
        return (o != null) && (o instanceof MacAddress) && (this._address == ((MacAddress)o)._address);
    }

    @Override
    public int hashCode() {
        // Keeps only the low 32 bits, so two addresses that differ only above bit 31 share a hash,
        // and equals still tells them apart.
        return (int)_address;
    }

    /**
     * Reads the single long that writeToParcel writes, so the two must stay in step.
     */
    protected MacAddress(Parcel in) {
        _address = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(_address);
    }

    public static final Creator<MacAddress> CREATOR = new Creator<MacAddress>() {
        @Override
        public MacAddress createFromParcel(Parcel in) {
            return new MacAddress(in);
        }

        @Override
        public MacAddress[] newArray(int size) {
            return new MacAddress[size];
        }
    };
}
