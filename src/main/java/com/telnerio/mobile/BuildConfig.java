package com.telnerio.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telnerio.mobile";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.4";
  public static final String FLAVOR = "bme";
  public static final String DEFAULT_SERVER = "https://hr-server.example";
  public static final long BRAND_PRIMARY = 4279987906L;
  public static final long BRAND_PRIMARY_CONTAINER = 4292076799L;
  public static final long BRAND_NAVY = 4279114557L;
  public static final long BRAND_SECONDARY = 4294092097L;
  public static final long BRAND_PRIMARY_DARK_THEME = 4288924159L;
}
