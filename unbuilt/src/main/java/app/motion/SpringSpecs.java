/*
 * Four shared n.r0_2 springs from SpringFactory.spring, built once at class load. bouncySpec and
 * stiffSpec share the second argument 0.2 and differ only in the first, 1.0 versus 0.96.
 */
package app.motion;

import app.animation.SpringFactory;

public abstract class SpringSpecs {
    public static final n.r0_2 bouncySpec;
    public static final n.r0_2 snappySpec;
    public static final n.r0_2 gentleSpec;
    public static final n.r0_2 stiffSpec;

    static {
        bouncySpec = SpringFactory.spring(1.0f, 0.2f);
        snappySpec = SpringFactory.spring(0.95f, 0.35f);
        gentleSpec = SpringFactory.spring(1.0f, 0.6f);
        stiffSpec = SpringFactory.spring(0.96f, 0.2f);
    }
}
