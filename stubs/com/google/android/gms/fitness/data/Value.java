// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.fitness.data;

/** One field's value; setting it in the wrong format fails as the real client does. */
public final class Value {
    private final int _format;
    private boolean _set;
    private int _int;
    private float _float;

    Value(int format) {
        _format = format;
    }

    public void setInt(int value) {
        if (_format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        _int = value;
        _set = true;
    }

    public void setFloat(float value) {
        if (_format != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        _float = value;
        _set = true;
    }

    public boolean isSet() {
        return _set;
    }

    public int asInt() {
        return _int;
    }

    public float asFloat() {
        return _float;
    }
}
