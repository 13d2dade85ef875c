/*
 * Exposes an object's synchronization id as a string key.
 */
package com.belretec.activity.data.filters;

public interface SynchronizationIdKey
{
    String getSynchronizationId();
}
