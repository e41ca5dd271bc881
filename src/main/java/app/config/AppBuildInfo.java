/*
 * Compile-time build constants: release build, debug off, application rather than library, with
 * fixed version code and name.
 */
package app.config;

public final class AppBuildInfo {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.up.analysis.unity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4113;
  public static final String VERSION_NAME = "4.1.1.3";
  public static final boolean IS_LIBRARY = false;
}
