package tortafen.octomobsdk;

public final class BuildConfig {
    public static final String ANALITICS_BASE_URL = "https://analytics.";
    public static final String AUTH_URL = "https://auth.";
    public static final String BUILD_TYPE = "release";
    public static final String CORE_BASE_URL = "https://core.";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "tortafen.octomobsdk";
    public static final String MISC_URL = "https://misc.";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.2.7";
}
