/*
 * Lists four kinds of reset as a plain enum that carries no numeric codes.
 */
package com.belretec.activity.control;

public enum ResetType {
	WATCHDOG,
	POWER_ON,
	LOW_POWER,
	SYSTEM
}
