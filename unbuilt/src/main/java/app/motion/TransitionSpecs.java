/*
 * Four n2_2 locals, each built from an o0.j0_2 with its own number. localScopedItems and
 * localExtraItems both use 18 but are separate instances. ItemRenderer reads localItems,
 * localOtherItems and localScopedItems.
 */
package app.motion;

import p0.n2_2;

public abstract class TransitionSpecs {
    public static final n2_2 localOtherItems;
    public static final n2_2 localItems;
    public static final n2_2 localScopedItems;
    public static final n2_2 localExtraItems;

    static {
        o0.j0_2 object = new o0.j0_2(16);
        localOtherItems = new n2_2(object);
        o0.j0_2 object2 = new o0.j0_2(17);
        localItems = new n2_2(object2);
        o0.j0_2 object3 = new o0.j0_2(18);
        localScopedItems = new n2_2(object3);
        o0.j0_2 object4 = new o0.j0_2(18);
        localExtraItems = new n2_2(object4);
    }
}
