package com.galbevia.celeb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galbevia.celeb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hd";
  public static final int VERSION_CODE = 3033;
  public static final String VERSION_NAME = "1.0.13";
}
