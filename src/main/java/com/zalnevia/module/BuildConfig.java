package com.zalnevia.module;

public final class BuildConfig {

    public static final String APPLICATION_ID = "io.github.sampleuser.zalnevia";

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;

    public static final String VERSION_NAME = "1.50.5";
    public static final int VERSION_CODE = 104;
}
