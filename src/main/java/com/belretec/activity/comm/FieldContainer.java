/*
 * Defines fixed-layout byte records: each field has an element length, a repeat count and a
 * FieldType that decodes, validates and encodes its bytes. A FieldCompilation lays an ordered
 * array of named FieldDefs end to end and records each one's byte offset and the total record
 * length. The FieldType subclasses cover signed integers with an offset and an optional null
 * pattern, scaled decimals, bit-packed flags, padding, additive and CRC32 checksums, and nested
 * sub-records. The protected factory methods pair a type with its length. Every integer value is
 * stored little-endian and decoded sign-extended through unpackInteger and packInteger.
 */
package com.belretec.activity.comm;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.util.Log;

import com.belretec.utility.lang.StringUtilities;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Building blocks for describing, validating and encoding fixed-layout byte records.
 */
public class FieldContainer {

    /**
     * Describes the layout of one field: the byte length of a single element, how many elements
     * follow back to back, and the type that interprets each element.
     */
    public interface Field {
        int length();
        int repeatCount();
        FieldType type();
    }

    /**
     * Names a field layout; FieldCompilation uses FieldDef objects as HashMap keys, so their
     * equals and hashCode decide offset lookups.
     */
    public interface FieldDef {
        Field field();
        String name();
    }

    public static class FieldCompilation {
        private final FieldDef[] _fieldDefs;
        /**
         * Byte offset of each FieldDef within the record.
         */
        private final Map<FieldDef, Integer> _map;
        private final int _length;

        public FieldCompilation(FieldDef[] fieldDefs) {
            super();
            _fieldDefs = fieldDefs;
            _map = new HashMap<>();
            int pos = 0;
            // Offsets accumulate in array order; defs of 2 bytes x1, 1 byte x3 and 4 bytes x1
            // start at 0, 2 and 5, and the record length is 9.
            for (FieldDef fieldDef : _fieldDefs) {
                // If the same FieldDef appears twice, the map keeps the later offset, while the
                // total length still counts both.
                _map.put(fieldDef, pos);
                pos += fieldDef.field().length() * fieldDef.field().repeatCount();
            }
            _length = pos;
        }

        public boolean containsField(FieldDef fieldDef) {
            return _map.containsKey(fieldDef);
        }

        /**
         * Throws rather than returning null so a caller never unboxes a missing offset.
         */
        public int getFieldStart(FieldDef fieldDef) {
            if (!_map.containsKey(fieldDef)) {
                throw new IllegalArgumentException("FieldDef not in record");
            }
            return _map.get(fieldDef);
        }

        public int length() {
            return _length;
        }

        public List<FieldDef> getFieldDefs() {
            // Returns a fixed-size list view backed by the def array, in record order.
            return Arrays.asList(_fieldDefs);
        }
    }

    /**
     * Entry len-1 masks the low len bytes, so only field lengths 1 to 4 can be compared against a
     * null pattern.
     */
    private static final int[] BYTE_MASKS = {0xff,0xffff,0xffffff,0xffffffff};

    /**
     * Base type for interpreting a field's bytes; subclasses must decode an integer and check a
     * field in place within the whole record.
     */
    public abstract static class FieldType {
        public abstract Integer getIntegerValue(byte[] bytes);
        public abstract boolean validate(byte[] wholeRecord, int start, int len);

        /**
         * Only checksum types need to rewrite their bytes after the rest of the record is filled;
         * among the types here only SimpleChecksumField overrides this.
         */
        public void updateChecksums(byte[] wholeRecord, int start, int len) {
            // do nothing
        }

        /**
         * Types that do not override this cannot encode integer values.
         */
        public byte[] setIntegerValue(Integer value, int len) {
            throw new IllegalStateException("not implemented");

        }

        public String getStringValue(byte[] bytes) {
            return StringUtilities.asHex(bytes);
        }

        public Double getDoubleValue(byte[] bytes) {
            Integer intValue = getIntegerValue(bytes);
            return intValue == null ? null : intValue.doubleValue();
        }

        /**
         * intValue truncates toward zero, so 2.9 encodes as 2 and -2.9 as -2.
         */
        public byte[] setDoubleValue(Double value, int len) {
            return setIntegerValue(value == null ? null : value.intValue(), len);
        }

