/*
 * Defers one of four MainScreenKt calls until a() runs, each receiving the stored AppState, set
 * and callback in that order. Kinds 0, 1 and 2 pick appsClearOffSelection, appSelectionUpdate and
 * buildAppsHeaderItem, and any other kind, 3 included, picks appSelectionToggle.
 */
package com.zalnevia.module.ui;

import java.util.Set;

public final class MainScreenSetSupplier implements m5.a_2 {
    public final int kind;
    public final com.zalnevia.module.ui.AppState state;
    public final Set items;
    public final m5.c_2 callback;

    public MainScreenSetSupplier(com.zalnevia.module.ui.AppState state, Set set, m5.c_2 function1, int kind) {
        this.kind = kind;
        this.state = state;
        this.items = set;
        this.callback = function1;
    }

    /**
     * The target's return value comes back unchanged, and each call repeats the target with the
     * same stored objects.
     */
    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                Set set = this.items;
                m5.c_2 function1 = this.callback;
                return MainScreenKt.appsClearOffSelection(this.state, set, function1);
            case 1:
                Set set2 = this.items;
                m5.c_2 function12 = this.callback;
                return MainScreenKt.appSelectionUpdate(this.state, set2, function12);
            case 2:
                Set set3 = this.items;
                m5.c_2 function13 = this.callback;
                return MainScreenKt.buildAppsHeaderItem(this.state, set3, function13);
            default:
                Set set4 = this.items;
                m5.c_2 function14 = this.callback;
                return MainScreenKt.appSelectionToggle(this.state, set4, function14);
        }
    }
}
