package com.vellenex.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.vellenex.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 187;
    public static final String VERSION_NAME = "1.0.186";
    public static final String BACKEND_BASE_URL = "https://backend.example/si-api/v1/";
}
