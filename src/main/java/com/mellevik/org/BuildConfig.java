package com.mellevik.org;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mellevik.org";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "orginal";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.2.9";
}
