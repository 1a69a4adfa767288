package com.dream.sports.pluggermodule;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.dream.sports.pluggermodule";

  public static final String BUILD_TYPE = "release";

  public static final boolean IS_LOG_ENABLED = false;
}
