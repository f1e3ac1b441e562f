/*
 * Supplies a result from a() by passing the captured c_2 and text to MainScreenKt. Kind 0 calls
 * onAppsQueryChanged, and every other kind calls onAppSearch.
 */
package com.zalnevia.module.ui;

import m5.a_2;
import m5.c_2;

public final class StringSupplier implements a_2 {
    public final int kind;
    public final c_2 source;
    public final String text;

    /**
     * Kind is the last constructor argument.
     */
    public StringSupplier(c_2 function1, String str, int i) {
        this.kind = i;
        this.source = function1;
        this.text = str;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return MainScreenKt.onAppsQueryChanged(this.source, this.text);
            default:
                return MainScreenKt.onAppSearch(this.source, this.text);
        }
    }
}
