package com.misalor.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.misalor.app";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "03fca2cc4cfd83dec8d039233fe386e69";
  public static final int VERSION_CODE = 11076;
  public static final String VERSION_NAME = "1.1.76";
  public static final String UTSVersion = "44303644313231";
}
