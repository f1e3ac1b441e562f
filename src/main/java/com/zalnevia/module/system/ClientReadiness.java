/*
 * Lists the states a proxy client can be in before enforcement; getEntries returns the constants
 * in declaration order, as a list built once.
 */
package com.zalnevia.module.system;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The proxy client's externally-knowable readiness for enforcement.
 */
public enum ClientReadiness {
    READY, NOT_INSTALLED, DISABLED, NO_VPN_SERVICE, STOPPED, SUSPENDED, UNKNOWN;

    private static final EnumEntries<ClientReadiness> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ClientReadiness> getEntries() {
        return $ENTRIES;
    }
}
