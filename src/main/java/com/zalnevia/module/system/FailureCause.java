/*
 * Names why an enforcement failed or was deferred; getEntries returns the constants in declaration
 * order, as a list built once.
 */
package com.zalnevia.module.system;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The cause of a failed or deferred enforcement.
 */
public enum FailureCause {
    NOT_READY, REJECTED, PROCESS_GONE, NO_TUNNEL, NEVER_CONNECTED, UNKNOWN;

    private static final EnumEntries<FailureCause> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<FailureCause> getEntries() {
        return $ENTRIES;
    }
}
