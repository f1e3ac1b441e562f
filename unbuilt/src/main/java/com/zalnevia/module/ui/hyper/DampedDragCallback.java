/*
 * Routes drag, value-update and layer calls for a single DampedDragAnimation to the handler picked
 * by mode, so one class fills six roles, each receiving the same animation.
 */
package com.zalnevia.module.ui.hyper;

import app.pointer.a0_2;

import h6.b_2;

public final class DampedDragCallback implements m5.c_2 {
    public final int mode;
    public final DampedDragAnimation animation;

    public DampedDragCallback(DampedDragAnimation dampedDragAnimation, int mode) {
        this.mode = mode;
        this.animation = dampedDragAnimation;
    }

    @Override
    public final Object invoke(Object obj) {
        // Modes 0 and 1 take an app.pointer.a0_2, mode 2 an n.c_2, modes 3 and 4 an m1.c0_2, and
        // any other mode an h6.b_2; an argument of another type fails the cast.
        switch (this.mode) {
            case 0:
                return DampedDragAnimation$modifier$1.onDragStart(this.animation, (a0_2) obj);
            case 1:
                return DampedDragAnimation$modifier$1.onDrag(this.animation, (a0_2) obj);
            case 2:
                return DampedDragAnimation$updateValue$1.onValueUpdate(this.animation, (n.c_2) obj);
            case 3:
                return LiquidGlassNavigationBarKt.applyDragLayer(this.animation, (m1.c0_2) obj);
            case 4:
                return LiquidGlassNavigationBarKt.applyDragScaleLayer(this.animation, (m1.c0_2) obj);
            default:
                return LiquidGlassNavigationBarKt.applyDragEffects(this.animation, (b_2) obj);
        }
    }
}
