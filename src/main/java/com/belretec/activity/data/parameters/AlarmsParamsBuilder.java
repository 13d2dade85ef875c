/*
 * The setter side of alarm slots: each setter takes a slot index and returns T.
 */
package com.belretec.activity.data.parameters;

import com.belretec.activity.time.WatchTime;

public interface AlarmsParamsBuilder<T> {
    int getNumAlarms();
    T setAlarmMode(int slot, AlarmMode mode);
    T setAlarmTime(int slot, WatchTime time);
}
