/*
 * Takes one Integer argument and forwards it to mainScreenSection for kind 0 or to mainScreenItem
 * for any other kind, after the captured a_2 and c_2.
 */
package com.zalnevia.module.ui;

import m5.a_2;
import m5.c_2;

public final class SlotIntLambda implements c_2 {
    public final int kind;
    public final a_2 first;
    public final c_2 second;

    public SlotIntLambda(a_2 callback, c_2 function1, int i) {
        this.kind = i;
        this.first = callback;
        this.second = function1;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // A null argument throws NullPointerException when it is unboxed.
                return MainScreenKt.mainScreenSection(this.first, this.second, ((Integer) obj).intValue());
            default:
                return MainScreenKt.mainScreenItem(this.first, this.second, ((Integer) obj).intValue());
        }
    }
}
