/*
 * Two device kinds, with their entries list built once from values().
 */
package com.zalnevia.module.ui.effect;

public enum DeviceType {
    PHONE,
    PAD;

    private static final f5.a_2 $ENTRIES = a.a_2.t(values());

    public static f5.a_2 getEntries() {
        return $ENTRIES;
    }
}
