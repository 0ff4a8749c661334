package com.Obtador.Smart;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Obtador.Smart";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 340;
  public static final String VERSION_NAME = "6.40";
}
