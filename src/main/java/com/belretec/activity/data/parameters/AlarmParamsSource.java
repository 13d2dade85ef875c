/*
 * A read-only view of alarm slots: how many there are, and each slot's mode and time.
 */
package com.belretec.activity.data.parameters;

import com.belretec.activity.time.WatchTime;

public interface AlarmParamsSource {
    int getNumAlarms();

    AlarmMode getAlarmMode(int slot);

    WatchTime getAlarmTime(int slot);

}