        /**
         * Compares only the low len bytes of both values, because a sign-extended read differs
         * from the null constant above them; with a null value of 0xff and len 1, a stored byte
         * 0xff unpacks as -1, and -1 & 0xff equals 0xff, so it reads as null.
         */
        protected boolean testNull(int value, int len, Integer nullValue) {
            return nullValue != null && (nullValue & BYTE_MASKS[len-1]) == (value & BYTE_MASKS[len-1]);
        }
    }

    /**
     * Stores a decimal as a raw integer times a scale factor; min and max bound the raw integer,
     * not the scaled value.
     */
    public static class ScaledIntegerField extends FieldType {
        private final int _min, _max;
        private final double _scaleFactor;
        private final int _decimalPlaces;
        private final Integer _nullValue;

        protected ScaledIntegerField(int min, int max, double scaleFactor, int decimalPlaces, Integer nullValue) {
            super();
            _min = min;
            _max = max;
            _scaleFactor = scaleFactor;
            _decimalPlaces = decimalPlaces;
            _nullValue = nullValue;
        }

        @Override
        public boolean validate(byte[] wholeRecord, int start, int len) {
            boolean result = true;
            int intValue = unpackInteger(wholeRecord, start, len);
            if (!testNull(intValue, len, _nullValue)) {
                double value = intValue;
                // The range check uses the raw stored integer, so a field with scale 0.1 and max
                // 1000 accepts readings up to 100.0.
                result = value >= _min && value <= _max;
            }
            return result;
        }

        @Override
        public Integer getIntegerValue(byte[] bytes) {
            int intValue = unpackInteger(bytes, 0, bytes.length);
            return testNull(intValue, bytes.length, _nullValue) ? null : intValue;
        }

        @Override
        public Double getDoubleValue(byte[] bytes) {
            Double result;
            Integer intValue = getIntegerValue(bytes);
            if (intValue == null) {
                result = null;
            } else if (_decimalPlaces == 0 && _scaleFactor == 1.0) {
                result = intValue.doubleValue();
            } else {
                // Rounds the product to the configured decimal places half-up; with scale 0.1 and
                // 1 place, a raw 123 gives 12.3.
                BigDecimal bd = new BigDecimal(_scaleFactor * intValue);
                bd = bd.setScale(_decimalPlaces, BigDecimal.ROUND_HALF_UP);
                result = bd.doubleValue();
            }
            return result;
        }

        @Override
        public byte[] setDoubleValue(Double value, int len) {
            byte[] bytes = new byte[len];
            if (value == null) {
                if (_nullValue == null) {
                    throw new IllegalArgumentException("Null value not supported by field type");
                } else {
                    // Each byte takes the low byte of the null value, so -1 fills the field with
                    // 0xff, matching what testNull detects.
                    Arrays.fill(bytes, _nullValue.byteValue());
                }
            } else if (_scaleFactor == 0) {
                Arrays.fill(bytes, (byte) 0);
            } else {
                // Converts back to raw units and clamps to the raw range; with scale 0.1, the
                // value 12.34 becomes round(123.4) = 123.
                int intValue = (int) Math.round(value / _scaleFactor);
                if (intValue > _max) {
                    intValue = _max;
                } else if (intValue < _min) {
                    intValue = _min;
                }
                packInteger(bytes, 0, bytes.length, intValue);
            }
            return bytes;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String getStringValue(byte[] bytes) {
            return String.format("%.3f", getDoubleValue(bytes));
        }
    }

    /**
     * Checksum field holding the two's-complement negation of the unsigned byte sum of everything
     * before the field.
     */
    public static class SimpleChecksumField extends FieldType {
        private static final String LOG_TAG = SimpleChecksumField.class.getSimpleName();

        @Override
        public boolean validate(byte[] wholeRecord, int start, int len) {
            // The computed checksum is only four bytes long.
            if (len > 4) {
                throw new IllegalArgumentException("Checksum length cannot be > 4, found: " + len);
            }
            // The sum covers bytes 0 up to start, so fields placed after the checksum are not
            // covered.
            byte[] cksum = computeChecksum(wholeRecord, start);
            for (int i = len - 1; i >= 0; i--) {
                if (wholeRecord[start+i] != cksum[i]) {
                    Log.e(LOG_TAG, "chsum error, found: " +
                            Arrays.toString(Arrays.copyOfRange(wholeRecord, start, start + len)) +
                                    " expected: " + Arrays.toString(cksum));
                    return false;
                }
            }
            return true;
        }

