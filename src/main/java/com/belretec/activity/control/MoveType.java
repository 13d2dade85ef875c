/*
 * Gives the move types the codes 1 to 5, which match the MOVE_TYPE_* ints. Use getCode, not
 * ordinal(), because each ordinal is one lower than its code.
 */
package com.belretec.activity.control;

public enum MoveType implements WatchControlCodeProvider {
	INCREMENTAL(1),
	CONTINUOUS(2),
	STOP(3),
	COMPLETE(4),
	ABORT(5);

	private final int _code;

	MoveType(int code) {
		_code = code;
	}

	@Override
	public int getCode() {
		return _code;
	}
}
