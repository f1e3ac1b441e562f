/*
 * Derives a shape from one c0.d_2 value on each a() call: the bar shape for mode 0, the indicator
 * shape for mode 1 and the highlight shape for any other mode.
 */
package com.zalnevia.module.ui.hyper;

import c0.d_2;

public final class LiquidBarStateProvider implements m5.a_2 {
    public final int mode;
    public final d_2 state;

    public LiquidBarStateProvider(d_2 state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final Object a() {
        switch (this.mode) {
            case 0:
                return LiquidGlassNavigationBarKt.provideBarShape(this.state);
            case 1:
                return LiquidGlassNavigationBarKt.provideIndicatorShape(this.state);
            default:
                return LiquidGlassNavigationBarKt.provideHighlightShape(this.state);
        }
    }
}
