/*
 * Applies one of two LiquidGlassNavigationBarKt functions to its argument, passing a stored owner
 * whose expected type depends on mode.
 */
package com.zalnevia.module.ui.hyper;

import i6.b_2;

public final class BarItemSelector implements m5.c_2 {
    public final int mode;
    public final Object owner;

    public BarItemSelector(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        // Mode 0 needs an i6.b_2 owner and any other mode an m5.a_2 owner; a mismatch throws
        // ClassCastException at invoke, not at construction.
        switch (this.mode) {
            case 0:
                return LiquidGlassNavigationBarKt.applyBarEffects((b_2) this.owner, (h6.b_2) obj);
            default:
                return LiquidGlassNavigationBarKt.applyProvidedLayer((m5.a_2) this.owner, (m1.c0_2) obj);
        }
    }
}
