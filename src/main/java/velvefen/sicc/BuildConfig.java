package velvefen.sicc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "velvefen.sicc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "velvefen";
  public static final int VERSION_CODE = 105;
  public static final String VERSION_NAME = "2.1.11Access ControlVelveFen";
}
