/*
 * Produces a value from a DampedDragAnimation with no argument: the drag-end handler for mode 0,
 * the release target for mode 1 and the drag progress for any other mode.
 */
package com.zalnevia.module.ui.hyper;

public final class DampedDragStateProvider implements m5.a_2 {
    public final int mode;
    public final DampedDragAnimation animation;

    public DampedDragStateProvider(DampedDragAnimation dampedDragAnimation, int mode) {
        this.mode = mode;
        this.animation = dampedDragAnimation;
    }

    @Override
    public final Object a() {
        switch (this.mode) {
            case 0:
                return DampedDragAnimation$modifier$1.onDragEnd(this.animation);
            case 1:
                return DampedDragAnimation$release$1.releaseTarget(this.animation);
            default:
                return LiquidGlassNavigationBarKt.dragProgress(this.animation);
        }
    }
}