        @Override
        public void updateChecksums(byte[] wholeRecord, int start, int len) {
            // Must run after every byte before the checksum is final, or the stored value will not
            // match on validation.
            byte[] cksum = computeChecksum(wholeRecord, start);
            for (int i = len - 1; i >= 0; i--) {
                wholeRecord[start+i] = cksum[i];
            }
        }

        /**
         * The len argument is the number of leading bytes summed; for bytes 1, 2, 3 the sum 6
         * negates to 0xfffffffa, stored most significant byte first as ff ff ff fa.
         */
        private byte[] computeChecksum(byte[] buffer, int len) {
            int sum = 0;
            for (int i = 0; i < len; i++) {
                int v = buffer[i] & 0xff;
                sum += v;
            }
            sum = ~sum + 1;

            byte[] result = new byte[4];
            int mask = 0xff;
            for (int i = 3; i >= 0; i--) {
                result[i] = (byte)(sum & mask);
                sum = sum >>> 8;
            }
            return result;
        }

        @Override
        @Nullable
        public Integer getIntegerValue(byte[] bytes) {
            return unpackInteger(bytes, 0, bytes.length);
        }

        @Override
        @Nullable
        public String getStringValue(byte[] bytes) {
            return StringUtilities.asHex(bytes);
        }
    }

    public static class CRCChecksumField extends FieldType {
        @Override
        public boolean validate(byte[] wholeRecord, int start, int len) {
            // Computes CRC32 over every byte before the field.
            CRC32 crc32 = new CRC32();
            crc32.reset();
            crc32.update(wholeRecord, 0, start);
            long cksum = crc32.getValue();
            // Compares the CRC least significant byte first, stopping at the first mismatching
            // byte.
            for (int i = 0; i < len; i++) {
                byte b = (byte) (cksum & 0xff);
                if (wholeRecord[start+i] != b) {
                    return false;
                } else {
                    cksum = cksum >>> 8;
                }
            }

            return true;
        }

        @Override
        public Integer getIntegerValue(byte[] bytes) {
            return unpackInteger(bytes, 0, bytes.length);
        }

        @Override
        public String getStringValue(byte[] bytes) {
            return StringUtilities.asHex(bytes);
        }

    }

    /**
     * Filler bytes: any content is accepted and the integer value is always 0.
     */
    public static class PaddingField extends FieldType {
        @Override public boolean validate(byte[] wholeRecord, int start, int len) {
            return true;
        }

        @Override
        public Integer getIntegerValue(byte[] bytes) {
            return 0;
        }
    }

    /**
     * A field whose elements are themselves records laid out by a FieldCompilation, each validated
     * field by field.
     */
    public static class NestedRecord extends FieldType {
        private static final String LOG_TAG = NestedRecord.class.getSimpleName();
		final FieldCompilation _fieldCompilation;

        protected NestedRecord(FieldCompilation fieldCompilation) {
            _fieldCompilation = fieldCompilation;
        }

        public int length() {
            return _fieldCompilation.length();
        }

        public ByteFieldRecord getRecord() {
            return new ByteFieldRecord(_fieldCompilation);
        }

        @Override
        public boolean validate(byte[] wholeRecord, int start, int len) {
            ByteFieldRecord nestedRec = getRecord();
            int pos = start;
            int recLen = _fieldCompilation.length();
            // Checks only whole sub-records; with len 12 and a sub-record length of 4, records at
            // start, start+4 and start+8 are validated, and any trailing partial record is
            // ignored.
            while (pos <= start + len - recLen) {
                // One ByteFieldRecord is reused and pointed at each element in turn.
                nestedRec.setData(wholeRecord, pos, recLen);
                try {
                    nestedRec.validate();
                    pos += recLen;
                } catch (ValidationException e) {
                    Log.e(LOG_TAG, "validation error in at " + pos);
                    return false;
                }
            }
            return true;
        }

