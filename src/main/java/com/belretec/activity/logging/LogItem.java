/*
 * Contract for log entries: a creation time and a type name that tag each serialized record.
 */
package com.belretec.activity.logging;

import com.belretec.activity.time.CanonicalTime;

public interface LogItem {
    CanonicalTime getTime();

    String getTypeName();
}
