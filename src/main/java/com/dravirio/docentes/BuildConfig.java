package com.dravirio.docentes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravirio.docentes.android";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.23";
  public static final int VERSION_CODE = 43;
}
