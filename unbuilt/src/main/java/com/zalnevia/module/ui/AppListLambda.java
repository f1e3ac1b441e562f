/*
 * Captures the picker backdrop's arguments so that the three-argument b can forward them to
 * AppPickerScreenKt.pickerBackdropContent, along with its own arguments cast to v.c1_2, p0.k_2 and
 * Integer.
 */
package com.zalnevia.module.ui;

import java.util.List;

import p0.y0_2;

public final class AppListLambda implements m5.f_2 {
    public final g6.k2_2 scope;
    public final boolean enabled;
    public final boolean expanded;
    public final AppState state;
    public final List items;
    public final y0_2 selection;

    public AppListLambda(g6.k2_2 scope, boolean enabled, boolean expanded, AppState state, List items, y0_2 selection) {
        this.scope = scope;
        this.enabled = enabled;
        this.expanded = expanded;
        this.state = state;
        this.items = items;
        this.selection = selection;
    }

    @Override
    public final Object b(Object p1, Object p2, Object p3) {
        // The caller's first argument goes second, right after the captured scope, and the other
        // captured values follow it in field order.
        return AppPickerScreenKt.pickerBackdropContent(this.scope, (v.c1_2) p1, this.enabled, this.expanded, this.state, this.items, this.selection, (p0.k_2) p2, (Integer) p3);
    }
}
