/*
 * Stores one fixed-size binary record whose layout comes from a field compilation, and reads and
 * writes typed values at field offsets. Each typed accessor first checks that the field belongs to
 * the layout and has the expected type. It then copies the field's bytes out through extractField
 * for the type to decode, or has the type encode a value and copies it back through updateField.
 * Repeated fields are addressed by a record index, and fields holding nested records are copied
 * into a separate record object. Validation checks that a full record was loaded and that each
 * field's bytes pass its type's check.
 */
package com.belretec.activity.comm;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Arrays;

public class ByteFieldRecord extends FieldContainer implements DataRecord {
    private static final String LOG_TAG = ByteFieldRecord.class.getSimpleName();

    private final FieldCompilation _fieldCompilation;
    /**
     * Sized once from the compilation length and never replaced; setData copies into this array
     * rather than swapping in a new one.
     */
    private final byte[] _dataBytes;
    /**
     * Count of bytes actually loaded by the last setData; validate requires it to reach the full
     * record length.
     */
    private int _actualLength;

    protected ByteFieldRecord(FieldCompilation fieldCompilation) {
        _fieldCompilation = fieldCompilation;
        _dataBytes = new byte[_fieldCompilation.length()];
        _actualLength = 0;
    }

    @Override
    public int getExpectedLength() {
        return _fieldCompilation.length();
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Copies at most the record length: with a 20-byte layout, 30 input bytes copy 20, and 12
     * input bytes copy 12, leaving the last 8 as they were and making validate fail as too short.
     */
    @Override
    public void setData(@NonNull byte[] dataBytes) {
        int len = Math.min(dataBytes.length, _dataBytes.length);

        // bytes may be less than length AND datalength < targetDataLength
        System.arraycopy(dataBytes, 0, _dataBytes, 0, len);
        _actualLength = len;
    }

    /**
     * Copies from sourceStart rather than 0, which is how readContainedRecord lifts one nested
     * record out of a parent's buffer; the copy is still capped at this record's length.
     */
    @Override
    public void setData(@NonNull byte[] dataBytes, int sourceStart, int length) {
        int len = Math.min(length, _dataBytes.length);

        System.arraycopy(dataBytes, sourceStart, _dataBytes, 0, len);
        _actualLength = len;
    }

    /**
     * Returns the live buffer, not a copy, so writes to the returned array change the record.
     */
    @Override
    public byte[] getData() {
        return _dataBytes;
    }

    public int getLength() {
        return _fieldCompilation.length();
    }

    /**
     * Any field type may be tested: the field counts as null when its type decodes the bytes at
     * repeat index rec to a null integer.
     */
    public boolean isNull(@NonNull FieldDef fieldDef, int rec) {
        if (!_fieldCompilation.containsField(fieldDef)) {
            throw new IllegalArgumentException("Field not contained in record, f=" + fieldDef.toString());
        }

        byte[] fieldValue = extractField(fieldDef, rec);

        return (fieldDef.field().type().getIntegerValue(fieldValue) == null);
    }

    /**
     * The type check comes before the cast, so a wrong field type raises IllegalArgumentException
     * rather than ClassCastException; the decoded value may be null.
     */
    public Integer readIntegerField(@NonNull FieldDef fieldDef, int rec) {
        if (!_fieldCompilation.containsField(fieldDef)) {
            throw new IllegalArgumentException("Field not contained in record, f=" + fieldDef.toString());
        }
        if (!(fieldDef.field().type()instanceof FieldContainer.IntegerField)) {
            throw new IllegalArgumentException("Field is not an integer field, f=" + fieldDef.toString());
        }
        IntegerField integerField = (IntegerField) fieldDef.field().type();
        byte[] fieldValue = extractField(fieldDef, rec);

        return integerField.getIntegerValue(fieldValue);
    }

    /**
     * The type encodes the value into exactly the field length, which updateField requires before
     * copying it into place.
     */
    public void writeIntegerField(@NonNull FieldDef fieldDef, int rec, Integer value) {
        if (!_fieldCompilation.containsField(fieldDef)) {
            throw new IllegalArgumentException("Field not contained in record, f=" + fieldDef.toString());
        }
        if (!(fieldDef.field().type()instanceof FieldContainer.IntegerField)) {
            throw new IllegalArgumentException("Field is not an integer field, f=" + fieldDef.toString());
        }

        IntegerField integerField = (IntegerField) fieldDef.field().type();
        byte[] fieldValue = integerField.setIntegerValue(value, fieldDef.field().length());

        updateField(fieldDef, rec, fieldValue);
    }

    /**
     * The field type decodes only the bits selected by mask from a copy of the field's bytes.
     */
    public Integer readBitEncodedField(@NonNull FieldDef fieldDef, int rec, int mask) {
        if (!_fieldCompilation.containsField(fieldDef)) {
            throw new IllegalArgumentException("Field not contained in record, f=" + fieldDef.toString());
        }
        if (!(fieldDef.field().type()instanceof FieldContainer.BitEncodedField)) {
            throw new IllegalArgumentException("Field is not a bit encoded field, f=" + fieldDef.toString());
        }

        BitEncodedField bitEncodedField = (BitEncodedField) fieldDef.field().type();
        byte[] fieldValue = extractField(fieldDef, rec);

        return bitEncodedField.getSubField(fieldValue, mask);
    }

    /**
     * Passes the field's current bytes to setSubField so the new value can be merged under mask,
     * then writes the whole field back.
     */
    public void writeBitEncodedField(@NonNull FieldDef fieldDef, int rec, int mask, int fieldValue) {
        if (!_fieldCompilation.containsField(fieldDef)) {
            throw new IllegalArgumentException("Field not contained in record, f=" + fieldDef.toString());
        }
        if (!(fieldDef.field().type()instanceof FieldContainer.BitEncodedField)) {
            throw new IllegalArgumentException("Field is not a bit encoded field, f=" + fieldDef.toString());
        }

        BitEncodedField bitEncodedField = (BitEncodedField) fieldDef.field().type();
        byte[] data = bitEncodedField.setSubField(extractField(fieldDef, rec), mask, fieldValue);

        updateField(fieldDef, rec, data);
    }

    /**
     * The scaled field type converts the raw bytes to a Double, which may be null.
     */
    public Double readScaledField(@NonNull FieldDef fieldDef, int rec) {
        if (!_fieldCompilation.containsField(fieldDef)) {
            throw new IllegalArgumentException("Field not contained in record, f=" + fieldDef.toString());
        }
        if (!(fieldDef.field().type()instanceof FieldContainer.ScaledIntegerField)) {
            throw new IllegalArgumentException("Field is not a scaled integer field, f=" + fieldDef.toString());
        }

        ScaledIntegerField floatingPointField = (ScaledIntegerField) fieldDef.field().type();
        byte[] fieldValue = extractField(fieldDef, rec);

        return floatingPointField.getDoubleValue(fieldValue);
    }

    public void writeScaledField(@NonNull FieldDef fieldDef, int rec, Double value) {
        if (!_fieldCompilation.containsField(fieldDef)) {
            throw new IllegalArgumentException("Field not contained in record, f=" + fieldDef.toString());
        }
        if (!(fieldDef.field().type()instanceof FieldContainer.ScaledIntegerField)) {
            throw new IllegalArgumentException("Field is not a scaled integer field, f=" + fieldDef.toString());
        }

        ScaledIntegerField floatingPointField = (ScaledIntegerField) fieldDef.field().type();
        byte[] fieldValue = floatingPointField.setDoubleValue(value, fieldDef.field().length());

        updateField(fieldDef, rec, fieldValue);
    }

    /**
     * The cast to NestedRecord happens before the overload's checks, so a field of any other type
     * fails here with ClassCastException.
     */
    public ByteFieldRecord readContainedRecord(FieldDef fieldDef, int recordNumber) {
        // uses the record instance held by the nested record field type
        NestedRecord nestedRecord = (NestedRecord) fieldDef.field().type();
        ByteFieldRecord embeddedRecord = nestedRecord.getRecord();

        return readContainedRecord(fieldDef, recordNumber, embeddedRecord);
    }

    /**
     * @param targetRecord supplied record to be populated
     */
    public <T extends ByteFieldRecord> T readContainedRecord(FieldDef fieldDef, int recordNumber, T targetRecord) {
        if (!_fieldCompilation.containsField(fieldDef)) {
            throw new IllegalArgumentException("Field not contained in record, f=" + fieldDef.toString());
        }
        // Bounds come from the field's repeat count, so valid numbers run from 0 to repeatCount
        // minus 1.
        if (recordNumber < 0 || recordNumber >= fieldDef.field().repeatCount()) {
            throw new IllegalArgumentException("RecordNumber out of range: " + recordNumber + " of " + fieldDef.field().repeatCount());
        }

        NestedRecord nestedRecord = (NestedRecord) fieldDef.field().type();
        // A field at byte 8 holding 6-byte records puts record 2 at 8 + 6 * 2 = 20.
        int startPosition = _fieldCompilation.getFieldStart(fieldDef) + (nestedRecord.length() * recordNumber);

        // The target copies from this record's buffer, so later changes to either record do not
        // affect the other.
        targetRecord.setData(getData(), startPosition, nestedRecord.length());

        return targetRecord;
    }

    /**
     * The sub-record's whole buffer must match the container field length, and recordNumber must
     * be within the repeat count, or updateField throws.
     */
    public void writeContainedRecord(ByteFieldRecord subRecord, FieldDef containerFieldDef, int recordNumber) {
        if (!_fieldCompilation.containsField(containerFieldDef)) {
            throw new IllegalArgumentException("Field not contained in record, f=" + containerFieldDef.toString());
        }
        updateField(containerFieldDef, recordNumber, subRecord.getData());
    }

    // recordNumber is the index within a repeated field
    public int getFieldStart(FieldDef fieldDef, int recordNumber) {
        // A field starting at byte 4 with length 2 puts repeat 3 at 4 + 2 * 3 = 10.
        return _fieldCompilation.getFieldStart(fieldDef) + (fieldDef.field().length() * recordNumber);
    }

    /**
     * Length is checked first, so a short load fails as too short before any field is examined;
     * each field type then checks one field length of bytes from the field start, and the first
     * failure names the file and field.
     */
    @Override
    public void validate() throws ValidationException {
        if (_actualLength < _fieldCompilation.length()) {
            throw new ValidationException("Record too short");
        }

        for (FieldDef fd : _fieldCompilation.getFieldDefs()) {
            if (!fd.field().type().validate(_dataBytes, _fieldCompilation.getFieldStart(fd), fd.field().length())) {
                throw new ValidationException("File=" + getName() + " Field=" + fd.name());
            }
        }
    }

    /**
     * Turns a validation failure into a logged error and a false result instead of an exception.
     */
    @Override
    public boolean isValid() {
        boolean rv = true;

        try {
            validate();
        } catch (ValidationException ex) {
            Log.e(LOG_TAG, "File not valid, name=" + getName() + " err=" + ex.getMessage());
            rv = false;
        }
        return rv;
    }

    /**
     * Hands each field's byte range to its type to recompute in place, changing the live buffer.
     */
    public void updateChecksums() {
        for (FieldDef fd : _fieldCompilation.getFieldDefs()) {
            fd.field().type().updateChecksums(_dataBytes, _fieldCompilation.getFieldStart(fd), fd.field().length());
        }
    }

    /**
     * Prints each field name followed by the decoded value of every repeat, comma separated, then
     * drops the final comma, for example {a:1,b:2,3}.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append('{');
        for (FieldDef fd : _fieldCompilation.getFieldDefs()) {
            builder.append(fd.name()).append(':');
            for (int i = 0; i < fd.field().repeatCount(); i++) {
                builder.append(fd.field().type().getStringValue(extractField(fd, i)));
                builder.append(',');
            }
        }
        builder.setLength(builder.length() - 1);
        builder.append('}');

        return builder.toString();
    }

    /**
     * Returns a copy of one repeat's bytes, so changing the result never alters the record; writes
     * must go through updateField.
     */
    protected byte[] extractField(FieldDef field, int rec) {
        if (rec < 0 || rec >= field.field().repeatCount()) {
            throw new IllegalArgumentException("Invalid record num: " + rec + " -f " + field.field().repeatCount());
        }
        int start = getFieldStart(field, rec);

        return Arrays.copyOfRange(_dataBytes, start, start + field.field().length());
    }

    /**
     * Rejects an out-of-range repeat index and any value whose length differs from the field
     * length, so a write never spills into a neighbouring field.
     */
    private void updateField(FieldDef f, int rec, @NonNull byte[] fieldValue) {
        if (rec < 0 || rec >= f.field().repeatCount()) {
            throw new IllegalArgumentException("Invalid record num: " + rec + " -f " + f.field().repeatCount());
        }
        if (fieldValue.length != f.field().length()) {
            throw new IllegalArgumentException("Supplied data length doesn't match target field");
        }
        int start = getFieldStart(f, rec);

        System.arraycopy(fieldValue, 0, _dataBytes, start, f.field().length());
    }

}
