/*
 * Captures a set, a flag, an AppState and a Context, and passes them with the four invoke
 * arguments to MainScreenKt.ssidRuleDialog.
 */
package com.zalnevia.module.ui;

import android.content.Context;

import java.util.Set;

public final class ScreenStateLambda implements m5.g_2 {
    public final Set items;
    public final boolean enabled;
    public final AppState state;
    public final Context context;

    public ScreenStateLambda(boolean enabled, AppState appState, Context context, Set set) {
        this.items = set;
        this.enabled = enabled;
        this.state = appState;
        this.context = context;
    }

    @Override
    public final Object invoke(Object arg, Object arg1, Object arg2, Object arg3) {
        // The second and fourth arguments are unboxed from Integer, so a null in either throws
        // NullPointerException before the call is made.
        return MainScreenKt.ssidRuleDialog(this.items, this.enabled, this.state, this.context, (x.c_2) arg, ((Integer) arg1).intValue(), (p0.k_2) arg2, ((Integer) arg3).intValue());
    }
}
