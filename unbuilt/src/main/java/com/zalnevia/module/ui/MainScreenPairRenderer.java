/*
 * Forwards the stored AppState and callback, plus the call arguments, to
 * MainScreenKt.settingsItemsSection for kind 0 or to MainScreenKt.settingsSwitches for any other
 * kind.
 */
package com.zalnevia.module.ui;

public final class MainScreenPairRenderer implements m5.f_2 {
    public final int kind;
    public final com.zalnevia.module.ui.AppState state;
    public final m5.c_2 callback;

    public MainScreenPairRenderer(com.zalnevia.module.ui.AppState state, m5.c_2 function1, int kind) {
        this.kind = kind;
        this.state = state;
        this.callback = function1;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        // Kind 0 casts the first argument to x.c_2 and other kinds cast it to v.u_2. A mismatched
        // argument throws ClassCastException before the target runs.
        switch (this.kind) {
            case 0:
                x.c_2 lazyItem = (x.c_2) obj;
                p0.k_2 composer = (p0.k_2) obj2;
                int intValue = ((Integer) obj3).intValue();
                return MainScreenKt.settingsItemsSection(this.state, this.callback, lazyItem, composer, intValue);
            default:
                v.u_2 it = (v.u_2) obj;
                p0.k_2 composer2 = (p0.k_2) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                return MainScreenKt.settingsSwitches(this.state, this.callback, it, composer2, intValue2);
        }
    }
}
