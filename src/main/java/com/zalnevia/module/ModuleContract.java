/*
 * Holds string keys that the module's components share: intent actions to forget a client, test a
 * client or toggle pausing, extras naming a client's package and mode, and the preference key for
 * the paused flag.
 */
package com.zalnevia.module;

public final class ModuleContract {

    public static final String ACTION_FORGET_CLIENT = "com.zalnevia.module.action.FORGET_CLIENT";

    public static final String ACTION_TEST_CLIENT = "com.zalnevia.module.action.TEST_CLIENT";

    public static final String ACTION_TOGGLE_PAUSE = "com.zalnevia.module.action.TOGGLE_PAUSE";

    public static final String EXTRA_CLIENT_MODE = "client_mode";

    public static final String EXTRA_CLIENT_PACKAGE = "client_package";

    public static final String PAUSED_KEY = "vpn_autoswitch_paused";
    public static final int $stable = 0;
    /**
     * Single shared instance; the private constructor keeps any other from being made.
     */
    public static final ModuleContract INSTANCE = new ModuleContract();

    private ModuleContract() {
    }
}