        @Override
        public Integer getIntegerValue(byte[] bytes) {
            return 0;
        }

        @Override
        public String getStringValue(byte[] bytes) {
            return StringUtilities.asHex(bytes);
        }
    }

    /**
     * The element length comes from the compiled sub-record, so the field spans that length times
     * repeatCount.
     */
    protected static Field aNestedRecord(FieldCompilation fieldCompilation,
                                         int repeatCount) {
        NestedRecord nr = new NestedRecord(fieldCompilation);
        return new FieldImp(nr.length(), repeatCount, nr);
    }

    /**
     * Signed integer stored as an offset from _basis; min and max bound the stored value, and an
     * optional pattern stands for null.
     */
    public static class IntegerField extends FieldType {
        private final int _min, _max, _basis;
        private final Integer _nullValue;

        protected IntegerField(int min, int max, int basis, Integer nullValue) {
            super();
            _min = min;
            _max = max;
            _basis = basis;
            _nullValue = nullValue;
        }

        @Override
        public boolean validate(byte[] wholeRecord, int start, int len) {
            int value = unpackInteger(wholeRecord, start, len);
            return testNull(value, len, _nullValue) || (value >= _min && value <= _max);
        }

        @Override
        public Integer getIntegerValue(byte[] bytes) {
            int value = unpackInteger(bytes, 0, bytes.length);
            // Adds the basis on read, so with basis 2000 a stored byte 0x17 (23) reads as 2023.
            return testNull(value, bytes.length, _nullValue) ? null : _basis + value;
        }

        @Override
        public byte[] setIntegerValue(Integer value, int len) {
            byte[] bytes = new byte[len];
            if (value == null) {
                if (_nullValue == null) {
                    throw new IllegalArgumentException("Null value not supported by field type");
                } else {
                    Arrays.fill(bytes, _nullValue.byteValue());
                }
            } else {
                // Subtracts the basis and clamps to the stored range before packing; with basis 0
                // and max 100, writing 150 stores 100.
                Integer integer = value - _basis;
                if (integer > _max) {
                    integer = _max;
                } else if (integer < _min) {
                    integer = _min;
                }
                packInteger(bytes, 0, bytes.length, integer);
            }
            return bytes;
        }

        @Override
        public String getStringValue(byte[] bytes) {
            Integer value = getIntegerValue(bytes);
            return value == null ? "[null]" : Integer.toString(value);
        }
    }

    protected static Field aTwoByteNullableIntegerField(int min, int max) {
        // Two bytes decode sign-extended, so the largest positive value is 32767 and 0xffff is
        // reserved as null.
        if (max >= 32768) {
            throw new IllegalArgumentException("Max must be less than " + 0xffff +
                    " for a nullable 2 byte field, found=" + max);
        }
        return new FieldImp(2, 1, new IntegerField(min, max, 0, 0xffff));
    }

    protected static Field aTwoByteNonnullIntegerField(int min, int max) {
        return new FieldImp(2, 1, new IntegerField(min, max, 0, null));
    }

    protected static Field aSimpleChecksum(int len) {
        return new FieldImp(len, 1, new SimpleChecksumField());
    }

    protected static Field aFourByteIntegerField(int min, int max) {
        // With four bytes the null mask covers every bit, so only -1 reads as null.
        return new FieldImp(4, 1, new IntegerField(min, max, 0, 0xffffffff));
    }

    protected static Field aScaledField(int len, int min, int max, double scaleFactor, int decimalPlaces) {
        // A null value of -1 makes all-0xff bytes mean null at any length from 1 to 4.
        return new FieldImp(len, 1, new ScaledIntegerField(min, max, scaleFactor, decimalPlaces, -1));
    }

    /**
     * Stores the year minus basis in one byte, with 0xff meaning no year.
     */
    protected static Field aSingleByteYearField(int basis) {
        return new FieldImp(1, 1, new IntegerField(0, 0xfe, basis, 0xff));
    }

    /**
     * Integer field read as a set of bit flags; it has no range check, and a null written value
     * becomes all zero bytes.
     */
    public static class BitEncodedField extends FieldType {
        private final Integer _nullValue = 0;
        @Override
        public boolean validate(byte[] wholeRecord, int start, int len) {
            return true;
        }

