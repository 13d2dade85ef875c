package com.belretec.connected;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belretec.TimexConnected";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "timexProduction";
  public static final int VERSION_CODE = 4100802;
  public static final String VERSION_NAME = "4.10.8.2";
  public static final String BUILD_TIME = "2018-04-26T10:01+0800";
  public static final String FLAVOR_brand = "timex";
  public static final String FLAVOR_watch = "production";
}
