/*
 * Calls MainScreenKt.buildAppsListItem for kind 0, or MainScreenKt.appsItemsRow for any other
 * kind, each time a() runs, passing the stored function, list and set in that order and returning
 * the target's result.
 */
package com.zalnevia.module.ui;

import java.util.List;
import java.util.Set;

public final class MainScreenListSetProvider implements m5.a_2 {
    public final int kind;
    public final m5.c_2 source;
    public final List items;
    public final Set keys;

    public MainScreenListSetProvider(m5.c_2 source, List items, Set keys, int kind) {
        this.kind = kind;
        this.source = source;
        this.items = items;
        this.keys = keys;
    }

    /**
     * Nothing is cached: each a() call repeats the target call with the same three stored objects.
     */
    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                List list = this.items;
                Set set = this.keys;
                m5.c_2 function1 = this.source;
                return MainScreenKt.buildAppsListItem(function1, list, set);
            default:
                List list2 = this.items;
                Set set2 = this.keys;
                m5.c_2 function12 = this.source;
                return MainScreenKt.appsItemsRow(function12, list2, set2);
        }
    }
}
