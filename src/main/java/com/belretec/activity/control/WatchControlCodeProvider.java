/*
 * Gives each value an int code, which WatchControls uses to turn the control enums into raw ints.
 */
package com.belretec.activity.control;

public interface WatchControlCodeProvider {
	int getCode();
}
