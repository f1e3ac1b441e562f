/*
 * Shared defaults for item rendering: one ItemRenderer that renderItems uses, the global ordering
 * counter, and fallback enter and exit specs built from 300 and 250 tweens.
 */
package app.motion;

import app.animation.SpringFactory;

public abstract class AnimationDefaults {
    // ordering value handed to each newly remembered item
    public static float counter = 1.0F;
    public static final ItemRenderer renderer = new ItemRenderer();
    /**
     * renderItem uses these two specs for the first layer whenever item.enterSpec or item.exitSpec
     * holds null.
     */
    public static final m.e0_2 fastScaleSpec = m.z_2.b(n.d_2.r(300, new a5.d_2(14), 2), 2);
    public static final m.f0_2 fastOffsetSpec = m.z_2.c(n.d_2.r(250, new a5.d_2(14), 2), 2);

    static {
        e2.y_2 default_fill = SpringFactory.DEFAULT;
        m.z_2.b(n.d_2.r(300, default_fill, 2), 2);
        m.z_2.c(n.d_2.r(150, default_fill, 2), 2);
    }
}
