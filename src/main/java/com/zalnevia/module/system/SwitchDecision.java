/*
 * Records the outcome chosen for a network event; getEntries returns all four constants, in
 * declaration order, from a cached list.
 */
package com.zalnevia.module.system;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The decision taken for a network event.
 */
public enum SwitchDecision {
    NONE, STARTED, DEFERRED, UNKNOWN;

    private static final EnumEntries<SwitchDecision> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SwitchDecision> getEntries() {
        return $ENTRIES;
    }
}
