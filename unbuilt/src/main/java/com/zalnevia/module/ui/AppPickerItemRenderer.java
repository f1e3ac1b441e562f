/*
 * Adapts three AppPickerScreenKt builders to the three-argument b method. kind picks the target,
 * and each target receives items and state first, then the cast first argument, the second
 * argument and the unboxed Integer.
 */
package com.zalnevia.module.ui;

import java.util.List;

public final class AppPickerItemRenderer implements m5.f_2 {
    public final int kind;
    public final List items;
    public final com.zalnevia.module.ui.AppState state;

    public AppPickerItemRenderer(List list, com.zalnevia.module.ui.AppState state, int kind) {
        this.kind = kind;
        this.items = list;
        this.state = state;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        // Kinds 0 and 1 expect a v.u_2 first argument, and kind 2 or any other value expects an
        // x.c_2. A mismatch throws ClassCastException before the target runs.
        switch (this.kind) {
            case 0:
                v.u_2 column = (v.u_2) obj;
                p0.k_2 composer = (p0.k_2) obj2;
                int intValue = ((Integer) obj3).intValue();
                return AppPickerScreenKt.appListColumn(this.items, this.state, column, composer, intValue);
            case 1:
                v.u_2 column2 = (v.u_2) obj;
                p0.k_2 composer2 = (p0.k_2) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                return AppPickerScreenKt.appGroupColumn(this.items, this.state, column2, composer2, intValue2);
            default:
                x.c_2 lazyItem = (x.c_2) obj;
                p0.k_2 composer3 = (p0.k_2) obj2;
                int intValue3 = ((Integer) obj3).intValue();
                return AppPickerScreenKt.appListItem(this.items, this.state, lazyItem, composer3, intValue3);
        }
    }
}
