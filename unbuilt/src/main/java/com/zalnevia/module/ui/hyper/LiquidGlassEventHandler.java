/*
 * Applies a layer setting to an m1.c0_2 using one stored p0.m2_2: the indicator layer for mode 0
 * and the bar layer for any other mode.
 */
package com.zalnevia.module.ui.hyper;

import p0.m2_2;

public final class LiquidGlassEventHandler implements m5.c_2 {
    public final int mode;
    public final m2_2 state;

    public LiquidGlassEventHandler(m2_2 stateHolder, int mode) {
        this.mode = mode;
        this.state = stateHolder;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                return LiquidGlassNavigationBarKt.applyIndicatorLayer(this.state, (m1.c0_2) obj);
            default:
                return LiquidGlassNavigationBarKt.applyBarLayer(this.state, (m1.c0_2) obj);
        }
    }
}
