package com.belretec.activity.utilities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Null-safe reading and writing of boxed values and Parcelables. Each write writes a presence
 * flag (an int, 0 for null) followed by the value when present; the matching read reads the
 * flag and then the value.
 */
public class ParcelUtilities {

    private static final int ABSENT = 0;
    private static final int PRESENT = 1;

    // Boolean values are written as a single int: absent, false or true.
    private static final int BOOLEAN_FALSE = 1;
    private static final int BOOLEAN_TRUE = 2;

    private ParcelUtilities() {
    }

    /**
     * Writes a Boolean that may be null. Read it back with readBoolean or readBooleanNotNull.
     */
    public static void writeBoolean(Parcel dest, Boolean value) {
        if (value == null) {
            dest.writeInt(ABSENT);
        } else {
            dest.writeInt(value ? BOOLEAN_TRUE : BOOLEAN_FALSE);
        }
    }

    /**
     * Reads a Boolean written by writeBoolean; null if null was written.
     */
    public static Boolean readBoolean(Parcel in) {
        final int value = in.readInt();
        if (value == ABSENT) {
            return null;
        }
        return value == BOOLEAN_TRUE;
    }

    /**
     * Reads a Boolean written by writeBoolean as a boolean; a written null reads as false.
     */
    public static boolean readBooleanNotNull(Parcel in) {
        return in.readInt() == BOOLEAN_TRUE;
    }

    /**
     * Writes a Double that may be null.
     */
    public static void writeDouble(Parcel dest, Double value) {
        if (value == null) {
            dest.writeInt(ABSENT);
        } else {
            dest.writeInt(PRESENT);
            dest.writeDouble(value);
        }
    }

    /**
     * Reads a Double written by writeDouble.
     */
    public static Double readDouble(Parcel in) {
        if (in.readInt() == ABSENT) {
            return null;
        }
        return in.readDouble();
    }

    /**
     * Writes an Integer that may be null.
     */
    public static void writeInteger(Parcel dest, Integer value) {
        if (value == null) {
            dest.writeInt(ABSENT);
        } else {
            dest.writeInt(PRESENT);
            dest.writeInt(value);
        }
    }

    /**
     * Reads an Integer written by writeInteger.
     */
    public static Integer readInteger(Parcel in) {
        if (in.readInt() == ABSENT) {
            return null;
        }
        return in.readInt();
    }

    /**
     * Writes a Parcelable that may be null, through its own writeToParcel.
     */
    public static void writeParcelable(Parcel dest, int flags, Parcelable value) {
        if (value == null) {
            dest.writeInt(ABSENT);
        } else {
            dest.writeInt(PRESENT);
            value.writeToParcel(dest, flags);
        }
    }

    /**
     * Reads a Parcelable written by writeParcelable, using the creator of its class.
     */
    public static <T extends Parcelable> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
        if (in.readInt() == ABSENT) {
            return null;
        }
        return creator.createFromParcel(in);
    }
}
