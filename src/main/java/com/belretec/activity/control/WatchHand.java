/*
 * Maps the watch hands to the HAND_* codes in WatchControls. The declaration order differs from
 * the code order, so HOUR has ordinal 0 but code 2.
 */
package com.belretec.activity.control;

public enum WatchHand implements WatchControlCodeProvider {

	HOUR(2),
	MINUTE(1),
	SECOND(4),
	SUBDIAL(3);

	private final int _code;

	private WatchHand(int code) {
		_code = code;
	}

	@Override
	public int getCode() {
		return _code;
	}
}
