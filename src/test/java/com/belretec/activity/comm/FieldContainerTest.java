package com.belretec.activity.comm;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FieldContainerTest {
    /**
     * Watch packets hold little-endian fields at any offset: a field's sign comes from its own
     * last byte, not from a byte at the start of the buffer.
     */
    @Test
    public void integerFieldsTakeTheirSignFromTheirOwnLastByte() {
        byte[] buffer = {(byte) 0xff, 0x00, 0x34, 0x12, (byte) 0xfe, (byte) 0xff};
        assertEquals(0x1234, FieldContainer.unpackInteger(buffer, 2, 2));
        assertEquals(-2, FieldContainer.unpackInteger(buffer, 4, 2));
        byte[] packed = new byte[6];
        FieldContainer.packInteger(packed, 4, 2, -2);
        assertEquals(-2, FieldContainer.unpackInteger(packed, 4, 2));
    }

    /** Short nullable fields of all 0xFF bytes hold no value, e.g. an epoch not yet recorded. */
    @Test
    public void shortFieldsOfAllOnesHoldNoValue() {
        assertNull(FieldContainer.aRepeatedIntegerField(1, 720, 0, 120).type().getIntegerValue(new byte[] {(byte) 0xff}));
        byte[] none = {(byte) 0xff, (byte) 0xff};
        FieldContainer.FieldType twoBytes = FieldContainer.aTwoByteNullableIntegerField(0, 100).type();
        assertNull(twoBytes.getIntegerValue(none));
        assertTrue(twoBytes.validate(none, 0, 2));
    }
}
