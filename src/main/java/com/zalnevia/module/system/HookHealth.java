/*
 * Grades hook health from OK to BROKEN, with UNKNOWN as a separate value; getEntries returns the
 * constants as a list built once.
 */
package com.zalnevia.module.system;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Health of the proxy client's enforcement hook.
 */
public enum HookHealth {
    OK, DEGRADED, BROKEN, UNKNOWN;

    private static final EnumEntries<HookHealth> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<HookHealth> getEntries() {
        return $ENTRIES;
    }
}
