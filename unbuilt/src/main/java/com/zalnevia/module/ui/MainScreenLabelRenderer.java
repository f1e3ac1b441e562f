/*
 * Passes the stored label and the call arguments to MainScreenKt.buildSettingsTitleItem for kind
 * 0, whose first argument must be an x.c_2. Any other kind goes to MainScreenKt.settingsCard,
 * whose first argument must be a v.u_2, or a ClassCastException follows.
 */
package com.zalnevia.module.ui;

public final class MainScreenLabelRenderer implements m5.f_2 {
    public final int kind;
    public final String label;

    public MainScreenLabelRenderer(String label, int kind) {
        this.kind = kind;
        this.label = label;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                x.c_2 it = (x.c_2) obj;
                p0.k_2 composer = (p0.k_2) obj2;
                int intValue = ((Integer) obj3).intValue();
                return MainScreenKt.buildSettingsTitleItem(this.label, it, composer, intValue);
            default:
                v.u_2 it2 = (v.u_2) obj;
                p0.k_2 composer2 = (p0.k_2) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                return MainScreenKt.settingsCard(this.label, it2, composer2, intValue2);
        }
    }
}
