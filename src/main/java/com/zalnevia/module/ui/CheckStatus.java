package com.zalnevia.module.ui;

public enum CheckStatus {
    OK,
    WARN,
    FAIL,
    UNKNOWN;

    /**
     * Built once from values(), so entry order matches declaration order: OK, WARN, FAIL, UNKNOWN.
     */
    private static final f5.a_2 $ENTRIES = a.a_2.t(values());

    public static f5.a_2 getEntries() {
        return $ENTRIES;
    }
}
