/*
 * Holds the M054 model number and its default minimum operating voltage of 2.4.
 */
package com.belretec.activity.comm.m054;

public class M054Constants {
    public static final String M054ModelNumber = "M054";

    public static final double DEFAULT_MIN_OPERTING_VOLTAGE = 2.4;
}
