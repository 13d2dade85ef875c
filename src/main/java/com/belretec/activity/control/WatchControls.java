/*
 * Builds Android Bundles that carry one watch-hand move command under ARG_MOVE as a Parcelable
 * Move, and defines the int codes that command uses. Callers pass either raw ints, checked by the
 * IntDef annotations, or the WatchHand, MoveDirection and MoveType enums. The getCode values of
 * those enums become the same ints, and -1 sentinels stand in for a null or absent part. Move
 * writes its four ints in a fixed order and reads them back in that order, so CREATOR can rebuild
 * it from a Parcel.
 */
package com.belretec.activity.control;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WatchControls {

	public static final String ARG_MOVE = "com.belretec.activity.control.WatchControls.ARG_MOVE";
	public static final String ARG_STATE = "com.belretec.activity.control.WatchControls.ARG_STATE";

	public static final int CHANNEL_STATE_READY_TO_MOVE = 1;
	public static final int CHANNEL_STATE_BUSY = 2;
	public static final int CHANNEL_CALIBRATION_COMPLETE = 3;

	public static final int HAND_MINUTE = 1;
	public static final int HAND_HOUR = 2;
	public static final int HAND_SUBDIAL = 3;
	public static final int HAND_SECOND = 4;
	/**
	 * The -1 values here and below mean "no hand", "no direction" or "no type". They lie outside
	 * the IntDef sets, so the annotations cover only the real codes.
	 */
	public static final int HAND_NONE = -1;

	public static final int DIRECTION_CW = 0;
	public static final int DIRECTION_CCW = 1;
	public static final int DIRECTION_NONE = -1;

	public static final int MOVE_TYPE_INCREMENTAL = 1;
	public static final int MOVE_TYPE_CONTINUOUS = 2;
	public static final int MOVE_TYPE_STOP = 3;
	public static final int MOVE_TYPE_COMPLETE = 4;
	public static final int MOVE_TYPE_ABORT = 5;
	public static final int MOVE_TYPE_UNKNOWN = -1;

	private WatchControls() { }

	/**
	 * Raw-int form. The values go into Move unchanged, so their range is checked only by lint
	 * through the source-retained annotations.
	 */
	public static Bundle createMoveBundle(@WatchHandId int hand, @WatchHandDirection int direction, int steps, @WatchMoveType int type) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(ARG_MOVE, new Move(hand, direction, steps, type));
		return bundle;
	}

	/**
	 * For commands that need no hand or steps. For example, MOVE_TYPE_STOP stores hand -1,
	 * direction -1, steps 0 and type 3.
	 */
	public static Bundle createMoveBundle(@WatchMoveType int type) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(ARG_MOVE, new Move(HAND_NONE, DIRECTION_NONE, 0, type));
		return bundle;
	}

	/**
	 * Enum form, in which a null argument becomes its sentinel. For example, (WatchHand.HOUR,
	 * null, 10, MoveType.CONTINUOUS) stores hand 2, direction -1, steps 10 and type 2.
	 */
	public static Bundle createMoveBundle(WatchHand hand, MoveDirection direction, int steps, MoveType type) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(ARG_MOVE, new Move(hand, direction, steps, type));
		return bundle;
	}

	public static class Move implements Parcelable {
		@WatchHandId
		private final int _hand;
		@WatchHandDirection
		private final int _direction;
		@WatchMoveType
		private final int _type;
		private final int _steps;

		public Move(@WatchHandId int hand, @WatchHandDirection int direction, int steps, @WatchMoveType int type) {
			_hand = hand;
			_direction = direction;
			_steps = steps;
			_type = type;
		}

		public Move(WatchHand hand, MoveDirection direction, int steps, MoveType type) {
			_hand = getCode(hand, HAND_NONE);
			_direction = getCode(direction, DIRECTION_NONE);
			_steps = steps;
			_type = getCode(type, MOVE_TYPE_UNKNOWN);
		}

		public @WatchHandId int getHand() {
			return _hand;
		}

		public @WatchHandDirection int getDirection() {
			return _direction;
		}

		public int getSteps() {
			return _steps;
		}

		@WatchMoveType
		public int getType() {
			return _type;
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them: type, hand, direction,
		 * steps. Changing one order without the other would put values into the wrong fields.
		 */
		protected Move(Parcel in) {
			//noinspection ResourceType
			_type = in.readInt();
			//noinspection ResourceType
			_hand = in.readInt();
			//noinspection ResourceType
			_direction = in.readInt();
			_steps = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(@NonNull Parcel dest, int flags) {
			dest.writeInt(_type);
			dest.writeInt(_hand);
			dest.writeInt(_direction);
			dest.writeInt(_steps);
		}

		public static final Creator<Move> CREATOR = new Creator<Move>() {
			@Override
			public Move createFromParcel(Parcel in) {
				return new Move(in);
			}

			@Override
			public Move[] newArray(int size) {
				return new Move[size];
			}
		};
	}

	/**
	 * Shared by the enum-based constructor and factory path. It returns nullValue when no provider
	 * is given, so a null enum never throws here.
	 */
	private static int getCode(@Nullable WatchControlCodeProvider codeProvider, int nullValue) {
		return (codeProvider != null) ? codeProvider.getCode() : nullValue;
	}

	/**
	 * With SOURCE retention these are checked only by lint at build time and have no effect at run
	 * time.
	 */
	@IntDef({HAND_MINUTE, HAND_HOUR, HAND_SUBDIAL, HAND_SECOND})
	@Retention(RetentionPolicy.SOURCE)
	public @interface WatchHandId {}

	@IntDef({DIRECTION_CW, DIRECTION_CCW})
	@Retention(RetentionPolicy.SOURCE)
	public @interface WatchHandDirection {}

	@IntDef({MOVE_TYPE_INCREMENTAL, MOVE_TYPE_CONTINUOUS, MOVE_TYPE_STOP, MOVE_TYPE_COMPLETE, MOVE_TYPE_ABORT})
	@Retention(RetentionPolicy.SOURCE)
	public @interface WatchMoveType {}
}
