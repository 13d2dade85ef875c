/*
 * Describes a communication link: its modality and compatibility level, plus the phone's
 * manufacturer, model and Android API level.
 */
package com.belretec.activity.comm.packets;

import com.belretec.activity.comm.CommModality;

public interface CommParameters {
    CommModality getCommModality();

    int getCompatibilityLevel();

    String getDeviceManufacturer();

    String getDeviceModel();

    int getAndroidAPI();

}
