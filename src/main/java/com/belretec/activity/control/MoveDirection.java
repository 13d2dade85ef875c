/*
 * Gives the two hand directions the int codes 0 and 1, which match DIRECTION_CW and DIRECTION_CCW
 * in WatchControls.
 */
package com.belretec.activity.control;

public enum MoveDirection implements WatchControlCodeProvider {

	CW(0),
	CCW(1);

	private final int _code;

	private MoveDirection(int code) {
		_code = code;
	}

	@Override
	public int getCode() {
		return _code;
	}
}
