/*
 * Captures a Set, a value, a flag, an AppState and a Context and, when a() is called, passes them
 * to one of three SSID rule functions chosen by the selector.
 */
package com.zalnevia.module.ui;

import android.content.Context;

import java.util.Set;

import p0.y0_2;

public final class SetContextSupplier implements m5.a_2 {
    public final int selector;
    public final Set set;
    /**
     * Its type depends on the selector: a String for 0 and 1, a p0.y0_2 for any other; a mismatch
     * throws ClassCastException in a().
     */
    public final Object value;
    public final boolean flag;
    public final AppState state;
    public final Context context;

    public SetContextSupplier(Set set, Object value, boolean flag, AppState state, Context context, int selector) {
        this.selector = selector;
        this.set = set;
        this.value = value;
        this.flag = flag;
        this.state = state;
        this.context = context;
    }

    @Override
    public final Object a() {
        switch (this.selector) {
            case 0:
                return MainScreenKt.ssidRuleEditor(this.set, (String) this.value, this.flag, this.state, this.context);
            case 1:
                return MainScreenKt.ssidRuleAction(this.set, (String) this.value, this.flag, this.state, this.context);
            // Any selector other than 0 or 1 runs the dialog action.
            default:
                return MainScreenKt.ssidRuleDialogAction(this.set, (y0_2) this.value, this.flag, this.state, this.context);
        }
    }
}
