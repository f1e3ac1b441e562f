/*
 * Lists the two theme styles a user can pick; getEntries returns them in declaration order.
 */
package com.zalnevia.module.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * User-selectable theme style.
 */
public enum ThemeStyle {
    Hyper,
    Md3;

    private static final EnumEntries<ThemeStyle> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ThemeStyle> getEntries() {
        return $ENTRIES;
    }
}
