/*
 * Returns a value from a stored owner with no argument: mode 0 treats the owner as an
 * InteractiveHighlight and ends its press, and other modes treat it as a p0.m2_2 and read the bar
 * state.
 */
package com.zalnevia.module.ui.hyper;

import p0.m2_2;

public final class InteractiveHighlightProvider implements m5.a_2 {
    public final int mode;
    public final Object owner;

    public InteractiveHighlightProvider(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object a() {
        switch (this.mode) {
            case 0:
                return InteractiveHighlight$gestureModifier$1.onPressEnd((InteractiveHighlight) this.owner);
            default:
                return LiquidGlassNavigationBarKt$FloatingLiquidBar$1$1.readBarState((m2_2) this.owner);
        }
    }
}
