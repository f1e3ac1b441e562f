/*
 * Holds the default action suffixes, one for start and one for stop; each getter returns the same
 * shared list instance on every call.
 */
package com.zalnevia.module.system;

import java.util.Collections;
import java.util.List;

/**
 * Default broadcast action suffixes used to start and stop the Clash client.
 */
public final class ClientRecipeKt {
    /**
     * singletonList yields an immutable one-element list, so callers cannot change the shared
     * default.
     */
    private static final List<String> DEFAULT_START_SUFFIXES = Collections.singletonList("action.START_CLASH");
    private static final List<String> DEFAULT_STOP_SUFFIXES = Collections.singletonList("action.STOP_CLASH");

    public static final List<String> getDEFAULT_START_SUFFIXES() {
        return DEFAULT_START_SUFFIXES;
    }

    public static final List<String> getDEFAULT_STOP_SUFFIXES() {
        return DEFAULT_STOP_SUFFIXES;
    }
}
