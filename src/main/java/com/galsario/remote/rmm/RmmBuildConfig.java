/*
 * Holds fixed build settings as constants: package and version identity, service URLs, module
 * naming and boolean switches for logging, crash reporting, test and input features.
 */
package com.galsario.remote.rmm;

public final class RmmBuildConfig {
    /**
     * Every field is static final and set from a literal, so each is a compile-time constant that
     * the compiler copies into the classes that use it. A change here reaches only the classes
     * that are recompiled.
     */
    public static final String PACKAGE_NAME = "com.galsario.remote.rmm";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cloud";
    public static final int VERSION_CODE = 30702210;
    public static final String VERSION_NAME = "3.7.2.21";

    /**
     * The library and module version values are separate literals and are not computed from
     * VERSION_CODE or VERSION_NAME.
     */
    public static final int LIBRARY_VERSION_CODE = 50659840;

    public static final String CLOUD_API_URL = "https://rmm-api.example";
    public static final boolean IS_WHITE_LABEL = false;
    public static final boolean ENABLE_ROBOT_TEST = true;
    public static final boolean DEFAULT_SIGN_IN_SCREEN = true;
    public static final boolean ALLOW_LOG = true;
    public static final boolean USE_PERSONAL_I18N_FILE = false;
    public static final boolean SHOW_CRASH_LOG = true;
    public static final boolean DIRECT_SEND_REPORT = false;
    public static final boolean QUICK_RESPONSE = true;
    public static final boolean KEEP_OS_KEYBOARD = false;
    /**
     * DEBUG_BUILD, DEBUG_FLAG and DEBUG are three independent literals, none derived from
     * BUILD_TYPE, so each must be set on its own.
     */
    public static final boolean DEBUG_BUILD = true;
    public static final boolean ENABLE_MULTI_TOUCH = true;
    public static final boolean ENABLE_PREVIEW_FEATURES = false;
    public static final String LOOKUP_URL = "https://lookup.example/";
    public static final int MODULE_VERSION_CODE = 50462720;
    public static final String MODULE_VERSION_NAME = "3.7.2.0";
    public static final String PREFERENCE_NAMESPACE = "galsario.remote.rmm";
    public static final boolean DEBUG_FLAG = false;
    public static final boolean DEBUG = false;
    public static final String RMM_MODULE_NAME = "st-rmm";
    public static final String SHORT_MODULE_NAME = "rmm";
    public static final String APP_PACKAGE = "com.galsario.business";
    public static final String SUPPORT_EMAIL = "support@vendor.example";
}
