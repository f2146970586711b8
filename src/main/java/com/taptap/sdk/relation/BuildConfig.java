package com.taptap.sdk.relation;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.taptap.sdk.relation";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.10.7";
  public static final int VERSION_CODE = 410070000;
  public static final boolean DEBUG_MODE = false;
}
