/*
 * Binds an int index to a source object and, when a() is called, passes the index to one of five
 * targets chosen by the selector. Selectors 0 to 3 treat the source as an m5.c_2 and call the
 * screen-off dialog or navigation-bar item functions.
 */
package com.zalnevia.module.ui;

import com.zalnevia.module.ui.hyper.LiquidGlassNavigationBarKt;

import gesture.s_2;

import r2.l0_2;

public final class IndexedSupplier implements m5.a_2 {
    public final int selector;
    public final Object source;
    public final int index;

    public IndexedSupplier(int index, int selector, Object source) {
        this.selector = selector;
        this.source = source;
        this.index = index;
    }

    @Override
    public final Object a() {
        switch (this.selector) {
            case 0:
                return MainScreenKt.screenOffMinutesDialog((m5.c_2) this.source, this.index);
            case 1:
                return LiquidGlassNavigationBarKt.navItemClick((m5.c_2) this.source, this.index);
            case 2:
                return LiquidGlassNavigationBarKt.navItemSelect((m5.c_2) this.source, this.index);
            case 3:
                return LiquidGlassNavigationBarKt.navItemPress((m5.c_2) this.source, this.index);
            default:
                // The default path expects a gesture.s_2 source whose e field holds an r2.l0_2,
                // and calls d with the index on that object's b_3 field.
                return ((l0_2) ((s_2) this.source).e).b_3.d(this.index);
        }
    }
}
