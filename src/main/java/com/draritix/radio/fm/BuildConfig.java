package com.draritix.radio.fm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.draritix.radio.fm";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.16";
  public static final int VERSION_CODE = 76;
}
