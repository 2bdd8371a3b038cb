package game.miplus.handwriting;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "game.miplus.handwriting";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "3.5.1";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "43393341313735";
}
