package com.dorlavex.transitcore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorlavex.transitcore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  @Deprecated
  public static final String PACKAGE_NAME = "com.dorlavex.transitcore";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "";
}
