/*
 * Accepts objects implementing DeviceIdKey whose device id equals the given one, with two null ids
 * counting as equal. The filter also exposes that id as its own key.
 */
package com.belretec.activity.data.filters;

import java.util.Objects;

public class DeviceIdFilter<T> implements DataObjectFilter<T>, DeviceIdKey
{
    private final String _idToMatch;

    public DeviceIdFilter(String idToMatch) {
        _idToMatch = idToMatch;
    }

    @Override
    public boolean accept(T ado)
    {
        return ado != null
                && ado instanceof DeviceIdKey
                && Objects.equals(_idToMatch, ((DeviceIdKey) ado).getDeviceId());
    }

    @Override
    public String getDeviceId()
    {
        return _idToMatch;
    }
}
