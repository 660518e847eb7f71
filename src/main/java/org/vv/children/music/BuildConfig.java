package org.vv.children.music;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.vv.children.music";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pp";
  public static final int VERSION_CODE = 105;
  public static final String VERSION_NAME = "3.19";
  public static final int DELAY_HOURS = 100;
  public static final String RELEASE_TIME = "2019-12-03 13:38:11";
}
