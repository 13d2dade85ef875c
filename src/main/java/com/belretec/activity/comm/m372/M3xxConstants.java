/*
 * Model numbers for M372, M328 and M329 and their shared default minimum operating voltage.
 */
package com.belretec.activity.comm.m372;

public class M3xxConstants {

    public static final String M372ModelNumber = "M372";

    public static final String M328ModelNumber = "M328";

    public static final String M329ModelNumber = "M329";

    public static final double DEFAULT_MIN_OPERTING_VOLTAGE = 2.4;
}
