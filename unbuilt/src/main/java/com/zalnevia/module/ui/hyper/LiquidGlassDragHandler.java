/*
 * Holds the same four values as LiquidBarDragLambda and passes them, with an m1.c0_2 argument, to
 * applyIndicatorDragLayer.
 */
package com.zalnevia.module.ui.hyper;

import p0.m2_2;
import p0.w0_2;

public final class LiquidGlassDragHandler implements m5.c_2 {
    public final DampedDragAnimation animation;
    public final boolean enabled;
    public final w0_2 state;
    public final m2_2 backdrop;

    public LiquidGlassDragHandler(DampedDragAnimation dampedDragAnimation, w0_2 itemSelector, m2_2 stateHolder, boolean enabled) {
        this.animation = dampedDragAnimation;
        this.enabled = enabled;
        this.state = itemSelector;
        this.backdrop = stateHolder;
    }

    @Override
    public final Object invoke(Object obj) {
        // Unlike LiquidBarDragLambda, the flag is passed second, after the animation, matching
        // this target's parameter order.
        return LiquidGlassNavigationBarKt.applyIndicatorDragLayer(this.animation, this.enabled, this.state, this.backdrop, (m1.c0_2) obj);
    }
}
