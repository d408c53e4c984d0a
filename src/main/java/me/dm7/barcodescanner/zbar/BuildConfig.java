package me.dm7.barcodescanner.zbar;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "me.dm7.barcodescanner.zbar";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 198;
  public static final String VERSION_NAME = "1.9.8";
}
