/*
 * Captures an item list, a provider and a callback, and forwards them with a v.k1_2, a p0.k_2 and
 * an unboxed int to barItemsRow for mode 0 or to barOverlayRow for any other mode.
 */
package com.zalnevia.module.ui.hyper;

import java.util.List;

import v.k1_2;

public final class LiquidBarOverlayLambda implements m5.f_2 {
    public final int mode;
    public final List items;
    public final m5.a_2 provider;
    public final m5.c_2 callback;

    public LiquidBarOverlayLambda(List items, m5.a_2 provider, m5.c_2 callback, int mode) {
        this.mode = mode;
        this.items = items;
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public final Object b(Object arg1, Object arg2, Object arg3) {
        switch (this.mode) {
            case 0:
                // Both targets get the same captured values first, then the three call arguments
                // in the order received.
                return LiquidGlassNavigationBarKt.barItemsRow(this.items, this.provider, this.callback, (k1_2) arg1, (p0.k_2) arg2, ((Integer) arg3).intValue());
            default:
                return LiquidGlassNavigationBarKt.barOverlayRow(this.items, this.provider, this.callback, (k1_2) arg1, (p0.k_2) arg2, ((Integer) arg3).intValue());
        }
    }
}
