/*
 * Creates a starting value chosen by mode, with no captured state: modes 0 to 2 come from
 * BackdropKt, and modes 3 upward, plus any negative mode, come from LiquidGlassNavigationBarKt.
 */
package com.zalnevia.module.ui.hyper;

public final class NavBarValueProvider implements m5.a_2 {
    public final int mode;

    public NavBarValueProvider(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object a() {
        // Mode 6 and any value outside 0 to 5 fall to createBarVelocity.
        switch (this.mode) {
            case 0:
                return BackdropKt.createBackdropState();
            case 1:
                return BackdropKt.createBackdropLayer();
            case 2:
                return BackdropKt.createBackdropTint();
            case 3:
                return LiquidGlassNavigationBarKt.createBarOffset();
            case 4:
                return LiquidGlassNavigationBarKt.createBarScale();
            case 5:
                return LiquidGlassNavigationBarKt.createBarPress();
            default:
                return LiquidGlassNavigationBarKt.createBarVelocity();
        }
    }
}
