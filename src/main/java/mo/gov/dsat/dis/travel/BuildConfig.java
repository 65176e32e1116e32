package mo.gov.dsat.dis.travel;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "mo.gov.dsat.dis.travel";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 20101;
    public static final String VERSION_NAME = "2.0.1";
}
