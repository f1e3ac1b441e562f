/*
 * Captures a drag animation, a selector, a state holder and a flag, and passes them with its two
 * arguments, cast to l1.e_2 and l1.b_2, to LiquidGlassNavigationBarKt.handleBarDrag.
 */
package com.zalnevia.module.ui.hyper;

import p0.m2_2;
import p0.w0_2;

public final class LiquidBarDragLambda implements m5.e_2 {
    public final boolean enabled;
    public final DampedDragAnimation animation;
    public final w0_2 selector;
    public final m2_2 backdrop;

    public LiquidBarDragLambda(DampedDragAnimation dampedDragAnimation, w0_2 itemSelector, m2_2 stateHolder, boolean enabled) {
        this.enabled = enabled;
        this.animation = dampedDragAnimation;
        this.selector = itemSelector;
        this.backdrop = stateHolder;
    }

    @Override
    public final Object invoke(Object arg, Object arg1) {
        // The flag goes first here, although the constructor takes it last.
        return LiquidGlassNavigationBarKt.handleBarDrag(this.enabled, this.animation, this.selector, this.backdrop, (l1.e_2) arg, (l1.b_2) arg1);
    }
}
