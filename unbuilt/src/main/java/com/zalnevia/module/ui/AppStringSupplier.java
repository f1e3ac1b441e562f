/*
 * Supplies a value from a() by passing the captured AppState and text to MainScreenKt. Kind 0
 * calls appsItemForRule, and every other kind calls appsItemFallback.
 */
package com.zalnevia.module.ui;

import m5.a_2;

public final class AppStringSupplier implements a_2 {
    public final int kind;
    public final AppState state;
    public final String text;

    /**
     * Kind is the last constructor argument.
     */
    public AppStringSupplier(AppState appState, String str, int i) {
        this.kind = i;
        this.state = appState;
        this.text = str;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return MainScreenKt.appsItemForRule(this.state, this.text);
            default:
                return MainScreenKt.appsItemFallback(this.state, this.text);
        }
    }
}
