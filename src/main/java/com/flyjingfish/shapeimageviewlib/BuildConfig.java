package com.flyjingfish.shapeimageviewlib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean DEBUG_MODE = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.flyjingfish.shapeimageviewlib";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 410070000;
  public static final String VERSION_NAME = "4.10.7";
}
