/*
 * Read-only List view over an array: AbstractList supplies mutators that throw
 * UnsupportedOperationException. The array is held without copying, so writes to it show through,
 * and a null array has size 0.
 */
package com.belretec.utility.lang;

import java.util.AbstractList;

public class UnmodifableArrayList<T> extends AbstractList<T> {

    private final T[] _data;

    public UnmodifableArrayList(T[] data) {
        _data = data;
    }

    @Override
    public T get(int location) {
        if (_data == null) {
            throw new IllegalArgumentException("List is empty");
        }

        if (location < 0 || location >= _data.length) {
            throw new IndexOutOfBoundsException("requesting " + location + " from " + _data.length);
        }

        return _data[location];
    }

    @Override
    public int size() {
        return _data == null ? 0 : _data.length;
    }
}
