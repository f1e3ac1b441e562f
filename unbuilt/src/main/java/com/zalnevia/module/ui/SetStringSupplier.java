/*
 * Supplies a result from a() by passing the captured package set, c_2 callback and text to
 * MainScreenKt. Kind 0 calls onAppSelected, and every other kind calls appSelectionToggle.
 */
package com.zalnevia.module.ui;

import java.util.Set;

import m5.a_2;
import m5.c_2;

public final class SetStringSupplier implements a_2 {
    public final int kind;
    public final Set packages;
    public final c_2 callback;
    public final String text;

    /**
     * Kind is the last argument. The set, callback and text reach the target in the same order
     * they are given here.
     */
    public SetStringSupplier(Set set, c_2 function1, String str, int i) {
        this.kind = i;
        this.packages = set;
        this.callback = function1;
        this.text = str;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return MainScreenKt.onAppSelected(this.packages, this.callback, this.text);
            default:
                return MainScreenKt.appSelectionToggle(this.packages, this.callback, this.text);
        }
    }
}
