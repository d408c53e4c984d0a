package com.lansatec.ultimatevaluediary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lansatec.ultimatevaluediary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GoogleBuild";
  public static final int VERSION_CODE = 6761;
  public static final String VERSION_NAME = "6.7.6";
}
