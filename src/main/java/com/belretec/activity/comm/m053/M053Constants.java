/*
 * Fixed values for the M053 model: default minimum operating voltage, model number, NFC tag name
 * and NFC password.
 */
package com.belretec.activity.comm.m053;

public class M053Constants {

    public static final double DEFAULT_MIN_OPERTING_VOLTAGE = 2.4d;


    public static final String M053ModelNumber = "M053";

    public static final String M053_NFC_TAG = "TIMEX053";

    public static final byte[] M053_NFC_PASSWORD = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
}
