package com.belretec.activity.comm;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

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
}
