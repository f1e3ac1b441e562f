/*
 * Holds no state but a mode and maps its one argument through one of seven static functions from
 * DampedDragAnimation, its release step, or LiquidGlassNavigationBarKt.
 */
package com.zalnevia.module.ui.hyper;

import app.pointer.a0_2;

import l1.b_2;

import o2.x_2;

public final class DragAnimationMapper implements m5.c_2 {
    public final int mode;

    public DragAnimationMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each mode expects a different argument type: l1.b_2, Long, h6.b_2, two app.pointer.a0_2
        // cases, o2.x_2, and h6.b_2 again for mode 6 or any value outside 0 to 5.
        switch (this.mode) {
            case 0:
                return DampedDragAnimation.toDragValue((b_2) obj);
            case 1:
                return DampedDragAnimation$release$1.onReleaseFrame((Long) obj);
            case 2:
                return LiquidGlassNavigationBarKt.applyIndicatorEffects((h6.b_2) obj);
            case 3:
                return LiquidGlassNavigationBarKt.onBarPointer((a0_2) obj);
            case 4:
                return LiquidGlassNavigationBarKt.onIndicatorPointer((a0_2) obj);
            case 5:
                return LiquidGlassNavigationBarKt.barSemantics((x_2) obj);
            default:
                return LiquidGlassNavigationBarKt.applyPanelEffects((h6.b_2) obj);
        }
    }
}
