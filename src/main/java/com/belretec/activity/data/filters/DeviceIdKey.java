/*
 * Exposes the device id that DeviceIdFilter compares objects against.
 */
package com.belretec.activity.data.filters;

public interface DeviceIdKey
{
    String getDeviceId();
}