        @Override
        public Integer getIntegerValue(byte[] bytes) {
            return unpackInteger(bytes, 0, bytes.length);
        }

        @Override
        public byte[] setIntegerValue(Integer value, int len) {
            byte[] bytes = new byte[len];
            if (value == null) {
                Arrays.fill(bytes, _nullValue.byteValue());
            } else {
                packInteger(bytes, 0, bytes.length, value);
            }
            return bytes;
        }

        public int getSubField(byte[] bytes, int mask) {
            int bits;
            if (mask == 0) {
                bits = 0;
            } else {
                // Masks the value, then shifts right until the mask's lowest set bit reaches bit
                // 0; for value 0x25 and mask 0x30, 0x25 & 0x30 = 0x20 shifts to 2.
                bits = getIntegerValue(bytes) & mask;
                while ((mask & 1) == 0) {
                    mask = mask >> 1;
                    bits = bits >> 1;
                }
            }
            return bits;
        }

        public byte[] setSubField(byte[] currentBytes, int mask, int value) {
            if (mask != 0) {
                if (value != 0) {
                    // Shifts value left by the count of zero bits below the mask; for mask 0x30,
                    // value 3 becomes 0x30.
                    for (int temp = mask; (temp & 1) == 0; temp = temp >> 1) {
                        value = value << 1;
                    }
                }
                int curValue = getIntegerValue(currentBytes);
                // Keeps bits outside the mask and drops value bits outside it; current 0x05
                // becomes 0x35, returned as a new array of the same length.
                currentBytes = setIntegerValue((curValue & ~mask) | (value & mask),
                        currentBytes.length);
            }
            return currentBytes;
        }
    }

    protected static Field aBitEncodedByteField(int len) {
        // The field is packed into an int and null-masked through BYTE_MASKS, which covers at most
        // four bytes.
        if (len < 1 || len > 4) {
            throw new IllegalArgumentException("Invalid field length, must be between 1 and 4 inclusive");
        }
        return new FieldImp(len, 1, new BitEncodedField());
    }

    protected static Field aRepeatedIntegerField(int len, int repeatCount, int min, int max) {
        // Each element is null when all of its len bytes are 0xff, because testNull masks
        // 0xffffffff to the element length.
        return new FieldImp(len, repeatCount, new IntegerField(min, max, 0, 0xffffffff));
    }

    protected static Field aSingleByteIntegerField(int min, int max) {
        return new FieldImp(1, 1, new IntegerField(min, max, 0, 0xff));
    }

    protected static Field aCRCChecksum(int len) {
        return new FieldImp(len, 1, new CRCChecksumField());
    }

    protected static Field aPaddingField(int len) {
        return new FieldImp(len, 1, new PaddingField());
    }

    protected static class FieldImp implements Field {
        private final int _length;
        private final int _repeatCount;
        private final FieldType _type;

        protected FieldImp(int len, int repeatCount, FieldType type) {
            _length = len;
            _repeatCount = repeatCount;
            _type = type;
        }

        @Override
        public FieldType type() {
            return _type;
        }

        @Override
        public int length() {
            return _length;
        }

        @Override
        public int repeatCount() {
            return _repeatCount;
        }
    }

    /**
     * Reads little-endian, then sign-extends from the top bit of the last byte; bytes 34 12 give
     * 0x1234, while fe ff give 0xfffe, extended to -2.
     */
    protected static int unpackInteger(byte[] buffer, int start, int length)  {
        int result = 0;
        int val;
        for (int i = 0; i < length; i++) {
            val = buffer[start+i] & 0xff;
            result = result | (val << i * 8);
        }
        if ((buffer[start + length - 1] & 0x80) != 0) {
            for (int i = length; i < 4; i++) {
                result = result | (0xff << i * 8);
            }
        }
        return result;
    }

    /**
     * Writes the low length bytes of value least significant first, dropping higher bits.
     */
    protected static void packInteger(byte[] buffer, int start, int length, int value) {
        int mask = 0xff;
        for (int i = 0; i < length; i++) {
            buffer[start+i] = (byte) ((value >> (i * 8)) & mask);
        }
    }
}
