/*
 * Holds the fixed BLE UUIDs of one GATT service: the service itself, a device-state
 * characteristic, four data-in and four data-out characteristics, and the client characteristic
 * configuration descriptor. The data characteristics are also collected into arrays for lookup by
 * index. A private constructor means the class serves only as a holder of constants.
 */
package com.belretec.activity.comm.ble.pccomm;

import android.os.ParcelUuid;

public class TDLSProfile {
  public static final ParcelUuid UUID_SERVICE = ParcelUuid.fromString("876B199D-3504-46B2-A3EA-FD8A805B6A40");
  public static final ParcelUuid UUID_DEVICE_STATE  = ParcelUuid.fromString("36F8C520-ADE1-4C82-89F2-E8E6F993A2F4");
  public static final ParcelUuid UUID_DATA_IN_1 = ParcelUuid.fromString("DCB8A259-5E38-4B91-B9C7-D3F2E49EE061");
  public static final ParcelUuid UUID_DATA_IN_2 = ParcelUuid.fromString("93771850-AFFF-4E93-A763-9F0CF8C576C9");
  public static final ParcelUuid UUID_DATA_IN_3 = ParcelUuid.fromString("072D8B9E-B43D-45E7-90CD-8F75A190000F");
  public static final ParcelUuid UUID_DATA_IN_4 = ParcelUuid.fromString("78383E18-5064-43D2-91DE-26B369FA435C");
  /**
   * Entry i is UUID_DATA_IN_(i+1). The array must stay below the four constants, because static
   * initializers run in text order and an earlier array would hold nulls.
   */
  public static final ParcelUuid[] UUIDS_DATA_IN = {
    UUID_DATA_IN_1,
    UUID_DATA_IN_2,
    UUID_DATA_IN_3,
    UUID_DATA_IN_4
  };

  public static final ParcelUuid UUID_DATA_OUT_1 = ParcelUuid.fromString("4B67CC1C-3CE6-40B2-AD0A-B22F9FB523BB");
  public static final ParcelUuid UUID_DATA_OUT_2 = ParcelUuid.fromString("CF14CE1A-1BE5-4C32-9BFF-679BCFAB9DCB");
  public static final ParcelUuid UUID_DATA_OUT_3 = ParcelUuid.fromString("39EC97D0-FE59-487F-B520-8529BEF1FD7D");
  public static final ParcelUuid UUID_DATA_OUT_4 = ParcelUuid.fromString("A809E205-8D93-4602-B0F6-FE40095484E3");
  /**
   * Same order and the same declaration-order rule as UUIDS_DATA_IN, so index i of each array
   * refers to the same channel number.
   */
  public static final ParcelUuid[] UUIDS_DATA_OUT = {
    UUID_DATA_OUT_1,
    UUID_DATA_OUT_2,
    UUID_DATA_OUT_3,
    UUID_DATA_OUT_4,
  };

  // Descriptor UUID to configure the client to receive notifications
  public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

  /**
   * Blocks instantiation; all members are static.
   */
  private TDLSProfile() {
  }


}
