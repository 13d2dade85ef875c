package com.belretec.activity.comm.m372;

public class M328CommConstants {

    /**
     * Private constructor blocks instantiation. Motor codes run from 1 to 4; direction is 0 or 1.
     */
    private M328CommConstants() {
    }

    /** Seconds hand motor. */
    public static final byte MOTOR_SECOND_HAND = 0x04;
    /** Subdial hand motor. */
    public static final byte MOTOR_SUBDIAL_HAND = 0x03;
    /** Hour hand motor. */
    public static final byte MOTOR_HOUR_HAND = 0x02;
    /** Minute hand motor. */
    public static final byte MOTOR_MINUTE_HAND = 0x01;

    /** Clockwise rotation direction */
    public static final byte DIR_CW = 0x00;
    /** Counterclockwise rotation direction. */
    public static final byte DIR_CCW = 0x01;
}
